/*
 * Checks the line blocks TextDiff finds, each written as oldLine+oldLength>newLine+newLength with
 * zero-based lines.
 */
package ch.dunes.vso.script.editor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ch.dunes.vso.script.editor.TextDiff.Element;

import java.util.List;

import org.junit.jupiter.api.Test;

class TextDiffTest {

	private static String blocks(List<Element> changes) {
		StringBuilder text = new StringBuilder();
		for (Element e : changes) {
			text.append(e.oldLine).append('+').append(e.oldLenght).append('>').append(e.newLine).append('+').append(e.newLength).append(' ');
		}
		return text.toString().trim();
	}

	@Test
	void findsChangedInsertedAndRemovedBlocks() throws Exception {
		TextDiff diff = new TextDiff();
		assertTrue(diff.doDiffString("a\nb\nc", "a\nb\nc").isEmpty());
		// b changed to B, d inserted after c, f removed
		assertEquals("1+1>1+1 3+0>3+1 4+1>5+0", blocks(diff.doDiffString("a\nb\nc\ne\nf", "a\nB\nc\nd\ne")));
		// A null old text acts as empty, so both new lines are inserted at 0.
		assertEquals("0+0>0+2", blocks(diff.doDiffString(null, "x\ny")));
	}
}
