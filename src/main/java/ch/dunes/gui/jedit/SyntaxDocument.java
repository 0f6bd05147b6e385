package ch.dunes.gui.jedit;

/**
 * Document of the text area, tokenized by its token marker.
 */
public class SyntaxDocument extends org.syntax.jedit.SyntaxDocument {
	/**
	 * Fixed so a serialized document stays readable after changes to this class.
	 */
	private static final long serialVersionUID = 1L;
}
