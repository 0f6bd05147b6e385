/*
 * Drives the main window through workflow runs and scheduled tasks, then checks each result both
 * in the window's controllers and in the objects held by the server's factory. Every test builds a
 * fresh workflow in its own folder through workflow(). Most then start or schedule it with actions
 * posted through later or on, and fill and click dialogs found by their button text. Results are
 * read back by id under a lock on the server factory, through ended, runs and stored, and waitFor
 * polls them until a condition gives a non-null value. Random UUIDs in the folder, workflow and
 * task names keep one test's objects apart from another's.
 */
package ch.dunes.vso.app.controller;

import static ch.dunes.vso.app.WindowDriver.all;
import static ch.dunes.vso.app.WindowDriver.button;
import static ch.dunes.vso.app.WindowDriver.dialogWithButton;
import static ch.dunes.vso.app.WindowDriver.later;
import static ch.dunes.vso.app.WindowDriver.on;
import static ch.dunes.vso.app.WindowDriver.type;
import static ch.dunes.vso.app.WindowDriver.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ch.dunes.gui.application.Application;
import ch.dunes.gui.application.EditionPane;
import ch.dunes.gui.date.DateTimeField;
import ch.dunes.gui.date.recurrence.WeekEditor;
import ch.dunes.gui.editor.RecurrenceEditor;
import ch.dunes.gui.exception.ExceptionCenter;
import ch.dunes.gui.exception.IExceptionConsumer;
import ch.dunes.gui.viewer.ViewerPane;
import ch.dunes.gui.viewer.ViewerSelection;
import ch.dunes.model.Attribute;
import ch.dunes.model.client.VSOClientFactoryClient;
import ch.dunes.model.dunes.ScriptModuleParameter;
import ch.dunes.model.presentation.ParameterPresentation;
import ch.dunes.model.task.Task;
import ch.dunes.model.type.TypeQualifierValue;
import ch.dunes.model.type.qualifier.TQCallerParameter;
import ch.dunes.model.type.qualifier.TQSudgeredEnumeration;
import ch.dunes.model.workflow.BindingElement;
import ch.dunes.model.workflow.Workflow;
import ch.dunes.model.workflow.WorkflowCategory;
import ch.dunes.model.workflow.WorkflowHelper;
import ch.dunes.model.workflow.WorkflowItem;
import ch.dunes.model.workflow.WorkflowItemEnd;
import ch.dunes.model.workflow.WorkflowItemInput;
import ch.dunes.model.workflow.WorkflowItemTask;
import ch.dunes.model.workflow.WorkflowToken;
import ch.dunes.model.workflow.WorkflowTokenAttribute;
import ch.dunes.standin.StandInFactory;
import ch.dunes.util.RecurrencePattern;
import ch.dunes.vso.app.MainWindowHarness;
import ch.dunes.vso.app.VSOApplicationFrame;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.AbstractButton;
import javax.swing.FocusManager;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * In the main window: workflows run with their input wizard and run again, their runs
 * watched, canceled, deleted and answered from the run's view, and scheduled as tasks that are
 * suspended, resumed, edited and deleted, each checked in the window and on the stand-in.
 */
class RunJobsTest {

    /**
     * Preference key whose value is saved and switched off around each test, so waiting runs are
     * answered from the run's view.
     */
    private static final String POPUP = "SHOW_WORKFLOW_ANSWER_POPUP";

    private final VSOApplicationFrame frame;
    private final ViewerPane pane;
    private final VSOClientFactoryClient client;
    private final StandInFactory server;
    /**
     * Value the preference held before the test, kept so restorePopup can write it back unchanged.
     */
    private String popup;

    /**
     * JUnit makes a new instance for each test method by default, so this lookup of the frame, its
     * pane and both factories runs before each test. client is the window's client factory; server
     * is the factory the checks read directly.
     */
    RunJobsTest() throws Exception {
        frame = MainWindowHarness.open();
        pane = frame.getViewerPane();
        client = MainWindowHarness.factory();
        server = MainWindowHarness.server().getFactory();
    }

    /** The runs are answered from their view here, not from the pop-up. */
    @BeforeEach
    void noPopup() {
        // Read before overwriting, so the value found here is the one put back after the test.
        popup = Application.getDefaultApplication().getPreference(POPUP);
        Application.getDefaultApplication().setPreference(POPUP, "false", false);
    }

    @AfterEach
    void restorePopup() {
        Application.getDefaultApplication().setPreference(POPUP, popup, false);
    }

    /** Run with an input, watch the run, run it again with the same input. */
    @Test
    void runWatchAndRunAgain() throws Exception {
        // With asks false, the workflow takes "name" as an input parameter, so starting it opens
        // an input wizard.
        Workflow workflow = workflow("Greet", false);
        AtomicReference<WorkflowToken> started = new AtomicReference<WorkflowToken>();
        // Posted through later so this thread stays free to fill the wizard that the start shows.
        // started is set only once executeWorkflow returns, so waitFor(started::get) below also
        // waits for that return.
        later(() -> started.set(Action_ExecuteWorkflow.executeWorkflow(pane, workflow, client, false, null)));
        finish(dialogWithButton("Finish"), "Olga");
        WorkflowToken token = waitFor(started::get);
        // ended polls until the server's copy has finished, so the attribute stack read here is
        // the final one.
        assertEquals("Olga", value(ended(token), "name"));

        Controller_WorkflowToken view = show(token);
        // the copy the view shows and the one the run was started with both follow the run
        waitFor(() -> "completed".equals(view.getWorkflowToken().getGlobalState())
                && "completed".equals(token.getGlobalState()) ? true : null);
        assertTrue(client.getExecutionLog(token.getId()) != null, "the run's log lines reached the window");

        // Posted through later because the relaunch opens a wizard that this thread must then find
        // and drive.
        later(() -> view.action_relaunchWorkflowWithPresentation.actionPerformed(null));
        JDialog again = dialogWithButton("Finish");
        // The relaunch wizard comes prefilled, so some text component must already hold the first
        // run's input.
        assertTrue(all(again, JTextComponent.class).stream().anyMatch(field -> "Olga".equals(field.getText())));
        on(() -> button(again, "Finish").doClick());
        // runs is recomputed on each poll. The condition holds only once both the first run and
        // the relaunch exist and have both finished.
        waitFor(() -> runs(workflow).size() == 2 && runs(workflow).stream().allMatch(WorkflowToken::isFinishedState) ? true : null);
        assertTrue(runs(workflow).stream().allMatch(run -> "Olga".equals(value(run, "name"))));
    }

    /** An input offering suggested answers takes one typed outside them, and its run again shows it. */
    @Test
    void runWithAnAnswerBesidesTheSuggestedOnes() throws Exception {
        Workflow workflow = workflow("Suggest", false);
        // The presentation is synchronized with the parameter list first, so that it holds an
        // entry named "name" to qualify. The content is then saved, so the run sees the
        // suggestions.
        ParameterPresentation presentation = workflow.getPresentation();
        presentation.synchronizeWithParameterList(workflow.getParameters());
        presentation.getPresentationParameterNamed("name").addTypeQualifierValue(
                TypeQualifierValue.createStaticTypeQualifierValue(new TQSudgeredEnumeration(), new String[] { "Anna", "Olga" }));
        workflow.saveWorkflowContent();
        AtomicReference<WorkflowToken> started = new AtomicReference<WorkflowToken>();
        later(() -> started.set(Action_ExecuteWorkflow.executeWorkflow(pane, workflow, client, false, null)));
        JDialog wizard = dialogWithButton("Finish");
        on(() -> {
            // The first showing combo box is the input's list of suggestions. It must be editable
            // to accept a value outside the two suggestions.
            JComboBox<?> answers = all(wizard, JComboBox.class).stream().filter(JComboBox::isShowing).findFirst().get();
            assertTrue(answers.isEditable());
            answers.setSelectedItem("Zoe");
            button(wizard, "Finish").doClick();
        });
        WorkflowToken token = waitFor(started::get);
        assertEquals("Zoe", value(ended(token), "name"));

        Controller_WorkflowToken view = show(token);
        later(() -> view.action_relaunchWorkflowWithPresentation.actionPerformed(null));
        JDialog again = dialogWithButton("Finish");
        // Reopening the run's wizard shows the typed answer, though it is not among the
        // suggestions. The wizard is then left through Cancel, since only this prefilled value is
        // checked.
        assertTrue(all(again, JComboBox.class).stream().anyMatch(answers -> "Zoe".equals(answers.getSelectedItem())));
        on(() -> button(again, "Cancel").doClick());
    }

    /**
     * A run waiting for input is answered from its view; another one refuses a wrong
     * password, is canceled, then deleted.
     */
    @Test
    void answerCancelAndDeleteWaitingRuns() throws Exception {
        // With asks true, the workflow has no input parameter but starts with an input item, so
        // its run stops and waits for an answer.
        Workflow workflow = workflow("Ask", true);
        WorkflowToken answered = startWaiting(workflow);
        Controller_WorkflowToken view = show(answered);
        // The answer action opens a wizard for the waiting input item, which finish fills and
        // completes.
        later(() -> view.action_answerWorkflowInput.actionPerformed(null));
        finish(dialogWithButton("Finish"), "Pia");
        assertEquals("Pia", value(ended(answered), "name"));
        // The view holds its own copy of the run, which must also reach the completed state.
        waitFor(() -> "completed".equals(view.getWorkflowToken().getGlobalState()) ? true : null);

        WorkflowToken canceled = startWaiting(workflow);
        Controller_WorkflowToken other = show(canceled);
        // The consumer only records the error and returns RESULT_NOTHING, so the error is captured
        // instead of shown. It is removed in finally, so later tests see errors handled as before.
        AtomicReference<Throwable> shown = new AtomicReference<Throwable>();
        IExceptionConsumer errors = (window, error, quit) -> {
            shown.set(error);
            return IExceptionConsumer.RESULT_NOTHING;
        };
        ExceptionCenter.getDefaultCenter().setExceptionConsumer(errors);
        try {
            later(() -> other.action_changeCredential.actionPerformed(null));
            JDialog credentials = dialogWithButton("Set");
            on(() -> {
                // Every password field in the credentials dialog gets the same value, which the
                // server refuses.
                all(credentials, javax.swing.JPasswordField.class).forEach(field -> field.setText("wrong"));
                button(credentials, "Set").doClick();
            });
            // waitFor returns the first recorded error once the refusal has come back.
            assertEquals("Wrong user name or password for vcoadmin", waitFor(shown::get).getMessage());
        } finally {
            ExceptionCenter.getDefaultCenter().removeExceptionConsumer(errors);
        }
        // The cancel action asks for confirmation, which press gives through the dialog's "Cancel
        // workflow" button.
        later(() -> other.action_cancelWorkflow.actionPerformed(null));
        press("Cancel workflow");
        assertEquals("canceled", ended(canceled).getGlobalState());
        waitFor(() -> "canceled".equals(other.getWorkflowToken().getGlobalState()) ? true : null);

        // Deletion is confirmed the same way. The poll below waits until the server no longer
        // finds the run by its id.
        later(() -> other.action_deleteThis.actionPerformed(null));
        press("Delete");
        waitFor(() -> server.getWorkflowTokenForId(canceled.getId()) == null ? true : null);
        // Only the run answered earlier is left for this workflow.
        assertEquals(1, runs(workflow).size());
    }

    /** Schedule a run (once without a name), suspend, resume, edit and delete the task. */
    @Test
    void scheduleAndManageTask() throws Exception {
        Workflow workflow = workflow("Scheduled", false);
        // The random suffix makes the task name unique, so the name read back below can only come
        // from this schedule.
        String name = "Greet Quinn " + UUID.randomUUID();
        List<WorkflowTokenAttribute> input = Collections.singletonList(new WorkflowTokenAttribute("name", "string", "Quinn"));
        later(() -> Action_ScheduleWorkflow.scheduleWorkflow(pane, workflow, client, false, input, false));
        JDialog wizard = dialogWithButton("Finish");
        // The task name field is the one prefilled with the workflow's name.
        JTextField taskName = all(wizard, JTextField.class).stream()
                .filter(field -> workflow.getName().equals(field.getText())).findFirst().get();
        on(() -> {
            // An empty name must keep the wizard open after Finish, as checked on the next line.
            type(taskName, "");
            button(wizard, "Finish").doClick();
        });
        on(() -> assertTrue(wizard.isShowing(), "a task needs a name"));
        on(() -> {
            type(taskName, name);
            // minutes typed in a weekly, then an hourly entry: the form's recurrence value follows at once
            recurrence(wizard, "Every week");
            // The week editor's first check box is ticked before the minutes are typed.
            all(all(wizard, WeekEditor.class).get(0), JCheckBox.class).get(0).doClick();
            // In the weekly entry the minutes sit in the second showing text field, at index 1.
            // Typing 15 there makes the form's pattern end in ":15:00".
            typeInEntry(wizard, 1, "15");
            assertTrue(recurrence(wizard, null).endsWith(":15:00"), recurrence(wizard, null));
            recurrence(wizard, "Every hour");
            // In the hourly entry the minutes are the first text field, at index 0. Typing 15
            // gives the pattern "15:00", which is minute 15 of each hour.
            typeInEntry(wizard, 0, "15");
            assertEquals("15:00", recurrence(wizard, null));
            button(wizard, "Finish").doClick();
        });
        // After Finish the pane selects the new task, and its name must be the one typed.
        Task task = waitFor(() -> pane.getSelection().getObject() instanceof Task ? (Task) pane.getSelection().getObject() : null);
        assertEquals(name, task.getName());
        // The first finished run of this workflow must carry the task's id and the input given to
        // scheduleWorkflow.
        WorkflowToken run = waitFor(() -> runs(workflow).stream().filter(WorkflowToken::isFinishedState).findFirst().orElse(null));
        assertEquals(task.getId(), run.getTaskId());
        assertEquals("Quinn", value(run, "name"));
        // The stored cycle follows the last recurrence chosen, "Every hour", so it reads
        // "every-hours".
        assertEquals("every-hours", stored(task).getRecurrenceCycle());
        assertEquals(1, stored(task).getState(), "a recurring task waits for its next run");

        Controller_Task view = waitFor(() -> pane.getCurrentViewerController() instanceof Controller_Task
                ? (Controller_Task) pane.getCurrentViewerController() : null);
        Task shown = (Task) view.getDataObject();
        // Posted through on, not later, since suspending opens no dialog here. The poll then waits
        // for both the view's copy and the server's copy to change state.
        on(() -> view.action_suspendThis.actionPerformed(null));
        waitFor(() -> shown.getState() == Task.STATE_SUSPENDED && stored(task).getState() == Task.STATE_SUSPENDED ? true : null);
        on(() -> view.action_resumeThis.actionPerformed(null));
        // Resuming brings both copies back to state 1, the waiting state checked above.
        waitFor(() -> shown.getState() == 1 && stored(task).getState() == 1 ? true : null);

        on(() -> frame.getActionNamed("cmd.frame.edit").actionPerformed(null));
        on(() -> {
            // the hourly entry of the recurrence tab set to half past
            for (JTabbedPane tabs : all(frame, JTabbedPane.class)) {
                // indexOfTab gives -1 when a tabbed pane has no such tab. Only showing panes that
                // have the tab are switched to it.
                int recurrence = tabs.indexOfTab("Recurrence");
                if (recurrence >= 0 && tabs.isShowing()) {
                    tabs.setSelectedIndex(recurrence);
                }
            }
            // The first showing date-time field is the hourly entry. Its calendar gets minute 30
            // and is set back into the field before the save button is clicked.
            DateTimeField entry = all(frame, DateTimeField.class).stream().filter(DateTimeField::isShowing).findFirst().get();
            Calendar time = entry.getCalendar();
            time.set(Calendar.MINUTE, 30);
            entry.setCalendar(time);
            // The save button is found by the name EditionPane gives it, not by its text.
            all(frame, AbstractButton.class).stream().filter(save -> EditionPane.BT_SAVE_NAME.equals(save.getName()))
                    .findFirst().get().doClick();
        });
        on(() -> assertFalse(frame.isEditing()));
        // Minute 30 of each hour is stored as "30:00", matching the "15:00" form seen in the
        // wizard.
        assertEquals("30:00", stored(task).getRecurrencePattern());

        later(() -> view.action_deleteThis.actionPerformed(null));
        press("Delete");
        // The task must be gone from the server and from the client's list of all tasks.
        waitFor(() -> stored(task) == null && !client.getServerObject().getAllTasks().contains(task) ? true : null);
    }

    /**
     * A user without admin rights changes the running user of another account's task only after
     * typing that account's password: an empty one is refused, the stored one opens the choice.
     */
    @Test
    void othersTaskCredentialsNeedTheirPassword() throws Exception {
        Workflow workflow = workflow("Scheduled", false);
        // The task is built by hand, suspended and one-time, and its running user and password are
        // both set to the harness USER value.
        Task task = new Task(null);
        task.setName("Greet Rita " + UUID.randomUUID());
        task.setState(Task.STATE_SUSPENDED);
        // as the scheduling wizard sets them
        task.setRecurrencePattern("");
        task.setRecurrenceCycle("one-time");
        task.setWorkflow(workflow);
        task.setRunningUserName(MainWindowHarness.USER);
        task.setRunningPassword(MainWindowHarness.USER);
        // The inserted copy returned by the client is the one selected and checked from here on.
        Task inserted = client.insertTask(task);
        on(() -> frame.getActionNamed("cmd.frame.refreshRoot").actionPerformed(null));
        on(() -> pane.setSelection(new ViewerSelection(null, "task", inserted, null)));
        // The poll waits until the view shows this very task, not one selected before it.
        Controller_Task view = waitFor(() -> pane.getCurrentViewerController() instanceof Controller_Task
                && inserted.equals(((Controller_Task) pane.getCurrentViewerController()).getDataObject())
                ? (Controller_Task) pane.getCurrentViewerController() : null);
        // the task as the operator would see it, through a client of his
        Task shown = (Task) view.getDataObject();
        // Swapping the shown task's factory to a client connected as the operator makes the
        // password check run with that account. The finally block puts back the window's client
        // and disconnects the operator.
        VSOClientFactoryClient operator = MainWindowHarness.connect(MainWindowHarness.OPERATOR, MainWindowHarness.OPERATOR);
        shown.setFactory(operator);
        try {
            AtomicReference<Boolean> changed = new AtomicReference<Boolean>();
            // whenFocused starts the check in an event where the main window has focus, since the
            // password dialog takes the focused window as its owner.
            whenFocused(() -> changed.set(view.askToChangePassword()));
            JDialog empty = dialogWithButton("OK");
            on(() -> button(empty, "OK").doClick());
            // The empty password is followed by a second dialog, answered with Continue; the
            // result is false.
            press("Continue");
            assertFalse(waitFor(changed::get), "an empty password is not the running user's");

            // The result is cleared so that waitFor waits for the second answer instead of
            // returning the first false at once.
            changed.set(null);
            whenFocused(() -> changed.set(view.askToChangePassword()));
            JDialog typed = dialogWithButton("OK");
            on(() -> {
                all(typed, javax.swing.JPasswordField.class).forEach(field -> field.setText(MainWindowHarness.USER));
                button(typed, "OK").doClick();
            });
            // The stored password leads to the choice dialog, which Cancel leaves, so the result
            // is again false.
            press("Cancel");
            assertFalse(waitFor(changed::get));
        } finally {
            shown.setFactory(client);
            operator.disconnect();
        }
        later(() -> view.action_deleteThis.actionPerformed(null));
        press("Delete");
        // The poll ends only once the task is gone from the server and the pane no longer selects
        // a task.
        waitFor(() -> stored(inserted) == null && !(pane.getSelection().getObject() instanceof Task) ? true : null);
    }

    /** From the inventory: a workflow whose input takes the object it is started on is offered for its type. */
    @Test
    void offeredOnTheInventoryObjectsItTakes() throws Exception {
        // A type name with eight characters of a UUID belongs to this test only, so exactly one
        // workflow can be offered for it.
        String type = "Test:Host" + UUID.randomUUID().toString().substring(0, 8);
        Workflow workflow = workflow("On a host", false);
        workflow.getParameters().add(new ScriptModuleParameter(1, "host", type, "The host"));
        ParameterPresentation presentation = workflow.getPresentation();
        presentation.synchronizeWithParameterList(workflow.getParameters());
        // The TQCallerParameter qualifier set to true marks "host" as the input filled by the
        // object the workflow is started on.
        presentation.getPresentationParameterNamed("host").addTypeQualifierValue(
                TypeQualifierValue.createStaticTypeQualifierValue(new TQCallerParameter(), "boolean", "true"));
        workflow.saveWorkflowContent();
        assertEquals(Collections.singletonList(workflow), WorkflowHelper.getWorkflowForObjectType(client, type));
    }

    /** A workflow of its own folder: an input item first when it asks, else the input "name"; then a task and an end. */
    private Workflow workflow(String name, boolean asks) throws Exception {
        WorkflowCategory folder = new WorkflowCategory(client, null);
        folder.setName("Runs " + UUID.randomUUID());
        // insertWorkflowCategory returns the stored folder, and the workflow is linked to that
        // copy, not the local one. insertWorkflow is used the same way below.
        folder = client.insertWorkflowCategory(folder);
        Workflow workflow = new Workflow(null, null);
        workflow.setName(name + " " + UUID.randomUUID());
        workflow.setVersion("1.0.0");
        workflow.setWorkflowCategory(folder);
        workflow = client.insertWorkflow(workflow);
        List<WorkflowItem> items = new ArrayList<WorkflowItem>();
        // When it asks, an input item writes "name" into a workflow attribute of that name.
        // Otherwise "name" is an input parameter that the run's wizard fills.
        if (asks) {
            WorkflowItemInput ask = new WorkflowItemInput();
            ask.addOutBinding(new BindingElement("name", "name", "string"));
            ask.synchronizePresentation();
            items.add(ask);
            workflow.getAttributes().add(new Attribute("name", "string"));
        } else {
            workflow.getParameters().add(new ScriptModuleParameter(0, "name", "string", "Who to greet"));
        }
        WorkflowItemTask greet = new WorkflowItemTask();
        greet.setScriptContent("greeting = \"Hello \" + name;");
        greet.addInBinding(new BindingElement("name", "name", "string"));
        greet.addOutBinding(new BindingElement("greeting", "greeting", "string"));
        items.add(greet);
        items.add(new WorkflowItemEnd());
        // Each item is inserted, then the one before it is pointed at it by name. With asks true
        // this chains input, task, end; otherwise task, end. The root is always the first item.
        for (int i = 0; i < items.size(); i++) {
            workflow.insertWorkflowItem(items.get(i));
            if (i > 0) {
                items.get(i - 1).setOutName(items.get(i).getName());
            }
        }
        workflow.setRootItemName(items.get(0).getName());
        // "greeting" is declared as an output, bound from the task's out binding.
        workflow.getOutParameters().add(new ScriptModuleParameter(0, "greeting", "string", "The greeting"));
        workflow.saveWorkflowContent();
        // the window shows the new folder once refreshed (F5), as after a change made elsewhere
        on(() -> frame.getActionNamed("cmd.frame.refreshRoot").actionPerformed(null));
        return workflow;
    }

    /** Starts the workflow (it has no input) and waits until its run waits for input. */
    private WorkflowToken startWaiting(Workflow workflow) throws Exception {
        // The workflow has no input parameter, so the run starts without a wizard. The poll reads
        // the server's copy until it reports "waiting".
        AtomicReference<WorkflowToken> started = new AtomicReference<WorkflowToken>();
        later(() -> started.set(Action_ExecuteWorkflow.executeWorkflow(pane, workflow, client, false, null)));
        WorkflowToken token = waitFor(started::get);
        waitFor(() -> "waiting".equals(server.getWorkflowTokenForId(token.getId()).getGlobalState()) ? true : null);
        return token;
    }

    /** Presses the button of the dialog that shows it. */
    /**
     * Runs the work without waiting, as the window's button does: in an event that finds the main window
     * focused, since the password dialog takes the focused window as its owner.
     */
    private void whenFocused(Runnable work) throws Exception {
        // Each attempt posts an event that checks which window has focus. If the main window has
        // it, the work runs inside that event; if not, the frame is brought to front and asked for
        // focus, and the attempt gives null so waitFor tries again.
        waitFor(() -> {
            CountDownLatch checked = new CountDownLatch(1);
            AtomicBoolean focused = new AtomicBoolean();
            later(() -> {
                focused.set(FocusManager.getCurrentManager().getFocusedWindow() == frame);
                // The latch is counted down before the work runs. A dialog the work opens
                // therefore does not hold this thread in await.
                checked.countDown();
                if (focused.get()) {
                    work.run();
                } else {
                    frame.toFront();
                    frame.requestFocus();
                }
            });
            checked.await();
            return focused.get() ? true : null;
        });
    }

    /** Chooses the recurrence of the scheduling wizard when given; returns the pattern its form holds. */
    private static String recurrence(JDialog wizard, String choice) {
        // Every combo box of the wizard is scanned, and the item whose text equals choice is
        // selected. With a null choice no item matches, so the call only reads the pattern.
        for (JComboBox<?> recurrence : all(wizard, JComboBox.class)) {
            for (int i = 0; i < recurrence.getItemCount(); i++) {
                if (String.valueOf(recurrence.getItemAt(i)).equals(choice)) {
                    recurrence.setSelectedIndex(i);
                }
            }
        }
        // The first recurrence editor's value is cast to a RecurrencePattern, whose pattern string
        // is returned.
        return ((RecurrencePattern) all(wizard, RecurrenceEditor.class).get(0).getEditorValue()).getPattern();
    }

    /** Types into the showing recurrence entry's text field at the index and presses Enter. */
    private static void typeInEntry(JDialog wizard, int index, String text) {
        DateTimeField entry = all(wizard, DateTimeField.class).stream().filter(DateTimeField::isShowing).findFirst().get();
        // skip(index) picks the field at that position among the entry's showing text fields.
        JTextField field = all(entry, JTextField.class).stream().filter(JTextField::isShowing).skip(index).findFirst().get();
        type(field, text);
        // postActionEvent fires the field's action listeners as Enter would, so the form takes the
        // typed value before the pattern is read.
        field.postActionEvent();
    }

    /**
     * Finds the dialog showing a button with this text and clicks that button on the event thread.
     */
    private static void press(String text) throws Exception {
        JDialog dialog = dialogWithButton(text);
        on(() -> button(dialog, text).doClick());
    }

    /** Types the value into the wizard's input field and finishes it. */
    private static void finish(JDialog wizard, String value) throws Exception {
        on(() -> {
            // The first showing text field is taken as the wizard's input, which suits a workflow
            // whose single input is "name".
            type(all(wizard, JTextField.class).stream().filter(JTextField::isShowing).findFirst().get(), value);
            button(wizard, "Finish").doClick();
        });
    }

    /** Shows the run in the workflow view and returns the view's controller. */
    private Controller_WorkflowToken show(WorkflowToken token) throws Exception {
        // Selecting the run under the "workflow" kind opens its view. The poll waits until the
        // pane's controller is a run controller.
        on(() -> pane.setSelection(new ViewerSelection(null, "workflow", token, null)));
        return waitFor(() -> pane.getCurrentViewerController() instanceof Controller_WorkflowToken
                ? (Controller_WorkflowToken) pane.getCurrentViewerController() : null);
    }

    /** The run on the stand-in once it has ended. */
    private WorkflowToken ended(WorkflowToken token) throws Exception {
        return waitFor(() -> {
            // Reads are made under the server's lock, as in runs and stored. The copy is returned
            // only once it is in a finished state.
            synchronized (server) {
                WorkflowToken stored = server.getWorkflowTokenForId(token.getId());
                return stored.isFinishedState() ? stored : null;
            }
        });
    }

    private List<WorkflowToken> runs(Workflow workflow) {
        // The matching runs are copied into a new list while the lock is held, so callers can go
        // through them after the lock is released.
        List<WorkflowToken> runs = new ArrayList<WorkflowToken>();
        synchronized (server) {
            for (Object each : server.findAll("WorkflowToken")) {
                if (workflow.getId().equals(((WorkflowToken) each).getWorkflowId())) {
                    runs.add((WorkflowToken) each);
                }
            }
        }
        return runs;
    }

    /**
     * Gives null once the task has been deleted, which the delete checks poll for.
     */
    private Task stored(Task task) {
        synchronized (server) {
            return (Task) server.findDunesObjectForId("Task", task.getId());
        }
    }

    /**
     * Gives the value of the first attribute with that name in the run's current attribute stack,
     * or null when none has it.
     */
    private static String value(WorkflowToken token, String name) {
        for (WorkflowTokenAttribute attribute : token.getCurrentAttributeStack()) {
            if (attribute.getName().equals(name)) {
                return attribute.getValue();
            }
        }
        return null;
    }
}
