/*
 * Swing file-chooser filter that shows directories and files ending in .vsoconf. Static helpers
 * supply the chooser's extension patterns, their labels, the open-dialog title and the description
 * text that getDescription also returns.
 */
package ch.dunes.vso.app.util;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * Used to filter the files before lopening a file using a file chooser.
 */
public class ConfigurationElementFileFilter extends FileFilter
{

	public static final String FILE_EXTENSION = "vsoconf";

	@Override
	public boolean accept(File f) {
		// Directories always pass so the user can still browse into folders.
		if (f.isDirectory()) {
		    return true;
		}
		// The suffix test is case-sensitive, so a file named a.VSOCONF is hidden.
		if (f.getName().endsWith(".vsoconf")) {
		    return true;
		}
		return false;
	}

	static public String[] getExtensions() {
		return new String[] { "*.vsoconf", "*" };
	}

	static public String[] getExtensionsDescription() {
		return new String[] {
			_getDescription() + " (**." + FILE_EXTENSION + ") ",
			"All (*.*)" };
	}

 	static public String getOpenTitle() {
		return "Open Configuration Element";
	}

	public static String _getDescription() {
		return "Configuration Element files";
	}

	public String getDescription() {
		return _getDescription();
	}

	public static String getUserHomePath() {
		return null;
	}

}
