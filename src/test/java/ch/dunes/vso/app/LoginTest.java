/*
 * Drives the client's Swing login and main window against the server that MainWindowHarness
 * starts. A direct login is refused for lack of a licence, the login dialog shows the server's and
 * its own errors, and a second window opens on its own connection and closes after confirmation.
 * MainWindowHarness.open returns the same frame on later calls, so all tests share one window and
 * server. Conditions are given to WindowDriver's waitFor as suppliers that return null until they
 * hold.
 */
package ch.dunes.vso.app;

import static ch.dunes.vso.app.WindowDriver.all;
import static ch.dunes.vso.app.WindowDriver.later;
import static ch.dunes.vso.app.WindowDriver.on;
import static ch.dunes.vso.app.WindowDriver.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ch.dunes.gui.application.Application;
import ch.dunes.gui.viewer.ViewerSelection;
import ch.dunes.model.workflow.Workflow;
import ch.dunes.util.ServerModeCheckerException;
import ch.dunes.util.UserToken;
import ch.dunes.util.network.IPHelper;

import java.awt.Window;
import java.awt.event.WindowEvent;
import java.lang.reflect.Field;
import java.util.ResourceBundle;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPasswordField;
import javax.swing.JTabbedPane;

import org.junit.jupiter.api.Test;

/** The login refuses a server without licence; behind that check the main window opens. */
class LoginTest {

    /**
     * Error and button texts come from the application's bundle, so the checks match what the
     * dialog shows in the current locale.
     */
    private static final ResourceBundle BUNDLE = ResourceBundle.getBundle("ch/dunes/vso/app/resources/VSO");

    @Test
    void licenceCheckRefusesAndMainWindowOpensBehindIt() throws Exception {
        // The first call starts the server and opens the window; later calls return the same
        // frame.
        VSOApplicationFrame frame = MainWindowHarness.open();
        assertTrue(frame.isShowing());
        assertNotNull(frame.getServerDunesObject());

        // The auth service takes the host and port separately, so the harness server's address is
        // split first.
        String[] hostAndPort = IPHelper.parseHostAndPort(MainWindowHarness.server().getAddress());
        VSOClientAuthService auth = new VSOClientAuthService(hostAndPort[0], hostAndPort[1],
                new UserToken(MainWindowHarness.USER, MainWindowHarness.USER));
        // The user and password are the ones the harness registered, so the refusal comes from the
        // licence check and not from the credentials.
        ServerModeCheckerException refused = assertThrows(ServerModeCheckerException.class, () -> auth.login(false));
        assertEquals("No 'Server' license found", refused.getMessage());
    }

    /** The dialog shows the server's refusal of a wrong password, its own error for no host or no server. */
    @Test
    void loginDialogShowsItsErrors() throws Exception {
        MainWindowHarness.open();
        // A one-element array lets the lambdas passed to on assign the dialog, because a lambda
        // can only capture effectively final locals.
        VSOLoginDialog[] dialog = new VSOLoginDialog[1];
        on(() -> {
            dialog[0] = new VSOLoginDialog(null);
            dialog[0].setHostList(null, MainWindowHarness.server().getAddress());
            dialog[0].setUsername(MainWindowHarness.USER);
            // The password field is found by type, as the dialog gives no direct access to it.
            all(dialog[0], JPasswordField.class).get(0).setText("wrong");
            dialog[0].executeLogin();
        });
        // "[2]Wrong user name or password" from the server, without its code
        assertNotNull(waitFor(() -> label(dialog[0], "Wrong user name or password")));
        // After the failed attempt, the password field has been cleared.
        on(() -> assertEquals("", new String(all(dialog[0], JPasswordField.class).get(0).getPassword())));
        // loginThread is private, so reflection reads it; each later attempt starts only after it
        // is null again.
        Field loginThread = VSOLoginDialog.class.getDeclaredField("loginThread");
        loginThread.setAccessible(true);
        waitFor(() -> loginThread.get(dialog[0]) == null ? Boolean.TRUE : null);

        on(() -> {
            // With no host given, the dialog shows its own ERROR_LOGIN text.
            dialog[0].setHostList(null, null);
            dialog[0].executeLogin();
        });
        assertNotNull(waitFor(() -> label(dialog[0], BUNDLE.getString("ERROR_LOGIN"))));
        waitFor(() -> loginThread.get(dialog[0]) == null ? Boolean.TRUE : null);

        // nothing listens on that port
        on(() -> {
            dialog[0].setHostList(null, "localhost:1");
            dialog[0].executeLogin();
        });
        // A refused connection shows ERROR_CONNECTION.
        assertNotNull(waitFor(() -> label(dialog[0], BUNDLE.getString("ERROR_CONNECTION"))));
        on(() -> dialog[0].dispose());
    }

    /** Tools > Open another window: a second window on its own connection at the same workflow, closed again after confirming. */
    @Test
    void anotherWindowOpensAndCloses() throws Exception {
        VSOApplicationFrame frame = MainWindowHarness.open();
        // Picks the workflow named Say hello from the factory's list; get() fails the test if
        // there is none.
        Object hello = MainWindowHarness.factory().findAll("Workflow").stream()
                .filter(w -> "Say hello".equals(((Workflow) w).getName())).findFirst().get();
        // Selecting the workflow in the main window gives the new window a workflow to show.
        on(() -> frame.getViewerPane().setSelection(new ViewerSelection("workflow", hello)));
        AtomicBoolean opened = new AtomicBoolean();
        // the action shows the window, then selects in it: the check waits for the action's end
        later(() -> {
            frame.getActionNamed("cmd.frame.newWindow").actionPerformed(null);
            opened.set(true);
        });
        // The new window is looked for only once the action has returned, as the comment above
        // explains.
        waitFor(() -> opened.get() ? Boolean.TRUE : null);
        // The second window is any showing VSOApplicationFrame other than the first one.
        VSOApplicationFrame second = waitFor(() -> {
            for (Window window : Window.getWindows()) {
                if (window instanceof VSOApplicationFrame && window != frame && window.isShowing()) {
                    return (VSOApplicationFrame) window;
                }
            }
            return null;
        });
        // Different factory objects but the same URL show that the window has its own connection
        // to the same server.
        assertNotSame(frame.getServerDunesObject().getFactory(), second.getServerDunesObject().getFactory());
        assertEquals(frame.getServerDunesObject().getConnectionURL(), second.getServerDunesObject().getConnectionURL());
        // its inspector shows the workflow's tabs, not the server's
        String general = ResourceBundle.getBundle("ch/dunes/gui/workflow/editor/Editor").getString("WORKFLOW_GENERAL_TAB");
        on(() -> assertTrue(all(second.getViewerPane().getCurrentViewerController().getEditorComponent(), JTabbedPane.class)
                .stream().anyMatch(tabs -> tabs.indexOfTab(general) >= 0)));

        // Close runs through later, so the test can go on to find and answer the confirmation
        // dialog.
        later(() -> second.getActionNamed("cmd.frame.close").actionPerformed(null));
        String close = BUNDLE.getString("CLOSE_ACTION");
        // The confirmation is the modal dialog that has a button labelled CLOSE_ACTION.
        JDialog confirm = WindowDriver.dialog(d -> d.isModal() && WindowDriver.button(d, close) != null);
        on(() -> WindowDriver.button(confirm, close).doClick());
        // Waits until the second window no longer shows; the first must still be showing.
        waitFor(() -> second.isShowing() ? null : Boolean.TRUE);
        assertTrue(frame.isShowing());
        // the main window is the active one again, as after a click in it
        on(() -> Application.getDefaultApplication().windowActivated(new WindowEvent(frame, WindowEvent.WINDOW_ACTIVATED)));
    }

    /**
     * Returns the first label in the dialog whose text matches exactly, or null while there is
     * none, which is what the waitFor checks above wait on.
     */
    private static JLabel label(VSOLoginDialog dialog, String text) {
        for (JLabel label : all(dialog, JLabel.class)) {
            if (text.equals(label.getText())) {
                return label;
            }
        }
        return null;
    }
}
