/*
 * Callbacks a visual view editor uses to apply a replaced parameter or bindable element, check
 * proposed names, and get the factory client.
 */
package ch.dunes.gui.workflow.editor;

import ch.dunes.model.IParameter;
import ch.dunes.model.client.IVSOFactoryClient;
import ch.dunes.model.workflow.Bindable;

public interface VisualViewEditorDelegate
{
	public void doUpdateParameter(IParameter oldParam, IParameter newParam);
	
	public void doUpdateBindableElement(Bindable oldElement, Bindable newParam);
	
	public boolean isBindableElementNameValid(Bindable param, String name); 

	public boolean isAttributeNameValid(IParameter param, String name); 
	
	public IVSOFactoryClient getFactory();
	
}
