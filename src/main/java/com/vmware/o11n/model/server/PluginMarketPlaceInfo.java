package com.vmware.o11n.model.server;

import java.io.Serializable;

/**
 * The web page where more plug-ins can be found, as the server gives it for a locale: a
 * description, the text of the link and its URL.
 */
public class PluginMarketPlaceInfo implements Serializable {

    /**
     * Kept fixed so that serialized instances stay readable after compatible changes to the class.
     */
    private static final long serialVersionUID = 1L;

    /**
     * All fields are final and set only in the constructor, so an instance never changes after it
     * is built.
     */
    private final String description;
    private final String httpLinkName;
    private final String httpURL;

    public PluginMarketPlaceInfo(String description, String httpLinkName, String httpURL) {
        this.description = description;
        this.httpLinkName = httpLinkName;
        this.httpURL = httpURL;
    }

    public String getDescription() {
        return description;
    }

    public String getHttpLinkName() {
        return httpLinkName;
    }

    public String getHttpURL() {
        return httpURL;
    }
}
