/*
 * Checked exception that execute throws to report, with a message, that a quick fix failed.
 */
package ch.dunes.gui.workflow.validate;

public class QuickFixException extends Exception {

    private static final long serialVersionUID = 1L;

    public QuickFixException(String message) {
        super(message);
    }
}
