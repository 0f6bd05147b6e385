/*
 * A file chooser that reports its selection to registered listeners. Both setSelectedFile and each
 * key release in the file-name field fire a FileSelectionEvent carrying getSelectedFile, which
 * joins the current directory with the typed name. The key listener is attached only on the first
 * setDialogType call made while the UI is a DunesFileChooserUI, so typing sends no events before
 * that call.
 */
package ch.dunes.gui;

import ch.dunes.gui.event.FileSelectionEvent;
import ch.dunes.gui.event.FileSelectionListener;
import ch.dunes.gui.plaf.DunesFileChooserUI;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.File;
import java.util.Vector;

import javax.swing.JFileChooser;
import javax.swing.JTextField;
import javax.swing.plaf.basic.BasicFileChooserUI;

public class DunesFileChooser extends JFileChooser implements KeyListener
{
	/**
	 * Listeners are called in the order they were added; one added twice is notified twice, and
	 * remove drops one occurrence.
	 */
	protected Vector fileSelectionListeners = new Vector();
	
	public void addFileSelectionListener(FileSelectionListener listener)
	{
		fileSelectionListeners.add(listener);
	}
	
	public void removeFileSelectionListener(FileSelectionListener listener)
	{
		fileSelectionListeners.remove(listener);
	}
	
	protected void notifyFileSelectionListeners(FileSelectionEvent event)
	{
		for (int i = 0; i < fileSelectionListeners.size(); i++)
		{
			FileSelectionListener listener = (FileSelectionListener)fileSelectionListeners.get(i);
			listener.fileSelected(event);
		}
	}
	
	public void addFileSelectListener(FileSelectionListener listener)
	{
		fileSelectionListeners.add(listener);
	}
	
	public void setSelectedFile(File file)
	{
		super.setSelectedFile(file);

		// The event carries the rebuilt file, not necessarily the argument: for directory /tmp and
		// typed name a.txt it holds /tmp/a.txt, and it is null when the field is empty.
		FileSelectionEvent event = new FileSelectionEvent(getSelectedFile());
		notifyFileSelectionListeners(event);
	}

	// Builds the file from the current directory and the file name currently typed in the textfield.
	public File getSelectedFile()
	{
		File selectedFile = null;
		
		File directory = getCurrentDirectory();
		if (directory != null)
		{
			// Requires a BasicFileChooserUI; any other UI fails this cast.
			String fileName = ((BasicFileChooserUI)getUI()).getFileName();
			// With no typed name there is no selected file.
			if ((fileName != null) && (fileName.length() > 0))
			{
				selectedFile = new File(directory.getPath() + "/" + fileName);
			}
		}
		return selectedFile;
	}
	
	/**
	 * Keeps later setDialogType calls from adding this listener again, which would fire duplicate
	 * events per key release.
	 */
	private boolean keyListenerAssigned = false;
	
	public void setDialogType(int dialogType)
	{
		super.setDialogType(dialogType);
		
		BasicFileChooserUI ui = (BasicFileChooserUI)getUI();
		if (    (ui instanceof DunesFileChooserUI)
		   	 && (keyListenerAssigned == false))
		{
			JTextField textField = ((DunesFileChooserUI)ui).getFilenameTextField();

			textField.addKeyListener(this);
			keyListenerAssigned = true;
		}
	}
	
	public void keyTyped(KeyEvent e)
	{
	}
	public void keyPressed(KeyEvent e)
	{
	}
	public void keyReleased(KeyEvent e)
	{
		// Notify listeners with the file name currently typed, retrieved through [getSelectedFile]
		FileSelectionEvent event = new FileSelectionEvent(getSelectedFile());
		notifyFileSelectionListeners(event);
	}
}
