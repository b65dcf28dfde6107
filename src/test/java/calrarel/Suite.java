package calrarel;

import java.io.File;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

/**
 * Starts the suite once per test JVM in MicroEmulator's headless host, as the README's start
 * command does in its window, and hands the tests the frame's objects.
 */
public class Suite
	{
	private static boolean booted = false;

	/** The file-system root E:/ that DROS works in, under the test JVM's user.home. */
	public static File root()
		{
		return new File(System.getProperty("user.home"), ".microemulator/filesystem/E:");
		}
	public static synchronized CalraRel boot()
		{
		if( !booted )
			{
			root().mkdirs();
			org.microemu.app.Headless.main(new String[] { "--appclassloader", "system", "--impl",
					"org.microemu.cldc.file.FileSystem", "--device", "calrarel/device.xml", "calrarel.CalraRel" });
			waitFor(() -> CalraRel.midlet != null && current() == CalraRel.midlet.list, 10000);
			booted = true;
			}
		return CalraRel.midlet;
		}
	/** Chooses the list's entry (0 ZXPlay, 1 DROS, 2 Desktop) as a user does, and gives the application. */
	public static FakeMIDlet start(int index)
		{
		CalraRel frame = boot();
		if( frame.application != null )
			frame.application.notifyDestroyed();
		frame.list.setSelectedIndex(index, true);
		frame.commandAction(javax.microedition.lcdui.List.SELECT_COMMAND, frame.list);
		waitFor(() -> current() != frame.list, 5000);
		return frame.application;
		}
	public static Displayable current()
		{
		return Display.getDisplay(CalraRel.midlet).getCurrent();
		}
	/** Whether the frame's list is back (the display changes a moment after setCurrent). */
	public static boolean atList()
		{
		return CalraRel.midlet.application == null && shows(CalraRel.midlet.list);
		}
	/** Whether the display shows that screen within five seconds. */
	public static boolean shows(Displayable displayable)
		{
		try
			{
			waitFor(() -> current() == displayable, 5000);
			return true;
			}
		catch( AssertionError e )
			{
			return false;
			}
		}
	public static void waitFor(java.util.function.BooleanSupplier condition, long millis)
		{
		long end = System.currentTimeMillis() + millis;
		while( !condition.getAsBoolean() )
			{
			if( System.currentTimeMillis() > end )
				throw new AssertionError("timed out");
			try
				{
				Thread.sleep(20);
				}
			catch( InterruptedException e )
				{
				throw new AssertionError(e);
				}
			}
		}
	}
