package com.vmware.o11n.model.server;

import java.io.Serializable;

/**
 * What a server tells about itself: its version, the id of the instance and the mode it runs in.
 */
public class ServerInfo implements Serializable {

    /**
     * Kept fixed so that serialized instances stay readable after compatible changes to the class.
     */
    private static final long serialVersionUID = 1L;

    /**
     * All fields are final and set only in the constructor, so an instance never changes.
     */
    private final String serverVersion;
    private final String instanceId;
    private final String mode;

    public ServerInfo(String serverVersion, String instanceId, String mode) {
        this.serverVersion = serverVersion;
        this.instanceId = instanceId;
        this.mode = mode;
    }

    public String getServerVersion() {
        return serverVersion;
    }

    public String getInstanceId() {
        return instanceId;
    }

    public String getMode() {
        return mode;
    }
}
