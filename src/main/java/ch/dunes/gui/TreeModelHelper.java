package ch.dunes.gui;

import javax.swing.tree.TreeModel;

/**
 * <p>
 * Helper methods for a tree model:
 * </p>
 * <ul>
 * <li>getPathToRoot(TreeModel, Object): Object[]
 */
public class TreeModelHelper {

	/**
	 * Finds the path to the node (Object target) from the root (identified with the TreeModel.getRoot()) in the tree.<br>
	 * This is a depth-first search!
	 * 
	 * @param model
	 *            The model (tree)
	 * @param target
	 *            The search object
	 * @return Returns an array of object beginning at the root (inclusive), ending with the target. <br>
	 *         If the path is not found null is returned.<br>
	 *         If the root is the target then the root is returned.
	 */
	public static Object[] getPathToRoot(TreeModel model, Object target) {
		Object root = model.getRoot();
		Object[] old = new Object[1];
		old[0] = root;
		// Nodes are matched with equals(), so the first node found in depth-first, child-index
		// order wins when several nodes are equal.
		if (root.equals(target)) {
			return old;
		}
		return _getPathToRoot(old, model, target);
	}

	private static Object[] _getPathToRoot(Object[] oldPath, TreeModel model, Object target) {
		// Each level copies the path and adds one slot for the child under test. For example, root
		// R with child A and grandchild B gives [R, A, B] for target B.
		Object[] newPath = new Object[oldPath.length + 1];
		Object current = oldPath[oldPath.length - 1];
		int max = oldPath.length;
		int index = 0;
		for (index = 0; index < max; index++) {
			newPath[index] = oldPath[index];
		}
		// A leaf cannot lead to the target, so the search returns from this branch.
		if (model.isLeaf(current)) {
			return null;
		}
		int childCount = model.getChildCount(current);

		for (int i = 0; i < childCount; i++) {
			Object child = model.getChild(current, i);
			// The last slot is overwritten for each sibling. The array is only returned when a
			// match lies below this slot.
			newPath[newPath.length - 1] = child;
			if (child.equals(target)) {
				return newPath;
			}
			Object[] foundPath = _getPathToRoot(newPath, model, target);
			if (foundPath != null) {
				return foundPath;
			}
		}
		return null;
	}

	private TreeModelHelper() {
	}
}
