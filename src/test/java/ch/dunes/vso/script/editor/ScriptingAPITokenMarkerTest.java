/*
 * Checks that the script editor's token marker splits one line so that each part gets its own
 * token id: a keyword, a name added as an extended keyword, null, the scripting API's System, a
 * string and a trailing comment.
 */
package ch.dunes.vso.script.editor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ch.dunes.gui.jedit.Token;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.text.Segment;

import org.junit.jupiter.api.Test;

class ScriptingAPITokenMarkerTest {

	/** "text:id" for each token of the line. */
	private static List<String> mark(ScriptingAPITokenMarker marker, String text) {
		marker.insertLines(0, 1);
		char[] chars = text.toCharArray();
		List<String> tokens = new ArrayList<String>();
		int offset = 0;
		// Tokens form a linked list ended by an END token. The offset sums their lengths to cut
		// each token's text from the line, and whitespace-only tokens are dropped after the trim.
		for (org.syntax.jedit.tokenmarker.Token t = marker.markTokens(new Segment(chars, 0, chars.length), 0); t.id != Token.END; t = t.next) {
			String part = text.substring(offset, offset + t.length).trim();
			if (!part.isEmpty()) {
				tokens.add(part + ":" + t.id);
			}
			offset += t.length;
		}
		return tokens;
	}

	@Test
	void marksKeywordsParametersApiStringsAndComments() {
		ScriptingAPITokenMarker marker = new ScriptingAPITokenMarker();
		// a binding not named yet gives an empty name, which marks nothing
		marker.setExtendedKeywords(Arrays.asList("", "vmName"));
		List<String> tokens = mark(marker, "if (vmName == null) System.log(\"none\"); // done");
		assertTrue(tokens.contains("if:" + Token.KEYWORD1), tokens.toString());
		assertTrue(tokens.contains("vmName:" + Token.KEYWORD2), tokens.toString());
		assertTrue(tokens.contains("null:" + Token.LITERAL2), tokens.toString());
		assertTrue(tokens.contains("System:" + Token.KEYWORD3), tokens.toString());
		assertTrue(tokens.contains("\"none\":" + Token.LITERAL1), tokens.toString());
		assertTrue(tokens.contains("// done:" + Token.COMMENT1), tokens.toString());
		// The list that was set comes back unchanged, empty name included.
		assertEquals(Arrays.asList("", "vmName"), marker.getExtendedKeywords());
		// getUsedKeywords is static, so it is shared by all markers.
		assertTrue(ScriptingAPITokenMarker.getUsedKeywords().containsAll(Arrays.asList("var", "true", "System")));
	}
}
