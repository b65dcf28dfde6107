/*
 * Tests the BASIC interpreter Core in two ways: through the DROS console and its editor, where a
 * program runs as a shown screen, and directly with new Core(console, program).execute(), which
 * returns once the program ends. Files are written into and read from the emulated E:/ folder, so
 * a program's OPEN, PRINT # and INPUT # can be checked from outside. The console helpers must be
 * called in order: type submits a line and keeps its entry's index, and answer waits for the
 * result to appear in that entry. DROS starts once for the whole class and is left through its
 * Exit at the end.
 */
package unnamed;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import calrarel.Suite;

public class CoreTest {
    static InputCanvas console;

    @BeforeClass
    public static void startDros() {
        // Entry 1 of the frame's list is DROS; every test here shares its console.
        Suite.start(1);
        console = DROS.instance.mainScreen;
    }

    @AfterClass
    public static void exitDros() {
        // restoreMain comes first so that Exit acts on the console, even if a test left another
        // screen showing.
        DROS.instance.restoreMain();
        console.commandAction(console.exitCommand, console);
    }

    static void put(String name, String text) throws Exception {
        Files.writeString(new File(Suite.root(), name).toPath(), text);
    }

    static String get(String name) throws Exception {
        return Files.readString(new File(Suite.root(), name).toPath());
    }

    /** Types the line on the console and presses FIRE; gives the index of its entry. */
    static int type(String line) {
        // A line typed while the console is still in its error state could be lost, so this waits
        // up to five seconds for that state to clear.
        Suite.waitFor(() -> !console.errorMode, 5000);
        // The typed line goes into the last entry. With three entries, n is 2, and answer(2) later
        // waits for a fourth entry before reading entry 2's content.
        int n = console.lines.size() - 1;
        console.setCurrentLine(line);
        console.keyPressed(console.getKeyCode(Canvas.FIRE));
        return n;
    }

    static String answer(int n) {
        Suite.waitFor(() -> console.lines.size() > n + 1, 5000);
        return ((OutputEntry) console.lines.elementAt(n)).getContent();
    }

    static String out(Core c) {
        return String.join("\n", c.out);
    }

    static Core waitInput() {
        // A non-null scratch marks a Core that is waiting for INPUT keys; checking the screen
        // alone would return before the prompt exists.
        Suite.waitFor(() -> Suite.current() instanceof Core && ((Core) Suite.current()).scratch != null, 5000);
        return (Core) Suite.current();
    }

    static void keys(Core c, String keys) {
        for (char k : keys.toCharArray())
            c.keyPressed(k == 'F' ? c.getKeyCode(Canvas.FIRE) : k);
    }

    /**
     * execute returns only after the program ends, so run suits programs without INPUT; errors
     * arrive as exceptions, which error turns into their message.
     */
    static String run(String program) throws Exception {
        Core c = new Core(console, program);
        c.execute();
        return out(c);
    }

    static String error(String program) {
        try {
            run(program);
            return null;
        } catch (Exception e) {
            return e.getMessage();
        }
    }

    @Test
    public void runFromConsole() throws Exception {
        put("t.bas", "REM loop, branch, file\nOPEN \"out.txt\" FOR OUTPUT AS #1\nFOR I = 1 TO 3\n"
                + "IF I = 2 THEN GOTO skip\nPRINT \"I=\"; I\nPRINT #1, I * 10\nskip: NEXT I\nCLOSE #1\n"
                + "INPUT \"N\"; N\nPRINT N + 1\n");
        int n = type("run t.bas");
        Core c = waitInput();
        // The second pass of the loop jumps to skip, so "I=2" is never printed; "N? " is the INPUT
        // prompt waiting for keys.
        assertEquals("I=1\nI=3\nN? ", out(c));
        keys(c, "7F");
        // The console's reply to "run" appears only after the program has finished.
        assertEquals("Ran t.bas successfully", answer(n));
        assertEquals("I=1\nI=3\nN? 7\n8\n", out(c));
        // The output stays until a key is pressed.
        Thread.sleep(300);
        assertSame(c, Suite.current());
        keys(c, "5");
        assertTrue(Suite.shows(console));
        assertEquals("10\n30\n", get("out.txt"));

        put("bad.bas", "PRINT 1\n20 GOTO nowhere\n");
        // The line number counts source lines, not the BASIC number 20, and the label is shown
        // upper-cased as NOWHERE.
        assertEquals("Line 2 (20 GOTO nowhere): label NOWHERE not found", answer(type("run bad.bas")));
        assertEquals("none.bas not found", answer(type("run none.bas")));
    }

    @Test
    public void editorRunsItsText() throws Exception {
        put("p.bas", "PRINT 1");
        type("edit p.bas");
        Suite.waitFor(() -> Suite.current() instanceof SourceEditorBox
                && ((SourceEditorBox) Suite.current()).getString().equals("PRINT 1"), 5000);
        SourceEditorBox box = (SourceEditorBox) Suite.current();
        box.setString("INPUT N\nOPEN \"ed.txt\" FOR OUTPUT AS #2\nPRINT #2, \"HI\"; N * 7\nCLOSE #2");
        box.commandAction(box.runCommand, box);
        Core c = waitInput();
        // N becomes 6, so ed.txt holds "HI" followed by 6 * 7 = 42.
        keys(c, "6F");
        Suite.waitFor(() -> c.ended, 5000);
        keys(c, "5");
        assertTrue(Suite.shows(box));
        assertEquals("HI42\n", get("ed.txt"));
        box.setString("\n\nGOTO 99");
        box.commandAction(box.runCommand, box);
        Suite.waitFor(() -> Suite.current() instanceof Alert, 5000);
        assertTrue(((Alert) Suite.current()).getString().endsWith("Line 3 (GOTO 99): label 99 not found"));
    }

    @Test
    public void expressions() throws Exception {
        // -7 / 2 gives -3, which is integer division rounding toward zero; a comma prints a space
        // between items.
        assertEquals("14 20 4 -3 5 AB\n", run("PRINT 2 + 3 * 4, (2 + 3) * 4, 7 - 2 - 1, -7 / 2, 10 / 2, \"A\" + \"B\""));
        assertEquals("1 0 1 0 1 1\n", run("PRINT 1 < 2, 2 <= 1, \"A\" < \"B\", 3 <> 3, 3 >= 3, 1 + 1 = 2"));
        // Names ignore case (let, a$ and A$), and the trailing "; " keeps the line open until the
        // bare PRINT ends it.
        assertEquals("x5 7\n", run("let a$ = \"x\"\nB = 5\nLET C = B + 2\nPRINT A$; B, C; \nPRINT"));
    }

    @Test
    public void flow() throws Exception {
        assertEquals("3210", run("FOR I = 3 TO 0 STEP -1\nGOSUB 100\nNEXT I\nEND\n100 PRINT I;\nRETURN"));
        // The loop prints 1 3 5; then the nested GOSUBs print "1" in b and "1" in a, which gives
        // "11".
        assertEquals("1 3 5 11\n", run("FOR I = 1 TO 6 STEP 2\nPRINT I,\nNEXT I\nGOSUB a\nPRINT\nEND\n"
                + "a: GOSUB b\nPRINT 1;\nRETURN\nb: PRINT 1;\nRETURN"));
        assertEquals("yes\n", run("IF 2 > 1 THEN 30\nPRINT \"no\"\n30 IF 0 THEN PRINT \"no\"\nIF 1 THEN PRINT \"yes\""));
    }

    @Test
    public void input() throws Exception {
        Core c = new Core(console, "INPUT N\nINPUT \"Who\", S$\nPRINT N * 2; S$\nINPUT X");
        Exception[] failed = new Exception[1];
        // execute blocks on INPUT keys, so it runs on its own thread while the test types; any
        // exception is kept for the final assertion.
        Thread t = new Thread(() -> {
            try {
                DROS.instance.showScreen(c);
                c.execute();
            } catch (Exception e) {
                failed[0] = e;
            }
        });
        t.start();
        assertSame(c, waitInput());
        // In "12*5", * removes the 2, so N is 15 and PRINT shows N * 2 = 30.
        keys(c, "12*5F");
        waitInput();
        keys(c, "44466#");
        waitInput();
        // The letter answer for the numeric X makes the program fail with "number expected".
        keys(c, "22F");
        t.join(5000);
        assertEquals("? 15\nWho? hm\n30hm\n? a\n", out(c));
        assertEquals("Line 4 (INPUT X): number expected: a", failed[0].getMessage());
    }

    @Test
    public void files() throws Exception {
        // "AS 3" without # is accepted; INPUT # reads back one value per line.
        assertEquals("abc 12 -1\n", run("OPEN \"f.txt\" FOR OUTPUT AS #1\nPRINT #1, \"abc\"\nPRINT #1, 12\n"
                + "CLOSE #1\nOPEN \"f.txt\" FOR INPUT AS 3\nINPUT #3, A$\nINPUT #3, B\nCLOSE #3\nPRINT A$, B, -1"));
        put("g.txt", "old text that is long\n");
        run("OPEN \"g.txt\" FOR OUTPUT AS #1\nPRINT #1, \"new\";\nCLOSE #1");
        // Opening for OUTPUT drops the old, longer content, and the trailing ; writes no newline.
        assertEquals("new", get("g.txt"));
    }

    @Test
    public void errors() {
        String[][] cases = {
                { "GOSUB 5", "label 5 not found" }, { "RETURN", "RETURN without GOSUB" },
                { "NEXT I", "NEXT without FOR" }, { "A = \"x\"", "type mismatch" },
                { "PRINT 1 + \"x\"", "type mismatch" }, { "PRINT 1 / 0", "/ by zero" },
                { "PRINT 1 2", "syntax error" }, { "PRONT 1", "syntax error" },
                { "PRINT \"x", "missing \"" }, { "IF 1 PRINT 2", "syntax error" },
                { "PRINT #1, 2", "file #1 not open for OUTPUT" }, { "INPUT #1, A", "file #1 not open for INPUT" },
                { "CLOSE #4", "file #4 not open for use" }, { "OPEN \"nofile\" FOR INPUT AS #1", "nofile not found" },
                { "OPEN \"e.txt\" FOR OUTPUT AS #1\nINPUT #1, A", "file #1 not open for INPUT" },
                { "OPEN \"e.txt\" FOR OUTPUT AS #1\nOPEN \"e.txt\" FOR INPUT AS #2\nINPUT #2, A$", "end of file e.txt" } };
        for (String[] c : cases) {
            String[] l = c[0].split("\n");
            assertEquals("Line " + l.length + " (" + l[l.length - 1] + "): " + c[1], error(c[0]));
        }
    }
}
