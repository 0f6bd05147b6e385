package ch.dunes.model.dunes;

import ch.dunes.model.IVSOFactory;

/**
 * Describes who signed the content of an element.
 */
public class DunesObjectContentHolderHelper {

    private DunesObjectContentHolderHelper() {
    }

    /**
     * The X.500 name of the certificate owner who signed the content (its signature is read
     * from the factory when not yet), else the owner of the key the content was obfuscated with,
     * else "".
     */
    public static String getOwnerTitle(IVSOFactory factory, IContentApproval content) {
        if (content == null) {
            return "";
        }
        // The signature is loaded first so that an element whose signature was never read still
        // reports its signer.
        content.loadContentSignature(factory);
        ContentSignature signature = content.getContentSignature();
        if (signature != null && signature.getSignatureOwner() != null) {
            return signature.getSignatureOwner();
        }
        return content.getObfuscationOwner() != null ? content.getObfuscationOwner() : "";
    }
}
