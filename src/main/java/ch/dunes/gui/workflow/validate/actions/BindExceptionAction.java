/*
 * Quick fix for a workflow item whose exception binding is unset. It binds a fixed element named
 * "errorCode" of type "string" through a lazily built BindingMapEditor, then stores the chosen
 * variable as the item's exception binding name. The class keeps its own item reference and
 * derives the workflow from it. The delegate methods that reach WorkflowVariablesHelper and the
 * workflow therefore follow whichever item is current.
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

import java.awt.event.ActionEvent;
import java.util.Collection;

/**
 * An action that is used to fix those problems of a standard workflow item
 * where the exception binding hasn't been set.
 */
public class BindExceptionAction extends QuickFixAction implements
        BindingMapEditorDelegate {
    private static Localizator _localizator = new Localizator(ValidationPanel.class.getClassLoader(),
            "ch/dunes/gui/workflow/validate/Validation"); //$NON-NLS-1$

    /**
     * Created once per action instance and passed to the map editor on every execute. After a
     * successful binding, its bind variable is what becomes the exception binding name.
     */
    private BindingElement bindingElement = new BindingElement("errorCode",
        null, "string"); //$NON-NLS-1$

    private BindingMapEditor mapEditor;

    /**
     * Held apart from the superclass item so that getWorkflowItem and getWorkflow below answer
     * from it. As a result, setWorkflowItem also changes the workflow the delegate methods use.
     */
    private WorkflowItem workflowItem;

    private IWorkflowItemEditorTool editionCallback;

    private boolean isInput;

    public BindExceptionAction(IWorkflowItemEditorTool editionCallback,
            WorkflowItem item,
            boolean isInput) {
        // item must not be null, since its workflow is read here for the superclass.
        super("cmd.item.exception.bind", editionCallback, item.getWorkflow(), item); //$NON-NLS-1$

        this.editionCallback = editionCallback;
        this.workflowItem = item;
        this.isInput = isInput;
    }

    private BindingMapEditor getBindingMapEditor() {
        // Built once and reused, so the title and the isInput direction are fixed at first use. A
        // later setWorkflowItem does not change them.
        if (mapEditor == null) {
            String title = getWorkflowItem().getDisplayName() + "\n"; //$NON-NLS-1$

            title += "<x>Exception attribute binding "; //$NON-NLS-1$

            mapEditor = new BindingMapEditor(this, isInput);

            mapEditor.setOriginTitle(title);
        }

        return mapEditor;
    }

    @Override
	public int execute(ActionEvent e) throws QuickFixException {
        if (getWorkflowEditorPanel() != null) {
            if (getBindingMapEditor().bindElementExternaly(bindingElement)) {
                workflowItem.setExceptionBindingName(bindingElement.getBindVariable());
                getWorkflowEditorPanel().refreshTables();
                // Unlike the other binding fixes, success returns EXECUTION_RESULT_REMOVE rather
                // than EXECUTION_RESULT_REVALIDATE.
                return EXECUTION_RESULT_REMOVE;
            }
        }
        // Having no panel, or an editor that reports no binding, leaves the item's exception
        // binding untouched.
        return EXECUTION_RESULT_NOTHING;
    }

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
        return (IVSOFactoryClient) getWorkflow().getFactory();
    }

    public String getNextVariableName(BindingMapEditor editor, String base) {

        return WorkflowVariablesHelper.getNextVariable(getWorkflow(), base);
    }

    public boolean isElementNameValid(BindingMapEditor editor, String name) {
        // Null or empty names are rejected before the duplicate check, so "" gives false even when
        // no workflow is set.
        if (name == null || name.length() == 0)
            return false;
        if (getWorkflow() != null)
            return getWorkflow().checkDuplicateParameterName(null, name);
        return true;
    }

    public WorkflowItem getWorkflowItem() {
        return workflowItem;
    }

    public void setWorkflowItem(WorkflowItem workflowItem) {
        this.workflowItem = workflowItem;
    }

    public Workflow getWorkflow() {
        // Returns null when no item is set. Delegate methods that dereference it, such as
        // getFactory, then throw NullPointerException.
        if (workflowItem != null) {
            return workflowItem.getWorkflow();
        }
        return null;
    }
}
