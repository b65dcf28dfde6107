/*
 * Console screen for a command shell that keeps a Vector of OutputEntry records; the last record
 * is the prompt being edited. Key input reaches handleKey through __keyPressed and __keyRepeated.
 * Keypad digits and, in QWERTY mode, printable characters go to the MultiTapInput editor, while
 * the arrow keys move the caret, step through earlier entries as history, or scroll the view. Menu
 * commands are handled in commandAction, and most become TaggedValue requests for the Shell. paint
 * wraps every entry into rows, draws them bottom-aligned and starts a CursorBlinkTask timer;
 * needsRepaint decides whether a paint redraws everything or only the caret.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Console canvas that takes its input through MultiTapInput
 *
 */
public class InputCanvas extends javax.microedition.lcdui.Canvas 
		implements javax.microedition.lcdui.CommandListener,
		ShellView, Terminal, calrarel.misc.PublicKeys
{
    
    static
    {
        calrarel.CalraRel.classLoaded("t");
    }
    
    /**
     * Sentinel codes handed to editor.keyPressed instead of a real key: clearCode deletes a
     * character (Bk Sp command and back key), and submitCode submits the line (Enter command and
     * FIRE).
     */
    final int clearCode = -99;
    /**
     * Set in the constructor from Shell.detectPlatform(): -12 when it returns 0, otherwise -8.
     */
    int backKeyCode;
    final int submitCode = -999;
    
    int backgroundColor;
    /**
     * Created on the first paint together with blinkTask and then kept, so the null check in paint
     * starts only one blink timer per canvas.
     */
    private java.util.Timer blinkTimer;
    
    Command cancelCommand;
    
    /**
     * Widths of 'A' and 'a' in bigFont, used only to size the input-mode badge in the top-right
     * corner.
     */
    int upperCharWidth;
    int averageCharWidth;
    /**
     * Index into lines for UP/DOWN history; showPrompt sets it to the last entry, which stands for
     * an empty input line.
     */
    private int historyIndex;
    
    private CursorBlinkTask blinkTask;
    /**
     * Caret offset inside the last entry's label, kept between 0 and the label length by
     * LEFT/RIGHT; the static accessors below change it without checks.
     */
    private int caretPos;
    boolean cursorVisible;
    
    /**
     * Caret pixel position, computed only during a full redraw and reused by the caret-only paints
     * between them.
     */
    private int caretX; 
    private int caretY;
    Command backspaceCommand;
    Command enterCommand;
    Command exitCommand;
    
    int foregroundColor;
    /**
     * When true, UP/DOWN move the view through scrollOffset instead of walking the history, and
     * paint draws a white border.
     */
    private boolean scrollMode;
    boolean fullScreen;
    Command fullScreenCommand;
    /**
     * When false, paint skips the text and only redraws the caret, which is what the blink timer's
     * repaints do.
     */
    boolean needsRepaint; 
    
    private int canvasHeight;
    Command helpCommand;
    Command inputCommand;
    
    MultiTapInput editor;
    private int lineHeight;
    /**
     * Set when JSR-75 file support is missing, or by clearScreen; handleKey then ignores all keys
     * and paint places no caret.
     */
    boolean errorMode;
    
    int lowerCharWidth;
    /**
     * Pixels added to scrollLimit when drawing; 0 keeps the last rows at the bottom, and each UP
     * in scroll mode adds one lineHeight to show earlier rows.
     */
    private int scrollOffset;
    Shell session;
    Command qwertyCommand;
    
    int charsPerLine;
    
    Command scrollCommand;
    /**
     * Entries shown on screen, oldest first; the last one is the current prompt, and printLine,
     * submit and the arrow keys reach it with lastElement().
     */
    java.util.Vector lines;
    Font bigFont, smallFont;
    
    final String allowedChars;
    
    /**
     * Vertical shift, zero or negative, that puts the bottom text row at the screen's bottom edge;
     * recomputed on each full redraw.
     */
    private int scrollLimit;
    
    private int canvasWidth;
    
    public InputCanvas()
    {
        smallFont = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        bigFont = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_SMALL);
        scrollLimit = 0;
        scrollOffset = 0;
        caretX = 0;
        caretY = 0;
        caretPos = 0;
        historyIndex = 0;
        lineHeight = smallFont.getHeight() + 1;
        scrollMode = false;
        blinkTimer = null;
        blinkTask = null;
        needsRepaint = true;
        cursorVisible = false;
        fullScreen = false;
        errorMode = false;
        enterCommand = new Command("Enter", Command.ITEM, 1);
        qwertyCommand = new Command("QUERTY On", Command.ITEM, 4);
        cancelCommand = new Command("Cancel", Command.ITEM, 4);
        backspaceCommand = new Command("Bk Sp", Command.CANCEL, 1);
        inputCommand = new Command("Input", Command.ITEM, 2);
        fullScreenCommand = new Command("Full Screen On", Command.ITEM, 3);
        scrollCommand = new Command("Scroll On", Command.ITEM, 5);
        helpCommand = new Command("Help", Command.HELP, 1);
        exitCommand = new Command("Exit", Command.EXIT, 1);
        editor = new MultiTapInput(this);
        session = new Shell(this);
        averageCharWidth = 0;
        upperCharWidth = 0;
        lowerCharWidth = 0;
        charsPerLine = 0;
        backgroundColor = 0;
        foregroundColor = 0xffffff;
        backKeyCode = 0;
        allowedChars = "QWERTYUIOPASDFGHJKLZXCVBNMqwertyuiopasdfghjklzxcvbnm,?/.;'1234567890";
        lines = new java.util.Vector();
        
        canvasWidth = getWidth();
        canvasHeight = getHeight();
        
        //find out what keycode the back button is
        if(Shell.detectPlatform() == 0)
            backKeyCode = -12;
        else
            backKeyCode = -8;
        
        //Get things started...
        session.submitCommand(new TaggedValue(3, null));
        setCommandListener(this);
        
        //Calculate width stuff
        averageCharWidth = smallFont.stringWidth(allowedChars) / allowedChars.length();
        // Multiplying before dividing keeps integer precision when taking 1000/1150 of the
        // width-based count: a width of 176 and an average of 6 give 29, then 29000 / 1150 = 25
        // characters per row.
        charsPerLine = canvasWidth / averageCharWidth;
        charsPerLine *= 1000;
        charsPerLine /= 1150;
        upperCharWidth = bigFont.charWidth('A');
        lowerCharWidth = bigFont.charWidth('a');
        lines.addElement(new OutputEntry(this, "DROS " + DROS.getVersion() + "\n(c)ExampleDev 2005,2006"));
        
        // Without the FileConnection version property, only the banner, the message and Exit are
        // set up, and errorMode blocks all key input.
        if(System.getProperty("microedition.io.file.FileConnection.version") == null)
        {
            lines.addElement(new OutputEntry(this, "Sorry but this phone is not supported.\nThis is due to no JSR-75 file support being reported."));
            errorMode = true;
        }
        else
        {
            lines.addElement(new OutputEntry(this, Shell.getCurrentPath() + ">"));
            addCommand(backspaceCommand);
            addCommand(enterCommand);
            addCommand(inputCommand);
            addCommand(qwertyCommand);
            addCommand(fullScreenCommand);
            addCommand(scrollCommand);
            addCommand(helpCommand);
        }
        addCommand(exitCommand);
    }
    
    public void printLine(String s)
    {
        // Output goes into the content of the current last entry rather than a new one; the next
        // prompt entry is added by showPrompt.
        OutputEntry e = (OutputEntry)lines.lastElement();
        e.setContent(e.getContent() + s);
        requestRepaint();
    }
    
    
    public void setBgColorValue(int rgb)
    {
        this.backgroundColor = rgb;
    }
    
    
    public void commandAction(Command c, javax.microedition.lcdui.Displayable d)
    {
        // Commands are handled here only when CalraRel.previewCommandAction returns false.
        if(!calrarel.CalraRel.previewCommandAction(this, c, d))
        {
            if(c == exitCommand)
            {
                session.submitCommand(new TaggedValue(2, null));
                DROS.quit();
            } 
            else if(c == inputCommand)
            {
                DROS.instance.showScreen(new AppendSettingsForm(((OutputEntry)lines.lastElement()).getLabel(), "Enter Command", this, this));
            }
            else if(c == enterCommand)
            {
                editor.keyPressed(submitCode);
            } 
            else if(c == helpCommand)
            {
                // Help is sent as if "help" had been typed, as the same type-1 request that
                // submit() sends.
                session.submitCommand(new TaggedValue(1, "help"));
            } 
            else if(c == backspaceCommand)
            {
                editor.keyPressed(clearCode);
                requestRepaint();
            } 
            else if(c == fullScreenCommand)
            {
                // A Command's label can't be changed, so each toggle removes the old Command,
                // builds one with the new label and stores it in the field; commandAction compares
                // by reference, so the field must hold the instance on screen.
                fullScreen = !fullScreen;
                setFullScreenMode(fullScreen);
                
                removeCommand(fullScreenCommand);
                if(fullScreen)
                    fullScreenCommand = new Command("Full Screen Off", Command.ITEM, 3);
                else
                    fullScreenCommand = new Command("Full Screen On", Command.ITEM, 3);
                addCommand(fullScreenCommand);
            }
            else if(c == cancelCommand)
            {
                session.disconnectFtp();
            }
            else if(c == qwertyCommand)
            {
                // Any mode other than 3 (QWERTY) switches to 3, and leaving QWERTY always returns
                // to mode 0.
                editor.setMode(editor.getMode() == 3 ? 0 : 3);
                
                removeCommand(qwertyCommand);
                if(editor.getMode() == 3)
                    qwertyCommand = new Command("QUERTY Off", Command.ITEM, 4);
                else
                    qwertyCommand = new Command("QUERTY On", Command.ITEM, 4);
                addCommand(qwertyCommand);
                
                requestRepaint();
            }
            else if(c == scrollCommand)
            {	
                if(!scrollMode)
                    scrollOffset = 0;
                scrollMode = !scrollMode;
                
                removeCommand(scrollCommand);
                if(scrollMode)
                    scrollCommand = new Command("Scroll Off", Command.ITEM, 5);
                else
                    scrollCommand = new Command("Scroll On", Command.ITEM, 5);
                addCommand(scrollCommand);
                requestRepaint();
            }
        }
    }
    
    /**
     * needsRepaint is set first so the coming paint redraws all text, not only the caret.
     */
    private void requestRepaint()
    {
        needsRepaint = true;
        repaint();
    }
    
    /**
     * Static accessors for the private caret position and for repaint; they do no range checks, so
     * callers must keep caretPos between 0 and the last label's length.
     */
    static int getCaretPos(InputCanvas owner)
    {
        return owner.caretPos;
    }
    
    static void setCaretPos(InputCanvas owner, int pos)
    {
        owner.caretPos = pos;
    }
    
    static void incrementCaretPos(InputCanvas owner)
    {
        owner.caretPos++;
    }
    
    static void decrementCaretPos(InputCanvas owner, int n)
    {
        owner.caretPos -= n;
    }
    
    static void triggerRepaint(InputCanvas owner)
    {
        owner.requestRepaint();
    }
    
    
    /**
     * The typed line is the last entry's label; the editor is emptied before the line is sent as a
     * type-1 request.
     */
    public void submit()
    {
        editor.setText("");
        session.submitCommand(new TaggedValue(1, ((OutputEntry)lines.lastElement()).getLabel()));
    }
    
    
    public void setFgColorValue(int rgb)
    {
        this.foregroundColor = rgb;
    }
    
    
    /**
     * Handle key events
     * 
     * @param keyCode the key code
     * @param repeat whether the key is being repeated
     */
    public void handleKey(int keyCode, boolean repeat)
    {
        if(errorMode)
            return;
        
        //If we are in QWERTY mode, deal with that
        if(editor.getMode() == 3 && 
                ((keyCode >= ' ' && keyCode <= 168) || keyCode == '\n' || keyCode == '\r'))
        {
            // In QWERTY mode (3), codes from space to 168 plus newline and carriage return go
            // straight to the editor; other codes, such as negative soft-key codes, fall through
            // to the keypad and game-action handling below.
            editor.keyPressed(keyCode);
            return;
        }
        
        //If we are not, use this instead
        switch(keyCode)
        {
            // Keypad digits always go to the editor, whatever its mode; '#' cycles the mode and
            // '*' toggles scrolling.
            case KEY_NUM0:
            case KEY_NUM1: 
            case KEY_NUM2:
            case KEY_NUM3:
            case KEY_NUM4: 
            case KEY_NUM5: 
            case KEY_NUM6: 
            case KEY_NUM7: 
            case KEY_NUM8: 
            case KEY_NUM9:
                editor.keyPressed(keyCode);
                return;
                
            case '#':
                editor.cycleMode();
                requestRepaint();
                return;
                
            case '*':
                // The same as the Scroll command, so its label follows.
                commandAction(scrollCommand, this);
                return;
                
        }
        
        // There is no return here: the back key also passes through getGameAction below and ends
        // with a repaint.
        if(keyCode == backKeyCode)
            editor.keyPressed(clearCode);
        
        int action = getGameAction(keyCode);
        String s;
        
        switch(action)
        {
            case FIRE:
                editor.keyPressed(submitCode);
                return;
                
            case DOWN:
                if(!scrollMode)
                {	
                    // DOWN walks forward and wraps to 0 after the last index, which is the prompt
                    // itself and shows an empty line. With 4 entries and historyIndex 3, DOWN
                    // gives 0 and loads entry 0's label into the prompt and the editor.
                    historyIndex = historyIndex < (lines.size() - 1) ? historyIndex + 1 : 0;
                    
                    s = (historyIndex == lines.size() - 1) ? "" : ((OutputEntry)lines.elementAt(historyIndex)).getLabel();
                    
                    ((OutputEntry)lines.lastElement()).setLabel(s);
                    editor.setText(s);
                } 
                else
                {
                    scrollOffset -= (scrollOffset > 0) ? lineHeight : 0;
                }
                break;
                
            case UP:
                if(!scrollMode)
                {	
                    // UP walks backward and wraps from 0 to the last index, the empty prompt.
                    historyIndex = historyIndex > 0 ? historyIndex - 1 : (lines.size() - 1);
                    
                    s = (historyIndex == lines.size() - 1) ? "" : ((OutputEntry)lines.elementAt(historyIndex)).getLabel();
                    
                    ((OutputEntry)lines.lastElement()).setLabel(s);
                    editor.setText(s);
                } 
                else
                {
                    // Scrolling up happens only when the text is taller than the screen
                    // (scrollLimit negative) and stops once the offset passes |scrollLimit|: with
                    // scrollLimit -40 and lineHeight 13, the offset goes 0, 13, 26, 39, 52 and
                    // then stays.
                    if(scrollLimit < 0)
                    {
                        if(Math.abs(scrollLimit) - Math.abs(scrollOffset) > 0)
                            scrollOffset += lineHeight;
                    }
                }
                break;
                
            case LEFT:
                if(caretPos > 0)
                    caretPos--;
                break;
                
            case RIGHT:
                // The caret may sit just after the last character, at an offset equal to the label
                // length.
                if(caretPos < ((OutputEntry)lines.lastElement()).getLabel().length())
                    caretPos++;
                break;
                
            default:
                break;
        }
        
        requestRepaint();
    }
    
    
    /**
     * Enters error mode, offering the cancel command instead of the input commands
     */
    public void clearScreen()
    {
        // Keys stay ignored until showPrompt calls leaveErrorMode; meanwhile Cancel calls
        // session.disconnectFtp().
        errorMode = true;
        addCommand(cancelCommand);
        removeCommand(backspaceCommand);
        removeCommand(enterCommand);
        removeCommand(inputCommand);
    }
    
    protected void paint(Graphics g)
    {
        g.setFont(smallFont);
        
        if(needsRepaint)
        {
            
            g.setColor(backgroundColor);
            g.fillRect(0, 0, canvasWidth, canvasHeight);
            g.setColor(foregroundColor);
            
            String stuff = buildWrappedText().toString();
            // buildWrappedText ends every entry with '\n', so the last token is empty and
            // tokens.length - 2 is the prompt's last row.
            String[] tokens = StringUtil.split(stuff, '\n');
            
            int previous = 0;
            
            // With height 208, lineHeight 13 and 20 tokens, 260 > 208 gives scrollLimit 208 - 19 *
            // 13 = -39, so the prompt row (token 18) lands at 195, the bottom row, and the empty
            // token falls just below.
            if((tokens.length * lineHeight) > canvasHeight)
                scrollLimit = getHeight() - ((tokens.length - 1) * lineHeight);
            else
                scrollLimit = 0;
            
            if(scrollMode)
            {
                g.setColor(0xffffff);
                g.drawRect(0, 0, canvasWidth - 1, canvasHeight - 1);
                g.setColor(foregroundColor);
            }
            
            for(int x = 0; x < tokens.length; x++)
            {
                int y = (x * lineHeight) + (scrollLimit + scrollOffset);
                // Rows above the top edge are skipped; rows past the bottom edge are drawn and
                // clipped by the canvas.
                if(y >= 0)
                    g.drawString(tokens[x], 2, y, Graphics.LEFT | Graphics.TOP);
            }
            
            // Wrapped rows hold charsPerLine + 1 characters, so path length plus caret position
            // divided by that gives the caret's row, counted back from the last text row at
            // tokens.length - 2. With charsPerLine 25, path length 4 and caret 30, the caret is on
            // row 34 / 26 = 1, column 34 % 26 = 8.
            // In error mode the last entry is a message, not a prompt, and the caret is not placed.
            if(!errorMode)
            {
                int start = ((OutputEntry)lines.lastElement()).getPath().length();
                int endLine = (start + ((OutputEntry)lines.lastElement()).getLabel().length()) / (charsPerLine + 1);
                int caretLine = (caretPos + start) / (charsPerLine + 1);
            
                caretY = ((tokens.length - 2 - (endLine - caretLine)) * lineHeight) + (scrollLimit + scrollOffset);
            
                if(start + caretPos >= (charsPerLine + 1))
                    caretX = smallFont.stringWidth(tokens[tokens.length - 2 - (endLine - caretLine)].substring(0, (caretPos + start) % (charsPerLine + 1))) + 2;
                else
                    caretX = smallFont.stringWidth(tokens[tokens.length - 2 - (endLine - caretLine)].substring(0, start + caretPos)) + 2;
            }
            
            // Top-right badge for the editor mode: 'A' for 1, 'a' for 0, '2' for 2 and 'q' for any
            // other mode, such as QWERTY mode 3.
            g.setFont(bigFont);
            if(editor.getMode() == 1)
            {
                g.setColor(0xffffff);
                g.fillRoundRect((canvasWidth - upperCharWidth) - 2, 0, upperCharWidth + 2, bigFont.getHeight(), 3, 3);
                g.setColor(0x000000);
                g.drawChar('A', (canvasWidth - upperCharWidth) - 1, 1, Graphics.LEFT | Graphics.TOP);
            }
            else if(editor.getMode() == 0)
            {
                g.setColor(0xffffff);
                g.fillRoundRect((canvasWidth - lowerCharWidth) - 2, 0, lowerCharWidth + 2, bigFont.getHeight(), 3, 3);
                g.setColor(0x000000);
                g.drawChar('a', (canvasWidth - lowerCharWidth) - 1, 1, Graphics.LEFT | Graphics.TOP);
            }
            else if(editor.getMode() == 2)
            {
                g.setColor(0xffffff);
                g.fillRoundRect((canvasWidth - lowerCharWidth) - 2, 0, lowerCharWidth + 2, bigFont.getHeight(), 3, 3);
                g.setColor(0x000000);
                g.drawChar('2', (canvasWidth - lowerCharWidth) - 1, 1, Graphics.LEFT | Graphics.TOP);
            }
            else
            {
                g.setColor(0xffffff);
                g.fillRoundRect((canvasWidth - lowerCharWidth) - 2, 0, lowerCharWidth + 2, bigFont.getHeight(), 3, 3);
                g.setColor(0x000000);
                g.drawChar('q', (canvasWidth - lowerCharWidth) - 1, 1, Graphics.LEFT | Graphics.TOP);
            }
            
            needsRepaint = false;
        }
        
        g.setFont(smallFont);
        
        // The timer starts on the first paint, fires 750 ms later and then every 750 ms.
        if(blinkTimer == null)
        {
            blinkTimer = new java.util.Timer();
            blinkTask = new CursorBlinkTask(this);
            blinkTimer.schedule(blinkTask, 750, 750);
        }
        
        // Drawing the underscore in the background colour erases the previous one without
        // redrawing the text.
        if(cursorVisible)
        {
            g.setColor(foregroundColor);
            g.drawChar('_', caretX, caretY, Graphics.LEFT | Graphics.TOP);
        }
        else
        {
            g.setColor(backgroundColor);
            g.drawChar('_', caretX, caretY, Graphics.LEFT | Graphics.TOP);
        }
    }
    
    /**
     * For each entry, appends path plus label, then a newline only if the content is non-empty,
     * then the content and a closing newline. Text at least charsPerLine long gets a break after
     * each charsPerLine + 1 characters of a row, counted from every existing newline: with
     * charsPerLine 25, a 64-character line becomes rows of 26, 26 and 12.
     */
    private StringBuffer buildWrappedText()
    {
        StringBuffer stuff = new StringBuffer();
        StringBuffer buff = new StringBuffer();
        String s;
        
        for(int x = 0; x < lines.size(); x++)
        {
            if((s = ((OutputEntry)lines.elementAt(x)).getPath() + ((OutputEntry)lines.elementAt(x)).getLabel()).length() >= charsPerLine)
            {
                buff.setLength(0);
                int count = 0;
                for(int y = 0; y < s.length(); y++)
                {
                    buff.append(s.charAt(y));
                    if(s.charAt(y) == '\n')
                        count = 0;
                    else if(count >= charsPerLine)
                    {
                        count = 0;
                        buff.append('\n');
                    } 
                    else
                        count++;
                }
                stuff.append(buff.toString());
            } 
            else
                stuff.append(s);
            
            if((s = ((OutputEntry)lines.elementAt(x)).getContent()).length() > 0)
                stuff.append("\n");
            
            if(s.length() >= charsPerLine)
            {
                buff.setLength(0);
                int count = 0;
                for(int y = 0; y < s.length(); y++)
                {
                    buff.append(s.charAt(y));
                    if(s.charAt(y) == '\n')
                        count = 0;
                    else if(count >= charsPerLine)
                    {
                        count = 0;
                        buff.append('\n');
                    } 
                    else
                        count++;
                }
                stuff.append(buff.toString());
            } 
            else
                stuff.append(s);
            stuff.append('\n');
        }
        
        return stuff;
    }
    
    
    /**
     * @see javax.microedition.lcdui.Canvas#sizeChanged(int, int)
     */
    protected void sizeChanged(int w, int h)
    {
        canvasWidth = w;
        canvasHeight = h;
        
        requestRepaint();
    }
    
    protected void showNotify()
    {
        // Shown again after another screen, whose pixels are still there: the text is drawn anew.
        requestRepaint();
    }
    
    /**
     * null starts a fresh screen and drops all entries; otherwise s becomes the content of the
     * current entry. A new prompt entry follows, just ">" while FTP is active, else the current
     * path and ">", and history and caret are reset to it.
     */
    public void showPrompt(String s)
    {
        leaveErrorMode();
        if(s == null)
        {
            lines = new java.util.Vector();
        }
        else
        {
            ((OutputEntry)lines.lastElement()).setContent(s);
        }
        if(session.isFtpActive())
            lines.addElement(new OutputEntry(this, ">"));
        else
            lines.addElement(new OutputEntry(this, Shell.getCurrentPath() + ">"));
        historyIndex = lines.size() - 1;
        caretPos = ((OutputEntry)lines.lastElement()).getLabel().length();
        requestRepaint(); 
    }
    
    public void appendText(String text)
    {
        ((OutputEntry)lines.lastElement()).setLabel(text);
        // Sets the last entry's label and submits it at once, clearing the editor as submit() does.
        editor.setText("");
        session.submitCommand(new TaggedValue(1, text));
    }
    
    public void clearText()
    {}
    
    /**
     * Changes only the label: there is no repaint, and the editor's text is untouched.
     */
    public void setCurrentLine(String text)
    {
        ((OutputEntry)lines.lastElement()).setLabel(text);
    }
    
    
    
    /**
     * addCommand and removeCommand do nothing for a command that is already present or already
     * absent, so this also works when error mode was not on.
     */
    private void leaveErrorMode()
    {
        errorMode = false;
        removeCommand(cancelCommand);
        addCommand(backspaceCommand);
        addCommand(enterCommand);
        addCommand(inputCommand);
    }
    
    public void refreshScreen()
    {
        requestRepaint();
    }
    
    public static void staticClinitSuperClone()
    {
        calrarel.CalraRel.classLoaded("t");
    }
    
    public void __keyPressed(int keyCode)
    {
        handleKey(keyCode, false);
    }
    
    public void __keyRepeated(int keyCode)
    {
        handleKey(keyCode, true);
    }
    
    public void keyReleased(int keyCode)
    {
        calrarel.CalraRel.globalKeyReleased(this, keyCode);
    }
    
    public void __keyReleased(int keyCode)
    {}
    
    public void keyPressed(int keyCode)
    {
        // Raw key events go to CalraRel; handleKey runs from __keyPressed and __keyRepeated.
        calrarel.CalraRel.globalKeyPressed(this, keyCode);
    }
    
    public void keyRepeated(int keyCode)
    {
        calrarel.CalraRel.globalKeyRepeated(this, keyCode);
    }
    
    public static void staticSuperCleaningRoutine()
    {}
}
