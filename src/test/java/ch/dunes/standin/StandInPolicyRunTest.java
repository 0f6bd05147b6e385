package ch.dunes.standin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ch.dunes.log.ScriptingExecutionLog;
import ch.dunes.model.Attribute;
import ch.dunes.model.dunes.DunesObjectContent;
import ch.dunes.model.dunes.Policy;
import ch.dunes.model.dunes.PolicyTriggerEventDescriptor;
import ch.dunes.model.dunes.xml.XmlPolicyContentWriter;
import ch.dunes.model.workflow.BindingElement;
import ch.dunes.model.workflow.Workflow;
import ch.dunes.model.workflow.WorkflowToken;
import ch.dunes.model.workflow.WorkflowTokenAttribute;
import ch.dunes.vso.app.MainWindowHarness;

import java.util.Collection;
import java.util.Collections;
import java.util.concurrent.Callable;

import org.junit.jupiter.api.Test;

/**
 * What a started policy does on the stand-in: its scripts run with its attributes as variables, a
 * failing script logs an error, and an event with a workflow starts it with the bound inputs.
 */
class StandInPolicyRunTest {

    @Test
    void scriptsLogErrorsAndWorkflowsStartWithBoundInputs() throws Exception {
        MainWindowHarness.open();
        StandInFactory server = MainWindowHarness.server().getFactory();
        Workflow hello = null;
        for (Object each : server.findAll("Workflow")) {
            if ("Say hello".equals(((Workflow) each).getName())) {
                hello = (Workflow) each;
            }
        }
        Policy policy = new Policy(null, null);
        policy.setName("Run rules " + System.nanoTime());
        policy.initPolicyContent();
        policy.addAttributes(new Attribute("who", "string", "world"));
        PolicyTriggerEventDescriptor init = new PolicyTriggerEventDescriptor("OnInit");
        init.setScript("System.log('hi ' + who); notDefined();");
        policy.addEvent(init);
        PolicyTriggerEventDescriptor exit = new PolicyTriggerEventDescriptor("OnExit");
        exit.setWorkflow(hello);
        exit.setBindings(Collections.singletonList(new BindingElement("name", "who", "string")));
        policy.addEvent(exit);
        DunesObjectContent content = new DunesObjectContent(null);
        content.setXmlContent(new XmlPolicyContentWriter().getXmlContentFromPolicyGeneric(policy, true, false));
        policy = server.insertPolicy(policy);
        server.updatePolicyWithContent(policy, content);

        server.startPolicy(policy);
        String id = policy.getId();
        waitFor(() -> text(id).contains("notDefined"));
        assertTrue(text(id).contains("hi world"));
        ScriptingExecutionLog last = null;
        for (ScriptingExecutionLog line : MainWindowHarness.factory().getExecutionLog(id)) {
            last = line;
        }
        assertEquals(2, last.getSeverity());

        server.stopPolicy(policy);
        waitFor(() -> text(id).contains("Say hello"));
        String line = text(id);
        String tokenId = line.substring(line.indexOf("started (") + 9, line.indexOf(')', line.indexOf("started (")));
        WorkflowToken token = (WorkflowToken) server.findDunesObjectForId("WorkflowToken", tokenId);
        assertEquals(hello.getId(), token.getWorkflowId());
        String name = null;
        for (WorkflowTokenAttribute attribute : token.getAttributeStacks().get(0).getWorkflowAttributes()) {
            if ("name".equals(attribute.getName())) {
                name = attribute.getValue();
            }
        }
        assertEquals("world", name);
    }

    private static String text(String id) {
        Collection<ScriptingExecutionLog> lines = MainWindowHarness.factory().getExecutionLog(id);
        StringBuilder text = new StringBuilder();
        if (lines != null) {
            for (ScriptingExecutionLog line : lines) {
                text.append(line.getText()).append('\n');
            }
        }
        return text.toString();
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            assertTrue(System.currentTimeMillis() < end, "timed out");
            Thread.sleep(100);
        }
    }
}
