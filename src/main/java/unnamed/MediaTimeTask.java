package unnamed;

/**
 * Updates the gauge to use the media time of the player
 *
 */
class MediaTimeTask extends java.util.TimerTask
{
    
    private final MediaPlayerForm owner;
    
    static
    {
        calrarel.CalraRel.classLoaded("p");
    }
    
    /**
     * @param owner the form whose gauge is updated
     */
    MediaTimeTask(MediaPlayerForm owner)
    {
        this.owner = owner;
    }
    
    public void run()
    {
        // Does nothing until the form has a player.
        if(MediaPlayerForm.getPlayer(owner) != null)
        {
            // The listener is detached during the update and afterwards set to MediaPlayerForm.getSelf(owner).
            owner.setItemStateListener(null);
            
            // Player media time is in microseconds: 125,000,000 gives 125 s, shown as "Time: 2:05"
            // with the gauge at 125.
            long mt = MediaPlayerForm.getPlayer(owner).getMediaTime() / 1000000;
            int sec = (int)(mt % 60);
            int min = (int)(mt / 60);
            
            MediaPlayerForm.getTimeGauge(owner).setLabel("Time: " + min + ":" + (sec < 10 ? "0" + sec : "" + sec));
            MediaPlayerForm.getTimeGauge(owner).setValue((int)mt);
            
            owner.setItemStateListener(MediaPlayerForm.getSelf(owner));
        }
    }
    
    public static void staticClinitSuperClone()
    {
        calrarel.CalraRel.classLoaded("p");
    }
    
    public static void staticSuperCleaningRoutine()
    {}
}
