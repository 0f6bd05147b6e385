/*
 * Callback told when an attribute value has finished loading.
 */
package ch.dunes.vso.attributes.editor;

import ch.dunes.model.Attribute;

import java.util.EventListener;

public interface AttributeValueLoaderListener extends EventListener
{
	public void attributeLoaded(Attribute toLoad);
}
