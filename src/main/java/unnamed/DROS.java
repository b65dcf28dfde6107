/*
 * Acts as a FakeMIDlet that stores itself in a static instance, builds an InputCanvas main screen
 * and gives an ErrorAlert the display; static helpers reach the running app through that instance.
 */
package unnamed;

import javax.microedition.lcdui.Displayable;

import calrarel.FakeMIDlet;

public class DROS extends FakeMIDlet
	{
	static
		{
		calrarel.CalraRel.classLoaded("DROS");
		}
	ErrorAlert messenger = new ErrorAlert();
	InputCanvas mainScreen;
	/**
	 * Read by quit, showMessage and showError, which fail if it is null before construction or
	 * after quit.
	 */
	static DROS instance;
	public DROS()
		{
		instance = this;
		mainScreen = new InputCanvas();
		messenger.setDisplay(calrarel.FakeDisplay.getDisplay(this));
		}
	public void destroyApp(boolean unconditional)
		{
		}
	/**
	 * Any exception, including a null instance, is swallowed; that case and a missing property
	 * both return "0.5".
	 */
	public static String getVersion()
		{
		String version = null;
		try
			{
			version = instance.getAppProperty("MIDlet-Version");
			}
		catch(Exception ex)
			{
			}
		if(version == null)
			return "0.5";
		return version;
		}
	public void pauseApp()
		{
		}
	public static void quit()
		{
		instance.destroyApp(true);
		instance.notifyDestroyed();
		instance = null;
		}
	public void showScreen(Displayable displayable)
		{
		calrarel.FakeDisplay.getDisplay(this).setCurrent(displayable);
		}
	public void restoreMain()
		{
		calrarel.FakeDisplay.getDisplay(this).setCurrent(mainScreen);
		}
	public static void showMessage(String message)
		{
		// Messages pass 2000 and errors pass 10000 as the second argument to showError.
		instance.messenger.showError(message, 2000);
		}
	public static void showError(Exception error)
		{
		instance.messenger.showError(error.toString(), 10000);
		}
	public void startApp()
		{
		calrarel.FakeDisplay.getDisplay(this).setCurrent(mainScreen);
		}
	public static void staticClinitSuperClone()
		{
		calrarel.CalraRel.classLoaded("DROS");
		}

	public static void staticSuperCleaningRoutine()
		{
		instance = null;
		}

	}
