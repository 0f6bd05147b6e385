package ch.dunes.ssh2;

import ch.dunes.util.security.FileHandlerAccessRights;
import ch.dunes.util.security.FileHandlerAccessRightsFactory;

import com.jcraft.jsch.Channel;
import com.jcraft.jsch.ChannelExec;
import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;
import com.jcraft.jsch.SftpException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.StringTokenizer;
import java.util.Vector;

import org.apache.log4j.Logger;

/**
 * A class to execute SSH commands and file related operations.
 */
public class SSH2Command extends AbstractSSH2 {
	/** Log4j-Logger */
	protected static Logger log = Logger.getLogger(SSH2Command.class);

	// ------------------------------------------------------------------------
	// Constants
	// ------------------------------------------------------------------------

	private static final String STATE_INIT = "init";
	private static final String STATE_RUNNING = "running";
	private static final String STATE_FINISHED = "finished";
	private static final String STATE_ERROR = "error";

	// ------------------------------------------------------------------------
	// Instance
	// ------------------------------------------------------------------------

	private ByteArrayOutputStream m_out;
	private ByteArrayOutputStream m_err;
	private String m_error;

	private ChannelExec m_channel;

	private int m_exitCode;

	private String cmd;

	private Charset encoding;

	/**
	 * @param host
	 * @param username
	 * @param password
	 */
	public SSH2Command(String host, String username, String password) {
		super(host, username, password);
		// -1 means no exit code is known yet; with no channel, getState reports this as init.
		this.m_exitCode = -1;
		this.encoding = Charset.defaultCharset();
	}

	/**
	 * @param host
	 * @param username
	 * @param password
	 * @param port
	 */
	public SSH2Command(String host, String username, String password, int port) {
		super(host, username, password, port);
		this.m_exitCode = -1;
		this.encoding = Charset.defaultCharset();
	}

	/**
	 * Set the encoding for stream operations. Default value is the system's
	 * default encoding as defined by
	 * {@link Charset#defaultCharset() java.nio.charset.Charset.defaultCharset()}.
	 * If the given value is <code>null</code> or empty the system's default
	 * encoding is applied.
	 *
	 * @param encoding
	 *            The encoding name. The output stream will be converted
	 *            to a string object with the given encoding.
	 */
	public void setEncoding(String encoding) {
		if (encoding == null || encoding.trim().length() == 0) {
			this.encoding = Charset.defaultCharset();
		} else {
			this.encoding = Charset.forName(encoding);
		}
	}

	/**
	 * Returns the name of the encoding used for stream operations.
	 *
	 * @return The encoding name. If the encoding has not been set, the name of
	 *         the system's default encoding will be returned.
	 */
	public String getEncoding() {
		return this.encoding.name();
	}

	/**
	 * @see AbstractSSH2#preConnect()
	 */
	@Override
	protected void preConnect() {
		// Fresh buffers on every connect, so output from an earlier connection is dropped.
		m_out = new ByteArrayOutputStream();
		m_err = new ByteArrayOutputStream();
		m_error = null;
	}

	/**
	 * @see AbstractSSH2#preDisconnect()
	 */
	@Override
	protected void preDisconnect() {
		if (m_channel != null) {
			// The exit code of a detached command must be taken before its channel is
			// disconnected, otherwise it is lost.
			refreshExitCode();
			m_channel.disconnect();
			m_channel = null;
		}
	}

	/**
	 * Takes over the exit code of an asynchronous command once it has ended.
	 */
	private void refreshExitCode() {
		// The exit status is only read once the channel has closed; until then m_exitCode keeps
		// its previous value.
		if (m_channel != null && m_channel.isClosed()) {
			m_exitCode = m_channel.getExitStatus();
		}
	}

	/**
	 * <b>Be careful!!!</b> In this implementation this command will wait until
	 * the running process terminates. For other implemenations see
	 * {@link #executeCommand(String, boolean)}.
	 *
	 * @param cmd
	 *            The UNIX like command e.g. 'ls -la ~'.
	 * @return The stdout stream as text.
	 * @throws JSchException
	 *             If any error occurs this exception will be thrown.
	 */
	public String executeCommand(String cmd) throws JSchException {
		return executeCommand(cmd, true);
	}

	/**
	 * Executes the given command. If the 'wait' parameter is set to
	 * <code>true</code> then this method is not coming back until the command
	 * has been ended, aborted or terminated for any reasons.
	 * 
	 * @param cmd
	 *            The UNIX like command e.g. 'ls -la ~'.
	 * @param wait
	 *            If set to <code>false</code> then this method does not wait
	 *            for the command to terminate, otherwise the method waits
	 *            until the command has been terminated.
	 * @return The stdout stream captured so far as text. If the waiting thread
	 *         is interrupted, <code>null</code> will be returned.
	 * @throws JSchException
	 *             If any error occurs this exception will be thrown.
	 */
	public String executeCommand(String cmd, boolean wait)
			throws JSchException {
		// Check the given connection.
		checkConnection();

		// Reset first so getState and getExitCode never report the previous command.
		m_exitCode = -1;

		// Only one command per instance may run at a time. A finished detached channel is released
		// just below.
		if (m_channel != null && !m_channel.isClosed()) {
			throw new IllegalStateException("Another command is running");
		}
		if (m_channel != null) {
			m_channel.disconnect();
			m_channel = null;
		}

		boolean detached = false;

		// Execute the command.
		try {
			// Open a channel for command execution.
			m_channel = (ChannelExec) getSession().openChannel("exec");

			// Set the command.
			m_channel.setCommand(cmd);

			// Set the error stream.
			m_err.reset();
			// The buffers are reused, so they are reset and hold only this command's output.
			m_channel.setErrStream(m_err);

			// Set the output stream.
			m_out.reset();
			m_channel.setOutputStream(m_out);

			// set x forwarding false to avoid staling DISPLAY
			m_channel.setXForwarding(false);

			// Connect to the session.
			m_channel.connect();

			// Leave the channel open while the command runs asynchronously.
			if (!wait) {
				// Keeps the finally block from disconnecting. The channel stays in m_channel for
				// getState, getExitCode and preDisconnect.
				detached = true;
				// Returns whatever stdout has arrived so far, which may be empty.
				return streamToString(m_out);
			}

			// Wait until the channel has been closed.
			while (!m_channel.isClosed() && wait) {
				try {
					// Polls for completion every 100 ms.
					Thread.sleep(100);
				} catch (InterruptedException e1) {
					if (m_channel != null) {
						try {
							// On interrupt the remote process is killed and null is returned. The
							// exit code stays -1.
							m_channel.sendSignal("KILL");
						} catch (Exception e) {
							log.warn("Unable to 'kill' ssh command : " + cmd, e);
						}
					}
					return null;
				}
			}

			m_exitCode = m_channel.getExitStatus();
			try {
				m_out.flush();
				m_err.flush();
			} catch (IOException e) {
			}

			// Disconnect
			m_channel.disconnect();
		} catch (JSchException e) {
			throw e;
		} finally {
			// Waited runs and failures always release and clear the channel, so the next call may
			// start a command.
			if (m_channel != null && !detached) {
				m_channel.disconnect();
				m_channel = null;
			}
		}

		// return converted stdout.
		return streamToString(m_out);
	}

	/**
	 * Converts a stream object to a string.
	 *
	 * @param stream
	 *            The stream, which should be converted to the string.
	 * @return The string representation of the stream, decoded with the
	 *         current encoding.
	 */
	private String streamToString(ByteArrayOutputStream stream) {
		try {
			// The encoding was already resolved to a Charset, so its name always maps back to a
			// supported encoding.
			return new String(stream.toByteArray(), getEncoding());
		} catch (UnsupportedEncodingException e) {
			throw new IllegalArgumentException("Unsupported encoding: "
					+ encoding, e);
		}
	}

	/**
	 * Executes the internal command without waiting for the end of the
	 * execution. This is some kind of async execution.
	 *
	 * @throws JSchException
	 *             If any error occurs this exception will be thrown.
	 */
	public void execute() throws JSchException {
		executeCommand(cmd, false);
	}

	/**
	 * In this implementation this command will wait until the running process
	 * terminates. For other implementations see
	 * {@link #executeCommand(String, boolean)}.
	 *
	 * @param file
	 *            The logfile, if <code>null</code>, no logging will happen.
	 * @throws JSchException
	 *             If any error occurs this exception will be thrown.
	 * @throws IOException
	 *             In most cases an IOException can occur, when the output has
	 *             been written to the logfile.
	 */
	public void executeAndLog(String file) throws JSchException, IOException {
		executeCommand(cmd, true);
		if (file != null) {
			FileOutputStream fos = new FileOutputStream(file);
			m_out.writeTo(fos);
			fos.flush();
			fos.close();
		}
	}

	/**
	 * Get the last output stream as decoded string. The encoding of the
	 * underlying channel can be changed by {@link #setEncoding(String)}.
	 *
	 * @return The last output as string.
	 */
	public String getOutput() {
		return streamToString(m_out);
	}

	/**
	 * Get the last error of the command.
	 *
	 * @return The last error message if one has been recorded, otherwise the
	 *         error stream as string.
	 */
	public String getError() {
		if (m_error != null) {
			return m_error;
		}
		return m_err.toString();
	}

	/**
	 * Get the state of the last command.
	 * 
	 * @return A human readable string, which indicates the state of the last command. The
	 *         possible values are
	 *         <ul>
	 *         <li>init - This is the state before the command has been
	 *         executed.</li>
	 *         <li>running - The command is currently running.</li>
	 *         <li>finished - The command has finished without any error.</li>
	 *         <li>error - The command has finished with an error.</li>
	 *         </ul>
	 */
	public String getState() {
		refreshExitCode();
		// Order matters: no channel and no code means init, 0 means finished, positive means
		// error, and -1 with a live channel means running.
		if (m_channel == null && m_exitCode == -1) {
			return STATE_INIT;
		}
		if (m_exitCode == 0) {
			return STATE_FINISHED;
		}
		if (m_exitCode > 0) {
			return STATE_ERROR;
		}
		if (m_channel != null) {
			return STATE_RUNNING;
		}
		return "unknwon";
	}

	/**
	 * @return The exit code of the last command, or <code>-1</code> if it is
	 *         not known.
	 */
	public int getExitCode() {
		refreshExitCode();
		return m_exitCode;
	}

	/** Gets the command executed. 
	 * @return the command.
	 */
	public String getCmd() {
		return cmd;
	}

	/** Sets the command to execute. 
	 * @param cmd the cmd to set
	 */
	public void setCmd(String cmd) {
		this.cmd = cmd;
	}

	/**
	 * Retrieves the file and directory entries of the specified directory.
	 * 
	 * @param base
	 *            The directory path.
	 * @return All file and directory entries are returned, prefixed with the
	 *         base directory. Therefore for example
	 * 
	 *         <pre>
	 * /home/user/fortest.txt
	 * /home/user/tmp/
	 * etc.
	 *         </pre>
	 * @throws JSchException
	 */
	public String[] listAll(String base) throws JSchException {
		// The type bits are 1 for files and 2 for directories; 1 + 2 selects both.
		return list(base, 1 + 2);
	}

	/**
	 * Retrieves the file entries of the specified directory.
	 * 
	 * @param base
	 *            The directory path.
	 * @return The file entries are returned, prefixed with the base directory.
	 *         Therefore for example
	 * 
	 *         <pre>
	 * /home/user/fortest.txt
	 * /home/user/more.txt
	 * etc.
	 *         </pre>
	 * @throws JSchException
	 */
	public String[] listFile(String base) throws JSchException {
		return list(base, 1);
	}

	/**
	 * Retrieves the directory entries of the specified directory.
	 * 
	 * @param base
	 *            The directory path.
	 * @return The directory entries are returned, prefixed with the base
	 *         directory. Therefore for example
	 * 
	 *         <pre>
	 * /home/user/tmp/
	 * etc.
	 *         </pre>
	 * @throws JSchException
	 */
	public String[] listDir(String base) throws JSchException {
		return list(base, 2);
	}

	/**
	 * Retrieves all file and directory entries, depending on the search
	 * pattern.
	 * 
	 * @param base
	 *            The directory path.
	 * @param pattern
	 *            The search pattern.
	 * @return All file and directory entries are returned, prefixed with the
	 *         base directory, depending on the search pattern. Therefore for
	 *         example
	 * 
	 *         <pre>
	 * /home/user
	 * /home/user/fortest.txt
	 * /home/user/tmp
	 * etc.
	 *         </pre>
	 * @throws JSchException
	 */
	public String[] findAll(String base, String pattern) throws JSchException {
		return find(base, pattern, 1 + 2);
	}

	/**
	 * Retrieves the file entries, depending on the search pattern.
	 * 
	 * @param base
	 *            The directory path.
	 * @param pattern
	 *            The search pattern.
	 * @return The file entries are returned, prefixed with the base directory,
	 *         depending on the search pattern. Therefore for example
	 * 
	 *         <pre>
	 * /home/user/fortest.txt
	 * etc.
	 *         </pre>
	 * @throws JSchException
	 */
	public String[] findFile(String base, String pattern) throws JSchException {
		return find(base, pattern, 1);
	}

	/**
	 * Retrieves the directory entries, depending on the search pattern.
	 * 
	 * @param base
	 *            The directory path.
	 * @param pattern
	 *            The search pattern.
	 * @return The directory entries are returned, prefixed with the base
	 *         directory, depending on the search pattern. Therefore for example
	 * 
	 *         <pre>
	 * /home/user
	 * /home/user/tmp
	 * etc.
	 *         </pre>
	 * @throws JSchException
	 */
	public String[] findDir(String base, String pattern) throws JSchException {
		return find(base, pattern, 2);
	}

	/**
	 * Retrieves all file and directory entries, depending on the search
	 * pattern.
	 * 
	 * @param base
	 *            The directory path.
	 * @param query
	 *            The search pattern.
	 * @param type
	 *            Specifies whether the returned entries should be files (
	 *            <code>1</code>), directories (<code>2</code>) or both
	 *            (<code>3</code>).
	 * @return The matching entries of the given type are returned, prefixed
	 *         with the base directory, depending on the search pattern.
	 *         Therefore for example
	 * 
	 *         <pre>
	 * /home/user
	 * /home/user/fortest.txt
	 * /home/user/tmp
	 * etc.
	 *         </pre>
	 * @throws JSchException
	 */
	public String[] find(String base, String query, int type)
			throws JSchException {
		// Do connect and disconnect autmatically.
		getSession();

		// Create the command.
		String command = null;
		String typeString = "";

		// Check the base directory and the query pattern.
		if (base == null) {
			throw new NullPointerException("base is null");
		}
		if (query == null) {
			throw new NullPointerException("query is null");
		}

		// Create the type string.
		if (type == 1) { // Files only.
			// A type other than 1, 2 or 3 leaves typeString empty and behaves like 3.
			typeString = "-type f";
		} else if (type == 2) { // Directories only.
			typeString = "-type d";
		} else if (type == 3) { // Don't care about the type.
			typeString = "";
		}

		// Create the command; single quotes inside the arguments are escaped for the shell.
		command = "find '" + base.replace("'", "'\\''") + "' " + typeString + " -name '"
				+ query.replace("'", "'\\''") + "'";

		// Let the command be executed.
		String result = executeCommand(command);

		// Tockenize the output.
		StringTokenizer tokenizer = new StringTokenizer(result, "\r\n");
		Vector all = new Vector();
		while (tokenizer.hasMoreElements()) {
			String val = tokenizer.nextToken();

			// Ignore toplevel output stream messages.
			if (val.toLowerCase().startsWith("find: ")) {
				continue;
			}

			all.add(val.trim());
		}

		// Create the return string.
		String[] ret = new String[all.size()];
		all.toArray(ret);

		return ret;
	}

	/**
	 * Retrieves the entries of the given type.
	 * 
	 * @param base
	 *            The directory path.
	 * @param type
	 *            The type of entry, like file, directory, all...
	 * @return All the given directory's entries are returned, prefixed with the
	 *         base directory, depending on the type. Therefore for example
	 * 
	 *         <pre>
	 * /home/user/fortest.txt
	 * /home/user/tmp/
	 * etc.
	 *         </pre>
	 * @throws JSchException
	 */
	private String[] list(String base, int type) throws JSchException {
		// Do connect and disconnect autmatically.
		getSession();

		// Create the command.
		String command = null;

		// Check the base directory and add a slash, if necessary.
		if (!base.endsWith("/")) {
			// The trailing slash lets base + val form a path, e.g. "/home/user" + "tmp/" gives
			// "/home/user/tmp/".
			base += "/";
		}

		// Create the command; single quotes inside the path are escaped for the shell.
		command = "ls -1p '" + base.replace("'", "'\\''") + "'";

		// Let the command be executed.
		String result = executeCommand(command);

		// Tockenize the output.
		StringTokenizer tokenizer = new StringTokenizer(result, "\r\n");
		Vector all = new Vector(tokenizer.countTokens());
		while (tokenizer.hasMoreElements()) {
			String val = tokenizer.nextToken();

			// Directories keep their trailing "/". Names ending in "@", "=", "|" or "/" are never
			// reported as files.
			String fileName = null;

			// Ignore unwanted entries.
			if (val.endsWith("/") && (type & 2) > 0) {
				fileName = base + val;
			} else if (!val.endsWith("@")
					&& !val.endsWith("=")
					&& !val.endsWith("|")
					&& !val.endsWith("/") && ((type & 1) > 0)) {
				fileName = base + val;
			}

			if (fileName != null) {
				all.add(fileName);
			}
		}

		// Create the return string.
		String[] ret = new String[all.size()];
		all.toArray(ret);

		return ret;
	}

	/**
	 * Puts a local file to a remote host via sftp.
	 *
	 * @param localFile
	 *            is the absolute path to the local file.
	 * @param remoteFile
	 *            is the absolute path to the destination file.
	 * @return Less than zero if the file has not been copied.
	 */
	public int putFile(String localFile, String remoteFile) {
		// Initialize the return code.
		int result = 0;

		// Create the channelSftp variable here and initialize it to null.
		ChannelSftp channelSftp = null;

		// Do some checks on the given values.
		if (remoteFile == null || remoteFile.trim().length() == 0) {
			// Blank paths are rejected as well as null, both with NullPointerException.
			throw new NullPointerException("Remote file cannot be 'null'");
		}
		if (localFile == null || localFile.trim().length() == 0) {
			throw new NullPointerException("Local file cannot be 'null'");
		}

		// Test read rights on the local file.
		if (!FileHandlerAccessRightsFactory.getDefaultFileHandlerAccessRights()
				.hasRights(new File(localFile), FileHandlerAccessRights.Rights.read)) {
			throw new RuntimeException("Permission denied on file '" + localFile
					+ "' , read not allowed");
		}

		// OVERWRITE replaces an existing remote file.
		int mode = ChannelSftp.OVERWRITE;

		try {
			// Open a new channel.
			Session session = getSession();
			Channel channel = session.openChannel("sftp");
			channel.connect();
			channelSftp = (ChannelSftp) channel;

			// Upload the file.
			channelSftp.put(localFile, remoteFile, mode);
		} catch (JSchException e) {
			log.debug("Error while executiong SSH putFile command! Reason: "
					+ e.getMessage());
			m_error = e.getMessage();
			// Failures are not thrown. The message goes to m_error and the caller gets -1.
			result = -1;
		} catch (SftpException e) {
			log.debug("Error while executiong SSH putFile command! Reason: "
					+ e.getMessage());
			m_error = e.getMessage();
			result = -1;
		} catch (Exception e) {
			log.debug("Error while executiong SSH putFile command! Reason: "
					+ e.getMessage());
			m_error = e.getMessage();
			result = -1;
		}
		finally {
			// Channel and session are closed even on success, so each putFile runs on its own
			// connection.
			try {
				if (channelSftp != null) {
					// Close the channel.
					channelSftp.disconnect();
				}
			} catch (Exception e) {
				log.debug("Unexpected exception while closing channel!", e);
			}

			// Disconnect.
			disconnect();
		}

		return result;
	}

	/**
	 * Gets a file from a remote host to the local file via scp.
	 * 
	 * @param remoteFile
	 *            is the absolute path to the remote file.
	 * @param localFile
	 *            is the absolute path to the destination file or directory.
	 * @return Less than zero if the file has not been copied.
	 */
	public int getFile(String remoteFile, String localFile) {
		// Initialize the return code.
		int result = 0;

		// Create the stream and channel variables here and initialize them to null.
		FileOutputStream fos = null;
		Channel channel = null;

		// Do some checks on the given values.
		if (remoteFile == null || remoteFile.trim().length() == 0) {
			throw new NullPointerException("Remote file cannot be 'null'");
		}
		if (localFile == null || localFile.trim().length() == 0) {
			throw new NullPointerException("Local file cannot be 'null'");
		}

		// Test write rights to the destination folder.
		File dir;
		// If localFile is a directory, the file is written inside it under the name the remote
		// sends. Otherwise it is written to localFile, and its parent needs the write right.
		if (new File(localFile).isDirectory()) {
			dir = new File(localFile);
		} else {
			dir = new File(localFile).getParentFile();
		}
		if (!FileHandlerAccessRightsFactory.getDefaultFileHandlerAccessRights()
				.hasRights(dir, FileHandlerAccessRights.Rights.write)) {
			throw new RuntimeException("Permission denied on directory '"
					+ dir.getAbsolutePath() + "' , write not allowed");
		}

		try {
			// Cleared so the result check below only sees errors from this transfer.
			m_error = null;
			// If this command goes to a directory, append a separator.
			String prefix = null;
			if (new File(localFile).isDirectory()) {
				prefix = localFile + File.separator;
			}

			// Create the command.
			Session session = getSession();
			// scp -f runs the remote side as the sender.
			String command = "scp -f '" + remoteFile.replace("'", "'\\''") + "'";

			channel = session.openChannel("exec");
			((ChannelExec) channel).setCommand(command);

			// get I/O streams for remote scp
			OutputStream out = channel.getOutputStream();
			InputStream in = channel.getInputStream();

			channel.connect();
			byte[] buf = new byte[1024];

			// send '\0'
			buf[0] = 0;
			// A single zero byte tells the sender to start.
			out.write(buf, 0, 1);
			out.flush();

			while (true) {
				int c = checkAck(in);
				// Only 'C', a header "C<mode> <size> <name>\n", continues. A remote error byte
				// sets m_error and yields -1 or -2. End of stream sets no message and ends with 0.
				if (c != 'C') {
					// An error signalled by the remote scp (e.g. a missing file) fails the copy.
					result = (c < 0 && m_error != null) ? c : 0;
					break;
				}

				// read '0644 '
				in.read(buf, 0, 5);

				// Skips the 5 mode bytes such as "0644 ", then parses decimal digits up to the
				// space, e.g. "1234 " gives 1234.
				int filesize = 0;
				while (true) {
					in.read(buf, 0, 1);
					if (buf[0] == ' ')
						break;
					filesize = filesize * 10 + (buf[0] - '0');
				}

				String file = null;
				// The name is read byte by byte up to the newline and decoded with the platform
				// charset.
				for (int i = 0;; i++) {
					in.read(buf, i, 1);
					if (buf[i] == (byte) 0x0a) {
						file = new String(buf, 0, i);
						break;
					}
				}

				// The remote name is only used when writing into a directory, so it must be a
				// single plain name. Otherwise it is ignored.
				if (prefix != null && !isPlainFileName(file)) {
					throw new IOException("Invalid file name received: " + file);
				}

				// Acknowledges the header so the sender starts the content.
				buf[0] = 0;
				out.write(buf, 0, 1);
				out.flush();

				// read a content of lfile
				fos = new FileOutputStream(prefix == null ? localFile : prefix
						+ file);
				// Never reads more than the remaining size, so the status byte after the content
				// is not consumed as data.
				int len;
				while (true) {
					if (buf.length < filesize)
						len = buf.length;
					else
						len = filesize;
					len = in.read(buf, 0, len);
					if (len < 0)
						break;
					fos.write(buf, 0, len);
					filesize -= len;
					if (filesize == 0)
						break;
				}
				fos.close();

				// After the content the sender sends a status byte. Anything but 0 ends the loop
				// with that code.
				int ret = checkAck(in);
				if (ret != 0) {
					result = ret;
					break;
				}

				// Acknowledges the file so the sender sends the next header or ends.
				buf[0] = 0;
				out.write(buf, 0, 1);
				out.flush();
			}
		} catch (Exception e) {
			log.debug("Error while executiong SSH getFile command! Reason: "
					+ e.getMessage());
			m_error = e.getMessage();
			result = -1;
		}
		finally {
			try {
				if (channel != null) {
					// Close the channel.
					channel.disconnect();
				}
			} catch (Exception e) {
				log.debug("Unexpected exception while closing channel!", e);
			}
			try {
				if (fos != null) {
					fos.close();
				}
			} catch (Exception e) {
				log.debug("Unexpected exception while closing channel!", e);
			}

			// Disconnect.
			disconnect();
		}

		return result;
	}

	/**
	 * Checks that the given name denotes a single entry inside a directory.
	 *
	 * @param name
	 *            The file name.
	 * @return <code>true</code> if the name contains no path elements.
	 */
	private static boolean isPlainFileName(String name) {
		// Rejects empty names, "." and "..", any separator and NUL, so prefix + name stays a
		// direct child of the directory.
		return name != null && name.length() > 0 && !name.equals(".")
				&& !name.equals("..") && name.indexOf('/') < 0
				&& name.indexOf('\\') < 0
				&& name.indexOf(File.separatorChar) < 0
				&& name.indexOf('\0') < 0;
	}

	/**
	 * Checks the acknowledgement.
	 * 
	 * @param in
	 *            The input stream.
	 * 
	 * @return Returns an integer value depending on the rc value from the
	 *         ACK-operation.
	 * @throws IOException
	 *             Throws an exception from the read-operation.
	 */
	private int checkAck(InputStream in) throws IOException {
		int b = in.read();
		// b may be 0 for success,
		// 1 for error,
		// 2 for fatal error,
		// -1
		if (b == 0)
			return b;
		if (b == -1)
			return b;

		// The message runs up to the newline and is kept in m_error for getError.
		if (b == 1 || b == 2) {
			StringBuffer sb = new StringBuffer();
			int c;
			do {
				c = in.read();
				sb.append((char) c);
			} while (c != '\n');
			if (b == 1) { // error
				m_error = sb.toString();
				return -1;
			}
			if (b == 2) { // fatal error
				m_error = sb.toString();
				return -2;
			}
		}
		// Any other byte, e.g. 'C', is returned unchanged for the caller to interpret.
		return b;
	}

	/**
	 * Main entry point for a simple command execution.
	 * 
	 * @param args
	 *            The connection as <code>username:password@host</code>
	 *            followed by the command to execute.
	 */
	public static void main(String[] args) {
		String username = null;
		String password = null;
		String host = null;
		String cmd = null;
		try {
			String uname = args[0];
			// The split uses the first ':' and the first '@', e.g. "u:p@h" gives user u, password
			// p, host h. A password containing '@' cannot be given this way.
			int index2p = uname.indexOf(':');
			int indexAt = uname.indexOf('@');

			if (index2p != -1 && indexAt != -1) {
				username = uname.substring(0, index2p);
				password = uname.substring(index2p + 1, indexAt);
				host = uname.substring(indexAt + 1);
			}

			cmd = args[1];

		} catch (Exception e) {
		}

		// Any parse failure, including missing arguments, leaves the credentials null and prints
		// the usage.
		if (username == null || password == null || host == null) {
			System.out.println("usage : [username:password@host] [cmd]");
			System.exit(-1);
		}

		SSH2Command command = new SSH2Command(host, username, password);
		try {
			command.executeCommand(cmd, true);
			System.out.println(command.getOutput());
			System.err.println(command.getError());
			command.disconnect();
		} catch (JSchException e) {
			System.err.println("Error : " + e.getMessage());
			e.printStackTrace();
		}
	}
}
