/*
 * Edits a generic condition workflow item through three tabs: general fields, a condition element
 * editor, and a generated script view. updateField copies the edited WorkflowItemGenericCondition
 * into the widgets and gives its first condition element to the ConditionElementEditor.
 * updateObject ends editing in that editor, writes its element and binding back into the
 * condition, regenerates the script, then stores name, description and script. Selecting the
 * script tab also ends editing and regenerates, so the view follows unsaved edits. As the editor's
 * delegate, the class offers a chooser of workflow parameters and attributes when the condition
 * variable is changed.
 */
package ch.dunes.gui.workflow.editor;

import ch.dunes.gui.ControllerHelper;
import ch.dunes.gui.UIUtils;
import ch.dunes.gui.application.Application;
import ch.dunes.gui.graphics.VCONimbusBorders;
import ch.dunes.gui.plaf.VMOLightPanelUI;
import ch.dunes.model.Attribute;
import ch.dunes.model.dunes.ScriptModuleParameter;
import ch.dunes.model.workflow.BindingElement;
import ch.dunes.model.workflow.ConditionElement;
import ch.dunes.model.workflow.WorkflowItemCondition;
import ch.dunes.model.workflow.WorkflowItemEnd;
import ch.dunes.model.workflow.WorkflowItemGenericCondition;
import ch.dunes.vso.chooser.GenericChooser;
import ch.dunes.vso.plaf.VSOUIUtils;
import ch.dunes.vso.script.editor.ScriptEditorView;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.FocusManager;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class EIGenericConditionFigure extends EditorItem implements
		ConditionElementEditorDelegate {

	private static final long serialVersionUID = 1L;
	/**
	 * Tab indices are fixed by the add order in initizlize: 0 general, 1 condition, 2 script; the
	 * change listener, updateField, selectViewer and getSelectedViewer all depend on these
	 * numbers.
	 */
	private JTabbedPane tabbedPane;
	private JTextField tfName;
	private JTextArea taDescription;
	private ScriptEditorView scriptEditor;
	private JButton trueButton, falseButton;
	/**
	 * Created in createConditionTab and holds the single condition element being edited;
	 * endEdition is called before its element is read so an edit in progress is finished first.
	 */
	private ConditionElementEditor conditionEditor;

	protected void initizlize() {
		super.initizlize();

		tabbedPane = VSOUIUtils.getTabbedPane();
		tabbedPane.add(getResourceString("CONDITION_GENERAL_TAB"),
				createGeneralTab());
		tabbedPane.add(getResourceString("CONDITION_TAB"), createConditionTab());
		tabbedPane.add(getResourceString("SCRIPT_TAB"), createScriptTab());

		// Regenerate the script when the script tab gets selected
		tabbedPane.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				// Index 2 is the script tab; the editor's edition is ended before generateScript
				// reads the editor's current element.
				if (tabbedPane.getSelectedIndex() == 2) {
					conditionEditor.endEdition();
					generateScript();
				}

			}

		});

		add(tabbedPane);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.awt.Component#getMinimumSize()
	 */
	public Dimension getMinimumSize() {
		// Uses the tabbed pane's own layout to compute the minimum, so the editor's minimum is
		// what the tabs need.
		return tabbedPane.getLayout().minimumLayoutSize(tabbedPane);
	}

	/**
	 * Create the general tab including name, true/false targets and
	 * description
	 */
	private JComponent createGeneralTab() {
		JPanel centerPanel = new JPanel();
		centerPanel.setOpaque(true);
		centerPanel.setBorder(VCONimbusBorders.INSPECTOR_PANEL_BORDER);
		centerPanel.setUI(new VMOLightPanelUI());

		GridBagConstraints c = new GridBagConstraints();

		// Create the layout
		GridBagLayout layout = new GridBagLayout();
		centerPanel.setLayout(layout);
		c.fill = GridBagConstraints.HORIZONTAL;

		// Add element
		int pos = 0;
		c.insets = new Insets(4, 2, 4, 2);
		c.weighty = 0.0;

		// Name
		tfName = ControllerHelper.createTextField(centerPanel, pos++,
				getResourceString("NAME_FIELD"), layout, c, null);
		registerComponentEdition(tfName);

		// case true
		trueButton = ControllerHelper.createActionButton(centerPanel, pos++,
				getResourceString("TRUE_FIELD"), layout, c, null);
		trueButton.addActionListener(this);
		// The two commands are handled in actionPerformed, which navigates to the out item or the
		// alternative out item.
		trueButton.setActionCommand("cmd.navigate.outName");

		// case false
		falseButton = ControllerHelper.createActionButton(centerPanel, pos++,
				getResourceString("FALSE_FIELD"), layout, c, null);
		falseButton.addActionListener(this);
		falseButton.setActionCommand("cmd.navigate.altOutName");

		// Description
		taDescription = ControllerHelper.createTextArea(centerPanel, pos++,
				getResourceString("DESCRIPTION"), layout, c, null);
		registerComponentEdition(taDescription);

		// Lower panel
		JSeparator lower = new JSeparator();
		// The separator spans the row with weighty 1.0, so it absorbs the spare vertical space and
		// keeps the fields above packed at the top; fill NONE keeps it from stretching.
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

	/**
	 * Create the tab showing the generated script
	 */
	private JComponent createScriptTab() {
		JPanel centerPanel = new JPanel(new BorderLayout());
		centerPanel.setOpaque(true);
		centerPanel.setUI(new VMOLightPanelUI());

		scriptEditor = new ScriptEditorView();
		scriptEditor.setOpaque(false);
		scriptEditor.setFunctionMode(true);

		centerPanel.add(scriptEditor);

		return centerPanel;
	}

	/**
	 * Create the tab holding the condition element editor
	 */
	private JComponent createConditionTab() {
		JPanel centerPanel = new JPanel(new BorderLayout());
		centerPanel.setOpaque(true);
		centerPanel.setUI(new VMOLightPanelUI());

		conditionEditor = new ConditionElementEditor();
		conditionEditor.setDelegate(this);
		// NORTH keeps the condition editor at its preferred height at the top of the tab.
		centerPanel.add(conditionEditor, BorderLayout.NORTH);

		return centerPanel;
	}

	public void setEditable(boolean editable) {
		super.setEditable(editable);
		UIUtils.setComponentState(tfName, editable);
		UIUtils.setComponentState(taDescription, editable);
		// Boolean.getBoolean reads a system property, so the script can only be hand-edited when
		// the item is editable and ch.dunes.script.debug is set to "true".
		scriptEditor.setEditable(editable
				&& Boolean.getBoolean("ch.dunes.script.debug"));

		conditionEditor.setEditable(editable);
	}

	public void updateField() {
		// Get the script element to read
		WorkflowItemGenericCondition condition = (WorkflowItemGenericCondition) getEditedObject();

		if (condition != null) {
			// Set the field
			tfName.setText(condition.getDisplayName());
			taDescription.setText(condition.getDescription());

			// Regenerating before display makes the script tab match the condition's current
			// elements.
			condition.generateScript();

			scriptEditor.setText(condition.getScriptContent());

			// An end item shows END_WORKFLOW for end mode 0 and END_WORKFLOW_EXCEPTION for any
			// other mode, any other item shows its display name, and no item disables the button
			// with the END_WORKFLOW label.
			if (condition.getOutItem() != null) {
				if (condition.getOutItem() instanceof WorkflowItemEnd) {
					if (((WorkflowItemEnd) condition.getOutItem()).getEndMode() == 0) {
						trueButton
								.setText(getResourceString("END_WORKFLOW"));
					} else {
						trueButton
								.setText(getResourceString("END_WORKFLOW_EXCEPTION"));
					}
				} else {
					trueButton.setText(condition.getOutItem().getDisplayName());
				}
				trueButton.setEnabled(true);
			} else {
				trueButton.setText(getResourceString("END_WORKFLOW"));
				trueButton.setEnabled(false);
			}

			// Same labelling rules as the true button, applied to the alternative (false) target.
			if (condition.getAltOutItem() != null) {
				if (condition.getAltOutItem() instanceof WorkflowItemEnd) {
					if (((WorkflowItemEnd) condition.getAltOutItem())
							.getEndMode() == 0) {
						falseButton.setText(getResourceString("END_WORKFLOW"));
					} else {
						falseButton
								.setText(getResourceString("END_WORKFLOW_EXCEPTION"));
					}
				} else {
					falseButton.setText(condition.getAltOutItem()
							.getDisplayName());
				}
				falseButton.setEnabled(true);
			} else {
				falseButton.setText(getResourceString("END_WORKFLOW"));
				falseButton.setEnabled(false);
			}

			// Only the first element is edited; if its bind variable is null, or is no longer
			// among the parameters and attributes offered by getMatchingBindingVariables, the
			// editor receives null instead.
			ConditionElement ce = this.getSoloConditionElement();
			if (ce != null) {
				String exportName = ce.getBindVariable();
				// Check if contained in the matching binding variables
				if (!isExportNameExists(exportName)) {
					ce = null;
				}
			}

			conditionEditor.setCurrentElement(condition, ce);
		}
		// Empty the field
		else {
			tfName.setText("");
			taDescription.setText("");
			scriptEditor.setText("");
			trueButton.setText(getResourceString("END_WORKFLOW"));
			trueButton.setEnabled(false);
			falseButton.setText(getResourceString("END_WORKFLOW"));
			falseButton.setEnabled(false);
		}

		// Starts true so the script tab stays enabled when there is no default application;
		// otherwise the SHOW_DECISION_SCRIPT preference decides, also when no condition is edited.
		boolean scriptVisible = true;

		if (scriptVisible && Application.getDefaultApplication() != null) {
			scriptVisible = Application.getDefaultApplication()
					.getBooleanPreference("SHOW_DECISION_SCRIPT");
		}

		tabbedPane.setEnabledAt(2, scriptVisible);
	}

	/**
	 * Test if the export name is contained in the current matching binding
	 * variables.
	 * 
	 * @param exportName
	 * @return false if not found
	 */
	private boolean isExportNameExists(String exportName) {
		// A null name returns false without building the list; otherwise the search stops at the
		// first variable whose name equals it.
		boolean found = false;

		if (exportName != null) {
			Vector matching = getMatchingBindingVariables();
			Enumeration loop = matching.elements();
			while (!found && loop.hasMoreElements()) {
				BindingVariable bv = (BindingVariable) loop.nextElement();
				if (exportName.equals(bv.getName())) {
					found = true;
				}
			}
		}

		return found;
	}

	private ConditionElement getSoloConditionElement() {
		ConditionElement ce = null;

		WorkflowItemGenericCondition condition = (WorkflowItemGenericCondition) getEditedObject();
		if (condition != null && condition.getConditions() != null
				&& condition.getConditions().size() > 0) {
			// Takes the first element in iteration order; any further elements are replaced when
			// createConditionElement stores a single-element list.
			ce = condition.getConditions().iterator().next();
		}

		return ce;
	}

	/**
	 * Create/Modify the binding elements in the condition
	 * 
	 * @param condition
	 */
	private void createInBinding(WorkflowItemCondition condition) {

		// Get the in binding
		Vector result = new Vector();

		// The in binding is replaced as a whole by a list of zero or one element, empty when the
		// editor has no binding element.
		BindingElement be = conditionEditor
				.getBindingElement();

		if (be != null) {
			result.add(be);
		}

		condition.setInBinding(result);
	}

	/**
	 * Create/Modify the condition element
	 * 
	 * @param condition
	 */
	private void createConditionElement(
			WorkflowItemGenericCondition condition) {

		// Get the edited condition element
		Vector result = new Vector();

		// The conditions list is replaced by a list holding only the editor's current element, or
		// an empty list when there is none.
		ConditionElement ce = conditionEditor.getCurrentElement();

		if (ce != null) {
			result.add(ce);
		}

		condition.setConditions(result);
	}

	public Object updateObject() {
		// The edited object must be a non-null WorkflowItemGenericCondition here, since it is
		// passed straight to createConditionElement and its setters.
		WorkflowItemGenericCondition condition = (WorkflowItemGenericCondition) getEditedObject();

		// End the editor if needed
		conditionEditor.endEdition();

		// generateScript fills the script editor from the updated conditions, so the script
		// content stored below is the freshly generated one and overwrites any hand edit.
		createConditionElement(condition);
		createInBinding(condition);
		generateScript();

		// Name
		condition.setDisplayName(tfName.getText());

		// Description
		condition.setDescription(taDescription.getText());

		// Script
		condition.setScriptContent(scriptEditor.getText());

		return getEditedObject();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	public void actionPerformed(ActionEvent e) {
		String action = e.getActionCommand();
		// These strings match the commands set on the true and false buttons in createGeneralTab;
		// any other command goes to EditorItem.
		if (action.equals("cmd.navigate.outName")) {
			WorkflowItemCondition condition = (WorkflowItemCondition) getEditedObject();
			navigateTo(condition.getOutItem());
		} else if (action.equals("cmd.navigate.altOutName")) {
			WorkflowItemCondition condition = (WorkflowItemCondition) getEditedObject();
			navigateTo(condition.getAltOutItem());
		} else {
			super.actionPerformed(e);
		}
	}

	private void generateScript() {
		// Generate the script content
		WorkflowItemGenericCondition condition = (WorkflowItemGenericCondition) getEditedObject();
		// The tab change listener can fire while no object is edited, so nothing is generated
		// then.
		if (condition == null) {
			return;
		}
		// Pushing the editor's element into the model first makes the generated script reflect
		// unsaved edits.
		createConditionElement(condition);
		condition.generateScript();
		scriptEditor.setText(condition.getScriptContent());
	}

	/**
	 * Get the matching binding variables of the decision
	 * 
	 * @return
	 */
	private Vector getMatchingBindingVariables() {
		// Builds the variables a condition may test: workflow input parameters, wrapped as
		// output-parameter bindings, then workflow attributes, each skipped if isComparableType
		// rejects its type.
		Vector matching = new Vector();

		WorkflowItemCondition condition = (WorkflowItemCondition) getEditedObject();
		if (condition != null) {
			// Input parameters
			Collection params = condition.getWorkflow().getParameters();
			if (params != null && params.size() > 0) {
				Iterator iter = params.iterator();
				while (iter.hasNext()) {
					ScriptModuleParameter param = (ScriptModuleParameter) iter
							.next();
					if (isComparableType(param.getType())) {
						matching.add(BindingVariable
								.createOutputParameterBinding(param));
					}
				}
			}

			// Attributes
			params = condition.getWorkflow().getAttributes();
			if (params != null && params.size() > 0) {
				Iterator iter = params.iterator();
				while (iter.hasNext()) {
					Attribute att = (Attribute) iter.next();

					if (this.isComparableType(att.getTypeAsString())) {
						matching.add(new BindingVariable(att));
					}
				}
			}
		}

		return matching;
	}

	/**
	 * Shows a chooser over the matching variables, parented to the focused window. For the first
	 * chosen variable it returns a new element with comparator "0", no comparison value and the
	 * variable's type; a cancelled or empty choice returns currentElement unchanged.
	 */
	public ConditionElement changeConditionElement(
			ConditionElementEditor editor, ConditionElement currentElement) {
		// Get the script element to read
		WorkflowItemCondition condition = (WorkflowItemCondition) getEditedObject();

		Vector matching = getMatchingBindingVariables();
		Window win = FocusManager.getCurrentManager().getFocusedWindow();

		BindingVariableListPanel list = new BindingVariableListPanel(false);
		list.setElements(matching);
		GenericChooser chooser = new GenericChooser(list, false,
				getResourceString("CHOOSE_PARAMETER"));

		Collection result = chooser.show(win);
		if (result != null && result.size() > 0) {
			BindingVariable var = (BindingVariable) result.iterator().next();

			ConditionElement toReturn = null;

			ConditionElement ce = new ConditionElement();
			ce.setVariable(var.getName());
			ce.setComparator("0");
			ce.setComparison(null);
			ce.setType(var.getType());

			toReturn = ce;

			return toReturn;
		}

		return currentElement;
	}

	/**
	 * @param type
	 * @return
	 */
	private boolean isComparableType(String type) {
		// Not a secure string
		if (type != null && !type.equalsIgnoreCase("SecureString")) {
			// Null types and SecureString (case-insensitive) are rejected, so such variables never
			// appear in the chooser and a condition bound to one is dropped by updateField.
			return true;
		}

		return false;
	}

	public boolean selectViewer(String tabName) {
		// Maps names to the fixed tab indices; an unknown name returns false and leaves the
		// selection as it is.
		if (tabName.equals("general")) {
			tabbedPane.setSelectedIndex(0);
			return true;
		}

		if (tabName.equals("condition")) {
			tabbedPane.setSelectedIndex(1);
			return true;
		}

		if (tabName.equals("script")) {
			tabbedPane.setSelectedIndex(2);
			return true;
		}

		return false;
	}

	public String getSelectedViewer() {
		// Any index outside 0 to 2, such as -1 when no tab is selected, gives an empty string.
		int index = tabbedPane.getSelectedIndex();
		if (index == 0) {
			return "general";
		} else if (index == 1) {
			return "condition";
		} else if (index == 2) {
			return "script";
		}

		return "";
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * ch.dunes.gui.workflow.editor.ConditionElementEditorDelegate#didAddAttribute
	 * (ch.dunes.gui.workflow.editor.ConditionElementEditor,
	 * ch.dunes.model.Attribute)
	 */
	public void didAddAttribute(ConditionElementEditor editor, Attribute att) {
		// Adding an attribute or parameter from the condition editor changes the workflow, so the
		// edition callback refreshes its tables; didAddParameter below does the same.
		getEditionCallback().refreshTables();

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * ch.dunes.gui.workflow.editor.ConditionElementEditorDelegate#didAddParameter
	 * (ch.dunes.gui.workflow.editor.ConditionElementEditor,
	 * ch.dunes.model.dunes.ScriptModuleParameter)
	 */
	public void didAddParameter(ConditionElementEditor editor,
			ScriptModuleParameter param) {
		getEditionCallback().refreshTables();
	}
}
