package ch.dunes.gui.jedit;

/**
 * Settings a text area starts with, plus the width of its margin (where breakpoints and the
 * debugged line are shown).
 */
public class TextAreaDefaults extends org.syntax.jedit.TextAreaDefaults {
	/** Width in pixels of the margin left of the text; 0 for none. */
	public int margingSize;

	/**
	 * @return new settings with the usual values, a document and key bindings of their own
	 */
	public static TextAreaDefaults getDefaults() {
		// The usual values are copied; document, input handler and styles are new each call, so
		// two areas share no text, bindings or colours.
		org.syntax.jedit.TextAreaDefaults usual = org.syntax.jedit.TextAreaDefaults.getDefaults();
		TextAreaDefaults defaults = new TextAreaDefaults();
		DefaultInputHandler inputHandler = new DefaultInputHandler();
		// A handler of its own, so bindings added to one area do not reach others.
		inputHandler.addDefaultKeyBindings();
		defaults.inputHandler = inputHandler;
		defaults.document = new SyntaxDocument();
		defaults.editable = usual.editable;
		defaults.caretVisible = usual.caretVisible;
		defaults.caretBlinks = usual.caretBlinks;
		defaults.electricScroll = usual.electricScroll;
		defaults.cols = usual.cols;
		defaults.rows = usual.rows;
		defaults.styles = SyntaxUtilities.getDefaultSyntaxStyles();
		defaults.caretColor = usual.caretColor;
		defaults.selectionColor = usual.selectionColor;
		defaults.lineHighlightColor = usual.lineHighlightColor;
		defaults.lineHighlight = usual.lineHighlight;
		defaults.bracketHighlightColor = usual.bracketHighlightColor;
		defaults.bracketHighlight = usual.bracketHighlight;
		defaults.eolMarkerColor = usual.eolMarkerColor;
		defaults.eolMarkers = usual.eolMarkers;
		// margingSize stays 0 unless the caller sets it, giving no margin.
		defaults.paintInvalid = usual.paintInvalid;
		return defaults;
	}
}
