/*
 * Tree node that holds a binding element as its user object and keeps its direction code and
 * owning workflow item for the cell renderer to read.
 */
package ch.dunes.gui.workflow.param;

import ch.dunes.model.workflow.BindingElement;
import ch.dunes.model.workflow.WorkflowItem;

import javax.swing.tree.DefaultMutableTreeNode;

public class BindingTreeNode extends DefaultMutableTreeNode{

	
	public static int INPUT = 1;
	public static int OUTPUT = 2;
	
	int type;
	BindingElement bindingElement;
	WorkflowItem workflowItem;
	public BindingTreeNode(int type, BindingElement be, WorkflowItem wi){
		super(be);
		this.type = type;
		bindingElement = be;
		workflowItem = wi;
		
	}
}
