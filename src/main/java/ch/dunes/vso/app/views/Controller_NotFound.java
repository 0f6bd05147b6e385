/*
 * Read-only inspector controller that shows the original type recorded in a NotFoundObject, in
 * bold after a fixed prefix. initialize must run before updateFields because it builds the
 * transparent panel and the text area. Editing is reported as not allowed, the lock check reports
 * false, and the save, lock and menu hooks do nothing or return null.
 */
package ch.dunes.vso.app.views;

import ch.dunes.gui.HyperTextArea;
import ch.dunes.gui.viewer.VetoableEditionException;
import ch.dunes.gui.viewer.ViewerControllerContext;
import ch.dunes.gui.viewer.defaults.DefaultViewerController;
import ch.dunes.model.type.NotFoundObject;

import java.awt.GridLayout;

import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.border.EmptyBorder;

public class Controller_NotFound
extends DefaultViewerController
{
	private HyperTextArea textArea;
	private JPanel mainPanel;
	
	public JComponent getEditorComponent()
	{
		return mainPanel;
	}
	
	public boolean isEditionAllowed()
	{
		return false;
	}
	
	public ViewerControllerContext getSelectionContext()
	{
		return null; 
	}
	
	public void setSelectedContext(ViewerControllerContext context)
	{}
	
	public String updateObject(Object data)
	{
		return null;
	}
	
	public void updateFields()
	{
		// The data object is cast to NotFoundObject, so any other non-null type throws
		// ClassCastException; a null object clears the text.
		NotFoundObject notFound = (NotFoundObject) getDataObject();
		if (notFound != null)
		{
			StringBuffer buffer = new StringBuffer("Element not found : <b>" + notFound.getOriginalType() + "</b> <p>");
			textArea.setText(buffer.toString());
		}
		else
		{
			textArea.setText("");
		}
	}
	
	
	public void setEditable(boolean flag)
	{}
	
	public void doSave() 
	{}
	
	public void initialize()
	{
		// A one-by-one grid makes the scroll pane fill the whole panel.
		mainPanel = new JPanel(new GridLayout(1,1));
		mainPanel.setOpaque(false);
		textArea = new HyperTextArea();
		// The text area, scroll pane and viewport are all made non-opaque so the surrounding
		// background shows through. The empty border adds a 10-pixel gap above the text only.
		textArea.setOpaque(false);
		JScrollPane  scroll = new JScrollPane(textArea);
		mainPanel.add(scroll);
		scroll.setOpaque(false);
		scroll.getViewport().setOpaque(false);
		scroll.setBorder(new EmptyBorder(10,0,0,0));
	}

	public void validateActions()
	{}
	
	public JToolBar getToolBar()
	{
		return null;
	}
	
	public JPopupMenu getPopupMenu()
	{
		return null;
	}

	public JMenuItem[] getSelectionMenuItems()
	{
		return null;
	}
	
	public void tryLockResource() throws VetoableEditionException
	{}
	
	public void unlockResource()
	{}
	
	public boolean isResourceLocked()
	{
		return false;
	}

}
