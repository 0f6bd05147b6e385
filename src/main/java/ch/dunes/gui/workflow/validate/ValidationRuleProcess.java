package ch.dunes.gui.workflow.validate;

import ch.dunes.gui.workflow.editor.IWorkflowItemEditorTool;
import ch.dunes.model.client.IVSOFactoryClient;
import ch.dunes.model.workflow.InvalideWorkflowException;
import ch.dunes.model.workflow.Workflow;
import ch.dunes.model.workflow.WorkflowItem;

import java.util.Collection;

/**
 * Base class of a workflow validation rule.
 */
public abstract class ValidationRuleProcess implements Runnable
{
    /* Initial state. */
    public static final int STATE_VIRIGIN = 0;

    /* State after initialization. */
    public static final int STATE_INIT = 1;

    /* State while process is running. */
    public static final int STATE_RUNNING = 2;

    /* State after process finished. */
    public static final int STATE_FINISHED = 3;

    /**
     * The lifecycle goes VIRIGIN, then INIT through initRule(), then RUNNING and FINISHED in
     * run(). A finished rule must be initialized again before it can run.
     */
    public int state;

    private IWorkflowItemEditorTool workflowEditorPanel;

    private Workflow workflow;

    private WorkflowItem workflowItem;

    /**
     * This is set only when validate() returns. After a failure it keeps its earlier value, which
     * is null for a rule that never succeeded.
     */
    private Collection<ValidationElement> result;

    /** Constructor a the background validation rule. */
    public ValidationRuleProcess()
    {
    }

    /**
     * Initializes the rule.
     * 
     * @param workflowEditorPanel IWorkflowEditorPanel
     * @param workflow Workflow
     * @param item WorkflowItem
     */
    public void initRule(IWorkflowItemEditorTool workflowEditorPanel, Workflow workflow,
            WorkflowItem item)
    {
        this.workflowEditorPanel = workflowEditorPanel;
        this.workflow = workflow;
        this.workflowItem = item;
        state = STATE_INIT;
    }

    /**
     * Initializes the rule.
     * 
     * @param workflow Workflow
     * @param item WorkflowItem
     */
    public void initRule(Workflow workflow, WorkflowItem item)
    {
        // Leaves the editor panel null, so getWorkflowEditorPanel() returns null for this rule.
        initRule(null, workflow, item);
    }

    /**
     * Initializes the rule.
     * 
     * @param workflow Workflow
     */
    public void initRule(Workflow workflow)
    {
        // Leaves both the editor panel and the item null.
        initRule(null, workflow, null);
    }

    /**
     * Performs the validation by implementing Runnable interface.
     */
    public void run()
    {
        // Running without initRule(), or running twice, is rejected here.
        if (state != STATE_INIT)
            throw new IllegalStateException("state != init");
        state = STATE_RUNNING;
        try
        {
            // Every exception is swallowed, so the state still reaches FINISHED and result is left
            // untouched.
            result = validate();
        } catch (InvalideWorkflowException ex)
        {
            // nothing, just end
        } catch (Exception ex)
        {
            // nothing, just end
        }
        state = STATE_FINISHED;
    }

    /**
     * Validate synchronously.
     * 
     * @return Collection<ValidationElement>
     */
    public Collection<ValidationElement> doValidation() throws InvalideWorkflowException
    {
        // This bypasses the state checks and the result field, and exceptions reach the caller.
        return validate();
    }

    /**
     * Peforms the validation.
     * 
     * @return Collection<ValidationElement>
     */
    protected abstract Collection<ValidationElement> validate() throws InvalideWorkflowException;

    /**
     * Returns the name of the rule.
     * 
     * @return String
     */
    public abstract String getRuleName();

    /**
     * Returns the workflowEditorPanel.
     * @return IWorkflowEditorPanel
     */
    public IWorkflowItemEditorTool getWorkflowEditorPanel()
    {
        return workflowEditorPanel;
    }

    /**
     * Returns the workflow.
     * @return Workflow
     */
    public Workflow getWorkflow()
    {
        return workflow;
    }

    /**
     * Returns the factoryClient.
     * 
     * @return IVSOFactoryClient
     */
    public IVSOFactoryClient getFactoryClient()
    {
        // Returns null when there is no workflow or its factory is not an IVSOFactoryClient.
        if (workflow != null && workflow.getFactory() instanceof IVSOFactoryClient)
        {
            return (IVSOFactoryClient) workflow.getFactory();
        }
        return null;
    }
    
    

    /**
     * Returns the workflowItem.
     * @return WorkflowItem
     */
    public WorkflowItem getWorkflowItem()
    {
        return workflowItem;
    }

    /**
     * Creates a new error and addes it to the collection.
     * 
     * @param elements Collection<ValidationElement>
     * @param title String
     * @param text String
     * @param quickFix QuickFixAction
     */
    public static void addError(Collection<ValidationElement> elements, String title, String text, Object owner,
            QuickFixAction quickFix)
    {
        // Severity 2 marks an error and matches the error icon in the result list.
        ValidationElement element = new ValidationElement(ValidationElement.SEVERITY_ERROR, title, text);
        element.setQuickFixAction(quickFix);
        element.setOwner(owner);
        elements.add(element);
    }

    /**
     * Creates a new warning and addes it to the collection.
     * 
     * @param elements Collection<ValidationElement>
     * @param title String
     * @param text String
     * @param quickFix QuickFixAction
     */
    public static void addWarning(Collection<ValidationElement> elements, String title, String text, Object owner,
            QuickFixAction quickFix)
    {
        // Severity 1 marks a warning.
        ValidationElement element = new ValidationElement(ValidationElement.SEVERITY_WARNING, title, text);
        element.setQuickFixAction(quickFix);
        element.setOwner(owner);
        elements.add(element);
    }

    /**
     * Creates a new info and addes it to the collection.
     * 
     * @param elements Collection<ValidationElement>
     * @param title String
     * @param text String
     */
    public static void addInfo(Collection<ValidationElement> elements, String title, String text, Object owner)
    {
        // Severity 0 marks an info, which never carries a quick fix.
        ValidationElement element = new ValidationElement(ValidationElement.SEVERITY_INFO, title, text);
        element.setOwner(owner);
        elements.add(element);
    }

}
