/*
 * Drives the application's main window end to end with JUnit: browsing the inventory of the AD and
 * SSH plug-ins, creating authorization elements and their references and permissions, managing
 * trusted certificates and action signatures, releasing other clients' edit locks, and searching
 * the scripting API. A single static setup opens the window once and keeps the frame, its viewer
 * pane, the client factory and the server's factory in fields that every test shares, so state one
 * test leaves behind stays for the next. Tests act on Swing components through the window driver's
 * helpers and then check the outcome on the server side. Where the window answers later, waitFor
 * is given a lambda that returns null while the condition is unmet and a non-null value once it
 * holds. Private helpers at the end fill the element wizard, press dialog buttons, run the JDK
 * keytool in the temporary directory, and query the server for references and trusted
 * certificates.
 */
package ch.dunes.vso.app.controller;

import static ch.dunes.vso.app.WindowDriver.all;
import static ch.dunes.vso.app.WindowDriver.button;
import static ch.dunes.vso.app.WindowDriver.dialog;
import static ch.dunes.vso.app.WindowDriver.dialogWithButton;
import static ch.dunes.vso.app.WindowDriver.later;
import static ch.dunes.vso.app.WindowDriver.on;
import static ch.dunes.vso.app.WindowDriver.showing;
import static ch.dunes.vso.app.WindowDriver.type;
import static ch.dunes.vso.app.WindowDriver.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ch.dunes.crypto.FileDatasource;
import ch.dunes.crypto.KeyStoreManager;
import ch.dunes.crypto.SimplePasswordSource;
import ch.dunes.gui.application.EditionPane;
import ch.dunes.gui.mime.DiagonalTextPanel;
import ch.dunes.gui.viewer.ViewerPane;
import ch.dunes.gui.viewer.ViewerSelection;
import ch.dunes.gui.viewer.tree.ViewerViewTreePath;
import ch.dunes.locking.LockingInfo;
import ch.dunes.model.CustomProperty;
import ch.dunes.model.URIGenerator;
import ch.dunes.model.ar.AccessRights;
import ch.dunes.model.authorization.AuthorizationElement;
import ch.dunes.model.authorization.AuthorizationReference;
import ch.dunes.model.client.VSOClientFactoryClient;
import ch.dunes.model.dunes.ContentSignature;
import ch.dunes.model.dunes.DunesObjectContent;
import ch.dunes.model.dunes.ScriptModule;
import ch.dunes.model.sdk.FinderResult;
import ch.dunes.model.type.ConvertorContext;
import ch.dunes.model.workflow.WorkflowCategory;
import ch.dunes.standin.StandInFactory;
import ch.dunes.vso.api.view.ApiFrame;
import ch.dunes.vso.api.view.ApiView;
import ch.dunes.vso.app.Action_ShowActiveLocks;
import ch.dunes.vso.app.MainWindowHarness;
import ch.dunes.vso.app.VSOApplicationFrame;
import ch.dunes.vso.app.finder.ApiFound;
import ch.dunes.vso.app.finder.FCApiSearch;
import ch.dunes.vso.app.sdk.SDKModulesInfoPanel;
import ch.dunes.vso.app.views.InventoryViewerView;
import ch.dunes.vso.app.x509.CertificatesManagementFrame;
import ch.dunes.vso.app.x509.ContentApprovalField;
import ch.dunes.vso.app.x509.ContentApprovalHelper;
import ch.dunes.vso.list.CustomPropertyListPanel;
import ch.dunes.vso.list.GenericListPanel;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SignatureException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.tree.TreeNode;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * In the main window, on the plug-ins the stand-in loads (AD on its local directory, SSH
 * on its local SSH server): the inventory, the plug-ins' list, authorization elements with their
 * references and permissions, trusted certificates and signatures, edit locks, the API search.
 */
class PluginJobsTest {

    /**
     * The one window opened in open() and used by every test; objects the tests create stay in it,
     * so names carry a random UUID to keep them apart.
     */
    static VSOApplicationFrame frame;
    /**
     * The window's viewer pane: setting its selection decides which viewer controller becomes
     * current, which the tests then wait for.
     */
    static ViewerPane pane;
    /**
     * Client connection used to insert and fetch objects directly, without going through the
     * window.
     */
    static VSOClientFactoryClient factory;
    /**
     * Server-side factory that the tests read to check what the window's actions actually stored.
     */
    static StandInFactory server;

    /**
     * JUnit gives each test a fresh directory; the certificate test writes its keystore, exported
     * certificate and refused text file there.
     */
    @TempDir
    Path dir;

    /**
     * Runs once before any test, so the window, pane and both factories are ready when the first
     * test reads the static fields.
     */
    @BeforeAll
    static void open() throws Exception {
        frame = MainWindowHarness.open();
        pane = frame.getViewerPane();
        factory = MainWindowHarness.factory();
        server = MainWindowHarness.server().getFactory();
        // the AD plug-in keeps one configuration per JVM, which its own tests change
        MainWindowHarness.server().getPlugins().configureDirectory();
    }

    @Test
    void browsesTheInventoryAndAddsAnObjectToAnAuthorizationElement() throws Exception {
        InventoryViewerView view = (InventoryViewerView) frame.getInventory().getAdapter();
        // A null parent gives the top-level nodes, one per plug-in module.
        List<?> modules = view.getChildren(null);
        assertTrue(titles(view, modules).containsAll(List.of("Active Directory", "SSH")), titles(view, modules).toString());
        // Each null title takes the only child: from the module to its single root, then to that
        // root's single child, the domain.
        FinderResult domain = child(view, child(view, module(view, "Active Directory"), null), null);
        assertEquals("AD:ActiveDirectory", domain.getType());
        FinderResult sales = child(view, domain, "Sales");
        assertFalse(view.isLeaf(sales));
        FinderResult john = child(view, sales, "John Smith");
        assertEquals("jsmith@corp.local", john.get("userPrincipalName"));
        FinderResult files = child(view, child(view, module(view, "SSH"), null), null);
        // The SSH module's single root lists the two folders and the file under it, in this order.
        assertEquals(List.of("docs", "logs", "notes.txt"), titles(view, view.getChildren(files)));

        // Created through the wizard, so the element is also known to the window and can be
        // offered in the chooser below.
        AuthorizationElement element = newElement("Element " + UUID.randomUUID(), "From the inventory");
        // selected as the inventory navigation (InventoryDataPathHelper) selects an object
        Object[] path = { module(view, "Active Directory"), child(view, module(view, "Active Directory"), null), domain, sales, john };
        // The path runs from the module down to the user, matching the tree the inventory view
        // builds above.
        on(() -> pane.setSelection(new ViewerSelection(null, "inventory", new ViewerViewTreePath(path), null)));
        // The controller changes after the selection is handled, so this polls until a finder
        // result controller is current.
        Controller_FinderResult controller = waitFor(() -> pane.getCurrentViewerController() instanceof Controller_FinderResult
                ? (Controller_FinderResult) pane.getCurrentViewerController() : null);
        // The action opens a chooser dialog, which choose then finds by its Accept button and
        // answers.
        later(() -> controller.action_addToAuthorizationElement.actionPerformed(null));
        choose(dialogWithButton("Accept"), element);
        // only gives null unless exactly one reference belongs to the element, so this waits until
        // the single new reference has been stored.
        AuthorizationReference reference = waitFor(() -> only(references(element)));
        assertEquals("AD:User", reference.getReturnType());
        assertTrue(reference.getObjStringRep().contains("CN=jsmith"), reference.getObjStringRep());
        // After the add, the selection moves to the element; this waits until the pane shows an
        // authorization element.
        Object shown = waitFor(() -> pane.getSelection().getObject() instanceof AuthorizationElement ? pane.getSelection().getObject() : null);
        assertEquals(element.getId(), ((AuthorizationElement) shown).getId(), "the window shows the element with its new reference");
    }

    @Test
    void anAttachmentWithoutThumbnailShowsItsTypeInATextHighRow() throws Exception {
        // The value packs a file name, its MIME type and the Base64 of its bytes, separated by
        // '#'; the generic octet-stream type is used here for an attachment that has no thumbnail.
        CustomProperty notes = new CustomProperty("Property " + UUID.randomUUID(), "notes", "MimeAttachment",
                "notes.bin#application/octet-stream#" + Base64.getEncoder().encodeToString("notes".getBytes()), "AD:User", "jsmith");
        CustomPropertyListPanel properties = new CustomPropertyListPanel();
        on(() -> {
            properties.setElements(List.of(notes));
            properties.getTable().setRowSelectionInterval(0, 0);
        });
        // selected while its thumbnail was pending: once none can be made, the inspector shows the
        // type and the row loses the height kept for the thumbnail
        waitFor(() -> {
            // A one-element array lets the block passed to on write its result back into the
            // polling lambda.
            boolean[] done = new boolean[1];
            // Both must hold at once: the row back at height 18 and a DiagonalTextPanel present
            // somewhere in the panel.
            on(() -> done[0] = properties.getTable().getRowHeight(0) == 18 && !all(properties, DiagonalTextPanel.class).isEmpty());
            return done[0] ? true : null;
        });
    }

    @Test
    void listsTheInstalledPlugins() throws Exception {
        // The window's actions are looked up by their command name.
        later(() -> frame.getActionNamed("cmd.frame.showSDKInfo").actionPerformed(null));
        // The SDK dialog is the one that contains an SDKModulesInfoPanel.
        JDialog dialog = dialog(d -> !all(d, SDKModulesInfoPanel.class).isEmpty());
        JTable table = all(dialog, JTable.class).get(0);
        List<String> plugins = new ArrayList<String>();
        for (int row = 0; row < table.getRowCount(); row++) {
            // Column 0 holds an Object[] whose index 1 is the plug-in name and column 1 the
            // version, giving entries such as "AD 1.0.0".
            plugins.add(((Object[]) table.getValueAt(row, 0))[1] + " " + table.getValueAt(row, 1));
        }
        assertTrue(plugins.containsAll(List.of("AD 1.0.0", "SSH 1.0.0")), plugins.toString());
        // Disposed so that later dialog lookups cannot match this one.
        on(dialog::dispose);
    }

    @Test
    void authorizationElementReferencesAndPermissions() throws Exception {
        String name = "Element " + UUID.randomUUID();
        AuthorizationElement element = newElement(name, "Sales users and a computer");
        // a second element of the same name is refused
        later(() -> Action_NewAuthorizationElement.addAuthorizationElement(pane, frame.getServerDunesObject()));
        fillWizard(name, "twice");
        press(dialogWithButton("OK"), "OK");
        // Exactly one stored element carries the name, the one made by newElement.
        assertEquals(1, server.findAll("AuthorizationElement").stream().filter(e -> name.equals(((AuthorizationElement) e).getName())).count());

        // Both objects are fetched by plug-in type and id straight from the server, as the
        // references need them.
        FinderResult sales = (FinderResult) factory.findForId("AD:OrganizationalUnit", "OU:OU=Sales,DC=corp,DC=local", ConvertorContext.REMOTE_CONTEXT);
        FinderResult pc = (FinderResult) factory.findForId("AD:ComputerAD", "ComputerAD:CN=PC01,OU=Sales,DC=corp,DC=local", ConvertorContext.REMOTE_CONTEXT);
        on(() -> pane.setSelection(new ViewerSelection(null, "authorization", element, null)));
        Controller_AuthorizationElement controller = waitFor(() -> pane.getCurrentViewerController() instanceof Controller_AuthorizationElement
                ? (Controller_AuthorizationElement) pane.getCurrentViewerController() : null);
        // References and permissions can only be changed once the element is in edit mode.
        on(() -> frame.getActionNamed("cmd.frame.edit").actionPerformed(null));
        on(() -> {
            // The OU with relation "User" stands for its users, while the computer with a null
            // relation stands for itself; the checks after the save rely on this split.
            controller.addReference(sales, "User");
            controller.addReference(pc, null);
        });
        // permission: the group admins may view, inspect, execute and edit
        later(() -> controller.getAccessRightsEditor().actionAddAccessRights.actionPerformed(null));
        JDialog chooser = dialogWithButton("Accept");
        on(() -> all(chooser, JTextField.class).get(0).setText("adm"));
        GenericListPanel groups = all(chooser, GenericListPanel.class).get(0);
        // The list is filled asynchronously after "adm" is entered, so this waits until it is not
        // empty.
        waitFor(() -> groups.getElements().isEmpty() ? null : true);
        on(() -> {
            // Edit is pressed before the group is chosen and accepted; the last assertion checks
            // for "c" in the stored rights string.
            button(chooser, "Edit").doClick();
            groups.setSelectedElement(groups.getElements().iterator().next());
            button(chooser, "Accept").doClick();
        });
        // The save button is found by its component name, since no reference to the edition pane
        // is kept here.
        on(() -> ((AbstractButton) find(frame, EditionPane.BT_SAVE_NAME)).doClick());

        List<AuthorizationReference> saved = references(element);
        // Sorted so that the order in which the server stores references does not matter.
        assertEquals(List.of("AD:ComputerAD", "AD:User"), saved.stream().map(AuthorizationReference::getReturnType).sorted().collect(Collectors.toList()));
        AuthorizationReference users = saved.stream().filter(r -> "User".equals(r.getRelationName())).findFirst().get();
        // The OU's "User" relation expands to two users on the server.
        assertEquals(2, users.fetchRelationObjects(factory, ConvertorContext.REMOTE_CONTEXT).size(), "jsmith and mjones");
        // only returns null unless the element has exactly one rights entry, so a missing or
        // duplicate entry fails on the next line.
        AccessRights rights = only(server.getAccessRights(element.getId()));
        assertEquals("cn=admins,ou=groups,dc=standin", rights.getLdapNamespace());
        assertTrue(rights.getRights().contains("c"), rights.getRights());
    }

    @Test
    void removingTheRowsOfASubfolderKeepsThePermissionOfItsFolder() throws Exception {
        // Folder and subfolder are inserted directly through the factory; the returned copies
        // carry the ids used as rights owners.
        WorkflowCategory folder = new WorkflowCategory(factory, null);
        folder.setName("Folder " + UUID.randomUUID());
        folder = factory.insertWorkflowCategory(folder);
        WorkflowCategory sub = new WorkflowCategory(factory, null);
        sub.setName("Sub");
        sub.setParentWorkflowCategory(folder);
        WorkflowCategory subfolder = factory.insertWorkflowCategory(sub);
        // Gives the subfolder and then its folder one rights row each, for the same group, so the
        // subfolder shows its own row and the one from its folder.
        for (WorkflowCategory owner : List.of(subfolder, folder)) {
            AccessRights rights = new AccessRights(null);
            rights.setOwnerId(owner.getId());
            rights.setLdapNamespace("cn=admins,ou=groups,dc=standin");
            rights.setRights("r");
            factory.insertAccessRights(rights);
        }
        // made outside the window: F5 reads the server again
        on(() -> frame.getActionNamed("cmd.frame.refreshRoot").actionPerformed(null));
        on(() -> pane.setSelection(new ViewerSelection(null, "workflow", subfolder, null)));
        Controller_WorkflowCategory controller = waitFor(() -> pane.getCurrentViewerController() instanceof Controller_WorkflowCategory
                ? (Controller_WorkflowCategory) pane.getCurrentViewerController() : null);
        on(() -> frame.getActionNamed("cmd.frame.edit").actionPerformed(null));
        on(() -> {
            // the subfolder's own row, then the row it has from its folder
            all(controller.getAccessRightsEditor(), JTable.class).get(0).setRowSelectionInterval(0, 1);
            controller.getAccessRightsEditor().actionDeleteAccessRights.actionPerformed(null);
            ((AbstractButton) find(frame, EditionPane.BT_SAVE_NAME)).doClick();
        });
        // The subfolder's own row is gone, while the folder's row, removed only from the
        // subfolder's view, stays on the server.
        assertTrue(server.getAccessRights(subfolder.getId()).isEmpty());
        assertEquals(1, server.getAccessRights(folder.getId()).size(), "the folder keeps its permission");
    }

    @Test
    void anElementNeedsANameOfOneLetterAtLeast() throws Exception {
        // The wizard is opened from the authorization view with no element selected.
        on(() -> pane.setSelection(new ViewerSelection("authorization")));
        later(() -> Action_NewAuthorizationElement.addAuthorizationElement(pane, frame.getServerDunesObject()));
        JDialog wizard = dialogWithButton("Finish");
        fillWizard("", "No name");
        // With an empty name the Finish button stays disabled and the wizard remains showing.
        assertTrue(wizard.isShowing() && !button(wizard, "Finish").isEnabled(), "the empty name is refused and the wizard stays");
        // The name field is the first text field that is showing, the same one fillWizard fills.
        JTextField name = all(wizard, JTextField.class).stream().filter(JComponent::isShowing).findFirst().get();
        on(() -> {
            type(name, "a");
            button(wizard, "Finish").doClick();
        });
        // Succeeds once the server holds an element named "a", which shows that one letter is
        // enough.
        waitFor(() -> server.findAll("AuthorizationElement").stream().anyMatch(e -> "a".equals(((AuthorizationElement) e).getName())) ? true : null);
    }

    @Test
    void importsAndRemovesTrustedCertificatesAndChecksASignature() throws Exception {
        // Generates a 2048-bit RSA key pair in the keystore; a random UUID in the subject keeps
        // the certificate distinct from any trusted earlier.
        File keystore = keytool("-genkeypair", "-keyalg", "RSA", "-keysize", "2048", "-dname", "CN=Partner " + UUID.randomUUID() + ",O=Example");
        // Exports the certificate of the same alias and keystore; keytool returns the path of the
        // .cer file.
        File cer = keytool("-exportcert", "-file", dir.resolve("partner.cer").toString());
        // Loads the keystore just made so the test can sign as the partner.
        KeyStoreManager partner = new KeyStoreManager(new SimplePasswordSource("secret1"), new FileDatasource(keystore.getPath()));
        partner.load();
        on(() -> frame.getActionNamed("cmd.frame.showCertificatesManager").actionPerformed(null));
        CertificatesManagementFrame certificates = (CertificatesManagementFrame) waitFor(() -> showing(CertificatesManagementFrame.class));
        // a file that holds no certificate is refused
        importCertificate(certificates, Files.write(dir.resolve("notes.txt"), new byte[] { 'x' }).toFile());
        press(dialogWithButton("Continue"), "Continue");
        importCertificate(certificates, cer);
        // Confirms the import that the dialog proposes for the exported certificate.
        press(dialogWithButton("Import certificate"), "Import certificate");
        // Polls until the server's available certificates include the partner's.
        waitFor(() -> trusted(partner.getSelfCertificate()) ? true : null);

        // an action signed with the partner's key checks against the trusted certificate
        ScriptModule action = new ScriptModule(factory, null);
        action.setName("signed-" + UUID.randomUUID());
        // The action is filed under the first root category returned.
        action.setScriptModuleCategory(factory.getRootScriptModuleCategorys().get(0));
        DunesObjectContent content = new DunesObjectContent(null);
        content.setScript("return 'signed';");
        ContentSignature signature = new ContentSignature(null);
        // The signature covers exactly the bytes getDataToSign yields for this script.
        signature.setSignature(partner.createSignature(content.getDataToSign()));
        signature.setSignatureOwner(partner.getSelfName());
        ScriptModule stored = factory.importScriptModule(action, content, null, signature);
        // Checks true while the partner's certificate is trusted.
        assertTrue(ContentApprovalHelper.checkSignature(factory, stored.getScriptModuleContent()));

        GenericListPanel list = all(certificates, GenericListPanel.class).get(0);
        // The entry is matched by subject, not by identity, because the list holds the server's
        // certificate objects.
        on(() -> list.setSelectedElement(list.getElements().stream()
                .filter(c -> ((X509Certificate) c).getSubjectX500Principal().equals(partner.getSelfCertificate().getSubjectX500Principal())).findFirst().get()));
        later(() -> button(certificates, "Remove certificate").doClick());
        press(dialogWithButton("Delete"), "Delete");
        // Waits for the certificate to leave the trusted set, this time ending the wait on false.
        waitFor(() -> trusted(partner.getSelfCertificate()) ? null : true);
        // With the certificate removed, the same stored content no longer checks and
        // checkSignature throws.
        assertThrows(SignatureException.class, () -> ContentApprovalHelper.checkSignature(factory, stored.getScriptModuleContent()));
        on(() -> certificates.setVisible(false));
    }

    @Test
    void showsTheSignerOfAnAction() throws Exception {
        // Two rounds: one with a named owner and one with none, where the action is imported
        // without a signature.
        for (String owner : new String[] { "CN=Signer " + UUID.randomUUID() + ",O=Example", null }) {
            ScriptModule action = new ScriptModule(factory, null);
            action.setName("owned-" + UUID.randomUUID());
            action.setScriptModuleCategory(factory.getRootScriptModuleCategorys().get(0));
            DunesObjectContent content = new DunesObjectContent(null);
            content.setScript("return 'owned';");
            ContentSignature signature = new ContentSignature(null);
            // A placeholder signature byte; only the owner is shown here and the signature is
            // never checked.
            signature.setSignature(new byte[] { 1 });
            signature.setSignatureOwner(owner);
            ScriptModule stored = factory.importScriptModule(action, content, null, owner == null ? null : signature);
            // the field of the action's General tab
            on(() -> {
                ContentApprovalField field = new ContentApprovalField();
                field.setContentApproval(factory, f -> stored.getScriptModuleContent());
                // The label shows the owner's name, or "Anonymous" when the content has no
                // signature.
                assertEquals(owner == null ? "Anonymous" : owner, all(field, JLabel.class).get(0).getText());
                // Checking is offered only when there is a signature to check.
                assertEquals(owner != null, button(field, "Check signature").isEnabled());
            });
        }
    }

    @Test
    void showsAndReleasesTheLocksOfOtherUsers() throws Exception {
        // Any stored action will do; the first one found is taken.
        ScriptModule action = (ScriptModule) server.findAll("ScriptModule").iterator().next();
        // A second session, so the lock belongs to a different client than the window's.
        VSOClientFactoryClient other = MainWindowHarness.connect(MainWindowHarness.USER, MainWindowHarness.USER);
        // The lock owner names the other session, which is why this window cannot take the lock.
        other.tryLockRemote(action.getId(), "client:" + other.getSessionID(), "Locked by another client", URIGenerator.toUri(action).toString());
        // editing the element here is refused while the other client holds the lock
        Object shown = factory.findDunesObjectForId("ScriptModule", action.getId());
        on(() -> pane.setSelection(new ViewerSelection(null, "action", shown, null)));
        AccessRightsOwnerController controller = waitFor(() -> pane.getCurrentViewerController() instanceof Controller_ScriptModule
                ? (AccessRightsOwnerController) pane.getCurrentViewerController() : null);
        // The window's attempt to lock for editing throws while the other session holds the lock.
        assertThrows(Exception.class, controller::tryLockResource);

        later(() -> Action_ShowActiveLocks.showLockingInformations(frame));
        // The locks dialog is found by its unlock button.
        JDialog dialog = dialogWithButton("Unlock selection");
        GenericListPanel locks = all(dialog, GenericListPanel.class).get(0);
        on(() -> {
            // Selects the lock of this action only, matched by id, leaving the other locks alone.
            locks.setSelectedElement(locks.getElements().stream().filter(l -> action.getId().equals(((LockingInfo) l).getId())).findFirst().get());
            button(dialog, "Unlock selection").doClick();
        });
        // Unlocking releases the lock on the server, not only in the list.
        assertFalse(server.hasLockRemote(action.getId()));
        assertTrue(locks.getElements().stream().noneMatch(l -> action.getId().equals(((LockingInfo) l).getId())));
        on(() -> button(dialog, "Close").doClick());
        // Now free, the window can take the lock and release it, and the server holds no lock
        // afterwards.
        controller.tryLockResource();
        controller.unlockResource();
        assertFalse(server.hasLockRemote(action.getId()));
    }

    @Test
    void searchesTheScriptingApiOfThePlugins() throws Exception {
        List<String> found = new ArrayList<String>();
        FCApiSearch[] search = new FCApiSearch[1];
        // An anonymous subclass collects the names of what the search finds; the override keeps
        // synchronized.
        on(() -> search[0] = new FCApiSearch(null) {
            @Override
            public synchronized void elementFound(Object element) {
                found.add(((ApiFound) element).getName());
            }
        });
        on(() -> search[0].setup("hostname"));
        // The assertions read found right after this call, so they rely on every result having
        // been reported by the time it returns.
        search[0].executeSearch();
        assertTrue(found.stream().anyMatch(f -> f.contains("SSHHost.hostname")), found.toString());
        found.clear();
        // A term that the test expects no plug-in API to match, so the list stays empty.
        on(() -> search[0].setup("zzqx"));
        search[0].executeSearch();
        assertTrue(found.isEmpty(), found.toString());
    }

    /** The API explorer keeps the tree it shows when another API view (the script editors' one) builds its own. */
    @Test
    void theApiExplorerKeepsItsTreeWhenAnotherApiViewIsBuilt() throws Exception {
        on(() -> frame.showApiExplorer());
        // The explorer's tree root and its first row are captured before another API view is
        // built.
        ApiFrame explorer = (ApiFrame) showing(ApiFrame.class);
        on(() -> {
            JTree tree = all(explorer, JTree.class).get(0);
            TreeNode root = (TreeNode) tree.getModel().getRoot();
            TreeNode first = (TreeNode) tree.getPathForRow(0).getLastPathComponent();
            new ApiView(true);
            // The first node is still child 0 of the same root, so building the new view did not
            // rebuild the explorer's tree.
            assertEquals(0, root.getIndex(first));
            explorer.setVisible(false);
        });
    }

    // ------------------------------------------------------------------ helpers

    /** A new element through the window's wizard, for the group admins. */
    private AuthorizationElement newElement(String name, String description) throws Exception {
        // from the authorization view, whose create action this is: the new element is inserted and selected there
        on(() -> pane.setSelection(new ViewerSelection("authorization")));
        // The wizard opens as a dialog that fillWizard finds by its Finish button.
        later(() -> Action_NewAuthorizationElement.addAuthorizationElement(pane, frame.getServerDunesObject()));
        fillWizard(name, description);
        // The element is looked up by name through the window's server object, waiting until it
        // appears.
        return waitFor(() -> {
            for (Object each : frame.getServerDunesObject().getAllAuthorizationElements()) {
                if (name.equals(((AuthorizationElement) each).getName())) {
                    return (AuthorizationElement) each;
                }
            }
            return null;
        });
    }

    /**
     * Fills the element wizard: the name, the group admins chosen from the chooser opened by "Not
     * set", then the description, and presses Finish.
     */
    private void fillWizard(String name, String description) throws Exception {
        JDialog wizard = dialogWithButton("Finish");
        // Only the showing fields count: the first is the name and the last is the description.
        List<JTextField> fields = all(wizard, JTextField.class).stream().filter(JComponent::isShowing).collect(Collectors.toList());
        on(() -> fields.get(0).setText(name));
        // "Not set" opens the group chooser that the following lines answer.
        later(() -> button(wizard, "Not set").doClick());
        JDialog groups = dialogWithButton("Accept");
        on(() -> all(groups, JTextField.class).get(0).setText("adm"));
        GenericListPanel list = all(groups, GenericListPanel.class).get(0);
        // The groups come only after the search, so this waits until the list has at least one.
        waitFor(() -> list.getElements().isEmpty() ? null : true);
        on(() -> {
            // Takes the first group that "adm" matches.
            list.setSelectedElement(list.getElements().iterator().next());
            button(groups, "Accept").doClick();
        });
        on(() -> {
            fields.get(fields.size() - 1).setText(description);
            button(wizard, "Finish").doClick();
        });
    }

    /**
     * Presses the dialog's button that has this text.
     */
    private static void press(JDialog dialog, String text) throws Exception {
        on(() -> button(dialog, text).doClick());
    }

    /**
     * Selects the given element in the chooser's first list and accepts it.
     */
    private static void choose(JDialog chooser, Object element) throws Exception {
        GenericListPanel list = all(chooser, GenericListPanel.class).get(0);
        on(() -> {
            list.setSelectedElement(element);
            button(chooser, "Accept").doClick();
        });
    }

    /**
     * Opens the certificate import and answers the file chooser with the given file.
     */
    private void importCertificate(CertificatesManagementFrame certificates, File file) throws Exception {
        later(() -> button(certificates, "Import certificate").doClick());
        // The file dialog is the one that contains a JFileChooser.
        JDialog dialog = dialog(d -> !all(d, JFileChooser.class).isEmpty());
        on(() -> {
            JFileChooser chooser = all(dialog, JFileChooser.class).get(0);
            chooser.setSelectedFile(file);
            chooser.approveSelection();
        });
    }

    /**
     * Runs the JDK keytool on one keystore and alias in the temp directory, so the export finds
     * the key pair that the generate step made.
     */
    private File keytool(String... command) throws Exception {
        File keystore = dir.resolve("partner.p12").toFile();
        // keytool is taken from the running JDK's java.home, not from the PATH.
        List<String> line = new ArrayList<String>(List.of(System.getProperty("java.home") + "/bin/keytool"));
        line.addAll(List.of(command));
        // The common options come after the command's own arguments, so command[0] stays the
        // keytool command.
        line.addAll(List.of("-alias", "partner", "-keystore", keystore.getPath(), "-storetype", "PKCS12", "-storepass", "secret1", "-keypass", "secret1"));
        Process process = new ProcessBuilder(line).redirectErrorStream(true).start();
        // Reads the merged output to the end so that keytool cannot block on a full pipe before it
        // exits.
        process.getInputStream().readAllBytes();
        // A non-zero exit fails the test here rather than at a later file read.
        assertEquals(0, process.waitFor());
        // For -exportcert the file path is the last argument, for example keytool("-exportcert",
        // "-file", ".../partner.cer") gives partner.cer; any other command gives the keystore.
        return command[0].equals("-exportcert") ? new File(command[command.length - 1]) : keystore;
    }

    /**
     * True when an equal certificate is among the server's available ones.
     */
    private static boolean trusted(X509Certificate certificate) {
        for (X509Certificate each : server.getAvailableCertificates()) {
            if (each.equals(certificate)) {
                return true;
            }
        }
        return false;
    }

    private static List<AuthorizationReference> references(AuthorizationElement element) {
        // Holds the server's monitor while collecting, so other code that synchronizes on the same
        // object cannot interleave.
        synchronized (server) {
            List<AuthorizationReference> result = new ArrayList<AuthorizationReference>();
            // Returns the element's references in the server's order and an empty list when it has
            // none.
            for (Object each : server.findAll("AuthorizationReference")) {
                if (element.getId().equals(((AuthorizationReference) each).getAuthorizationElementId())) {
                    result.add((AuthorizationReference) each);
                }
            }
            return result;
        }
    }

    private static <T> T only(java.util.Collection<T> elements) {
        // Example: one element returns it, while zero or two both return null, which keeps a
        // waitFor polling.
        return elements.size() == 1 ? elements.iterator().next() : null;
    }

    /**
     * Titles in node order, as the view shows them.
     */
    private static List<String> titles(InventoryViewerView view, List<?> nodes) {
        return nodes.stream().map(view::getTitle).collect(Collectors.toList());
    }

    private static Object module(InventoryViewerView view, String title) {
        // get() throws when no module has this title, so the test stops right there.
        return view.getChildren(null).stream().filter(m -> title.equals(view.getTitle(m))).findFirst().get();
    }

    /** The child with this title, or the only child. */
    private static FinderResult child(InventoryViewerView view, Object parent, String title) {
        List<?> children = view.getChildren(parent);
        for (Object each : children) {
            // A null title matches only when there is exactly one child: with three children and a
            // null title nothing matches and the AssertionError below is thrown.
            if (title == null ? children.size() == 1 : title.equals(view.getTitle(each))) {
                return (FinderResult) each;
            }
        }
        throw new AssertionError("No " + title + " in " + titles(view, children));
    }

    /**
     * Returns the first component with this name, or null if none has it.
     */
    private static java.awt.Component find(java.awt.Container container, String name) {
        for (JComponent each : all(container, JComponent.class)) {
            if (name.equals(each.getName())) {
                return each;
            }
        }
        return null;
    }
}
