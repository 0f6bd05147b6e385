/*
 * Handles drag and drop for an output-side table that shows either binding elements
 * (OutBindingTableModel) or variables (parameter or attribute models). A drag starts in
 * dragGestureRecognized. It packages the selected row, sets the binding model's table-type flag
 * and records the line's start point in the parent VisualView. While the pointer moves, dragEnter
 * and dragOver check the dragged flavour against the table kind. They accept or reject the drag
 * and stretch the line to the target row through paintOutRectangle. When the drag ends, drop,
 * dragExit or dragDropEnd restore the renderers, clear the flag and collapse the line through
 * setLine.
 */
package ch.dunes.gui.visualbinding.editor;

import ch.dunes.gui.visualbinding.attribute.OutAttributeTableModel;
import ch.dunes.gui.visualbinding.bindings.BindingTransferable;
import ch.dunes.gui.visualbinding.bindings.OutBindingTableModel;
import ch.dunes.gui.visualbinding.parameter.OutParameterTableModel;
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
import java.awt.dnd.DropTargetEvent;
import java.io.IOException;
import java.util.Vector;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

/**
 * VMA table. Table with bindings, parameter or attributes.
 */
public class OutVisualTable extends VisualTable {

	private static final long serialVersionUID = 1L;

	/**
	 * @return OutBindingTableModel
	 */
	private OutBindingTableModel getOutBTM() {
		// The constructor supplies btm as an OutBindingTableModel, and this cast relies on that.
		return (OutBindingTableModel) btm;
	}

	/**
	 * Creation of a new instance.
	 * 
	 * @param m
	 *            a model with parameter, attributes or combined
	 */
	public OutVisualTable(VisualTableModel m, OutBindingTableModel bm) {
		super(m, bm);
		initialize();
	}

	@Override
	public void initialize() {
		super.initialize();
		// Parameter and attribute tables keep their binding marker in column 0 and the binding
		// table keeps it in column 2. These are the same columns TableExportCell puts icons in and
		// dragOver uses as line endpoints.
		if (model instanceof OutParameterTableModel || model instanceof OutAttributeTableModel) {
			setColumnSize(0);
		} else {
			setColumnSize(2);
		}
	}
	
	public void setColumnSize(int column) {
		// Keeps the marker column between 6 and 8 pixels wide. The table must have a column at
		// this index, or getColumn throws.
		getColumnModel().getColumn(column).setPreferredWidth(8);
		getColumnModel().getColumn(column).setMaxWidth(8);
		getColumnModel().getColumn(column).setMinWidth(6);
	}

	@Override
	public void dragEnter(DropTargetDragEvent dtde) {
		// Accepts only matching pairs, and only while the table-type flag is set: a
		// BindingVariable over the binding table, or a BindingElement over a parameter or
		// attribute table. For an accepted pair, the dragged item's lower-cased type goes to
		// OutDNDTableCell for the marker column, 2 or 0. Every other case is rejected.
		this.requestFocus();
		Transferable tr = dtde.getTransferable();
		Object dragged = getDraggedObject(tr);
		if (dragged instanceof BindingVariable && model instanceof OutBindingTableModel) {
			if(getOutBTM().isTableType()) {
				BindingVariable parameter = (BindingVariable) dragged;
				String typeParameter = parameter.getType().toLowerCase();
				OutDNDTableCell.installInTable(this, typeParameter, 2);
				this.repaint();
			} else
				dtde.rejectDrag();
		} else if (dragged instanceof BindingElement && model instanceof OutAttributeTableModel || dragged instanceof BindingElement && model instanceof OutParameterTableModel) {
			if (getOutBTM().isTableType()) {
				BindingElement parameter = (BindingElement) dragged;
				String typeParameter = parameter.getType().toLowerCase();
				OutDNDTableCell.installInTable(this, typeParameter, 0);
				this.repaint();
			} else
				dtde.rejectDrag();
		}else
			dtde.rejectDrag();
	}

	/**
	 * Get dragged object from data transfer, either BindingVariable or
	 * BindingElement
	 * 
	 * @return the dragged object or null, if nothing could be fetched
	 */
	private Object getDraggedObject(Transferable tr) {
		// Tries the BindingVariable flavour first and asks for BindingElement only when that
		// flavour is unsupported. An IOException on the first try skips the second. A null result
		// fails every instanceof check in the callers, so the drag or drop is rejected.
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
		this.requestFocus();
		// The table sits in a viewport inside a JScrollPane. The pane's border marks a drop aimed
		// at the whole table rather than at a row.
		parent = (JScrollPane) this.getParent().getParent();
		VisualView parentPanel = getParentPanel();

		// rowAtPoint returns -1 when the pointer is below the last row.
		int row = rowAtPoint(dtde.getLocation());
		int col = columnAtPoint(dtde.getLocation());

		Transferable tr = dtde.getTransferable();

		Object dragged = getDraggedObject(tr);

		// Flavor 1: BindingVariable
		if (dragged instanceof BindingVariable && model instanceof OutBindingTableModel) {

			if (getOutBTM().isTableType() && row != -1) {

				dtde.acceptDrag(DnDConstants.ACTION_COPY_OR_MOVE);
				BindingVariable parameter = (BindingVariable) dragged;
				// The element under the pointer is the source and the dragged variable is the
				// target. The check comes down to Type.isAssignableFrom on their types.
				BindingElement newOne = (BindingElement) model.getVisualValueAt(row, col);

				this.setRowSelectionInterval(row, row);
				if (VisualBindingUtils.isBindingAllowed(newOne, parameter)) {
					Rectangle rect = this.getCellRect(row, 2, true);
					Point point = rect.getLocation();

					parentPanel.setSelectStartX(parentPanel.getSelectStartX());
					parentPanel.setSelectStartY(parentPanel.getSelectStartY());
					// The endpoint is the right edge of column 2, halfway down the row. For
					// example, a cell at (100, 32) of size 8x16 gives (108, 40), which is then
					// converted into VisualView coordinates.
					point.translate(rect.width, rect.height / 2);
					parentPanel.setSelectStopX(SwingUtilities.convertPoint(this, point, parentPanel).getX());
					parentPanel.setSelectStopY(SwingUtilities.convertPoint(this, point, parentPanel).getY());
					parentPanel.paintOutRectangle();
				} else {
					// An incompatible row collapses the line back onto its start, so no connection
					// is drawn.
					setLine();
					dtde.rejectDrag();
				}
			} else {
				this.clearSelection();
				setLine();
				dtde.rejectDrag();
			}
		} else if (dragged instanceof BindingElement) {

			if (model instanceof OutParameterTableModel) {
				if (getOutBTM().isTableType() && row != -1) {
					dtde.acceptDrag(DnDConstants.ACTION_COPY_OR_MOVE);
					BindingElement parameter = (BindingElement) dragged;
					BindingVariable newOne = (BindingVariable) model.getVisualValueAt(row, col);
					this.setRowSelectionInterval(row, row);
					// A row target clears the pane-wide highlight shown when the pointer is over
					// empty space.
					if (parent.getBorder() != noSelectionBorder) {
						parent.setBorder(noSelectionBorder);
						parent.repaint();
					}
					if (VisualBindingUtils.isBindingAllowed(parameter, newOne)) {
						Rectangle rect = this.getCellRect(row, 0, true);
						Point point = rect.getLocation();

						parentPanel.setSelectStartX(parentPanel.getSelectStartX());
						parentPanel.setSelectStartY(parentPanel.getSelectStartY());
						// Parameter and attribute rows take the endpoint at the left edge of
						// column 0, halfway down.
						point.translate(0, rect.height / 2);
						parentPanel.setSelectStopX(SwingUtilities.convertPoint(this, point, parentPanel).getX());
						parentPanel.setSelectStopY(SwingUtilities.convertPoint(this, point, parentPanel).getY());
						parentPanel.paintOutRectangle();
					} else {
						setLine();
						dtde.rejectDrag();
					}

				} else if (getOutBTM().isTableType() == false && getOutBTM().isTableType() == false) {
					dtde.rejectDrag();
				} else {
					// If the pointer is over no row, the drag is still accepted and the whole
					// scroll pane gets the focus border. drop itself rejects a BindingElement when
					// no row is under the pointer.
					setLine();
					dtde.acceptDrag(DnDConstants.ACTION_COPY_OR_MOVE);
					if (parent.getBorder() != focusSelectionBorder) {
						parent.setBorder(focusSelectionBorder);
						parent.repaint();
					}
					this.clearSelection();
				}
			} else if (model instanceof OutAttributeTableModel) {
				if (getOutBTM().isTableType() && row != -1) {
					dtde.acceptDrag(DnDConstants.ACTION_COPY_OR_MOVE);
					BindingElement parameter = (BindingElement) dragged;
					BindingVariable newOne = (BindingVariable) model.getVisualValueAt(row, col);
					this.setRowSelectionInterval(row, row);
					if (parent.getBorder() != noSelectionBorder) {
						parent.setBorder(noSelectionBorder);
						parent.repaint();
					}
					if (VisualBindingUtils.isBindingAllowed(parameter, newOne)) {
						Rectangle rect = this.getCellRect(row, 0, true);
						Point point = rect.getLocation();

						parentPanel.setSelectStartX(parentPanel.getSelectStartX());
						parentPanel.setSelectStartY(parentPanel.getSelectStartY());
						point.translate(0, rect.height / 2);
						parentPanel.setSelectStopX(SwingUtilities.convertPoint(this, point, parentPanel).getX());
						parentPanel.setSelectStopY(SwingUtilities.convertPoint(this, point, parentPanel).getY());
						parentPanel.paintOutRectangle();
					}else {
						setLine();
						dtde.rejectDrag();
					}
				} else if (getOutBTM().isTableType() == false && getOutBTM().isTableType() == false) {
					dtde.rejectDrag();
				} else {
					setLine();
					dtde.acceptDrag(DnDConstants.ACTION_COPY_OR_MOVE);
					if (parent.getBorder() != focusSelectionBorder) {
						parent.setBorder(focusSelectionBorder);
						parent.repaint();
					}
					this.clearSelection();
				}
			} else {
				dtde.rejectDrag();
			}
		} else {
			dtde.rejectDrag();
		}
	}

	@Override
	public void dragExit(DropTargetEvent dte) {
		parent = (JScrollPane) this.getParent().getParent();
		// Column 0 gets a new tooltip renderer before TableExportCell wraps every column. This
		// replaces the OutDNDTableCell that dragEnter installed, so the binding icons come back.
		parent.setBorder(noSelectionBorder);
		parent.repaint();
		this.clearSelection();
		getColumnModel().getColumn(0).setCellRenderer(new VMATableCellToolTip());
		TableExportCell.installInTable(this, getOutBTM());
		this.repaint();
		setLine();
	}

	@Override
	public void drop(DropTargetDropEvent e) {
		// row can be -1 when the drop lands below the last row.
		int row = rowAtPoint(e.getLocation());
		int col = columnAtPoint(e.getLocation());

		Transferable tr = e.getTransferable();

		Object dragged = getDraggedObject(tr);

		// Parameter and attribute variables take the same route: the inherited addBinding links
		// the variable to the element in the row.
		if (dragged instanceof BindingVariable && ((BindingVariable) dragged).isParameter()) {
			e.acceptDrop(DnDConstants.ACTION_COPY_OR_MOVE);
			BindingVariable bv = (BindingVariable) dragged;
			BindingElement newOne = (BindingElement) model.getVisualValueAt(row, col);
			addBinding(bv, newOne, row);
		}

		else if (dragged instanceof BindingVariable && ((BindingVariable) dragged).isAttribute()) {
			e.acceptDrop(DnDConstants.ACTION_COPY_OR_MOVE);
			BindingVariable bv = (BindingVariable) dragged;
			BindingElement newOne = (BindingElement) model.getVisualValueAt(row, col);
			addBinding(bv, newOne, row);
		} else if (dragged instanceof BindingElement) {

			if (row != -1) {

				e.acceptDrop(DnDConstants.ACTION_COPY_OR_MOVE);
				BindingVariable bv = null;
				// The target variable is read from the row under the pointer. It stays null for
				// any other model, and then only the removal below takes effect.
				if (model instanceof OutParameterTableModel) {
					bv = (BindingVariable) model.getVisualValueAt(row, col);
				}
				if (model instanceof OutAttributeTableModel) {
					bv = (BindingVariable) model.getVisualValueAt(row, col);	
				}
	
				// Get table and lists
				Vector<BindingElement> v = getOutBTM().getParameter();
				// Add new binding
				BindingElement newOne = (BindingElement) dragged;
				
				// The element is removed first so that inserting it again does not duplicate it.
				// It is reinserted at the row recorded in dragGestureRecognized, so it keeps its
				// position. For example, an element dragged from row 3 is removed, which shifts
				// later rows, and then goes back in at index 3.
				v.remove(newOne);
				if (bv != null) {
					 // An explicitly unbound target marks the element unbound and drops its export
					 // name. Any other target exports the element under that variable's name.
					 if (bv.isExplicitlyNotBound()) {
						 newOne.setExportName(null);
						 newOne.setExplicitlyNotBound(true);
						} else {
							newOne.setExplicitlyNotBound(false);
							newOne.setExportName(bv.getName());
						}
					
					v.insertElementAt(newOne, getOutBTM().getRowBE());
					// Set and fire models
					getOutBTM().setParameter(v);
				}
				getOutBTM().fireTableDataChanged();
			}else
				e.rejectDrop();
		} else {
			e.rejectDrop();
			// dragExit's reset is reused for flavours this table does not handle.
			dragExit(e);
		}
		// This runs on every path, including rejected drops. A row is selected only when the
		// pointer was over one.
		if (row != -1) {
			this.setRowSelectionInterval(row, row);
		}
		// Every one of the three columns gets a fresh tooltip renderer and is then wrapped with
		// TableExportCell, which undoes the drag-time cell renderers.
		getColumnModel().getColumn(0).setCellRenderer(new VMATableCellToolTip());
		getColumnModel().getColumn(1).setCellRenderer(new VMATableCellToolTip());
		getColumnModel().getColumn(2).setCellRenderer(new VMATableCellToolTip());
		TableExportCell.installInTable(this, getOutBTM());

		
		JPanel parent1 =  new JPanel();
		// The loop keeps the outermost JPanel ancestor, and repainting it clears the drawn line.
		// If there is no JPanel ancestor, only an unattached panel is repainted.
		for (Component c = this; c != null; c = c.getParent()) {
			if(c instanceof JPanel) {
				parent1=(JPanel) c;
			}
		}
		parent1.repaint();
		this.repaint();
		// Clearing the flag makes later drags that did not start in a table fail the isTableType
		// checks.
		getOutBTM().setTableType(false);
		parent = (JScrollPane) this.getParent().getParent();
		parent.setBorder(noSelectionBorder);
		parent.repaint();
		setLine();
	}

	@Override
	public void dragGestureRecognized(DragGestureEvent dge) {
		VisualView parentPanel = getParentPanel();
		// The row comes from the current selection, not from the gesture point. A drag starts only
		// on an editable table whose model is one of the three kinds.
		int row = this.getSelectedRow();
		int col = this.getSelectedColumn();

		Transferable transferable = null;

		if (this.isEditable()) {
			if (model instanceof OutParameterTableModel) {
				BindingVariable param = (BindingVariable) model.getVisualValueAt(row, col);
				transferable = new BindingVariableTransferable(param);

				getOutBTM().setTableType(true);

				Rectangle rect = this.getCellRect(row, 0, true);
				Point point = this.getCellRect(row, 0, true).getLocation();
				point.translate(0, rect.height / 2);

				parentPanel.setSelectStartX(SwingUtilities.convertPoint(this, point, parentPanel).getX());
				parentPanel.setSelectStartY(SwingUtilities.convertPoint(this, point, parentPanel).getY());

			}
			if (model instanceof OutAttributeTableModel) {
				BindingVariable param = (BindingVariable) model.getVisualValueAt(row, col);
				transferable = new BindingVariableTransferable(param);

				getOutBTM().setTableType(true);

				Rectangle rect = this.getCellRect(row, 0, true);
				Point point = this.getCellRect(row, 0, true).getLocation();
				point.translate(0, rect.height / 2);

				parentPanel.setSelectStartX(SwingUtilities.convertPoint(this, point, parentPanel).getX());
				parentPanel.setSelectStartY(SwingUtilities.convertPoint(this, point, parentPanel).getY());
			}
			if (model instanceof OutBindingTableModel) {
				BindingElement param = (BindingElement) model.getVisualValueAt(row, col);
				transferable = new BindingTransferable(param);

				getOutBTM().setTableType(true);
				// setRowBE stores the source row that drop uses as the reinsert index.
				getOutBTM().setRowBE(row);

				Rectangle rect = this.getCellRect(row, 2, true);
				Point point = this.getCellRect(row, 2, true).getLocation();
				point.translate(rect.width, rect.height / 2);

				parentPanel.setSelectStartX(SwingUtilities.convertPoint(this, point, parentPanel).getX());
				parentPanel.setSelectStartY(SwingUtilities.convertPoint(this, point, parentPanel).getY());
			}

		}
		if (transferable != null) {
			dge.startDrag(DragSource.DefaultMoveNoDrop, transferable, this);
			// The stop point is set equal to the start, so the line begins as a single point.
			parentPanel.setSelectStopX(parentPanel.getSelectStartX());
			parentPanel.setSelectStopY(parentPanel.getSelectStartY());
			parentPanel.paintOutRectangle();
		}
	}

	@Override
	public void dropActionChanged(DragSourceDragEvent dsde) {
		dsde.getDragSourceContext().setCursor(DragSource.DefaultCopyDrop);
		// Clearing the flag here makes dragOver reject everything until a new gesture sets it
		// again.
		getOutBTM().setTableType(false);
	}

	@Override
	public void dragDropEnd(DragSourceDropEvent dsde) {
		// This source-side cleanup runs after every drag from this table, whether or not it was
		// dropped. It restores the renderers the same way dragExit does.
		this.clearSelection();
		getColumnModel().getColumn(0).setCellRenderer(new VMATableCellToolTip());
		TableExportCell.installInTable(this, getOutBTM());
		this.repaint();
		getOutBTM().setTableType(false);
	}

	/**
	 * Collapses the drag line onto its start point and repaints it.
	 */
	@Override
	public void setLine() {
		VisualView parentPanel = getParentPanel();
		parentPanel.setSelectStartX(parentPanel.getSelectStartX());
		parentPanel.setSelectStartY(parentPanel.getSelectStartY());
		parentPanel.setSelectStopX(parentPanel.getSelectStartX());
		parentPanel.setSelectStopY(parentPanel.getSelectStartY());
		parentPanel.paintOutRectangle();
	}

	@Override
	protected boolean isParameterTableModel(VisualTableModel model) {
		return model instanceof OutParameterTableModel;
	}

	@Override
	protected boolean isAttributeTableModel(VisualTableModel model) {
		return model instanceof OutAttributeTableModel;
	}

	@Override
	protected boolean isBindingTableModel(VisualTableModel model) {
		return model instanceof OutBindingTableModel;
	}

}
