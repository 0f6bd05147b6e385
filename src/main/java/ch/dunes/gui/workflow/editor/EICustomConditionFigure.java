/*
 * Builds a three-tab editor (general, input bindings, script) for a scripted workflow condition
 * item, and moves values between those widgets and the edited condition. updateField copies the
 * condition's name, description, script, true and false targets, input bindings and breakpoints
 * into the widgets. updateObject writes the name, description, script and bindings back. The
 * binding editor calls back through the delegate methods, which change the workflow, refresh
 * tables and copy the bindings onto the condition right away. Breakpoint toggles in the script
 * editor are sent to the workflow's factory client and undone in the editor if that call throws.
 */
package ch.dunes.gui.workflow.editor;

import ch.dunes.gui.ControllerHelper;
import ch.dunes.gui.HyperTextArea;
import ch.dunes.gui.UIUtils;
import ch.dunes.gui.jedit.BreakpointListener;
import ch.dunes.gui.plaf.VMOLightPanelUI;
import ch.dunes.model.Attribute;
import ch.dunes.model.IParameter;
import ch.dunes.model.client.IVSOFactoryClient;
import ch.dunes.model.debugger.Breakpoint;
import ch.dunes.model.debugger.BreakpointHelper;
import ch.dunes.model.dunes.ScriptModuleParameter;
import ch.dunes.model.workflow.BindingElement;
import ch.dunes.model.workflow.Workflow;
import ch.dunes.model.workflow.WorkflowItem;
import ch.dunes.model.workflow.WorkflowItemCondition;
import ch.dunes.model.workflow.WorkflowItemCustomCondition;
import ch.dunes.model.workflow.WorkflowItemEnd;
import ch.dunes.vso.app.VSOApplicationFrame;
import ch.dunes.vso.plaf.VSOUIUtils;
import ch.dunes.vso.script.editor.ScriptEditorView;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.border.LineBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Editor for a custom (scripted) condition item of a workflow.
 */
public class EICustomConditionFigure extends EditorItem implements
        ConditionElementEditorDelegate, BindingMapEditorDelegate {
    private final static long serialVersionUID = 1L;

    // view
    private JTabbedPane tabbedPane;
    private JTextField  tfName;
    private JTextArea   taDescription;
    private ScriptEditorView scriptEditor;
    private JButton     trueButton;
    private JButton     falseButton;
    /**
     * Created by createInputTab during initizlize and read by updateInOutInfos, endEdition and the
     * tab listener, so none of those may run before initizlize.
     */
    private BindingMapEditor inBindingEditor;

    /**
     * Hypertext header shown above the script; its links fire actionPerformed with commands of the
     * form "_insert.<name>".
     */
    private HyperTextArea signatureArea;

    /**
     * The order in which tabs are added fixes the indices 0 (general), 1 (input) and 2 (script)
     * that selectViewer, getSelectedViewer and the change listener below depend on.
     */
    protected void initizlize() {
        super.initizlize();

        tabbedPane = VSOUIUtils.getTabbedPane();

        tabbedPane.add(getResourceString("CONDITION_GENERAL_TAB"), createGeneralTab());
        tabbedPane.add(getResourceString("TASK_INPUT_TAB"), createInputTab());
        tabbedPane.add(getResourceString("SCRIPT_TAB"), createScriptTab());

        tabbedPane.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                // Index 2 is the script tab, so switching to it ends any pending edit in the
                // binding editor before the script is viewed.
                if (tabbedPane.getSelectedIndex() == 2) {
                    inBindingEditor.endEdition();
                }
            }
        });

        // add to view
        add(tabbedPane);
    }

    /**
     * @see ch.dunes.gui.workflow.editor.EditorItem#endEdition()
     */
    public void endEdition() {
        super.endEdition();
        // The binding editor is never passed to registerComponentEdition, so its edit is ended
        // explicitly here after the registered fields.
        inBindingEditor.endEdition();
    }

    /**
     * @see ch.dunes.gui.workflow.editor.EditorItem#getMinimumSize()
     */
    public Dimension getMinimumSize() {
        super.getMinimumSize();
        tabbedPane.getTabCount();
        // The value from the superclass is not used; the minimum comes from the tabbed pane's own
        // layout manager.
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
        // pos is the grid row: each helper call takes the current value and then advances it,
        // giving rows name 0, true 1, false 2, description 3 and separator 4.
        int pos = 0;

        // Name Field
        c.insets = new Insets(4, 2, 4, 2);
        c.weighty = 0;

        tfName = ControllerHelper.createTextField(centerPanel, pos++, getResourceString("NAME_FIELD"),
                layout, c, null);
        registerComponentEdition(tfName);

        trueButton = ControllerHelper.createActionButton(centerPanel, pos++, getResourceString("TRUE_FIELD"),
                layout, c, null);
        // The true and false buttons only navigate: actionPerformed maps these commands to the
        // condition's out item and alternate out item.
        trueButton.addActionListener(this);
        trueButton.setActionCommand("cmd.navigate.outName");

        falseButton = ControllerHelper.createActionButton(centerPanel, pos++, getResourceString("FALSE_FIELD"), layout,
                c, null);
        falseButton.addActionListener(this);
        falseButton.setActionCommand("cmd.navigate.altOutName");

        // Description Area
        taDescription = ControllerHelper.createTextArea(centerPanel, pos++, getResourceString("DESCRIPTION"),
                layout, c, null);
        registerComponentEdition(taDescription);

        // Separator
        JSeparator lower = new JSeparator();
        // The separator fills the last row with weighty 1.0, so it takes the leftover height and
        // keeps the fields packed at the top.
        c.weightx = 1.0;
        c.gridx = 0;
        c.gridwidth = 4;
        c.fill = GridBagConstraints.NONE;
        c.weighty = 1.0; // request any extra vertical space
        c.gridy = pos++;
        layout.setConstraints(lower, c);
        centerPanel.add(lower);

        return centerPanel;
    }

    private JComponent createScriptTab() {
        JPanel scriptPanel = new JPanel(new BorderLayout());
        scriptPanel.setUI(new VMOLightPanelUI());
        scriptPanel.setOpaque(true);
        signatureArea = new HyperTextArea();
        // Links in the signature send their commands to actionPerformed, which inserts the bound
        // name into the script.
        signatureArea.addActionListener(this);
        signatureArea.setOpaque(false);
        signatureArea.setBorder(new LineBorder(UIUtils.dunesControlBackground));
        scriptPanel.add(signatureArea, BorderLayout.NORTH);

        scriptEditor = new ScriptEditorView();
        scriptPanel.add(scriptEditor, BorderLayout.CENTER);
        scriptEditor.setFunctionMode(true);
        scriptEditor.setOpaque(false);
        // Starts read-only; setupScriptEditorState sets the real state once an item is edited.
        scriptEditor.setEditable(false);
        scriptEditor.setDebugEnabled(true);
        scriptEditor.addBreakpointListener(new BreakpointListener() {

            public void setBreakpointAtLine(int linenumber, boolean state) {
                // Breakpoints are stored on the factory client under the workflow id, the
                // condition's name and the line number.
                WorkflowItemCustomCondition condition = (WorkflowItemCustomCondition) getEditedObject();
                if (state) {
                    try {

                        ((IVSOFactoryClient) getWorkflow().getFactory()).addBreakpoint(
                                getWorkflow().getId(), condition.getName(), linenumber);
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Adding failed, so the marker the editor already toggled is flipped back
                        // to keep the gutter in step with the factory.
                        scriptEditor.toggleBreakPoint(linenumber);
                    }
                } else {
                    // remove
                    try {
                        // There is no lookup by line, so every breakpoint is fetched, filtered to
                        // this workflow and condition, and each one on the clicked line is
                        // removed; a null list removes nothing.
                        List<Breakpoint> breakpoints = ((IVSOFactoryClient) getWorkflow()
                                .getFactory()).getAllBreakpoints();
                        if (breakpoints != null) {
                            breakpoints = BreakpointHelper.getReleventBreakpoints(
                                    breakpoints, getWorkflow().getId(), condition.getName());

                            for (Breakpoint breakpoint : breakpoints) {
                                if (breakpoint.getLineNumber() == linenumber) {
                                    ((IVSOFactoryClient) getWorkflow().getFactory())
                                            .removeBreakpoint(breakpoint.getId());
                                }
                            }

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // revert toggle breakpoint
                        scriptEditor.toggleBreakPoint(linenumber);
                    }

                }
                // Runs after both adding and removing, including after a failed call has been
                // reverted.
                VSOApplicationFrame.breakpointChanged(scriptEditor);
            }

            public void removeBreakpoint(String breakpointId) {
                throw new UnsupportedOperationException("Not implemented yet!!!");
            }

            public void enableBreakpoint(String breakpointId) {
                throw new UnsupportedOperationException("Not implemented yet!!!");
            }

            public void disableBreakpoint(String breakpointId) {
                throw new UnsupportedOperationException("Not implemented yet!!!");
            }

        });
        return scriptPanel;

    }

    private JComponent createInputTab() {
        JPanel panel = new JPanel(new BorderLayout());
        panel.setUI(new VMOLightPanelUI());
        panel.setOpaque(true);

        // This editor acts as the binding editor's delegate, supplying workflow variables and
        // receiving the doAdd, doUpdate and didModifyBindings callbacks.
        inBindingEditor = new BindingMapEditor(this, true);
        panel.add(inBindingEditor);

        return panel;
    }

    /**
     * Allows the inhibition of editable mode.
     * 
     * @param b
     */
    public void setEditable(boolean b) {
        super.setEditable(b);
        UIUtils.setComponentState(tfName, b);
        UIUtils.setComponentState(taDescription, b);
        inBindingEditor.setEditable(b);
        // Script editability also depends on the item's content mode, so it is recomputed instead
        // of being set straight to b.
        setupScriptEditorState();
    }

    /**
     * The script is editable only when the editor is editable and the content mode contains
     * neither "x" nor "r"; for example mode "rw" contains "r" and makes it read-only. A null
     * content mode counts as editable, and with no edited item the script is always read-only.
     */
    protected void setupScriptEditorState() {
        boolean editable = true;

        WorkflowItem wi = (WorkflowItem) getEditedObject();
        if (wi != null) {
            if (wi.getContentMode() != null) {
                if (wi.getContentMode().indexOf("x") != -1) {
                    editable = false;
                } else if (wi.getContentMode().indexOf("r") != -1) {
                    editable = false;
                }
            }
            scriptEditor.setEditable(editable && isEditable());
        } else {
            scriptEditor.setEditable(false);
        }
    }

    /**
     * Update GUI with edited object values
     */
    public void updateField() {
        WorkflowItemCustomCondition condition = (WorkflowItemCustomCondition) getEditedObject();
        if (condition != null) {
            // Runs first so that appendBindingElementToSignature, reached later through
            // updateInOutInfos, sees the current editable state when it picks links or bold names.
            setupScriptEditorState();

            tfName.setText(condition.getDisplayName());

            taDescription.setText(condition.getDescription());
            scriptEditor.setText(condition.getScriptContent());

            // condition parameters
            if (condition.getOutItem() != null) {
                // An end item shows END_WORKFLOW for end mode 0 and END_WORKFLOW_EXCEPTION for any
                // other mode; a missing target also shows END_WORKFLOW but disables the button.
                if (condition.getOutItem() instanceof WorkflowItemEnd) {
                    if (((WorkflowItemEnd) condition.getOutItem()).getEndMode() == 0) {
                        trueButton.setText(getResourceString("END_WORKFLOW"));
                    } else {
                        trueButton.setText(getResourceString("END_WORKFLOW_EXCEPTION"));
                    }

                } else {
                    trueButton.setText(condition.getOutItem().getDisplayName());
                }
                trueButton.setEnabled(true);

            } else {
                trueButton.setText(getResourceString("END_WORKFLOW"));
                trueButton.setEnabled(false);
            }

            // condition alternate parameters
            if (condition.getAltOutItem() != null) {
                // Same rules as the true branch, applied to the alternate out item and the false
                // button.
                if (condition.getAltOutItem() instanceof WorkflowItemEnd) {
                    if (((WorkflowItemEnd) condition.getAltOutItem()).getEndMode() == 0) {
                        falseButton.setText(getResourceString("END_WORKFLOW"));
                    } else {
                        falseButton.setText(getResourceString("END_WORKFLOW_EXCEPTION"));
                    }
                } else {
                    falseButton.setText(condition.getAltOutItem().getDisplayName());
                }
                falseButton.setEnabled(true);
            } else {
                falseButton.setText(getResourceString("END_WORKFLOW"));
                falseButton.setEnabled(false);
            }

            // update the binding views
            inBindingEditor.setBinding(condition.getInBinding());
            // Always true here, so parameters can be edited from this condition's input tab.
            inBindingEditor.setAllowParameterEdition(true);

            String originTitle = condition.getDisplayName() + "\n"
                    + "<x>Input parameter ";
            inBindingEditor.setOriginTitle(originTitle);

            // breakpoints
            List<Breakpoint> realBreakpoints = null;
            // realBreakpoints stays null when debugging is off, when the factory returns null or
            // when the fetch throws, so setBreakpoints gets either the filtered list or null.
            if (VSOApplicationFrame.isDebugEnabled(scriptEditor)) {
                scriptEditor.setDebugEnabled(true);
                try {
                    List<Breakpoint> breakpoints = ((IVSOFactoryClient) getWorkflow()
                            .getFactory()).getAllBreakpoints();
                    if (breakpoints != null) {
                        realBreakpoints = BreakpointHelper.getReleventBreakpoints(
                                breakpoints, getWorkflow().getId(), condition.getName());
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                scriptEditor.setDebugEnabled(false);
            }
            scriptEditor.setBreakpoints(realBreakpoints);
        } else {
            // clear the fields
            // update the binding views
            scriptEditor.setBreakpoints(null);
            // With no edited object the fields are cleared and the binding editor gets null
            // bindings.
            tfName.setText("");
            taDescription.setText("");
            scriptEditor.setText("");

            inBindingEditor.setBinding(null);
        }

        // Runs in both branches, so after clearing, the signature shows the no-input message and
        // only the workflow keyword stays highlighted.
        updateInOutInfos();   
        inBindingEditor.setCustomTypes(collectCustomTypes());
    }

    /**
     * Refreshes only the binding view, signature and custom types from the edited item, leaving
     * name, description, script and buttons untouched.
     */
    protected void reloadInOutBindingViews() {
        // update the binding views
        WorkflowItem item = (WorkflowItem) getEditedObject();
        if (item != null) {
            // update the binding views
            inBindingEditor.setBinding(item.getInBinding());
        } else {
            inBindingEditor.setBinding(null);
        }

        updateInOutInfos();
        inBindingEditor.setCustomTypes(collectCustomTypes());
    
    }
    
    private void updateInOutInfos() {

        // The highlighted keywords are the fixed "workflow" entry plus one entry for each input
        // binding, in binding order.
        Vector<IParameter> keywords = new Vector<IParameter>();
        keywords.add(new ScriptModuleParameter("workflow", "Workflow"));

        // fill signature area
        StringBuffer buffer = new StringBuffer();
        // For example, bindings vm (VC:VirtualMachine) and count (number) give the in icon, then
        // "(VC:VirtualMachine) vm , (number) count", with each name as a link or in bold.
        if (inBindingEditor.getBindings() != null && inBindingEditor.getBindings().size() > 0) {

            buffer.append("<img res='/ch/dunes/gui/graphics/icons/in_24x12.png'/>  ");
            Iterator iter = inBindingEditor.getBindings().iterator();
            while (iter.hasNext()) {
                BindingElement be = (BindingElement) iter.next();
                keywords.add(be);
                appendBindingElementToSignature(buffer, be);
                if (iter.hasNext()) {
                    buffer.append(" , ");
                }
            }
        } else {
            buffer.append("<i>" + getResourceString("NO_INPUT_NOR_OUTPU") + "</i>");
        }
        signatureArea.setText(buffer.toString());
        scriptEditor.setHighlightedParameters(keywords);
        
    }

    private void appendBindingElementToSignature(StringBuffer buffer, BindingElement be) {
        if (scriptEditor.isEditable()) {
            // The command is "_insert." plus the local name, so binding vm yields "_insert.vm",
            // which actionPerformed turns back into "vm".
            String cmd = "_insert." + be.getLocalName();
            buffer.append("(" + be.getType() + ") <a cmd='" + cmd + "'>"
                    + be.getLocalName() + "</a>");
        } else {
            // When the script cannot be edited, the name is shown in bold with no link, so nothing
            // can be inserted.
            buffer.append("(" + be.getType() + ") <b>" + be.getLocalName() + "</b>");

        }
    }

    /**
     * Requires an edited object, since it is used without a null check; the true and false targets
     * are not written, because the buttons only navigate.
     */
    public Object updateObject() {
        // update basics
        WorkflowItemCustomCondition condition = (WorkflowItemCustomCondition) getEditedObject();

        condition.setInBinding(inBindingEditor.getBindings());
        condition.setDisplayName(tfName.getText());
        condition.setDescription(taDescription.getText());
        condition.setScriptContent(scriptEditor.getText());

        return getEditedObject();
    }

    /**
     * Launch any specific action
     */
    public void actionPerformed(ActionEvent e) {
        String action = e.getActionCommand();
        if (action.startsWith("_insert.")) {
            // The prefix is stripped, and the text is inserted only while the script editor is
            // editable.
            String toInsert = action.substring("_insert.".length());
            if (scriptEditor.isEditable()) {
                scriptEditor.insertTextAtCursor(toInsert);
            }
        } else if (action.equals("cmd.navigate.outName")) {
            WorkflowItemCondition condition = (WorkflowItemCondition) this.getEditedObject();
            navigateTo(condition.getOutItem());
        }
        else if (action.equals("cmd.navigate.altOutName")) {
            WorkflowItemCondition condition = (WorkflowItemCondition) this.getEditedObject();
            navigateTo(condition.getAltOutItem());
        } else {
            // Any other command, such as one from the superclass's own controls, goes to
            // EditorItem.
            super.actionPerformed(e);
        }
    }

    /**
     * Get used bindings in conditions compatible to add to the condition.
     */
    private Vector getMatchingBindingVariables() {
        // Workflow parameters become output-parameter bindings and attributes become plain
        // bindings; entries whose type fails isComparableType are skipped, and with no edited
        // object the result is empty.
        Vector matching = new Vector();
        WorkflowItemCondition condition = (WorkflowItemCondition) getEditedObject();
        if (condition != null) {
            Collection params = condition.getWorkflow().getParameters();
            if (params != null && params.size() > 0) {
                Iterator iter = params.iterator();
                while (iter.hasNext()) {
                    ScriptModuleParameter param = (ScriptModuleParameter) iter.next();
                    if (isComparableType(param.getType())) {
                        matching.add(BindingVariable.createOutputParameterBinding(param));
                    }
                }
            }

            params = condition.getWorkflow().getAttributes();
            if (params != null && params.size() > 0) {
                Iterator iter = params.iterator();
                while (iter.hasNext()) {
                    Attribute att = (Attribute) iter.next();
                    if (isComparableType(att.getTypeAsString())) {
                        matching.add(new BindingVariable(att));
                    }
                }
            }
        }

        return matching;
    }

    /**
     * This methos checks if you can use this type in a comparator.
     * 
     * @param type
     */
    private boolean isComparableType(String type) {
        // Any non-null type except SecureString, compared ignoring case, passes; for example
        // "securestring" and null both return false.
        if (type != null && !type.equalsIgnoreCase("SecureString")) {
            return true;
        }
        return false;
    }

    /**
     * Names map to the tab indices set in initizlize; an unknown name returns false and leaves the
     * selection unchanged.
     */
    public boolean selectViewer(String tabName) {
        // select the good viewer in current item editor
        if (tabName.equals("general")) {// general
            tabbedPane.setSelectedIndex(0);
            return true;
        } else if (tabName.equals("in")) {// in
            tabbedPane.setSelectedIndex(1);
            return true;
        } else if (tabName.equals("script")) {// code
            tabbedPane.setSelectedIndex(2);
            return true;
        } else {
            return false;
        }
    }

    public String getSelectedViewer() {
        // The reverse of selectViewer; with no tab selected the index is -1 and an empty string is
        // returned.
        int index = tabbedPane.getSelectedIndex();
        if (index == 0) {// general
            return "general";
        } else if (index == 1) {// in
            return "in";
        } else if (index == 2) {// code
            return "script";
        } else {
            return "";
        }
    }

    /**
     * Refreshes the tables after an attribute was added to the WF
     * 
     * @param editor
     * @param att
     */
    public void didAddAttribute(ConditionElementEditor editor, Attribute att) {
        // Only the tables are refreshed here; the bindings on the condition are not touched.
        getEditionCallback().refreshTables();
    }

    /**
     * Refreshes the tables after a parameter was added to the WF
     * 
     * @param editor
     * @param param
     */
    public void didAddParameter(ConditionElementEditor editor, ScriptModuleParameter param) {
        getEditionCallback().refreshTables();
    }

    public Workflow getWorkflow() {
        WorkflowItemCondition condition = (WorkflowItemCondition) getEditedObject();
        // Returns null when nothing is edited; getFactory and the breakpoint handlers call methods
        // on the result directly, so they require an edited object.
        if (condition != null) {
            return condition.getWorkflow();
        } else {
            return null;
        }

    }

    public Collection getBindingVariables(boolean isInput, String type) {
        // Candidates for the binding editor come from the edited item's workflow, filtered by the
        // requested type and by input or output direction.
        return WorkflowVariablesHelper.fillBindingVariables(getWorkflow(), null, type,
                isInput);
    }

    public String getNextVariableName(BindingMapEditor editor, String base) {
        return WorkflowVariablesHelper.getNextVariable(getWorkflow(), base);
    }

    public IVSOFactoryClient getFactory(BindingMapEditor editor) {
        return (IVSOFactoryClient) getWorkflow().getFactory();
    }

    public void doAddAttribute(BindingMapEditor editor, Attribute att) {
        // Each doAdd and doUpdate callback keeps the same order: change the workflow, refresh
        // tables, copy the binding editor's current bindings onto the condition, then reload the
        // presentation reference view.
        WorkflowVariablesHelper.addAttributeToWorkflow(getWorkflow(), att);
        getEditionCallback().refreshTables();
        // retore in bindings
        WorkflowItemCustomCondition cond = (WorkflowItemCustomCondition) getEditedObject();
        cond.setInBinding(inBindingEditor.getBindings());
        reloadPresentationReferenceView();
    }

    public void doAddInputParameter(BindingMapEditor editor,
            ScriptModuleParameter param) {
        WorkflowVariablesHelper.addInputParameterToWorkflow(getWorkflow(), param);
        getEditionCallback().refreshTables();
        // retore in bindings
        WorkflowItemCustomCondition cond = (WorkflowItemCustomCondition) getEditedObject();
        cond.setInBinding(inBindingEditor.getBindings());
        reloadPresentationReferenceView();
    }

    public void doAddOutputParameter(BindingMapEditor editor,
            ScriptModuleParameter param) {
        WorkflowVariablesHelper.addOutputParameterToWrofklow(getWorkflow(), param);
        getEditionCallback().refreshTables();
        // retore in bindings
        WorkflowItemCustomCondition cond = (WorkflowItemCustomCondition) getEditedObject();
        cond.setInBinding(inBindingEditor.getBindings());
        reloadPresentationReferenceView();
    }

    public void doUpdateParameter(BindingMapEditor editor, IParameter param) {
        WorkflowVariablesHelper.updateWorkflowParameter(getWorkflow(), param);
        getEditionCallback().refreshTables();
        // retore in bindings
        WorkflowItemCustomCondition cond = (WorkflowItemCustomCondition) getEditedObject();
        cond.setInBinding(inBindingEditor.getBindings());
        reloadPresentationReferenceView();
    }

    public void didModifyBindings(BindingMapEditor editor) {

        // The signature is rebuilt first so it matches the new bindings; the bindings are then
        // copied onto the condition and the custom types are refreshed, but the tables are not.
        updateInOutInfos();
        // update bindings
        WorkflowItemCustomCondition cond = (WorkflowItemCustomCondition) getEditedObject();
        cond.setInBinding(inBindingEditor.getBindings());

        reloadPresentationReferenceView();       
        inBindingEditor.setCustomTypes(collectCustomTypes());
    }

}
