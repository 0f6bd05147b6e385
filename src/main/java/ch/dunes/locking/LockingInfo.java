package ch.dunes.locking;

import java.io.Serializable;

/**
 * An edit lock held on an object: who holds it, how it is described to the others, and the URI
 * of the locked object.
 */
public class LockingInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Nothing is checked; any of the four values may be null.
     */
    private final String id;
    private final String owner;
    private final String description;
    private final String uri;

    public LockingInfo(String id, String owner, String description, String uri) {
        this.id = id;
        this.owner = owner;
        this.description = description;
        this.uri = uri;
    }

    /** id of the locked object */
    public String getId() {
        return id;
    }

    /**
     * The user holding the lock.
     */
    public String getOwner() {
        return owner;
    }

    public String getDescription() {
        return description;
    }

    public String getUri() {
        return uri;
    }
}
