package ch.dunes.gui.debugger;

import static ch.dunes.vso.app.WindowDriver.all;
import static ch.dunes.vso.app.WindowDriver.button;
import static ch.dunes.vso.app.WindowDriver.dialogWithButton;
import static ch.dunes.vso.app.WindowDriver.later;
import static ch.dunes.vso.app.WindowDriver.on;
import static ch.dunes.vso.app.WindowDriver.type;
import static ch.dunes.vso.app.WindowDriver.waitFor;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ch.dunes.model.client.VSOClientFactoryClient;
import ch.dunes.model.debugger.Breakpoint;
import ch.dunes.model.dunes.ScriptModuleParameter;
import ch.dunes.model.workflow.BindingElement;
import ch.dunes.model.workflow.Workflow;
import ch.dunes.model.workflow.WorkflowCategory;
import ch.dunes.model.workflow.WorkflowItemEnd;
import ch.dunes.model.workflow.WorkflowItemTask;
import ch.dunes.model.workflow.WorkflowToken;
import ch.dunes.standin.StandInFactory;
import ch.dunes.vso.app.MainWindowHarness;
import ch.dunes.vso.app.VSOApplicationFrame;
import ch.dunes.vso.app.controller.Action_DebugWorkflow;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import org.junit.jupiter.api.Test;

/**
 * In the main window: a workflow debugged from the frame stops at its first item, its
 * variables are evaluated and it is stepped over to its breakpoint, then resumed to its end; the
 * debugger frame opened from the tools menu lists the breakpoint.
 */
class DebuggerJobTest {

    @Test
    void debugStepEvaluateAndResume() throws Exception {
        VSOApplicationFrame frame = MainWindowHarness.open();
        VSOClientFactoryClient client = MainWindowHarness.factory();
        StandInFactory server = MainWindowHarness.server().getFactory();
        Workflow workflow = workflow(client);
        String first = workflow.getRootItemName();
        // The root item is the task, and the task's out item is the end, which is where the
        // breakpoint goes.
        WorkflowItemEnd end = (WorkflowItemEnd) workflow.findItemWithName(workflow.findItemWithName(first).getOutName());
        Breakpoint breakpoint = client.addBreakpoint(workflow.getId(), end.getName(), -1);

        AtomicReference<WorkflowToken> started = new AtomicReference<WorkflowToken>();
        // The token returned by the debug call comes back through an AtomicReference, because the
        // lambda cannot assign to a local.
        later(() -> started.set(Action_DebugWorkflow.debugWorkflow(frame.getViewerPane(), workflow, client, null, false)));
        JDialog wizard = dialogWithButton("Finish");
        on(() -> {
            // The only visible field is the input name, and the value typed here is what the
            // expression below reads.
            type(all(wizard, JTextField.class).stream().filter(JTextField::isShowing).findFirst().get(), "Rex");
            button(wizard, "Finish").doClick();
        });
        WorkflowToken token = waitFor(started::get);
        // Finish starts the run, and the wait ends only once the server holds the run as
        // suspended.
        waitFor(() -> "suspended".equals(stored(server, token).getGlobalState()) ? true : null);

        DebuggerPane debugger = new DebuggerPane();
        AtomicReference<DebugLocationPane> location = new AtomicReference<DebugLocationPane>();
        on(() -> {
            // The pane needs initialize() and the client before the location pane is built on it.
            debugger.initialize();
            debugger.setDebuggerFactory(client);
            location.set(new DebugLocationPane(debugger));
        });
        DebugLocationPane pane = location.get();
        on(() -> {
            try {
                pane.setSelectedDebugLocation(client.getDebugLocation(token.getId()));
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            // With the input set to Rex, name + '!' must evaluate to Rex! in one of the result
            // fields.
            all(pane, JTextArea.class).get(0).setText("name + '!'");
            pane.action_invoke.actionPerformed(null);
            assertTrue(all(pane, JTextField.class).stream().anyMatch(result -> "Rex!".equals(result.getText())),
                    "the expression is evaluated with the run's variables");
            pane.action_stepOver.actionPerformed(null);
        });
        // Step over leaves the task, so the next stop is the end item; a missing location counts
        // as not there yet.
        waitFor(() -> stored(server, token).getDebugLocation() != null
                && end.getName().equals(stored(server, token).getDebugLocation().getElementName()) ? true : null);

        on(() -> frame.getActionNamed("cmd.frame.showDebugger").actionPerformed(null));
        // The menu action creates the frame, so the wait polls until the main window holds it and
        // it is showing.
        DebuggerFrame debuggerFrame = waitFor(() -> frame.getDebuggerFrame() != null && frame.getDebuggerFrame().isShowing()
                ? frame.getDebuggerFrame() : null);
        on(() -> {
            assertTrue(all(debuggerFrame, JLabel.class).stream().anyMatch(label -> workflow.getName().equals(label.getText())),
                    "the frame lists the breakpoint of the workflow");
            debuggerFrame.setVisible(false);
        });

        on(() -> {
            try {
                // The location is fetched again because the run has moved on to the end item since
                // the last fetch.
                pane.setSelectedDebugLocation(client.getDebugLocation(token.getId()));
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            pane.action_resume.actionPerformed(null);
        });
        waitFor(() -> "completed".equals(stored(server, token).getGlobalState()) ? true : null);
        client.removeBreakpoint(breakpoint.getId());
    }

    private static WorkflowToken stored(StandInFactory server, WorkflowToken token) {
        // Holds the server's lock while it looks up the server's stored token by the client
        // token's id.
        synchronized (server) {
            return server.getWorkflowTokenForId(token.getId());
        }
    }

    /** A workflow of its own folder with the input "name": a task, then an end. */
    private static Workflow workflow(VSOClientFactoryClient client) throws Exception {
        WorkflowCategory folder = new WorkflowCategory(client, null);
        // A random suffix gives each run its own folder name and workflow name.
        folder.setName("Debug " + UUID.randomUUID());
        folder = client.insertWorkflowCategory(folder);
        Workflow workflow = new Workflow(null, null);
        workflow.setName("Debugged " + UUID.randomUUID());
        workflow.setVersion("1.0.0");
        workflow.setWorkflowCategory(folder);
        workflow = client.insertWorkflow(workflow);
        WorkflowItemTask task = new WorkflowItemTask();
        task.setScriptContent("System.log(name);");
        task.addInBinding(new BindingElement("name", "name", "string"));
        WorkflowItemEnd end = new WorkflowItemEnd();
        workflow.insertWorkflowItem(task);
        workflow.insertWorkflowItem(end);
        // The task leads to the end and is made the root, so a run starts at the task.
        task.setOutName(end.getName());
        workflow.setRootItemName(task.getName());
        // The input has the same name as the binding the task reads, so the run's variable called
        // name holds the typed value.
        workflow.getParameters().add(new ScriptModuleParameter(0, "name", "string", "Who"));
        // Saves the items, links and input that were just set.
        workflow.saveWorkflowContent();
        return workflow;
    }
}
