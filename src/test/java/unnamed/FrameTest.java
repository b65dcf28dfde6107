/*
 * Drives the application frame through Suite: booting shows a List whose first three entries name
 * the applications, Suite.start opens one by its index, and each application's exit command brings
 * the frame back to that list. The first test checks that exiting DROS clears its static instance,
 * so a second start builds a new one whose shell path is E:/ again. The second test checks that
 * soft keys -7 and -6 on the ZXPlay canvas reach its commands.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

import calrarel.Suite;

public class FrameTest
	{
	@Test
	public void listStartsAnApplicationTakesItBackAndRestartsItFresh()
		{
		Suite.boot();
		javax.microedition.lcdui.List list = (javax.microedition.lcdui.List) Suite.current();
		assertEquals("ZXPlay DROS Desktop", list.getString(0) + " " + list.getString(1) + " " + list.getString(2));
		DROS first = (DROS) Suite.start(1);
		assertTrue(Suite.shows(first.mainScreen));
		first.mainScreen.commandAction(first.mainScreen.exitCommand, first.mainScreen);
		assertTrue(Suite.atList());
		assertNull(DROS.instance);
		// Cleaning left platform 0 ("4:/"); the restart's reinit detects the host again.
		DROS second = (DROS) Suite.start(1);
		assertNotSame(first, second);
		assertEquals("E:/", Shell.getCurrentPath());
		second.mainScreen.commandAction(second.mainScreen.exitCommand, second.mainScreen);
		assertTrue(Suite.atList());
		}
	@Test
	public void softKeysOfAFullScreenCanvasReachItsCommands()
		{
		Main zx = (Main) Suite.start(0);
		// The right soft button holds the first command, New game; the left one opens the menu.
		zx.z80.keyPressed(-7);
		assertTrue(Suite.shows(zx.textbox));
		zx.commandAction(zx.textcancel, zx.textbox);
		assertTrue(Suite.shows(zx.z80));
		zx.z80.keyPressed(-6);
		Suite.waitFor(() -> Suite.current() instanceof javax.microedition.lcdui.List, 5000);
		zx.commandAction(zx.comexit, zx.z80);
		assertTrue(Suite.atList());
		}
	}
