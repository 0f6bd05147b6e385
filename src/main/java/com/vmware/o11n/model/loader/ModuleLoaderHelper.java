package com.vmware.o11n.model.loader;

import java.net.URI;
import java.util.Properties;

/**
 * Helpers on the metadata of loaded elements.
 */
public class ModuleLoaderHelper {

    /** metadata key of the file an element was loaded from */
    public static final String RESOURCE = "transient.resource";

    private ModuleLoaderHelper() {
    }

    /**
     * Records in the metadata of an element the file it is loaded from, so that the element is
     * dropped when the file is loaded again (see ModuleLoader.unregisterResource).
     */
    public static void mapElementToResource(Properties props, URI resource) {
        // Kept as URI text; unregisterResource compares strings, so the same URI form must be used
        // both ways.
        props.setProperty(RESOURCE, resource.toString());
    }
}
