/*
 * Edits one workflow through a tabbed Swing inspector. The tabs are general properties with
 * attributes, input parameters, output parameters, the schema designer, and optional presentation
 * and parameter-reference tabs. Callers first install a workflow with setCurrentWorkflow, which
 * fills every view from it, and then call saveEdition to copy the pending edits back into that
 * same object. The parameter and attribute views call back into this panel through delegate
 * methods after each add, remove or change. Those callbacks keep the presentation, the parameter
 * bindings, the reference tree and the designer's item editors in step with the new names and
 * types. Requests to open linked workflows, actions, configuration elements and version reverts
 * are passed to the WorkflowEditorPanelDelegate.
 */
package ch.dunes.gui.workflow.editor;

import ch.dunes.gui.ColorHelper;
import ch.dunes.gui.DynamicPanel;
import ch.dunes.gui.FramePanelContainerBuilder;
import ch.dunes.gui.UIUtils;
import ch.dunes.gui.VCOPropertyView;
import ch.dunes.gui.VCOTextComponent;
import ch.dunes.gui.editor.Editor;
import ch.dunes.gui.editor.EditorFactory;
import ch.dunes.gui.graphics.VCOColors;
import ch.dunes.gui.graphics.VCOFonts;
import ch.dunes.gui.graphics.VCONimbusMetrics;
import ch.dunes.gui.graphics.VCONimbusStyle;
import ch.dunes.gui.presentation.editor.PresentationView;
import ch.dunes.gui.presentation.editor.PresentationViewDelegate;
import ch.dunes.gui.presentation.input.ValidationListener;
import ch.dunes.gui.version.VersionField;
import ch.dunes.gui.viewer.ViewerControllerContext;
import ch.dunes.gui.viewer.ViewerSelection;
import ch.dunes.gui.widget.ImageResourcePickerField;
import ch.dunes.gui.workflow.editor.palette.IPaletteGroupController;
import ch.dunes.gui.workflow.editor.schemadesigner.WorkflowDesigner;
import ch.dunes.gui.workflow.param.ParameterReferenceView;
import ch.dunes.gui.workflow.param.ParameterReferenceViewDelegate;
import ch.dunes.gui.workflow.validate.StandardValidationRuleFactory;
import ch.dunes.gui.workflow.validate.ValidationDialog;
import ch.dunes.gui.workflow.validate.WorkflowValidator;
import ch.dunes.model.Attribute;
import ch.dunes.model.IParameter;
import ch.dunes.model.OperationsUtilities;
import ch.dunes.model.client.IVSOFactoryClient;
import ch.dunes.model.client.VSOFactoryClient;
import ch.dunes.model.configuration.ConfigurationElement;
import ch.dunes.model.dunes.IContentApproval;
import ch.dunes.model.dunes.ScriptModule;
import ch.dunes.model.dunes.ScriptModuleParameter;
import ch.dunes.model.dunes.VersionHistory;
import ch.dunes.model.dunes.VersionableHelper;
import ch.dunes.model.presentation.ParameterPresentation;
import ch.dunes.model.presentation.ParameterValidationProblem;
import ch.dunes.model.workflow.BindingElement;
import ch.dunes.model.workflow.InvalideWorkflowException;
import ch.dunes.model.workflow.Workflow;
import ch.dunes.model.workflow.WorkflowHelper;
import ch.dunes.model.workflow.WorkflowItem;
import ch.dunes.model.workflow.WorkflowItemLink;
import ch.dunes.model.workflow.WorkflowItemTask;
import ch.dunes.model.workflow.WorkflowToken;
import ch.dunes.util.Localizator;
import ch.dunes.vso.app.ops.OperationsPanel;
import ch.dunes.vso.app.x509.ContentApprovalField;
import ch.dunes.vso.app.x509.ContentApprovalFieldDelegate;
import ch.dunes.vso.attributes.editor.AttributesView;
import ch.dunes.vso.attributes.editor.AttributesViewDelegate;
import ch.dunes.vso.attributes.editor.AttributesViewListener;
import ch.dunes.vso.list.GenericListPanel;
import ch.dunes.vso.list.VersionHistoryListPanel;
import ch.dunes.vso.param.editor.FunctionParameterView;
import ch.dunes.vso.param.editor.FunctionParameterViewDelegate;
import ch.dunes.vso.plaf.VSOUIUtils;

import com.vmware.o11n.workflow.schemadesigner.figures.Figure;
import com.vmware.o11n.workflow.schemadesigner.figures.TaskFigure;
import com.vmware.o11n.workflow.schemadesigner.figures.WorkflowLinkFigure;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.EventListenerList;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.apache.commons.lang.StringUtils;

public class WorkflowEditorPanel extends JPanel implements ActionListener, FunctionParameterViewDelegate, AttributesViewListener,
        AttributesViewDelegate, ParameterReferenceViewDelegate, ContentApprovalFieldDelegate, PresentationViewDelegate {
    /**
     * Tab keys accepted by the varargs constructor; only these two optional tabs can be switched
     * on or off, and the other four tabs are always built.
     */
    public static final String TAB_PRESENTATION = "presentation";
    public static final String TAB_REFERENCES = "references";

    private static final long serialVersionUID = 1L;

    /**
     * Looks up the localized labels and messages used across the panel from the Editor resource
     * bundle next to this class.
     */
    private static Localizator _localizator = new Localizator(WorkflowEditorPanel.class.getClassLoader(), "ch/dunes/gui/workflow/editor/Editor");

    public static final String DESCRIPTION_TEXT_AREA_NAME = "taDescription";

    private JPanel generalPanel;
    /**
     * Passed to the version history dialog to decide whether it offers to revert; the dialog is
     * always built with revert supported.
     */
    private boolean isRevertEnabled = true;
    private JTabbedPane tabbedPane;
    private JToolBar toolBar;

    /**
     * Panel and label built by createUneditablePanel; the label text is replaced on each
     * setCurrentWorkflow, either with a localized notice or with null.
     */
    private JPanel uneditableInspectorPanel;
    private JLabel uneditableInspectorLabel;
    private String uneditableText;

    /**
     * Mirrors the last value given to setEditable, which pushes it to every child view and the
     * item editor.
     */
    private boolean editable = true;

    private Workflow currentWorkflow;
    /**
     * Optional item editor; every use checks it for null, then saves it, refreshes it, locks it or
     * lets it fill a popup menu.
     */
    private EditorItem currentEditor;

    private VCOTextComponent tfName;
    private JTextField tfId;
    private VCOTextComponent taDescription;
    private ImageResourcePickerField inventoryIconPicker;
    private FunctionParameterView inParamView, outParamView;
    private AttributesView attributeView;
    private ContentApprovalField caField;
    private VersionField vfVersion;

    private WorkflowEditorPanelDelegate delegate;

    private PresentationView presentationView;
    private ParameterReferenceView parameterReferenceView;
    private OperationsPanel operationsPanel;
    private JComboBox cbRestartMode;
    private JComboBox cbResumeFromFailedMode;
    private WorkflowDesigner workflowDesigner;
    /**
     * Holds ValidationListener registrations; fireValidationStarted and fireValidationEnded call
     * every listener registered here.
     */
    private final EventListenerList listeners = new EventListenerList();

    /**
     * Turns the selected input parameters into attributes of the same name, type and description,
     * then removes them from the input table.
     */
    protected Action action_moveInParameterToAttribute = new AbstractAction(_localizator.getResourceString("MOVE_IN_PARAMETER_TO_ATTRIBUTE"), UIUtils
            .getIconImage(this, "/ch/dunes/gui/graphics/buttons/addAttribute_16x16.png")) {

        private static final long serialVersionUID = 1L;

        @Override
        public void actionPerformed(ActionEvent e) {
            // Null when nothing is selected, in which case the action does nothing.
            ScriptModuleParameter[] p = inParamView.getSelectedParameters();
            Vector<Attribute> toAdd = new Vector<Attribute>();
            if (p != null) {
                for (ScriptModuleParameter parameter : p) {
                    toAdd.add(createAttribute(parameter));
                }
                // Both tables end editing before any rows change, so a value still being typed in
                // a cell is committed and not applied to a row that is about to move.
                inParamView.endEdition();
                attributeView.endEdition();
                inParamView.deleteSelectedParameter();
                // The index is read after deletion so that the same row position can be reselected
                // once the attribute view has changed.
                int selected = inParamView.getSelectedIndex();
                attributeView.addAttributes(toAdd);
                inParamView.setSelectedIndex(selected, false);
            }
        }
    };

    /**
     * Builds an attribute from a parameter and gives it the default value that a mini editor for
     * the parameter's type produces from a null input. If no editor can be created or the editor
     * throws, the trace is printed and the attribute is returned with name, type and description
     * only.
     */
    private Attribute createAttribute(ScriptModuleParameter parameter) {
        Attribute att = new Attribute(parameter.getName(), parameter.getType());
        att.setDescription(parameter.getDescription());
        try {
            Editor editor = EditorFactory.getSharedFactory().createEditorForType(parameter.getType(), EditorFactory.EditorSize.MINI);
            editor.setEditorValue(null);
            att.setValue(editor.getEditorValue());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return att;
    }

    /**
     * Same steps as the input-to-attribute move, applied to the output parameter table.
     */
    protected Action action_moveOutParameterToAttribute = new AbstractAction(
            _localizator.getResourceString("MOVE_OUT_PARAMETER_TO_ATTRIBUTE"),
            UIUtils.getIconImage(this, "/ch/dunes/gui/graphics/buttons/addAttribute_16x16.png")) {
        private static final long serialVersionUID = 1L;

        @Override
        public void actionPerformed(ActionEvent e) {
            ScriptModuleParameter[] p = outParamView.getSelectedParameters();
            Vector<Attribute> toAdd = new Vector<Attribute>();
            if (p != null) {
                for (ScriptModuleParameter parameter : p) {
                    toAdd.add(createAttribute(parameter));
                }
                outParamView.endEdition();
                attributeView.endEdition();
                outParamView.deleteSelectedParameter();
                int selected = outParamView.getSelectedIndex();
                attributeView.addAttributes(toAdd);
                outParamView.setSelectedIndex(selected, false);
            }
        }
    };

    /**
     * Turns the selected attributes into input parameters, copying name, type and description, and
     * deletes them from the attribute list.
     */
    protected Action action_moveAttributeToInParameter = new AbstractAction(_localizator.getResourceString("MOVE_ATTRIBUTE_TO_IN_PARAMETER"),
            UIUtils.getIconImage(this, "/ch/dunes/gui/graphics/buttons/addInput_16x16.png")) {

        private static final long serialVersionUID = 1L;

        @Override
        public void actionPerformed(ActionEvent e) {
            Attribute[] atts = attributeView.getSelectedAttributes();
            Vector<ScriptModuleParameter> toAdd = new Vector<ScriptModuleParameter>();
            if (atts != null) {
                // Every new parameter in this batch gets the input row count from before the add
                // as its position; for example, three rows and two moved attributes give position
                // 3 to both.
                int pos = inParamView.getRowCount();
                for (Attribute att : atts) {

                    ScriptModuleParameter p = new ScriptModuleParameter(pos, att.getName(), att.getType());
                    p.setDescription(att.getDescription());
                    toAdd.add(p);
                }
                attributeView.endEdition();
                inParamView.endEdition();
                attributeView.deleteSelectedAttribute();
                inParamView.addScriptModuleParameter(toAdd);
            }
        }
    };
    /**
     * Same steps as the attribute-to-input move, but the new parameters go to the output table and
     * take its row count as position.
     */
    protected Action action_moveAttributeToOutParameter = new AbstractAction(_localizator.getResourceString("MOVE_ATTRIBUTE_TO_OUT_PARAMETER"),
            UIUtils.getIconImage(this, "/ch/dunes/gui/graphics/buttons/addOutput_16x16.png")) {

        private static final long serialVersionUID = 1L;

        @Override
        public void actionPerformed(ActionEvent e) {
            Attribute[] atts = attributeView.getSelectedAttributes();
            Vector<ScriptModuleParameter> toAdd = new Vector<ScriptModuleParameter>();
            if (atts != null) {
                int pos = outParamView.getRowCount();
                for (Attribute att : atts) {

                    ScriptModuleParameter p = new ScriptModuleParameter(pos, att.getName(), att.getType());
                    p.setDescription(att.getDescription());
                    toAdd.add(p);
                }
                attributeView.endEdition();
                outParamView.endEdition();
                attributeView.deleteSelectedAttribute();
                outParamView.addScriptModuleParameter(toAdd);
            }
        }
    };
    /**
     * Jumps from the input table to the presentation tab and selects the first selected parameter
     * there; any other selected parameters are ignored.
     */
    protected Action action_showInPresentation = new AbstractAction(_localizator.getResourceString("SHOW_IN_PRESENTATION"), UIUtils.getIconImage(this,
            "/ch/dunes/gui/graphics/buttons/show_16x16.png")) {

        private static final long serialVersionUID = 1L;

        @Override
        public void actionPerformed(ActionEvent e) {
            ScriptModuleParameter[] p = inParamView.getSelectedParameters();
            if (p != null) {
                ScriptModuleParameter toSelect = p[0];
                presentationView.endEdition();
                presentationView.selectParameterNamed(toSelect.getName());
                // Index 4 is the presentation tab, because this action is only added to the input
                // view when that tab was created right after the four fixed tabs.
                tabbedPane.setSelectedIndex(4);
            }
        }
    };

    /**
     * With no arguments both optional tabs are shown.
     */
    public WorkflowEditorPanel() {
        this(TAB_PRESENTATION, TAB_REFERENCES);
    }

    public WorkflowEditorPanel(String... showTabs) {
        super(new BorderLayout());
        initialize(showTabs);
    }

    /**
     * Builds the tabs in a fixed order: general, inputs, outputs and schema always, then
     * presentation and references only when their keys are in showTabs. Index-based code such as
     * selectViewer and getSelectedTab depends on this order. The general tab has to be built
     * first, because it creates the attribute view that later listeners and actions use.
     */
    private void initialize(String[] showTabs) {
        setBackground(VCONimbusStyle.MAIN_TAB_PANEL_BACKGROUND);

        tabbedPane = VSOUIUtils.getTabbedPane();
        tabbedPane.setFocusable(false);

        tabbedPane.setOpaque(false);

        addTabComponent(_localizator.getResourceString("WORKFLOW_GENERAL_TAB"), createGeneralTab());

        // The input view needs this flag so that it only adds the show-in-presentation action when
        // the presentation tab exists.
        boolean hasPresentationView = Arrays.asList(showTabs).contains(TAB_PRESENTATION);
        addTabComponent(_localizator.getResourceString("WORKFLOW_INPUT_TAB"), createParameterView(hasPresentationView));
        addTabComponent(_localizator.getResourceString("WORKFLOW_OUTPUT_TAB"), createOutParameterView());
        addTabComponent(_localizator.getResourceString("SCHEMA_TAB"), createWorkflowDisplay());
        if (hasPresentationView) {
            addTabComponent(_localizator.getResourceString("PRESENTATION_TAB"), createPresentationView());
        }
        boolean hasReferencesView = Arrays.asList(showTabs).contains(TAB_REFERENCES);
        if (hasReferencesView) {
            addTabComponent(_localizator.getResourceString("PARAMETER_DATAFLOW_TAB"), createParameterReferenceView());
        }

        // On every tab switch, pending edits in all tables are committed, custom types are
        // recollected and the item editor is saved and refreshed. This is so the newly shown tab
        // sees the current state.
        tabbedPane.addChangeListener(new ChangeListener() {

            @Override
            public void stateChanged(ChangeEvent e) {
                attributeView.endEdition();
                if (presentationView != null) {
                    presentationView.endEdition();
                }
                inParamView.endEdition();
                outParamView.endEdition();
                reloadCustomTypes();
                if (currentEditor != null) {
                    currentEditor.saveObject();
                    currentEditor.updateField();
                }
                workflowDesigner.closeMessageBar();
            }
        });
        setOpaque(false);
        add(tabbedPane);

        // Built after the tabs; it only prepares the panel and its label and does not add them to
        // this container.
        createUneditablePanel();

    }

    /**
     * Wraps the schema designer, which is given this panel so it can call back, for example on
     * figure double clicks.
     */
    private JPanel createWorkflowDisplay() {
        JPanel panel = new JPanel(new BorderLayout());
        workflowDesigner = new WorkflowDesigner(this);
        panel.add(workflowDesigner, BorderLayout.CENTER);
        return panel;
    }

    private void createUneditablePanel() {
        uneditableInspectorPanel = new JPanel(new BorderLayout());
        uneditableInspectorPanel.setOpaque(true);
        uneditableInspectorPanel.setBackground(UIUtils.dunesControlBackground);

        uneditableInspectorLabel = new JLabel("");
        uneditableInspectorLabel.setHorizontalAlignment(SwingConstants.CENTER);
        uneditableInspectorLabel.setFont(UIUtils.getTitleTextFont());
        // The label colour is the control background darkened by 0.2 brightness, so the notice
        // text stays faint against that background.
        uneditableInspectorLabel.setForeground(ColorHelper.colorAddingBrightness(UIUtils.dunesControlBackground, -0.2f));
        uneditableInspectorPanel.add(uneditableInspectorLabel);
    }

    /**
     * Keeps the text and shows it in the uneditable panel's label; null clears the label.
     */
    private void setObfuscatedText(String value) {
        uneditableText = value;
        uneditableInspectorLabel.setText(uneditableText);

    }

    /**
     * Replaces the default tab title with a custom inspector title component, placed at the index
     * the tab was just added at, which is always the last index.
     */
    public final void addTabComponent(String value, JComponent cmp) {
        tabbedPane.add(value, cmp);
        tabbedPane.setTabComponentAt(tabbedPane.getTabCount() - 1, UIUtils.createInspectorTabTitle(value));
    }

    /**
     * Remove the tab containing the given component.
     * 
     */
    public void removeTabComponent(JComponent cmp) {
        // The index-based mapping in selectViewer and getSelectedTab assumes the build order, so
        // removing a tab before others shifts what those indices point to.
        tabbedPane.remove(cmp);
    }

    /*
     * TAB "GENERAL"
     */

    private JComponent createGeneralTab() {
        // Puts the editable property grid on top and the attribute list below it in one frame
        // container.
        generalPanel = UIUtils.createInspectorTabPanel();

        // editing

        FramePanelContainerBuilder builder = new FramePanelContainerBuilder();

        tfName = UIUtils.createTextComponent();

        tfId = UIUtils.createTextField();
        // The id is shown read-only and without a border, so it reads as a label that can still be
        // selected and copied.
        tfId.setEditable(false);
        tfId.setBorder(null);

        vfVersion = new VersionField(this);

        inventoryIconPicker = new ImageResourcePickerField(UIUtils.getParentWindow(generalPanel));

        caField = new ContentApprovalField();

        operationsPanel = new OperationsPanel(SwingConstants.HORIZONTAL);
        operationsPanel.setEditable(false);
        operationsPanel.setShowHeader(false);

        // The combo index is the stored value: restart mode 0 is do-not-restart and 1 is restart;
        // resume mode 0 is default, 1 enabled and 2 disabled. setCurrentWorkflow and saveEdition
        // use the index directly.
        cbRestartMode = UIUtils.createComboBox(getPossibleRestartModes());
        cbResumeFromFailedMode = UIUtils.createComboBox(getPossibleResumeFromFailedModes());

        taDescription = UIUtils.createTextAreaComponent();
        taDescription.setName(DESCRIPTION_TEXT_AREA_NAME);

        taDescription.setPreferredSize(VCONimbusMetrics.PREFERRED_DESCRIPTION_SIZE);

        VCOPropertyView propertiesPanel = new VCOPropertyView();

        // Labels and controls are paired by position, nine of each, so adding a property means
        // inserting into both arrays at the same index.
        String[] names = new String[] { _localizator.getResourceString("NAME_FIELD"), _localizator.getResourceString("ID_FIELD"),
                _localizator.getResourceString("VERSION_FIELD"), _localizator.getResourceString("WORKFLOW_INVENTORY_ICON"),
                _localizator.getResourceString("OWNER_FIELD"), _localizator.getResourceString("ALLOWED_OPERATIONS_FIELD"),
                _localizator.getResourceString("WORKFLOW_RESTART_MODE_FIELD"), _localizator.getResourceString("WORKFLOW_RESUME_FROM_FAILED_MODE_FIELD"),
                _localizator.getResourceString("DESCRIPTION") };
        JComponent[] controlls = new JComponent[] { tfName, tfId, vfVersion, inventoryIconPicker, caField, operationsPanel, cbRestartMode,
                cbResumeFromFailedMode, taDescription };
        propertiesPanel.setProperties(names, controlls);

        builder.setTopComponent(propertiesPanel);

        // viewing
        builder.setBottomComponent(createAttributeView());

        generalPanel.add(builder.getComponent());

        // Any change to the name text, including clearing it, reruns updateValidation so that
        // listeners learn at once when the name goes blank.
        tfName.getWrappedComponent().getDocument().addDocumentListener(new DocumentListener() {

            @Override
            public void removeUpdate(DocumentEvent e) {
                WorkflowEditorPanel.this.updateValidation();
            }

            @Override
            public void insertUpdate(DocumentEvent e) {
                WorkflowEditorPanel.this.updateValidation();
            }

            @Override
            public void changedUpdate(DocumentEvent e) {
                WorkflowEditorPanel.this.updateValidation();
            }
        });

        return generalPanel;
    }

    /**
     * Creates the input parameter table with the default name prefix and the actions that move
     * rows to attributes or show them in the presentation tab.
     */
    private JComponent createParameterView(final boolean hasPresentation) {
        JPanel panel = UIUtils.createInspectorTabPanel();

        inParamView = new FunctionParameterView(false, true);
        inParamView.setBaseParameterName("arg_in_");
        inParamView.setDelegate(this);
        inParamView.addAction(action_moveInParameterToAttribute, true);
        action_moveInParameterToAttribute.setEnabled(false);
        // Move-to-attribute is enabled only for a selection in an editable table;
        // show-in-presentation only needs a selection, because it does not change the workflow.
        inParamView.getTable().getSelectionModel().addListSelectionListener(new ListSelectionListener() {

            @Override
            public void valueChanged(ListSelectionEvent e) {
                if (inParamView.getSelectedParameters() != null) {
                    action_showInPresentation.setEnabled(true);
                    if (inParamView.isEditable()) {
                        action_moveInParameterToAttribute.setEnabled(true);
                    }
                } else {
                    action_showInPresentation.setEnabled(false);
                    action_moveInParameterToAttribute.setEnabled(false);
                }

            }
        });
        if (hasPresentation) {
            action_showInPresentation.setEnabled(false);
            inParamView.addAction(action_showInPresentation, true);
        }

        panel.add(inParamView);

        JLabel label = new JLabel(_localizator.getResourceString("PARAMETERS"));
        label.setFont(VCOFonts.SUBTITLE);
        label.setForeground(VCOColors.FIELDLABEL);

        panel.add(label, BorderLayout.NORTH);
        label.setBorder(new EmptyBorder(2, 8, 2, 8));

        return panel;
    }

    /**
     * Creates the output parameter table; it has only the move-to-attribute action, because
     * outputs have no presentation entry.
     */
    private JComponent createOutParameterView() {
        JPanel panel = UIUtils.createInspectorTabPanel();

        outParamView = new FunctionParameterView(false, false);
        outParamView.setBaseParameterName("arg_out_");
        outParamView.setDelegate(this);
        action_moveOutParameterToAttribute.setEnabled(false);
        outParamView.addAction(action_moveOutParameterToAttribute, true);
        outParamView.getTable().getSelectionModel().addListSelectionListener(new ListSelectionListener() {

            @Override
            public void valueChanged(ListSelectionEvent e) {
                // Enabled only while rows are selected and the table is editable, matching the
                // rule for the input table.
                if (outParamView.getSelectedParameters() != null && outParamView.isEditable()) {
                    action_moveOutParameterToAttribute.setEnabled(true);
                } else {
                    action_moveOutParameterToAttribute.setEnabled(false);
                }

            }
        });

        panel.add(outParamView);

        JLabel label = new JLabel(_localizator.getResourceString("PARAMETERS"));
        label.setFont(VCOFonts.SUBTITLE);
        label.setForeground(VCOColors.FIELDLABEL);

        panel.add(label, BorderLayout.NORTH);
        label.setBorder(new EmptyBorder(2, 8, 2, 8));
        return panel;
    }

    /**
     * Creates the attribute list shown in the lower half of the general tab; this panel is both
     * its data delegate and its change listener.
     */
    private DynamicPanel createAttributeView() {
        DynamicPanel panel = new DynamicPanel();
        panel.setBackground(VCONimbusStyle.PANEL_BACKGROUND);
        panel.setTitle(_localizator.getResourceString("ATTRIBUTES"));

        attributeView = new AttributesView(true);

        attributeView.setDelegate(this);
        attributeView.addAttributesViewListener(this);
        attributeView.addAction(action_moveAttributeToInParameter, false);
        attributeView.addAction(action_moveAttributeToOutParameter, false);

        panel.add(attributeView);

        return panel;
    }

    private JPanel createPresentationView() {
        JPanel panel = UIUtils.createInspectorTabPanel();
        presentationView = new PresentationView(this);
        panel.add(presentationView);
        return panel;
    }

    private JPanel createParameterReferenceView() {
        JPanel panel = UIUtils.createInspectorTabPanel();
        parameterReferenceView = new ParameterReferenceView();
        parameterReferenceView.setDelegate(this);
        panel.add(parameterReferenceView);
        return panel;
    }

    public boolean isEditable() {
        return editable;
    }

    /**
     * Pushes the flag to every child view and field. The optional presentation and reference views
     * are null-checked because they exist only when their tabs were requested.
     */
    public void setEditable(boolean ed) {
        this.editable = ed;
        inParamView.setEditable(editable);
        outParamView.setEditable(editable);
        attributeView.setEditable(editable);
        workflowDesigner.setEditable(editable);
        if (presentationView != null) {
            presentationView.setEditable(editable);
        }
        if (parameterReferenceView != null) {
            parameterReferenceView.setEditable(editable);
        }
        vfVersion.setEnabled(editable);
        inventoryIconPicker.setEnabled(ed);

        UIUtils.setComponentState(tfName, editable);
        UIUtils.setComponentState(cbRestartMode, editable);
        UIUtils.setComponentState(cbResumeFromFailedMode, editable);
        UIUtils.setComponentState(taDescription, editable);

        // The item editor is also refreshed so that its fields redraw in the new state.
        if (currentEditor != null) {
            currentEditor.setEditable(editable);
            currentEditor.updateField();
        }
    }

    public Workflow getCurrentWorkflow() {
        return currentWorkflow;
    }

    /**
     * Replaces null parameter or attribute lists with empty vectors, so the views and the delegate
     * getters never hand back a null list for a loaded workflow.
     */
    private void initWorkflow() {
        if (currentWorkflow != null) {
            if (currentWorkflow.getParameters() == null) {
                currentWorkflow.setParameters(new Vector<ScriptModuleParameter>());
            }
            if (currentWorkflow.getAttributes() == null) {
                currentWorkflow.setAttributes(new Vector<Attribute>());
            }
        }
    }

    /**
     * Set the current workflow. When null, the views are not reloaded.
     * 
     */
    public void setCurrentWorkflow(Workflow currentWorkflow) {
        // The field is set before the null check, so passing null clears the current workflow
        // while the views keep showing the previous one.
        this.currentWorkflow = currentWorkflow;
        if (currentWorkflow == null) {
            return;
        }

        initWorkflow();
        currentWorkflow.getWorkflowItems();

        // The views pull their rows through getParameters and getAttributes, so initWorkflow must
        // run first to guarantee those lists exist.
        inParamView.reloadAll();
        action_showInPresentation.setEnabled(false);
        outParamView.reloadAll();
        attributeView.reloadAll();
        // The presentation is aligned with the input list before it is shown, so every input has a
        // presentation entry and removed inputs are dropped.
        currentWorkflow.getPresentation().synchronizeWithParameterList(currentWorkflow.getParameters());
        if (presentationView != null) {
            presentationView.setPresentation(currentWorkflow.getPresentation(), getOgnlParameters(currentWorkflow));
        }
        reloadCustomTypes();
        tfName.setText(currentWorkflow.getName());
        tfId.setText(currentWorkflow.getId());

        setUpVersionField(currentWorkflow);

        // Icon setup failures, such as a factory lookup throwing, are printed and leave the picker
        // as it was; loading the rest of the workflow continues.
        try {
            IVSOFactoryClient factory = (IVSOFactoryClient) currentWorkflow.getFactory();
            inventoryIconPicker.setFactory(factory);
            inventoryIconPicker.setResourceElement(factory.getResourceElementForId(currentWorkflow.getIconId()));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Chooses the uneditable notice: the localized disabled message when OperationsUtilities
        // flags the workflow, otherwise no text.
        if (OperationsUtilities.isObfuscated(currentWorkflow)) {
            setObfuscatedText(_localizator.getResourceString("DISABLED_OBFUSCATED"));
        } else {
            setObfuscatedText(null);
        }

        caField.setContentApproval((IVSOFactoryClient) currentWorkflow.getFactory(), this);
        workflowDesigner.setCurrentWorkflow(currentWorkflow);

        taDescription.setText(currentWorkflow.getDescription());
        if (parameterReferenceView != null) {
            parameterReferenceView.setWorkflow(currentWorkflow);
        }
        operationsPanel.setAllowedOperations(currentWorkflow.getAllowedOperations());
        cbRestartMode.setSelectedIndex(currentWorkflow.getRestartMode());
        cbResumeFromFailedMode.setSelectedIndex(currentWorkflow.getResumeFromFailedMode());

    }

    /**
     * Always sets the factory and version; the history and element are only replaced when the
     * workflow has a history, so a workflow without one leaves the previous history in the field.
     */
    private void setUpVersionField(final Workflow currentWorkflow) {
        vfVersion.setFactory((IVSOFactoryClient) currentWorkflow.getFactory());
        if (currentWorkflow.getVersionHistory() != null) {
            vfVersion.setVersionHistory(currentWorkflow.getVersionHistory());
            vfVersion.setElement(currentWorkflow);
        }

        vfVersion.setVersion(currentWorkflow.getVersion(), VersionableHelper.isLocallyModified(currentWorkflow));
    }

    /**
     * Collects the custom types from the current workflow once for each of the three views, so all
     * of them offer the same set after a rename or type change.
     */
    private void reloadCustomTypes() {
        inParamView.setCustomTypes(WorkflowVariablesHelper.collectCustomTypes(currentWorkflow));
        outParamView.setCustomTypes(WorkflowVariablesHelper.collectCustomTypes(currentWorkflow));
        attributeView.setCustomTypes(WorkflowVariablesHelper.collectCustomTypes(currentWorkflow));
    }

    @Override
    public IContentApproval getContentApproval(ContentApprovalField field) {
        return currentWorkflow.getWorkflowContent();
    }

    /**
     * Registers a second tab listener, which starts a list panel when its tab is selected; callers
     * must call this themselves, because the constructor does not.
     */
    public void addTabListener() {
        getTabComponent().getModel().addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent e) {
                reloadTab();
            }
        });
    }

    /**
     * Looks at the selected tab and, when it has children, at its first child; only a
     * GenericListPanel found there is started, and other tabs are left alone.
     */
    public void reloadTab() {
        JComponent cmp = (JComponent) getTabComponent().getSelectedComponent();
        if (cmp.getComponentCount() > 0) {
            cmp = (JComponent) cmp.getComponent(0);
        }
        if (cmp instanceof GenericListPanel) {
            ((GenericListPanel) cmp).startup();
        }
    }

    /**
     * Completely regenerate each list.
     * 
     */
    public void refreshTables() {
        // Runs the same reload sequence as setCurrentWorkflow for the tables and presentation,
        // then refreshes references; it assumes a workflow is already set.
        initWorkflow();
        inParamView.reloadAll();
        outParamView.reloadAll();
        attributeView.reloadAll();
        currentWorkflow.getPresentation().synchronizeWithParameterList(currentWorkflow.getParameters());
        if (presentationView != null) {
            presentationView.setPresentation(currentWorkflow.getPresentation(), getOgnlParameters(currentWorkflow));
        }
        refreshParameterReferences();
    }

    /**
     * Must be called whenever something changed in reference to parameter bindings
     * 
     */
    public void refreshParameterReferences() {
        // Does nothing when the references tab was not requested.
        if (parameterReferenceView != null) {
            parameterReferenceView.reloadTree();
        }
    }

    /**
     * Rebuilds the name-to-parameter map before reloading the structure, so presentation
     * expressions resolve against the current inputs and attributes.
     */
    private void refreshPresentationView() {
        if (presentationView != null) {
            presentationView.setOgnlMap(getOgnlParameters(getCurrentWorkflow()));
            presentationView.reloadStructure();
        }
    }

    /*
     * ActionListener
     */

    @Override
    public void actionPerformed(ActionEvent e) {
        // The only command handled is the version field's history request; other commands are
        // ignored.
        String action = e.getActionCommand();
        if (action.equals("cmd.showVersionHistory")) {
            showVersionHistory();
        }
    }

    /**
     * Adds one toolbar button per plugin. The toolbar is created and placed at the top of the
     * panel the first time a plugin is added, so panels without plugins have no toolbar.
     */
    public void addToolbarItem(final EditorPlugin plugin) {
        JButton button = new JButton(plugin.getTitle());

        button.setIcon(plugin.getIcon());
        button.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                plugin.execute(WorkflowEditorPanel.this);
            }
        });
        if (toolBar == null) {
            toolBar = new JToolBar();
            add(toolBar, BorderLayout.NORTH);
        }
        toolBar.add(button);
    }

    /**
     * Copies every pending edit into the current workflow. Tables commit their open cell edits
     * first, then the presentation, item editor and designer save, then the general fields are
     * read. The input tables must end editing before their data is read, or the last typed value
     * is lost.
     */
    public void saveEdition() throws InvalideWorkflowException {
        if (inParamView != null) {
            inParamView.endEdition();
        }
        if (outParamView != null) {
            outParamView.endEdition();
        }
        if (attributeView != null) {
            attributeView.endEdition();
        }
        if (presentationView != null) {
            presentationView.endEdition();
            currentWorkflow.setPresentation((ParameterPresentation) presentationView.getPresentation());
        }
        if (currentEditor != null) {
            currentEditor.saveObject();
        }
        workflowDesigner.saveObject();
        currentWorkflow.setVersion(vfVersion.getVersion());

        currentWorkflow.setName(tfName.getText());
        // With no icon chosen, the icon id is cleared to null.
        if (inventoryIconPicker.getResourceElement() != null) {
            currentWorkflow.setIconId(inventoryIconPicker.getResourceElement().getId());
        } else {
            currentWorkflow.setIconId(null);
        }

        currentWorkflow.setDescription(taDescription.getText());

        // Stores the combo indices as the mode values, following the mapping set up in
        // createGeneralTab.
        currentWorkflow.setRestartMode(cbRestartMode.getSelectedIndex());
        currentWorkflow.setResumeFromFailedMode(cbResumeFromFailedMode.getSelectedIndex());
    }

    /**
     * The designer is saved first so that the dialog validates the schema as currently drawn.
     */
    public void showWorkflowValidationDialog() {
        workflowDesigner.saveObject();
        Frame frame = UIUtils.getParentFrame(this);
        ValidationDialog vd = new ValidationDialog(frame, getCurrentWorkflow(), getWorkflowItemEditorCallback());
        vd.setVisible(true);
    }

    /**
     * Runs the standard rules against the saved schema and reports the result without opening a
     * dialog.
     */
    public boolean validateEdition() {
        workflowDesigner.saveObject();
        WorkflowValidator workflowValidator = new WorkflowValidator(getWorkflowItemEditorCallback(), getCurrentWorkflow(),
                new StandardValidationRuleFactory());
        workflowValidator.validate(true);
        return workflowValidator.isValid();
    }

    /*
     * FunctionParameterViewDelegate
     */
    @Override
    public void didAddParameter(FunctionParameterView view, ScriptModuleParameter parameter) {
        // Only inputs have presentation entries, so only an added input is added to the
        // presentation; references and item editors are refreshed for both tables.
        if (view == inParamView) {
            // adding workflow input
            currentWorkflow.getPresentation().addScriptModuleParameter(parameter);
            refreshPresentationView();
        }
        refreshParameterReferences();
        workflowDesigner.reloadEditors();
    }

    @Override
    public void didRemoveParameter(FunctionParameterView view, Collection<ScriptModuleParameter> parameters) {
        // Removed inputs also leave the presentation; for both tables, every binding that still
        // points at a removed parameter is deleted before the views reload.
        if (view == inParamView) {
            if (parameters != null) {
                Iterator<ScriptModuleParameter> iter = parameters.iterator();
                while (iter.hasNext()) {
                    ScriptModuleParameter p = iter.next();
                    currentWorkflow.getPresentation().removeScriptModuleParameter(p);
                }
                refreshPresentationView();
            }
        }
        if (parameters != null) {
            for (ScriptModuleParameter deletedParam : parameters) {
                WorkflowHelper.deleteParameterBindings(currentWorkflow, deletedParam);
            }
        }
        refreshParameterReferences();
        workflowDesigner.reloadEditors();
    }

    @Override
    public void didModifyParameter(FunctionParameterView view, ScriptModuleParameter newValue, ScriptModuleParameter oldValue,
            Map<String, String> compositeTypeChanges) {
        // Parameter and attribute changes all go through one routine, because both can be bound in
        // items and used in the presentation.
        recalculateVariableVindings(newValue, oldValue, compositeTypeChanges);
    }

    @Override
    public void didModifyAttribute(AttributesView view, Attribute newValue, Attribute oldValue, Map<String, String> compositeTypeChanges) {
        recalculateVariableVindings(newValue, oldValue, compositeTypeChanges);
    }

    public void didModifyParameter(ScriptModuleParameter newValue, ScriptModuleParameter oldValue, Map<String, String> compositeTypeChanges) {
        recalculateVariableVindings(newValue, oldValue, compositeTypeChanges);

    }

    public void didModifyAttribute(Attribute newValue, Attribute oldValue, Map<String, String> compositeTypeChanges) {
        recalculateVariableVindings(newValue, oldValue, compositeTypeChanges);

    }

    /**
     * Updates everything that depends on a renamed or retyped variable, in dependency order. The
     * presentation is told first, then bindings are rewritten using the old and new values plus
     * any composite type renames, then the item editor and reference tree reload. Last, the
     * presentation selection is cleared, its name map rebuilt and custom types recollected.
     */
    private void recalculateVariableVindings(IParameter newValue, IParameter oldValue, Map<String, String> compositeTypeChanges) {
        currentWorkflow.getPresentation().computeParameterChanged(newValue, oldValue);
        WorkflowHelper.changeParameterBindings(currentWorkflow, newValue, oldValue, compositeTypeChanges);
        workflowDesigner.getItemEditorHandler().reloadEditor();
        refreshParameterReferences();
        if (presentationView != null) {
            // Clearing the selection avoids keeping a selection tied to the old name after the map
            // is rebuilt.
            presentationView.selectParameterNamed(null);
            presentationView.setOgnlMap(getOgnlParameters(getCurrentWorkflow()));
            presentationView.reloadStructure();
        }
        reloadCustomTypes();
    }

    @Override
    public List<ScriptModuleParameter> getParameters(FunctionParameterView view) {
        // Loads the workflow content before returning its live lists, so edits made by the view go
        // straight into the workflow. It returns null when no workflow is set or the view is
        // neither table.
        if (currentWorkflow != null) {
            currentWorkflow.loadContent();
            if (view == inParamView) {
                return (List) currentWorkflow.getParameters();
            }
            if (view == outParamView) {
                return (List) currentWorkflow.getOutParameters();
            }
        }
        return null;
    }

    /*
     * AttributesViewDelegate
     */
    @Override
    public void didAddAttribute(AttributesView view, Attribute attrib) {
        // A new attribute can be used in presentation expressions, so the name map is rebuilt as
        // well as the references and item editors.
        refreshParameterReferences();
        refreshPresentationView();
        workflowDesigner.reloadEditors();
    }

    @Override
    public void didRemoveAttribute(AttributesView view, Attribute[] attrib) {
        // Bindings to each removed attribute are deleted before the views reload, so no item keeps
        // a binding to a variable that no longer exists.
        for (Attribute removed : attrib) {
            WorkflowHelper.deleteParameterBindings(currentWorkflow, removed);
        }
        refreshParameterReferences();
        refreshPresentationView();
        workflowDesigner.reloadEditors();
    }

    @Override
    public List<Attribute> getAttributes(AttributesView view) {
        // Returns the workflow's live attribute list, or null when no workflow is set.
        if (currentWorkflow != null) {
            return (List) currentWorkflow.getAttributes();
        }
        return null;
    }

    public void addPaletteGroup(IPaletteGroupController group) {
        workflowDesigner.addPaletteGroup(group);
    }

    public void setGeneralAccessoryPanel(JPanel panel) {
        // The accessory panel goes below the property frame in the general tab.
        generalPanel.add(panel, BorderLayout.SOUTH);
    }

    public WorkflowEditorPanelDelegate getDelegate() {
        return delegate;
    }

    public void setDelegate(WorkflowEditorPanelDelegate delegate) {
        this.delegate = delegate;
    }

    /**
     * Asks the delegate to select a linked object, such as a ScriptModule or a workflow. Returns true if selection succeeded.
     * 
     */
    public boolean askDelegateToSelectObject(Object obj) {
        // Returns false when there is no delegate or when the delegate throws a RuntimeException,
        // which is printed instead of passed on.
        boolean ret = false;
        if (delegate != null) {
            try {
                ret = delegate.selectLinkedObject(this, obj);
            } catch (RuntimeException e) {
                e.printStackTrace();
                ret = false;
            }
        }
        return ret;
    }

    /**
     * Opens the object behind a double-clicked figure. A workflow link opens its linked workflow,
     * and a task opens its launched workflow when one is set or otherwise its action. Other figure
     * types and objects that cannot be found are ignored.
     */
    public void doubleClickOnFigure(Figure figure) {
        if (figure instanceof WorkflowLinkFigure) {
            WorkflowLinkFigure wlf = (WorkflowLinkFigure) figure;
            WorkflowItemLink link = (WorkflowItemLink) wlf.getWorkflowItem();
            Workflow wf = link.getLinkedWorkflow();
            if (wf != null) {
                askDelegateToSelectObject(wf);
            }
        } else if (figure instanceof TaskFigure) {
            TaskFigure tf = (TaskFigure) figure;
            WorkflowItemTask task = (WorkflowItemTask) tf.getWorkflowItem();
            if (task.getLaunchedWorkflowId() != null) {
                Workflow wf = fetchWorkflowWithId(task.getLaunchedWorkflowId());
                if (wf != null) {
                    askDelegateToSelectObject(wf);
                }
            } else if (task.getScriptModuleName() != null) {
                String fullName = task.getScriptModuleName();
                String actionName = fullName;
                String moduleName = null;
                // Splits the action reference at the first slash: "mod.a/act" gives module "mod.a"
                // and action "act". Without a slash the module is null and the whole text is the
                // action name.
                int index = fullName.indexOf('/');
                if (index != -1) {
                    actionName = fullName.substring(index + 1);
                    moduleName = fullName.substring(0, index);
                }
                ScriptModule sm = fetchScriptModule(moduleName, actionName);
                if (sm != null) {
                    askDelegateToSelectObject(sm);
                }
            }
        }
    }

    /**
     * Any lookup failure is printed and turned into null, which doDoubleClick treats as nothing to
     * open.
     */
    private Workflow fetchWorkflowWithId(String id) {
        try {
            VSOFactoryClient factory = ((VSOFactoryClient) currentWorkflow.getFactory());
            return factory.getWorkflowForId(id);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private ScriptModule fetchScriptModule(String moduleName, String actionName) {
        try {
            VSOFactoryClient factory = ((VSOFactoryClient) currentWorkflow.getFactory());
            return factory.getScriptModule(moduleName, actionName);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public IVSOFactoryClient getFactory(AttributesView view) {
        if (getCurrentWorkflow() != null) {
            return (IVSOFactoryClient) getCurrentWorkflow().getFactory();
        }
        return null;
    }

    /**
     * Maps each input and attribute name to its parameter for presentation expressions. Attributes
     * are added after inputs, so an attribute sharing an input's name replaces it in the map. A
     * null workflow gives an empty map.
     */
    protected Hashtable<String, ?> getOgnlParameters(Workflow workflow) {
        Hashtable<String, Object> result = new Hashtable<String, Object>();
        if (workflow != null) {
            // add inputs
            Collection<? extends IParameter> inParam = workflow.getParameters();
            if (inParam != null) {
                for (IParameter p : inParam) {
                    result.put(p.getName(), p);
                }
            }
            // add attributes
            Collection<? extends IParameter> attribs = workflow.getAttributes();
            if (attribs != null) {
                for (IParameter p : attribs) {
                    result.put(p.getName(), p);
                }
            }
        }
        return result;
    }

    /**
     * Shows the history in a modal dialog, creating an empty history first when the workflow has
     * none. A returned version string is handed to the delegate to revert; closing without a
     * choice returns null and nothing happens.
     */
    public void showVersionHistory() {
        VersionHistoryListPanel versionHistoryListPanel = new VersionHistoryListPanel();
        if (getCurrentWorkflow().getVersionHistory() == null) {
            getCurrentWorkflow().setVersionHistory(new VersionHistory(""));
        }
        versionHistoryListPanel.setElements(getCurrentWorkflow().getVersionHistory().getVersionHistoryItems());
        versionHistoryListPanel.setRevertSupported(true);
        versionHistoryListPanel.setRevertEnabled(this.isRevertEnabled);
        versionHistoryListPanel.setElement(getCurrentWorkflow());

        String versionToRevert = versionHistoryListPanel.showMeInDialog(UIUtils.getParentWindow(WorkflowEditorPanel.this));
        if (versionToRevert != null) {
            delegate.revertToElementVersion(versionToRevert);
        }

    }

    public void setRevertEnabled(boolean isRevertEnabled) {
        this.isRevertEnabled = isRevertEnabled;
    }

    public void selectViewer(String name) {
        // Selects a tab by name; any other name is read as a tab index, and text that is not a
        // number is ignored without error.
        if (name.equals("schema")) {
            // Tab indices follow the order tabs are added in initialize: 0 general, 1 inputs, 2
            // outputs, 3 schema, 4 presentation, 5 references. The optional presentation and
            // references tabs are selected by their component, since their indices can shift.
            tabbedPane.setSelectedIndex(3);
        } else if (name.equals("parameter-in")) {
            tabbedPane.setSelectedIndex(1);
        } else if (name.equals("parameter-out")) {
            tabbedPane.setSelectedIndex(2);
        } else if (name.equals("presentation")) {
            if (presentationView != null) {
                // The view's parent is the tab panel added in initialize, so selecting it picks
                // the right tab wherever it sits.
                tabbedPane.setSelectedComponent(presentationView.getParent());
            }
        } else if (name.equals("general")) {
            tabbedPane.setSelectedIndex(0);
        } else if (name.equals("references")) {
            if (parameterReferenceView != null) {
                tabbedPane.setSelectedComponent(parameterReferenceView.getParent());
            }
        } else {
            try {
                int result = Integer.parseInt(name);
                tabbedPane.setSelectedIndex(result);
            } catch (NumberFormatException e) {
            }
        }

    }

    public void setSelectedTab(String value) {
        selectViewer(value);
    }

    /**
     * Inverse of selectViewer. Indices 0 to 3 map to fixed names, while 4 and 5 only get names
     * when the matching optional view exists. Otherwise the index comes back as a decimal string
     * such as "4", which selectViewer parses back to the same tab.
     */
    public String getSelectedTab() {
        switch (tabbedPane.getSelectedIndex()) {
        case 0:
            return "general";
        case 1:
            return "parameter-in";
        case 2:
            return "parameter-out";
        case 3:
            return "schema";
        case 4:
            if (presentationView != null) {
                return "presentation";
            }
            break;
        case 5:
            if (parameterReferenceView != null) {
                return "references";
            }
            break;
        }

        return tabbedPane.getSelectedIndex() + "";
    }

    @Override
    public void navigateBinding(ParameterReferenceView view, WorkflowItem item, BindingElement element) {
        // Shows the schema, then opens the item's editor on the tab that holds the binding: "in"
        // if it is in the input bindings, "out" if it is in the output bindings, and "general"
        // otherwise.
        selectViewer("schema");
        String tabName = "general";
        if (item.getInBinding() != null && item.getInBinding().contains(element)) {
            tabName = "in";
        } else if (item.getOutBinding() != null && item.getOutBinding().contains(element)) {
            tabName = "out";
        }
        workflowDesigner.getItemEditorHandler().setSelectedItem(item.getName(), tabName);

    }

    @Override
    public void navigateParameter(ParameterReferenceView view, IParameter parameter) {
        // Inputs are checked before outputs; a parameter in neither list is treated as an
        // attribute and looked up by name on the general tab.
        if (getCurrentWorkflow().getParameters() != null && getCurrentWorkflow().getParameters().contains(parameter)) {
            selectViewer("parameter-in");
            inParamView.setSelectedParameterNamed(parameter.getName());

        } else if (getCurrentWorkflow().getOutParameters() != null && getCurrentWorkflow().getOutParameters().contains(parameter)) {
            selectViewer("parameter-out");
            outParamView.setSelectedParameterNamed(parameter.getName());

        } else {
            selectViewer("general");
            attributeView.setSelectedAttributeNamed(parameter.getName());
        }
    }

    @Override
    public void navigatePresentation(ParameterReferenceView view, IParameter parameter) {
        // Does nothing for a null parameter or when the presentation tab was not requested.
        if (parameter != null) {
            if (presentationView != null) {
                selectViewer("presentation");
                presentationView.selectParameterNamed(parameter.getName());
            }
        }

    }

    public JTabbedPane getTabComponent() {
        return tabbedPane;
    }

    @Override
    public boolean isAttributeNameValid(IParameter original, String newName) {
        // Attribute and parameter names go through the same workflow check, so one rule covers
        // both lists. Without a workflow every name is accepted.
        if (currentWorkflow != null) {
            return currentWorkflow.checkDuplicateParameterName(original, newName);
        }
        return true;
    }

    @Override
    public boolean isParameterNameValid(IParameter original, String newName) {
        if (currentWorkflow != null) {
            return currentWorkflow.checkDuplicateParameterName(original, newName);
        }
        return true;
    }

    @Override
    public IVSOFactoryClient getFactory(PresentationView view) {
        if (getCurrentWorkflow() != null) {
            return (IVSOFactoryClient) getCurrentWorkflow().getFactory();
        }
        return null;
    }

    /**
     * The order of these labels fixes the stored restart mode values: index 0 and index 1.
     */
    private Object[] getPossibleRestartModes() {
        return new String[] { _localizator.getResourceString("RESTART_MODE_DONOT_RESTART"), _localizator.getResourceString("RESTART_MODE_RESTART") };
    }

    /**
     * The order of these labels fixes the stored resume mode values 0, 1 and 2.
     */
    private Object[] getPossibleResumeFromFailedModes() {
        return new String[] { _localizator.getResourceString("RESUME_FROM_FAILED_MODE_DEFAUL"),
                _localizator.getResourceString("RESUME_FROM_FAILED_MODE_ENABLED"),
                _localizator.getResourceString("RESUME_FROM_FAILED_MODE_DISABLED") };
    }

    public VersionHistory getVersionHistory() {
        return vfVersion.getVersionHistory();
    }

    /**
     * The designer's item editor handler serves as the tool the validators use to reach item
     * editors.
     */
    public IWorkflowItemEditorTool getWorkflowItemEditorCallback() {
        return workflowDesigner.getItemEditorHandler();
    }

    @Override
    public boolean navigateConfigurationElement(AttributesView view, ConfigurationElement element, String key) {
        // Wraps the element with a context holding the key and asks the delegate to open it. It
        // returns true for any non-null element, whatever the delegate answers.
        if (element != null) {
            ViewerSelection selection = new ViewerSelection(null, "configuration", element, new ViewerControllerContext(
                    "key", key));
            askDelegateToSelectObject(selection);
            return true;
        }
        return false;
    }

    public void fillPopupMenu(JPopupMenu menu) {
        if (currentEditor != null) {
            currentEditor.fillPopupMenu(menu);
        }
    }

    public WorkflowDesigner getWorkflowDesigner() {
        return workflowDesigner;
    }

    public WorkflowItem getSelectedWorkflowItem() {
        return workflowDesigner.getSelectedItem();
    }

    /**
     * Reports validation of the general tab to listeners: a started event, then an ended event
     * with a list. The list has one problem for field "name" when the name is empty or whitespace
     * only, and is empty otherwise.
     */
    private void updateValidation() {
        fireValidationStarted();
        List<ParameterValidationProblem> problems = new ArrayList<ParameterValidationProblem>();

        if (StringUtils.isBlank(tfName.getText())) {
            String problem = _localizator.getResourceString("WORKFLOW_NAME_IS_EMPTY");
            problems.add(new ParameterValidationProblem(problem, problem, "name", ""));
        }
        fireValidationEnded(problems);
    }

    public void addValidationListener(ValidationListener listener) {
        listeners.add(ValidationListener.class, listener);
    }

    public void removeValidationListener(ValidationListener listener) {
        listeners.remove(ValidationListener.class, listener);
    }

    protected void fireValidationStarted() {
        // Each listener gets the started call before any receives the ended call, because
        // updateValidation fires them in that order.
        ValidationListener[] currentListeners = listeners.getListeners(ValidationListener.class);
        for (ValidationListener validationListener : currentListeners) {
            validationListener.validationStarted();
        }
    }

    protected void fireValidationEnded(List<ParameterValidationProblem> errors) {
        ValidationListener[] currentListeners = listeners.getListeners(ValidationListener.class);
        for (ValidationListener validationListener : currentListeners) {
            validationListener.validationEnded(errors);
        }
    }

    public void incrementVersion() {
        // The user name stays empty if the lookup fails; the version increment still runs.
        String username = "";
        IVSOFactoryClient factory = (IVSOFactoryClient) currentWorkflow.getFactory();
        try {
            username = factory.getVSOUser().getDisplayName();
        } catch (Exception e) {
            System.err.println("Error : " + e.getMessage());
            e.printStackTrace();
        }
        try {
            // Raises the micro part of the version, saves only the workflow through the factory
            // and then refreshes the version field. Any failure is printed and leaves the field
            // unchanged.
            VersionableHelper.incrementVersion(factory, currentWorkflow, "", username, VersionHistory.Part.Micro, false);
            factory.updateWorkflowOnly(currentWorkflow);
            setUpVersionField(currentWorkflow);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void setWorkflowToken(WorkflowToken token) {
        // The token and update methods pass execution state to the designer, which shows run
        // progress on the schema.
        workflowDesigner.setWorkflowToken(token);
    }

    public boolean update(WorkflowToken token) {
        return workflowDesigner.update(token);

    }

    public void updateSchema(String id, List<String> lastProcessedItems) {
        // Passes the id and the items processed last to the designer, which redraws the schema for
        // that execution.
        workflowDesigner.updateSchema(id, lastProcessedItems);
    }

    public void updateExecutionLogsPanel(String id) {
        workflowDesigner.updateExecutionLogsPanel(id);
    }
}
