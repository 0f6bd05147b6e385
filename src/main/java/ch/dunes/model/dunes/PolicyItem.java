/*
 * Holds a policy item's tag, description and events, and links both ways: adding an event makes
 * this item its holder, and PolicyGeneric.addPolicyItem sets the owning policy through the
 * package-private setter.
 */
package ch.dunes.model.dunes;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * An item watched by a policy, known by a tag unique in its policy, with the events it reacts to.
 */
public class PolicyItem implements IPolicyEventHolder, Serializable {

    private static final long serialVersionUID = 1L;

    private String tag;
    private String description;
    private final List<PolicyEventDescriptor> events = new ArrayList<PolicyEventDescriptor>();
    private PolicyGeneric policyGeneric;

    public PolicyItem(String tag) {
        this.tag = tag;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getDisplayName() {
        return tag;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Collection<PolicyEventDescriptor> getEvents() {
        return events;
    }

    public void addEvent(PolicyEventDescriptor event) {
        // The holder is set first so the event's getPolicyGeneric can reach the policy through
        // this item.
        event.setPolicyEventHolder(this);
        events.add(event);
    }

    public void removeEvent(PolicyEventDescriptor event) {
        events.remove(event);
    }

    /**
     * Returns the first event whose name matches exactly, or null when none does.
     */
    public PolicyEventDescriptor getEventForName(String name) {
        return PolicyEventDescriptor.findByName(events, name);
    }

    public PolicyGeneric getPolicyGeneric() {
        return policyGeneric;
    }

    void setPolicyGeneric(PolicyGeneric policyGeneric) {
        this.policyGeneric = policyGeneric;
    }

    /** Marks the policy holding this item as changed (or not). */
    public void setPolicyTouched(boolean touched) {
        // An item not yet added to a policy has none to mark, so the call then does nothing.
        if (policyGeneric != null) {
            policyGeneric.setTouched(touched);
        }
    }
}
