/*
 * Stand-in for JSR-135's VideoControl, which MicroEmulator does not carry: only the members that
 * MediaPlayerForm uses. No player of the host hands one out, so the form's video branch stays unused.
 */
package javax.microedition.media.control;

import javax.microedition.media.Control;

public interface VideoControl extends Control
	{
	int USE_GUI_PRIMITIVE = 0;

	Object initDisplayMode(int mode, Object arg);
	}
