/*
 * Swing file-chooser filter that shows directories and files ending in .zip, with static helpers
 * for the extension patterns, their display labels and the description text shared with
 * getDescription.
 */
package ch.dunes.vso.app.util;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * Used to filter the files before lopening a file using a file chooser.
 */
public class LocalizationResourceFileFilter extends FileFilter
{

	public static final String FILE_EXTENSION = "zip";

	@Override
	public boolean accept(File f) {
		if (f.isDirectory()) {
		    return true;
		}
		// The suffix match is case-sensitive, so a file named x.ZIP is not listed, while
		// directories above stay visible for navigation.
		if (f.getName().endsWith(".zip")) {
		    return true;
		}
		return false;
	}

	static public String[] getExtensions() {
		return new String[] { "*.zip", "*" };
	}

	static public String[] getExtensionsDescription() {
		return new String[] {
			_getDescription() + " (**." + FILE_EXTENSION + ") ",
			"All (*.*)" };
	}

	public static String _getDescription() {
		return "Localization Resource Files";
	}

	public String getDescription() {
		return _getDescription();
	}

	public static String getUserHomePath() {
		return null;
	}

}
