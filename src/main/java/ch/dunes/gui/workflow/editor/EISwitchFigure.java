/*
 * Edits a decision (switch) workflow item in three tabs: general properties, the cases held by a
 * SwitchExpressionEditor, and the script generated from those cases. updateField copies the edited
 * switch into the widgets, and updateObject copies the widgets back into it. Selecting the script
 * tab pushes the current cases into the switch and regenerates the script text, so that tab shows
 * unsaved case edits. setupScriptEditorState decides whether the script tab is enabled and
 * editable from the item's content mode. Every widget field is created in initizlize, so the other
 * methods depend on it having run first.
 */
package ch.dunes.gui.workflow.editor;

import ch.dunes.gui.CheckableTextField;
import ch.dunes.gui.ControllerHelper;
import ch.dunes.gui.UIUtils;
import ch.dunes.gui.application.Application;
import ch.dunes.gui.graphics.VCONimbusBorders;
import ch.dunes.gui.graphics.VCONimbusStyle;
import ch.dunes.gui.plaf.VMOLightPanelUI;
import ch.dunes.gui.workflow.editor.expression.SwitchExpressionEditor;
import ch.dunes.model.workflow.Workflow;
import ch.dunes.model.workflow.WorkflowItem;
import ch.dunes.model.workflow.WorkflowItemSwitch;
import ch.dunes.util.StringUtil;
import ch.dunes.vso.plaf.VSOUIUtils;
import ch.dunes.vso.script.editor.ScriptEditorComponent;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Edition for the decision properties.
 */
public class EISwitchFigure extends EditorItem {
	private static final long serialVersionUID = 1L;

	/**
	 * Position of the script tab, the third tab added in initizlize; the tab listener, updateField
	 * and setupScriptEditorState all address the tab by this index.
	 */
	private static final int EDITOR_TAB_INDEX = 2;

	private JTabbedPane tabbedPane;
	private JTextField tfName;
	private JTextArea taDescription;
	private SwitchExpressionEditor expressionEditor;
	private ScriptEditorComponent scriptEditorComponent;
	private JButton targetButon;
	/**
	 * Holds the business status change text; quotes are stripped from it when the object is saved.
	 */
	private CheckableTextField bStatusField;

	@Override
	protected void initizlize() {
		super.initizlize();
		tabbedPane = VSOUIUtils.getTabbedPane();
		tabbedPane.add(getResourceString("TASK_GENERAL_TAB"),
				createGeneralTab());
		tabbedPane.add(getResourceString("CASES"), createBrachesTab());
		tabbedPane.add(getResourceString("SCRIPT_TAB"), createScriptTab());
		// Acts only when the script tab becomes selected and a switch is being edited: the
		// editor's cases are stored into the model first, so generateScript works from what is on
		// screen.
		tabbedPane.addChangeListener(new ChangeListener() {
			@Override
			public void stateChanged(ChangeEvent e) {
				if (tabbedPane.getSelectedIndex() == EDITOR_TAB_INDEX
						&& getEditedSwitch() != null) {
					getEditedSwitch().setConditions(
							expressionEditor.getItems());
					scriptEditorComponent.setText(getEditedSwitch()
							.generateScript());
					scriptEditorComponent.requestFocusInWindow();
				}
			}
		});
		add(tabbedPane);
	}

	private JComponent createBrachesTab() {
		expressionEditor = new SwitchExpressionEditor();
		expressionEditor.setBorder(VCONimbusBorders.EDITOR_TAB_PANEL_BORDER);
		JScrollPane scrollPane = new JScrollPane(expressionEditor);
		scrollPane.setBorder(null);
		scrollPane.getViewport().setBorder(null);
		scrollPane.getViewport().setBackground(VCONimbusStyle.PANEL_BACKGROUND);
		scrollPane.setBackground(VCONimbusStyle.PANEL_BACKGROUND);
		return scrollPane;
	}

	@Override
	public Dimension getMinimumSize() {
		// Reports the tabbed pane's layout minimum, so this editor is never laid out smaller than
		// its tabs need.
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
		// Grid row counter, incremented after each use: name is row 0, target 1, business status
		// 2, description 3 and the separator 4.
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

		bStatusField = new CheckableTextField();
		bStatusField.setOpaque(false);
		ControllerHelper.placeSpecialComponent(centerPanel, pos++, getResourceString("BUSINESS_STATUS_CHANGE"), layout, c,
				bStatusField);

		taDescription = ControllerHelper.createTextArea(centerPanel, pos++,
				getResourceString("DESCRIPTION"), layout, c, null);
		registerComponentEdition(taDescription);

		// The separator row takes weighty 1.0 and so absorbs all spare vertical space, which keeps
		// the fields above it at the top of the panel.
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

	private JComponent createScriptTab() {
		scriptEditorComponent = new ScriptEditorComponent();
		// Leaving the script editor calls saveObject and then endEdition, in that order, so script
		// edits are stored as soon as focus moves away.
		scriptEditorComponent.addScriptEditorFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				saveObject();
				endEdition();
			}
		});
		scriptEditorComponent.addSignitureAreaActionListener(this);
		scriptEditorComponent.setFunctionMode(true);
		return scriptEditorComponent;
	}

	@Override
	public void setEditable(boolean b) {
		super.setEditable(b);
		UIUtils.setComponentState(tfName, b);
		UIUtils.setComponentState(taDescription, b);
		expressionEditor.setEditable(b);
		bStatusField.setEnabled(b);

		// The script editor's state also depends on the content mode, so it is recomputed after
		// the base editable flag changes.
		setupScriptEditorState();
	}

	@Override
	public void updateField() {
		WorkflowItemSwitch switchItem = getEditedSwitch();
		// Showing a switch adds a default case to the model when it has none, so the case list
		// loaded below always contains one.
		if (switchItem != null && !switchItem.hasDefaultCase()) {
			switchItem.addDefaultCase();
		}
		if (switchItem != null) {
			resynchGeneralProperties(switchItem);
			setupScriptEditorState();

			expressionEditor.setEditedItemData(getWorkflow(),
					getEditedSwitch());
			expressionEditor.setEditionCallback(getEditionCallback());
			expressionEditor.setItems(switchItem.getConditions());

			scriptEditorComponent.setText(switchItem.getScriptContent());
			// showScript is always true, so this call enables the tab. It is overridden at the end
			// of the method, where the final enabled state comes from the SHOW_DECISION_SCRIPT
			// preference.
			boolean showScript = true;
			setInsepctorIndexEnabled(EDITOR_TAB_INDEX, showScript);
		} else {
			tfName.setText("");
			taDescription.setText("");
			bStatusField.setValue(null);
			scriptEditorComponent.setText("");
			expressionEditor.setEditedItemData(null, null);
			expressionEditor.setEditionCallback(null);

			setInsepctorIndexEnabled(EDITOR_TAB_INDEX, true);
		}
		// This runs for both branches. With no default application the script tab stays enabled;
		// otherwise the preference decides, replacing whatever setupScriptEditorState set earlier.
		boolean scriptVisible = true;
		if (scriptVisible && Application.getDefaultApplication() != null) {
			scriptVisible = Application.getDefaultApplication()
					.getBooleanPreference("SHOW_DECISION_SCRIPT");
		}
		tabbedPane.setEnabledAt(EDITOR_TAB_INDEX, scriptVisible);
	}

	@Override
	public Object updateObject() {
		// Requires an edited switch: there is no null check before the setters.
		WorkflowItemSwitch switchItem = getEditedSwitch();
		switchItem.setDisplayName(tfName.getText());
		switchItem.setDescription(taDescription.getText());
		switchItem.setOutItem(null);
		// Single and double quotes are removed, so 'Approved' is stored as Approved; a null value
		// is stored as null.
		String text = bStatusField.getValue();
		if (text != null) {
			text = text.replaceAll("('|\")", "");
		}
		switchItem.setBusinessStatusChange(text);
		switchItem.setConditions(expressionEditor.getItems());
		// Runs after setConditions so that the script is generated from the cases just saved.
		switchItem.generateScript();
		return getEditedObject();
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		String action = e.getActionCommand();
		// Commands of the form "_insert.name" come from the signature area registered in
		// createScriptTab; for "_insert.count", the text "count" is inserted at the cursor, and
		// only while the script editor is editable.
		if (action.startsWith("_insert.")) {
			String toInsert = action.substring("_insert.".length());
			if (scriptEditorComponent.isEditable()) {
				scriptEditorComponent.insertTextAtCursor(toInsert);
			}
		} else if (action.equals("cmd.navigate.outName")) {
			WorkflowItemSwitch task = (WorkflowItemSwitch) getEditedObject();
			navigateTo(task.getOutItem());
		} else {
			super.actionPerformed(e);
		}
	}

	private WorkflowItemSwitch getEditedSwitch() {
		return (WorkflowItemSwitch) getEditedObject();
	}

	public Workflow getWorkflow() {
		WorkflowItem item = getEditedSwitch();
		if (item != null) {
			return item.getWorkflow();
		}
		return null;
	}

	/**
	 * Splits the resource string on ";", so "a;b;c" gives an array of three entries.
	 */
	public String[] getInteractions() {
		String list = getResourceString("POSSIBLE_INTERACTION_LIST");
		Vector<String> vector = StringUtil.stringSeparateByString(list, ";");
		String ret[] = new String[vector.size()];
		vector.toArray(ret);
		return ret;
	}

	protected void setupScriptEditorState() {
		boolean visible = true;
		boolean editable = true;

		// Content mode rules: a mode containing "x" hides and locks the script tab; one containing
		// only "r" locks it. Because "x" is tested first, "rx" hides the tab.
		WorkflowItem wi = (WorkflowItem) getEditedObject();
		if (wi != null) {
			if (wi.getContentMode() != null) {
				if (wi.getContentMode().indexOf("x") != -1) {
					visible = false;
					editable = false;
				} else if (wi.getContentMode().indexOf("r") != -1) {
					editable = false;
				}
			}

			int editorIndex = EDITOR_TAB_INDEX;

			tabbedPane.setEnabledAt(editorIndex, visible);
			// If the tab just disabled is the one showing, selection moves to index 1, the cases
			// tab.
			if (!visible && tabbedPane.getSelectedIndex() == editorIndex) {
				tabbedPane.setSelectedIndex(1);
			}

			// Boolean.getBoolean reads the system property ch.dunes.script.debug, so the script
			// editor accepts typing only when that property is "true", the content mode allows it
			// and the editor is editable.
			scriptEditorComponent.setEditable(editable && isEditable()
					&& Boolean.getBoolean("ch.dunes.script.debug"));
		} else {
			scriptEditorComponent.setEditable(false);
		}
	}

	@Override
	public boolean selectViewer(String tabName) {
		// "out" and "script" both select index 2; "script" also moves focus to the script editor.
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
		if (tabName.equals("script")) {
			tabbedPane.setSelectedIndex(EDITOR_TAB_INDEX);
			scriptEditorComponent.requestFocus();
			return true;
		}
		return false;
	}

	@Override
	public String getSelectedViewer() {
		// Index 2 always maps to "out"; any index other than 0, 1 or 2 yields an empty string.
		int index = tabbedPane.getSelectedIndex();
		if (index == 0) {
			return "general";
		} else if (index == 1) {
			return "in";
		} else if (index == 2) {
			return "out";
		} else if (index == 2) {
			return "script";
		}
		return "";
	}

	/**
	 * Disabling the currently selected tab sends the selection back to the general tab at index 0.
	 */
	private void setInsepctorIndexEnabled(int index, boolean flag) {
		tabbedPane.setEnabledAt(index, flag);
		if (!flag && tabbedPane.getSelectedIndex() == index) {
			tabbedPane.setSelectedIndex(0);
		}
	}

	/**
	 * Copies only name, description and business status; cases and script are loaded separately in
	 * updateField.
	 */
	private void resynchGeneralProperties(WorkflowItemSwitch switchItem) {
		tfName.setText(switchItem.getDisplayName());
		taDescription.setText(switchItem.getDescription());
		bStatusField.setValue(switchItem.getBusinessStatusChange());
	}
}
