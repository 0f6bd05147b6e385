package ch.dunes.model.dunes;

import ch.dunes.model.Attribute;
import ch.dunes.model.IObjectFactory;
import ch.dunes.model.IParameter;
import ch.dunes.model.dunes.xml.XmlPolicyContentReader;
import ch.dunes.util.DunesServerException;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * What policies and policy templates share: a name, a description, and a content (XML) holding
 * the policy's attributes, its own events and its items with their events. The content is read
 * from the factory when first needed and parsed into those elements (loadContent);
 * savePolicyContent writes them back and stores them.
 */
public abstract class PolicyGeneric extends DunesObject implements IPolicyEventHolder, IDunesObjectContentHolder {

    private static final long serialVersionUID = 1L;

    private String name;
    public String description;

    /**
     * Transient, like the parsed lists: a deserialised policy reads its content again from the
     * factory.
     */
    private transient IContentApproval policyContent;
    private transient List<Attribute> attributes;
    private transient List<PolicyEventDescriptor> events;
    private transient List<PolicyItem> policyItems;
    private transient boolean touched;

    protected PolicyGeneric(String id) {
        super(id);
    }

    protected PolicyGeneric(IObjectFactory factory, String id) {
        super(factory, id);
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /** True when changed since read or saved. */
    public boolean isTouched() {
        return touched;
    }

    public void setTouched(boolean touched) {
        this.touched = touched;
    }

    // content

    public IContentApproval getPolicyContent() {
        // Without a factory nothing can be read, so the content stays null until
        // initPolicyContent.
        if (policyContent == null && getFactory() != null) {
            // Loaded once, then kept until invalidate or initPolicyContent replaces it.
            policyContent = DunesObjectContent.load(this, new DunesObjectContent(getId()));
        }
        return policyContent;
    }

    public IDunesObjectContent getDunesObjectContent() {
        return (IDunesObjectContent) getPolicyContent();
    }

    /** Starts an empty content, for a policy not read from the factory. */
    public void initPolicyContent() {
        policyContent = new DunesObjectContent(getId());
        // A null attributes list marks the elements as unparsed. Events and items are replaced on
        // the next parse.
        attributes = null;
    }

    /** Replaces the content; its elements are parsed from it when next needed. */
    public void setXmlContent(String xml) {
        getPolicyContent().setXmlContent(xml);
        // Only attributes signals the parsing state. checkContent parses again when it is null.
        attributes = null;
    }

    /** Parses the attributes, events and items from the content. */
    public void loadContent() {
        // All three lists are reset before reading, so the reader fills empty lists and keeps no
        // element twice.
        attributes = new ArrayList<Attribute>();
        events = new ArrayList<PolicyEventDescriptor>();
        policyItems = new ArrayList<PolicyItem>();
        IContentApproval content = getPolicyContent();
        // With no content or no XML, the three lists stay empty.
        if (content != null && content.getXmlContent() != null) {
            new XmlPolicyContentReader().readPolicyContent(this, content.getXmlContent());
        }
    }

    private void checkContent() {
        // Only attributes is tested. loadContent is the only place that sets it non-null, and it
        // sets events and items along with it.
        if (attributes == null) {
            loadContent();
        }
    }

    /** Writes the elements into the content and stores the policy with it. */
    public void savePolicyContent() throws RemoteException, DunesServerException {
        // Parses first, so content never opened is written back with its elements rather than
        // empty.
        checkContent();
        getPolicyContent().setXmlContent(writeContent());
        // The factory must be an IDunesObjectFactory for this cast.
        storeWithContent((IDunesObjectFactory) getFactory());
        // Cleared only after the store succeeds. A failing store leaves the policy marked changed.
        touched = false;
    }

    /** The XML of the content (attributes, events, items). */
    protected abstract String writeContent();

    protected abstract void storeWithContent(IDunesObjectFactory factory) throws RemoteException, DunesServerException;

    // elements

    public List<Attribute> getAttributes() {
        checkContent();
        return attributes;
    }

    public void addAttributes(Attribute attribute) {
        // Goes through getAttributes so the content is parsed before the attribute is added.
        getAttributes().add(attribute);
    }

    /** True when no other attribute than the original one has the name (case ignored). */
    public boolean checkDuplicateParameterName(IParameter original, String name) {
        for (Attribute attribute : getAttributes()) {
            // The original is skipped by identity, so keeping its own name passes. Attributes
            // without a name never clash.
            if (attribute != original && attribute.getName() != null && attribute.getName().equalsIgnoreCase(name)) {
                return false;
            }
        }
        return true;
    }

    /** The events of the policy itself (OnInit, OnExit). */
    public Collection<PolicyEventDescriptor> getEvents() {
        checkContent();
        return events;
    }

    public void addEvent(PolicyEventDescriptor event) {
        // The event learns its holder before being listed, so getPolicyGeneric works for it.
        event.setPolicyEventHolder(this);
        getEvents().add(event);
    }

    public void removeEvent(PolicyEventDescriptor event) {
        getEvents().remove(event);
    }

    public PolicyEventDescriptor getEventForName(String name) {
        return PolicyEventDescriptor.findByName(getEvents(), name);
    }

    public List<PolicyItem> getPolicyItems() {
        checkContent();
        return policyItems;
    }

    public void addPolicyItem(PolicyItem item) {
        item.setPolicyGeneric(this);
        getPolicyItems().add(item);
    }

    public void removePolicyItem(PolicyItem item) {
        getPolicyItems().remove(item);
    }

    /** Drops the content and its parsed elements, to read them again. */
    @Override
    public void invalidate() {
        // events and policyItems are left as they are. The null attributes makes the next access
        // parse them afresh.
        policyContent = null;
        attributes = null;
        touched = false;
    }
}
