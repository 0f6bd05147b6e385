/*
 * File-chooser filter that lists directories and files ending in .policy, with static helpers
 * giving the extension patterns, their labels, the open-dialog title and the description used by
 * getDescription.
 */
package ch.dunes.vso.app.util;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * Used to filter the files before lopening a file using a file chooser.
 */
public class PolicyTemplateFileFilter extends FileFilter
{

	public static final String FILE_EXTENSION = "policy";

	@Override
	public boolean accept(File f) {
		if (f.isDirectory()) {
		    return true;
		}
		// The match is case-sensitive, so a.POLICY is not shown; directories pass above so folders
		// remain browsable.
		if (f.getName().endsWith(".policy")) {
		    return true;
		}
		return false;
	}

	/**
	 * Patterns pair by index with getExtensionsDescription: the .policy pattern first, then the
	 * catch-all for all files.
	 */
	static public String[] getExtensions() {
		return new String[] { "*.policy", "*" };
	}

	static public String[] getExtensionsDescription() {
		return new String[] {
			_getDescription() + " (**." + FILE_EXTENSION + ") ",
			"All (*.*)" };
	}

 	static public String getOpenTitle() {
		return "Open Policy Template";
	}

	public static String _getDescription() {
		return "Policy Template files";
	}

	public String getDescription() {
		return _getDescription();
	}

	public static String getUserHomePath() {
		return null;
	}

}
