/*
 * Turns a dragged binding element into a new workflow input parameter and links the binding table
 * row to it. dragEnter and dragOver accept the drag only when the transfer data is a
 * BindingElement or an InputStream and bModel reports table type. drop reads a stream through a
 * class-filtering ObjectInputStream, then hands the element to handleBindingElementDrop. That
 * method asks for a name and checks it against the workflow's attributes and its in- and
 * out-parameters, then addNewParameter updates pModel, the workflow and bModel in turn.
 * setWorkflow must be called before any drop, because the name searches dereference workflow
 * without a null check.
 */
package ch.dunes.gui.visualbinding.parameter;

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

/**
 * Acts as its own drop listener and as the name-validation delegate for the element-creation
 * dialog it opens.
 */
public class InParameterVisualDropScrollPane extends JScrollPane implements
		DropTargetListener, InOutElementCreatorDelegate {

	private static final long serialVersionUID = 1L;

	private InParameterTableModel pModel;

	private InBindingTableModel bModel;

	private Workflow workflow;

	private WorkflowItem task;

	private boolean editable;

	/**
	 * Built in the constructor with this pane as both the component and the listener, so all drag
	 * events for the pane arrive at the methods below.
	 */
	public DropTarget target;

	/**
	 * Used here only to look up the DUPLICATE_NAME message shown when a chosen name already
	 * exists.
	 */
	private static Localizator _localizator = new Localizator(
			InParameterVisualDropScrollPane.class.getClassLoader(),
			"ch/dunes/gui/visualbinding/editor/VisualBinding");

	public InParameterVisualDropScrollPane(InParameterTableModel pModel,
			InBindingTableModel bModel, Component view) {
		super(view);
		this.pModel = pModel;
		this.bModel = bModel;
		this.target = new DropTarget(this,
				DnDConstants.ACTION_COPY_OR_MOVE, this, true,
				SystemFlavorMap.getDefaultFlavorMap());
		// Empty hook, called from the constructor before the scroll bars are resized.
		initialize();
		EditorFactory.EditorSize.MINI.apply(getVerticalScrollBar());
		EditorFactory.EditorSize.MINI.apply(getHorizontalScrollBar());
	}

	public void initialize() {
	}

	/**
	 * Returns init unchanged when no workflow attribute, in-parameter or out-parameter has that
	 * name, ignoring case. Otherwise it appends a counter that starts at 1 to the original base,
	 * for example "vm" and "vm1" taken gives "vm2". A null init is treated as the empty string.
	 * The lock is the pModel parameter list, while the lists searched belong to the workflow.
	 */
	public String getNextParameter(String init) {
		String base = init != null ? init : "";
		String arg = base;
		synchronized (pModel.getParameter()) {
			int i = 0;
			boolean ok = true;
			do {
				ok = true;
				Iterator iter = workflow.getAttributes().iterator();
				while (iter.hasNext()) {
					Attribute p = (Attribute) iter.next();
					if (arg.equalsIgnoreCase(p.getName())) {
						ok = false;
						break;
					}
				}

				iter = workflow.getParameters().iterator();
				while (iter.hasNext()) {
					ScriptModuleParameter p = (ScriptModuleParameter) iter
							.next();
					if (arg.equalsIgnoreCase(p.getName())) {
						ok = false;
						break;
					}
				}

				iter = workflow.getOutParameters().iterator();
				while (iter.hasNext()) {
					ScriptModuleParameter p = (ScriptModuleParameter) iter
							.next();
					if (arg.equalsIgnoreCase(p.getName())) {
						ok = false;
						break;
					}
				}
				// The counter is incremented on every pass, so the first retry uses base + 1, not
				// base + 0.
				i++;
				if (!ok) {
					arg = base + i;
				}
			} while (!ok);
			return arg;
		}
	}

	/**
	 * Searches bModel entries by name, ignoring case. Replacement names are built from the fixed
	 * base "param" rather than from init, so a taken "host" yields "param1", then "param2".
	 */
	private String getNextBinding(String init) {
		String base = "param";
		String arg = init;
		synchronized (bModel.getParameter()) {
			int i = 0;
			boolean ok = true;
			do {
				ok = true;
				Iterator iter = bModel.getParameter().iterator();
				while (iter.hasNext()) {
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

	/**
	 * Registers name as a workflow input parameter with the given type and description. The order
	 * is: append its binding variables to pModel and refresh, add it to the workflow, notify
	 * pModel listeners, then rewrite newOne's binding in bModel. Returns the created parameter.
	 */
	private ScriptModuleParameter addNewParameter(BindingElement newOne,
			String type, String name, String description) {

		ScriptModuleParameter param = new ScriptModuleParameter(0, name, type);
		param.setDescription(description);

		List<BindingVariable> paramV = pModel.getParameter();
		List<BindingVariable> newBindings = WorkflowVariablesHelper
				.getBindingVariablesForParameter(param,
						BindingVariable.ORIGIN_IN_PARAMETER);
		paramV.addAll(newBindings);
		pModel.setParameter(paramV);
		pModel.fireTableDataChanged();
		WorkflowVariablesHelper
				.addInputParameterToWorkflow(workflow, param);
		pModel.fireParameterAdded(param);

		BindingVariable bv = BindingVariable.createInputParameterBinding(param);

		// newOne is removed before being re-inserted at getRowBE, so it ends up at that row
		// exactly once whether or not it was already in the vector. Vector.insertElementAt throws
		// ArrayIndexOutOfBoundsException if the row exceeds the size after removal.
		Vector v = bModel.getParameter();
		v.remove(newOne);
		// The binding variable decides the mode: either newOne is marked not bound with no export
		// name, or it exports under the variable's name. In both cases it takes the variable's
		// type.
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
	 * Uses the same three workflow lists and case-insensitive match as getNextParameter, but
	 * answers yes or no instead of producing a free name.
	 */
	public boolean checkDuplicateName(String string) {
		Iterator iter = workflow.getAttributes().iterator();
		while (iter.hasNext()) {
			Attribute p = (Attribute) iter.next();
			if (p.getName().equalsIgnoreCase(string)) {
				return true;
			}
		}
		iter = workflow.getParameters().iterator();
		while (iter.hasNext()) {
			ScriptModuleParameter p = (ScriptModuleParameter) iter.next();
			if (p.getName().equalsIgnoreCase(string)) {
				return true;
			}
		}

		iter = workflow.getOutParameters().iterator();
		while (iter.hasNext()) {
			ScriptModuleParameter p = (ScriptModuleParameter) iter.next();
			if (p.getName().equalsIgnoreCase(string)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns null when the flavor is unsupported or reading fails, which the drag and drop
	 * handlers treat as a rejection.
	 */
	private Object getDragged(Transferable tr) {
		Object dragged = null;

		try {
			dragged = tr.getTransferData(VisualDNDHelper.BINDING_ELEMENT);
		} catch (UnsupportedFlavorException e1) {
		} catch (IOException e1) {
		}

		return dragged;
	}

	@Override
	public void dragEnter(DropTargetDragEvent dtde) {
		dragOver(dtde);
	}

	@Override
	public void dragOver(DropTargetDragEvent dtde) {

		Object dragged = getDragged(dtde.getTransferable());
		if (!(dragged instanceof BindingElement) && !(dragged instanceof InputStream)) {
			dtde.rejectDrag();
		} else if (bModel.isTableType()) {
			dtde.acceptDrag(DnDConstants.ACTION_COPY_OR_MOVE);
		} else {
			dtde.rejectDrag();
		}
	}

	@Override
	public void dropActionChanged(DropTargetDragEvent dtde) {
		// Clearing the flag makes every later dragOver reject until bModel's table type is set
		// again.
		bModel.setTableType(false);
	}

	@Override
	public void dragExit(DropTargetEvent dte) {
		repaint();
	}

	@Override
	public void drop(DropTargetDropEvent dtde) {

		Object dragged = getDragged(dtde.getTransferable());

		// A BindingElement object is used directly. A raw InputStream must first be deserialized
		// into one.
		if (dragged instanceof BindingElement) {
			handleBindingElementDrop(dtde, dragged);
		} else {
			if (dragged instanceof InputStream) {
				try {
					ObjectInputStream inObj = createBindingElementStream(
							(InputStream) dragged);
					handleBindingElementDrop(dtde,
							(BindingElement) inObj.readObject());
				} catch (Exception e) {
					// Any failure, including a class rejected by the stream filter or a cast
					// failure, is only printed. No parameter is added in that case.
					e.printStackTrace();
				}
			} else {
				dtde.rejectDrop();
				dragExit(dtde);
			}
		}
	}

	/**
	 * resolveClass strips leading '[' and unwraps "L...;" to get the element class name. It allows
	 * primitive arrays, where a single letter remains, and names starting "java." or "ch.dunes.".
	 * For example, "[Ljava.lang.String;" becomes "java.lang.String" and passes, "[[B" becomes "B"
	 * and passes, and "org.x.Y" throws InvalidClassException before the class is loaded.
	 */
	private static ObjectInputStream createBindingElementStream(InputStream in)
			throws IOException {
		return new ObjectInputStream(in) {
			@Override
			protected Class<?> resolveClass(ObjectStreamClass desc)
					throws IOException, ClassNotFoundException {
				String name = desc.getName();
				int i = 0;
				while (i < name.length() && name.charAt(i) == '[') {
					i++;
				}
				String element = name.substring(i);
				if (i > 0 && element.startsWith("L") && element.endsWith(";")) {
					element = element.substring(1, element.length() - 1);
				}
				boolean primitiveArray = i > 0 && element.length() == 1;
				if (!primitiveArray && !element.startsWith("java.")
						&& !element.startsWith("ch.dunes.")) {
					throw new InvalidClassException(name,
							"Class not allowed in binding element data");
				}
				return super.resolveClass(desc);
			}
		};
	}

	/**
	 * The drop is accepted before the dialog opens. The dialog's owner is the enclosing dialog, or
	 * the frame if there is none. The proposed name is a free variant of the element's local name.
	 */
	private void handleBindingElementDrop(DropTargetDropEvent dtde,
			Object dragged) {
		dtde.acceptDrop(DnDConstants.ACTION_COPY_OR_MOVE);

		BindingElement newOne = (BindingElement) dragged;
		Window owner = UIUtils.getParentDialog(this);
		if (owner == null) {
			owner = UIUtils.getParentFrame(this);
		}
		InOutElementCreator.Result result = InOutElementCreator.chooseElement(owner,
				this, getNextParameter(newOne.getLocalName()), newOne, "Parameter Name",
				2, true,
				WorkflowVariablesHelper.collectCustomTypes(workflow),
				(IVSOFactoryClient) workflow.getFactory(),
				true);

		// When result is null nothing is added. A name that is already taken makes the parameter
		// table blink with the localized message instead.
		if (result != null) {
			if (!checkDuplicateName(result.name)) {
				addNewParameter(newOne, newOne.getType(), result.name, newOne
						.getDescription());
			} else {
				ComponentBlinker.doBlinking(pModel.getTable(),
						_localizator.getResourceString("DUPLICATE_NAME"));
			}
		}
		// Deferred to the event queue so the selection of the getRowBE row is set after the
		// table-data-changed events have been handled.
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				bModel.getTable().requestFocus();
				bModel.getTable()
						.getSelectionModel().clearSelection();
				bModel.getTable()
						.getSelectionModel().addSelectionInterval(
								bModel.getRowBE(), bModel.getRowBE());
			}
		});
		// The table-type flag is reset after every handled drop, so the next drag is rejected
		// until the flag is set again.
		bModel.setTableType(false);
		repaint();
	}

	// -------------------- Begin of Properties

	/**
	 * @return Returns the workflow.
	 */
	public Workflow getWorkflow() {
		return workflow;
	}

	/**
	 * @param workflow
	 *            The workflow to set.
	 */
	public void setWorkflow(Workflow workflow) {
		this.workflow = workflow;
	}

	/**
	 * @return Returns the task.
	 */
	public WorkflowItem getTask() {
		return task;
	}

	/**
	 * @param task
	 *            The task to set.
	 */
	public void setTask(WorkflowItem task) {
		this.task = task;
	}

	/**
	 * @return Returns the editable.
	 */
	public boolean isEditable() {
		return editable;
	}

	/**
	 * @param e
	 *            The editable to set.
	 */
	public void setEditable(boolean e) {
		// Mirrors the flag into the component's enabled state.
		this.editable = e;
		if (e) {
			this.setEnabled(true);
		} else {
			this.setEnabled(false);
		}
	}

	/**
	 * @see InOutElementCreatorDelegate#isElementNameValid(InOutElementCreator,
	 *      String)
	 */
	@Override
	public boolean isElementNameValid(InOutElementCreator creator, String name) {
		// Delegates to the workflow's own parameter-name check and reports true when no workflow
		// has been set.
		if (getWorkflow() != null) {
			return getWorkflow().checkDuplicateParameterName(null, name);
		} else {
			return true;
		}
	}

	// -------------------- End of Properties
}
