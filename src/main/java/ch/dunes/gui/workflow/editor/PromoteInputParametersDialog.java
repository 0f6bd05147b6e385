/*
 * Builds a Swing dialog in which the user decides, for each input and/or output binding, whether
 * it is promoted to a workflow parameter, bound to a workflow attribute, or skipped, and under
 * which variable name and initial value. Each table is a PromoteInputParametersList whose cells
 * read and write one PromoteInputsModel. The model maps each binding element to a target
 * BindingVariable and to a MappingType, and keeps the workflow's existing variables by name. Edits
 * rebuild targets and write each non-skipped target name back into the element's export name. Each
 * row-selection change revalidates, and a list must receive its workflow before its elements.
 */
package ch.dunes.gui.workflow.editor;

import ch.dunes.gui.HyperTextArea;
import ch.dunes.gui.UIUtils;
import ch.dunes.gui.editor.ArrayEditor;
import ch.dunes.gui.editor.BaseEditor;
import ch.dunes.gui.editor.BooleanNullableEditor;
import ch.dunes.gui.editor.Editor;
import ch.dunes.gui.editor.EditorFactory;
import ch.dunes.gui.editor.FactoryEditor;
import ch.dunes.gui.editor.NumberNullableEditor;
import ch.dunes.gui.editor.PathNullableEditor;
import ch.dunes.gui.editor.RegexpNullableEditor;
import ch.dunes.gui.editor.SecureStringNullableEditor;
import ch.dunes.gui.editor.TextDialogEditor;
import ch.dunes.gui.graphics.VCONimbusBorders;
import ch.dunes.gui.graphics.VCONimbusStyle;
import ch.dunes.gui.workflow.editor.plugin.NameMatcherHelper;
import ch.dunes.model.Attribute;
import ch.dunes.model.IParameter;
import ch.dunes.model.client.IVSOFactoryClient;
import ch.dunes.model.dunes.ScriptModuleParameter;
import ch.dunes.model.type.ConvertorException;
import ch.dunes.model.type.TypeConverter;
import ch.dunes.model.type.UnsupportedTypeException;
import ch.dunes.model.workflow.BindingElement;
import ch.dunes.model.workflow.Workflow;
import ch.dunes.util.Localizator;
import ch.dunes.vso.gui.LoopCellRenderer;
import ch.dunes.vso.list.GenericListPanel;

import com.vmware.o11n.gui.dialogs.GenericDialog;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import javax.swing.AbstractButton;
import javax.swing.AbstractCellEditor;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTable;
import javax.swing.ListCellRenderer;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

import org.apache.commons.lang.StringUtils;

/**
 * Holds the binding collections given at construction and the lists built from them. inParameters
 * and outParameters stay null when their table is not built, and the result and validation methods
 * check for that.
 */
public class PromoteInputParametersDialog extends GenericDialog {

    /**
     * Tables with fewer rows than MAX_VISIBLE_RECORDS get a preferred height of HEADER_HEIGHT plus
     * 18 pixels for each row and for one extra row. Larger tables keep their default size.
     */
    private static final int MAX_VISIBLE_RECORDS = 10;
    private static final int HEADER_HEIGHT = 64;
    /**
     * Keys looked up in the _localizator bundle. The output list labels Parameter with the OUTPUT
     * keys and Attribute with the LOCAL_VARIABLE keys, and both lists share the skip keys.
     */
    private static final String MAPPING_TYPE_LOCAL_VARIABLE_TOOLTIP = "MAPPING_TYPE_LOCAL_VARIABLE_TOOLTIP";
    private static final String MAPPING_TYPE_OUTPUT_TOOLTIP = "MAPPING_TYPE_OUTPUT_TOOLTIP";
    private static final String MAPPING_TYPE_LOCAL_VARIABLE = "MAPPING_TYPE_LOCAL_VARIABLE";
    private static final String MAPPING_TYPE_OUTPUT = "MAPPING_TYPE_OUTPUT";
    private static final String MAPPING_TYPE_SKIP_TOOLTIP = "INPUT_MAPPING_TYPE_SKIP_TOOLTIP";
    private static final String MAPPING_TYPE_INPUT_TOOLTIP = "INPUT_MAPPING_TYPE_INPUT_TOOLTIP";
    private static final String MAPPING_TYPE_SKIP = "INPUT_MAPPING_TYPE_SKIP";
    private static final String MAPPING_TYPE_INPUT = "INPUT_MAPPING_TYPE_INPUT";
    private static final long serialVersionUID = -4261644428953780483L;
    private Collection<BindingElement> inBindings;
    private Collection<BindingElement> outBindings;
    private Workflow externalWorkflow;
    private PromoteInputParametersList inParameters;
    private boolean supportIteratorBinding;
    private PromoteInputParametersList outParameters;
    /**
     * Marker shown in the new column for rows whose target is not yet a workflow variable. It is
     * the add image passed through UIUtils.getImageFittingSize with a size of 10.
     */
    private static final ImageIcon newIconImage = new ImageIcon(
                UIUtils.getImageFittingSize(UIUtils.getIconImage(
                        PromoteInputParametersDialog.class, "/ch/dunes/gui/graphics/buttons/add.png")
                        .getImage(), 10));
    /**
     * Icons drawn beside names in the name combo. The attribute icon marks attribute variables,
     * and the input or output icon marks parameters, depending on the list and the variable's
     * origin.
     */
    private static final ImageIcon attributeIconImage = UIUtils.getIconImage(PromoteInputParametersDialog.class,
            "/ch/dunes/gui/graphics/buttons/addAttribute_16x16.png");
    private static final ImageIcon inputIconImage = UIUtils.getIconImage(PromoteInputParametersDialog.class,
            "/ch/dunes/gui/graphics/buttons/addInput_16x16.png");
    private static final ImageIcon outputIconImage = UIUtils.getIconImage(PromoteInputParametersDialog.class,
            "/ch/dunes/gui/graphics/buttons/addOutput_16x16.png");
    /**
     * Labels, titles and tooltips in this file are looked up here, except the validation message
     * built by PromoteInputsModel.validate.
     */
    protected static final Localizator _localizator =
        new Localizator(PromoteInputParametersDialog.class.getClassLoader(),
                "ch/dunes/vso/list/ListPanel");

    /**
     * Only stores the arguments. The tables are built later by createDialogArea, which reads these
     * fields.
     */
    public PromoteInputParametersDialog(Dialog dialog, Collection<BindingElement> inBindings, Collection<BindingElement> outBindings, Workflow workflow,
            boolean supportIteratorBinding) {
        super(dialog);
        this.inBindings = inBindings;
        this.outBindings = outBindings;
        this.externalWorkflow = workflow;
        this.supportIteratorBinding = supportIteratorBinding;
    }

    /**
     * Same as the Dialog-owned constructor, but for a Frame owner.
     */
    public PromoteInputParametersDialog(Frame frame, Collection<BindingElement> inBindings, Collection<BindingElement> outBindings, Workflow workflow,
            boolean supportIteratorBinding) {
        super(frame);
        this.inBindings = inBindings;
        this.outBindings = outBindings;
        this.externalWorkflow = workflow;
        this.supportIteratorBinding = supportIteratorBinding;
    }

    /**
     * Picks the constructor that matches the owner type. Any owner that is not a Frame is cast to
     * Dialog, so a non-Frame owner must be a Dialog.
     */
    public static PromoteInputParametersDialog create(Window win, Collection<BindingElement> inBindings,
            Collection<BindingElement> outBindings, Workflow worklfow, boolean supportIteratorBinding) {
        PromoteInputParametersDialog dialog;
        if (win instanceof Frame) {
            dialog = new PromoteInputParametersDialog((Frame)win, inBindings, outBindings, worklfow, supportIteratorBinding);
        } else {
            dialog = new PromoteInputParametersDialog((Dialog)win, inBindings, outBindings, worklfow, supportIteratorBinding);
        }
        return dialog;
    }

    /**
     * Sets the window title, header title and description, then builds the UI. updateValidation
     * sets the OK button state from the starting bindings, and the following
     * setHeaderStatusMessage(null) clears its message. An invalid starting name therefore disables
     * OK without showing a message until the next selection change.
     */
    protected void createUI() {
        setTitle(_localizator.getResourceString("PROMOTE_DIALOG_TITLE"));
        setDialogTitle(_localizator.getResourceString("PROMOTE_INPUT_PARAMETERS_DIALOG_TITLE"));
        setDescription(_localizator.getResourceString("PROMOTE_DIALOG_DESCRIPTION"));
        super.createUI();
        updateValidation();
        setHeaderStatusMessage(null);
    }

    /**
     * When both kinds of bindings exist, the input table fills the centre and the output table,
     * with its own header, sits below. With only outputs, the header texts switch to the output
     * wording. In every other case only the input table is built, including when both collections
     * are empty.
     */
    protected JComponent createDialogArea() {
        JPanel dialogArea = new JPanel(new BorderLayout());
        if (hasInputBindigs() && hasOutpuBindigs()) {
            dialogArea.add(createInputsTable(), BorderLayout.CENTER);
            dialogArea.add(createOutputsTableAndHeader(), BorderLayout.SOUTH);

            // Example: three input bindings give a preferred height of 64 + (3 + 1) * 18 = 136
            // pixels. Ten or more bindings leave the size unset.
            if (inBindings.size() < MAX_VISIBLE_RECORDS) {
                inParameters.setPreferredSize(new Dimension(0, HEADER_HEIGHT + (inBindings.size() + 1) * 18));
            }
            if (outBindings.size() < MAX_VISIBLE_RECORDS) {
                outParameters.setPreferredSize(new Dimension(0, HEADER_HEIGHT +(outBindings.size() + 1) * 18));
            }
        } else if (hasOutpuBindigs()) {
            // The dialog's own header is reused here because no input table is shown, so no second
            // header is needed.
            setDialogTitle(_localizator.getResourceString("PROMOTE_OUTPUT_PARAMETERS_DIALOG_TITLE"));
            setDescription(_localizator.getResourceString("PROMOTE_OUTPUT_PARAMETERS_DIALOG_DESCRIPTION"));
            dialogArea.add(createOutputsTable(), BorderLayout.CENTER);
        } else {
            dialogArea.add(createInputsTable(), BorderLayout.CENTER);
        }
        return dialogArea;
    }

    /**
     * True only for a non-null, non-empty collection. hasInputBindigs below follows the same rule.
     */
    private boolean hasOutpuBindigs() {
        return outBindings != null && outBindings.size() > 0;
    }

    private boolean hasInputBindigs() {
        return inBindings != null && inBindings.size() > 0;
    }

    /**
     * Builds a second header for the output table in the dialog's header text format. When both
     * tables are shown, the dialog header keeps the input texts, so the output section needs its
     * own.
     */
    private JPanel createOutputsTableAndHeader() {
        JPanel pnl = new JPanel(new BorderLayout());
        pnl.setBackground(VCONimbusStyle.PANEL_BACKGROUND);
        HyperTextArea header = createHeader();
        header.setText(String.format(super.defaultHeaderTextFormat,
                _localizator.getResourceString("PROMOTE_OUTPUT_PARAMETERS_DIALOG_TITLE"),
                _localizator.getResourceString("PROMOTE_OUTPUT_PARAMETERS_DIALOG_DESCRIPTION")));
        header.setBorder(VCONimbusBorders.TABLE_BORDER);
        pnl.add(header, BorderLayout.NORTH);
        pnl.add(createOutputsTable(), BorderLayout.SOUTH);
        return pnl;
    }

    /**
     * The factory client and the workflow are set before setElements because the model resolves
     * existing targets from the workflow when it receives the bindings. The workflow's factory is
     * cast to IVSOFactoryClient. The selection listener revalidates both tables on every row
     * selection change.
     */
    private JComponent createOutputsTable() {
        outParameters = new PromoteOutputParametersList(externalWorkflow);
        outParameters.setFactoryClient((IVSOFactoryClient)externalWorkflow.getFactory());
        outParameters.setExternalWorkflow(externalWorkflow);
        outParameters.setElements(outBindings);
        outParameters.addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                updateValidation();
            }
        });
        return outParameters;
    }

    /**
     * Passes supportIteratorBinding so that the loop column exists only when iterator binding is
     * allowed. InputBindingsFactory makes new targets input parameters, or attributes for
     * Attribute rows. The setup order matches the output table.
     */
    private JPanel createInputsTable() {
        inParameters = new PromoteInputParametersList(supportIteratorBinding, externalWorkflow, new InputBindingsFactory());
        inParameters.setFactoryClient((IVSOFactoryClient)externalWorkflow.getFactory());
        inParameters.setExternalWorkflow(externalWorkflow);
        inParameters.setElements(inBindings);
        inParameters.addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                updateValidation();
            }
        });
        return inParameters;
    }

    /**
     * Keeps the base buttons and only relabels the "ok" button as the promote action.
     * updateValidation later enables or disables this same button.
     */
    protected void createButtons() {
        super.createButtons();
        getButton("ok").setText(_localizator.getResourceString("PROMOTE_DIALOG_PROMOTE_BUTTON"));
    }

    /**
     * Input rows come first, then output rows, and each list's model drops its skipped rows. A row
     * with no recorded mapping returns null from the model and is kept, because only Skip excludes
     * a row.
     */
    private Collection<BindingElement> getFilteredElements() {
        ArrayList<BindingElement> result = new ArrayList<BindingElement>();
        if (inParameters != null) {
            Collection<BindingElement> elements = inParameters.getElements();
            for (BindingElement binding : elements) {
                if (inParameters.model.shouldIncludeBinding(binding)) {
                    result.add(binding);
                }
            }
        }
        if (outParameters != null) {
            Collection<BindingElement> elements = outParameters.getElements();
            for (BindingElement binding : elements) {
                if (outParameters.model.shouldIncludeBinding(binding)) {
                    result.add(binding);
                }
            }
        }
        return result;
    }
    /**
     * @return The bindings modified by the user
     */
    public Collection<BindingElement> getResultBindings() {
        // The returned elements already carry the chosen export names, since the models write them
        // into the elements while the user edits.
        return getFilteredElements();
    }

    /**
     * @return New variables created for the bindings that are not skipped
     */
    public Collection<BindingVariable> getResultVariables() {
        // Each model receives the combined filtered list. Rows that belong to the other table have
        // no target in this model and are passed over by the null check in getNewVariables, so
        // each new variable is contributed only by its own table.
        ArrayList<BindingVariable> result = new ArrayList<BindingVariable>();
        if (inParameters != null) {
            result.addAll(inParameters.model.getNewVariables(getFilteredElements()));
        }
        if (outParameters != null) {
            result.addAll(outParameters.model.getNewVariables(getFilteredElements()));
        }
        return result;
    }

    /**
     * Input errors take precedence: output validation runs only when the input model reports no
     * error. The header therefore shows at most one message, and OK is enabled only when every
     * table present validates. Example: an invalid new input name shows its message and disables
     * OK, and the outputs are not checked.
     */
    protected void updateValidation() {
        String validationMessage = null;
        if (inParameters != null) {
            validationMessage = inParameters.model.validate(getFilteredElements());
            setHeaderStatusMessage(validationMessage);
            getButton("ok").setEnabled(validationMessage == null);
        }
        if (validationMessage == null && outParameters != null) {
            validationMessage = outParameters.model.validate(getFilteredElements());
            setHeaderStatusMessage(validationMessage);
            getButton("ok").setEnabled(validationMessage == null);
        }
    }

    /**
     * Strategy that PromoteInputsModel uses to build target variables. It lets the same model
     * produce input-parameter or output-parameter origins, depending on which table owns it.
     */
    public interface BindingElementFactory {
        /**
         * Creates a binding variable for the element
         * @param model the model in which the binding will be accessed
         * @param binding model binding element
         * @param name the name of the new binding variable
         * @return the new created binding variable
         */
        public BindingVariable createBindingVariable(PromoteInputsModel model, BindingElement binding, String name);
        /**
         * Creates a binding variable for the element
         * @param model the model in which the binding will be accessed
         * @param binding model binding element
         * @param name the name of the new binding variable
         * @param existingTarget the old binding variable for this binding element
         * @return the new created binding variable
         */
        public BindingVariable createBindingVariable(PromoteInputsModel model, BindingElement binding, BindingVariable existingTarget, String name);
        /**
         * Recreates a binding variable with a new name
         * @param model the model control the variable
         * @param name the new name
         * @param existingTarget the old binding variable
         * @return the new binding variable
         */
        public BindingVariable recreateBindingVariable(PromoteInputsModel model, String name, BindingVariable existingTarget);
    }

    /**
     * The constant names double as radio button action commands and as the values of the
     * mapping-type column, which are parsed back with valueOf, so renaming a constant affects
     * both. Label and tooltip arrays are indexed in the order Parameter, Skip, Attribute.
     */
    public enum MappingType {
        Parameter,
        Skip,
        Attribute
    }

    /**
     * One panel with three radio buttons serves as renderer or editor of the mapping-type column.
     * Each call selects the button for the cell value and returns that same panel, so an instance
     * shows one cell at a time. This is why the column uses separate instances for rendering and
     * for editing.
     */
    private static class RadioButtonEditor extends AbstractCellEditor implements TableCellEditor, TableCellRenderer, ActionListener {
        private static final long serialVersionUID = -8051748295746372021L;
        private ButtonGroup buttonGroup;
        private JPanel editorPanel;
        private JRadioButton parameterButton;
        private JRadioButton attributeButton;
        private JRadioButton skipButton;
        /**
         * Extra listeners told about each button click before editing stops. The list uses this to
         * keep its reset bar consistent.
         */
        private List<ActionListener> listeners = new ArrayList<ActionListener>();

        /**
         * Instantiates a new radio button editor.
         */
        public RadioButtonEditor(String[] lables, String[] tooltips) {
            editorPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 2, 1)) {
                private static final long serialVersionUID = 1L;

                // Finds the child under the mouse by adding up the children's preferred widths
                // from the left, and returns that child's tooltip. Example: children 80, 60 and 90
                // wide and x = 100. 100 is not below 80, so start becomes 80. 100 is below 140, so
                // the second child's tooltip is used.
                @Override
                public String getToolTipText(MouseEvent event) {
                    Component toolTipChild = null;
                    int start = 0;
                    for (Component child : getComponents()) {
                        int width = child.getPreferredSize().width;
                        if (event.getX() < start + width) {
                            toolTipChild = child;
                            break;
                        } else {
                            start += width;
                        }
                    }
                    if (toolTipChild instanceof JComponent) {
                        return ((JComponent)toolTipChild).getToolTipText();
                    }
                    return null;
                }
            };
            editorPanel.setBorder(null);
            // Shared by all three buttons. It notifies registered listeners first, then stops
            // editing, so the table fetches getCellEditorValue and stores the new mapping
            // immediately.
            ActionListener actionListener = new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    for (ActionListener listener : listeners) {
                        listener.actionPerformed(e);
                    }
                    stopCellEditing();
                }
            };

            // Each button joins one group and is wrapped in a panel that carries its tooltip,
            // which getToolTipText above returns for the position under the mouse.
            buttonGroup = new ButtonGroup();
            parameterButton = createRadionButton(lables[0], tooltips[0], MappingType.Parameter.toString(), false, actionListener);
            buttonGroup.add(parameterButton);
            editorPanel.add(createRadioButtonContainer(parameterButton, false));

            skipButton = createRadionButton(lables[1], tooltips[1], MappingType.Skip.toString(), false, actionListener);
            buttonGroup.add(skipButton);
            editorPanel.add(createRadioButtonContainer(skipButton, false));

            attributeButton = createRadionButton(lables[2], tooltips[2], MappingType.Attribute.toString(), false, actionListener);
            buttonGroup.add(attributeButton);
            editorPanel.add(createRadioButtonContainer(attributeButton, false));
        }

        public void addActionListener(ActionListener listener) {
            listeners.add(listener);
        }

        /**
         * Reads the selected button's action command, which is a MappingType name.
         * getTableCellEditorComponent selects a button through setEditorValue before editing
         * begins.
         */
        public Object getCellEditorValue() {
            return MappingType.valueOf(buttonGroup.getSelection().getActionCommand());
        }

        public void actionPerformed(ActionEvent e) {
            stopCellEditing();
        }

        /**
         * Cell values are MappingType names produced by getObjectValue, so they are parsed back
         * with valueOf. Rendering and editing build the same panel.
         */
        @Override
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
            return createRadioEditor(isSelected, MappingType.valueOf((String)value));
        }

        @Override
        public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
            return createRadioEditor(isSelected, MappingType.valueOf((String)value));
        }

        /**
         * Selecting one button deselects the others through the shared button group.
         */
        private void setEditorValue(MappingType value) {
            switch (value) {
            case Parameter:
                parameterButton.setSelected(true);
                break;
            case Skip:
                skipButton.setSelected(true);
                break;
            case Attribute:
                attributeButton.setSelected(true);
                break;
            }
        }

        /**
         * Only the outer panel takes the row's selection colour. The wrapper panels were made
         * transparent, so that colour shows through them.
         */
        private Component createRadioEditor(boolean isSelected, MappingType value) {
            this.setEditorValue(value);
            setPanelTransperancyForSelection(editorPanel, isSelected);
            return editorPanel;
        }
    }

    /**
     * Shared by the cell editor and the reset bar. The action command set here is what later
     * identifies the mapping type.
     */
    private static JRadioButton createRadionButton(String label, String tooltip, String cmd, boolean isSelected, ActionListener actionListener) {
        JRadioButton radioButton = new JRadioButton(label, isSelected);
        radioButton.setActionCommand(cmd);
        radioButton.addActionListener(actionListener);
        radioButton.setFont(UIUtils.getFieldTextFont());
        radioButton.setToolTipText(tooltip);
        return radioButton;
    }

    /**
     * @param radioButoon The radio button to be added to the container
     * @param isSelected
     * @return A container with radio button and some tooltip
     */
    private static JPanel createRadioButtonContainer(JRadioButton radioButoon, boolean isSelected) {
        // isSelected only sets the initial background, and every caller in this file passes false.
        JPanel panel = new JPanel();
        panel.setLayout(new FlowLayout(FlowLayout.LEFT, 10, 0));
        setPanelTransperancyForSelection(panel, isSelected);
        panel.setBorder(new EmptyBorder(0, 2, 0, 0));
        panel.setToolTipText(radioButoon.getToolTipText());
        panel.add(radioButoon);
        return panel;
    }

    /**
     * Selected cells get an opaque selection-blue background. Unselected ones become transparent
     * so the table's own row background shows through.
     */
    private static void setPanelTransperancyForSelection(JPanel panel, boolean isSelected) {
        if (isSelected) {
            panel.setOpaque(true);
            panel.setBackground(UIUtils.dunesBlueSelection);
        } else {
            panel.setOpaque(false);
        }
    }

    /**
     * Output variant of the list. It has no loop column, uses OutputBindingsFactory for new
     * targets, takes name candidates from WorkflowVariablesHelper.fillBindingVariables, and uses
     * output wording and the output icon. The Attribute mapping is labelled as a local variable
     * here.
     */
    private static class PromoteOutputParametersList extends PromoteInputParametersList {
        private static final long serialVersionUID = 1L;

        public PromoteOutputParametersList(Workflow externalWorkflow) {
            super(false, externalWorkflow, new OutputBindingsFactory());
        }

        @Override
        protected JComponent createResetAllButtons() {
            // Labels, tooltips and mappings share one order, so the reset button at index i
            // applies the same mapping as the cell radio button at index i.
            return createResetBarWithButtons(new String[] { _localizator.getResourceString(MAPPING_TYPE_OUTPUT),
                    _localizator.getResourceString(MAPPING_TYPE_SKIP),
                    _localizator.getResourceString(MAPPING_TYPE_LOCAL_VARIABLE) }, new String[] {
                    _localizator.getResourceString(MAPPING_TYPE_OUTPUT_TOOLTIP),
                    _localizator.getResourceString(MAPPING_TYPE_SKIP_TOOLTIP),
                    _localizator.getResourceString(MAPPING_TYPE_LOCAL_VARIABLE_TOOLTIP) }, new MappingType[] {
                    MappingType.Parameter, MappingType.Skip, MappingType.Attribute });
        }

        /**
         * Three titles, without the value column that the input list shows.
         */
        @Override
        protected String[] getColumnsTitle() {
            return new String[] { "", _localizator.getResourceString("NAME_COLUMN"), _localizator.getResourceString("INPUT_MAPPING_TYPE")
               };
        }

        @Override
        protected String[] getRadioButtonLabels() {
            return new String[] { _localizator.getResourceString(MAPPING_TYPE_OUTPUT),
                    _localizator.getResourceString(MAPPING_TYPE_SKIP),
                    _localizator.getResourceString(MAPPING_TYPE_LOCAL_VARIABLE) };
        }

        @Override
        protected String[] getRadioButtonTooltips() {
            return new String[] { _localizator.getResourceString(MAPPING_TYPE_OUTPUT_TOOLTIP),
                    _localizator.getResourceString(MAPPING_TYPE_SKIP_TOOLTIP),
                    _localizator.getResourceString(MAPPING_TYPE_LOCAL_VARIABLE_TOOLTIP) };
        }

        /**
         * Used by the name combo for parameter rows and for variables of input-parameter origin,
         * so output rows show the output icon.
         */
        protected ImageIcon getParameterIcon() {
            return outputIconImage;
        }

        protected String getColumnNewTooltip(BindingElement binding) {
            String tooltipText = (model.isNewTargetFor(binding)) ? _localizator.getResourceString("PROMOTE_DIALOG_TOOLTIP_NEW_OUTPUT") :
                _localizator.getResourceString("PROMOTE_DIALOG_TOOLTIP_EXISTING_OUTPUT");
            return tooltipText;
        }

        /**
         * Candidates for the name combo of an output row, filtered by the row's type.
         */
        @Override
        protected Collection<BindingVariable> getParametersBindings(Workflow workflow, String type) {
            return WorkflowVariablesHelper.fillBindingVariables(workflow, null, type, false);
        }
    }

    public static class InputBindingsFactory implements BindingElementFactory {
        /**
         * Checks the name with getNextVariable against the whole workflow and always marks the
         * variable as an input parameter. resetBinding uses it when no matching workflow variable
         * is found.
         */
        public BindingVariable createBindingVariable(PromoteInputsModel model, BindingElement binding, String name) {
            BindingVariable target = new BindingVariable(WorkflowVariablesHelper.getNextVariable(model.externalWorkflow, name), binding.getType(), BindingVariable.ORIGIN_IN_PARAMETER);
            return target;
        }

        /**
         * The origin follows the row's current mapping: Attribute gives an attribute, anything
         * else an input parameter. The name is checked against all used variables except
         * existingTarget when that target is new, so a new target's own name does not count as
         * taken while it is rebuilt.
         */
        public BindingVariable createBindingVariable(PromoteInputsModel model, BindingElement binding, BindingVariable existingTarget, String name) {
            String bindingVarType = BindingVariable.ORIGIN_IN_PARAMETER;
            if (model.getTargetInputMappingTypeFor(binding) == MappingType.Attribute) {
                bindingVarType = BindingVariable.ORIGIN_ATTRIBUTE;
            }
            BindingVariable target = new BindingVariable(WorkflowVariablesHelper.getNextVariable(model.getAllUsedVariablesBut(existingTarget), name), binding.getType(), bindingVarType);
            return target;
        }

        /**
         * Keeps the old target's type, origin, initial value and description, and changes only the
         * name, checked the same way as above.
         */
        public BindingVariable recreateBindingVariable(PromoteInputsModel model, String name, BindingVariable existingTarget) {
            BindingVariable newTarget = new BindingVariable(WorkflowVariablesHelper.getNextVariable(model.getAllUsedVariablesBut(existingTarget), name), existingTarget.getType(), existingTarget.getOrigin());
            newTarget.setInitialValue(existingTarget.getInitialValue());
            newTarget.setDescription(existingTarget.getDescription());
            return newTarget;
        }
    }

    /**
     * Same as the input factory but with output-parameter origin. recreateBindingVariable is
     * inherited and keeps the old target's origin.
     */
    public static class OutputBindingsFactory extends InputBindingsFactory {
        public BindingVariable createBindingVariable(PromoteInputsModel model, BindingElement binding, String name) {
            return new BindingVariable(WorkflowVariablesHelper.getNextVariable(model.externalWorkflow, name), binding.getType(), BindingVariable.ORIGIN_OUT_PARAMETER);
        }

        public BindingVariable createBindingVariable(PromoteInputsModel model, BindingElement binding, BindingVariable existingTarget, String name) {
            String bindingVarType = BindingVariable.ORIGIN_OUT_PARAMETER;
            if (model.getTargetInputMappingTypeFor(binding) == MappingType.Attribute) {
                bindingVarType = BindingVariable.ORIGIN_ATTRIBUTE;
            }
            return new BindingVariable(WorkflowVariablesHelper.getNextVariable(model.getAllUsedVariablesBut(existingTarget), name), binding.getType(), bindingVarType);
        }
    }

    /**
     * Table panel whose rows are BindingElements and whose cells read and write one
     * PromoteInputsModel. Subclasses override the labels, tooltips, titles, icon and candidate
     * lookup.
     */
    public static class PromoteInputParametersList extends GenericListPanel {
        private static final String INPUT_MAPPING_TYPE_VALUE = "INPUT_MAPPING_TYPE_VALUE";
        private static final String INPUT_MAPPING_TYPE_VALUE_TOOLTIP = "INPUT_MAPPING_TYPE_VALUE_TOOLTIP";
        protected final PromoteInputsModel model;
        private ButtonGroup group;
        /**
         * Model column indexes, fixed in the constructor from supportIteratorBinding. COLUMN_LOOP
         * is -1 when there is no loop column, and no real index matches -1.
         */
        private final int COLUMN_LOOP;
        private final int COLUMN_NEW;
        private final int COLUMN_NAME;
        private final int COLUMN_INPUT_TYPE;
        private final int COLUMN_VALUE;
        private static final long serialVersionUID = 1L;
        private IVSOFactoryClient factory;
        private final boolean supportIteratorBinding;

        public PromoteInputParametersList(boolean supportIteratorBinding, Workflow externalWorkflow, BindingElementFactory factory) {
            this.supportIteratorBinding = supportIteratorBinding;
            model = new PromoteInputsModel(factory);
            setShowSelectionCheckBox(false);
            setAllowsMultiselection(false);
            setFilterPanelVisible(false);
            setInfoPanelVisible(false);
            // createResetAllButtons can be overridden and runs here during construction, so an
            // override runs before its subclass's own fields are set. The output override only
            // reads static data.
            setAccesoryComponent(createResetAllButtons());

            // Example: with iterator support the columns are loop 0, new 1, name 2, type 3 and
            // value 4. Without it they are new 0, name 1, type 2 and value 3.
            int cnt = 0;
            if (supportIteratorBinding) {
                COLUMN_LOOP = cnt++;
                COLUMN_NEW = cnt++;
                COLUMN_NAME = cnt++;
                COLUMN_INPUT_TYPE = cnt++;
                COLUMN_VALUE = cnt++;
            } else {
                COLUMN_LOOP = -1;
                COLUMN_NEW = cnt++;
                COLUMN_NAME = cnt++;
                COLUMN_INPUT_TYPE = cnt++;
                COLUMN_VALUE = cnt++;
            }

            // Configures only the columns the table actually has. Each index is matched against
            // the column constants in initializeColumn.
            int columnCount = mainTable.getColumnModel().getColumnCount();
            for (int i = 0; i < columnCount; i++) {
                initializeColumn(i, externalWorkflow);
            }
        }

        protected JComponent createResetAllButtons() {
            return createResetBarWithButtons(new String[] { _localizator.getResourceString(MAPPING_TYPE_INPUT), _localizator.getResourceString(MAPPING_TYPE_SKIP), _localizator
                    .getResourceString(INPUT_MAPPING_TYPE_VALUE) }, new String[] {
                    _localizator.getResourceString(MAPPING_TYPE_INPUT_TOOLTIP), _localizator.getResourceString(MAPPING_TYPE_SKIP_TOOLTIP), _localizator
                            .getResourceString(INPUT_MAPPING_TYPE_VALUE_TOOLTIP) }, new MappingType[] { MappingType.Parameter, MappingType.Skip,
                    MappingType.Attribute });
        }

        /**
         * Builds the "reset bindings" bar with one radio button per mapping, all in one group. No
         * button starts selected.
         */
        protected JPanel createResetBarWithButtons(String[] labels, String[] tooltips, MappingType[] mappings) {
            JPanel northPanel = new JPanel();
            northPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 10, 0));
            JLabel selectAllLabel = new JLabel(_localizator.getResourceString("PROMOTE_DIALOG_RESET_BINDINGS"));
            northPanel.add(selectAllLabel, BorderLayout.WEST);
            northPanel.setOpaque(true);
            northPanel.setBackground(VCONimbusStyle.MAIN_TAB_PANEL_BACKGROUND);
            northPanel.setBorder(VCONimbusBorders.TABLE_BORDER);
            group = new ButtonGroup();
            for (int index = 0; index < labels.length; index++) {
                JRadioButton btn = createRadionButton(labels[index], tooltips[index], mappings[index].toString(), false, createResetButtonActionListener(mappings[index]));
                group.add(btn);
                northPanel.add(btn);
            }
            // we need invisible selected radio button. All supported radio buttons should be unselected initially
            JRadioButton invisible = new JRadioButton("invisible", false);
            // The invisible button is added to the group last and never to the panel.
            // updateResetButtons relies on it being the last element the group enumerates.
            group.add(invisible);
            return northPanel;
        }

        /**
         * A click sets every row of the model to that mapping and clears its value, then refreshes
         * all rows, since any of them may have changed.
         */
        private ActionListener createResetButtonActionListener(final MappingType mappingType) {
            ActionListener listener = new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    model.resetBindingTypesTo(mappingType);
                    ((DefaultTableModel)getTable().getModel()).fireTableDataChanged();
                }
            };
            return listener;
        }

        /**
         * The name and value columns get one instance as editor and another as renderer, because
         * both classes replace their working fields each time a cell is painted or edited. Only
         * the mapping-type editor reports clicks to updateResetButtons, and its renderer instance
         * has no listener.
         */
        protected void initializeColumn(int column, Workflow externalWorkflow) {
            TableColumn tableColumn = mainTable.getColumnModel().getColumn(column);
            if (column == COLUMN_NAME) {
                tableColumn.setCellEditor(new NameComboEditor(externalWorkflow));
                tableColumn.setCellRenderer(new NameComboEditor(externalWorkflow));
            } else if (column == COLUMN_NEW) {
                tableColumn.setMaxWidth(20);
                tableColumn.setResizable(false);
            } else if (column == COLUMN_VALUE) {
                tableColumn.setCellEditor(new ValueEditor());
                tableColumn.setCellRenderer(new ValueEditor());
            } else if (column == COLUMN_INPUT_TYPE) {
                tableColumn.setPreferredWidth(200);
                RadioButtonEditor editor = new RadioButtonEditor(getRadioButtonLabels(), getRadioButtonTooltips());
                editor.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        updateResetButtons(e);
                    }
                });
                tableColumn.setCellEditor(editor);
                tableColumn.setCellRenderer(new RadioButtonEditor(getRadioButtonLabels(), getRadioButtonTooltips()));
            } else if (column == COLUMN_LOOP) {
                tableColumn.setMaxWidth(24);
                tableColumn.setResizable(false);
                tableColumn.setCellRenderer(new LoopCellRenderer());
                tableColumn.setCellEditor(new LoopCellRenderer());
            }
        }

        /**
         * Keeps a reset button selected only if it already was and its command equals the mapping
         * just chosen on a row. Otherwise every button is cleared and the invisible one is
         * selected, so the bar stops claiming that all rows share one mapping. Example: "Skip" is
         * selected and a row is switched to Parameter. Skip is deselected, nothing matches, and
         * the invisible button takes the selection. Calls from the name combo carry the combo's
         * action command, which by default matches no mapping name.
         */
        private void updateResetButtons(ActionEvent e) {
            String cmd = e.getActionCommand();
            Enumeration<AbstractButton> buttons = group.getElements();
            AbstractButton invsible = null;
            boolean shouldSelectTheInvisibleBtn = true;
            while (buttons.hasMoreElements()) {
                AbstractButton btn = buttons.nextElement();
                boolean isBtnSelected = btn.isSelected() && btn.getActionCommand().equals(cmd);
                btn.setSelected(isBtnSelected);
                shouldSelectTheInvisibleBtn = shouldSelectTheInvisibleBtn && !isBtnSelected;
                invsible = btn;
            }
            // The enumeration ends with the invisible button, so invsible holds it at this point.
            invsible.setSelected(shouldSelectTheInvisibleBtn);
        }

        protected String[] getRadioButtonTooltips() {
            return new String[] { _localizator.getResourceString(MAPPING_TYPE_INPUT_TOOLTIP),
                    _localizator.getResourceString(MAPPING_TYPE_SKIP_TOOLTIP),
                    _localizator.getResourceString(INPUT_MAPPING_TYPE_VALUE_TOOLTIP) };
        }

        protected String[] getRadioButtonLabels() {
            return new String[] { _localizator.getResourceString(MAPPING_TYPE_INPUT), _localizator.getResourceString(MAPPING_TYPE_SKIP),
                    _localizator.getResourceString(INPUT_MAPPING_TYPE_VALUE) };
        }

        /**
         * Clicks in the loop and value columns return IgnoreSelection instead of the panel's
         * default handling. The view index is first mapped to the model index, so reordered
         * columns still match.
         */
        protected SelectionChangeOptions changeSelectionCallback(int rowIndex, int columnIndex, boolean toggle, boolean extend) {
            int mappedColumnIdx = mainTable.convertColumnIndexToModel(columnIndex);
            if (mappedColumnIdx == COLUMN_LOOP || mappedColumnIdx == COLUMN_VALUE) {
                return IgnoreSelection;
            }
            return super.changeSelectionCallback(rowIndex, columnIndex, toggle, extend);
        }

        /**
         * Name combo candidates for an input row, taken from WorkflowVariablesHelper for the row's
         * type.
         */
        protected Collection<BindingVariable> getParametersBindings(Workflow workflow, String type) {
            return WorkflowVariablesHelper.getInputParametersBinding(workflow, type);
        }

        /**
         * Converts the view column to the model index before choosing the tooltip. The
         * mapping-type column gets no cell tooltip and skips the superclass handling, which leaves
         * the tooltip to the radio panel's getToolTipText.
         */
        protected void prepareRendererCallback(JComponent component, Object value, int row, int column) {
            column = mainTable.convertColumnIndexToModel(column);
            BindingElement binding = (BindingElement)getElementAt(row);
            if (column == COLUMN_LOOP) {
                component.setToolTipText(_localizator.getResourceString("LOOP_COLUMN_TOOLTIP"));
            } else if (column == COLUMN_VALUE) {
                component.setToolTipText(_localizator.getResourceString("PROMOTE_DIALOG_TOOLTIP_VALUE"));
            } else if (column == COLUMN_NAME) {
                // Example: name "host" of type "string" gives a bold "host", a line break and
                // "string". A non-blank description is added in italics after a blank line.
                String tooltipText = String.format("<html><b>%s</b>&nbsp;&nbsp;<br>%s", binding.getName(), binding.getType());
                if (StringUtils.isNotBlank(binding.getDescription())) {
                    tooltipText = tooltipText.concat(String.format("<br><br><i>%s</i>", binding.getDescription()));
                }
                component.setToolTipText(tooltipText);
            } else if (column == COLUMN_NEW) {
                component.setToolTipText(getColumnNewTooltip(binding));
            } else if (column == COLUMN_INPUT_TYPE) {
            } else {
                super.prepareRendererCallback(component, value, row, column);
            }
        }

        protected String getColumnNewTooltip(BindingElement binding) {
            String tooltipText = (model.isNewTargetFor(binding)) ? _localizator.getResourceString("PROMOTE_DIALOG_TOOLTIP_NEW") :
                _localizator.getResourceString("PROMOTE_DIALOG_TOOLTIP_EXISTING");
            return tooltipText;
        }

        /**
         * One information entry, the description, whose value getInformationValues reads from the
         * parameter.
         */
        protected String[] getInformationKeys(Object value) {
            String[] keys = { _localizator.getResourceString("DESCRIPTION") };
            return keys;
        }

        protected String[] getInformationValues(Object value) {
            IParameter param = (IParameter)value;
            String[] values = { param.getDescription() };
            return values;
        }

        /**
         * Only the name column sorts. Every other column returns the same empty string, so rows
         * compare equal there.
         */
        protected Comparable<?> getComparisonValue(int column, Object object) {
            IParameter param = (IParameter)object;
            if (column == COLUMN_NAME) {
                return param.getName();
            } else {
                return "";
            }
        }

        protected String[] getColumnsTitle() {
            if (supportIteratorBinding) {
                return new String[] { "", "", _localizator.getResourceString("NAME_COLUMN"),
                        _localizator.getResourceString("INPUT_MAPPING_TYPE"),
                        _localizator.getResourceString("VALUE_COLUMN") };
            } else {
                return new String[] { "", _localizator.getResourceString("NAME_COLUMN"),
                        _localizator.getResourceString("INPUT_MAPPING_TYPE"),
                        _localizator.getResourceString("VALUE_COLUMN") };
            }
        }

        /**
         * Column values come from the model, except the loop flag, which is read from the element.
         * The mapping type is returned as its constant name for RadioButtonEditor. The new column
         * shows the icon only for targets that are not existing workflow variables.
         */
        protected Object getObjectValue(Object value, int column) {
            BindingElement param = (BindingElement)value;
            if (column == COLUMN_LOOP) {
                return param.isIterator();
            } else if (column == COLUMN_NAME) {
                return model.getTargetNameFor(param);
            } else if (column == COLUMN_VALUE) {
                return model.getTargetValueFor(param);
            } else if (column == COLUMN_INPUT_TYPE) {
                return model.getTargetInputMappingTypeFor(param).toString();
            }else if (column == COLUMN_NEW) {
                if (model.isNewTargetFor((BindingElement)value)) {
                    return newIconImage;
                }
                return null;
            } else {
                return "";
            }
        }

        protected String getObjectTypeAt(int row) {
            IParameter param = (IParameter)getElementAt(row);
            return param.getType();
        }

        /**
         * Name, value and mapping type are always editable. The loop flag can be edited when the
         * element is already an iterator or when its type is not an array, so an array-typed
         * element that is not an iterator cannot be edited there.
         */
        protected boolean isTableCellEditable(Object object, int column) {
            if (column == COLUMN_VALUE || column == COLUMN_NAME || column == COLUMN_INPUT_TYPE) {
                return true;
            } else if (column == COLUMN_LOOP) {
                BindingElement binding = (BindingElement)object;
                return binding.isIterator() || !ch.dunes.model.type.Type.isArray(binding.getType());
            }
            return false;
        }

        /**
         * Each column passes its value to the model. A new mapping type is followed by a null
         * value. Because the new type is already recorded by then, any rebuilt target gets an
         * origin matching that type.
         */
        protected void setObjectValue(Object element, int column, Object columnValue) {
            BindingElement binding = (BindingElement)element;
            if (column == COLUMN_LOOP) {
                setIteratorColumnValue(binding, columnValue);
            } else if (column == COLUMN_NAME) {
                setNameColumnValue(binding, (String)columnValue);
            } else if (column == COLUMN_VALUE) {
                setValueColumn(binding, (String) columnValue);
            } else if (column == COLUMN_INPUT_TYPE) {
                MappingType value = (MappingType)columnValue;
                setInputMappingTypeFor(binding, value);
                setValueColumn(binding, null);
            }
        }

        /**
         * Public so that the name combo can change a row's mapping. It always refreshes the whole
         * table.
         */
        public void setInputMappingTypeFor(BindingElement binding, MappingType columnValue) {
            model.setTargetInputMappingTypeFor(binding, columnValue);
            tableModel.fireTableDataChanged();
        }

        public MappingType getInputMappingTypeFor(BindingElement binding) {
            return model.getTargetInputMappingTypeFor(binding);
        }

        private void setNameColumnValue(BindingElement binding, String name) {
            model.setTargetNameFor(binding, name);
            tableModel.fireTableDataChanged();
        }

        /**
         * Refreshes only when the model reports that the target changed.
         */
        private void setValueColumn(BindingElement binding, String columnValue) {
            if (model.setTargetValueFor(binding, columnValue)) {
                tableModel.fireTableDataChanged();
            }
        }

        /**
         * The cast assumes that the loop column delivers a Boolean.
         */
        private void setIteratorColumnValue(BindingElement binding, Object columnValue) {
            model.setIterator(binding, ((Boolean)columnValue).booleanValue());
            tableModel.fireTableDataChanged();
        }

        /**
         * Case-sensitive substring match on the parameter name.
         */
        protected boolean matchSearch(Object value, String string) {
            IParameter param = (IParameter)value;
            return param.getName().indexOf(string) != -1;
        }

        public void setExternalWorkflow(Workflow workflow) {
            model.setWorkflow(workflow);
        }

        public void setFactoryClient(IVSOFactoryClient factory) {
            this.factory = factory;
        }

        /**
         * Keeps the panel's element list and the model in step. The model reads the workflow set
         * by setExternalWorkflow, so that call must come first.
         */
        public void setElements(Collection collection) {
            super.setElements(collection);
            model.setBindings(collection);
        }

        /**
         * Adds the specified listener to receive list selection events from this table.
         *
         * @param l The listener to add
         */
        public void addListSelectionListener(ListSelectionListener l) {
            mainTable.getSelectionModel().addListSelectionListener(l);
        }

        protected ImageIcon getParameterIcon() {
            return inputIconImage;
        }

        /**
         * Editable combo for the target name. It lists the row's current name first, then
         * candidate variables of the row's type, and it adjusts the row's mapping when an
         * attribute or a parameter is picked.
         */
        private class NameComboEditor extends AbstractCellEditor implements TableCellEditor, TableCellRenderer {
            private static final long serialVersionUID = 1L;
            private JComboBox combo;
            private final Workflow workflow;
            /**
             * Maps each listed name to its variable. The current name maps to null unless a
             * candidate has the same name. Like combo, it is rebuilt on every call.
             */
            private Map<String, BindingVariable> nameToBinding;

            public NameComboEditor(Workflow externalWorkflow) {
                this.workflow = externalWorkflow;
            }

            /**
             *
             * @see javax.swing.CellEditor#getCellEditorValue()
             */
            public Object getCellEditorValue() {
                // Returns the combo editor's text, so a typed name comes back even when it is not
                // in the list.
                return combo.getEditor().getItem();
            }

            /**
             *
             * @see javax.swing.table.TableCellRenderer#getTableCellRendererComponent(javax.swing.JTable,
             *      java.lang.Object, boolean, boolean, int, int)
             */
            public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
                // Rendering builds the same combo as editing, which replaces combo and
                // nameToBinding. This is why the column uses a separate instance for each role.
                return getTableCellEditorComponent(table, value, isSelected, row, column);
            }

            /**
             *
             * @see javax.swing.table.TableCellEditor#getTableCellEditorComponent(javax.swing.JTable,
             *      java.lang.Object, boolean, int, int)
             */
            public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, final int row, int column) {
                // LinkedHashMap keeps insertion order, so the current name stays first. Example:
                // current "vm" and candidates "vm" and "host" give the items "vm" and "host". "vm"
                // is now mapped to its variable, because put replaces the value but keeps the
                // key's position.
                nameToBinding = new LinkedHashMap<String, BindingVariable>();
                nameToBinding.put((String)value, null);
                String type = getObjectTypeAt(row);
                Collection<BindingVariable> inputParams = getParametersBindings(workflow, type);
                for (BindingVariable inp : inputParams) {
                    nameToBinding.put(inp.getName(), inp);
                }
                combo = new JComboBox(nameToBinding.keySet().toArray(new String[0]));
                final ListCellRenderer defaultRenderer = combo.getRenderer();
                combo.setRenderer(new ListCellRenderer() {

                    public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected,
                            boolean cellHasFocus) {
                        JPanel panel = new JPanel(new BorderLayout());
                        setPanelTransperancyForSelection(panel, isSelected);
                        panel.setBorder(null);

                        // A name with a variable shows that variable's kind: attribute, the list's
                        // parameter icon for input-parameter origin, and otherwise the output
                        // icon. A name without a variable, such as a new current name, takes its
                        // icon from the row's mapping type, and skipped rows show none.
                        MappingType mappingType = getInputMappingTypeFor((BindingElement)getElementAt(row));
                        BindingVariable bindVar = nameToBinding.get((String)value);
                        JLabel icon;
                        if (bindVar != null) {
                            if (bindVar.isAttribute()) {
                                icon = new JLabel(attributeIconImage);
                            } else if (bindVar.isInParameter()) {
                                icon = new JLabel(getParameterIcon());
                            } else {
                                icon = new JLabel(outputIconImage);
                            }
                        } else if (mappingType == MappingType.Attribute) {
                            icon = new JLabel(attributeIconImage);
                        } else if (mappingType == MappingType.Parameter) {
                            icon = new JLabel(getParameterIcon());
                        } else {
                            icon = new JLabel();
                        }
                        panel.add(icon, BorderLayout.WEST);
                        panel.add(defaultRenderer.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus));
                        return panel;
                    }
                });

                combo.setSelectedItem(value);
                combo.setEditable(true);
                combo.setFont(UIUtils.getFieldTextFont());
                combo.setBorder(null);
                // When the picked name belongs to an attribute, the row switches to Attribute.
                // When it belongs to a parameter, an Attribute row switches back to Parameter.
                // Typed names and the unchanged current name leave the mapping alone.
                // fireEditingStopped then lets the table store the name read through
                // getCellEditorValue.
                combo.addActionListener(new ActionListener() {

                    public void actionPerformed(ActionEvent e) {
                        Object editorValue = getCellEditorValue();

                        BindingElement binding = (BindingElement)getElementAt(row);
                        MappingType oldMappingType = getInputMappingTypeFor(binding);
                        final BindingVariable bindVar = nameToBinding.get((String)editorValue);
                        if (bindVar != null) {
                            if (bindVar.isAttribute()) {
                                setInputMappingTypeFor(binding, MappingType.Attribute);
                                updateResetButtons(e);
                            } else {
                                if (oldMappingType == MappingType.Attribute) {
                                    setInputMappingTypeFor(binding, MappingType.Parameter);
                                    updateResetButtons(e);
                                }
                            }
                        }
                        fireEditingStopped();
                    }
                });
                JPanel panel = new JPanel(new BorderLayout());
                setPanelTransperancyForSelection(panel, isSelected);
                panel.setBorder(null);
                panel.add(combo);
                return panel;
            }

        }

        /**
         * Initial-value cell. It builds an Editor for the row's type on each call, converts the
         * stored string to an object for display, and converts it back to a string when editing
         * stops.
         */
        private class ValueEditor extends AbstractCellEditor implements TableCellEditor, TableCellRenderer {
            private static final long serialVersionUID = 1L;
            private Editor editor;
            private String type;
            /**
             * Registered on whichever Editor is current. An action from that editor ends cell
             * editing, so the value is stored.
             */
            private ActionListener actionListener = new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    fireEditingStopped();
                }
            };

            /**
             *
             * @see javax.swing.CellEditor#getCellEditorValue()
             */
            public Object getCellEditorValue() {
                // Returns null when the editor is empty, when the converter cannot handle the type
                // or the value, or when TypeConverter.isNull reports the converted string as null.
                // setTargetValueFor then treats the null as clearing the value.
                Object objValue = editor.getEditorValue();
                if (objValue != null) {
                    try {
                        String editorValue = TypeConverter.getSharedConverter().toString(type, objValue);
                        if (!TypeConverter.isNull(editorValue)) {
                            return editorValue;
                        }
                        return null;
                    } catch (UnsupportedTypeException e) {
                        return null;
                    } catch (ConvertorException e) {
                        return null;
                    }
                }
                return null;
            }

            /**
             *
             * @see javax.swing.table.TableCellRenderer#getTableCellRendererComponent(javax.swing.JTable,
             *      java.lang.Object, boolean, boolean, int, int)
             */
            public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
                return getTableCellEditorComponent(table, value, isSelected, row, column);
            }

            /**
             *
             * @see javax.swing.table.TableCellEditor#getTableCellEditorComponent(javax.swing.JTable,
             *      java.lang.Object, boolean, int, int)
             */
            public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
                // type is kept in a field so that getCellEditorValue converts with the same row's
                // type. The listener is moved from the previous Editor to the new one, so only the
                // current Editor ends editing.
                type = getObjectTypeAt(row);
                String strValue = (String)value;
                if (editor != null) {
                    editor.removeActionListener(actionListener);
                }
                editor = getEditorFor(type);
                // A non-null element type marks an array type. The editor made for it is cast to
                // ArrayEditor and given that element type.
                if (ch.dunes.model.type.Type.getElementType(type) != null) {
                    ((ArrayEditor)editor).setGenericType(ch.dunes.model.type.Type.getElementType(type));
                }
                editor.setEditable(true);
                // Editors that need a factory get the client set through setFactoryClient, which
                // the string-to-object conversion below also uses.
                if (editor instanceof FactoryEditor) {
                    ((FactoryEditor)editor).setFactory(factory);
                }
                if (editor instanceof BaseEditor) {
                    ((BaseEditor)editor).setNotSetText(_localizator.getResourceString("INPUT_VALUE"));
                }
                // A value that fails to convert is reported as an error on the editor instead of
                // being dropped.
                try {
                    if (value != null) {
                        Object objValue = TypeConverter.getSharedConverter().toObject(type, strValue, factory);
                        editor.setEditorValue(objValue);
                    } else {
                        editor.setEditorValue(null);
                    }
                } catch (ConvertorException e) {
                    editor.setError(e.getMessage());
                } catch (UnsupportedTypeException e) {
                    editor.setError(e.getMessage());
                }
                editor.addActionListener(actionListener);
                // The editor is shown for Attribute rows and for rows with no recorded mapping.
                // Parameter and skipped rows get an empty panel with the selection background. In
                // the model, a non-null value always produces an Attribute-based target.
                MappingType mappingType = model.getTargetInputMappingTypeFor((BindingElement)getElementAt(row));
                if (mappingType != MappingType.Parameter && mappingType != MappingType.Skip) {
                    JComponent component = editor.getComponent(true, isSelected, true);
                    component.setBorder(new EmptyBorder(0, 3, 0, 0));
                    return component;
                }
                JPanel emptyPanel = new JPanel(new BorderLayout());
                setPanelTransperancyForSelection(emptyPanel, isSelected);
                return emptyPanel;
            }

            /**
             * Fixed choices for simple types, with string and Text sharing TextDialogEditor. Every
             * other type gets the shared factory's mini editor.
             */
            private Editor getEditorFor(String type) {
                if (ch.dunes.model.type.Type.isEquivalent(type, "string")) {
                    return new TextDialogEditor();
                } else if (ch.dunes.model.type.Type.isEquivalent(type, "boolean")) {
                    return new BooleanNullableEditor();
                } else if (ch.dunes.model.type.Type.isEquivalent(type, "number")) {
                    return new NumberNullableEditor();
                } else if (ch.dunes.model.type.Type.isEquivalent(type, "SecureString")) {
                    return new SecureStringNullableEditor();
                } else if (ch.dunes.model.type.Type.isEquivalent(type, "path")) {
                    return new PathNullableEditor();
                } else if (ch.dunes.model.type.Type.isEquivalent(type, "Regexp")) {
                    return new RegexpNullableEditor();
                } else if (ch.dunes.model.type.Type.isEquivalent(type, "Text")) {
                    return new TextDialogEditor();
                }
                return EditorFactory.getSharedFactory().createEditorForType(type, EditorFactory.EditorSize.MINI);
            }

        }
    }

    /**
     * Per-table state: the workflow's existing variables by name, the chosen target for each
     * element, and the chosen mapping for each element. Targets whose names are not in
     * existingTargets are the variables the dialog will create.
     */
    static class PromoteInputsModel {
        /**
         * A valid new name starts with a letter or connector punctuation such as "_", and
         * continues with letters, digits or connector punctuation. Example: "my_var2" and "_x"
         * match, while "2var" and "a-b" do not.
         */
        private final Pattern pattern = Pattern.compile("[\\p{L}\\p{Pc}]+[\\p{L}\\p{N}\\p{Pc}]*");
        private Workflow externalWorkflow;
        private BindingElementFactory variablesFactory;
        /**
         * Keyed by name, so a lookup of a target's name decides whether the target is existing or
         * new.
         */
        private Map<String, BindingVariable> existingTargets = new HashMap<String, BindingVariable>();
        /**
         * LinkedHashMap keeps the row order given to setBindings, and the mapping map below does
         * the same.
         */
        private Map<BindingElement, BindingVariable> bindings = new LinkedHashMap<BindingElement, BindingVariable>();
        private Map<BindingElement, MappingType> bindingsToInputTypeMappings = new LinkedHashMap<BindingElement, MappingType>();

        public PromoteInputsModel(BindingElementFactory factory) {
            this.variablesFactory = factory;
        }

        /**
         * Must come before setBindings. Refilling existingTargets does not revisit targets that
         * are already chosen.
         */
        public void setWorkflow(Workflow wf) {
            this.externalWorkflow = wf;
            fillExistingTargets();
        }

        /**
         * Sets every row to the mapping, then clears each value while the new mapping is visible.
         * A row whose existing variable matches the mapping keeps it, and any existing variable is
         * kept when skipping. New targets, and targets of another kind, are rebuilt by the
         * factory.
         */
        public void resetBindingTypesTo(MappingType mappingType) {
            for (BindingElement binding: bindings.keySet()) {
                bindingsToInputTypeMappings.put(binding, mappingType);
                setTargetValueFor(binding, null);
            }
        }

        /**
         * Only Skip excludes a row. An element unknown to this model has no mapping, and its null
         * mapping counts as included.
         */
        public boolean shouldIncludeBinding(BindingElement binding) {
            return getTargetInputMappingTypeFor(binding) != MappingType.Skip;
        }

        /**
         * Inserts all existing target variables to the map
         */
        private void fillExistingTargets() {
            // Copies the helper's entries into this model's own map after clearing it, so stale
            // names from an earlier workflow disappear.
            existingTargets.clear();
            Map<String, BindingVariable> variables = WorkflowVariablesHelper.getAllBindingVariablesForWorkflow(externalWorkflow);
            for (Map.Entry<String, BindingVariable> entry : variables.entrySet()) {
                existingTargets.put(entry.getKey(), entry.getValue());
            }
        }

        /**
         * Iterates over the BindindElements, searches for matching binding variabl,
         * and creates new one for BindingElement with no matching target
         * @param bindings All binding elements for creating target bindings or creating new ones
         */
        public void setBindings(Collection<BindingElement> bindings) {
            // Both maps are cleared first, so rows from an earlier call are forgotten and
            // resetBinding finds no previous target or mapping. An element keeps its export name
            // when a workflow variable of that name exists, and its mapping is then taken from
            // that variable's origin. Otherwise a target is matched or created.
            this.bindings.clear();
            this.bindingsToInputTypeMappings.clear();
            for (BindingElement binding: bindings) {
                if (binding.getExportName() == null || binding.isExplicitlyNotBound()) {
                    resetBinding(binding);
                } else {
                    BindingVariable target = existingTargets.get(binding.getExportName());
                    if (target != null) {
                        this.bindings.put(binding, target);
                        this.bindingsToInputTypeMappings.put(binding, getInputMappingTypeForBindingVariable(target));
                    } else {
                        resetBinding(binding);
                    }
                }
            }
            // Writes each non-skipped target name into its element's export name at once, before
            // the dialog is confirmed.
            applyForSelected(bindings);
        }

        /**
         * Attribute origin maps to Attribute, and every other origin, input or output, maps to
         * Parameter.
         */
        private MappingType getInputMappingTypeForBindingVariable(BindingVariable target) {
            if (BindingVariable.ORIGIN_ATTRIBUTE.equals(target.getOrigin())) {
                return MappingType.Attribute;
            }
            return MappingType.Parameter;
        }

        /**
         * Searches the workflow for a parameter matching the current target name, or the element
         * name when there is no target, and the element's type. A match is reused. Otherwise the
         * factory creates a variable from that name with the element's description. A mapping
         * already recorded is kept, so setIterator re-matches a row without changing its mapping.
         */
        private void resetBinding(BindingElement binding) {
            BindingVariable existingTarget = this.bindings.get(binding);
            String name = existingTarget != null ? existingTarget.getName() : binding.getName();
            String candidateName = NameMatcherHelper.findBestMatchingParameter(externalWorkflow, name,
                    binding.getType(), false);
            BindingVariable target;
            if (candidateName != null) {
                target = existingTargets.get(candidateName);
            } else {
                target = variablesFactory.createBindingVariable(this, binding, name);
                target.setDescription(binding.getDescription());
            }
            MappingType mappingType;
            if (this.bindingsToInputTypeMappings.containsKey(binding)) {
                mappingType = this.bindingsToInputTypeMappings.get(binding);
            } else {
                mappingType = getInputMappingTypeForBindingVariable(target);
            }
            this.bindingsToInputTypeMappings.put(binding, mappingType);
            this.bindings.put(binding, target);
        }

        /**
         * A target is new when its name is not a workflow variable, even if another row already
         * shares it.
         */
        public boolean isNewTargetFor(BindingElement binding) {
            BindingVariable target = bindings.get(binding);
            return !existingTargets.containsKey(target.getName());
        }

        public String getTargetNameFor(BindingElement binding) {
            return bindings.get(binding).getName();
        }

        public String getTargetValueFor(BindingElement binding) {
            return bindings.get(binding).getInitialValue();
        }

        public boolean setTargetValueFor(BindingElement binding, String value) {
            BindingVariable existingTarget = bindings.get(binding);
            // Setting the same non-null value again returns false and leaves the target alone. A
            // null value rebuilds the target, even when it was already null, unless the target is
            // an existing workflow variable of the row's mapping type (or the row is skipped).
            if (value != null && StringUtils.equals(value, existingTarget.getInitialValue())) {
                return false;
            }
            MappingType mappingType = getTargetInputMappingTypeFor(binding);
            if (value == null && existingTargets.get(existingTarget.getName()) == existingTarget
                    && (mappingType == MappingType.Skip || mappingType == getInputMappingTypeForBindingVariable(existingTarget))) {
                return false;
            }
            // For a target on a composite field, the variable is named after the element's local
            // name instead of the target's name.
            String name;
            if (existingTarget.getCompositeFieldName() != null) {
                name = binding.getLocalName();
            } else {
                name = existingTarget.getName();
            }
            BindingVariable target;
            // A value always produces an Attribute-based variable holding it as the initial value,
            // whatever the mapping. A null value lets the factory choose the origin from the
            // current mapping.
            if (value != null) {
                target = new BindingVariable(new Attribute(WorkflowVariablesHelper.getNextVariable(
                        getAllUsedVariablesBut(existingTarget), name), binding.getType(), value));
            } else {
                target = variablesFactory.createBindingVariable(this, binding, existingTarget, name);
            }
            target.setDescription(binding.getDescription());
            bindings.put(binding, target);
            // Export names of all rows are rewritten, because the rebuilt target may carry a
            // different name.
            applyForSelected(bindings.keySet());
            return true;
        }

        /**
         * Resolution order: a blank name falls back to the element's local name. An existing
         * compatible workflow parameter of that name is reused. Otherwise a target of that name
         * already used by a row with a compatible type is shared, and the last such row wins.
         * Otherwise the current target is recreated under the name. Example: two rows both renamed
         * "count" with compatible types end up sharing one new variable.
         */
        public void setTargetNameFor(BindingElement binding, String name) {
            if (StringUtils.isBlank(name)) {
                name = binding.getLocalName();
            }
            BindingVariable newTarget;

            if (WorkflowVariablesHelper.isParameterExistingAndCompatible(existingTargets.values(), new ScriptModuleParameter(name, binding.getType()))) {
                newTarget = existingTargets.get(name);
            } else {
                newTarget = null;
                for (BindingVariable var : bindings.values()) {
                    if (var.getName().equals(name) && WorkflowVariablesHelper.isParameterTypeCompatible(binding.getType(), var.getType())) {
                        newTarget = var;
                    }
                }
                if (newTarget == null) {
                    BindingVariable existingTarget = bindings.get(binding);
                    newTarget = variablesFactory.recreateBindingVariable(this, name, existingTarget);
                }
            }
            bindings.put(binding, newTarget);
            applyForSelected(bindings.keySet());
        }

        /**
         * Names already taken: all workflow variables plus the new targets. A new var is removed
         * so that its own name is free while it is rebuilt, but an existing workflow variable
         * stays in the list.
         */
        private Collection<BindingVariable> getAllUsedVariablesBut(BindingVariable var) {
            Collection<BindingVariable> variables = getAllUsedVariables();
            if (!existingTargets.containsKey(var.getName())) {
                variables.remove(var);
            }
            return variables;
        }

        /**
         * Workflow variables come first. Targets that are workflow variables are skipped so they
         * are not listed twice.
         */
        private Collection<BindingVariable> getAllUsedVariables() {
            List<BindingVariable> result = new ArrayList<BindingVariable>();
            result.addAll(existingTargets.values());
            for (BindingVariable target : bindings.values()) {
                if (existingTargets.containsKey(target.getName())) {
                    continue;
                }
                result.add(target);
            }
            return result;
        }

        /**
         * The element is changed in place, then its target is matched again as in setBindings and
         * the export names are rewritten.
         */
        public void setIterator(BindingElement binding, boolean isIterator) {
            binding.setIterator(isIterator);
            resetBinding(binding);
            applyForSelected(bindings.keySet());
        }

        /**
         * Only new target names are checked against pattern, and existing workflow variable names
         * pass as they are. Rows from another model have no target here and are passed over.
         * Returns the first failing message, or null.
         */
        public String validate(Collection<BindingElement> bindings) {
            for (BindingElement binding : bindings) {
                if (shouldIncludeBinding(binding)) {
                    BindingVariable target = this.bindings.get(binding);
                    if (target == null) {
                        continue;
                    }
                    if (!existingTargets.containsKey(target.getName()) && !pattern.matcher(target.getName()).matches()) {
                        return String.format("'%s' is invalid parameter name. Make sure that the composite parameter and field name are correct.",
                                target.getName());
                    }
                }
            }
            return null;
        }

        /**
         * Also called from setBindings with the collection it received, which holds the same
         * elements as the map's keys.
         */
        private void applyForSelected(Collection<BindingElement> selectedBindings) {
            for (BindingElement binding : selectedBindings) {
                if (shouldIncludeBinding(binding)) {
                    BindingVariable target = bindings.get(binding);
                    binding.setExportName(target.getName());
                }
            }
        }

        /**
         * New variables are targets whose names are not in the workflow. Skipped rows and rows
         * that belong to another model are left out.
         */
        public Collection<BindingVariable> getNewVariables(Collection<BindingElement> selectedBindings) {
            Collection<BindingVariable> result = new ArrayList<BindingVariable>();
            for (BindingElement binding : selectedBindings) {
                if (shouldIncludeBinding(binding)) {
                    BindingVariable target = bindings.get(binding);
                    if (target == null) {
                        continue;
                    }
                    if (!existingTargets.containsKey(target.getName())) {
                        result.add(target);
                    }
                }
            }
            return result;
        }

        public MappingType getTargetInputMappingTypeFor(BindingElement param) {
            return bindingsToInputTypeMappings.get(param);
        }

        /**
         * Clears the value only when leaving Attribute, and does so before the new mapping is
         * stored, so setTargetValueFor still sees Attribute. A new attribute target is therefore
         * rebuilt without its value, and the list's setObjectValue clears it once more after the
         * store.
         */
        public void setTargetInputMappingTypeFor(BindingElement binding, MappingType mappingType) {
            if (hasValueMappignTypeChanged(binding, mappingType)) {
                setTargetValueFor(binding, null);
            }
            bindingsToInputTypeMappings.put(binding, mappingType);
        }

        /**
         * True only for a change away from Attribute, such as Attribute to Skip or Attribute to
         * Parameter. Parameter to Skip gives false.
         */
        public boolean hasValueMappignTypeChanged(BindingElement binding, MappingType mappingType) {
            return getTargetInputMappingTypeFor(binding) == MappingType.Attribute && mappingType != MappingType.Attribute;
        }

        protected BindingVariable getTargetFor(BindingElement binding) {
            return bindings.get(binding);
        }

        public String getTargetDescriptionFor(BindingElement binding) {
            return getTargetFor(binding).getDescription();
        }
    }
}
