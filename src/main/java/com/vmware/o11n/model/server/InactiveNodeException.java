package com.vmware.o11n.model.server;

/**
 * Raised by a server node of a cluster that is not the active one: clients must connect to the
 * active node.
 */
public class InactiveNodeException extends Exception {

    /**
     * Kept fixed so that serialized instances stay readable after changes that keep the fields
     * compatible.
     */
    private static final long serialVersionUID = 1L;

    public InactiveNodeException(String message) {
        super(message);
    }
}
