package ch.dunes.model.dunes;

import ch.dunes.util.EncryptHelper;

import java.io.Serializable;

/**
 * A secret kept only in its encrypted form; its text is that form.
 */
public class EncryptedString implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Only the encrypted form is held. toString returns it, not the clear text.
     */
    private final String encrypted;

    /**
     * @param clear the secret, encrypted at once
     */
    public EncryptedString(String clear) {
        this.encrypted = EncryptHelper.encrypt(clear);
    }

    @Override
    public String toString() {
        return encrypted;
    }
}
