package ch.dunes.gui.editor;

import ch.dunes.model.type.TypeQualifierValue;

import java.awt.event.ActionListener;
import java.util.List;
import java.util.Map;

/**
 * Contract shared by all value editors that the factory creates; changes are reported through
 * action listeners.
 */
public interface Editor extends Inspector {
	/**
	 * Set the edition value (also declared by Inspector).
	 */
	public void setEditorValue(Object val);

	/**
	 * Send information on the expected format of the values to set
	 * @param tqv Qualifiers description
	 * @param ognlMap Values for OGNL qualifier
	 */
	public void setupEditor(List<TypeQualifierValue> tqv, Map<String, ?> ognlMap);

	/**
	 * Get the value from the editor.
	 * @return the edited object
	 */
	public Object getEditorValue();

	/**
	 * Method called when the edition is ended.
	 */
	public void endEdition();

	/**
	 * The number of clicks needed to start editing.
	 * @return an int specifying the number of clicks needed to start editing
	 */
	public int clickCount();
	
	public void setEditable(boolean editable);

	/**
	 * Add an action listener if the event editor can generate actions.
	 * @param l the action listener
	 */
	public void addActionListener(ActionListener l);

	/**
	 * Remove an action listener.
	 * @param l the action listener
	 */
	public void removeActionListener(ActionListener l);
	
    /**
     * Usually satisfied by the Swing component that implements the editor, which is how
     * createEditorForType names the result.
     */
    public void setName(String name);
    public String getName();

    public void initializeData();
    
    public void selectAll();
    
    public void setError(String error);
}
