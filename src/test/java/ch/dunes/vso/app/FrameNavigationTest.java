/*
 * Drives the main window through one long scenario. It switches the title-bar perspective and
 * checks that the pane follows, moves the selection between two views and replays it with the
 * backward and forward actions, and reads the server's events in the workflow editor's tab. It
 * then has a second client add a task, which the home summary shows after the F5 action rereads
 * the server. A second test lays out the default inspector outside any window. The window comes
 * from MainWindowHarness.open, which returns the same frame on every call, so the perspective and
 * selection carry over between tests.
 */
package ch.dunes.vso.app;

import static ch.dunes.vso.app.WindowDriver.all;
import static ch.dunes.vso.app.WindowDriver.on;
import static ch.dunes.vso.app.WindowDriver.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ch.dunes.gui.application.Perspective;
import ch.dunes.gui.viewer.ViewerPane;
import ch.dunes.gui.viewer.ViewerSelection;
import ch.dunes.gui.viewer.ViewerView;
import ch.dunes.gui.viewer.defaults.SimpleViewerController;
import ch.dunes.model.client.VSOClientFactoryClient;
import ch.dunes.model.dunes.LogEvent;
import ch.dunes.model.task.Task;
import ch.dunes.model.workflow.Workflow;
import ch.dunes.vso.log.LogListPanel;

import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Date;
import java.util.ResourceBundle;
import java.util.UUID;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTabbedPane;
import javax.swing.KeyStroke;

import org.junit.jupiter.api.Test;

/**
 * Perspectives chosen in the title bar, views, back and forward, the server's events of the
 * workflow view, and F5 that reads the server again.
 */
class FrameNavigationTest {

    @Test
    void perspectivesViewsHistoryEventsAndRefresh() throws Exception {
        VSOApplicationFrame frame = MainWindowHarness.open();
        ViewerPane pane = frame.getViewerPane();
        // The perspective chooser is told apart from the frame's other combo boxes by its first
        // item being a Perspective; get() fails the test if no box matches.
        JComboBox<?> perspectives = all(frame, JComboBox.class).stream()
                .filter(box -> box.getItemCount() > 0 && box.getItemAt(0) instanceof Perspective).findFirst().get();
        // Index 0 is taken as the run perspective and index 1 as design, so the chooser must list
        // at least two items.
        Perspective run = (Perspective) perspectives.getItemAt(0);
        Perspective design = (Perspective) perspectives.getItemAt(1);

        on(() -> perspectives.setSelectedItem(design));
        assertSame(design, pane.getCurrentPerspective());
        // The views the pane now shows must be exactly the design perspective's, in the same
        // order.
        assertEquals(design.views(), new ArrayList<ViewerView>(pane.getCurrentViews()));

        // Two selections build the history: first the workflow view on the server object, then the
        // action view, so backward and forward must land on each in turn.
        on(() -> pane.setSelection(new ViewerSelection(null, "workflow", frame.getServerDunesObject(), null)));
        on(() -> pane.setSelection(new ViewerSelection("action")));
        on(() -> frame.getActionNamed("cmd.frame.backward").actionPerformed(null));
        assertEquals("workflow", pane.getSelectedView().getName());
        on(() -> frame.getActionNamed("cmd.frame.forward").actionPerformed(null));
        assertEquals("action", pane.getSelectedView().getName());
        // Going back once more leaves the workflow view selected, and the events tab is looked up
        // in that view's editor.
        on(() -> frame.getActionNamed("cmd.frame.backward").actionPerformed(null));

        // the events tab of the server lists what the server logged (the samples it made)
        String events = ResourceBundle.getBundle("ch/dunes/vso/app/resources/VSO").getString("EVENTS_TAB");
        // The current controller's editor component is cast to a tabbed pane, and the events tab
        // is found by its localized title rather than by position.
        JTabbedPane tabs = (JTabbedPane) pane.getCurrentViewerController().getEditorComponent();
        on(() -> tabs.setSelectedIndex(tabs.indexOfTab(events)));
        LogListPanel log = (LogListPanel) tabs.getSelectedComponent();
        // The lambda answers null while the log list shows no row, so the test waits until at
        // least one event is displayed before reading the elements.
        waitFor(() -> log.getDisplayedElementSize() > 0 ? Boolean.TRUE : null);
        assertTrue(log.getElements().stream().anyMatch(e -> ((LogEvent) e).getShortDescription().contains("Say hello")));

        // a task made by another client shows in the home summary once F5 read the server again
        on(() -> perspectives.setSelectedItem(run));
        on(() -> pane.setSelection(new ViewerSelection("today")));
        // The task is created through a separate client connection, so the window's own client can
        // learn of it only by reading the server again.
        VSOClientFactoryClient other = MainWindowHarness.connect(MainWindowHarness.USER, MainWindowHarness.USER);
        Task task = new Task(null);
        task.setName("Navigation " + UUID.randomUUID());
        task.setWorkflow((Workflow) other.findAll("Workflow").iterator().next());
        // 365 days in milliseconds are added to now, so the task's execution date lies one year in
        // the future.
        task.setExecutionDate(new Date(System.currentTimeMillis() + 365L * 24 * 3600 * 1000));
        task = other.insertTask(task);
        try {
            on(() -> f5(frame).actionPerformed(null));
            // The expected button text is the bundle's TASK_COUNT_SUMMARY with {0} replaced by the
            // task count the other client sees, after the same prefix the summary uses; with 4
            // tasks, {0} becomes 4.
            String summary = "\u2022 " + ResourceBundle.getBundle("ch/dunes/vso/app/today/TodayPanel").getString("TASK_COUNT_SUMMARY")
                    .replace("{0}", String.valueOf(other.getAllTasks().size()));
            assertTrue(all(pane.getViewNamed("today").getComponent(), AbstractButton.class).stream().anyMatch(b -> summary.equals(b.getText())));
        } finally {
            // The task is deleted and the client disconnected even when an assertion failed, and a
            // last F5 brings the window back in line with the server for later tests.
            other.deleteTask(task);
            other.disconnect();
            on(() -> f5(frame).actionPerformed(null));
        }
    }

    /** The inspector the viewer shows for an object no view has a controller for lays out its title. */
    @Test
    void defaultInspectorShowsItsTitle() throws Exception {
        // The inspector is built without any frame; setSize gives it a 400 by 300 area so that
        // doLayout has room to size the title label.
        SimpleViewerController inspector = new SimpleViewerController();
        on(() -> {
            inspector.initialize();
            inspector.setUp(null, "text");
            inspector.setSize(400, 300);
            inspector.doLayout();
        });
        JLabel title = all(inspector, JLabel.class).stream().filter(l -> "Simple object inspector".equals(l.getText())).findFirst().get();
        // A positive width and height shows that the layout placed the label; its bounds serve as
        // the failure message.
        assertTrue(title.getHeight() > 0 && title.getWidth() > 0, title.getBounds().toString());
    }

    /** The action F5 is bound to in the window. */
    private static Action f5(VSOApplicationFrame frame) {
        KeyStroke f5 = KeyStroke.getKeyStroke(KeyEvent.VK_F5, 0);
        // The first component of the frame whose window-wide input map binds F5 holds the binding,
        // and its action map turns the bound key into the Action; get() fails if no component
        // binds F5.
        JComponent keys = all(frame, JComponent.class).stream()
                .filter(c -> c.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).get(f5) != null).findFirst().get();
        return keys.getActionMap().get(keys.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).get(f5));
    }
}
