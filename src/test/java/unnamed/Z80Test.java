/*
 * Tests ZXPlay's emulator through the commands of Main and its Z80 canvas, booting the frame and
 * starting application 0 with the zxsettings record deleted first. Each test program is built as a
 * 64K address space with code at 0x8000, packed by snap into a version 1, 2 or 3 snapshot, stored
 * in the zxsnapshot record and read back by the Load command. Results are then checked in the
 * screen buffer, in memory or in emulator fields, polling for up to 10 seconds while the emulator
 * runs.
 */
package unnamed;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.StringItem;
import javax.microedition.rms.RecordStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import calrarel.Suite;

/** ZXPlay as the frame starts it; snapshots the tests build go in through Load. */
public class Z80Test
	{
	/**
	 * RED and W are pixel values as the screen buffer stores them; CELL indexes row 84, column 84
	 * of that buffer, which is 176 pixels wide.
	 */
	static final int RED = 0xC00000, W = 0xC0C0C0, CELL = 84 * 176 + 84;
	Main m;
	Z80 z;

	@Before
	public void start() throws Exception
		{
		Suite.boot();
		try
			{
			// deleteRecordStore throws when the store is absent, so the exception is ignored;
			// removing the store makes each test start without saved settings.
			RecordStore.deleteRecordStore("zxsettings");
			}
		catch( Exception e )
			{
			}
		m = (Main)Suite.start(0);
		z = m.z80;
		}
	@After
	public void exit()
		{
		if( z.timerrepaint != null )
			m.commandAction(m.comexit, z);
		}
	void cmd(Command c)
		{
		m.commandAction(c, z);
		}
	void wait(java.util.function.BooleanSupplier c)
		{
		Suite.waitFor(c, 10000);
		}
	/**
	 * Opens the number prompt with command c, types s into the textbox and confirms it with
	 * textfind.
	 */
	void number(Command c, String s)
		{
		cmd(c);
		m.textbox.setString(s);
		m.commandAction(m.textfind, m.textbox);
		}
	/** A snapshot of the address space a (code at 0x8000 runs first); 128K pages bank 1 at 0xC000. */
	static byte[] snap(byte[] a, int ver, boolean pack, boolean k128) throws Exception
		{
		ByteArrayOutputStream o = new ByteArrayOutputStream();
		// Header sizes are 30 bytes for version 1; versions 2 and 3 have a 32-byte base plus the
		// extra length stored in h[30], which is 23 or 54.
		byte[] h = new byte[ver == 1 ? 30 : ver == 2 ? 55 : 86];
		// Sets the program counter's high byte to 0x80, in the version 1 header or in the extended
		// one, so execution starts at 0x8000.
		h[ver == 1 ? 7 : 33] = (byte)0x80;
		h[9] = (byte)0xFF;
		// Bit 5 of byte 12 marks version 1 data as compressed.
		h[12] = (byte)(pack ? 32 : 0);
		if( ver > 1 )
			{
			h[30] = (byte)(h.length - 32);
			h[34] = (byte)(k128 ? ver + 1 : ver); //the first 128K model and the last 48K one
			// Byte 35 pages bank 1 in at 0xC000 on the 128K model.
			h[35] = 1;
			}
		o.write(h);
		// These are the page numbers of the 16K blocks at 0x4000, 0x8000 and 0xC000: 8, 4, 5 on
		// 48K, and 8, 5, 4 on 128K, where the last is bank 1 as paged above.
		int[] pg = {8, k128 ? 5 : 4, k128 ? 4 : 5};
		for(int i = 0; i < (ver == 1 ? 1 : 3); i++)
			{
			ByteArrayOutputStream d = new ByteArrayOutputStream();
			// Version 1 writes one stream from 0x4000 to the end of memory; later versions write
			// each 16K block separately, behind a 3-byte header of length and page.
			for(int p = 0x4000 * (i + 1), e = ver == 1 ? 65536 : p + 16384; p < e; )
				{
				int r = 1;
				while( pack && p + r < e && r < 255 && a[p + r] == a[p] )
					r++;
				// Runs longer than four bytes, and any repeated 0xED, are written as ED ED count
				// value. For example, the two 0xED bytes at 0xC000 give r = 2 and become ED ED 02
				// ED, so they are never read as a run marker; unpacked, r stays 1 and every byte
				// is written raw.
				boolean run = r > 4 || a[p] == (byte)0xED && r > 1;
				d.write(run ? new byte[] {(byte)0xED, (byte)0xED, (byte)r, a[p]} : new byte[] {a[p]});
				p += run ? r : 1;
				}
			if( ver == 1 && pack )
				d.write(new byte[] {0, (byte)0xED, (byte)0xED, 0});
			// An unpacked block gets the length 0xFFFF, which marks it as 16384 raw bytes.
			int n = pack ? d.size() : 0xFFFF;
			if( ver > 1 )
				o.write(new byte[] {(byte)n, (byte)(n >> 8), (byte)pg[i]});
			d.writeTo(o);
			}
		return o.toByteArray();
		}
	static byte[] space(int... code)
		{
		byte[] a = new byte[65536];
		for(int i = 0; i < code.length; i++)
			a[0x8000 + i] = (byte)code[i];
		return a;
		}
	void load(byte[] s)
		{
		// The snapshot travels through the same record that the Load command reads.
		Z80.put("zxsnapshot", s);
		cmd(m.comload);
		}
	/** White paper, then the program paints the attribute cell (10,10) red. */
	void redcell() throws Exception
		{
		byte[] a = space(0x3E, 0x10, 0x32, 0x4A, 0x59, 0x18, 0xFE);
		// Fills all 768 attribute bytes, from 0x5800 to 0x5AFF, before the program runs.
		for(int i = 0x5800; i < 0x5B00; i++)
			a[i] = 0x38;
		load(snap(a, 1, true, false));
		wait(() -> z.screen[CELL] == RED);
		}
	/** White paper and the ROM's line of text at the bottom. */
	boolean booted()
		{
		int ink = 0;
		// Counts the zero pixels in rows 176 to 191; more than none and fewer than 1000 means a
		// short line of text, not a blank or solid band.
		for(int i = 176 * 176; i < 192 * 176; i++)
			ink += z.screen[i] == 0 ? 1 : 0;
		return z.screen[0] == W && z.screen[CELL] == W && ink > 0 && ink < 1000;
		}
	@Test
	public void startBootsResourceOneToTheRom()
		{
		wait(this::booted);
		assertFalse(z.fz128);
		}
	@Test
	public void newGameLoadsNumberedResource()
		{
		Object core = z.core;
		// An empty number keeps the running core; 1 replaces it and sets it running.
		number(m.comnew, "");
		assertSame(core, z.core);
		wait(() -> Suite.current() == z);
		number(m.comnew, "1");
		assertNotSame(core, z.core);
		assertTrue(z.znostop);
		cmd(m.comnew);
		m.commandAction(m.textcancel, m.textbox);
		wait(() -> Suite.current() == z);
		}
	@Test
	public void saveLoadAndResetTo128K() throws Exception
		{
		redcell();
		// With the record deleted, the later Load can only get the red-cell state that Save
		// writes.
		RecordStore.deleteRecordStore("zxsnapshot");
		cmd(m.comsave);
		// Reset switches to the 128K model and reboots; Load then brings back the saved 48K state
		// with its red cell.
		cmd(m.comreset);
		assertTrue(z.fz128);
		wait(this::booted);
		cmd(m.comload);
		wait(() -> z.screen[CELL] == RED);
		assertFalse(z.fz128);
		assertTrue(z.znostop);
		}
	@Test
	public void snapshotReaderBranches() throws Exception
		{
		// LD A,(0xC010); LD (0x4000),A; JR $. ED ED 05 00 before it is a run only when packed.
		byte[] a = space(0x3A, 0x10, 0xC0, 0x32, 0x00, 0x40, 0x18, 0xFE);
		a[0xC000] = a[0xC001] = (byte)0xED;
		a[0xC002] = 5;
		a[0xC010] = 0x5A;
		// Each row is version, packed, 128K; version 2 is only tried packed, and each combination
		// must load the same program and report the model it names.
		int[][] v = {{1, 0, 0}, {1, 1, 0}, {2, 1, 0}, {2, 1, 1}, {3, 0, 0}, {3, 0, 1}, {3, 1, 1}};
		for(int[] c : v)
			{
			load(snap(a, c[0], c[1] == 1, c[2] == 1));
			wait(() -> z.mem[81920] == 0x5A);
			assertEquals(c[2] == 1, z.fz128);
			}
		}
	@Test
	public void keyboardRedefinesAKey() throws Exception
		{
		cmd(m.comkey);
		assertEquals(1, z.fyesno);
		assertFalse(z.znostop);
		cmd(m.comsave);
		Thread t = z.thread;
		// The four presses complete the redefinition: fyesno drops to 0, running resumes, and the
		// thread captured before them ends.
		z.paint(Image.createImage(176, 208).getGraphics());
		for(int k : new int[] {'#', '7', '1', '*'})
			z.keyPressed(k);
		assertEquals(0, z.fyesno);
		assertTrue(z.znostop);
		wait(() -> !t.isAlive());
		z.keyPressed('#');
		// After the redefinition, # clears a bit in the read of port 0xEFFE, and releasing it
		// restores 0xFF.
		assertEquals(0xEF, z.IORead(0xEFFE));
		z.keyReleased('#');
		assertEquals(0xFF, z.IORead(0xEFFE));
		}
	@Test
	public void helpAndLanguage()
		{
		cmd(m.comhelp);
		assertTrue(((StringItem)m.form.get(0)).getText().contains("Для"));
		m.commandAction(m.textok, m.form);
		cmd(m.comeng);
		assertEquals("New game", m.comnew.getLabel());
		assertEquals("Pause", m.compause.getLabel());
		cmd(m.comhelp);
		assertTrue(((StringItem)m.form.get(0)).getText().contains("Rename"));
		m.commandAction(m.textok, m.form);
		wait(() -> Suite.current() == z);
		cmd(m.comeng);
		assertEquals("Новая игра", m.comnew.getLabel());
		}
	@Test
	public void exitKeepsSettings()
		{
		// Each option is changed once; the exit must store them so that a fresh start reads them
		// back.
		number(m.comfps, "5");
		cmd(m.comopt);
		cmd(m.comrot);
		cmd(m.comsize);
		cmd(m.comstep);
		cmd(m.comint);
		cmd(m.comkey);
		for(int k : new int[] {'3', '1', '2', '*'})
			z.keyPressed(k);
		Thread t = z.thread;
		cmd(m.comexit);
		assertTrue(Suite.atList());
		wait(() -> !t.isAlive());
		m = (Main)Suite.start(0);
		z = m.z80;
		assertEquals(5, z.fps);
		assertTrue(z.ldir && z.fzxrotate && z.fzxsmall && !z.frotate);
		assertEquals(2, z.zstep);
		// One Int press gives 16 MHz, so there are 10000 × 16 = 160000 T-states between
		// interrupts.
		assertEquals(160000, z.tstatesPerInterrupt);
		assertEquals(1, z.key[3]);
		}
	@Test
	public void rotateAndSmall() throws Exception
		{
		redcell();
		// Four rotations visit three positions and come back to CELL; Small then puts the cell at
		// (55,55) and leaves CELL white.
		int[] at = {84 * 176 + 108, CELL, 172 * 176 + 84, CELL};
		for(int p : at)
			{
			cmd(m.comrot);
			wait(() -> z.screen[p] == RED);
			}
		cmd(m.comsize);
		wait(() -> z.screen[55 * 176 + 55] == RED && z.screen[CELL] == W);
		}
	@Test
	public void fpsAndScreenStep() throws Exception
		{
		redcell();
		for(int i = 0; i < 3; i++)
			cmd(m.comstep);
		assertEquals(4, z.zstep);
		// 0 is raised to 1 fps, and an empty entry keeps 1.
		number(m.comfps, "0");
		assertEquals(1, z.fps);
		number(m.comfps, "");
		assertEquals(1, z.fps);
		Thread.sleep(300);
		m.cls();
		// one draw a second, of every fourth line
		wait(() -> java.util.stream.IntStream.range(188, 192).anyMatch(y -> z.screen[y * 176 + 84] != 0));
		// With zstep 4, only every fourth of the 192 emulated lines is drawn: 192 / 4 = 48 rows in
		// column 84.
		int rows = 0;
		for(int y = 0; y < 208; y++)
			rows += z.screen[y * 176 + 84] != 0 ? 1 : 0;
		assertEquals(48, rows);
		}
	@Test
	public void interruptPeriodFollowsKeyInterrupt() throws Exception
		{
		// DI; LD A,0x90; LD I,A; IM 2; EI; HALT; loop: INC DE; JR loop. The IM 2 handler at 0x9200
		// keeps DE (loops since the last interrupt) at 0x9300 and clears it.
		byte[] a = space(0xF3, 0x3E, 0x90, 0xED, 0x47, 0xED, 0x5E, 0xFB, 0x76, 0x13, 0x18, 0xFD);
		a[0x9100] = (byte)0x92;
		int[] h = {0xEB, 0x22, 0x00, 0x93, 0x21, 0x00, 0x00, 0xEB, 0xFB, 0xC9};
		for(int i = 0; i < h.length; i++)
			a[0x9200 + i] = (byte)h[i];
		load(snap(a, 3, false, false));
		wait(() -> z.readWord(0x9300) > 1000);
		int slow = z.readWord(0x9300);
		cmd(m.comint);
		// One press moves to 16; twice the T-states per interrupt gives about twice the loops
		// between interrupts, so fast / slow is near 2.
		assertEquals("16", m.alert.getString());
		Thread.sleep(200);
		int fast = z.readWord(0x9300);
		assertEquals(2.0, fast / (double)slow, 0.1);
		// Four more presses cycle back to 8, and tstatesPerInterrupt stays 10000 per MHz at every
		// step.
		for(int i = 0; i < 4; i++)
			{
			cmd(m.comint);
			assertEquals(10000 * z.mhz, z.tstatesPerInterrupt);
			}
		assertEquals(8, z.mhz);
		}
	@Test
	public void optimizationLetsInterruptsIntoLdir() throws Exception
		{
		// loop: LD HL,0xA000; LD D,H; LD E,L; LD BC,0x8000; LDIR; LD HL,0x9301; INC (HL); JR loop,
		// with an IM 2 handler counting interrupts at 0x9300
		byte[] a = space(0x21, 0x00, 0xA0, 0x54, 0x5D, 0x01, 0x00, 0x80, 0xED, 0xB0, 0x21, 0x01, 0x93, 0x34, 0x18, 0xF0);
		a[0x9100] = (byte)0x92;
		int[] h = {0xE5, 0x21, 0x00, 0x93, 0x34, 0xE1, 0xFB, 0xC9};
		for(int i = 0; i < h.length; i++)
			a[0x9200 + i] = (byte)h[i];
		byte[] s = snap(a, 1, true, false);
		s[10] = (byte)0x90;
		s[27] = 1;
		s[29] = 2;
		for(String on : new String[] {"Off", "On"})
			{
			cmd(m.comopt);
			assertEquals(on, m.alert.getString());
			load(s);
			wait(() -> (z.readByte(0x9300) & 255) > 30);
			int loops = z.readByte(0x9301);
			// Once more than 30 interrupts are counted, the main loop, each pass an LDIR of 0x8000
			// bytes, must have run over 20 times with optimization on and under 10 with it off.
			assertTrue(on + " " + loops, on.equals("On") ? loops > 20 : loops < 10);
			}
		}
	@Test
	public void pauseAndResume() throws Exception
		{
		cmd(m.compause);
		assertFalse(z.znostop);
		assertEquals("Пауза", m.alert.getString());
		assertEquals("Продолжить", m.compause.getLabel());
		long t = z.core.getTStates();
		Thread.sleep(100);
		// While paused, the T-state count stays the same for 100 ms.
		assertEquals(t, z.core.getTStates());
		cmd(m.compause);
		assertTrue(z.znostop);
		assertEquals("Пауза", m.compause.getLabel());
		wait(() -> z.core.getTStates() > t);
		cmd(m.compause);
		// Save while paused leaves the emulator running, with the pause label back on the command.
		cmd(m.comsave);
		assertTrue(z.znostop);
		assertEquals("Пауза", m.compause.getLabel());
		}
	@Test
	public void playKeysReachPortAndMoveScreen() throws Exception
		{
		// loop: LD A,0xF7; IN A,(0xFE); LD (0x9000),A; JR loop
		load(snap(space(0x3E, 0xF7, 0xDB, 0xFE, 0x32, 0x00, 0x90, 0x18, 0xF7), 3, true, false));
		// The loop reads port 0xF7FE; pressing 1 clears its low bit, giving 0xFE.
		z.keyPressed('1');
		wait(() -> z.readByte(0x9000) == 0xFE);
		z.keyReleased('1');
		wait(() -> z.readByte(0x9000) == 0xFF);
		z.keyPressed('*');
		// With * held, 1 no longer reaches the port, which stays at 0xFF.
		z.keyPressed('1');
		Thread.sleep(100);
		assertEquals(0xFF, z.readByte(0x9000));
		z.keyReleased('1');
		z.keyPressed('6');
		// 6 shifts the screen offset dx to 16, and 4 brings it back to 0.
		wait(() -> z.dx == 16);
		z.keyPressed('4');
		wait(() -> z.dx == 0);
		}
	}
