/*
 * Edits a waiting-event workflow item in three tabs: general properties, the input binding edited
 * by a BindingMapEditor, and the exception binding. updateField fills the widgets from the edited
 * item, and updateObject writes them back. As the binding editor's delegate, the class adds
 * attributes and parameters to the item's workflow through WorkflowVariablesHelper, then asks the
 * edition callback to refresh its tables. Tab changes and endEdition both end any edit in progress
 * in the binding editor, so pending binding changes are closed before the user moves on.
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
import ch.dunes.model.workflow.WorkflowItemWaitingEvent;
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

public class EIWaitingEvent extends EditorItem implements BindingMapEditorDelegate, PresentationViewDelegate {
	private static final long serialVersionUID = 1L;

	private JTabbedPane tabbedPane;
	private JTextField tfName;
	private JTextArea taDescription;
	private JButton targetButon;
	private BindingMapEditor inBindingEditor;

	@Override
	protected void initizlize() {
		super.initizlize();
		tabbedPane = VSOUIUtils.getTabbedPane();
		tabbedPane.add(getResourceString("TASK_GENERAL_TAB"), createGeneralTab());
		tabbedPane.add(getResourceString("INPUT_SECURITY_TAB"), createInputTab());
		tabbedPane.add(getResourceString("TAB_EXCEPTION"), createExceptionTab());
		// Fires on every tab change, including a change into the input tab, and ends the binding
		// editor's current edition each time.
		tabbedPane.addChangeListener(new ChangeListener() {
			@Override
			public void stateChanged(ChangeEvent e) {
				inBindingEditor.endEdition();
			}
		});
		add(tabbedPane);
	}

	@Override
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
		// Grid row counter: name is row 0, target 1, description 2 and the separator 3.
		int pos = 0;
		c.insets = new Insets(4, 2, 4, 2);
		c.weighty = 0;

		tfName = ControllerHelper.createTextField(centerPanel, pos++,
				getResourceString("NAME_FIELD"), layout, c, null);
		registerComponentEdition(tfName);
		targetButon = ControllerHelper.createActionButton(centerPanel, pos++,
				getResourceString("TARGET_FIELD"), layout, c, null);
		targetButon.addActionListener(this);
		targetButon.setActionCommand("cmd.navigate.outName");

		taDescription = ControllerHelper.createTextArea(centerPanel, pos++,
				getResourceString("DESCRIPTION"), layout, c, null);
		registerComponentEdition(taDescription);

		// The separator takes weighty 1.0 and absorbs spare height, which keeps the fields at the
		// top.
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
		// The input binding editor is not allowed to record an explicit "no binding" choice.
		inBindingEditor.setAllowExplicitNoBinding(false);
		panel.add(inBindingEditor);
		return panel;
	}

	@Override
	public void setEditable(boolean b) {
		super.setEditable(b);
		UIUtils.setComponentState(tfName, b);
		UIUtils.setComponentState(taDescription, b);
		inBindingEditor.setEditable(b);
	}

	@Override
	public void updateField() {
		WorkflowItemWaitingEvent wiInput = (WorkflowItemWaitingEvent) getEditedObject();
		if (wiInput != null) {
			tfName.setText(wiInput.getDisplayName());
			taDescription.setText(wiInput.getDescription());
			// Target button label: an End item with end mode 0 shows END_WORKFLOW, any other end
			// mode shows END_WORKFLOW_EXCEPTION, and any other item shows its display name. With
			// no out item, the button reads WAITING_EVENT and is disabled, so navigation is
			// offered only when a target exists.
			if (wiInput.getOutItem() != null) {
				if (wiInput.getOutItem() instanceof WorkflowItemEnd) {
					if (((WorkflowItemEnd) wiInput.getOutItem())
							.getEndMode() == 0) {
						targetButon
								.setText(getResourceString("END_WORKFLOW"));
					} else {
						targetButon
								.setText(getResourceString("END_WORKFLOW_EXCEPTION"));
					}
				} else {
					targetButon.setText(wiInput.getOutItem().getDisplayName());
				}
				targetButon.setEnabled(true);
			} else {
				targetButon.setText(getResourceString("WAITING_EVENT"));
				targetButon.setEnabled(false);
			}

			String originTitle = wiInput.getDisplayName()
					+ "\n<x>User Inputs ";
			inBindingEditor.setBinding(wiInput.getInBinding());
			inBindingEditor.setAllowParameterEdition(false);
			// originTitle is reassigned here before use, so only the title ending in "Attributes"
			// reaches setOriginTitle.
			originTitle = wiInput.getDisplayName()
					+ "\n<x>Attributes";
			inBindingEditor.setOriginTitle(originTitle);

			setExceptionBindName(wiInput.getExceptionBindingName());
		} else {
			tfName.setText("");
			taDescription.setText("");
			inBindingEditor.setBinding(null);
		}
		// Custom types are refreshed in both branches, even when no item is edited.
		inBindingEditor.setCustomTypes(collectCustomTypes());
	}

	/*
	 * Appends the type and local name of a binding element, as an insert link
	 * when the editor is editable.
	 */
	private void appendBindingElementToSignature(StringBuffer buffer,
			BindingElement be) {
		// For a string element named total: editable gives "(string) <a
		// cmd='_insert.total'>total</a>"; otherwise it gives "(string) <b>total</b>".
		if (isEditable()) {
			String cmd = "_insert." + be.getLocalName();
			buffer.append("(" + be.getType() + ") <a cmd='" + cmd + "'>"
					+ be.getLocalName() + "</a>");
		} else {
			buffer.append("(" + be.getType() + ") <b>" + be.getLocalName()
					+ "</b>");
		}
	}

	@Override
	public Object updateObject() {
		// Requires an edited item: the cast result is used without a null check.
		WorkflowItemWaitingEvent wiInput = (WorkflowItemWaitingEvent) getEditedObject();
		wiInput.setDisplayName(tfName.getText());
		wiInput.setDescription(taDescription.getText());
		wiInput.setInBinding(inBindingEditor.getBindings());
		wiInput.setExceptionBindingName(getExceptionBindName());
		return getEditedObject();
	}

	@Override
	public void endEdition() {
		super.endEdition();
		// The base edition ends first, then the binding editor's.
		inBindingEditor.endEdition();
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		String action = e.getActionCommand();
		if (action.equals("cmd.navigate.outName")) {
			WorkflowItemWaitingEvent wiInput = (WorkflowItemWaitingEvent) getEditedObject();
			navigateTo(wiInput.getOutItem());
		} else {
			super.actionPerformed(e);
		}
	}

	/**
	 * The editor argument is ignored; the result is the same as getWorkflow().
	 */
	public Workflow getWorkflow(BindingMapEditor editor) {
		WorkflowItem item = (WorkflowItem) getEditedObject();
		if (item != null) {
			return item.getWorkflow();
		}
		return null;
	}

	public Workflow getWorkflow() {
		WorkflowItem item = (WorkflowItem) getEditedObject();
		if (item != null) {
			return item.getWorkflow();
		}
		return null;
	}

	@Override
	public void doAddAttribute(BindingMapEditor editor, Attribute att) {
		// Each add callback changes the item's workflow, then refreshes the tables;
		// getEditionCallback must be non-null at that point.
		WorkflowVariablesHelper.addAttributeToWorkflow(getWorkflow(), att);
		getEditionCallback().refreshTables(); // update infos
	}

	@Override
	public void doAddInputParameter(BindingMapEditor editor,
			ScriptModuleParameter param) {
		WorkflowVariablesHelper.addInputParameterToWorkflow(getWorkflow(),
				param);
		getEditionCallback().refreshTables(); // update infos
	}

	@Override
	public void doAddOutputParameter(BindingMapEditor editor,
			ScriptModuleParameter param) {
		WorkflowVariablesHelper
				.addOutputParameterToWrofklow(getWorkflow(), param);
		getEditionCallback().refreshTables(); // update infos
	}
	
	/**
	 * Binding changes need no immediate action here; they are read back in updateObject.
	 */
	@Override
	public void didModifyBindings(BindingMapEditor editor) {
	}

	@Override
	public void doUpdateParameter(BindingMapEditor editor, IParameter param) {
		WorkflowVariablesHelper.updateWorkflowParameter(getWorkflow(), param);
		getEditionCallback().refreshTables(); // update infos
	}

	@Override
	public IVSOFactoryClient getFactory(BindingMapEditor editor) {
		// Requires an edited item, since getWorkflow() returns null without one.
		return (IVSOFactoryClient) getWorkflow().getFactory();
	}

	@Override
	public String getNextVariableName(BindingMapEditor editor, String base) {
		return WorkflowVariablesHelper.getNextVariable(getWorkflow(), base);
	}

	@Override
	public Collection getBindingVariables(boolean isInput, String type) {
		return WorkflowVariablesHelper.fillBindingVariables(getWorkflow(),
				null, type, isInput);
	}

	@Override
	public boolean selectViewer(String tabName) {
		if (tabName.equals("general")) {
			tabbedPane.setSelectedIndex(0);
			return true;
		}
		if (tabName.equals("in")) {
			tabbedPane.setSelectedIndex(1);
			return true;
		}
		// "out" selects index 2, the exception tab.
		if (tabName.equals("out")) {
			tabbedPane.setSelectedIndex(2);
			return true;
		}
		// initizlize() adds only three tabs, so "presentation" has no tab to select.
		return false;
	}

	@Override
	public String getSelectedViewer() {
		// Indexes other than 0 to 3 yield an empty string.
		int index = tabbedPane.getSelectedIndex();
		if (index == 0) {
			return "general";
		} else if (index == 1) {
			return "in";
		} else if (index == 2) {
			return "out";
		} else if (index == 3) {
			return "presentation";
		}
		return "";
	}

	protected Hashtable<String, ?> getOgnlParameters(WorkflowItemInput wiInput) {
		Hashtable<String, Object> result = new Hashtable<String, Object>();
		Workflow wf = wiInput.getWorkflow();
		// The content is loaded before the parameters are read from it.
		wf.loadContent();
		Collection<? extends IParameter> inParam = wf.getParameters();
		for (IParameter p : inParam) {
			result.put(p.getName(), p);
		}
		Collection<Attribute> attribs = wiInput.getWorkflow().getAttributes();
		// Attributes are put after parameters, so an attribute sharing a parameter's name replaces
		// it in the map.
		for (Attribute p : attribs) {
			result.put(p.getName(), p);
		}
		return result;
	}

	protected void reloadInOutBindingViews() {
		WorkflowItem item = (WorkflowItem) getEditedObject();
		if (item != null) {
			// Mirrors the binding part of updateField: it reloads only the input binding and the
			// custom types.
			inBindingEditor.setBinding(item.getInBinding());
		} else {
			inBindingEditor.setBinding(null);
		}
		inBindingEditor.setCustomTypes(collectCustomTypes());
	}
	
	@Override
	public IVSOFactoryClient getFactory(PresentationView view) {
		// Same as the binding editor variant: it requires an edited item and casts the workflow's
		// factory.
		return (IVSOFactoryClient) getWorkflow().getFactory();
	}
}
