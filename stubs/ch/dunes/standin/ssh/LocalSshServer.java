// Stands for: the remote host the SSH plug-in works on (Apache MINA SSHD on localhost, running commands with /bin/sh).
package ch.dunes.standin.ssh;

import java.io.Closeable;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.security.PublicKey;
import java.util.Collections;

import org.apache.sshd.common.config.keys.AuthorizedKeyEntry;
import org.apache.sshd.common.config.keys.KeyUtils;
import org.apache.sshd.common.config.keys.PublicKeyEntryResolver;
import org.apache.sshd.scp.server.ScpCommandFactory;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;
import org.apache.sshd.server.shell.InteractiveProcessShellFactory;
import org.apache.sshd.server.shell.ProcessShellFactory;
import org.apache.sshd.sftp.server.SftpSubsystemFactory;

/**
 * An SSH server on localhost with one user, who logs in with {@link #PASSWORD} or with a key
 * given to {@link #authorize(Path)}. Commands run in /bin/sh on this machine; SCP and SFTP work
 * on its file system.
 */
public class LocalSshServer implements Closeable {

    public static final String USER = "demo";
    public static final String PASSWORD = "demo-pwd";

    private final SshServer server;
    private final Path authorizedKeys;

    /**
     * Starts the server.
     *
     * @param port the port, 0 for a free one
     * @param folder where the server keeps its host key and authorized keys
     */
    public LocalSshServer(int port, Path folder) throws IOException {
        authorizedKeys = folder.resolve("authorized_keys");
        server = SshServer.setUpDefaultServer();
        server.setHost("localhost");
        server.setPort(port);
        server.setKeyPairProvider(new SimpleGeneratorHostKeyProvider(folder.resolve("hostkey.ser")));
        server.setPasswordAuthenticator((user, password, session) -> USER.equals(user) && PASSWORD.equals(password));
        server.setPublickeyAuthenticator((user, key, session) -> USER.equals(user) && isAuthorized(key));
        // Shells and commands run as the user of this JVM, not as USER, unlike sshd, which runs
        // them as the logged-in account.
        server.setShellFactory(InteractiveProcessShellFactory.INSTANCE);
        // "scp -t/-f" is served by SSHD itself, any other command runs in a shell
        server.setCommandFactory(new ScpCommandFactory.Builder()
                .withDelegate((channel, command) -> new ProcessShellFactory(command, "/bin/sh", "-c", command).createShell(channel))
                .build());
        server.setSubsystemFactories(Collections.singletonList(new SftpSubsystemFactory()));
        server.start();
    }

    public int getPort() {
        return server.getPort();
    }

    /**
     * Lets the user log in with the key of this public key file (OpenSSH format).
     */
    public void authorize(Path publicKeyFile) throws IOException {
        Files.write(authorizedKeys, Files.readAllBytes(publicKeyFile), StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        Files.write(authorizedKeys, "\n".getBytes(StandardCharsets.US_ASCII), StandardOpenOption.APPEND);
    }

    private boolean isAuthorized(PublicKey key) {
        try {
            if (Files.exists(authorizedKeys)) {
                for (AuthorizedKeyEntry entry : AuthorizedKeyEntry.readAuthorizedKeys(authorizedKeys)) {
                    if (KeyUtils.compareKeys(key, entry.resolvePublicKey(null, PublicKeyEntryResolver.IGNORING))) {
                        return true;
                    }
                }
            }
            return false;
        } catch (Exception e) {
            throw new IllegalStateException("Cannot read " + authorizedKeys, e);
        }
    }

    @Override
    public void close() throws IOException {
        server.stop(true);
    }
}
