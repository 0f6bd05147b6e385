/*
 * Supplies the presentation qualifier cell editor with the factory and whether to use it, the
 * edited presentation and element, the OGNL map, and editability.
 */
package ch.dunes.gui.presentation.editor;

import ch.dunes.model.client.IVSOFactoryClient;
import ch.dunes.model.presentation.Presentation;
import ch.dunes.model.presentation.PresentationElement;

import java.util.Map;

public interface PresentationQualifiersCellDelegate {

	public IVSOFactoryClient getFactory();
	public boolean useFactory();
	
	
	public PresentationElement getEditingPresentationElement();
	public Presentation getEditingPresentation();

	public Map<String, ?> getOgnlMap();


	public boolean isEditable();
}
