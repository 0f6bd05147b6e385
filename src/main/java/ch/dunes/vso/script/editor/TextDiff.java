package ch.dunes.vso.script.editor;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

/**
 * Line by line difference of two texts: the changes that turn the old text into the new one,
 * found from their longest common sequence of lines.
 */
public class TextDiff {

	/**
	 * A block of lines that differ: oldLenght lines from oldLine of the old text were replaced by
	 * newLength lines from newLine of the new text (lines count from 0; a length may be 0).
	 */
	public static class Element {
		public int oldLine;
		public int oldLenght;
		public int newLine;
		public int newLength;

		public Element(int oldLine, int oldLenght, int newLine, int newLength) {
			this.oldLine = oldLine;
			this.oldLenght = oldLenght;
			this.newLine = newLine;
			this.newLength = newLength;
		}

		@Override
		public String toString() {
			return "old " + oldLine + "+" + oldLenght + " -> new " + newLine + "+" + newLength;
		}
	}

	/**
	 * @return the changed blocks, in text order; empty for equal texts (null counts as empty)
	 */
	public List<Element> doDiffString(String oldText, String newText) throws IOException {
		String[] a = lines(oldText);
		String[] b = lines(newText);
		// common[i][j]: length of the longest common line sequence of a[i..] and b[j..]
		int[][] common = new int[a.length + 1][b.length + 1];
		// Filled from the end backwards so common[i + 1][..] and common[i][j + 1] are ready; the
		// extra zero row and column stand for the end of either text.
		for (int i = a.length - 1; i >= 0; i--) {
			for (int j = b.length - 1; j >= 0; j--) {
				common[i][j] = a[i].equals(b[j]) ? common[i + 1][j + 1] + 1 : Math.max(common[i + 1][j], common[i][j + 1]);
			}
		}
		List<Element> changes = new ArrayList<Element>();
		int i = 0;
		int j = 0;
		while (i < a.length || j < b.length) {
			if (i < a.length && j < b.length && a[i].equals(b[j])) {
				i++;
				j++;
				continue;
			}
			int startOld = i;
			int startNew = j;
			// Collects one block until the lines match again or both texts end.
			while ((i < a.length || j < b.length) && !(i < a.length && j < b.length && a[i].equals(b[j]))) {
				// An old line is dropped when that keeps at least as long a common sequence. Old
				// "a b c", new "a x c" gives one block: old 1+1 -> new 1+1.
				if (j == b.length || (i < a.length && common[i + 1][j] >= common[i][j + 1])) {
					i++;
				} else {
					j++;
				}
			}
			changes.add(new Element(startOld, i - startOld, startNew, j - startNew));
		}
		return changes;
	}

	private static String[] lines(String text) throws IOException {
		List<String> lines = new ArrayList<String>();
		if (text != null) {
			BufferedReader reader = new BufferedReader(new StringReader(text));
			// readLine splits at \n, \r or \r\n; a final line break adds no empty line.
			for (String line = reader.readLine(); line != null; line = reader.readLine()) {
				lines.add(line);
			}
		}
		return lines.toArray(new String[lines.size()]);
	}
}
