package calrarel;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.device.DeviceFactory;
import org.microemu.device.impl.SoftButton;
import org.microemu.device.impl.ui.CommandManager;
import org.microemu.device.ui.EventDispatcher;

import calrarel.misc.PublicKeys;

/**
 * The suite's MIDlet. Its list starts ZXPlay, DROS and the desktop; each runs as a FakeMIDlet and
 * the list comes back when it ends. Every class registers a key from its static initializer, and
 * the frame cleans and reinitializes the statics of those keys between runs.
 */
public class CalraRel extends MIDlet implements CommandListener
	{
	static CalraRel midlet;
	private static Vector keys = new Vector();
	private static boolean used = false;
	List list;
	Command exitCommand = new Command("Exit", Command.EXIT, 1);
	FakeMIDlet application;

	public CalraRel()
		{
		midlet = this;
		// The host paints as often as the machine allows; a cap paces the loops that move one step
		// a frame, such as the desktop's cursor. 50 a second keeps a tap's cursor move small and
		// leaves Arkanoid's frame (sleep(vel) plus a paint) short enough for its speed keys to tell.
		EventDispatcher.maxFps = 50;
		list = new List("CalraRel", List.IMPLICIT);
		list.append("ZXPlay", null);
		list.append("DROS", null);
		list.append("Desktop", null);
		list.addCommand(exitCommand);
		list.setCommandListener(this);
		}
	/**
	 * Records the key a class registers from its static initializer.
	 */
	public static void classLoaded(String name)
		{
		synchronized( keys )
			{
			if( !keys.contains(name) )
				keys.addElement(name);
			}
		}
	/**
	 * The frame's first look at an application's command. The frame handles none of them.
	 */
	public static boolean previewCommandAction(Object listener, Command command, Displayable displayable)
		{
		return false;
		}
	public static void globalKeyPressed(PublicKeys canvas, int keyCode)
		{
		if( !softKey(keyCode) )
			canvas.__keyPressed(keyCode);
		}
	/**
	 * The host hands a full-screen canvas its soft keys as key codes, where a phone's soft keys
	 * still reach the screen's commands: the frame passes them to the host's soft buttons.
	 */
	private static boolean softKey(int keyCode)
		{
		String name = keyCode == -6 ? "SOFT1" : keyCode == -7 ? "SOFT2" : null;
		if( name == null )
			return false;
		Enumeration buttons = DeviceFactory.getDevice().getSoftButtons().elements();
		while( buttons.hasMoreElements() )
			{
			SoftButton button = (SoftButton) buttons.nextElement();
			Command command = button.getCommand();
			if( command != null && button.getName().equals(name) )
				{
				DisplayAccess access = MIDletBridge.getMIDletAccess().getDisplayAccess();
				if( command == CommandManager.CMD_MENU )
					CommandManager.getInstance().commandAction(command);
				else
					access.commandAction(command, access.getCurrent());
				return true;
				}
			}
		return false;
		}
	public static void globalKeyRepeated(PublicKeys canvas, int keyCode)
		{
		canvas.__keyRepeated(keyCode);
		}
	public static void globalKeyReleased(PublicKeys canvas, int keyCode)
		{
		canvas.__keyReleased(keyCode);
		}
	public static Image createImage(String path, String className) throws IOException
		{
		return Image.createImage(path);
		}
	public void startApp()
		{
		if( application == null )
			Display.getDisplay(this).setCurrent(list);
		}
	public void pauseApp()
		{
		}
	public void destroyApp(boolean unconditional)
		{
		}
	public void commandAction(Command c, Displayable d)
		{
		if( c == exitCommand )
			{
			destroyApp(true);
			notifyDestroyed();
			}
		else if( c == List.SELECT_COMMAND )
			start(list.getSelectedIndex());
		}
	/**
	 * Starts the application at that place in the list, with fresh statics when one ran before.
	 */
	public void start(int index)
		{
		String[] names = registered();
		for( int i = 0; used && i < names.length; i++ )
			ClassManager.reinitClass(names[i]);
		used = true;
		if( index == 0 )
			application = new unnamed.Main();
		else if( index == 1 )
			application = new unnamed.DROS();
		else
			application = new unnamed.FW();
		application.startApp();
		}
	/**
	 * Called through FakeMIDlet.notifyDestroyed: cleans every recorded class and shows the list.
	 */
	void applicationEnded(FakeMIDlet ended)
		{
		if( application != ended )
			return;
		application = null;
		String[] names = registered();
		for( int i = 0; i < names.length; i++ )
			ClassManager.cleanClass(names[i]);
		Display.getDisplay(this).setCurrent(list);
		}
	private static String[] registered()
		{
		synchronized( keys )
			{
			String[] names = new String[keys.size()];
			keys.copyInto(names);
			return names;
			}
		}
	}
