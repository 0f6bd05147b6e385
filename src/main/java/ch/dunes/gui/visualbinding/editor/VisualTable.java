/*
 * A JTable base for the visual binding editor: it shows rows from a VisualTableModel, acts as both
 * drag source and drop target, and lets rows be edited in a dialog, unbound with Delete or opened
 * from a right-click menu. Call initialize() after construction: it builds the renderers, the drag
 * source, the drop target, the listeners and the menu, and setEditable relies on dragSource and
 * target already existing. Subclasses supply drop and drag-gesture handling, setLine and the three
 * model-type checks that pick the editor dialog. Two models are kept: model backs the table and
 * the edit action, while btm goes to TableExportCell and is refreshed by cutBinding.
 */
package ch.dunes.gui.visualbinding.editor;

import ch.dunes.gui.UIUtils;
import ch.dunes.gui.visualbinding.bindings.InBindingTableModel;
import ch.dunes.gui.workflow.editor.BindingVariable;
import ch.dunes.gui.workflow.editor.VisualViewEditorDelegate;
import ch.dunes.model.IParameter;
import ch.dunes.model.workflow.Bindable;
import ch.dunes.model.workflow.BindingElement;
import ch.dunes.util.Localizator;
import ch.dunes.vso.gui.VMASortableTableHeader;
import ch.dunes.vso.gui.VMATableCell;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.dnd.Autoscroll;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSource;
import java.awt.dnd.DragSourceDragEvent;
import java.awt.dnd.DragSourceDropEvent;
import java.awt.dnd.DragSourceEvent;
import java.awt.dnd.DragSourceListener;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.event.ActionEvent;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Collection;
import java.util.EventObject;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.event.CellEditorListener;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellEditor;

public abstract class VisualTable extends JTable
		implements
			DropTargetListener,
			DragGestureListener,
			DragSourceListener,
			Autoscroll {
	/**
	 * Shared by every instance; only used to look up the label of the edit action.
	 */
	private static Localizator _localizator = new Localizator(
			VisualTable.class.getClassLoader(),
			"ch/dunes/gui/visualbinding/editor/VisualBinding");

	private static final long serialVersionUID = 1L;
	protected VisualTableModel model;
	/**
	 * Installed into TableExportCell on setup and after drag feedback is reset; cutBinding fires
	 * its change event instead of model's.
	 */
	protected VisualTableModel btm;
	/**
	 * Pixel distance from an edge that autoscroll and getAutoscrollInsets treat as the scrolling
	 * zone.
	 */
	protected final static int AUTOSCROLL_MARGIN = 50;
	protected boolean editable;
	protected DragSource dragSource;
	protected DropTarget target;
	protected Border focusSelectionBorder;
	protected Border noSelectionBorder;
	protected JScrollPane parent;
	/**
	 * Returned for every column class, so the built-in Swing editors never start; edits go through
	 * the edit action's dialog instead.
	 */
	private NotEditableCellEditor defaultCellEditor = new NotEditableCellEditor();
	protected Collection<String> customTypes;
	private JPopupMenu menu;
	/**
	 * Millisecond time of the last menu close, set by the menu's listener and read by
	 * shouldOpenMenu.
	 */
	private long oldMenuCloseTime = 0;
	private VisualViewEditorDelegate visualViewEditorDelegate;
	private Action editAttributeParameter;

	public void setVisualViewEditorDelegate(VisualViewEditorDelegate value) {
		this.visualViewEditorDelegate = value;
	}

	/**
	 * Combined with editable in isCellEditable, so setting this to false makes every cell
	 * read-only even while drag and drop stay on.
	 */
	private boolean parameterNameEditable = true;

	public VisualTable(VisualTableModel model, VisualTableModel btm) {
		super(model);
		this.model = model;
		this.btm = btm;
	}

	public boolean isCellEditable(int row, int column) {
		// all cells (including the binding cell) are editable when the table
		// is editable, depending on the property parameterNameEditable.
		// as default, the value of this property is true.
		return this.parameterNameEditable && this.editable;
	}

	/**
	 * The column class is ignored.
	 */
	public TableCellEditor getDefaultEditor(Class<?> columnClass) {
		return defaultCellEditor;
	}

	/**
	 * The model needs at least three columns, because getColumn(2) throws otherwise.
	 */
	public void initialize() {

		getColumnModel().getColumn(0).setCellRenderer(
				new VMATableCellToolTip());
		getColumnModel().getColumn(1).setCellRenderer(
				new VMATableCellToolTip());
		getColumnModel().getColumn(2).setCellRenderer(
				new VMATableCellToolTip());

		getTableHeader().setDefaultRenderer(new VMASortableTableHeader());

		TableExportCell.installInTable(this, this.btm);

		setBackground(UIUtils.dunesControlBackground);

		setShowGrid(false);

		setIntercellSpacing(new Dimension(0, 0));

		setRowSelectionAllowed(true);

		dragSource = DragSource.getDefaultDragSource();

		// Copy or move gestures on this table reach dragGestureRecognized, which subclasses
		// implement.
		dragSource.createDefaultDragGestureRecognizer(this, DnDConstants.ACTION_COPY_OR_MOVE, this);

		// The drop target starts active and sends every drop event to this table's own
		// DropTargetListener methods.
		target = new DropTarget(this, DnDConstants.ACTION_COPY_OR_MOVE, this,
				true, java.awt.datatransfer.SystemFlavorMap
						.getDefaultFlavorMap());
		getDropTarget();

		// Clearing the selection and adding back each row as its own one-row interval makes the
		// selection model fire change events for rows that were already selected.
		addFocusListener(new FocusAdapter() {
			public void focusGained(FocusEvent e) {
				int[] sel = getSelectedRows();
				getSelectionModel().clearSelection();
				for (int i = 0; i < sel.length; i++) {
					int index = sel[i];
					getSelectionModel().addSelectionInterval(index, index);
				} // end for()
			} // end focusGained(FocusEvent)
		});

		addKeyListener(new DeleteBindingKeyHandler());

		addMouseListener(new TableMouseListener());

		// Created before createContextualMenu, which puts this action into the menu.
		editAttributeParameter = new EditAttributeParameterAction(this, _localizator.getResourceString("EDIT_ACTION"));

		createContextualMenu();

	}

	/**
	 * Both a normal hide and a cancel record the close time, so shouldOpenMenu sees every way the
	 * menu can close.
	 */
	private void createContextualMenu() {
		this.menu = UIUtils.getContextualMenu();
		this.menu.addPopupMenuListener(new PopupMenuListener() {

			public void popupMenuWillBecomeVisible(PopupMenuEvent e) {}

			public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
				oldMenuCloseTime = System.currentTimeMillis();
			}

			public void popupMenuCanceled(PopupMenuEvent e) {
				oldMenuCloseTime = System.currentTimeMillis();
			}

		});

		JMenuItem editItem = UIUtils.getMenuItem(editAttributeParameter, null);
		this.menu.add(editItem);
	}

	/**
	 * True only when more than 150 ms have passed since the menu closed: a close at 1000 ms and a
	 * right click at 1100 ms give 100, so the click that dismissed the menu does not reopen it at
	 * once.
	 */
	private boolean shouldOpenMenu() {

		if (Math.abs(System.currentTimeMillis() - oldMenuCloseTime) > 150) {
			return true;
		}
		return false;
	}

	public abstract void dragEnter(DropTargetDragEvent dtde);

	public abstract void dragOver(DropTargetDragEvent dtde);

    /**
     * The tooltip comes from the outer model for the same row and column, not from the model of
     * the table argument.
     */
    protected class VMATableCellToolTip extends VMATableCell {
        
        private static final long serialVersionUID = 1L;
        
        public Component getTableCellRendererComponent(JTable table,
                                                       Object value,
                                                       boolean isSelected, boolean hasFocus,
                                                       int row, int column) {

            JComponent cmp = (JComponent)super.getTableCellRendererComponent(table, value, isSelected,
                                    hasFocus,
                                    row,
                                    column);
            cmp.setToolTipText(model.getToolTipValue(row, column));
            return cmp;
        } // end getTableCellRendererComponent(JTable, Object, boolean, boolean, int, int)
    } // end class VMATableCellToolTip

    /**
     * Clears the selection, puts the tooltip renderer back on column 0, reinstalls TableExportCell
     * with btm and repaints.
     */
    public void dropActionChanged(DropTargetDragEvent dtde) {

        clearSelection();
        getColumnModel().getColumn(0).setCellRenderer(new VMATableCellToolTip());
        TableExportCell.installInTable(this,  this.btm);
        repaint();
    }

    /**
     * Assumes the table sits in a viewport inside a JScrollPane, two parents up; any other nesting
     * makes the cast fail. The border is reset to noSelectionBorder, then the same reset as
     * dropActionChanged runs, then setLine.
     */
    public void dragExit(DropTargetEvent dte) {

        parent = (JScrollPane)(this.getParent().getParent());
        parent.setBorder(noSelectionBorder);
        parent.repaint();

        clearSelection();
        getColumnModel().getColumn(0).setCellRenderer(new VMATableCellToolTip());
        TableExportCell.installInTable(this,  this.btm);
        repaint();
        setLine();
    }

    public abstract void drop(DropTargetDropEvent dropEvent);

    public abstract void dragGestureRecognized(DragGestureEvent dragEvent);


    /**
     * As a drag source the cursor shows copy-drop while over a target and no-drop after leaving
     * it.
     */
    public void dragEnter(DragSourceDragEvent dsde) {
    	dsde.getDragSourceContext().
    			setCursor(DragSource.DefaultCopyDrop);
    
    }

    public void dragOver(DragSourceDragEvent dsde) {
    	dsde.getDragSourceContext().
    			setCursor(DragSource.DefaultCopyDrop);
    }

    public abstract void dropActionChanged(DragSourceDragEvent dsde);

    public void dragExit(DragSourceEvent dse) {

		dse.getDragSourceContext().setCursor(
				DragSource.DefaultCopyNoDrop);
    }

    public abstract void dragDropEnd(DragSourceDropEvent dsde);

    /**
     * Moves newOne to position row in the model's list and sets its binding from bv. The element
     * is removed first, so row counts in the shortened list: in [a,b,c,d], moving b to row 3 gives
     * [a,c,d] and then [a,c,d,b]. row must lie between 0 and the shortened size, or add throws.
     * When bv is null the element is removed from the returned list, setParameter is not called,
     * and only the change event fires.
     */
    public void addBinding(final BindingVariable bv,
						   final BindingElement newOne, int row) {
		final List parameters = this.model.getParameter();
		parameters.remove(newOne);
		if (bv != null) {
			// An explicit not-bound variable clears the export name; any other variable exports
			// the element under the variable's name.
			if (bv.isExplicitlyNotBound()) {
				newOne.setExportName(null);
				newOne.setExplicitlyNotBound(true);
			} else {
				newOne.setExplicitlyNotBound(false);
				newOne.setExportName(bv.getName());
			}
			parameters.add(row, newOne);
			model.setParameter(parameters);
		}
		this.model.fireTableDataChanged();
	}

    /**
     * Unbinds the specified BindingElement and fires TableDataChanged on the binding table model.
     * @param newOne the binding element to unbind
     */
	public void cutBinding(final BindingElement newOne) {
		// The element stays in its list; only its export name and flag change, the same state as
		// the not-bound branch of addBinding.
		newOne.setExportName(null);
		newOne.setExplicitlyNotBound(true);
		this.btm.fireTableDataChanged();
	}

    /**
     * pt is in table coordinates and bounds.y turns negative once scrolled, so pt.y + bounds.y is
     * the height within the visible area. With bounds.y = -200 and pt.y = 230 that is 30, inside
     * the 50 px margin, so the row above is shown; anywhere lower the next row is shown. A point
     * below the last row gives -1 and nothing scrolls.
     */
    public void autoscroll(Point pt) {
	Rectangle bounds = getBounds();
	int row = this.rowAtPoint(pt);

	if (row < 0) {
	    return;
	}
	if (pt.y + bounds.y <= AUTOSCROLL_MARGIN) {
	    if (row > 0) {
		row--;
	    }
	} else if (row < getRowCount() - 1) {
	    row++;
	}
	this.scrollRectToVisible(this.getCellRect(row, 0, true));
    }

    /**
     * Each inset is the distance from a table edge to the matching viewport edge plus the margin:
     * with the table at y = -200 and the viewport at y = 0, the top inset is 250, the band 50 px
     * below the visible top.
     */
    public Insets getAutoscrollInsets() {
	Rectangle scroll = this.getBounds();
	Rectangle view = this.getParent().getBounds();
	return new Insets(view.y - scroll.y + AUTOSCROLL_MARGIN, view.x
			- scroll.x + AUTOSCROLL_MARGIN, scroll.height - view.height
			- view.y + scroll.y + AUTOSCROLL_MARGIN, scroll.width
			- view.width - view.x + scroll.x + AUTOSCROLL_MARGIN);		
    }

    /**
     * Assumes the VisualView is exactly four parents up; any other nesting makes the cast fail.
     */
    protected VisualView getParentPanel() {
	    return (VisualView)this.getParent().getParent().getParent()
		    .getParent();
	
    }

    public boolean isEditable() {
	    return this.editable;
    }

    /**
     * Needs initialize() first, because dragSource and target are dereferenced here. Read-only
     * stops drag-source callbacks and disables drops; an InBindingTableModel keeps multiple
     * selection even then, while the other models fall back to single selection.
     */
    public void setEditable(boolean value) {
	this.editable = value;
	if (this.editable == false) {
	    this.dragSource.removeDragSourceListener(this);
	    this.target.setActive(false);
	    this.target.setDefaultActions(DnDConstants.ACTION_NONE);
	    if (this.model instanceof InBindingTableModel) {
		this.getSelectionModel().setSelectionMode(
				ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
	    } else {
		this.getSelectionModel().setSelectionMode(
				ListSelectionModel.SINGLE_SELECTION);
	    }
	} else {
	    this.dragSource.addDragSourceListener(this);
	    this.target.setActive(true);
	    this.target.setDefaultActions(DnDConstants.ACTION_COPY_OR_MOVE);
	    this.getSelectionModel().setSelectionMode(
	    		ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
	}

    }

	public void setParameterNameEditable(boolean parameterNameEditable) {
		this.parameterNameEditable = parameterNameEditable;
	}

	public abstract void setLine();

	/**
	 * Delete unbinds the BindingElement in the selected cell through cutBinding, then repaints the
	 * whole VisualView so that views outside this table are redrawn too.
	 */
	private class DeleteBindingKeyHandler implements KeyListener {

		public void keyTyped(KeyEvent e) {
		}

		public void keyPressed(KeyEvent e) {
			if (!isEditable()) {
				return;
			}
			// Only a cell holding a BindingElement is unbound.
			if (e.getKeyCode() == KeyEvent.VK_DELETE) {
				// getSelectedRow and getSelectedColumn give the first selected index or -1, and
				// the -1 case is filtered just below.
				int row = getSelectedRow();
				int col = getSelectedColumn();
				if (isEditable() && row > -1 && col > -1 && model instanceof AbstractTableModel) {
					Object param = model.getVisualValueAt(row, col);
					if (param instanceof BindingElement) {
						cutBinding((BindingElement) param);
						final VisualView parentPanel = getParentPanel();
						parentPanel.repaint();
					}
				}
			}
		}

		public void keyReleased(KeyEvent e) {
		}
	}

	/**
	 * A double click on an editable cell opens the edit dialog for the current selection; a right
	 * click selects the row under the pointer, or clears the selection when it falls outside the
	 * rows, then shows the menu at the click point.
	 */
	private class TableMouseListener implements MouseListener {

		public void mouseReleased(MouseEvent e) {
		}

		public void mousePressed(MouseEvent e) {
		}

		public void mouseExited(MouseEvent e) {
		}

		public void mouseEntered(MouseEvent e) {
		}

		public void mouseClicked(MouseEvent mouseevent) {
			final JTable table = VisualTable.this;
			int rowIndex = table.getSelectedRow();
			int columnIndex = table.getSelectedColumn();

			if (mouseevent.getClickCount() == 2 && isEditable()
					&& table.isCellEditable(rowIndex, columnIndex)) {
				// the action does not use its event
				editAttributeParameter.actionPerformed(null);
			} else if (SwingUtilities.isRightMouseButton(mouseevent)) {

				int r = table.rowAtPoint(mouseevent.getPoint());
				if (r >= 0 && r < table.getRowCount()) {
					table.setRowSelectionInterval(r, r);
				} else {
					table.clearSelection();
				}
				if (mouseevent.getComponent() instanceof JTable && shouldOpenMenu()) {
					menu.show((Component) mouseevent.getSource(), mouseevent.getX(), mouseevent.getY());
				}

			}
		}
	}

	/**
	 * The abstract checks pick the editor: for parameter and attribute models column 0 of the
	 * selected row is a BindingVariable, for binding models it is a BindingElement. A result is
	 * applied only when a delegate is set and edit() returns non-null.
	 */
	private class EditAttributeParameterAction extends AbstractAction {

		private static final long serialVersionUID = -5209274372110441714L;

		/**
		 * Only used to find the window that owns the editor dialog.
		 */
		private final Component parent;

		public EditAttributeParameterAction(Component parent, String name) {
			super(name);
			this.parent = parent;
		}

		public void actionPerformed(ActionEvent evt) {
			if (VisualTable.this.isEditable()) {
				final int selectedRow = getSelectedRow();
				Window parentWindow = UIUtils.getParentWindow(parent);
				BindingVariable variable = null;
				AttributeParameterEditor editor = null;
				BindingElement element = null;
				if (isParameterTableModel(model)) {
					variable = (BindingVariable) model.getVisualValueAt(
							selectedRow, 0);
					editor = AttributeParameterEditor.createParameterEditor(
							parentWindow, variable, VisualTable.this.customTypes);
				} else if (isAttributeTableModel(model)) {
					variable = (BindingVariable) model.getVisualValueAt(
							selectedRow, 0);
					editor = AttributeParameterEditor.createAttributeEditor(
							parentWindow, variable, VisualTable.this.customTypes);
				} else if (isBindingTableModel(model)) {
					element = (BindingElement) model.getVisualValueAt(
							selectedRow, 0);
					editor = AttributeParameterEditor.createBindingEditor(
							parentWindow, element, VisualTable.this.customTypes);
				}
				// The delegate is handed to the editor even when it is null.
				editor.setValidatorDelegate(visualViewEditorDelegate);
				IParameter result = editor.edit();
				if (visualViewEditorDelegate != null && result != null) {
					if (variable != null) {
						// Stays null when the variable is neither an attribute nor a parameter,
						// and is passed as null then.
						IParameter oldParam = null;
						if(variable.isAttribute())
						{
							oldParam = variable.asAttribute();
						}
						else if(variable.isParameter())
						{
							oldParam = variable.asParameter();
						}
						visualViewEditorDelegate.doUpdateParameter(result, oldParam);
					} else if (element != null) {
						// The edited result is cast to Bindable for the binding-element path.
						visualViewEditorDelegate.doUpdateBindableElement((Bindable) result,
								element);
					}
				}
			}
		}
	}

	/**
	 * The reference is stored and passed to every editor the edit action creates.
	 */
	public void setCustomTypes(Collection<String> customTypes) {
		this.customTypes = customTypes;
	}

	/**
	 * Abstract method, that delegates checking the type of our Table.
	 * isParameterTableModel checks whether tableModel is a parameter table model.
	 *
	 * @param tableModel the table model to be checked
	 * @return true if tableModel is a parameter table model, false otherwise
	 */
	protected abstract boolean isParameterTableModel(VisualTableModel tableModel);

	/**
	 * Abstract method, that delegates checking the type of our Table.
	 * isAttributeTableModel checks whether tableModel is an attribute table model.
	 *
	 * @param tableModel the table model to be checked
	 * @return true if tableModel is an attribute table model, false otherwise
	 */
	protected abstract boolean isAttributeTableModel(VisualTableModel tableModel);

	/**
	 * Abstract method, that delegates checking the type of our Table.
	 * isBindingTableModel checks whether tableModel is a binding table model.
	 *
	 * @param tableModel the table model to be checked
	 * @return true if tableModel is a binding table model, false otherwise
	 */
	protected abstract boolean isBindingTableModel(VisualTableModel tableModel);

	/**
	 * Refuses every edit: no cell can be edited, there is no editor component or value, and
	 * listeners are ignored.
	 */
	protected class NotEditableCellEditor implements TableCellEditor {

		public Object getCellEditorValue() {
			return null;
		}

		public boolean isCellEditable(EventObject anEvent) {
			return false;
		}

		public boolean shouldSelectCell(EventObject anEvent) {
			return false;
		}

		public boolean stopCellEditing() {
			return false;
		}

		public void cancelCellEditing() {
		}

		public void addCellEditorListener(CellEditorListener l) {
		}

		public void removeCellEditorListener(CellEditorListener l) {
		}

		public Component getTableCellEditorComponent(JTable table,
													 Object value,
													 boolean isSelected,
													 int row,
													 int column) {
			return null;
		}

	}

}
