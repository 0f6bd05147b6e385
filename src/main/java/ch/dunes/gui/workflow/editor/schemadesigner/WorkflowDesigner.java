/*
 * Switches a border-layout panel between a read-only and an editable designer state, carrying the
 * workflow, divider position and item selection across each switch. Both states are created once
 * and kept, and only the current one sits in the panel. Message bars and editor reloads go to the
 * current state. Token, schema, palette and log updates always go to the editable state, while
 * selection reads and listeners always use the read-only state's view. Input promotion is
 * delegated to a handler that calls back into this panel.
 */
package ch.dunes.gui.workflow.editor.schemadesigner;

import ch.dunes.gui.application.Application;
import ch.dunes.gui.graphics.VCONimbusStyle;
import ch.dunes.gui.workflow.diff.DiagramSelectionListener;
import ch.dunes.gui.workflow.editor.IWorkflowItemEditorTool;
import ch.dunes.gui.workflow.editor.WorkflowEditorPanel;
import ch.dunes.gui.workflow.editor.palette.IPaletteGroupController;
import ch.dunes.model.workflow.Workflow;
import ch.dunes.model.workflow.WorkflowItem;
import ch.dunes.model.workflow.WorkflowToken;

import com.mxgraph.util.mxEventObject;
import com.mxgraph.util.mxEventSource;
import com.vmware.o11n.workflow.schemadesigner.figures.Figure;

import java.awt.BorderLayout;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.Action;
import javax.swing.JPanel;

public class WorkflowDesigner extends JPanel {
   
     
        /**
         * Both states are built with the panel and survive every switch, so each keeps its own
         * components and settings.
         */
        private final ReadOnlyWorkflowDesignerState READ_ONLY = new ReadOnlyWorkflowDesignerState();
        private final EditableWorkflowDesignerState EDITABLE = new EditableWorkflowDesignerState();
      
    
   

    /**
     * Default divider location of the vertical split
     */
    static final int DEFAULT_V_SPLIT_POSITION = 270;
    /**
     * Default divider location of the horizontal split
     */
    static final int DEFAULT_H_DIVIDER_LOCATION = 630;
    

    /**
     * Fraction of the panel height used for the divider when a resize leaves too little room for
     * the inspector.
     */
    static final float DEFAULT_SPLIT_RATIO = 0.66f;

    static final int INSPECTOR_DIALOG_WIDTH = 750;
    static final int INSPECTOR_DIALOG_HEIGHT = 500;

    /**
     * Height of the inspector panel preferred by default
     */
    public static final int INSPECTOR_PREFERRED_HEIGHT = 350;

    private static final int INSPECTOR_CONTAINER_MIN_HEIGHT = 300;

    private static final long serialVersionUID = 1L;

    /**
     * Starts as READ_ONLY and changes only through setEditable.
     */
    private WorkflowDesignerState currentState;
    
    private Workflow workflow;
    
    private boolean isEditable;
    
    /**
     * Maps each external listener to the adapter registered on the view, so
     * removeSelectionListener can find the adapter again.
     */
    private Map<DiagramSelectionListener, mxEventSource.mxIEventListener> selectionListeners = new HashMap<DiagramSelectionListener, mxEventSource.mxIEventListener>();

   
    private PromoteInputsHandler promoteInputs;

    public WorkflowDesigner(WorkflowEditorPanel panel) {
    	this.setBackground(VCONimbusStyle.PANEL_BACKGROUND);
    	
    	// Both states share the panel as their view context. Only the read-only state learns of
    	// the editable state, so it can hand edits over.
    	READ_ONLY.setViewContext(panel);
    	READ_ONLY.setEditableWorkflowDesignerState(EDITABLE);
    	EDITABLE.setViewContext(panel);
    	
        setLayout(new BorderLayout());
        currentState = READ_ONLY;
        isEditable=false;
        promoteInputs = new PromoteInputsHandler(this);
        
        this.add(currentState);
        // A stored divider preference is applied to both states up front.
        setWorkflowSchemaDividerLocation();
        this.addComponentListener(new ComponentAdapter() {
            @Override
            public void componentResized(final ComponentEvent e) {
               final int componentHeight = e.getComponent().getHeight();
               // Example: at a height of 800 the limit is 500. A read-only divider at 600 is moved
               // to (int)(800 * 0.66) = 528, while one at 450 is left alone. Only the read-only
               // split is adjusted.
               final int preferredDividerLocation = componentHeight - INSPECTOR_CONTAINER_MIN_HEIGHT;
               if (READ_ONLY.verticalSplit.getDividerLocation() > preferredDividerLocation) {
                  READ_ONLY.verticalSplit.setDividerLocation((int)(componentHeight * DEFAULT_SPLIT_RATIO));
               }
            }
         });
    }

    public void setCurrentWorkflow(Workflow workflow) {
    	// The divider is saved before setWorkflow and restored after it, because the read-only
    	// state rebuilds its bottom component whenever a workflow is set.
    	int previousDividerLocation = currentState.verticalSplit.getDividerLocation();
    	
    	currentState.setWorkflow(workflow);
    	
    	currentState.verticalSplit.setDividerLocation(previousDividerLocation);
    	this.workflow = workflow;
    }
    
    public void setEditable(boolean editable) {
    	// Returns early when nothing changes, so repeated calls don't swap states or reload the
    	// workflow.
    	if (editable == isEditable) {
    		return;
    	}
    	
    	isEditable = editable;
    	
    	int previousDividerLocation = currentState.verticalSplit.getDividerLocation();
    	
    	// Divider and selection are read from the outgoing state before the swap, then applied to
    	// the incoming state once it has loaded the workflow.
    	List<WorkflowItem> selectedItems = currentState.view.getItemEditorTool().getSelectedItems();
    	
    	if (editable) {
        	this.remove(currentState);
    		currentState = EDITABLE;
    		this.add(currentState, BorderLayout.CENTER);
    	} else {
    		this.remove(currentState);
    		currentState = READ_ONLY;
    		this.add(currentState, BorderLayout.CENTER);
    	}
    	
    	// Uses the workflow stored by setCurrentWorkflow, which is null if none has been set yet.
    	currentState.setWorkflow(workflow);
    	currentState.verticalSplit.setDividerLocation(previousDividerLocation);
    	currentState.view.getItemEditorTool().selectItems(selectedItems);
    }
    
    public void addPaletteGroup(IPaletteGroupController paletteGroup) {
    	EDITABLE.addPaletteGroup(paletteGroup);
    }

    private void setWorkflowSchemaDividerLocation() {
        // Without a default application the preference is skipped and both splits keep their
        // defaults.
        if (Application.getDefaultApplication() == null) {
            return;
        }
        final int location = Application.getDefaultApplication().getIntegerPreference("WORKFLOW_SCHEMA_SPLIT_LOCATION");
        // Zero or a negative value counts as no saved location.
        if (location > 0) {
            READ_ONLY.verticalSplit.setDividerLocation(location);
            EDITABLE.verticalSplit.setDividerLocation(location);   
        }
    }
    
    public void showMessageBar(Object target, String message, List<? extends Action> action){
       currentState.showMessageBar(target, message, action);
    }
    
    public void showMessageBar(Object target, String message, Action... action){
        // The varargs are wrapped in a fixed-size list and take the same path as the list
        // overload.
        showMessageBar(target, message, Arrays.asList(action));
         }
    
    public void enablePromoteInputsFor(Figure figure, boolean showImmediately){
       promoteInputs.enableFor(figure, showImmediately);
    }
    
    public void closeMessageBar(){
       currentState.closeMessageBar();
    }
    
    /**
     * Reload any editors that can be edited and refresh the tables
     */
    public void reloadEditors(){
       // The editor may be null when no item is being edited; the tables are refreshed either way.
       if (currentState.editor != null)
      currentState.editor.updateField();
       currentState.view.getViewContext().refreshTables();
    }
    
    /** Save any object related to editor
     * 
     */
    public void saveObject(){
       if (currentState.editor != null)
      currentState.editor.saveObject();
    }

    public IWorkflowItemEditorTool getItemEditorHandler(){
        return currentState.view.getItemEditorTool(currentState);
    }
    
    public WorkflowItem getSelectedItem(){
        // Selection is read from the read-only view whatever the current state is. It yields the
        // first selected item, or null when nothing is selected.
        List<WorkflowItem> selected = READ_ONLY.view.getItemEditorTool(null).getSelectedItems();
        if (selected.size() > 0){
            return selected.get(0);
        } else {
            return null;
        }        
    }

    public void addSelectionListener(final DiagramSelectionListener listener) {
        selectionListeners.put(listener, new mxEventSource.mxIEventListener() {

           public void invoke(Object sender, mxEventObject evt) {
              
              Object selected = evt.getProperty("selectedFigure");
              // A non-null "selectedFigure" property goes to figureAdded; a null one goes to
              // figureRemoved with null.
              if (selected != null) {
                 listener.figureAdded((com.vmware.o11n.workflow.schemadesigner.figures.Figure)selected);
              } else {
                 listener.figureRemoved(null);
              }
           }

        });
        
        // Registered on the read-only view only, so selection changes in the editable view do not
        // reach these listeners.
        READ_ONLY.view.addListener("selectionChange", selectionListeners.get(listener));
    }
    
    
    public void removeSelectionListener(final DiagramSelectionListener listener) {
       mxEventSource.mxIEventListener mxListener = selectionListeners.get(listener);
       // Listeners that were never added are ignored.
       if (mxListener != null) {
          selectionListeners.remove(listener);
          
          READ_ONLY.view.removeListener(mxListener);   
       }
       
    }
    
    public void setWorkflowToken(WorkflowToken workflowToken){
        EDITABLE.setWorkflowToken(workflowToken);
    }

    /**
     * Update the token information on the schema panel.
     * 
     * @param workflowToken the current workflow token
     */
    public boolean update(final WorkflowToken workflowToken) {
       // Passes on the editable state's result unchanged.
       return EDITABLE.update(workflowToken);
    }
    
    public void updateSchema(String itemName, List<String> itemList) {
        EDITABLE.updateSchema(itemName, itemList);
    }

    public void updateExecutionLogsPanel(String catalogType) {
        EDITABLE.updateExecutionLogsPanel(catalogType);
    }
    
    
}
