/*
 * Drives the main window through package work and checks each result both in the window and on the
 * server objects behind it. Each test starts an action through the package view, its controller or
 * a helper, picks up every dialog that opens with next, answers it on the event thread, and then
 * waits until the server or the view shows the change. The window, viewer pane, server factory and
 * client come from MainWindowHarness. The answered set keeps next from returning the same dialog
 * twice within one test. The helpers at the end build workflows, actions and packages directly
 * through the client, and find menu items, tool buttons and table rows in the window.
 */
package ch.dunes.vso.app.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static ch.dunes.vso.app.WindowDriver.all;
import static ch.dunes.vso.app.WindowDriver.later;
import static ch.dunes.vso.app.WindowDriver.on;
import static ch.dunes.vso.app.WindowDriver.waitFor;
import static ch.dunes.vso.app.WindowDriver.find;
import static ch.dunes.vso.app.WindowDriver.text;

import ch.dunes.gui.application.EditionPane;
import ch.dunes.gui.pkg.PackageImportView;
import ch.dunes.gui.viewer.ViewerPane;
import ch.dunes.gui.viewer.ViewerSelection;
import ch.dunes.model.IOperationsVerifier;
import ch.dunes.model.IPackageable;
import ch.dunes.model.client.VSOClientFactoryClient;
import ch.dunes.model.dunes.DunesObjectContent;
import ch.dunes.model.dunes.IVersionable;
import ch.dunes.model.dunes.ScriptModule;
import ch.dunes.model.dunes.ScriptModuleCategory;
import ch.dunes.model.pkg.Package;
import ch.dunes.model.pkg.PackageElement;
import ch.dunes.model.pkg.impexp.PackageFileManager;
import ch.dunes.model.pkg.impexp.PackageImport;
import ch.dunes.model.pkg.impexp.PackageImportElement;
import ch.dunes.model.workflow.Workflow;
import ch.dunes.standin.StandInFactory;
import ch.dunes.standin.StandInServer;
import ch.dunes.vso.app.MainWindowHarness;
import ch.dunes.vso.app.VSOApplicationFrame;
import ch.dunes.vso.app.WindowDriver;
import ch.dunes.vso.app.packages.PackageElementSignatureListPanel;
import ch.dunes.vso.app.util.LocallyModifiedDialog;
import ch.dunes.vso.app.synch.SynchronizerHelper;

import java.awt.Component;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * In the main window: packages created, edited, rebuilt, exported, deleted with their
 * content, imported, maintained and synchronised with a second server, each through the package
 * view's controllers and their dialogs, checked in the window and on the stand-in.
 */
class PackageJobsTest {

    /**
     * JUnit injects a fresh temporary directory, so the export and import files of one test never
     * meet another's.
     */
    @TempDir
    Path dir;

    /**
     * Taken from MainWindowHarness.open in the constructor, so every test works on the window the
     * harness gives it.
     */
    private final VSOApplicationFrame frame;
    private final ViewerPane pane;
    /**
     * The server's own factory, read to confirm what really reached the server rather than what
     * the client caches.
     */
    private final StandInFactory server;
    /**
     * The client the helpers insert data through; the window is told of these inserts separately
     * in newPackage.
     */
    private final VSOClientFactoryClient client;
    /**
     * Dialogs already returned by next; without it a dialog still open from an earlier step could
     * match again.
     */
    private final Set<Window> answered = new HashSet<Window>();

    /**
     * JUnit creates a new instance per test method by default, so answered starts empty for each
     * test.
     */
    PackageJobsTest() throws Exception {
        frame = MainWindowHarness.open();
        pane = frame.getViewerPane();
        server = MainWindowHarness.server().getFactory();
        client = MainWindowHarness.factory();
    }

    /** Two packages (an empty and a taken name refused), one filled, saved and rebuilt. */
    @Test
    void createEditAndRebuild() throws Exception {
        // The eight-character suffix from unique keeps names apart from packages that earlier
        // tests left on the same server.
        String name = "com.test.pkg" + unique();
        // Selecting the server root first gives addPackage its context in the package tree.
        selectRoot();
        // Started with later, not on, because the call opens a dialog that the next line has to
        // find and answer.
        later(() -> Action_NewPackage.addPackage(pane, frame.getServerDunesObject()));
        Window ask = next(button("OK"));
        on(() -> {
            // An empty name must leave OK disabled; only the typed name below enables it.
            text(ask, "");
            assertFalse(find(ask, AbstractButton.class, "OK").isEnabled());
            text(ask, name);
            press(ask, "OK");
        });
        Package created = waitFor(() -> server.getPackageForName(name));
        // The lambda yields null until the view has selected the new package, so the following
        // steps act on it.
        waitFor(() -> selected() instanceof Package && name.equals(((Package) selected()).getName()) ? true : null);
        later(() -> Action_NewPackage.addPackage(pane, frame.getServerDunesObject()));
        Window again = next(button("OK"));
        on(() -> {
            text(again, name);
            press(again, "OK");
        });
        // Entering the same name a second time is refused with a message that has a CONTINUE
        // button.
        Window taken = next(button(bundle("CONTINUE")));
        on(() -> press(taken, bundle("CONTINUE")));
        // The refused duplicate must not have been inserted: exactly one package still carries the
        // name.
        assertEquals(1, server.getAllPackages().stream().filter(p -> name.equals(p.getName())).count());

        // a workflow calling an action: the package gets the workflow, the rebuild adds the action
        ScriptModule action = newAction("greetAgain" + unique());
        // The script calls the action by its category and name, which is the reference the rebuild
        // is expected to follow.
        Workflow workflow = MainWindowHarness.insertWorkflow("Greets again " + unique(),
                "System.getModule(\"" + action.getScriptModuleCategoryName() + "\")." + action.getName() + "();");
        select(client.getPackageForName(name));
        on(() -> controller().getEditAction().actionPerformed(null));
        // The edit action switches the frame into editing mode, which the save below ends.
        assertTrue(frame.isEditing());
        later(() -> tool(bundle("INSERT_WORKFLOW")).doClick());
        Window chooser = next(button("Accept"));
        // Typing the workflow name into the chooser narrows the list, and pickRow waits for the
        // row to appear.
        on(() -> text(chooser, workflow.getName()));
        pickRow(chooser, workflow.getName(), "Accept");
        on(() -> find(frame, AbstractButton.class, EditionPane.BT_SAVE_NAME).doClick());
        assertFalse(frame.isEditing());
        // After saving, only the workflow inserted by hand is in the package; the action it calls
        // is not yet included.
        assertEquals(List.of(uri(workflow)), uris(server.getPackageForName(name)));

        later(() -> item(bundle("REBUILD_PACKAGE")).doClick());
        Window done = next(button(bundle("OK_BUTTON")));
        on(() -> press(done, bundle("OK_BUTTON")));
        // The rebuild appends the action after the workflow, so the URIs are expected in exactly
        // this order.
        assertEquals(List.of(uri(workflow), uri(action)), uris(server.getPackageForName(name)));
        // The rebuild changes the same package in place, keeping the id it was created with.
        assertEquals(created.getId(), server.getPackageForName(name).getId());

        // an element removed, then the edition cancelled: the package has it again
        on(() -> controller().getEditAction().actionPerformed(null));
        on(() -> {
            Package edited = controller().getPackage();
            // The element is removed straight from the controller's package model, as an edit
            // would, without going through the UI.
            edited.removePackageElement(edited.getPackageElementWithObject(edited.getWorkflows().iterator().next()));
        });
        later(() -> find(frame, AbstractButton.class, EditionPane.BT_CANCEL_NAME).doClick());
        // Cancelling with unsaved changes asks first; CloseAnyway throws the change away.
        Window close = next(button(bundle("CloseAnyway")));
        on(() -> press(close, bundle("CloseAnyway")));
        waitFor(() -> frame.isEditing() ? null : true);
        // Two elements again, the workflow and the action, because the removal was never saved.
        assertEquals(2, controller().getPackage().getPackageElements().size());
    }

    /**
     * A package exported to a file (its elements not editable) and to a folder,
     * deleted with its content but the action another package shares, imported again (a file
     * that is no package refused first), then its owner checked.
     */
    @Test
    void exportDeleteWithContentImportAndCheckOwner() throws Exception {
        // This action goes into both packages, so deleting one package with its content has to
        // keep it.
        ScriptModule action = newAction("shared" + unique());
        Workflow workflow = newWorkflow("Exported " + unique());
        String name = "com.test.export" + unique();
        newPackage(name, workflow, action);
        newPackage(name + ".other", action);
        select(client.getPackageForName(name));

        File file = dir.resolve("exported.package").toFile();
        later(() -> item(bundle("EXPORT_PACKAGE")).doClick());
        // The export dialog is found by the file chooser it contains, since it has no distinctive
        // button label.
        Window save = next(w -> !all(w, JFileChooser.class).isEmpty());
        on(() -> {
            // Unticking Edit exports the elements as not editable, which the check on allowed
            // operations below confirms.
            find(save, JCheckBox.class, "Edit").setSelected(false);
            chooseFile(save, file);
        });
        // read gives null until the file exists and parses, so the wait also covers a file that is
        // still being written.
        PackageImport exported = waitFor(() -> read(file));
        assertEquals(name, exported.getToImportPackage().getName());
        assertTrue(exported.isVerified());
        assertEquals(2, exported.getElements().size());
        for (PackageImportElement element : exported.getElements()) {
            // Every element must carry the same allowed-operations value that the unticked Edit
            // box leads to.
            assertEquals("vf", ((IOperationsVerifier) element.getToImportObject()).getAllowedOperations());
        }
        File folder = dir.resolve("folder").toFile();
        later(() -> item(bundle("EXPORT_PACKAGE_TO_FS")).doClick());
        Window choose = next(w -> !all(w, JFileChooser.class).isEmpty());
        on(() -> chooseFile(choose, folder));
        // The folder export is complete once its metadata file exists at this path under the
        // chosen folder.
        waitFor(() -> new File(folder, "src/main/vmo/META-INF/dunes-meta-inf.xml").exists() ? true : null);

        later(() -> item(bundle("DELETE_WITH_CONTENT")).doClick());
        Window confirm = next(button(bundle("KEEP_SHARED")));
        // KEEP_SHARED deletes the package and its own content but spares elements that other
        // packages use.
        on(() -> press(confirm, bundle("KEEP_SHARED")));
        waitFor(() -> server.getPackageForName(name) == null ? true : null);
        assertNull(server.getWorkflowForId(workflow.getId()));
        // The action is still there because the package named name + ".other" still references it.
        assertNotNull(server.getScriptModule(action.getScriptModuleCategoryName(), action.getName()));

        // A file with the package extension but arbitrary text, which the import has to reject
        // with an error.
        File notPackage = Files.writeString(dir.resolve("notes.package"), "not a package").toFile();
        importFile(notPackage);
        Window error = next(button(bundle("CONTINUE")));
        on(() -> press(error, bundle("CONTINUE")));

        importFile(file);
        Window certificate = next(button("Import"));
        on(() -> press(certificate, "Import"));
        // The first dialog asks about the package's certificate; the import view follows only
        // after Import is pressed there.
        Window view = next(w -> !all(w, PackageImportView.class).isEmpty());
        on(() -> {
            JTable rows = find(view, JTable.class, null);
            assertEquals(2, rows.getRowCount());
            for (int row = 0; row < rows.getRowCount(); row++) {
                // the workflow is new here, the action the same version as here
                boolean isWorkflow = String.valueOf(rows.getValueAt(row, 2)).startsWith(workflow.getName());
                // Column 0 holds the import checkbox: ticked only for the workflow, which the
                // delete removed, and not for the action that is already here.
                assertEquals(isWorkflow, rows.getValueAt(row, 0));
            }
            press(view, "Accept");
        });
        Package imported = waitFor(() -> server.getPackageForName(name));
        assertEquals(2, imported.getPackageContent().size());
        // The workflow deleted with the package is back under its old id.
        assertNotNull(server.getWorkflowForId(workflow.getId()));
        waitFor(() -> selected() instanceof Package && name.equals(((Package) selected()).getName()) ? true : null);

        // the imported workflow keeps the signature of the server that exported it
        later(() -> item(bundle("CHECK_OWNER")).doClick());
        Window owners = next(w -> !all(w, PackageElementSignatureListPanel.class).isEmpty());
        // The table fills while the check runs, so rows are read again until both expected
        // statuses are present.
        List<String> statuses = waitFor(() -> {
            List<String> found = new ArrayList<String>();
            on(() -> {
                JTable table = find(owners, JTable.class, null);
                for (int row = 0; row < table.getRowCount(); row++) {
                    // Columns 1 and 2 are joined with a space, so a row with an empty column 1
                    // reads " NO SIGN".
                    found.add(table.getValueAt(row, 1) + " " + table.getValueAt(row, 2));
                }
            });
            return found.contains("localhost OK") && found.contains(" NO SIGN") ? found : null;
        });
        // Exactly two rows: the imported workflow signed by the exporting server, and the action
        // without a signature.
        assertEquals(2, statuses.size());
        on(() -> owners.setVisible(false));
    }

    /** The owner check's list, as the package view's Check owner fills it, updates its rows on the event thread. */
    @Test
    void checkOwnerUpdatesItsRowsOnTheEventThread() throws Exception {
        String name = "com.test.owner" + unique();
        newPackage(name, newWorkflow("Owned " + unique()), newAction("owned" + unique()));
        Package pkg = client.getPackageForName(name);
        // Names of threads that fired a model event off the event thread; the test passes only if
        // this stays empty.
        List<String> offEventThread = new ArrayList<String>();
        // A one-element array lets the lambda hand the table out to the waits below.
        JTable[] table = new JTable[1];
        on(() -> {
            PackageElementSignatureListPanel owners = new PackageElementSignatureListPanel();
            table[0] = find(owners, JTable.class, null);
            // The listener is added before setElements, so it sees every update the check makes.
            table[0].getModel().addTableModelListener(e -> {
                if (!SwingUtilities.isEventDispatchThread()) {
                    synchronized (offEventThread) {
                        offEventThread.add(Thread.currentThread().getName());
                    }
                }
            });
            // setElements starts the owner check whose row updates are being watched.
            owners.setElements(pkg.getPackageElements());
        });
        // The text a row shows while its status is still being checked.
        String checking = ResourceBundle.getBundle("ch/dunes/vso/list/ListPanel").getString("CHECKING_STATUS");
        waitFor(() -> {
            boolean[] checked = new boolean[] { true };
            on(() -> {
                for (int row = 0; row < table[0].getRowCount(); row++) {
                    // A row still showing the checking text clears the flag, so the wait continues
                    // until every row has a result.
                    checked[0] &= !checking.equals(table[0].getValueAt(row, 2));
                }
            });
            return checked[0] ? true : null;
        });
        // Locked because the listener could write to the list from another thread.
        synchronized (offEventThread) {
            assertEquals(List.of(), offEventThread);
        }
    }

    /** The versions of a package's elements incremented (OK refused before a part is chosen), its workflows validated. */
    @Test
    void incrementVersionAndValidate() throws Exception {
        Workflow first = newWorkflow("Versioned " + unique());
        Workflow second = newWorkflow("Versioned " + unique());
        String name = "com.test.version" + unique();
        newPackage(name, first, second);
        select(client.getPackageForName(name));

        later(() -> item(bundle("INCREMENT_VERSION")).doClick());
        // The version dialog is found by a component named okButton.
        Window increment = next(w -> all(w, AbstractButton.class).stream().anyMatch(b -> "okButton".equals(b.getName())));
        on(() -> {
            // OK stays disabled until one of the version parts is chosen.
            assertFalse(find(increment, AbstractButton.class, "okButton").isEnabled());
            // Choosing the minor part brings both workflows to 1.1.0, which the asserts below
            // expect.
            find(increment, AbstractButton.class, "m_buttonMinor").doClick();
            find(increment, JTextArea.class, "commentArea").setText("Second release");
            find(increment, AbstractButton.class, "okButton").doClick();
        });
        // The second workflow is awaited and the first is then asserted directly; both are
        // expected to be saved by the same action.
        waitFor(() -> "1.1.0".equals(server.getWorkflowForId(second.getId()).getVersion()) ? true : null);
        assertEquals("1.1.0", server.getWorkflowForId(first.getId()).getVersion());

        later(() -> item(bundle("VALIDATE_WORKFLOWS")).doClick());
        // The summary label begins with the count of workflows analysed: the package's two
        // workflows.
        String analysed = "2 " + ResourceBundle.getBundle("ch/dunes/gui/workflow/validate/Validation").getString("WORKFLOWS_ANALYSED");
        Window validation = next(button(ResourceBundle.getBundle("ch/dunes/gui/workflow/validate/Validation").getString("CLOSE")));
        waitFor(() -> {
            List<String> labels = new ArrayList<String>();
            on(() -> all(validation, JLabel.class).forEach(label -> labels.add(String.valueOf(label.getText()))));
            // Labels are read again until one starts with the summary, since the validation fills
            // the dialog as it runs.
            return labels.stream().anyMatch(text -> text.startsWith(analysed)) ? true : null;
        });
        on(() -> validation.dispose());
    }

    /**
     * The list of locally modified elements, closed after Increment changed nothing (none checked,
     * or the version dialog canceled), answers -1 as when canceled, not 0 as after an increment.
     */
    @Test
    void locallyModifiedListClosedWithoutIncrement() throws Exception {
        // A mutable list is passed because the dialog may change the list it is given.
        List<IVersionable> modified = new ArrayList<IVersionable>(Arrays.asList(newWorkflow("Modified " + unique())));
        // Round false presses Increment with nothing checked; round true checks the row and then
        // cancels the version dialog.
        for (boolean checked : new boolean[] { false, true }) {
            // -2 is neither -1 nor 0, so the wait below can tell whether the dialog has returned
            // yet.
            int[] result = { -2 };
            // The dialog call blocks until its window closes, so it runs through later and writes
            // its result when it returns.
            later(() -> result[0] = LocallyModifiedDialog.runLocallyModifiedDialog(modified, true));
            Window list = next(button("Increment"));
            if (checked) {
                // Column 0 of the single row is the checkbox that selects the element for
                // increment.
                on(() -> find(list, JTable.class, null).setValueAt(Boolean.TRUE, 0, 0));
                // Through later, because Increment with a checked row opens the modal version
                // dialog answered next.
                later(() -> press(list, "Increment"));
                Window version = next(w -> all(w, AbstractButton.class).stream().anyMatch(b -> "okButton".equals(b.getName())));
                on(() -> press(version, "Cancel"));
            } else {
                // With nothing checked, Increment opens no second dialog, so it can be pressed
                // with on.
                on(() -> press(list, "Increment"));
            }
            // Closing through a WINDOW_CLOSING event acts like the window's close button, not like
            // a dialog button.
            on(() -> list.dispatchEvent(new WindowEvent(list, WindowEvent.WINDOW_CLOSING)));
            assertEquals(-1, (int) waitFor(() -> result[0] == -2 ? null : result[0]));
        }
    }

    /** Increment on a checked element whose save fails (gone from the server, the list not told) shows the error. */
    @Test
    void locallyModifiedSaveFailureShown() throws Exception {
        Workflow gone = newWorkflow("Gone " + unique());
        // Deleted through the client while the dialog below still holds it, so saving it fails.
        client.deleteWorkflow(gone);
        int[] result = { -2 };
        later(() -> result[0] = LocallyModifiedDialog.runLocallyModifiedDialog(new ArrayList<IVersionable>(List.of(gone)), true));
        Window list = next(button("Increment"));
        on(() -> find(list, JTable.class, null).setValueAt(Boolean.TRUE, 0, 0));
        later(() -> press(list, "Increment"));
        Window version = next(w -> all(w, AbstractButton.class).stream().anyMatch(b -> "okButton".equals(b.getName())));
        on(() -> {
            find(version, AbstractButton.class, "m_buttonMinor").doClick();
            find(version, AbstractButton.class, "okButton").doClick();
        });
        // The failed save produces an error dialog; the list stays open after it.
        Window error = next(button("Continue"));
        on(() -> press(error, "Continue"));
        on(() -> list.dispatchEvent(new WindowEvent(list, WindowEvent.WINDOW_CLOSING)));
        // As in the test above, closing without a successful increment yields -1.
        assertEquals(-1, (int) waitFor(() -> result[0] == -2 ? null : result[0]));
    }

    /**
     * A package committed to another server (no server given first), deleted here, then
     * fetched back from there as a remote package.
     */
    @Test
    void synchroniseAndFetchRemotePackage() throws Exception {
        // A second server started for this test and stopped in the finally block even when an
        // assertion fails.
        StandInServer other = new StandInServer(0, 0, true, MainWindowHarness.USER + ":" + MainWindowHarness.USER + ":admin", false);
        other.start();
        try {
            Workflow workflow = newWorkflow("Synchronised " + unique());
            String name = "com.test.synch" + unique();
            newPackage(name, workflow);
            select(client.getPackageForName(name));

            later(() -> item(bundle("SYNCHRONIZE_MENU")).doClick());
            Window empty = next(button("Login"));
            // An empty host name is refused with an error that has a CONTINUE button, and nothing
            // is synchronised.
            on(() -> login(empty, ""));
            Window noServer = next(button(bundle("CONTINUE")));
            on(() -> press(noServer, bundle("CONTINUE")));

            later(() -> item(bundle("SYNCHRONIZE_MENU")).doClick());
            Window login = next(button("Login"));
            on(() -> login(login, other.getAddress()));
            Window commit = next(button("Synchronize"));
            on(() -> press(commit, "Synchronize"));
            Package remote = waitFor(() -> other.getFactory().getPackageForName(name));
            // The remote copy holds exactly the package's single workflow.
            assertEquals(List.of(uri(workflow)), uris(remote));
            assertEquals(workflow.getName(), waitFor(() -> other.getFactory().getWorkflowForId(workflow.getId())).getName());

            later(() -> item(bundle("DELETE_WITH_CONTENT")).doClick());
            Window confirm = next(button(bundle("DELETE_WITH_CONTENT_ACTION")));
            // Unlike KEEP_SHARED, this choice deletes every element; nothing else shares the
            // workflow.
            on(() -> press(confirm, bundle("DELETE_WITH_CONTENT_ACTION")));
            waitFor(() -> server.getPackageForName(name) == null ? true : null);
            assertNull(server.getWorkflowForId(workflow.getId()));

            // Fetching works on the whole tree through the pane and client, with no selected
            // package.
            later(() -> SynchronizerHelper.getRemotePackage(pane, client));
            Window fetch = next(button("Login"));
            on(() -> login(fetch, other.getAddress()));
            Window packages = next(button("Import"));
            // The Import list is filled from the other server, so pickRow waits until the package
            // row shows.
            pickRow(packages, name, "Import");
            Window update = next(button("Synchronize"));
            on(() -> press(update, "Synchronize"));
            waitFor(() -> server.getPackageForName(name));
            assertEquals(List.of(uri(workflow)), uris(server.getPackageForName(name)));
            assertEquals(workflow.getName(), waitFor(() -> server.getWorkflowForId(workflow.getId())).getName());
        } finally {
            other.stop();
        }
    }

    /**
     * A workflow synchronised with a server that does not know this server's certificate
     * (another stand-in, of the same name) is not committed; once that server knows it, it is.
     */
    @Test
    void commitNeedsTheCertificateKnownThere() throws Exception {
        StandInServer other = new StandInServer(0, 0, true, MainWindowHarness.USER + ":" + MainWindowHarness.USER + ":admin", false);
        other.start();
        try {
            Workflow workflow = newWorkflow("Committed " + unique());
            // The same workflow is synchronised twice: once before the other server knows this
            // client's certificate, once after.
            for (boolean known : new boolean[] { false, true }) {
                if (known) {
                    // Imports the client's own certificate on the other server, which is what the
                    // second round relies on.
                    other.getFactory().importCertificate(client.getSelfCertificate(), true);
                }
                // synchronizeElements runs through later, so this flag marks its return and the
                // result is checked only then.
                AtomicBoolean done = new AtomicBoolean();
                later(() -> {
                    SynchronizerHelper.synchronizeElements(pane, List.of(workflow), client);
                    done.set(true);
                });
                Window login = next(button("Login"));
                on(() -> login(login, other.getAddress()));
                Window commit = next(button("Synchronize"));
                on(() -> press(commit, "Synchronize"));
                waitFor(() -> done.get() ? true : null);
                // The workflow exists on the other server only in the round where the certificate
                // was known.
                assertEquals(known, other.getFactory().getWorkflowForId(workflow.getId()) != null);
            }
        } finally {
            other.stop();
        }
    }

    // ------------------------------------------------------------------ data

    private ScriptModule newAction(String name) throws Exception {
        // The new action goes into the first root category the client lists; an empty list would
        // fail here.
        ScriptModuleCategory module = client.getRootScriptModuleCategorys().get(0);
        ScriptModule action = new ScriptModule(client, null);
        action.setName(name);
        action.setVersion("1.0.0");
        action.setScriptModuleCategory(module);
        DunesObjectContent script = new DunesObjectContent(null);
        script.setScript("return 'hello';");
        // Returns the module as the client inserted it, whose category name and name the workflow
        // scripts refer to.
        return client.insertNewScriptModule(action, script, null);
    }

    private Workflow newWorkflow(String name) throws Exception {
        return MainWindowHarness.insertWorkflow(name, "System.log('hello');");
    }

    private void newPackage(String name, IPackageable... elements) throws Exception {
        Package pkg = new Package(client, null);
        pkg.setName(name);
        // The owner is the issuer name from the client's own certificate.
        pkg.setOwner(client.getSelfCertificate().getIssuerX500Principal().getName());
        List<PackageElement> content = new ArrayList<PackageElement>();
        for (IPackageable element : elements) {
            content.add(new PackageElement(element));
        }
        // Elements keep the order of the arguments, which the URI lists in the tests compare
        // against.
        Package inserted = client.insertNewPackage(pkg, content);
        // as the window learns of a package another client made
        on(() -> {
            // Inserts made through the client are not seen by the window by themselves; this
            // notifies it and reloads the package viewer.
            frame.getServerDunesObject().objectInserted(inserted);
            pane.invalidateViewer("package");
        });
    }

    private static String uri(Object element) {
        // The same URI form that uris reads from a package's content, so the two lists compare
        // directly.
        return PackageElement.uriOf(element).toString();
    }

    private static List<String> uris(Package pkg) {
        List<String> result = new ArrayList<String>();
        // Follows the content order, so the asserts also check the order of the elements.
        for (PackageElement element : pkg.getPackageContent()) {
            result.add(element.getUri().toString());
        }
        return result;
    }

    private static PackageImport read(File file) {
        try {
            // Any exception, such as a file that is missing or only partly written, gives null,
            // which keeps a wait going.
            return new PackageFileManager(null).readAndCreatePackageImport(new FileInputStream(file));
        } catch (Exception e) {
            return null;
        }
    }

    // ------------------------------------------------------------------ window helpers

    private void select(Package pkg) throws Exception {
        // set again while the view reloads its list (the changes of the other tests come in)
        long[] last = new long[1];
        // The selection is set again at most every 2000 ms; last starts at 0, so the first pass
        // sets it at once.
        waitFor(() -> {
            if (System.currentTimeMillis() - last[0] > 2000) {
                last[0] = System.currentTimeMillis();
                on(() -> pane.setSelection(new ViewerSelection(null, "package", pkg, null)));
            }
            // Done only when the package controller is showing and holds a package with the same
            // id as the one asked for.
            return pane.getCurrentViewerController() instanceof Controller_DunesPackage && controller().getPackage() != null
                    && pkg.getId().equals(controller().getPackage().getId()) ? true : null;
        });
    }

    private void selectRoot() throws Exception {
        on(() -> pane.setSelection(new ViewerSelection(null, "package", frame.getServerDunesObject(), null)));
    }

    private Object selected() {
        // Null when nothing is selected, so callers can test it with instanceof without a null
        // check.
        return pane.getSelection() == null ? null : pane.getSelection().getObject();
    }

    private Controller_DunesPackage controller() {
        // The cast fails with ClassCastException if another kind of controller is showing; select
        // waits for the right one first.
        return (Controller_DunesPackage) pane.getCurrentViewerController();
    }

    private void importFile(File file) throws Exception {
        // Through later, because the import opens a file chooser that has to be found and
        // answered.
        later(() -> Action_ImportPackage.importPackage(pane, frame.getServerDunesObject()));
        Window open = next(w -> !all(w, JFileChooser.class).isEmpty());
        on(() -> chooseFile(open, file));
    }

    /** A menu item of the package's popup menu (also in its submenus). */
    private JMenuItem item(String text) {
        // The list is scanned by index while submenus append their items to it, so nested menus
        // are searched breadth-first without a second loop.
        List<Component> items = new ArrayList<Component>(Arrays.asList(controller().getPopupMenu().getComponents()));
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i) instanceof JMenu) {
                items.addAll(Arrays.asList(((JMenu) items.get(i)).getMenuComponents()));
            } else if (items.get(i) instanceof JMenuItem && text.equals(((JMenuItem) items.get(i)).getText())) {
                return (JMenuItem) items.get(i);
            }
        }
        throw new IllegalStateException("no menu item " + text);
    }

    /** A tool bar button of the package editor, known by its tool tip. */
    private AbstractButton tool(String tip) {
        // Returns the first enabled button with the matching tool tip anywhere in the frame;
        // disabled matches are skipped.
        for (AbstractButton button : all(frame, AbstractButton.class)) {
            if (tip.equals(button.getToolTipText()) && button.isEnabled()) {
                return button;
            }
        }
        throw new IllegalStateException("no tool " + tip);
    }

    private static void login(Window dialog, String host) {
        // The dialog's first combo box is taken as the host field.
        JComboBox<?> hosts = find(dialog, JComboBox.class, null);
        // typed, not committed by the box
        ((JTextField) hosts.getEditor().getEditorComponent()).setText(host);
        press(dialog, "Login");
    }

    private static Predicate<Window> button(String label) {
        // Matches a window that contains a button with this label.
        return w -> WindowDriver.button(w, label) != null;
    }

    /** The next modal dialog (not answered yet) that matches. */
    private Window next(Predicate<Window> matches) throws Exception {
        // The predicate skips dialogs already answered, so two dialogs that look the same are
        // returned in turn.
        Window found = WindowDriver.dialog(d -> !answered.contains(d) && matches.test(d));
        answered.add(found);
        return found;
    }

    private static String bundle(String key) {
        // Labels are read from the application's resource bundle, so the tests follow the same
        // texts the UI shows.
        return ResourceBundle.getBundle("ch/dunes/vso/app/resources/VSO").getString(key);
    }

    private static String unique() {
        // A random UUID has 32 hex digits once its dashes are removed; the first 8 are enough to
        // keep names apart between runs.
        return UUID.randomUUID().toString().replace("-", "").substring(0, 8);
    }

    private static void press(Window dialog, String label) {
        // The button is found by its label within the dialog only.
        find(dialog, AbstractButton.class, label).doClick();
    }

    private static void chooseFile(Window dialog, File file) {
        JFileChooser chooser = find(dialog, JFileChooser.class, null);
        // Setting the file and approving it goes through the chooser's own approve path, as
        // pressing its button would.
        chooser.setSelectedFile(file);
        chooser.approveSelection();
    }

    /** Selects, once the list shows it (a search may be filling it), the row showing the text, then presses the button. */
    private static void pickRow(Window dialog, String text, String button) throws Exception {
        waitFor(() -> {
            boolean[] picked = new boolean[1];
            on(() -> {
                JTable table = find(dialog, JTable.class, null);
                // The loop stops once a row is picked, so the button is pressed at most once per
                // pass.
                for (int row = 0; row < table.getRowCount() && !picked[0]; row++) {
                    for (int column = 0; column < table.getColumnCount(); column++) {
                        Object cell = table.getValueAt(row, column);
                        // A cell matches either by being equal to the text or by being an array
                        // that contains it.
                        if (text.equals(cell) || (cell instanceof Object[] && Arrays.asList((Object[]) cell).contains(text))) {
                            table.setRowSelectionInterval(row, row);
                            press(dialog, button);
                            picked[0] = true;
                            break;
                        }
                    }
                }
            });
            // While no row shows the text, the lambda yields null, so the table is searched again
            // on the next pass.
            return picked[0] ? true : null;
        });
    }
}
