/*
 * Tree node whose user object is a workflow item, with a separate export name that the renderer
 * shows as the row's label.
 */
package ch.dunes.gui.workflow.param;

import ch.dunes.model.workflow.WorkflowItem;

import javax.swing.tree.DefaultMutableTreeNode;

public class ExceptionTreeNode extends DefaultMutableTreeNode{

	WorkflowItem workflowItem;
	String exportName;

	public ExceptionTreeNode(WorkflowItem wi, String name){
		super(wi);
		workflowItem = wi;
		this.exportName  = name;
	}

}
