/*
 * Colors table cells during a drag to show, row by row, whether the dragged item's type may be
 * bound to that row. It wraps another renderer and lets it draw the cell. It then looks up the
 * row's object in the VisualTableModel and checks it against the stored type with
 * VisualBindingUtils.isBindingAllowed. Background and text colors are set from that answer and the
 * selection state. installInTable puts a new instance on one column and keeps the column's
 * existing renderer inside it.
 */
package ch.dunes.gui.visualbinding.editor;

import ch.dunes.gui.UIUtils;
import ch.dunes.gui.visualbinding.attribute.InAttributeTableModel;
import ch.dunes.gui.visualbinding.bindings.InBindingTableModel;
import ch.dunes.gui.visualbinding.parameter.InParameterTableModel;
import ch.dunes.gui.workflow.editor.BindingVariable;
import ch.dunes.model.workflow.BindingElement;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

/**
 * The Class InDNDTableCell.
 */
public class InDNDTableCell implements TableCellRenderer {

    /** The target renderer. */
    protected TableCellRenderer targetRenderer;

    /** The parameter type. */
    protected String inParameterType;

    /** The non-focus selection color. */
    public static final Color nonFocusSelectionColor =
        UIUtils.nonFocusSelectionColor;

    /** The non-focus selection border color. */
    public static final Color nonFocusSelectionBorderColor =
        UIUtils.nonFocusSelectionBorderColor;

    /**
     * Instantiates a new in DND table cell.
     * 
     * @param targetRenderer
     *            the target renderer
     * @param parameterType
     *            the parameter type
     */
    public InDNDTableCell(TableCellRenderer targetRenderer, String parameterType) {
        this.targetRenderer = targetRenderer;
        inParameterType = parameterType;
    }

    /**
     * Renders the cell, highlighting whether a binding with the dragged
     * parameter type is allowed.
     */
    @Override
    public Component getTableCellRendererComponent(JTable table,
            Object value, boolean isSelected, boolean hasFocus, int row,
            int column) {
        JLabel comp;

        // With no wrapped renderer, a fresh empty JLabel is used, so the cell shows only its
        // highlight color and no value text.
        if (targetRenderer == null) {
            comp = new JLabel();
        } else {
            // The cast requires the wrapped renderer to return a JLabel, as the Swing default
            // renderer does. The colors below are set on whatever component it returns, which
            // later cells may reuse.
            comp = (JLabel) targetRenderer.getTableCellRendererComponent(table,
                value, isSelected, hasFocus, row, column);
        }
        // The table model must be a VisualTableModel. The class of the row object decides which
        // isBindingAllowed overload applies.
        VisualTableModel visualTableModel = (VisualTableModel) table.getModel();
        boolean allowed = false;
        // For the binding table the type comes first and the row's BindingElement second. The
        // parameter and attribute tables pass the row's BindingVariable first and the type second.
        // Any other model leaves allowed false, so every cell renders as disallowed.
        if (visualTableModel instanceof InBindingTableModel) {
            allowed = VisualBindingUtils.isBindingAllowed(
                inParameterType, (BindingElement) visualTableModel
                .getVisualValueAt(row, column));
        } else if (visualTableModel instanceof InParameterTableModel) {
            allowed = VisualBindingUtils.isBindingAllowed(
                (BindingVariable) visualTableModel.getVisualValueAt(row, column),
                inParameterType);
        } else if (visualTableModel instanceof InAttributeTableModel) {
            allowed = VisualBindingUtils.isBindingAllowed(
                (BindingVariable) visualTableModel.getVisualValueAt(row, column),
                inParameterType);
        }

        // Selected rows turn light green when allowed, or light red with gray text when not.
        // Unselected allowed rows keep the table background, and unselected disallowed rows turn
        // gray with gray text. Opacity is forced in both cases so the background actually paints.
        if (isSelected) {
            comp.setOpaque(true);
            if (allowed) {
                comp.setBackground(new Color(200, 255, 200));
            } else {
                comp.setBackground(new Color(255, 200, 200));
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
    public static void installInTable(JTable table, String parameterType, int col) {
        // Wraps the column's own renderer if it has one. Otherwise it wraps the table's default
        // renderer for the column's class, looked up once here. getColumn throws if col is outside
        // the column model.
        TableColumn tc = table.getColumnModel().getColumn(col);

        TableCellRenderer renderer = tc.getCellRenderer();
        if (renderer != null) {
            tc.setCellRenderer(new InDNDTableCell(renderer, parameterType));
        } else {
            tc.setCellRenderer(new InDNDTableCell(
                table.getDefaultRenderer(table.getColumnClass(col)), parameterType));
        }
    }
}
