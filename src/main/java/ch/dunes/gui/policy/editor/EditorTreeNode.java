package ch.dunes.gui.policy.editor;

import java.util.Vector;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreePath;

/**
 * An <code>DefaultMutableTreeNode</code> that knows its <code>DefaultTreeModel</code>.
 * This provides an easy way to reload a specific node without having to query for its model.
 * To use this class as a TreeNode for your tree model, use the following code:
 *      DefaultTreeModel model = (DefaultTreeModel)trvServers.getModel();
 *      model.nodeStructureChanged((TreeNode)model.getRoot()); // only once when you create the tree. On other operations, the class handles the notification automagically
 */
public class EditorTreeNode extends DefaultMutableTreeNode {

	/**
	 * Stays null when built with the one-argument constructor until insert() on a parent copies
	 * the parent's model in.
	 */
	private DefaultTreeModel treeModel;
	
	public EditorTreeNode(DefaultTreeModel treeModel, Object userObject) {
		super(userObject);
		this.treeModel = treeModel;
	}
	
	public EditorTreeNode(Object userObject) {
		super(userObject);
	}
	
    public DefaultTreeModel getTreeModel() {
        return treeModel;
    }

    /**
     * Inserts newChild at index in this node's
     * child array.  Manually calls nodesWereInserted on the tree model
     * to ensure the nodesWereInserted event gets fired.
     *
     * @exception ArrayIndexOutOfBoundsException  if index is out of bounds
     * @exception IllegalArgumentException        if newChild is null
     * @exception IllegalStateException           if this node does not allow
     *                                            children
     * @see #isNodeDescendant
     * @see #add
     */
    public void insert(MutableTreeNode newChild, int childIndex) {
    	// The child must be an EditorTreeNode, or the cast below throws ClassCastException after
    	// the child is already added.
    	super.insert(newChild, childIndex);
        ((EditorTreeNode)newChild).treeModel = getTreeModel();
        // Throws NullPointerException if this node has no model, also after the child is already
        // inserted.
        treeModel.nodesWereInserted(this, new int[] { childIndex });
    }

    /**
     * Removes the child at index and notifies the tree model.
     *
     * @exception ArrayIndexOutOfBoundsException  if index is out of bounds
     */
    public void remove(int childIndex) {
        super.remove(childIndex);
        // The removed child is not passed to the model (null), so listeners get only the index.
        treeModel.nodesWereRemoved(this, new int[] { childIndex }, null);
    }
    
    /**
     * Returns the path to the root of this node 
     * @return the tree path to the root
     */
    public TreePath pathToRoot() {
    	// Walks parent links up to the root, prepending each node, so the path runs root first;
    	// e.g. root > a > this gives [root, a, this]. Throws ClassCastException if any ancestor is
    	// not an EditorTreeNode.
    	Vector vec = new Vector();
    	EditorTreeNode node = this;
    	while(node != null) {
    		vec.insertElementAt(node,0);
    		node = (EditorTreeNode)node.getParent();
    	}
    	return new TreePath(vec.toArray());
    }
}
