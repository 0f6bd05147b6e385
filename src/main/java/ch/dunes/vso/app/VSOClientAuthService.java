/*
 * Logs in to a server by building a VSOClientFactoryClient, pointing its SSL trust store at the
 * keystore from CertTrackerMain, connecting to the escaped URL built from host and port, and
 * rejecting the login when the server reports no licensed server types. The constructors resolve
 * the port, falling back to the HTTPS port when it is missing or not positive.
 */
package ch.dunes.vso.app;

import ch.dunes.gui.certificates.CertTrackerMain;
import ch.dunes.model.client.IVSOFactoryClient;
import ch.dunes.model.client.VSOClientFactoryClient;
import ch.dunes.net.NetworkPort;
import ch.dunes.util.DunesServerException;
import ch.dunes.util.ServerModeCheckerException;
import ch.dunes.util.network.IPHelper;
import ch.dunes.vso.sdk.api.IUserToken;

import java.rmi.RemoteException;
import java.util.Set;

import javax.security.auth.login.LoginException;

public class VSOClientAuthService implements VSOAuthService {

    private final String hostName;
    private final int port;
    private final IUserToken userToken;

    public VSOClientAuthService(String hostName, IUserToken userToken) {
    	this(hostName, NetworkPort.getJbossServerPort(), userToken);
    }
    
    public VSOClientAuthService(String hostName, String port, IUserToken userToken) {
        this(hostName, parseServerPort(port), userToken);
    }
    
    public VSOClientAuthService(String hostName, int port, IUserToken userToken) {
        this.hostName = hostName;
        // A port of zero or less is replaced by the server HTTPS port; for example, a port string
        // "0" parses to 0 and ends up here.
        this.port = port > 0 ? port : NetworkPort.getServerHttpsPort();
        this.userToken = userToken;
    }

    @Override
    public IVSOFactoryClient login(boolean notificationsEnabled)
            throws LoginException, DunesServerException {
        try {

            VSOClientFactoryClient factory = new VSOClientFactoryClient();
            
            factory.setNotificationEnabled(notificationsEnabled);
            factory.setSSLTrustStorePath(CertTrackerMain.getKeystoreFilePath());
            factory.setSSLTrustStorePassword(CertTrackerMain.getKeystorePassword());

            factory.connect(IPHelper.buildEscapedUrl(this.hostName, this.port), userToken);                          

            factory.getLogFactory();
            
            // A null or empty set of licensed server types fails the login with
            // ServerModeCheckerException instead of returning the factory.
            Set<String> licensesType = factory.getLicensedServerTypes();
            if (licensesType == null || licensesType.isEmpty()) {
                throw new ServerModeCheckerException("No 'Server' license found");
            }
            return factory;
        } catch (RemoteException e) {
            // Remote failures during connect or the calls after it are wrapped in
            // DunesServerException.
            throw new DunesServerException(e);
        }
    }

    @Override
    public IVSOFactoryClient login() throws LoginException,
            DunesServerException {
    	// The no-argument login always enables notifications.
    	return login(true);
    }

    /**
     * Resolution order: the given string, then the ch.dunes.net.jboss-server.port system property
     * when the string is null, then the HTTPS port. Any parse failure, such as "abc", also yields
     * the HTTPS port.
     */
    public static int parseServerPort(String port) {
        int serverPort = 0;
        try {
            if (port != null) {
                serverPort = Integer.parseInt(port);
            } else if (System.getProperty("ch.dunes.net.jboss-server.port") != null) {
                serverPort = Integer.parseInt(System.getProperty("ch.dunes.net.jboss-server.port"));                                
            } else {
                serverPort = NetworkPort.getServerHttpsPort();                
            }
        } catch (Exception ex) {
            serverPort = NetworkPort.getServerHttpsPort();
        }
        return serverPort;        
    }
}
