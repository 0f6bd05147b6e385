package ch.dunes.gui.policy.editor;

import ch.dunes.gui.graphics.VCOColors;
import ch.dunes.gui.graphics.VCOFonts;
import ch.dunes.gui.graphics.VCONimbusStyle;

import java.awt.Component;

import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;

/**
 * This class renders the policy tree.
 * 
 */
public class TreeNodeRenderer extends DefaultTreeCellRenderer {

	private static final long serialVersionUID = 1L;

	private EditorComponentFactory editorFactory;

	/**
	 * The only constructor for <code>TreeNodeRenderer</code>.
	 */
	public TreeNodeRenderer() {
		editorFactory = EditorComponentFactory.getDefault();

		// A null non-selection background leaves unselected rows unpainted, so the tree's own
		// background shows through.
		setBackgroundNonSelectionColor(null);
		setBackgroundSelectionColor(VCONimbusStyle.TREE_SELECTED_CELL_BACKGROUND);
		setTextSelectionColor(VCOColors.TREETEXT_SELECTED);

		setFont(VCOFonts.TREEITEM);
	}

	/**
	 * This method is used to customize the tree node appearence.
	 * 
	 * @param tree
	 *            tree
	 * @param value
	 *            value
	 * @param sel
	 *            selected
	 * @param expanded
	 *            expanded
	 * @param leaf
	 *            leaf
	 * @param row
	 *            row
	 * @param hasFocus
	 *            hasFocus
	 * @return a component
	 */
	public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded,
			boolean leaf, int row, boolean hasFocus) {

		// The superclass call sets up label state and the selection background first; the text,
		// icon, font and foreground set below override what it chose.
		super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);

		// Every node in this tree must be an EditorTreeNode, otherwise the cast throws
		// ClassCastException.
		Object userObject = ((EditorTreeNode) value).getUserObject();
		EditorComponent ec = editorFactory.getEditorForObject(userObject);
		// The editor is bound to the node before its title, icon and enabled state are read,
		// because those values depend on the node.
		ec.setEditedTreeNode((EditorTreeNode) value);

		setText(" " + ec.getTreeTitle());
		setIcon(ec.getTreeIcon());

		if (ec.isNodeEnable()) {
			setFont(VCOFonts.TREEITEM);
			setForeground(VCOColors.TREETEXT_SELECTED);
		} else {
			setFont(VCOFonts.TREEITEM_DISABLED);
			setForeground(VCOColors.TREETEXT_DISABLED);
		}
		// This overrides the foreground picked just above, so only the font reflects the enabled
		// state; a null foreground on unselected rows falls back to the inherited color.
		if (sel)
			setForeground(VCONimbusStyle.TREE_SELECTED_CELL_FOREGROUND);
		else
			setForeground(null);
		return this;
	}

}
