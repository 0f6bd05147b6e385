/*
 * Swing editor panel for a workflow waiting-timer item, built as a tabbed pane with a general tab
 * (name, target button, description), an input binding tab and an exception tab. The tabs must be
 * built by initizlize before any other method runs, because the others use the widgets it creates.
 * updateField copies the edited item into the widgets, and updateObject writes the widget values
 * back into the same item. The binding editor calls back into this panel as its delegate, so any
 * variable it adds or updates goes into the edited item's workflow, and the edition callback then
 * refreshes the tables.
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
import ch.dunes.model.workflow.BindingElement;
import ch.dunes.model.workflow.Workflow;
import ch.dunes.model.workflow.WorkflowItem;
import ch.dunes.model.workflow.WorkflowItemEnd;
import ch.dunes.model.workflow.WorkflowItemInput;
import ch.dunes.model.workflow.WorkflowItemWaitingTimer;
import ch.dunes.vso.plaf.VSOUIUtils;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Edit a waiting timer item of a Workflow, i.e. its name, description, and
 * bindings.
 */
public class EIWaitingTimer extends EditorItem implements BindingMapEditorDelegate, PresentationViewDelegate
{
	private static final long serialVersionUID = 1L;

	/**
	 * Tab positions are fixed by the add order in initizlize (0 general, 1 input, 2 exception);
	 * selectViewer and getSelectedViewer depend on these indices.
	 */
	private JTabbedPane tabbedPane;
	
	// General tab.
	private JTextField tfName;
	private JTextArea taDescription;
	/**
	 * Shows where the item leads next; clicking it sends the action command handled in
	 * actionPerformed, which navigates to that item.
	 */
	private JButton targetButon;
	
	// Variables tab
	private BindingMapEditor inBindingEditor;

	public EIWaitingTimer() {
	}

	/**
	 * Adds the tabs in a fixed order; createInputTab assigns inBindingEditor, so the change
	 * listener registered afterwards always has an editor to call.
	 */
	@Override
    protected void initizlize() {
		super.initizlize();

		// Main tabbed pane.
		tabbedPane = VSOUIUtils.getTabbedPane();
		tabbedPane.add(
				getResourceString("TASK_GENERAL_TAB"), 
				createGeneralTab());
		tabbedPane.add(
				getResourceString("INPUT_SECURITY_TAB"), 
				createInputTab());
		tabbedPane.add(
				getResourceString("TAB_EXCEPTION"),
				createExceptionTab());
		
		// End the binding edition whenever the selected tab changes
		tabbedPane.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				// Runs on every change of the selected tab, so a binding edit in progress is ended
				// whichever tab the user moves to.
				inBindingEditor.endEdition();
			}
		});
		
		this.add(tabbedPane);
    }
	
	@Override
	public Dimension getMinimumSize() {
		// The size is taken from the tabbed pane's own layout rather than from this panel's
		// layout.
		return tabbedPane.getLayout().minimumLayoutSize(tabbedPane);
	}


	/**
	 * Create the tab showing the WI name, description and target.
	 */
	private JComponent createGeneralTab()
	{
		JPanel center = new JPanel();
		center.setOpaque(true);
		center.setUI(new VMOLightPanelUI());
		GridBagConstraints c = new GridBagConstraints();
		GridBagLayout layout = new GridBagLayout();
		center.setLayout(layout);
		
		c.fill = GridBagConstraints.HORIZONTAL;

		// Grid row counter: each helper call takes the current row and advances it, so the name is
		// on row 0, the target on 1, the description on 2 and the separator on 3.
		int pos = 0;
        c.insets = new Insets(4, 2, 4, 2);
        c.weighty = 0;
        
		tfName = ControllerHelper.createTextField(center, pos++,getResourceString("NAME_FIELD"), layout, c, null);
		registerComponentEdition(tfName);
		
		targetButon = ControllerHelper.createActionButton(
				center,
				pos++, 
				getResourceString("TARGET_FIELD"),
				layout, 
				c, 
				null);
		targetButon.addActionListener(this);
		// This string must match the command tested in actionPerformed.
		targetButon.setActionCommand("cmd.navigate.outName");

		taDescription = ControllerHelper.createTextArea(
				center,
				pos++, 
				getResourceString("DESCRIPTION"),
				layout, 
				c, 
				null);
		registerComponentEdition(taDescription);

		JSeparator lower = new JSeparator();
		c.weightx = 1.0;
		c.gridx = 0;
		c.gridwidth = 4;
		c.fill = GridBagConstraints.NONE;
		// The separator sits in the last row and takes all the spare vertical weight, which keeps
		// the fields above packed at the top.
		c.weighty = 1.0;
		c.gridy = pos++;
		layout.setConstraints(lower, c);
		center.add(lower);
		
		return center;
	}
	
	private JComponent createInputTab()
	{
		JPanel pane = new JPanel(new BorderLayout());
		pane.setUI(new VMOLightPanelUI());

		// Create a binding editor in the tab pane.
		inBindingEditor = new BindingMapEditor(this,true);
		inBindingEditor.setAllowExplicitNoBinding(false);
		pane.add(inBindingEditor);
		
		return pane;
	}	
	
	// Implement Editor interface
	
	/**
	 * Enable or disable all editable fields within this item.
	 * @param b Enable or disable.
	 */
	public void setEditable(boolean b) {
		super.setEditable(b);
		UIUtils.setComponentState(tfName, b);
		UIUtils.setComponentState(taDescription, b);
		inBindingEditor.setEditable(b);
	}
	
	/**
	 * Model-to-widget copy: with no out item the button shows the WAITING_TIMER label and is
	 * disabled; an end item with end mode 0 shows END_WORKFLOW, any other end mode shows
	 * END_WORKFLOW_EXCEPTION, and any other target shows its display name.
	 */
	public void updateField()
	{
		WorkflowItemWaitingTimer wiInput = (WorkflowItemWaitingTimer) this.getEditedObject();
		if (wiInput != null)
		{
			tfName.setText(wiInput.getDisplayName());
			taDescription.setText(wiInput.getDescription());
			if (wiInput.getOutItem()!=null) {
				if (wiInput.getOutItem() instanceof WorkflowItemEnd)
				{
					  if (((WorkflowItemEnd) wiInput.getOutItem()).getEndMode() == 0)
						  targetButon.setText(getResourceString("END_WORKFLOW"));
					  else
						  targetButon.setText(getResourceString("END_WORKFLOW_EXCEPTION"));
				}
				else
					 targetButon.setText(wiInput.getOutItem().getDisplayName());
				targetButon.setEnabled(true);
			}
			else
			{
				 targetButon.setText(getResourceString("WAITING_TIMER"));
				 targetButon.setEnabled(false);
			}
			String originTitle = wiInput.getDisplayName()+"\n<x>User Inputs ";
			inBindingEditor.setBinding(wiInput.getInBinding());
			inBindingEditor.setAllowParameterEdition(false);

			// The binding editor's origin title is the item's display name, with "Attributes" on a
			// second line.
			originTitle = wiInput.getDisplayName() + "\n<x>Attributes";
			inBindingEditor.setOriginTitle(originTitle);

			this.setExceptionBindName(wiInput.getExceptionBindingName());
			
		}
		else
		{
			tfName.setText("");
			taDescription.setText("");
			inBindingEditor.setBinding(null);
		}
		// Custom types are refreshed whether or not an item is being edited.
		inBindingEditor.setCustomTypes(collectCustomTypes());
	}
	
	/**
	 * Builds signature markup for one element: with type string and name delay, editable mode
	 * appends "(string) <a cmd='_insert.delay'>delay</a>"; read-only mode appends the name in bold
	 * instead of a link.
	 */
	private void appendBindingElementToSignature(StringBuffer buffer, BindingElement be)
	{
    	if (isEditable())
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
	 * Widget-to-model copy, the reverse of updateField; it needs an edited object, because the
	 * cast result is used without a null check.
	 */
	public Object updateObject()
	{
		WorkflowItemWaitingTimer wiInput = (WorkflowItemWaitingTimer) this.getEditedObject();

		wiInput.setDisplayName(tfName.getText());
		wiInput.setDescription(taDescription.getText());

		wiInput.setInBinding(inBindingEditor.getBindings());
		wiInput.setExceptionBindingName(this.getExceptionBindName());

		return this.getEditedObject();
	}

	/**
	 * Ends the edition of the object.
	 */
	public void endEdition()
	{
		super.endEdition();

		// The superclass ends its own edition first; then the binding editor ends its own.
		inBindingEditor.endEdition();
	}
	
	public void actionPerformed(ActionEvent e)
    {
        String action = e.getActionCommand();
        // Only the navigate command is handled here; every other command goes to the superclass.
        if (action.equals("cmd.navigate.outName"))
        {
            WorkflowItemWaitingTimer wiInput = (WorkflowItemWaitingTimer)this.getEditedObject();
            this.navigateTo(wiInput.getOutItem());
            return;
        }
        else
        	 super.actionPerformed(e);
        
    }
    
    
	// Implement BindingMapEditorDelegate interface for doing variable management

    public Workflow getWorkflow(BindingMapEditor editor)
    {
    	// Returns null when no item is being edited; the delegate callbacks below pass this value
    	// straight to WorkflowVariablesHelper.
    	WorkflowItem item = (WorkflowItem) this.getEditedObject();
    	if (item != null)
    	{
    		return item.getWorkflow();
    	}
    	else
        	return null;
    }
    
    public Workflow getWorkflow()
    {
    	WorkflowItem item = (WorkflowItem) this.getEditedObject();
    	if (item != null)
    	{
    		return item.getWorkflow();
    	}
    	else
        	return null;
    }
    
    /**
     * Each add/update callback changes the workflow first and then refreshes the tables, so other
     * views show the new or changed variable.
     */
    public void doAddAttribute(BindingMapEditor editor, Attribute att)
    {
    	WorkflowVariablesHelper.addAttributeToWorkflow(this.getWorkflow(),att);
    	this.getEditionCallback().refreshTables();
    }
    
    public void doAddInputParameter(BindingMapEditor editor, ScriptModuleParameter param)
    {
    	WorkflowVariablesHelper.addInputParameterToWorkflow(this.getWorkflow(),param);
    	this.getEditionCallback().refreshTables();
    }
    
    public void doAddOutputParameter(BindingMapEditor editor, ScriptModuleParameter param)
    {
    	WorkflowVariablesHelper.addOutputParameterToWrofklow(this.getWorkflow(),param);
    	this.getEditionCallback().refreshTables();
    }
    
    public void doUpdateParameter(BindingMapEditor editor, IParameter param)
    {
    	WorkflowVariablesHelper.updateWorkflowParameter(this.getWorkflow(),param);
    	this.getEditionCallback().refreshTables();
    }
    
    /**
     * Left empty: binding changes are read back only when updateObject calls getBindings.
     */
    public void didModifyBindings(BindingMapEditor editor)
    {
        
    }
    
    public IVSOFactoryClient getFactory(BindingMapEditor editor)
    {
        // Needs an edited item, since getWorkflow returns null without one.
        return (IVSOFactoryClient) this.getWorkflow().getFactory();
    }
    
    public String getNextVariableName(BindingMapEditor editor, String base)
    {
    	return WorkflowVariablesHelper.getNextVariable(this.getWorkflow(),base);
    }
    
    public Collection getBindingVariables(boolean isInput,
            String type)
    {
    	// Forwards type and direction, passing null as the second argument.
    	return WorkflowVariablesHelper.fillBindingVariables(this.getWorkflow(),null,type,isInput);
    }
    
    
    // Viewer selection delegate

	public boolean selectViewer(String items)
    {
        // Maps viewer names to tabs; "out" selects index 2, the exception tab here, and an unknown
        // name returns false without changing the selection.
        if (items.equals("general"))
        {
            tabbedPane.setSelectedIndex(0);
            return true;
        }
        else if (items.equals("in"))
        {
            // Select in bindings.
            tabbedPane.setSelectedIndex(1);
            return true;
        }
        else if (items.equals("out"))
        {
            // Select out bindings.
            tabbedPane.setSelectedIndex(2);
            return true;
        }
        return false;
    }
	
	public String getSelectedViewer()
	{
		// The reverse mapping: any index without a name, including -1 when nothing is selected,
		// gives an empty string.
		int index = tabbedPane.getSelectedIndex();
		if (index == 0) return "general";
		if (index == 1) return "in";
		if (index == 2) return "out";
		if (index == 3) return "presentation";
		return "";
	}
	
	/**
	 * Builds a name-to-parameter map from the workflow's parameters and then its attributes; if an
	 * attribute has the same name as a parameter, put replaces the parameter with the attribute.
	 */
	protected Hashtable<String,?> getOgnlParameters(WorkflowItemInput wiInput)
	{
		Hashtable<String,Object> result = new Hashtable<String,Object>();
		 Workflow wf = wiInput.getWorkflow();
		 // Content is loaded before getParameters reads the parameter list.
		 wf.loadContent();
		Collection<? extends IParameter> inParam = wf.getParameters();
		for (Iterator<? extends IParameter> iter = inParam.iterator(); iter.hasNext();) 
		{
			IParameter p = iter.next();
			result.put(p.getName(), p);
		}
		Collection<Attribute> attribs = wiInput.getWorkflow().getAttributes();
		for (Iterator<Attribute> iter = attribs.iterator(); iter.hasNext();) 
		{
			IParameter p= iter.next();
			result.put(p.getName(), p);
		}

		return result;
	}
	/**
	 * Resets the binding editor from the edited item's in binding, or clears it when no item is
	 * edited, then refreshes custom types as updateField does.
	 */
	protected void reloadInOutBindingViews()
	{
		WorkflowItem item = (WorkflowItem) this.getEditedObject();
		if (item != null)
		{
			inBindingEditor.setBinding(item.getInBinding());
		}
		else
			inBindingEditor.setBinding(null);
		inBindingEditor.setCustomTypes(collectCustomTypes());
	}

	// Implementation of the PresentationViewDelegate protocol.
	
	@Override
    public IVSOFactoryClient getFactory(PresentationView view) {
	    // Returns the same factory as the binding-editor delegate method, so it also needs an
	    // edited item.
	    return (IVSOFactoryClient) this.getWorkflow().getFactory();
    }
}
