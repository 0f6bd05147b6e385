/*
 * Drives the main window's workflow library end to end. Each test selects objects in the workflow
 * view and fires controller actions through run, while answer threads fill in the modal dialogs
 * those actions open. The tests then check both the window's selection and the objects held by the
 * server factory. answer must be called before run, because run interrupts and forgets every
 * waiting answer once its action returns. Names get a random suffix from unique so objects made by
 * one test never clash with another's, and stored re-reads each object by id to see what the
 * server kept.
 */
package ch.dunes.vso.app.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static ch.dunes.vso.app.WindowDriver.all;
import static ch.dunes.vso.app.WindowDriver.find;

import ch.dunes.gui.application.Application;
import ch.dunes.gui.presentation.editor.PresentationView;
import ch.dunes.gui.viewer.ViewerPane;
import ch.dunes.gui.viewer.ViewerSelection;
import ch.dunes.gui.viewer.tree.ViewerViewTree;
import ch.dunes.gui.workflow.editor.WorkflowEditorPanel;
import ch.dunes.model.Attribute;
import ch.dunes.model.IModelObject;
import ch.dunes.model.ServerDunesObject;
import ch.dunes.model.dunes.DunesObject;
import ch.dunes.model.dunes.ScriptModuleParameter;
import ch.dunes.model.presentation.PresentationStep;
import ch.dunes.model.workflow.Workflow;
import ch.dunes.model.workflow.WorkflowCategory;
import ch.dunes.model.workflow.WorkflowToken;
import ch.dunes.model.workflow.WorkflowTokenAttribute;
import ch.dunes.standin.StandInFactory;
import ch.dunes.vso.app.MainWindowHarness;
import ch.dunes.vso.app.VSOApplicationFrame;
import ch.dunes.vso.attributes.editor.AttributesView;
import ch.dunes.vso.param.editor.FunctionParameterView;

import java.awt.Container;
import java.awt.Robot;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.ResourceBundle;
import java.util.UUID;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;
import java.util.function.Predicate;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.FocusManager;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;
import javax.swing.tree.TreePath;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * In the main window: the workflow library browsed with its runs, folders and workflows
 * added, moved and deleted, a workflow exported and imported, and one edited and saved, each
 * through the controllers of the workflow view and their dialogs, checked in the window and on
 * the stand-in.
 */
class WorkflowLibraryJobsTest {

    @TempDir
    Path dir;

    /**
     * The window, its viewer pane and the server factory come from the harness once per test
     * instance; every step below reads the selection and the current controller from pane.
     */
    private final VSOApplicationFrame frame;
    private final ViewerPane pane;
    private final StandInFactory server;

    /** The answers waiting for their dialog. */
    private static final List<Thread> answers = new ArrayList<Thread>();

    WorkflowLibraryJobsTest() throws Exception {
        frame = MainWindowHarness.open();
        pane = frame.getViewerPane();
        server = MainWindowHarness.server().getFactory();
    }

    /** The sample folder shows its workflows; a run shows under its workflow once refreshed. */
    @Test
    void browseTheLibraryAndItsRuns() throws Exception {
        // named throws IllegalStateException when a level is missing, so a library without the
        // Library and Samples folders fails here rather than with a null later.
        WorkflowCategory samples = named(named(root().getRootWorkflowCategorys(), "Library").getWorkflowCategorys(), "Samples");
        select(samples);
        Workflow hello = named(samples.getWorkflows(), "Say hello");
        // Checks that the workflow already has a node in the tree once its folder has been
        // selected.
        ViewerViewTree view = (ViewerViewTree) pane.getViewNamed("workflow");
        assertNotNull(view.getFirstNodeForObject(hello, false));

        // The run is started directly on the factory, outside the window, so the tree learns of it
        // only after the refresh below on its workflow.
        WorkflowToken run = MainWindowHarness.factory().executeWorkflow(hello,
                Arrays.asList(new WorkflowTokenAttribute("name", "string", "Ann")), null);
        select(hello);
        run(frame.getActionNamed("cmd.frame.refreshSelected"));
        select(run);
        // Selecting the token switches the pane's controller to the run controller.
        assertTrue(pane.getCurrentViewerController() instanceof Controller_WorkflowToken);
        assertEquals(run.getId(), ((WorkflowToken) selected()).getId());
        // The view's adapter titles a run with its workflow's name followed by a bracketed part.
        assertTrue(view.getAdapter().getTitle(selected()).startsWith("Say hello ["));
    }

    /** Two folders (a name already used refused), one moved into the other, then to the root, both deleted. */
    @Test
    void addMoveAndDeleteFolders() throws Exception {
        String suffix = unique();
        WorkflowCategory library = named(root().getRootWorkflowCategorys(), "Library");
        select(library);
        // Two answers are queued: the name dialog gets "Samples", already taken under Library, and
        // the refusal that follows is acknowledged with the Continue button; the count below
        // proves no second Samples folder was made.
        answer(ok("Samples"), "OK");
        answer(press(bundle("CONTINUE")), bundle("CONTINUE"));
        run(categories().action_addWorkflowCategory);
        assertEquals(1, countNamed(server.getWorkflowCategorys(library), "Samples"));
        WorkflowCategory first = addFolder(library, "First " + suffix);
        WorkflowCategory second = addFolder(library, "Second " + suffix);

        // The move dialog's tree picks the new parent; after the move the selection stays on the
        // moved folder, as the id checks show.
        answer(pick(first), "Select");
        run(categories().action_moveWorkflowCategory);
        assertEquals(first.getId(), stored(second).getParentWorkflowCategoryId());
        assertEquals(second.getId(), ((WorkflowCategory) selected()).getId());
        // Picking the root node moves the folder to top level, which the server records as a null
        // parent id.
        answer(pick(root()), "Select");
        run(categories().action_moveWorkflowCategory);
        assertNull(stored(second).getParentWorkflowCategoryId());
        assertEquals(second.getId(), ((WorkflowCategory) selected()).getId());

        // second is still selected after the moves, so this deletes it; no answer is queued, so
        // any dialog opened by deleting a folder would make run fail after its wait.
        run(categories().action_deleteThis);
        select(first);
        run(categories().action_deleteThis);
        // Both lookups by type name and id return null once the server no longer holds the folder.
        assertNull(server.findDunesObjectForId("WorkflowCategory", second.getId()));
        assertNull(server.findDunesObjectForId("WorkflowCategory", first.getId()));
    }

    /** A workflow created (a name already used refused), duplicated, moved and deleted. */
    @Test
    void createDuplicateMoveAndDeleteAWorkflow() throws Exception {
        String suffix = unique();
        WorkflowCategory folder = addFolder(named(root().getRootWorkflowCategorys(), "Library"), "Jobs " + suffix);
        WorkflowCategory other = addFolder(folder, "Other " + suffix);
        select(folder);
        // newWorkflow leaves the new workflow selected, so the folder is selected again before the
        // next folder action.
        Workflow created = newWorkflow("Backup " + suffix);
        assertEquals(folder.getId(), stored(created).getWorkflowCategoryId());
        select(folder);
        // A second workflow with the same name is refused and the refusal acknowledged; the folder
        // still holds only one workflow.
        answer(ok(created.getName()), "OK");
        answer(press(bundle("CONTINUE")), bundle("CONTINUE"));
        run(categories().action_newWorkflow);
        assertEquals(1, server.getWorkflows(folder).size());

        select(created);
        // The duplicate dialog prefills its name field with "Copy of" plus the original name; the
        // field is found by that text, renamed and the dialog finished.
        answer(dialog -> {
            field(dialog, "Copy of " + created.getName()).setText("Nightly " + suffix);
            press("Finish").accept(dialog);
        }, "Finish");
        run(workflows().action_duplicateWorkflow);
        // The selection moves to the copy, which is then moved into other and deleted with
        // confirmation, leaving the original in place.
        Workflow copy = (Workflow) selected();
        assertEquals("Nightly " + suffix, stored(copy).getName());
        assertEquals(2, server.getWorkflows(folder).size());

        answer(pick(other), "Select");
        run(workflows().action_moveWorkflow);
        assertEquals(other.getId(), stored(copy).getWorkflowCategoryId());
        answer(press("Delete"), "Delete");
        run(workflows().action_deleteThis);
        assertNull(server.findDunesObjectForId("Workflow", copy.getId()));
        assertNotNull(server.findDunesObjectForId("Workflow", created.getId()));
    }

    /**
     * Two workflows exported, deleted and imported back at once with their content; a file that is no workflow
     * refused, the others imported.
     */
    @Test
    void exportAndImportAWorkflow() throws Exception {
        String suffix = unique();
        WorkflowCategory folder = addFolder(named(root().getRootWorkflowCategorys(), "Library"), "Files " + suffix);
        select(folder);
        Workflow workflow = newWorkflow("Export " + suffix);
        // The attribute is saved into the workflow's content so the export carries it and the
        // import can be checked for it.
        workflow.getAttributes().add(new Attribute("host", "string", "db01"));
        workflow.saveWorkflowContent();
        select(folder);
        Workflow second = newWorkflow("Second " + suffix);

        // Each export deletes its workflow from the server, so the import below recreates both
        // rather than finding them present.
        File exported = exportAndDelete(workflow, "export");
        assertTrue(exported.length() > 0);
        File other = exportAndDelete(second, "second");

        // the chooser gives the files in its list's order, by name: the one that is no workflow last
        File bad = Files.write(dir.resolve("wrong.workflow"), "no workflow".getBytes()).toFile();
        select(folder);
        // A null button makes the answer wait for any dialog holding a file chooser; all three
        // files go in one selection when the chooser allows several.
        answer(file(exported, other, bad), null);
        // The Continue answer acknowledges the refusal of the file that is no workflow.
        answer(press(bundle("CONTINUE")), bundle("CONTINUE"));
        run(categories().action_importWorkflow);
        // The import keeps the exported ids, so stored finds both workflows by their old ids in
        // the folder, and only two workflows are there, none for the bad file.
        Workflow imported = stored(workflow);
        assertEquals(folder.getId(), imported.getWorkflowCategoryId());
        assertEquals(folder.getId(), stored(second).getWorkflowCategoryId());
        assertEquals(2, server.getWorkflows(folder).size());
        imported.invalidate();
        // The first attribute of the imported workflow is the host attribute set before the
        // export, with its value db01.
        assertEquals("db01", imported.getAttributes().get(0).getStringValue());
        // The selection ends on the second workflow, the last valid file imported.
        assertEquals(second.getId(), ((Workflow) selected()).getId());
    }

    /** Name, description, an attribute, an input and an input-form step edited, then saved. */
    @Test
    void editAndSaveAWorkflow() throws Exception {
        String suffix = unique();
        WorkflowCategory folder = addFolder(named(root().getRootWorkflowCategorys(), "Library"), "Edit " + suffix);
        select(folder);
        Workflow workflow = newWorkflow("Draft " + suffix);
        // newWorkflow kept the editor closed, so the edit command is what opens it here for the
        // selected workflow.
        select(workflow);
        run(frame.getActionNamed("cmd.frame.edit"));
        assertTrue(frame.isEditing());
        WorkflowEditorPanel editor = find(frame, WorkflowEditorPanel.class, null);
        AbstractButton save = find(frame, AbstractButton.class, bundle("SaveCurrent"));
        // The name field is found by its current text, the workflow's name.
        JTextComponent name = field(editor, workflow.getName());
        // Emptying the name must disable Save, so a blank name cannot be saved.
        SwingUtilities.invokeAndWait(() -> name.setText(""));
        assertFalse(save.isEnabled());
        // All edits run in one event on the event thread, as Swing requires, so the editor sees
        // them together.
        SwingUtilities.invokeAndWait(() -> {
            name.setText("Backup VM " + suffix);
            // Several text components may carry the description's component name; only the first
            // one showing is written.
            all(editor, JTextComponent.class).stream().filter(text -> text.isShowing()
                    && WorkflowEditorPanel.DESCRIPTION_TEXT_AREA_NAME.equals(text.getName())).findFirst().get().setText("Backs up a VM.");
            find(editor, AttributesView.class, null).addAttributes(new Vector<Attribute>(
                    Arrays.asList(new Attribute("vmName", "string", "web01"))));
            find(editor, FunctionParameterView.class, null).addScriptModuleParameter(new Vector<ScriptModuleParameter>(
                    Arrays.asList(new ScriptModuleParameter(0, "host", "string"))));
            // Row 0 of the form's tree is selected to give the create-step action its target; the
            // button is found by its action's name from the presentation editor's bundle, and
            // stopEditing ends the in-place editing of the new step before saving.
            PresentationView form = find(editor, PresentationView.class, null);
            JTree tree = find(form, JTree.class, null);
            tree.setSelectionRow(0);
            actionButton(form, ResourceBundle.getBundle("ch/dunes/gui/presentation/editor/PresentationView").getString("CREATE_STEP")).doClick();
            tree.stopEditing();
        });
        assertTrue(save.isEnabled());
        // Saving opens a warning whose Continue Anyway button lets the save go on.
        answer(press(bundle("ContinueAnyway")), bundle("ContinueAnyway"));
        // Wrapping the click in an action gives it run's focus wait, dialog answering and timeout.
        run(new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                save.doClick();
            }
        });
        assertFalse(frame.isEditing());

        // The workflow is re-read from the server and checked for the new name, description,
        // attribute, input and at least one step among its presentation's elements; the window's
        // selection shows the new name too.
        Workflow saved = stored(workflow);
        saved.invalidate();
        assertEquals("Backup VM " + suffix, saved.getName());
        assertEquals("Backs up a VM.", saved.getDescription());
        assertEquals("web01", saved.getAttributes().get(0).getStringValue());
        assertEquals("host", saved.getParameters().get(0).getName());
        assertTrue(saved.getPresentation().getElements().stream().anyMatch(PresentationStep.class::isInstance));
        assertEquals("Backup VM " + suffix, ((Workflow) selected()).getName());
    }

    // ------------------------------------------------------------------ steps

    private WorkflowCategory addFolder(WorkflowCategory parent, String name) throws Exception {
        // The parent is selected so the add-folder action creates under it; the new folder ends up
        // selected, and its name and parent are checked on the server before it is returned.
        select(parent);
        answer(ok(name), "OK");
        run(categories().action_addWorkflowCategory);
        WorkflowCategory added = (WorkflowCategory) selected();
        assertEquals(name, stored(added).getName());
        assertEquals(parent.getId(), stored(added).getParentWorkflowCategoryId());
        return added;
    }

    /** The workflow exported to the file of that name, then deleted. */
    private File exportAndDelete(Workflow workflow, String name) throws Exception {
        select(workflow);
        // The chooser gets the bare name; the exported file carries an added ".workflow"
        // extension, and that file is what this method returns.
        File file = dir.resolve(name).toFile();
        answer(file(file), null);
        run(workflows().action_exportWorkflow);
        // After the export the workflow is deleted with confirmation, so it then exists only as
        // the file.
        answer(press("Delete"), "Delete");
        run(workflows().action_deleteThis);
        assertNull(server.findDunesObjectForId("Workflow", workflow.getId()));
        return new File(file.getPath() + ".workflow");
    }

    /** A new workflow in the selected folder, not opened in the editor. */
    private Workflow newWorkflow(String name) throws Exception {
        // The preference is turned off around the creation so the editor stays closed; the value
        // read here, whatever it is, is written back in finally, even when run fails.
        String autoEdit = Application.getDefaultApplication().getPreference("AUTO_EDIT_NEW_CREATED");
        Application.getDefaultApplication().setPreference("AUTO_EDIT_NEW_CREATED", "false");
        try {
            answer(ok(name), "OK");
            run(categories().action_newWorkflow);
        } finally {
            Application.getDefaultApplication().setPreference("AUTO_EDIT_NEW_CREATED", autoEdit);
        }
        // The created workflow is taken from the selection the action leaves.
        Workflow created = (Workflow) selected();
        assertEquals(name, stored(created).getName());
        return created;
    }

    private ServerDunesObject root() {
        return frame.getServerDunesObject();
    }

    @SuppressWarnings("unchecked")
    private <T extends IModelObject> T stored(T object) {
        // Returns the object the server holds for the same type name and id, or null once the
        // server no longer has it; the object must be a DunesObject, or the cast fails.
        return (T) server.findDunesObjectForId(((DunesObject) object).getDunesObjectName(), object.getId());
    }

    private void select(Object object) throws Exception {
        // invokeAndWait makes the selection complete on the event thread before the next step
        // reads the controller.
        SwingUtilities.invokeAndWait(() -> pane.setSelection(new ViewerSelection("workflow", object)));
    }

    private Object selected() {
        return pane.getSelection().getObject();
    }

    private Controller_WorkflowCategory categories() {
        // The current controller follows the selection, so this cast holds only while a folder is
        // selected, and the one in workflows only while a workflow is.
        return (Controller_WorkflowCategory) pane.getCurrentViewerController();
    }

    private Controller_Workflow workflows() {
        return (Controller_Workflow) pane.getCurrentViewerController();
    }

    /**
     * Runs the action in the window, focused as when the user picks it in a menu. The dialogs it
     * opens are answered by the answers started before; one left open (unexpected) is closed and
     * fails the test, so that the window stays usable.
     */
    private void run(Action action) throws Exception {
        // Focus is sought for at most ten seconds; after that the action runs even without focus.
        long end = System.currentTimeMillis() + 10000;
        CountDownLatch done = new CountDownLatch(1);
        AtomicReference<RuntimeException> failure = new AtomicReference<RuntimeException>();
        AtomicBoolean started = new AtomicBoolean();
        while (true) {
            // the action starts in the event that finds the window focused: the focus may leave it before a later one
            CountDownLatch checked = new CountDownLatch(1);
            SwingUtilities.invokeLater(() -> {
                // The check and the action run in the same event, so the focus seen is the focus
                // the action starts with.
                started.set(FocusManager.getCurrentManager().getFocusedWindow() == frame || System.currentTimeMillis() >= end);
                checked.countDown();
                if (started.get()) {
                    try {
                        action.actionPerformed(null);
                    } catch (RuntimeException e) {
                        failure.set(e);
                    } finally {
                        done.countDown();
                    }
                }
            });
            // Waits for the check only, not for the action, which may block in a modal dialog
            // until an answer closes it.
            checked.await();
            if (started.get()) {
                break;
            }
            // a click on the window's top edge, as the user's click on the menu gives it the focus
            Robot robot = new Robot();
            // Clicks three pixels below the top edge at the middle of the width, then waits 200 ms
            // before checking again.
            robot.mouseMove(frame.getX() + frame.getWidth() / 2, frame.getY() + 3);
            robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
            robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
            Thread.sleep(200);
        }
        // Allows sixty seconds for the action to return, its dialogs included.
        boolean finished = done.await(60, TimeUnit.SECONDS);
        // Answer threads still waiting for a dialog that never came are interrupted and dropped,
        // so they cannot answer a later action's dialog.
        answers.forEach(Thread::interrupt);
        answers.clear();
        if (!finished) {
            // Disposing the showing dialogs lets the blocked action return, so the window can
            // serve the next test.
            SwingUtilities.invokeAndWait(() -> Arrays.stream(Window.getWindows())
                    .filter(window -> window instanceof JDialog && window.isShowing()).forEach(Window::dispose));
            throw new AssertionError("a dialog stayed open");
        }
        // A runtime exception thrown by the action on the event thread is thrown again on the test
        // thread.
        if (failure.get() != null) {
            throw failure.get();
        }
    }

    private static <T> T named(Collection<T> elements, String name) {
        for (T element : elements) {
            // Elements must be workflows or folders, or the cast fails; the first element with the
            // name wins.
            String elementName = element instanceof Workflow ? ((Workflow) element).getName() : ((WorkflowCategory) element).getName();
            if (name.equals(elementName)) {
                return element;
            }
        }
        throw new IllegalStateException("no " + name);
    }

    private static int countNamed(List<WorkflowCategory> categories, String name) {
        int count = 0;
        for (WorkflowCategory category : categories) {
            count += name.equals(category.getName()) ? 1 : 0;
        }
        return count;
    }

    private static String bundle(String key) {
        // Button texts are looked up in the application's bundle so the tests match whatever
        // locale it loads.
        return ResourceBundle.getBundle("ch/dunes/vso/app/resources/VSO").getString(key);
    }

    private static String unique() {
        // Eight characters of a random UUID, such as "3f2a9c1e", make each test's names unlikely
        // to repeat.
        return UUID.randomUUID().toString().substring(0, 8);
    }

    // ------------------------------------------------------------------ dialogs

    /**
     * Once a dialog shows a button with the text (a file chooser when null; the chooser's tree
     * when "Select"), runs the answer on it on the event thread, as a user would; a failed answer
     * closes the dialog.
     */
    private static void answer(Consumer<JDialog> answer, String button) {
        // With no button, any dialog holding a file chooser is ready. Otherwise the dialog needs a
        // showing button with exactly that text, and for "Select" also a tree, so the picker is
        // answered only once its tree is there.
        Predicate<JDialog> ready = button == null ? dialog -> !all(dialog, JFileChooser.class).isEmpty()
                : dialog -> all(dialog, AbstractButton.class).stream().anyMatch(b -> button.equals(b.getText()) && b.isShowing())
                        && (!"Select".equals(button) || !all(dialog, JTree.class).isEmpty());
        // The thread polls every showing dialog each 100 ms, answers the first ready one once,
        // then ends.
        Thread thread = new Thread(() -> {
            try {
                while (true) {
                    for (Window window : Window.getWindows()) {
                        if (window instanceof JDialog && window.isShowing() && ready.test((JDialog) window)) {
                            // The answer runs on the event thread through invokeAndWait, which the
                            // modal dialog's own event loop serves while the action is blocked.
                            SwingUtilities.invokeAndWait(() -> {
                                try {
                                    answer.accept((JDialog) window);
                                } catch (RuntimeException e) {
                                    // Disposing the dialog on failure lets the action return; the
                                    // failure comes back wrapped from invokeAndWait and ends this
                                    // thread with an IllegalStateException, not on the test
                                    // thread.
                                    window.dispose();
                                    throw e;
                                }
                            });
                            return;
                        }
                    }
                    Thread.sleep(100);
                }
            } catch (InterruptedException e) {
                // no such dialog came
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        // A daemon thread that is never interrupted cannot keep the JVM running.
        thread.setDaemon(true);
        thread.start();
        answers.add(thread);
    }

    private static Consumer<JDialog> ok(String name) {
        return dialog -> {
            // Fills the dialog's text component with the name, then presses OK.
            find(dialog, JTextComponent.class, null).setText(name);
            press("OK").accept(dialog);
        };
    }

    private static Consumer<JDialog> press(String button) {
        return dialog -> find(dialog, AbstractButton.class, button).doClick();
    }

    private static Consumer<JDialog> file(File... files) {
        return dialog -> {
            JFileChooser chooser = find(dialog, JFileChooser.class, null);
            // The first file is always set; the full list is set only when the chooser accepts
            // several, so a single-choice chooser gets files[0] alone.
            chooser.setSelectedFile(files[0]);
            if (chooser.isMultiSelectionEnabled()) {
                chooser.setSelectedFiles(files);
            }
            chooser.approveSelection();
        };
    }

    /** Selects, in the tree of the chooser, the node of the element (loading the nodes on its way), then presses Select. */
    private static Consumer<JDialog> pick(Object element) {
        return dialog -> {
            JTree tree = find(dialog, JTree.class, null);
            // getRowCount is read on each pass, so rows added by expandRow below are visited too,
            // and the tree is walked depth first until the element is found.
            for (int row = 0; row < tree.getRowCount(); row++) {
                TreePath path = tree.getPathForRow(row);
                Object data = ((ViewerViewTree.LocalNode) path.getLastPathComponent()).getDataObject();
                // The server root matches by type; any other element matches by id. If nothing
                // matches, Select is still pressed with the tree's selection unchanged.
                if (element instanceof ServerDunesObject ? data instanceof ServerDunesObject
                        : data instanceof IModelObject && ((IModelObject) element).getId().equals(((IModelObject) data).getId())) {
                    tree.setSelectionPath(path);
                    break;
                }
                tree.expandRow(row);
            }
            press("Select").accept(dialog);
        };
    }

    private static JTextComponent field(Container container, String text) {
        for (JTextComponent field : all(container, JTextComponent.class)) {
            // Matches the whole text exactly; the first such field is returned.
            if (text.equals(field.getText())) {
                return field;
            }
        }
        throw new IllegalStateException("no field showing " + text);
    }

    private static AbstractButton actionButton(Container container, String actionName) {
        for (AbstractButton button : all(container, AbstractButton.class)) {
            // Buttons without an action are skipped; the match is on the action's NAME, not the
            // button's text.
            if (button.getAction() != null && actionName.equals(button.getAction().getValue(Action.NAME))) {
                return button;
            }
        }
        throw new IllegalStateException("no button " + actionName);
    }
}
