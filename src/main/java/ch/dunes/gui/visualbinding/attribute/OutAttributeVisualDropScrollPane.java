/*
 * Lets a binding element be dragged onto the attribute table and turned into a new workflow
 * attribute. A drop carries either a BindingElement or a serialized stream of one. A stream is
 * read through a class-filtered ObjectInputStream. The element then goes to a name chooser, seeded
 * with a unique name from getNextParameter, and checkDuplicateName rechecks the chosen name before
 * addNewAttribute runs. addNewAttribute gives the new attribute's variables to the out- and
 * in-attribute models, registers the attribute on the workflow, and points the dropped element at
 * it in the binding model. setWorkflow must be called before any drop or name lookup, because
 * those methods read the workflow directly.
 */
package ch.dunes.gui.visualbinding.attribute;

import ch.dunes.gui.ComponentBlinker;
import ch.dunes.gui.UIUtils;
import ch.dunes.gui.editor.EditorFactory;
import ch.dunes.gui.visualbinding.bindings.OutBindingTableModel;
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

public class OutAttributeVisualDropScrollPane extends JScrollPane implements
        DropTargetListener, InOutElementCreatorDelegate {

    private static final long serialVersionUID = 1L;

    /**
     * Attribute table model; in addNewAttribute it and inAttributeModel are both given the same
     * extended list.
     */
    private OutAttributeTableModel outAttributeModel;

    private InAttributeTableModel inAttributeModel;

    /**
     * Binding table that holds the dragged element. Its getRowBE row is where the rewritten
     * element is reinserted and then selected, and its table-type flag decides whether dragOver
     * accepts.
     */
    private OutBindingTableModel bModel;

    private boolean m_isInputBinding = false;

    private Workflow workflow;

    private WorkflowItem task;

    private boolean editable;

    /**
     * Two-pixel empty border that initialize installs and that dragExit and drop restore after a
     * drag.
     */
    private Border noSelectionBorder;

	public DropTarget target;

    public OutAttributeVisualDropScrollPane(InAttributeTableModel inAttributeModel, OutAttributeTableModel outAttributeModel,
            OutBindingTableModel bModel, Component view) {
        super(view);
        this.outAttributeModel = outAttributeModel;
        this.inAttributeModel = inAttributeModel;
        this.bModel = bModel;
        // The pane is both the drop target component and its listener, so the DropTargetListener
        // methods below receive its drag events; the target starts active.
        target = new DropTarget(this, DnDConstants.ACTION_COPY_OR_MOVE, this, true,
                SystemFlavorMap.getDefaultFlavorMap());
        initialize();
        EditorFactory.EditorSize.MINI.apply(this.getVerticalScrollBar());
        EditorFactory.EditorSize.MINI.apply(this.getHorizontalScrollBar());
    }

    public void initialize() {
        noSelectionBorder = new EmptyBorder(2, 2, 2, 2);
        setBorder(noSelectionBorder);
    }

    /**
     * Returns init, or init followed by the smallest counter from 1 up, that matches no workflow
     * attribute, input parameter or output parameter name, ignoring case; a null init starts from
     * the empty string. Example: with attribute "host" and parameter "Host1", "host" clashes,
     * "host1" clashes, and "host2" is returned.
     */
    public String getNextParameter(String init) {
    	String base = (init != null) ? init : "";
        String arg = base;
        synchronized (outAttributeModel.getParameter()) {
            int i = 0;
            boolean ok = true;
            do {
                // Each pass rechecks the candidate against all three name lists, so a suffixed
                // name can still clash and force another pass.
                ok = true;
                Iterator iter = workflow.getAttributes().iterator();
                while (iter.hasNext()) {
                    Attribute p = (Attribute) iter.next();
                    if (arg.equalsIgnoreCase(p.getName())) {
                        ok = false;
                        break;
                    }
                }
                Iterator parameterIterator = workflow.getParameters().iterator();
                while (parameterIterator.hasNext()) {
                    ScriptModuleParameter p = (ScriptModuleParameter)parameterIterator.next();
                    if (arg.equalsIgnoreCase(p.getName())) {
                        ok = false;
                        break;
                    }
                }
                Iterator outParameterIterator = workflow.getOutParameters().iterator();
                while (outParameterIterator.hasNext()) {
                    ScriptModuleParameter p = (ScriptModuleParameter)outParameterIterator.next();
                    if (arg.equalsIgnoreCase(p.getName())) {
                        ok = false;
                        break;
                    }
                }
                i++;
                if (!ok) {
                    // The counter is appended to the original base, not to the previous candidate,
                    // giving host1 then host2 rather than host12.
                    arg = base + i;
                }
            } while (!ok);
            return arg;
        }
    }

    /**
     * Same suffixing scheme as getNextParameter, but it checks only the names of the binding
     * elements in bModel; init must be non-null because equalsIgnoreCase is called on it.
     */
    private String getNextBinding(String init) {
    	String base = init;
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
     * Builds the attribute from the dropped element's type and description plus the chosen name
     * and value, adds its binding variables to both attribute models, registers it on the
     * workflow, and notifies listeners through fireAttributeAdded. It then moves newOne to row
     * getRowBE of the binding model and binds it to the new attribute, and returns the attribute.
     */
    private Attribute addNewAttribute(BindingElement newOne, String type, String name, String description, String value) {
    	Attribute param = new Attribute(name, type);
    	param.setDescription(description);
    	param.setValueAsString(value);
        
    	// The in-attribute model receives this same extended list, so both views show the new
    	// attribute.
    	List<BindingVariable> paramV = outAttributeModel.getParameter();
    	paramV.addAll(WorkflowVariablesHelper.getBindingVariablesForParameter(param, BindingVariable.ORIGIN_ATTRIBUTE));
        outAttributeModel.setParameter(paramV);
        outAttributeModel.fireTableDataChanged();
        
        inAttributeModel.setParameter(paramV);
        inAttributeModel.fireTableDataChanged();
        
        //add to workflow        
        WorkflowVariablesHelper.addAttributeToWorkflow(workflow, param);
        
        this.outAttributeModel.fireAttributeAdded(param);
        
        // The attribute's own binding variable decides how newOne is bound: its name becomes the
        // export name, unless it reports explicitly-not-bound, in which case the export name is
        // cleared and the flag is set.
        BindingVariable bv = BindingVariable.createPAttributeBinding(param);
        
        // Removing newOne first and then inserting it at getRowBE moves it to that row instead of
        // duplicating it; if it was not in the vector, it is simply inserted. insertElementAt
        // throws when the row exceeds the vector size.
        Vector v = bModel.getParameter();
        v.remove(newOne);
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
     * Returns true when name equals, ignoring case, any workflow attribute, input parameter or
     * output parameter name, and the first match ends the search. The chooser's result is checked
     * with it so a clashing name is rejected.
     */
    public boolean checkDuplicateName(String name) {
        Iterator iter = workflow.getAttributes().iterator();
        while (iter.hasNext()) {
        	Attribute p = (Attribute)iter.next();
            if (p.getName().equalsIgnoreCase(name)) {
            	return true;
            }
        }
        Iterator parameterIterator = workflow.getParameters().iterator();
        while (parameterIterator.hasNext()) {
            ScriptModuleParameter p = (ScriptModuleParameter) parameterIterator.next();
            if (p.getName().equalsIgnoreCase(name)) {
                return true;
            }
        }
        Iterator outParameterIterator = workflow.getOutParameters().iterator();
        while (outParameterIterator.hasNext()) {
            ScriptModuleParameter p = (ScriptModuleParameter)outParameterIterator.next();
            if (p.getName().equalsIgnoreCase(name)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Asks for the BINDING_ELEMENT flavor. An unsupported flavor or an I/O error yields null,
     * which dragOver and drop both refuse.
     */
    private Object getDragged(Transferable tr) {
        Object dragged = null;
        try {
            dragged = tr
                    .getTransferData(VisualDNDHelper.BINDING_ELEMENT);
        } catch (UnsupportedFlavorException e1) {
            // Nothing to do
        } catch (IOException e1) {
            // Nothing to do
        }
        return dragged;
    }

    /**
     * Resolves only classes whose name starts with ch.dunes., java.lang. or java.util. after array
     * brackets and the L...; wrapper are stripped; any other class raises InvalidClassException.
     * Example: "[Ljava.util.List;" becomes "java.util.List" and passes. A primitive array such as
     * "[I" shrinks to "I" and is let through by the length check.
     */
    private static ObjectInputStream createRestrictedStream(InputStream in) throws IOException {
        return new ObjectInputStream(in) {
            @Override
            protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                String name = desc.getName().replaceAll("^\\[+L?|;$", "");
                if (name.length() > 1 && !name.startsWith("ch.dunes.") && !name.startsWith("java.lang.")
                        && !name.startsWith("java.util.")) {
                    throw new InvalidClassException(desc.getName(), "Class not allowed");
                }
                return super.resolveClass(desc);
            }
        };
    }

    @Override
    public void dragEnter(DropTargetDragEvent dtde) {
        // Entering the pane applies the same acceptance test as moving over it.
        dragOver(dtde);
    }

    @Override
    public void dragOver(DropTargetDragEvent dtde) {
        Object dragged = getDragged(dtde.getTransferable());
        // A drag is accepted only when it carries a BindingElement or an InputStream and the
        // binding model's table-type flag is set; anything else is refused.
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
       // Changing the drop action clears the table-type flag, so later dragOver calls refuse the
       // drag until the flag is set again.
       bModel.setTableType(false);
    }

    @Override
    public void dragExit(DropTargetEvent dte) {
        setBorder(noSelectionBorder);
        repaint();
    }

    @Override
    public void drop(DropTargetDropEvent dtde) {
        // A BindingElement is handled as is, while a stream is first deserialized through
        // createRestrictedStream. A failure there, including a refused class, is only printed; any
        // other payload is rejected and the border is reset.
        Object dragged = getDragged(dtde.getTransferable());
        if (dragged instanceof BindingElement) {
            handleBindingElementDrop(dtde, dragged);
        } else if (dragged instanceof InputStream) {
            try {
                ObjectInputStream inObj = createRestrictedStream((InputStream) dragged);
                handleBindingElementDrop(dtde, (BindingElement)inObj.readObject());
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            dtde.rejectDrop();
            // dragExit only resets the border and repaints, so the drop event is passed to it to
            // reuse that cleanup.
            dragExit(dtde);
        }
        // Runs for every drop outcome; selecting row getRowBE is deferred until after drop
        // returns.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                //get last inserted value
                bModel.getTable().requestFocus();
                bModel.getTable().getSelectionModel().clearSelection();
                bModel.getTable().getSelectionModel().addSelectionInterval(bModel.getRowBE(), bModel.getRowBE());
            }
        });
        // The flag and border are reset for every outcome, so the next drag is refused until the
        // flag is set again.
        bModel.setTableType(false);
        setBorder(noSelectionBorder);
        repaint();
    }

    /**
     * Accepts the drop, then opens the element chooser owned by the enclosing dialog, or by the
     * frame if there is no dialog. The chooser is seeded with a unique name from the element's
     * local name plus the workflow's custom types and factory. A null result adds nothing;
     * otherwise a clash-free name becomes a new attribute, and a clashing one makes the attribute
     * table blink with the localized DUPLICATE_NAME text.
     */
    private void handleBindingElementDrop(DropTargetDropEvent dtde, Object dragged) {
        dtde.acceptDrop(DnDConstants.ACTION_COPY_OR_MOVE);
        BindingElement newOne = (BindingElement) dragged;
        
        Window owner = UIUtils.getParentDialog(this);
        if(owner == null){
    		owner = UIUtils.getParentFrame(this);
    	}
        
		InOutElementCreator.Result result = InOutElementCreator.chooseElement(owner, this, 
				getNextParameter(newOne.getLocalName()), newOne, "Attribute Name", 4, false,
				WorkflowVariablesHelper.collectCustomTypes(workflow), (IVSOFactoryClient)workflow.getFactory(), true);
        if(result !=null){
	        if (!checkDuplicateName(result.name)) {
	            addNewAttribute(newOne, newOne.getType(), result.name, newOne.getDescription(), result.value);
	        } else {
	            ComponentBlinker.doBlinking(outAttributeModel.getTable(), _localizator.getResourceString("DUPLICATE_NAME"));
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


    /**
     * @return true if table is editable
     */
    public boolean isEditable() {
        return editable;
    }

    /**
     * set the table editable
     * 
     * @param e TRUE if table is editable.
     */
    public void setEditable(boolean e) {
        // The pane's enabled state mirrors the editable flag.
        editable = e;
        if (e) {
            setEnabled(true);
        } else {
            setEnabled(false);
        }
    }
    
   
	@Override
	public boolean isElementNameValid(InOutElementCreator creator, String name) {
		// Passes back the workflow's checkDuplicateParameterName result, called with null as its
		// first argument; without a workflow every name is accepted.
		if(getWorkflow() !=null){
			return getWorkflow().checkDuplicateParameterName(null, name);
		}else{
			return true;
		}
	}
	
    /**
     * Resource bundle of the visual binding editor; it supplies the DUPLICATE_NAME message shown
     * when a chosen name clashes.
     */
    private static Localizator _localizator = new Localizator(OutAttributeVisualDropScrollPane.class.getClassLoader(),
    "ch/dunes/gui/visualbinding/editor/VisualBinding");
}
