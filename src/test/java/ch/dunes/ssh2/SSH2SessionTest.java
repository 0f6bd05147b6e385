/*
 * Drives SSH2Session and SSH2Command against a local SSH server created once for the class on port
 * 0 and shared by all tests. SSH2Session is used as connect, then executeCommand or execute, with
 * disconnect in finally; output, error, exit code and state are read after the command. The tests
 * also cover file copies in both directions through session methods and through SSH2Command, key
 * pair generation with a passphrase change, and the JSchException raised for each failed login.
 */
package ch.dunes.ssh2;

import static ch.dunes.standin.ssh.LocalSshServer.PASSWORD;
import static ch.dunes.standin.ssh.LocalSshServer.USER;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ch.dunes.standin.ssh.LocalSshServer;

import com.jcraft.jsch.JSchException;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintStream;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Commands, copies and key logins against a local SSH server.
 */
class SSH2SessionTest {

    @TempDir
    static Path folder;
    static LocalSshServer server;

    @BeforeAll
    static void start() throws IOException {
        server = new LocalSshServer(0, folder);
    }

    @AfterAll
    static void stop() throws IOException {
        server.close();
    }

    /**
     * Every caller gets its own password session and must disconnect it.
     */
    private static SSH2Session connect() throws JSchException {
        SSH2Session session = new SSH2Session("localhost", USER, server.getPort());
        session.connectWithPassword(PASSWORD);
        return session;
    }

    private static String read(Path file) throws IOException {
        return new String(Files.readAllBytes(file), StandardCharsets.UTF_8);
    }

    @Test
    void runsCommandWithOutputErrorAndExitCode() throws Exception {
        SSH2Session session = connect();
        try {
            // executeCommand returns only standard output; standard error goes to getError, and
            // the exit code 3 makes the state error.
            assertEquals("out\n", session.executeCommand("echo out; echo err >&2; exit 3"));
            assertEquals("err\n", session.getError());
            assertEquals(3, session.getExitCode());
            assertEquals("error", session.getState());
        } finally {
            session.disconnect();
        }
    }

    @Test
    void runsCommandWithoutWaiting() throws Exception {
        Path go = folder.resolve("go");
        SSH2Session session = connect();
        try {
            // The command loops until the go file exists, so it is still running when execute
            // returns, which shows execute does not wait.
            session.setCmd("while [ ! -f '" + go + "' ]; do sleep 0.1; done; echo done");
            session.execute();
            assertEquals("running", session.getState());
            Files.createFile(go);
            // An exit code of -1 means not finished yet; polling stops after 10 seconds so a stuck
            // command fails the asserts below instead of hanging.
            long end = System.currentTimeMillis() + 10000;
            while (session.getExitCode() == -1 && System.currentTimeMillis() < end) {
                Thread.sleep(50);
            }
            assertEquals(0, session.getExitCode());
            assertEquals("finished", session.getState());
            assertEquals("done\n", session.getOutput());
        } finally {
            session.disconnect();
        }
    }

    @Test
    void mainRunsCommandOnHostWithPort() {
        PrintStream out = System.out;
        ByteArrayOutputStream captured = new ByteArrayOutputStream();
        // main writes to System.out, so output is sent to an autoflushing buffer and System.out is
        // restored in finally even if main throws.
        System.setOut(new PrintStream(captured, true));
        try {
            // The first argument packs user, password, host and port as user:password@host:port;
            // the second is the command.
            SSH2Command.main(new String[] { USER + ":" + PASSWORD + "@localhost:" + server.getPort(), "echo t04" });
        } finally {
            System.setOut(out);
        }
        assertTrue(captured.toString().startsWith("t04"), captured.toString());
    }

    @Test
    void copiesFilesBothWaysWithScpAndSftp() throws Exception {
        Path local = Files.write(folder.resolve("local.txt"), "payload\n".getBytes(StandardCharsets.UTF_8));
        String remoteScp = folder.resolve("remote-scp.txt").toString();
        String remoteSftp = folder.resolve("remote-sftp.txt").toString();
        SSH2Session session = connect();
        try {
            // Both copy methods return 0 on success and a negative number on failure, and a
            // failure leaves its reason in getError.
            assertEquals(0, session.putFile(local.toString(), remoteScp));
            assertEquals(0, session.getFile(remoteScp, folder.resolve("back-scp.txt").toString()));
            assertTrue(session.getFile(folder.resolve("missing.txt").toString(), folder.resolve("x.txt").toString()) < 0);
            assertFalse(session.getError().isEmpty());
        } finally {
            session.disconnect();
        }
        // SSH2Command takes the password in its constructor, and the copies below are made without
        // any separate connect call.
        SSH2Command command = new SSH2Command("localhost", USER, PASSWORD, server.getPort());
        assertEquals(0, command.putFile(local.toString(), remoteSftp));
        assertEquals(0, command.getFile(remoteSftp, folder.resolve("back-sftp.txt").toString()));
        assertEquals("payload\n", read(folder.resolve("back-scp.txt")));
        assertEquals("payload\n", read(folder.resolve("back-sftp.txt")));
        assertTrue(command.getFile(folder.resolve("missing.txt").toString(), folder.resolve("y.txt").toString()) < 0);
        // A missing remote directory gives -1, but a missing local source throws RuntimeException
        // instead of returning a code.
        assertEquals(-1, command.putFile(local.toString(), folder.resolve("no-dir/file.txt").toString()));
        assertThrows(RuntimeException.class, () -> command.putFile(folder.resolve("missing.txt").toString(), remoteSftp));
    }

    @Test
    void logsInWithGeneratedKeyAfterPassphraseChange() throws Exception {
        String key = folder.resolve("id_rsa").toString();
        // Writes key and key.pub protected by old; the public key is authorized before the
        // passphrase change, and login with new still works, so the change keeps the same key
        // pair.
        assertNotNull(KeyPairManager.generateKeyPair("rsa", key, "old", 2048, "test"));
        server.authorize(Paths.get(key + ".pub"));
        KeyPairManager.changePassphrase(key, "old", "new");
        // Once changed, the old passphrase is rejected with JSchException.
        assertThrows(JSchException.class, () -> KeyPairManager.changePassphrase(key, "old", "other"));

        SSH2Session session = new SSH2Session("localhost", USER, server.getPort());
        session.connectWithIdentity(key, "new");
        assertEquals("key\n", session.executeCommand("echo key"));
        session.disconnect();
        // Reconnecting the same session with the old passphrase fails, and a missing key file
        // gives FileNotFoundException rather than JSchException.
        assertThrows(JSchException.class, () -> session.connectWithIdentity(key, "old"));
        assertThrows(FileNotFoundException.class, () -> session.connectWithIdentity(key + ".missing", "new"));
    }

    @Test
    void rejectsWrongPasswordUnknownHostAndMissingLogin() {
        int port = server.getPort();
        // A wrong password is expected to fail with a message beginning with Auth fail.
        JSchException wrong = assertThrows(JSchException.class, () -> new SSH2Session("localhost", USER, port).connectWithPassword("wrong"));
        assertTrue(wrong.getMessage().startsWith("Auth fail"), wrong.getMessage());
        assertThrows(JSchException.class, () -> new SSH2Command("localhost", USER, "wrong", port).executeCommand("echo"));
        // The reserved .invalid name can never resolve, and the UnknownHostException must be kept
        // as the cause.
        JSchException unknown = assertThrows(JSchException.class, () -> new SSH2Session("no-such-host.invalid", USER).connectWithPassword(PASSWORD));
        assertTrue(unknown.getCause() instanceof UnknownHostException, String.valueOf(unknown.getCause()));
        // executeCommand on a session that was never connected throws JSchException.
        assertThrows(JSchException.class, () -> new SSH2Session("localhost", USER, port).executeCommand("echo"));
    }
}
