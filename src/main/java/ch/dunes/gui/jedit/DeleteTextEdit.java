/*
 * Undoable record of text removed from a Document at an offset. Undo puts the string back and redo
 * removes it again, so the offset and content must match the document at each step.
 */
package ch.dunes.gui.jedit;

import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

public class DeleteTextEdit extends AbstractUndoableEdit {
    private Document document_;
    private int index_;
    private String content_;
    
    public DeleteTextEdit(Document document, String content, int index) {
        super();
        document_ = document;
        content_ = content;
        index_ = index;
    }
    
    
    /**
     * Fails with CannotUndoException when index_ is outside the document, such as past its end.
     */
    public void undo() throws CannotUndoException {

        try {
            document_.insertString(index_, content_, null);
        }
        catch (BadLocationException e) {
            throw new CannotUndoException();
        }
    }


    /**
     * Removes exactly content_.length() characters at index_; a BadLocationException becomes
     * CannotRedoException.
     */
    public void redo() throws CannotRedoException {

        try {
            document_.remove(index_, content_.length());
        }
        catch (BadLocationException e) {
            throw new CannotRedoException();
        }
    }


    public boolean canUndo() {
        return true;
    }

    public boolean canRedo() {
        return true;
    }


    public String getPresentationName() {
        return "Insert";
    }

}
