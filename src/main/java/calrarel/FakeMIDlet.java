package calrarel;

import javax.microedition.io.ConnectionNotFoundException;

/**
 * The base of each application in the suite. The suite's real MIDlet, CalraRel, starts it and
 * answers for it.
 */
public abstract class FakeMIDlet
	{
	public abstract void startApp();

	public abstract void pauseApp();

	public abstract void destroyApp(boolean unconditional);

	/**
	 * Tells the frame that the application has ended, so the frame's list comes back.
	 */
	public final void notifyDestroyed()
		{
		CalraRel.midlet.applicationEnded(this);
		}
	public final String getAppProperty(String name)
		{
		return CalraRel.midlet.getAppProperty(name);
		}
	public final boolean platformRequest(String url) throws ConnectionNotFoundException
		{
		return CalraRel.midlet.platformRequest(url);
		}
	}
