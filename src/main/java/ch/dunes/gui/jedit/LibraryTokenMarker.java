package ch.dunes.gui.jedit;

import javax.swing.text.Segment;

/**
 * Token marker that hands every line to one of the served syntax package's markers.
 */
public abstract class LibraryTokenMarker extends TokenMarker {
	/**
	 * Not final: setDelegate replaces it.
	 */
	private org.syntax.jedit.tokenmarker.TokenMarker delegate;

	protected LibraryTokenMarker(org.syntax.jedit.tokenmarker.TokenMarker delegate) {
		this.delegate = delegate;
	}

	/**
	 * Marks the lines with another marker from now on; it takes over the line count.
	 */
	protected void setDelegate(org.syntax.jedit.tokenmarker.TokenMarker marker) {
		// The new marker gets as many lines as the old had, so line indexes from the document stay
		// in range; none of the old marker's line state carries over.
		marker.insertLines(0, delegate.getLineCount());
		delegate = marker;
	}

	@Override
	public org.syntax.jedit.tokenmarker.Token markTokens(Segment line, int lineIndex) {
		// The base marking is bypassed entirely, so markTokensImpl is never reached from here.
		return delegate.markTokens(line, lineIndex);
	}

	/** Never reached: markTokens asks the delegate. */
	@Override
	protected byte markTokensImpl(byte token, Segment line, int lineIndex) {
		throw new IllegalStateException("lines are marked by " + delegate.getClass().getName());
	}

	@Override
	public boolean supportsMultilineTokens() {
		return delegate.supportsMultilineTokens();
	}

	@Override
	public void insertLines(int index, int lines) {
		// Line changes go only to the delegate, which keeps the line count getLineCount reports.
		delegate.insertLines(index, lines);
	}

	@Override
	public void deleteLines(int index, int lines) {
		delegate.deleteLines(index, lines);
	}

	@Override
	public int getLineCount() {
		return delegate.getLineCount();
	}

	@Override
	public boolean isNextLineRequested() {
		return delegate.isNextLineRequested();
	}
}
