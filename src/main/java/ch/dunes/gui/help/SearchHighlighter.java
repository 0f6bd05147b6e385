package ch.dunes.gui.help;

import java.awt.Color;

import javax.swing.text.DefaultHighlighter;

/**
 * Paints the matches of a help search; the help panel removes the highlights of this painter
 * only.
 */
public class SearchHighlighter extends DefaultHighlighter.DefaultHighlightPainter {
	/**
	 * One shared painter, so the panel can tell its own highlights from others by comparing the
	 * painter.
	 */
	private static final SearchHighlighter DEFAULT = new SearchHighlighter(new Color(255, 230, 100));

	public SearchHighlighter(Color color) {
		super(color);
	}

	public static SearchHighlighter getDefault() {
		return DEFAULT;
	}
}
