package com.vmware.o11n.model.loader.export;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;

/**
 * File names for elements written to disk, and file reading.
 */
public class FileNameHelper {

	private FileNameHelper() {
	}

	/**
	 * Turns an element name into a file name: characters that are not allowed in file names on
	 * common file systems (/ \ : * ? " < > | and control characters) become '_', as does a
	 * leading dot; an empty name gives "_". For example "a/b: c" gives "a_b_ c".
	 */
	public static String toFilename(String name) {
		// A null, empty or whitespace-only name gives "_", so the result is never an empty file
		// name.
		if (name == null || name.trim().length() == 0) {
			return "_";
		}
		// Trimming comes first, so a dot after leading spaces counts as the leading dot: " .cfg"
		// gives "_cfg".
		StringBuilder result = new StringBuilder(name.trim());
		for (int i = 0; i < result.length(); i++) {
			char c = result.charAt(i);
			// Characters below ' ' are the control characters. A dot is replaced only at index 0,
			// so "a.b" stays as it is.
			if (c < ' ' || "/\\:*?\"<>|".indexOf(c) >= 0 || (i == 0 && c == '.')) {
				result.setCharAt(i, '_');
			}
		}
		return result.toString();
	}

	public static byte[] readFile(File file) throws IOException {
		return FileUtils.readFileToByteArray(file);
	}
}
