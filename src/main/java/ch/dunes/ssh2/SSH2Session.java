package ch.dunes.ssh2;

import ch.dunes.util.security.FileHandlerAccessRights;
import ch.dunes.util.security.FileHandlerAccessRightsFactory;

import com.jcraft.jsch.Channel;
import com.jcraft.jsch.ChannelExec;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.Vector;

import org.apache.log4j.Logger;

/**
 * This implement the SSH2Session. This allow you to execute ssh command like normal.
 * <br>You can also manipulate files like scp.
 *
 * <br><br><b>Example</b>
 * <pre>
 * SSH2Command command = new SSH2Command(args[0], args[1], args[2]);
 * try{
 * 	command.setCmd(args[3]);
 * 	command.executeAndLog(args[4]);
 * 	System.out.println(command.getOutput());
 * 	System.err.println(command.getError());
 * 	command.disconnect();
 * }catch(JSchException e){
 * 	System.err.println("Error : "+e.getMessage());
 * }
 * </pre>
 */
public class SSH2Session extends SSH2AbstractSession {
	protected static Logger log = Logger.getLogger(SSH2Session.class);

	/**
	 * Values returned by getState; a -1 exit code together with m_channel tells init from running.
	 */
	private static final String STATE_INIT = "init";
	private static final String STATE_RUNNING = "running";
	private static final String STATE_FINISHED = "finished";
	private static final String STATE_ERROR = "error";

	/**
	 * Replaced on every connect and reset before each command, so these buffers only hold the last
	 * command's output.
	 */
	private ByteArrayOutputStream m_out;
	private ByteArrayOutputStream m_err;
	/**
	 * An scp or exception message; while set, getError returns it instead of the captured stderr.
	 */
	private String m_error;
	private ChannelExec m_channel;
	
	/**
	 * -1 means no exit status is known yet: nothing run, still running, or not waited for.
	 */
	private int m_exitCode = -1;
	private String cmd;
	
	private boolean pty = false;
	private String ttype = "vt100";

	/**
	 * Created by putEnv on first use; every entry is sent with each later command.
	 */
	private Hashtable<String, String> env = null;
	
	private Charset encoding = Charset.defaultCharset();
	
	/**
	 * Creates a new SSH2Session.
	 * @param host the remote host to connect
	 * @param username the username on the remote host
	 */
	public SSH2Session(String host, String username) {
		super(host, username);
	}
	
	/**
	 * Creates a new SSH2Session.
	 * @param host the remote host to connect
	 * @param username the username on the remote host
	 * @param port the remote host port
	 */
	public SSH2Session(String host, String username, int port) {
		super(host, username, port);
	}
	
	/**
	 * Sets encoding to be used to encode remote command's output.
	 * @param encoding the encoding
	 */
	public void setEncoding(String encoding) {
		// Null or blank falls back to the platform default; an unknown name makes Charset.forName
		// throw and the old value stays.
		if (encoding == null || encoding.trim().length() == 0) {
			this.encoding = Charset.defaultCharset();
		} else {
			this.encoding = Charset.forName(encoding);
		}
	}
	
	/**
	 * Returns encoding to be used to encode remote command output
	 * @return encoding
	 */
	public String getEncoding() {
		return encoding.name();
	}

	/**
	 * New buffers per connection, so output from before a reconnect is gone, and m_error is
	 * cleared.
	 */
	@Override
	protected void preConnect() {
		// Clear streams
		m_out = new ByteArrayOutputStream();
		m_err = new ByteArrayOutputStream();
		m_error = null;
	}

	@Override
	protected void preDisconnect() {
	}

	/**
	 * Execute a ssh command and return output of the command.
	 * @param cmd the actual ssh command ('ls -al', etc)
	 * @return the output from the command
	 * @throws JSchException 
	 */
	public String executeCommand(String cmd) throws JSchException {
		return executeCommand(cmd, true);
	}
	
	/**
	 * Execute a ssh command. Wait for the command to finish if set so.
	 * @param cmd the actual ssh command ('ls -al', etc)
	 * @param wait wait for process to finish if 'true'
	 * @return the output from the command
	 * @throws JSchException
	 */
	public String executeCommand(String cmd, boolean wait) throws JSchException {
		// One command per session object at a time: a detached command that has ended is released
		// here, one still running makes this call fail with IllegalStateException.
		checkConnection();
		
		// Clear state
		m_exitCode = -1;
		
		// Release a channel whose command has already finished
		if(m_channel != null && m_channel.isClosed()){
			m_channel.disconnect();
			m_channel = null;
		}
		
		// Check is any command currently running
		if(m_channel != null){
			throw new IllegalStateException("Another command is running");
		}
		
		// Execute and get exit code
		boolean detached = false;
		// With wait false the channel stays open after return and m_channel keeps it, so getState
		// and getExitCode can pick up the exit status later; every other path, exceptions
		// included, disconnects in finally.
		try {			
			m_channel = (ChannelExec) getSession().openChannel("exec");
		    m_channel.setCommand(cmd);
		    
		    // Set pty
		    m_channel.setPty(pty);
		    // The terminal type is only sent when a PTY is requested.
		    if(pty){
		    	m_channel.setPtyType(ttype);
		    }
		    
		    // Set env. variables
		    if(env != null){
		    	for(Iterator<String> keys = env.keySet().iterator(); keys.hasNext();){
		    		String key = keys.next();
		    		m_channel.setEnv(key, env.get(key));
		    	}
		    }

		    // Setup streams
		    m_err.reset();
		    // Both buffers are reset before being attached, so the previous command's output is
		    // dropped.
		    m_channel.setErrStream(m_err);
		    m_out.reset();
		    m_channel.setOutputStream(m_out);
		    
		    // Don't forward X
		    m_channel.setXForwarding(false);
		    	    	    
		    m_channel.connect();
		    
		    // Wait for process to finish, unless told not to wait
		    while(!m_channel.isClosed() && wait){
				// Polls every 100 ms. On interrupt the remote process is sent KILL and the call
				// fails; finally then disconnects, since detached is still false.
				try{ Thread.sleep(100); }catch(InterruptedException ie1){
					
					// Kill the remote command
					if(m_channel != null){
						try{
							m_channel.sendSignal("KILL");
						} catch (Exception e){
							log.warn("Unable to 'kill' ssh command : "+ cmd, e);
						}
					}
					
					// Throws exception					
					throw new JSchException("Command interupted");
				}
			}

		    // Get exit code of command
		    m_exitCode = m_channel.getExitStatus();
		    
		    try{
		    	m_out.flush();
		    	m_err.flush();
		    } catch(IOException ioe3){
		    	log.debug("Unexpected exception while closing channel!", ioe3);
		    }

        // Keep the channel open while the command runs, unless waiting
        detached = !wait;
		    
		} catch (JSchException jsche1) {
			throw jsche1;
		} finally {	
			// Close channel
			if (m_channel != null && !detached) {
				m_channel.disconnect();
				m_channel = null;
			}
		}
		// When not waiting this holds only output received so far; getOutput shows more as the
		// command runs.
		return streamToString(m_out);
	}
	
	private String streamToString(ByteArrayOutputStream stream) {
		try {
			return new String(stream.toByteArray(), getEncoding());	
		} catch (UnsupportedEncodingException e) {
			throw new IllegalArgumentException("Unsupported encoding: "+encoding, e);
		}
	}

	// Escapes single quotes so the value can be placed inside a single-quoted shell string
	private static String escapeQuotes(String value) {
		// Closes the quote, adds an escaped quote and reopens: it's becomes it'\''s, so 'it'\''s'
		// reaches the shell as it's. String.valueOf turns null into the text "null".
		return String.valueOf(value).replace("'", "'\\''");
	}
	
	/**
	 * Executes this command
	 * @throws JSchException
	 */
	public void execute() throws JSchException {
		// Does not wait: returns once the remote command has started; poll getState or getExitCode
		// for the result.
		executeCommand(this.cmd, false);
	}

	/**
	 * Executes this command and log all outputs to the file designated.
	 * @param file the file to log the outputs.
	 * @throws JSchException
	 * @throws IOException
	 */
	public void executeAndLog(String file) throws JSchException, IOException {
		// Always waits, so the file gets the complete stdout; stderr is not written. The file is
		// overwritten, and a null file only runs the command.
		executeCommand(this.cmd, true);
		if(file != null){
			FileOutputStream fos = new FileOutputStream(file);
			m_out.writeTo(fos);
			fos.flush();
			fos.close();
		}
	}
	
	/**
	 * Get the output from the command.
	 * @return the output from the last command executed.
	 */
	public String getOutput(){
		return streamToString(m_out);
	}
	
	/**
	 * Get any error that occured.
	 * @return the error.
	 */
	public String getError(){
		if(m_error != null){
			return m_error;
		}else{
			return streamToString(m_err);
		}
	}
	
	/**
	 * Get the current state of the command.
	 * @return the state.
	 */
	public String getState(){
		// No channel and no exit code is init, 0 is finished, positive is error, an open channel
		// without exit code is running.
		refreshExitCode();
		if(m_channel == null && m_exitCode == -1){
			return STATE_INIT;
		}else{
			if(m_exitCode == 0){
				return STATE_FINISHED;
			}else if(m_exitCode > 0){
				return STATE_ERROR;			
			}else if(m_channel != null){
				return STATE_RUNNING;
			}
		}
		return "unknwon";
	}
	
	/**
	 * Get the exit code of the last executed command.
	 * @return the exit code.
	 */
	public int getExitCode(){
		refreshExitCode();
		return m_exitCode;
	}

	/**
	 * Takes over the exit code of an asynchronous command once it has ended.
	 */
	private void refreshExitCode(){
		// Only a closed channel has a final exit status; while the command runs m_exitCode stays
		// -1.
		if(m_channel != null && m_channel.isClosed()){
			m_exitCode = m_channel.getExitStatus();
		}
	}
		
	/**
	 * Get the command to execute.
	 * @return the command.
	 */
	public String getCmd() {
		return cmd;	
	}
		
	/**
	 * Set the command to execute.
	 * @param cmd the command to set.
	 */
	public void setCmd(String cmd) {
		this.cmd = cmd;
	}

	/**
	 * Get whether a PTY is required or not.
	 * @return true if a PTY is required
	 */
	public boolean getPty(){
		return this.pty;
	}
	
	/**
	 * Set PTY
	 * @param p PTY
	 */
	public void setPty(boolean p){
		this.pty = p;
	}
	
	/**
	 * Get the terminal type
	 * @return terminal type
	 */
	public String getPtyType(){
		return this.ttype;
	}
	
	/**
	 * Set the 'term' environment variable.
	 * @param ttype Varibale value
	 */
	public void setPtyType(String ttype){
		this.ttype = ttype;
	}
	
	/**
	 * Set an environment variable
	 * @param key variable name
	 * @param value variable value
	 */
	public void putEnv(String key, String value){
		if(env == null){
			env = new Hashtable<String, String>();
		}
		env.put(key, value);
	}
	
	/**
	 * List both folders and files in the specified base.
	 * @param base the base
	 * @return the base and sub dirs
	 * @throws JSchException
	 */
	public String[] listAll(String base) throws JSchException{
		// The type is a bit mask: 1 files, 2 directories, 3 both.
		return list(base, 3);
	}
	
	/**
	 * List only the files in the specified base.
	 * @param base the base
	 * @return the files in the base.
	 * @throws JSchException
	 */
	public String[] listFile(String base) throws JSchException{
		return list(base, 1);
	}
	

	/**
	 * List only the dir in the specified dir base.
	 * @param base the base
	 * @return the subdirs in the base.
	 * @throws JSchException
	 */
	public String[] listDir(String base) throws JSchException {
		return list(base, 2);
	}
	
	/**
	 * Find everything that match the query defined in the base. (Including all subdirs)
	 * @param base the base
	 * @param pattern the pattern
	 * @return String[] of matching files
	 * @throws JSchException
	 */
	public String[] findAll(String base, String pattern) throws JSchException{
		return find(base, pattern, 3);
	}
	
	/**
	 * Find all files that match the query defined in the base. (Includes all subdirs)
	 * @param base the base
	 * @param pattern the pattern
	 * @return String[] of matching files
	 * @throws JSchException
	 */
	public String[] findFile(String base, String pattern) throws JSchException {
		return find(base, pattern, 1);
	}
	
	/**
	 * Find all dirs that match the query defined in the base. (Includes all subdirs)
	 * @param base the base
	 * @param pattern the pattern
	 * @return String[] of matching dirs
	 * @throws JSchException
	 */
	public String[] findDir(String base, String pattern) throws JSchException {
		return find(base, pattern, 2);
	}
	
	/**
	 * Find all files or dirs that match the query defined in the base. (Includes all subdirs)
	 * @param base the base
	 * @param query the query
	 * @param type 1=files, 2=dirs, 3=files and dirs
	 * @return String[] of matching entries
	 * @throws JSchException 
	 */
	public String[] find(String base, String query, int type) throws JSchException{
	
		getSession();
		
		String command = null;
	
		String typeString = "";
		// Type 1 adds -type f, 2 adds -type d; 3 or any other value adds no filter and matches
		// both.
		if(type == 1){
			typeString = "-type f";
		}else if(type == 2){
			typeString = "-type d";
		}else if(type == 3){
			typeString = "";
		}
		
		command = "find '"+escapeQuotes(base)+"' "+typeString+" -name '"+escapeQuotes(query)+"'";
		String result = executeCommand(command);
				
		// Splitting on CR and LF also drops empty lines, so CRLF output from a PTY yields the same
		// entries.
		StringTokenizer tokenizer = new StringTokenizer(result, "\r\n");
		
		// Add all to vector
		Vector<String> all = new Vector<String>();
		while(tokenizer.hasMoreElements()){
			String val = tokenizer.nextToken();
			// Lines starting with "find: " in any case are diagnostics, not paths.
			if(val.toLowerCase().startsWith("find: ")){
				continue;
			}
			
				
			all.add(val.trim());
		}

		// Copy to string array.
		String[] ret = new String[all.size()];
		all.toArray(ret);
		
		return ret;
		
	}
	
	private String[] list(String base, int type) throws JSchException{
	
		getSession();
		
		String command = null;
	
		// The trailing slash lets results be built as base + name: "/tmp" and "a/" give "/tmp/a/".
		if(!base.endsWith("/")){
			base = base+"/";
		}
	
		// -1 prints one entry per line and -p marks directories with a trailing '/'.
		command = "ls -1p '"+escapeQuotes(base)+"'";
		String result = executeCommand(command);
	
		StringTokenizer tokenizer = new StringTokenizer(result, "\r\n");
		
		// Add all to vector
		Vector<String> all = new Vector<String>(tokenizer.countTokens());
		while(tokenizer.hasMoreElements()){
			String val = tokenizer.nextToken();

			String fileName = null;
			// Directories keep their trailing '/'. Entries ending in '@', '=' or '|' are never
			// returned, even as files.
			if(val.endsWith("/") && (type & 2) > 0){ // if a folder
				fileName = base + val;
			}else if(!val.endsWith("@") &&
							 !val.endsWith("=") &&
							 !val.endsWith("|") &&
							 !val.endsWith("/") &&
							 (type & 1) > 0){
				fileName = base + val;
			}
				
			if(fileName != null){	
				all.add(fileName);
			}
		}

		// Copy to string array.
		String[] ret = new String[all.size()];
		all.toArray(ret);
		
		return ret;
	}
	
	/**
	 * Put a file to the remote host.
   * The call to 'putFile' will block until the file has been
	 * fully transfered or a failure has occured.
	 * @param localFile the path and name of the local file to transfer.
	 * @param remoteFile the path and name of the remote file to write to.
	 * @return 0 if success, 
	 * 				-1 if scp ack signaled error or this call throws an exception
	 * 				-2 if scp ack signaled fatal error
	 */
	public int putFile(String localFile, String remoteFile){
		// Order: ack after connect, header, ack, content plus one zero byte, ack. A non-zero ack
		// returns at once with m_error set by checkAck; any exception returns -1 with its message
		// in m_error. Channel and file are closed in finally on every path.
		if(remoteFile == null){
			throw new NullPointerException("Remote file cannot be 'null'");
		}
		if(localFile == null){
			throw new NullPointerException("Local file cannot be 'null'");
		}

		// Check access rights
		if(!FileHandlerAccessRightsFactory.getDefaultFileHandlerAccessRights()
				.hasRights(new File(localFile), FileHandlerAccessRights.Rights.read)){
			throw new RuntimeException("Permission denied on file '"+localFile+"' , read not allowed");
		}
			
		String command;
		Channel channel = null;
		FileInputStream fis = null;
		int result = 0;
		
		try{
			Session session = getSession();
			// exec 'scp -t rfile' remotely
	  	command = "scp -p -t '"+escapeQuotes(remoteFile)+"'";
	    channel = session.openChannel("exec");
			((ChannelExec) channel).setCommand(command);
	
			// get I/O streams for remote scp
			OutputStream out = channel.getOutputStream();
			InputStream in = channel.getInputStream();
	
			channel.connect();
			
			// Check for errors
			int ret = checkAck(in);
			if(ret != 0){
				return ret;
			}
	
			// Prepare data
			int filesize = (int)(new File(localFile)).length();
			command = "C0644 " + filesize + " ";
			if(localFile.lastIndexOf('/') > 0){
					command += localFile.substring( localFile.lastIndexOf('/') + 1);
			}else{
					command += localFile;
			}
			command += "\n";
			
			// Write data
			out.write(command.getBytes()); out.flush();
			
			// Check for errors
			ret = checkAck(in);
			if(ret != 0){
				return ret;
			}
	
			// Send a content of lfile
			fis = new FileInputStream(localFile);
			byte[] buf=new byte[1024];
			while(true){
				int len=fis.read(buf, 0, buf.length);
				if(len<=0) break;
				out.write(buf, 0, len); out.flush();
			}
			// One zero byte ends the content; the remote answers with the final ack.
			buf[0]=0; out.write(buf, 0, 1); out.flush();
			
			// Check for errors
			ret = checkAck(in);
			if(ret != 0){
				return ret;
			}
			
		}catch(Exception e){
			log.debug("Error while executiong SSH putFile command! Reason: "+e.getMessage());
			m_error = e.getMessage();
			return -1;
		}finally{
			try{
				if(channel!=null){
					channel.disconnect();
				}
			}catch(Exception e1){
				log.debug("Unexpected exception while closing channel!", e1);
			}
			try{
				if(fis != null){
					fis.close();
				}
			}catch(Exception e2){
				log.debug("Unexpected exception while closing channel!", e2);
			}
		}

		// Reached only when all three acks were 0.
		return result;
	}

	/**
   * Get a file from the remote host.
   * The call to 'getFile' will block until the file has been
	 * fully transfered or a failure has occured.
	 * @param remoteFile the path and name of the remote file to transfer.
	 * @param localFile the path and name of the local file to write to the file.
	 * 				 if 'localFile' is a directory then a file will be created using the name sent by the remote host.
	 * @return 0 if success, 
	 * 				-1 if scp ack signaled error or this call throws an exception
	 * 				-2 if scp ack signaled fatal error
	 */
	public int getFile(String remoteFile, String localFile){

		if(remoteFile == null){
			throw new NullPointerException("Remote file cannot be 'null'");
		}
		if(localFile == null){
			throw new NullPointerException("Local file cannot be 'null'");
		}

		// Check access rights
		File dir;
		// Write rights are checked on localFile itself if it is a directory, else on its parent.
		if(new File(localFile).isDirectory()){
			dir = new File(localFile);
		} else {
			dir = new File(localFile).getParentFile();
		}
		if(!FileHandlerAccessRightsFactory.getDefaultFileHandlerAccessRights()
				.hasRights(dir, FileHandlerAccessRights.Rights.write)){
			throw new RuntimeException("Permission denied on directory '"+dir.getAbsolutePath()+"' , write not allowed");
		}
		
		String command;
		Channel channel = null;
		OutputStream out;
		InputStream in;
		FileOutputStream fos=null;
		int result=0;
		
		try{
			// Cleared so the end-of-loop test only sees an error reported during this transfer.
			m_error = null;
			String prefix=null;
			// For a directory target each received file is written inside it under the remote's
			// name, after checkFileName.
			if(new File(localFile).isDirectory()){
				prefix=localFile+File.separator;
			}
			Session session = getSession();
			// exec 'scp -f rfile' remotely
	  	command = "scp -f '"+escapeQuotes(remoteFile)+"'";
	    channel = session.openChannel("exec");
			((ChannelExec) channel).setCommand(command);
	
			// get I/O streams for remote scp
			out = channel.getOutputStream();
			in = channel.getInputStream();
	
			channel.connect();
	
			byte[] buf=new byte[1024];
	
			// send '\0'
			buf[0]=0; out.write(buf, 0, 1); out.flush();
	
			// Each file starts with 'C'; any other lead byte ends the loop. -1 with a message is a
			// remote error and fails the copy, while -1 without one is end of stream and the
			// result stays 0.
			while(true){
				int c=checkAck(in);
				if(c!='C'){
					// an error signalled by the remote scp (e.g. a missing file) fails the copy
					if(c<0 && m_error!=null){
						result = c;
					}
	  			break;
				}
	
				// read '0644 '
				in.read(buf, 0, 5);
	
				// Only the five bytes of mode and space are skipped, so the remote mode is not
				// applied. Size digits run to the next space: "1234 " gives 1234.
				long filesize=0L;
				while(true){
	  			if(in.read(buf, 0, 1)<0){
	    			// error
	   				break; 
	  			}
	  			if(buf[0]==' ')break;
	  			filesize=filesize*10L+(long)(buf[0]-'0');
				}
	
				String file=null;
				// Name bytes up to the newline, decoded with the platform charset.
				for(int i=0;;i++){
	  			in.read(buf, i, 1);
	  			if(buf[i]==(byte)0x0a){
	    			file=new String(buf, 0, i);
	    			
	    			break;
	  			}
				}
	
				// send '\0'
				buf[0]=0; out.write(buf, 0, 1); out.flush();
	
				// read a content of lfile
				fos=new FileOutputStream(prefix==null ? localFile : prefix+checkFileName(file));
				// Reads exactly filesize bytes in chunks of at most 1024; a zero-length file
				// writes nothing and stops at once.
				int len;
				while(true){
	  			if(buf.length<filesize) len=buf.length;
						else len=(int)filesize;
					len=in.read(buf, 0, len);
	
					if(len<0){
		  			// error
		    		break;
					}
	
		  		fos.write(buf, 0, len);
		  		filesize-=len;
		  
		  		if(filesize==0L)break;
				}
				// Nulled so finally does not close it a second time.
				fos.close();
				fos=null;
				
				// A non-zero ack after the content returns at once; finally still closes the
				// channel.
				int ret = checkAck(in);
				if(ret != 0){
					return ret;
				}
	
				// send '\0'
				buf[0]=0; out.write(buf, 0, 1); out.flush();
				
			}
		}catch(Exception e){
			log.debug("Error while executiong SSH getFile command! Reason: "+e.getMessage());
			m_error = e.getMessage();
			result = -1;
		}finally{
			try{
				if(channel!=null){
					channel.disconnect();
				}
			}catch(Exception e1){
				log.debug("Unexpected exception while closing channel!", e1);
			}
			try{
				if(fos != null){
					fos.close();
				}
			}catch(Exception e2){
				log.debug("Unexpected exception while closing channel!", e2);
			}
		}

		return result;
	}
	
	// A file name sent by the remote scp must name an entry directly inside the local directory
	private static String checkFileName(String file) throws IOException {
		// Rejects names that would leave the directory: "../x", "a/b" and an absolute "/etc/x" all
		// throw, so the copy ends with -1.
		if(file == null || file.length() == 0 || file.equals(".") || file.equals("..")
				|| file.indexOf('/') >= 0 || file.indexOf('\\') >= 0
				|| file.indexOf(File.separatorChar) >= 0 || new File(file).isAbsolute()){
			throw new IOException("Invalid file name received from remote host: '"+file+"'");
		}
		return file;
	}

	private int checkAck(InputStream in) throws IOException{
	  // Any byte other than 0, 1, 2 or -1 is returned unchanged; getFile relies on this to see
	  // 'C'.
	  int b=in.read();
	  // b may be 0 for success,
	  //          1 for error,
	  //          2 for fatal error,
	  //          -1
				
	  if(b==0){
	  	return b;
	  }
	  if(b==-1){
		return b;
	  }
	  
	  // The message runs up to and including the newline and becomes m_error; 1 maps to -1, 2 to
	  // -2.
	  if(b==1 || b==2){
	    StringBuffer sb=new StringBuffer();
	    int c;
	    do {
		c=in.read();
		sb.append((char)c);
	    }
	    while(c!='\n');
	    if(b==1){ // error
	    	m_error = sb.toString();
	    	return -1;
		}
	    if(b==2){ // fatal error
			m_error = sb.toString();
			return -2;
		}
	  }
	  return b;
	}

	public static void main(String[] args){
		String username = null;
		String password = null;
		String host = null;
		String cmd = null;
		try{
			String uname = args[0];
			// args[0] is split at the first ':' and first '@': "u:p@h" gives user u, password p,
			// host h. A missing or unparseable first argument prints the usage and exits with -1.
			int index2p = uname.indexOf(':');
			int indexAt = uname.indexOf('@');
			if(index2p != -1 && indexAt != -1){
				username = uname.substring(0, index2p);
				password = uname.substring(index2p+1, indexAt);
				host = uname.substring(indexAt+1);
			}

			cmd = args[1];
		}catch(Exception e){
		}

		if(username == null || password == null || host == null){
			System.out.println("usage : [username:password@host] [cmd]");
			System.exit(-1);
		}

		SSH2Command command = new SSH2Command(host, username, password);
		try{
			command.executeCommand(cmd, true);
			System.out.println(command.getOutput());
			System.err.println(command.getError());
			command.disconnect();
		}catch(JSchException e1){
			System.err.println("Error : "+e1.getMessage());
			e1.printStackTrace();
		}
	}
}
