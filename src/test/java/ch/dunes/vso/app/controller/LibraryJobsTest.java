/*
 * Exercises the controllers of the action, configuration and resource views of the main window.
 * Most tests select an object in the viewer pane, arm an answer for the dialog the next action
 * will open, and run the controller's action on the event thread. They then check the selection
 * and the objects held by the server's factory. Each answer runs on its own daemon thread, which
 * waits for a new modal dialog only while the event-thread task current at arming time is still
 * running; the STEP counter links the two. Files live in a JUnit temporary directory, and names
 * get a random suffix so that repeated runs against the one server do not collide.
 */
package ch.dunes.vso.app.controller;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static ch.dunes.vso.app.WindowDriver.all;
import static ch.dunes.vso.app.WindowDriver.find;
import static ch.dunes.vso.app.WindowDriver.showing;
import static ch.dunes.vso.app.WindowDriver.text;

import ch.dunes.gui.application.EditionPane;
import ch.dunes.gui.editor.FileAttachmentEditor;
import ch.dunes.gui.jedit.AutocompletionFrame;
import ch.dunes.gui.jedit.JEditTextArea;
import ch.dunes.gui.viewer.ViewerPane;
import ch.dunes.gui.viewer.ViewerSelection;
import ch.dunes.gui.viewer.tree.ViewerViewTree;
import ch.dunes.model.Attribute;
import ch.dunes.model.AttributeClipboard;
import ch.dunes.model.IModelObject;
import ch.dunes.model.client.VSOClientFactoryClient;
import ch.dunes.model.configuration.ConfigurationElement;
import ch.dunes.model.configuration.ConfigurationElementCategory;
import ch.dunes.model.debugger.Breakpoint;
import ch.dunes.model.dunes.DunesObject;
import ch.dunes.model.dunes.DunesObjectContent;
import ch.dunes.model.dunes.ScriptModule;
import ch.dunes.model.dunes.ScriptModuleCategory;
import ch.dunes.model.dunes.ScriptModuleParameter;
import ch.dunes.model.fileattachment.FileAttachment;
import ch.dunes.model.resource.ResourceElement;
import ch.dunes.model.resource.ResourceElementCategory;
import ch.dunes.standin.StandInFactory;
import ch.dunes.vso.app.MainWindowHarness;
import ch.dunes.vso.app.VSOApplicationFrame;
import ch.dunes.vso.app.util.ResourceElementInspector;
import ch.dunes.vso.attributes.editor.AttributesView;
import ch.dunes.vso.param.editor.FunctionParameterView;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.rmi.RemoteException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.ResourceBundle;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;
import java.util.function.Function;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.FocusManager;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JMenuItem;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreePath;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * In the main window: the action library, an action's script and parameters, the
 * configuration elements and the resource elements, each driven through its controllers and
 * their dialogs, checked in the window and on the stand-in.
 */
class LibraryJobsTest {

    /**
     * JUnit supplies a new temporary directory for each test, for the files chosen, exported and
     * imported there.
     */
    @TempDir
    Path dir;

    private final VSOApplicationFrame frame;
    private final ViewerPane pane;
    private final StandInFactory server;

    /**
     * JUnit makes a new instance for every test, but MainWindowHarness.open returns the same
     * window after its first call.
     */
    LibraryJobsTest() throws Exception {
        frame = MainWindowHarness.open();
        pane = frame.getViewerPane();
        server = MainWindowHarness.server().getFactory();
    }

    /** A module, two actions (an empty name refused), export, delete, import, duplicate, move. */
    @Test
    void organiseTheActionLibrary() throws Exception {
        String suffix = unique();
        select("action", frame.getServerDunesObject());
        // The answer is armed before the click, so its thread is already waiting when the menu
        // item opens the name dialog.
        answer(w -> ok(w, "com.test." + suffix));
        onEventThread(() -> popupItem(bundle("ADD_MODULE")).doClick());
        ScriptModuleCategory module = (ScriptModuleCategory) selected();
        // The server's copy, looked up by id, shows that the category was stored and not only
        // shown.
        assertEquals("com.test." + suffix, ((ScriptModuleCategory) server.findDunesObjectForId("ScriptModuleCategory", module.getId())).getName());

        AtomicBoolean acceptable = new AtomicBoolean(true);
        // With the name cleared, OK must be disabled; that state is recorded before Cancel closes
        // the dialog, and afterwards the module must still hold no action.
        answer(w -> {
            text(w, "");
            acceptable.set(find(w, AbstractButton.class, "OK").isEnabled());
            press(w, "Cancel");
        });
        run(((Controller_ScriptModuleCategory) controller()).action_addScriptModule);
        assertFalse(acceptable.get());
        assertTrue(module.getScriptModules().isEmpty());
        ScriptModule first = newAction(module, "first" + suffix);
        ScriptModule second = newAction(module, "second" + suffix);

        // Export, delete and import take the first action through one file, and the imported
        // action keeps its id, as the server lookup checks.
        File file = dir.resolve("first.action").toFile();
        select(null, first);
        answer(w -> chooseFiles(w, file));
        run(((Controller_ScriptModule) controller()).action_exportScriptModule);
        answer(w -> press(w, "Delete"));
        run(((Controller_ScriptModule) controller()).action_deleteThis);
        assertNull(server.findDunesObjectForId("ScriptModule", first.getId()));
        select(null, module);
        answer(w -> chooseFiles(w, file));
        run(((Controller_ScriptModuleCategory) controller()).action_importScriptModule);
        assertEquals(first.getName(), ((ScriptModule) selected()).getName());
        assertNotNull(server.findDunesObjectForId("ScriptModule", first.getId()));

        select(null, second);
        answer(w -> finish(w, "copy" + suffix));
        run(((Controller_ScriptModule) controller()).action_duplicateScriptModule);
        assertEquals("copy" + suffix, ((ScriptModule) selected()).getName());
        // Three actions now share the module: second, its copy, and the imported first.
        assertEquals(3, server.getChildsCountForScriptModueCategory(module));

        // The move dialog's table row that shows com.example.samples is selected, then Accept is
        // pressed.
        answer(w -> pickRow(w, "com.example.samples", "Accept"));
        run(((Controller_ScriptModule) controller()).action_moveScriptModule);
        // The moved action is read back from the server by the selection's id, to check its new
        // category and its unchanged name.
        ScriptModule moved = (ScriptModule) server.findDunesObjectForId("ScriptModule", ((ScriptModule) selected()).getId());
        assertEquals("com.example.samples", moved.getScriptModuleCategoryName());
        assertEquals("copy" + suffix, moved.getName());
        answer(w -> press(w, "Delete"));
        run(((Controller_ScriptModule) controller()).action_deleteThis);
        assertNull(server.getScriptModule("com.example.samples", "copy" + suffix));
    }

    /** An action's script and parameter edited and saved; completion; a breakpoint set and removed. */
    @Test
    void editAnActionsScriptAndParameters() throws Exception {
        // com.example.samples must already exist as a root action category on the server; named
        // throws otherwise.
        ScriptModuleCategory samples = named(server.getRootScriptModuleCategorys(), ScriptModuleCategory::getName, "com.example.samples");
        select("action", samples);
        String name = "hello" + unique();
        answer(w -> ok(w, name));
        run(((Controller_ScriptModuleCategory) controller()).action_addScriptModule);
        assertTrue(frame.isEditing());
        JEditTextArea editor = find(frame, JEditTextArea.class, null);
        onEventThread(() -> {
            // A parameter is added before the script is typed, so the saved action carries the
            // parameter that is checked below as arg0.
            find(frame, FunctionParameterView.class, null).addParameter();
            editor.setText("System.");
            editor.setCaretPosition(editor.getDocumentLength());
        });
        // pressed again until the completion shows (it closes when the focus leaves it)
        Window completion = waitFor(() -> {
            // Ctrl+Space is handed straight to processKeyEvent, so no keyboard focus is needed;
            // waitFor repeats it every 100 ms for up to 20 seconds.
            onEventThread(() -> editor.processKeyEvent(
                    new KeyEvent(editor, KeyEvent.KEY_PRESSED, 0, InputEvent.CTRL_DOWN_MASK, KeyEvent.VK_SPACE, ' ')));
            return showing(AutocompletionFrame.class);
        });
        // The completion's text field gets lo and is then confirmed with an action event, after
        // which the editor text must start with System.log(.
        onEventThread(() -> find(completion, JTextField.class, null).setText("lo"));
        onEventThread(() -> find(completion, JTextField.class, null).postActionEvent());
        assertTrue(editor.getText().startsWith("System.log("), editor.getText());
        onEventThread(() -> {
            editor.setText("var text = 'Hello ' + arg0;\nreturn text;");
            find(frame, AbstractButton.class, EditionPane.BT_SAVE_NAME).doClick();
        });
        assertFalse(frame.isEditing());
        // After the save, the server holds exactly the typed script and a first parameter named
        // arg0.
        ScriptModule stored = server.getScriptModule("com.example.samples", name);
        assertEquals("var text = 'Hello ' + arg0;\nreturn text;", stored.getScriptModuleContent().getScript());
        assertEquals("arg0", ((ScriptModuleParameter) stored.getParameters().iterator().next()).getName());

        // breakpoints, in debug mode
        answer(w -> press(w, "Enable debug"));
        onEventThread(() -> frame.setDebugMode(true));
        select(null, samples);
        select(null, stored);
        JEditTextArea view = find(frame, JEditTextArea.class, null);
        onEventThread(() -> pressMargin(view, 2));
        List<Breakpoint> set = new ArrayList<Breakpoint>();
        for (Breakpoint each : server.getAllBreakpoints()) {
            // Breakpoints are matched to the action by comparing its id with getWorkflowId.
            if (stored.getId().equals(each.getWorkflowId())) {
                set.add(each);
            }
        }
        assertEquals(1, set.size());
        assertEquals(2, set.get(0).getLineNumber());
        onEventThread(() -> pressMargin(view, 2));
        assertNull(server.getBreakpoint(set.get(0).getId()));
        // Debug mode is turned off again, so later tests in the same window start outside it.
        onEventThread(() -> frame.setDebugMode(false));
    }

    /** An action stored without a return type (void) edited and saved: its description is kept, still with no return type. */
    @Test
    void editAnActionWithoutReturnType() throws Exception {
        ScriptModuleCategory samples = named(server.getRootScriptModuleCategorys(), ScriptModuleCategory::getName, "com.example.samples");
        select("action", samples);
        // A new action is saved, then its server copy loses its result type directly, without
        // going through the window.
        ScriptModule stored = server.getScriptModule(samples.getName(), newAction(samples, "noResult" + unique()).getName());
        stored.setResultType(null);
        // refreshRoot rereads the server, so the window sees the cleared result type before the
        // action is selected and edited.
        run(frame.getActionNamed("cmd.frame.refreshRoot"));
        select(null, samples);
        select(null, MainWindowHarness.factory().findDunesObjectForId("ScriptModule", stored.getId()));
        run(frame.getActionNamed("cmd.frame.edit"));
        onEventThread(() -> {
            // The description is the text area inside the controller's editor component; after
            // typing into it and saving, the result type must still be null.
            find((Container) ((Controller_ScriptModule) controller()).getEditorComponent(), JTextArea.class, null).setText("Returns nothing.");
            find(frame, AbstractButton.class, EditionPane.BT_SAVE_NAME).doClick();
        });
        assertFalse(frame.isEditing());
        ScriptModule saved = server.getScriptModule(samples.getName(), stored.getName());
        assertEquals("Returns nothing.", saved.getDescription());
        assertNull(saved.getResultType());
    }

    /** An action whose script the server fails to read: opened, edited, the edit cancelled; deleted once confirmed. */
    @Test
    void anActionWhoseScriptCannotBeRead() throws Exception {
        ScriptModuleCategory samples = named(server.getRootScriptModuleCategorys(), ScriptModuleCategory::getName, "com.example.samples");
        select("action", samples);
        ScriptModule action = newAction(samples, "unread" + unique());
        // the action as read through a client whose content reads fail
        VSOClientFactoryClient unreadable = MainWindowHarness.connect(new VSOClientFactoryClient() {
            public DunesObjectContent getDunesObjectContent(DunesObject owner) throws RemoteException {
                throw new RemoteException("the content cannot be read");
            }
        }, MainWindowHarness.USER, MainWindowHarness.USER);
        // The action is bound to that client and invalidated, so its content is read again through
        // the failing client.
        action.setFactory(unreadable);
        action.invalidate();
        try {
            select(null, samples);
            select(null, action);
            run(frame.getActionNamed("cmd.frame.edit"));
            // The answer is armed before Cancel is clicked, so it is waiting for the question that
            // closing the unreadable edit raises; it presses the localized CloseAnyway button.
            answer(w -> press(w, bundle("CloseAnyway")));
            onEventThread(() -> find(frame, AbstractButton.class, EditionPane.BT_CANCEL_NAME).doClick());
            assertFalse(frame.isEditing());
            AtomicBoolean asked = new AtomicBoolean();
            answer(w -> {
                press(w, "Delete");
                asked.set(true);
            });
            run(((Controller_ScriptModule) controller()).action_deleteThis);
            assertTrue(asked.get());
            assertNull(server.findDunesObjectForId("ScriptModule", action.getId()));
        } finally {
            // The action is bound back to the window's client, and the failing client
            // disconnected, even when the test fails.
            action.setFactory(MainWindowHarness.factory());
            unreadable.disconnect();
        }
    }

    /** Parameters pasted with new names, more than the parameter table shows, can all be scrolled to. */
    @Test
    void pasteParametersIntoAnAction() throws Exception {
        ScriptModuleCategory samples = named(server.getRootScriptModuleCategorys(), ScriptModuleCategory::getName, "com.example.samples");
        select("action", samples);
        answer(w -> ok(w, "paste" + unique()));
        run(((Controller_ScriptModuleCategory) controller()).action_addScriptModule);
        FunctionParameterView parameters = find(frame, FunctionParameterView.class, null);
        JTable table = parameters.getTable();
        AtomicInteger pasted = new AtomicInteger();
        onEventThread(() -> {
            JTabbedPane tabs = (JTabbedPane) SwingUtilities.getAncestorOfClass(JTabbedPane.class, parameters);
            tabs.setSelectedIndex(tabs.indexOfTab("Script"));
        });
        onEventThread(() -> {
            // The visible rows are the viewport height divided by the row height, and two more are
            // added. A 160-pixel viewport with 16-pixel rows gives 10 + 2 = 12 parameters, more
            // than fit.
            Attribute[] copied = new Attribute[table.getParent().getHeight() / table.getRowHeight() + 2];
            pasted.set(copied.length);
            for (int i = 0; i < copied.length; i++) {
                copied[i] = new Attribute("copied" + i, "string");
            }
            AttributeClipboard.getSharedClipboard().setAttributesToClipboard(copied);
            // One parameter is added before the paste, which is why the expected row count below
            // is the pasted count plus one.
            parameters.addParameter();
        });
        onEventThread(() -> {
            // The paste button is found by its tooltip.
            for (AbstractButton each : all(parameters, AbstractButton.class)) {
                if ("Paste parameter".equals(each.getToolTipText())) {
                    each.doClick();
                }
            }
        });
        onEventThread(() -> {
            assertEquals(pasted.get() + 1, table.getRowCount());
            // The table must be at least as tall as all its rows, so that every pasted row can be
            // reached by scrolling.
            assertTrue(table.getHeight() >= table.getRowCount() * table.getRowHeight(), table.getHeight() + " px");
        });
        // Saving the action leaves the frame out of edit mode for the tests that follow.
        onEventThread(() -> find(frame, AbstractButton.class, EditionPane.BT_SAVE_NAME).doClick());
    }

    /** A configuration element given values, exported, duplicated (an empty name refused), moved, deleted, imported. */
    @Test
    void configurationElements() throws Exception {
        // Library must already exist as a root configuration category; named throws otherwise.
        ConfigurationElementCategory library = named(server.getRootConfigurationElementCategorys(), ConfigurationElementCategory::getName, "Library");
        select("configuration", library);
        String name = "Mail " + unique();
        answer(w -> ok(w, name));
        run(((Controller_ConfigurationElementCategory) controller()).action_newConfigurationElement);
        AttributesView attributes = find(frame, AttributesView.class, null);
        onEventThread(() -> {
            attributes.addAttribute();
            // Column 3 of the attributes table holds the value of the attribute just added at row
            // 0.
            attributes.setValueAt("mail.example.com", 0, 3);
            find(frame, AbstractButton.class, EditionPane.BT_SAVE_NAME).doClick();
        });
        ConfigurationElement element = (ConfigurationElement) selected();
        assertEquals("mail.example.com", storedAttribute(element.getId()).getStringValue());

        File file = dir.resolve("mail.vsoconf").toFile();
        answer(w -> chooseFiles(w, file));
        run(((Controller_ConfigurationElement) controller()).action_exportConfigurationElement);
        // a name typed without the extension asks before it replaces the file with the extension
        File kept = write("kept.vsoconf", "kept");
        AtomicBoolean asked = new AtomicBoolean();
        // Two answers are armed in order: the first fills the file chooser with the name that
        // lacks the extension, and the second must meet a later dialog that is not the chooser.
        answer(w -> chooseFiles(w, dir.resolve("kept").toFile()));
        answer(w -> {
            // Throwing IllegalStateException makes answered report this dialog as not the right
            // one, so the chooser is skipped and the thread keeps waiting for the question.
            if (!all(w, JFileChooser.class).isEmpty()) {
                throw new IllegalStateException("the file chooser");
            }
            press(w, "Cancel");
            asked.set(true);
        });
        run(((Controller_ConfigurationElement) controller()).action_exportConfigurationElement);
        assertTrue(asked.get());
        // Because the question was canceled, the existing file keeps its content.
        assertEquals("kept", Files.readString(kept.toPath()));
        AtomicBoolean finishable = new AtomicBoolean(true);
        // Finish is clicked with an empty name, then its enabled state is recorded before Cancel;
        // the test expects it to be disabled.
        answer(w -> {
            text(w, "");
            find(w, AbstractButton.class, "Finish").doClick();
            finishable.set(find(w, AbstractButton.class, "Finish").isEnabled());
            press(w, "Cancel");
        });
        run(((Controller_ConfigurationElement) controller()).action_duplicateElement);
        assertFalse(finishable.get());
        // A valid name creates the duplicate, which must carry the original's stored attribute
        // value.
        answer(w -> finish(w, name + " copy"));
        run(((Controller_ConfigurationElement) controller()).action_duplicateElement);
        ConfigurationElement copy = (ConfigurationElement) selected();
        assertEquals("mail.example.com", storedAttribute(copy.getId()).getStringValue());

        String sub = "Sub " + unique();
        select(null, library);
        answer(w -> ok(w, sub));
        run(((Controller_ConfigurationElementCategory) controller()).action_addConfigurationElementCategory);
        ConfigurationElementCategory target = (ConfigurationElementCategory) selected();
        select(null, copy);
        // The node of the new sub-category is found in the move dialog's tree by its id, then
        // Select is pressed.
        answer(w -> pickNode(w, target.getId()));
        run(((Controller_ConfigurationElement) controller()).action_moveElement);
        assertEquals(target.getId(), server.getConfigurationElementForId(copy.getId()).getConfigurationElementCategory().getId());

        select(null, element);
        answer(w -> press(w, "Delete"));
        run(((Controller_ConfigurationElement) controller()).action_deleteThis);
        assertNull(server.getConfigurationElementForId(element.getId()));
        select(null, library);
        answer(w -> chooseFiles(w, file));
        // Importing the exported file brings the deleted element back with its name, its id and
        // its value.
        run(((Controller_ConfigurationElementCategory) controller()).action_importConfigurationElement);
        assertEquals(name, ((ConfigurationElement) selected()).getName());
        assertEquals("mail.example.com", storedAttribute(element.getId()).getStringValue());
    }

    /** A file uploaded through an attachment editor that holds none: a new attachment holds it and the listeners are told. */
    @Test
    void uploadIntoAnEmptyFileAttachmentEditor() throws Exception {
        File report = write("report" + unique() + ".txt", "report text");
        // An empty anonymous subclass of the editor is used; it is bound to the window's client
        // and holds no attachment.
        FileAttachmentEditor editor = new FileAttachmentEditor() { };
        editor.setFactory(MainWindowHarness.factory());
        AtomicInteger told = new AtomicInteger();
        // The listener counts notifications; exactly one is expected for the single upload.
        editor.addActionListener(e -> told.incrementAndGet());
        answer(w -> chooseFiles(w, report));
        // the upload button comes first
        onEventThread(() -> all(editor, AbstractButton.class).get(0).doClick());
        // The editor's value is the new attachment, named after the file, and its content on the
        // server must equal the file's bytes.
        FileAttachment attachment = (FileAttachment) editor.getEditorValue();
        assertEquals(report.getName(), attachment.getName());
        assertArrayEquals(Files.readAllBytes(report.toPath()), server.getFileAttachmentContent(attachment));
        assertEquals(1, told.get());
    }

    /** Two files imported, viewed, one updated (a file of another name refused first), exported, moved, deleted. */
    @Test
    void resourceElements() throws Exception {
        String suffix = unique();
        File text = write("notes" + suffix + ".txt", "first text");
        File page = write("page" + suffix + ".html", "<html><body>page</body></html>");
        ResourceElementCategory library = named(server.getRootResourceElementCategorys(), ResourceElementCategory::getName, "Library");
        select("resource", library);
        // Both files are chosen at once, which takes a multi-selection chooser; with a
        // single-selection chooser, chooseFiles would pass only the first file.
        answer(w -> chooseFiles(w, text, page));
        run(((Controller_ResourceElementCategory) controller()).action_importResourceElement);
        ResourceElement notes = null;
        // The loop keeps the last element whose name equals the text file's name, and leaves notes
        // null if none matches.
        for (ResourceElement each : library.getResourceElements()) {
            notes = each.getName().equals(text.getName()) ? each : notes;
        }
        select(null, notes);
        assertEquals("first text", viewerText());

        File other = write("other" + suffix + ".txt", "not this one");
        // A file with another name is chosen. The nested answer, armed from inside the first,
        // cancels the question that follows, and the viewer text must stay the same.
        answer(w -> {
            chooseFiles(w, other);
            answer(question -> press(question, "Cancel"));
        });
        run(((Controller_ResourceElement) controller()).action_updateElement);
        assertEquals("first text", viewerText());
        Files.createDirectories(dir.resolve("v2"));
        // The replacement has the element's own name and sits in the v2 subfolder of the temporary
        // directory. No answer is armed for a question, so the update must go through without one.
        File second = Files.write(dir.resolve("v2").resolve(text.getName()), "second text".getBytes(StandardCharsets.UTF_8)).toFile();
        answer(w -> chooseFiles(w, second));
        run(((Controller_ResourceElement) controller()).action_updateElement);
        assertEquals("second text", viewerText());
        // The content stored on the server is compared byte for byte, not only the text the viewer
        // shows.
        assertArrayEquals("second text".getBytes(StandardCharsets.UTF_8),
                server.getDunesObjectContent(server.getResourceElementForId(notes.getId())).getContent());

        File exported = dir.resolve("exported.txt").toFile();
        answer(w -> chooseFiles(w, exported));
        run(((Controller_ResourceElement) controller()).action_exportResourceElement);
        assertEquals("second text", new String(Files.readAllBytes(exported.toPath()), StandardCharsets.UTF_8));

        select(null, library);
        answer(w -> ok(w, "Docs " + suffix));
        run(((Controller_ResourceElementCategory) controller()).action_addResourceElementCategory);
        ResourceElementCategory docs = (ResourceElementCategory) selected();
        select(null, notes);
        answer(w -> pickNode(w, docs.getId()));
        run(((Controller_ResourceElement) controller()).action_moveElement);
        assertEquals(docs.getId(), ((ResourceElement) selected()).getResourceElementCategory().getId());
        answer(w -> press(w, "Delete"));
        run(((Controller_ResourceElement) controller()).action_deleteThis);
        assertNull(server.getResourceElementForId(notes.getId()));
    }

    /**
     * The controller given a picture while its Viewer tab shows a text (as a refresh of its fields does, with no
     * new selection): the viewer lays the picture out in its place.
     */
    @Test
    void viewerSwitchesWhileShowing() throws Exception {
        String suffix = unique();
        File text = write("shown" + suffix + ".txt", "shown text");
        File picture = dir.resolve("picture" + suffix + ".png").toFile();
        // A blank 40 by 30 RGB image written as PNG serves as the picture resource.
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", picture);
        ResourceElementCategory library = named(server.getRootResourceElementCategorys(), ResourceElementCategory::getName, "Library");
        select("resource", library);
        answer(w -> chooseFiles(w, text, picture));
        run(((Controller_ResourceElementCategory) controller()).action_importResourceElement);
        ResourceElement shown = null;
        ResourceElement image = null;
        // The category is invalidated so that its element list is read again and includes both
        // imports.
        library.invalidate();
        for (ResourceElement each : library.getResourceElements()) {
            shown = each.getName().equals(text.getName()) ? each : shown;
            image = each.getName().equals(picture.getName()) ? each : image;
        }
        select(null, shown);
        assertEquals("shown text", viewerText());
        ResourceElement picked = MainWindowHarness.factory().getResourceElementForId(image.getId());
        // The controller is handed the picture directly, with no new selection, while its Viewer
        // tab still shows the text.
        onEventThread(() -> ((Controller_ResourceElement) controller()).setDataObject(picked));
        waitFor(() -> {
            AtomicBoolean laidOut = new AtomicBoolean();
            onEventThread(() -> {
                ResourceElementInspector.ScrollablePicture view = find(frame, ResourceElementInspector.ScrollablePicture.class, null);
                // The picture counts as laid out only when it is showing, has a width, and its
                // parent has a width too, all read on the event thread.
                laidOut.set(view.isShowing() && view.getWidth() > 0 && view.getParent().getWidth() > 0);
            });
            // Any non-null value ends waitFor, so the flag itself is returned once the picture is
            // laid out.
            return laidOut.get() ? laidOut : null;
        });
    }

    // ------------------------------------------------------------------ window helpers

    private ScriptModule newAction(ScriptModuleCategory module, String name) throws Exception {
        // The new action is saved at once to leave edit mode, then its name is checked in the
        // window and on the server.
        select(null, module);
        answer(w -> ok(w, name));
        run(((Controller_ScriptModuleCategory) controller()).action_addScriptModule);
        ScriptModule action = (ScriptModule) selected();
        onEventThread(() -> find(frame, AbstractButton.class, EditionPane.BT_SAVE_NAME).doClick());
        assertEquals(name, action.getName());
        assertNotNull(server.getScriptModule(module.getName(), name));
        return action;
    }

    private Attribute storedAttribute(String elementId) {
        // Only the first attribute is read, which is the only one these tests give an element.
        return server.getConfigurationElementForId(elementId).getAttributes().get(0);
    }

    /** The text the Viewer tab of the selected resource shows. */
    private String viewerText() throws Exception {
        onEventThread(() -> {
            // Every tabbed pane that has a tab with the localized Viewer title is switched to that
            // tab before the text area is read.
            for (JTabbedPane tabs : all(frame, JTabbedPane.class)) {
                int viewer = tabs.indexOfTab(ResourceBundle.getBundle("ch/dunes/vso/app/resources/VSO").getString("VIEWER"));
                if (viewer >= 0) {
                    tabs.setSelectedIndex(viewer);
                }
            }
        });
        // The lambda answers null until a JEditTextArea exists in the frame, then returns the text
        // of the one found.
        return waitFor(() -> all(frame, JEditTextArea.class).isEmpty() ? null : find(frame, JEditTextArea.class, null).getText());
    }

    /**
     * Returns the first item whose name, as given by nameOf, equals name, and throws
     * IllegalStateException when there is none.
     */
    private static <T> T named(List<T> categories, Function<T, String> nameOf, String name) {
        for (T category : categories) {
            if (name.equals(nameOf.apply(category))) {
                return category;
            }
        }
        throw new IllegalStateException("no " + name);
    }

    private File write(String name, String content) throws Exception {
        // The content is written as UTF-8 into the test's temporary directory, and the file is
        // returned.
        return Files.write(dir.resolve(name), content.getBytes(StandardCharsets.UTF_8)).toFile();
    }

    private void select(String view, Object object) throws Exception {
        onEventThread(() -> pane.setSelection(new ViewerSelection(null, view, object, null)));
    }

    private Object selected() {
        return pane.getSelection().getObject();
    }

    private Object controller() {
        // Returns the current view's controller; each caller casts it to the controller type whose
        // action field it needs.
        return pane.getCurrentViewerController();
    }

    /** Runs the action as its menu item does; some look for their dialog's owner in the focused window. */
    private void run(Action action) throws Exception {
        // Up to 5 seconds, the frame is raised and asked for focus every 100 ms until some window
        // has focus; if none gets it, the action still runs.
        long end = System.currentTimeMillis() + 5000;
        while (FocusManager.getCurrentManager().getFocusedWindow() == null && System.currentTimeMillis() < end) {
            SwingUtilities.invokeAndWait(() -> {
                frame.toFront();
                frame.requestFocus();
            });
            Thread.sleep(100);
        }
        // The event's source is the viewer pane, and it carries no command string.
        onEventThread(() -> action.actionPerformed(new ActionEvent(pane, ActionEvent.ACTION_PERFORMED, null)));
    }

    private JMenuItem popupItem(String text) {
        // Looks in the current controller's popup menu for a JMenuItem whose text equals the given
        // text exactly.
        for (Component item : pane.getCurrentViewerController().getPopupMenu().getComponents()) {
            if (item instanceof JMenuItem && text.equals(((JMenuItem) item).getText())) {
                return (JMenuItem) item;
            }
        }
        throw new IllegalStateException("no menu item " + text);
    }

    private static String bundle(String key) {
        return ResourceBundle.getBundle("ch/dunes/vso/app/resources/VSO").getString(key);
    }

    private static String unique() {
        // Takes eight hex characters of a random UUID with the dashes removed, which keeps names
        // apart from one run to the next.
        return UUID.randomUUID().toString().replace("-", "").substring(0, 8);
    }

    /** Presses the margin of a line (from 1) of the text area, as a click does. */
    private static void pressMargin(JEditTextArea area, int line) {
        Component painter = area.getPainter();
        MouseEvent press = new MouseEvent(painter, MouseEvent.MOUSE_PRESSED, 0, 0, 2,
                area.lineToY(line - 1) + painter.getFontMetrics(painter.getFont()).getHeight() / 2 + 2, 1, false);
        // The press goes straight to the painter's mouse listeners, not through the event queue.
        for (java.awt.event.MouseListener listener : painter.getMouseListeners()) {
            listener.mousePressed(press);
        }
    }

    /**
     * Runs the task on the event thread and waits for its end (a modal dialog it opens is answered
     * meanwhile); after a minute, the dialogs still open are closed and the test fails.
     */
    private static void onEventThread(Runnable task) throws Exception {
        CountDownLatch done = new CountDownLatch(1);
        AtomicReference<Throwable> failure = new AtomicReference<Throwable>();
        // invokeLater is used rather than invokeAndWait, so the calling thread can give up after a
        // timeout when a modal dialog opened by the task is never answered.
        SwingUtilities.invokeLater(() -> {
            try {
                task.run();
            } catch (Throwable e) {
                failure.set(e);
            } finally {
                // STEP advances whenever the task ends, whether it failed or not, and that is what
                // tells a waiting answer thread to stop.
                STEP.incrementAndGet();
                done.countDown();
            }
        });
        // After 60 seconds, every dialog still showing is disposed so the blocked task can return,
        // and the test fails.
        if (!done.await(60, TimeUnit.SECONDS)) {
            SwingUtilities.invokeLater(() -> {
                for (Window window : Window.getWindows()) {
                    if (window instanceof JDialog && window.isShowing()) {
                        window.dispose();
                    }
                }
            });
            throw new AssertionError("a dialog was left unanswered");
        }
        // A failure thrown on the event thread is rethrown on the calling thread: an Exception as
        // itself, anything else as an Error.
        if (failure.get() instanceof Exception) {
            throw (Exception) failure.get();
        } else if (failure.get() != null) {
            throw (Error) failure.get();
        }
    }

    /** Counts the tasks run on the event thread: an answer waits for its dialog during one task only. */
    private static final AtomicInteger STEP = new AtomicInteger();

    /** Runs the answer on the event thread once a modal dialog shows (other than those already open). */
    private static void answer(Consumer<Window> howto) {
        // The current step and the windows already showing are captured on the caller's thread,
        // before the action runs, so a dialog that was already open is never answered.
        int step = STEP.get();
        List<Window> open = new ArrayList<Window>();
        for (Window window : Window.getWindows()) {
            if (window.isShowing()) {
                open.add(window);
            }
        }
        Thread answering = new Thread(() -> {
            // every new dialog is tried (one may only say "please wait"), again while one is still
            // being filled (a wizard loads its form); the last one tried is closed after a while,
            // so that the test goes on and fails
            long end = System.currentTimeMillis() + 20000;
            Window tried = null;
            // The loop runs only while the event-thread task that was current at arming time is
            // still running; once STEP moves on, the answer is dropped.
            while (STEP.get() == step) {
                for (Window window : Window.getWindows()) {
                    // Only dialogs that were not showing at arming time are tried.
                    if (window instanceof JDialog && window.isShowing() && !open.contains(window)) {
                        tried = window;
                        // A dialog that rejects the answer with IllegalStateException is tried
                        // again on the next pass, 200 ms later.
                        if (answered(window, howto)) {
                            return;
                        }
                    }
                }
                // After 20 seconds, the last dialog tried is disposed on the event thread, so the
                // blocked action returns and the test fails on its checks.
                if (tried != null && System.currentTimeMillis() > end) {
                    SwingUtilities.invokeLater(tried::dispose);
                    return;
                }
                sleep(200);
            }
        });
        // As a daemon, an answer thread left waiting does not keep the JVM alive.
        answering.setDaemon(true);
        answering.start();
    }

    /** @return false when the dialog is not the one (or not ready yet) */
    private static boolean answered(Window dialog, Consumer<Window> howto) {
        try {
            // The answer runs on the event thread while the action's modal dialog keeps
            // dispatching events.
            SwingUtilities.invokeAndWait(() -> howto.accept(dialog));
            return true;
        } catch (InvocationTargetException e) {
            // An IllegalStateException from the answer means try again later; any other failure is
            // wrapped and ends the answer thread.
            if (e.getCause() instanceof IllegalStateException) {
                return false;
            }
            throw new IllegalStateException(e.getCause());
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void sleep(long millis) {
        try {
            // Interruption is turned into an IllegalStateException, so the answer thread's lambda
            // needs no checked exception.
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    private static <T> T waitFor(Callable<T> found) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        // The first call is made before any wait; after that it polls every 100 ms until the
        // result is non-null, and fails after 20 seconds.
        T result = found.call();
        while (result == null) {
            assertTrue(System.currentTimeMillis() < end, "timed out");
            Thread.sleep(100);
            result = found.call();
        }
        return result;
    }

    private static void ok(Window dialog, String text) {
        text(dialog, text);
        press(dialog, "OK");
    }

    private static void finish(Window dialog, String name) {
        text(dialog, name);
        press(dialog, "Finish");
    }

    private static void press(Window dialog, String label) {
        AbstractButton button = find(dialog, AbstractButton.class, label);
        // A disabled button raises IllegalStateException, so the answer thread tries again later,
        // for example while a form is still loading.
        if (!button.isEnabled()) {
            throw new IllegalStateException(label + " is disabled");
        }
        button.doClick();
    }

    private static void chooseFiles(Window dialog, File... files) {
        JFileChooser chooser = find(dialog, JFileChooser.class, null);
        // A multi-selection chooser takes all the files and a single-selection one only the first,
        // so at least one file must be given.
        if (chooser.isMultiSelectionEnabled()) {
            chooser.setSelectedFiles(files);
        } else {
            chooser.setSelectedFile(files[0]);
        }
        // approveSelection accepts the chosen files as if the chooser's approve button had been
        // pressed.
        chooser.approveSelection();
    }

    /** Selects the row showing the text in the list of the chooser, then presses the button. */
    private static void pickRow(Window dialog, String text, String button) {
        JTable table = find(dialog, JTable.class, null);
        for (int row = 0; row < table.getRowCount(); row++) {
            for (int column = 0; column < table.getColumnCount(); column++) {
                Object cell = table.getValueAt(row, column);
                // A cell matches when it equals the text or is an array containing it; the last
                // matching row is the one left selected.
                if (text.equals(cell) || (cell instanceof Object[] && Arrays.asList((Object[]) cell).contains(text))) {
                    table.setRowSelectionInterval(row, row);
                }
            }
        }
        press(dialog, button);
    }

    /** Selects, in the tree of the chooser, the node of the element with the id, then presses Select. */
    private static void pickNode(Window dialog, String id) {
        JTree tree = find(dialog, JTree.class, null);
        for (int row = 0; row < tree.getRowCount(); row++) {
            // Each row is expanded before its path is read, so its children become rows and, with
            // the row count read afresh on every pass, are visited too.
            tree.expandRow(row);
            TreePath path = tree.getPathForRow(row);
            // Every node is taken to be a ViewerViewTree.LocalNode, and the selection ends on the
            // last node whose model object has the id.
            Object data = ((ViewerViewTree.LocalNode) path.getLastPathComponent()).getDataObject();
            if (data instanceof IModelObject && id.equals(((IModelObject) data).getId())) {
                tree.setSelectionPath(path);
            }
        }
        press(dialog, "Select");
    }
}
