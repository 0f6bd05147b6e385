/*
 * Drives the main window's home view with WindowDriver. After activating the frame and refreshing,
 * it compares the summary link texts with counts from the server's factory and follows the tasks
 * link. It then starts a workflow through its chooser dialog and checks the new run on the server
 * and in the runs tab. Last, it imports a file that is not a package while the exception center's
 * consumer is replaced, so the refusal lands in a list. later waits until no WaitingDialog shows
 * and then posts the click without waiting, so the modal dialog the click opens can be found
 * afterwards.
 */
package ch.dunes.vso.app.controller;

import static ch.dunes.vso.app.WindowDriver.all;
import static ch.dunes.vso.app.WindowDriver.button;
import static ch.dunes.vso.app.WindowDriver.dialog;
import static ch.dunes.vso.app.WindowDriver.dialogWithButton;
import static ch.dunes.vso.app.WindowDriver.later;
import static ch.dunes.vso.app.WindowDriver.on;
import static ch.dunes.vso.app.WindowDriver.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ch.dunes.gui.application.Application;
import ch.dunes.gui.exception.ExceptionCenter;
import ch.dunes.gui.exception.IExceptionConsumer;
import ch.dunes.gui.viewer.ViewerPane;
import ch.dunes.gui.viewer.ViewerSelection;
import ch.dunes.model.client.VSOClientFactoryClient;
import ch.dunes.model.workflow.Workflow;
import ch.dunes.model.workflow.WorkflowToken;
import ch.dunes.standin.StandInFactory;
import ch.dunes.vso.app.MainWindowHarness;
import ch.dunes.vso.app.VSOApplicationFrame;
import ch.dunes.vso.list.WorkflowTokenFinderListPanel;

import java.awt.event.WindowEvent;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.MessageFormat;
import java.util.List;
import java.util.ResourceBundle;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The home view's summary, its runs tab, a workflow started and a package file imported from it. */
class TodayJobsTest {

    /**
     * Expected texts are built from these bundles, so they follow the same locale as the window.
     */
    private static final ResourceBundle TODAY = ResourceBundle.getBundle("ch/dunes/vso/app/today/TodayPanel");
    private static final ResourceBundle VSO = ResourceBundle.getBundle("ch/dunes/vso/app/resources/VSO");

    /**
     * JUnit creates this directory for the test and removes it afterwards.
     */
    @TempDir
    Path dir;

    @Test
    void summaryStartWorkflowAndImportPackage() throws Exception {
        VSOApplicationFrame frame = MainWindowHarness.open();
        ViewerPane pane = frame.getViewerPane();
        VSOClientFactoryClient client = MainWindowHarness.factory();
        StandInFactory server = MainWindowHarness.server().getFactory();
        // Eight characters of a random UUID keep the name unique, so the chooser's search below
        // can match exactly one row.
        Workflow workflow = MainWindowHarness.insertWorkflow("Home " + UUID.randomUUID().toString().substring(0, 8), "System.log('home');");
        // the main window is the active one, as after a click in it
        on(() -> Application.getDefaultApplication().windowActivated(new WindowEvent(frame, WindowEvent.WINDOW_ACTIVATED)));
        // read from the server again (F5), as other clients changed it
        on(() -> frame.getActionNamed("cmd.frame.refreshRoot").actionPerformed(null));
        on(() -> pane.setSelection(new ViewerSelection(null, "today", frame.getServerDunesObject(), null)));
        Controller_Root_Today home = (Controller_Root_Today) pane.getCurrentViewerController();

        // the summary counts what the server holds; its link opens the tasks
        AbstractButton tasks = summary(pane, "TASK_COUNT_SUMMARY", server.findAll("Task").size());
        summary(pane, "WORKFLOW_INPUT_COUNT_SUMMARY", server.findAll("WorkflowInput").size());
        // Following the link switches the selected view to "task". That is why the home view is
        // selected again before the start click.
        on(tasks::doClick);
        assertEquals("task", pane.getSelectedView().getName());

        on(() -> pane.setSelection(new ViewerSelection(null, "today", frame.getServerDunesObject(), null)));
        // later is used rather than on: the click opens a modal dialog, and invokeAndWait would
        // block until that dialog closed.
        later(() -> button(home.getEditorComponent(), VSO.getString("START_WORKFLOW")).doClick());
        JDialog chooser = dialogWithButton("Accept");
        JTable found = all(chooser, JTable.class).get(0);
        // the name typed in its search box (again if the chooser cleared it when it opened)
        JTextField search = all(chooser, JTextField.class).get(0);
        // Each poll refills the search box only when it is empty. Polling stops once the table
        // holds exactly one row and the box holds the workflow's name.
        waitFor(() -> {
            on(() -> {
                if (search.getText().isEmpty()) {
                    search.setText(workflow.getName());
                }
            });
            return found.getRowCount() == 1 && workflow.getName().equals(search.getText()) ? Boolean.TRUE : null;
        });
        // The row selection and the Accept click run together on the event thread.
        on(() -> {
            found.setRowSelectionInterval(0, 0);
            button(chooser, "Accept").doClick();
        });
        // waitFor only stops on a non-null value, so any selection that is not a WorkflowToken is
        // mapped to null.
        WorkflowToken run = waitFor(() -> pane.getSelection().getObject() instanceof WorkflowToken
                ? (WorkflowToken) pane.getSelection().getObject() : null);
        assertEquals(workflow.getId(), run.getWorkflowId());
        assertTrue(server.findAll("WorkflowToken").stream().anyMatch(t -> ((WorkflowToken) t).getId().equals(run.getId())));

        // back home, the runs tab lists the run when it is chosen
        on(() -> pane.setSelection(new ViewerSelection(null, "today", frame.getServerDunesObject(), null)));
        // The home editor is cast to a tabbed pane. Index 1 is the tab holding the runs list, and
        // index 0 is selected again afterwards.
        JTabbedPane tabs = (JTabbedPane) home.getEditorComponent();
        on(() -> tabs.setSelectedIndex(1));
        WorkflowTokenFinderListPanel runs = all(tabs, WorkflowTokenFinderListPanel.class).get(0);
        waitFor(() -> runs.getElements().stream().anyMatch(t -> ((WorkflowToken) t).getId().equals(run.getId())) ? Boolean.TRUE : null);
        on(() -> tabs.setSelectedIndex(0));

        // a file that is no package is refused (the error the window would show is kept here)
        File notPackage = Files.writeString(dir.resolve("notes.package"), "not a package").toFile();
        // The consumer adds to this list from whichever thread reports the error, while the test
        // thread polls it, so a copy-on-write list is used.
        List<Throwable> errors = new CopyOnWriteArrayList<Throwable>();
        IExceptionConsumer keep = (window, error, quit) -> {
            errors.add(error);
            return 0;
        };
        ExceptionCenter.getDefaultCenter().setExceptionConsumer(keep);
        try {
            later(() -> button(home.getEditorComponent(), VSO.getString("IMPORT_PACKAGE")).doClick());
            // The package import shows a file chooser. Selecting the file and approving it both
            // run on the event thread.
            JDialog open = dialog(d -> !all(d, JFileChooser.class).isEmpty());
            on(() -> {
                JFileChooser files = all(open, JFileChooser.class).get(0);
                files.setSelectedFile(notPackage);
                files.approveSelection();
            });
            Throwable refused = waitFor(() -> errors.isEmpty() ? null : errors.get(0));
            // String.valueOf keeps a null message from throwing, and the error itself is given as
            // the failure text.
            assertTrue(String.valueOf(refused.getMessage()).contains("Not a package file"), String.valueOf(refused));
        } finally {
            // The consumer is removed in finally, so later errors reach the default handling even
            // if an assertion failed.
            ExceptionCenter.getDefaultCenter().removeExceptionConsumer(keep);
        }
    }

    /** The summary link showing the count. */
    private static AbstractButton summary(ViewerPane pane, String key, int count) {
        // MessageFormat fills the count into the bundle's pattern after a bullet. For example, a
        // pattern such as "{0} tasks" with count 1234 gives "• 1,234 tasks" in an English locale,
        // since numbers are grouped.
        String text = "\u2022 " + MessageFormat.format(TODAY.getString(key), count);
        return all(pane.getViewNamed("today").getComponent(), AbstractButton.class).stream()
                .filter(b -> text.equals(b.getText())).findFirst().orElseThrow(() -> new AssertionError("no " + text));
    }
}
