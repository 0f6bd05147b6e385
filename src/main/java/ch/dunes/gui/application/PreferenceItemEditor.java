package ch.dunes.gui.application;

/**
 * Interface for preference items.
 */
public interface PreferenceItemEditor {

	/**
	 * Get value as a string.
	 */
	public String getStringValue();
	
	/**
	 * Defines value as a string.
	 */
	public void setStringValue(String value);
	
	/**
	 * Toggle the editability of the component.
	 */
	public void setEditable(boolean editable);
	
}
