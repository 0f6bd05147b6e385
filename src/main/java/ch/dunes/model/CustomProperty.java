package ch.dunes.model;

import ch.dunes.model.dunes.DunesObject;
import ch.dunes.model.type.ConvertorContext;
import ch.dunes.model.type.TypeConverter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A typed value attached under a key to an element or a plug-in object (the owner, known by its
 * type and id). The value is stored in its string form for its type.
 */
public class CustomProperty extends DunesObject {

    /**
     * Kept at 1L so serialized copies stay readable, since CustomProperty travels between client
     * and server.
     */
    private static final long serialVersionUID = 1L;

    private static final Logger log = LoggerFactory.getLogger(CustomProperty.class);

    public String key;
    private String contentType;
    private String contentString;
    private String refObjType;
    private String refObjId;

    /**
     * Transient, so a deserialized copy starts with both null. On first access they are rebuilt
     * from contentString, and from refObjType with refObjId.
     */
    private transient Object content;
    private transient Object owner;

    /**
     * @param refObjType type of the owner: a dunes object name, or "module:Type" for a plug-in object
     */
    public CustomProperty(String id, String key, String contentType, String contentString, String refObjType,
            String refObjId) {
        super(id);
        this.key = key;
        this.contentType = contentType;
        this.contentString = contentString;
        this.refObjType = refObjType;
        this.refObjId = refObjId;
    }

    @Override
    public String getDunesObjectName() {
        return "CustomProperty";
    }

    public String getKey() {
        return key;
    }

    public String getContentType() {
        return contentType;
    }

    public String getContentString() {
        return contentString;
    }

    /**
     * The value, converted from its string form when first asked (null when it cannot be).
     */
    public synchronized Object getContent() {
        // A failed conversion leaves content null, so every later call tries again and logs again.
        // A null contentString always gives null.
        if (content == null && contentString != null) {
            try {
                content = TypeConverter.getSharedConverter().toObject(contentType, contentString, getFactory(),
                        ConvertorContext.REMOTE_CONTEXT);
            } catch (Exception e) {
                log.warn("Unable to read the value of property " + key + ": " + e.getMessage(), e);
            }
        }
        return content;
    }

    /**
     * The element or plug-in object the property is attached to, read from the factory when first
     * asked (null when it cannot be found).
     */
    public synchronized Object getOwner() {
        // Without an IVSOFactory the owner stays null and nothing is looked up; a null factory
        // counts as none. A ":" in refObjType marks a plug-in type such as "module:Type", read
        // through findForId. Any other value is a dunes object name.
        if (owner == null && refObjId != null && getFactory() instanceof IVSOFactory) {
            IVSOFactory factory = (IVSOFactory) getFactory();
            try {
                owner = refObjType.indexOf(':') >= 0 ? factory.findForId(refObjType, refObjId, ConvertorContext.REMOTE_CONTEXT)
                        : factory.findDunesObjectForId(refObjType, refObjId);
            } catch (Exception e) {
                log.warn("Unable to read the owner " + refObjType + " " + refObjId + " of property " + key + ": "
                        + e.getMessage(), e);
            }
        }
        return owner;
    }

    @Override
    public synchronized void invalidate() {
        // Takes the same lock as the getters, so it waits for a load in progress; the next get
        // converts or looks up again.
        content = null;
        owner = null;
    }
}
