package ch.dunes.model.dunes;

/**
 * The reaction to an event that triggers at once (as opposed to a gauge).
 */
public class PolicyTriggerEventDescriptor extends PolicyEventDescriptor {

    private static final long serialVersionUID = 1L;

    /**
     * Only passes the name on; this class adds no state of its own.
     */
    public PolicyTriggerEventDescriptor(String name) {
        super(name);
    }
}
