package ch.dunes.gui.mime;

import java.awt.Image;

/**
 * Receives thumbnails produced by a MimeElementViewCreator.
 */
public interface MimeElementViewCreatorListener {

	/**
	 * Invoked when a thumbnail has been loaded for the mime element
	 * @param view the MimeElementViewCreator which created the view
	 * @param th the thumbnail image
	 */
	public void thumbnailCreated(MimeElementViewCreator view, Image th);
}
