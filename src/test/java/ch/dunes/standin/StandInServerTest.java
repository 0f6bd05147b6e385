package ch.dunes.standin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ch.dunes.model.client.VSOClientFactoryClient;
import ch.dunes.model.client.VSOFactoryChangeToken;
import ch.dunes.model.client.VSOFactoryClient;
import ch.dunes.model.client.VSOFactoryClientListener;
import ch.dunes.model.client.VSOFactoryMessage;
import ch.dunes.model.debugger.DebugOptions;
import ch.dunes.model.dunes.ScriptModuleParameter;
import ch.dunes.model.dunes.VersionHistory;
import ch.dunes.model.pkg.Package;
import ch.dunes.model.pkg.PackageElement;
import ch.dunes.model.pkg.PackageExportOption;
import ch.dunes.model.pkg.impexp.PackageImport;
import ch.dunes.model.workflow.BindingElement;
import ch.dunes.model.workflow.Workflow;
import ch.dunes.model.workflow.WorkflowCategory;
import ch.dunes.model.workflow.WorkflowInput;
import ch.dunes.model.workflow.WorkflowItem;
import ch.dunes.model.workflow.WorkflowItemEnd;
import ch.dunes.model.workflow.WorkflowItemInput;
import ch.dunes.model.workflow.WorkflowItemTask;
import ch.dunes.model.workflow.WorkflowToken;
import ch.dunes.model.workflow.WorkflowTokenAttribute;
import ch.dunes.query.DunesQuery;
import ch.dunes.query.QueryExpressionEqual;
import ch.dunes.util.UserToken;
import ch.dunes.vso.sdk.api.IUserToken;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.naming.Context;
import javax.security.auth.login.LoginException;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The client (VSOClientFactoryClient) against the stand-in, over HTTPS with the stand-in's
 * certificate in the client's trust store, and with notifications.
 */
class StandInServerTest {

    private static StandInServer server;
    private static VSOClientFactoryClient client;
    private static File trustStore;

    @BeforeAll
    static void start(@TempDir File dir) throws Exception {
        int jmsPort;
        try (ServerSocket socket = new ServerSocket(0)) {
            jmsPort = socket.getLocalPort();
        }
        System.setProperty(VSOFactoryClient.JMS_PORT_PROPERTY, String.valueOf(jmsPort));
        System.setProperty(Context.INITIAL_CONTEXT_FACTORY, "org.apache.activemq.jndi.ActiveMQInitialContextFactory");
        server = new StandInServer(0, jmsPort, true, "vcoadmin:vcoadmin:admin,player:player", false);
        server.start();
        KeyStore trusted = KeyStore.getInstance("PKCS12");
        trusted.load(null, null);
        trusted.setCertificateEntry("stand-in", server.getCertificate());
        trustStore = new File(dir, "trust.p12");
        try (OutputStream out = new FileOutputStream(trustStore)) {
            trusted.store(out, "secret".toCharArray());
        }
        client = connect("vcoadmin", "vcoadmin");
    }

    @AfterAll
    static void stop() throws Exception {
        client.disconnect();
        server.stop();
        System.clearProperty(VSOFactoryClient.JMS_PORT_PROPERTY);
        System.clearProperty(Context.INITIAL_CONTEXT_FACTORY);
    }

    private static VSOClientFactoryClient connect(String user, String password) throws Exception {
        VSOClientFactoryClient connected = new VSOClientFactoryClient();
        connected.setSSLTrustStorePath(trustStore.getPath());
        connected.setSSLTrustStorePassword("secret");
        connected.connect(server.getAddress(), (IUserToken) new UserToken(user, password));
        return connected;
    }

    private static WorkflowCategory folder(String name) throws Exception {
        WorkflowCategory category = new WorkflowCategory(client, null);
        category.setName(name);
        return client.insertWorkflowCategory(category);
    }

    /** A workflow with the input "name" and the output "greeting", its items linked in order. */
    private static Workflow workflow(WorkflowCategory category, String name, WorkflowItem... items) throws Exception {
        Workflow workflow = new Workflow(null, null);
        workflow.setName(name);
        workflow.setVersion("0.0.0");
        workflow.setWorkflowCategory(category);
        workflow = client.insertWorkflow(workflow);
        for (int i = 0; i < items.length; i++) {
            workflow.insertWorkflowItem(items[i]);
            if (i > 0) {
                items[i - 1].setOutName(items[i].getName());
            }
        }
        workflow.setRootItemName(items[0].getName());
        workflow.getParameters().add(new ScriptModuleParameter(0, "name", "string", null));
        workflow.getOutParameters().add(new ScriptModuleParameter(0, "greeting", "string", null));
        workflow.saveWorkflowContent();
        return workflow;
    }

    private static String value(WorkflowToken token, String name) {
        for (WorkflowTokenAttribute attribute : token.getCurrentAttributeStack()) {
            if (attribute.getName().equals(name)) {
                return attribute.getValue();
            }
        }
        return null;
    }

    /** The run once the engine has taken it as far as it goes (runs go on after the call). */
    private static WorkflowToken settled(WorkflowToken token) throws Exception {
        WorkflowToken found = client.getWorkflowTokenForId(token.getId());
        for (int i = 0; i < 100 && "running".equals(found.getGlobalState()); i++) {
            Thread.sleep(50);
            found = client.getWorkflowTokenForId(token.getId());
        }
        return found;
    }

    private static List<WorkflowTokenAttribute> input(String name, String value) {
        return Collections.singletonList(new WorkflowTokenAttribute(name, "string", value));
    }

    @Test
    void storesUpdatesAndDeletesWorkflowsAndFolders() throws Exception {
        WorkflowCategory category = folder("Stored");
        Workflow workflow = workflow(category, "Keep me", new WorkflowItemEnd());
        assertNotNull(workflow.getId());

        workflow.setDescription("kept");
        client.updateWorkflowOnly(workflow);
        Workflow read = (Workflow) client.findForQuery("Workflow", new DunesQuery(new QueryExpressionEqual("name", "Keep me")))
                .getElements().get(0);
        assertEquals("kept", read.getDescription());
        assertEquals(category.getId(), read.getWorkflowCategoryId());
        assertEquals(1, read.getWorkflowItems().size(), "the schema comes back with the content");
        assertEquals(1, client.getChildsCountForWorkflowCategory(category));
        assertTrue(client.getRootWorkflowCategorys().contains(category));

        client.deleteWorkflowCategory(category);
        assertNull(client.findDunesObjectForId("WorkflowCategory", category.getId()));
        assertNull(client.getWorkflowForId(workflow.getId()), "the folder's workflows go with it");
        Collection<VersionHistory> deleted = client.findDeletedVersionHistoriesByType("Workflow");
        assertTrue(deleted.stream().anyMatch(history -> workflow.getId().equals(history.getDunesObjectId())));

        WorkflowCategory other = folder("Restored");
        Workflow restored = client.restoreWorkflowFromVersionHistory(workflow.getId(), other);
        assertEquals("Keep me", restored.getName());
        assertEquals(other.getId(), client.getWorkflowForId(workflow.getId()).getWorkflowCategoryId());
    }

    @Test
    void runsWorkflowToCompletionKeepingItsInputs() throws Exception {
        Workflow workflow = workflow(folder("Runs"), "Complete", new WorkflowItemTask(), new WorkflowItemEnd());
        WorkflowToken token = settled(client.executeWorkflow(workflow, input("name", "Ada"), null));
        assertEquals("completed", token.getGlobalState());
        assertEquals("Ada", value(token, "name"));
        assertTrue(value(token, "greeting") == null && token.getEndDate() != null);
        assertEquals(1, client.getChildsCountForWorkflow(workflow));
    }

    @Test
    void waitsForInputUntilAnswered() throws Exception {
        WorkflowItemInput ask = new WorkflowItemInput();
        ask.addOutBinding(new BindingElement("answer", "greeting", "string"));
        Workflow workflow = workflow(folder("Inputs"), "Ask", ask, new WorkflowItemEnd());
        WorkflowToken token = settled(client.executeWorkflow(workflow, input("name", "Bob"), null));
        assertEquals("waiting", token.getGlobalState());
        WorkflowInput waiting = token.getWorkflowInput();
        assertEquals("answer", waiting.getParameters().iterator().next().getName());
        assertTrue(client.canAnswer(client.getVSOUser(), waiting));

        client.answerWorkflowInput(waiting.getId(), input("answer", "Hi Bob"));
        WorkflowToken answered = settled(token);
        assertEquals("completed", answered.getGlobalState());
        assertEquals("Hi Bob", value(answered, "greeting"), "the answer goes to the bound variable");
        assertEquals("Bob", value(answered, "name"));
    }

    @Test
    void debuggedRunStopsAtBreakpointsAndSteps() throws Exception {
        WorkflowItemTask first = new WorkflowItemTask();
        WorkflowItemTask second = new WorkflowItemTask();
        Workflow workflow = workflow(folder("Debug"), "Debug", first, second, new WorkflowItemEnd());
        client.addBreakpoint(workflow.getId(), second.getName(), -1);
        WorkflowToken token = settled(client.debugWorkflow(workflow, input("name", "Cy"), null, new DebugOptions(false, false)));
        assertEquals("suspended", token.getGlobalState());
        assertEquals(second.getName(), token.getDebugLocation().getElementName());
        assertEquals("Cy!", client.evalScript(token.getId(), "name + '!'"));

        client.stepOver(token.getId());
        assertEquals("suspended", settled(token).getGlobalState());
        client.resume(token.getId());
        assertEquals("completed", settled(token).getGlobalState());
        assertTrue(client.getAllDebugLocations().isEmpty());
    }

    @Test
    void packageExportReadsBackForImport() throws Exception {
        Workflow workflow = workflow(folder("Packaged"), "Shipped", new WorkflowItemEnd());
        Package pkg = new Package(client, null);
        pkg.initPackageContent();
        pkg.setName("com.example.shipped");
        pkg = client.insertNewPackage(pkg, new ArrayList<PackageElement>(Arrays.asList(new PackageElement(workflow))));
        byte[] file = client.getExportDataForPackage(pkg, new X509Certificate[0], new PackageExportOption());
        client.deleteWorkflow(workflow);

        PackageImport read = client.extractPackageImportFromFileData(file);
        assertTrue(read.isVerified(), "every entry is signed by the server");
        assertFalse(read.isNewOwnerCertificate());
        read.getElements().get(0).setImportIt(true);
        client.importPackage(read);
        Workflow imported = client.getWorkflowForId(workflow.getId());
        assertEquals("Shipped", imported.getName());
        assertEquals(1, imported.getWorkflowItems().size());
    }

    @Test
    void otherClientsAreNotifiedOfChangesAndLogs() throws Exception {
        VSOClientFactoryClient other = connect("vcoadmin", "vcoadmin");
        List<String> changed = new CopyOnWriteArrayList<String>();
        other.addPolicyFactoryClientListener(new VSOFactoryClientListener() {
            public void factoryJMSReceived(VSOFactoryClient factory, VSOFactoryMessage message) {
                changed.add(message.getIntProperty("type") + ":" + message.getStringProperty("changeType") + ":"
                        + message.getStringProperty("ownerId"));
            }

            public void factoryObjectsChanged(VSOFactoryClient factory, VSOFactoryChangeToken token) {
            }

            public void factoryConnectionAvailable(VSOFactoryClient factory) {
            }

            public void factoryConnectionLost(VSOFactoryClient factory, Exception ex) {
            }

            public void factoryError(VSOFactoryClient factory, Exception ex) {
            }
        });
        try {
            WorkflowCategory category = folder("Notified");
            WorkflowToken token = client.executeWorkflow(workflow(category, "Logged", new WorkflowItemEnd()), null, null);
            for (int i = 0; i < 50 && other.getExecutionLog(token.getId()) == null; i++) {
                Thread.sleep(100);
            }
            assertTrue(changed.contains("200:ins-root:" + category.getId()));
            assertNotNull(other.getExecutionLog(token.getId()), "execution logs reach the other client");
        } finally {
            other.disconnect();
        }
    }

    @Test
    void refusesBadLoginsAndUnlicensedServer() throws Exception {
        LoginException refused = assertThrows(LoginException.class, () -> connect("vcoadmin", "wrong"));
        assertEquals("[2]Wrong user name or password", refused.getMessage());
        assertTrue(client.getLicensedServerTypes().isEmpty(), "no server type is licensed");

        VSOClientFactoryClient player = connect("player", "player");
        try {
            assertThrows(Exception.class, () -> player.checkIfMethodAllowed("updateWorkflowCategory"));
            assertThrows(Exception.class, () -> player.insertWorkflowCategory(new WorkflowCategory(player, null)));
        } finally {
            player.disconnect();
        }
    }
}
