/*
 * Callback through which a presentation view obtains its factory client.
 */
package ch.dunes.gui.presentation.editor;

import ch.dunes.model.client.IVSOFactoryClient;

public interface PresentationViewDelegate {
	IVSOFactoryClient getFactory(PresentationView view);
}
