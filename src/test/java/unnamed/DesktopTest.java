/*
 * Drives the desktop started from the frame's list by feeding key codes to Desktop.T and checking
 * colours in its image Desktop.I and its static fields. A Semaphore gate lets the tests step the
 * desktop one frame at a time: tick parks a runnable on the display's event thread, and the next
 * tick or open releases it. until ticks until a condition holds, hold keeps a key down for that
 * time, and to moves the cursor with hold. Tests that measure real speed call open and wait by the
 * clock instead. Each test starts the desktop fresh and destroys it afterwards.
 */
package unnamed;

import static org.junit.Assert.*;

import java.util.Calendar;
import java.util.concurrent.Semaphore;
import java.util.function.BooleanSupplier;
import java.util.function.IntPredicate;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import calrarel.Suite;

/**
 * The desktop as the frame starts it: keys go to Desktop.T, results are read from Desktop.I and
 * its statics. Each frame ends in serviceRepaints, so a runnable holding the event thread holds the
 * desktop too: tick() lets it draw at most one frame.
 */
public class DesktopTest
	{
	// MicroEmulator's default device
	static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, STAR = 42, POUND = 35;
	/**
	 * The semaphore the current parked runnable waits on; null means the desktop runs freely.
	 */
	static Semaphore gate;

	@Before
	public void start()
		{
		// open frees a runnable still held from a test that failed midway, so the new desktop is
		// not stalled.
		open();
		Suite.start(2);
		// The pixel at 100, 5 takes this colour once the desktop has drawn.
		until(() -> at(100, 5, 0x00c8ff));
		}
	@After
	public void end() throws InterruptedException
		{
		open();
		FW fw = FW.fw;
		if( fw != null )
			{
			fw.destroyApp(true);
			// destroyApp alone may return before the desktop thread ends; joining stops a leftover
			// thread from drawing into the next test.
			fw.thread.join(3000);
			}
		}
	static void open()
		{
		if( gate != null )
			gate.release();
		gate = null;
		}
	/** Lets the paint the desktop waits for go and holds the next; then waits for the desktop to wait. */
	static void tick()
		{
		// The new gate is made before old is released, so the desktop can finish at most the one
		// frame it was blocked on before it meets the next runnable.
		Semaphore old = gate, in = new Semaphore(0), next = gate = new Semaphore(0);
		Display.getDisplay(Suite.boot()).callSerially(() -> {
			in.release();
			next.acquireUninterruptibly();
		});
		if( old != null )
			old.release();
		// Once the new runnable starts on the event thread, every runnable queued before it has
		// finished.
		in.acquireUninterruptibly();
		FW fw = FW.fw;
		long end = System.currentTimeMillis() + 100;
		// This gives the desktop thread up to 100 ms to reach its wait behind the held runnable,
		// so field and pixel reads after tick see a finished frame.
		while( fw != null && fw.thread.getState() != Thread.State.WAITING && System.currentTimeMillis() < end )
			Thread.yield();
		}
	static void until(BooleanSupplier condition)
		{
		long end = System.currentTimeMillis() + 5000;
		while( !condition.getAsBoolean() )
			{
			// The time limit is checked before each tick, so the five-second limit fails the test
			// instead of hanging it.
			assertTrue("timed out", System.currentTimeMillis() < end);
			tick();
			}
		}
	static void hold(int key, BooleanSupplier condition)
		{
		Desktop canvas = Desktop.T;
		canvas.keyPressed(key);
		try
			{
			until(condition);
			}
		finally
			{
			// The key is released in finally, so a timeout does not leave it pressed for later
			// tests.
			canvas.keyReleased(key);
			}
		}
	/** Moves the cursor with the arrows into the box x0..x1, y0..y1. */
	static void to(int x0, int x1, int y0, int y1)
		{
		// The direction is chosen once; if the cursor is already inside the range, until returns
		// at once and the key is only tapped.
		hold(Desktop.x < x0 ? RIGHT : LEFT, () -> Desktop.x >= x0 && Desktop.x <= x1);
		hold(Desktop.y < y0 ? DOWN : UP, () -> Desktop.y >= y0 && Desktop.y <= y1);
		}
	static boolean at(int x, int y, int rgb)
		{
		return at(x, y, 1, 1, p -> p == rgb);
		}
	/** Whether some pixel of I in the box has such a colour. */
	static boolean at(int x, int y, int w, int h, IntPredicate colour)
		{
		int[] pixels = new int[w * h];
		Desktop.I.getRGB(pixels, 0, w, x, y, w, h);
		for( int p : pixels )
			if( colour.test(p & 0xffffff) )
				return true;
		return false;
		}
	@Test
	public void w1DrawsBackgroundIconsTaskbarStartAndClock()
		{
		assertSame(Desktop.T, Suite.current());
		until(() -> at(15, 15, 0x6464c8) && at(15, 45, 0xc8c83c) && at(15, 75, 0x787878) && at(15, 105, 0x5a3c1e));
		until(() -> at(60, 200, 0xe6e6e6) && at(10, 200, 0x009600));
		// Some pixel of the clock box has every channel at 0x3f or below, a dark one; OR-ing in
		// 0x3f3f3f leaves it unchanged only then.
		until(() -> at(144, 192, 31, 14, p -> (p | 0x3f3f3f) == 0x3f3f3f));
		}
	@Test
	public void w2CursorMovesWithArrowsAndDigits()
		{
		int x0 = Desktop.x, y0 = Desktop.y;
		hold(RIGHT, () -> Desktop.x > x0);
		assertEquals(y0, Desktop.y);
		// until stops at the first frame where x has grown, so the move comes in steps of 4.
		assertEquals(0, (Desktop.x - x0) % 4);
		int x1 = Desktop.x;
		hold(Canvas.KEY_NUM1, () -> Desktop.y < y0);
		// Key 1 moves diagonally up and left, by equal amounts on both axes.
		assertEquals(x1 - Desktop.x, y0 - Desktop.y);
		until(() -> at(Desktop.x + 10, Desktop.y + 10, 0xfafa00));
		}
	@Test
	public void w3HoverShowsLabelAndStarDragsIcon()
		{
		to(11, 29, 11, 29);
		until(() -> at(Desktop.x + 97, Desktop.y + 16, 0xf4f2f2));
		// STAR picks up the hovered icon (buldrawkomp -1), RIGHT drags it, and POUND drops it
		// (buldrawkomp 0).
		hold(STAR, () -> Desktop.buldrawkomp == -1);
		hold(RIGHT, () -> Desktop.xko >= 50);
		hold(POUND, () -> Desktop.buldrawkomp == 0);
		int xko = Desktop.xko, x = Desktop.x;
		until(() -> at(xko, Desktop.yko, 0x6464c8));
		hold(RIGHT, () -> Desktop.x > x);
		// After the drop, the cursor moves without the icon.
		assertEquals(xko, Desktop.xko);
		}
	@Test
	public void w4SettingsColourCursorAndWallpaper()
		{
		to(11, 29, 71, 89);
		hold(FIRE, () -> Desktop.buloknosetting == -1);
		to(20, 40, 20, 40);
		hold(FIRE, () -> Desktop.buloknocvet == -1);
		to(50, 70, 87, 106);
		// FIRE is held until rf reaches 30, and the colour built from rf, gf and bf must then show
		// at 120, 100.
		hold(FIRE, () -> Desktop.rf >= 30);
		until(() -> at(120, 100, Desktop.rf << 16 | Desktop.gf << 8 | Desktop.bf));
		to(50, 70, 71, 89);
		hold(STAR, () -> Desktop.buldrawoknocvet == -1);
		hold(DOWN, () -> Desktop.yocv >= 90);
		hold(POUND, () -> Desktop.buldrawoknocvet == 0);
		int xo = Desktop.xocv, yo = Desktop.yocv;
		until(() -> at(xo + 120, yo + 1, 0x6f6ff2));
		to(xo + 140, xo + 150, yo + 3, yo + 13);
		hold(FIRE, () -> Desktop.buloknocvet == 0);
		to(70, 90, 20, 40);
		hold(FIRE, () -> Desktop.buloknokursor == -1);
		to(35, 55, 140, 160);
		hold(FIRE, () -> Desktop.bultehnocursor == -1);
		until(() -> at(Desktop.x + 10, Desktop.y + 10, 0xfa00fa));
		to(155, 164, 72, 83);
		hold(FIRE, () -> Desktop.buloknokursor == 0);
		to(130, 150, 20, 40);
		hold(FIRE, () -> Desktop.buloknowallpaper == -1);
		to(30, 50, 100, 125);
		hold(FIRE, () -> Desktop.bulfon1 == -1);
		assertEquals(0, Desktop.bulfon0);
		to(155, 164, 72, 83);
		hold(FIRE, () -> Desktop.buloknowallpaper == 0);
		to(162, 175, 0, 14);
		hold(FIRE, () -> Desktop.buloknosetting == 0);
		until(() -> at(100, 150, 0x285078));
		}
	@Test
	public void w5MouseWindowSetsSpeed()
		{
		to(11, 29, 101, 119);
		hold(FIRE, () -> at(160, 92, 0x3333d3));
		hold(Canvas.KEY_NUM7, () -> Desktop.s == 7);
		hold(POUND, () -> !at(160, 92, 0x3333d3));
		int x = Desktop.x;
		hold(RIGHT, () -> Desktop.x > x);
		// With speed s set to 7, hold stops after the first frame that moves x, so one RIGHT step
		// moves exactly 7.
		assertEquals(x + 7, Desktop.x);
		}
	@Test
	public void w6StartMenuGamesArkanoid() throws InterruptedException
		{
		to(0, 29, 191, 205);
		hold(FIRE, () -> Desktop.buloknopusk == -1);
		until(() -> at(30, 150, 0xb4b4fa));
		to(0, 73, 91, 109);
		until(() -> Desktop.bulpuskmenu2 == -1);
		to(74, 126, 103, 124);
		until(() -> Desktop.bulpuskmenugames == -1);
		to(128, 168, 102, 114);
		// FIRE held from the menu shows INFO (green), which stays until FIRE is let go and a key is
		// pressed again.
		Desktop.T.keyPressed(FIRE);
		until(() -> at(25, 5, 40, 15, p -> (p >> 8) > 0xf0 && (p & 0xff) < 0x40));
		// From here the desktop runs freely; while the gate is open, waits use Suite.waitFor or
		// sleep, because until would tick and close the gate again.
		open();
		Thread.sleep(500);
		Desktop.T.keyReleased(FIRE);
		assertFalse(at(160, 30, 0xff00c8));
		hold(FIRE, () -> at(160, 30, 0xff00c8));
		// 9 (faster) shows in the ball's pace.
		open();
		int slow = Desktop.xposball;
		Thread.sleep(700);
		slow = Desktop.xposball - slow;
		Desktop.T.keyPressed(Canvas.KEY_NUM9);
		Suite.waitFor(() -> Desktop.vel == 5, 2000);
		Desktop.T.keyReleased(Canvas.KEY_NUM9);
		int fast = Desktop.xposball;
		Thread.sleep(700);
		fast = Desktop.xposball - fast;
		// Over 700 ms each, the ball must travel more than 1.3 times as far after 9 sets vel to 5.
		assertTrue(slow + " " + fast, fast > slow * 1.3);
		hold(Canvas.KEY_NUM3, () -> Desktop.bsize > 5);
		hold(POUND, () -> Desktop.bulgamearkanoid == 0);
		until(() -> at(100, 5, 0x00c8ff));
		}
	@Test
	public void w7CoordinatesWhile0AndDateOverClock()
		{
		// While 0 is held, some pixel of the clock area differs from the background colour.
		hold(Canvas.KEY_NUM0, () -> at(145, 164, 31, 12, p -> p != 0x00c8ff));
		to(147, 175, 194, 205);
		// Hovering over the clock fills god, mesyac and den with the date; mesyac counts from 1,
		// hence the + 1 on Calendar's month.
		until(() -> Desktop.god != 0);
		Calendar now = Calendar.getInstance();
		assertEquals(now.get(Calendar.YEAR), Desktop.god);
		assertEquals(now.get(Calendar.MONTH) + 1, Desktop.mesyac);
		assertEquals(now.get(Calendar.DAY_OF_MONTH), Desktop.den);
		}
	@Test
	public void w8StartMenuExitReturnsToListAndStartsAgainFresh() throws InterruptedException
		{
		FW first = FW.fw;
		to(0, 29, 191, 205);
		hold(FIRE, () -> Desktop.buloknopusk == -1);
		to(0, 73, 171, 189);
		// FW.fw turns null once the start menu's Exit has ended the desktop.
		hold(FIRE, () -> FW.fw == null);
		open();
		assertTrue(Suite.atList());
		first.thread.join(3000);
		assertFalse(first.thread.isAlive());
		start();
		// Starting again builds a new FW with the start menu closed.
		assertNotSame(first, FW.fw);
		assertEquals(0, Desktop.buloknopusk);
		}
	}
