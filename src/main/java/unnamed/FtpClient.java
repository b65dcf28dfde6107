package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Timer;

import javax.microedition.io.Connector;
import javax.microedition.io.SocketConnection;
import javax.microedition.io.file.FileConnection;

import calrarel.CalraRel;
import calrarel.io.FakeConnector;

public class FtpClient implements CommandHandler{
	static{
		CalraRel.classLoaded("f");
	}

	public static void staticClinitSuperClone() {
		CalraRel.classLoaded("f");
	}public static void staticSuperCleaningRoutine() {
	}
	/**
	 * Max number of connection retries.
	 */
	final int retries = 0;

	final int typeCode = 1;

	/**
	 * Transfer Mode: 0 = ASCII, 1 = binary.
	 */
	protected int transferMode = 0;

	/**
	 *  Timeout in milliseconds.
	 */
	protected int timeout = 60000;

	/**
	 * Control DataInputStream.
	 */
	protected DataInputStream controlIn;

	/**
	 * Set while a command is being executed.
	 */
	private boolean busy;

	/**
	 * Control DataOutputStream.
	 */
	protected DataOutputStream controlOut;

	/**
	 * Socket for control connection with server.
	 */
	protected SocketConnection controlSocket;

	/**
	 * Socket for data connection with server.
	 */
	protected SocketConnection dataSocket;

	/**
	 * Messages collected while logging in.
	 */
	protected String loginMessage = "";

	protected String lastReply;

	/**
	 * Buffered string object.
	 */
	private StringBuffer output = new StringBuffer();

	private boolean useLongList = false;

	/**
	 * Set after connecting, until the user name has been accepted.
	 */
	private boolean connected = false;

	/**
	 * Flag to indicate ready for login.
	 */
	private boolean loginPending = false;

	/**
	 * Application object.
	 */
	private Shell app = null;

	private boolean aborted = false;

	static boolean isBusy(FtpClient client) {
		return client.busy;
	}

	public void cancel() {
		aborted = true;
	}

	Timer keepAliveTimer = new Timer();

	/**
	 * Creates an FTP client and connects to the given host.
	 * 
	 * @param app
	 *            Application object.
	 * @param hostname
	 *            Host, optionally followed by ":port".
	 * @throws Exception
	 *             If connection wasn't successful.
	 */
	public FtpClient(final Shell app, final String hostname) throws Exception {
		this.app = app;
		String[] cmdparm = StringUtil.split(hostname, ':');

		try {
			if (cmdparm.length == 1) {
				this.connect(hostname, 0);
			} else {
				this.connect(cmdparm[0], Integer.parseInt(cmdparm[1]));
			}
		} catch (Exception ex) {
			// no session is made, so its keep-alive timer ends here
			keepAliveTimer.cancel();
			throw ex;
		}
	}

	public FtpClient(final Shell app) {
		this.app = app;
	}

	/**
	 * Closes data socket.
	 * 
	 * @throws IOException
	 *             If data socket can't be closed.
	 */
	private void closeDataSocket() throws IOException {
		if (dataSocket != null) {
			dataSocket.close();
			dataSocket = null;
		}
	}

	/**
	 * Checks for the desired response from server after executing a command.
	 * 
	 * @param expectedReply
	 *            Reply sent by the FTP server upon executing last command.
	 * @return <code>true</code> if the reply starts with expectedReply,
	 *         <code>false</code> otherwise.
	 * @throws IOException
	 *             I/O Error.
	 */
	public boolean expectReply(final String expectedReply) throws IOException {
		if (expectedReply.length() == 4) {
			lastReply = readReply();
			appendOutput(lastReply);
			if (lastReply != null && lastReply.startsWith(expectedReply)) {
				return true;
			} else {
				return false;
			}
		} else {
			lastReply = "";
			String r = expectedReply + "-";
			String reply;
			do {
				reply = readReply();
				appendOutput(reply);
				if (reply == null) {
					break;
				}
				lastReply += reply;
			} while (reply.startsWith(r));
			if (reply != null && reply.startsWith(expectedReply)) {
				return true;
			} else {
				return false;
			}
		}
	}

	/**
	 * Aborts the current data transfer.
	 * 
	 * @return <code>true</code> if transfer was aborted successfully,
	 *         <code>false</code> otherwise.
	 * @throws IOException
	 *             if an I/O Error occurs.
	 */

	public boolean abortTransfer() throws IOException {
		sendCommand("ABOR");
		expectReply("426");
		return expectReply("226");
	}

	/**
	 * Downloads a file from server via the data connection.
	 * 
	 * @param remoteFileName
	 *            File name to be downloaded.
	 */
	public boolean downloadFile(final String remoteFileName) throws Exception {
		boolean retValue = false;
		DataInputStream dataIn=null;
		DataOutputStream dataOut = null;
		FileConnection fc = null;
		try {
			// passive command
			openPassiveConnection();
			if (dataSocket == null) {
				return retValue;
			}
			if (remoteFileName != null && !remoteFileName.equals("")) {
				// RETR command
				sendCommand("RETR " + remoteFileName);
				if (expectReply("150") || lastReply.startsWith("125")) {

					dataIn = dataSocket.openDataInputStream();
					String name = "file:///"
							+ app.getCurrentPath()
							+ remoteFileName;
					fc = (FileConnection) FakeConnector
							.open(name, Connector.READ_WRITE);
					if (!fc.exists()) {
						// Create a file
						fc.create();
					} else {
						fc.truncate(0);
					}
					dataOut = fc.openDataOutputStream();
					int c = 0;
					int count = 0;
					while ((c = dataIn.read()) != -1 && !aborted) {
						if (transferMode != 0) {
							dataOut.write(c);
						} else {
							if ((char) c == '\r')
								continue;
							dataOut.write((char) c);
						}
						count++;
						if (count % 10000 == 0) {
							app.view.printLine(".");
						}
					}
					dataIn.close();
					dataOut.flush();
					dataOut.close();
					if (!aborted) {
						retValue = expectReply("226");
					} else {
						abortTransfer();
					}
				}
			}
		} catch (Exception ex) {
			if (!aborted) {
				throw ex;
			}
		} finally {
			closeDataSocket();
			aborted = false;
			if(dataIn!=null){
				dataIn.close();
			}
			if(fc!=null){
				fc.close();
			}
		}
		return retValue;
	}

	/**
	 * Returns the collected output without its last line break and clears it.
	 * 
	 * @return Collected output.
	 */
	public String getOutput() {
		try {
			String r = output.toString();
			int idx = r.lastIndexOf('\n');
			if (idx > 0) {
				return r.substring(0, idx);
			} else {
				return r;
			}
		} catch (Exception e) {
			return "";
		} finally {
			clearOutput();

		}
	}

	private String getHelpText() {
		StringBuffer help = new StringBuffer();
		help.append("DROS " + DROS.getVersion());
		help.append("\n(c)Example Soft 2005,2006");
		help.append("\nFTP Commands:\n");
		help.append("open:   Open site\n");
		help.append("user:   User name\n");
		help.append("pass:   Password\n");
		help.append("cd:   Change directory\n");
		help.append("get: Get file\n");
		help.append("put: Put file\n");
		help.append("rename: rename file/dir\n");
		help.append("site: Remote command\n");
		help.append("dir <path>:  List directory\n");
		help.append("dirf <path>:  Full directory list\n");
		help.append("del:  Delete file/dir\n");
		help.append("deldir: Delete directory/dir\n");
		help.append("mkdir: Make directory\n");
		help.append("ascii:  Text mode\n");
		help.append("binary:  Binary mode\n");
		help.append("cls: Clear screen\n");
		help.append("?: Help");
		return help.toString();
	}

	/**
	 * Lists the files of a remote directory into the output.
	 * 
	 * @param path
	 *            Directory to list; empty for the current one.
	 * @param longlist
	 *            Whether LIST is used instead of NLST.
	 * @throws Exception
	 *             Exception
	 */
	public boolean listDirectory(final String path,
			final boolean longlist) throws Exception {
		boolean retValue = false;
		boolean needRestore=false;
		try {
			// listing is read in ASCII mode
			if (transferMode != 0) {
				needRestore = true;
				setTransferType("A");
				clearOutput();
			}
			openPassiveConnection();
			if (dataSocket != null) {
				String params = useLongList ? "LIST -al" : "LIST";
				if (!longlist)
					params = "NLST";

				if (path != null && !path.equals("")) {
					sendCommand(params + " " + path);
				} else {
					sendCommand(params);
				}
				if (expectReply("150") || lastReply.startsWith("125")) {

					DataInputStream input = dataSocket.openDataInputStream();
					int c = 0;
					StringBuffer buffer = new StringBuffer();

					String l = null;
					int idx = -1;

					while ((c = input.read()) != -1 && (!aborted)) {
						if ((char) c == '\n') {

							l = buffer.toString();
							// cut a long listing's line before the digits preceding the month name; a
							// name listing holds only names
							for (int i = 0; longlist && i < monthNames.length; i++) {
								if ((idx = l.indexOf(" " + monthNames[i] + " ")) > -1) {
									while (l.charAt(idx--) == ' ') {
										;
									}
									while (Character.isDigit((l.charAt(idx--)))) {
										;
									}
									l = l.substring(idx - 1);
									break;
								}
							}
							appendOutput(l);
							buffer.setLength(0);
						} else if ((char) c == '\r') {
							continue;
						} else {
							buffer.append((char) c);
						}
					}
					input.close();
					if (!aborted) {
						retValue = expectReply("226");
					} else {
						abortTransfer();
					}
				}
			}
			if (needRestore)
				setTransferType("I");
		} catch (Exception ex) {
			if (!aborted) {
				throw ex;
			}
		} finally {
			closeDataSocket();
			aborted = false;
		}
		return retValue;
	}

	final String[] monthNames = new String[] { "Jan", "Feb", "Mar", "Apr",
			"May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec" };

	/**
	 * Lists the files of the current remote directory into the output.
	 * 
	 * @param longlist
	 *            Whether LIST is used instead of NLST.
	 * @throws Exception
	 *             Exception
	 */
	public boolean listCurrentDirectory(final boolean longlist)
			throws Exception {
		return listDirectory("", longlist);
	}

	protected void appendOutput(String line) {
		line = line.trim();
		if (line.length() > 0)
			output.append(line).append('\n');
	}

	/**
	 * Logs out current user. Sends QUIT to the FTP server.
	 * 
	 * @return <code>true</code> if QUIT was successful,
	 *         <code>false</code> otherwise.
	 * @throws IOException
	 */
	public boolean quit() throws IOException {
		sendCommand("QUIT");
		return expectReply("221");
	}

	/**
	 * Opens a passive connection.
	 * 
	 * @throws IOException
	 *             I/O Exception
	 */
	protected void openPassiveConnection() throws IOException {
		sendCommand("PASV");
		if (expectReply("227")) {
			// finds port inside brackets
			int firstIndex = lastReply.indexOf('(');
			int lastIndex = lastReply.indexOf(')');
			String ip = lastReply.substring(firstIndex + 1, lastIndex);
			String[] ipAsArray = StringUtil.split(ip, ',');
			firstIndex = 0;
			String host = ipAsArray[firstIndex++] + "." + ipAsArray[firstIndex++]
					+ "." + ipAsArray[firstIndex++] + "." + ipAsArray[firstIndex++];
			int port = (Integer.parseInt(ipAsArray[firstIndex++]) << 8)
					+ Integer.parseInt(ipAsArray[firstIndex]);
			host = "socket://" + host + ":" + port;
			dataSocket = (SocketConnection) FakeConnector
					.open(host, Connector.READ_WRITE, true);
		}
	}

	/**
	 * Connects to the control port of the FTP server and sets
	 * <code>connected</code> to true as well.
	 * 
	 * @param hostname
	 *            Host to connect to.
	 * @param port
	 *            port : if 0 then use default 21.
	 */
	public void connect(String hostname, int port) throws IOException {
		if (port == 0) {
			port = 21;
		}
		String url = "socket://" + hostname + ":" + port;
		controlSocket = (SocketConnection) FakeConnector.open(url,
				Connector.READ_WRITE, true);
		controlIn = controlSocket.openDataInputStream();
		controlOut = controlSocket.openDataOutputStream();

		while (expectReply("220-")) {
			; // get to end
		}
		connected = true;
		appendOutput("User:");
	}

	/**
	 * Sends password to FTP server's control port and reads the reply.
	 * 
	 * @param password
	 *            Password to login to the ftp server.
	 * @return <code>true</code> if login was successful, <code>false</code> otherwise.
	 * @throws IOException
	 */
	public boolean sendPassword(final String password) throws IOException {

		sendCommandWithArg("PASS", (password.length() == 0 ? "anonymous@localhost" : password));
		if (expectReply("230-")) {
			do {
				loginMessage += lastReply;
			} while (expectReply("230-"));
			return lastReply.startsWith("230");
		} else {
			return lastReply.startsWith("230");
		}
	}

	/**
	 * Uploads a file to server via the data connection.
	 * 
	 * @param remoteFileName
	 *            File name to be uploaded.
	 * @throws Exception
	 */
	public boolean uploadFile(final String remoteFileName) throws Exception {
		DataOutputStream dataOut =null;
		DataInputStream dataIn=null;
		FileConnection fc = null;
		boolean retValue = false;
		try {
			String name = "file:///"
					+ app.getCurrentPath()
					+ remoteFileName;
			fc = (FileConnection) FakeConnector
					.open(name, Connector.READ_WRITE);
			if (!fc.exists()) {
				return false;
			}
			// passive command
			openPassiveConnection();
			if (dataSocket == null) {
				return retValue;
			}
			if (remoteFileName != null && !remoteFileName.equals("")) {
				// STOR command
				sendCommand("STOR " + remoteFileName);
				if (!expectReply("150") && !lastReply.startsWith("125")) {
					return retValue;
				} else {
					dataOut = dataSocket.openDataOutputStream();
					dataIn = fc.openDataInputStream();
					int c = 0;
					int count = 0;
					while ((c = dataIn.read()) != -1 && !aborted) {
						if (transferMode != 0) {
							dataOut.write(c);
						} else {
							dataOut.write((char) c);
						}
						count++;
						if (count % 10000 == 0) {
							app.view.printLine(".");
						}
					}
					dataIn.close();
					dataOut.flush();
					dataOut.close();

					if (!aborted) {
						retValue = expectReply("226");
					} else {
						abortTransfer();
					}
				}
			}
		} catch (Exception ex) {
			if (!aborted) {
				throw ex;
			}
		} finally {
			closeDataSocket();
			aborted = false;
			if(dataOut!=null){
				dataOut.close();
			}
			if(fc!=null){
				fc.close();
			}
		}
		return retValue;
	}

	/**
	 * Returns the name of the current remote directory. Sends PWD to server's
	 * control port and reads the reply.
	 * 
	 * @return Current remote directory, <code>null</code> otherwise.
	 * @throws IOException
	 */
	public String printWorkingDirectory() throws IOException {

		sendCommand("PWD");
		if (expectReply("257")) {
			int index = lastReply.indexOf('\"');
			if (index > 0) {
				int lastIndex = lastReply.lastIndexOf('\"');
				String dirName = lastReply.substring(index - 1, lastIndex + 1)
						.trim();
				return dirName;
			} else {
				int firstIndex = 4;
				String dirName = lastReply.substring(firstIndex, lastReply
						.indexOf("is current directory"));
				return dirName;
			}
		} else {
			return null;
		}
	}

	/**
	 * Reads one line from the control connection, without its line end.
	 * 
	 * @return The line read.
	 * @throws IOException
	 *             I/O Error.
	 */
	private String readReply() throws IOException {
		StringBuffer sb = new StringBuffer();
		int c = 0;
		while ((c = controlIn.read()) != -1) {
			if ((char) c == '\r')
				continue;
			if ((char) c == '\n')
				break;
			sb.append((char) c);
		}
		return sb.toString();
	}

	/**
	 * Renames a remote file or directory using RNFR and RNTO.
	 * 
	 * @param path
	 *            old name
	 * @param newName
	 *            new name
	 * @throws IOException
	 */
	public boolean rename(String path, String newName) throws IOException {
		return (renameFrom(path) && renameTo(newName));
	}

	public void clearOutput() {
		output.setLength(0);
	}

	/**
	 * Deletes a file from the remote server.
	 * 
	 * @param path
	 *            File to be deleted.
	 * @throws IOException
	 *             If file can't be deleted from the server.
	 */
	public boolean deleteFile(final String path) throws IOException {
		sendCommand("DELE " + path);
		return expectReply("250");
	}

	/**
	 * Removes a remote directory.
	 */
	public boolean removeDirectory(final String path) throws IOException {
		sendCommand("RMD " + path);
		return expectReply("250");
	}

	/**
	 * Issues the RNFR command to the FTP server. This method should be used
	 * in conjunction with the renameTo(String) method.
	 * 
	 * @param path
	 *            File from which to rename.
	 * @throws IOException
	 *             If connection is lost.
	 */
	public boolean renameFrom(final String path) throws IOException {
		sendCommand("RNFR " + path);
		return expectReply("350");
	}

	/**
	 * Issues the RNTO command to the FTP server. This method should be used
	 * in conjunction with the renameFrom(String) method.
	 * 
	 * @param path
	 *            File to which to rename.
	 * @throws IOException
	 *             If connection is lost.
	 */
	public boolean renameTo(final String path) throws IOException {
		sendCommand("RNTO " + path);
		return expectReply("250");
	}

	/* (non-Javadoc)
	 * @see unnamed.CommandHandler#execute(java.lang.String)
	 */
	public String execute(final String prompt) {
		try {
			busy = true;
			if (connected) {
				if (sendUser(prompt)) { 
						connected = false;
						loginPending = true;
						appendOutput("password:");
				}
			} else if (loginPending) {
				if (sendPassword(prompt)) {
						loginPending = false;
						// Set to binary
						setTransferType("I");
						keepAliveTimer.schedule(new PollTask(this), 30 * 1000,
								30 * 1000);
					
				}

			}

			String[] cmdparms = StringUtil.split(prompt.trim(),' ');
			int idx = 0;
			// Remote commands
			if (cmdparms[idx].equalsIgnoreCase("dir")||cmdparms[idx].equalsIgnoreCase("ls")) {
					if (cmdparms.length > 1) {
						listDirectory(cmdparms[idx + 1], false);
					} else {
						listCurrentDirectory(false);
					}
			} else if (cmdparms[idx].equalsIgnoreCase("dirf")||cmdparms[idx].equalsIgnoreCase("lsf")) {
					if (cmdparms.length > 1) {
						listDirectory(cmdparms[idx + 1], true);
					} else {
						listCurrentDirectory(true);
					}
			} else {
				if (cmdparms.length > 1) {

					if (cmdparms[idx].equalsIgnoreCase("open")) {
							connect(cmdparms[idx + 1], 0);
					} else if (cmdparms[idx].equalsIgnoreCase("cd")) {
							changeDirectory(cmdparms[idx + 1]);
					} else if (cmdparms[idx].equalsIgnoreCase("user")) {
							sendUser(cmdparms[idx + 1]);		
					} else if (cmdparms[idx].equalsIgnoreCase("site")) {
							sendCommand("SITE " + prompt.trim().substring(5));
							expectReply("200");

					} else if (cmdparms[idx].equalsIgnoreCase("pass")) {
							sendPassword(cmdparms[idx + 1]);
					}

					else if (cmdparms[idx].equalsIgnoreCase("delete") ||cmdparms[idx].equalsIgnoreCase("del")) {
							deleteFile(cmdparms[idx + 1]);
					} else if (cmdparms[idx].equalsIgnoreCase("put")) {
							uploadFile(cmdparms[idx + 1]);
					} else if (cmdparms[idx].equalsIgnoreCase("get")) {
							downloadFile(cmdparms[idx + 1]);
					} else if (cmdparms[idx].equalsIgnoreCase("deldir")) {
							removeDirectory(cmdparms[idx + 1]);
					} else if (cmdparms[idx].equalsIgnoreCase("rename")
							&& cmdparms.length == 3) {
							rename(cmdparms[idx + 1],cmdparms[idx + 2]);
					}
				} else {
					if (cmdparms[idx].equalsIgnoreCase("bye")
							|| cmdparms[idx].equalsIgnoreCase("quit")) {
							quit();
							disconnect();
							app.clearFtpSession();
					} else if (cmdparms[idx].equalsIgnoreCase("help")
							|| cmdparms[idx].equalsIgnoreCase("?")) {
						return getHelpText();
					} else if (cmdparms[idx].equalsIgnoreCase("ascii")
							|| cmdparms[idx].equalsIgnoreCase("text")
							|| cmdparms[idx].equalsIgnoreCase("a")) {
							setTransferType("A");
					} else if (cmdparms[idx].equalsIgnoreCase("binary")
							|| cmdparms[idx].equalsIgnoreCase("bin")
							|| cmdparms[idx].equalsIgnoreCase("b")) {
							setTransferType("I");
					} else if (cmdparms[idx].equalsIgnoreCase("cls")) {
						return null;
					} else if (cmdparms[idx].equalsIgnoreCase("pwd")) {
						printWorkingDirectory();
					}
				}
			}
			String responses = output.toString();
			int idx2 = responses.lastIndexOf('\n');
			if (idx2 > 0) {
				return responses.substring(0, idx2);
			}
			return responses;
		} catch (Exception e) {
			e.printStackTrace();
			disconnect();
			app.clearFtpSession();
			return e.getMessage();
		} finally {
			busy = false;
			clearOutput();
		}
	}

	private void sendCommand(String command) throws IOException {
		sendCommandWithArg(command, "");
	}

	/**
	 * Sends data to server's control port and does not read the reply.
	 * 
	 * @param command
	 *            Command to be sent to the control port.
	 * @param parameters
	 *            Arguments of the command; empty for none.
	 * @throws IOException
	 *             I/O Error.
	 */
	private void sendCommandWithArg(String command, String parameters) throws IOException {
		if (parameters.length() > 0) {
			command += " " + parameters;
		}
		char[] comArray = command.toCharArray();

		for (int commChar = 0; commChar < comArray.length; commChar++) {
			controlOut.write(comArray[commChar]);
		}
		controlOut.write('\r');
		controlOut.write('\n');
		controlOut.flush();
	}

	/**
	 * Change remote directory to the specified directory.
	 *
	 * @param path Directory to change remote to.
	 * @throws IOException If failed to change remote directory to the specified
	 * 		directory.
	 */
	public boolean changeDirectory(final String path) throws IOException {
		sendCommand("CWD " + path);
		return expectReply("250");
	}

	/**
	 * Sets the Transfer type of the data channel.
	 * 
	 * @param code
	 *            Type of transfer A=ASCII or I=Binary.
	 * @return <code>true</code> if transfer type was set successfully,
	 *         <code>false</code> otherwise.
	 * @throws IOException
	 *             I/O Error
	 */
	public boolean setTransferType(final String code) throws IOException {
		sendCommand("TYPE " + code);
		boolean success=expectReply("200");
		if(success){
			if(code.equalsIgnoreCase("A")){
				transferMode=0;
			}else{
				transferMode=1;
			}
		}
		return success;
	}

	private void disconnect() {

		if (controlOut != null) {
			try {
				controlOut.close();
			} catch (Exception e) {
			}
		}
		if (controlIn != null) {
			try {
				controlIn.close();
			} catch (Exception e) {
			}
		}
		if (controlSocket != null) {
			try {
				controlSocket.close();
			} catch (Exception e) {
			}
		}
		// stop polling
		keepAliveTimer.cancel();

	}

	/**
	 * Sends user name to FTP server's control port and reads the reply.
	 * 
	 * @param username
	 *            Username to login to the ftp server.
	 * @return <code>true</code> if the server asks for a password,
	 *         <code>false</code> otherwise.
	 * @throws IOException
	 */
	public boolean sendUser(final String username) throws IOException {
		sendCommandWithArg("USER", (username.length() == 0 ? "anonymous" : username));
		return expectReply("331");
	}
}
