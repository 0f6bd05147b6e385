/*
 * Supplies the factory that a qualifiers view hands to its cell editors.
 */
package ch.dunes.gui.presentation.editor;

import ch.dunes.model.client.IVSOFactoryClient;

public interface PresentationQualifiersViewDelegate {
	IVSOFactoryClient getFactory(PresentationQualifiersView view);
}
