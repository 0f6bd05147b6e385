/*
 * Checks that a policy template or a policy written by XmlPolicyContentWriter comes back through
 * XmlPolicyContentReader or setXmlContent with the same attributes, events, items and bindings.
 * One filler puts identical content into both kinds of policy. The writer's flags decide what is
 * left out: the identity (name) of a policy, or the object URIs when a policy is written as a
 * template.
 */
package ch.dunes.model.dunes.xml;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ch.dunes.model.Attribute;
import ch.dunes.model.dunes.Policy;
import ch.dunes.model.dunes.PolicyEventDescriptor;
import ch.dunes.model.dunes.PolicyGaugeEventDescriptor;
import ch.dunes.model.dunes.PolicyItemObject;
import ch.dunes.model.dunes.PolicyItemSchedule;
import ch.dunes.model.dunes.PolicyTemplate;
import ch.dunes.model.dunes.PolicyTriggerEventDescriptor;
import ch.dunes.model.workflow.BindingElement;
import ch.dunes.util.URI;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

class XmlPolicyContentTest {

    /**
     * Takes PolicyGeneric so the same content can fill both a PolicyTemplate and a Policy. It adds
     * two attributes, an OnInit script on the policy, an object item with a gauge event and a
     * bound trigger event, and a schedule item that runs every day.
     */
    private static void fill(ch.dunes.model.dunes.PolicyGeneric policy) throws Exception {
        Attribute limit = new Attribute("limit", "number", "10");
        limit.setDescription("Upper <limit>");
        policy.addAttributes(limit);
        Attribute host = new Attribute("host", "string");
        host.setReadOnly(true);
        // The read-only host attribute is tied to configuration element "conf1" and key
        // "hostName", and both are checked after reading.
        host.setConfigurationReferenceId("conf1", "hostName");
        policy.addAttributes(host);

        PolicyTriggerEventDescriptor init = new PolicyTriggerEventDescriptor("OnInit");
        // The script contains the CDATA terminator "]]>" and a CRLF line end. Both must come back
        // exactly as written.
        init.setScript("System.log(\"started ]]>\");\r\n");
        policy.addEvent(init);

        // The URI contains a colon and single quotes, and it is compared as text after reading.
        PolicyItemObject item = new PolicyItemObject("tag-0", new URI("dunes://srv/AD:User?id='u1'"));
        item.setSdkType("AD:User");
        item.setType(1);
        item.setDescription("The user");
        PolicyGaugeEventDescriptor gauge = new PolicyGaugeEventDescriptor("cpu");
        gauge.setKey("average");
        // Only the minimum is set on the gauge; the maximum reads back as null.
        gauge.setMinValue(1.5);
        item.addEvent(gauge);
        PolicyTriggerEventDescriptor changed = new PolicyTriggerEventDescriptor("OnChange");
        changed.setWorkflowId("wf1");
        // The export name "tag.tag-0" points at the tag given to this item.
        changed.setBindings(Arrays.asList(new BindingElement("user", "tag.tag-0", "AD:User")));
        item.addEvent(changed);
        policy.addPolicyItem(item);

        // As the assertions further down show, the daily schedule reads back with mode
        // "every-days" and pattern "00:00:00".
        PolicyItemSchedule schedule = PolicyItemSchedule.createPolicyItemScheduledEveryDay("tag-1");
        schedule.addEvent(new PolicyTriggerEventDescriptor("OnExecute"));
        policy.addPolicyItem(schedule);
    }

    @Test
    void templateComesBackThroughTheReader() throws Exception {
        PolicyTemplate template = new PolicyTemplate("pt1");
        // Policy content is initialized before any setter that fills it.
        template.initPolicyContent();
        template.setName("Watch users");
        template.setDescription("Watches <users>");
        template.setVersion("2.0.1");
        template.setType(2);
        fill(template);

        XmlPolicyContentReader reader = new XmlPolicyContentReader();
        // The template is written with the two-argument writer method and read back at once. The
        // reader's error flag is checked first.
        PolicyTemplate read = reader.readFromXml(new XmlPolicyContentWriter().getXmlContentFromPolicyGeneric(template, false));

        assertFalse(reader.hasError());
        assertEquals("pt1", read.getId());
        assertEquals("Watch users", read.getName());
        assertEquals("Watches <users>", read.getDescription());
        assertEquals("2.0.1", read.getVersion());
        assertEquals(2, read.getType());

        assertEquals(2, read.getAttributes().size());
        assertEquals("Upper <limit>", read.getAttributes().get(0).getDescription());
        assertEquals("10", read.getAttributes().get(0).getStringValue());
        Attribute host = read.getAttributes().get(1);
        assertTrue(host.isReadOnly());
        assertEquals("conf1", host.getConfigurationElementId());
        assertEquals("hostName", host.getConfigurationElementKey());

        PolicyEventDescriptor init = read.getEventForName("OnInit");
        assertEquals("System.log(\"started ]]>\");\r\n", init.getScript());
        // Events read back point at the template that was read, not at the one that was written.
        assertSame(read, init.getPolicyGeneric());

        PolicyItemObject item = (PolicyItemObject) read.getPolicyItems().get(0);
        assertEquals("tag-0", item.getTag());
        assertEquals("AD:User", item.getSdkType());
        assertEquals(1, item.getType());
        assertEquals("The user", item.getDescription());
        assertEquals("dunes://srv/AD:User?id='u1'", item.getUri().toString());
        // The gauge event is looked up by its name "cpu" and cast to the gauge type to reach key
        // and limits.
        PolicyGaugeEventDescriptor gauge = (PolicyGaugeEventDescriptor) item.getEventForName("cpu");
        assertEquals("average", gauge.getKey());
        assertEquals(1.5, gauge.getMinValue());
        assertNull(gauge.getMaxValue());
        assertSame(read, gauge.getPolicyGeneric());
        PolicyEventDescriptor changed = item.getEventForName("OnChange");
        assertEquals("wf1", changed.getWorkflowId());
        BindingElement binding = changed.getBindings().iterator().next();
        assertEquals("user", binding.getLocalName());
        assertEquals("tag.tag-0", binding.getExportName());
        assertEquals("AD:User", binding.getType());

        // The schedule is the second item, matching the order in which fill added the items.
        PolicyItemSchedule schedule = (PolicyItemSchedule) read.getPolicyItems().get(1);
        assertEquals("every-days", schedule.getModeAsString());
        assertEquals("00:00:00", schedule.getPattern());
        assertEquals(1, schedule.getEvents().size());
    }

    @Test
    void contentLeavesOutIdentityAndTemplatesOfPoliciesLeaveOutObjects() throws Exception {
        Policy policy = new Policy(null, "p1");
        policy.initPolicyContent();
        policy.setName("Running");
        fill(policy);

        // Written with the flags (true, false), the content leaves out the policy name "Running".
        // It still carries the item URIs and both attributes when loaded into another policy
        // through setXmlContent.
        String content = new XmlPolicyContentWriter().getXmlContentFromPolicyGeneric(policy, true, false);
        assertFalse(content.contains("Running"));
        Policy other = new Policy(null, "p2");
        other.initPolicyContent();
        other.setXmlContent(content);
        assertEquals("dunes://srv/AD:User?id='u1'", ((PolicyItemObject) other.getPolicyItems().get(0)).getUri().toString());
        assertEquals(2, other.getAttributes().size());

        // Written with the flags (false, true), the policy becomes a template that keeps its name
        // but has a null id. Its object items lose their URI.
        PolicyTemplate template = new XmlPolicyContentReader()
                .readFromXml(new XmlPolicyContentWriter().getXmlContentFromPolicyGeneric(policy, false, true));
        assertNull(template.getId());
        assertEquals("Running", template.getName());
        assertNull(((PolicyItemObject) template.getPolicyItems().get(0)).getUri());
    }
}
