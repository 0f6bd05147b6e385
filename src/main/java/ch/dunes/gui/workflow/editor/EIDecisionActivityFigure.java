/*
 * Edits a decision activity through a panel with three tabs: general fields and navigation
 * buttons, the item's input bindings, and a condition that is checked against the output
 * parameters of the referenced element. updateField copies the edited item into the widgets and
 * updateObject writes name, description, status, bindings and condition back. The delegate
 * callbacks write the input bindings to the item as soon as they change. The referenced element is
 * looked up through the factory of the item's workflow and is either a Workflow or a ScriptModule;
 * this choice decides whether the condition tab is enabled. Changing the target, synchronizing
 * parameters and synchronizing presentation all rebuild bindings or parameters from that element's
 * parameters.
 */
package ch.dunes.gui.workflow.editor;

import ch.dunes.gui.CheckableTextField;
import ch.dunes.gui.ControllerHelper;
import ch.dunes.gui.UIUtils;
import ch.dunes.gui.plaf.VMOLightPanelUI;
import ch.dunes.gui.visualbinding.editor.VisualView;
import ch.dunes.gui.visualbinding.editor.VisualViewListener;
import ch.dunes.model.Attribute;
import ch.dunes.model.IParameter;
import ch.dunes.model.client.IVSOFactoryClient;
import ch.dunes.model.dunes.DunesObject;
import ch.dunes.model.dunes.ScriptModule;
import ch.dunes.model.dunes.ScriptModuleParameter;
import ch.dunes.model.presentation.ParameterPresentation;
import ch.dunes.model.presentation.PresentationElement;
import ch.dunes.model.workflow.BindingElement;
import ch.dunes.model.workflow.ConditionElement;
import ch.dunes.model.workflow.ScriptModuleReferenceElement;
import ch.dunes.model.workflow.Workflow;
import ch.dunes.model.workflow.WorkflowCategoryHelper;
import ch.dunes.model.workflow.WorkflowItem;
import ch.dunes.model.workflow.WorkflowItemCondition;
import ch.dunes.model.workflow.WorkflowItemDecisionActivity;
import ch.dunes.model.workflow.WorkflowItemEnd;
import ch.dunes.model.workflow.WorkflowReferenceElement;
import ch.dunes.util.StringUtil;
import ch.dunes.vso.app.DialogHelper;
import ch.dunes.vso.chooser.GenericChooser;
import ch.dunes.vso.list.WorkflowAndActionFinderListPanel;
import ch.dunes.vso.plaf.VSOUIUtils;

import com.vmware.o11n.workflow.schemadesigner.figures.Figure;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.FocusManager;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JSeparator;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

/**
 * Serves as its own binding delegate for the input tab and as delegate for the condition editor.
 * The three Action fields back the popup menu, and setEditable turns them on only while editing.
 */
public class EIDecisionActivityFigure extends EditorItem implements
		BindingMapEditorDelegate, VisualViewListener, ConditionElementEditorDelegate {

	private static final long serialVersionUID = 9140412142824958971L;
	private JTabbedPane tabbedPane;
	private JTextField tfName;
	private JTextArea taDescription;
	/**
	 * These show the item's out item and alt out item; clicking one sends a navigate command to
	 * actionPerformed.
	 */
	private JButton trueButton, falseButton;
	/**
	 * Created in createInputTab, so it stays null until initizlize has run.
	 */
	private BindingMapEditor inBindingEditor;
	private JButton bTargetElement;
	private CheckableTextField bStatusField;
	private JButton bRelinkParameters;
	private JButton bChangeWorkflow;
	/**
	 * Gets its own binding map editor from createBindingMap, and a new one each time the target
	 * element changes.
	 */
	private ConditionElementEditor conditionEditor;
	
	/**
	 * The enabled state of these menu actions follows setEditable, so they are usable only in edit
	 * mode.
	 */
	private Action action_synchParameter = new AbstractAction(getResourceString("SYNCH_LINK_PARAMETERS")) {
		private static final long serialVersionUID = 1L;

		public void actionPerformed(ActionEvent e) {
			resynchParameters();
		}
	};
	
	private Action action_changeWorkflow= new AbstractAction(getResourceString("CHANGE_WORKFLOW")) {
		private static final long serialVersionUID = 1L;

		public void actionPerformed(ActionEvent e) {
			changeTargetElement();
		}
	};
	
	private Action action_synchPresentation = new AbstractAction(getResourceString("SYNCH_PRESENTATION")) {
		private static final long serialVersionUID = 1L;

		public void actionPerformed(ActionEvent e) {
			synchPresentation();
			// Refreshes references after synchPresentation, because that method may have added
			// parameters to the enclosing workflow.
			getEditionCallback().refreshParameterReferences();
		}
	};
	
	/**
	 * Tabs are added in a fixed order (0 general, 1 input, 2 condition). updateField,
	 * changeTargetElement and selectViewer refer to the tabs by these indexes, so reordering the
	 * calls changes which tab they affect.
	 */
	protected void initizlize() {
		super.initizlize();
		tabbedPane = VSOUIUtils.getTabbedPane();
		tabbedPane.add(getResourceString("TASK_GENERAL_TAB"), createGeneralTab());
		tabbedPane.add(getResourceString("TASK_INPUT_TAB"), createInputTab());
		tabbedPane.add(getResourceString("CONDITION_TAB"), createConditionTab());
		
		add(tabbedPane);
	}
	
	/**
	 * Uses the tabbed pane's layout, so the panel cannot shrink below what its largest tab
	 * requires.
	 */
	public Dimension getMinimumSize() {
		return tabbedPane.getLayout().minimumLayoutSize(tabbedPane);
	}
	
	private JComponent createGeneralTab() {
		JPanel centerPanel = new JPanel();
		centerPanel.setOpaque(true);
		centerPanel.setUI(new VMOLightPanelUI());
		
		GridBagConstraints c = new GridBagConstraints();
		GridBagLayout layout = new GridBagLayout();
		
		centerPanel.setLayout(layout);
		c.fill = GridBagConstraints.HORIZONTAL;	
		
		// pos is the grid row; each helper call places its label and field on row pos, so rows
		// appear in call order.
		int pos = 0;
		c.insets = new Insets(4, 2, 4, 2);
		c.weighty = 0.0;	
		tfName = ControllerHelper.createTextField(centerPanel, pos++, getResourceString("LABEL_FIELD"), layout, c, null);
		registerComponentEdition(tfName);
		// The action commands set here are matched as strings in actionPerformed.
		trueButton = ControllerHelper.createActionButton(centerPanel, pos++, getResourceString("TRUE_FIELD"), layout, c, null);
		trueButton.addActionListener(this);
		trueButton.setActionCommand("cmd.navigate.outName");
		falseButton = ControllerHelper.createActionButton(centerPanel, pos++, getResourceString("FALSE_FIELD"), layout, c, null);
		falseButton.addActionListener(this);
		falseButton.setActionCommand("cmd.navigate.altOutName");
		bStatusField = new CheckableTextField();
		bStatusField.setOpaque(false);
		ControllerHelper.placeSpecialComponent(centerPanel, pos++, getResourceString("BUSINESS_STATUS_CHANGE"), layout, c, bStatusField);
		taDescription = ControllerHelper.createTextArea(centerPanel, pos++, getResourceString("DESCRIPTION"), layout, c, null);
		registerComponentEdition(taDescription);
		
		bTargetElement = ControllerHelper.createActionButton(centerPanel, pos++, getResourceString("TARGET_ELEMENT"), layout, c, null);
		bTargetElement.addActionListener(this);
		bTargetElement.setActionCommand("cmd.navigate.linked-workflow");		
		
		bRelinkParameters = ControllerHelper.createActionButton(centerPanel, pos++, getResourceString("SYNCH_LINK_PARAMETERS"), layout, c, null);
		bRelinkParameters.addActionListener(this);
		bRelinkParameters.setText(getResourceString("SYNCH_LINK_PARAMETERS"));
		bRelinkParameters.setActionCommand("cmd.relink-parameters");
		
		bChangeWorkflow = ControllerHelper.createActionButton(centerPanel, pos++, getResourceString("CHANGE_TARGET_ELEMENT"), layout, c, null);
		bChangeWorkflow.addActionListener(this);
		bChangeWorkflow.setText(getResourceString("CHANGE_TARGET_ELEMENT"));
		bChangeWorkflow.setActionCommand("cmd.change-workflow");
				
		// The separator goes on the last row with weighty 1.0 and takes all spare vertical space,
		// which keeps the field rows at the top.
		JSeparator lower = new JSeparator();
		c.weightx = 1.0;
		c.gridx = 0;
		c.gridwidth = 4;
		c.fill = GridBagConstraints.NONE;
		c.weighty = 1.0;
		c.gridy = pos++;
		layout.setConstraints(lower, c);
		centerPanel.add(lower);
				
		return centerPanel;			
	}

	private JComponent createInputTab() {
		JPanel panel = new JPanel(new BorderLayout());
		panel.setUI(new VMOLightPanelUI());
		inBindingEditor = new BindingMapEditor(this, true);
		panel.add(inBindingEditor);
		return panel;
	}
	
	private JComponent createConditionTab() {
		
		JPanel centerPanel = new JPanel(new BorderLayout());
		centerPanel.setOpaque(true);
		centerPanel.setUI(new VMOLightPanelUI());
		
		conditionEditor = new ConditionElementEditor();
		conditionEditor.setDelegate(this);
		// This editor is backed by OutputConditionBindingDelegate, so it offers the referenced
		// workflow's output parameters instead of the enclosing workflow's variables.
		conditionEditor.setBindingMapEditor(createBindingMap());
		
		centerPanel.add(conditionEditor, BorderLayout.NORTH);
		
		return centerPanel;
	}
	
	public void setEditable(boolean b) {
		super.setEditable(b);
		UIUtils.setComponentState(tfName, b);
		UIUtils.setComponentState(taDescription, b);
		bStatusField.setEnabled(b);
		conditionEditor.setEditable(b);
		inBindingEditor.setEditable(b);
		//target element navigation is only available when not editing
		bTargetElement.setEnabled(!b);
		// Unlike target navigation, relinking and changing the target are enabled only while
		// editing.
		bRelinkParameters.setEnabled(b);
		bChangeWorkflow.setEnabled(b);

		action_synchParameter.setEnabled(b);
		action_synchPresentation.setEnabled(b);
		action_changeWorkflow.setEnabled(b);
	}
	
	/**
	 * Refreshes every widget from the edited item; with a null item it clears the text fields,
	 * bindings and condition but leaves the buttons and target text as they were.
	 */
	public void updateField() {
		WorkflowItemDecisionActivity decisionActivity = (WorkflowItemDecisionActivity)getEditedObject();
		if (decisionActivity != null) {
			tfName.setText(decisionActivity.getDisplayName());
			taDescription.setText(decisionActivity.getDescription());
			//	status change
			bStatusField.setValue(decisionActivity.getBusinessStatusChange());
			//out item
			if (decisionActivity.getOutItem() != null) {
				if (decisionActivity.getOutItem() instanceof WorkflowItemEnd) {
					// An end item with end mode 0 gets the normal end label; any other mode gets
					// the exception label.
					if (((WorkflowItemEnd)decisionActivity.getOutItem()).getEndMode() == 0)
						trueButton.setText(getResourceString("END_WORKFLOW"));
					else
						trueButton.setText(getResourceString("END_WORKFLOW_EXCEPTION"));
				} else
					trueButton.setText(decisionActivity.getOutItem().getDisplayName());
				trueButton.setEnabled(true);
			} else {
				// With no out item the button still shows the end label but is disabled, since
				// there is nothing to navigate to.
				trueButton.setText(getResourceString("END_WORKFLOW"));
				trueButton.setEnabled(false);
			}
			if (decisionActivity.getAltOutItem() != null) {
				if (decisionActivity.getAltOutItem() instanceof WorkflowItemEnd) {
					if (((WorkflowItemEnd)decisionActivity.getAltOutItem()).getEndMode() == 0)
						falseButton.setText(getResourceString("END_WORKFLOW"));
					else
						falseButton.setText(getResourceString("END_WORKFLOW_EXCEPTION"));
				} else
					falseButton.setText(decisionActivity.getAltOutItem().getDisplayName());
				falseButton.setEnabled(true);
			} else {
				falseButton.setText(getResourceString("END_WORKFLOW"));
				falseButton.setEnabled(false);
			}
			String originTitle = decisionActivity.getDisplayName() + "\n<x>Output parameter ";
			inBindingEditor.setBinding(decisionActivity.getInBinding());
			
			// Parameter edits and binding changes are switched off for the input bindings on every
			// refresh.
			inBindingEditor.setAllowParameterEdition(false);
			inBindingEditor.setAllowBindingsChange(false);
			
			originTitle = decisionActivity.getDisplayName() + "\n<x>Input parameter ";
			inBindingEditor.setOriginTitle(originTitle);
			//get linked element
			DunesObject referencedElement = getReferencedElement();
			if (referencedElement instanceof Workflow) {
				Workflow linked = (Workflow)referencedElement;
				String text = linked.getCategoryPath() + " / " + linked.getName();
				bTargetElement.setText(text);
				bTargetElement.setToolTipText(linked.getDescription());
				// Tab 2 (condition) is enabled only for workflow targets; for script modules it is
				// disabled and the condition editor is made read-only.
				tabbedPane.setEnabledAt(2, true);
				conditionEditor.setEditable(isEditable());
			} else if (referencedElement instanceof ScriptModule) {
				ScriptModule linked = (ScriptModule)referencedElement;
				String text = linked.getScriptModuleCategoryName() + " / " + linked.getName();
				bTargetElement.setText(text);
				bTargetElement.setToolTipText(linked.getDescription());
				tabbedPane.setEnabledAt(2, false);
				conditionEditor.setEditable(false);
			} else {
				// If the reference does not resolve, only the label changes; the condition tab
				// keeps whatever state it had.
				bTargetElement.setText(getResourceString("NOT_FOUND"));
			}
			// Loaded for every non-null item, whatever kind of target it references.
			conditionEditor.setCurrentElement(decisionActivity, decisionActivity.getConditionElement());
		} else {
			tfName.setText("");
			taDescription.setText("");
			bStatusField.setValue(null);
			inBindingEditor.setBinding(null);	
			conditionEditor.setCurrentElement(null, null);
		}
		
		// Custom types are sent to the binding editor on every refresh, including the null-item
		// case.
		inBindingEditor.setCustomTypes(collectCustomTypes());
	}
	
	/**
	 * Assumes an edited item exists. endEdition runs before getCurrentElement so the condition
	 * editor commits pending input before the element is read.
	 */
	public Object updateObject() {
		WorkflowItemDecisionActivity decisionActivity = (WorkflowItemDecisionActivity)getEditedObject();
		decisionActivity.setDisplayName(tfName.getText());
		decisionActivity.setDescription(taDescription.getText());
		decisionActivity.setBusinessStatusChange(bStatusField.getValue());
		decisionActivity.setInBinding(inBindingEditor.getBindings());
		conditionEditor.endEdition();
		ConditionElement ce = conditionEditor.getCurrentElement();
		decisionActivity.setConditionElement(ce);
		return decisionActivity;
	}
	
	/**
	 * Handles the commands set in createGeneralTab; any other command goes to the superclass.
	 */
	public void actionPerformed(ActionEvent e) {
		String action = e.getActionCommand();
		if (action.equals("cmd.navigate.outName")) {
			WorkflowItem workflowItem = (WorkflowItem)getEditedObject();
			navigateTo(workflowItem.getOutItem());	
		}
		else if (action.equals("cmd.navigate.altOutName")) {
			WorkflowItemCondition condition = (WorkflowItemCondition)getEditedObject();
			navigateTo(condition.getAltOutItem());
		} else if (action.equals("cmd.navigate.linked-workflow")) {
			DunesObject wf = getReferencedElement();
			// Navigation happens only when the reference resolves; otherwise the click does
			// nothing.
			if (wf != null)
				selectLinkedObject(wf);
		} else if (action.equals("cmd.relink-parameters")) {
			resynchParameters();
		} else if (action.equals("cmd.change-workflow")) {
			changeTargetElement();
		} else 
			super.actionPerformed(e);
	}
	
	/**
	 * Returns the workflow that contains the edited item, or null when there is no item. The
	 * delegate methods below pass this workflow to WorkflowVariablesHelper.
	 */
	public Workflow getWorkflow() {
		WorkflowItemDecisionActivity link = (WorkflowItemDecisionActivity)getEditedObject();
		if (link != null)
			return link.getWorkflow();
		else return null;
	}	
	
	public void setEditedFigure(Figure f) {
		super.setEditedFigure(f);
		// Loads the referenced element's content as soon as the figure is set, so later refreshes
		// and synchronizations can read its parameters.
		DunesObject obj = getReferencedElement();
		if (obj instanceof Workflow)
			((Workflow)obj).loadContent();
		else if (obj instanceof ScriptModule)
			((ScriptModule)obj).loadContent();
	}
	
	/**
	 * Each do* callback follows the same order: change the enclosing workflow, refresh tables,
	 * push the editor's bindings into the item, then reload the presentation reference view so it
	 * sees the updated item.
	 */
	public void doAddAttribute(BindingMapEditor editor, Attribute att) {
		WorkflowVariablesHelper.addAttributeToWorkflow(getWorkflow(), att);
		getEditionCallback().refreshTables();
		
		WorkflowItemDecisionActivity task = (WorkflowItemDecisionActivity)getEditedObject();
		task.setInBinding(inBindingEditor.getBindings());
		reloadPresentationReferenceView();
	}

	public void doAddInputParameter(BindingMapEditor editor, ScriptModuleParameter param) {
		WorkflowVariablesHelper.addInputParameterToWorkflow(getWorkflow(), param);
		getEditionCallback().refreshTables();
		
		WorkflowItemDecisionActivity task = (WorkflowItemDecisionActivity)getEditedObject();
		task.setInBinding(inBindingEditor.getBindings());
		reloadPresentationReferenceView();
	}

	public void doAddOutputParameter(BindingMapEditor editor, ScriptModuleParameter param) {
		WorkflowVariablesHelper.addOutputParameterToWrofklow(getWorkflow(), param);
		getEditionCallback().refreshTables();
		
		WorkflowItemDecisionActivity task = (WorkflowItemDecisionActivity)getEditedObject();
		task.setInBinding(inBindingEditor.getBindings());
		reloadPresentationReferenceView();
	}
	
	public void doUpdateParameter(BindingMapEditor editor, IParameter param) {
		WorkflowVariablesHelper.updateWorkflowParameter(getWorkflow(), param);
		getEditionCallback().refreshTables();
		
		WorkflowItemDecisionActivity task = (WorkflowItemDecisionActivity)getEditedObject();
		task.setInBinding(inBindingEditor.getBindings());
		reloadPresentationReferenceView();
	}	
	
	/**
	 * Also recomputes custom types, since the new bindings may reference other types.
	 */
	public void didModifyBindings(BindingMapEditor editor) {
		WorkflowItemDecisionActivity task = (WorkflowItemDecisionActivity)getEditedObject();
		task.setInBinding(inBindingEditor.getBindings());
		reloadPresentationReferenceView();
		inBindingEditor.setCustomTypes(collectCustomTypes());
	}
		
	public IVSOFactoryClient getFactory(BindingMapEditor editor) {
		// Requires an edited item that belongs to a workflow; otherwise getWorkflow() returns null
		// and this call fails.
		return (IVSOFactoryClient)getWorkflow().getFactory();
	}
	
	public String getNextVariableName(BindingMapEditor editor, String base) {
		return WorkflowVariablesHelper.getNextVariable(getWorkflow(), base);
	}
	
	/**
	 * Candidates come from the enclosing workflow, filtered by type and direction; the null
	 * argument is passed through to the helper as given.
	 */
	public Collection getBindingVariables(boolean isInput, String type) {
		return WorkflowVariablesHelper.fillBindingVariables(getWorkflow(), null, type, isInput);
	}	
	
	/**
	 * Splits a resource string on ";", for example "a;b;c" gives {"a", "b", "c"}.
	 */
	public String[] getInteractions() {
		String list = getResourceString("POSSIBLE_INTERACTION_LIST");
		Vector<String> vector = StringUtil.stringSeparateByString(list, ";");
		String [] ret = new String[vector.size()];
		vector.toArray(ret);
		return ret;
	}
	
	/**
	 * Maps "general", "in" and "out" to tabs 0, 1 and 2; "out" selects the condition tab. Any
	 * other name returns false and leaves the selection unchanged.
	 */
	public boolean selectViewer(String tabName) {
		if (tabName.equals("general")) {
			tabbedPane.setSelectedIndex(0);
			return true;
		}
		if (tabName.equals("in")) {
			tabbedPane.setSelectedIndex(1);
			return true;
		}
		if (tabName.equals("out")) {
			tabbedPane.setSelectedIndex(2);
			return true;
		}
		
		return false;
	}

	/**
	 * Reverse of selectViewer; returns "" when no tab is selected (index -1).
	 */
	public String getSelectedViewer() {
		int index = tabbedPane.getSelectedIndex();
		if (index == 0)
			return "general";
		if (index == 1)
			return "in";
		if (index == 2)
			return "out";
		return "";
	}
	
	/**
	 * Returns null when there is no edited item or the item has no workflow; otherwise the item
	 * resolves its reference through the workflow's factory.
	 */
	private DunesObject getReferencedElement() {
		WorkflowItemDecisionActivity decisionActivity = (WorkflowItemDecisionActivity)getEditedObject();
		if (decisionActivity != null) {
			if (decisionActivity.getWorkflow() != null)
				return decisionActivity.lookupReferenceElement((IVSOFactoryClient)decisionActivity.getWorkflow().getFactory());
		}
		return null;
	}

	/**
	 * Reloads only the input binding editor, because this figure has no separate output binding
	 * view.
	 */
	protected void reloadInOutBindingViews() {
		WorkflowItem item = (WorkflowItem)getEditedObject();
		if (item != null)
			inBindingEditor.setBinding(item.getInBinding());
		else
			inBindingEditor.setBinding(null);
		
		//send custom types
		inBindingEditor.setCustomTypes(collectCustomTypes());
	}
	
	/**
	 * The visual view callbacks only refresh tables for new parameters or attributes, and reload
	 * the input binding view for binding changes.
	 */
	public void addInParameter(VisualView view, ScriptModuleParameter param) {
		getEditionCallback().refreshTables();
	}
	
	public void addOutParameter(VisualView view, ScriptModuleParameter param) {
		getEditionCallback().refreshTables();
	}
	
	public void addInBinding(VisualView view, BindingElement binding) {
		reloadInOutBindingViews();
	}
	
	public void addOutBinding(VisualView view, BindingElement binding) {
		reloadInOutBindingViews();
	}

	public void addInAttribute(VisualView view, Attribute attrib) {
		getEditionCallback().refreshTables();
	}
	
	public void addOutAttribute(VisualView view, Attribute attrib) {
		getEditionCallback().refreshTables();
	}
	
	public void updateInOutBinding(VisualView view) {
		reloadInOutBindingViews();
	}
	
	/**
	 * Lets the user pick a new workflow or script module, points the item at it, replaces name and
	 * description with the target's, and resynchronizes parameters. The condition is then cleared
	 * and the condition editor gets a new binding map. refreshFigure runs even when the chooser is
	 * cancelled.
	 */
	protected void changeTargetElement() {
		Window win = FocusManager.getCurrentManager().getFocusedWindow();
		WorkflowAndActionFinderListPanel list = new WorkflowAndActionFinderListPanel();
		list.setVSOFactory((IVSOFactoryClient)getWorkflow().getFactory());
		GenericChooser chooser = new GenericChooser(list, false, getResourceString("CHOOSE_ELEMENT"));
		Collection<?> result = chooser.show(win);
		// A null or empty result means nothing was chosen; if several elements come back, only the
		// first is used.
		if (result != null && result.size() > 0) {
			Object referencedElement = result.iterator().next();
			WorkflowItemDecisionActivity decisionActivity = (WorkflowItemDecisionActivity)this.getEditedObject();

			if (referencedElement instanceof Workflow) {
				Workflow workflow = (Workflow)referencedElement;
				decisionActivity.setReferenceElement(new WorkflowReferenceElement(workflow));
				tfName.setText(workflow.getName());
				taDescription.setText(workflow.getDescription());
				String text = WorkflowCategoryHelper.getFullCategoryDisplay(workflow.getWorkflowCategory()) + " / " + workflow.getName();
				bTargetElement.setText(text);
				tabbedPane.setEnabledAt(2, true);
				// resynchParameters asks for confirmation; if the user cancels, the new reference
				// is kept but the bindings are not synchronized.
				resynchParameters();
			} else if (referencedElement instanceof ScriptModule) {
				ScriptModule scriptModule = (ScriptModule)referencedElement;
				decisionActivity.setReferenceElement(new ScriptModuleReferenceElement(scriptModule));
				tfName.setText(scriptModule.getName());
				taDescription.setText(scriptModule.getDescription());
				String text = scriptModule.getScriptModuleCategoryName() + " / " + scriptModule.getName();
				bTargetElement.setText(text);
				tabbedPane.setEnabledAt(2, false);
				resynchParameters();
			} 
			// The condition is cleared for any chosen element, including one that is neither a
			// Workflow nor a ScriptModule.
			conditionEditor.clearCondition();
			conditionEditor.setBindingMapEditor(createBindingMap());
		}
		refreshFigure();
	}
		
	/**
	 * Creation and explicit "no binding" are turned off; the inner delegate throws
	 * UnsupportedOperationException for additions and updates.
	 */
	private BindingMapEditor createBindingMap() {
		BindingMapEditor bindingMapEditor = new BindingMapEditor(new OutputConditionBindingDelegate(), false);
		bindingMapEditor.setAllowCreation(false);
		bindingMapEditor.setAllowExplicitNoBinding(false);
		return bindingMapEditor;
	}
	
	/**
	 * After confirmation, rebuilds the input bindings from the referenced element's parameters.
	 * For workflow targets it also clears the condition when that condition's variable no longer
	 * matches an output parameter. For an unresolved target it returns without showing any dialog.
	 */
	protected void resynchParameters() {
		Window w = UIUtils.getParentWindow(this);
		int ret = DialogHelper.confirmeOperation(w, getResourceString("SYNCHRONIZE_PARAMETER_QUESTION"));
		// The confirmation helper returns -1 when the user cancels.
		if (ret == -1)
			//canceled by user
			return;
		
		WorkflowItemDecisionActivity decisionActivity = (WorkflowItemDecisionActivity)getEditedObject();
		DunesObject  referencedElement = getReferencedElement();
		Collection<ScriptModuleParameter> parameters = new ArrayList<ScriptModuleParameter>();
		if (referencedElement instanceof Workflow) {
			Workflow linkedWorkflow = (Workflow)referencedElement;
			// Content is loaded first so that getParameters and getOutParameters see the
			// workflow's current definition.
			linkedWorkflow.loadContent();
			parameters.addAll(linkedWorkflow.getParameters());
			Collection<ScriptModuleParameter> outParameters = linkedWorkflow.getOutParameters();
			if (isDecisionElementChanged(outParameters)) {
				conditionEditor.clearCondition();
			}
		} else if (referencedElement instanceof ScriptModule) {
			ScriptModule linkedScriptModule = (ScriptModule)referencedElement;
			// Script modules have no output check, so the condition is left unchanged.
			parameters.addAll(linkedScriptModule.getParameters());
		} else
			return;
		//get all parameters
		synchParameters(parameters, decisionActivity.getInBinding());
		//refresh view
		reloadInOutBindingViews();
		// The success dialog appears only when synchronization actually ran.
		DialogHelper.operationSuccess(w, getResourceString("LINK_PARAMETER_SUCCESS_TITLE"), getResourceString("TARGET_ELEMENT_PARAMETER_SUCCESS_TEXT"));
	}

	/**
	 * Returns false when there is no condition. Otherwise returns true unless some output
	 * parameter matches the condition in both name and type. Example: condition "result"/"boolean"
	 * against [result:string] gives true, against [result:boolean] gives false, and against a null
	 * list gives true.
	 */
	private boolean isDecisionElementChanged(
			Collection<ScriptModuleParameter> outParameters) {
		ConditionElement condElement = conditionEditor.getCurrentElement();
		if (condElement == null)
			return false;
		String condElementName = condElement.getVariable();
		String condElementType = condElement.getType();
		if (outParameters != null) {
			for (ScriptModuleParameter smParameter : outParameters) {
				if (smParameter.getName().equals(condElementName)) {
					if (smParameter.getType().equals(condElementType))
						return false;
				}
			}
		}
		return true;
	}
	
	/**
	 * Changes bindings in place. Example: parameters {a:string, b:number} and bindings [bind a,
	 * bind c, unbound]: a's type becomes string, c is removed, the unbound entry is kept, and a
	 * new binding for b is appended. If two parameters share a name, the later one wins in the
	 * table.
	 */
	private void synchParameters(Collection <? extends IParameter> params, Collection<BindingElement> bindings) {
		//create hash table with all objects
		Hashtable<String, IParameter> table = new Hashtable<String, IParameter>();
		if (params != null) {
			for (IParameter parameter : params) {
				table.put(parameter.getName(), parameter);
			}
		}
		//recompute all elements
		Iterator<BindingElement> elements = bindings.iterator();
		while (elements.hasNext()) {
			BindingElement elm = elements.next();
			String export = elm.getBindName();
			// Bindings with a null bind name are neither checked nor removed.
			if (export != null) {
				IParameter param = table.get(export);
				if (param == null) {
					//remove the element
					elements.remove();
				} else {
					elm.setType(param.getType());
					// Removing the matched name means that only parameters with no binding are
					// left to append.
					table.remove(export);
				}
			}
		}
		//add all remaining parameters
		if (!table.isEmpty()) {
			// Hashtable key order is unspecified, so appended bindings do not follow the parameter
			// order.
			Enumeration<String> keys = table.keys();
			while (keys.hasMoreElements()) {
				String k = keys.nextElement();
				IParameter p = table.get(k);
				String export = p.getName();
				// The parameter name is used for both name arguments of the new binding.
				BindingElement elm = new BindingElement(
						export, 
						p.getName(), 
						p.getType());
				bindings.add(elm);
			}
		}
	}
	
	/**
	 * Works only for workflow targets. For any other target it does nothing after the
	 * confirmation, with no dialog shown.
	 */
	protected void synchPresentation() {
		Frame f = UIUtils.getParentFrame(this);
		int ret = DialogHelper.confirmeOperation(f, getResourceString("SYNCHRONIZE_PRESENTATION_QUESTION"));
		if (ret == -1)
			//canceled by user
			return;
		
		//get the object
		DunesObject linked = getReferencedElement();
		//check if workflow
		if (linked instanceof Workflow) {
			ParameterPresentation linkedPresentation = ((Workflow)linked).getPresentation();	
			//Make a deep copy of ParameterPresentation
			 ParameterPresentation newParent = (ParameterPresentation) linkedPresentation.clone();
			 List<PresentationElement> newParentElements = newParent.getElements();
			 // Each copied element replaces at most one element of the enclosing workflow's
			 // presentation with the same title, and is then appended.
			 for(PresentationElement element : newParentElements)
			 {
				 //Check same parameters doesnt appear twice
				 List<PresentationElement> oldElements = getWorkflow().getPresentation().getElements();
				 for(PresentationElement oldElement : oldElements)
				 {
					 //If title matches replace
					 if (oldElement.getTitle().equals(element.getTitle()))
					 {
						 getWorkflow().getPresentation().removeElement(oldElement);
						 // The break stops the iteration right after removing from the list being
						 // iterated.
						 break;
					 }
				 }
				 getWorkflow().getPresentation().addElement(element);
			 }
			 
			 WorkflowItemDecisionActivity decisionActivity = (WorkflowItemDecisionActivity)this.getEditedObject();
			 Collection bindings = decisionActivity.getInBinding();
			 // For each input binding, makes sure its export name points to a parameter of the
			 // enclosing workflow, creating one when needed.
			 for (Object object : bindings) {
				BindingElement be = (BindingElement)object;
				
				if (be.getExportName() != null) {
					//check it exists
					boolean found = false;
					Collection<ScriptModuleParameter> parentParameter = getWorkflow().getParameters();
					for (IParameter parameter : parentParameter) {
						if (parameter.getName().equals(be.getExportName()))
							found = true;
					}
					if (!found)
						be.setExportName(null);
				}
				
				if (be.getExportName() == null) {
					//force to create on the parents
					Collection<ScriptModuleParameter> parentParameter = getWorkflow().getParameters();
					String paramName = be.getLocalName();
					String originalName = paramName;
					int count = 1;
					boolean alreadyExist = false;
					// Repeats until no parameter matches. Example: local name "vm" with existing
					// "vm" and "vm1": "vm" becomes "vm1", then "vm1" becomes "vm2", and a final
					// pass finds no match, so the result is "vm2".
					do {
						alreadyExist = false;
						for (IParameter parameter : parentParameter) {
							if (parameter.getName().equals(paramName)){
								alreadyExist = true;
								paramName = originalName + "" + count;
								count ++;
							}
						}
					} while(alreadyExist);
						
					ScriptModuleParameter param = new ScriptModuleParameter(paramName, be.getType());
					param.setDescription(be.getDescription());
					be.setExportName(paramName);
					// The new parameter is added to the collection returned by getParameters(),
					// and the binding now exports it.
					parentParameter.add(param);
					
				} else {
					//check it exists
					boolean found = false;
					Collection<ScriptModuleParameter> parentParameter = getWorkflow().getParameters();
					for (IParameter parameter : parentParameter) {
						if (parameter.getName().equals(be.getExportName()))
							found = true;
					}
					if (!found) {
						ScriptModuleParameter param = new ScriptModuleParameter(be.getLocalName(), be.getType());
						param.setDescription(be.getDescription());
						parentParameter.add(param);
					}
				}
			}
			// The figure and tables are refreshed once, after every binding has been processed.
			refreshFigure();
			getEditionCallback().refreshTables();
			DialogHelper.operationSuccess(f, getResourceString("LINK_PRESENTATION_SUCCESS_TITLE"), getResourceString("DECISION_ACTIVITY_PARAMETER_SUCCESS_TEXT"));
		}
	}
	
	/**
	 * Adds a synchronize submenu with the parameter and presentation actions, plus the
	 * change-target action; whether they are enabled depends on setEditable.
	 */
	public void fillPopupMenu(JPopupMenu menu) {
		JMenu synchMenu = UIUtils.getMenu(getResourceString("SYNCHRONIZE"), null);
		synchMenu.add(UIUtils.getMenuItem(action_synchParameter, null));
		synchMenu.add(UIUtils.getMenuItem(action_synchPresentation, null));
		menu.add(synchMenu);
		menu.add(UIUtils.getMenuItem(action_changeWorkflow, null));
	}
	
	/**
	 * Additions made from the condition editor only require the tables to be refreshed.
	 */
	public void didAddAttribute(ConditionElementEditor editor, Attribute att) {
		getEditionCallback().refreshTables();		
	}
	
	public void didAddParameter(ConditionElementEditor editor, ScriptModuleParameter param) {
		getEditionCallback().refreshTables();
	}
	
	/**
	 * Binding delegate for the condition tab's editor. It lists the referenced workflow's output
	 * parameters of the requested type, returns an empty list for script modules or unresolved
	 * targets, and throws UnsupportedOperationException for every add or update.
	 */
	private final class OutputConditionBindingDelegate implements BindingMapEditorDelegate {
		
		public Collection getBindingVariables(boolean isInput, String type) {
			// getReferencedElement is called twice, and each call looks up the reference again.
			if (getReferencedElement() instanceof Workflow) {
				return WorkflowVariablesHelper.getOutputParametersBinding((Workflow)getReferencedElement(), type);
			} else
				return Collections.EMPTY_LIST;
		}

		public String getNextVariableName(BindingMapEditor editor, String base) {
			throw new UnsupportedOperationException("Not implemented yet!!!");
		}
		
		public IVSOFactoryClient getFactory(BindingMapEditor editor) {
			// Uses the outer figure's factory, which is the factory of the enclosing workflow.
			return EIDecisionActivityFigure.this.getFactory(editor);
		}
		
		public void doAddAttribute(BindingMapEditor editor, Attribute att) {
			throw new UnsupportedOperationException("Can not add attributes in the Decision tab!!!");
		}

		public void doAddInputParameter(BindingMapEditor editor, ScriptModuleParameter param) {
			throw new UnsupportedOperationException("Can not add input parameters in the Decision tab!!!");
		}

		public void doAddOutputParameter(BindingMapEditor editor, ScriptModuleParameter param) {
			throw new UnsupportedOperationException("Can not add output parameters in the Decision tab!!!");
		}

		/**
		 * Condition binding changes are not copied here; updateObject reads the condition from
		 * conditionEditor instead.
		 */
		public void didModifyBindings(BindingMapEditor editor) {
			
		}
		
		public boolean isElementNameValid(BindingMapEditor editor, String name) {
			throw new UnsupportedOperationException("Can not add parameters/attributes in the Decision tab!!!");			
		}

		public void doUpdateParameter(BindingMapEditor editor, IParameter param) {
			throw new UnsupportedOperationException("Can not update workflow parameters in the Decision tab!!!");			
		}
	}
}
