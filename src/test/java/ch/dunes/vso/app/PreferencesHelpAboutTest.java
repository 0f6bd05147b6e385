/*
 * Checks three features of the application that every test shares. The preference dialog stores a
 * typed execution log size on save and leaves it unchanged on cancel. A split pane's divider
 * position is stored as a preference and restored into a later pane registered under the same
 * name. The help action runs with no browser, and the about dialog shows the version and build and
 * closes from its close box. Each test puts back the preference or system property it changed in a
 * finally block, so the shared state is left as found.
 */
package ch.dunes.vso.app;

import static ch.dunes.vso.app.WindowDriver.all;
import static ch.dunes.vso.app.WindowDriver.button;
import static ch.dunes.vso.app.WindowDriver.dialog;
import static ch.dunes.vso.app.WindowDriver.later;
import static ch.dunes.vso.app.WindowDriver.on;
import static ch.dunes.vso.app.WindowDriver.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ch.dunes.gui.application.Application;
import ch.dunes.gui.application.PreferenceDialog;
import ch.dunes.util.DynamicInfo;

import java.awt.event.WindowEvent;
import java.util.ResourceBundle;
import java.util.UUID;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JSplitPane;
import javax.swing.JTextField;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.Test;

/** Preferences saved or canceled in their dialog, help without a browser, the about panel. */
class PreferencesHelpAboutTest {

    private static final ResourceBundle VSO = ResourceBundle.getBundle("ch/dunes/vso/app/resources/VSO");
    private static final ResourceBundle EDITION = ResourceBundle.getBundle("ch/dunes/gui/application/EditionPane");
    /**
     * The key is used twice: as the preference name, and to look up in the VSO bundle the label
     * text by which editLogSize finds the field.
     */
    private static final String LOG_SIZE = "EXECUTION_LOG_SIZE";

    @Test
    void preferencesSavedOrCanceled() throws Exception {
        MainWindowHarness.open();
        Application app = Application.getDefaultApplication();
        // The current value is kept so that the finally block can put it back in the application
        // the other tests also use.
        String before = app.getPreference(LOG_SIZE);
        try {
            editLogSize("250", EDITION.getString("SAVE_TITLE"));
            assertEquals("250", app.getPreference(LOG_SIZE));
            // Typing 5 and then canceling must leave the 250 that was saved just before.
            editLogSize("5", EDITION.getString("CANCEL_TITLE"));
            assertEquals("250", app.getPreference(LOG_SIZE));
        } finally {
            app.setPreference(LOG_SIZE, before);
        }
    }

    @Test
    void splitPositionKeptWithoutPreferenceThenStoredAndRestored() throws Exception {
        MainWindowHarness.open();
        Application app = Application.getDefaultApplication();
        // A random name keeps this preference apart from earlier runs and from other panes.
        String name = "TEST_SPLIT_" + UUID.randomUUID();
        try {
            JSplitPane first = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, new JLabel("left"), new JLabel("right"));
            app.registerSplitPaneForPreferences(first, name);
            on(() -> first.setDividerLocation(120));
            assertEquals(120, first.getDividerLocation(), "no stored position: the first placement stays");
            // Once the position is stored, a later move is saved as a string under the name plus
            // _splitPosition.
            on(() -> first.setDividerLocation(150));
            assertEquals("150", app.getPreference(name + "_splitPosition"));

            JSplitPane second = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, new JLabel("left"), new JLabel("right"));
            app.registerSplitPaneForPreferences(second, name);
            // The second pane, registered under the same name, ignores its own 50 and takes the
            // stored 150.
            on(() -> second.setDividerLocation(50));
            assertEquals(150, second.getDividerLocation(), "the stored position is restored");
        } finally {
            // The random key is reset even when an assertion failed.
            app.setPreference(name + "_splitPosition", null);
        }
    }

    @Test
    void helpWithoutBrowserAndAbout() throws Exception {
        VSOApplicationFrame frame = MainWindowHarness.open();
        Application app = Application.getDefaultApplication();
        // setProperty returns the previous value, so the finally block can restore it, or clear
        // the property if there was none. The help address points at port 1 of localhost.
        String helpDir = System.setProperty("ch.dunes.help-dir", "http://localhost:1/help.html");
        try {
            // no browser here: the failure is only logged
            on(() -> app.getActionNamed("cmd.app.showHelp").actionPerformed(null));
        } finally {
            if (helpDir == null) {
                System.clearProperty("ch.dunes.help-dir");
            } else {
                System.setProperty("ch.dunes.help-dir", helpDir);
            }
        }

        later(() -> app.getActionNamed("cmd.app.showAbout").actionPerformed(null));
        // The about window is the dialog that is a VSOAboutPanel; its title, version and build
        // number are then checked in one block with the close.
        JDialog about = dialog(d -> d instanceof VSOAboutPanel);
        on(() -> {
            assertEquals(VSO.getString("MAIN_FRAME_TITLE"), about.getTitle());
            assertTrue(shows(about, DynamicInfo.getApplicationVersion()));
            assertTrue(shows(about, DynamicInfo.getBuildNumber()));
            // closed from its window's close box
            about.dispatchEvent(new WindowEvent(about, WindowEvent.WINDOW_CLOSING));
        });
        // The lambda answers null while the dialog shows; the about dialog must close from the
        // window-closing event alone, and the main frame must stay shown.
        waitFor(() -> about.isShowing() ? null : Boolean.TRUE);
        assertTrue(frame.isShowing());
    }

    /** Opens the preferences, types the execution log size and closes them with the button. */
    private static void editLogSize(String value, String closeWith) throws Exception {
        later(() -> Application.getDefaultApplication().getActionNamed("cmd.app.showPreferences").actionPerformed(null));
        JDialog preferences = dialog(d -> d instanceof PreferenceDialog);
        on(() -> {
            // The field is the text field that shares the label's parent and whose top lies within
            // one label height of the label's top, so it sits on the same form row. For a label at
            // y 40 that is 20 high, a field at y 52 matches (12 < 20).
            JLabel label = all(preferences, JLabel.class).stream()
                    .filter(l -> VSO.getString(LOG_SIZE).equals(l.getText())).findFirst().get();
            JTextField field = all(preferences, JTextField.class).stream()
                    .filter(f -> f.getParent() == label.getParent() && Math.abs(f.getY() - label.getY()) < label.getHeight())
                    .findFirst().get();
            field.setText(value);
            // The close button is found by its caption, either SAVE_TITLE or CANCEL_TITLE from the
            // EditionPane bundle.
            button(preferences, closeWith).doClick();
        });
        // Waiting continues until the preference dialog has closed, so the caller reads the
        // preference only after the dialog is done.
        waitFor(() -> preferences.isShowing() ? null : Boolean.TRUE);
    }

    private static boolean shows(JDialog dialog, String text) {
        // The text may sit in a label or in a text component, so both are searched for an exact
        // match.
        return all(dialog, JLabel.class).stream().anyMatch(l -> text.equals(l.getText()))
                || all(dialog, JTextComponent.class).stream().anyMatch(t -> text.equals(t.getText()));
    }
}
