package ch.dunes.model.dunes;

import ch.dunes.model.IObjectFactory;

/**
 * The content of an element (XML, script or bytes) with the signature that approves it. The
 * content knows the id of its element, and the owner of the key its file was obfuscated with.
 */
public interface IContentApproval {

    String getXmlContent();

    void setXmlContent(String xmlContent);

    String getScript();

    void setScript(String script);

    byte[] getContent();

    void setContent(byte[] content);

    /**
     * The bytes the signature is computed on.
     */
    byte[] getDataToSign();

    String getObfuscationOwner();

    void setObfuscationOwner(String obfuscationOwner);

    void setParentObjectId(String parentObjectId);

    void setWorkflowId(String workflowId);

    void setConfigurationElementId(String configurationElementId);

    /**
     * Reads the signature from the factory, unless already read.
     */
    void loadContentSignature(IObjectFactory factory);

    /**
     * Read this after loadContentSignature, as DunesObjectContentHolderHelper does. Until the
     * signature is loaded, this shows nothing read from the factory.
     */
    ContentSignature getContentSignature();

    boolean hasContentSignature();

    /**
     * Drops what was read from the factory (the signature).
     */
    void invalidate();
}
