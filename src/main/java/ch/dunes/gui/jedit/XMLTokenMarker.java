package ch.dunes.gui.jedit;

/**
 * Marks XML: tags, attributes, comments, entities.
 */
public class XMLTokenMarker extends LibraryTokenMarker {

	public XMLTokenMarker() {
		// All marking goes to the library's XML marker.
		super(new org.syntax.jedit.tokenmarker.XMLTokenMarker());
	}
}
