package ch.dunes.model.dunes;

import java.io.Serializable;

/**
 * The signature of an element's content and the X.500 name of the certificate owner who signed.
 */
public class ContentSignature implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Final, so a signature stays bound to the element it was created for.
     */
    private final String dunesObjectId;
    /**
     * The array is held as given, not copied, so changing it afterwards changes the signature.
     */
    private byte[] signature;
    /**
     * The X.500 name of the signer's certificate. It is null until set.
     */
    private String signatureOwner;

    /**
     * @param dunesObjectId id of the signed element (null for a signature not yet bound)
     */
    public ContentSignature(String dunesObjectId) {
        this.dunesObjectId = dunesObjectId;
    }

    public String getDunesObjectId() {
        return dunesObjectId;
    }

    public byte[] getSignature() {
        return signature;
    }

    public void setSignature(byte[] signature) {
        this.signature = signature;
    }

    public String getSignatureOwner() {
        return signatureOwner;
    }

    public void setSignatureOwner(String signatureOwner) {
        this.signatureOwner = signatureOwner;
    }
}
