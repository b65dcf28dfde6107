/*
 * Wraps the Display of the suite's real MIDlet, CalraRel.midlet. getDisplay ignores the
 * application passed in and builds a new wrapper on each call, and setCurrent forwards to it.
 */
package calrarel;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

/**
 * An application's view of the suite's one real Display.
 */
public class FakeDisplay
	{
	private final Display display;
	private FakeDisplay(Display display)
		{
		this.display = display;
		}
	public static FakeDisplay getDisplay(FakeMIDlet midlet)
		{
		return new FakeDisplay(Display.getDisplay(CalraRel.midlet));
		}
	public void setCurrent(Displayable displayable)
		{
		display.setCurrent(displayable);
		}
	}
