package ch.dunes.model.client;

import ch.dunes.model.IModelObject;

/**
 * A change of a model object: the operation (ins: a child was inserted in the owner, ins-root: the
 * owner was inserted at the root, edit, del), the object and, for an insertion, the child.
 */
public class VSOFactoryChangeToken {

    /**
     * Immutable; the client makes one for each change it applies.
     */
    private final IModelObject owner;
    private final String operation;
    /**
     * Only an insertion whose message names a child has one; a deletion or root insertion never
     * does.
     */
    private final Object child;
    /**
     * The time carried by the server's message, not the time the client applied the change.
     */
    private final long timestamp;

    public VSOFactoryChangeToken(IModelObject owner, String operation, Object child, long timestamp) {
        this.owner = owner;
        this.operation = operation;
        this.child = child;
        this.timestamp = timestamp;
    }

    public IModelObject getOwner() {
        return owner;
    }

    public String getOperation() {
        return operation;
    }

    public Object getChild() {
        return child;
    }

    public long getTimestamp() {
        return timestamp;
    }
}
