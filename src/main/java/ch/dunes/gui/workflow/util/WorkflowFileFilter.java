/*
 * File chooser filter passing directories and files ending in ".workflow". Its static helpers
 * supply matching pattern and label arrays plus a dialog title.
 */
package ch.dunes.gui.workflow.util;

import java.io.File;

import javax.swing.filechooser.FileFilter;

public class WorkflowFileFilter extends FileFilter 
{
	public final static String FILE_EXTENSION = "workflow";

	// Pass directories and files ending in .workflow (case sensitive)
  public boolean accept(File f) 
	{
		if(f.isDirectory())
		{
			return true;
		}
		if (f.getName().endsWith("."+FILE_EXTENSION))
		{
			return true;
		}
		return false;
	}	

	public static String[] getExtensions()
	{
		// Index-aligned with getExtensionsDescription: the workflow pattern first, then
		// everything.
		return new String[] {"*." + FILE_EXTENSION,"*"};
	}

	public static String[] getExtensionsDescription()
	{
		return new String[] { _getDescription() + " (**."+FILE_EXTENSION+") ", "All (*.*)"};
	}

	public static String getOpenTitle()
	{
		return "Open Workflow";
	}

	/**
	 * Static so the static label helpers and the instance getDescription return the same text.
	 */
	public static String _getDescription()
	{
		return "Workflow files";
	}

  public String getDescription()
  {
    return _getDescription();
  }

	/** No preset working path is provided; always returns null. */
	public static String getUserHomePath()
	{
		return null;
	}
}
