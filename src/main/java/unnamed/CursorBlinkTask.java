/*
 * Timer task that makes the InputCanvas caret blink by flipping the cursorVisible flag on each
 * run.
 */
package unnamed;

/**
 * Flips the cursor visible flag and requests a repaint
 *
 */
class CursorBlinkTask extends java.util.TimerTask
{
    
    private final InputCanvas canvas;
    
    static
    {
        calrarel.CalraRel.classLoaded("q");
    }
    
    CursorBlinkTask(InputCanvas canvas)
    {
        this.canvas = canvas;
    }
    
    public void run()
    {
        canvas.repaint();
        // paint draws the underscore caret in the foreground colour when this is true and in the
        // background colour otherwise, which erases it.
        canvas.cursorVisible = !canvas.cursorVisible;
    }
    
    public static void staticClinitSuperClone()
    {
        calrarel.CalraRel.classLoaded("q");
    }
    
    public static void staticSuperCleaningRoutine()
    {}
}
