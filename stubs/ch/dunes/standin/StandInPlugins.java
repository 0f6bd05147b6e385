// Stands for: the server's plug-in host: the plug-ins of its plug-in folder loaded with the tree's host code (ModulesFactory, SDKDatasource), a plug-in session per client session.
package ch.dunes.standin;

import ch.dunes.ad.object.ConfigurationManager;
import ch.dunes.ad.object.ServerConfiguration;
import ch.dunes.jms.LocalPublisher;
import ch.dunes.model.sdk.SDKNoSuchTypeException;
import ch.dunes.model.sdk.SDKTypeDescription;
import ch.dunes.standin.ad.AdPluginExample;
import ch.dunes.standin.ad.LocalDirectory;
import ch.dunes.standin.ssh.LocalSshServer;
import ch.dunes.util.UserToken;
import ch.dunes.vso.sdk.ModulesFactory;
import ch.dunes.vso.sdk.SDKFinder;

import com.vmware.o11n.plugin.ssh.configuration.SshHostConfiguration;
import com.vmware.o11n.plugin.ssh.model.SshHostManager;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Loads the plug-ins of a plug-in folder (each a folder with its descriptor VSO-INF/vso.xml) as the
 * server does, through {@link ModulesFactory}, which then answers the plug-in operations of the
 * stand-in. The two plug-ins of this tree get what they work on, as their examples set it up: the
 * AD plug-in the local directory ({@link LocalDirectory}, reached with a shared session as its
 * Administrator), the SSH plug-in a local SSH server ({@link LocalSshServer}) configured as a host
 * with a root folder holding a few files. Their notifications go to the clients on the SDK topic.
 */
public class StandInPlugins implements Closeable {

    static final String SDK_TOPIC = "SDKNotificationTopic";
    /** the session of the server's own plug-in calls */
    static final String SERVER_SESSION = "standin-server";

    private final Path work;
    private final LocalDirectory directory;
    private final LocalSshServer sshServer;
    private final ModulesFactory modules;

    /**
     * Starts the local directory and SSH server, writes the AD plug-in's settings, loads the
     * plug-ins of the folder and adds the SSH host.
     */
    StandInPlugins(StandInServer server, File folder) throws Exception {
        work = Files.createTempDirectory("standin-plugins");
        directory = new LocalDirectory(0);
        AdPluginExample.writeSettings(directory.getUrl());
        sshServer = new LocalSshServer(0, work);

        modules = new ModulesFactory(folder.getPath(), new Publisher(server), null, null, null);
        modules.load();
        if (modules.getModules().containsKey(AdPluginExample.PLUGIN_NAME)) {
            configureDirectory();
        }
        openSession(SERVER_SESSION, StandInServer.SERVER_CLIENT_ID, "");
        if (modules.getModules().containsKey("SSH")) {
            // the plug-in is given its endpoint store when its first session starts
            modules.findRelation(SERVER_SESSION, "SSH:", null, SDKFinder.CHILDREN, null);
            addSshHost();
        }
    }

    private void addSshHost() throws IOException {
        Path files = work.resolve("files");
        Files.createDirectories(files.resolve("logs"));
        Files.write(Files.createDirectories(files.resolve("docs")).resolve("readme.txt"), "read me\n".getBytes(StandardCharsets.UTF_8));
        Files.write(files.resolve("notes.txt"), "notes\n".getBytes(StandardCharsets.UTF_8));
        SshHostConfiguration config = new SshHostConfiguration();
        config.setHostname("localhost");
        config.setPort(sshServer.getPort());
        config.setUsername(LocalSshServer.USER);
        config.setPasswordAuthentication(true);
        config.setPassword(LocalSshServer.PASSWORD);
        config.setRootFolders(new ArrayList<String>(Arrays.asList(files.toString())));
        SshHostManager.getInstance().addSshHost(config);
    }

    /**
     * Points the AD plug-in at the local directory, reached with a shared session of its
     * Administrator, through the plug-in's own configuration, which reconnects its open sessions
     * (the plug-in keeps one configuration per JVM, which its own tests change too).
     */
    public void configureDirectory() {
        ServerConfiguration config = new ServerConfiguration();
        config.setHost("localhost");
        config.setPort(URI.create(directory.getUrl()).getPort());
        config.setLdapBase(LocalDirectory.BASE);
        config.setDefaultDomain(LocalDirectory.DOMAIN);
        config.setUseSharedSession(true);
        config.setSharedUserName(LocalDirectory.ADMIN);
        config.setSharedUserPassword(LocalDirectory.ADMIN_PASSWORD);
        ConfigurationManager.createScriptingSingleton(null).updateConfiguration(config);
    }

    ModulesFactory getModules() {
        return modules;
    }

    /** Opens the plug-in sessions of a client session, unless open. */
    void openSession(String sessionId, String user, String password) {
        if (!modules.hasActiveSession(sessionId)) {
            modules.createSDKSession(sessionId, new UserToken(user, password));
        }
    }

    void closeSession(String sessionId) {
        modules.destroySDKSession(sessionId);
    }

    /** The type description of a qualified type ("module:type"). */
    SDKTypeDescription getSDKTypeDescription(String type) throws SDKNoSuchTypeException {
        SDKFinder finder = modules.getFinderForType(type);
        if (finder == null) {
            throw new SDKNoSuchTypeException(type);
        }
        return finder.getModule().computeRealSDKType(finder);
    }

    @Override
    public void close() throws IOException {
        closeSession(SERVER_SESSION);
        modules.unload();
        sshServer.close();
        directory.close();
    }

    /**
     * The server's sender of SDK notifications, on the stand-in's broker.
     */
    private static class Publisher extends LocalPublisher {

        private final StandInServer server;

        Publisher(StandInServer server) {
            super(SDK_TOPIC, false);
            this.server = server;
        }

        @Override
        public void publish(Map<String, Object> properties, Serializable value) {
            Map<String, String> strings = new LinkedHashMap<String, String>();
            for (Map.Entry<String, Object> property : properties.entrySet()) {
                if (!"type".equals(property.getKey()) && property.getValue() != null) {
                    strings.put(property.getKey(), property.getValue().toString());
                }
            }
            server.publish(SDK_TOPIC, (Integer) properties.get("type"), strings, value);
        }
    }
}
