package ch.dunes.gui.editor;

import javax.swing.text.Document;

/**
 * An interface for editors (or views).
 * It can be used instead of the validate() method of JComponent if one wants to
 * apply composition instead of having to define his own version
 * of the editor for the validation service.
 */
public interface InputValidationDelegate {

    /**
     * @return null if the input is valid otherwise an error message describing
     * the reason why the validation fails.
     */
    public String validateInput(String input);

    /**
     * Sets a validation error message on the given document.
     */
    public void setDocumentError(Document document, String error);

}
