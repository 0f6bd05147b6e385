package ch.dunes.gui.workflow.validate;

import ch.dunes.gui.workflow.editor.IWorkflowItemEditorTool;
import ch.dunes.model.workflow.Workflow;
import ch.dunes.model.workflow.WorkflowItem;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * Runs the rules from a ValidationRuleFactory against one workflow and collects what they report.
 * It then raises each workflow item's error level to the highest severity reported for it and
 * notifies listeners. Severity 2 counts as an error, 1 as a warning and 0 as info.
 */
public class WorkflowValidator {

	private final Workflow currentWorkflow;

	private final IWorkflowItemEditorTool workflowEditorPanel;

	/**
	 * This list is null until the first validation or addError call. getErrorCount,
	 * getWarningCount and getInfoCount read it without a null check.
	 */
	private List<ValidationElement> errors;

	private final List<WorkflowValidatorListener> listeners = new ArrayList<WorkflowValidatorListener>();

	/**
	 * Set by the validating thread and cleared by cancelValidation from another thread. The field
	 * is not volatile, so a cancel may only be seen late.
	 */
	private boolean running;

	private final ValidationRuleFactory ruleFactory;

	/**
	 * Creates a workflow validator with the specified source and workflow
	 * item.
	 * @param workflowEditorPanel The source of the validation
	 * @param workflow The workflow that implicitly contains the items to
	 * validate.
	 * @param ruleFactory The rule factory that will determine the rules to
	 * apply.
	 */
	public WorkflowValidator(IWorkflowItemEditorTool workflowEditorPanel,
	    Workflow workflow, ValidationRuleFactory ruleFactory) {
		this.workflowEditorPanel = workflowEditorPanel;
		currentWorkflow = workflow;
		this.ruleFactory = ruleFactory;

	}

	/**
	 * Creates a workflow validator with the specified workflow item. This
	 * constructor is only used when only the workflow, without the
	 * graphical panel is used.
	 * @param workflow The workflow that implicitly contains the items to
	 * validate.
	 * @param ruleFactory The rule factory that will determine the rules to
	 * apply.
	 */
	public WorkflowValidator(Workflow workflow,
	    ValidationRuleFactory ruleFactory) {
		// With no editor panel, doValidation skips refreshing and repainting items, and the
		// quick-fix actions that need a panel return 0.
		this(null, workflow, ruleFactory);
	}

	/**
	 * Starts the validation. The validation itself is performed by
	 * <CODE>doValidation()</CODE>. This method is used to trigger the
	 * validation from the outside.
	 * @param synch If <CODE>TRUE</CODE> the validation is performed in the
	 * caller's thread. Otherwise the validation is created in its own thread.
	 */
	public void validate(boolean synch) {

		Runnable r = new Runnable() {

			@Override
			public void run() {
				// This must be set before doValidation, because its rule loop runs only while the
				// flag is true.
				running = true;
				try {
					doValidation();
				} catch (Exception ex) {
					// An exception from doValidation outside a single rule becomes one severity-2
					// entry. Listeners still get no end event for that run.
					addError(ValidationElement.SEVERITY_ERROR, "Internal error",
					    ex.getMessage());
				}
			}

		};

		if (synch) {
			r.run();

			// When the run is synchronous, the flag is cleared here as well, so it still ends up
			// false if doValidation threw before reaching its own reset.
			running = false;
		} else {
			Thread validationThread = new Thread(r, "Workflow Validaiton");
			validationThread.start();
		}
	}

	/**
	 * Cancel the validation. Has no effect if the workflow is not running.
	 * Be aware that in certain circumstances this may not have an immediate
	 * effect.
	 */
	public void cancelValidation() {
		running = false;
	}

	/**
	 * The method that performs the validation.
	 */
	protected void doValidation() {
		// Each run replaces the previous list. A caller holding the collection from getErrors
		// keeps the old results.
		errors = new ArrayList<ValidationElement>();

		List<ValidationRuleProcess> rules = ruleFactory.createRules();

		// fire the validation starts
		fireValidationStart();

		int cnt = 1;
		Iterator<ValidationRuleProcess> iter = rules.iterator();
		// Cancelling stops before the next rule starts, never in the middle of one. Item error
		// levels are still recomputed from the rules that finished.
		while (iter.hasNext() && running) {
			ValidationRuleProcess rule = iter.next();

			fireRuleStarted(rule.getRuleName());

			// Rules are initialised just before they run, so a rule sees any changes made by the
			// rules before it.
			rule.initRule(workflowEditorPanel, currentWorkflow, null);

			try {
				Collection<ValidationElement> ret = rule.doValidation();
				if (ret != null) {
					errors.addAll(ret);
				}

				// This is the share of rules finished, counting failed ones. For example, the 2nd
				// of 4 rules gives 50.0. An empty rule list never gets here, so the division never
				// runs with zero.
				double percent = 100 * ((double) cnt / rules.size());
				// Listeners get their own copy of the rule's results, never null, so changing it
				// does not touch the rule's collection.
				fireRuleFinished(ret != null ? new Vector<ValidationElement>(ret)
				    : new Vector<ValidationElement>(), percent);

			} catch (Exception e) {
				e.printStackTrace();
				// A failing rule is logged as a severity-2 entry and the loop goes on. No
				// ruleEnded event is fired for that rule.
				addError(ValidationElement.SEVERITY_ERROR, "Internal error",
				    e.getMessage());
			}
			cnt++;
		}

        /*
		 * set errors on every workflow item
		 */
		Iterator it = currentWorkflow.getWorkflowItems().iterator();
		while (it.hasNext()) {
			WorkflowItem wi = (WorkflowItem) it.next();
			// Every item is reset first, so fixing a problem clears its marker on the next run.
			wi.setErrorLevel(0);
		}
		it = errors.iterator();
		while (it.hasNext()) {
			ValidationElement ve = (ValidationElement) it.next();
			// Only entries owned by a WorkflowItem affect item markers. Internal errors from
			// addError have no owner, so they only show up in the counts.
			if (ve.getOwner() instanceof WorkflowItem) {

				WorkflowItem wi = (WorkflowItem) ve.getOwner();
				// An item keeps the maximum severity among its entries. An item with one warning
				// and one error ends at 2.
				if (ve.getSeverity() > wi.getErrorLevel()) {
					wi.setErrorLevel(ve.getSeverity());
				}
			}
		}

		if (workflowEditorPanel != null) {
			workflowEditorPanel.refreshItems();

			workflowEditorPanel.repaint();
		}

		// fire the validation end event
		fireValidationEnd();

		running = false;
	}

	/**
	 * The list is null before any run, so in that case nothing is removed.
	 */
	protected void removeElement(ValidationElement element) {
		if (errors != null) {
			errors.remove(element);
		}
	}

	protected void addError(int severity, String title, String text) {
		ValidationElement wve = new ValidationElement(severity, title, text);
		if (errors == null) {
			errors = new ArrayList<ValidationElement>();
		}
		errors.add(wve);
	}

	/**
	 * Provides the number of errors found.
	 * @return The number of errors found.
	 */
	public int getErrorCount() {
		int cnt = 0;
		Iterator iter = errors.iterator();
		while (iter.hasNext()) {
			ValidationElement ve = (ValidationElement) iter.next();
			cnt += ve.getSeverity() == ValidationElement.SEVERITY_ERROR ? 1
			    : 0;
		}

		return cnt;
	}

	/**
	 * Provides the number of warnings found.
	 * @return The number of warnings found.
	 */
	public int getWarningCount() {
		int cnt = 0;
		Iterator iter = errors.iterator();
		while (iter.hasNext()) {
			ValidationElement ve = (ValidationElement) iter.next();
			cnt += ve.getSeverity() == ValidationElement.SEVERITY_WARNING ? 1
			    : 0;
		}

		return cnt;
	}

	/**
	 * Provides the number of info messages the validation had.
	 * @return The number of info messages found.
	 */
	public int getInfoCount() {
		int cnt = 0;
		Iterator iter = errors.iterator();
		while (iter.hasNext()) {
			ValidationElement ve = (ValidationElement) iter.next();
			cnt += ve.getSeverity() == ValidationElement.SEVERITY_INFO ? 1
			    : 0;
		}

		return cnt;
	}

	public Collection<ValidationElement> getErrors() {
		return errors;
	}

	/**
	 * Adds a workflow validator listener to this workflow validator.
	 * @param l
	 */
	public void addWorkflowValidatorListener(WorkflowValidatorListener l) {
		listeners.add(l);
	}

	/**
	 * Removes the specified workflow validator from this workflow validator.
	 * @param l
	 */
	public void removeWorkflowValidatorListener(WorkflowValidatorListener l) {
		listeners.remove(l);
	}

	protected void fireValidationStart() {
		int cnt = listeners.size();
		// Listeners are called in reverse order of registration. Walking by index from the end
		// also lets a listener remove itself during the callback without skipping another.
		for (int i = cnt -1; i >= 0 ; i--) {
			WorkflowValidatorListener l = listeners
					.get(i);
			l.startValidation(this);
		}
	}

	protected void fireValidationEnd() {
		int cnt = listeners.size();
		for (int i = cnt -1; i >= 0 ; i--) {
			WorkflowValidatorListener l =  listeners
					.get(i);
			// Listeners get the live list, not a copy.
			l.endValidation(this, errors);
		}
	}

	protected void fireRuleFinished(List<ValidationElement> added, double percent) {
		int cnt = listeners.size();
		for (int i = cnt -1; i >= 0 ; i--) {
			WorkflowValidatorListener l = listeners
					.get(i);
			l.ruleEnded(this, percent, added);
		}
	}

	protected void fireRuleStarted(String name) {
		int cnt = listeners.size();
		for (int i = cnt -1; i >= 0 ; i--) {
			WorkflowValidatorListener l = listeners
					.get(i);
			l.ruleStarted(this, name);
		}
	}

	public IWorkflowItemEditorTool getWorkflowEditorPanel() {
		return workflowEditorPanel;
	}

	public boolean isRunning() {
		return running;
	}

	public boolean isValid() {
		// Before any run this returns true. Any entry, even severity 0 info, makes the workflow
		// count as invalid.
		return errors != null ? errors.isEmpty() : true;
	}
}
