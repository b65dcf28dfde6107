/*
 * Interprets a BASIC dialect on a Canvas. execute reads the source, scans every line for a leading
 * number or "name:" label, then steps pc through the lines with their labels removed. Each
 * statement is parsed straight from src and pos by a recursive-descent chain of expr, sum, term
 * and unary; control statements only change pc, with GOSUB return points on a stack and FOR state
 * kept per variable. PRINT appends to out, which paint wraps and draws, while INPUT blocks the
 * interpreting thread in ask until __keyPressed clears scratch and notifies it. OPEN keeps an
 * entry per file number, and each read or write reopens the file by name.
 */
package unnamed;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import calrarel.CalraRel;
import calrarel.io.FakeConnector;

/**
 * Runs a BASIC program, from a file in a folder or from text, on its own screen, which keeps the
 * output when the program ends until a key shows the screen it was given. Numbers are ints. Errors
 * are thrown as Exceptions whose message starts with the program line, counted from 1.
 */
public class Core extends Canvas implements calrarel.misc.PublicKeys {
    static {
        // Registers this class's key with the frame, so its statics are cleaned and reinitialized
        // between application runs.
        CalraRel.classLoaded("s");
    }

    /**
     * Characters of the keys 0-9 while INPUT waits: the first tap gives the digit, taps within
     * 1000 ms go on through the letters. * deletes, # or FIRE ends the line.
     */
    static final String[] KEYS = { "0 ", "1.-", "2abc", "3def", "4ghi", "5jkl", "6mno",
            "7pqrs", "8tuv", "9wxyz" };

    /**
     * The screen shown again by a key press once the program has ended.
     */
    private final Displayable previous;
    private final String folder;
    /**
     * File name of the source under folder; null when the program is given as text.
     */
    private final String name;
    private String text;

    /**
     * lines keeps each line as written, for error messages; prog holds the same lines with their
     * label removed, at the same indices.
     */
    private String[] lines, prog;
    /**
     * labels is searched linearly by find; returns is the GOSUB stack of pc values to resume at.
     */
    private Vector labels = new Vector(), returns = new Vector();
    /**
     * vars maps upper-cased names to an Integer or a String; loops maps a FOR variable to its
     * Pacer; files maps the number after # to its open entry.
     */
    private Hashtable vars = new Hashtable(), loops = new Hashtable(), files = new Hashtable();
    /** Output rows; the last one is still being printed. */
    Vector out = new Vector();
    /** The line INPUT is waiting for, null when it waits for none. */
    Scratch scratch;
    /**
     * The previous key, compared with the next digit to decide whether a tap cycles the last
     * letter.
     */
    private int lastKey;
    /** Set when the program has ended. */
    boolean ended;
    /**
     * Time of the previous key press, in milliseconds, for the 1000 ms tap window.
     */
    private long lastTap;

    /**
     * Index of the next line to run; execute increments it before running a statement, so GOTO,
     * GOSUB and RETURN set it directly to the line wanted.
     */
    private int pc;
    /**
     * src is the line being parsed and pos the parser's index in it; every parsing helper reads
     * and moves them.
     */
    private String src;
    private int pos;

    public Core(Displayable previous, String path, String name) {
        this.previous = previous;
        this.folder = path;
        this.name = name;
        // One empty row from the start, so print always has a last row to extend.
        out.addElement("");
    }

    public Core(Displayable previous, String text) {
        // File names in this program resolve against the Shell's current folder.
        this(previous, Shell.getCurrentPath(), null);
        this.text = text;
    }

    public void run() throws Exception {
        execute();
    }

    public void execute() throws Exception {
        try {
            if (text == null) {
                // The source is read a byte at a time and each byte becomes one char, so multibyte
                // text is not decoded.
                FileConnection c = open(name, Connector.READ);
                StringBuffer b = new StringBuffer();
                try {
                    InputStream in = c.openInputStream();
                    for (int ch; (ch = in.read()) != -1;)
                        b.append((char) ch);
                    in.close();
                } finally {
                    c.close();
                }
                text = b.toString();
            }

            // A leading number or a "name:" labels a line; prog keeps the rest.
            lines = StringUtil.split(text, '\n');
            prog = new String[lines.length];
            for (int i = 0; i < lines.length; i++) {
                src = lines[i];
                pos = 0;
                // peek skips leading blanks first, so an indented label is still found.
                char c = peek();
                // A leading digit run is a line-number label: "10 PRINT 1" records label "10" for
                // this line and leaves " PRINT 1" in prog.
                if (Character.isDigit(c))
                    labels.addElement(new Label(this, digits(), i));
                else if (Character.isLetter(c)) {
                    // A word is a label only when ':' follows, and name upper-cases it as GOTO
                    // does its target; otherwise pos rewinds and the whole line is kept, so "X =
                    // 1" stays intact.
                    String n = name();
                    if (accept(":"))
                        labels.addElement(new Label(this, n, i));
                    else
                        pos = 0;
                }
                prog[i] = src.substring(pos);
            }

            for (pc = 0; pc < prog.length;) {
                // at is kept for the error message, because the statement may change pc.
                int at = pc++;
                try {
                    src = prog[at];
                    pos = 0;
                    statement();
                    // Anything left unparsed on the line is an error; "PRINT 1 2" stops after the
                    // 1 and fails here.
                    if (peek() != 0)
                        throw new Exception("syntax error");
                } catch (Exception e) {
                    throw new Exception("Line " + (at + 1) + " (" + lines[at].trim() + "): " +
                            (e.getMessage() != null ? e.getMessage() : e.toString()));
                }
            }
        } finally {
            // ended is set even when an error stops the run, so the next key still returns to the
            // previous screen.
            ended = true;
        }
    }

    private void statement() throws Exception {
        if (peek() == 0)
            return;
        // The first word picks the statement; an unknown word is taken as an assignment target, so
        // LET is optional.
        String w = name();
        if (w.equals("LET"))
            w = name();

        // Moving pos to the end makes the rest of the line a comment and passes the trailing
        // check.
        if (w.equals("REM"))
            pos = src.length();
        else if (w.equals("PRINT")) {
            // PRINT # writes the items, including their final newline, to a file opened for
            // output.
            if (peek() == '#') {
                FileEntry f = file(Connector.WRITE);
                expect(",");
                write(f, items());
            } else
                print(items());
        } else if (w.equals("INPUT")) {
            FileEntry f = null;
            // A quoted prompt goes before "? ": INPUT "Age"; A shows "Age? ".
            String p = "? ";
            if (peek() == '#') {
                f = file(Connector.READ);
                expect(",");
            } else if (peek() == '"') {
                p = unary() + p;
                if (!accept(","))
                    expect(";");
            }
            String v = name();
            // The text read is converted by the variable's type; for a number, text that does not
            // parse throws.
            let(v, parse(v, f != null ? readLine(f) : ask(p)));
        } else if (w.equals("IF")) {
            Object x = expr();
            expect("THEN");
            // A false condition skips the rest of the line; a number after THEN jumps to that
            // label, anything else runs as a statement on the same line.
            if (num(x) == 0)
                pos = src.length();
            else if (Character.isDigit(peek()))
                pc = find(digits());
            else
                statement();
        } else if (w.equals("GOTO"))
            pc = find(target());
        else if (w.equals("GOSUB")) {
            // The target is resolved before pushing, so an unknown label leaves the stack
            // unchanged; pc already points to the line after the GOSUB.
            int to = find(target());
            returns.addElement(Integer.valueOf(pc));
            pc = to;
        } else if (w.equals("RETURN")) {
            if (returns.isEmpty())
                throw new Exception("RETURN without GOSUB");
            pc = ((Integer) returns.lastElement()).intValue();
            returns.removeElementAt(returns.size() - 1);
        } else if (w.equals("FOR")) {
            String v = name();
            expect("=");
            let(v, expr());
            Pacer p = new Pacer(this);
            expect("TO");
            p.end = num(expr());
            p.step = accept("STEP") ? num(expr()) : 1;
            // start is the line after the FOR, since pc has already moved past it.
            p.start = pc;
            // A new FOR on the same variable replaces its earlier loop state.
            loops.put(v, p);
        } else if (w.equals("NEXT")) {
            String v = name();
            Pacer p = (Pacer) loops.get(v);
            if (p == null)
                throw new Exception("NEXT without FOR");
            int i = num(get(v)) + p.step;
            let(v, Integer.valueOf(i));
            // The body has run once already; it runs again while the variable has not passed end.
            if (p.step < 0 ? i >= p.end : i <= p.end)
                pc = p.start;
            else
                loops.remove(v);
        } else if (w.equals("END"))
            pc = prog.length;
        else if (w.equals("OPEN")) {
            // Syntax: OPEN name FOR INPUT or OUTPUT AS, with an optional #, then a number; the
            // name must be a string expression.
            Object n = expr();
            if (!(n instanceof String))
                throw new Exception("type mismatch");
            expect("FOR");
            int mode = Connector.READ;
            if (!accept("INPUT")) {
                expect("OUTPUT");
                mode = Connector.WRITE;
            }
            expect("AS");
            accept("#");
            int k = num(expr());
            // Output files are opened read-write, so the file can be checked, truncated or
            // created.
            FileConnection fc = open((String) n, mode == Connector.READ ? mode : Connector.READ_WRITE);
            try {
                if (mode == Connector.WRITE) {
                    if (fc.exists())
                        fc.truncate(0);
                    else
                        fc.create();
                }
                // The entry starts at offset 0 with the size read now; the connection is closed
                // here, and later reads and writes reopen the file by name. Reusing a number
                // replaces its entry.
                files.put(Integer.valueOf(k), new FileEntry(this, (int) fc.fileSize(), 0, -1, -1,
                        (String) n, mode, k));
            } finally {
                fc.close();
            }
        } else if (w.equals("CLOSE"))
            files.remove(Integer.valueOf(file(0).flags));
        else {
            // Any other word assigns, e.g. A$ = "HI"; let checks the type.
            expect("=");
            let(w, expr());
        }
    }

    /**
     * PRINT's items: ';' joins, ',' joins with a space, and either one at the end leaves the
     * line open.
     */
    private String items() throws Exception {
        StringBuffer b = new StringBuffer();
        // A PRINT with no items gives just "\n".
        String end = "\n";
        while (peek() != 0) {
            // Reset for each item, so only a separator after the last item keeps the line open:
            // PRINT "A"; 1 gives "A1\n", while PRINT "A"; gives "A".
            end = "\n";
            b.append(expr());
            if (accept(";"))
                end = "";
            else if (accept(",")) {
                b.append(' ');
                end = "";
            } else
                break;
        }
        return b.append(end).toString();
    }

    /**
     * Two-character operators come first, so "<=" is not read as "<"; the index also picks the
     * test in expr.
     */
    private static final String[] OPS = { "<=", ">=", "<>", "<", ">", "=" };

    /**
     * At most one comparison per expression, since expr returns right after it, so "1 < 2 < 3"
     * leaves "< 3" for the trailing check. Strings compare only with strings; the result is 1 for
     * true, 0 for false.
     */
    private Object expr() throws Exception {
        Object a = sum();
        for (int i = 0; i < OPS.length; i++)
            if (accept(OPS[i])) {
                Object b = sum();
                int c = a instanceof String && b instanceof String ?
                        ((String) a).compareTo((String) b) :
                        (num(a) < num(b) ? -1 : num(a) > num(b) ? 1 : 0);
                boolean r = i == 0 ? c <= 0 : i == 1 ? c >= 0 : i == 2 ? c != 0 :
                        i == 3 ? c < 0 : i == 4 ? c > 0 : c == 0;
                return Integer.valueOf(r ? 1 : 0);
            }
        return a;
    }

    /**
     * + joins two strings and otherwise adds numbers; - is only numeric. Both are
     * left-associative: 5 - 2 - 1 gives 2.
     */
    private Object sum() throws Exception {
        Object a = term();
        for (;;) {
            if (accept("+")) {
                Object b = term();
                a = a instanceof String && b instanceof String ? (Object) ((String) a + b) :
                        Integer.valueOf(num(a) + num(b));
            } else if (accept("-"))
                a = Integer.valueOf(num(a) - num(term()));
            else
                return a;
        }
    }

    /**
     * Integer division truncates toward zero: 7 / 2 gives 3 and -7 / 2 gives -3. Dividing by 0
     * throws ArithmeticException, which execute reports; int overflow wraps silently.
     */
    private Object term() throws Exception {
        Object a = unary();
        for (;;) {
            if (accept("*"))
                a = Integer.valueOf(num(a) * num(unary()));
            else if (accept("/"))
                a = Integer.valueOf(num(a) / num(unary()));
            else
                return a;
        }
    }

    private Object unary() throws Exception {
        // Minus applies to the next unary only, so -2*3 is (-2)*3.
        if (accept("-"))
            return Integer.valueOf(-num(unary()));
        if (accept("(")) {
            Object a = expr();
            expect(")");
            return a;
        }
        char c = peek();
        if (c == '"') {
            // A string literal runs to the next quote; a quote cannot appear inside one.
            int e = src.indexOf('"', pos + 1);
            if (e < 0)
                throw new Exception("missing \"");
            String s = src.substring(pos + 1, e);
            pos = e + 1;
            return s;
        }
        // Number literals are unsigned digit runs; a run beyond the int range makes parseInt
        // throw.
        if (Character.isDigit(c))
            return Integer.valueOf(Integer.parseInt(digits()));
        return get(name());
    }

    private int num(Object x) throws Exception {
        if (!(x instanceof Integer))
            throw new Exception("type mismatch");
        return ((Integer) x).intValue();
    }

    private Object get(String v) {
        Object x = vars.get(v);
        // Unset names read as "" when they end in '$', 0 otherwise.
        return x != null ? x : v.endsWith("$") ? (Object) "" : Integer.valueOf(0);
    }

    /**
     * Names ending in '$' hold strings, the others numbers.
     */
    private void let(String v, Object x) throws Exception {
        // A string goes only into a name ending in '$' and a number only into any other, so A =
        // "X" throws type mismatch.
        if (v.endsWith("$") != x instanceof String)
            throw new Exception("type mismatch");
        vars.put(v, x);
    }

    private Object parse(String v, String t) throws Exception {
        if (v.endsWith("$"))
            return t;
        try {
            return Integer.valueOf(Integer.parseInt(t.trim()));
        } catch (NumberFormatException e) {
            throw new Exception("number expected: " + t);
        }
    }

    /**
     * Labels are stored in line order, so a duplicate label resolves to its earliest line; text
     * must match exactly, so "010" is not "10".
     */
    private int find(String t) throws Exception {
        for (int i = 0; i < labels.size(); i++)
            if (((Label) labels.elementAt(i)).text.equals(t))
                return ((Label) labels.elementAt(i)).value;
        throw new Exception("label " + t + " not found");
    }

    private String target() throws Exception {
        return Character.isDigit(peek()) ? digits() : name();
    }

    /** Skips blanks and gives the next character, 0 at the end of the line. */
    private char peek() {
        // Every char up to ' ', tabs and control chars included, counts as blank.
        while (pos < src.length() && src.charAt(pos) <= ' ')
            pos++;
        return pos < src.length() ? src.charAt(pos) : 0;
    }

    /** Takes t, in any case; a word only when no letter or digit follows it. */
    private boolean accept(String t) {
        peek();
        // A word such as "TO" fails on "TOTAL" because a letter follows; symbols have no such
        // check, which is why OPS lists longer operators first.
        int e = pos + t.length();
        if (!src.regionMatches(true, pos, t, 0, t.length()) ||
                Character.isLetter(t.charAt(0)) && e < src.length() &&
                Character.isLetterOrDigit(src.charAt(e)))
            return false;
        pos = e;
        return true;
    }

    private void expect(String t) throws Exception {
        if (!accept(t))
            throw new Exception("syntax error");
    }

    /**
     * Returns "" when no digit is at pos; each caller checks for a digit first.
     */
    private String digits() {
        int p = pos;
        while (pos < src.length() && Character.isDigit(src.charAt(pos)))
            pos++;
        return src.substring(p, pos);
    }

    /** A word or variable name, upper-cased. */
    private String name() throws Exception {
        if (!Character.isLetter(peek()))
            throw new Exception("syntax error");
        int p = pos;
        while (pos < src.length() && Character.isLetterOrDigit(src.charAt(pos)))
            pos++;
        // A trailing '$' becomes part of the name and marks a string variable: "a$" gives "A$".
        if (pos < src.length() && src.charAt(pos) == '$')
            pos++;
        return src.substring(p, pos).toUpperCase();
    }

    /** The open file with the number that follows; mode 0 takes either mode. */
    private FileEntry file(int mode) throws Exception {
        // The # is optional and the number may be any numeric expression.
        accept("#");
        int n = num(expr());
        FileEntry f = (FileEntry) files.get(Integer.valueOf(n));
        if (f == null || mode != 0 && f.mode != mode)
            throw new Exception("file #" + n + " not open for " +
                    (mode == Connector.READ ? "INPUT" : mode == 0 ? "use" : "OUTPUT"));
        return f;
    }

    private FileConnection open(String n, int mode) throws Exception {
        FileConnection c = (FileConnection) FakeConnector.open("file:///" + folder + n, mode);
        // A missing file fails only in read mode, after closing the connection; other modes return
        // it so OPEN can create it.
        if (mode == Connector.READ && !c.exists()) {
            c.close();
            throw new Exception(n + " not found");
        }
        return c;
    }

    /** Each PRINT # reopens the file and writes its text, one byte a char, at offset. */
    private void write(FileEntry f, String s) throws Exception {
        FileConnection c = open(f.name, Connector.READ_WRITE);
        try {
            // Chars are written with OutputStream.write, which keeps only the low byte of each.
            OutputStream o = c.openOutputStream(f.offset);
            for (int i = 0; i < s.length(); i++)
                o.write(s.charAt(i));
            o.close();
            // Size and offset both move to the end of this write: "AB\n" at offset 0 leaves both
            // at 3.
            f.size = f.offset += s.length();
        } finally {
            c.close();
        }
    }

    /**
     * Reads from offset up to and including the next '\n', dropping '\r' and moving offset past
     * each byte read; "A\r\nB" from offset 0 gives "A" and offset 3.
     */
    private String readLine(FileEntry f) throws Exception {
        if (f.offset >= f.size)
            throw new Exception("end of file " + f.name);
        FileConnection c = open(f.name, Connector.READ);
        try {
            InputStream in = c.openInputStream();
            in.skip(f.offset);
            StringBuffer b = new StringBuffer();
            for (int ch; (ch = in.read()) != -1;) {
                f.offset++;
                if (ch == '\n')
                    break;
                if (ch != '\r')
                    b.append((char) ch);
            }
            in.close();
            return b.toString();
        } finally {
            c.close();
        }
    }

    private void print(String s) {
        String[] rows = StringUtil.split(s, '\n');
        // paint reads out under the same lock, so rows never change while it wraps them.
        synchronized (out) {
            out.setElementAt(out.lastElement() + rows[0], out.size() - 1);
            for (int i = 1; i < rows.length; i++)
                out.addElement(rows[i]);
            // Only the last 100 rows are kept; older ones drop off the top.
            while (out.size() > 100)
                out.removeElementAt(0);
        }
        repaint();
    }

    /** Shows p and waits for the line typed on this screen. */
    private String ask(String p) throws Exception {
        print(p);
        // A fresh Scratch per call lets the loop wait until scratch no longer refers to this one.
        Scratch s = new Scratch(this);
        // ask blocks its caller, so execute must run on a thread other than the one delivering key
        // presses, or nothing would end the wait.
        synchronized (this) {
            scratch = s;
            repaint();
            while (scratch == s)
                wait();
        }
        // The typed line is echoed after the prompt so it stays in the output.
        print(s.text + "\n");
        return s.text;
    }

    protected void paint(Graphics g) {
        Font f = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        int w = getWidth(), h = getHeight(), lh = f.getHeight() + 1;
        // Columns are counted by the width of 'M' in the monospace font, with a 2 px margin each
        // side and at least 1 column.
        int cols = Math.max(1, (w - 4) / f.charWidth('M'));
        g.setColor(0);
        g.fillRect(0, 0, w, h);
        g.setColor(0xffffff);
        g.setFont(f);
        // scratch is read once, so one paint shows a consistent input line even if input ends
        // meanwhile.
        Scratch s = scratch;
        Vector rows = new Vector();
        synchronized (out) {
            for (int i = 0; i < out.size(); i++) {
                // While INPUT waits, the typed text and a '_' caret follow the last row.
                String r = (String) out.elementAt(i) +
                        (s != null && i == out.size() - 1 ? s.text + "_" : "");
                // Each row wraps into pieces cols wide, and an empty row still gives one line: 25
                // chars at 10 columns give 10, 10 and 5.
                do {
                    rows.addElement(r.substring(0, Math.min(cols, r.length())));
                    r = r.substring(Math.min(cols, r.length()));
                } while (r.length() > 0);
            }
        }
        // The last rows fill the screen from the bottom up.
        for (int i = rows.size() - 1, y = h - lh; i >= 0 && y > -lh; i--, y -= lh)
            g.drawString((String) rows.elementAt(i), 2, y, Graphics.LEFT | Graphics.TOP);
    }

    public void __keyPressed(int k) {
        Scratch s = scratch;
        // After the program ends, any key shows the screen it was given.
        if (ended)
            DROS.instance.showScreen(previous);
        if (s == null)
            return;
        long now = System.currentTimeMillis();
        if (k >= '0' && k <= '9') {
            String map = KEYS[k - '0'];
            // The same digit again within 1000 ms replaces the last char with the next one in that
            // key's string, wrapping: three taps of 2 give "2", then "a", then "b".
            if (k == lastKey && now - lastTap < 1000 && s.count > 0)
                s.text = s.text.substring(0, s.count - 1) +
                        map.charAt((map.indexOf(s.text.charAt(s.count - 1)) + 1) % map.length());
            else
                s.text += map.charAt(0);
        } else if (k == '*') {
            if (s.count > 0)
                s.text = s.text.substring(0, s.count - 1);
        } else if (k == '#' || getGameAction(k) == FIRE) {
            // Clearing scratch under the lock ask waits on, then notifying, hands the line back to
            // the interpreter.
            synchronized (this) {
                scratch = null;
                notifyAll();
            }
        }
        // count follows the text length, so the next tap knows which char is last.
        s.count = s.text.length();
        lastKey = k;
        lastTap = now;
        repaint();
    }

    public void __keyRepeated(int k) {
    }

    public void __keyReleased(int k) {
    }

    public void keyPressed(int k) {
        // Presses pass through the frame first, which may hand the soft keys to commands instead
        // of __keyPressed.
        CalraRel.globalKeyPressed(this, k);
    }

    public static void staticClinitSuperClone() {
        // Registers the same key as the static initializer.
        CalraRel.classLoaded("s");
    }

    /**
     * Nothing to reset: KEYS is final and all other state lives in instances.
     */
    public static void staticSuperCleaningRoutine() {
    }
}
