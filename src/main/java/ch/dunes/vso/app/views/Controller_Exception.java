/*
 * Read-only inspector controller that renders an exception as hypertext in a scrolling text area.
 * initialize must run before updateFields because it creates the text area and the panel, and
 * getEditorComponent returns null until it has run. Editing is reported as not allowed, the lock
 * check reports false, and the save, lock and menu hooks do nothing or return null.
 */
package ch.dunes.vso.app.views;

import ch.dunes.gui.HyperTextArea;
import ch.dunes.gui.graphics.VCONimbusBorders;
import ch.dunes.gui.graphics.VCONimbusStyle;
import ch.dunes.gui.viewer.VetoableEditionException;
import ch.dunes.gui.viewer.ViewerControllerContext;
import ch.dunes.gui.viewer.defaults.DefaultViewerController;
import ch.dunes.model.sdk.SDKFinderException;

import java.awt.BorderLayout;

import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;

public class Controller_Exception 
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
		// The data object is cast to Exception, so any other non-null type throws
		// ClassCastException; a null object clears the text.
		Exception ex = (Exception) getDataObject();
		if (ex != null)
		{
			// An SDKFinderException with non-null details shows only those details, with no stack
			// trace. Every other exception shows its message in bold followed by its frames.
			if (ex instanceof SDKFinderException && ((SDKFinderException) ex).getDetails() != null)
			{
				textArea.setText(((SDKFinderException) ex).getDetails());
			}
			else
			{
				StringBuffer buffer = new StringBuffer("Exception : <b>" + ex.getMessage() + "</b> <p>");
				appendStackTrace(buffer, ex);
				textArea.setText(buffer.toString());
			}
			
		}
		else
		{
			textArea.setText("");
		}
	}
	/**
	 * Appends each frame as class.method(line:N) followed by the file name in italics, ending with
	 * a paragraph tag. It then recurses into the cause, so a chain A caused by B lists A's frames,
	 * then "Caused by" with B's message, then B's frames.
	 */
	protected void appendStackTrace(StringBuffer buffer, Throwable ex)
	{
		StackTraceElement[] stes = ex.getStackTrace();
		if (stes != null)
		{
			for (StackTraceElement element : stes)
			{
				buffer.append("\t<u>"+element.getClassName()+"."+ element.getMethodName() + "(line:"+element.getLineNumber()+")<i>"+element.getFileName()+"</i><p>");
			}
		}

		if (ex.getCause() != null)
		{
			buffer.append("Caused by : <b>" + ex.getCause().getMessage() + "</b><p>");
            appendStackTrace(buffer, ex.getCause());
		}

	}
	
	public void setEditable(boolean flag)
	{}
	
	public void doSave() 
	{}
	
	public void initialize()
	{
		mainPanel = new JPanel(new BorderLayout());
		mainPanel.setBorder(VCONimbusBorders.INSPECTOR_PANEL_BORDER);
		mainPanel.setOpaque(false);
		textArea = new HyperTextArea();
		textArea.setBackground(VCONimbusStyle.MAIN_TAB_PANEL_BACKGROUND);
		// The viewport border is removed so that only the panel's inspector border frames the
		// text.
		JScrollPane  scroll = new JScrollPane(textArea);
		scroll.getViewport().setBorder(null);
		mainPanel.add(scroll);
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
