package ch.dunes.gui.jedit;

/**
 * A run of characters of one kind in a line (the token ids and list come from the served
 * syntax package).
 */
public class Token extends org.syntax.jedit.tokenmarker.Token {

	public Token(int length, byte id) {
		// The length counts characters of the line; the id is one of the library's token ids.
		super(length, id);
	}
}
