package ch.dunes.gui.editor;

import ch.dunes.model.IParameter;

public interface ParameterEditorDelegate
{
	/**
	 * Returns a string explaining the reason why this is not a valid parameter.
	 * @return	null if this is ok
	 */
	public String reasonForParameterNameValueNotValid(IParameter param, String versionnedName);
	
	/**
	 * is editable
	 */
	public boolean isEditable();	
	
	/**
	 * Checked by ParameterEditor to decide whether '-' is allowed in attribute names.
	 */
	public Object context();
}
