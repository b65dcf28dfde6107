/*
 * Edits text with one worker thread behind the UI. Commands enqueue tagged actions, and run()
 * takes them in order to load the file, save it or run the text through Core; it stops when the
 * close action arrives. The Run command is offered only in basic mode. The constructor leaves the
 * box empty, and the file is read only when requestReload is called.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

import calrarel.CalraRel;
import calrarel.io.FakeConnector;

/**
 * Edits a text file. Saving, reloading and Run go to this box's own thread through the queue. Run
 * works on the current text directly.
 */
public class SourceEditorBox extends TextBox implements CommandListener, Runnable{

    static{
        CalraRel.classLoaded("w");
    }

    Command backCommand=new Command("Back", Command.BACK, 1),
            saveCommand=new Command("Save", Command.ITEM, 5),
            runCommand=new Command("Run", Command.ITEM, 1);
    String filePath;
    boolean basicMode=false;

    CommandQueue queue;

    public SourceEditorBox(String file, boolean basicMode){
        // The title shows the mode. The box accepts any characters, up to 50000.
        super((basicMode?"DROS-BAS EDITOR":"DROS EDITOR"), "", 50000, TextField.ANY);
        queue=new CommandQueue();
        this.basicMode=basicMode;
        // This asks the device to start in uppercase Latin input. It is only a hint.
        setInitialInputMode("MIDP_UPPERCASE_LATIN");
        filePath=file;
        try{
            initCommands();
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }

    @Override
    public void commandAction(Command command, Displayable screen){
        if (!CalraRel.previewCommandAction(this, command, screen)){
               // Back queues the close action, which ends the worker thread, and then shows the
               // console again.
               if (command==backCommand){
                       enqueue(new TaggedValue(actionClose, null));
                        DROS.instance.restoreMain();
               }else if (command==saveCommand){
                    enqueue(new TaggedValue(actionSave, null));
               }else if (command==runCommand){
                       // The program runs on this box's thread, so the command callback returns and the
                       // program's screen can show and take its INPUT.
                       enqueue(new TaggedValue(actionRun, null));
               }
        }
    }

    /**
     * The reload runs on the worker thread, so a caller on the UI thread does not wait on the file
     * read.
     */
    public void requestReload(){
        enqueue(new TaggedValue(actionReload, null));
    }

    private void initCommands() throws Exception{
       setCommandListener(this);
       if (basicMode) addCommand(runCommand);
       addCommand(saveCommand);
       addCommand(backCommand);
       new Thread(this).start();
    }

    private void loadFile(){
                try{
            DataInputStream dataStream;
            StringBuffer s;
            int b=0;

            FileConnection fileConnection=(FileConnection)FakeConnector.open(filePath, Connector.READ_WRITE);
            dataStream=fileConnection.openDataInputStream();
            s=new StringBuffer();
            // Each byte becomes one char in the range 0 to 255, and carriage returns are dropped,
            // so CRLF line ends load as LF.
            while((b=dataStream.read())!=-1){
                if ((char)b!='\r')
                s.append((char)b);
            }

            dataStream.close();
            fileConnection.close();
            setString(s.toString());
        }catch(IOException e){
            DROS.showError(e);
        }
    }

    public void enqueue(TaggedValue t) {
            queue.enqueue(t);
    }

    /**
     * The queue receives only these four tags, and each matches a case in run().
     */
    private static final int actionClose=2;
    private static final int actionReload=3;
    private static final int actionSave=4;
    private static final int actionRun=5;

    @Override
    public void run(){
        label:
        while(true){
          switch (((TaggedValue)queue.dequeue()).getTag()){
                // Close leaves the loop and ends the thread, so actions queued after it are never
                // run.
                case actionClose:
                    break label;
                case actionSave:
                    saveFile();
                 break;
                case actionRun:
                    runProgram();
                 break;
                case actionReload:
                    loadFile();
                 break;
           }
       }
    }

    private void runProgram(){
        // Core gets this box and the text as it is now. Its screen is shown before execute()
        // starts on this thread.
        Core session=new Core(this, getString());
        DROS.instance.showScreen(session);
        try{
           session.execute();
        }catch (Exception e){
            // Program errors are shown, and the worker keeps taking actions.
            DROS.showError(e);
        }
    }

    private void saveFile(){
            try{
                FileConnection fileConnection;
                DataOutputStream dataStream;
                int k=0;

                fileConnection = (FileConnection) FakeConnector.open(filePath, Connector.READ_WRITE);
                // Truncating to zero first removes any old content beyond the new text's length.
                fileConnection.truncate(0);
                dataStream=fileConnection.openDataOutputStream();

                String formSource = getString();

                for(k=0;k<formSource.length();k++){
                    // write(int) keeps only the low 8 bits of each char, matching loadFile's one
                    // byte per char.
                    dataStream.write(formSource.charAt(k));
                }

                dataStream.flush();
                dataStream.close();
                fileConnection.close();
            }catch(IOException e){
                DROS.showError(e);
                return;
            }
        // "Saved" appears only on success, because the IOException path returns before this line.
        DROS.showMessage("Saved");
    }

    public static void staticClinitSuperClone(){
        CalraRel.classLoaded("w");
    }

    public static void staticSuperCleaningRoutine(){}
}
