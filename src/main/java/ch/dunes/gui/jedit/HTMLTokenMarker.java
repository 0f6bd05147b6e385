package ch.dunes.gui.jedit;

/**
 * Marks HTML, with the JavaScript of its script elements.
 */
public class HTMLTokenMarker extends LibraryTokenMarker {

	public HTMLTokenMarker() {
		// All marking goes to the library's HTML marker.
		super(new org.syntax.jedit.tokenmarker.HTMLTokenMarker());
	}
}
