/*
 * Accepts BindingVariable drops, directly or as a serialized stream, and turns each one into a new
 * input binding on the task and in the binding table. A drag is accepted only while the pane is
 * editable and the table model's table-type flag is set. handleVariableDrag adds the binding,
 * clears the flag, and defers selecting the model's getRowBE row to the event queue. setTask must
 * be called before any drop, because the new binding is added to the task.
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

/**
 * A std JScrollPane in which one can drop a BindingVariable to create a new input binding.
 * 
 */
public class InBindingVisualDropScrollPane extends JScrollPane implements DropTargetListener {

   
	private static final long serialVersionUID = 1L;

	/**
	 * Binding table model; its getParameter returns a copy, so additions are made on that copy and
	 * written back with setParameter.
	 */
	private InBindingTableModel bModel;
    
    private Workflow workflow;

    private WorkflowItem task;
    
    private boolean editable;
    
    public DropTarget target;

    public InBindingVisualDropScrollPane(InBindingTableModel bModel, Component view) {
        super(view);
        this.bModel = bModel;
        target = new DropTarget(this, DnDConstants.ACTION_COPY_OR_MOVE, this, true, SystemFlavorMap.getDefaultFlavorMap());
        initialize();
        EditorFactory.EditorSize.MINI.apply(this.getVerticalScrollBar());
        EditorFactory.EditorSize.MINI.apply(this.getHorizontalScrollBar());
    }

    public void initialize() {
    }

    /**
     * The binding's local name is the variable's composite field name when it has one, otherwise
     * its name, made unique for the task by WorkflowVariablesHelper.getNextBinding; the binding
     * exports to the variable's plain name.
     */
    private BindingElement addNewBindingElement(BindingVariable target) {
    	String bindingName = target.getCompositeFieldName() != null ?
    			target.getCompositeFieldName() : target.getName();

    	return addNewBindingElement(target.getType(), WorkflowVariablesHelper.getNextBinding(task, bindingName, true),
     			 					target.getName(), target.getDescription()); 
    }
    
    /**
     * Appends to the copied vector and replaces the model's contents with it. The task receives
     * the element before the model is refreshed. setParameter and fireTableDataChanged both notify
     * table and VisualTableModelListener listeners, and fireBindingAdded then reports the element
     * through addInBinding.
     */
    private BindingElement addNewBindingElement(String type, String lName, String name, String description) {
        Vector v = bModel.getParameter();
        BindingElement newOne = new BindingElement(lName,name, type);
        newOne.setDescription(description);
        v.add(newOne);
        task.addInBinding(newOne);
        bModel.setParameter(v);
        bModel.fireTableDataChanged();
        bModel.fireBindingAdded(newOne);
        return newOne ;
    }

    /**
     * Returns null when the transferable lacks the BINDING_VARIABLE flavor or reading fails; I/O
     * errors are printed.
     */
    private Object getDragged(Transferable tr) {
        Object dragged = null;
        try {
            dragged = tr.getTransferData(VisualDNDHelper.BINDING_VARIABLE);
        } catch (UnsupportedFlavorException e1) {
            // Nothing to do
        } catch (IOException e1) {
        	e1.printStackTrace();
        }
        return dragged;
    }

    @Override
    public void dragEnter(DropTargetDragEvent dtde) {
        dragOver(dtde);
    }

    @Override
    public void dragOver(DropTargetDragEvent dtde) {
    	// Refuses every drag while the pane is not editable; otherwise it accepts only a
    	// BindingVariable or InputStream payload, and only while the table-type flag is set.
    	if(isEditable()) {
    		Object dragged = getDragged(dtde.getTransferable());
    		if (!(dragged instanceof BindingVariable) && !(dragged instanceof InputStream)) {
    			dtde.rejectDrag();
    		} else if (bModel.isTableType()) {
    			dtde.acceptDrag(DnDConstants.ACTION_COPY_OR_MOVE);
    			repaint(); 
    		} else {
    			dtde.rejectDrag();
    		}
    	} else {
    		dtde.rejectDrag();
    	}
    }

    @Override
    public void dropActionChanged(DropTargetDragEvent dtde) {
        // Clearing the flag makes later dragOver calls refuse until the flag is set again.
        bModel.setTableType(false);
    }

    @Override
    public void dragExit(DropTargetEvent dte) {
           repaint();
    }

    @Override
    public void drop(DropTargetDropEvent dtde) {
    	Object dragged = getDragged(dtde.getTransferable());
    	if (dragged instanceof BindingVariable) {
    		dtde.acceptDrop(DnDConstants.ACTION_COPY_OR_MOVE);
    		BindingVariable parameter = (BindingVariable)dragged;
    		handleVariableDrag(parameter);
    	} else if (dragged instanceof InputStream) {
    		// A stream payload is deserialized into a BindingVariable before handling; a read or
    		// cast failure is printed and nothing is added.
    		try {
    			ObjectInputStream inObj = new ObjectInputStream((InputStream)dragged);
    			handleVariableDrag((BindingVariable)inObj.readObject());
    		} catch (Exception e) {
    			e.printStackTrace();
    		}         
    	}
    }

	private void handleVariableDrag(BindingVariable parameter) {
		addNewBindingElement(parameter);
		// Selecting row getRowBE is deferred until after the drop handler returns.
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				//get last inserted value
				bModel.getTable().requestFocus();
				bModel.getTable().getSelectionModel().clearSelection();
				bModel.getTable().getSelectionModel().addSelectionInterval(bModel.getRowBE(), bModel.getRowBE());
			}
		});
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



    /**
     * @return true if table is editable
     */
    public boolean isEditable() {
        return editable;
    }

    /**
     * set the table editable
     * 
     * @param e true if table is editable.
     */
    public void setEditable(boolean e) {
        // The enabled state mirrors the flag, and dragOver reads the flag to decide whether to
        // refuse drags.
        editable = e;
        if (e) {
            setEnabled(true);
        } else {
            setEnabled(false);
        }
    }
}
