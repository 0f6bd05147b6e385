package ch.dunes.model.dunes;

import ch.dunes.model.workflow.BindingElement;
import ch.dunes.model.workflow.IWorkflowFactory;
import ch.dunes.model.workflow.Workflow;

import java.io.Serializable;
import java.util.Collection;
import java.util.Vector;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * What a policy does when an event occurs: it runs a script, or starts a workflow whose inputs are
 * bound (bindings) to the policy's variables.
 */
public class PolicyEventDescriptor implements Serializable {

    private static final long serialVersionUID = 1L;

    private static final Logger log = LoggerFactory.getLogger(PolicyEventDescriptor.class);

    private final String name;
    private String script;
    private String workflowId;
    private Vector<BindingElement> bindings;
    private IPolicyEventHolder policyEventHolder;

    /**
     * Transient: after deserialisation it is null and is read again from workflowId.
     */
    private transient Workflow workflow;

    public PolicyEventDescriptor(String name) {
        this.name = name;
    }

    /** The event reacted to (OnInit, OnExecute, an event of the item's plug-in type...). */
    public String getName() {
        return name;
    }

    public String getScript() {
        return script;
    }

    public void setScript(String script) {
        this.script = script;
    }

    public String getWorkflowId() {
        return workflowId;
    }

    public void setWorkflowId(String workflowId) {
        this.workflowId = workflowId;
        // Drops the cached workflow so that the next getWorkflow reads the new id.
        workflow = null;
    }

    /** The workflow started, read from the policy's factory; null when none or not found. */
    public Workflow getWorkflow() {
        // Read once and cached. A failed or empty read leaves it null, and the next call tries
        // again.
        if (workflow == null && workflowId != null && getPolicyGeneric() != null
                && getPolicyGeneric().getFactory() instanceof IWorkflowFactory) {
            try {
                workflow = ((IWorkflowFactory) getPolicyGeneric().getFactory()).getWorkflowForId(workflowId);
            } catch (Exception e) {
                log.warn("Unable to read workflow " + workflowId + ": " + e.getMessage(), e);
            }
        }
        return workflow;
    }

    public void setWorkflow(Workflow workflow) {
        this.workflow = workflow;
        // Keeps workflowId in step with the workflow. A null workflow clears the id.
        workflowId = workflow == null ? null : workflow.getId();
    }

    /** The bindings of the workflow's inputs; null without workflow. */
    public Collection<BindingElement> getBindings() {
        return bindings;
    }

    public void setBindings(Collection<BindingElement> bindings) {
        // A Vector copy is kept, so later changes to the given collection are not seen here.
        this.bindings = bindings == null ? null : new Vector<BindingElement>(bindings);
    }

    public IPolicyEventHolder getPolicyEventHolder() {
        return policyEventHolder;
    }

    /**
     * Package-private: addEvent of a policy or an item sets it, so the holder and its event list
     * agree.
     */
    void setPolicyEventHolder(IPolicyEventHolder holder) {
        policyEventHolder = holder;
    }

    /** The policy (or template) this event belongs to. */
    public PolicyGeneric getPolicyGeneric() {
        // An item's event reaches its policy through the item. With no holder set, this returns
        // null.
        if (policyEventHolder instanceof PolicyItem) {
            return ((PolicyItem) policyEventHolder).getPolicyGeneric();
        }
        return (PolicyGeneric) policyEventHolder;
    }

    static PolicyEventDescriptor findByName(Collection<PolicyEventDescriptor> events, String name) {
        for (PolicyEventDescriptor event : events) {
            // Exact, case-sensitive match. The first event with the name is returned.
            if (event.getName().equals(name)) {
                return event;
            }
        }
        return null;
    }
}
