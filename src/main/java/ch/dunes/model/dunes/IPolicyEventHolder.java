package ch.dunes.model.dunes;

/**
 * A part of a policy that reacts to events: the policy itself or one of its items.
 */
public interface IPolicyEventHolder {

    /**
     * Both shown holders remove only from their own events, not from their items.
     */
    void removeEvent(PolicyEventDescriptor event);
}
