package ch.dunes.vso.attributes.editor;

import ch.dunes.model.client.IVSOFactoryClient;
import ch.dunes.model.configuration.ConfigurationElement;

/**
 * Delegate of the cell editor.
 */
public interface AttributesCellDelegate 
{
	/**
	 * The returned factory is used only when useFactory() is true, and it is also used to look up
	 * linked configuration elements.
	 */
	public IVSOFactoryClient getFactory();
	
	public boolean useFactory();
	
	/**
	 *  Returns true if the view is in editable mode.
	 */
	public boolean isEditable();
	
	/**
	 * The key may be null when the linked element has no key to select.
	 */
	public void navigateConfigurationElement(ConfigurationElement elm, String key);
}
