/*
 * Turns binding elements dropped onto this scroll pane into new workflow attributes. A drag is
 * accepted only when its payload is a BindingElement, or an InputStream holding one, and the
 * binding model reports table type. A drop asks the user through InOutElementCreator for a name
 * and value, pre-filled with a free name. Unless that name clashes, case-insensitively, with a
 * workflow attribute, in parameter or out parameter, it adds the attribute to the workflow and to
 * both attribute models and re-places the element at the binding model's current row. setWorkflow
 * must be called before any drop, since every name check walks the workflow's lists.
 */
package ch.dunes.gui.visualbinding.attribute;

import ch.dunes.gui.ComponentBlinker;
import ch.dunes.gui.UIUtils;
import ch.dunes.gui.editor.EditorFactory;
import ch.dunes.gui.visualbinding.bindings.InBindingTableModel;
import ch.dunes.gui.visualbinding.editor.VisualDNDHelper;
import ch.dunes.gui.workflow.editor.BindingVariable;
import ch.dunes.gui.workflow.editor.InOutElementCreator;
import ch.dunes.gui.workflow.editor.InOutElementCreatorDelegate;
import ch.dunes.gui.workflow.editor.WorkflowVariablesHelper;
import ch.dunes.model.Attribute;
import ch.dunes.model.client.IVSOFactoryClient;
import ch.dunes.model.dunes.ScriptModuleParameter;
import ch.dunes.model.workflow.BindingElement;
import ch.dunes.model.workflow.Workflow;
import ch.dunes.model.workflow.WorkflowItem;
import ch.dunes.util.Localizator;

import java.awt.Component;
import java.awt.Window;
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
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;

public class InAttributeVisualDropScrollPane extends JScrollPane implements DropTargetListener,
		InOutElementCreatorDelegate {
    private static final long serialVersionUID = 1L;

	private OutAttributeTableModel outAttributeModel;

	private InAttributeTableModel inAttributeModel;

	private InBindingTableModel bModel;

	private Workflow workflow;

	private WorkflowItem task;

	private boolean editable;

	private Border noSelectionBorder;
	
	public DropTarget target;
	
	/**
	 * Bundle for the visual binding editor; it supplies the duplicate-name message.
	 */
	private static Localizator _localizator = new Localizator(InAttributeVisualDropScrollPane.class.getClassLoader(),"ch/dunes/gui/visualbinding/editor/VisualBinding");;

	public InAttributeVisualDropScrollPane(InAttributeTableModel inAttributeModel, OutAttributeTableModel outAttributeModel,
			InBindingTableModel bModel,
			Component view) {
		super(view);
		this.outAttributeModel = outAttributeModel;
		this.inAttributeModel = inAttributeModel;
		this.bModel = bModel;
		// Registers this pane as an active drop target and listener for copy and move actions,
		// using the default flavor map.
		target = new DropTarget(this, DnDConstants.ACTION_COPY | DnDConstants.ACTION_MOVE, this, true,
				SystemFlavorMap.getDefaultFlavorMap());
		initialize();
		EditorFactory.EditorSize.MINI.apply(getVerticalScrollBar());
		EditorFactory.EditorSize.MINI.apply(getHorizontalScrollBar());
	}

	public void initialize() {
		noSelectionBorder = new EmptyBorder(2, 2, 2, 2);
		setBorder(noSelectionBorder);
	}

	/**
	 * Returns a name based on init that no attribute, in parameter or out parameter of the workflow uses yet.
	 */
	public String getNextParameter(String init) {
		// A null init is treated as an empty base.
		String base = init != null ? init:"";
		String arg = base;
		// The lock is held on the in-attribute model's parameter list while the workflow's lists
		// are searched.
		synchronized (inAttributeModel.getParameter()) {

			int i = 0;
			boolean ok = true;
			// Tries base, then base1, base2 and so on: with init "vm", an attribute "VM" and an in
			// parameter "vm1", the first pass fails, "vm1" fails, and "vm2" is returned.
			do {
				ok = true;
				for (Iterator iter = workflow.getAttributes().iterator(); iter.hasNext();) {
					Attribute p = (Attribute) iter.next();
					if (arg.equalsIgnoreCase(p.getName())) {
						ok = false;
						break;
					}
				}
				
				for (Iterator parametersIter = workflow.getParameters().iterator(); parametersIter.hasNext();) {
					ScriptModuleParameter p = (ScriptModuleParameter) parametersIter.next();
					if (arg.equalsIgnoreCase(p.getName())) {
						ok = false;
						break;
					}
				}

				for (Iterator outParametersIter = workflow.getOutParameters().iterator(); outParametersIter.hasNext();) {
					ScriptModuleParameter p = (ScriptModuleParameter) outParametersIter.next();
					if (arg.equalsIgnoreCase(p.getName())) {
						ok = false;
						break;
					}
				}

				i++;
				if (!ok) {
					arg = base + i;
				}
			} while (!ok);
			return arg;
		}
	}

	/**
	 * Returns a name based on init that no binding of the binding model uses yet.
	 */
	private String getNextBinding(String init) {
		
		// init must not be null; names are made unique with the same numeric suffixes, but only
		// against the binding model's own elements.
		String base = init;
		String arg = init;
		synchronized (bModel.getParameter()) {
	
			int i = 0;
			boolean ok = true;
			do {
				ok = true;
				for (Iterator iter = bModel.getParameter().iterator(); iter.hasNext();) {
					BindingElement param = (BindingElement) iter.next();
					if (arg.equalsIgnoreCase(param.getName())) {
						ok = false;
						break;
					}
				}
				
				i++;
				if (!ok) {
					arg = base + i;
				}
			} while (!ok);
			return arg;
		}
	}

	private Attribute addNewAttribute(BindingElement newOne, String type, String name, String description, String value) {
		Attribute param = new Attribute(name, type);
		param.setDescription(description);
		param.setValueAsString(value);

		// The in model's list gains the attribute's binding variables and is then handed to the
		// out model as well, so both models are given the same list object.
		List<BindingVariable> paramV = inAttributeModel.getParameter();
		paramV.addAll(WorkflowVariablesHelper.getBindingVariablesForParameter(param, BindingVariable.ORIGIN_ATTRIBUTE));
		inAttributeModel.setParameter(paramV);
		inAttributeModel.fireTableDataChanged();
		
		
		outAttributeModel.setParameter(paramV);
		outAttributeModel.fireTableDataChanged();
		
		// add to workflow
		WorkflowVariablesHelper.addAttributeToWorkflow(workflow, param);
		// refresh other models that list the attributes
		outAttributeModel.fireAttributeAdded(param);
		
		
		// create binding
        BindingVariable bv = BindingVariable.createPAttributeBinding(param);

        Vector v = this.bModel.getParameter();
		// The dragged element is removed, if present, and reinserted at the binding model's
		// current row, which must lie between 0 and the list size or insertElementAt throws.
		v.remove(newOne);

		// The export name becomes the new attribute binding's name, unless that binding is
		// explicitly not bound, in which case it is cleared.
		if (bv.isExplicitlyNotBound()) {
			newOne.setExportName(null);
			newOne.setExplicitlyNotBound(true);
		} else {
			newOne.setExplicitlyNotBound(false);
			newOne.setExportName(bv.getName());
		}
		newOne.setType(bv.getType());

		v.insertElementAt(newOne, bModel.getRowBE());
	
		bModel.setParameter(v);
		bModel.fireTableDataChanged();
		
		return param;
	}


	/**
	 * Returns true if any workflow attribute, in parameter or out parameter has the name, ignoring
	 * case; every listed item must have a non-null name.
	 */
	public boolean checkDuplicateName(String name) {
		for (Iterator iter = workflow.getAttributes().iterator(); iter.hasNext();) {
			Attribute p = (Attribute) iter.next();
			if (p.getName().equalsIgnoreCase(name)) {
				return true;
			}
		}
				
		for (Iterator parametersIter = workflow.getParameters().iterator(); parametersIter.hasNext();) {
			ScriptModuleParameter p = (ScriptModuleParameter) parametersIter.next();
			if (p.getName().equalsIgnoreCase(name)) {
				return true;
			}
		}

		for (Iterator outParametersIter = workflow.getOutParameters().iterator(); outParametersIter.hasNext();) {
			ScriptModuleParameter p = (ScriptModuleParameter) outParametersIter.next();
			if (p.getName().equalsIgnoreCase(name)) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Returns the dragged binding element data, or null if it is not available.
	 */
	private Object getDragged(Transferable tr) {
		// Null comes back on an unsupported flavor or an I/O failure, and dragOver and drop then
		// reject the drag.
		Object dragged = null;
		try {
			dragged = tr.getTransferData(VisualDNDHelper.BINDING_ELEMENT);
		} catch (UnsupportedFlavorException e) {
		} catch (IOException e) {
		}
		return dragged;
	}

	public void dragEnter(DropTargetDragEvent dtde) {
		dragOver(dtde);
	}

	public void dragOver(DropTargetDragEvent dtde) {
		Object dragged = this.getDragged(dtde.getTransferable());
		// Even a valid payload is rejected unless the binding model is in table type.
		if (!(dragged instanceof BindingElement) && !(dragged instanceof InputStream)) {
			dtde.rejectDrag();
		} else if (this.bModel.isTableType()) {
			dtde.acceptDrag(DnDConstants.ACTION_COPY_OR_MOVE);
		} else {
			dtde.rejectDrag();
		}
	}

	public void dropActionChanged(DropTargetDragEvent dtde) {
		// Clearing the flag makes later dragOver calls reject until it is set again.
		bModel.setTableType(false);
	}

	public void dragExit(DropTargetEvent dte) {
		setBorder(noSelectionBorder);
		repaint();
	}

	public void drop(final DropTargetDropEvent dtde) {
		Object dragged = this.getDragged(dtde.getTransferable());
		if (dragged instanceof BindingElement) {
			handleBindingElementDrop(dtde, dragged);
		} else if (dragged instanceof InputStream) {
			try {
				// Every class named in the stream must pass isBindingElementClass; any other name
				// throws InvalidClassException, which the catch below prints, and no attribute is
				// added.
				ObjectInputStream inObj = new ObjectInputStream((InputStream) dragged) {
					protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
						if (!isBindingElementClass(desc.getName())) {
							throw new InvalidClassException(desc.getName(), "Unexpected class in dropped binding element");
						}
						return super.resolveClass(desc);
					}
				};
				// The stream must hold a BindingElement, or the cast fails and is caught by the
				// same handler.
				handleBindingElementDrop(dtde, (BindingElement) inObj.readObject());
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			dtde.rejectDrop();
			dragExit(dtde);
		}
		
		// Deferred to the event queue so that, once the drop has been handled, the binding table
		// gets focus with only the current row selected; this runs for rejected drops too.
		SwingUtilities.invokeLater(new Runnable(){
			public void run() {
				bModel.getTable().requestFocus();
				bModel.getTable().getSelectionModel().clearSelection();
				bModel.getTable().getSelectionModel().addSelectionInterval(bModel.getRowBE(), bModel.getRowBE());
			}
		});
		
		// Every drop, whatever its branch, resets the table-type flag and the border.
		bModel.setTableType(false);
		setBorder(noSelectionBorder);
		repaint();
	}
	
	/**
	 * An array name starts with one "[" per dimension: "[[I" reduces to "I", one letter for a
	 * primitive, and passes; "[Ljava.lang.String;" reduces to "java.lang.String". Any name, array
	 * or not, passes only with a "java." or "ch.dunes." prefix, so "com.x.Y" fails.
	 */
	private static boolean isBindingElementClass(String name) {
		String n = name;
		if (n.startsWith("[")) {
			while (n.startsWith("[")) {
				n = n.substring(1);
			}
			if (n.length() == 1) {
				return true;
			}
			if (n.startsWith("L") && n.endsWith(";")) {
				n = n.substring(1, n.length() - 1);
			}
		}
		return n.startsWith("java.") || n.startsWith("ch.dunes.");
	}

	private void handleBindingElementDrop(DropTargetDropEvent dtde, Object dragged) {
		dtde.acceptDrop(DnDConstants.ACTION_COPY_OR_MOVE);

		BindingElement newOne = (BindingElement) dragged;
		// A parent dialog is preferred as owner; otherwise the parent frame is used.
		Window owner = UIUtils.getParentDialog(this);
		if (owner == null)
			owner = UIUtils.getParentFrame(this);
		// The suggested name is the element's local name made unique by getNextParameter.
		InOutElementCreator.Result result = InOutElementCreator.chooseElement(owner, this, getNextParameter(newOne.getLocalName()), newOne, "Attribute Name",
                4, true, WorkflowVariablesHelper.collectCustomTypes(workflow), (IVSOFactoryClient) workflow.getFactory(), true);
		if (result != null) {
			// The returned name is checked again because the user may change it; a clash blinks
			// the in-attribute table with the localized message, and a null result adds nothing.
			if (!checkDuplicateName(result.name)) {
				addNewAttribute(newOne, newOne.getType(), result.name, newOne.getDescription(), result.value);
			} else {
		        ComponentBlinker.doBlinking(inAttributeModel.getTable(), _localizator.getResourceString("DUPLICATE_NAME"));
			}
		}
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

	public void setEditable(boolean e) {
		// Only the enabled state follows the editable flag.
		editable = e;
		if (e) {
			setEnabled(true);
		} else {
			setEnabled(false);
		}
	}
	
    public boolean isElementNameValid(InOutElementCreator creator, String name) {
    	// Without a workflow every name counts as valid; otherwise the workflow's
    	// checkDuplicateParameterName decides.
    	if (this.getWorkflow() != null)
    		return this.getWorkflow().checkDuplicateParameterName(null, name);
    	else
    		return true;
    }
}
