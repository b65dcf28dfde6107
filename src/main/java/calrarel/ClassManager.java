/*
 * Maps a registration key string to one of a fixed set of classes and calls one of that class's
 * two static hooks. reinitClass calls staticClinitSuperClone and cleanClass calls
 * staticSuperCleaningRoutine, and both use the same key-to-class table. Most keys are short
 * strings such as "s" or "r", and one key is a fully qualified class name. Where the hook code is
 * shown, the reinit hook repeats the CalraRel.classLoaded call made by the class's static
 * initializer, and the clean hook is either empty or clears static state.
 */
package calrarel;

/**
 * Has only static methods and is declared abstract, so callers use it without creating instances.
 */
public abstract class ClassManager
	{
	/**
	 * Matching is exact and case-sensitive; a key that matches no branch falls through and nothing
	 * runs.
	 */
	public static void reinitClass(String className)
		{
		// A null className throws NullPointerException here, because equals is called on it; keys
		// are tested in order and the first match wins.
		if( className.equals("Z80") )
			unnamed.Z80.staticClinitSuperClone();
		else if( className.equals("Main") )
			unnamed.Main.staticClinitSuperClone();
		else if( className.equals("s") )
			unnamed.Core.staticClinitSuperClone();
		else if( className.equals("DROS") )
			unnamed.DROS.staticClinitSuperClone();
		else if( className.equals("r") )
			unnamed.ErrorAlert.staticClinitSuperClone();
		else if( className.equals("e") )
			unnamed.TaggedValue.staticClinitSuperClone();
		else if( className.equals("f") )
			unnamed.FtpClient.staticClinitSuperClone();
		else if( className.equals("o") )
			unnamed.PollTask.staticClinitSuperClone();
		else if( className.equals("u") )
			unnamed.MediaPlayerForm.staticClinitSuperClone();
		else if( className.equals("h") )
			unnamed.Shell.staticClinitSuperClone();
		else if( className.equals("j") )
			unnamed.CommandQueue.staticClinitSuperClone();
		else if( className.equals("t") )
			unnamed.InputCanvas.staticClinitSuperClone();
		else if( className.equals("w") )
			unnamed.SourceEditorBox.staticClinitSuperClone();
		else if( className.equals("v") )
			unnamed.AppendSettingsForm.staticClinitSuperClone();
		else if( className.equals("n") )
			unnamed.StringUtil.staticClinitSuperClone();
		else if( className.equals("com.telrivia.fullscreen.FullCn") )
			com.telrivia.fullscreen.FullCn.staticClinitSuperClone();
		else if( className.equals("FW") )
			unnamed.FW.staticClinitSuperClone();
		else if( className.equals("x") )
			unnamed.Desktop.staticClinitSuperClone();
		}
	/**
	 * Uses the same keys in the same order as reinitClass; when a class is added, both chains need
	 * a branch, or one call silently skips that class.
	 */
	public static void cleanClass(String className)
		{
		// For example, cleanClass("DROS") reaches DROS.staticSuperCleaningRoutine, which sets
		// DROS.instance back to null.
		if( className.equals("Z80") )
			unnamed.Z80.staticSuperCleaningRoutine();
		else if( className.equals("Main") )
			unnamed.Main.staticSuperCleaningRoutine();
		else if( className.equals("s") )
			unnamed.Core.staticSuperCleaningRoutine();
		else if( className.equals("DROS") )
			unnamed.DROS.staticSuperCleaningRoutine();
		else if( className.equals("r") )
			unnamed.ErrorAlert.staticSuperCleaningRoutine();
		else if( className.equals("e") )
			unnamed.TaggedValue.staticSuperCleaningRoutine();
		else if( className.equals("f") )
			unnamed.FtpClient.staticSuperCleaningRoutine();
		else if( className.equals("o") )
			unnamed.PollTask.staticSuperCleaningRoutine();
		else if( className.equals("u") )
			unnamed.MediaPlayerForm.staticSuperCleaningRoutine();
		else if( className.equals("h") )
			unnamed.Shell.staticSuperCleaningRoutine();
		else if( className.equals("j") )
			unnamed.CommandQueue.staticSuperCleaningRoutine();
		else if( className.equals("t") )
			unnamed.InputCanvas.staticSuperCleaningRoutine();
		else if( className.equals("w") )
			unnamed.SourceEditorBox.staticSuperCleaningRoutine();
		else if( className.equals("v") )
			unnamed.AppendSettingsForm.staticSuperCleaningRoutine();
		else if( className.equals("n") )
			unnamed.StringUtil.staticSuperCleaningRoutine();
		else if( className.equals("com.telrivia.fullscreen.FullCn") )
			com.telrivia.fullscreen.FullCn.staticSuperCleaningRoutine();
		else if( className.equals("FW") )
			unnamed.FW.staticSuperCleaningRoutine();
		else if( className.equals("x") )
			unnamed.Desktop.staticSuperCleaningRoutine();
		}
	}
