/*
 * Plays one audio or video file in a form. The constructor opens the file, picks a MIME type from
 * the path's ending, adds the commands, starts a worker thread running run() and queues a load
 * action. Play, Stop, Pause and Close only enqueue tagged actions, so player calls run one at a
 * time on that worker thread; volume steps are applied directly in the callback. The player
 * listener swaps the Play and Pause commands and keeps a one-second Timer running a MediaTimeTask
 * while playing. Static getters give other classes in the package the private player, gauge and
 * self fields.
 */
package unnamed;

import java.util.Timer;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Gauge;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemStateListener;
import javax.microedition.lcdui.StringItem;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VideoControl;
import javax.microedition.media.control.VolumeControl;

import calrarel.CalraRel;
import calrarel.io.FakeConnector;

public class MediaPlayerForm extends Form implements CommandListener, PlayerListener, Runnable, ItemStateListener{

    static{
        CalraRel.classLoaded("u");
    }

    /**
     * Carries actions from commandAction on the UI thread to run() on the worker thread.
     */
    private CommandQueue queue;

    /**
     * Pause is not added in the constructor. playerUpdate swaps it in for Play when playback
     * starts, and back out when playback stops or ends.
     */
    private Command
            playCommand=new Command("Play", Command.ITEM, 1),
            pauseCommand,
            closeCommand, stopCommand, volumeUpCommand, volumeDownCommand;

    private Player player;
    private VolumeControl volumeControl=null;

    private FileConnection mediaFile=null;
    private String mediaType=null;
    private Gauge timeGauge=null;

    private Timer positionTimer=null;
    /**
     * Kept across player reloads, changed in steps of 10 and applied again in loadMedia.
     */
    private int volume=100;
    private MediaPlayerForm self=null; 
    
    public MediaPlayerForm(String mediaFilePath){
        super("Media Player");
        try{
            queue=new CommandQueue();

            closeCommand=new Command("Close", Command.CANCEL, 1);
            stopCommand=new Command("Stop", Command.ITEM, 2);

            volumeUpCommand=new Command("Vol +", Command.ITEM, 3);
            volumeDownCommand=new Command("Vol -", Command.ITEM, 4);
            pauseCommand=new Command("Pause", Command.ITEM, 1);

            self=this;
            // open the media file from the given path
            mediaFile=(FileConnection) FakeConnector.open(mediaFilePath, Connector.READ);
            // If the file does not exist, the connection is closed and an Exception is raised,
            // which the catch below rethrows from the constructor.
            if(!mediaFile.exists()){
                mediaFile.close();
                throw new Exception("File not found.");
            }

            // Only these four endings set a type. For example, "clip.mp4" gets video/3gpp, the
            // same as "clip.3gp".
            if(mediaFilePath.endsWith("3gp")||mediaFilePath.endsWith("mp4")){
                mediaType=videoMime;
            }else if(mediaFilePath.endsWith("wav")){
                mediaType=wavMime;
            }else if(mediaFilePath.endsWith("mp3")){
                mediaType=mpegMime;
            }


            addCommand(playCommand);
            addCommand(stopCommand);
            addCommand(volumeUpCommand);
            addCommand(volumeDownCommand);
            addCommand(closeCommand);
            
            // The worker starts before the load action is queued, and commands are only handled
            // after setCommandListener. So load is the first action taken from the queue.
            new Thread(this).start();

            queue.enqueue(new TaggedValue(actionLoad, null));
            setCommandListener(this);
        }catch(Throwable t){
            // sneakyThrow passes the original throwable on, checked ones included, although the
            // constructor declares no throws clause.
            throw sneakyThrow(t);
        }
    }

    static Player getPlayer(MediaPlayerForm form){
        return form.player;
    }

    static Gauge getTimeGauge(MediaPlayerForm form){
        return form.timeGauge;
    }

    static MediaPlayerForm getSelf(MediaPlayerForm form){
        return form.self;
    }

    /**
     * These tags must match the cases in run(). The "Stop" command maps to actionRewind.
     */
    private final int actionStart=0, actionRewind=1, actionClose=2, actionLoad=3, actionPause=4;

    public void commandAction(Command cmd, Displayable s){
        if(!CalraRel.previewCommandAction(this, cmd, s)){
            if(cmd==playCommand){
                queue.enqueue(new TaggedValue(actionStart, null));
            }else if(cmd==stopCommand){
                queue.enqueue(new TaggedValue(actionRewind, null));
            }else if(cmd==closeCommand){
                queue.enqueue(new TaggedValue(actionClose, null));
            }else if(cmd==pauseCommand){
                queue.enqueue(new TaggedValue(actionPause, null));
            }else if(cmd==volumeUpCommand){
                // Up adds 10 only while the level is below 90. From 85 it goes to 95, and from 100
                // it stays at 100. The level is applied now only if the current player gave a
                // VolumeControl.
                volume=(volume<90)?volume+10:volume;
                if(volumeControl!=null){
                    volumeControl.setLevel(volume);
                }
            }else if(cmd==volumeDownCommand){
                // Down subtracts 10 only while the level is above 10. From 100 it goes to 90, from
                // 15 to 5, and 5 stays 5.
                volume=(volume>10)?volume-10:volume;
                if(volumeControl!=null){
                    volumeControl.setLevel(volume);
                }
            }
        }
    }

    /**
     * mediaType is only ever assigned one of these field references, so loadMedia and
     * startPlayback compare it to videoMime with ==.
     */
    final public String videoMime="video/3gpp";
    final public String mpegMime="audio/mpeg";
    final public String wavMime="audio/x-wav";

    /**
     * Steps the player down one state at a time. Each check reads the state again, so a STARTED
     * player is stopped, deallocated and closed in turn. A MediaException that cuts this short
     * closes the player at once, and the field is cleared.
     */
    void releasePlayer(){
        try{
            setTitle("Media Player");
            if(player!=null){
                if(player.getState()==Player.STARTED){
                    player.stop();
                }

                if(player.getState()==Player.PREFETCHED){
                    player.deallocate();
                }

                if(player.getState()==Player.REALIZED||player.getState()==Player.UNREALIZED){
                    player.close();
                }
            }
        }catch(MediaException me){
            player.close();
        }
        player=null;
    }

    private void loadMedia(){
        try{
            VideoControl videoControl=null;
            Item videoItem=null;

            // Any earlier player is released first, so a reload does not leave two players open.
            releasePlayer();

            // Each new player reads from its own input stream opened on the file.
            player=Manager.createPlayer(mediaFile.openInputStream(), mediaType);
            player.addPlayerListener(this);
            player.realize();

            // Only the video type asks for a VideoControl. With USE_GUI_PRIMITIVE and a null class
            // name, initDisplayMode returns an Item that can be appended to this form.
            if(mediaType==videoMime){
                if((videoControl=(VideoControl) player.getControl("VideoControl"))!=null){
                    videoItem=(Item) videoControl.initDisplayMode(VideoControl.USE_GUI_PRIMITIVE, null);
                }
            }

            // get the VolumeControl for this player, if supported
            if((volumeControl=(VolumeControl) player.getControl("VolumeControl"))!=null){
                volumeControl.setLevel(volume);
            }

                // Prefetch, the gauge and the form items are set up only when the player offers
                // video or volume control. Otherwise the player stays realized and nothing is
                // appended.
                if((videoControl!=null)||(volumeControl!=null)){
                    player.prefetch();
                    // getDuration is in microseconds, so this gives whole seconds. For example,
                    // 125,400,000 becomes 125, labelled "2:5" on the gauge and "2:05" in the
                    // status text.
                    long totalTime=player.getDuration()/1000000L;
                    // An interactive gauge needs a maximum of at least 1, also for an unknown or
                    // sub-second duration.
                    timeGauge=new Gauge("Time: 0:0", true, Math.max((int) totalTime, 1), 0);
                    int secs=(int)(totalTime%60);
                    int mins=(int)(totalTime/60);
                    
                    timeGauge.setLabel("Time: "+mins+":"+secs);
                    StringItem about=new StringItem("Status: ", "Playing: "+mediaFile.getName()+" - "+mins+":"+((secs<10)?"0"+secs:""+secs));

                    // For video only the video item is appended. The status text, time gauge and
                    // item listener are used for audio.
                    if(videoItem!=null){
                        append(videoItem);
                    }else{                        
                        append(about);
                        about.setLayout(Item.LAYOUT_NEWLINE_AFTER);
                        append(timeGauge);
                        setItemStateListener(this);
                    }
                }


        }catch(Exception e){
            // Load failures are shown and not rethrown, so the worker loop keeps taking actions.
            DROS.showError(e);
        }
    }
   

    public void itemStateChanged(Item item){
        // called when any item fires an item status change
        if(item==timeGauge){
            // the gauge has a new value, if playing go to this time
            if(player!=null){
                try{
                    // Gauge values are seconds, so they are scaled back to microseconds. A seek
                    // the player refuses with MediaException is ignored.
                    player.setMediaTime(timeGauge.getValue()*1000000L);
                }catch(MediaException pe){};
            }
        }
    } // end of itemStateChanged(...)

    public void pausePlayback(){
        try{
            if(player!=null){
                player.stop();
            }
        }catch(MediaException e){
            // If stop fails, the form falls back to reset().
            reset();
        }
    }

    void startPlayback(){
        try{
            // Each branch moves the player one state up before start. start then completes any
            // transitions still needed.
            int state=player.getState();
            if(state==0){
                player.prefetch();
            }else if(state==Player.UNREALIZED){
                player.realize();
            }else if(state==Player.REALIZED){
                player.prefetch();
            }

            player.start();

            if(mediaType==videoMime){
                setTitle("Playing Video...");
            }else{
                setTitle("Playing Music...");
            }
        }catch(Throwable th){
            reset();
        }
    }

// this method is required by the PlayerListener interface
    public void playerUpdate(Player player, String event, Object eventData){
        if(event==PlayerListener.END_OF_MEDIA){
            positionTimer.cancel();

            removeCommand(pauseCommand);
            addCommand(playCommand);
        }else if(event==PlayerListener.STARTED){
            // Each STARTED event makes a fresh Timer, because a cancelled Timer cannot schedule
            // again. The task runs at once and then every 1000 ms.
            positionTimer=new Timer();
            positionTimer.schedule(new MediaTimeTask(this), 0, 1000);

            removeCommand(playCommand);
            addCommand(pauseCommand);
        }else if(event==PlayerListener.STOPPED){
            // A stop caused by pause or rewind also cancels the timer and offers Play again.
            positionTimer.cancel();

            removeCommand(pauseCommand);
            addCommand(playCommand);
        }
    }


    /**
     * Clears all items, stops the position timer and releases the player.
     */
    void reset(){
        deleteAll();

        if(positionTimer!=null){
            positionTimer.cancel();
        }
        releasePlayer();
    }

    @Override
    public void run(){
        // process queued actions until the form is closed
        label:
        while(true){
            // Each action finishes before the next is taken, so actions run in the order they were
            // queued.
            switch(((TaggedValue)queue.dequeue()).getTag()){
                case actionStart:
                    startPlayback();
                break;
                case actionRewind:
                    rewind();
                break;
                // Close releases the player and the file, returns to the main screen and leaves the
                // loop, which ends this thread. Actions queued after it are never run.
                case actionClose:
                    reset();
                    try{
                        mediaFile.close();
                    }catch(Exception e){
                    }
                    DROS.instance.showScreen(DROS.instance.mainScreen);
                    break label;
                case actionLoad:
                    loadMedia();
                    break;
                case actionPause:
                    pausePlayback();
                    break;
                } // end of switch
            } // end of while loop
    }

    /**
     * Rewind stops playback and seeks to 0 without starting again, so the next Play begins at the
     * start. The STOPPED event puts the Play command back.
     */
    public void rewind(){
        try{
            if(player!=null){
                player.stop();
                player.setMediaTime(0L);
            }
        }catch(MediaException me){
                  reset();
        }
    }

    public static void staticClinitSuperClone(){
        CalraRel.classLoaded("u");
    }

    public static void staticSuperCleaningRoutine(){}

    // rethrows any throwable, checked or not, unchanged
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T{
        // The cast to the type parameter is not checked at run time, so checked throwables pass
        // through undeclared. The RuntimeException return type only lets callers write "throw".
        throw (T) thrown;
    }
}
