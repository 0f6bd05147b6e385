package ch.dunes.vso.app.controller;

import ch.dunes.vso.app.WindowDriver;

import java.io.File;
import java.util.concurrent.Callable;
import java.util.function.Consumer;
import java.util.function.Predicate;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.text.JTextComponent;

/**
 * Answers, from another thread, the next modal dialog of a kind that a job opens in the main
 * window (the action opening it runs on the event thread and waits for it), as a user would.
 */
final class DialogAnswer {

    private final Predicate<JDialog> kind;
    private final Consumer<JDialog> answer;

    private DialogAnswer(Predicate<JDialog> kind, Consumer<JDialog> answer) {
        this.kind = kind;
        this.answer = answer;
    }

    /** Answers, on the event thread, the first dialog of the kind that shows and is not answered yet. */
    static void next(DialogAnswer answer) {
        // A separate thread is needed because the action opening the dialog holds the event thread
        // until the dialog closes.
        Thread thread = new Thread(() -> {
            try {
                // Dialogs already marked as answered are passed over, so two answers of one kind
                // take two different dialogs.
                JDialog dialog = WindowDriver.dialog(d -> answer.kind.test(d)
                        && d.getRootPane().getClientProperty(DialogAnswer.class) == null);
                // The mark is a client property on the root pane, keyed by this class.
                dialog.getRootPane().putClientProperty(DialogAnswer.class, Boolean.TRUE);
                WindowDriver.on(() -> answer.answer.accept(dialog));
            } catch (Exception e) {
                // The exception ends only this thread; the test sees only the dialog left open.
                throw new IllegalStateException(e);
            }
        });
        // The thread is a daemon, so the JVM can exit while it still waits.
        thread.setDaemon(true);
        thread.start();
    }

    /** Types the text into the text field of a name chooser, then presses OK. */
    static DialogAnswer name(String text) {
        // This takes any dialog with an OK button and a text component. The first text component,
        // depth first, takes the text.
        return new DialogAnswer(d -> WindowDriver.button(d, "OK") != null && !WindowDriver.all(d, JTextComponent.class).isEmpty(),
                d -> {
                    WindowDriver.all(d, JTextComponent.class).get(0).setText(text);
                    WindowDriver.button(d, "OK").doClick();
                });
    }

    static DialogAnswer press(String button) {
        // Dialogs holding a file chooser are left to file().
        return new DialogAnswer(d -> WindowDriver.button(d, button) != null && WindowDriver.all(d, JFileChooser.class).isEmpty(),
                d -> WindowDriver.button(d, button).doClick());
    }

    /** Replaces the text shown in a field of the dialog, then presses the button. */
    static DialogAnswer replace(String shown, String text, String button) {
        return new DialogAnswer(d -> field(d, shown) != null && WindowDriver.button(d, button) != null, d -> {
            field(d, shown).setText(text);
            WindowDriver.button(d, button).doClick();
        });
    }

    /** Chooses the file in a file chooser. */
    static DialogAnswer file(File file) {
        return new DialogAnswer(d -> !WindowDriver.all(d, JFileChooser.class).isEmpty(), d -> {
            JFileChooser chooser = WindowDriver.all(d, JFileChooser.class).get(0);
            chooser.setSelectedFile(file);
            // A multi-selection chooser is also given the file as a one-element array.
            if (chooser.isMultiSelectionEnabled()) {
                chooser.setSelectedFiles(new File[] { file });
            }
            chooser.approveSelection();
        });
    }

    private static JTextComponent field(JDialog dialog, String text) {
        for (JTextComponent field : WindowDriver.all(dialog, JTextComponent.class)) {
            // This matches the current text exactly, and gives null when no field shows it.
            if (text.equals(field.getText())) {
                return field;
            }
        }
        return null;
    }

    static void onEdt(Runnable work) throws Exception {
        WindowDriver.on(work);
    }

    static void waitFor(Callable<Boolean> condition) throws Exception {
        // false becomes null so that waitFor keeps polling.
        WindowDriver.waitFor(() -> condition.call() ? Boolean.TRUE : null);
    }
}
