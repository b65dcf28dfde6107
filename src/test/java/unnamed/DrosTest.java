/*
 * Tests the DROS shell through its console, an InputCanvas reached from entry 1 of the frame's
 * list. Before each test the shell's E:/ folder is emptied; after each test the shell is left
 * through Exit and the list must be showing again. Commands are typed with run or submit, which
 * wait for the console to open a new line. They return what the shell wrote into the entry the
 * command was typed into. Files are made and checked directly on disk under Suite.root(), and a
 * few checks reach into MicroEmulator by reflection for screen commands and host pixels.
 */
package unnamed;

import static javax.microedition.lcdui.Canvas.*;
import static org.junit.Assert.*;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import calrarel.Suite;

public class DrosTest
	{
	/** Starts DROS from the frame's list and gives its console. */
	static InputCanvas start()
		{
		// start hands back the DROS instance; its mainScreen is the console.
		return ((DROS) Suite.start(1)).mainScreen;
		}
	/** Sets the console's line, submits it with Enter and gives the output it got. */
	static String run(InputCanvas c, String line)
		{
		c.setCurrentLine(line);
		return submit(c, () -> c.commandAction(c.enterCommand, c));
		}
	static String submit(InputCanvas c, Runnable how)
		{
		// The command's output goes into the entry that was last before submission, so that entry
		// is kept and read once a new entry takes its place.
		OutputEntry last = (OutputEntry) c.lines.lastElement();
		how.run();
		Suite.waitFor(() -> {
			Vector v = c.lines;
			// The check compares entries by identity, so it also holds when the console has been
			// cleared and filled again, as with cls.
			return !v.isEmpty() && v.lastElement() != last;
		}, 10000);
		// Ten seconds allows for slower commands such as .bat files and file copies.
		return last.getContent();
		}
	static <T> T shown(Class<T> type)
		{
		Suite.waitFor(() -> type.isInstance(Suite.current()), 5000);
		return type.cast(Suite.current());
		}
	static String label(InputCanvas c)
		{
		// The label of the last entry is the line being typed.
		return ((OutputEntry) c.lines.lastElement()).getLabel();
		}
	static void keys(InputCanvas c, int... codes)
		{
		for( int code : codes )
			c.keyPressed(code);
		}
	static File file(String name, String text) throws IOException
		{
		File f = new File(Suite.root(), name);
		f.getParentFile().mkdirs();
		// ISO_8859_1 maps each char to one byte, so the text on disk matches the string exactly.
		Files.write(f.toPath(), text.getBytes(StandardCharsets.ISO_8859_1));
		return f;
		}
	static String read(File f) throws IOException
		{
		return new String(Files.readAllBytes(f.toPath()), StandardCharsets.ISO_8859_1);
		}
	static File at(String name)
		{
		return new File(Suite.root(), name);
		}
	static void clean(File dir)
		{
		File[] files = dir.listFiles();
		// Children are deleted before their folder, and the root itself stays, so the shell always
		// has its E:/ folder.
		for( int i = 0; files != null && i < files.length; i++ )
			{
			clean(files[i]);
			files[i].delete();
			}
		}
	/** A screen's commands (MicroEmulator keeps them package-private). */
	@SuppressWarnings("unchecked")
	static Vector<Command> commands(Displayable d) throws Exception
		{
		// getCommands is not public, so it is reached by reflection.
		java.lang.reflect.Method m = Displayable.class.getDeclaredMethod("getCommands");
		m.setAccessible(true);
		return (Vector<Command>) m.invoke(d);
		}
	static Command command(Displayable d, String label) throws Exception
		{
		for( Command command : commands(d) )
			if( command.getLabel().equals(label) )
				return command;
		// A missing label fails the test at once instead of returning null.
		throw new AssertionError("no command " + label);
		}
	/** A pixel of the host's screen. */
	static int pixel(int x, int y)
		{
		try
			{
			// The image is read from the emulated device display, not the canvas; this shows what
			// was actually drawn, such as the console painted over a form.
			Object display = org.microemu.device.DeviceFactory.getDevice().getDeviceDisplay();
			java.lang.reflect.Field context = display.getClass().getDeclaredField("context");
			context.setAccessible(true);
			int[] rgb = new int[1];
			((org.microemu.EmulatorContext) context.get(display)).getDisplayComponent().getDisplayImage().getRGB(rgb, 0, 1, x, y, 1, 1);
			// Alpha is dropped, so the result compares with 0xRRGGBB colours such as
			// backgroundColor.
			return rgb[0] & 0xffffff;
			}
		catch( ReflectiveOperationException e )
			{
			throw new AssertionError(e);
			}
		}
	static String sorted(String lines)
		{
		String[] parts = lines.split("\n");
		// Sorting removes dependence on listing order, so "b\na" and "a\nb" both give "a,b".
		Arrays.sort(parts);
		return String.join(",", parts);
		}

	/** Leaves DROS through its Exit, so the frame's list is back for the next test. */
	@After
	public void exit()
		{
		// instance is null when a test has already left DROS.
		DROS dros = DROS.instance;
		if( dros != null )
			dros.mainScreen.commandAction(dros.mainScreen.exitCommand, dros.mainScreen);
		assertTrue(Suite.atList());
		}
	@Before
	public void emptyDrive()
		{
		Suite.boot();
		// Booting first makes sure the root exists before it is emptied.
		clean(Suite.root());
		}
	@Test
	public void startShowsVersionAndPromptAfterAutoexec() throws Exception
		{
		file("autoexec.bat", "mkdir auto\nbcolor blue");
		InputCanvas c = start();
		assertTrue(((OutputEntry) c.lines.elementAt(0)).getPath().startsWith("DROS 0.5\n"));
		assertEquals("E:/>", ((OutputEntry) c.lines.elementAt(1)).getPath());
		// autoexec.bat runs after the prompt is shown, so its effects are awaited, not asserted at
		// once.
		Suite.waitFor(() -> at("auto").isDirectory() && c.backgroundColor == 0x0000ff, 5000);
		}
	@Test
	public void consoleTypesWithKeypadAndQwertyAndTakesItsCommands() throws Exception
		{
		InputCanvas c = start();
		file("a.txt", "x");
		// Multi-tap: 3 once, 4 three times, 7 three times give "dir".
		keys(c, KEY_NUM3, KEY_NUM4, KEY_NUM4, KEY_NUM4, KEY_NUM7, KEY_NUM7, KEY_NUM7);
		assertEquals("dir", label(c));
		// # cycles lower case, upper case and digits.
		keys(c, '#', KEY_NUM2, '#', KEY_NUM5, '#', KEY_NUM2);
		// Each # changes the character mode, giving A, then 5, then a.
		assertEquals("dirA5a", label(c));
		for( int i = 0; i < 3; i++ )
			c.commandAction(c.backspaceCommand, c);
		assertEquals("dir", label(c));
		// FIRE submits like Enter; dir lists only a.txt, because the drive was emptied first.
		assertEquals("a.txt", submit(c, () -> c.keyPressed(c.getKeyCode(FIRE))));
		// QWERTY takes characters as typed, doubled letters too, and Enter submits.
		c.commandAction(c.qwertyCommand, c);
		// The label shows the action the next press takes, so "Off" means QWERTY is now on.
		assertEquals("QUERTY Off", c.qwertyCommand.getLabel());
		submit(c, () -> {
			for( char ch : "mkdir all\n".toCharArray() )
				c.keyPressed(ch);
		});
		assertTrue(at("all").isDirectory());
		c.commandAction(c.qwertyCommand, c);
		// Mode 0 is the editor's state after QWERTY is switched back off.
		assertEquals(0, c.editor.getMode());
		assertTrue(submit(c, () -> c.commandAction(c.helpCommand, c)).contains("Commands:"));
		c.commandAction(c.fullScreenCommand, c);
		c.commandAction(c.scrollCommand, c);
		assertTrue(c.fullScreen);
		// Both labels now read "Off", the action of their next press.
		assertEquals("Full Screen Off Scroll Off", c.fullScreenCommand.getLabel() + " " + c.scrollCommand.getLabel());
		c.commandAction(c.exitCommand, c);
		assertTrue(Suite.atList());
		}
	@Test
	public void historyAndCaretMoves() throws Exception
		{
		InputCanvas c = start();
		run(c, "mkdir h1");
		run(c, "mkdir h2");
		int up = c.getKeyCode(UP), down = c.getKeyCode(DOWN), left = c.getKeyCode(LEFT), right = c.getKeyCode(RIGHT);
		keys(c, up);
		// UP recalls the newest line first.
		assertEquals("mkdir h2", label(c));
		keys(c, up);
		assertEquals("mkdir h1", label(c));
		// The caret ends at 8, the length of "mkdir h1", after the last character.
		assertEquals(8, InputCanvas.getCaretPos(c));
		keys(c, down, down);
		// Two DOWNs go past the newest entry, back to an empty line.
		assertEquals("", label(c));
		// The caret stays within the line; a new character goes after the one the caret is on.
		keys(c, KEY_NUM2, KEY_NUM3, left, left, left);
		// Three LEFTs on a two-character line stop at 0.
		assertEquals(0, InputCanvas.getCaretPos(c));
		keys(c, KEY_NUM4);
		// The 4 press makes g, inserted after the character at the caret, so "ad" becomes "agd".
		assertEquals("agd", label(c));
		keys(c, right, right, right, right);
		// The caret stops at 3, the line's length, however often RIGHT is pressed.
		assertEquals(3, InputCanvas.getCaretPos(c));
		}
	@Test
	public void inputFormAppendsItsSuffixesAndBackLeavesTheLine() throws Exception
		{
		InputCanvas c = start();
		keys(c, KEY_NUM2);
		c.commandAction(c.inputCommand, c);
		AppendSettingsForm form = shown(AppendSettingsForm.class);
		// The form opens with the console's current line.
		assertEquals("a", form.textField.getString());
		form.commandAction(form.backCommand, form);
		assertTrue(Suite.shows(c));
		assertEquals("a", label(c));
		// Shown again, the console draws itself over the form.
		Suite.waitFor(() -> pixel(170, 150) == c.backgroundColor, 5000);
		c.commandAction(c.inputCommand, c);
		AppendSettingsForm suffixes = shown(AppendSettingsForm.class);
		suffixes.textField.setString("x");
		suffixes.separatorChoices.setSelectedFlags(new boolean[] { true, true, true, true, true });
		OutputEntry sent = (OutputEntry) c.lines.lastElement();
		submit(c, () -> suffixes.commandAction(suffixes.enterCommand, suffixes));
		// With all five separators chosen, the expected text shows what they add after "x".
		assertEquals("x:\n,!&", sent.getLabel());
		assertTrue(Suite.shows(c));
		// The next line starts empty.
		keys(c, KEY_NUM3);
		// After the form submits, KEY_NUM3 gives "d" on a new empty line, so nothing from "x" is
		// carried over.
		assertEquals("d", label(c));
		}
	@Test
	public void dirListsTheFolderAFilterAndAPath() throws Exception
		{
		file("a.txt", "");
		file("b.log", "");
		file("sub/c.txt", "");
		InputCanvas c = start();
		assertEquals("a.txt,b.log,sub/", sorted(run(c, "dir")));
		// A filter lists only the names it matches; a path lists that folder instead of the
		// current one.
		assertEquals("a.txt", run(c, "dir *.txt"));
		assertEquals("c.txt", run(c, "dir E:/sub/"));
		}
	@Test
	public void cdGoesIntoAFolderAndBackUp() throws Exception
		{
		file("sub/c.txt", "");
		InputCanvas c = start();
		assertEquals("", run(c, "cd sub"));
		// The prompt shows the new folder ending in "/".
		assertEquals("E:/sub/>", ((OutputEntry) c.lines.lastElement()).getPath());
		assertEquals("c.txt", run(c, "dir"));
		assertEquals("No directory nosuch", run(c, "cd nosuch"));
		assertEquals("", run(c, "cd .."));
		assertEquals("E:/", Shell.getCurrentPath());
		// cd .. at the root reports something and keeps the path at E:/.
		assertNotEquals("", run(c, "cd .."));
		assertEquals("E:/", Shell.getCurrentPath());
		}
	@Test
	public void copyWritesTheFileOverAnOldOne() throws Exception
		{
		file("a.txt", "new");
		file("b.txt", "old and longer");
		InputCanvas c = start();
		assertEquals("", run(c, "copy a.txt b.txt"));
		// The copy replaces the longer file entirely.
		assertEquals("new", read(at("b.txt")));
		assertNotEquals("", run(c, "copy nofile.txt new.txt"));
		assertNotEquals("", run(c, "move nofile.txt new.txt"));
		// A copy or move from a missing source fails and creates no target.
		assertFalse(at("new.txt").exists());
		}
	@Test
	public void copyIntoAFolderAndWildcardsInCopyAndDel() throws Exception
		{
		file("a.txt", "A");
		file("b.txt", "B");
		file("c.log", "C");
		at("sub").mkdir();
		InputCanvas c = start();
		run(c, "copy a.txt sub");
		// A folder target takes the source's name inside it; with a trailing / the wildcard copy
		// works the same way.
		assertEquals("A", read(at("sub/a.txt")));
		run(c, "copy *.txt sub/");
		assertEquals("B", read(at("sub/b.txt")));
		run(c, "del *.txt");
		// del *.txt removes only the matching files and leaves the folder sub.
		assertEquals("c.log,sub", sorted(String.join("\n", Suite.root().list())));
		}
	@Test
	public void moveTakesTheFileAway() throws Exception
		{
		file("a.txt", "A");
		at("sub").mkdir();
		InputCanvas c = start();
		run(c, "move a.txt sub");
		assertEquals("A", read(at("sub/a.txt")));
		assertFalse(at("a.txt").exists());
		// A move whose copy fails, into a missing folder or with a wildcard, keeps its source.
		file("b.txt", "B");
		run(c, "move b.txt nofolder/b.txt");
		run(c, "move *.txt sub");
		// Neither failed move deletes b.txt.
		assertEquals("B", read(at("b.txt")));
		}
	@Test
	public void delRemovesAFile() throws Exception
		{
		file("a.txt", "A");
		InputCanvas c = start();
		assertEquals("", run(c, "del a.txt"));
		assertFalse(at("a.txt").exists());
		}
	@Test
	public void renameRenamesAFile() throws Exception
		{
		file("a.txt", "A");
		InputCanvas c = start();
		assertEquals("", run(c, "rename a.txt z.txt"));
		assertEquals("A", read(at("z.txt")));
		assertFalse(at("a.txt").exists());
		}
	@Test
	public void mkdirMakesAFolder() throws Exception
		{
		InputCanvas c = start();
		assertEquals("", run(c, "mkdir new"));
		assertTrue(at("new").isDirectory());
		}
	@Test
	public void pfPrintsAFile() throws Exception
		{
		file("a.txt", "one\ntwo");
		InputCanvas c = start();
		// pf prints the file as written, line breaks included.
		assertEquals("one\ntwo", run(c, "pf a.txt"));
		}
	@Test
	public void clsClearsTheScreen() throws Exception
		{
		InputCanvas c = start();
		run(c, "dir");
		run(c, "cls");
		// cls leaves a single entry, the fresh prompt.
		assertEquals(1, c.lines.size());
		assertEquals("E:/>", ((OutputEntry) c.lines.elementAt(0)).getPath());
		}
	@Test
	public void colourNamesAndNumbers() throws Exception
		{
		InputCanvas c = start();
		run(c, "bcolor RED");
		// fcolor also takes a decimal number: 65280 is 0x00ff00.
		run(c, "fcolor 65280");
		assertEquals(0xff0000, c.backgroundColor);
		assertEquals(0x00ff00, c.foregroundColor);
		// An unknown name gives black behind and white in front.
		run(c, "bcolor mauve");
		run(c, "fcolor mauve");
		assertEquals(0x000000, c.backgroundColor);
		assertEquals(0xffffff, c.foregroundColor);
		}
	@Test
	public void timeAndDatePrintNow() throws Exception
		{
		InputCanvas c = start();
		java.text.SimpleDateFormat format = new java.text.SimpleDateFormat("EEE MMM dd HH:mm:ss zzz yyyy", java.util.Locale.US);
		for( String command : new String[] { "time", "date" } )
			assertTrue(Math.abs(format.parse(run(c, command)).getTime() - System.currentTimeMillis()) < 60000);
		}
	@Test
	public void helpListsTheCommands() throws Exception
		{
		InputCanvas c = start();
		String help = run(c, "?");
		assertTrue(help.startsWith("DROS 0.5\n") && help.contains("Commands:\ncd:"));
		// help and about give the same text as ?.
		assertEquals(help, run(c, "help"));
		assertEquals(help, run(c, "about"));
		}
	@Test
	public void aDriveNameChangesDrive() throws Exception
		{
		at("sub").mkdir();
		InputCanvas c = start();
		run(c, "cd sub");
		assertEquals("E:/sub/", Shell.getCurrentPath());
		// Naming a drive goes to its root and updates the prompt.
		run(c, "e:");
		assertEquals("E:/", Shell.getCurrentPath());
		assertEquals("E:/>", ((OutputEntry) c.lines.lastElement()).getPath());
		}
	@Test
	public void batFileRunsItsLines() throws Exception
		{
		file("a.txt", "hi");
		file("t.bat", "mkdir b1\ncls\npf a.txt");
		InputCanvas c = start();
		// The bat file's lines run in order, and their output is collected in the entry of the
		// line that ran it.
		assertEquals("\nhi\n", run(c, "t.bat"));
		assertTrue(at("b1").isDirectory());
		}
	@Test
	public void dialHandsTelToTheHost() throws Exception
		{
		Vector<String> seen = new Vector<String>();
		// The host's Message listener sees the request that dial hands on, which contains the tel:
		// URL.
		org.microemu.app.ui.Message.addListener((level, title, text, thrown) -> seen.add(text));
		InputCanvas c = start();
		assertEquals("", run(c, "dial 5551234"));
		Suite.waitFor(() -> seen.toString().contains("tel:5551234"), 5000);
		}
	@Test
	public void editOpensSavesAndGoesBack() throws Exception
		{
		file("old.txt", "kept\r\ntext");
		InputCanvas c = start();
		assertEquals("Successfully ran editor", run(c, "edit old.txt"));
		SourceEditorBox old = shown(SourceEditorBox.class);
		// CRLF line ends in the file show as plain \n in the editor.
		Suite.waitFor(() -> old.getString().equals("kept\ntext"), 5000);
		old.commandAction(old.backCommand, old);
		assertTrue(Suite.shows(c));
		run(c, "edit n.txt");
		SourceEditorBox box = shown(SourceEditorBox.class);
		// Opening a file that does not exist creates it at once, before any save.
		assertTrue(at("n.txt").exists());
		box.setString("hello\nworld");
		box.commandAction(box.saveCommand, box);
		Suite.waitFor(() -> Suite.current() instanceof Alert && "Saved".equals(((Alert) Suite.current()).getString()), 5000);
		assertEquals("hello\nworld", read(at("n.txt")));
		// A save that fails, or a file that can't be read, gives the error, not "Saved".
		at("n.txt").delete();
		// Replacing n.txt with a folder makes the next save fail.
		at("n.txt").mkdir();
		box.commandAction(box.saveCommand, box);
		Suite.waitFor(() -> Suite.current() instanceof Alert && !"Saved".equals(((Alert) Suite.current()).getString()), 5000);
		box.commandAction(box.backCommand, box);
		assertTrue(Suite.shows(c));
		at("dir").mkdir();
		run(c, "edit dir");
		// Editing a folder fails while reading, and the alert shows the IOException.
		Suite.waitFor(() -> Suite.current() instanceof Alert && ((Alert) Suite.current()).getString().startsWith("java.io.IOException"), 5000);
		}
	@Test
	public void withoutFileConnectionOnlyExitIsOffered() throws Exception
		{
		String version = System.getProperty("microedition.io.file.FileConnection.version");
		// The property is cleared only while DROS starts, then restored in finally, because the
		// other tests depend on it.
		System.clearProperty("microedition.io.file.FileConnection.version");
		InputCanvas c;
		try
			{
			c = start();
			}
		finally
			{
			System.setProperty("microedition.io.file.FileConnection.version", version);
			}
		assertTrue(((OutputEntry) c.lines.elementAt(1)).getPath().startsWith("Sorry but this phone is not supported."));
		// Exit is the only command offered.
		assertEquals(java.util.List.of(c.exitCommand), commands(c));
		c.needsRepaint = true;
		// needsRepaint forces a full paint into an offscreen 176x208 image, so painting without
		// file support is exercised too.
		c.paint(javax.microedition.lcdui.Image.createImage(176, 208).getGraphics());
		keys(c, KEY_NUM2, c.getKeyCode(FIRE));
		// Typing and FIRE leave the line empty.
		assertEquals("", label(c));
		c.commandAction(c.exitCommand, c);
		assertTrue(Suite.atList());
		}
	}
