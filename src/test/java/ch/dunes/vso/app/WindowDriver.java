package ch.dunes.vso.app;

import ch.dunes.gui.application.WaitingDialog;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * Drives the windows of the client as a user does: actions run on the event thread, modal dialogs
 * are found once they show and answered on the event thread.
 */
public final class WindowDriver {

    private WindowDriver() {
    }

    /** Runs the work on the event thread and waits for it. */
    public static void on(Runnable work) throws Exception {
        // invokeAndWait throws when called on the event thread, so callers must be on another
        // thread.
        SwingUtilities.invokeAndWait(work);
    }

    /**
     * Runs the work on the event thread without waiting (it may open a modal dialog), once no
     * waiting dialog shows: as a user, who acts when the window's work in progress has ended.
     */
    public static void later(Runnable work) throws Exception {
        // This is polled for up to 30 s: true ends the wait and null keeps waiting.
        waitFor(() -> {
            // An array is used because the lambda cannot assign a local. The window list is read
            // on the event thread.
            Window[] busy = new Window[1];
            on(() -> busy[0] = showing(WaitingDialog.class));
            return busy[0] == null ? true : null;
        });
        // This uses invokeLater, not invokeAndWait, because a modal dialog opened by the work
        // would block this thread until it is answered.
        SwingUtilities.invokeLater(work);
    }

    /** The value once it is not null, within 30 seconds. */
    public static <T> T waitFor(Callable<T> value) throws Exception {
        // The value is asked for once before the deadline is checked, then every 100 ms. After
        // 30000 ms an AssertionError ends the wait.
        long end = System.currentTimeMillis() + 30000;
        T result = value.call();
        while (result == null) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(100);
            result = value.call();
        }
        return result;
    }

    /** A window of the type that shows, if any. */
    public static Window showing(Class<? extends Window> type) {
        // When several windows show, the first in Window.getWindows order is returned.
        for (Window window : Window.getWindows()) {
            if (type.isInstance(window) && window.isShowing()) {
                return window;
            }
        }
        return null;
    }

    /** The dialog that shows and matches. */
    public static JDialog dialog(Predicate<JDialog> matches) throws Exception {
        return waitFor(() -> {
            JDialog[] found = new JDialog[1];
            on(() -> {
                // When several dialogs match, the last one in Window.getWindows order wins.
                for (Window window : Window.getWindows()) {
                    if (window instanceof JDialog && window.isShowing() && matches.test((JDialog) window)) {
                        found[0] = (JDialog) window;
                    }
                }
            });
            return found[0];
        });
    }

    /** The dialog that shows a button with this text. */
    public static JDialog dialogWithButton(String text) throws Exception {
        return dialog(d -> button(d, text) != null);
    }

    public static AbstractButton button(Container container, String text) {
        // This returns the first button, depth first, whose text is exactly equal, or null when
        // there is none.
        for (AbstractButton button : all(container, AbstractButton.class)) {
            if (text.equals(button.getText())) {
                return button;
            }
        }
        return null;
    }

    /** The components of the type in the container, at any depth. */
    @SuppressWarnings("unchecked")
    public static <T extends Component> List<T> all(Container container, Class<T> type) {
        List<T> result = new ArrayList<T>();
        // The search is depth first, each container before its children. The container itself is
        // not in the list.
        for (Component component : container.getComponents()) {
            if (type.isInstance(component)) {
                result.add((T) component);
            }
            if (component instanceof Container) {
                result.addAll(all((Container) component, type));
            }
        }
        return result;
    }

    /** The first component of the type with the text (button) or name given, if any given. */
    public static <T extends Component> T find(Container container, Class<T> type, String text) {
        for (T found : all(container, type)) {
            // A null text takes the first component of the type. The IllegalStateException below
            // is what LibraryJobsTest.answered reads as "not this dialog".
            if (text == null || text.equals(found.getName())
                    || (found instanceof AbstractButton && text.equals(((AbstractButton) found).getText()))) {
                return found;
            }
        }
        throw new IllegalStateException("no " + type.getSimpleName() + " " + text);
    }

    /** Types the text in the first editable text field that shows in the window. */
    public static void text(Window window, String text) {
        for (JTextField field : all(window, JTextField.class)) {
            // Read-only or hidden fields are skipped, and only the first fitting field gets the
            // text.
            if (field.isEditable() && field.isShowing()) {
                field.setText(text);
                return;
            }
        }
        throw new IllegalStateException("no text field");
    }

    /** Puts the text in the field as typed: the field takes it when the key is released. */
    public static void type(JTextField field, String text) {
        field.setText(text);
        // The event is sent straight to the field's listeners, with no modifiers, VK_END and no
        // character.
        field.dispatchEvent(new KeyEvent(field, KeyEvent.KEY_RELEASED, System.currentTimeMillis(), 0, KeyEvent.VK_END,
                KeyEvent.CHAR_UNDEFINED));
    }
}
