/*
 * One object serves as the tree's renderer and, when built as an editor, as its cell editor. The
 * renderer fills one shared label with text and an icon chosen by the value's model type, and
 * frames the value that the PresentationTree reports as drop target. The editor puts the same text
 * in one shared field; Enter stops editing, and the field's text goes back to the tree.
 */
package ch.dunes.gui.presentation.editor;

import ch.dunes.gui.UIUtils;
import ch.dunes.model.presentation.Presentation;
import ch.dunes.model.presentation.PresentationElement;
import ch.dunes.model.presentation.PresentationGroup;
import ch.dunes.model.presentation.PresentationParameter;
import ch.dunes.model.presentation.PresentationStep;

import java.awt.Component;
import java.util.EventObject;

import javax.swing.AbstractCellEditor;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.tree.TreeCellEditor;
import javax.swing.tree.TreeCellRenderer;

/**
 * Shows an element of a presentation (icon by kind, title or parameter name) and, as editor,
 * edits the title of a step or group; the drop target of a drag is framed.
 */
public class PresentationTreeCell extends AbstractCellEditor implements TreeCellRenderer, TreeCellEditor {
	private static final long serialVersionUID = 1L;
	private static final Icon PRESENTATION_ICON = UIUtils.getIconImage(PresentationTreeCell.class,
			"/ch/dunes/gui/graphics/icons/presentation_16x16.png");
	private static final Icon STEP_ICON = UIUtils.getIconImage(PresentationTreeCell.class, "/ch/dunes/gui/graphics/icons/step_16x16.png");
	private static final Icon GROUP_ICON = UIUtils.getIconImage(PresentationTreeCell.class,
			"/ch/dunes/gui/graphics/icons/displayGroup_16x16.png");
	private static final Icon PARAMETER_ICON = UIUtils.getIconImage(PresentationTreeCell.class, "/ch/dunes/gui/graphics/icons/input_16x16.png");

	/**
	 * When false, isCellEditable refuses every event, so an instance made only for drawing never
	 * opens the field.
	 */
	private final boolean editor;
	private final JLabel label = new JLabel();
	private final JTextField field = new JTextField();

	/**
	 * @param editor whether this cell edits titles (else it only draws)
	 */
	public PresentationTreeCell(boolean editor) {
		this.editor = editor;
		label.setOpaque(true);
		field.addActionListener(e -> stopCellEditing());
	}

	public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded, boolean leaf,
			int row, boolean hasFocus) {
		label.setText(text(value));
		label.setIcon(icon(value));
		label.setFont(tree.getFont());
		label.setBackground(selected ? UIUtils.dunesSelectionColor : tree.getBackground());
		// Unselected rows stay transparent so the tree's own background shows through.
		label.setOpaque(selected);
		// Identity comparison: only the very object set as drop target is framed, and a null value
		// is never framed even while no target is set.
		boolean dropTarget = tree instanceof PresentationTree && value != null
				&& value == ((PresentationTree) tree).getPresentationGroupDropTarget();
		// The empty border is one pixel on each side, the same as the line border, so framing a
		// row does not shift its text.
		label.setBorder(dropTarget ? BorderFactory.createLineBorder(UIUtils.dunesSelectionColor) : BorderFactory.createEmptyBorder(1, 1, 1, 1));
		return label;
	}

	public Component getTreeCellEditorComponent(JTree tree, Object value, boolean selected, boolean expanded, boolean leaf,
			int row) {
		field.setText(text(value));
		field.setFont(tree.getFont());
		return field;
	}

	@Override
	public boolean isCellEditable(EventObject event) {
		// A null or non-mouse event may start editing; a mouse event needs at least two clicks, so
		// a single click only selects.
		return editor && (event == null || !(event instanceof java.awt.event.MouseEvent)
				|| ((java.awt.event.MouseEvent) event).getClickCount() >= 2);
	}

	public Object getCellEditorValue() {
		return field.getText();
	}

	private static String text(Object value) {
		if (value instanceof PresentationParameter) {
			String title = ((PresentationParameter) value).getTitle();
			// A parameter with a null or empty title shows its parameter name instead.
			return title != null && title.length() > 0 ? title : ((PresentationParameter) value).getParameterName();
		}
		return value instanceof PresentationElement ? ((PresentationElement) value).getTitle() : String.valueOf(value);
	}

	private static Icon icon(Object value) {
		if (value instanceof Presentation) {
			return PRESENTATION_ICON;
		} else if (value instanceof PresentationStep) {
			return STEP_ICON;
		} else if (value instanceof PresentationGroup) {
			return GROUP_ICON;
		}
		// Any value that is none of the three kinds above, null included, gets the parameter icon.
		return PARAMETER_ICON;
	}
}
