/*
 * Drives policy editor windows by sending command strings straight to actionPerformed and by
 * answering the dialogs they open. The round-trip test and the help test each point a system
 * property at the temporary folder, and in finally they put back its earlier value or clear it.
 * Each test disposes every editor window it found. The helpers find windows that the code under
 * test opened among all showing frames, read an editor's template from its panel, and collect a
 * dialog's texts.
 */
package ch.dunes.gui.policy.editor;

import static ch.dunes.vso.app.WindowDriver.all;
import static ch.dunes.vso.app.WindowDriver.on;
import static ch.dunes.vso.app.WindowDriver.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ch.dunes.gui.help.DunesHelpDialog;
import ch.dunes.gui.help.PagesModel;
import ch.dunes.io.Preferences;
import ch.dunes.model.client.VSOClientFactoryClient;
import ch.dunes.model.dunes.PolicyEventDescriptor;
import ch.dunes.model.dunes.PolicyTemplate;
import ch.dunes.model.dunes.PolicyTriggerEventDescriptor;
import ch.dunes.vso.app.WindowDriver;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A template with a trigger and its script saved as a .policy file with Save As, opened
 * again (from the recent files) and reverted in the editor's windows, the same; a file that is
 * not a policy gives the editor's error.
 */
class PolicyEditorTest {

    /**
     * A fresh folder for each test, holding the saved file, the preferences and the help pages.
     */
    @TempDir
    Path dir;

    @Test
    void saveOpenAndRevertRoundTrip() throws Exception {
        String preferences = System.getProperty(Preferences.DIRECTORY_PROPERTY);
        // The preferences live in the temporary folder while the test runs and are restored in
        // finally.
        System.setProperty(Preferences.DIRECTORY_PROPERTY, dir.toString());
        // Editors in the order they were found: the test's own editor first, then those the code
        // opens; editors() changes this list.
        List<PolicyEditor> editors = new ArrayList<PolicyEditor>();
        try {
            String name = "Disk watcher " + UUID.randomUUID();
            PolicyTemplate template = new PolicyTemplate(new VSOClientFactoryClient(), null);
            // The content is initialised before the name, description and trigger are set on it.
            template.initPolicyContent();
            template.setName(name);
            template.setDescription("Logs when started");
            PolicyTriggerEventDescriptor trigger = new PolicyTriggerEventDescriptor("OnInit");
            trigger.setScript("System.log(\"started\");");
            template.addEvent(trigger);
            on(() -> {
                editors.add(new PolicyEditor(template, null));
                editors.get(0).setVisible(true);
            });

            // Save As, the name typed without its extension
            WindowDriver.later(() -> command(editors.get(0), "cmd.file.saveAs"));
            // The save dialog is recognised by the file chooser inside it.
            JDialog save = WindowDriver.dialog(d -> !all(d, JFileChooser.class).isEmpty());
            on(() -> {
                JFileChooser chooser = all(save, JFileChooser.class).get(0);
                // The name is given without an extension; the title check below expects
                // watcher.policy, so the editor adds the extension.
                chooser.setSelectedFile(new File(dir.toFile(), "watcher"));
                chooser.approveSelection();
            });
            String path = new File(dir.toFile(), "watcher.policy").getAbsolutePath();
            // A title ending in the full path shows that the save has finished.
            waitFor(() -> editors.get(0).getTitle().endsWith(path) ? true : null);

            // opened again from the recent files, in a window of its own
            on(() -> command(editors.get(0), "open." + path));
            // Waits for a second editor that shows this path, because the first editor's title
            // ends with it too.
            PolicyEditor opened = editor(path, editors);
            PolicyTemplate read = template(opened);
            assertEquals(name, read.getName());
            assertEquals("Logs when started", read.getDescription());
            // Exactly one event comes back, still a trigger, with its name and script unchanged.
            assertEquals(1, read.getEvents().size());
            PolicyEventDescriptor event = read.getEvents().iterator().next();
            assertTrue(event instanceof PolicyTriggerEventDescriptor);
            assertEquals("OnInit", event.getName());
            assertEquals("System.log(\"started\");", event.getScript());

            // a change dropped by Revert
            on(() -> {
                // The name is changed in memory and reverted in the same on() step, so the name
                // checked below is the one from the file.
                template(opened).setName("changed");
                command(opened, "cmd.file.revert");
            });
            assertEquals(name, template(opened).getName());

            // not a policy: the editor's error, no window
            File notes = new File(dir.toFile(), "notes.txt");
            Files.writeString(notes.toPath(), "not a policy");
            // Sent through later() so that this thread can find and answer the error dialog the
            // command opens.
            WindowDriver.later(() -> command(opened, "open." + notes.getAbsolutePath()));
            JDialog error = WindowDriver.dialogWithButton("Continue");
            assertTrue(texts(error).contains("Not a policy document"), texts(error));
            on(() -> WindowDriver.button(error, "Continue").doClick());
            // Still the same two editors: the failed open adds no window.
            on(() -> assertEquals(2, editors(editors).size()));
        } finally {
            // Disposes the test's editor and the one opened from the file, whatever happened
            // above.
            on(() -> editors(editors).forEach(Frame::dispose));
            if (preferences == null) {
                System.clearProperty(Preferences.DIRECTORY_PROPERTY);
            } else {
                System.setProperty(Preferences.DIRECTORY_PROPERTY, preferences);
            }
        }
    }

    @Test
    void helpOpensOnTheHelpFolder() throws Exception {
        // setProperty returns the earlier value, which is kept for restoring in finally.
        String helpDir = System.setProperty(PagesModel.HELP_DIR_PROPERTY, dir.toString());
        List<Frame> frames = new ArrayList<Frame>();
        try {
            Files.writeString(dir.resolve("intro.html"), "<html><head><title>Intro</title></head><body>Start here</body></html>");
            PolicyTemplate template = new PolicyTemplate(new VSOClientFactoryClient(), null);
            template.initPolicyContent();
            on(() -> {
                PolicyEditor editor = new PolicyEditor(template, null);
                frames.add(editor);
                // the help window opens on the folder's book, a page without a document of its own
                command(editor, "cmd.tools.show-help");
            });
            // Collects the help dialogs that are showing; together with the editor that must make
            // exactly two frames.
            on(() -> {
                for (Frame frame : Frame.getFrames()) {
                    if (frame instanceof DunesHelpDialog && frame.isShowing()) {
                        frames.add(frame);
                    }
                }
                assertEquals(2, frames.size());
                // The help window shows a label with the help folder's own name.
                assertTrue(all(frames.get(1), JLabel.class).stream()
                        .anyMatch(l -> dir.getFileName().toString().equals(l.getText())));
            });
        } finally {
            on(() -> frames.forEach(Frame::dispose));
            if (helpDir == null) {
                System.clearProperty(PagesModel.HELP_DIR_PROPERTY);
            } else {
                System.setProperty(PagesModel.HELP_DIR_PROPERTY, helpDir);
            }
        }
    }

    /** Save and close with the save dialog canceled: the window stays, with its changes. */
    @Test
    void saveAndCloseCanceledKeepsTheWindow() throws Exception {
        List<PolicyEditor> editors = new ArrayList<PolicyEditor>();
        try {
            // Marked as touched so that closing asks whether to save.
            PolicyTemplate changed = new PolicyTemplate(new VSOClientFactoryClient(), null);
            changed.initPolicyContent();
            changed.setTouched(true);
            PolicyTemplate other = new PolicyTemplate(new VSOClientFactoryClient(), null);
            other.initPolicyContent();
            on(() -> {
                // a second editor, so that closing the first one does not end the program
                editors.add(new PolicyEditor(changed, null));
                editors.add(new PolicyEditor(other, null));
                editors.forEach(editor -> editor.setVisible(true));
            });
            // Sent through later() because the command opens the question that this thread
            // answers.
            WindowDriver.later(() -> command(editors.get(0), "cmd.file.close"));
            JDialog question = WindowDriver.dialogWithButton("Save and close");
            on(() -> WindowDriver.button(question, "Save and close").doClick());
            JDialog save = WindowDriver.dialog(d -> !all(d, JFileChooser.class).isEmpty());
            // Cancelling the file chooser has to abort the close: the editor stays up and its
            // template keeps the touched flag.
            on(() -> all(save, JFileChooser.class).get(0).cancelSelection());
            on(() -> assertTrue(editors.get(0).isShowing() && changed.isTouched()));
        } finally {
            on(() -> editors(editors).forEach(Frame::dispose));
        }
    }

    private static void command(PolicyEditor editor, String command) {
        // The editor is the event source, and the command string picks the action.
        editor.actionPerformed(new ActionEvent(editor, ActionEvent.ACTION_PERFORMED, command));
    }

    /** The editors showing, those of the test first. */
    private static List<PolicyEditor> editors(List<PolicyEditor> known) {
        // Appends showing editors not yet known after those already listed, then drops any that
        // are no longer showing, so index 0 stays the test's first editor while that editor is
        // open.
        for (Frame frame : Frame.getFrames()) {
            if (frame instanceof PolicyEditor && frame.isShowing() && !known.contains(frame)) {
                known.add((PolicyEditor) frame);
            }
        }
        known.removeIf(editor -> !editor.isShowing());
        return known;
    }

    private static PolicyEditor editor(String path, List<PolicyEditor> known) throws Exception {
        return waitFor(() -> {
            PolicyEditor[] found = new PolicyEditor[1];
            // The search runs inside on(), and the editor at index 0 is left out because the
            // saving editor has the same path in its title.
            on(() -> editors(known).stream().filter(e -> e.getTitle().endsWith(path) && e != known.get(0)).findFirst()
                    .ifPresent(e -> found[0] = e));
            return found[0];
        });
    }

    private static PolicyTemplate template(PolicyEditor editor) {
        // The template shown in the window's first template panel.
        return all(editor, PolicyTemplateEditorPanel.class).get(0).getPolicyTemplate();
    }

    private static String texts(JDialog dialog) {
        StringBuilder texts = new StringBuilder();
        // Labels first, then text components, one text per line, so a message can be matched
        // whichever widget holds it.
        all(dialog, JLabel.class).forEach(label -> texts.append(label.getText()).append('\n'));
        all(dialog, JTextComponent.class).forEach(text -> texts.append(text.getText()).append('\n'));
        return texts.toString();
    }
}
