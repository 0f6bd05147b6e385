/*
 * Reuses the secure string editor's password field but returns the typed characters wrapped in an
 * EncryptedString.
 */
package ch.dunes.gui.editor;

import ch.dunes.model.dunes.EncryptedString;

public class EncryptedStringEditor extends SecureStringEditor {

    public EncryptedStringEditor(String size) {
        super(size);
    }

    @Override
    public Object getEditorValue() {
        return new EncryptedString(new String(passwordField.getPassword()));
    }
}
