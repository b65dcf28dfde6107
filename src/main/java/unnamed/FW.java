package unnamed;

import javax.microedition.lcdui.Image;

import calrarel.CalraRel;
import calrarel.FakeDisplay;
import calrarel.FakeMIDlet;

/**
 * Starts the desktop: the canvas Desktop.T, its off-screen image Desktop.I with Desktop.G, and the
 * thread that runs Desktop's loop.
 */
public class FW extends FakeMIDlet
	{
	static
		{
		CalraRel.classLoaded("FW");
		}
	public static FW fw;
	Thread thread;
	public FW()
		{
		fw = this;
		}
	public void startApp()
		{
		Desktop.T = new Desktop();
		Desktop.I = Image.createImage(Desktop.T.getWidth(), Desktop.T.getHeight());
		Desktop.G = Desktop.I.getGraphics();
		FakeDisplay.getDisplay(this).setCurrent(Desktop.T);
		thread = new Thread(Desktop.T);
		thread.start();
		}
	public void pauseApp()
		{
		}
	/**
	 * Shows the frame's list, then interrupts the desktop's thread, so the join that follows the
	 * start menu's exit throws and Desktop.run ends.
	 */
	public void destroyApp(boolean unconditional)
		{
		notifyDestroyed();
		thread.interrupt();
		}
	public static void staticClinitSuperClone()
		{
		CalraRel.classLoaded("FW");
		}
	public static void staticSuperCleaningRoutine()
		{
		fw = null;
		}
	}
