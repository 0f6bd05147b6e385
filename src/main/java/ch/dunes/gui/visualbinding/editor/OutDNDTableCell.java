/*
 * Colors output-side table cells during a drag to show whether the dragged item's type may be
 * bound to each row. It wraps another renderer and lets it draw the cell first. It then looks up
 * the row's object in the VisualTableModel and checks it with VisualBindingUtils.isBindingAllowed
 * against the stored type. Background and text colors are set from that answer and the selection
 * state. installInTable puts a new instance on one column, keeping the column's own renderer, if
 * any, inside it.
 */
package ch.dunes.gui.visualbinding.editor;

import ch.dunes.gui.UIUtils;
import ch.dunes.gui.visualbinding.attribute.OutAttributeTableModel;
import ch.dunes.gui.visualbinding.bindings.OutBindingTableModel;
import ch.dunes.gui.visualbinding.parameter.OutParameterTableModel;
import ch.dunes.gui.workflow.editor.BindingVariable;
import ch.dunes.model.IParameter;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

/**
 * The Class OutDNDTableCell.
 */
public class OutDNDTableCell implements TableCellRenderer {

    /** The target renderer. */
    protected TableCellRenderer targetRenderer;

    /** The parameter type. */
    protected String outParameterType;

    /** The non-focus selection color. */
    public static final Color nonFocusSelectionColor =
        UIUtils.nonFocusSelectionColor;

    /** The non-focus selection border color. */
    public static final Color nonFocusSelectionBorderColor =
        UIUtils.nonFocusSelectionBorderColor;

    /**
     * Instantiates a new out DND table cell.
     * 
     * @param targetRenderer
     *            the target renderer
     * @param parameterType
     *            the parameter type
     */
    public OutDNDTableCell(TableCellRenderer targetRenderer,
        String parameterType) {
        this.targetRenderer = targetRenderer;
        outParameterType = parameterType;
    }

    /**
     * Renders the cell, highlighting whether a binding with the dragged
     * parameter type is allowed.
     */
    @Override
    public Component getTableCellRendererComponent(JTable table,
        Object value, boolean isSelected, boolean hasFocus, int row,
        int column) {
        // A null wrapped renderer is resolved on every call to the table's default renderer for
        // the column's class. This lets installInTable pass null.
        TableCellRenderer renderer = targetRenderer;
        if (renderer == null) {
            renderer = table.getDefaultRenderer(table.getColumnClass(column));
        }
        // The cast requires the renderer to return a JLabel, as the Swing default renderer does.
        // Colors set below stay on that component, which later cells may reuse.
        JLabel comp = (JLabel) renderer.getTableCellRendererComponent(table, value,
            isSelected, hasFocus, row, column);

        VisualTableModel visualTableModel = (VisualTableModel) table.getModel();
        boolean allowed = false;
        // All three model kinds pass the type first and the row object second. That object is an
        // IParameter for the binding table and a BindingVariable for the parameter and attribute
        // tables. Any other model leaves allowed false, so every cell renders as disallowed.
        if (visualTableModel instanceof OutBindingTableModel) {
            allowed = VisualBindingUtils.isBindingAllowed(
                outParameterType, (IParameter) visualTableModel
                .getVisualValueAt(row, column));
        } else if (visualTableModel instanceof OutParameterTableModel) {
            allowed = VisualBindingUtils.isBindingAllowed(
                outParameterType, (BindingVariable) visualTableModel
                .getVisualValueAt(row, column));
        } else if (visualTableModel instanceof OutAttributeTableModel) {
            allowed = VisualBindingUtils.isBindingAllowed(
                outParameterType, (BindingVariable) visualTableModel
                .getVisualValueAt(row, column));
        }

        // Allowed selected rows use the blue selection color. Disallowed rows are gray with gray
        // text whether selected or not, and allowed unselected rows keep the table background.
        // Opacity is forced so the background paints.
        if (isSelected) {
            comp.setOpaque(true);
            if (allowed) {
                comp.setBackground(UIUtils.dunesBlueSelection);
            } else {
                comp.setBackground(UIUtils.dunesGray);
                comp.setForeground(UIUtils.dunesGrayText);
            }
        } else {
            comp.setOpaque(true);
            if (allowed) {
                comp.setBackground(table.getBackground());
            } else {
                comp.setBackground(UIUtils.dunesGray);
                comp.setForeground(UIUtils.dunesGrayText);
            }
        }
        return comp;
    }

    /**
     * Installs a new renderer on a table column.
     * 
     * @param table
     *            the table
     * @param parameterType
     *            the parameter type
     * @param col
     *            the column index
     */
    public static void installInTable(JTable table, String parameterType,
        int col) {
        // A column without its own renderer gets null here, which defers the default-renderer
        // lookup to each render call. getColumn throws if col is outside the column model.
        TableColumn tc = table.getColumnModel().getColumn(col);

        TableCellRenderer renderer = tc.getCellRenderer();
        if (renderer != null) {
            tc.setCellRenderer(new OutDNDTableCell(renderer, parameterType));
        } else {
            tc.setCellRenderer(new OutDNDTableCell(null, parameterType));
        }
    }
}
