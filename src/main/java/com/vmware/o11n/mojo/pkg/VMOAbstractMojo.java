/*
 * Base for Maven goals that work against a VSO server. execute connects a factory client, runs the
 * subclass's _execute, and disconnects in a finally block, so subclasses reach the server through
 * getFactory only while _execute runs. Connection settings (host:port, user name, password,
 * certificate handling) sit in fields filled by Maven or the setters. updateOrCreateVersionHistory
 * uses the connected client to record a new patch version for an object, and errorHandler turns
 * any failure into a MojoExecutionException.
 */
package com.vmware.o11n.mojo.pkg;

import ch.dunes.model.client.VSOClientFactoryClient;
import ch.dunes.model.client.VSOFactoryClient;
import ch.dunes.model.dunes.VersionHistory;
import ch.dunes.model.dunes.VersionHistoryItem;
import ch.dunes.net.NetworkPort;
import ch.dunes.util.DunesServerException;
import ch.dunes.util.UserToken;
import ch.dunes.vso.sdk.api.IUserToken;

import com.vmware.o11n.tools.client.VSOTrustAllFactoryClient;

import java.io.File;
import java.io.IOException;
import java.rmi.RemoteException;
import java.util.StringTokenizer;

import javax.security.auth.login.LoginException;

import org.apache.maven.plugin.AbstractMojo;
import org.apache.maven.plugin.MojoExecutionException;
import org.apache.maven.plugin.MojoFailureException;
import org.apache.maven.project.MavenProject;

public abstract class VMOAbstractMojo extends AbstractMojo {
		/**
	     * Directory containing the generated archive.
	     *
	     * @parameter default-value="${project.build.directory}"
	     * @required
	     */
	    private File outputDirectory;
	    
	    
	    /**
	     * VSO server host.
	     * 
	     * @parameter expression="${vmoServerConnection}"
	     */	    
	    private String serverConnection;
	    
	    /**
	     * VSO Username.
	     * 
	     * @parameter expression="${vmoServerUsername}"
	     */
	    private String serverUsername;
	    
	    
	    /**
	     * VSO Password.
	     * 
	     * @parameter expression="${vmoServerPassword}"
	     */
	    private String serverPassword;
	    
	    /**
	     * If the SSL certificate of the destination server should be ignored or not.
	     *
	     * @parameter expression="${ignoreServerCertificate}" default-value="false"
	     */
	    private boolean ignoreServerCertificate;
	    
	    /**
	     * The Maven Project.
	     *
	     * @parameter expression="${project}"
	     * @required
	     */
	    protected MavenProject project;
		
		
		/**
		 * Assigned by connectFactory and null before it; disconnectFactory does not reset it.
		 */
		private VSOFactoryClient factory;
		
		/**
		 * Appends the port from NetworkPort.getServerHttpsPort when the value has no colon, so
		 * "host" becomes "host:" plus that port while "host:8281" is kept as is. A null value
		 * throws NullPointerException.
		 */
		public void setServer(String value) {
			if (value.indexOf(':') == -1) {
				this.serverConnection = value + ":" + NetworkPort.getServerHttpsPort();
			} else {
				this.serverConnection = value;
			}
		}
		
		/**
		 * Never returns normally: a MojoExecutionException is rethrown unchanged, and anything
		 * else is wrapped with a message chosen by its type, falling back to "Unknown exception".
		 */
		protected void errorHandler(Exception e) throws MojoExecutionException {			
			if (e instanceof MojoExecutionException) {
				throw (MojoExecutionException) e;
			} else if (e instanceof LoginException) {
				throw new MojoExecutionException("Unable to login to : " + this.serverConnection + ", reason : " + e.getMessage(), e);
			} else if (e instanceof DunesServerException) {
				throw new MojoExecutionException("Server exception, reason : " + e.getMessage(), e);
			} else if (e instanceof IOException) {
                throw new MojoExecutionException("IO exception, reason : " + e.getMessage(), e);
			} else {
				throw new MojoExecutionException("Unknown exception", e);
			}
		}

	    /**
	     * Reads the history for id, inserting an empty one when none exists, then appends an item
	     * whose version raises the third part of the last version, saves the history and returns
	     * that version string.
	     */
	    protected String updateOrCreateVersionHistory(String id, String comment) throws MojoExecutionException {
	    	try {			
	            VersionHistory versionHistory = getFactory().getVersionHistory(id);
	            if (versionHistory == null) {
	                versionHistory = new VersionHistory(null);
	                versionHistory.setDunesObjectId(id);
	                getFactory().insertVersionHistory(versionHistory);
	            }
	
	            VersionHistoryItem localversionHistoryItem = versionHistory.getLastVersion();
	            // With no previous item the recorded version is "0.0.0".
	            String version = "0.0.0";
	            if (null != localversionHistoryItem) {
		            String lastVersion = localversionHistoryItem.getVersion();
		            // Missing parts count as zero, so "1.2" parses to [1,2,0] and becomes "1.2.1",
		            // and "1.2.9" becomes "1.2.10". Parts after the third are ignored; a
		            // non-numeric part throws NumberFormatException, which errorHandler wraps as
		            // an unknown exception.
		            int[] vers = new int[3];
		            StringTokenizer t = new StringTokenizer(lastVersion,".");
		            int pos = 0;
		            while (pos < 3) {
		            	String val = "0";
		            	if (t.hasMoreTokens()) {
		            		val = t.nextToken();
		            		vers[pos] = Integer.parseInt(val);
		            	} else {
		            		vers[pos] = 0;
		            	}
		            	pos ++;
		            }
		            
		            vers[2] ++;
		            version = vers[0]+"."+vers[1]+"."+vers[2];
	            }
	
	            VersionHistoryItem historyItem = new VersionHistoryItem(version, comment, "Dunes Builder");
	            versionHistory.addVersionHistoryItem(historyItem);
	            getFactory().updateVersionHistory(versionHistory);
	            return version;
	
	        } catch (Exception e) {
	        	errorHandler(e);
	        	// Not reached, since errorHandler always throws; the return only satisfies the
	        	// compiler.
	        	return null;
	        }
	    }
		
		/**
		 * Chooses the trust-all client when certificate checks are off, then logs in with the
		 * configured user name and password. The three checked connect failures become
		 * MojoExecutionException; runtime exceptions pass through unchanged.
		 */
		protected void connectFactory() throws MojoExecutionException {
			
			if (this.ignoreServerCertificate) {
				factory = new VSOTrustAllFactoryClient();
			} else {
				factory = new VSOClientFactoryClient();
			}
			
			IUserToken token = new UserToken(serverUsername, serverPassword);
			try {
				factory.connect(serverConnection, token);
			} catch (RemoteException e) {
				throw new MojoExecutionException("Remote exception : " + e.getMessage(), e);
			} catch (LoginException e) {
				throw new MojoExecutionException("Unable to login to : " + serverConnection + ", reason : " + e.getMessage(), e);
			} catch (DunesServerException e) {
				throw new MojoExecutionException("Server exception, reason : " + e.getMessage(), e);
			}
		}
		
		protected void disconnectFactory() {
			if (factory != null) {
				try {
					factory.disconnect();
				} catch (Exception e) {
					// Failures are only logged, so they do not replace an exception already thrown
					// by _execute.
					getLog().warn(e);
				}
			}
		}
		
		protected VSOFactoryClient getFactory() {
			return factory;
		}

		/**
		 * Declared final so each subclass keeps the connect, run, disconnect order. Because
		 * factory is assigned before connect is called, disconnectFactory also runs on a client
		 * whose login failed.
		 */
		public final void execute() throws MojoExecutionException, MojoFailureException {
			try {
				connectFactory();
				_execute();
				
			} finally {
				disconnectFactory();
			}		
		}
		protected abstract void _execute() throws MojoExecutionException, MojoFailureException;
		
	    /**
	     * Gets the directory containing the generated archive.
	     *
	     * @return the output directory
	     */
	    public File getOutputDirectory()
	    {
	    	// Creates the directory and its parents on each call so callers can write into it; the
	    	// boolean result of mkdirs is not checked.
	    	outputDirectory.mkdirs();
	    	
	        return outputDirectory;
	    }

	    /**
	     * Sets the directory where the zip file should be generated.
	     *
	     * @param file the output directory name
	     */
	    public void setOutputDirectory( File file )
	    {
	        outputDirectory = file;
	    }
	    
		public String getServerConnection() {
			return serverConnection;
		}

		public void setServerConnection(String serverConnection) {
			this.serverConnection = serverConnection;
		}

		public String getServerUsername() {
			return serverUsername;
		}

		public void setServerUsername(String serverUsername) {
			this.serverUsername = serverUsername;
		}

		public String getServerPassword() {
			return serverPassword;
		}

		public void setServerPassword(String serverPassword) {
			this.serverPassword = serverPassword;
		}
}
