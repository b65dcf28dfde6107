/*
 * Runs the DROS console's ftp client against an Apache FtpServer on loopback with one user whose
 * home is target/ftp-home. Each command is typed through DrosTest.run, and the test checks both
 * the console text and the files on the server side. An anonymous Ftplet appends the name of every
 * command the server receives to a shared list, which the test reads to confirm SITE and the idle
 * PWD keep-alive. A second test connects to a port where nothing listens, and DrosTest's exit runs
 * after each test.
 */
package unnamed;

import static org.junit.Assert.*;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.DefaultFtplet;
import org.apache.ftpserver.ftplet.FtpRequest;
import org.apache.ftpserver.ftplet.FtpSession;
import org.apache.ftpserver.ftplet.FtpletResult;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.junit.Test;

import calrarel.Suite;

public class FtpTest
	{
	@org.junit.After
	public void exit()
		{
		new DrosTest().exit();
		}
	/**
	 * Binding to port 0 lets the system choose an unused port; the socket closes on return and
	 * only the number is kept, so nothing listens there unless the server is later started on it.
	 */
	static int freePort() throws IOException
		{
		try( ServerSocket socket = new ServerSocket(0) )
			{
			return socket.getLocalPort();
			}
		}
	@Test
	public void ftpSessionAgainstARealServer() throws Exception
		{
		File home = new File("target/ftp-home");
		// Each run starts from an empty home, so the final check of its entries is exact.
		DrosTest.clean(home);
		new File(home, "sub").mkdirs();
		new File(home, "old").mkdirs();
		Files.write(new File(home, "r.txt").toPath(), "one\r\ntwo".getBytes());
		// The 1234-byte and 5-byte files give lsf known sizes to find in its output.
		Files.write(new File(home, "sub/s.txt").toPath(), new byte[1234]);
		Files.write(new File(home, "sub/Mar.txt").toPath(), new byte[5]);
		int port = freePort();
		FtpServerFactory factory = new FtpServerFactory();
		ListenerFactory listener = new ListenerFactory();
		listener.setServerAddress("127.0.0.1");
		listener.setPort(port);
		factory.addListener("default", listener.createListener());
		BaseUser user = new BaseUser();
		user.setName("dros");
		user.setPassword("secret");
		user.setHomeDirectory(home.getAbsolutePath());
		user.setAuthorities(Collections.singletonList(new WritePermission()));
		factory.getUserManager().save(user);
		// Vector is synchronized: the ftplet adds to it from server threads while the test thread
		// reads and clears it.
		List<String> commands = new Vector<String>();
		factory.setFtplets(new java.util.HashMap<>(Collections.singletonMap("log", new DefaultFtplet()
			{
			public FtpletResult beforeCommand(FtpSession session, FtpRequest request)
				{
				commands.add(request.getCommand());
				return null;
				}
			})));
		FtpServer server = factory.createServer();
		server.start();
		try
			{
			Suite.boot();
			DrosTest.clean(Suite.root());
			InputCanvas c = DrosTest.start();
			// After the 220 greeting the client asks for the user name, and while in ftp mode the
			// prompt path is just '>'.
			assertTrue(DrosTest.run(c, "ftp 127.0.0.1:" + port).matches("220 .*\nUser:"));
			assertEquals(">", ((OutputEntry) c.lines.lastElement()).getPath());
			assertTrue(DrosTest.run(c, "dros").endsWith("\npassword:"));
			assertTrue(DrosTest.run(c, "secret").startsWith("230 "));
			String dir = DrosTest.run(c, "dir");
			assertTrue(dir.contains("\nr.txt\n") && dir.contains("\nsub\n") && dir.endsWith("200 Command TYPE okay."));
			// A name that starts with a month is listed as it is.
			String sub = DrosTest.run(c, "ls sub");
			assertTrue(sub.contains("\ns.txt\n") && sub.contains("\nMar.txt\n"));
			// r.txt holds one\r\ntwo, which is 3 + 2 + 3 = 8 bytes, so the size listing has a line
			// starting with 8.
			assertTrue(DrosTest.run(c, "dirf").contains("\n8 "));
			sub = DrosTest.run(c, "lsf sub");
			assertTrue(sub, sub.contains("\n1234 ") && sub.matches("(?s).*\n5 [^\n]* Mar\\.txt\n.*"));
			assertTrue(DrosTest.run(c, "site zone").startsWith("200 ") && commands.contains("SITE"));
			assertTrue(DrosTest.run(c, "cd sub").startsWith("250 "));
			assertTrue(DrosTest.run(c, "pwd").contains("\"/sub\""));
			DrosTest.run(c, "cd /");
			// Binary keeps the bytes; ascii drops the carriage returns.
			assertTrue(DrosTest.run(c, "get r.txt").endsWith("226 Transfer complete."));
			// A binary transfer keeps all 8 bytes; after ascii the same file comes back as 7
			// bytes, with a bare newline.
			assertEquals("one\r\ntwo", DrosTest.read(DrosTest.at("r.txt")));
			assertTrue(DrosTest.run(c, "ascii").startsWith("200 "));
			DrosTest.run(c, "get r.txt");
			assertEquals("one\ntwo", DrosTest.read(DrosTest.at("r.txt")));
			assertTrue(DrosTest.run(c, "binary").startsWith("200 "));
			DrosTest.file("up.txt", "up\r\n");
			assertTrue(DrosTest.run(c, "put up.txt").endsWith("226 Transfer complete."));
			assertEquals("up\r\n", DrosTest.read(new File(home, "up.txt")));
			// A missing local file sends nothing: no empty file there, and the replies below stay in step.
			DrosTest.run(c, "put nosuch.txt");
			DrosTest.run(c, "rename up.txt up2.txt");
			assertTrue(new File(home, "up2.txt").exists());
			assertTrue(DrosTest.run(c, "del up2.txt").startsWith("250 "));
			assertTrue(DrosTest.run(c, "deldir old").startsWith("250 "));
			// Only r.txt and sub remain: old and up2.txt were removed, and the failed put of
			// nosuch.txt created nothing.
			assertEquals("[r.txt, sub]", new java.util.TreeSet<String>(List.of(home.list())).toString());
			// Cancel stops a transfer under way.
			Files.write(new File(home, "big.bin").toPath(), new byte[3000000]);
			// The 3,000,000-byte download is cancelled as soon as the local copy has any bytes, so
			// it ends shorter than the source and the console's last reply is the ABOR one.
			String cancelled = DrosTest.submit(c, () -> {
				c.setCurrentLine("get big.bin");
				c.commandAction(c.enterCommand, c);
				Suite.waitFor(() -> DrosTest.at("big.bin").length() > 0, 5000);
				c.commandAction(c.cancelCommand, c);
			});
			assertTrue(cancelled.endsWith("\n226 ABOR command successful.") && DrosTest.at("big.bin").length() < 3000000);
			assertTrue(DrosTest.run(c, "?").contains("\nFTP Commands:\n"));
			DrosTest.run(c, "cls");
			// cls leaves a single entry in the console.
			assertEquals(1, c.lines.size());
			// Idle, the keep-alive task sends PWD (its first after 30 seconds).
			commands.clear();
			// Waiting up to 40 seconds covers the first keep-alive at 30 seconds, with some
			// margin.
			Suite.waitFor(() -> commands.contains("PWD"), 40000);
			assertTrue(DrosTest.run(c, "bye").startsWith("221 "));
			// bye ends the ftp session, and the prompt goes back to the local path.
			assertFalse(c.session.isFtpActive());
			assertEquals("E:/>", ((OutputEntry) c.lines.lastElement()).getPath());
			}
		finally
			{
			// This sits in finally, so a failed assertion still stops the server and frees its
			// port.
			server.stop();
			}
		}
	@Test
	public void ftpToAPortWhereNothingListensGivesItsMessage() throws Exception
		{
		InputCanvas c = DrosTest.start();
		// freePort's number has no listener, so the connect is refused, and the console stays out
		// of ftp mode with its local prompt.
		assertEquals("Connection refused", DrosTest.run(c, "ftp 127.0.0.1:" + freePort()));
		assertFalse(c.session.isFtpActive());
		assertEquals("E:/>", ((OutputEntry) c.lines.lastElement()).getPath());
		}
	}
