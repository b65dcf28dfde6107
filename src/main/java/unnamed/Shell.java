/*
 * Runs a text command shell over the JSR-75 file system on its own worker thread. submitCommand
 * puts TaggedValue messages into a CommandQueue, and run takes them in order. Each command line
 * goes through executeCommand, which handles drive switching, then dispatchCommand, then
 * dispatchBuiltin, and finally a helper whose text result is handed to ShellView.showPrompt.
 * Helpers mostly return an exception's message instead of throwing it. Relative names resolve
 * against the shared currentPath, and listings use the connection to that directory.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.io.file.FileSystemRegistry;

import calrarel.FakeDisplay;
import calrarel.CalraRel;
import calrarel.io.FakeConnector;

public class Shell implements Runnable {
    static {
        CalraRel.classLoaded("h");
    }

    /**
     * Read-only connection to the current directory. It stays null until initialize runs, and it
     * is replaced by changeDirectory and by drive switches. Unqualified listings and wildcard
     * matching go through it.
     */
    private FileConnection connection = null;
    /**
     * Static, so every Shell shares it. It holds a drive-qualified directory ending in '/', such
     * as "E:/docs/", and relative names are appended to it.
     */
    private static String currentPath = "";
    ShellView view = null;
    /**
     * Caches filled by the first calls to getRootPath and detectPlatform. A null root and a
     * platform of -1 mean "not yet detected".
     */
    static String rootPath = null;
    static int platform = -1;
    /**
     * Hands messages from the caller's thread to the worker thread started in the constructor.
     */
    CommandQueue queue = new CommandQueue();
    /**
     * Drive names of at most three characters, filled by initialize.
     */
    Vector roots = new Vector();
    /**
     * While this is non-null, every entered line is passed to it instead of to the shell's own
     * commands.
     */
    CommandHandler ftpSession = null;

    public void clearFtpSession() {
        ftpSession = null;
    }

    public boolean isFtpActive() {
        return ftpSession != null;
    }

    /**
     * The worker thread starts before any message is queued. connection is opened only when a tag
     * 3 message reaches run, so that message must come before commands that list or change
     * directory.
     */
    public Shell(ShellView sv) {
        view = sv;
        currentPath = getRootPath();
        (new Thread(this)).start();
    }

    private FileConnection openConnection(String path, boolean read) throws IOException {
        if(path.indexOf(':') > -1)
            return (FileConnection) FakeConnector.open("file:///" + path,
            read ? Connector.READ : Connector.READ_WRITE);
        else
            return (FileConnection) FakeConnector.open("file:///" +
                    currentPath + path,
                    read ? Connector.READ : Connector.READ_WRITE);
    }

    /**
     * Computes the root once and caches it. Each platform code maps to a fixed drive string, and
     * code 0 gives "4:/".
     */
    public static String getRootPath() {
        if (rootPath != null)
            return rootPath;

        switch (detectPlatform()) {
            case 2: // SonyEricsson
                return (rootPath = "e:/");

            case 1: // Nokia
                return (rootPath = "E:/");

            case 0: // platform string containing "75" and "S"
                return (rootPath = "4:/");

            default:
                return (rootPath = "E:/");
        }
    }

    public static String getCurrentPath() {
        return currentPath;
    }

    /**
     * Passes a tel: URL built from the second token to DROS.instance.platformRequest. On failure
     * the exception's message is returned.
     */
    private String dialNumber(String[] input, int ofs) {
        try {
            DROS.instance.platformRequest("tel:" + input[ofs + 1]);
            return "";
        } catch (Exception x) {
            return x.getMessage();
        }
    }

    /**
     * Copies the second token to the third. If the destination is a directory, the source name is
     * appended, adding '/' only when it is missing, so "copy a.txt docs" writes docs/a.txt. An
     * existing destination is truncated first, so no old bytes remain past the new end.
     */
    private String copyFile(String[] input, int ofs) {
        FileConnection source = null;
        FileConnection dest = null;
        InputStream istrm = null;
        OutputStream ostrm = null;

        try {
            source = openConnection(input[ofs + 1], true);
            istrm = source.openInputStream();
            dest = openConnection(input[ofs + 2], false);

            if (dest.isDirectory()) {
                dest.close();

                if (input[ofs + 2].endsWith("/"))
                    dest = openConnection(input[ofs + 2] + input[ofs + 1],
                            false);
                else
                    dest = openConnection(input[ofs + 2] + '/' + input[ofs + 1],
                            false);
            }

            if (!dest.exists())
                dest.create();
            else
                dest.truncate(0);

            ostrm = dest.openOutputStream();

            long fileSize = source.fileSize();
            final int BUFSIZE = 10240;
            byte[] buf = new byte[BUFSIZE];
            int len;

            // Reads in chunks of 10240 bytes until the count reaches the size reported for the
            // source.
            for (int i = 0; i < fileSize; i += len) {
                len = istrm.read(buf, 0, BUFSIZE);
                ostrm.write(buf, 0, len);
            }

            ostrm.flush();
            return "";
        } catch (Exception x) {
            return x.getMessage();
        } finally {
            // Each close has its own try, so one failing close does not skip the others.
            try {
                if (istrm != null)
                    istrm.close();
            } catch (Exception x) {
                ;
            }

            try {
                if (ostrm != null)
                    ostrm.close();
            } catch (Exception x) {
                ;
            }

            try {
                if (source != null)
                    source.close();
            } catch (Exception x) {
                ;
            }

            try {
                if (dest != null)
                    dest.close();
            } catch (Exception x) {
                ;
            }

            source = null;
            dest = null;
            istrm = null;
            ostrm = null;
        }
    }

    /**
     * The connection is closed even when delete throws, and the exception still reaches the
     * caller.
     */
    private void deleteFile(String path) throws Exception {
        FileConnection conn = openConnection(path, false);
        try {
            conn.delete();
        } finally {
            conn.close();
        }
    }

    /**
     * A '*' in the name deletes every entry of the current directory that matches it. The first
     * failing delete stops the rest, and its message is returned.
     */
    private String deleteFiles(String[] input, int ofs) {
        try {
            if (input[ofs + 1].indexOf('*') > -1) {
                Enumeration elem = list(input[ofs + 1]);

                while (elem.hasMoreElements())
                    deleteFile((String) elem.nextElement());
            } else
                deleteFile(input[ofs + 1]);

            return "";
        } catch (Exception x) {
            return x.getMessage();
        }
    }

    /**
     * For a wildcard, each matching name is written into the source slot of input and passed to
     * copyFile. The per-file results are not checked, so "" is returned once the listing succeeds.
     */
    private String copyFiles(String[] input, int ofs) {
        if (input[ofs + 1].indexOf('*') > -1) {
            try {
                Enumeration elem = list(input[ofs + 1]);

                while (elem.hasMoreElements()) {
                    input[ofs + 1] = (String) elem.nextElement();
                    copyFile(input, ofs);
                }

                return "";
            } catch (Exception x) {
                return x.getMessage();
            }
        } else
            return copyFile(input, ofs);
    }

    /**
     * The host's list(filter, false) gives every name, so its names are matched here against the
     * filter, in which '*' stands for any run of characters.
     */
    private Enumeration list(String filter) throws IOException {
        Vector names = new Vector();

        for (Enumeration e = connection.list(filter, false); e.hasMoreElements();) {
            String name = (String) e.nextElement();
            if (matches(filter, name))
                names.addElement(name);
        }

        return names.elements();
    }

    /**
     * Recursive glob test with '*' as the only wildcard. The part before the first star must be a
     * prefix, then every split of the rest of the name is tried against the rest of the filter.
     * Example: "*.bat" against "auto.bat" tries suffixes from index 0 and succeeds at index 4 with
     * ".bat". The bound i <= name.length() lets a trailing star match an empty rest, so "a*"
     * matches "a".
     */
    private static boolean matches(String filter, String name) {
        int star = filter.indexOf('*');

        if (star == -1)
            return filter.equals(name);

        if (!name.startsWith(filter.substring(0, star)))
            return false;

        for (int i = star; i <= name.length(); i++)
            if (matches(filter.substring(star + 1), name.substring(i)))
                return true;

        return false;
    }

    /**
     * The trailing '/' makes the URL name a directory, which FileConnection.mkdir expects.
     */
    private String makeDirectory(String[] input, int ofs) {
        FileConnection conn = null;

        try {
            conn = openConnection(input[ofs + 1] + "/", false);
            conn.mkdir();
            return "";
        } catch (Exception x) {
            return x.getMessage();
        } finally {
            try {
                if (conn != null) {
                    conn.close();
                    conn = null;
                }
            } catch (IOException x) {
                ;
            }
        }
    }

    private String listDirectoryCommand(String[] input, int ofs) {
        return listDirectory(input[ofs + 1]);
    }

    /**
     * An empty path lists the current connection. A path without '/' is used as a filter over the
     * current directory. A path with '/' is opened as an absolute URL and is not joined to
     * currentPath. Names are joined with '\n', with no newline after the last one.
     */
    private String listDirectory(String path) {
        FileConnection conn = null;

        try {
            Enumeration elem;

            if (path.length() > 0) {
                if (path.indexOf('/') == -1)
                    elem = list(path);
                else {
                    conn = (FileConnection) FakeConnector.open("file:///" + path,
                            Connector.READ);
                    elem = conn.list();
                }
            }else
                elem = connection.list();

            StringBuffer sb = new StringBuffer();
            int i = 0;

            while (elem.hasMoreElements()) {
                if (i > 0)
                    sb.append("\n");

                sb.append(elem.nextElement());
                ++i;
            }

            return sb.toString();
        } catch (Exception x) {
            return x.getMessage();
        } finally {
            try {
                if (conn != null) {
                    conn.close();
                    conn = null;
                }
            } catch (IOException x) {
                ;
            }
        }
    }

    /**
     * The third token is passed to rename as the new name.
     */
    private String renameFile(String[] input, int ofs) {
        FileConnection conn = null;

        try {
            conn = openConnection(input[ofs + 1], false);
            conn.rename(input[ofs + 2]);
            return "";
        } catch (Exception x) {
            return x.getMessage();
        } finally {
            try {
                if (conn != null)
                    conn.close();
            } catch (Exception x) {
                ;
            }

            conn = null;
        }
    }

    /**
     * Returns at most the first 1000 bytes, each cast to a char with no charset decoding. A read
     * error ends the text early instead of failing.
     */
    private String printFile(String[] input, int ofs) {
        FileConnection conn = null;
        InputStream istrm = null;

        try {
            conn = openConnection(input[ofs + 1], true);
            istrm = conn.openDataInputStream();

            StringBuffer b = new StringBuffer();

            for (int i = 0; i < 1000; ++i) {
                try {
                    int ch = istrm.read();
                    if (ch == -1)
                        break;
                    b.append((char) ch);
                } catch (Exception x) {
                    break;
                }
            }

            return b.toString();
        } catch (Exception x) {
            return x.getMessage();
        } finally {
            try {
                if (istrm != null)
                    istrm.close();
            } catch (Exception x) {
                ;
            }

            try {
                if (conn != null)
                    conn.close();
            } catch (Exception x) {
                ;
            }
        }
    }

    /**
     * Always joins the name to currentPath, unlike openConnection, so a name containing ':' gets
     * no special handling here.
     */
    private String playMedia(String[] input, int ofs) {
        try {
            MediaPlayerForm m = new MediaPlayerForm("file:///" +
                    currentPath + input[ofs + 1]);
            DROS.instance.showScreen(m);
            return "";
        } catch (Exception x) {
            return x.getMessage();
        }
    }

    /**
     * Shows the program's screen first, then calls app.run() on this worker thread, so no other
     * queued message is handled until it returns.
     */
    private String runProgram(String[] input, int ofs) {
        Core app = new Core(DROS.instance.mainScreen, currentPath,
                input[ofs + 1]);
        DROS.instance.showScreen(app);

        try {
            app.run();
            return "Ran " + input[ofs + 1] + " successfully";
        } catch (Exception x) {
            return x.getMessage();
        }
    }

    /**
     * Creates a missing file first so the editor has a URL to load. A URL ending in ".bas" sets
     * SourceEditorBox's flag. The connection is closed in finally, after its URL has been taken.
     */
    private String openEditor(String[] input, int ofs) {
        FileConnection conn = null;

        try {
            conn = openConnection(input[ofs + 1], false);

            if (!conn.exists()) {
                conn.create();
            }

            String url = conn.getURL();
            SourceEditorBox editor = new SourceEditorBox(url, url.endsWith(".bas"));
            FakeDisplay.getDisplay(DROS.instance).setCurrent(editor);

            editor.requestReload();

            return "Successfully ran editor";
        } catch (Exception x) {
            return x.getMessage();
        } finally {
            try {
                if (conn != null)
                    conn.close();
            } catch (IOException x) {
                ;
            }

            conn = null;
        }
    }

    private String changeDirectory(String[] input, int ofs) {
        try {
            // With currentPath "E:/docs/", ".." searches backwards for '/' from index 6, finds it
            // at 2, and yields "E:/".
            String str = input[ofs + 1];
            // The host's setFileConnection does nothing, so the connection is opened anew: ".." on
            // the folder above (a root has none), a name on the folder under the current one.
            String path = str.equalsIgnoreCase("..") ? currentPath.substring(0,
                    currentPath.lastIndexOf('/', currentPath.length() - 2) + 1) : currentPath + str + "/";
            // The new folder is opened and checked before the old connection is closed, so if the
            // check fails currentPath and connection stay as they were.
            FileConnection next = (FileConnection) FakeConnector.open("file:///" + path, Connector.READ);
            if (!next.isDirectory())
                throw new IOException("No directory " + str);
            connection.close();
            connection = next;
            currentPath = path;
            return "";
        } catch (Exception x) {
            return x.getMessage();
        }
    }

    /**
     * Colour parsing is left to StringUtil.parseColor, and the view stores the result.
     */
    private String setFgColor(String[] input, int ofs) {
        view.setFgColorValue(StringUtil.parseColor(input[ofs + 1],
                true));
        return "";
    }

    private String setBgColor(String[] input, int ofs) {
        view.setBgColorValue(StringUtil.parseColor(input[ofs + 1],
                false));
        return "";
    }

    /**
     * Reads microedition.platform once and caches the code. A missing property counts as an empty
     * string, and a string matching none of the tests gets code 1.
     */
    public static int detectPlatform() {
        if (platform > -1)
            return platform;

        String os = (System.getProperty("microedition.platform") == null) ?
                "" : System.getProperty("microedition.platform");

        if (os.indexOf("Nokia") > -1)
            return (platform = 1);
        else if (os.indexOf("SonyEricsson") > -1)
            return (platform = 2);
        else if (os.indexOf("75") > -1 && os.indexOf("S") > -1)
            return (platform = 0);
        else // default to Nokia
        {
            return (platform = 1);
        }
    }

    /**
     * Cancels the session but leaves ftpSession set; clearFtpSession is what returns line handling
     * to the shell.
     */
    public void disconnectFtp() {
        if (ftpSession != null)
            ftpSession.cancel();
    }

    /**
     * The file named by input[ofs] itself is run, resolved like other relative names. Files over
     * 5000 bytes are refused before reading. Bytes are read one at a time and cast to chars.
     */
    private String runBatch(String[] input, int ofs) {
        FileConnection conn = null;
        DataInputStream istrm = null;

        try {
            conn = openConnection(input[ofs], true);

            if (conn.fileSize() > 5000)
                throw new Exception("Batch file size exception");

            istrm = conn.openDataInputStream();

            StringBuffer buf = new StringBuffer();
            StringBuffer output = new StringBuffer();

            int ch = 0;

            while ((ch = istrm.read()) != -1)
                buf.append((char) ch);

            // Each '\n'-separated line goes to dispatchBuiltin, so batch lines cannot start
            // another batch, edit, play or ftp. Each line's output is followed by '\n'; cls's
            // null adds nothing.
            String[] program = StringUtil.split(buf.toString(), '\n');
            buf = null;

            for (int i = 0; i < program.length; ++i) {
                String result = dispatchBuiltin(StringUtil.split(program[i], ' '));
                if (result != null)
                    output.append(result).append('\n');
            }

            return output.toString();
        } catch (Exception x) {
            return x.getMessage();
        } finally {
            try {
                if (istrm != null)
                    istrm.close();
            } catch (IOException x) {
                ;
            }

            istrm = null;

            try {
                if (conn != null)
                    conn.close();
            } catch (IOException x) {
                ;
            }

            conn = null;
        }
    }

    /**
     * The text is fixed and is not derived from the dispatch methods, so a new command needs its
     * entry added here by hand.
     */
    private String helpText() {
        StringBuffer buf = new StringBuffer();
        buf.append("DROS ").append(DROS.getVersion());
        buf.append("\n(c)Jan Example 2005,2006\n");
        buf.append("Commands:\n");
        buf.append("cd:   Change directory\n");
        buf.append("copy: Copy file\n");
        buf.append("move: Move file\n");
        buf.append("dir:  List directory\n");
        buf.append("del:  Delete file/dir\n");
        buf.append("rename: Rename file\n");
        buf.append("mkdir: Make directory\n");
        buf.append("dial:  Dial number\n");
        buf.append("cls: Clear screen\n");
        buf.append("bcolor: Set bg colour\n");
        buf.append("fcolor: Set fg colour\n");
        buf.append("time: Print time\n");
        buf.append("pf:  Print file\n");
        buf.append("play:  Play media\n");
        buf.append("run: Run basic file\n");
        buf.append("<drive>: Change drive\n");
        buf.append("edit: Edit file\n");
        buf.append("< file>.bat: Run batch file\n");
        buf.append("ftp: ftp client\n");
        buf.append("?: Help");
        return buf.toString();
    }

    /**
     * A first token found inside a root name, compared in upper case, switches currentPath and the
     * connection to that root; if several roots contain it, the last one wins. The token still
     * reaches dispatchCommand, which returns "" for a bare drive name such as "e:".
     */
    private String executeCommand(String line) {
        // An open FTP session receives every line before it is trimmed or split.
        if (ftpSession != null)
            return ftpSession.execute(line);

        String[] input = StringUtil.split(line.trim(), ' ');
        int ofs = 0;

        if (input.length == 0)
            return currentPath;
        else {
            for (int i = 0; i < roots.size(); i++) {
                if (((String) roots.elementAt(i)).indexOf(input[ofs].toUpperCase()) >
                        -1) {
                    currentPath = (String) roots.elementAt(i);

                    try {
                        connection.close();
                        connection = (FileConnection) FakeConnector.open("file:///" +
                                currentPath, Connector.READ);
                    } catch (Exception x) {
                        return x.getMessage();
                    }
                }
            }

            return dispatchCommand(input);
        }
    }

    /**
     * Batch files, edit, play and ftp are handled only here, so batch lines cannot reach them.
     * Everything else goes to dispatchBuiltin, including edit or play given without an argument.
     */
    private String dispatchCommand(String[] input) {
        int ofs = 0;

        if (input[ofs].endsWith(".bat") &&
                StringUtil.split(input[ofs], ' ').length == 1)
            return runBatch(input, ofs);

        else if (input[ofs].equalsIgnoreCase("edit")) {
            if (input.length > 1)
                return openEditor(input, ofs);
        } else if(input[ofs].equalsIgnoreCase("play")) {
            if(input.length > 1)
                return playMedia(input, ofs);
        } else if (input[ofs].equalsIgnoreCase("ftp")) {
            if (input.length > 1) {
                try {
                    // A failing connect clears the session, so the shell goes back to handling
                    // lines.
                    ftpSession = new FtpClient(this, input[ofs + 1]);
                    return ftpSession.getOutput();
                } catch (Exception x) {
                    clearFtpSession();
                    return x.getMessage();
                }
            } else {
                // With no host, a session is still created, and later lines go to it.
                ftpSession = new FtpClient(this);
                return "";
            }
        }

        return dispatchBuiltin(input);
    }

    /**
     * Commands needing an argument are tried only when a second token exists. Unknown commands and
     * missing arguments return "". cls returns null, which runBatch skips.
     */
    private String dispatchBuiltin(String[] input) {
        int ofs = 0;

        if (input[ofs].equalsIgnoreCase("dir")) {
            if (input.length > 1)
                return listDirectoryCommand(input, ofs);

            return listDirectory("");
        } else if (input[ofs].equalsIgnoreCase("?") ||
                input[ofs].equalsIgnoreCase("help") ||
                input[ofs].equalsIgnoreCase("about"))
            return helpText();
        else if (input[ofs].equalsIgnoreCase("cls")) {
            return null;
        }else if (input[ofs].equalsIgnoreCase("time") ||
                input[ofs].equalsIgnoreCase("date"))
            return java.util.Calendar.getInstance().getTime().toString();
        else if (input.length > 1) {
            if (input[ofs].equalsIgnoreCase("cd"))
                return changeDirectory(input, ofs);
            else if (input[ofs].equalsIgnoreCase("move")) {
                // The delete runs only when the copy returned no error, whose message is kept.
                String result = copyFile(input, ofs);
                // move passes the source token to deleteFiles, so a source containing '*' would be
                // matched against the current directory.
                if ("".equals(result))
                    result = deleteFiles(input, ofs);
                return result;
            } else if (input[ofs].equalsIgnoreCase("rename"))
                return renameFile(input, ofs);
            else if (input[ofs].equalsIgnoreCase("dial"))
                return dialNumber(input, ofs);
            else if (input[ofs].equalsIgnoreCase("mkdir"))
                return makeDirectory(input, ofs);
            else if (input[ofs].equalsIgnoreCase("del") ||
                    input[ofs].equalsIgnoreCase("delete"))
                return deleteFiles(input, ofs);
            else if (input[ofs].equalsIgnoreCase("copy"))
                return copyFiles(input, ofs);
            else if (input[ofs].equalsIgnoreCase("pf"))
                return printFile(input, ofs);
            else if (input[ofs].equalsIgnoreCase("run"))
                return runProgram(input, ofs);
            else if (input[ofs].equalsIgnoreCase("bcolor"))
                return setBgColor(input, ofs);
            else if (input[ofs].equalsIgnoreCase("fcolor"))
                return setFgColor(input, ofs);
        }

        return "";
    }

    /**
     * Opens the root's connection and keeps drive names of at most three characters, such as
     * "E:/". It then runs autoexec.bat from the root, discards its output and refreshes the
     * screen. A failure while opening the root or listing drives is printed and skips the later
     * steps.
     */
    private void initialize() {
        try {
            currentPath = getRootPath();
            connection = (FileConnection) FakeConnector.open("file:///" +
                    currentPath, Connector.READ);

            Enumeration elem = FileSystemRegistry.listRoots();

            while (elem.hasMoreElements()) {
                String str = (String) elem.nextElement();

                if (str.length() < 4)
                    roots.addElement(str);
            }

            String[] args = new String[] { "autoexec.bat" };
            runBatch(args, 0);

            view.refreshScreen();
        } catch (Exception x) {
            x.printStackTrace();
        }
    }

    /**
     * Only enqueues the message. It is handled later on the worker thread, in the order submitted.
     */
    public void submitCommand(TaggedValue val) {
        queue.enqueue(val);
    }

    /**
     * Tag 1 clears the view, runs the String line and shows its result as the prompt. Tag 2 ends
     * the thread, tag 3 initializes, and other tags are dropped.
     */
    public void run() {
        for (;;) {
            TaggedValue obj = (TaggedValue) queue.dequeue();
            int val = obj.getTag();
            Object data = obj.getValue();

            switch (val) {
            case 1: // execute a command line
                view.clearScreen();
                String result = executeCommand((String) data);
                view.showPrompt(result);
                break;

            case 2: // exit
                return;

            case 3: // initialise
                initialize();
                break;
            }
        }
    }

    /**
     * Puts the static caches back to their initial values, so the next getRootPath detects the
     * platform again.
     */
    public static void staticClinitSuperClone() {
        CalraRel.classLoaded("h");
        currentPath = "";
        rootPath = null;
        platform = -1;
    }

    /**
     * With platform left at 0 and rootPath null, the next getRootPath returns "4:/" without
     * reading the platform property.
     */
    public static void staticSuperCleaningRoutine() {
        platform = 0;
        rootPath = null;
        currentPath = null;
    }
}
