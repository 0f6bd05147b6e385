/*
 * Quick fix for a missing input or output variable binding on a workflow item. execute opens a
 * BindingMapEditor on the given binding element; if the editor reports success, it refreshes the
 * editor tables and asks for revalidation. The same object acts as the editor's delegate, sending
 * variable lookup, parameter creation and name checks to WorkflowVariablesHelper and the workflow.
 * AddBindingAction uses it to bind an element it has just added.
 */
package ch.dunes.gui.workflow.validate.actions;

import ch.dunes.gui.workflow.editor.BindingMapEditor;
import ch.dunes.gui.workflow.editor.BindingMapEditorDelegate;
import ch.dunes.gui.workflow.editor.IWorkflowItemEditorTool;
import ch.dunes.gui.workflow.editor.WorkflowVariablesHelper;
import ch.dunes.gui.workflow.validate.QuickFixAction;
import ch.dunes.gui.workflow.validate.QuickFixException;
import ch.dunes.gui.workflow.validate.ValidationPanel;
import ch.dunes.model.Attribute;
import ch.dunes.model.IParameter;
import ch.dunes.model.client.IVSOFactoryClient;
import ch.dunes.model.dunes.ScriptModuleParameter;
import ch.dunes.model.workflow.BindingElement;
import ch.dunes.model.workflow.Workflow;
import ch.dunes.model.workflow.WorkflowItem;
import ch.dunes.util.Localizator;
import ch.dunes.vso.chooser.GenericChooser;

import java.awt.event.ActionEvent;
import java.util.Collection;

/**
 * An action that is used when an input or output variable binding is missing.
 */
public class BindVariableAction extends QuickFixAction implements
        BindingMapEditorDelegate {

    private static Localizator _localizator = new Localizator(ValidationPanel.class.getClassLoader(),
            "ch/dunes/gui/workflow/validate/Validation"); //$NON-NLS-1$

    private BindingElement bindingElement;

    /**
     * Direction string: "in" selects input and "out" selects output. The constructor always
     * overwrites this default.
     */
    private String type = "in"; //$NON-NLS-1$

    private GenericChooser m_currentChooser;

    private BindingMapEditor mapEditor;

    public BindVariableAction(IWorkflowItemEditorTool callback, Workflow wf,
            WorkflowItem wi, BindingElement be, String type) {
        super("cmd.item.variable.bind", callback, wf, wi); //$NON-NLS-1$

        this.bindingElement = be;
        this.type = type;
    }

    private BindingMapEditor getBindingMapEditor() {
        // Built once and cached, so the direction and title come from the first call. type must
        // not be null. Any value other than "in" or "out" leaves isInput true and adds no label to
        // the title; for example, "inout" is treated as input.
        if (mapEditor == null) {
            String title = getWorkflowItem().getDisplayName() + "\n"; //$NON-NLS-1$

            boolean isInput = true;
            if (type.equals("in")) { //$NON-NLS-1$
                title += "<x>Input parameter "; //$NON-NLS-1$
                isInput = true;
            }
            if (type.equals("out")) { //$NON-NLS-1$
                title += "<x>Output parameter "; //$NON-NLS-1$
                isInput = false;
            }

            mapEditor = new BindingMapEditor(this, isInput);

            mapEditor.setOriginTitle(title);
        }

        return mapEditor;
    }

    @Override
	public int execute(ActionEvent e) throws QuickFixException {
        // Without an editor panel nothing happens and EXECUTION_RESULT_NOTHING is returned, so the
        // binding element stays as it was.
        if (getWorkflowEditorPanel() != null) {

            if (getBindingMapEditor().bindElementExternaly(bindingElement)) {
                getWorkflowEditorPanel().refreshTables();

                return EXECUTION_RESULT_REVALIDATE;
            }
        }
        return EXECUTION_RESULT_NOTHING;
    }

    /**
     * The isInput and type parameters come from the editor's request and shadow the field type.
     * Only the workflow is passed, not the item.
     */
    public Collection getBindingVariables(boolean isInput, String type) {
        return WorkflowVariablesHelper.fillBindingVariables(getWorkflow(),
            null,
            type,
            isInput);
    }

    public void doAddAttribute(BindingMapEditor editor, Attribute att) {
        WorkflowVariablesHelper.addAttributeToWorkflow(getWorkflow(), att);
    }

    public void doAddInputParameter(BindingMapEditor editor,
            ScriptModuleParameter param) {
        WorkflowVariablesHelper.addInputParameterToWorkflow(getWorkflow(),
            param);
    }

    public void doAddOutputParameter(BindingMapEditor editor,
            ScriptModuleParameter param) {
        WorkflowVariablesHelper.addOutputParameterToWrofklow(getWorkflow(),
            param);
    }

    public void doUpdateParameter(BindingMapEditor editor, IParameter param) {
        WorkflowVariablesHelper.updateWorkflowParameter(getWorkflow(), param);
    }

    public void didModifyBindings(BindingMapEditor editor) {
        // do nothing;
    }

    public IVSOFactoryClient getFactory(BindingMapEditor editor) {
        // Fails with ClassCastException unless the workflow's factory is an IVSOFactoryClient.
        return (IVSOFactoryClient) getWorkflow().getFactory();
    }

    public String getNextVariableName(BindingMapEditor editor, String base) {

        return WorkflowVariablesHelper.getNextVariable(getWorkflow(), base);
    }

    public boolean isElementNameValid(BindingMapEditor editor, String name) {
        // Any name is accepted when no workflow is set. Otherwise checkDuplicateParameterName
        // decides, with no prior check for empty names.
        if (getWorkflow() != null) {
            return getWorkflow().checkDuplicateParameterName(null, name);
        }

        return true;
    }
}
