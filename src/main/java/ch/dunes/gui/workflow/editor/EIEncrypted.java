package ch.dunes.gui.workflow.editor;

/**
 * Empty panel shown for encrypted content.
 */
public class EIEncrypted extends EIEmpty {
    private static final long serialVersionUID = 1L;

    /**
     * Same empty layout, only the message differs.
     */
    protected String getText() {
        return getResourceString("ENCRYPTED_EDITOR");
    }
}
