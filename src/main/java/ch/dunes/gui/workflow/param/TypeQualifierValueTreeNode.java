/*
 * Tree node that stores a type qualifier value as its user object and returns it typed for the
 * cell renderer.
 */
package ch.dunes.gui.workflow.param;

import ch.dunes.model.type.TypeQualifierValue;

import javax.swing.tree.DefaultMutableTreeNode;

public class TypeQualifierValueTreeNode extends DefaultMutableTreeNode
{
	public TypeQualifierValueTreeNode(TypeQualifierValue tqv)
	{
		super(tqv);
	}
	
	public TypeQualifierValue getTypeQualifierValue()
	{
		return (TypeQualifierValue) getUserObject();
	}
}
