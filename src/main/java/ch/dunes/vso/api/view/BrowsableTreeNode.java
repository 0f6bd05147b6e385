/*
 * Wraps one scripting API description as a Swing tree node and draws such nodes in a JTree. A tree
 * typically uses one node as its renderer: getTreeCellRendererComponent reads the description held
 * by the row's node and sets text and icon on that node's inner renderer. copyToClipboard turns
 * the node's description into a script snippet via copyData, which may climb to the parent node to
 * prefix a method call.
 */
package ch.dunes.vso.api.view;

import ch.dunes.gui.graphics.VCOFonts;
import ch.dunes.gui.graphics.VCONimbusStyle;
import ch.dunes.scripting.api.AttributeDescription;
import ch.dunes.scripting.api.BrowsableDescription;
import ch.dunes.scripting.api.ConstructorDescription;
import ch.dunes.scripting.api.EnumerationDescription;
import ch.dunes.scripting.api.MemberDescription;
import ch.dunes.scripting.api.MethodDescription;
import ch.dunes.scripting.api.ObjectDescription;
import ch.dunes.scripting.api.ParameterDescription;
import ch.dunes.scripting.api.PossibleValue;
import ch.dunes.scripting.api.TypeDescription;

import java.awt.Component;
import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreeCellRenderer;

public class BrowsableTreeNode extends DefaultMutableTreeNode implements TreeCellRenderer {

	/**
	 * Serial version UID
	 */
	private static final long serialVersionUID = 1L;
	
	/**
	 * One renderer per node, reused for every row this node draws, so each call overwrites the
	 * text and icon left by the previous row.
	 */
	private DefaultTreeCellRenderer treeCell;

	public BrowsableTreeNode() {
		super();
		initialize();
	}

	public BrowsableTreeNode(Object userObject) {
		super(userObject);
		initialize();
	}

	private void initialize() {
		treeCell = new DefaultTreeCellRenderer();
		treeCell.setTextSelectionColor(VCONimbusStyle.TREE_SELECTED_CELL_FOREGROUND);
		treeCell.setFont(VCOFonts.TREEITEM);
	}

	/**
	 * returns the typename of the browsable
	 */
	public String getFindName() {
		// Objects and types share the "type." prefix; a description of any other kind gives
		// "none".
		BrowsableDescription object = (BrowsableDescription) getUserObject();
		if (object instanceof ObjectDescription) {
			return "type." + object.getName();
		} else if (object instanceof TypeDescription) {
			return "type." + object.getName();
		} else if (object instanceof EnumerationDescription) {
			return "enum." + object.getName();
		} else if (object instanceof MemberDescription) {
			return "member." + object.getName();
		}
		return "none";
	}

	/**
	 * returns the displayname of the contained object
	 * 
	 * @see javax.swing.tree.DefaultMutableTreeNode#toString()
	 */
	public String toString() {
		// Falls back to the default node text when the user object is not a description.
		if (getUserObject() instanceof BrowsableDescription) {
			return ((BrowsableDescription) getUserObject()).getDisplayName();
		} else {
			return super.toString();
		}
	}

	@Override
	public Component getTreeCellRendererComponent(JTree tree, Object value, boolean isSelected, boolean expanded, boolean leaf, int row, boolean hasFocus) {
		BrowsableDescription object = null;
		if(value instanceof MutableTreeNode) {
			// Any row whose node is not a MutableTreeNode keeps object null, which gives empty
			// text.
			object = (BrowsableDescription)((DefaultMutableTreeNode)value).getUserObject();
		}

		// Runs first so the selection colours and state are set; the text it derives from value is
		// then replaced below.
		treeCell.getTreeCellRendererComponent(tree, value, isSelected, expanded, leaf, row, hasFocus);
		if(object != null) {
			treeCell.setText(object.getDisplayName());
		} else {
			treeCell.setText("");
		}
		
		Icon icon = ApiIcons.getDescriptionIcon(object);
		treeCell.setIcon(icon);

		return treeCell;
	}
	
	public void clear() {
		// A node that never held children stays attached to its parent.
		if(super.children != null) {
			super.children.clear();
			super.parent = null;
		}
	}

	public void copyToClipboard() {
		String toCopy = getCopyData();
		if (toCopy != null) {
			// Cliboard öffnen und den Text rein
			StringSelection stringSelection = new StringSelection(toCopy);
			// Passing no owner means nothing is told when the clipboard content is later replaced.
			Toolkit.getDefaultToolkit().getSystemClipboard().setContents(stringSelection, null);
		}
	}

	/**
	 * returns the data to copy to the clipboard
	 */
	protected String getCopyData() {

		StringBuffer buffer = new StringBuffer();
		copyData(this, buffer);

		return buffer.toString();
	}

	/**
	 * copies the data into the buffer
	 */
	protected static void copyData(BrowsableTreeNode node, StringBuffer buffer) {
		if (node == null) {
			return;
		}

		// Parent nodes are cast too, so every ancestor must also be a BrowsableTreeNode.
		BrowsableTreeNode parent = (BrowsableTreeNode) node.getParent();
		BrowsableDescription descParent = null;
		if (parent != null) descParent = (BrowsableDescription) parent.getUserObject();
		BrowsableDescription desc = (BrowsableDescription) node.getUserObject();

		// A description's own completion code wins over every kind-specific branch below.
		if (desc.getAutocompletionCode() != null) {
			buffer.append(desc.getAutocompletionCode());

		} else if (desc instanceof ConstructorDescription) {
			ConstructorDescription cd = (ConstructorDescription) desc;
			String var = "my" + desc.getName();
			StringBuffer toInsert = buffer;

			// With name Foo and parameters a and b, whose types print as string and number, this
			// yields var myFoo = new Foo(<|>?string_a , ?number_b).
			toInsert.append("var " + var + " = new " + desc.getName() + "(<|>");

			Collection params = cd.getParameters();
			Iterator iter = params.iterator();
			while (iter.hasNext()) {
				ParameterDescription pd = (ParameterDescription) iter.next();
				toInsert.append("?" + pd.getType() + "_" + pd.getName());
				if (iter.hasNext()) toInsert.append(" , ");

			}
			toInsert.append(")");

		} else if (desc instanceof MethodDescription) {
			StringBuffer txt = buffer;
			if (descParent instanceof ObjectDescription) {
				int type = ((ObjectDescription) descParent).getType();
				// methods of these object types are prefixed with the parent's access code
				if ((type == 0) || (type == 4)) {
					// The recursion writes the parent's prefix before the method name, so for
					// module M of type 4 and method run without parameters the text is
					// System.getModule("M").run(<|>). A parent with its own completion code writes
					// that code instead.
					copyData(parent, buffer);
				}
			}
			txt.append(desc.getName() + "(<|>");

			Vector list = ((MethodDescription) desc).getParameters();
			Iterator iter = list.iterator();
			while (iter.hasNext()) {
				ParameterDescription par = (ParameterDescription) iter.next();

				txt.append("?" + par.getType() + "_" + par.getName());
				if (iter.hasNext()) txt.append(" , ");
			}
			txt.append(")");

		} else if (desc instanceof AttributeDescription) {
			buffer.append(desc.getName());

		} else if (desc instanceof ObjectDescription) {
			// Object types other than 0, 3 and 4 add nothing.
			switch (((ObjectDescription) desc).getType()) {
			case 0: {
				buffer.append(desc.getName() + ".");
				break;
			}
			case 3: {
				String var = "my" + desc.getName();
				buffer.append("var " + var + " = new " + desc.getName() + "() ;\n");
				break;
			}
			case 4: {
				buffer.append("System.getModule(\"" + desc.getName() + "\").");
				break;
			}
			}

		} else if (desc instanceof EnumerationDescription) {
			EnumerationDescription myEnum = (EnumerationDescription) desc;

			StringBuffer txt = buffer;
			// Each possible value adds an if block, chained with else; with no values only this
			// declaration is written.
			txt.append("var test = <[REPLACE_STRING_HERE]> ;\n");

			Vector list = myEnum.getPossibleValues();
			Iterator<PossibleValue> iter = list.iterator();
			while (iter.hasNext()) {
				PossibleValue pv = iter.next();
				txt.append("if (test.equals(\"" + pv.getName() + "\")) {\n");
				txt.append("\t/*" + pv.getDescrption() + "*/\n");
				txt.append("}");
				if (iter.hasNext()) {
					txt.append(" else ");
				} else {
					txt.append("\n");
				}
			}
		}

	}
}
