/*
 * Builds policy XML by appending to one buffer: a root element whose identity attributes depend on
 * the overload, then a shared body written by appendContent and appendEvents. Both overloads can
 * leave out the identity to give the content a policy stores, and the Policy overload can also
 * drop the object URIs of items to give a template's content. VersionableHelper records the
 * template form with identity (contentOnly false) as a template's version content and digests it
 * for the content signature, so any change to this output makes existing templates read as locally
 * modified.
 */
package ch.dunes.model.dunes.xml;

import ch.dunes.model.dunes.Policy;
import ch.dunes.model.dunes.PolicyEventDescriptor;
import ch.dunes.model.dunes.PolicyGaugeEventDescriptor;
import ch.dunes.model.dunes.PolicyGeneric;
import ch.dunes.model.dunes.PolicyItem;
import ch.dunes.model.dunes.PolicyItemObject;
import ch.dunes.model.dunes.PolicyItemSchedule;
import ch.dunes.model.dunes.PolicyTemplate;
import ch.dunes.model.workflow.BindingElement;

import java.util.Collection;

/**
 * Writes a policy or policy template as the XML that XmlPolicyContentReader reads:
 * <pre>
 * &lt;dunes-policy id name version type&gt;
 *   &lt;description/&gt;
 *   &lt;att .../&gt;...                               attributes (see XmlAttributeListHandler)
 *   &lt;trigger name workflow-id&gt;&lt;script/&gt;&lt;binding n t v/&gt;...&lt;/trigger&gt;...   events of the policy
 *   &lt;item-object tag type sdk-type uri&gt;&lt;description/&gt;events&lt;/item-object&gt;
 *   &lt;item-schedule tag mode pattern&gt;&lt;description/&gt;events&lt;/item-schedule&gt;
 * &lt;/dunes-policy&gt;
 * </pre>
 * Gauges are "gauge" elements with key, min and max. The content alone (what a policy stores)
 * leaves out the identity of the policy: id, name, version, type and description.
 */
public class XmlPolicyContentWriter {

    /**
     * @param contentOnly without the template's identity (the content it stores)
     */
    public String getXmlContentFromPolicyGeneric(PolicyTemplate template, boolean contentOnly) {
        StringBuffer buffer = new StringBuffer("<dunes-policy");
        if (!contentOnly) {
            XmlWriterHelper.appendAttribute(buffer, "id", template.getId());
            XmlWriterHelper.appendAttribute(buffer, "name", template.getName());
            XmlWriterHelper.appendAttribute(buffer, "version", template.getVersion());
            // Written directly, with no helper; readIdentity parses it back with Integer.parseInt.
            buffer.append(" type=\"").append(template.getType()).append('"');
        }
        // A template is always written with the object URIs of its items.
        return appendContent(buffer.append('>'), template, contentOnly, false);
    }

    /**
     * @param contentOnly without the policy's name and description (the content it stores)
     * @param asTemplate as a template made from the policy: without the objects of the items
     */
    public String getXmlContentFromPolicyGeneric(Policy policy, boolean contentOnly, boolean asTemplate) {
        StringBuffer buffer = new StringBuffer("<dunes-policy");
        if (!contentOnly) {
            // A policy's header carries only its name, with no id, version or type, so reading it
            // in identity mode leaves the target policy's id as it was.
            XmlWriterHelper.appendAttribute(buffer, "name", policy.getName());
        }
        return appendContent(buffer.append('>'), policy, contentOnly, asTemplate);
    }

    private static String appendContent(StringBuffer buffer, PolicyGeneric policy, boolean contentOnly,
            boolean withoutObjects) {
        if (!contentOnly) {
            // The description is part of the identity, so it is left out of stored content; the
            // reader likewise takes it only in identity mode.
            XmlWriterHelper.appendCDATAElement(buffer, "description", policy.getDescription());
        }
        XmlAttributeListHandler.write(buffer, policy.getAttributes());
        appendEvents(buffer, policy.getEvents());
        // Items come after the policy-level events, and each holds its own description and events,
        // which the reader attaches to the enclosing item.
        for (PolicyItem item : policy.getPolicyItems()) {
            String element;
            if (item instanceof PolicyItemSchedule) {
                element = "item-schedule";
                buffer.append('<').append(element);
                XmlWriterHelper.appendAttribute(buffer, "tag", item.getTag());
                XmlWriterHelper.appendAttribute(buffer, "mode", ((PolicyItemSchedule) item).getModeAsString());
                XmlWriterHelper.appendAttribute(buffer, "pattern", ((PolicyItemSchedule) item).getPattern());
            } else {
                // Every item that is not a schedule is taken to be an object item.
                PolicyItemObject object = (PolicyItemObject) item;
                element = "item-object";
                buffer.append('<').append(element);
                XmlWriterHelper.appendAttribute(buffer, "tag", item.getTag());
                buffer.append(" type=\"").append(object.getType()).append('"');
                XmlWriterHelper.appendAttribute(buffer, "sdk-type", object.getSdkType());
                // With withoutObjects set, or with a null URI, no uri is written, and the reader
                // then gives the item a null URI.
                if (!withoutObjects && object.getUri() != null) {
                    XmlWriterHelper.appendAttribute(buffer, "uri", object.getUri().toString());
                }
            }
            buffer.append('>');
            // Each item writes its description, unlike the root, whose description counts as
            // identity.
            XmlWriterHelper.appendCDATAElement(buffer, "description", item.getDescription());
            appendEvents(buffer, item.getEvents());
            buffer.append("</").append(element).append('>');
        }
        return buffer.append("</dunes-policy>").toString();
    }

    private static void appendEvents(StringBuffer buffer, Collection<PolicyEventDescriptor> events) {
        for (PolicyEventDescriptor event : events) {
            // The element name alone tells the reader which descriptor class to build.
            String element = event instanceof PolicyGaugeEventDescriptor ? "gauge" : "trigger";
            buffer.append('<').append(element);
            XmlWriterHelper.appendAttribute(buffer, "name", event.getName());
            XmlWriterHelper.appendAttribute(buffer, "workflow-id", event.getWorkflowId());
            if (event instanceof PolicyGaugeEventDescriptor) {
                PolicyGaugeEventDescriptor gauge = (PolicyGaugeEventDescriptor) event;
                XmlWriterHelper.appendAttribute(buffer, "key", gauge.getKey());
                XmlWriterHelper.appendAttribute(buffer, "min", gauge.getMinValue() == null ? null : gauge.getMinValue().toString());
                XmlWriterHelper.appendAttribute(buffer, "max", gauge.getMaxValue() == null ? null : gauge.getMaxValue().toString());
            }
            buffer.append('>');
            // A null script writes no script element, so the reader leaves the descriptor's script
            // unset.
            if (event.getScript() != null) {
                buffer.append("<script>");
                XmlWriterHelper.appendEncodedCDATA(buffer, event.getScript());
                buffer.append("</script>");
            }
            // A null list writes no bindings element, while an empty list writes an empty pair
            // that reads back as an empty list.
            if (event.getBindings() != null) {
                buffer.append("<bindings>");
                for (BindingElement binding : event.getBindings()) {
                    buffer.append("<binding");
                    XmlWriterHelper.appendAttribute(buffer, "n", binding.getLocalName());
                    XmlWriterHelper.appendAttribute(buffer, "t", binding.getType());
                    // The type goes in t and the export name in v; the reader passes n, v and t,
                    // in that order, to BindingElement.
                    XmlWriterHelper.appendAttribute(buffer, "v", binding.getExportName());
                    buffer.append("/>");
                }
                buffer.append("</bindings>");
            }
            buffer.append("</").append(element).append('>');
        }
    }
}
