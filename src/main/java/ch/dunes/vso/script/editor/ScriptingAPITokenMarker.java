package ch.dunes.vso.script.editor;

import ch.dunes.gui.jedit.LibraryTokenMarker;
import ch.dunes.gui.jedit.Token;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.syntax.jedit.KeywordMap;
import org.syntax.jedit.tokenmarker.CTokenMarker;

/**
 * Marks the scripts of actions and workflow items (JavaScript): the language keywords
 * (KEYWORD1), its literal values (LITERAL2), the names of the workflow's parameters and
 * attributes (KEYWORD2) and the root objects of the scripting API (KEYWORD3); comments, strings
 * and operators as in C.
 */
public class ScriptingAPITokenMarker extends LibraryTokenMarker {
	private static final List<String> KEYWORDS = Arrays.asList("break", "case", "catch", "continue", "default", "delete",
			"do", "else", "finally", "for", "function", "if", "in", "instanceof", "new", "return", "switch", "throw", "try",
			"typeof", "var", "void", "while", "with", "const", "let", "class", "enum", "export", "extends", "import",
			"super", "debugger", "yield");
	private static final List<String> LITERALS = Arrays.asList("true", "false", "null", "undefined", "this", "NaN",
			"Infinity");
	private static final List<String> API_OBJECTS = Arrays.asList("System", "Server");

	private List<String> extendedKeywords = Collections.emptyList();

	public ScriptingAPITokenMarker() {
		// Starts with no parameter or attribute names; setExtendedKeywords adds them.
		super(createMarker(Collections.<String> emptyList()));
	}

	/**
	 * @return the words a parameter or attribute may not be named after (compared ignoring case)
	 */
	public static List<String> getUsedKeywords() {
		// Names the script already gives a meaning to, so a binding with one of them would be
		// hidden by it.
		List<String> words = new ArrayList<String>(KEYWORDS);
		words.addAll(LITERALS);
		words.addAll(API_OBJECTS);
		return words;
	}

	public List<String> getExtendedKeywords() {
		return extendedKeywords;
	}

	/**
	 * @param keywords the names of the parameters and attributes the script can use
	 */
	public void setExtendedKeywords(List<String> keywords) {
		// Copied so later changes to the caller's list neither alter this list nor go unnoticed by
		// the marker.
		extendedKeywords = new ArrayList<String>(keywords);
		// The keyword map is fixed once the marker is built, so a new marker replaces the old one.
		setDelegate(createMarker(extendedKeywords));
	}

	private static CTokenMarker createMarker(List<String> extended) {
		// Case-sensitive: "True" is not marked as a literal.
		KeywordMap map = new KeywordMap(false);
		for (String word : extended) {
			// a binding not named yet has no word to mark
			if (word != null && word.length() > 0) {
				map.add(word, Token.KEYWORD2);
			}
		}
		for (String word : API_OBJECTS) {
			map.add(word, Token.KEYWORD3);
		}
		for (String word : LITERALS) {
			map.add(word, Token.LITERAL2);
		}
		for (String word : KEYWORDS) {
			map.add(word, Token.KEYWORD1);
		}
		// Not C++, so no preprocessor lines are marked.
		return new CTokenMarker(false, map);
	}
}
