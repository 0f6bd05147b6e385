/*
 * Shows and edits one workflow task item as an inspector with six tabs: general properties, input
 * bindings, output bindings, exception, visual binding and script. updateField copies the edited
 * task into the widgets, and updateObject writes the widget state back into the task. The binding
 * editors and the visual view call back into the delegate methods here. Those methods push the
 * edited bindings into the task and reload the other views, so all of them show the same bindings.
 * setupScriptEditorState decides from the task and its content mode whether the script tab is
 * visible and editable. The resynch methods rebuild bindings and script from a linked script
 * module or a launched workflow, using synchParameters.
 */
package ch.dunes.gui.workflow.editor;

import ch.dunes.gui.CheckableTextField;
import ch.dunes.gui.ColorField;
import ch.dunes.gui.ColorFieldEvent;
import ch.dunes.gui.ColorFieldListener;
import ch.dunes.gui.ColorHelper;
import ch.dunes.gui.ControllerHelper;
import ch.dunes.gui.UIUtils;
import ch.dunes.gui.plaf.VMOLightPanelUI;
import ch.dunes.gui.visualbinding.editor.VisualView;
import ch.dunes.gui.visualbinding.editor.VisualViewListener;
import ch.dunes.gui.workflow.editor.plugin.ActionCreatorHelper;
import ch.dunes.gui.workflow.editor.plugin.LaunchWorkflowFigureCreatorHelper;
import ch.dunes.model.Attribute;
import ch.dunes.model.IParameter;
import ch.dunes.model.IVSOFactory;
import ch.dunes.model.client.IVSOFactoryClient;
import ch.dunes.model.debugger.Breakpoint;
import ch.dunes.model.dunes.ScriptModule;
import ch.dunes.model.dunes.ScriptModuleHelper;
import ch.dunes.model.dunes.ScriptModuleParameter;
import ch.dunes.model.workflow.Bindable;
import ch.dunes.model.workflow.BindingElement;
import ch.dunes.model.workflow.Workflow;
import ch.dunes.model.workflow.WorkflowItem;
import ch.dunes.model.workflow.WorkflowItemEnd;
import ch.dunes.model.workflow.WorkflowItemTask;
import ch.dunes.util.StringUtil;
import ch.dunes.vso.app.DialogHelper;
import ch.dunes.vso.chooser.GenericChooser;
import ch.dunes.vso.list.ScriptModuleFinderListPanel;
import ch.dunes.vso.plaf.VSOUIUtils;
import ch.dunes.vso.script.editor.ScriptEditorComponent;

import com.vmware.o11n.workflow.schemadesigner.diagrammodel.WorkflowConstant;
import com.vmware.o11n.workflow.schemadesigner.figures.TaskFigure;
import com.vmware.o11n.workflow.schemadesigner.figures.WorkflowItemFigure;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.FocusManager;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JSeparator;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Inspector to view/edit workflow task item.<br/>
 * 
 */

public class EITaskFigure
extends EditorItem
implements BindingMapEditorDelegate,VisualViewListener, VisualViewEditorDelegate
{
    private static final long       serialVersionUID     = 1L;
    
	/**
	 * Tabs are added in a fixed order in initizlize, giving indexes 0 general, 1 input, 2 output,
	 * 3 exception, 4 visual binding and 5 script; selectViewer, getSelectedViewer,
	 * setupScriptEditorState and the binding actions select tabs by these numbers.
	 */
	private JTabbedPane 			tabbedPane;
	private JTextField 				tfName;
    private JTextArea               taDescription;
	private ScriptEditorComponent	scriptEditorComponent;
	/**
	 * Its label shows the item that follows the task, and a click sends "cmd.navigate.outName" to
	 * actionPerformed, which navigates to that item.
	 */
	private JButton 				targetButon;
	/**
	 * The selected index is turned into an interaction code by getInteractionForIndex and back by
	 * getIndexForInteraction, so the entry order must match those switches.
	 */
	private JComboBox       		cbInteraction;
	private BindingMapEditor        inBindingEditor;
	private BindingMapEditor        outBindingEditor;
	private ColorField				cfColor;
	private VisualView 				visualView;
    /**
     * Holds the business status change text; updateObject strips quote characters from it before
     * storing it on the task.
     */
    private CheckableTextField      bStatusField;
    private JButton                 btnSynchronizeParameters;
	/**
	 * The components returned by ControllerHelper.placeButton for the synchronize link;
	 * updateField shows them only when the task has a script module name or a launched workflow
	 * id.
	 */
	private List<JComponent>	    btnSynchParamsComponents;


    /**
     * Index of the script tab, the sixth tab added in initizlize; it has to follow any change to
     * the tab order, and selectViewer and getSelectedViewer use the literal 5 for the same tab.
     */
    private final static int EDITOR_TAB_INDEX = 5;
    
    /**
     * Calls the superclass first and then builds every tab; the create methods assign the widget
     * fields that updateField, setEditable and the delegate callbacks dereference, so this has to
     * run before any of them.
     */
    protected void initizlize()
    {
    	super.initizlize();
    	
		tabbedPane = VSOUIUtils.getTabbedPane();
		
		tabbedPane.add(getResourceString("TASK_GENERAL_TAB"),createGeneralTab());
		tabbedPane.add(getResourceString("TASK_INPUT_TAB"),createInputTab());
		tabbedPane.add(getResourceString("TASK_OUTPUT_TAB"),createOutputTab());
		tabbedPane.add(getResourceString("TAB_EXCEPTION"),createExceptionTab());
		tabbedPane.add(getResourceString("TASK_VISUAL_BINDING_TAB"),createVisualBindingTab());
		tabbedPane.add(getResourceString("SCRIPT_TAB"),createScriptTab());
		
		// Every tab switch commits pending table edits in both binding editors, so a value typed
		// into a cell is not lost when its tab is hidden; switching to the script tab also gives
		// the script editor the keyboard focus.
		tabbedPane.addChangeListener(
				new ChangeListener()
				{
					public void stateChanged(ChangeEvent e)
					{
						inBindingEditor.endEdition();
						outBindingEditor.endEdition();
						
						if(tabbedPane.getSelectedIndex() == EDITOR_TAB_INDEX)
					    {
					    	scriptEditorComponent.requestFocusInWindow();
					    }
					}
				}
		);
		add(tabbedPane);
    }
    
    /**
     * Adds to the superclass behaviour by also committing any cell still being edited in the input
     * and output binding tables.
     */
    public void endEdition()
    {
    	super.endEdition();
    	
    	inBindingEditor.endEdition();
    	outBindingEditor.endEdition();
    }
    
    /**
     * The minimum size comes only from the tabbed pane's layout, so the inspector can shrink to
     * what the tabs need.
     */
    public Dimension getMinimumSize()
    {
    	return tabbedPane.getLayout().minimumLayoutSize(tabbedPane);
    }
    
    /**
     * Builds the general tab as GridBag rows; pos goes up by one per row, giving the order name,
     * interaction, target, business status, description and synchronize link, followed by a filler
     * separator.
     */
    private JComponent createGeneralTab()
    {
		JPanel centerPanel = new JPanel();
		centerPanel.setOpaque(true);
		centerPanel.setUI(new VMOLightPanelUI());
		GridBagConstraints c = new GridBagConstraints();
		GridBagLayout layout = new GridBagLayout();
		centerPanel.setLayout(layout);
	    
		c.fill = GridBagConstraints.HORIZONTAL;
		
		int pos = 0;
		c.insets = new Insets(4, 2, 4, 2);
	    c.weighty = 0;
	    
	    tfName = ControllerHelper.createTextField(centerPanel,pos++,getResourceString("NAME_FIELD"),layout,c, (String)null);
	    registerComponentEdition(tfName);
		
	    cbInteraction = ControllerHelper.createPopup(centerPanel, pos++, getResourceString("INTERACTION_FIELD"), layout,c, (String)null, getInteractions());
	    // An interaction change is written to the task at once instead of waiting for
	    // updateObject, and the figure is redrawn; nothing happens when no task is being edited.
	    cbInteraction.addActionListener(
	    		new ActionListener()
	    		{
	    			public void actionPerformed(ActionEvent e)
	    			{
	    				WorkflowItemTask task = (WorkflowItemTask) getEditedObject();
	    				if (task != null)
	    				{
	    					task.setInteraction(getInteractionForIndex(cbInteraction.getSelectedIndex()));
	    					refreshFigure();
	    				}
	    			}
	    		}
	    );
	    
	    cfColor = new ColorField("");
	    cfColor.addColorFieldListener(
	    		new ColorFieldListener()
	    		{
					// A cleared color turns into a null string: the visual view then falls back to
					// the normal item background, while the task stores null.
					public void colorChanged(ColorFieldEvent event)
					{
						WorkflowItemTask task = (WorkflowItemTask) getEditedObject();
						String cStr = ColorHelper.toString(event.getNewColor());
						if (cStr == null)
						{
							visualView.setColor(ColorHelper.toString(WorkflowConstant.NORMAL_ITEM_BACKGROUND));
						}
						else
						{
							visualView.setColor(cStr);
						}
						task.setItemColor(cStr);
						refreshFigure();
					}
	    		}
	    	);
	    
	    // The target button uses this inspector as its listener, and the command string selects
	    // the navigation branch of actionPerformed.
	    targetButon = ControllerHelper.createActionButton(centerPanel, pos++, getResourceString("TARGET_FIELD"), layout,c, (String)null);
	    targetButon.addActionListener(this);
	    targetButon.setActionCommand("cmd.navigate.outName");
			    
	    bStatusField = new CheckableTextField();
	    bStatusField.setOpaque(false);
	    ControllerHelper.placeSpecialComponent(centerPanel,pos++,getResourceString("BUSINESS_STATUS_CHANGE"),layout,c, bStatusField);
        
        taDescription = ControllerHelper.createTextArea(centerPanel,pos++,getResourceString("DESCRIPTION"),layout,c, (String)null);
        registerComponentEdition(taDescription);
	    
        // The link button sends "cmd.synchronize.parameters" to this inspector's actionPerformed.
        btnSynchronizeParameters = UIUtils.createLinkButton(getResourceString("SYNCH_LINK_PARAMETERS"), "cmd.synchronize.parameters", null, this);
        btnSynchParamsComponents = ControllerHelper.placeButton(centerPanel, pos++, getResourceString("SYNCH_LINK_PARAMETERS"), layout, c, btnSynchronizeParameters, null);
        
		// The last row gets weighty 1.0 and spans four columns, so it takes up all the extra
		// vertical space and keeps the rows above pinned to the top.
		JSeparator lower = new JSeparator();

		c.weightx = 1.0;
		c.gridx = 0;
	    c.gridwidth = 4;
	    c.fill = GridBagConstraints.NONE;
	    c.weighty = 1.0;
	    c.gridy = pos++;
	    layout.setConstraints(lower,c);
	    centerPanel.add(lower);
	    return centerPanel;
    }
    
    private JComponent createScriptTab()
    {
    	scriptEditorComponent = new ScriptEditorComponent();
    	// When the script editor loses focus, the object is saved and the edition ended, so script
    	// text reaches the task whenever the user leaves the editor.
    	scriptEditorComponent.addScriptEditorFocusListener(
    			new FocusAdapter()
    			{
    		    	public void focusLost(FocusEvent e)
    		    	{
    		    		saveObject();
    		    		endEdition();
    		    	}
    			}
    	);
    	// Actions from the signature area arrive as "_insert." commands that actionPerformed turns
    	// into text inserted at the cursor.
    	scriptEditorComponent.addSignitureAreaActionListener(this);
    	return scriptEditorComponent;
    }
    
	private JComponent createOutputTab()
	{
	    JPanel panel = new JPanel(new BorderLayout());
        panel.setUI(new VMOLightPanelUI());
    
	    // The false flag builds the output editor, and an explicit "no binding" is not offered for
	    // outputs.
	    outBindingEditor = new BindingMapEditor(this,false);
	    outBindingEditor.setAllowExplicitNoBinding(false);
	    panel.add(outBindingEditor);
	    
	    return panel;
	}
	
	private JComponent createInputTab()
	{
	    JPanel panel = new JPanel(new BorderLayout());
        panel.setUI(new VMOLightPanelUI());

	    // The input editor is built with the true flag; updateField disallows explicit "no
	    // binding" on it each time a task is loaded.
	    inBindingEditor = new BindingMapEditor(this,true);
	    panel.add(inBindingEditor);
	    
	    return panel;
	}
	
	private JComponent createVisualBindingTab()
	{
	    JPanel panel = new JPanel(new BorderLayout());
        panel.setUI(new VMOLightPanelUI());
	  
	    visualView = new VisualView(this);
	    visualView.addVisualViewListener(this);
	    // Starts with the default item background until a task supplies its own color.
	    visualView.setColor(ColorHelper.toString(WorkflowConstant.NORMAL_ITEM_BACKGROUND));
	    visualView.setAllowBindingChange(true);
	    panel.add(visualView);
	    
	    return panel;
	}

    /**
     * Passes the flag to every field, both binding editors, the visual view and the popup actions.
     * It then recomputes the script editor state, because script editability also depends on the
     * task and its content mode.
     */
    public void setEditable(boolean b)
    {
        super.setEditable(b);
        
        UIUtils.setComponentState(tfName, b);
        UIUtils.setComponentState(taDescription, b);
        UIUtils.setComponentState(cbInteraction, b);
        bStatusField.setEnabled(b);
        cfColor.setEnabled(b);
        
        outBindingEditor.setEditable(b);
        inBindingEditor.setEditable(b);
        visualView.setEditable(b);

        action_addInBinding.setEnabled(b);
        action_addOutBinding.setEnabled(b);
        action_synchScriptModuleParameters.setEnabled(b);
        action_changeScriptModule.setEnabled(b);
        action_synchWorkflowParameters.setEnabled(b);

        setupScriptEditorState();
    }

    /**
     * With a task, every widget is filled from it. Without one, the text fields, script and
     * bindings are cleared and the script tab is re-enabled. Custom types are recollected in both
     * cases.
     */
    public void updateField()
    {
        WorkflowItemTask task = (WorkflowItemTask)getEditedObject();
        if(task != null)
        {
        	resynchGeneralProperties(task);
        	// The target label depends on the next item: an end item in mode 0 shows END_WORKFLOW,
        	// an end item in any other mode shows END_WORKFLOW_EXCEPTION, and any other item shows
        	// its display name. With no next item the label reads END_WORKFLOW and the button is
        	// disabled.
        	if(task.getOutItem() != null)
        	{
        		if(task.getOutItem() instanceof WorkflowItemEnd)
        		{
        			if(((WorkflowItemEnd)task.getOutItem()).getEndMode() == 0)
        				targetButon.setText(getResourceString("END_WORKFLOW"));
        			else
        				targetButon.setText(getResourceString("END_WORKFLOW_EXCEPTION"));
        		}
        		else
        			targetButon.setText(task.getOutItem().getDisplayName());
        		targetButon.setEnabled(true);
        	}
        	else
        	{
        		targetButon.setText(getResourceString("END_WORKFLOW"));
        		targetButon.setEnabled(false);
        	}
        	setExceptionBindName(task.getExceptionBindingName());
        	outBindingEditor.setBinding(task.getOutBinding());
        	// Parameters can be edited in the tables only when the task's script is editable.
        	outBindingEditor.setAllowParameterEdition(task.isScriptEditable());
        	// The origin title is the task's display name, a newline, and then the fixed marker
        	// text that names the direction.
        	String originTitle = task.getDisplayName()+"\n<x>Output parameter ";
        	outBindingEditor.setOriginTitle(originTitle);
        	
		    inBindingEditor.setBinding(task.getInBinding());
		    inBindingEditor.setAllowParameterEdition(task.isScriptEditable());
		    inBindingEditor.setAllowExplicitNoBinding(false);
		    originTitle = task.getDisplayName()+"\n<x>Input parameter ";
		    inBindingEditor.setOriginTitle(originTitle);
        	reloadVisualBindingViews();
    		cbInteraction.setSelectedIndex(getIndexForInteraction(task.getInteraction()));
    		setupScriptEditorState();
        	scriptEditorComponent.setText(task.getScriptContent());
    		// Runs after both editors have their bindings, so the script signature lists the
    		// current inputs and outputs.
    		updateInOutInfos();
    		if(task.getItemColor() != null)
    			cfColor.setColor(ColorHelper.toColor(task.getItemColor()));
    		else
    			cfColor.setColor(null);
    		
    		boolean showScript = true;
    		setInsepctorIndexEnabled(EDITOR_TAB_INDEX,showScript);
    		List<Breakpoint> realBreakpoints = null;
    		// The synchronize link is visible only when there is something to synchronize with,
    		// the same two cases that the "cmd.synchronize.parameters" branch of actionPerformed
    		// handles.
    		if(task.getScriptModuleName() == null && task.getLaunchedWorkflowId() == null)
    		{
    			for(JComponent comp : btnSynchParamsComponents)
    			{
    				comp.setVisible(false);
    			}
    		}
    		else
    		{
    			for(JComponent comp : btnSynchParamsComponents)
    			{    				
    				comp.setVisible(true);
    			}
    		}
    	    
        }
        else
        {
        	// The interaction combo, color field and target button are not reset here and keep
        	// their last values.
        	tfName.setText("");
    		taDescription.setText("");
    		bStatusField.setValue(null);
        	scriptEditorComponent.setText("");
	    	outBindingEditor.setBinding(null);
		    inBindingEditor.setBinding(null);
    		setInsepctorIndexEnabled(EDITOR_TAB_INDEX,true);
        }
	    // Custom types are collected again after the bindings change, and each editor gets its own
	    // call.
	    inBindingEditor.setCustomTypes(collectCustomTypes());
	    outBindingEditor.setCustomTypes(collectCustomTypes());
    }
    
    /**
     * Copies the task's workflow, title, bindings and color into the visual view, or clears them
     * when no task is edited. updateTable runs once at the end, so the table reflects all of these
     * setters together.
     */
    protected void reloadVisualBindingViews()
    {
    	WorkflowItemTask task = (WorkflowItemTask)getEditedObject();
    	if(task != null)
    	{
    	    visualView.setWorkflow(task.getWorkflow());
    		visualView.setTitle(task.getDisplayName());
    	    visualView.setInBinding(task.getInBinding());
    	    visualView.setOutBinding(task.getOutBinding());
    	    visualView.setTask(task);
    	    // A null item color falls back to the normal item background, as in the color field
    	    // listener.
    	    if(task.getItemColor() == null)
    	    	visualView.setColor(ColorHelper.toString(WorkflowConstant.NORMAL_ITEM_BACKGROUND));
    	    else
    	    	visualView.setColor(task.getItemColor());
    	}
    	else
    	{
    		visualView.setWorkflow(null);
    		visualView.setTitle(null);
    		visualView.setInBinding(null);
    		visualView.setOutBinding(null);
    		visualView.setTask(null);
    		visualView.setColor(null);
    	}
    	visualView.updateTable();
    }
    
    /**
     * Reloads both binding tables from the edited item's bindings after the visual view has
     * changed them. The signature and custom types are then refreshed so the script editor and
     * type lists match.
     */
    protected void reloadInOutBindingViews()
    {
    	WorkflowItem item = (WorkflowItem)getEditedObject();
    	if(item != null)
    	{
    		inBindingEditor.setBinding(item.getInBinding());
    		outBindingEditor.setBinding(item.getOutBinding());
    	}
    	else
    	{
    		outBindingEditor.setBinding(null);
    		inBindingEditor.setBinding(null);
    	}
    	updateInOutInfos();
	    inBindingEditor.setCustomTypes(collectCustomTypes());
	    outBindingEditor.setCustomTypes(collectCustomTypes());
    }
    
	/**
	 * The script signature is built from the current editor bindings plus one extra keyword,
	 * "workflow" of type "Workflow", so scripts can refer to that name alongside the bound
	 * parameters.
	 */
	private void updateInOutInfos()
	{
        List<IParameter> keywords = new ArrayList<IParameter>();
        keywords.add(new ScriptModuleParameter("workflow", "Workflow"));
        scriptEditorComponent.updateSignature(inBindingEditor.getBindings(), outBindingEditor.getBindings(),keywords);
	}

    /**
     * Copies every widget back into the edited task and returns it; this needs a task being
     * edited, since the result of the cast is dereferenced at once.
     */
    public Object updateObject()
    {
        WorkflowItemTask task = (WorkflowItemTask)getEditedObject();
        
        task.setDisplayName(tfName.getText());
        task.setDescription(taDescription.getText());
        String text = bStatusField.getValue();
        if (text != null)
        {
            // Removes every single and double quote, so a value like 'Step "1"' is stored as Step
            // 1; a null value stays null.
            text = text.replaceAll("('|\")", "");
        }
        task.setBusinessStatusChange(text);
        task.setScriptContent(scriptEditorComponent.getText());
        task.setInBinding(inBindingEditor.getBindings());
        task.setOutBinding(outBindingEditor.getBindings());
        // Index 0, the first entry, stores a null interaction.
        task.setInteraction(getInteractionForIndex(cbInteraction.getSelectedIndex()));
        if(cfColor.getColor() != null)
        	task.setItemColor(ColorHelper.toString(cfColor.getColor()));
        else
        	task.setItemColor(null);
        task.setExceptionBindingName(getExceptionBindName());

        return getEditedObject();
    }

    /**
     * Dispatches on the command string. "_insert.foo" inserts "foo" at the cursor, only when the
     * script is editable. The navigate command jumps to the next item. The synchronize command
     * prefers the script module and otherwise uses the launched workflow, in its scheduled or
     * plain form. Any other command goes to the superclass.
     */
    public void actionPerformed(ActionEvent e)
    {
    		String action = e.getActionCommand();
		    if(action.startsWith("_insert."))
		    {
		    	String toInsert = action.substring("_insert.".length());
		    	if(scriptEditorComponent.isEditable())
		    		scriptEditorComponent.insertTextAtCursor(toInsert);
		    }
		    else if (action.equals("cmd.navigate.outName"))
		    {

		    		WorkflowItemTask task = (WorkflowItemTask)getEditedObject();
		    		navigateTo(task.getOutItem());
		    }
		    else if (action.equals("cmd.synchronize.parameters"))
            {

		    	WorkflowItemTask         task = (WorkflowItemTask)getEditedObject();

		    	if(task.getScriptModuleName() != null)
		    		resynchScriptModuleParameters(UIUtils.getParentWindow(tfName), true);
		    	else if(task.getLaunchedWorkflowId() != null)
		    	{
		    		 if(isScheduleWorkflow(task))
		    			 resynchScheduledWorkflowParameters(UIUtils.getParentWindow(tfName));
		    		 else
		    			 resynchWorkflowParameters(UIUtils.getParentWindow(tfName));
		    	}
            }
		    else
		    {
		    	super.actionPerformed(e);
		    }
    }

    /**
     * Returns null when no task is being edited; the delegate methods below that dereference the
     * result need an edited task.
     */
    public Workflow getWorkflow()
    {
        WorkflowItemTask task = (WorkflowItemTask)getEditedObject();
    	if(task != null)
    		return task.getWorkflow();
    	else
    		return null;
    }

    /**
     * The doAdd and doUpdate callbacks all follow the same sequence: change the workflow, refresh
     * the variable tables, copy both editors' bindings into the task, then reload the visual and
     * presentation reference views.
     */
    public void doAddAttribute(BindingMapEditor editor,Attribute att)
    {
    	WorkflowVariablesHelper.addAttributeToWorkflow(getWorkflow(), att);
    	getEditionCallback().refreshTables();
        
		WorkflowItemTask task = (WorkflowItemTask)getEditedObject();
		task.setInBinding(inBindingEditor.getBindings());
		task.setOutBinding(outBindingEditor.getBindings());
        reloadVisualBindingViews();
    	reloadPresentationReferenceView();
    }
    
    public void doAddInputParameter(BindingMapEditor editor,ScriptModuleParameter param)
    {
    	WorkflowVariablesHelper.addInputParameterToWorkflow(getWorkflow(), param);
    	
    	getEditionCallback().refreshTables();
        
		WorkflowItemTask task = (WorkflowItemTask)getEditedObject();
		task.setInBinding(inBindingEditor.getBindings());
		task.setOutBinding(outBindingEditor.getBindings());
        reloadVisualBindingViews();
    	reloadPresentationReferenceView();
    }
    
    public void doAddOutputParameter(BindingMapEditor editor,ScriptModuleParameter param)
    {
    	// Same sequence as for input parameters, with the parameter added as a workflow output.
    	WorkflowVariablesHelper.addOutputParameterToWrofklow(getWorkflow(), param);
    	getEditionCallback().refreshTables();
        
		WorkflowItemTask task = (WorkflowItemTask)getEditedObject();
		task.setInBinding(inBindingEditor.getBindings());
		task.setOutBinding(outBindingEditor.getBindings());
        reloadVisualBindingViews();
    	reloadPresentationReferenceView();
    }
    
    public void doUpdateParameter(BindingMapEditor editor,IParameter param)
    {
    	WorkflowVariablesHelper.updateWorkflowParameter(getWorkflow(), param);
    	getEditionCallback().refreshTables();
        
		WorkflowItemTask task = (WorkflowItemTask)getEditedObject();
		task.setInBinding(inBindingEditor.getBindings());
		task.setOutBinding(outBindingEditor.getBindings());
        reloadVisualBindingViews();
    	reloadPresentationReferenceView();
    }
    
    /**
     * After the common refresh, the change is dispatched on the type of newValue to
     * modifyAttribute or modifyParameter; oldValue is cast to the same type, so both values have
     * to be of one kind.
     */
    public void doUpdateParameter(IParameter newValue,IParameter oldValue)
    {
    	WorkflowVariablesHelper.updateWorkflowParameter(getWorkflow(), newValue, oldValue);
    	getEditionCallback().refreshTables();
        
		WorkflowItemTask task = (WorkflowItemTask)getEditedObject();
		task.setInBinding(inBindingEditor.getBindings());
		task.setOutBinding(outBindingEditor.getBindings());
        reloadVisualBindingViews();
    	reloadPresentationReferenceView();
    	
    	if(newValue instanceof Attribute)
    		modifyAttribute((Attribute)newValue, (Attribute)oldValue);
    	else if(newValue instanceof ScriptModuleParameter)
    		modifyParameter((ScriptModuleParameter)newValue, (ScriptModuleParameter)oldValue);
    }
    
    /**
     * A rename or retype of a bindable element is applied to both binding editors, and only where
     * the element already appears.
     */
    public void doUpdateBindableElement(Bindable newValue,Bindable oldValue)
    {
    	inBindingEditor.updateElementIfExists(newValue, oldValue);
    	outBindingEditor.updateElementIfExists(newValue, oldValue);
    }
    
    public boolean isAttributeNameValid(IParameter original,String newName)
    {
    	return getWorkflow().checkDuplicateParameterName(original,newName);
    }
    
    /**
     * A name counts as valid only if neither the input nor the output editor reports it as a
     * duplicate; the input editor is checked first.
     */
    public boolean isBindableElementNameValid(Bindable original,String newName)
    {
    	if(inBindingEditor.checkDuplicateName(original,newName))
    		return false;
    	else if(outBindingEditor.checkDuplicateName(original,newName))
    		return false;
    	return true;
    }
    
    /**
     * The editor argument is not used; the factory always comes from the edited workflow, cast to
     * the client type.
     */
    public IVSOFactoryClient getFactory(BindingMapEditor editor)
    {
    	return (IVSOFactoryClient) getWorkflow().getFactory();
    }
    
    public IVSOFactoryClient getFactory()
    {
    	return getFactory(null);
    }
    
    public String getNextVariableName(BindingMapEditor editor,String base)
    {
    	return WorkflowVariablesHelper.getNextVariable(getWorkflow(), base);
    }
    
    /**
     * Passes null as the second argument and filters the variables by type and direction.
     */
    public Collection<BindingVariable> getBindingVariables(boolean isInput,String type)
    {
    	return WorkflowVariablesHelper.fillBindingVariables(getWorkflow(),null,type,isInput);
    }
    
    /**
     * Runs after any change in a binding editor. The order is: refresh the script signature, store
     * both editors' bindings in the task, reload the visual and presentation views, and then
     * refresh custom types.
     */
    public void didModifyBindings(BindingMapEditor editor)
    {
    	updateInOutInfos();
    	WorkflowItemTask task = (WorkflowItemTask)getEditedObject();
    	task.setInBinding(inBindingEditor.getBindings());
    	task.setOutBinding(outBindingEditor.getBindings());
        reloadVisualBindingViews();
    	reloadPresentationReferenceView();
	    inBindingEditor.setCustomTypes(collectCustomTypes());
	    outBindingEditor.setCustomTypes(collectCustomTypes());
    }
    
    /**
     * Labels come from a resource string split on ";"; their order must match
     * getInteractionForIndex, so five entries map to none, "i", "o", "io" and "l".
     */
    public String [] getInteractions()
    {
    	String list = getResourceString("POSSIBLE_INTERACTION_LIST");
    	Vector<String> vector = StringUtil.stringSeparateByString(list, ";");
    	String ret [] = new String[vector.size()];
    	vector.toArray(ret);
    	return ret;
    }
    
    /**
     * Index 0 and any index outside 1 to 4, including -1 when nothing is selected, give a null
     * interaction.
     */
    public String getInteractionForIndex(int index)
    {
    	switch(index)
    	{
    		case 0 : return null;
    		case 1 : return "i";
    		case 2 : return "o";
    		case 3 : return "io";
    		case 4 : return "l";
    		default : return null;
    	}
    }
    
    /**
     * Inverse of getInteractionForIndex: null, "" and unknown codes all give 0. So "io" maps to 3
     * and back to "io", while "" maps to 0 and back to null.
     */
    public int getIndexForInteraction(String value)
    {
    	int index = 0;
    	if(value != null)
    	{
        	if(value.equals(""))
        		index = 0;
        	else if(value.equals("i"))
        		index = 1;
        	else if(value.equals("o"))
        		index = 2;
        	else if(value.equals("io"))
        		index = 3;
        	else if(value.equals("l"))
        		index = 4;
    	}
    	return index;
    }
    
    /**
     * Boolean.getBoolean is true only when the JVM system property of this name exists and equals
     * "true", ignoring case; otherwise it is false.
     */
    private boolean areScriptModulesObfuscated()
    {
    	return Boolean.getBoolean("ch.dunes.workflow.script-module-item-obfuscated");
    }
    
    /**
     * Computes three flags. With a script-editable task and content mode "r", the script is
     * visible but read-only and bindings can change. With "x" in the mode, the script is hidden,
     * whatever else the mode holds. When the system property is set, a task whose script is not
     * editable also has its script hidden.
     */
    protected void setupScriptEditorState()
    {
    	boolean visible = true;
    	boolean editable = true;
    	
    	WorkflowItem wi = (WorkflowItem)getEditedObject();
    	// set the default state for this prop - it even applies to the "x" parameter transfer mode.
    	boolean changeBindings = true;
    	if(wi != null)
    	{
    		if(wi instanceof WorkflowItemTask)
    		{
    		    editable = ((WorkflowItemTask)wi).isScriptEditable();
    			// anyone can look, no one can change the bindings of a task tagged immutable!
    			changeBindings = ((WorkflowItemTask)wi).isScriptEditable();
    			
    			if(areScriptModulesObfuscated())	// script visibility modes matter only if OBFUSCATED
    				visible = editable;		// only those who can edit the script can see it, too!
    		}
    		// The content mode checks apply to any workflow item, not only tasks, and override the
    		// flags set above.
    		if(wi.getContentMode() != null)
    		{
    			if(wi.getContentMode().indexOf("x") != -1)
    			{
    				// content mode "x" hides the script completely
    				visible = false;
    				editable = false;
    			}
    			else
    			{
    				if(wi.getContentMode().indexOf("r") != -1)
    				{
    					// content mode "r" makes the script read-only
    					editable = false;
    				}
    			}
    		}
    		int editorIndex = EDITOR_TAB_INDEX;
    		// Hiding the script tab while it is selected moves the selection to index 4, the
    		// visual binding tab.
    		tabbedPane.setEnabledAt(editorIndex, visible);
    		if(!visible && tabbedPane.getSelectedIndex() == editorIndex)
    			tabbedPane.setSelectedIndex(4);
    		
    		// The script is editable only if both the item rules and the inspector's own editable
    		// flag allow it.
    		scriptEditorComponent.setEditable(editable && isEditable());
    		// HACK to prevent immutable workflows from being altered
    		inBindingEditor.setAllowBindingsChange(changeBindings);
    		outBindingEditor.setAllowBindingsChange(changeBindings);
    	}
    	else
    	{
    		// With no edited item, the script editor is made read-only, and the tab state and
    		// binding change flags are left untouched.
    		scriptEditorComponent.setEditable(false);
    	}
    }
    
    /**
     * Maps "general", "in", "out" and "script" to tabs 0, 1, 2 and 5; any other name returns false
     * and leaves the selection as it is.
     */
    public boolean selectViewer(String tabName)
    {
    	if(tabName.equals("general"))
    	{
    		tabbedPane.setSelectedIndex(0);
    		return true;
    	}
    	else if(tabName.equals("in"))
    	{
    		tabbedPane.setSelectedIndex(1);
    		return true;
    	}
    	else if(tabName.equals("out"))
    	{
    		tabbedPane.setSelectedIndex(2);
    		return true;
    	}
    	else if(tabName.equals("script"))
    	{
    		tabbedPane.setSelectedIndex(5);
    		scriptEditorComponent.requestFocus();
    		return true;
    	}
    	return false;
    }
    
    /**
     * Inverse of selectViewer; tabs 3 and 4 have no name and give "".
     */
    public String getSelectedViewer()
    {
    	int index = tabbedPane.getSelectedIndex();
    	if(index == 0)
    		return "general";
    	else if(index == 1)
    		return "in";
    	else if(index == 2)
    		return "out";
    	else if(index == 5)
    		return "script";
    	return "";
    }

	/**
	 * Among the visual view callbacks, adding a parameter or an attribute only refreshes the
	 * variable tables, while adding a binding reloads both binding tables.
	 */
	public void addInParameter(VisualView view, ScriptModuleParameter param)
	{
		getEditionCallback().refreshTables();
	}

	public void addOutParameter(VisualView view, ScriptModuleParameter param)
	{
		getEditionCallback().refreshTables();
	}

	public void addInBinding(VisualView view, BindingElement binding)
	{
		reloadInOutBindingViews();
	}

	public void addOutBinding(VisualView view, BindingElement binding)
	{
		reloadInOutBindingViews();
	}

	public void addInAttribute(VisualView view, Attribute attrib)
	{
		getEditionCallback().refreshTables();
	}

	public void addOutAttribute(VisualView view, Attribute attrib)
	{
		getEditionCallback().refreshTables();
	}

    public void updateInOutBinding(VisualView view)
    {
    	reloadInOutBindingViews();
    }
    
    private void setInsepctorIndexEnabled(int index,boolean flag)
    {
    	// Disabling the selected tab moves the selection to the general tab, index 0.
    	tabbedPane.setEnabledAt(index,flag);
    	if(!flag && tabbedPane.getSelectedIndex() == index)
			tabbedPane.setSelectedIndex(0);
    }

    /**
     * The bindings submenu is always added. The script module items are added when a module name
     * is set, and one workflow synchronize item, scheduled or plain, is added when a launched
     * workflow id is set; both groups can appear together.
     */
    public void fillPopupMenu(JPopupMenu menu)
	{
        JMenu subMenu = UIUtils.getMenu(getResourceString("BINDINGS"), null);
        subMenu.add(UIUtils.getMenuItem(action_addInBinding, null));
        subMenu.add(UIUtils.getMenuItem(action_addOutBinding, null));
        menu.add(subMenu);
		WorkflowItemTask task = (WorkflowItemTask)getEditedObject();
		if(task != null && task.getScriptModuleName() != null)
		{
			menu.add(UIUtils.getMenuItem(action_synchScriptModuleParameters, null));
			menu.add(UIUtils.getMenuItem(action_changeScriptModule, null));
		}
       if(task != null && task.getLaunchedWorkflowId() != null)
        {
    	if(isScheduleWorkflow(task))
    		menu.add(UIUtils.getMenuItem(action_synchScheduledWorkflowParameters, null));
    	else
    		menu.add(UIUtils.getMenuItem(action_synchWorkflowParameters, null));
        }
	}
    
    private boolean isScheduleWorkflow(WorkflowItemTask task)
    {
	return LaunchWorkflowFigureCreatorHelper.isScheduleWorkflowTask(task);
    }
    
    /**
     * Runs the input editor's bind action and then shows the input tab, index 1.
     */
    private final Action action_addInBinding = new AbstractAction(getResourceString("ADD_IN_BINDING"))
    {
    	private static final long serialVersionUID = 1L;
		public void actionPerformed(ActionEvent e)
		{
			if (inBindingEditor.isEditable())
			{
			    inBindingEditor.actionBindParameter.actionPerformed(e);
			    tabbedPane.setSelectedIndex(1);
			}
		}
    };
    
    /**
     * Runs the output editor's bind action and then shows the output tab, index 2.
     */
    private final Action action_addOutBinding = new AbstractAction(getResourceString("ADD_OUT_BINDING"))
    {
    	private static final long serialVersionUID = 1L;
		public void actionPerformed(ActionEvent e)
		{
			if (inBindingEditor.isEditable())
			{
			    outBindingEditor.actionBindParameter.actionPerformed(e);
			    tabbedPane.setSelectedIndex(2);
			}
		}
    };
    
    /**
     * These actions use the focused window as the parent for any dialog they open.
     */
    private final Action action_synchScriptModuleParameters = new AbstractAction(getResourceString("SYNCH_LINK_PARAMETERS"))
    {
    	private static final long serialVersionUID = 1L;
		public void actionPerformed(ActionEvent e)
		{
			resynchScriptModuleParameters(UIUtils.getFocusedWindow(),true);
		}
    };

    private final Action action_synchWorkflowParameters = new AbstractAction(getResourceString("SYNCH_LINK_PARAMETERS"))
    {
    	private static final long serialVersionUID = 1L;
		public void actionPerformed(ActionEvent e)
		{
			 resynchWorkflowParameters(UIUtils.getFocusedWindow());
		}
    };
    
    private final Action action_synchScheduledWorkflowParameters = new AbstractAction(getResourceString("SYNCH_LINK_PARAMETERS"))
    {
    	private static final long serialVersionUID = 1L;
		public void actionPerformed(ActionEvent e)
		{	
				resynchScheduledWorkflowParameters(UIUtils.getFocusedWindow());
		}
    };

    private final Action action_changeScriptModule = new AbstractAction(getResourceString("CHANGE_SCRIPT_MODULE"))
    {
    	private static final long serialVersionUID = 1L;
		public void actionPerformed(ActionEvent e)
		{
			changeScriptModule();
		}
    };
    
    /**
     * Lets the user pick a script module; only the first selected module is used, and nothing
     * changes when the chooser returns null or an empty result. A temporary figure built from the
     * module supplies the module name, display name, description, business status and script,
     * which are copied into the task. The general fields are then refreshed, and the parameters
     * are resynchronized without a success dialog.
     */
    protected void changeScriptModule()
    {
        ScriptModule scriptModule = null;
        Window win = FocusManager.getCurrentManager().getFocusedWindow();
        ScriptModuleFinderListPanel list = new ScriptModuleFinderListPanel();
        list.setVSOFactory((IVSOFactoryClient) getWorkflow().getFactory());
        GenericChooser chooser = new GenericChooser(list, false, getResourceString("CHOOSE_SCRIPT_MODULE"));
        Collection result = chooser.show(win);
        if (result != null && result.size() > 0)
        {
            scriptModule = (ScriptModule) result.iterator().next();
        }
        if (scriptModule != null)
        {
        	WorkflowItemTask task = (WorkflowItemTask)getEditedObject();
        	WorkflowItemFigure tempFigure = ActionCreatorHelper.createFigureFromModule(getWorkflow(), scriptModule);
        	WorkflowItemTask newTask = (WorkflowItemTask)tempFigure.getWorkflowItem();
        	task.setScriptModuleName(newTask.getScriptModuleName());
        	task.setDisplayName(newTask.getDisplayName());
        	task.setDescription(newTask.getDescription());
        	task.setBusinessStatusChange(newTask.getBusinessStatusChange());
        	task.setScriptContent(newTask.getScriptContent());
        	resynchGeneralProperties(task);
        	resynchScriptModuleParameters(null,false);
        	refreshFigure();
        }
    }
    
    private void resynchGeneralProperties(WorkflowItemTask task)
    {
    	tfName.setText(task.getDisplayName());
		taDescription.setText(task.getDescription());
		bStatusField.setValue(task.getBusinessStatusChange());
    }

    /**
     * The module name has to hold at least two "/"-separated tokens: "com.example/doThing" gives
     * module "com.example" and action "doThing", and any further tokens are ignored.
     */
    protected void resynchScriptModuleParameters(Window parent, boolean showOperationSuccessDlg)
    {
        WorkflowItemTask         task = (WorkflowItemTask)getEditedObject();

        String scriptModuleName = task.getScriptModuleName();
        StringTokenizer tokenizer = new StringTokenizer(scriptModuleName, "/");
        String moduleName = tokenizer.nextToken();
        String actionName = tokenizer.nextToken();
        try
        {
        	ScriptModule linked = ScriptModuleHelper.findScriptModule((IVSOFactory) getWorkflow().getFactory(), moduleName, actionName);
        	if (linked != null)
        	{
        		linked.loadContent();
        		// Input bindings are matched against the module's parameters. Output bindings are
        		// matched against a single "actionResult" of the result type, or against an empty
        		// list when the type is null or "void" (any case), which removes every named
        		// output binding.
        		synchParameters(linked.getParameters(), task.getInBinding());
        		
        		Collection<IParameter> outs = new Vector<IParameter>();
        		if (linked.getResultType() != null && !linked.getResultType().equalsIgnoreCase("void"))
        		{
        			outs.add(new ScriptModuleParameter("actionResult", linked.getResultType()));
        		}
        		synchParameters(outs, task.getOutBinding());
        		
        		// The script is regenerated from a temporary figure built from the linked module,
        		// and it replaces both the task's script and the editor text.
        		TaskFigure tf = (TaskFigure)ActionCreatorHelper.createFigureFromModule(getWorkflow(), linked);
        		String   script = ((WorkflowItemTask)tf.getWorkflowItem()).getScriptContent();
        		task.setScriptContent(script);
        		scriptEditorComponent.setText(script);
        		
        		reloadInOutBindingViews();
        		reloadVisualBindingViews();
        	}
        	// The success dialog appears whenever the lookup finishes without an exception,
        	// whether or not the module was found; exceptions are only printed.
        	if(showOperationSuccessDlg)
        	    DialogHelper.operationSuccess(parent, getResourceString("LINK_PARAMETER_SUCCESS_TITLE"), getResourceString("SCRIPT_MODULE_SYNCHRONIZE_PARAMETERS_SUCCESS"));
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    
    /**
     * Does nothing without a launched workflow id. Otherwise it looks the workflow up by id, lets
     * the helper update the task from it, and reloads the script text and every binding view.
     */
    private void resynchWorkflowParameters(Window parent)
    {
        WorkflowItemTask   task = (WorkflowItemTask)getEditedObject();
        if(task.getLaunchedWorkflowId() == null)
        	return;
        try
        {
        	Workflow wfToLaunch = getFactory().getWorkflowForId(task.getLaunchedWorkflowId());
        	if (wfToLaunch != null)
        	{
        		LaunchWorkflowFigureCreatorHelper.updateLaunchWorkflowTask(task, task.getWorkflow(), wfToLaunch);
                scriptEditorComponent.setText(task.getScriptContent());
                reloadInOutBindingViews();
                reloadVisualBindingViews();
        	}
        	DialogHelper.operationSuccess(parent, getResourceString("LINK_PARAMETER_SUCCESS_TITLE"), getResourceString("LINK_PARAMETER_SUCCESS_TEXT"));
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    
   /**
    * Same steps as resynchWorkflowParameters, but the task is updated through the scheduled
    * workflow helper.
    */
   private void resynchScheduledWorkflowParameters(Window parent)
    {
        WorkflowItemTask   task = (WorkflowItemTask)getEditedObject();
        if(task.getLaunchedWorkflowId() == null)
        	return;
        try
        {
        	Workflow wfToLaunch = getFactory().getWorkflowForId(task.getLaunchedWorkflowId());
        	if (wfToLaunch != null)
        	{
        		LaunchWorkflowFigureCreatorHelper.updateScheduleWorkflowTask(task, task.getWorkflow(), wfToLaunch);
                scriptEditorComponent.setText(task.getScriptContent());
                reloadInOutBindingViews();
                reloadVisualBindingViews();
        	}
        	DialogHelper.operationSuccess(parent, getResourceString("LINK_PARAMETER_SUCCESS_TITLE"), getResourceString("LINK_PARAMETER_SUCCESS_TEXT"));
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Brings bindings in line with params, changing the collection in place. Bindings with a null
     * bind name are kept untouched. A matching name takes the parameter's type, and a name with no
     * match is removed. Parameters left unmatched are appended as new bindings. For example,
     * params a:string and b:number with bindings a and c become a typed string, with c removed and
     * b added.
     */
    private void synchParameters(Collection<? extends IParameter> params, Collection<BindingElement> bindings)
    {
        Hashtable<String, IParameter> table = new Hashtable<String, IParameter>();
        if (params != null)
        {
        	for(IParameter parameter : params)
            {
                // When two parameters share a name, the later one replaces the earlier one in the
                // table.
                table.put(parameter.getName(), parameter);
            }
        }
        Iterator<BindingElement> elements =  bindings.iterator();
        while (elements.hasNext())
        {
            BindingElement elm = elements.next();
            String export = elm.getBindName();
    		if(export != null)
    		{
        		IParameter param = table.get(export);
	            if (param == null)
	            {
	                elements.remove();
	                continue;
	            }
	            elm.setType(param.getType());
	            // Removing the matched name means that only parameters still without a binding
	            // remain for the append step below.
	            table.remove(export);
	        }
        }
        // add bindings for parameters that have no binding yet
        if (!table.isEmpty())
        {
        	// New bindings are appended in Hashtable enumeration order, which need not follow the
        	// order of the parameters.
        	Enumeration<String> keys = table.keys();
            while (keys.hasMoreElements())
            {
            	String k = keys.nextElement();
                IParameter p = table.get(k);
                String export = p.getName();

                // The parameter name is passed as both of the first two constructor arguments,
                // together with its type.
                BindingElement elm = new BindingElement(export, p.getName(), p.getType());
                bindings.add(elm);
            }
        }
    }

}
