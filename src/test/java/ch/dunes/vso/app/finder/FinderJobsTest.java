/*
 * Drives the main window through the WindowDriver helpers to check the finder. The first test
 * types searches into the title bar's SearchWidget and checks the FinderDialog's result table,
 * navigate button and status label. It then shows an inserted action's references in the same
 * FinderListPanel. The second test puts a listener on every combo box model in the finder and
 * records the name of any thread other than the event thread that changes one, across searches on
 * four tabs. `search` and `searchEnded` poll until the finder shows the text with its start button
 * enabled again, so each step waits for the previous search to end.
 */
package ch.dunes.vso.app.finder;

import static ch.dunes.vso.app.WindowDriver.all;
import static ch.dunes.vso.app.WindowDriver.button;
import static ch.dunes.vso.app.WindowDriver.later;
import static ch.dunes.vso.app.WindowDriver.on;
import static ch.dunes.vso.app.WindowDriver.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ch.dunes.model.client.VSOClientFactoryClient;
import ch.dunes.model.dunes.DunesObject;
import ch.dunes.model.dunes.DunesObjectContent;
import ch.dunes.model.dunes.ScriptModule;
import ch.dunes.model.workflow.Workflow;
import ch.dunes.vso.app.MainWindowHarness;
import ch.dunes.vso.app.VSOApplicationFrame;
import ch.dunes.vso.app.controller.Action_DisplayReferences;
import ch.dunes.vso.app.today.SearchWidget;

import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;
import java.util.UUID;
import java.util.stream.Collectors;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.Test;

/** The title bar's search opens the finder, which navigates to what it found; references of an action. */
class FinderJobsTest {

    /**
     * The finder's own texts, so buttons and labels are found by exactly what the dialog shows.
     */
    private static final ResourceBundle FINDER = ResourceBundle.getBundle("ch/dunes/vso/app/finder/Finder");

    @Test
    void searchNavigateAndFindReferences() throws Exception {
        VSOApplicationFrame frame = MainWindowHarness.open();
        VSOClientFactoryClient client = MainWindowHarness.factory();
        // Eight characters of a random UUID, for example "3f2a9c1e", make names that other runs do
        // not share, so each search below can only match what this test inserted.
        String unique = UUID.randomUUID().toString().substring(0, 8);
        ScriptModule action = newAction(client, "finderAction" + unique);
        // The caller's script invokes the action by category and name; the references lookup near
        // the end expects this workflow as the only result.
        Workflow caller = MainWindowHarness.insertWorkflow("Finder " + unique,
                "System.getModule(\"" + action.getScriptModuleCategoryName() + "\")." + action.getName() + "();");
        // read from the server again (F5), as the window shows elements made by another client
        on(() -> frame.getActionNamed("cmd.frame.refreshRoot").actionPerformed(null));

        FinderDialog finder = frame.getFinderDialog();
        // Both get(0) calls require the finder to hold a FinderListPanel whose first JTable is the
        // result table.
        FinderListPanel found = all(finder, FinderListPanel.class).get(0);
        JTable rows = all(found, JTable.class).get(0);
        // No element has this title, so the status label must say nothing was found, the table
        // must be empty and navigate stays disabled without a selected row.
        search(frame, finder, "Nothing " + unique);
        assertTrue(nothingFound(finder));
        assertEquals(0, rows.getRowCount());
        assertFalse(button(finder, FINDER.getString("NAVIGATE")).isEnabled());

        // The action's name "finderAction…" lacks the space, so only the caller workflow matches
        // and exactly one row is expected.
        search(frame, finder, "Finder " + unique);
        assertEquals(1, rows.getRowCount());
        // The row is selected before the click in the same event-thread task, since navigate acts
        // on the selected row.
        on(() -> {
            rows.setRowSelectionInterval(0, 0);
            button(finder, FINDER.getString("NAVIGATE")).doClick();
        });
        // Returns null until the viewer's selection is the caller, comparing ids rather than
        // instances.
        waitFor(() -> frame.getViewerPane().getSelection().getObject() instanceof Workflow
                && caller.getId().equals(((Workflow) frame.getViewerPane().getSelection().getObject()).getId()) ? Boolean.TRUE : null);
        assertEquals("workflow", frame.getViewerPane().getSelectedView().getName());

        // what the action's Find references menu item does
        on(() -> Action_DisplayReferences.displayReferencePanel(frame, action));
        // The references go into the same panel `found`; exactly one element, the caller, is
        // expected.
        waitFor(() -> found.getElements().size() == 1
                && caller.getId().equals(((DunesObject) found.getElements().iterator().next()).getId()) ? Boolean.TRUE : null);
        on(() -> button(finder, FINDER.getString("CLOSE")).doClick());
    }

    /** The title, script, custom property and API searches put their text on top of their history, changing the shown combos on the event thread only. */
    @Test
    void searchHistoryChangedOnTheEventThread() throws Exception {
        VSOApplicationFrame frame = MainWindowHarness.open();
        FinderDialog finder = frame.getFinderDialog();
        // Guarded by its own monitor, as listener calls may come from any thread.
        List<String> offEventThread = new ArrayList<String>();
        ListDataListener noteThread = new ListDataListener() {
            public void intervalAdded(ListDataEvent e) { note(); }
            public void intervalRemoved(ListDataEvent e) { note(); }
            public void contentsChanged(ListDataEvent e) { note(); }
            private void note() {
                // Only changes made off the event thread are noted, with the thread's name so a
                // failure shows which thread it was.
                if (!SwingUtilities.isEventDispatchThread()) {
                    synchronized (offEventThread) {
                        offEventThread.add(Thread.currentThread().getName());
                    }
                }
            }
        };
        // Attached on the event thread before any search, so every later change to any combo's
        // history is heard.
        on(() -> all(finder, JComboBox.class).forEach(box -> box.getModel().addListDataListener(noteThread)));
        String unique = UUID.randomUUID().toString().substring(0, 8);

        search(frame, finder, "Title " + unique);
        // the Script search tab, as the frame opens the finder on a context with a text
        later(() -> finder.show("ScriptSearch", "Script " + unique));
        searchEnded(finder, "Script " + unique);
        later(() -> finder.show("CustomPropertySearch", "Property " + unique));
        searchEnded(finder, "Property " + unique);
        later(() -> finder.show("ApiSearch", "Api " + unique));
        searchEnded(finder, "Api " + unique);
        on(() -> {
            // Item 0 of each non-empty combo is its newest entry; containsAll allows other combos
            // with other tops, and the list is the failure message.
            List<Object> tops = all(finder, JComboBox.class).stream().filter(box -> box.getItemCount() > 0)
                    .map(box -> box.getItemAt(0)).collect(Collectors.toList());
            assertTrue(tops.containsAll(List.of("Title " + unique, "Script " + unique, "Property " + unique, "Api " + unique)),
                    tops.toString());
        });
        synchronized (offEventThread) {
            assertEquals(List.of(), offEventThread);
        }
        on(() -> button(finder, FINDER.getString("CLOSE")).doClick());
    }

    /** Types the text in the title bar's search box, presses Enter and waits for the finder's search to end. */
    private static void search(VSOApplicationFrame frame, FinderDialog finder, String text) throws Exception {
        SearchWidget widget = all(frame, SearchWidget.class).get(0);
        JTextField field = all(widget, JTextField.class).get(0);
        // Posted with `later` rather than run with `on`, so this returns at once and `searchEnded`
        // does the waiting.
        later(() -> {
            field.setText(text);
            field.postActionEvent();
        });
        searchEnded(finder, text);
    }

    /** Waits for the finder's search of the text to end. */
    private static void searchEnded(FinderDialog finder, String text) throws Exception {
        // the finder takes the text and starts at once; its start button is enabled again at the end
        waitFor(() -> {
            // A one-element array because the lambda cannot assign a local; the read two lines
            // down relies on `on` finishing the check first.
            boolean[] ended = new boolean[1];
            // Requiring the text as well as the enabled start button keeps an earlier, ended
            // search from passing for this one.
            on(() -> ended[0] = all(finder, JTextComponent.class).stream().anyMatch(t -> text.equals(t.getText()))
                    && button(finder, FINDER.getString("START_SEARCH")).isEnabled());
            return ended[0] ? Boolean.TRUE : null;
        });
    }

    /** The finder's status line tells that nothing was found. */
    private static boolean nothingFound(FinderDialog finder) throws Exception {
        boolean[] shown = new boolean[1];
        // True only if some label's text equals the bundle's NOTHING_FOUND text exactly.
        on(() -> shown[0] = all(finder, JLabel.class).stream().anyMatch(l -> FINDER.getString("NOTHING_FOUND").equals(l.getText())));
        return shown[0];
    }

    /**
     * Builds an action named as given, version "1.0.0", in the client's first root category, so at
     * least one root category must exist; the returned module is the one the insert gives back.
     */
    private static ScriptModule newAction(VSOClientFactoryClient client, String name) throws Exception {
        ScriptModule action = new ScriptModule(client, null);
        action.setName(name);
        action.setVersion("1.0.0");
        action.setScriptModuleCategory(client.getRootScriptModuleCategorys().get(0));
        DunesObjectContent script = new DunesObjectContent(null);
        script.setScript("return 'found';");
        return client.insertNewScriptModule(action, script, null);
    }
}
