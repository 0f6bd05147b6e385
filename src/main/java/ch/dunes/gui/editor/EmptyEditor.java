package ch.dunes.gui.editor;

import ch.dunes.model.type.TypeQualifierValue;

import java.awt.event.ActionListener;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * Editor used by default when no editor can be used.
 *
 * The editor is empty and non-editable. You cannot set a value in this editor.
 */
public class EmptyEditor extends javax.swing.JPanel implements Editor {

    /**
	 * SerialVersionUID.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Transparent, so the parent background shows through the blank area.
	 */
	public EmptyEditor() {
        super();
        setOpaque(false);
    }
    
    public void setEditorValue(Object val) {}

    public JComponent getComponent(
        boolean editableMode,
        boolean isSelected,
        boolean hasFocus) {
        // Returns the same panel whatever the flags, so callers that add it in several places
        // share one component.
        return this;
    }

    public void setupEditor(List<TypeQualifierValue> tqv, Map<String, ?> ognlMap) {}

    /**
     * Always null, so callers must accept a null value from this editor.
     */
    public Object getEditorValue() {
        return null;
    }

    public void endEdition() {}

    /**
     * Zero clicks; nothing here reacts to clicks.
     */
    public int clickCount() {
        return 0;
    }

    public void setEditable(boolean f) {}

    public void addActionListener(ActionListener l) {
        // do nothing
    }

    public void removeActionListener(ActionListener l) {
        // do nothing
    }

    public void setActionCommand(String val) {
        // do nothing
    }

    public void initializeData() {
        /* do nothing */
    }

    public void selectAll() {
        /* do nothing */
    }

    public void setError(String error) {

    }

}
