/*
 * Swing button that shows a workflow icon and a hand cursor at a fixed preferred size of 175 by 30
 * pixels. It carries a workflow, its token, a workflow ID, a current name, an index and a clicked
 * flag for the code that builds or handles it. The class only stores these values: every setter
 * assigns its argument as given, and nothing here reads them or changes them on a click.
 */
package ch.dunes.vso.app.controller;

import ch.dunes.gui.UIUtils;
import ch.dunes.model.workflow.Workflow;
import ch.dunes.model.workflow.WorkflowToken;
import ch.dunes.vso.state.ScriptModuleStateHelper;

import java.awt.Cursor;
import java.awt.Dimension;

import javax.swing.JButton;

public class ExecuteWorkflowButton extends JButton 
{
	private static final long serialVersionUID = 1L;
	
	private Workflow workflow;
	private WorkflowToken token;
	private String workflowID;
	private String currentName;
	private int index;
	/**
	 * Changes only through setClicked; pressing the button does not change it in this class.
	 */
	private boolean clicked;
	
	public ExecuteWorkflowButton()
	{
		setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		setFont(UIUtils.getNormalTextFont());
		setIcon(UIUtils.getIconImage(ScriptModuleStateHelper.class, "/ch/dunes/gui/graphics/icons/workflow_vco5.1_small.png"));
		setPreferredSize(new Dimension(175, 30));
	}
	
	public WorkflowToken getToken() 
	{
		return token;
	}
	
	public void setToken(WorkflowToken token)
	{
		this.token = token;
	}
	
	public Workflow getWorkflow() 
	{
		return workflow;
	}
	
	public void setWorkflow(Workflow workflow)
	{
		this.workflow = workflow;
	}
	
	public String getWorkflowID() 
	{
		return workflowID;
	}
	
	public void setWorkflowID(String workflowID)
	{
		this.workflowID = workflowID;
	}
	
	public String getCurrentName() 
	{
		return currentName;
	}
	
	public void setCurrentName(String currentName) 
	{
		this.currentName = currentName;
	}

	public int getIndex() 
	{
		return index;
	}

	public void setIndex(int index)
	{
		this.index = index;
	}

	public boolean isClicked()
	{
		return clicked;
	}

	public void setClicked(boolean clicked)
	{
		this.clicked = clicked;
	}
}
