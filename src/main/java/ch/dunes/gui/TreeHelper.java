package ch.dunes.gui;

import javax.swing.JTree;
import javax.swing.tree.TreePath;

/**
 * Utility methods for jtree
 */
public class TreeHelper {

	/**
	 * Returns the root of the given tree's model.
	 * 
	 * @param tree
	 *            The tree
	 */
	public static Object getRoot(JTree tree) {
		return tree.getModel().getRoot();
	}

	/**
	 * Helper method to expand the given tree and all of its children.
	 * 
	 * @param tree
	 *            The tree to be expanded
	 */
	public static void explandAll(JTree tree) {
		explandAll(tree, getRoot(tree));
	}

	/**
	 * Helper method to expand the given node and all of its children for on a given tree.
	 * 
	 * @param tree
	 *            The tree to be expanded
	 */
	public static void explandAll(JTree tree, Object node) {
		// The node's own path is expanded before its children, so parents are open when
		// descendants are expanded. A node not found in the model yields a null path.
		Object[] path = TreeModelHelper.getPathToRoot(tree.getModel(), node);
		tree.expandPath(new TreePath(path));
		for (int i = 0; i < tree.getModel().getChildCount(node); i++) {
			Object subNode = tree.getModel().getChild(node, i);
			explandAll(tree, subNode);
		}
	}

	/**
	 * Helper method to collapse the given tree and all of its children.
	 * 
	 * @param tree
	 *            The tree to be collapsed
	 */
	public static void collapseAll(JTree tree) {
		collapseAll(tree, getRoot(tree));
	}

	/**
	 * Helper method to collapse the given node and all of its children.
	 * 
	 * @param tree
	 *            The tree to be collapsed
	 */
	public static void collapseAll(JTree tree, Object node) {
		Object[] path = TreeModelHelper.getPathToRoot(tree.getModel(), node);
		// Children are collapsed first, because collapsing a parent first would hide the subtree
		// without collapsing it.
		for (int i = 0; i < tree.getModel().getChildCount(node); i++) {
			Object subNode = tree.getModel().getChild(node, i);
			collapseAll(tree, subNode);
		}
		// The root is left expanded so that the top-level nodes stay visible.
		if (node != getRoot(tree)) {
			tree.collapsePath(new TreePath(path));
		}
	}

}
