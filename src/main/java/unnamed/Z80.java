package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;

import com.codingrodent.microprocessor.IBaseDevice;
import com.codingrodent.microprocessor.IMemory;
import com.codingrodent.microprocessor.Z80.CPUConstants.RegisterNames;
import com.codingrodent.microprocessor.Z80.Z80Core;
import com.telrivia.fullscreen.FullCn;

import calrarel.CalraRel;

/**
 * The Spectrum canvas. The served core runs the instructions; this class holds the memory, the ULA
 * port, the interrupt, the .z80 snapshots and the drawing. mem and zx are one array: RAM banks 0-7
 * (a 48K machine's RAM is banks 5-7 in a row, from 81920), then the ROM at 131072, which a 128K
 * machine pages in as both of its ROMs.
 */
public class Z80 extends FullCn implements Runnable, IMemory, IBaseDevice {
	static final RegisterNames[] REG = {RegisterNames.A, RegisterNames.F, RegisterNames.I, RegisterNames.A_ALT,
			RegisterNames.F_ALT, RegisterNames.BC, RegisterNames.HL, RegisterNames.SP, RegisterNames.DE,
			RegisterNames.BC_ALT, RegisterNames.DE_ALT, RegisterNames.HL_ALT, RegisterNames.IY, RegisterNames.IX};
	static final int[] AT = {0, 1, 10, 21, 22, 2, 4, 8, 13, 15, 17, 19, 23, 25}; //header offsets, the first five bytes
	Main main;
	Z80Core core;
	Thread thread;
	Timer timerrepaint;
	byte[] mem, zx, ram; //ram stays for the running thread when Main.exit drops mem
	boolean fz128, znostop, ldir, fzxrotate, frotate, fzxsmall, iff;
	int[] screen, kb = new int[8]; //kb: pressed keys of the eight half-rows
	int width, height, deltay, screenlength, fps = 10, mhz = 8, tstatesPerInterrupt, zstep = 1, fyesno,
		altkey, im, border, p7ffd, line, dx, dy, kstep, kcode, krow;
	/**
	 * Two layouts (from 0 and 88): the key index of phone keys 0-9, a count, (key code, index) pairs.
	 * From 44, the names of the indices: index / 5 is the half-row (port bit 8 + it), index % 5 the bit.
	 */
	byte[] key = new byte[132];
	static
		{
		CalraRel.classLoaded("Z80");
		}
	public Z80(Main m)
		{
		main = m;
		width = getWidth();
		height = getHeight();
		screenlength = width * height;
		screen = new int[screenlength];
		byte[] d = {20, 15, 16, 17, 18, 19, 24, 23, 22, 21, 6, -1, 23, -2, 24, -3, 19, -4, 22, -5, 20, 35, 30,
					35, 0, 42, 36, 40, 30, 41, 38, 43, 29, 6, -1, 10, -2, 5, -3, 26, -4, 25, -5, 35, 35, 30};
		System.arraycopy(d, 0, key, 0, 23);
		System.arraycopy(d, 23, key, 88, 23);
		System.arraycopy("~ZXCVASDFGQWERT1234509876POIUY=LKJH |MNB<>^_".getBytes(), 0, key, 44, 44);
		d = get("zxsettings");
		if( d != null )
			{
			fps = d[0];
			mhz = d[1];
			zstep = d[2];
			ldir = d[3] != 0;
			fzxrotate = d[4] != 0;
			frotate = d[5] != 0;
			fzxsmall = d[6] != 0;
			System.arraycopy(d, 7, key, 0, 132);
			}
		tstatesPerInterrupt = 10000 * mhz;
		}
	void savep()
		{
		byte[] d = {(byte)fps, (byte)mhz, (byte)zstep, (byte)(ldir ? 1 : 0), (byte)(fzxrotate ? 1 : 0),
					(byte)(frotate ? 1 : 0), (byte)(fzxsmall ? 1 : 0)};
		byte[] b = new byte[139];
		System.arraycopy(d, 0, b, 0, 7);
		System.arraycopy(key, 0, b, 7, 132);
		put("zxsettings", b);
		}
	static void put(String name, byte[] b)
		{
		try
			{
			RecordStore r = RecordStore.openRecordStore(name, true);
			if( r.getNumRecords() > 0 )
				r.setRecord(1, b, 0, b.length);
			else
				r.addRecord(b, 0, b.length);
			r.closeRecordStore();
			}
		catch( Exception e )
			{
			}
		}
	static byte[] get(String name)
		{
		try
			{
			RecordStore r = RecordStore.openRecordStore(name, false);
			byte[] b = r.getRecord(1);
			r.closeRecordStore();
			return b;
			}
		catch( Exception e )
			{
			return null;
			}
		}
	byte[] read(String path) throws Exception
		{
		InputStream in = getClass().getResourceAsStream(path);
		ByteArrayOutputStream o = new ByteArrayOutputStream();
		byte[] b = new byte[4096];
		for(int n; (n = in.read(b)) > 0; )
			o.write(b, 0, n);
		in.close();
		return o.toByteArray();
		}
	void loadrom()
		{
		ram = mem = zx = new byte[147456];
		try
			{
			System.arraycopy(read("/opense.rom"), 0, ram, 131072, 16384);
			}
		catch( Exception e )
			{
			}
		core = new Z80Core(this, this);
		core.reset();
		iff = false;
		im = p7ffd = 0;
		}
	void loadROM(String path)
		{
		try
			{
			parse(read(path));
			}
		catch( Exception e )
			{
			}
		z80start(false);
		}
	static int w(byte[] b, int p)
		{
		return b[p] & 255 | (b[p + 1] & 255) << 8;
		}
	/**
	 * Reads a .z80 snapshot: version 1 (30-byte header, 48K from 0x4000, maybe packed) or 2/3 (the
	 * PC is 0 and an extra header follows; then pages of 16K, each packed or, at length 0xFFFF, not).
	 */
	void parse(byte[] b)
		{
		int n = w(b, 6) == 0 ? w(b, 30) : 0, p = 32 + n;
		fz128 = n > 0 && (b[34] & 255) >= (n == 23 ? 3 : 4);
		loadrom();
		for(int i = 0; i < 14; i++)
			core.setRegisterValue(REG[i], i < 5 ? b[AT[i]] & 255 : w(b, AT[i]));
		core.setRegisterValue(RegisterNames.R, b[11] & 127 | b[12] << 7 & 128);
		core.setProgramCounter(w(b, n > 0 ? 32 : 6));
		border = b[12] >> 1 & 7;
		iff = b[27] != 0;
		im = b[29] & 3;
		if( n == 0 )
			unpack(b, 30, 81920, 49152, (b[12] & 32) != 0);
		else
			{
			IOWrite(0x7FFD, b[35]);
			for(; p + 3 <= b.length; p += 3 + (n == 0xFFFF ? 16384 : n))
				{
				n = w(b, p);
				int o = (fz128 ? (b[p + 2] & 255) - 3 : b[p + 2] == 8 ? 5 : b[p + 2] + 2) << 14;
				if( o >= 0 && o < 131072 )
					unpack(b, p + 3, o, 16384, n != 0xFFFF);
				}
			}
		}
	void unpack(byte[] b, int p, int o, int n, boolean packed)
		{
		for(n += o; o < n; )
			if( packed && b[p] == (byte)0xED && b[p + 1] == (byte)0xED )
				{
				for(int c = b[p + 2] & 255; c > 0; c--)
					ram[o++] = b[p + 3];
				p += 4;
				}
			else
				ram[o++] = b[p++];
		}
	/**
	 * Keeps the machine as a version 3 snapshot with unpacked pages: 48K as pages 8, 4, 5 from
	 * offset, 128K as pages 3-10 (banks 0-7).
	 */
	void saveZ80(byte[] m, int offset)
		{
		int n = fz128 ? 8 : 3, r = core.getRegisterValue(RegisterNames.R), pc = core.getProgramCounter();
		byte[] b = new byte[86 + n * 16387];
		for(int i = 0; i < 14; i++)
			{
			int v = core.getRegisterValue(REG[i]);
			b[AT[i]] = (byte)v;
			if( i > 4 )
				b[AT[i] + 1] = (byte)(v >> 8);
			}
		b[11] = (byte)r;
		b[12] = (byte)(r >> 7 & 1 | border << 1);
		b[27] = b[28] = (byte)(iff ? 1 : 0);
		b[29] = (byte)im;
		b[30] = 54;
		b[32] = (byte)pc;
		b[33] = (byte)(pc >> 8);
		b[34] = (byte)(fz128 ? 4 : 0);
		b[35] = (byte)p7ffd;
		for(int i = 0; i < n; i++)
			{
			int p = 86 + i * 16387;
			b[p] = b[p + 1] = -1;
			b[p + 2] = (byte)(fz128 || i > 0 ? i + 3 : 8);
			System.arraycopy(m, offset + i * 16384, b, p + 3, 16384);
			}
		put("zxsnapshot", b);
		}
	int bank(int a)
		{
		a &= 0xFFFF;
		return a < 16384 ? 131072 + a : !fz128 ? 65536 + a : ((a < 32768 ? 5 : a < 49152 ? 2 : p7ffd & 7) << 14) + (a & 16383);
		}
	public int readByte(int a)
		{
		return ram[bank(a)] & 255;
		}
	public int readWord(int a)
		{
		return readByte(a) | readByte(a + 1) << 8;
		}
	public void writeByte(int a, int v)
		{
		if( (a & 0xFFFF) >= 16384 )
			ram[bank(a)] = (byte)v;
		}
	public void writeWord(int a, int v)
		{
		writeByte(a, v);
		writeByte(a + 1, v >> 8);
		}
	public int IORead(int port)
		{
		int r = 0xFF;
		for(int i = 0; i < 8; i++)
			if( (port & 1) == 0 && (port & 256 << i) == 0 )
				r &= ~kb[i];
		return r;
		}
	public void IOWrite(int port, int v)
		{
		if( (port & 1) == 0 )
			border = v & 7;
		if( fz128 && (port & 0x8002) == 0 && (p7ffd & 32) == 0 )
			p7ffd = v & 255;
		}
	void z80start(boolean load)
		{
		z80stop();
		byte[] b = load ? get("zxsnapshot") : null;
		if( b != null )
			parse(b);
		if( timerrepaint != null )
			timerrepaint.cancel();
		timerrepaint = new Timer();
		timerrepaint.schedule(new TimerTask()
			{
			public void run()
				{
				draw();
				repaint();
				}
			}, 0, 1000 / fps);
		znostop = true;
		thread = new Thread(this);
		thread.start();
		main.cmpause(true, true);
		}
	void z80stop()
		{
		znostop = false;
		try
			{
			thread.join();
			}
		catch( Exception e )
			{
			}
		}
	/**
	 * Runs until z80stop or Main.exit. Notes DI, EI and IM before each instruction, as the core keeps
	 * them to itself, and raises the interrupt every tstatesPerInterrupt T-states, at most 50 a second.
	 */
	public void run()
		{
		long next = 0, time = System.currentTimeMillis();
		try
			{
			while( znostop && mem != null )
				{
				if( core.getTStates() >= next )
					{
					next = core.getTStates() + tstatesPerInterrupt;
					if( iff )
						{
						int sp = core.getSP() - 2 & 0xFFFF;
						writeWord(sp, core.getProgramCounter() + (core.getHalt() ? 1 : 0));
						core.setRegisterValue(RegisterNames.SP, sp);
						core.setProgramCounter(im == 2 ? readWord(core.getRegisterValue(RegisterNames.I) << 8 | 255) : 0x38);
						iff = false;
						}
					time += 20 - System.currentTimeMillis();
					if( time > 0 )
						Thread.sleep(time);
					time = System.currentTimeMillis();
					}
				int pc = core.getProgramCounter(), op = readByte(pc), op2 = readByte(pc + 1);
				if( op == 0xF3 || op == 0xFB )
					iff = op == 0xFB;
				if( op == 0xED && (op2 & 0xE7) == 0x46 )
					im = Math.max(0, (op2 >> 3 & 3) - 1);
				// Optimization off: LDIR moves one byte a step, so an interrupt can come in between
				if( ldir && op == 0xED && op2 == 0xB0 )
					{
					int hl = core.getRegisterValue(RegisterNames.HL), de = core.getRegisterValue(RegisterNames.DE),
						bc = core.getRegisterValue(RegisterNames.BC) - 1 & 0xFFFF;
					writeByte(de, readByte(hl));
					core.setRegisterValue(RegisterNames.HL, hl + 1 & 0xFFFF);
					core.setRegisterValue(RegisterNames.DE, de + 1 & 0xFFFF);
					core.setRegisterValue(RegisterNames.BC, bc);
					core.setRegisterValue(RegisterNames.F, core.getRegisterValue(RegisterNames.F) & 0xC1 | (bc != 0 ? 4 : 0));
					if( bc == 0 )
						core.setProgramCounter(pc + 2);
					next -= 21;
					}
				else
					core.executeOneInstruction();
				}
			}
		catch( InterruptedException e )
			{
			}
		}
	/**
	 * Draws the Spectrum screen into screen: every zstep-th line a frame, turned when fzxrotate
	 * (frotate picks the way), scaled down when fzxsmall, from the window at dx, dy; the rest is border.
	 */
	void draw()
		{
		byte[] m = mem;
		int[] s = screen;
		if( m == null || s == null || fyesno == 1 )
			return;
		int q = fzxsmall ? (fzxrotate ? 20 : 24) : 16, base = (p7ffd & 8) != 0 ? 114688 : 81920;
		dx = Math.max(0, Math.min(dx, (fzxrotate ? 192 : 256) * 16 / q - width));
		dy = Math.max(0, Math.min(dy, (fzxrotate ? 256 : 192) * 16 / q - height));
		line = (line + 1) % zstep;
		for(int y = line; y < height; y += zstep)
			for(int x = 0; x < width; x++)
				{
				int u = (x + dx) * q >> 4, v = (y + dy) * q >> 4, c = border,
					sx = fzxrotate ? (frotate ? 255 - v : v) : u, sy = fzxrotate ? (frotate ? u : 191 - u) : v;
				if( sx >= 0 && sx < 256 && sy >= 0 && sy < 192 )
					{
					int a = m[base + 6144 + (sy >> 3 << 5) + (sx >> 3)];
					c = ((m[base + ((sy & 0xC0) << 5) + ((sy & 7) << 8) + ((sy & 0x38) << 2) + (sx >> 3)] << (sx & 7) & 0x80) != 0 ? a : a >> 3) & 7 | a >> 3 & 8;
					}
				int l = c > 7 ? 0xFF : 0xC0;
				s[y * width + x] = ((c & 2) != 0 ? l << 16 : 0) | ((c & 4) != 0 ? l << 8 : 0) | ((c & 1) != 0 ? l : 0);
				}
		}
	protected void paint(Graphics g)
		{
		int[] s = screen;
		if( fyesno == 1 )
			main.showzxkey(g);
		else if( s != null )
			g.drawRGB(s, 0, width, 0, 0, width, height, false);
		}
	/**
	 * Where the current layout keeps the key index of a phone key, or -1.
	 */
	int slot(int code)
		{
		if( code >= '0' && code <= '9' )
			return altkey + code - '0';
		for(int i = altkey + 11, n = key[altkey + 10]; n > 0; n--, i += 2)
			if( key[i] == (byte)code )
				return i + 1;
		return -1;
		}
	/**
	 * In play, a phone key presses its Spectrum key or moves the screen, * switches layouts. On the
	 * keyboard screen three presses redefine a key: the phone key, then the row and the column of the
	 * Spectrum key (Main.getkeyval); * leaves.
	 */
	public void __keyPressed(int code)
		{
		int s = slot(code);
		if( fyesno == 0 && code == KEY_STAR )
			{
			altkey = 88 - altkey;
			kb = new int[8];
			}
		else if( fyesno == 0 && s >= 0 )
			{
			int k = key[s];
			if( k >= 0 && k < 40 )
				kb[k / 5] |= 1 << k % 5;
			dx += k == 40 ? -16 : k == 41 ? 16 : 0;
			dy += k == 42 ? -16 : k == 43 ? 16 : 0;
			}
		else if( fyesno == 1 && code == KEY_STAR )
			{
			fyesno = kstep = 0;
			z80start(false);
			}
		else if( fyesno == 1 && kstep == 0 )
			{
			kcode = code;
			kstep = 1;
			}
		else if( fyesno == 1 && kstep == 1 )
			{
			krow = code - '0';
			kstep = 2;
			}
		else if( fyesno == 1 )
			{
			s = slot(kcode);
			if( s < 0 && key[altkey + 10] < 10 )
				{
				s = altkey + 12 + 2 * key[altkey + 10]++;
				key[s - 1] = (byte)kcode;
				}
			if( s >= 0 )
				key[s] = main.getkeyval(krow, code - '0');
			kstep = 0;
			repaint();
			}
		}
	public void __keyReleased(int code)
		{
		int s = slot(code);
		if( fyesno == 0 && s >= 0 && key[s] >= 0 && key[s] < 40 )
			kb[key[s] / 5] &= ~(1 << key[s] % 5);
		}
	public static void staticClinitSuperClone()
		{
		CalraRel.classLoaded("Z80");
		}

	public static void staticSuperCleaningRoutine()
		{
		}
}
