/*
 * Tree node holding a parameter as its user object, with a direction code; the no-argument form
 * uses NEUTRAL and no object.
 */
package ch.dunes.gui.workflow.param;

import ch.dunes.model.IParameter;

import javax.swing.tree.DefaultMutableTreeNode;

public class ParameterTreeNode extends DefaultMutableTreeNode {

	public static int NEUTRAL = 0;
	public static int INPUT = 1;
	public static int OUTPUT = 2;
	
	int type;
	
	public ParameterTreeNode(){
		this(NEUTRAL, null);
	}
	
	public ParameterTreeNode(int type, Object o){
		super(o);
		this.type = type;
	}
	
	/**
	 * Casts the user object, so a non-IParameter object throws ClassCastException.
	 */
	public IParameter getParameter(){
		return (IParameter)this.getUserObject();
	}
	
}
