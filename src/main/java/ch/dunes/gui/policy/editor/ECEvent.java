/*
 * Provides an abstract editor component for a policy event descriptor, where the user either
 * writes a script or links a workflow whose inputs are bound to policy variables. initizlize adds
 * a delete action and a workflow tab, which createWorkflowLinkComponent builds. updateField copies
 * the descriptor's script, linked workflow and bindings into the widgets, and updateObject writes
 * the script text back. Button commands pass through actionPerformed to choose, clear or open the
 * workflow, and setLinkedWorkflow rebuilds the bindings from the workflow's parameters and then
 * refreshes the view. As the binding editor's delegate, the class lists the variables that can be
 * bound and hands out unique variable names.
 */
package ch.dunes.gui.policy.editor;

import ch.dunes.gui.DunesDialog2;
import ch.dunes.gui.HyperTextArea;
import ch.dunes.gui.UIUtils;
import ch.dunes.gui.plaf.VMOLightPanelUI;
import ch.dunes.gui.workflow.editor.BindingMapEditor;
import ch.dunes.gui.workflow.editor.BindingMapEditorDelegate;
import ch.dunes.gui.workflow.editor.BindingVariable;
import ch.dunes.gui.workflow.editor.plugin.LinkedCreationPlugin;
import ch.dunes.gui.workflow.util.WorkflowExecutionScriptHelper;
import ch.dunes.model.Attribute;
import ch.dunes.model.IObjectFactory;
import ch.dunes.model.IParameter;
import ch.dunes.model.client.IVSOFactoryClient;
import ch.dunes.model.client.VSOFactoryClient;
import ch.dunes.model.dunes.IPolicyEventHolder;
import ch.dunes.model.dunes.PolicyEventDescriptor;
import ch.dunes.model.dunes.PolicyGeneric;
import ch.dunes.model.dunes.PolicyItem;
import ch.dunes.model.dunes.PolicyItemObject;
import ch.dunes.model.dunes.ScriptModuleParameter;
import ch.dunes.model.sdk.FinderEvent;
import ch.dunes.model.sdk.FinderEventProperty;
import ch.dunes.model.workflow.BindingElement;
import ch.dunes.model.workflow.Workflow;
import ch.dunes.util.DunesServerException;
import ch.dunes.vso.script.editor.ScriptEditorView;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.rmi.RemoteException;
import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

/**
 * The script editor is read by updateField, updateObject, setEditable and placeWorkflowExecution
 * but is never assigned here, so a subclass must set scriptEditor before any of those run.
 */
public abstract class ECEvent extends EditorComponent implements BindingMapEditorDelegate {
    
    /**
     * Both icons are loaded once per class: the workflow icon marks a resolved link, and the
     * warning icon marks a missing or unresolvable one.
     */
    private static ImageIcon _workflowIcon = UIUtils.getIconImage(ECEvent.class, "/ch/dunes/gui/graphics/icons/workflow_vco5.1_small.png");
    private static ImageIcon _warningIcon  = UIUtils.getIconImage(ECEvent.class, "/ch/dunes/gui/graphics/icons/warning_xtra_small.png");    

    protected ScriptEditorView  scriptEditor;

    /**
     * Created in createWorkflowLinkComponent, so it stays null until initizlize has built the
     * workflow tab.
     */
    protected BindingMapEditor inBindingEditor;

    protected JButton  workflowButton;
    protected HyperTextArea infoArea;
    protected JButton  clearButton;
    protected JButton  chooseButton;

    public ECEvent() {
        super();
    }

    /**
     * The edited object must be a PolicyEventDescriptor, or this cast throws ClassCastException.
     */
    public PolicyEventDescriptor getPolicyEventDescriptor() {
        return(PolicyEventDescriptor)getEditedObject();
    }

    /**
     * Shows one of three states: a resolved workflow; no workflow id at all, meaning the script is
     * used; or an id whose workflow could not be found.
     */
    public void updateField() {
        scriptEditor.setText(getPolicyEventDescriptor().getScript());

        Workflow linkedWorkflow = getPolicyEventDescriptor().getWorkflow();
        if (linkedWorkflow != null) {
            workflowButton.setText(linkedWorkflow.getName());
            workflowButton.setToolTipText(linkedWorkflow.getDescription());
            workflowButton.setIcon(_workflowIcon);
            // With a null disabled icon, Swing derives a greyed version of the workflow icon, and
            // the button is disabled whenever the editor is editable.
            workflowButton.setDisabledIcon(null);
            if (linkedWorkflow.getDescription() != null) {
                infoArea.setText(linkedWorkflow.getDescription());
            } else {
                infoArea.setText(getResourceString("INFO_NONE"));
            }
        } else {
            // A descriptor can hold an id while getWorkflow returns null, which is why the id, not
            // the workflow, separates "not set" from "unknown".
            if (getPolicyEventDescriptor().getWorkflowId() == null) {
                workflowButton.setText(getResourceString("WORKFLOW_NOT_SET"));
                infoArea.setText(getResourceString("INFO_USING_SCRIPT"));
            } else {
                workflowButton.setText(getResourceString("UNKNOWN_WORKFLOW"));
                infoArea.setText(getResourceString("INFO_UNABLE_TO_FIND_WORKFLOW"));
            }
            workflowButton.setIcon(_warningIcon);
            workflowButton.setDisabledIcon(_warningIcon);
        }

        // Bindings are pushed last, so the binding editor always reflects the descriptor,
        // including the null bindings left after clearing the workflow.
        inBindingEditor.setBinding(getPolicyEventDescriptor().getBindings());
    }

    /**
     * Only the script needs copying back, because setLinkedWorkflow already writes the workflow
     * and bindings straight into the descriptor.
     */
    public Object updateObject() {
        getPolicyEventDescriptor().setScript(scriptEditor.getText());

        return getEditedObject();
    }

    protected JComponent createWorkflowLinkComponent() {
        JPanel panel = new JPanel(new BorderLayout());
        panel.setOpaque(true);
        panel.setUI( new VMOLightPanelUI() );
        
        // The editor lets the user create variables but not edit parameters or change bindings,
        // since bindings come from the workflow's parameters.
        inBindingEditor = new BindingMapEditor(this,true);
        inBindingEditor.setAllowCreation(true);
        inBindingEditor.setAllowParameterEdition(false);
        inBindingEditor.setAllowBindingsChange(false);
        inBindingEditor.setCreationMask(4);
        panel.add(inBindingEditor);

        JPanel topPanel = new JPanel(new BorderLayout());
        topPanel.setOpaque(false);
        topPanel.setBorder(new EmptyBorder(2,2,2,2));

        panel.add(topPanel,BorderLayout.NORTH);

        // This component is the listener, so the link's command reaches actionPerformed and then
        // doShowWorkflow.
        workflowButton = UIUtils.createLinkButton("Link...","cmd.workflow.show",null,this);
        workflowButton.setBorder(new EmptyBorder(2,2,2,2));
        topPanel.add(workflowButton,BorderLayout.WEST);

        infoArea = new HyperTextArea();
        infoArea.setOpaque(false);
        infoArea.setBorder(new EmptyBorder(0,22,0,0));
        topPanel.add(infoArea,BorderLayout.SOUTH);

        JPanel buttonPanel = new JPanel();
        buttonPanel.setOpaque(false);
        FlowLayout layout = new FlowLayout( FlowLayout.LEFT );
        layout.setHgap(0);
        layout.setVgap(0);
        buttonPanel.setLayout(layout);
        buttonPanel.setBorder(new EmptyBorder(2,2,2,2));

        clearButton = createActionButtons("/ch/dunes/gui/graphics/buttons/triggerEventClearWorkflow_16x16.png","cmd.workflow.clear");
        clearButton.setToolTipText(getResourceString("CLEAR_WORKFLOW"));
        chooseButton = createActionButtons("/ch/dunes/gui/graphics/buttons/triggerEventChooseWorkflow_16x16.png","cmd.workflow.set");
        chooseButton.setToolTipText(getResourceString("CHOOSE_WORKFLOW"));

        buttonPanel.add(chooseButton);
        buttonPanel.add(clearButton);
        topPanel.add(buttonPanel,BorderLayout.CENTER);

        return panel;
    }


    /**
     * Builds an 18x18 icon button whose command goes to actionPerformed; it is not focusable, so
     * clicking it leaves keyboard focus where it was.
     */
    private JButton createActionButtons(String iconNameNew,String cmd) {
        JButton button = new JButton(UIUtils.getIconImage(this, iconNameNew));
        button.setFocusPainted(false);
        button.addActionListener(this);

        button.setPreferredSize(new Dimension(18, 18));
        button.setMaximumSize(new Dimension(18, 18));
        button.setActionCommand(cmd);
        button.setBorder(UIUtils.getBevelButtonBorder());
        button.setFocusable(false);
        return button;
    }

    /**
     * Editable mode shows the choose and clear buttons and disables the link button; read-only
     * mode hides them and enables the link so that a click navigates to the workflow.
     */
    public void setEditable(boolean editable) {
        super.setEditable(editable);
        scriptEditor.setEditable(editable);
        scriptEditor.setEnabled(editable);
        scriptEditor.setBackground(UIUtils.dunesControlBackground);
        
        workflowButton.setEnabled(!editable);

        inBindingEditor.setEditable(editable);
        
        clearButton.setVisible(editable);
        chooseButton.setVisible(editable);
        
    }

    /**
     * Asks for confirmation only when the script is non-empty; the Cancel action maps to -1 and
     * aborts, and the event is detached from its holder before the inherited removal runs.
     */
    protected void removeSelf() {

        if(getPolicyEventDescriptor().getScript() !=null && getPolicyEventDescriptor().getScript().length() > 0){
            Frame f = UIUtils.getParentFrame(ECEvent.this);
            String title = getResourceString("REMOVE_EVENT_TITLE");
            String header = getResourceString("REMOVE_EVENT_HEADER");
            String text = getResourceString("REMOVE_EVENT_TEXT");
            String[] actions = new String[] { getResourceString("CANCEL"), getResourceString("DELETE_THIS") };
            int ret = DunesDialog2.runQuestionDialog(f, title, header, text, actions, new int[] { -1, 1 });
            if (ret == -1) return;
        }

        IPolicyEventHolder holder = ((PolicyEventDescriptor)getEditedObject()).getPolicyEventHolder();
        holder.removeEvent((PolicyEventDescriptor)getEditedObject());

        super.removeSelf();

    }

    /**
     * Resolves the policy the same way getPolicyGeneric does, from either a policy item or the
     * policy itself.
     */
    protected void placeWorkflowExecution() {
        PolicyGeneric pGeneric = null;
        IPolicyEventHolder peh = getPolicyEventDescriptor().getPolicyEventHolder();
        if (peh instanceof PolicyItem){
            pGeneric = ((PolicyItem)peh).getPolicyGeneric();
        }
        else if (peh instanceof PolicyGeneric) {
            pGeneric = (PolicyGeneric)peh;
        }

        IObjectFactory factory = pGeneric.getFactory();
        if(factory != null){
            try {
                // Fetches every workflow from the server and lets the helper have the user pick
                // one and build a call script; a null script or a disabled editor inserts nothing,
                // and server errors are only printed.
                Collection col =((IVSOFactoryClient)factory).findAll("Workflow");
                String script = WorkflowExecutionScriptHelper.chooseAndGenerateScript(col);
                if(script != null && scriptEditor.isEnabled()){
                    scriptEditor.insertTextAtCursor(script);}
            } catch (RemoteException e) {
                e.printStackTrace();
            } catch (DunesServerException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The inherited setup runs first, then the delete action goes into both the menu and the
     * toolbar, and the workflow tab creates the widgets that updateField and setEditable need.
     */
    protected void initizlize() {
        super.initizlize();

        addMenuItem(action_DeleteElement, UIUtils.getIconImage(this, "/ch/dunes/gui/graphics/buttons/delete.png"));
        addMenuSeparation();
        addToolButton(action_DeleteElement, UIUtils.getIconImage(this, "/ch/dunes/gui/graphics/buttons/delete.png"));
        addToolBarSeparator();
        
        addTab(getResourceString("WORKFLOW_TAB"), createWorkflowLinkComponent());
    }

    /**
     * Any command not handled here falls through to the superclass, which keeps inherited actions
     * such as delete working.
     */
    public void actionPerformed(ActionEvent e) {
        if ( e.getActionCommand().equals("cmd.workflow.show") ) {
            doShowWorkflow();
        } else if ( e.getActionCommand().equals("cmd.workflow.set") ) {
            doSetWorkflow();
        } else if ( e.getActionCommand().equals("cmd.workflow.clear") ) {
            doClearWorkflow();
        } else super.actionPerformed(e);
    }

    /**
     * When editable, a click opens the workflow chooser; otherwise it asks the edition panel to
     * navigate to the linked workflow, if there is one.
     */
    protected void doShowWorkflow() {
        if(isEditable()){
            setupWorkflow();
        } else {
            Workflow linkedWorkflow = getPolicyEventDescriptor().getWorkflow();
            if (linkedWorkflow != null) {
                getEditionPanel().askDelegateToNavigate(linkedWorkflow);
            }
        }
    }

    protected void doSetWorkflow(){
        if(isEditable()){
            setupWorkflow();
        }
    }

    protected void doClearWorkflow(){
        if(isEditable()){
            setLinkedWorkflow(null);
        }
    }

    /**
     * A chooser result that is null or not a Workflow, as on cancel, leaves the link unchanged.
     */
    public void setupWorkflow() {
        PolicyGeneric pGeneric = getPolicyGeneric();
        
        VSOFactoryClient factory = (VSOFactoryClient)pGeneric.getFactory();
        if(factory != null ){
            Object returnWorkflow = LinkedCreationPlugin.chooseSubWorkflow(factory);
            if(returnWorkflow == null || !(returnWorkflow instanceof Workflow)) return;
            setLinkedWorkflow((Workflow)returnWorkflow);
        }
            
    }
    
    /**
     * Returns the holder's policy for a policy item, the holder itself for a policy, and null for
     * any other holder.
     */
    public PolicyGeneric getPolicyGeneric(){
        PolicyGeneric pGeneric = null;
        IPolicyEventHolder peh = getPolicyEventDescriptor().getPolicyEventHolder();
        if (peh instanceof PolicyItem){
            pGeneric = ((PolicyItem)peh).getPolicyGeneric();
        }
        else if (peh instanceof PolicyGeneric) {
            pGeneric = (PolicyGeneric)peh;
        }
        return pGeneric;
    }
    
    public void unlinkWorkflow() {
        setLinkedWorkflow(null);
    }

    /**
     * Linking replaces all existing bindings with one unbound element per workflow parameter. For
     * example, parameters vm and count yield two elements named vm and count, each with its
     * parameter's type and a null second argument. Clearing sets the bindings to null, and
     * updateField then refreshes every widget.
     */
    private void setLinkedWorkflow(Workflow wf) {
        PolicyEventDescriptor task = (PolicyEventDescriptor)getEditedObject();
        task.setWorkflow(wf);

        if (wf != null) {
            wf.getWorkflowItems();
            Collection smps = wf.getParameters();
            Vector bindings = new Vector();
            if (smps != null) {
                Iterator iter = smps.iterator();
                while ( iter.hasNext() ) {
                    ScriptModuleParameter smp =(ScriptModuleParameter)iter.next();
                    BindingElement be = new BindingElement(smp.getName(),null,smp.getType());
                    bindings.add(be);
                }
            }
            task.setBindings(bindings);
        } else task.setBindings(null);

        updateField();
    }

    /**
     * A null type means all types, and type matching ignores case. Variables come in order:
     * policy, then those from addBindingVariable, then tagged items, then policy attributes.
     */
    public Collection getBindingVariables(boolean isInput, String type) {
        Vector result = new Vector();

        if ( (type == null) || (type.equalsIgnoreCase("Policy")) ) {
            BindingVariable bv = new BindingVariable("policy","Policy",BindingVariable.ORIGIN_IN_PARAMETER);
            result.add(bv);
            bv.setDescription("Policy object");
        }
        
        addBindingVariable(result,type);

        PolicyGeneric pg = getPolicyGeneric();
        Collection items = pg.getPolicyItems();
        Iterator iter = items.iterator();
        while ( iter.hasNext() ) {
            PolicyItem pi = (PolicyItem)iter.next();
            if ( pi instanceof PolicyItemObject ) {
                PolicyItemObject pio = (PolicyItemObject)pi;
                boolean match = false;
                String strType = "Any";
                // Only item type code 0 yields a variable, typed "Any"; items with any other code
                // are skipped. For example, a type-0 item tagged host gives "tag.host" when type
                // is null or "Any".
                switch ( pio.getType() ) {
                case 0:
                    strType = "Any";
                    if ( (type == null) || (type.equalsIgnoreCase("Any")) ) match = true;
                    break;
                default:
                    break;
                }
                if ( match ) {
                    BindingVariable bv = new BindingVariable("tag."+pi.getTag(),strType,BindingVariable.ORIGIN_IN_PARAMETER);
                    bv.setDescription(pio.getDescription());
                    result.add(bv);
                }
            }
        }

        // Attributes are kept when no type is asked for or when their type equals the requested
        // one, ignoring case.
        Collection atts = getPolicyGeneric().getAttributes();
        Iterator attIter = atts.iterator();
        while ( attIter.hasNext() ) {
            Attribute att = (Attribute)attIter.next();
            if ( (type != null) && (!type.equalsIgnoreCase(att.getType()) )) continue;
            result.add(BindingVariable.createPAttributeBinding(att));
        }

        return result;
    }
    
    /**
     * Adds "self" and the event's trigger properties only when the holder is a policy item object;
     * the string, error, threshold and properties variables depend only on the filter and the
     * event name.
     */
    protected void addBindingVariable(Vector array,String matching){
        IPolicyEventHolder peh = getPolicyEventDescriptor().getPolicyEventHolder();
        if(peh instanceof PolicyItemObject){
            PolicyItemObject pio = (PolicyItemObject)peh;
            String type = pio.getSdkType();
            String eventName = getPolicyEventDescriptor().getName();
            
            // A generator without an SDK type is treated as "any", and the same value is used for
            // the event lookup below.
            if(type == null) type = "any";
            
            // A filter of "any" accepts every type, just as a null filter does.
            if( matching == null || matching.equalsIgnoreCase(type) || matching.equalsIgnoreCase("any")){
                BindingVariable bv = new BindingVariable("self", type,BindingVariable.ORIGIN_IN_PARAMETER);
                bv.setDescription("Event's generator");
                array.add(bv);
            }
            
            IVSOFactoryClient factory = (IVSOFactoryClient)pio.getPolicyGeneric().getFactory();
            if(factory != null) {
                try {
                    // The server's events for the generator type are searched for the one named
                    // like this descriptor, and only the first match is used. Each of its trigger
                    // attributes becomes "event.key." plus its name; for example, a property state
                    // gives "event.key.state".
                    FinderEvent[] events = factory.getEventsForType(type);
                    FinderEventProperty[] eventProperties = null; 
                    for (FinderEvent event: events){
                        if (event.getEventName().equals(eventName)) {
                            eventProperties = event.getTriggerAttributes();
                            break;
                        }
                    }
                    if(eventProperties!=null){
                        for (FinderEventProperty property: eventProperties){                            
                            if( matching == null || matching.equalsIgnoreCase(property.getType()) || matching.equalsIgnoreCase("any")){
                                String propertyName = "event.key." +property.getName(); 
                                BindingVariable bv = new BindingVariable(propertyName, property.getType(),BindingVariable.ORIGIN_IN_PARAMETER);
                                bv.setDescription(property.getDescription());
                                array.add(bv);
                            }
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        
        // These names depend on the descriptor's event name: OnError offers the error text, and
        // Threshold offers the gauge value.
        if(matching ==null || matching.equalsIgnoreCase("string")){
            
            if(getPolicyEventDescriptor().getName().equals("OnError")){
                BindingVariable bv = new BindingVariable("event.errorText", "String",BindingVariable.ORIGIN_IN_PARAMETER);
                array.add(bv);
            } 
            else if(getPolicyEventDescriptor().getName().equals("OnError")){
                BindingVariable bv = new BindingVariable("event.errorCode", "Number",BindingVariable.ORIGIN_IN_PARAMETER);
                array.add(bv);
            } 
            else if(getPolicyEventDescriptor().getName().equals("Threshold")){
                BindingVariable bv = new BindingVariable("event.gaugeValue", "Number",BindingVariable.ORIGIN_IN_PARAMETER);
                array.add(bv);
            }
            else if(getPolicyEventDescriptor().getName().equals("Threshold")){
                BindingVariable bv = new BindingVariable("event.gaugeKey", "String",BindingVariable.ORIGIN_IN_PARAMETER);
                array.add(bv);
            }
        }
        // The event's properties variable is offered whenever no filter is set or Properties is
        // requested.
        if( matching == null || matching.equalsIgnoreCase("Properties")) {
            BindingVariable bv = new BindingVariable("event.properties", "Properties",BindingVariable.ORIGIN_IN_PARAMETER);
            array.add(bv);            
        }
        
    }
    
    /**
     * Attributes created from the binding editor are added to the policy; the other callbacks
     * below do nothing, so parameter changes made there are not stored.
     */
    public void doAddAttribute(BindingMapEditor editor, Attribute att) {
        getPolicyGeneric().addAttributes(att);
    }

    public void doAddInputParameter(BindingMapEditor editor, ScriptModuleParameter param) {
    }

    public void doAddOutputParameter(BindingMapEditor editor, ScriptModuleParameter param) {
    }

    public void doUpdateParameter(BindingMapEditor editor, IParameter param) {
    }

    public void didModifyBindings(BindingMapEditor editor) {
    }

    /**
     * The policy's factory must be an IVSOFactoryClient, or this cast fails.
     */
    public IVSOFactoryClient getFactory(BindingMapEditor editor) {
        return (IVSOFactoryClient)getPolicyGeneric().getFactory();
    }

    /**
     * Starts from base, or "var" when base is null, and checks it case-insensitively against every
     * variable, fetched once with no type filter, appending an increasing counter until the name
     * is free. For example, with var and var1 taken, the first pass gives var1, the second var2,
     * and the third returns var2.
     */
    public String getNextVariableName(BindingMapEditor editor,String base) {
        int i = 0;
        boolean ok = true;
        if (base == null) base = "var";
        String arg = base;
        Collection already = getBindingVariables(editor.isInputBinding(),null);
        do {
            ok = true;
            Iterator iter = already.iterator();
            while ( iter.hasNext() ) {
                BindingVariable bv = (BindingVariable)iter.next();
                if (arg.equalsIgnoreCase(bv.getName())) {
                    ok = false;
                    break;
                }
            }
            i++;
            if ( !ok ) arg = base + i;
        } while ( !ok );
        return arg;
    }

    /**
     * With a policy, the check is delegated with a null first argument; without one, every name is
     * accepted.
     */
    public boolean isElementNameValid(BindingMapEditor editor, String name) {
        if ( getPolicyGeneric() != null ) {
            return getPolicyGeneric().checkDuplicateParameterName(null,name);
        } else return true;
    }
}
