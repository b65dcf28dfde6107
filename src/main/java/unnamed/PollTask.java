package unnamed;

import java.util.TimerTask;

/**
 * Timer task that periodically sends PWD through the FTP client
 *
 */
public class PollTask extends TimerTask
{
    private final FtpClient client;
    
    static
    {
        calrarel.CalraRel.classLoaded("o");
    }
    
    /**
     * Constructor
     * 
     * @param client
     */
    public PollTask(FtpClient client)
    {
        this.client = client;
    }
    
    /**
     * Calls PWD unless the FTP client is busy, then clears its output.
     */
    public void run()
    {
        // PWD is sent only while the client is not busy; an IOException from it is ignored, and
        // the output is cleared on every run either way.
        if(!FtpClient.isBusy(client))
        {
            try
            {
                client.printWorkingDirectory();
            }
            catch(java.io.IOException ioe)
            {}
        }
        
        client.clearOutput();
    }
    
    public static void staticClinitSuperClone()
    {
        calrarel.CalraRel.classLoaded("o");
    }
    
    public static void staticSuperCleaningRoutine()
    {}
}
