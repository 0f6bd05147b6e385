/*
 * Handles drag and drop on the input side of the visual binding editor, for a table showing either
 * binding elements or the parameters and attributes they can be bound to. A drag gesture builds a
 * transferable from the selected row, sets the table-type flag on the InBindingTableModel and
 * records where a connector line starts in the enclosing VisualView. dragEnter and dragOver read
 * that flag and the dragged object's class, install highlighting renderers, select the target row
 * and stretch the line to it, or reject. drop either adds a binding or renames and reinserts the
 * dragged element, then restores renderers, flag, border and line.
 */
package ch.dunes.gui.visualbinding.editor;

import ch.dunes.gui.visualbinding.attribute.InAttributeTableModel;
import ch.dunes.gui.visualbinding.bindings.BindingTransferable;
import ch.dunes.gui.visualbinding.bindings.InBindingTableModel;
import ch.dunes.gui.visualbinding.parameter.InParameterTableModel;
import ch.dunes.gui.workflow.editor.BindingVariable;
import ch.dunes.model.workflow.BindingElement;

import java.awt.Component;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragSource;
import java.awt.dnd.DragSourceDragEvent;
import java.awt.dnd.DragSourceDropEvent;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.io.IOException;
import java.util.Vector;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;

/**
 * The Class InVisualTable.
 */
public class InVisualTable extends VisualTable {
    /** The Constant serialVersionUID. */
    private static final long serialVersionUID = 1L;

    /**
     * Gets the in binding table model.
     * 
     * @return the in binding table model
     */
    private InBindingTableModel getInBTM() {
        // Every use of btm in this class goes through this cast. It reaches the table-type flag,
        // the parameter vector and the recorded source row that the drag callbacks share.
        return (InBindingTableModel) btm;
    }

    /**
     * Instantiates a new in visual table.
     * 
     * @param m
     *            the visual table model
     * @param bm
     *            the binding table model
     */
    public InVisualTable(VisualTableModel m, InBindingTableModel bm) {
        super(m, bm);
        initialize();
    }

    /**
     * Narrows the column that serves as drag handle and line anchor. That is column 2 in the
     * parameter and attribute tables and column 0 in the binding table, the same columns dragEnter
     * highlights and dragGestureRecognized anchors on.
     */
    @Override
    public void initialize() {
        super.initialize();
        if (model instanceof InParameterTableModel
            || model instanceof InAttributeTableModel) {
            setColumnSize(2);
        } else {
            setColumnSize(0);
        }
        // This two-pixel empty border is what the scroll pane shows when no whole-table drop
        // target is marked. dragOver and drop swap it with focusSelectionBorder.
        noSelectionBorder = new EmptyBorder(2, 2, 2, 2);
    }

    /**
     * Sets the column size.
     * 
     * @param column
     *            the new column size
     */
    public void setColumnSize(int column) {

        // Pins the column to between 6 and 8 pixels wide. The index must exist in the column model
        // or getColumn throws.
        getColumnModel().getColumn(column).setPreferredWidth(8);
        getColumnModel().getColumn(column).setMaxWidth(8);
        getColumnModel().getColumn(column).setMinWidth(6);
    }

    /**
     * Runs once when a drag enters; it only prepares the highlighting, and accepting or rejecting
     * each position is left to dragOver. A BindingVariable is only taken by the binding table, and
     * a BindingElement only by the parameter or attribute tables. Both also need the table-type
     * flag, which dragGestureRecognized sets when it starts a drag.
     */
    @Override
    public void dragEnter(DropTargetDragEvent dtde) {
        requestFocus();
        Transferable tr = dtde.getTransferable();
        Object dragged = getDraggedObject(tr);

        if ((dragged instanceof BindingVariable)
            && (model instanceof InBindingTableModel)) {
            if (getInBTM().isTableType()) {
                BindingVariable parameter = (BindingVariable) dragged;
                // The lowercased type goes to InDNDTableCell, which colors the rows of column 0 by
                // whether each can take it.
                String typeParameter = parameter.getType().toLowerCase();
                InDNDTableCell.installInTable(this, typeParameter, 0);
                repaint();
            } else {
                dtde.rejectDrag();
            }
        } else if (((dragged instanceof BindingElement)
            && (model instanceof InAttributeTableModel))
            || ((dragged instanceof BindingElement)
            && (model instanceof InParameterTableModel))) {
            if (getInBTM().isTableType()) {
                BindingElement parameter = (BindingElement) dragged;
                String typeParameter = parameter.getType().toLowerCase();
                // Here the highlight goes on column 2, the narrow handle column of the parameter
                // or attribute table.
                InDNDTableCell.installInTable(this, typeParameter, 2);
                repaint();
            } else {
                dtde.rejectDrag();
            }
        } else {
            dtde.rejectDrag();
        }
    }

    /**
     * Gets the dragged object.
     * 
     * @param tr
     *            the transferable
     * 
     * @return the dragged object
     */
    private Object getDraggedObject(Transferable tr) {
        // Tries the binding-variable flavor first and falls back to the binding-element flavor
        // only when the first is unsupported. If neither can be read, the error is printed and
        // null is returned. Null matches none of the callers' instanceof checks, so the drag or
        // drop is rejected.
        Object dragged = null;
        try {
            dragged = tr.getTransferData(VisualDNDHelper.BINDING_VARIABLE);
        } catch (UnsupportedFlavorException e1) {
            try {
                dragged = tr.getTransferData(VisualDNDHelper.BINDING_ELEMENT);
            } catch (UnsupportedFlavorException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } catch (IOException e1) {
            e1.printStackTrace();
        }
        return dragged;
    }

    @Override
    public void dragOver(DropTargetDragEvent dtde) {
        requestFocus();
        // The table's parent is the viewport, whose parent is the scroll pane. The cast requires
        // the table to sit directly in a JScrollPane, whose border marks whole-table drops below.
        parent = (JScrollPane) getParent().getParent();
        VisualView parentPanel = getParentPanel();

        // rowAtPoint returns -1 when the pointer is below the last row, and each branch handles
        // that case on its own.
        int row = rowAtPoint(dtde.getLocation());
        int col = columnAtPoint(dtde.getLocation());

        Transferable tr = dtde.getTransferable();
        Object dragged = getDraggedObject(tr);

        if ((dragged instanceof BindingVariable)
            && (model instanceof InBindingTableModel)) {
            // Needs both the flag from a drag gesture and a real row under the pointer. Otherwise
            // the selection is cleared, the line collapsed and the drag refused.
            if (getInBTM().isTableType() && row != -1) {
                dtde.acceptDrag(DnDConstants.ACTION_COPY_OR_MOVE);

                BindingVariable parameter = (BindingVariable) dragged;
                BindingElement newOne = (BindingElement) model.getVisualValueAt(
                    row, col);

                // The target row is selected even when the binding then proves not allowed, so the
                // user sees which row was tested.
                setRowSelectionInterval(row, row);
                if (VisualBindingUtils.isBindingAllowed(parameter, newOne)) {
                    // The line ends at the middle of the left edge of the row's column 0 cell. For
                    // a cell at (0, 40) that is 20 high, the point becomes (0, 50), then is
                    // converted into the panel's coordinates.
                    Rectangle rect = getCellRect(row, 0, true);
                    Point point = rect.getLocation();
                    parentPanel.setSelectStartX(parentPanel
                        .getSelectStartX());
                    parentPanel.setSelectStartY(parentPanel
                        .getSelectStartY());

                    point.translate(0, rect.height / 2);
                    parentPanel.setSelectStopX(SwingUtilities
                        .convertPoint(this, point, parentPanel).getX());
                    parentPanel.setSelectStopY(SwingUtilities
                        .convertPoint(this, point, parentPanel).getY());

                    parentPanel.paintInRectangle();
                } else {
                    // setLine shrinks the line back to its start point, so no connector is drawn
                    // to a row that cannot take the binding.
                    setLine();
                    dtde.rejectDrag();
                }
            } else {
                clearSelection();
                setLine();
                dtde.rejectDrag();
            }
        } else if (dragged instanceof BindingElement) {
            // The parameter and attribute tables treat a dragged BindingElement the same way; only
            // the model class tested differs.
            if (model instanceof InParameterTableModel) {
                if (getInBTM().isTableType() && row != -1) {
                    dtde.acceptDrag(DnDConstants.ACTION_COPY_OR_MOVE);

                    BindingElement parameter = (BindingElement) dragged;
                    BindingVariable newOne = (BindingVariable) model
                        .getVisualValueAt(row, col);

                    setRowSelectionInterval(row, row);
                    // Over a row, the scroll pane drops the whole-table focus border. The
                    // reference check skips the repaint when the plain border is already in place.
                    if (parent.getBorder() != noSelectionBorder) {
                        parent.setBorder(noSelectionBorder);
                        parent.repaint();
                    }
                    if (VisualBindingUtils.isBindingAllowed(newOne,
                        parameter)) {
                        // Here the line ends at the middle of the right edge of column 2. A cell
                        // at (120, 40), 8 wide and 20 high, gives (128, 50) before conversion.
                        Rectangle rect = getCellRect(row, 2, true);
                        Point point = rect.getLocation();
                        parentPanel.setSelectStartX(parentPanel
                            .getSelectStartX());
                        parentPanel.setSelectStartY(parentPanel
                            .getSelectStartY());

                        point.translate(rect.width, rect.height / 2);
                        parentPanel.setSelectStopX(SwingUtilities
                            .convertPoint(this, point, parentPanel).getX());
                        parentPanel.setSelectStopY(SwingUtilities
                            .convertPoint(this, point, parentPanel).getY());

                        parentPanel.paintInRectangle();
                    } else {
                        setLine();
                        dtde.rejectDrag();
                    }
                } else if (getInBTM().isTableType()
                    || getInBTM().isTableType()) {
                    // Outside the rows, the drag is accepted over the whole table
                    // and the scroll pane's focus border is shown, without a row target.
                    setLine();
                    dtde.acceptDrag(DnDConstants.ACTION_COPY_OR_MOVE);

                    if (parent.getBorder() != focusSelectionBorder) {
                        parent.setBorder(focusSelectionBorder);
                        parent.repaint();
                    }
                    clearSelection();
                } else {
                    dtde.rejectDrag();
                }

            } else if (model instanceof InAttributeTableModel) {
                if (getInBTM().isTableType() && row != -1) {
                    dtde.acceptDrag(DnDConstants.ACTION_COPY_OR_MOVE);

                    BindingElement parameter = (BindingElement) dragged;
                    BindingVariable newOne = (BindingVariable) model
                        .getVisualValueAt(row, col);

                    setRowSelectionInterval(row, row);
                    if (parent.getBorder() != noSelectionBorder) {
                        parent.setBorder(noSelectionBorder);
                        parent.repaint();
                    }
                    if (VisualBindingUtils.isBindingAllowed(newOne,
                        parameter)) {
                        Rectangle rect = getCellRect(row, 2, true);
                        Point point = rect.getLocation();
                        parentPanel.setSelectStartX(parentPanel
                            .getSelectStartX());
                        parentPanel.setSelectStartY(parentPanel
                            .getSelectStartY());

                        point.translate(rect.width, rect.height / 2);
                        parentPanel.setSelectStopX(SwingUtilities
                            .convertPoint(this, point, parentPanel).getX());
                        parentPanel.setSelectStopY(SwingUtilities
                            .convertPoint(this, point, parentPanel).getY());

                        parentPanel.paintInRectangle();
                    } else {
                        setLine();
                        dtde.rejectDrag();
                    }
                } else if (getInBTM().isTableType()
                    || getInBTM().isTableType()) {
                    // The pointer is outside the rows, so the drag is accepted over the whole
                    // table with the focus border and no selected row, as in the parameter branch.
                    setLine();
                    dtde.acceptDrag(DnDConstants.ACTION_COPY_OR_MOVE);

                    if (parent.getBorder() != focusSelectionBorder) {
                        parent.setBorder(focusSelectionBorder);
                        parent.repaint();
                    }
                    clearSelection();
                } else {
                    dtde.rejectDrag();
                }
            } else {
                dtde.rejectDrag();
            }
        } else {
            dtde.rejectDrag();
        }
    }

    @Override
    public void drop(DropTargetDropEvent dtde) {
        // The outcome depends on the dragged object's class and, for a BindingVariable, on whether
        // it is a parameter or an attribute.
        int row = rowAtPoint(dtde.getLocation());
        int col = columnAtPoint(dtde.getLocation());
        Transferable tr = dtde.getTransferable();
        Object dragged = getDraggedObject(tr);

        if (dragged instanceof BindingVariable
            && ((BindingVariable) dragged).isParameter()) {
            // A parameter or attribute variable dropped on a row is bound to the BindingElement
            // under it by the inherited addBinding, which also receives the row index.
            dtde.acceptDrop(DnDConstants.ACTION_COPY_OR_MOVE);
            BindingVariable bv = (BindingVariable) dragged;
            BindingElement newOne = (BindingElement) model.getVisualValueAt(
                row, col);
            addBinding(bv, newOne, row);
        } else if (dragged instanceof BindingVariable
            && ((BindingVariable) dragged).isAttribute()) {
            dtde.acceptDrop(DnDConstants.ACTION_COPY_OR_MOVE);
            BindingVariable bv = (BindingVariable) dragged;
            BindingElement newOne = (BindingElement) model.getVisualValueAt(
                row, col);
            addBinding(bv, newOne, row);
        } else if (dragged instanceof BindingElement) {
            // A dragged BindingElement needs a row under the pointer; a drop below the rows is
            // refused.
            if (row != -1) {
                dtde.acceptDrop(DnDConstants.ACTION_COPY_OR_MOVE);
                BindingVariable bv = null;
                // The target variable comes from the parameter or attribute model. For any other
                // model bv stays null and the insertion below is skipped.
                if (model instanceof InParameterTableModel) {
                    bv = (BindingVariable) model.getVisualValueAt(
                        row, col);
                }
                if (model instanceof InAttributeTableModel) {
                    bv = (BindingVariable) model.getVisualValueAt(
                        row, col);
                }

                Vector<BindingElement> v = getInBTM().getParameter();
                BindingElement newOne = (BindingElement) dragged;
                // The element is taken out and put back at the row recorded by
                // dragGestureRecognized, so its place in the vector stays where the drag began
                // while its export settings change. For example, an element dragged from row 3
                // onto variable x returns to index 3 with export name x.
                v.remove(newOne);

                if (bv != null) {
                    // A variable marked explicitly not bound clears the export name and carries
                    // that mark over. Otherwise the mark is cleared and the variable's name
                    // becomes the export name.
                    if (bv.isExplicitlyNotBound()) {
                        newOne.setExportName(null);
                        newOne.setExplicitlyNotBound(true);
                    } else {
                        newOne.setExplicitlyNotBound(false);
                        newOne.setExportName(bv.getName());
                    }
                    v.insertElementAt(newOne, getInBTM().getRowBE());
                    getInBTM().setParameter(v);
                }
                // Fired whether or not bv was found, so the binding table redraws from its current
                // vector.
                getInBTM().fireTableDataChanged();
            } else {
                dtde.rejectDrop();
            }
        } else {
            dtde.rejectDrop();
            // The drop event is passed on to dragExit, since DropTargetDropEvent is a
            // DropTargetEvent, so the inherited exit handling runs for the refused payload.
            dragExit(dtde);
        }
        // This runs on every branch, including rejects; a row of -1 is skipped, since
        // setRowSelectionInterval would throw.
        if (row != -1) {
            setRowSelectionInterval(row, row);
        }

        // Puts plain tooltip renderers back on all three columns, discarding the InDNDTableCell
        // highlighting that dragEnter installed. TableExportCell then installs its renderer for
        // the binding model.
        getColumnModel().getColumn(0).setCellRenderer(
            new VisualTable.VMATableCellToolTip());
        getColumnModel().getColumn(1).setCellRenderer(
            new VisualTable.VMATableCellToolTip());
        getColumnModel().getColumn(2).setCellRenderer(
            new VisualTable.VMATableCellToolTip());
        TableExportCell.installInTable(this, getInBTM());
        JPanel outerPanel = new JPanel();
        // Walks the whole ancestor chain and keeps the last JPanel found, the outermost one, so
        // the repaint covers the area where the connector line was drawn. With no JPanel ancestor,
        // the fresh unattached panel is repainted instead.
        for (Component c = this; c != null; c = c.getParent()) {
            if (c instanceof JPanel) {
                outerPanel = (JPanel) c;
            }
        }
        outerPanel.repaint();
        repaint();
        // Clearing the flag ends the drag session. Until the next gesture, dragEnter and dragOver
        // reject drags on tables that read this model.
        getInBTM().setTableType(false);

        /* reset the border around the scroll pane */
        parent = (JScrollPane) getParent().getParent();
        // Restores the plain border in case dragOver left the focus border on while the pointer
        // was below the rows.
        parent.setBorder(noSelectionBorder);
        parent.repaint();
        // Collapses the connector line to its start point so it is no longer visible.
        setLine();
    }

    /**
     * Starts a drag from the selected cell only when the table is editable. Nothing starts when
     * the model is none of the three input-side kinds.
     */
    @Override
    public void dragGestureRecognized(DragGestureEvent dge) {
        VisualView parentPanel = getParentPanel();

        int row = getSelectedRow();
        int col = getSelectedColumn();

        Transferable transferable = null;
        if (isEditable()) {
            // A parameter or attribute row is dragged as a BindingVariableTransferable. The line
            // starts at the middle of the right edge of column 2, in the panel's coordinates,
            // where dragOver later anchors too.
            if (model instanceof InParameterTableModel) {
                BindingVariable param = (BindingVariable) model
                    .getVisualValueAt(row, col);
                transferable = new BindingVariableTransferable(param);
                // Setting the flag is what lets dragEnter and dragOver accept this drag.
                getInBTM().setTableType(true);

                Rectangle rect = getCellRect(row, 2, true);
                Point point = getCellRect(row, 2, true).getLocation();
                point.translate(rect.width, rect.height / 2);
                parentPanel.setSelectStartX(SwingUtilities.convertPoint(
                    this, point, parentPanel).getX());
                parentPanel.setSelectStartY(SwingUtilities.convertPoint(
                    this, point, parentPanel).getY());
            }
            if (model instanceof InAttributeTableModel) {
                BindingVariable param = (BindingVariable) model
                    .getVisualValueAt(row, col);
                transferable = new BindingVariableTransferable(param);
                getInBTM().setTableType(true);

                Rectangle rect = getCellRect(row, 2, true);
                Point point = getCellRect(row, 2, true).getLocation();
                point.translate(rect.width, rect.height / 2);
                parentPanel.setSelectStartX(SwingUtilities.convertPoint(
                    this, point, parentPanel).getX());
                parentPanel.setSelectStartY(SwingUtilities.convertPoint(
                    this, point, parentPanel).getY());
            }

            // A binding row is dragged as a BindingTransferable, and its row is stored as rowBE so
            // drop can reinsert the element there. The line starts at the middle of the left edge
            // of column 0.
            if (model instanceof InBindingTableModel) {
                BindingElement param = (BindingElement) model
                    .getVisualValueAt(row, col);
                transferable = new BindingTransferable(param);
                getInBTM().setTableType(true);
                getInBTM().setRowBE(row);

                Rectangle rect = getCellRect(row, 0, true);
                Point point = getCellRect(row, 0, true).getLocation();
                point.translate(0, rect.height / 2);
                parentPanel.setSelectStartX(SwingUtilities.convertPoint(
                    this, point, parentPanel).getX());
                parentPanel.setSelectStartY(SwingUtilities.convertPoint(
                    this, point, parentPanel).getY());
            }
        }
        if (transferable != null) {
            // Passing this as the DragSourceListener routes dropActionChanged and dragDropEnd for
            // this drag back to this table. The cursor starts as move-no-drop.
            dge.startDrag(DragSource.DefaultMoveNoDrop, transferable, this);

            // The end point equals the start, so the line has zero length until dragOver moves its
            // end onto a target row.
            parentPanel.setSelectStopX(parentPanel.getSelectStartX());
            parentPanel.setSelectStopY(parentPanel.getSelectStartY());
            parentPanel.paintInRectangle();
        }
    }

    @Override
    public void dropActionChanged(DragSourceDragEvent dsde) {
        // Any change of drop action switches to the copy cursor and clears the flag, so later
        // dragOver calls in this drag refuse it.
        dsde.getDragSourceContext().setCursor(DragSource.DefaultCopyDrop);
        getInBTM().setTableType(false);
    }

    /**
     * Resets the selection and renderers after the drag ends.
     * 
     * @param dsde
     *            the drag source drop event
     */
    @Override
    public void dragDropEnd(DragSourceDropEvent dsde) {
        // Runs on the source table when the drag finishes, whether or not it dropped. Only column
        // 0 is reset here, before the export cell is reinstalled and the flag cleared.
        clearSelection();

        getColumnModel().getColumn(0).setCellRenderer(
            new VisualTable.VMATableCellToolTip());
        TableExportCell.installInTable(this, getInBTM());
        repaint();
        getInBTM().setTableType(false);
    }
    
    /**
     * Sets the line.
     */
    @Override
    public void setLine() {
        // Collapses the connector line by moving its end onto its start and repainting. This hides
        // the line but keeps the start point of the current drag.
        VisualView parentPanel = getParentPanel();
        parentPanel.setSelectStartX(parentPanel.getSelectStartX());
        parentPanel.setSelectStartY(parentPanel.getSelectStartY());
        parentPanel.setSelectStopX(parentPanel.getSelectStartX());
        parentPanel.setSelectStopY(parentPanel.getSelectStartY());
        parentPanel.paintInRectangle();
    }

    @Override
    protected boolean isParameterTableModel(VisualTableModel model) {
        // These three tests classify the model as the input-side parameter, attribute or binding
        // model for the inherited VisualTable code.
        return model instanceof InParameterTableModel;
    }

    @Override
    protected boolean isAttributeTableModel(VisualTableModel model) {
        return model instanceof InAttributeTableModel;
    }

    @Override
    protected boolean isBindingTableModel(VisualTableModel model) {
        return model instanceof InBindingTableModel;
    }
}
