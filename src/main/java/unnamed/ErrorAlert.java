package unnamed;

import javax.microedition.lcdui.AlertType;

import calrarel.FakeDisplay;

/**
 * Generic error alert.
 *
 */
public class ErrorAlert extends javax.microedition.lcdui.Alert
{
    
    static
    {
        calrarel.CalraRel.classLoaded("r");
    }
    
    private static FakeDisplay display;
    private static ErrorAlert   instance = null;
    
    public ErrorAlert()
    {
        // Untitled, with a 10-second default timeout.
        super("");
        setType(AlertType.ERROR);
        setTimeout(10000);
    }
    
    /**
     * Sets the display used for showing notifications.
     * 
     * @param disp
     *            an operational FakeDisplay instance
     */
    public static void setDisplay(FakeDisplay disp)
    {
        display = disp;
    }
    
    /**
     * Displays an error notification
     * 
     * @param desc
     *            Description of the error
     * @param timeout
     *            Time in milliseconds that the notification should stay
     *            active
     */
    public static void showError(String desc, int timeout)
    {
        // One alert is created lazily and reused; every call resets its timeout, title, text and
        // type.
        if(instance == null)
            instance = new ErrorAlert();
        
        instance.setTimeout(timeout);
        instance.setTitle("Error");
        instance.setString(desc);
        instance.setType(AlertType.ERROR);
        // setDisplay must have been called first, as display is used here without a null check.
        display.setCurrent(instance);
    }
    
    public static void staticClinitSuperClone()
    {
        calrarel.CalraRel.classLoaded("r");
        instance = null;
    }
    
    public static void staticSuperCleaningRoutine()
    {
        // After this, showError needs setDisplay again and builds a fresh alert.
        display = null;
        instance = null;
    }
    
}
