package ch.dunes.model.dunes;

import ch.dunes.model.URIGenerator;
import ch.dunes.model.type.ConvertorContext;
import ch.dunes.util.URI;

import java.io.UnsupportedEncodingException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A policy item watching an inventory object of a plug-in type. A policy holds the object's URI
 * (a template only the type, the object being chosen when the template is applied); the object
 * is read from the URI when first needed.
 */
public class PolicyItemObject extends PolicyItem {

    private static final long serialVersionUID = 1L;

    private static final Logger log = LoggerFactory.getLogger(PolicyItemObject.class);

    /** 0 for any object, else the kind chosen in the template editor */
    private int type;
    private String sdkType;
    private URI uri;

    /**
     * Transient: rebuilt from the URI when first needed after deserialisation.
     */
    private transient Object object;

    public PolicyItemObject(String tag, URI uri) {
        super(tag);
        this.uri = uri;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /** The plug-in type of the watched object. */
    public String getSdkType() {
        return sdkType;
    }

    public void setSdkType(String sdkType) {
        this.sdkType = sdkType;
    }

    public URI getUri() {
        return uri;
    }

    public void setUri(URI uri) {
        this.uri = uri;
        // Drops the cached object so that getObject reads the new URI.
        object = null;
    }

    /** The watched object, null when not set or not found. */
    public Object getObject() {
        // A read needs a URI and a policy with a factory. A failed read returns null, and the next
        // call tries again.
        if (object == null && uri != null && getPolicyGeneric() != null && getPolicyGeneric().getFactory() != null) {
            try {
                object = URIGenerator.fromUri(uri, getPolicyGeneric().getFactory(), ConvertorContext.REMOTE_CONTEXT);
            } catch (Exception e) {
                log.warn("Unable to read the object of policy item " + getTag() + " (" + uri + "): " + e.getMessage(), e);
            }
        }
        return object;
    }

    public void setObject(Object object) throws UnsupportedEncodingException {
        this.object = object;
        // The URI follows the object. If toUri throws, the object is already set while the URI
        // keeps its old value.
        uri = object == null ? null : URIGenerator.toUri(object);
    }
}
