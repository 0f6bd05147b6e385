/*
 * Callbacks an AttributesView uses to get its factory and attributes, check attribute names and
 * navigate to a configuration element; most calls pass the view itself.
 */
package ch.dunes.vso.attributes.editor;

import ch.dunes.model.Attribute;
import ch.dunes.model.IParameter;
import ch.dunes.model.client.IVSOFactoryClient;
import ch.dunes.model.configuration.ConfigurationElement;

import java.util.List;

/**
 * Delegate of the Attributes view.
 */
public interface AttributesViewDelegate 
{
	public IVSOFactoryClient getFactory(AttributesView view);
	public List<? extends Attribute> getAttributes(AttributesView view);
	public boolean isAttributeNameValid(IParameter inputParameter,String name);
	public boolean navigateConfigurationElement(AttributesView view,ConfigurationElement elm, String key);
}
