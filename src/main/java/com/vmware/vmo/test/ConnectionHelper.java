/*
 * Builds authenticated client factories for the test server from values supplied by
 * PropertiesHelper and keeps one of them in a static field for reuse. getTestFactory() hands out
 * that shared instance, reconnecting it when it is missing or disconnected. The username overload
 * and the public connect method create a fresh connection on each call. The pluginLoaded flag
 * records whether custom plugin types were defined on the current shared instance, and it is reset
 * on each reconnect.
 */
package com.vmware.vmo.test;

import ch.dunes.login.ldap.LdapAuthenticationException;
import ch.dunes.model.client.IVSOFactoryClient;
import ch.dunes.model.client.VSOClientFactoryClient;
import ch.dunes.model.client.VSOFactoryClient;
import ch.dunes.model.sdk.SDKModuleConverterHelper;
import ch.dunes.util.DunesServerException;
import ch.dunes.util.UserToken;
import ch.dunes.vso.sdk.api.IUserToken;

import java.rmi.RemoteException;

import javax.naming.NamingException;
import javax.security.auth.login.LoginException;

/**
 * Simple helper class to get a connected instance of the client factory.
 */
public class ConnectionHelper {
    
    /**
     * Package-visible shared connection; other code can disconnect it, which is why getTestFactory
     * checks isConnected and not only null.
     */
    static VSOFactoryClient  remoteFactory;

    
    /**
     * Returns the shared factory for the default user, connecting it first if needed.
     */
    public static VSOFactoryClient getTestFactory() throws RemoteException, LoginException, NamingException, LdapAuthenticationException, DunesServerException {
        if (remoteFactory == null || !remoteFactory.isConnected() ) {
            remoteFactory = getTestFactory(null);
            // A new connection has no custom types yet, so the flag is cleared and
            // getTestFactoryWithPluginLoaded defines them again.
            pluginLoaded = false;
        }
        // The client cache is cleared on every call, including plain reuse, so each caller starts
        // without objects cached by earlier use.
        remoteFactory.clearCache();
        return remoteFactory;
    }
    
    /**
     * Creates a factory and returns it. The '.properties' file will be parsed to extract user/password/url parameters.
     */
    public static VSOFactoryClient getTestFactory(final String username) throws RemoteException, LoginException, NamingException, LdapAuthenticationException, DunesServerException {
        // A null username selects the default credential keys; any other value selects per-user
        // keys, so admin reads test.server.username.admin and test.server.password.admin.
        final String serverUrl = PropertiesHelper.getServerURL();
        final VSOFactoryClient factory = ConnectionHelper.connect(serverUrl, username);
        return factory;
        
    }
    
    /*
     * Connects to an instance of Orchestrator using the properties
     */
    private static VSOFactoryClient connect(final String serverUrl, final String username) throws NamingException, LdapAuthenticationException, RemoteException, LoginException, DunesServerException {
        return connect(serverUrl, PropertiesHelper.getServerUsername(username), PropertiesHelper.getServerPassword(username));
    }
    
    private static boolean pluginLoaded = false;
    
    /**
     * Returns a test instance with the plugin types defined.
     */
    public static IVSOFactoryClient getTestFactoryWithPluginLoaded() throws RemoteException, LoginException, NamingException, LdapAuthenticationException, DunesServerException {
        final IVSOFactoryClient factory = getTestFactory();
        // Types are defined at most once per shared connection, whereas loadPlugins defines them
        // unconditionally on whatever factory it is given.
        if (!pluginLoaded) {
            SDKModuleConverterHelper.defineCustomTypes(factory);
            pluginLoaded = true;
        }
        return factory;
    }
    
    /**
     * Loads the plugin types client side.
     */
    public static void loadPlugins(IVSOFactoryClient factory) {
        SDKModuleConverterHelper.defineCustomTypes(factory);
    }
    
    public static VSOFactoryClient connect(String serverUrl, String login, final String password) throws NamingException, LdapAuthenticationException, RemoteException, LoginException, DunesServerException {
        // Both JMS system properties are set process-wide on every call, before the client object
        // is created and connected.
        System.setProperty("ch.dunes.vco.jms.client.extra.initializer", "ch.dunes.model.client.JMSAuthenticationManager");
        System.setProperty("ch.dunes.vco.jms.client", "com.vmware.o11n.providers.hornet.connections.HornetJMSClient");
        final VSOClientFactoryClient factory = new VSOClientFactoryClient();
        
        factory.setNotificationEnabled(false);
        final IUserToken userToken = new UserToken(login, password);
        factory.connect(serverUrl, userToken);
        return factory;
    }

    public static void closeTestFactory() throws RemoteException, DunesServerException {
        // If disconnect throws, the field keeps its reference, and getTestFactory later decides
        // from isConnected whether to reconnect.
        if (remoteFactory == null) return;
        remoteFactory.disconnect();
        remoteFactory = null;
    }

}
