package ch.dunes.gui.jedit;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.Point;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JScrollBar;

import org.syntax.jedit.TextAreaPainter;

/**
 * The syntax highlighting text area with what this application adds to it: a margin left of the
 * text showing breakpoints and the line a debugger stopped at, a highlighted erroneous line,
 * completion of the word at the caret (Ctrl+Space, or after a '.'), a vertical scroll bar that can
 * stand on the left or follow another one. Lines given to these features count from 1.
 */
public class JEditTextArea extends org.syntax.jedit.JEditTextArea {
	private static final long serialVersionUID = 1L;
	private static final Color MARGIN_COLOR = new Color(0xEEEEEE);
	private static final Color DEBUGGED_LINE_COLOR = new Color(0xD8F0C8);
	private static final Color ERRONEOUS_LINE_COLOR = new Color(0xF8D0D0);

	private final int margin;
	private final List<BreakpointMarker> breakpoints = new ArrayList<BreakpointMarker>();
	/**
	 * -1 means none; painted lines count from 1 here, so neither -1 nor 0 ever matches one.
	 */
	private int debuggedLine = -1;
	private int erroneousLine = -1;
	private boolean debugMode;
	private boolean verticalScrollerLeft;
	private AutocompletionDelegate autocompletionDelegate;
	private boolean autocompletionEnabled = true;
	private AutocompletionFrame autocompletionFrame;

	public JEditTextArea() {
		this(TextAreaDefaults.getDefaults());
	}

	public JEditTextArea(TextAreaDefaults defaults) {
		super(defaults);
		margin = defaults.margingSize;
		// horizontalOffset always includes the margin, so the text starts right of it.
		horizontalOffset = margin;
		setLayout(new ScrollersLayout());
		// Marks paints the margin and the line bands, then hands over to the highlights after it.
		painter.addCustomHighlight(new Marks());
		painter.addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				// Clicks toggle breakpoints only in debug mode and only left of the margin.
				if (debugMode && e.getX() < margin) {
					int line = yToLine(e.getY());
					// A click below the last line gives no breakpoint; +1 turns the 0-based line
					// into the 1-based one of the markers.
					if (line < getLineCount()) {
						toggleBreakPoint(line + 1);
						// Listeners get the state after the toggle; toggleBreakPoint itself tells
						// nobody.
						fireBreakpointChange(line + 1, hasBreakpointAtLine(line + 1));
					}
				}
			}
		});
	}

	// ---------------------------------------------------------------- text

	/**
	 * Replaces the whole text; with resetMarks the breakpoints, the debugged and the erroneous
	 * lines go too.
	 */
	public void setText(String text, boolean resetMarks) {
		if (resetMarks) {
			// Without resetMarks, the marks keep their line numbers even when the new text has
			// other lines there.
			breakpoints.clear();
			debuggedLine = -1;
			erroneousLine = -1;
		}
		setText(text == null ? "" : text);
	}

	/**
	 * Replaces the text from start to end (offsets) and leaves the caret after it.
	 */
	public void replaceText(String text, int start, int end) {
		select(start, end);
		setSelectedText(text);
	}

	/**
	 * Replaces the selection with the text, or inserts it at the caret.
	 */
	public void setOrReplaceAtSelection(String text) {
		setSelectedText(text);
	}

	// ---------------------------------------------------------------- marks

	public void setDebugMode(boolean debugMode) {
		this.debugMode = debugMode;
		painter.repaint();
	}

	/** @param line the line the debugger stopped at, -1 for none */
	public void setDebuggedLine(int line) {
		debuggedLine = line;
		// Only a line within the text scrolls; scrollTo takes it 0-based. -1 just clears the mark.
		if (line > 0 && line <= getLineCount()) {
			scrollTo(line - 1, 0);
		}
		painter.repaint();
	}

	/** @param line the line with an error, -1 for none */
	public void setErroneousLine(int line) {
		erroneousLine = line;
		painter.repaint();
	}

	/** @param markers the breakpoints to show, null for none */
	public void setBreakpoints(BreakpointMarker[] markers) {
		// The markers are copied into the list, so later changes to the array are not seen; the
		// marker objects are shared.
		breakpoints.clear();
		if (markers != null) {
			for (BreakpointMarker marker : markers) {
				breakpoints.add(marker);
			}
		}
		painter.repaint();
	}

	public boolean hasBreakpointAtLine(int line) {
		return breakpointAt(line) != null;
	}

	private BreakpointMarker breakpointAt(int line) {
		// Linear search; with two markers on one line the first one counts.
		for (BreakpointMarker marker : breakpoints) {
			if (marker.getLine() == line) {
				return marker;
			}
		}
		return null;
	}

	/**
	 * Adds or removes the breakpoint of the line without telling the listeners (they are told of
	 * the user's clicks in the margin).
	 */
	public void toggleBreakPoint(int line) {
		BreakpointMarker marker = breakpointAt(line);
		if (marker != null) {
			breakpoints.remove(marker);
		} else {
			breakpoints.add(new BreakpointMarker(line));
		}
		painter.repaint();
	}

	public void addBreakpointListener(BreakpointListener listener) {
		// JComponent's listener list, kept apart from other listener kinds by the class key.
		listenerList.add(BreakpointListener.class, listener);
	}

	public void removeBreakpointListener(BreakpointListener listener) {
		listenerList.remove(BreakpointListener.class, listener);
	}

	private void fireBreakpointChange(int line, boolean set) {
		for (BreakpointListener listener : listenerList.getListeners(BreakpointListener.class)) {
			listener.setBreakpointAtLine(line, set);
		}
	}

	/**
	 * Paints the margin and, under the text, the debugged and erroneous lines.
	 */
	private class Marks implements TextAreaPainter.Highlight {
		private TextAreaPainter.Highlight next;

		public void init(org.syntax.jedit.JEditTextArea textArea, TextAreaPainter.Highlight next) {
			this.next = next;
		}

		public void paintHighlight(Graphics gfx, int line, int y) {
			FontMetrics fm = painter.getFontMetrics();
			int height = fm.getHeight();
			// y is shifted by leading and max descent, and the band spans one line height from
			// there.
			int top = y + fm.getLeading() + fm.getMaxDescent();
			// When the erroneous and debugged lines are the same, the error colour wins; the
			// debugged band shows only in debug mode.
			if (line + 1 == erroneousLine || (debugMode && line + 1 == debuggedLine)) {
				gfx.setColor(line + 1 == erroneousLine ? ERRONEOUS_LINE_COLOR : DEBUGGED_LINE_COLOR);
				gfx.fillRect(0, top, painter.getWidth(), height);
			}
			// Lines past the end of the text get no margin; a margin of 0 paints nothing here.
			if (margin > 0 && line < getLineCount()) {
				gfx.setColor(MARGIN_COLOR);
				gfx.fillRect(0, top, margin, height);
				BreakpointMarker marker = breakpointAt(line + 1);
				// The dot is 4 px smaller than the margin or line height, whichever is smaller:
				// margin 16, height 15 gives 11.
				int size = Math.min(margin, height) - 4;
				if (marker != null) {
					gfx.setColor(marker.getColor());
					gfx.fillOval((margin - size) / 2, top + (height - size) / 2, size, size);
				}
				if (debugMode && line + 1 == debuggedLine) {
					gfx.setColor(Color.BLACK);
					int mid = top + height / 2;
					// Right-pointing triangle from x 2 to margin - 2, size high, centred on the
					// line.
					gfx.fillPolygon(new int[] {2, margin - 2, 2}, new int[] {mid - size / 2, mid, mid + size / 2}, 3);
				}
			}
			// Chained so the highlights added after this one still paint.
			if (next != null) {
				next.paintHighlight(gfx, line, y);
			}
		}

		public String getToolTipText(MouseEvent evt) {
			return next == null ? null : next.getToolTipText(evt);
		}
	}

	// ---------------------------------------------------------------- scrolling

	/** The scroll bar value counts from the text's left edge, right of the margin. */
	@Override
	public void setHorizontalOffset(int horizontalOffset) {
		// A value h is stored as h + margin; with margin 20, h -30 is stored as -10, and
		// updateScrollBars shows margin - (-10) = 30.
		super.setHorizontalOffset(horizontalOffset + margin);
	}

	@Override
	public void updateScrollBars() {
		// Skipped while no line is visible, before the first layout.
		if (vertical != null && visibleLines != 0) {
			vertical.setValues(firstLine, visibleLines, 0, getLineCount());
			vertical.setUnitIncrement(2);
			vertical.setBlockIncrement(visibleLines);
		}
		int width = painter.getWidth();
		if (horizontal != null && width != 0) {
			// The horizontal range is always five painter widths, whatever the length of the
			// lines.
			horizontal.setValues(margin - horizontalOffset, width, 0, width * 5);
			horizontal.setUnitIncrement(painter.getFontMetrics().charWidth('w'));
			horizontal.setBlockIncrement(width / 2);
		}
	}

	/**
	 * Scrolls so that the offset of the line is visible, keeping electric scroll lines around it
	 * and the text right of the margin.
	 */
	@Override
	public boolean scrollTo(int line, int offset) {
		// Before layout, nothing is visible; only the first line is set, keeping electricScroll
		// lines above the target.
		if (visibleLines == 0) {
			setFirstLine(Math.max(0, line - electricScroll));
			return true;
		}
		int newFirstLine = firstLine;
		int newHorizontalOffset = horizontalOffset;
		if (line < firstLine + electricScroll) {
			newFirstLine = Math.max(0, line - electricScroll);
		} else if (line + electricScroll >= firstLine + visibleLines) {
			newFirstLine = Math.max(0, Math.min(line - visibleLines + electricScroll + 1, getLineCount() - visibleLines));
		}
		int x = _offsetToX(line, offset);
		int width = painter.getFontMetrics().charWidth('w');
		if (x < margin) {
			// Never more than margin, so the text's left edge is never dragged right of the
			// margin.
			newHorizontalOffset = Math.min(margin, horizontalOffset + margin - x + width + 5);
		} else if (x + width >= painter.getWidth()) {
			// Moves left until the character plus 5 px fits inside the painter.
			newHorizontalOffset = horizontalOffset + (painter.getWidth() - x) - width - 5;
		}
		return setOrigin(newFirstLine, newHorizontalOffset);
	}

	/**
	 * @return the y, in the parent of this area, of the top of the line (counted from 0), so that
	 *         a view holding two areas can join their lines
	 */
	public int lineToBaseY(int line) {
		// Lines above the first visible one give a y above the painter.
		return getY() + painter.getY() + (line - firstLine) * painter.getFontMetrics().getHeight();
	}

	public JScrollBar getVerticalScroller() {
		return vertical;
	}

	public JScrollBar getHorizontalScroller() {
		return horizontal;
	}

	/**
	 * @param position "lm" puts the vertical scroll bar left of the text, anything else right
	 */
	public void setVerticalScrollerPosition(String position) {
		// Only "lm" exactly, case sensitive, puts the bar on the left.
		verticalScrollerLeft = "lm".equals(position);
		revalidate();
	}

	/**
	 * Makes this area scroll to the first line that the other scroll bar shows.
	 */
	public void synchronizeVerticalScroller(final JScrollBar other) {
		other.addAdjustmentListener(new AdjustmentListener() {
			public void adjustmentValueChanged(AdjustmentEvent e) {
				// The other bar's value is taken as a line number and clamped to 0 .. line count -
				// 1.
				setFirstLine(Math.max(0, Math.min(e.getValue(), getLineCount() - 1)));
			}
		});
	}

	/** Lays out the text, the vertical scroll bar on its side and the horizontal one below. */
	private class ScrollersLayout implements LayoutManager {
		public void addLayoutComponent(String name, Component comp) {
		}

		public void removeLayoutComponent(Component comp) {
		}

		public Dimension preferredLayoutSize(Container parent) {
			return size(painter.getPreferredSize());
		}

		public Dimension minimumLayoutSize(Container parent) {
			return size(painter.getMinimumSize());
		}

		private Dimension size(Dimension text) {
			Insets insets = getInsets();
			return new Dimension(text.width + vertical.getPreferredSize().width + insets.left + insets.right,
					text.height + horizontal.getPreferredSize().height + insets.top + insets.bottom);
		}

		public void layoutContainer(Container parent) {
			Insets insets = getInsets();
			int barWidth = vertical.getPreferredSize().width;
			int barHeight = horizontal.getPreferredSize().height;
			// Both bars always take their preferred space; the painter gets the rest.
			int width = getWidth() - insets.left - insets.right - barWidth;
			int height = getHeight() - insets.top - insets.bottom - barHeight;
			int textX = insets.left + (verticalScrollerLeft ? barWidth : 0);
			painter.setBounds(textX, insets.top, width, height);
			vertical.setBounds(verticalScrollerLeft ? insets.left : textX + width, insets.top, barWidth, height);
			horizontal.setBounds(textX, insets.top + height, width, barHeight);
		}
	}

	// ---------------------------------------------------------------- completion

	public void setAutocompletionDelegate(AutocompletionDelegate delegate) {
		autocompletionDelegate = delegate;
	}

	public void setAutocompletionEnabled(boolean enabled) {
		autocompletionEnabled = enabled;
	}

	@Override
	public void processKeyEvent(KeyEvent evt) {
		// Checked once, so the same answer applies before and after the key is handled.
		boolean complete = autocompletionEnabled && autocompletionDelegate != null && isEditable();
		if (complete && evt.getID() == KeyEvent.KEY_PRESSED && evt.getKeyCode() == KeyEvent.VK_SPACE && evt.isControlDown()) {
			// Consumed and not passed on, so Ctrl+Space never types a space.
			evt.consume();
			showAutocompletion();
			return;
		}
		super.processKeyEvent(evt);
		// Handled after super, so the '.' is already in the text: "System." gives an empty word
		// and the context "System.".
		if (complete && evt.getID() == KeyEvent.KEY_TYPED && evt.getKeyChar() == '.') {
			showAutocompletion();
		}
	}

	/**
	 * Opens the completion of the word before the caret, in the context of the expression that
	 * leads to it ("System." or "System.getModule(" ; empty for a word on its own).
	 */
	private void showAutocompletion() {
		CompletionToken token = getCompletionToken();
		int line = getCaretLine();
		Point location = new Point(offsetToX(line, token.startPosition - getLineStartOffset(line)),
				lineToY(line) + 2 * painter.getFontMetrics().getHeight());
		location.translate(painter.getX(), painter.getY());
		if (autocompletionFrame == null) {
			// The frame is created once and reused; the delegate is set each time since it may
			// have changed.
			autocompletionFrame = new AutocompletionFrame(this);
		}
		autocompletionFrame.setDelegate(autocompletionDelegate);
		autocompletionFrame.showFrom(location, token);
	}

	/**
	 * @return the word before the caret (its range and text) and the expression before it
	 */
	CompletionToken getCompletionToken() {
		int caret = getCaretPosition();
		int lineStart = getLineStartOffset(getCaretLine());
		// Only the caret line is read, so the context never spans lines.
		String before = getText(lineStart, caret - lineStart);
		int wordStart = before.length();
		while (wordStart > 0 && Character.isJavaIdentifierPart(before.charAt(wordStart - 1))) {
			wordStart--;
		}
		int contextStart = wordStart;
		// Only one '.' or '(' before the word is allowed: "x = System.getMo" gives word "getMo"
		// and context "System."; "list[0].siz" gives context "list[0].".
		if (contextStart > 0 && (before.charAt(contextStart - 1) == '.' || before.charAt(contextStart - 1) == '(')) {
			contextStart--;
			while (contextStart > 0 && isContextChar(before.charAt(contextStart - 1))) {
				contextStart--;
			}
		}
		CompletionToken token = new CompletionToken();
		// startPosition is a document offset; endPosition is always the caret.
		token.startPosition = lineStart + wordStart;
		token.endPosition = caret;
		token.entered = before.substring(wordStart);
		token.context = before.substring(contextStart, wordStart);
		return token;
	}

	private static boolean isContextChar(char c) {
		return Character.isJavaIdentifierPart(c) || c == '.' || c == '[' || c == ']';
	}
}
