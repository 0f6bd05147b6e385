/*
 * Edits a workflow link item, which is a step that points at another workflow, in a five-tab Swing
 * panel. initizlize builds the tabs, updateField copies the edited WorkflowItemLink into the
 * widgets, and updateObject writes the widget values back. The binding editors and the visual view
 * report edits through the delegate and listener methods. Most of these copy both editors'
 * bindings back onto the link and then reload the views from it. Buttons and popup actions
 * retarget the link (changeWorkflow), resynchronise its bindings with the linked workflow's
 * parameters (resynchParameters), or copy that workflow's presentation into the containing
 * workflow (synchPresentation).
 */
package ch.dunes.gui.workflow.editor;

import ch.dunes.gui.CheckableTextField;
import ch.dunes.gui.ColorField;
import ch.dunes.gui.ColorFieldEvent;
import ch.dunes.gui.ColorFieldListener;
import ch.dunes.gui.ColorHelper;
import ch.dunes.gui.ControllerHelper;
import ch.dunes.gui.UIUtils;
import ch.dunes.gui.application.Application;
import ch.dunes.gui.plaf.VMOLightPanelUI;
import ch.dunes.gui.visualbinding.editor.VisualView;
import ch.dunes.gui.visualbinding.editor.VisualViewListener;
import ch.dunes.gui.workflow.editor.actions.SynchronizeParameters;
import ch.dunes.model.Attribute;
import ch.dunes.model.IParameter;
import ch.dunes.model.ServerDunesObject;
import ch.dunes.model.client.IVSOFactoryClient;
import ch.dunes.model.dunes.ScriptModuleParameter;
import ch.dunes.model.presentation.ParameterPresentation;
import ch.dunes.model.presentation.PresentationElement;
import ch.dunes.model.workflow.Bindable;
import ch.dunes.model.workflow.BindingElement;
import ch.dunes.model.workflow.Workflow;
import ch.dunes.model.workflow.WorkflowCategoryHelper;
import ch.dunes.model.workflow.WorkflowItem;
import ch.dunes.model.workflow.WorkflowItemEnd;
import ch.dunes.model.workflow.WorkflowItemLink;
import ch.dunes.util.StringUtil;
import ch.dunes.vso.app.DialogHelper;
import ch.dunes.vso.chooser.GenericChooser;
import ch.dunes.vso.list.WorkflowFinderListPanel;
import ch.dunes.vso.plaf.VSOUIUtils;
import ch.dunes.vso.tree.WorkflowTreeChooserDialog;

import com.vmware.o11n.workflow.schemadesigner.diagrammodel.WorkflowConstant;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.util.Collection;
import java.util.List;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.FocusManager;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JMenu;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JSeparator;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

/**
 * Editor item for a workflow link element.
 */
public class EIWorkflowLinkFigure extends EditorItem implements BindingMapEditorDelegate, VisualViewListener, VisualViewEditorDelegate {

    private static final long serialVersionUID = 1L;
    /** The tab panel. */
    private JTabbedPane tabbedPane;
    /** The tf name. */
    private JTextField tfName;
    /** The ta description. */
    private JTextArea taDescription;
    /** The target buton. */
    private JButton targetButon;
    /** The in parameters binding editor. */
    private BindingMapEditor inBindingEditor;
    /** The out parameters binding editor. */
    private BindingMapEditor outBindingEditor;

    /**
     * Its label shows the linked workflow's category and name, and its command selects that
     * workflow. setEditable enables it only when the editor is read-only, the reverse of the other
     * controls.
     */
    private JButton bWorkflowLink;

    /**
     * Receives the linked workflow's description in updateField; changeWorkflow leaves it
     * unchanged.
     */
    private JTextArea taWorkflowLinkDescription;

    /**
     * A null color means the item has no custom color. The listener stores a change on the item at
     * once, and updateObject stores the current value again.
     */
    private ColorField cfColor;

    /**
     * Graphical binding view created with this editor as both its delegate and its listener.
     * reloadVisualBindingViews fills it from the edited link.
     */
    private VisualView visualView;

    /**
     * Holds the link's business status change value, copied in updateField and written back in
     * updateObject.
     */
    private CheckableTextField bStatusField;

    /**
     * Triggers resynchParameters(false), so the success dialog is parented to this editor's own
     * window, not the context-menu owner.
     */
    private JButton bRelinkParameters;

    /**
     * Triggers changeWorkflow(false); the flag is passed through to the parameter
     * resynchronisation that follows a successful change.
     */
    private JButton bChangeWorkflow;

    /** Menu for synchronizing parameters */
    private Action action_synchParameter = new AbstractAction(getResourceString("SYNCH_LINK_PARAMETERS")) {
        private static final long serialVersionUID = 1L;

        @Override
        public void actionPerformed(ActionEvent e) {
            resynchParameters(true);
        }
    };
    /** Menu for changing the linked workflow */
    private Action action_changeWorkflow = new AbstractAction(getResourceString("CHANGE_WORKFLOW")) {
        private static final long serialVersionUID = 1L;

        @Override
        public void actionPerformed(ActionEvent e) {
            changeWorkflow(true);
        }
    };

    /** Menu for synchronizing presentations */
    private Action action_synchPresentation = new AbstractAction(getResourceString("SYNCH_PRESENTATION")) {
        private static final long serialVersionUID = 1L;

        @Override
        public void actionPerformed(ActionEvent e) {
            synchPresentation();
            getEditionCallback().refreshParameterReferences();
        }
    };

    /**
     * {@inheritDoc}
     */
    @Override
    protected void initizlize() {
        // The tab order matters: selectViewer and getSelectedViewer use indexes 0, 1 and 2 for the
        // general, input and output tabs. Inserting or reordering tabs ahead of them would make
        // those methods select the wrong tab.
        super.initizlize();
        tabbedPane = VSOUIUtils.getTabbedPane();
        tabbedPane.add(getResourceString("TASK_GENERAL_TAB"), createGeneralTab());
        tabbedPane.add(getResourceString("TASK_INPUT_TAB"), createInputTab());
        tabbedPane.add(getResourceString("TASK_OUTPUT_TAB"), createOutputTab());
        tabbedPane.add(getResourceString("TAB_EXCEPTION"), createExceptionTab());
        tabbedPane.add(getResourceString("TASK_VISUAL_BINDING_TAB"), createVisualBindingTab());
        add(tabbedPane);
    }

    /**
     * {@inheritDoc}
     * 
     * @see java.awt.Component#getMinimumSize()
     */
    @Override
    public Dimension getMinimumSize() {
        // The minimum size comes from the tabbed pane's layout rather than from this component, so
        // it tracks the largest tab content.
        return tabbedPane.getLayout().minimumLayoutSize(tabbedPane);
    }

    /**
     * Creates the general tab.
     * 
     * @return the j component
     */
    private JComponent createGeneralTab() {
        // Rows are stacked in a GridBagLayout. The fixed 500x500 preferred size sets the tab's
        // initial size regardless of how many rows it holds.
        JPanel centerPanel = new JPanel();
        centerPanel.setOpaque(true);
        centerPanel.setUI(new VMOLightPanelUI());
        centerPanel.setPreferredSize(new Dimension(500, 500));
        GridBagConstraints c = new GridBagConstraints();
        GridBagLayout layout = new GridBagLayout();
        centerPanel.setLayout(layout);
        c.fill = GridBagConstraints.HORIZONTAL;
        // Row counter: each ControllerHelper call and the final separator consumes one grid row,
        // in the order written.
        int pos = 0;
        c.insets = new Insets(4, 2, 4, 2);
        c.weighty = 0.0;
        tfName = ControllerHelper.createTextField(centerPanel, pos++, getResourceString("LABEL_FIELD"), layout, c, null);
        registerComponentEdition(tfName);
        // Navigates to the link's out item; updateField sets its label and disables it when the
        // link has no out item.
        targetButon = ControllerHelper.createActionButton(centerPanel, pos++, getResourceString("TARGET_FIELD"), layout, c,
                null);
        targetButon.addActionListener(this);
        targetButon.setActionCommand("cmd.navigate.outName");

        // The listener converts the new color to a string and stores it on the item immediately,
        // then redraws the figure, without waiting for updateObject.
        cfColor = new ColorField("");
        cfColor.addColorFieldListener(new ColorFieldListener() {

            public void colorChanged(ColorFieldEvent event) {
                WorkflowItem wi = (WorkflowItem) getEditedObject();
                String cStr = ColorHelper.toString(event.getNewColor());

                // A null string is stored on the item as "no color", while the visual view still
                // shows the standard item background. reloadVisualBindingViews applies the same
                // rule.
                if (cStr == null) {
                    visualView.setColor(ColorHelper.toString(WorkflowConstant.NORMAL_ITEM_BACKGROUND));
                } else {
                    visualView.setColor(cStr);
                }
                wi.setItemColor(cStr);
                refreshFigure();
            }
        });

        bStatusField = new CheckableTextField();
        bStatusField.setOpaque(false);
        ControllerHelper.placeSpecialComponent(centerPanel, pos++, getResourceString("BUSINESS_STATUS_CHANGE"), layout, c,
                bStatusField);

        taDescription = ControllerHelper.createTextArea(centerPanel, pos++, getResourceString("DESCRIPTION"), layout, c,
                null);
        registerComponentEdition(taDescription);

        bWorkflowLink = ControllerHelper.createActionButton(centerPanel, pos++, getResourceString("LINKED_WORKFLOW_FIELD"),
                layout, c, null);
        bWorkflowLink.addActionListener(this);
        bWorkflowLink.setActionCommand("cmd.navigate.linked-workflow");

        // Same command as the popup's synchronize-parameters action, but triggered with the
        // context-menu flag false.
        bRelinkParameters = ControllerHelper.createActionButton(centerPanel, pos++,
                getResourceString("SYNCH_LINK_PARAMETERS"), layout, c, null);
        bRelinkParameters.addActionListener(this);
        bRelinkParameters.setText(getResourceString("SYNCH_LINK_PARAMETERS"));
        bRelinkParameters.setActionCommand("cmd.relink-parameters");

        bChangeWorkflow = ControllerHelper.createActionButton(centerPanel, pos++, getResourceString("CHANGE_WORKFLOW"),
                layout, c, null);
        bChangeWorkflow.addActionListener(this);
        bChangeWorkflow.setText(getResourceString("CHANGE_WORKFLOW"));
        bChangeWorkflow.setActionCommand("cmd.change-workflow");

        taWorkflowLinkDescription = new JTextArea();

        // The last row holds a separator spanning four columns with weighty 1.0. It absorbs
        // leftover vertical space, so the rows above stay packed at the top.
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

    /**
     * Creates the output tab.
     * 
     * @return the j component
     */
    private JComponent createOutputTab() {
        JPanel panel = new JPanel(new BorderLayout());
        panel.setUI(new VMOLightPanelUI());
        // This editor is passed as the delegate, so edits made in the table come back through
        // doAdd*, doUpdate* and didModifyBindings.
        outBindingEditor = new BindingMapEditor(this, false);
        panel.add(outBindingEditor);
        return panel;
    }

    /**
     * Creates the input tab.
     * 
     * @return the j component
     */
    private JComponent createInputTab() {
        JPanel panel = new JPanel(new BorderLayout());
        panel.setUI(new VMOLightPanelUI());
        // Input counterpart of createOutputTab; the second constructor argument is true here and
        // false for the output editor.
        inBindingEditor = new BindingMapEditor(this, true);
        panel.add(inBindingEditor);
        return panel;
    }

    /**
     * Creates the visual binding tab.
     * 
     * @return the j component
     */
    private JComponent createVisualBindingTab() {
        JPanel panel = new JPanel(new BorderLayout());
        panel.setUI(new VMOLightPanelUI());
        // Local binding names are not editable in the visual view; the binding editors are the
        // other views onto the same bindings.
        visualView = new VisualView(this);
        visualView.addVisualViewListener(this);
        visualView.setLocalBindingNamesEditable(false);
        panel.add(visualView);

        return panel;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setEditable(boolean b) {
        // The superclass state is set first, then every editable widget and the three popup
        // actions follow the same flag.
        super.setEditable(b);
        UIUtils.setComponentState(tfName, b);
        UIUtils.setComponentState(taDescription, b);
        bStatusField.setEnabled(b);
        cfColor.setEnabled(b);
        outBindingEditor.setEditable(b);
        inBindingEditor.setEditable(b);
        visualView.setEditable(b);
        // Inverted on purpose: navigation to the linked workflow is offered only while the editor
        // is read-only.
        bWorkflowLink.setEnabled(!b);
        bRelinkParameters.setEnabled(b);
        bChangeWorkflow.setEnabled(b);

        action_synchParameter.setEnabled(b);
        action_synchPresentation.setEnabled(b);
        action_changeWorkflow.setEnabled(b);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void updateField() {
        // Copies the model into the widgets. When no object is edited, only the name, description,
        // status and both binding editors are cleared. Custom types are refreshed in both cases.
        WorkflowItemLink link = (WorkflowItemLink) getEditedObject();
        if (link != null) {
            tfName.setText(link.getDisplayName());
            taDescription.setText(link.getDescription());

            bStatusField.setValue(link.getBusinessStatusChange());

            // For an end item, end mode 0 gets the END_WORKFLOW label and any other mode gets
            // END_WORKFLOW_EXCEPTION. Any other item shows its display name. With no out item the
            // label reads END_WORKFLOW and the button is disabled.
            if (link.getOutItem() != null) {
                if (link.getOutItem() instanceof WorkflowItemEnd) {

                    if (((WorkflowItemEnd) link.getOutItem()).getEndMode() == 0) {
                        targetButon.setText(getResourceString("END_WORKFLOW"));
                    } else {
                        targetButon.setText(getResourceString("END_WORKFLOW_EXCEPTION"));
                    }

                } else {
                    targetButon.setText(link.getOutItem().getDisplayName());
                }
                targetButon.setEnabled(true);
            } else {
                targetButon.setText(getResourceString("END_WORKFLOW"));
                targetButon.setEnabled(false);
            }

            // Both editors are locked against parameter edits and binding changes. The link's
            // bindings are derived from the linked workflow's parameters by resynchParameters
            // instead.
            outBindingEditor.setBinding(link.getOutBinding());
            outBindingEditor.setAllowParameterEdition(false);
            outBindingEditor.setAllowBindingsChange(false);
            // The origin title joins the display name and a fixed label after a newline. For
            // example, the display name "Copy" gives "Copy" + "\n<x>Output parameter ".
            String originTitle = link.getDisplayName() + "\n<x>Output parameter ";
            outBindingEditor.setOriginTitle(originTitle);

            inBindingEditor.setBinding(link.getInBinding());
            inBindingEditor.setAllowParameterEdition(false);
            inBindingEditor.setAllowBindingsChange(false);
            originTitle = link.getDisplayName() + "\n<x>Input parameter ";
            inBindingEditor.setOriginTitle(originTitle);

            // The button label is the category path, " / " and the name. For example, path
            // "Library/Mail" and name "Send" give "Library/Mail / Send".
            Workflow linked = getLinkedWorkflow();
            reloadVisualBindingViews();

            if (linked != null) {
                String text = linked.getCategoryPath() + " / " + linked.getName();
                bWorkflowLink.setText(text);
                bWorkflowLink.setToolTipText(linked.getDescription());
                taWorkflowLinkDescription.setText(linked.getDescription());
            } else {
                bWorkflowLink.setText(getResourceString("WORKFLOW_NOT_FOUND"));
            }

            if (link.getItemColor() != null) {
                cfColor.setColor(ColorHelper.toColor(link.getItemColor()));
            } else {
                cfColor.setColor(null);
            }

            // Hands the link's exception binding name to the exception tab; updateObject reads it
            // back with getExceptionBindName.
            setExceptionBindName(link.getExceptionBindingName());

        } else {
            tfName.setText("");
            taDescription.setText("");
            bStatusField.setValue(null);
            outBindingEditor.setBinding(null);
            inBindingEditor.setBinding(null);
        }

        // Both editors get freshly collected custom types, including when no object is edited.
        inBindingEditor.setCustomTypes(collectCustomTypes());
        outBindingEditor.setCustomTypes(collectCustomTypes());
    }

    /**
     * Reload visual binding views.
     */
    protected void reloadVisualBindingViews() {
        // Pushes the link's containing workflow, title, both bindings, the link itself and its
        // color into the visual view, then rebuilds the view's table. With no edited object every
        // value is reset to null.
        WorkflowItemLink task = (WorkflowItemLink) getEditedObject();
        if (task != null) {
            visualView.setWorkflow(task.getWorkflow());
            visualView.setTitle(task.getDisplayName());
            visualView.setInBinding(task.getInBinding());
            visualView.setOutBinding(task.getOutBinding());
            visualView.setTask(task);

            if (task.getItemColor() == null) {
                visualView.setColor(ColorHelper.toString(WorkflowConstant.NORMAL_ITEM_BACKGROUND));
            } else {
                visualView.setColor(task.getItemColor());
            }
        } else {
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
     * {@inheritDoc}
     */
    @Override
    public Object updateObject() {
        // Writes the widgets back to the model. The edited object must be set, because unlike
        // updateField there is no null branch.
        WorkflowItemLink link = (WorkflowItemLink) getEditedObject();
        link.setDisplayName(tfName.getText());
        link.setDescription(taDescription.getText());

        link.setBusinessStatusChange(bStatusField.getValue());
        // The editors' current bindings replace the link's in and out bindings wholesale.
        link.setInBinding(inBindingEditor.getBindings());
        link.setOutBinding(outBindingEditor.getBindings());

        // A cleared color field stores null, which reloadVisualBindingViews later renders as the
        // standard background.
        if (cfColor.getColor() != null) {
            link.setItemColor(ColorHelper.toString(cfColor.getColor()));
        } else {
            link.setItemColor(null);
        }

        link.setExceptionBindingName(getExceptionBindName());
        return getEditedObject();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        // Routes the four commands set up in createGeneralTab; any other command goes to the
        // superclass. Button-triggered relink and change pass false for the context-menu flag.
        String action = e.getActionCommand();
        if (action.equals("cmd.navigate.outName")) {
            WorkflowItem link = (WorkflowItem) getEditedObject();
            // Reached only through the target button, which updateField disables when the link has
            // no out item.
            navigateTo(link.getOutItem());
        } else if (action.equals("cmd.navigate.linked-workflow")) {
            Workflow wf = getLinkedWorkflow();
            if (wf != null) {
                // With no linked workflow the command does nothing.
                selectLinkedObject(wf);
            }
        } else if (action.equals("cmd.relink-parameters")) {
            resynchParameters(false);
        } else if (action.equals("cmd.change-workflow")) {
            changeWorkflow(false);
        } else {
            super.actionPerformed(e);
        }
    }

    /**
     * Gets the workflow.
     * 
     * @return the workflow
     */
    public Workflow getWorkflow() {
        // Returns the workflow that contains the link, not the linked one, or null when nothing is
        // edited. Several delegate methods below dereference this result without a null check.
        WorkflowItemLink link = (WorkflowItemLink) getEditedObject();
        if (link != null) {
            return link.getWorkflow();
        }
        return null;
    }

    /**
     * Do add attribute.
     * 
     * @param editor
     *            the editor
     * @param att
     *            the att
     */
    @Override
    public void doAddAttribute(BindingMapEditor editor, Attribute att) {
        // Adds the attribute to the containing workflow, then refreshes tables. Both editors'
        // bindings are copied onto the link before the views reload, because
        // reloadVisualBindingViews reads them from the link.
        WorkflowVariablesHelper.addAttributeToWorkflow(getWorkflow(), att);
        getEditionCallback().refreshTables();
        WorkflowItemLink task = (WorkflowItemLink) getEditedObject();
        task.setInBinding(inBindingEditor.getBindings());
        task.setOutBinding(outBindingEditor.getBindings());
        reloadVisualBindingViews();
        reloadPresentationReferenceView();
    }

    /**
     * Do add input parameter.
     * 
     * @param editor
     *            the editor
     * @param param
     *            the param
     */
    @Override
    public void doAddInputParameter(BindingMapEditor editor, ScriptModuleParameter param) {
        // Same sequence as doAddAttribute, with the parameter added as a workflow input.
        WorkflowVariablesHelper.addInputParameterToWorkflow(getWorkflow(), param);
        getEditionCallback().refreshTables();
        WorkflowItemLink task = (WorkflowItemLink) getEditedObject();
        task.setInBinding(inBindingEditor.getBindings());
        task.setOutBinding(outBindingEditor.getBindings());
        reloadVisualBindingViews();
        reloadPresentationReferenceView();
    }

    /**
     * Do add output parameter.
     * 
     * @param editor
     *            the editor
     * @param param
     *            the param
     */
    @Override
    public void doAddOutputParameter(BindingMapEditor editor, ScriptModuleParameter param) {
        // Same sequence as doAddAttribute, with the parameter added as a workflow output.
        WorkflowVariablesHelper.addOutputParameterToWrofklow(getWorkflow(), param);
        getEditionCallback().refreshTables();
        WorkflowItemLink task = (WorkflowItemLink) getEditedObject();
        task.setInBinding(inBindingEditor.getBindings());
        task.setOutBinding(outBindingEditor.getBindings());
        reloadVisualBindingViews();
        reloadPresentationReferenceView();
    }

    /**
     * Do update parameter.
     * 
     * @param editor
     *            the editor
     * @param param
     *            the param
     */
    @Override
    public void doUpdateParameter(BindingMapEditor editor, IParameter param) {
        // Same sequence as doAddAttribute, with an existing workflow parameter updated.
        WorkflowVariablesHelper.updateWorkflowParameter(getWorkflow(), param);
        getEditionCallback().refreshTables();
        WorkflowItemLink task = (WorkflowItemLink) getEditedObject();
        task.setInBinding(inBindingEditor.getBindings());
        task.setOutBinding(outBindingEditor.getBindings());
        reloadVisualBindingViews();
        reloadPresentationReferenceView();
    }

    /**
     * Do update parameter.
     * 
     * @param newValue
     *            the new value
     * @param oldValue
     *            the old value
     */
    @Override
    public void doUpdateParameter(IParameter newValue, IParameter oldValue) {
        // After the common write-back and reload, the change is also passed to modifyAttribute or
        // modifyParameter according to the new value's type. The old value is cast to the same
        // type, so both must be the same kind.
        WorkflowVariablesHelper.updateWorkflowParameter(getWorkflow(), newValue, oldValue);
        getEditionCallback().refreshTables();
        WorkflowItemLink task = (WorkflowItemLink) getEditedObject();
        task.setInBinding(inBindingEditor.getBindings());
        task.setOutBinding(outBindingEditor.getBindings());
        reloadVisualBindingViews();
        reloadPresentationReferenceView();

        if (newValue instanceof Attribute) {
            modifyAttribute((Attribute) newValue, (Attribute) oldValue);
        } else if (newValue instanceof ScriptModuleParameter) {
            modifyParameter((ScriptModuleParameter) newValue, (ScriptModuleParameter) oldValue);
        }
    }

    /**
     * Do update bindable element.
     * 
     * @param newValue
     *            the new value
     * @param oldValue
     *            the old value
     */
    @Override
    public void doUpdateBindableElement(Bindable newValue, Bindable oldValue) {
        // A renamed or replaced bindable element is updated in whichever editor holds it, in
        // either or both.
        inBindingEditor.updateElementIfExists(newValue, oldValue);
        outBindingEditor.updateElementIfExists(newValue, oldValue);
    }

    /**
     * Checks if is attribute name valid.
     * 
     * @param original
     *            the original
     * @param newName
     *            the new attribute name
     * @return true, if is attribute name valid
     */
    @Override
    public boolean isAttributeNameValid(IParameter original, String newName) {
        // Passes the containing workflow's checkDuplicateParameterName result straight through, so
        // its meaning of true is this method's meaning.
        return getWorkflow().checkDuplicateParameterName(original, newName);
    }

    /**
     * Checks if is bindable element name valid.
     * 
     * @param original
     *            the original
     * @param newName
     *            the new bindable element name
     * @return true, if is bindable element name valid
     */
    @Override
    public boolean isBindableElementNameValid(Bindable original, String newName) {
        // A name counts as valid only if neither the input nor the output editor reports it as a
        // duplicate. A name therefore has to be free in both tables.
        if (inBindingEditor.checkDuplicateName(original, newName) || outBindingEditor.checkDuplicateName(original, newName)) {
            return false;
        }
        return true;
    }

    /**
     * @param editor
     *            the editor
     */
    @Override
    public void didModifyBindings(BindingMapEditor editor) {
        // Keeps the link, the visual view and the presentation reference view in step with the
        // editors after any binding edit.
        WorkflowItemLink task = (WorkflowItemLink) getEditedObject();
        task.setInBinding(inBindingEditor.getBindings());
        task.setOutBinding(outBindingEditor.getBindings());
        reloadVisualBindingViews();
        reloadPresentationReferenceView();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public IVSOFactoryClient getFactory(BindingMapEditor editor) {
        // The editor argument is ignored; the factory always comes from the containing workflow,
        // which is why getFactory() can pass null.
        return (IVSOFactoryClient) getWorkflow().getFactory();
    }

    /* VisualViewEditorDelegate Interface. */
    /**
     * Gets the factory.
     * 
     * @return the factory
     */
    @Override
    public IVSOFactoryClient getFactory() {
        return getFactory(null);
    }

    /**
     * Gets the next variable name.
     * 
     * @param base
     *            the base
     * @return the next variable name
     */
    @Override
    public String getNextVariableName(BindingMapEditor editor, String base) {
        // Next free variable name is computed against the containing workflow's variables for the
        // given base.
        return WorkflowVariablesHelper.getNextVariable(getWorkflow(), base);
    }

    /**
     * Gets the binding variables.
     * 
     * @param isInput
     *            the is input
     * @param type
     *            the type
     * @return the binding variables
     */
    @Override
    public Collection getBindingVariables(boolean isInput, String type) {
        // Candidate variables come from the containing workflow, filtered by type and direction;
        // the null second argument is passed as is.
        return WorkflowVariablesHelper.fillBindingVariables(getWorkflow(), null, type, isInput);
    }

    /**
     * Gets the interactions.
     * 
     * @return the interactions
     */
    public String[] getInteractions() {
        // Splits the POSSIBLE_INTERACTION_LIST resource at ";" using StringUtil and copies the
        // resulting Vector into an array of the same size.
        String list = getResourceString("POSSIBLE_INTERACTION_LIST");
        Vector vector = StringUtil.stringSeparateByString(list, ";");
        String[] ret = new String[vector.size()];
        vector.toArray(ret);
        return ret;
    }

    /**
     * Select viewer.
     * 
     * @param tabName
     *            the tab name
     * @return true, if successful
     */
    @Override
    public boolean selectViewer(String tabName) {
        // Only the first three tabs have names; the exception and visual binding tabs cannot be
        // selected this way. An unknown name leaves the selection unchanged and returns false.
        if (tabName.equals("general")) {
            tabbedPane.setSelectedIndex(0);
            return true;
        } else if (tabName.equals("in")) {
            tabbedPane.setSelectedIndex(1);
            return true;
        } else if (tabName.equals("out")) {
            tabbedPane.setSelectedIndex(2);
            return true;
        }
        return false;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getSelectedViewer() {
        // Inverse of selectViewer: indexes 3 and 4, or -1 with no selection, yield "".
        int index = tabbedPane.getSelectedIndex();
        if (index == 0) {
            return "general";
        } else if (index == 1) {
            return "in";
        } else if (index == 2) {
            return "out";
        }
        return "";
    }

    private Workflow getLinkedWorkflow() {
        // Null when nothing is edited or the link has no linked workflow; callers such as
        // updateField and resynchParameters branch on this.
        WorkflowItemLink wil = (WorkflowItemLink) getEditedObject();
        if (wil != null) {
            return wil.getLinkedWorkflow();
        }
        return null;
    }

    /**
     * Reload in out binding views.
     */
    protected void reloadInOutBindingViews() {
        // Refreshes only the two binding editors from the item. This runs when the visual view has
        // changed bindings, so the view itself needs no reload.
        WorkflowItem item = (WorkflowItem) getEditedObject();
        if (item != null) {
            inBindingEditor.setBinding(item.getInBinding());
            outBindingEditor.setBinding(item.getOutBinding());
        } else {
            outBindingEditor.setBinding(null);
            inBindingEditor.setBinding(null);
        }
        inBindingEditor.setCustomTypes(collectCustomTypes());
        outBindingEditor.setCustomTypes(collectCustomTypes());
    }

    /* VisualViewListener Interface. */

    /**
     * Adds the in parameter.
     * 
     * @param view
     *            the view
     * @param param
     *            the param
     */
    @Override
    public void addInParameter(VisualView view, ScriptModuleParameter param) {
        // Parameter and attribute additions from the visual view only need the tables refreshed.
        // Binding additions instead reload the binding editors.
        getEditionCallback().refreshTables();
    }

    /**
     * Adds the out parameter.
     * 
     * @param view
     *            the view
     * @param param
     *            the param
     */
    @Override
    public void addOutParameter(VisualView view, ScriptModuleParameter param) {
        getEditionCallback().refreshTables();
    }

    /**
     * Adds the in binding.
     * 
     * @param view
     *            the view
     * @param binding
     *            the binding
     */
    @Override
    public void addInBinding(VisualView view, BindingElement binding) {
        // The visual view has already changed the item's bindings, so the editors are re-read from
        // it.
        reloadInOutBindingViews();
    }

    /**
     * Adds the out binding.
     * 
     * @param view
     *            the view
     * @param binding
     *            the binding
     */
    @Override
    public void addOutBinding(VisualView view, BindingElement binding) {
        reloadInOutBindingViews();
    }

    /**
     * Adds the in attribute.
     * 
     * @param view
     *            the view
     * @param attrib
     *            the attribute
     */
    @Override
    public void addInAttribute(VisualView view, Attribute attrib) {
        getEditionCallback().refreshTables();
    }

    /**
     * Adds the out attribute.
     * 
     * @param view
     *            the view
     * @param attrib
     *            the attribute
     */
    @Override
    public void addOutAttribute(VisualView view, Attribute attrib) {
        getEditionCallback().refreshTables();
    }

    /**
     * Update in out binding.
     * 
     * @param view
     *            the view
     */
    @Override
    public void updateInOutBinding(VisualView view) {
        reloadInOutBindingViews();
    }

    /**
     * Replace workflow.
     */
    protected void changeWorkflow(boolean isTriggeredByContextMenu) {

        // The chooser depends on the WORKFLOW_LINK_AS_TREE preference: either a tree dialog rooted
        // at the server object and limited to "Workflow", or a list finder. Cancelling or choosing
        // nothing leaves the link unchanged.
        Workflow workflow = null;

        // The focused window becomes the owner of whichever chooser is shown.
        Window win = FocusManager.getCurrentManager().getFocusedWindow();

        if (Application.getDefaultApplication() != null
                && Application.getDefaultApplication().getBooleanPreference("WORKFLOW_LINK_AS_TREE")) {
            ServerDunesObject root;
            try {
                // If the root server object cannot be obtained, the stack trace is printed and the
                // method returns with nothing changed.
                root = ((IVSOFactoryClient) getWorkflow().getFactory()).getServerObject();
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
            String[] types = {
                    "Workflow"
            };
            WorkflowTreeChooserDialog dialog = WorkflowTreeChooserDialog.createChooser(win, root, types);
            Object result = dialog.showAndSelect();
            // Any result that is not a Workflow, including a cancelled dialog, is treated as no
            // choice.
            if (result instanceof Workflow) {
                workflow = (Workflow) result;
            }
        } else {
            WorkflowFinderListPanel list = new WorkflowFinderListPanel();
            list.setVSOFactory((IVSOFactoryClient) getWorkflow().getFactory());
            GenericChooser chooser = new GenericChooser(list, false, getResourceString("CHOOSE_WORKFLOW"));
            Collection result = chooser.show(win);
            // Only the first selected item of the list chooser is used.
            if (result != null && result.size() > 0) {
                workflow = (Workflow) result.iterator().next();
            }
        }

        // The link is retargeted and takes the chosen workflow's name and description. The name
        // field and description area are updated too; otherwise a later updateObject would write
        // the old text back over them.
        if (workflow != null) {
            WorkflowItemLink wil = (WorkflowItemLink) getEditedObject();
            wil.setLinkedWorkflow(workflow);

            wil.setDisplayName(workflow.getName());
            wil.setDescription(workflow.getDescription());

            // The label here uses the full category display, while updateField builds it from
            // getCategoryPath.
            String text = WorkflowCategoryHelper.getFullCategoryDisplay(workflow.getWorkflowCategory()) + " / "
                    + workflow.getName();
            bWorkflowLink.setText(text);
            // Resynchronising rebuilds the link's bindings against the new workflow's parameters
            // and shows the success dialog.
            resynchParameters(isTriggeredByContextMenu);
            tfName.setText(workflow.getName());
            taDescription.setText(workflow.getDescription());
            refreshFigure();
        }
    }

    protected void resynchParameters(boolean isTriggeredByContextMenu) {

        // From a button, the success dialog is parented to the window directly containing this
        // editor.
        Window parent = UIUtils.getParentWindow(this);
        // From the context menu, walk up past the enclosing dialog to its owner window
        if (isTriggeredByContextMenu) {
            if (parent != null) {
                parent = UIUtils.getParentWindow(parent);
                if (parent instanceof JDialog) {
                    parent = UIUtils.getParentWindow(parent.getParent());
                }
            }
        }

        // Without a linked workflow nothing is synchronised and no dialog appears.
        Workflow linked = getLinkedWorkflow();
        if (linked != null) {
            WorkflowItemLink itemLink = (WorkflowItemLink) getEditedObject();

            // The linked workflow's content is loaded first so its parameter lists are available
            // to the synchronisation below.
            linked.loadContent();

            // The linked workflow's inputs are matched against the link's in binding and its
            // outputs against the out binding. The editors and the visual view are then reloaded
            // from the item.
            SynchronizeParameters.execute(linked.getParameters(), itemLink.getInBinding());
            SynchronizeParameters.execute(linked.getOutParameters(), itemLink.getOutBinding());

            reloadInOutBindingViews();
            reloadVisualBindingViews();
            DialogHelper.operationSuccess(parent, getResourceString("LINK_PARAMETER_SUCCESS_TITLE"),
                    getResourceString("LINK_PARAMETER_SUCCESS_TEXT"));
        }
    }

    protected void synchPresentation() {
        Frame f = UIUtils.getParentFrame(this);
        // The confirmation result -1 aborts before anything is changed.
        int ret = DialogHelper.confirmeOperation(f, getResourceString("SYNCHRONIZE_PRESENTATION_QUESTION"));
        if (ret == -1) {
            return;
        }

        // With a linked workflow: copy its presentation elements into the containing workflow,
        // then make every input binding export to a parameter that exists there.
        Workflow linked = getLinkedWorkflow();
        if (linked != null) {
            ParameterPresentation linkedPresentation = linked.getPresentation();

            // Work on a copy of the linked workflow's presentation
            ParameterPresentation newParent = (ParameterPresentation) linkedPresentation.clone();
            List<PresentationElement> newParentElements = newParent.getElements();
            // For each cloned element, the first existing element with the same title is removed
            // before the clone is added. For example, existing "Host","Port" and linked
            // "Host","User" end with "Port" plus the cloned "Host" and "User".
            for (PresentationElement element : newParentElements) {
                List<PresentationElement> oldElements = getWorkflow().getPresentation().getElements();
                for (PresentationElement oldElement : oldElements) {
                    if (oldElement.getTitle().equals(element.getTitle())) {
                        getWorkflow().getPresentation().removeElement(oldElement);
                        break;
                    }
                }
                getWorkflow().getPresentation().addElement(element);
            }

            WorkflowItemLink itemLink = (WorkflowItemLink) getEditedObject();
            Collection bindings = itemLink.getInBinding();
            for (Object object : bindings) {
                BindingElement be = (BindingElement) object;

                // An export name that matches no input parameter of the containing workflow is
                // cleared, so the next step creates a parameter for it.
                if (be.getExportName() != null) {
                    boolean found = false;
                    Collection<ScriptModuleParameter> parentParameter = getWorkflow().getParameters();
                    for (IParameter parameter : parentParameter) {
                        if (parameter.getName().equals(be.getExportName())) {
                            found = true;
                        }
                    }
                    if (found == false) {
                        be.setExportName(null);
                    }
                }

                // A unique name is derived from the local name by appending a counter to the
                // original, never to an already suffixed name. With parameters "vm","vm1" in that
                // order, one pass gives "vm1" then "vm2", and a second pass finds no clash, so
                // "vm2" is used.
                if (be.getExportName() == null) {
                    Collection<ScriptModuleParameter> parentParameter = getWorkflow().getParameters();
                    String paramName = be.getLocalName();
                    String originalName = paramName;

                    int count = 1;
                    boolean alreadyExist = false;
                    do {
                        alreadyExist = false;
                        for (IParameter parameter : parentParameter) {
                            if (parameter.getName().equals(paramName)) {
                                alreadyExist = true;
                                paramName = originalName + "" + count;
                                count++;
                            }
                        }
                    } while (alreadyExist);

                    // The new input takes the binding's type and description, the binding exports
                    // to it, and it is added straight into the collection returned by
                    // getParameters.
                    ScriptModuleParameter param = new ScriptModuleParameter(paramName, be.getType());
                    param.setDescription(be.getDescription());
                    be.setExportName(paramName);
                    parentParameter.add(param);

                } else {
                    boolean found = false;
                    Collection<ScriptModuleParameter> parentParameter = getWorkflow().getParameters();
                    for (IParameter parameter : parentParameter) {
                        if (parameter.getName().equals(be.getExportName())) {
                            found = true;
                        }
                    }
                    if (found == false) {
                        ScriptModuleParameter param = new ScriptModuleParameter(be.getLocalName(), be.getType());
                        parentParameter.add(param);
                    }
                }
            }

            // The figure and tables are refreshed before the success message, so the added
            // parameters already show when it appears.
            refreshFigure();
            getEditionCallback().refreshTables();

            DialogHelper.operationSuccess(f, getResourceString("LINK_PRESENTATION_SUCCESS_TITLE"),
                    getResourceString("LINK_PRESENTATION_SUCCESS_TEXT"));
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void fillPopupMenu(JPopupMenu menu) {
        // The two synchronize actions go in a submenu, and the change-workflow action goes at top
        // level. setEditable controls their enabled state.
        JMenu synchMenu = UIUtils.getMenu(getResourceString("SYNCHRONIZE"), null);

        synchMenu.add(UIUtils.getMenuItem(action_synchParameter, null));

        synchMenu.add(UIUtils.getMenuItem(action_synchPresentation, null));

        menu.add(synchMenu);
        menu.add(UIUtils.getMenuItem(action_changeWorkflow, null));
    }

}
