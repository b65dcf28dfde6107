package calrarel.misc;

/**
 * The key hooks that CalraRel hands a canvas's key events to.
 */
public interface PublicKeys
	{
	public void __keyPressed(int keyCode);

	public void __keyRepeated(int keyCode);

	public void __keyReleased(int keyCode);
	}
