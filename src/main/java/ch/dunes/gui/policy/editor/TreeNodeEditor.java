/*
 * Renames a tree node in place. The editor shows the node's icon and an editable field holding its
 * title, both taken from the EditorComponent for the node's user object. Editing starts only on a
 * double (or later) click over a node whose editor reports isTreeCellEditable. Enter or loss of
 * focus ends it, and the text is written through setTreeTitle followed by updateField.
 * getCellEditorValue hands back the node's own user object, so the rename is applied through
 * setTreeTitle rather than through the returned value.
 */
package ch.dunes.gui.policy.editor;

import ch.dunes.gui.UIUtils;
import ch.dunes.gui.graphics.VCOFonts;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.MouseEvent;
import java.util.EventObject;

import javax.swing.AbstractCellEditor;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;
import javax.swing.tree.TreeCellEditor;
import javax.swing.tree.TreePath;

public class TreeNodeEditor
    extends AbstractCellEditor
    implements TreeCellEditor, ActionListener
{
    private EditorTreeNode treeNode;

    private EditorComponentFactory editorFactory;

    private JTextField textField;

    /**
     * One panel is reused for every edit, with the icon to the west and the text field in the
     * centre.
     */
    private JComponent globalComponent = new JPanel(new BorderLayout());

    private JLabel iconLabel;

    public TreeNodeEditor()
    {
        globalComponent.setOpaque(false);

        textField = new JTextField();
        // Pressing Enter fires an action event, and actionPerformed then ends the edit.
        textField.addActionListener(this);
        Border in = new EmptyBorder(0, 2, 0, 0);
        Border out = new LineBorder(
            UIUtils.dunesBlueColor);
        Border fullBorder = new CompoundBorder(out,
            in);
        textField.setBorder(fullBorder);
        textField.setFont(VCOFonts.TREEITEM);
        textField.setOpaque(false);

        // Handle icon
        iconLabel = new JLabel((Icon) null);
        iconLabel.setBorder(new EmptyBorder(0, 0, 0, 4));

        globalComponent.add(iconLabel, BorderLayout.WEST);
        globalComponent.add(textField, BorderLayout.CENTER);

        editorFactory = EditorComponentFactory.getDefault();
    }

    public Component getTreeCellEditorComponent(
        JTree tree, Object value,
        boolean isSelected, boolean expanded, boolean leaf, int row)
    {
        // Remembered so that endEdition and getCellEditorValue act on the node being edited.
        this.treeNode = (EditorTreeNode) value;
        EditorComponent ec = editorFactory.getEditorForObject(treeNode
            .getUserObject());

        ec.setEditedTreeNode(((EditorTreeNode) value));
        textField.setText(ec.getTreeTitle());
        iconLabel.setIcon(ec.getTreeIcon());

        // Losing focus also ends the edit and applies the text.
        textField.addFocusListener(new FocusAdapter()
        {
            public void focusLost(FocusEvent e)
            {
                stopCellEditing();
            }
        });

        return globalComponent;
    }

    public Object getCellEditorValue()
    {
        return treeNode.getUserObject();
    }

    /**
     * The title is applied before super notifies the tree, so the tree sees the new title when it
     * refreshes.
     */
    public boolean stopCellEditing()
    {
        endEdition();
        return super.stopCellEditing();
    }

    /**
     * Asks the factory again for the node's editor, binds it to the node, then writes the text and
     * refreshes its fields.
     */
    private void endEdition()
    {
        if (treeNode != null)
        {
            EditorComponent ec = editorFactory.getEditorForObject(treeNode
                .getUserObject());
            ec.setEditedTreeNode(treeNode);
            ec.setTreeTitle(textField.getText());
            ec.updateField();

        }
    }

    /**
     * Ends the edition on pressing the Enter key
     */
    public void actionPerformed(ActionEvent e)
    {
        if (e.getSource() == textField)
        {
            stopCellEditing();
        }
    }

    /**
     * Any event that is not a mouse event, such as a key or a programmatic start, is refused. A
     * single click gives a click count of 1 and returns false. A double click on a node whose
     * editor allows renaming returns true.
     */
    public boolean isCellEditable(EventObject anEvent)
    {
        if (anEvent instanceof MouseEvent)
        {
            JTree tree = (JTree) anEvent.getSource();

            int x = ((MouseEvent) anEvent).getPoint().x;
            int y = ((MouseEvent) anEvent).getPoint().y;
            int selRow = tree.getRowForLocation(x, y);
            TreePath path = tree.getPathForLocation(x, y);

            boolean editable = false;
            if (path != null)
            {
                EditorTreeNode tn = (EditorTreeNode) path.getLastPathComponent();
                if (path != null)
                {
                    EditorComponent ec = editorFactory.getEditorForObject(tn
                        .getUserObject());
                    ec.setEditedTreeNode(tn);

                    editable = ec.isTreeCellEditable()
                        && ((MouseEvent) anEvent).getClickCount() >= 2;
                }
            }
            return editable;
        }
        return false;
    }
}
