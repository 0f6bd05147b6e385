// Stands for: the orchestration server hosting the SSH plug-in (its loader, endpoint store and scripts calling the plug-in's objects).
package ch.dunes.standin.ssh;

import ch.dunes.plugin.ssh.SshFileSystemEntry;
import ch.dunes.plugin.ssh.SshPluginAdaptor;
import ch.dunes.plugin.ssh.SshPluginConstants;
import ch.dunes.ssh2.KeyPairManager;
import ch.dunes.ssh2.SSH2Command;
import ch.dunes.ssh2.SSH2Session;
import ch.dunes.vso.sdk.PluginEndpointConfigurationRepository;
import ch.dunes.vso.sdk.SDKModuleDescription;
import ch.dunes.vso.sdk.api.ErrorLevel;
import ch.dunes.vso.sdk.api.IPluginFactory;
import ch.dunes.vso.sdk.api.IPluginNotificationHandler;
import ch.dunes.vso.sdk.endpoints.IEndpointConfigurationService;
import ch.dunes.vso.sdk.impl.EndpointConfigurationService;
import ch.dunes.vso.sdk.impl.ServiceRegistryImpl;

import com.vmware.o11n.plugin.ssh.configuration.SshHostConfiguration;
import com.vmware.o11n.plugin.ssh.model.SshHost;
import com.vmware.o11n.plugin.ssh.model.SshHostManager;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

/**
 * Starts a local SSH server, loads the SSH plug-in as the server does, then configures a host and
 * browses it, runs a command, copies files both ways and logs in with a
 * generated key pair. The SSH server then stays up for SSH2Command's main until Enter
 * is pressed. The port is 2222, or the system property ssh.port.
 */
public class SshPluginExample {

    /**
     * The server's part: a service registry with the plug-in's endpoint store (in the folder), then
     * setPluginName and setServiceRegistry before createPluginFactory.
     */
    public static IPluginFactory loadPlugin(Path folder, IPluginNotificationHandler handler) throws Exception {
        ServiceRegistryImpl registry = new ServiceRegistryImpl();
        SDKModuleDescription module = new SDKModuleDescription(SshPluginConstants.PLUGIN_NAME, folder.resolve("plugin").toUri().toURL());
        registry.registerService(IEndpointConfigurationService.class.getName(), new EndpointConfigurationService(module, false,
                new PluginEndpointConfigurationRepository(folder.resolve("endpoints").toFile())));
        SshPluginAdaptor adaptor = new SshPluginAdaptor();
        adaptor.setPluginName(SshPluginConstants.PLUGIN_NAME);
        adaptor.setServiceRegistry(registry);
        return adaptor.createPluginFactory(UUID.randomUUID().toString(), LocalSshServer.USER, LocalSshServer.PASSWORD, handler);
    }

    public static void main(String[] args) throws Exception {
        Path folder = Files.createTempDirectory("ssh-standin");
        try (LocalSshServer server = new LocalSshServer(Integer.getInteger("ssh.port", 2222), folder)) {
            int port = server.getPort();
            System.out.println("SSH server on localhost:" + port + ", user " + LocalSshServer.USER + ", working in " + folder);
            IPluginFactory factory = loadPlugin(folder, new PrintingHandler());

            // configure a host with two root folders and browse them
            Path docs = Files.createDirectories(folder.resolve("files/docs"));
            Files.write(docs.resolve("readme.txt"), "read me".getBytes(StandardCharsets.UTF_8));
            Files.createDirectories(folder.resolve("files/logs"));
            SshHostConfiguration config = new SshHostConfiguration();
            config.setHostname("localhost");
            config.setPort(port);
            config.setUsername(LocalSshServer.USER);
            config.setPasswordAuthentication(true);
            config.setPassword(LocalSshServer.PASSWORD);
            config.setRootFolders(new ArrayList<>(Arrays.asList(folder.resolve("files").toString())));
            SshHost host = SshHostManager.getInstance().addSshHost(config);
            host = SshHostManager.getInstance().addRootFolderToHost(host, docs.toString());
            System.out.println("\n== hosts and root folders");
            for (Object each : factory.findRelation(SshPluginConstants.Finders.ROOT, null, SshPluginConstants.Relations.ROOT_TO_SSH_HOSTS)) {
                SshHost h = (SshHost) each;
                System.out.println("host " + h.getDisplayName() + " root folders " + h.getRootFolders());
            }
            browse(factory, host);

            // run a command
            System.out.println("\n== command");
            SSH2Session session = new SSH2Session("localhost", LocalSshServer.USER, port);
            session.connectWithPassword(LocalSshServer.PASSWORD);
            String output = session.executeCommand("echo Hello from $(uname -s); ls " + docs);
            System.out.print(output);
            System.out.println("exit code " + session.getExitCode() + ", state " + session.getState());

            // copy files both ways, with SCP (SSH2Session) and SFTP (SSH2Command.putFile)
            System.out.println("\n== copies");
            Path local = Files.createDirectories(folder.resolve("local"));
            Path original = local.resolve("original.txt");
            Files.write(original, "copied over SSH\n".getBytes(StandardCharsets.UTF_8));
            String scpRemote = docs.resolve("by-scp.txt").toString();
            String sftpRemote = docs.resolve("by-sftp.txt").toString();
            System.out.println("SCP put " + session.putFile(original.toString(), scpRemote));
            SSH2Command command = new SSH2Command("localhost", LocalSshServer.USER, LocalSshServer.PASSWORD, port);
            System.out.println("SFTP put " + command.putFile(original.toString(), sftpRemote));
            Path back = local.resolve("back.txt");
            System.out.println("SCP get " + session.getFile(sftpRemote, back.toString()));
            System.out.print("copied file: " + new String(Files.readAllBytes(back), StandardCharsets.UTF_8));
            System.out.println("remote listing: " + Arrays.toString(command.listFile(docs.toString())));
            command.disconnect();
            session.disconnect();

            // generate a key pair, change its passphrase, log in with it
            System.out.println("\n== key pair");
            String key = local.resolve("id_rsa").toString();
            System.out.println("fingerprint " + KeyPairManager.generateKeyPair("rsa", key, "first secret", 2048, "demo@standin"));
            server.authorize(Paths.get(key + ".pub"));
            KeyPairManager.changePassphrase(key, "first secret", "second secret");
            SSH2Session keySession = new SSH2Session("localhost", LocalSshServer.USER, port);
            keySession.connectWithIdentity(key, "second secret");
            System.out.print("key login: " + keySession.executeCommand("echo logged in with the key"));
            keySession.disconnect();
            SshHostConfiguration keyConfig = new SshHostConfiguration();
            keyConfig.setHostname("localhost");
            keyConfig.setPort(port);
            keyConfig.setUsername(LocalSshServer.USER);
            keyConfig.setPasswordAuthentication(false);
            keyConfig.setCertificatePath(key);
            keyConfig.setPassphrase("second secret");
            keyConfig.setRootFolders(host.getRootFolders());
            host = SshHostManager.getInstance().updateSshHost(host, keyConfig);
            System.out.println("host " + host.getDisplayName() + " now logs in with the key:");
            browse(factory, host);

            System.out.println("\n== while this runs, try:");
            System.out.println("mvn exec:java -Dexec.classpathScope=test -Dexec.mainClass=ch.dunes.ssh2.SSH2Command -Dexec.args=\""
                    + LocalSshServer.USER + ":" + LocalSshServer.PASSWORD + "@localhost:" + port + " 'ls -l " + docs + "'\"");
            System.out.println("Press Enter to stop the SSH server.");
            System.in.read();
        }
    }

    private static void browse(IPluginFactory factory, SshHost host) {
        for (Object root : factory.findRelation(SshPluginConstants.Finders.SSH_HOST, host.getId(),
                SshPluginConstants.Relations.SSH_HOSTS_TO_ROOT_FOLDERS)) {
            String rootId = ((SshFileSystemEntry) root).getExternalId();
            System.out.println("root folder " + ((SshFileSystemEntry) root).getPath());
            print("  folder ", factory.findRelation(SshPluginConstants.Finders.ROOT_FOLDER, rootId, SshPluginConstants.Relations.FOLDERS_TO_FOLDERS));
            print("  file   ", factory.findRelation(SshPluginConstants.Finders.ROOT_FOLDER, rootId, SshPluginConstants.Relations.FOLDERS_TO_FILES));
        }
    }

    private static void print(String prefix, List<?> entries) {
        if (entries != null) {
            for (Object entry : entries) {
                System.out.println(prefix + ((SshFileSystemEntry) entry).getPath());
            }
        }
    }

    /**
     * Shows what the plug-in tells the clients.
     */
    static class PrintingHandler implements IPluginNotificationHandler {

        public void notifyElementInvalidate(String type, String id) {
            System.out.println("(invalidate " + type + " " + id + ")");
        }

        public void notifyElementUpdated(String type, String id) {
            System.out.println("(updated " + type + " " + id + ")");
        }

        public void notifyElementDeleted(String type, String id) {
            System.out.println("(deleted " + type + " " + id + ")");
        }

        public void notifyMessage(ErrorLevel level, String type, String id, String message) {
            System.out.println("(" + level + " on " + type + " " + id + ": " + message + ")");
        }
    }
}
