package ch.dunes.vso.app.util;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * A file filter for Action Policy Script.
 *
 */
public class ScriptModuleFileFilter extends FileFilter
{
	public static final String  FILE_EXTENSION= "action";

    /** Return true if this file should be shown in the directory pane,
     * false if it shouldn't.
     *
     * Directories and files ending with the action extension are shown.
     *
     * @see FileFilter#accept
     */
    @Override
	public boolean accept(File file)
	{
		if (file.isDirectory())
		{
			return true;
		}

		// Match is case-sensitive, so ".ACTION" files are hidden.
		if (file.getName().endsWith("."+FILE_EXTENSION)){
			return true;
		}

		return false;
    }

    public static String[] getExtensions() {
        // Patterns come paired by index with the descriptions from getExtensionsDescription.
        return new String [] {(new StringBuilder()).append("*.").append(FILE_EXTENSION).toString(),"*"};
    }

    public static String[] getExtensionsDescription() {
        return new String [] {(new StringBuilder()).append(_getDescription()).append(" (**.").append(FILE_EXTENSION).append(") ").toString(),"All (*.*)"};
    }

    public static String getOpenTitle(){
    	return "Open Policy Action";
    }
    
    public static String _getDescription() {
		return "Dunes Policies Action files";
    }

    //The description of this filter
    @Override
	public String getDescription() {
        return _getDescription();
    }

	/**
	 * Always returns null.
	 */
	public static String getUserHomePath()
	{
		return null;
	}
}
