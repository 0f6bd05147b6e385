package ch.dunes.gui.jedit;

/**
 * Splits lines into tokens for the text area; subclasses mark one line in markTokensImpl.
 */
public abstract class TokenMarker extends org.syntax.jedit.tokenmarker.TokenMarker {
}
