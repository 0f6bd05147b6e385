package ch.dunes.model.dunes;

import ch.dunes.model.IObjectFactory;

import java.io.Serializable;
import java.nio.charset.StandardCharsets;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The content of an element, kept apart from the element so that it is read from the server only
 * when needed: an XML document, a script or raw bytes, depending on the element. It knows the id of
 * its element (the parent object) and the owner of the key its file was obfuscated with. The
 * signature approving the content is read from the server on demand.
 */
public class DunesObjectContent implements IContentApproval, IDunesObjectContent, Serializable {

    private static final long serialVersionUID = 1L;

    private static final Logger log = LoggerFactory.getLogger(DunesObjectContent.class);

    private String parentObjectId;
    private String xmlContent;
    private String script;
    private byte[] content;
    private String obfuscationOwner;

    /**
     * Transient and read on demand, so a deserialized content has no signature until
     * loadContentSignature.
     */
    private transient ContentSignature contentSignature;

    public DunesObjectContent(String parentObjectId) {
        this.parentObjectId = parentObjectId;
    }

    public String getParentObjectId() {
        return parentObjectId;
    }

    public void setParentObjectId(String parentObjectId) {
        this.parentObjectId = parentObjectId;
    }

    /** The parent object of a workflow content is its workflow. */
    public void setWorkflowId(String workflowId) {
        setParentObjectId(workflowId);
    }

    /** The parent object of a configuration element content is its element. */
    public void setConfigurationElementId(String configurationElementId) {
        setParentObjectId(configurationElementId);
    }

    public String getXmlContent() {
        return xmlContent;
    }

    public void setXmlContent(String xmlContent) {
        this.xmlContent = xmlContent;
    }

    public String getScript() {
        return script;
    }

    public void setScript(String script) {
        this.script = script;
    }

    public byte[] getContent() {
        return content;
    }

    public void setContent(byte[] content) {
        this.content = content;
    }

    public String getObfuscationOwner() {
        return obfuscationOwner;
    }

    public void setObfuscationOwner(String obfuscationOwner) {
        this.obfuscationOwner = obfuscationOwner;
    }

    /**
     * The signed data: the raw bytes when there are some, else the XML content, else the script,
     * in UTF-16 as a package file holds (and signs) element contents; an empty array for an empty
     * content.
     */
    public byte[] getDataToSign() {
        // Raw bytes win over any text. The array is returned as held, not as a copy.
        if (content != null) {
            return content;
        }
        String text = xmlContent != null ? xmlContent : script;
        // UTF_16 writes a byte-order mark first, so "ab" gives FE FF 00 61 00 62, 6 bytes. Another
        // charset would no longer match signatures already made.
        return text == null ? new byte[0] : text.getBytes(StandardCharsets.UTF_16);
    }

    public ContentSignature getContentSignature() {
        return contentSignature;
    }

    public boolean hasContentSignature() {
        // A signature read without bytes counts as none.
        return contentSignature != null && contentSignature.getSignature() != null;
    }

    /**
     * Reads the signature of the parent object from the factory, unless already read. A failure is
     * logged and leaves no signature.
     */
    public void loadContentSignature(IObjectFactory factory) {
        // Only a non-null result is kept. A failure or a null result leaves null, so the next call
        // reads again.
        if (contentSignature != null || parentObjectId == null || !(factory instanceof IDunesObjectFactory)) {
            return;
        }
        try {
            contentSignature = ((IDunesObjectFactory) factory).getContentSignature(parentObjectId);
        } catch (Exception e) {
            log.warn("Unable to read the content signature of " + parentObjectId + ": " + e.getMessage(), e);
        }
    }

    /** Drops the signature read, so that the next loadContentSignature reads it again. */
    public void invalidate() {
        contentSignature = null;
    }

    /**
     * Reads the content of an element from the element's factory; an element the server holds no
     * content for gets the given empty one. A failure is logged and gives null.
     */
    public static <C extends DunesObjectContent> C load(DunesObject owner, C empty) {
        // Without a factory that can read contents the result is null, not the empty content.
        if (!(owner.getFactory() instanceof IDunesObjectFactory)) {
            return null;
        }
        try {
            DunesObjectContent read = ((IDunesObjectFactory) owner.getFactory()).getDunesObjectContent(owner);
            // An unchecked cast, so a content of another class fails only where the caller uses it
            // as C.
            return read != null ? (C) read : empty;
        } catch (Exception e) {
            log.error("Unable to read the content of " + owner + ": " + e.getMessage(), e);
            // Null on failure, so callers must tell a failure (null) apart from no content (the
            // empty one).
            return null;
        }
    }

    /** A copy of this content (same parent object), without the signature. */
    public DunesObjectContent copy() {
        // The signature is left out because it signed this content and the copy may change.
        DunesObjectContent copy = new DunesObjectContent(parentObjectId);
        copy.xmlContent = xmlContent;
        copy.script = script;
        // The bytes are cloned so the copy can change without touching this content. The strings
        // are immutable and can be shared.
        copy.content = content == null ? null : content.clone();
        copy.obfuscationOwner = obfuscationOwner;
        return copy;
    }
}
