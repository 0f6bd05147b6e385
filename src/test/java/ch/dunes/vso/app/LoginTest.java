package ch.dunes.vso.app;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ch.dunes.util.ServerModeCheckerException;
import ch.dunes.util.UserToken;
import ch.dunes.util.network.IPHelper;

import org.junit.jupiter.api.Test;

/** C01: the login refuses a server without licence; behind that check the main window opens. */
class LoginTest {

    @Test
    void licenceCheckRefusesAndMainWindowOpensBehindIt() throws Exception {
        VSOApplicationFrame frame = MainWindowHarness.open();
        assertTrue(frame.isShowing());
        assertNotNull(frame.getServerDunesObject());

        String[] hostAndPort = IPHelper.parseHostAndPort(MainWindowHarness.server().getAddress());
        VSOClientAuthService auth = new VSOClientAuthService(hostAndPort[0], hostAndPort[1],
                new UserToken(MainWindowHarness.USER, MainWindowHarness.USER));
        ServerModeCheckerException refused = assertThrows(ServerModeCheckerException.class, () -> auth.login(false));
        assertEquals("No 'Server' license found", refused.getMessage());
    }
}
