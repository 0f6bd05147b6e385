/*
 * Exercises SSH host handling against a local SSH server that is created once for the class and
 * shared, with the plug-in factory, through static fields. Hosts are registered through
 * SshHostManager and read back from SshHostConfigurationManager. They are then browsed through the
 * factory's relations, going from the root to the hosts and on to a host's folders and files. Both
 * tests register hosts in the same manager, so each one removes the host it added, and
 * notification messages pile up in one list that only the wrong-password test reads.
 */
package ch.dunes.plugin.ssh;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ch.dunes.standin.ssh.LocalSshServer;
import ch.dunes.standin.ssh.SshPluginExample;
import ch.dunes.vso.sdk.api.ErrorLevel;
import ch.dunes.vso.sdk.api.IPluginFactory;
import ch.dunes.vso.sdk.api.IPluginNotificationHandler;

import com.vmware.o11n.plugin.ssh.configuration.SshHostConfiguration;
import com.vmware.o11n.plugin.ssh.configuration.SshHostConfigurationManager;
import com.vmware.o11n.plugin.ssh.model.SshHost;
import com.vmware.o11n.plugin.ssh.model.SshHostManager;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Hosts configured through SshHostManager, stored as endpoint configurations and browsed through
 * the plug-in factory on a local SSH server.
 */
class SshPluginFactoryTest {

    /**
     * Static so that start can hand it to both the server and the plug-in loader; JUnit gives the
     * whole class one directory.
     */
    @TempDir
    static Path folder;
    static LocalSshServer server;
    static IPluginFactory factory;
    /**
     * Filled by every notifyMessage call as level, a space, then the message, and never cleared,
     * so tests search it with anyMatch instead of checking its size.
     */
    static final List<String> messages = new ArrayList<>();

    @BeforeAll
    static void start() throws Exception {
        // Port 0 lets the server choose its port, so every connection here reads it back through
        // getPort.
        server = new LocalSshServer(0, folder);
        // Only notifyMessage records anything; invalidation, update and delete notifications are
        // ignored by this handler.
        factory = SshPluginExample.loadPlugin(folder, new IPluginNotificationHandler() {
            public void notifyElementInvalidate(String type, String id) {
            }

            public void notifyElementUpdated(String type, String id) {
            }

            public void notifyElementDeleted(String type, String id) {
            }

            public void notifyMessage(ErrorLevel level, String type, String id, String message) {
                messages.add(level + " " + message);
            }
        });
    }

    @AfterAll
    static void stop() throws Exception {
        // Runs once after both tests, closing the server that start opened.
        server.close();
    }

    /**
     * Builds a password login for the local server's user with exactly one root folder and
     * registers it; the folder list is copied into an ArrayList because Arrays.asList alone is
     * fixed-size.
     */
    private static SshHost addHost(String password, String rootFolder) {
        SshHostConfiguration config = new SshHostConfiguration();
        config.setHostname("localhost");
        config.setPort(server.getPort());
        config.setUsername(LocalSshServer.USER);
        config.setPasswordAuthentication(true);
        config.setPassword(password);
        config.setRootFolders(new ArrayList<>(Arrays.asList(rootFolder)));
        return SshHostManager.getInstance().addSshHost(config);
    }

    /**
     * Each relation result is cast to SshFileSystemEntry, so an entry of any other type fails the
     * test with ClassCastException.
     */
    private static List<String> paths(List<?> entries) {
        return entries.stream().map(e -> ((SshFileSystemEntry) e).getPath()).collect(Collectors.toList());
    }

    @Test
    void configuresHostAndBrowsesItsRootFolders() throws Exception {
        // createDirectories makes root and root/sub, and getParent returns root, which then holds
        // one folder and, after the next line, one file.
        Path root = Files.createDirectories(folder.resolve("root/sub")).getParent();
        Files.write(root.resolve("file.txt"), new byte[] { 1 });
        SshHost host = addHost(LocalSshServer.PASSWORD, root.toString());

        SshHostConfiguration stored = SshHostConfigurationManager.getInstance().loadSshHostConfiguration(host.getId());
        assertEquals(Arrays.asList(root.toString()), stored.getRootFolders());
        assertEquals(server.getPort(), stored.getPort());
        assertEquals(LocalSshServer.PASSWORD, stored.getPassword());
        // The folder goes in with spaces around it and is expected back trimmed as /other; the
        // host returned by the manager is used from here on.
        host = SshHostManager.getInstance().addRootFolderToHost(host, " /other ");
        assertEquals(Arrays.asList(root.toString(), "/other"), host.getRootFolders());
        host = SshHostManager.getInstance().removeRootFolderFromHost(host, "/other");
        assertEquals(Arrays.asList(root.toString()), host.getRootFolders());

        String hostId = host.getId();
        // Searched by id, because the ROOT to SSH_HOSTS relation can also list hosts added
        // elsewhere.
        assertTrue(factory.findRelation(SshPluginConstants.Finders.ROOT, null, SshPluginConstants.Relations.ROOT_TO_SSH_HOSTS)
                .stream().anyMatch(h -> ((SshHost) h).getId().equals(hostId)));
        List<?> roots = factory.findRelation(SshPluginConstants.Finders.SSH_HOST, hostId, SshPluginConstants.Relations.SSH_HOSTS_TO_ROOT_FOLDERS);
        String rootId = ((SshFolder) roots.get(0)).getExternalId();
        // Folders come back with a trailing slash (root/sub/) and files without one, and each
        // relation lists only its own kind of entry.
        assertEquals(Arrays.asList(root + "/sub/"),
                paths(factory.findRelation(SshPluginConstants.Finders.ROOT_FOLDER, rootId, SshPluginConstants.Relations.FOLDERS_TO_FOLDERS)));
        assertEquals(Arrays.asList(root + "/file.txt"),
                paths(factory.findRelation(SshPluginConstants.Finders.ROOT_FOLDER, rootId, SshPluginConstants.Relations.FOLDERS_TO_FILES)));

        // Removing the host must clear both its stored configuration and what the factory finds
        // under its id.
        SshHostManager.getInstance().removeSshHost(host);
        assertNull(SshHostConfigurationManager.getInstance().loadSshHostConfiguration(hostId));
        assertNull(factory.find(SshPluginConstants.Finders.SSH_HOST, hostId));
    }

    @Test
    void reportsWrongPasswordToTheClient() {
        SshHost host = addHost("wrong", folder.toString());
        try {
            // The wrong password only shows up when the factory has to log in to list files; the
            // failure is expected as a null result rather than an exception.
            assertNull(factory.findRelation(SshPluginConstants.Finders.ROOT_FOLDER, SshFactoryHelper.makeId(host.getId(), folder.toString()),
                    SshPluginConstants.Relations.FOLDERS_TO_FILES));
            // The login error must reach the client as an Error-level message beginning with Auth
            // fail; the collected messages are printed if it is missing.
            assertTrue(messages.stream().anyMatch(m -> m.startsWith(ErrorLevel.Error + " Auth fail")), messages.toString());
        } finally {
            // The host is removed even when an assertion fails, so it is not left registered for
            // the other test.
            SshHostManager.getInstance().removeSshHost(host);
        }
    }
}
