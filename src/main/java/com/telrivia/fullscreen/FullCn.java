package com.telrivia.fullscreen;

import javax.microedition.lcdui.Canvas;

import calrarel.misc.PublicKeys;

/**
 * Base canvas that always runs full screen. Key events go through CalraRel first; the methods whose
 * names start with a double underscore are empty hooks for subclasses.
 */
public abstract class FullCn  extends Canvas
	implements PublicKeys
	{
	/**
	 * Registers the class with CalraRel on load, under the same full name that ClassManager
	 * dispatches on.
	 */
	static
		{
		calrarel.CalraRel.classLoaded("com.telrivia.fullscreen.FullCn");
		}
	/*************************************************************************
	* This method indicates the width of the <code>Canvas</code> in pixels.
	* The return value of this method does not change during the lifetime of
	* the instance. This is the full width of the <code>Canvas</code>
	* regardless of whether full-screen mode is used.
	*
	* @return The width of this <code>Canvas</code> in pixels
	*/
	public int getWidth()
		{
		// The size is fixed and not read from the device, so layout code always sees 176 by 208.
		return 176;
		}
	/*************************************************************************
	* This method indicates the height of the <code>Canvas</code> in pixels.
	* The return value of this method does not change during the lifetime of
	* the instance. This is the full height of the <code>Canvas</code>
	* regardless of whether full-screen mode is used.
	*
	* @return The height of this <code>Canvas</code> in pixels
	*/
	public int getHeight()
		{
		return 208;
		}
	protected FullCn()
		{
		// This is set in the constructor, so every subclass starts in full-screen mode.
		setFullScreenMode(true);
		}
	public static void staticClinitSuperClone()
		{
		calrarel.CalraRel.classLoaded("com.telrivia.fullscreen.FullCn");
		}
	public void keyPressed(int keyCode)
		{
		// The event is handed to CalraRel; this method does not call the __keyPressed hook itself.
		calrarel.CalraRel.globalKeyPressed(this, keyCode);
		}
	/*************************************************************************
	* Called when a key is pressed.
	*
	* @param keyCode
	*            the key code of the key that was pressed
	*/
	public void __keyPressed(int keyCode)
		{
		}

	public void keyRepeated(int keyCode)
		{
		calrarel.CalraRel.globalKeyRepeated(this, keyCode);
		}
	/*************************************************************************
	* Called when a key is repeated (held down).
	*
	* @param keyCode
	*            the key code of the key that was repeated
	*/
	public void __keyRepeated(int keyCode)
		{
		}

	public void keyReleased(int keyCode)
		{
		calrarel.CalraRel.globalKeyReleased(this, keyCode);
		}
	/*************************************************************************
	* Called when a key is released.
	*
	* @param keyCode
	*            the key code of the key that was released
	*/
	public void __keyReleased(int keyCode)
		{
		}


	public static void staticSuperCleaningRoutine()
		{
		}

	}
