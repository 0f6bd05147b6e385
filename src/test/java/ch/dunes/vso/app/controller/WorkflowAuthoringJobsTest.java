/*
 * Drives the real main window through the controllers of the workflow view and their dialogs, then
 * checks the results in the window and in workflows read back from the server factory. Each test
 * builds a fresh workflow with sample, selects it in the viewer pane, and runs controller actions
 * on the event thread through run. A modal dialog that an action opens is handled by a background
 * thread from answer, which must be started before run, because run only returns once the action
 * and any modal dialog it shows have finished. Results are read back with stored. After each test,
 * closeTheEditor cancels any edit that is still open.
 */
package ch.dunes.vso.app.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static ch.dunes.vso.app.WindowDriver.all;

import ch.dunes.gui.StringChooser;
import ch.dunes.gui.application.Application;
import ch.dunes.gui.version.VersionField;
import ch.dunes.gui.viewer.ViewerPane;
import ch.dunes.gui.viewer.ViewerSelection;
import ch.dunes.gui.workflow.editor.ConditionElementEditor;
import ch.dunes.gui.workflow.editor.EIGenericConditionFigure;
import ch.dunes.gui.workflow.editor.EITaskFigure;
import ch.dunes.gui.workflow.editor.EditorItem;
import ch.dunes.gui.workflow.editor.WorkflowEditorPanel;
import ch.dunes.gui.workflow.editor.plugin.ActionCreatorHelper;
import ch.dunes.gui.workflow.editor.plugin.WorkflowLinkFigureCreatorHelper;
import ch.dunes.gui.workflow.editor.schemadesigner.WorkflowEditorView;
import ch.dunes.gui.workflow.param.ParameterReferenceView;
import ch.dunes.gui.workflow.param.ParameterTreeNode;
import ch.dunes.gui.workflow.validate.GroupValidationDialog;
import ch.dunes.gui.workflow.validate.ValidationDialog;
import ch.dunes.gui.workflow.validate.ValidationElement;
import ch.dunes.gui.workflow.validate.ValidationResultListPanel;
import ch.dunes.model.Attribute;
import ch.dunes.model.IModelObject;
import ch.dunes.model.IVSOFactory;
import ch.dunes.model.dunes.ScriptModule;
import ch.dunes.model.dunes.ScriptModuleParameter;
import ch.dunes.model.dunes.VersionHistory;
import ch.dunes.model.resource.ResourceElement;
import ch.dunes.model.workflow.BindingElement;
import ch.dunes.model.workflow.ConditionElement;
import ch.dunes.model.workflow.Workflow;
import ch.dunes.model.workflow.WorkflowCategory;
import ch.dunes.model.workflow.WorkflowItem;
import ch.dunes.model.workflow.WorkflowItemEnd;
import ch.dunes.model.workflow.WorkflowItemGenericCondition;
import ch.dunes.model.workflow.WorkflowItemTask;
import ch.dunes.query.DunesQuery;
import ch.dunes.standin.StandInFactory;
import ch.dunes.vso.app.MainWindowHarness;
import ch.dunes.vso.app.VSOApplicationFrame;
import ch.dunes.vso.app.WindowDriver;
import ch.dunes.vso.attributes.editor.AttributesView;
import ch.dunes.vso.chooser.WorkowAndRemoteWorkflowChooser;
import ch.dunes.vso.param.editor.FunctionParameterView;
import ch.dunes.vso.script.ScriptModuleUsageFinder;

import com.mxgraph.model.mxCell;
import com.mxgraph.view.mxGraph;
import com.vmware.o11n.localization.LocalizationProvider;
import com.vmware.o11n.workflow.schemadesigner.figures.GenericConditionFigure;
import com.vmware.o11n.workflow.schemadesigner.figures.ItemLink;
import com.vmware.o11n.workflow.schemadesigner.figures.WorkflowItemFigure;
import com.vmware.o11n.workflow.schemadesigner.palette.PaletteGroupFactory;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.lang.ref.Reference;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.ResourceBundle;
import java.util.UUID;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;
import java.util.function.Predicate;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * In the main window: a workflow's schema edited in the designer, a workflow and a folder
 * validated with a quick fix, elements locked and unlocked, versions compared, reverted and a
 * deleted workflow restored, localization resources handled, and documentation written, each
 * through the controllers of the workflow view and their dialogs, checked in the window and on the
 * stand-in.
 */
class WorkflowAuthoringJobsTest {

    /**
     * JUnit injects a fresh temporary directory for each test; the zip and PDF files the tests
     * write go here.
     */
    @TempDir
    Path dir;

    /**
     * Set in the constructor, which JUnit runs once for each test instance, so each test asks the
     * harness for the frame again.
     */
    private final VSOApplicationFrame frame;
    private final ViewerPane pane;
    /**
     * Server-side factory: tests read stored objects back through it and change objects elsewhere
     * through it, without going through the client.
     */
    private final StandInFactory server;

    WorkflowAuthoringJobsTest() throws Exception {
        frame = MainWindowHarness.open();
        pane = frame.getViewerPane();
        server = MainWindowHarness.server().getFactory();
    }

    /** A job that failed while editing leaves the window as it found it. */
    @AfterEach
    void closeTheEditor() throws Exception {
        // Only matters when a test stopped with the editor still open. The answer thread is
        // started first so it can confirm "CloseAnyway" if cancelling asks for it; the labels come
        // from the application bundle, so they match the shown text.
        if (frame.isEditing()) {
            answer(d -> button(d, vso("CloseAnyway")) != null, press(vso("CloseAnyway")));
            SwingUtilities.invokeAndWait(() -> button(frame, vso("CancelCurrent")).doClick());
        }
    }

    /** A task and a condition put on the links of the schema, a nameless binding refused, saved. */
    @Test
    void editTheSchemaInTheDesigner() throws Exception {
        Workflow workflow = sample("Schema " + unique());
        select(workflow);
        run(frame.getActionNamed("cmd.frame.edit"));
        // Tab switching touches Swing components, so it runs on the event thread.
        SwingUtilities.invokeAndWait(() -> find(frame, WorkflowEditorPanel.class).selectViewer("schema"));
        // Polls until the designer of the schema tab is actually showing, not merely created.
        WorkflowEditorView designer = waitForShowing(WorkflowEditorView.class);
        SwingUtilities.invokeAndWait(() -> {
            // The display name is set before the split so that linkFrom can then find the link
            // leaving "Log" for the condition.
            WorkflowItemFigure task = (WorkflowItemFigure) PaletteGroupFactory.createTaskFigure();
            task.getWorkflowItem().setDisplayName("Log");
            // Splitting Greet's outgoing link puts Log between Greet and the end; the next split
            // puts the condition between Log and the end.
            designer.getFigureActionTool().splitEdge(linkFrom(designer, "Greet"), task);
            WorkflowItemFigure condition = (WorkflowItemFigure) PaletteGroupFactory.createCustomConditionFigure();
            designer.getFigureActionTool().splitEdge(linkFrom(designer, "Log"), condition);
            // Selecting the condition figure brings up its item editor, which waitForShowing then
            // picks up.
            designer.getFigureActionTool().selectFigure(condition);
        });
        EditorItem itemEditor = waitForShowing(EditorItem.class);
        // Both the empty name and "name", the input that sample gives every workflow, are refused
        // as element names.
        assertFalse(itemEditor.isElementNameValid(null, ""));
        assertFalse(itemEditor.isElementNameValid(null, "name"));
        saveAndClose();

        Workflow stored = stored(workflow);
        WorkflowItem log = item(stored, "Log");
        // Greet now leads to Log, because the split rewired Greet's out name to the inserted task.
        assertEquals(log.getName(), item(stored, "Greet").getOutName());
        assertTrue(stored.findItemWithName(log.getOutName()) instanceof ch.dunes.model.workflow.WorkflowItemCustomCondition);
        // The workflow selected in the tree also holds the new task, not only the stored copy.
        assertNotNull(item((Workflow) selected(), "Log"));
    }

    /** A condition's variable chosen, its comparator and value set; the chooser opened again and cancelled keeps them. */
    @Test
    void cancelTheVariableChooserOfACondition() throws Exception {
        Workflow workflow = sample("Condition " + unique());
        select(workflow);
        run(frame.getActionNamed("cmd.frame.edit"));
        SwingUtilities.invokeAndWait(() -> find(frame, WorkflowEditorPanel.class).selectViewer("schema"));
        WorkflowEditorView designer = waitForShowing(WorkflowEditorView.class);
        SwingUtilities.invokeAndWait(() -> {
            // The generic condition is built directly rather than from the palette, then wrapped
            // in its figure for the split.
            WorkflowItemGenericCondition item = new WorkflowItemGenericCondition();
            item.setDisplayName("Check");
            GenericConditionFigure condition = new GenericConditionFigure(item);
            designer.getFigureActionTool().splitEdge(linkFrom(designer, "Greet"), condition);
            designer.getFigureActionTool().selectFigure(condition);
        });
        ConditionElementEditor editor = find(waitForShowing(EIGenericConditionFigure.class), ConditionElementEditor.class);
        // The variable button is found by its action command rather than by its text.
        AbstractButton variable = all(editor, AbstractButton.class).stream()
                .filter(b -> "cmd.variable.change".equals(b.getActionCommand())).findFirst().get();
        // Started before the click; it waits until the "Choose" dialog lists a row showing "name",
        // then selects that row and accepts.
        answer(d -> "Choose".equals(d.getTitle()) && row(find(d, JTable.class), "name") >= 0, dialog -> {
            select(find(dialog, JTable.class), "name");
            button(dialog, "Accept").doClick();
        });
        SwingUtilities.invokeAndWait(variable::doClick);
        JComboBox<?> comparator = find(editor, JComboBox.class);
        SwingUtilities.invokeAndWait(() -> {
            // Index 2 shows as "contains" in the combo box and is stored as the string "2", as the
            // assertions below trace.
            comparator.setSelectedIndex(2);
            find(editor, JTextComponent.class).setText("Bob");
        });
        // The second chooser is cancelled; the comparator the user set must survive the reopened
        // chooser.
        answer(d -> "Choose".equals(d.getTitle()), press("Cancel"));
        SwingUtilities.invokeAndWait(variable::doClick);
        assertEquals("contains", String.valueOf(comparator.getSelectedItem()));
        saveAndClose();

        // The first condition of the stored "Check" item carries the variable, comparator and
        // value set in the editor.
        ConditionElement stored = ((WorkflowItemGenericCondition) item(stored(workflow), "Check")).getConditions().get(0);
        assertEquals("name", stored.getVariable());
        assertEquals("2", stored.getComparator());
        assertEquals("Bob", stored.getComparison());
    }

    /** The chooser of a workflow to link opens when no window has the focus; cancel picks nothing. */
    @Test
    void chooseALinkedWorkflowWithNoFocusedWindow() throws Exception {
        // Written on the event thread and read on the test thread, hence the atomic reference.
        AtomicReference<String> chosen = new AtomicReference<String>();
        // Started before the chooser so that its Cancel is pressed as soon as the titled dialog
        // shows.
        Thread canceled = answer(d -> "Choose a workflow".equals(d.getTitle()), press("Cancel"));
        // invokeLater, not invokeAndWait, because show does not return until the chooser is
        // closed. String.valueOf turns a null pick into "null", so chosen becomes non-null either
        // way and waitFor can end.
        SwingUtilities.invokeLater(() -> chosen.set(String.valueOf(
                new WorkowAndRemoteWorkflowChooser(MainWindowHarness.factory(), false).show(null))));
        // If the thread is still alive after 30 seconds, no dialog with that title ever showed.
        canceled.join(30000);
        assertFalse(canceled.isAlive(), "the chooser showed");
        waitFor(() -> chosen.get() != null);
        assertEquals("null", chosen.get(), "nothing chosen");
    }

    /**
     * An attribute and an input renamed in the dataflow tab: the exception binding and the condition
     * naming the attribute follow it, and so do the input's binding and its place in the input form.
     */
    @Test
    void renameInTheDataflow() throws Exception {
        // Besides the input, the workflow gets an attribute that Greet's exception binding and the
        // condition both name. It is saved before editing so the editor loads these references.
        Workflow workflow = sample("Renamed " + unique(), new Attribute("failure", "string"));
        item(workflow, "Greet").setExceptionBindingName("failure");
        WorkflowItemGenericCondition check = new WorkflowItemGenericCondition();
        check.setDisplayName("Check");
        check.addCondition(new ConditionElement());
        check.getConditions().get(0).setVariable("failure");
        workflow.insertWorkflowItem(check);
        workflow.saveWorkflowContent();
        select(workflow);
        run(frame.getActionNamed("cmd.frame.edit"));
        SwingUtilities.invokeAndWait(() -> {
            // Switches to the references tab and clicks the first check box in that view before
            // the renames.
            find(frame, WorkflowEditorPanel.class).selectViewer("references");
            find(find(frame, ParameterReferenceView.class), JCheckBox.class).doClick();
        });
        // The attribute is renamed first, then the input; each rename answers its own name
        // chooser.
        renameInTheDataflow("failure", "error");
        renameInTheDataflow("name", "who");
        saveAndClose();
        Workflow stored = stored(workflow);
        // After saving, each reference to the old names carries the new ones: exception binding,
        // condition variable, input binding and input form parameter.
        assertEquals("error", item(stored, "Greet").getExceptionBindingName());
        assertEquals("error", ((WorkflowItemGenericCondition) item(stored, "Check")).getConditions().get(0).getVariable());
        assertEquals("who", item(stored, "Greet").getInBinding().iterator().next().getExportName());
        assertNotNull(stored.getPresentation().getPresentationParameterNamed("who"));
    }

    /** A folder validated, its workflow's unused attribute found and removed by the quick fix. */
    @Test
    void validateWithAQuickFix() throws Exception {
        Workflow workflow = sample("Checked " + unique(), new Attribute("unused", "string"));
        // Selecting the folder makes the category controller the current one, which the cast below
        // relies on.
        select(folderOf(workflow));
        // Waits for the group dialog to list exactly one row (the unused attribute) before closing
        // it.
        Thread listed = answer(d -> d instanceof GroupValidationDialog && find(d, JTable.class).getRowCount() == 1,
                press(validation("CLOSE")));
        run(((Controller_WorkflowCategory) pane.getCurrentViewerController()).action_validateWorkflow);
        // A thread still alive after 20 seconds means the one-row dialog never showed.
        listed.join(20000);
        assertFalse(listed.isAlive());

        select(workflow);
        run(frame.getActionNamed("cmd.frame.edit"));
        // Inside the editor, the validation dialog must be editable and list one row before the
        // quick fix is applied.
        answer(d -> d instanceof ValidationDialog && find(d, ValidationResultListPanel.class).isEditable()
                && find(d, JTable.class).getRowCount() == 1, dialog -> {
            JTable results = find(dialog, JTable.class);
            results.setRowSelectionInterval(0, 0);
            // The row is selected and its last cell put into editing, as a user clicking it would,
            // before the delete fix is pressed.
            results.editCellAt(0, results.getColumnCount() - 1);
            button(dialog, validation("cmd.attribute.delete")).doClick();
            button(dialog, validation("CLOSE")).doClick();
        });
        run(workflows().action_validateWorkflow);
        // The quick fix has changed the workflow object held by the test; after saving, the stored
        // copy is checked too.
        assertTrue(workflow.getAttributes().isEmpty());
        saveAndClose();
        assertTrue(stored(workflow).getAttributes().isEmpty());
    }

    /** An output binding of a task that writes to a read-only attribute is reported. */
    @Test
    void validateAnOutputToAReadOnlyAttribute() throws Exception {
        Attribute fixed = new Attribute("fixed", "string");
        fixed.setReadOnly(true);
        Workflow workflow = sample("Read-only " + unique(), fixed);
        // Greet's output "greeting" is bound to the read-only attribute, which is what validation
        // must flag.
        item(workflow, "Greet").addOutBinding(new BindingElement("greeting", "fixed", "string"));
        workflow.saveWorkflowContent();
        select(workflow);
        run(frame.getActionNamed("cmd.frame.edit"));
        List<String> problems = new ArrayList<String>();
        // The list is filled on the event thread while the dialog shows; run returns only after
        // the dialog closes, so it is complete when checked.
        answer(d -> d instanceof ValidationDialog && find(d, ValidationResultListPanel.class).isEditable(), dialog -> {
            problems.addAll(titles(dialog));
            button(dialog, validation("CLOSE")).doClick();
        });
        run(workflows().action_validateWorkflow);
        assertTrue(problems.contains("Output binding 'greeting' is using a READ-ONLY attribute"), problems.toString());
        saveAndClose();
    }

    /** A task whose action is gone: synchronizing its parameters runs to its end and keeps its bindings. */
    @Test
    void synchronizeATaskWhoseActionIsGone() throws Exception {
        // sample adds a task for the greet action, so the workflow has an item whose display name
        // is "greet".
        Workflow workflow = sample("Unlinked " + unique(), server.getScriptModule("com.example.samples", "greet"));
        WorkflowItemTask task = (WorkflowItemTask) item(workflow, "greet");
        // The task now points at an action name that the module has no entry for, and the change
        // is saved before editing.
        task.setScriptModuleName("com.example.samples/gone");
        workflow.saveWorkflowContent();
        select(workflow);
        run(frame.getActionNamed("cmd.frame.edit"));
        SwingUtilities.invokeAndWait(() -> {
            WorkflowEditorPanel editorPanel = find(frame, WorkflowEditorPanel.class);
            editorPanel.selectViewer("schema");
            // Selecting the item by name through the editor callback brings up the task editor, as
            // a click on its figure would.
            editorPanel.getWorkflowItemEditorCallback().setSelectedItem(task.getName(), null);
        });
        EITaskFigure editor = waitForShowing(EITaskFigure.class);
        // Waits for the success dialog that ends the synchronization and continues.
        Thread told = answer(d -> vso("OPERATION_SUCCESS").equals(d.getTitle()), press(vso("CONTINUE")));
        SwingUtilities.invokeAndWait(() -> button(editor, editor.getResourceString("SYNCH_LINK_PARAMETERS")).doClick());
        told.join(20000);
        assertFalse(told.isAlive(), "the synchronization ended");
        // Read from the editor's current, unsaved workflow: the input binding "name" is still the
        // task's first one.
        WorkflowItemTask edited = (WorkflowItemTask) item(find(frame, WorkflowEditorPanel.class).getCurrentWorkflow(), "greet");
        assertEquals("name", (edited.getInBinding().get(0)).getExportName());
        saveAndClose();
    }

    /**
     * A missing action called after a module held in a variable, or named by an expression, is still reported,
     * as WRCheckScript asks.
     */
    @Test
    void missingActionAfterAModuleInAVariable() throws Exception {
        // Three calls: through a variable holding the module, through a module named by a
        // concatenated expression, and a literal module calling a missing action. Only the last is
        // reported, rendered without its arguments as "missing()".
        String script = "var samples = System.getModule(\"com.example.samples\");\nsamples.greet(name);\n"
                + "System.getModule(\"com.example.\" + kind).greet(name);\n"
                + "System.getModule(\"com.example.samples\").missing(name);";
        assertEquals(Arrays.asList("System.getModule(\"com.example.samples\").missing()"),
                new ScriptModuleUsageFinder(MainWindowHarness.factory()).findMissingActionNames(script));
    }

    /**
     * A workflow locked (no more editable), changed elsewhere, locked again refused, unlocked; the action and
     * workflow it uses locked, on the server and in the tree, though the client read that workflow twice.
     */
    @Test
    void lockAndUnlock() throws Exception {
        Workflow workflow = sample("Locked " + unique());
        // a second copy read, then the tree reads its own again (F5)
        Workflow secondCopy = ((IVSOFactory) workflow.getFactory()).getWorkflowForId(workflow.getId());
        run(frame.getActionNamed("cmd.frame.refreshRoot"));
        select(workflow);
        run(workflows().action_lock);
        assertTrue(stored(workflow).isLocked());
        // Changed on the server side, not through the client; the client then has to catch up by
        // itself.
        Workflow elsewhere = stored(workflow);
        elsewhere.setDescription("changed elsewhere");
        server.updateWorkflowOnly(elsewhere);
        waitFor(() -> "changed elsewhere".equals(secondCopy.getDescription()));
        // Once locked, the workflow can no longer be edited, and both the edit and lock actions
        // become disabled.
        assertFalse(workflows().isEditionAllowed());
        waitFor(() -> !frame.getActionNamed("cmd.frame.edit").isEnabled() && !workflows().action_lock.isEnabled());
        run(workflows().action_unlock);
        assertFalse(stored(workflow).isLocked());
        assertTrue(workflows().isEditionAllowed());

        ScriptModule greet = server.getScriptModule("com.example.samples", "greet");
        // The caller uses the greet action and links the locked workflow, so a recursive lock
        // reaches both.
        Workflow caller = sample("Caller " + unique(), greet, workflow);
        select(caller);
        // Confirms the dialog that asks to lock everything the workflow uses.
        answer(d -> button(d, viewer("LOCK_ALL")) != null, press(viewer("LOCK_ALL")));
        run(workflows().action_lockRecursive);
        // The action is read back from the server by id, so the check does not depend on the
        // client's copy.
        assertTrue(((ScriptModule) server.findDunesObjectForId("ScriptModule", greet.getId())).isLocked());
        assertTrue(stored(workflow).isLocked());
        select(workflow);
        // The linked workflow, selected in the tree, shows as locked because unlock is enabled.
        assertTrue(workflows().action_unlock.isEnabled());
        Reference.reachabilityFence(secondCopy);
        // The sample action is shared: sample adds it to other tests' workflows, so it is unlocked
        // again on the server.
        greet.setLocked(false);
        server.updateScriptModuleOnly(greet);
    }

    /** Two versions saved, compared and reverted to; the workflow deleted, then restored. */
    @Test
    void versionHistory() throws Exception {
        Workflow workflow = sample("Versioned " + unique());
        select(workflow);
        // Two minor increments end at 0.2.0, so the first saved version, the one reverted to
        // below, is 0.1.0.
        newVersion("first", null);
        newVersion("second", new Attribute("added", "string"));
        assertEquals("0.2.0", stored(workflow).getVersion());

        // Inside the history dialog, a nested answer disposes the diff window, told apart from the
        // history dialog by identity and title; it is started before the diff button is pressed,
        // then the revert button is pressed.
        answer(d -> button(d, list("DIFF_AGAINST")) != null, dialog -> {
            select(find(dialog, JTable.class), "0.1.0");
            answer(d -> d != dialog && d.isShowing() && d.getTitle().equals(list("WORKFLOW_DIFF")), JDialog::dispose);
            button(dialog, list("DIFF_AGAINST")).doClick();
            button(dialog, list("REVERT")).doClick();
        });
        run(workflows().action_showVersionHistory);
        assertEquals("0.1.0", stored(workflow).getVersion());
        assertEquals("0.1.0", ((Workflow) selected()).getVersion());
        // The reverted version predates the added attribute, so the selected workflow has none.
        assertTrue(((Workflow) selected()).getAttributes().isEmpty());

        // The folder is taken before the deletion, while the workflow object still knows its
        // folder.
        WorkflowCategory folder = folderOf(workflow);
        answer(d -> button(d, "Delete") != null, press("Delete"));
        run(workflows().action_deleteThis);
        // stored returns null once the server no longer has the workflow.
        assertNull(stored(workflow));
        select(folder);
        // The restore dialog must list the deleted workflow by name before it is selected and
        // restored.
        answer(d -> button(d, "Restore") != null && row(find(d, JTable.class), workflow.getName()) >= 0, dialog -> {
            select(find(dialog, JTable.class), workflow.getName());
            button(dialog, "Restore").doClick();
        });
        run(((Controller_WorkflowCategory) pane.getCurrentViewerController()).action_restoreWorkflows);
        // Polled rather than asserted at once, until the server holds the workflow again.
        waitFor(() -> stored(workflow) != null);
        assertEquals(workflow.getName(), stored(workflow).getName());
    }

    /** A version added at save ("Add") holds the saved edit; the version before it does not. */
    @Test
    void addToVersionHistoryAtSave() throws Exception {
        Workflow workflow = sample("Added " + unique());
        select(workflow);
        newVersion("first", null);
        // The user's preference is saved and restored in finally, so a failure here cannot leave
        // it on for later tests.
        String atSave = Application.getDefaultApplication().getPreference("ADD_TO_VERSION_HISTORY_AT_SAVE");
        Application.getDefaultApplication().setPreference("ADD_TO_VERSION_HISTORY_AT_SAVE", "true");
        try {
            run(frame.getActionNamed("cmd.frame.edit"));
            SwingUtilities.invokeAndWait(() -> {
                WorkflowEditorPanel editor = find(frame, WorkflowEditorPanel.class);
                editor.selectViewer("general");
                // The description field is found by its component name among the text components
                // that are showing on the general tab.
                all(editor, JTextComponent.class).stream().filter(text -> text.isShowing()
                        && WorkflowEditorPanel.DESCRIPTION_TEXT_AREA_NAME.equals(text.getName())).findFirst().get().setText("Edited.");
                // Adds input "host", whose quoted name must appear in the version content.
                find(editor, FunctionParameterView.class).addScriptModuleParameter(new Vector<ScriptModuleParameter>(
                        Arrays.asList(new ScriptModuleParameter(0, "host", "string"))));
            });
            // Answers the add-to-history question at save with "Add"; the interrupt afterwards
            // ends the thread if the question never came.
            Thread add = answer(d -> button(d, vso("BTN_ADD")) != null, press(vso("BTN_ADD")));
            saveAndClose();
            add.interrupt();
        } finally {
            Application.getDefaultApplication().setPreference("ADD_TO_VERSION_HISTORY_AT_SAVE", atSave);
        }
        // Adding at save moves 0.1.0 to 0.1.1.
        assertEquals("0.1.1", stored(workflow).getVersion());
        VersionHistory history = server.getVersionHistory(workflow.getId());
        String added = history.findVersion("0.1.1").getContent();
        // Only the new version's content holds the saved edits; the version before it holds
        // neither.
        assertTrue(added.contains("Edited.") && added.contains("\"host\""), added);
        assertFalse(history.findVersion("0.1.0").getContent().contains("Edited."));
    }

    /** Resources created (again refused), a translation imported and checked, exported, deleted. */
    @Test
    void localizationResources() throws Exception {
        Workflow workflow = sample("Localized " + unique());
        select(workflow);
        // The default resource is created, then polled on the server until it appears.
        run(workflows().action_localizationCreate);
        waitFor(() -> resources(workflow).contains(LocalizationProvider.DEFAULT_RESOURCE));
        // A second create is answered with "REJECT_ALL"; the thread ending within 20 seconds
        // proves the question was asked.
        Thread rejected = answer(d -> button(d, vso("REJECT_ALL")) != null, press(vso("REJECT_ALL")));
        run(workflows().action_localizationCreate);
        rejected.join(20000);
        assertFalse(rejected.isAlive());

        File translated = dir.resolve("fr.zip").toFile();
        // The entry sits under a directory named by the workflow id. ISO-8859-1 is the default
        // encoding of properties files. "workflow.name" is a real key; "extra" is not.
        try (ZipOutputStream zip = new ZipOutputStream(Files.newOutputStream(translated.toPath()))) {
            zip.putNextEntry(new ZipEntry(workflow.getId() + "/messages_fr.properties"));
            zip.write("workflow.name=Bonjour\nextra=en trop\n".getBytes(StandardCharsets.ISO_8859_1));
        }
        // Answers the import file chooser with the zip written above.
        answer(d -> !all(d, JFileChooser.class).isEmpty(), file(translated));
        run(workflows().action_localizationImport);
        waitFor(() -> resources(workflow).contains("messages_fr.properties"));
        List<String> problems = new ArrayList<String>();
        // The dialog is matched only once it lists "Unknown key"; its titles are copied before
        // closing.
        answer(d -> d instanceof ValidationDialog && titles(d).contains("Unknown key"), dialog -> {
            problems.addAll(titles(dialog));
            button(dialog, validation("CLOSE")).doClick();
        });
        run(workflows().action_localizationValidate);
        assertTrue(problems.contains("Unknown key") && problems.contains("Missing translation"), problems.toString());

        // Export writes the zip through the chooser; length above zero shows the file was written.
        File exported = dir.resolve("all.zip").toFile();
        answer(d -> !all(d, JFileChooser.class).isEmpty(), file(exported));
        run(workflows().action_localizationExport);
        waitFor(() -> exported.length() > 0);
        try (ZipFile zip = new ZipFile(exported)) {
            // The export holds the default resource under the same id-named directory as the
            // import.
            assertNotNull(zip.getEntry(workflow.getId() + "/messages.properties"));
        }
        // Confirms deletion; the resource list then empties on the server.
        answer(d -> button(d, "Delete") != null, press("Delete"));
        run(workflows().action_localizationDelete);
        waitFor(() -> resources(workflow).isEmpty());
    }

    /** The documentation of a workflow and of its folder written as PDF files; an unwritable file reported. */
    @Test
    void documentation() throws Exception {
        Workflow workflow = sample("Documented " + unique());
        select(workflow);
        File file = dir.resolve("workflow.pdf").toFile();
        answer(d -> !all(d, JFileChooser.class).isEmpty(), file(file));
        run(workflows().action_getWorkflowDocumentation);
        waitFor(() -> file.length() > 0);
        // ISO-8859-1 maps each byte to one char, so binary PDF content reads without loss and the
        // header and text literal can be searched.
        String pdf = new String(Files.readAllBytes(file.toPath()), StandardCharsets.ISO_8859_1);
        assertTrue(pdf.startsWith("%PDF-") && pdf.contains("(Workflow " + workflow.getName() + ")"));

        select(folderOf(workflow));
        File folderFile = dir.resolve("folder.pdf").toFile();
        answer(d -> !all(d, JFileChooser.class).isEmpty(), file(folderFile));
        // The folder's documentation lists its workflows, so the workflow's title appears there
        // too.
        run(((Controller_WorkflowCategory) pane.getCurrentViewerController()).action_getWorkflowCategoryDocumentation);
        waitFor(() -> folderFile.length() > 0);
        assertTrue(new String(Files.readAllBytes(folderFile.toPath()), StandardCharsets.ISO_8859_1).contains("(Workflow " + workflow.getName() + ")"));

        select(workflow);
        // The parent directory "missing" does not exist, so writing fails and an error dialog must
        // show, which is answered with OK.
        answer(d -> !all(d, JFileChooser.class).isEmpty(), file(dir.resolve("missing").resolve("x.pdf").toFile()));
        Thread reported = answer(d -> viewer("ERROR").equals(d.getTitle()), press("OK"));
        run(workflows().action_getWorkflowDocumentation);
        reported.join(30000);
        assertFalse(reported.isAlive());
    }

    // ------------------------------------------------------------------ steps

    /**
     * A new workflow, in a folder of its own in the library, both added as a user adds them: input
     * "name", a task "Greet" using it, the actions, linked workflows and attributes given, then an end.
     */
    private Workflow sample(String name, Object... extras) throws Exception {
        // Every sample lives in a new folder under the root folder "Library", named after the
        // workflow.
        select(named(frame.getServerDunesObject().getRootWorkflowCategorys(), "Library"));
        answer(d -> !all(d, JTextComponent.class).isEmpty() && button(d, "OK") != null, ok("Folder " + name));
        run(((Controller_WorkflowCategory) pane.getCurrentViewerController()).action_addWorkflowCategory);
        // The auto-edit preference is turned off so the new workflow does not open in the editor,
        // and restored in finally.
        String autoEdit = Application.getDefaultApplication().getPreference("AUTO_EDIT_NEW_CREATED");
        Application.getDefaultApplication().setPreference("AUTO_EDIT_NEW_CREATED", "false");
        try {
            answer(d -> !all(d, JTextComponent.class).isEmpty() && button(d, "OK") != null, ok(name));
            run(((Controller_WorkflowCategory) pane.getCurrentViewerController()).action_newWorkflow);
        } finally {
            Application.getDefaultApplication().setPreference("AUTO_EDIT_NEW_CREATED", autoEdit);
        }
        // The action leaves the new workflow selected, which is how it is retrieved.
        Workflow workflow = (Workflow) selected();
        assertEquals(name, workflow.getName());
        // Iterates over a copy because removing items changes the workflow's own list.
        for (WorkflowItem created : new ArrayList<WorkflowItem>(workflow.getWorkflowItems())) {
            workflow.removeWorkflowItem(created);
        }
        // Input "name", which Greet binds and later tests rename, refer to or synchronize.
        workflow.getParameters().add(new ScriptModuleParameter(0, "name", "string", "Who"));
        List<WorkflowItem> items = new ArrayList<WorkflowItem>();
        WorkflowItemTask greet = new WorkflowItemTask();
        greet.setDisplayName("Greet");
        greet.setScriptContent("System.log(name);");
        greet.addInBinding(new BindingElement("name", "name", "string"));
        items.add(greet);
        // Attributes are added to the workflow; workflows become link items; anything else is cast
        // to ScriptModule and becomes a task, so another type fails with ClassCastException.
        for (Object extra : extras) {
            if (extra instanceof Attribute) {
                workflow.getAttributes().add((Attribute) extra);
            } else if (extra instanceof Workflow) {
                items.add(WorkflowLinkFigureCreatorHelper.createWorkflowItemLink(workflow, (Workflow) extra));
            } else {
                items.add(ActionCreatorHelper.createTask(workflow, (ScriptModule) extra));
            }
        }
        items.add(new WorkflowItemEnd());
        // Items sit 120 pixels apart at y 50, each chained to the next by its out name; with one
        // extra: Greet at 140, the extra at 260, the end at 380.
        for (int i = 0; i < items.size(); i++) {
            items.get(i).setLocation(140 + 120 * i, 50);
            workflow.insertWorkflowItem(items.get(i));
            if (i > 0) {
                items.get(i - 1).setOutName(items.get(i).getName());
            }
        }
        // Greet is the root item, so it runs first and the chain from it reaches the end.
        workflow.setRootItemName(greet.getName());
        // Saved to the server, then selected again once the view shows the saved workflow.
        workflow.saveWorkflowContent();
        select(workflow);
        return workflow;
    }

    /** Edits the workflow: the change given, a new minor version with the comment, saved. */
    private void newVersion(String comment, Attribute change) throws Exception {
        run(frame.getActionNamed("cmd.frame.edit"));
        if (change != null) {
            SwingUtilities.invokeAndWait(() -> find(frame, AttributesView.class).addAttributes(new Vector<Attribute>(Arrays.asList(change))));
        }
        // Answers the version-comment dialog, found by its component name, by filling its comment
        // field and pressing OK; started before the steps that bring it up.
        answer(d -> "versionComment".equals(d.getName()), dialog -> {
            for (JTextComponent field : all(dialog, JTextComponent.class)) {
                if ("textboxVersionComment".equals(field.getName())) {
                    field.setText(comment);
                }
            }
            press("OK").accept(dialog);
        });
        SwingUtilities.invokeAndWait(() -> {
            find(frame, WorkflowEditorPanel.class).selectViewer("general");
            // The minor-increment button of the version field is found by its component name.
            named(find(frame, VersionField.class), "m_buttonMinor").doClick();
        });
        saveAndClose();
    }

    /** Renames the parameter in the dataflow tab, as its menu does. */
    private void renameInTheDataflow(String name, String newName) throws Exception {
        // The name chooser that rename opens is answered with the new name.
        answer(d -> d instanceof StringChooser, ok(newName));
        SwingUtilities.invokeAndWait(() -> {
            ParameterReferenceView references = find(frame, ParameterReferenceView.class);
            JTree tree = find(references, JTree.class);
            TreeNode root = (TreeNode) tree.getModel().getRoot();
            // Only direct children of the root are searched; with several matches, the last one
            // stays selected.
            for (int i = 0; i < root.getChildCount(); i++) {
                if (name.equals(((ParameterTreeNode) root.getChildAt(i)).getParameter().getName())) {
                    tree.setSelectionPath(new TreePath(new Object[] { root, root.getChildAt(i) }));
                }
            }
            // Calling the view's rename action directly stands for choosing rename from the tree's
            // menu.
            references.actionRenameParameter.actionPerformed(null);
        });
    }

    private void saveAndClose() throws Exception {
        // A validation warning at save is answered "ContinueAnyway"; the interrupt ends the thread
        // when none came.
        Thread validation = answer(d -> button(d, vso("ContinueAnyway")) != null, press(vso("ContinueAnyway")));
        SwingUtilities.invokeAndWait(() -> button(frame, vso("SaveCurrent")).doClick());
        validation.interrupt();
        // Saving must also leave edit mode.
        assertFalse(frame.isEditing());
    }

    /** The link leaving the item shown with this name in the designer. */
    private static ItemLink linkFrom(WorkflowEditorView designer, String displayName) {
        // Scans the edges under the graph's default parent and returns the first item link whose
        // source figure's item has the display name; throws when none does.
        mxGraph graph = designer.getView().getGraph();
        for (Object edge : graph.getChildEdges(graph.getDefaultParent())) {
            Object value = ((mxCell) edge).getValue();
            if (value instanceof ItemLink && ((ItemLink) value).getSource() instanceof WorkflowItemFigure
                    && displayName.equals(((WorkflowItemFigure) ((ItemLink) value).getSource()).getWorkflowItem().getDisplayName())) {
                return (ItemLink) value;
            }
        }
        throw new IllegalStateException("no link from " + displayName);
    }

    /**
     * Returns the first item with the display name, or null; callers that cast or dereference it
     * expect a match.
     */
    private static WorkflowItem item(Workflow workflow, String displayName) {
        for (WorkflowItem item : workflow.getWorkflowItems()) {
            if (displayName.equals(item.getDisplayName())) {
                return item;
            }
        }
        return null;
    }

    /** The names of the localization resources of the workflow on the stand-in. */
    private List<String> resources(Workflow workflow) {
        // Queries all resource elements and keeps those whose category path ends in "/" plus the
        // workflow id.
        List<String> names = new ArrayList<String>();
        for (Object element : server.findForQuery("ResourceElement", new DunesQuery()).getElements()) {
            if (((ResourceElement) element).getCategoryPath().endsWith("/" + workflow.getId())) {
                names.add(((ResourceElement) element).getName());
            }
        }
        return names;
    }

    /** The folder of the workflow, as the client reads it. */
    private static WorkflowCategory folderOf(Workflow workflow) {
        return workflow.getWorkflowCategory();
    }

    /** The component of the type that shows in the main window. */
    private <T extends Component> T waitForShowing(Class<T> type) throws Exception {
        // The callable gives null while nothing is showing, and WindowDriver.waitFor keeps polling
        // until it returns a component.
        return WindowDriver.waitFor(() -> {
            for (T found : all(frame, type)) {
                if (found.isShowing()) {
                    return found;
                }
            }
            return null;
        });
    }

    private Workflow stored(Workflow workflow) {
        // Read from the server by id and invalidated when found; null means the server has no such
        // workflow, which versionHistory relies on after deletion.
        Workflow stored = (Workflow) server.findDunesObjectForId("Workflow", workflow.getId());
        if (stored != null) {
            stored.invalidate();
        }
        return stored;
    }

    /** Selects the element, once the view shows it (a new one shows when the server has told of it). */
    private void select(IModelObject object) throws Exception {
        // Retries the selection until the pane holds an object with the same id. Ids are compared
        // rather than instances because a new element may only show once the server has told the
        // view of it.
        waitFor(() -> {
            SwingUtilities.invokeAndWait(() -> pane.setSelection(new ViewerSelection("workflow", object)));
            return selected() instanceof IModelObject && object.getId().equals(((IModelObject) selected()).getId());
        });
    }

    private Object selected() {
        return pane.getSelection().getObject();
    }

    /**
     * The cast holds only while a workflow is selected, so callers select one first.
     */
    private Controller_Workflow workflows() {
        return (Controller_Workflow) pane.getCurrentViewerController();
    }

    private static void run(Action action) throws Exception {
        // invokeAndWait blocks until actionPerformed returns, including any modal dialog the
        // action shows, which is why answer threads start before it.
        SwingUtilities.invokeAndWait(() -> action.actionPerformed(null));
    }

    private static void waitFor(java.util.concurrent.Callable<Boolean> condition) throws Exception {
        DialogAnswer.waitFor(condition);
    }

    /**
     * Each element is cast to WorkflowCategory; throws when no element has the name.
     */
    private static <T> T named(java.util.Collection<T> categories, String name) {
        for (T category : categories) {
            if (name.equals(((WorkflowCategory) category).getName())) {
                return category;
            }
        }
        throw new IllegalStateException("no " + name);
    }

    private static String unique() {
        // Eight characters of a random UUID keep the names of one run from clashing with workflows
        // left by earlier runs.
        return UUID.randomUUID().toString().substring(0, 8);
    }

    private static String vso(String key) {
        // Labels are read from the application's bundles, so the matched button texts and titles
        // follow the same locale as the window.
        return ResourceBundle.getBundle("ch/dunes/vso/app/resources/VSO").getString(key);
    }

    private static String validation(String key) {
        return ResourceBundle.getBundle("ch/dunes/gui/workflow/validate/Validation").getString(key);
    }

    private static String list(String key) {
        return ResourceBundle.getBundle("ch/dunes/vso/list/ListPanel").getString(key);
    }

    private static String viewer(String key) {
        return ResourceBundle.getBundle("ch/dunes/gui/viewer/Viewer").getString(key);
    }

    // ------------------------------------------------------------------ dialogs

    /**
     * Once a showing dialog matches, runs the answer on it on the event thread, as a user would; the
     * thread ends when interrupted.
     */
    private static Thread answer(Predicate<JDialog> ready, Consumer<JDialog> answer) {
        // Polls every window every 100 ms. The first showing dialog that matches is answered on
        // the event thread, then the thread ends. An interrupt ends it without answering, and as a
        // daemon a thread still waiting never holds the JVM open.
        Thread thread = new Thread(() -> {
            try {
                while (true) {
                    for (Window window : Window.getWindows()) {
                        if (window instanceof JDialog && window.isShowing() && test(ready, (JDialog) window)) {
                            SwingUtilities.invokeAndWait(() -> answer.accept((JDialog) window));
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
        thread.setDaemon(true);
        thread.start();
        return thread;
    }

    private static boolean test(Predicate<JDialog> ready, JDialog dialog) {
        // Predicates use find, which throws IllegalStateException while a component is missing,
        // for example a dialog still being built; that counts as not ready yet.
        try {
            return ready.test(dialog);
        } catch (IllegalStateException e) {
            return false;
        }
    }

    private static Consumer<JDialog> ok(String name) {
        return dialog -> {
            // The first text component in the dialog gets the name, then OK is pressed.
            all(dialog, JTextComponent.class).get(0).setText(name);
            button(dialog, "OK").doClick();
        };
    }

    private static Consumer<JDialog> press(String text) {
        return dialog -> button(dialog, text).doClick();
    }

    private static Consumer<JDialog> file(File file) {
        return dialog -> {
            JFileChooser chooser = find(dialog, JFileChooser.class);
            // Multi-selection choosers read the selected files rather than the single file, so
            // both are set before approving.
            chooser.setSelectedFile(file);
            if (chooser.isMultiSelectionEnabled()) {
                chooser.setSelectedFiles(new File[] { file });
            }
            chooser.approveSelection();
        };
    }

    /** The titles of the problems a validation dialog lists. */
    private static List<String> titles(JDialog dialog) {
        List<String> titles = new ArrayList<String>();
        // Each element the result list panel holds is a validation element; its title is the
        // problem text the tests match.
        for (Object element : find(dialog, ValidationResultListPanel.class).getElements()) {
            titles.add(((ValidationElement) element).getTitle());
        }
        return titles;
    }

    /** Selects the row of the table showing the text. */
    private static void select(JTable table, String text) {
        // With the text absent, row is -1 and setRowSelectionInterval throws
        // IllegalArgumentException; callers such as the dialog answers first wait for row to be at
        // least 0.
        int row = row(table, text);
        table.setRowSelectionInterval(row, row);
    }

    /** The row of the table showing the text in a column, -1 when none. */
    private static int row(JTable table, String text) {
        for (int row = 0; row < table.getRowCount(); row++) {
            for (int column = 0; column < table.getColumnCount(); column++) {
                // Scans row by row and each column in turn; String.valueOf makes an empty cell
                // read "null" instead of failing.
                if (text.equals(String.valueOf(table.getValueAt(row, column)))) {
                    return row;
                }
            }
        }
        return -1;
    }

    private static AbstractButton button(Container container, String text) {
        // Matches the shown text and returns null when absent, so predicates can use it as a
        // presence test.
        for (AbstractButton button : all(container, AbstractButton.class)) {
            if (text.equals(button.getText())) {
                return button;
            }
        }
        return null;
    }

    private static AbstractButton named(Container container, String name) {
        // Matches the component name rather than the text, and throws when absent.
        for (AbstractButton button : all(container, AbstractButton.class)) {
            if (name.equals(button.getName())) {
                return button;
            }
        }
        throw new IllegalStateException("no button " + name);
    }

    private static <T extends Component> T find(Container container, Class<T> type) {
        // Returns the first match in the order all gives, and throws when there is none; test
        // turns that failure into "not ready".
        List<T> found = all(container, type);
        if (found.isEmpty()) {
            throw new IllegalStateException("no " + type.getSimpleName());
        }
        return found.get(0);
    }
}
