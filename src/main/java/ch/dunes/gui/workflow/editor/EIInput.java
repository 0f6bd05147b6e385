/*
 * Edits a WorkflowItemInput in five tabs: general fields, input bindings, output bindings, an
 * exception tab built by createExceptionTab, and a presentation view. updateField copies the
 * edited item into the widgets and updateObject copies the widgets back onto it. Switching tabs or
 * calling endEdition ends any edit in progress in the two binding editors and the presentation
 * view. As delegate for both BindingMapEditors, it routes variable creation and lookups to
 * WorkflowVariablesHelper against the item's workflow. didModifyBindings keeps the item and its
 * presentation in step with the output bindings as they change.
 */
package ch.dunes.gui.workflow.editor;

import ch.dunes.gui.ControllerHelper;
import ch.dunes.gui.UIUtils;
import ch.dunes.gui.plaf.VMOLightPanelUI;
import ch.dunes.gui.presentation.editor.PresentationView;
import ch.dunes.gui.presentation.editor.PresentationViewDelegate;
import ch.dunes.model.Attribute;
import ch.dunes.model.IParameter;
import ch.dunes.model.client.IVSOFactoryClient;
import ch.dunes.model.dunes.ScriptModuleParameter;
import ch.dunes.model.presentation.ParameterPresentation;
import ch.dunes.model.workflow.BindingElement;
import ch.dunes.model.workflow.Workflow;
import ch.dunes.model.workflow.WorkflowItem;
import ch.dunes.model.workflow.WorkflowItemEnd;
import ch.dunes.model.workflow.WorkflowItemInput;
import ch.dunes.vso.plaf.VSOUIUtils;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.util.Collection;
import java.util.Hashtable;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class EIInput extends EditorItem implements BindingMapEditorDelegate, PresentationViewDelegate
{
	private static final long serialVersionUID = 1L;
    /**
     * Tab order is fixed by initizlize, and selectViewer and getSelectedViewer depend on the
     * resulting indices 0 to 4.
     */
    private JTabbedPane tabbedPane;
    
    private JTextField tfName;
    private JTextArea taDescription;
    /**
     * Shows the item that follows this input, and clicking it navigates there through
     * actionPerformed.
     */
    private JButton targetButon;
    /**
     * Built with the true flag and given the item's in binding; updateField turns parameter
     * edition off for it.
     */
    private BindingMapEditor inBindingEditor;
	/**
	 * Built with the false flag and given the item's out binding; updateField allows parameter
	 * edition here.
	 */
	private BindingMapEditor outBindingEditor;
	private PresentationView presentationView; 
    
	/**
	 * Every widget field is created here, so updateField, setEditable and the delegate callbacks
	 * need this to have run first.
	 */
	protected void initizlize()
    {
        super.initizlize();
        tabbedPane = VSOUIUtils.getTabbedPane();
        tabbedPane.add(getResourceString("TASK_GENERAL_TAB"), createGeneralTab());        
        tabbedPane.add(getResourceString("INPUT_SECURITY_TAB"), createInputTab());
        tabbedPane.add(getResourceString("INPUT_RESULT_TAB"), createOutputTab());
        tabbedPane.add(getResourceString("TAB_EXCEPTION"), createExceptionTab());
        tabbedPane.add(getResourceString("PRESENTATION_TAB"), createPresentationTab());
        // Reacts to any tab change, whichever tab was left, by ending edition in all three
        // editors.
        tabbedPane.addChangeListener(new ChangeListener(){
			public void stateChanged(ChangeEvent e)
			{
				inBindingEditor.endEdition();
				presentationView.endEdition();
				outBindingEditor.endEdition();
			}        	
        });
        add(tabbedPane);       
    }
	

	/**
	 * Returns the tabbed pane layout's minimum size; the superclass value is not used.
	 */
	public Dimension getMinimumSize()
    {
        super.getMinimumSize();
    	tabbedPane.getTabCount();
    	return tabbedPane.getLayout().minimumLayoutSize(tabbedPane);
    }

    
    private JComponent createGeneralTab()
    {
        JPanel centerPanel = new JPanel();
        centerPanel.setOpaque(true);
        centerPanel.setUI(new VMOLightPanelUI());
        GridBagConstraints c = new GridBagConstraints();
        GridBagLayout layout = new GridBagLayout();
        centerPanel.setLayout(layout);
        c.fill = GridBagConstraints.HORIZONTAL;

        // Row counter: name takes row 0, target button row 1, description row 2 and the separator
        // row 3.
        int pos = 0;
        c.insets = new Insets(4, 2, 4, 2);

        c.weighty = 0;
        tfName = ControllerHelper.createTextField(centerPanel, pos++, getResourceString("NAME_FIELD"), layout, c, null);
        registerComponentEdition(tfName);
        targetButon = ControllerHelper.createActionButton(centerPanel, pos++, 
        		getResourceString("TARGET_FIELD"), layout, c, null);
        targetButon.addActionListener(this);
        targetButon.setActionCommand("cmd.navigate.outName");
        
        taDescription = ControllerHelper.createTextArea(centerPanel, pos++, getResourceString("DESCRIPTION"), layout, c, null);
        registerComponentEdition(taDescription);
        
        // As the only row with weighty 1, the separator takes all spare height, which keeps the
        // fields above it at the top.
        JSeparator lower = new JSeparator();
        c.weightx = 1.0;
        c.gridx = 0;
        c.gridwidth = 4;
        c.fill = GridBagConstraints.NONE;
        c.weighty = 1;
        c.gridy = pos++;
        layout.setConstraints(lower, c);
        centerPanel.add(lower);
        return centerPanel;
    }
    
    private JComponent createOutputTab()
    {
    	JPanel panel = new JPanel(new BorderLayout());
        panel.setUI(new VMOLightPanelUI());
        // Explicit "no binding" entries are not allowed in either binding editor.
        outBindingEditor = new BindingMapEditor(this, false);
        outBindingEditor.setAllowExplicitNoBinding(false);
        panel.add(outBindingEditor);
        
        return panel;
    }

    private JComponent createInputTab()
    {
    	JPanel panel = new JPanel(new BorderLayout());
        panel.setUI(new VMOLightPanelUI());
        inBindingEditor = new BindingMapEditor(this, true);
        inBindingEditor.setAllowExplicitNoBinding(false);
        panel.add(inBindingEditor);
        
        return panel;
    }

    private JComponent createPresentationTab()
    {
    	JPanel panel = new JPanel(new BorderLayout());
        panel.setUI(new VMOLightPanelUI());
        presentationView = new PresentationView(this);
        panel.add(presentationView);
        return panel;
    }

	/**
	 * The target button is left alone, so navigation still works when the editor is read-only.
	 */
	public void setEditable(boolean b)
	{
		super.setEditable(b);
		UIUtils.setComponentState(tfName, b);
		UIUtils.setComponentState(taDescription, b);
		outBindingEditor.setEditable(b);
		inBindingEditor.setEditable(b);
		presentationView.setEditable(b);
	}

	/**
	 * With no edited item the text fields, bindings and presentation are cleared; custom types are
	 * refreshed in both cases.
	 */
	public void updateField()
    {
		WorkflowItemInput wiInput = (WorkflowItemInput)getEditedObject();
		if(wiInput != null)
		{
			tfName.setText(wiInput.getDisplayName());
			taDescription.setText(wiInput.getDescription());
			
			// No out item: the button shows the END_WORKFLOW label and is disabled. An end item
			// with end mode 0 shows END_WORKFLOW, any other end mode END_WORKFLOW_EXCEPTION, and
			// any other item its display name.
			if(wiInput.getOutItem() != null)
			{
				if(wiInput.getOutItem() instanceof WorkflowItemEnd)
				{
					if(((WorkflowItemEnd)wiInput.getOutItem()).getEndMode() == 0)
					{
						targetButon.setText(getResourceString("END_WORKFLOW"));
					}
					else
					{
						targetButon.setText(getResourceString("END_WORKFLOW_EXCEPTION"));
					}
				}
				else
				{
					targetButon.setText(wiInput.getOutItem().getDisplayName());
				}
				targetButon.setEnabled(true);
			}
			else
			{
				targetButon.setText(getResourceString("END_WORKFLOW"));
				targetButon.setEnabled(false);
			}
			
			outBindingEditor.setBinding(wiInput.getOutBinding());
			outBindingEditor.setAllowParameterEdition(true);
			// For an item named "Ask" this gives "Ask\n<x>User Inputs ".
			String originTitle = wiInput.getDisplayName() + "\n" + "<x>User Inputs ";
			outBindingEditor.setOriginTitle(originTitle);
			
			inBindingEditor.setBinding(wiInput.getInBinding());
			inBindingEditor.setAllowParameterEdition(false);
			originTitle = wiInput.getDisplayName() + "\n<x>Attributes";
			inBindingEditor.setOriginTitle(originTitle);
			
			// The presentation is synchronized on the item before it is handed to the view,
			// together with the parameter and attribute map.
			wiInput.synchronizePresentation();
			presentationView.setPresentation(wiInput.getPresentation(), getOgnlParameters(wiInput));
			
			setExceptionBindName(wiInput.getExceptionBindingName());
		}
		else
		{
			tfName.setText("");
			taDescription.setText("");
			outBindingEditor.setBinding(null);
			inBindingEditor.setBinding(null);
			
			presentationView.setPresentation(null, null);
		}
		// collectCustomTypes is called separately for each editor.
		inBindingEditor.setCustomTypes(collectCustomTypes());
		outBindingEditor.setCustomTypes(collectCustomTypes());
    }

	/**
	 * Editable: the name becomes a link whose command is "_insert." plus the local name, e.g. type
	 * string and name host give "(string) <a cmd='_insert.host'>host</a>". Read-only: the name is
	 * shown in bold.
	 */
	private void appendBindingElementToSignature(StringBuffer buffer, BindingElement be)
	{
		if(isEditable())
		{
			String cmd = "_insert." + be.getLocalName();
			buffer.append("(" + be.getType() + ") <a cmd='" + cmd + "'>" + be.getLocalName() + "</a>");
		}
		else
		{
			buffer.append("(" + be.getType() + ") <b>" + be.getLocalName() + "</b>");
		}
	}

	/**
	 * The edited item is cast and written without a null check, so it must be set. Name,
	 * description, both bindings, presentation and exception binding name are all overwritten.
	 */
	public Object updateObject()
    {
		WorkflowItemInput wiInput = (WorkflowItemInput)getEditedObject();
    	wiInput.setDisplayName(tfName.getText());
    	wiInput.setDescription(taDescription.getText());
    	wiInput.setInBinding(inBindingEditor.getBindings());
    	wiInput.setOutBinding(outBindingEditor.getBindings());
    	wiInput.setPresentation((ParameterPresentation)presentationView.getPresentation());
    	wiInput.setExceptionBindingName(getExceptionBindName());
    	return getEditedObject();
	}

	public void endEdition()
	{
		super.endEdition();
		inBindingEditor.endEdition();
		presentationView.endEdition();
		outBindingEditor.endEdition();
	}

	/**
	 * Only the navigate command is handled here; every other command goes to the superclass.
	 * updateField disables the button when there is no out item.
	 */
	public void actionPerformed(ActionEvent e)
	{
		String action = e.getActionCommand();
		if(action.equals("cmd.navigate.outName")) 
		{
			WorkflowItemInput wiInput = (WorkflowItemInput)getEditedObject();
			navigateTo(wiInput.getOutItem());
		}
		else
		{
			super.actionPerformed(e);
		}
	}

	/**
	 * The editor argument is ignored. Returns null when nothing is being edited.
	 */
	public Workflow getWorkflow(BindingMapEditor editor)
    {
        WorkflowItem item = (WorkflowItem)getEditedObject();
        if(item != null)
        {
            return item.getWorkflow();
        }
        return null;
    }
    public Workflow getWorkflow()
    {
        WorkflowItem item = (WorkflowItem)getEditedObject();
        if(item != null)
        {
            return item.getWorkflow();
        }
        return null;   	
    }

    /**
     * Each add or update goes through WorkflowVariablesHelper on the item's workflow, then the
     * edition callback refreshes its tables.
     */
    public void doAddAttribute(BindingMapEditor editor, Attribute att)
    {
        WorkflowVariablesHelper.addAttributeToWorkflow(getWorkflow(), att);
        getEditionCallback().refreshTables();
    }
    public void doAddInputParameter(BindingMapEditor editor, ScriptModuleParameter param)
    {
        WorkflowVariablesHelper.addInputParameterToWorkflow(getWorkflow(), param);
        getEditionCallback().refreshTables();
    }
    public void doAddOutputParameter(BindingMapEditor editor, ScriptModuleParameter param)
    {
        WorkflowVariablesHelper.addOutputParameterToWrofklow(getWorkflow(), param);
        getEditionCallback().refreshTables();
    }
    public void doUpdateParameter(BindingMapEditor editor, IParameter param)
    {
        WorkflowVariablesHelper.updateWorkflowParameter(getWorkflow(), param);
        getEditionCallback().refreshTables();
    }
    public IVSOFactoryClient getFactory(BindingMapEditor editor)
    {
        // Dereferences getWorkflow(), so an item must be under edition.
        return (IVSOFactoryClient)getWorkflow().getFactory();
    }
    
    public String getNextVariableName(BindingMapEditor editor, String base)
    {
        return WorkflowVariablesHelper.getNextVariable(getWorkflow(), base);
    }
    
    public Collection getBindingVariables(boolean isInput, String type)
    {
        // Delegates to the helper, passing null as its second argument.
        return WorkflowVariablesHelper.fillBindingVariables(getWorkflow(), 
        		null, type, isInput);
    }

    /**
     * Output change: the presentation, the stored out binding and the view are updated, and the
     * view structure reloads even with no item. Input change: only the in binding is stored.
     * Either way custom types and parameter references are refreshed afterwards.
     */
    public void didModifyBindings(BindingMapEditor editor)
    {
    	if(editor == outBindingEditor)
    	{
        	WorkflowItemInput wiInput = (WorkflowItemInput)getEditedObject();
    		
        	if(wiInput != null)
        	{
        		// The presentation is updated from the editor's current bindings first; then the
        		// same bindings are stored and the updated presentation goes back to the view.
        		wiInput.getPresentation().synchronizeWithParameterList(outBindingEditor.getBindings());
        		wiInput.setOutBinding(outBindingEditor.getBindings());
        		presentationView.setPresentation(wiInput.getPresentation(), getOgnlParameters(wiInput));
        	}
        	presentationView.reloadStructure();
    	}
    	else if(editor == inBindingEditor)
    	{
        	WorkflowItemInput wiInput = (WorkflowItemInput)getEditedObject();
        	if(wiInput != null)
        	{
        		wiInput.setInBinding(inBindingEditor.getBindings());
        	}    		
    	}
        inBindingEditor.setCustomTypes(collectCustomTypes());
        outBindingEditor.setCustomTypes(collectCustomTypes());
        getEditionCallback().refreshParameterReferences();
    }
    
	/**
	 * No name selects the exception tab, which is added at index 3 in initizlize, so
	 * "presentation" selects the presentation tab at index 4.
	 */
	public boolean selectViewer(String tabName)
	{
	    // tabName must not be null; an unknown name returns false and leaves the selection
	    // unchanged.
	    if(tabName.equals("general"))
	    {
	        tabbedPane.setSelectedIndex(0);
	        return true;
	    }
	    if(tabName.equals("in"))
	    {
	        tabbedPane.setSelectedIndex(1);
	        return true;
	    }
	    if(tabName.equals("out"))
	    {
	        tabbedPane.setSelectedIndex(2);
	        return true;
	    }
	    if(tabName.equals("presentation"))
	    {
	        tabbedPane.setSelectedIndex(4);
	        return true;
	    }
	    return false;
	}

	/**
	 * Inverse of selectViewer; the exception tab (index 3), or no selection (-1), gives "".
	 */
	public String getSelectedViewer()
	{
	    int index = tabbedPane.getSelectedIndex();
	    if(index  == 0) return "general";
	    if(index  == 1) return "in";
	    if(index  == 2) return "out";
	    if(index  == 4) return "presentation";
	    return "";
	}
	
    /**
     * Maps each workflow parameter, then each attribute, by name. Attributes are put last, so an
     * attribute sharing a parameter's name replaces it in the map.
     */
    protected Hashtable<String, ?> getOgnlParameters(WorkflowItemInput wiInput)
    {
    	Hashtable<String, Object> result = new Hashtable<String, Object>();
		Workflow wf = wiInput.getWorkflow();
		// Loads the workflow content before its parameters are read.
		wf.loadContent();
		Collection<? extends IParameter> inParam = wf.getParameters();
		for(IParameter p : inParam)
		{
			result.put(p.getName(), p);
		}
		Collection<Attribute> attribs = wiInput.getWorkflow().getAttributes();
		for(Attribute p : attribs)
		{
			result.put(p.getName(), p);
		}
    	return result;
    }


	/**
	 * Reloads only the two binding editors from the item, leaving the presentation view as it is.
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
	    inBindingEditor.setCustomTypes(collectCustomTypes());
	    outBindingEditor.setCustomTypes(collectCustomTypes());    		
	}


	public IVSOFactoryClient getFactory(PresentationView view)
	{
        // Same lookup as the binding editor's getFactory, and likewise needs an item under
        // edition.
        return (IVSOFactoryClient)getWorkflow().getFactory();
	}
}
