/*
 * Turns the XML of a policy document back into model objects, in one of two modes chosen before
 * each parse. In content mode (readPolicyContent) the SAX callbacks build attributes, events and
 * items and hand them to the given policy, with the attributes added only once the document ends.
 * In identity mode (load, used by the public loaders) the policy first sets and loads its own
 * content, then a pass here reads only the root's id, name, version and type and its direct
 * description. Per-parse state lives in fields, so an instance handles one document at a time.
 */
package ch.dunes.model.dunes.xml;

import ch.dunes.io.UnicodeHelper;
import ch.dunes.model.Attribute;
import ch.dunes.model.XmlModelReader;
import ch.dunes.model.dunes.PolicyEventDescriptor;
import ch.dunes.model.dunes.PolicyGaugeEventDescriptor;
import ch.dunes.model.dunes.PolicyGeneric;
import ch.dunes.model.dunes.PolicyItem;
import ch.dunes.model.dunes.PolicyItemObject;
import ch.dunes.model.dunes.PolicyItemSchedule;
import ch.dunes.model.dunes.PolicyTemplate;
import ch.dunes.model.dunes.PolicyTriggerEventDescriptor;
import ch.dunes.model.workflow.BindingElement;
import ch.dunes.util.RecurrencePattern;
import ch.dunes.util.URI;
import ch.dunes.util.xml.BasicXmlReader;
import ch.dunes.vso.app.util.PolicyFileManager;

import java.io.IOException;
import java.text.ParseException;
import java.util.Vector;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Reads the XML of a policy or policy template (see XmlPolicyContentWriter): either its content
 * into a policy's attributes, events and items (readPolicyContent, used by the policy itself), or a
 * whole template file: its identity and content.
 */
public class XmlPolicyContentReader extends BasicXmlReader implements XmlModelReader {

    private PolicyGeneric policy;
    /** only the identity is read (the content is parsed by the policy) */
    private boolean identityOnly;

    private XmlAttributeListHandler attributes;
    private PolicyItem currentItem;
    private PolicyEventDescriptor currentEvent;
    private StringBuilder text;
    /**
     * Nesting level, raised at each start and lowered after each end, so the root is 1 and its
     * direct children are 2.
     */
    private int depth;
    /**
     * Taken from the root element in both modes, and kept after the parse for the getters.
     */
    private String exportedId;
    private String exportedVersion;
    /** the document read is a policy */
    private boolean isPolicy;

    /** Parses the content of a policy into its (emptied) attributes, events and items. */
    public void readPolicyContent(PolicyGeneric policy, String xml) {
        this.policy = policy;
        identityOnly = false;
        parseWithContent(xml);
    }

    /**
     * Gives a policy the content of a whole document: its identity and its content.
     *
     * @throws IllegalArgumentException when the document is not a policy
     */
    public void loadPolicyFromContent(PolicyGeneric policy, String xml) {
        // The check runs after the load, so the policy already holds the document's content and
        // identity when the exception is thrown.
        load(policy, xml);
        if (hasError() || !isPolicy) {
            throw new IllegalArgumentException("Not a policy document");
        }
    }

    private void load(PolicyGeneric policy, String xml) {
        // The policy sets and loads its content before this reader's identity pass, and the fields
        // below are then set for that pass.
        policy.setXmlContent(xml);
        policy.loadContent();
        this.policy = policy;
        identityOnly = true;
        // Reset on each load, so that a result left by an earlier document cannot let a non-policy
        // document pass the check in loadPolicyFromContent.
        isPolicy = false;
        parseWithContent(xml);
    }

    /** Gives a policy the content of a policy file, as PolicyFileManager keeps it. */
    public void loadPolicyFromFile(PolicyGeneric policy, String path) throws IOException {
        PolicyFileManager file = new PolicyFileManager(path);
        file.readContent();
        loadPolicyFromContent(policy, file.getContentAsString());
    }

    /** A new template (not bound to a factory) with the identity and content of the document. */
    public PolicyTemplate readFromXml(String xml) {
        PolicyTemplate template = new PolicyTemplate((String) null);
        template.initPolicyContent();
        load(template, xml);
        return template;
    }

    public String getExportedId() {
        return exportedId;
    }

    public String getExportedVersion() {
        return exportedVersion;
    }

    @Override
    protected void preProcessDocument() throws SAXException {
        // A fresh handler for each parse, so that attributes of an earlier document never reach
        // this policy.
        attributes = new XmlAttributeListHandler();
        currentItem = null;
        currentEvent = null;
        text = null;
        depth = 0;
    }

    @Override
    protected void postProcessDocument() throws SAXException {
        // In identity mode the attribute handler is never fed start elements, and the content the
        // policy loaded itself is left as it is.
        if (!identityOnly) {
            for (Attribute attribute : attributes.getAttributes()) {
                policy.addAttributes(attribute);
            }
        }
    }

    @Override
    protected void processStartElement(String elm, Attributes att) throws SAXException {
        depth++;
        if (elm.equals("dunes-policy")) {
            // True only when dunes-policy is the root; a nested dunes-policy element sets it back
            // to false.
            isPolicy = depth == 1;
            exportedId = att.getValue("id");
            exportedVersion = att.getValue("version");
            if (identityOnly) {
                readIdentity(att);
            }
        } else if (identityOnly) {
            // Only a direct child of the root is the policy's own description; item descriptions
            // sit at depth 3 and are skipped.
            if (depth == 2 && elm.equals("description")) {
                text = new StringBuilder();
            }
        } else if (attributes.processStartElement(elm, att)) {
            // part of an attribute
        } else if (elm.equals("item-object")) {
            // Reached only when the attribute handler declined the element; the item stays current
            // until its end tag, so its description and events attach to it.
            PolicyItemObject item = new PolicyItemObject(att.getValue("tag"), toUri(att.getValue("uri")));
            // The type attribute must be present here and must be an integer.
            item.setType(Integer.parseInt(att.getValue("type")));
            item.setSdkType(att.getValue("sdk-type"));
            currentItem = item;
        } else if (elm.equals("item-schedule")) {
            try {
                currentItem = new PolicyItemSchedule(att.getValue("tag"),
                        new RecurrencePattern(att.getValue("pattern"), att.getValue("mode")));
            } catch (ParseException e) {
                throw new SAXException("Invalid schedule of policy item " + att.getValue("tag"), e);
            }
        } else if (elm.equals("trigger") || elm.equals("gauge")) {
            currentEvent = elm.equals("gauge") ? readGauge(att) : new PolicyTriggerEventDescriptor(att.getValue("name"));
            currentEvent.setWorkflowId(att.getValue("workflow-id"));
        } else if (elm.equals("bindings")) {
            // The list is replaced only when a bindings element is present; an event written with
            // null bindings has none, and it keeps the bindings its new descriptor starts with.
            currentEvent.setBindings(new Vector<BindingElement>());
        } else if (elm.equals("binding")) {
            currentEvent.getBindings().add(new BindingElement(att.getValue("n"), att.getValue("v"), att.getValue("t")));
        } else if (elm.equals("script") || elm.equals("description")) {
            // A description inside an att was claimed by the attribute handler above; this buffer
            // takes item descriptions and the root one, which the end handler does not use in this
            // mode.
            text = new StringBuilder();
        }
    }

    @Override
    protected void processEndElement(String elm) throws SAXException {
        if (identityOnly) {
            if (depth == 2 && elm.equals("description")) {
                policy.setDescription(text.toString());
            }
        } else if (attributes.processEndElement(elm)) {
            // part of an attribute
        } else if (elm.equals("item-object") || elm.equals("item-schedule")) {
            policy.addPolicyItem(currentItem);
            currentItem = null;
        } else if (elm.equals("trigger") || elm.equals("gauge")) {
            // Example: a trigger inside item-schedule is added to that schedule item, and one
            // directly under dunes-policy is added to the policy.
            if (currentItem != null) {
                currentItem.addEvent(currentEvent);
            } else {
                policy.addEvent(currentEvent);
            }
            currentEvent = null;
        } else if (elm.equals("script")) {
            try {
                // The writer stores scripts Unicode encoded (appendEncodedCDATA), so they are
                // decoded here; a decoding failure stops the parse as a SAXException.
                currentEvent.setScript(UnicodeHelper.decodeString(text.toString()));
            } catch (IOException e) {
                throw new SAXException("Invalid script of event " + currentEvent.getName(), e);
            }
        } else if (elm.equals("description") && currentItem != null) {
            // Only item descriptions are taken in content mode, because the root description
            // belongs to the identity.
            currentItem.setDescription(text.toString());
        }
        // Runs after every end element in both modes, so depth mirrors the starts and no buffer
        // outlives its element.
        text = null;
        depth--;
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        // Both buffers get each chunk, but at most one is open: an element the attribute handler
        // claims never opens this reader's buffer.
        attributes.characters(ch, start, length);
        if (text != null) {
            text.append(ch, start, length);
        }
    }

    private void readIdentity(Attributes att) {
        // A document without an id keeps the policy's current id, while the name is always
        // overwritten, with null when it is missing.
        if (att.getValue("id") != null) {
            policy.setId(att.getValue("id"));
        }
        policy.setName(att.getValue("name"));
        if (policy instanceof PolicyTemplate) {
            PolicyTemplate template = (PolicyTemplate) policy;
            template.setVersion(att.getValue("version"));
            if (att.getValue("type") != null) {
                template.setType(Integer.parseInt(att.getValue("type")));
            }
        }
    }

    private static PolicyGaugeEventDescriptor readGauge(Attributes att) {
        PolicyGaugeEventDescriptor gauge = new PolicyGaugeEventDescriptor(att.getValue("name"));
        gauge.setKey(att.getValue("key"));
        // Absent bounds stay null; present ones are parsed from the Double text the writer
        // produces.
        gauge.setMinValue(att.getValue("min") == null ? null : Double.valueOf(att.getValue("min")));
        gauge.setMaxValue(att.getValue("max") == null ? null : Double.valueOf(att.getValue("max")));
        return gauge;
    }

    private static URI toUri(String uri) throws SAXException {
        try {
            // A missing uri, as in a template written without objects, gives the item a null URI.
            return uri == null ? null : new URI(uri);
        } catch (Exception e) {
            throw new SAXException("Invalid object URI " + uri, e);
        }
    }
}
