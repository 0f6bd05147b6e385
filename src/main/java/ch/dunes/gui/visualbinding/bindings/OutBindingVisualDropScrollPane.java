/*
 * A scroll pane that is also a drop target: it turns a dragged binding variable into a new output
 * binding on the task and in the shared table model. dragOver accepts a drag only while the pane
 * is editable and the model's tableType flag is true. drop takes the payload either directly or by
 * deserializing it from a stream. It then appends a BindingElement, notifies the model's
 * listeners, and later selects the row stored in the model's rowBE. setTask must be called before
 * any drop, because the new binding is registered on the task.
 */
package ch.dunes.gui.visualbinding.bindings;

import ch.dunes.gui.editor.EditorFactory;
import ch.dunes.gui.visualbinding.editor.VisualDNDHelper;
import ch.dunes.gui.workflow.editor.BindingVariable;
import ch.dunes.gui.workflow.editor.WorkflowVariablesHelper;
import ch.dunes.model.workflow.BindingElement;
import ch.dunes.model.workflow.Workflow;
import ch.dunes.model.workflow.WorkflowItem;

import java.awt.Component;
import java.awt.datatransfer.SystemFlavorMap;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.util.Vector;

import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

public class OutBindingVisualDropScrollPane extends JScrollPane implements DropTargetListener {

	private static final long serialVersionUID = 1L;
	/**
	 * Shared with the table view; it holds the rows, the tableType flag that gates drags, and the
	 * rowBE index used for selection after a drop.
	 */
	private OutBindingTableModel bModel;
	private Workflow workflow;
	private WorkflowItem task;
	private boolean editable;
	public DropTarget target;

	public OutBindingVisualDropScrollPane(OutBindingTableModel bModel, Component view) {
		super(view);
		this.bModel = bModel;
		// Active drop target for copy or move actions, with this pane as its own listener.
		target = new DropTarget(this, DnDConstants.ACTION_COPY_OR_MOVE, this, true,
				SystemFlavorMap.getDefaultFlavorMap());

		initialize();
		
		EditorFactory.EditorSize.MINI.apply(this.getVerticalScrollBar());
		EditorFactory.EditorSize.MINI.apply(this.getHorizontalScrollBar());
	}

	public void initialize() {
	}


	/**
	 * Add a new Element to the table
	 * 
	 * @param target
	 * @return
	 */
	private BindingElement addNewBindingElement(BindingVariable target) {
		String bindingName = null;
		// The composite field name, when present, is the base for the binding name; getNextBinding
		// then derives the actual name from the task and that base.
		if(target.getCompositeFieldName() != null) {
			bindingName = target.getCompositeFieldName();
		} else {
			bindingName = target.getName();
		}
		
		return this.addNewBindingElement(target.getType(), WorkflowVariablesHelper.getNextBinding(task, bindingName, false), target.getName(), target.getDescription());
	}
	
	private BindingElement addNewBindingElement(String type, String lName, String name, String description) {
		// getParameter returns a copy, so the new element goes into the copy, which setParameter
		// then writes back. setParameter replaces all rows and already fires a data-changed event.
		Vector v = bModel.getParameter();
		BindingElement newOne = new BindingElement(lName, name, type);
		newOne.setDescription(description);
		v.add(newOne);

		// Requires a task to have been set through setTask.
		task.addOutBinding(newOne);

		bModel.setParameter(v);
		bModel.fireTableDataChanged();
		// Each VisualTableModelListener receives addOutBinding with this model and the new
		// element.
		bModel.fireBindingAdded(newOne);
		return newOne;
	}

	/**
	 * Returns the dragged binding variable data, or null if the transferable doesn't carry any.
	 * 
	 * @param tr
	 * @return
	 */
	private Object getDragged(Transferable tr) {
		Object dragged = null;

		try {
			// Either failure leaves the result null; dragOver then rejects the drag and drop adds
			// nothing.
			dragged = tr.getTransferData(VisualDNDHelper.BINDING_VARIABLE);
		} catch (UnsupportedFlavorException e1) {
		} catch (IOException e1) {
		}

		return dragged;
	}

	public void dragEnter(DropTargetDragEvent dtde) {
		dragOver(dtde);
	}

	public void dragOver(DropTargetDragEvent dtde) {
		if (this.isEditable() == true) {
			Object dragged = getDragged(dtde.getTransferable());
			// A stream is accepted here without being read; only drop deserializes it.
			if (dragged instanceof BindingVariable || dragged instanceof InputStream) {
				if (bModel.isTableType() == true) {
					dtde.acceptDrag(DnDConstants.ACTION_COPY_OR_MOVE);
					repaint();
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

	public void dropActionChanged(DropTargetDragEvent dtde) {
		// Clearing the flag makes later dragOver calls reject until something sets it true again.
		bModel.setTableType(false);
	}

	public void dragExit(DropTargetEvent dte) {
		repaint();
	}

	public void drop(DropTargetDropEvent dtde) {
		Object dragged = getDragged(dtde.getTransferable());

		if (dragged instanceof BindingVariable) {
			handleBindingVariableDrop(dtde, dragged);
		} else if (dragged instanceof InputStream) {
			try {
				// The stream must hold a serialized BindingVariable. Any read or cast failure is
				// printed, and no binding is added.
				ObjectInputStream inObj = new ObjectInputStream((InputStream) dragged);
				handleBindingVariableDrop(dtde, (BindingVariable) inObj.readObject());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void handleBindingVariableDrop(DropTargetDropEvent dtde, Object dragged) {
		dtde.acceptDrop(DnDConstants.ACTION_COPY_OR_MOVE);

		BindingVariable parameter = (BindingVariable) dragged;

		addNewBindingElement(parameter);
		
		// Runs on a later event-queue pass. It selects the rowBE row, not the index of the element
		// just appended.
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				bModel.getTable().requestFocus();
				bModel.getTable().getSelectionModel().clearSelection();
				bModel.getTable().getSelectionModel().addSelectionInterval(bModel.getRowBE(), bModel.getRowBE());
			}
		});
		
		// Reset after each drop, so the next drag is rejected until tableType is set again.
		bModel.setTableType(false);
		
		repaint();
	}

	public Workflow getWorkflow() {
		return workflow;
	}

	public void setWorkflow(Workflow workflow) {
		this.workflow = workflow;
	}

	public WorkflowItem getTask() {
		return task;
	}

	public void setTask(WorkflowItem task) {
		this.task = task;
	}

	public boolean isEditable() {
		return editable;
	}

	/**
	 * The enabled state follows editable, while dragOver checks editable itself.
	 */
	public void setEditable(boolean e) {
		this.editable = e;
		if (e == true) {
			this.setEnabled(true);
		} else {
			this.setEnabled(false);
		}
	}

}
