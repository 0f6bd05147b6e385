/*
 * Checks every item of the edited workflow for binding problems and reports them as errors,
 * warnings or info entries, most with a quick-fix action attached. validate() hands each item to
 * checkItem, which dispatches on the item's kind. Depending on the kind, it checks decision and
 * switch conditions, unbound in and out bindings, exception bindings, and, for items that call
 * other workflows (links, tasks, foreach and sub-elements), whether their bindings still match the
 * called workflow's in and out parameters. Type compatibility is decided by
 * Type.checkAssignability. Bound variables are resolved by getParameterWithName, which rebuilds
 * the variable list of getWorkflow() on every call. All findings go into the one list that
 * validate() creates and passes down.
 */
package ch.dunes.gui.workflow.validate.rules;

import ch.dunes.gui.workflow.editor.BindingVariable;
import ch.dunes.gui.workflow.editor.WorkflowVariablesHelper;
import ch.dunes.gui.workflow.editor.plugin.LaunchWorkflowFigureCreatorHelper;
import ch.dunes.gui.workflow.validate.QuickFixAction;
import ch.dunes.gui.workflow.validate.ValidationElement;
import ch.dunes.gui.workflow.validate.ValidationRuleProcess;
import ch.dunes.gui.workflow.validate.actions.AddBindingAction;
import ch.dunes.gui.workflow.validate.actions.AddWorkflowItemTaskBinding;
import ch.dunes.gui.workflow.validate.actions.BindConditionAction;
import ch.dunes.gui.workflow.validate.actions.BindExceptionAction;
import ch.dunes.gui.workflow.validate.actions.BindSwitchConditionAction;
import ch.dunes.gui.workflow.validate.actions.BindVariableAction;
import ch.dunes.gui.workflow.validate.actions.RemoveBindingAction;
import ch.dunes.gui.workflow.validate.actions.RemoveWorkflowItemTaskBinding;
import ch.dunes.gui.workflow.validate.actions.ResetBindingTypeAction;
import ch.dunes.model.client.IVSOFactoryClient;
import ch.dunes.model.dunes.ScriptModuleParameter;
import ch.dunes.model.type.Type;
import ch.dunes.model.workflow.BindingElement;
import ch.dunes.model.workflow.ConditionElement;
import ch.dunes.model.workflow.IWorkflowFactory;
import ch.dunes.model.workflow.InvalideWorkflowException;
import ch.dunes.model.workflow.Workflow;
import ch.dunes.model.workflow.WorkflowItem;
import ch.dunes.model.workflow.WorkflowItemDecisionActivity;
import ch.dunes.model.workflow.WorkflowItemEnd;
import ch.dunes.model.workflow.WorkflowItemForeach;
import ch.dunes.model.workflow.WorkflowItemGenericCondition;
import ch.dunes.model.workflow.WorkflowItemLink;
import ch.dunes.model.workflow.WorkflowItemSubElement;
import ch.dunes.model.workflow.WorkflowItemSubElements;
import ch.dunes.model.workflow.WorkflowItemSwitch;
import ch.dunes.model.workflow.WorkflowItemTask;
import ch.dunes.model.workflow.WorkflowReferenceElement;
import ch.dunes.util.Localizator;
import ch.dunes.util.StringUtil;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class WRCheckBindings extends ValidationRuleProcess {

	/**
	 * String.format templates for the type checks in checkBindingType; the same detail text serves
	 * both the NotSupported error and the UnSafe warning.
	 */
	private static final String BINDING_S_IS_NOT_OF_THE_SAME_TYPE_OF_ITS_LINKED_VARIABLE_S_S_TYPE_S = "Binding '%s' is not of the same type of its linked variable : %s %s type : %s";
	private static final String UNMATCHING_IN_BINDING_TYPE_S_FOR_PARAMETER_S = "Unmatching 'IN' binding type '%s' for parameter : %s";
	private static final String UNMATCHING_OUT_BINDING_TYPE_S_FOR_PARAMETER_S = "Unmatching 'OUT' binding type '%s' for parameter : %s";
	private static final String UNSAFE_CONVERSION = "Unsafe conversion from type '%s' to type: %s";

	/**
	 * Resource bundle for the keyed messages (DECISION_NOT_SET, PARAMETER_REMOVED, PARAMETER_ADDED
	 * and their out and _EXT variants); the Object[] arguments supply the names put into those
	 * messages.
	 */
	private static final Localizator LOCALIZATOR = new Localizator(WRCheckBindings.class.getClassLoader(),
			"ch/dunes/gui/workflow/validate/rules/WRCheckBindings");

	/**
	 * @see ch.dunes.gui.workflow.validate.ValidationRuleProcess#validate()
	 */
	protected Collection<ValidationElement> validate()
			throws InvalideWorkflowException {

		// Holds warnings and info entries as well as errors, because addWarning and addInfo write
		// into this same list.
		List<ValidationElement> errors = new ArrayList<ValidationElement>();
		Collection<WorkflowItem> items = getWorkflow().getWorkflowItems();
		for (WorkflowItem item : items) {
			checkItem(errors, item);
		}
		return errors;
	}

	/**
	 * The first if/else chain runs exactly one branch. The final instanceof WorkflowItem test is
	 * true for any non-null item, so every item that is not a generic condition, decision activity
	 * or switch goes through validateBindingValues. The second chain splits end items from the
	 * rest. The last four ifs are independent, so a single item can collect findings from several
	 * of them.
	 */
	protected void checkItem(List<ValidationElement> errors, WorkflowItem item) {

		if (item instanceof WorkflowItemGenericCondition) {
			WorkflowItemGenericCondition wic = (WorkflowItemGenericCondition) item;
			// A null condition list and an empty one are both treated as an unset decision.
			if (wic.getConditions() == null || wic.getConditions().size() == 0) {
				QuickFixAction action = new BindConditionAction(
						getWorkflowEditorPanel(), getWorkflow(), item);
				addError(errors,
						LOCALIZATOR.getResourceString("DECISION_NOT_SET"),
						LOCALIZATOR.getResourceString("DECISION_NOT_SET"),
						item, action);
			}
		} else if (item instanceof WorkflowItemDecisionActivity) {
			WorkflowItemDecisionActivity wic = (WorkflowItemDecisionActivity) item;
			// Only reported when the reference element is a WorkflowReferenceElement and no
			// condition element exists; other decision activities pass this test.
			if (wic.getReferenceElement() instanceof WorkflowReferenceElement
					&& wic.getConditionElement() == null) {

				QuickFixAction action = new BindConditionAction(
						getWorkflowEditorPanel(), getWorkflow(), item);
				addError(errors,
						LOCALIZATOR.getResourceString("DECISION_NOT_SET"),
						LOCALIZATOR.getResourceString("DECISION_NOT_SET"),
						item, action);
			}
			// Decision activities skip validateBindingValues, so unresolved bindings on them are
			// not reported; only their type mismatches are checked here.
			checkBindingType(errors, wic, getWorkflow());
		}

		else if (item instanceof WorkflowItemSwitch) {
			checkSwitchConditions(errors, item);

		} else if (item instanceof WorkflowItem) {

			validateBindingValues(errors, item);
		}

		if (item instanceof WorkflowItemEnd) {
			WorkflowItemEnd wir = (WorkflowItemEnd) item;
			// end mode 1 throws an exception
			if (wir.getEndMode() == 1
					&& wir.getExceptionBindingName() == null) {
				QuickFixAction action = new BindExceptionAction(
						getWorkflowEditorPanel(), item, false);
				addError(errors, "Throw binding not set", "Throw binding not set",
						item, action);
			}
		} else if (item instanceof WorkflowItem) {
			WorkflowItem wir = item;
			if (wir.getCatchItem() != null
					&& wir.getExceptionBindingName() == null) {
				QuickFixAction action = new BindExceptionAction(
						getWorkflowEditorPanel(), item, false);
				addError(errors,
						"Exception binding parameter not set",
						"Exception binding not set", item,
						action);
			}
		}

		// for workflow items that call another workflow
		if (item instanceof WorkflowItemLink) {
			validateWorkflowLinkItem(errors, item);
		}

		if (item instanceof WorkflowItemTask) {
			validateWorkflowItemTask(errors, item);
		}

		if (item instanceof WorkflowItemForeach) {
			validateForeachItem(errors, item);
		}

		// Casting to Object first lets this instanceof compile regardless of how WorkflowItem and
		// WorkflowItemSubElements are related in the type hierarchy.
		if ((Object) item instanceof WorkflowItemSubElements) {
			validateSubelementsItem(errors, item);
		}
	}

	/**
	 * Adds one error per empty condition, and each error gets its own quick fix bound to that
	 * specific condition. For example, a switch with three conditions of which two are empty
	 * yields two errors.
	 */
	private void checkSwitchConditions(List<ValidationElement> errors,
			WorkflowItem item) {

		WorkflowItemSwitch switchItem = (WorkflowItemSwitch) item;
		List<ConditionElement> conditions = switchItem.getConditions();
		for (ConditionElement condition : conditions) {
			if (condition.isEmpty()) {
				addError(errors,
						LOCALIZATOR.getResourceString("DECISION_NOT_SET"),
						LOCALIZATOR.getResourceString("DECISION_NOT_SET"),
						item, new BindSwitchConditionAction(
								getWorkflowEditorPanel(), getWorkflow(),
								switchItem, condition));

			}
		}
	}

	/**
	 * Reconciles the task's IN bindings with the launched workflow's parameters by name. The map
	 * starts with every parameter, and each binding whose name matches removes its entry. A
	 * binding with no matching parameter is reported as removed, with a fix that deletes it.
	 * Whatever is left in the map at the end is reported as added, with a fix that creates the
	 * binding with the parameter's type. Example: parameters {a, b} and bindings {a, c} give "c
	 * removed" and "b added". OUT bindings are not checked here.
	 */
	private void checkWorkflowItemTask(List<ValidationElement> errors,
			WorkflowItemTask item, Workflow launchedWf,
			WorkflowItem targetForDisplay) {
		launchedWf.loadContent();
		boolean isScheduledWorkflow = LaunchWorkflowFigureCreatorHelper
				.isScheduleWorkflowTask(item);

		// Keyed by parameter name, so two parameters with the same name collapse into the last one
		// put.
		Map<String, ScriptModuleParameter> inLinkedParameterNames = new HashMap<String, ScriptModuleParameter>();
		if (launchedWf.getParameters() != null) {
			for (ScriptModuleParameter smp : launchedWf.getParameters()) {
				inLinkedParameterNames.put(smp.getName(), smp);
			}
		}
		Collection<BindingElement> bindings = item.getInBinding();

		if (bindings != null) {
			for (BindingElement be : bindings) {
				String pName = be.getName();
				if (inLinkedParameterNames.containsKey(pName)) {
					inLinkedParameterNames.remove(be.getName());
				} else {

					// A schedule-workflow task may carry a workflowScheduleDate binding that the
					// launched workflow does not declare; it is neither reported nor removed.
					if (isScheduledWorkflow
							&& "workflowScheduleDate".equals(pName)) {
						continue;
					}
					QuickFixAction action = new RemoveWorkflowItemTaskBinding(
							getWorkflowEditorPanel(), getWorkflow(), item, pName);
					addError(errors,
							LOCALIZATOR.getResourceString("PARAMETER_REMOVED",
									new Object[] { be.getName() }),
							LOCALIZATOR.getResourceString(
									"PARAMETER_REMOVED_EXT",
									new Object[] { be.getName(),
											launchedWf.getName() }),
							targetForDisplay, action);
				}
			}
		}
		// HashMap iteration order is unspecified, so these "added" messages may come out in any
		// order.
		if (inLinkedParameterNames.size() > 0) {
			Iterator<String> iter = inLinkedParameterNames.keySet().iterator();
			while (iter.hasNext()) {
				String pName = iter.next();

				String pType = inLinkedParameterNames.get(pName).getType();
				QuickFixAction action = new AddWorkflowItemTaskBinding(
						getWorkflowEditorPanel(), getWorkflow(), item, pName,
						pType);
				addError(errors,
						LOCALIZATOR.getResourceString("PARAMETER_ADDED",
								new Object[] { pName }),
						LOCALIZATOR.getResourceString("PARAMETER_ADDED_EXT",
								new Object[] { pName, launchedWf.getName() }),
						targetForDisplay, action);

			}
		}

	}

	/**
	 * Bindings marked explicitly not bound are skipped. Each remaining binding must resolve its
	 * export name to a workflow variable. A null export name never matches in
	 * getParameterWithName, so such a binding is also reported as not set. The type check runs
	 * after both loops, whether or not anything was reported.
	 */
	private void validateBindingValues(List<ValidationElement> errors,
			WorkflowItem item) {
		WorkflowItem wir = item;
		Collection<BindingElement> bindings = wir.getInBinding();
		if (bindings != null) {
			for (BindingElement be : bindings) {
				if (!be.isExplicitlyNotBound()) {
					String exName = be.getExportName();
					BindingVariable bv = getParameterWithName(exName, true);
					if (bv == null) {
						QuickFixAction action = new BindVariableAction(
								getWorkflowEditorPanel(), getWorkflow(), item,
								be, "in");
						addError(
								errors,
								"Input parameter '" + be.getLocalName()
										+ "' not set",
								"Input binding parameter not set ["
										+ be.getDescription() + "]", item,
								action);
					}
				}
			}
		}

		// An unresolved output binding is only a warning, while an unresolved input binding above
		// is an error.
		bindings = wir.getOutBinding();
		if (bindings != null) {
			for (BindingElement be : bindings) {
				if (!be.isExplicitlyNotBound()) {
					String exName = be.getExportName();
					BindingVariable bv = getParameterWithName(exName, false);
					if (bv == null) {
						QuickFixAction action = new BindVariableAction(
								getWorkflowEditorPanel(), getWorkflow(), item,
								be, "out");
						addWarning(
								errors,
								"Output parameter '" + be.getLocalName()
										+ "' not set",
								"Output binding parameter not set ["
										+ be.getDescription() + "]", item,
								action);
					}
				}
			}
		}
		this.checkBindingType(errors, wir, getWorkflow());
	}

	/**
	 * A lookup that throws is swallowed and leaves linkedWorkflow null, so a lookup failure is
	 * reported the same way as a deleted workflow: an error with no quick fix.
	 */
	private void validateWorkflowLinkItem(List<ValidationElement> errors,
			WorkflowItem item) {
		WorkflowItemLink wil = (WorkflowItemLink) item;
		String linkedWorkflowId = wil.getLinkedWorkflowId();

		// check if the workflow id exists (could have been deleted in
		// WorkflowModule)

		Workflow linkedWorkflow = null;
		try {
			linkedWorkflow = ((IVSOFactoryClient) item.getWorkflow()
					.getFactory()).getWorkflowForId(linkedWorkflowId);
		} catch (Exception e1) {
		}

		if (linkedWorkflow == null) {
			// it is the deleted one, generate error
			addError(errors, LOCALIZATOR.getResourceString(
					"WORKFLOW_ID_NOT_FOUND",
					new Object[] { wil.getLinkedWorkflowId() }),
					LOCALIZATOR.getResourceString("MISSING_WORKFLOW_ID",
							new Object[] { wil.getLinkedWorkflowId() }), item,
					null);

		} else {
			// The item is passed both as the binding owner and as the display target.
			checkLinkedItem(errors, item, linkedWorkflow, item);
		}
	}

	/**
	 * A blank launched-workflow id skips the check silently. The try block spans the lookup and
	 * checkWorkflowItemTask, so any exception ends this item's task check. Messages already added
	 * before the exception stay in the list; nothing further is reported for it.
	 */
	private void validateWorkflowItemTask(List<ValidationElement> errors,
			WorkflowItem item) {
		String launchedWorkflowId = ((WorkflowItemTask) item)
				.getLaunchedWorkflowId();
		if (StringUtil.isBlank(launchedWorkflowId)) {
			return;
		}

		// check if the workflow id exists (could have been deleted in
		// WorkflowModule)

		Workflow launchedWf;

		try {
			launchedWf = ((IVSOFactoryClient) item.getWorkflow().getFactory())
					.getWorkflowForId(launchedWorkflowId);
			if (launchedWf == null) {
				// it is the deleted one, generate error
				addError(errors, LOCALIZATOR.getResourceString(
						"WORKFLOW_ID_NOT_FOUND",
						new Object[] { launchedWorkflowId }),
						LOCALIZATOR.getResourceString("MISSING_WORKFLOW_ID",
								new Object[] { launchedWorkflowId }), item,
						null);

			} else {
				checkWorkflowItemTask(errors, (WorkflowItemTask) item,
						launchedWf, item);
			}
		} catch (Exception e1) {
		}
	}

	/**
	 * There are three outcomes: no iteration element, an element whose referenced workflow cannot
	 * be resolved, or a resolved workflow whose parameters are compared with checkLinkedItem. The
	 * iterator check at the end runs in all three cases.
	 */
	private void validateForeachItem(List<ValidationElement> errors,
			WorkflowItem item) {
		Workflow linkedWorkflow;
		WorkflowItemForeach foreach = (WorkflowItemForeach) item;
		if (foreach.getIterationElement() == null) {
			addError(errors, "Inner workflow not set on Foreach activity",
					"Inner workflow not set on Foreach activity", item, null);
		} else if ((linkedWorkflow = (Workflow) foreach.getIterationElement()
				.getReferencedElement(getFactoryClient())) == null) {
			// if the workflow id is missing in the library
			addError(errors, MessageFormat.format("Inner workflow with ID ''{0}'' not found in library", foreach.getIterationElement().getReferencedId()), MessageFormat.format("Missing workflow with ID [{0}]", foreach.getIterationElement().getReferencedId()), item, null);
		} else {
			checkLinkedItem(errors, item, linkedWorkflow, item);
		}
		// In the MessageFormat patterns above, a doubled single quote prints one literal quote
		// around the id.
		this.checkForeachIteratorBindings(errors, (WorkflowItemForeach) item);

	}
	
	/**
	 * Each non-remote sub-element is resolved through the workflow's IWorkflowFactory. A found
	 * workflow is compared with checkLinkedItem, with the sub-element owning the bindings and the
	 * parent item as the display target. A missing workflow, or a lookup exception (whose message
	 * becomes the detail text), gives an error with no fix. Remote sub-elements only get an info
	 * entry, but the binding resolution below still runs for every sub-element.
	 */
	private void validateSubelementsItem(List<ValidationElement> errors,
			WorkflowItem item) {
		WorkflowItemSubElements wises = (WorkflowItemSubElements) (Object) item;
		Collection elements = wises.getWfItemSubElements();
		if (elements != null) {
			// Declared outside the loop, so it spans all sub-elements. If sub-element A and
			// sub-element B both bind their output to variable x, the second one to do so is
			// reported as a duplicate.
			Vector usedOutput = new Vector();

			for (Iterator iterMain = elements.iterator(); iterMain.hasNext();) {
				WorkflowItemSubElement wise = (WorkflowItemSubElement) iterMain
						.next();
				if (!wise.isRemote()) {
					Workflow linkedWorkflow = null;
					String error = null;
					try {
						linkedWorkflow =  ((IWorkflowFactory) getWorkflow().getFactory()).getWorkflowForId(wise
								.getLinkedWorkflowId());
						if (linkedWorkflow != null) {
							checkLinkedItem(errors, wise, linkedWorkflow, item);
						}else{
							error = "Sub-Workflow does not exist anymore";
						}
					} catch (Exception ex) {
						linkedWorkflow = null;
						error = ex.getMessage();
					}
					if (linkedWorkflow == null) {
						QuickFixAction action = null;
						addError(errors, 
								"Sub workflow error", error,
								item, action);					
					}					
				}else{
					addInfo(errors, 
	                        "Remote Workflow Call", 
	                        "Remote workflows are not validated", 
	                        item);

				}

				Collection bindings = wise.getInBinding();
				if (bindings != null) {
					for (Iterator iter = bindings.iterator(); iter.hasNext();) {
						BindingElement be = (BindingElement) iter.next();
						if(!be.isExplicitlyNotBound()){
							String exName = be.getExportName();
							BindingVariable bv = getParameterWithName(exName, true);
							if (bv == null) {
								QuickFixAction action = new BindVariableAction(
										getWorkflowEditorPanel(), getWorkflow(), item,
										be, "in");
								addError(
										errors,
										"Input parameter '" + be.getLocalName()
										+ "' not set", 
										"Input binding parameter not set ["
										+ be.getDescription() + "]", item,
										action);
							}
						}

					}
				}

				bindings = wise.getOutBinding();
				if (bindings != null) {
					for (Iterator iter = bindings.iterator(); iter.hasNext();) {
						BindingElement be = (BindingElement) iter.next();
						if(!be.isExplicitlyNotBound()){
							String exName = be.getExportName();
							BindingVariable bv = getParameterWithName(exName, false);
							if (bv == null) {
								QuickFixAction action = new BindVariableAction(
										getWorkflowEditorPanel(), getWorkflow(), item,
										be, "out");
								addWarning(
										errors, 
										"Output parameter '" + be.getLocalName()
										+ "' not set",
										"Output binding parameter not set ["
										+ be.getDescription() + "]", item,
										action);
								// An unresolved output is not recorded in usedOutput, so a later
								// binding to the same missing name is warned again rather than
								// reported as a duplicate.
								continue;
							}
							else if(usedOutput.contains( exName)){

								QuickFixAction action = new BindVariableAction(
										getWorkflowEditorPanel(), getWorkflow(), item,
										be, "out");
								addError(
										errors, 
										"Duplicate use of parameter '" + exName + "' as output",
										"Bindings used twice for an out parameter, this is not allowed ["
										+ be.getLocalName() + "]", item,
										action);
								// The duplicate name is already in usedOutput, so there is nothing
								// to add.
								continue;
							}

							usedOutput.add(exName);
						}

					}
				}
			}

		}
	}

	/**
	 * Returns at the first binding flagged as iterator. An empty binding collection, or one with
	 * no iterator, yields exactly one error.
	 */
	private void checkForeachIteratorBindings(List<ValidationElement> errors,
			WorkflowItemForeach foreachItem) {
		Collection<BindingElement> bindings = foreachItem.getInBinding();
		for (BindingElement binding : bindings) {
			if (binding.isIterator()) {
				return;
			}
		}

		// Display an error if no iterator is defined
		addError(
				errors,
				"Foreach activity has no iterator",
				"Foreach activity requires at least binding to be defined as iterator",
				foreachItem, null);

	}

	/**
	 * Does the same name reconciliation as checkWorkflowItemTask, but for both directions and
	 * using RemoveBindingAction and AddBindingAction, whose boolean is true for IN and false for
	 * OUT. Quick fixes act on item, while messages attach to targetForDisplay; these differ for
	 * sub-elements, where the fix targets the sub-element and the message shows on its parent.
	 */
	private void checkLinkedItem(List<ValidationElement> errors,
			WorkflowItem item, Workflow linkedWorkflow,
			WorkflowItem targetForDisplay) {
		// check the linked parameters
		linkedWorkflow.loadContent();
		Map<String, ScriptModuleParameter> inLinkedParameterNames = new HashMap<String, ScriptModuleParameter>();
		if (linkedWorkflow.getParameters() != null) {
			for (ScriptModuleParameter param : linkedWorkflow.getParameters()) {
				inLinkedParameterNames.put(param.getName(), param);
			}
		}
		Collection<BindingElement> bindings = item.getInBinding();

		if (bindings != null) {
			for (BindingElement be : bindings) {
				String pName = be.getName();
				if (inLinkedParameterNames.containsKey(pName)) {
					inLinkedParameterNames.remove(pName);
				} else {
					// A blank binding name that is not a parameter key is ignored instead of being
					// reported as removed; no entry exists under it, so the remove changes
					// nothing.
					if (StringUtil.isBlank(pName)) {
						inLinkedParameterNames.remove(pName);
						continue;
					}

					QuickFixAction action = new RemoveBindingAction(
							getWorkflowEditorPanel(), getWorkflow(), item,
							pName, true);

					addError(errors, LOCALIZATOR.getResourceString("PARAMETER_REMOVED",
									new Object[] { be.getName() }),
									LOCALIZATOR.getResourceString(
											"PARAMETER_REMOVED_EXT",
											new Object[] { be.getName(),
													linkedWorkflow.getName() }),
													targetForDisplay, action);
				}
			}
		}
		if (inLinkedParameterNames.size() > 0) {
			Iterator<String> iter = inLinkedParameterNames.keySet().iterator();
			while (iter.hasNext()) {
				String pName = iter.next();

				String pType = inLinkedParameterNames.get(pName).getType();
				QuickFixAction action = new AddBindingAction(
						getWorkflowEditorPanel(), getWorkflow(), item, pName,
						pType, true);
				addError(errors, LOCALIZATOR.getResourceString("PARAMETER_ADDED",
						new Object[] { pName }),
						LOCALIZATOR.getResourceString("PARAMETER_ADDED_EXT",
								new Object[] { pName, linkedWorkflow.getName() }),
								targetForDisplay, action);

			}
		}

		// for the out parameters

		Map<String, ScriptModuleParameter> outLinkedParameterNames = new HashMap<String, ScriptModuleParameter>();
		// The OUT side mirrors the IN side, except that a missing output binding is only a
		// warning, while a missing input binding is an error.
		if (linkedWorkflow.getOutParameters() != null) {
			for (ScriptModuleParameter param : linkedWorkflow.getOutParameters()) {
				outLinkedParameterNames.put(param.getName(), param);
			}
		}
		bindings = item.getOutBinding();

		if (bindings != null) {
			for (BindingElement be : bindings) {
				String pName = be.getName();
				boolean checkIt = true;
				if (checkIt) {
					if (outLinkedParameterNames.containsKey(pName)) {
						outLinkedParameterNames.remove(pName);
					} else {
						if ( StringUtil.isBlank(pName)) {
							outLinkedParameterNames.remove(pName);
							continue;
						}
						QuickFixAction action = new RemoveBindingAction(
								getWorkflowEditorPanel(), getWorkflow(), item,
								pName, false);
						addError(errors, LOCALIZATOR.getResourceString("OUT_PARAMETER_REMOVED",
										new Object[] { be.getName() }),
										LOCALIZATOR.getResourceString(
												"OUT_PARAMETER_REMOVED_EXT",
												new Object[] { be.getName(),
														linkedWorkflow.getName() }),
														targetForDisplay, action);
					}
				}
			}
		}
		if (outLinkedParameterNames.size() > 0) {
			Iterator iter = outLinkedParameterNames.keySet().iterator();
			while (iter.hasNext()) {
				String pName = (String) iter.next();

				String pType = outLinkedParameterNames.get(pName).getType();
				QuickFixAction action = new AddBindingAction(
						getWorkflowEditorPanel(), getWorkflow(), item, pName,
						pType, false);
				addWarning(errors, LOCALIZATOR.getResourceString("OUT_PARAMETER_ADDED",
						new Object[] { pName }),
						LOCALIZATOR.getResourceString("OUT_PARAMETER_ADDED_EXT",
								new Object[] { pName, linkedWorkflow.getName() }),
								targetForDisplay, action);

			}
		}

	}

	/**
	 * IN bindings are checked as variable type to binding type, and OUT bindings as binding type
	 * to variable type. NotSupported gives an error and UnSafe a warning, each with a fix that
	 * resets the binding to the variable's type. For link and foreach items, each binding is also
	 * compared with the called workflow's parameter of the same local name; there, only
	 * NotSupported is reported, as a warning without a fix. Bindings with a null export name skip
	 * every check here.
	 */
	private void checkBindingType(List<ValidationElement> errors,
			WorkflowItem item, Workflow linkedWorkflow) {

		Collection<BindingElement> bindings = item.getInBinding();
		if (bindings != null) {
			for (BindingElement be : bindings) {
				if (be.getExportName() != null) {
					BindingVariable bindVar = getParameterWithName(be
							.getExportName(), true);
					String bindVarType = null;

					if (bindVar != null) {
						bindVarType = bindVar.getType();
						QuickFixAction action = new ResetBindingTypeAction(
								getWorkflowEditorPanel(), getWorkflow(), item,
								be, bindVarType);
						
						// Unlike the OUT loop, there is no type-equality test first, so every
						// resolved IN binding goes through checkAssignability.
						Type.Conversion allowed = Type.checkAssignability(bindVarType, be.getType());
						if (allowed == Type.Conversion.NotSupported) {
							String msgTitle =  String.format(UNMATCHING_IN_BINDING_TYPE_S_FOR_PARAMETER_S, be
									.getType(), be.getName());
							String msgText =  String.format(BINDING_S_IS_NOT_OF_THE_SAME_TYPE_OF_ITS_LINKED_VARIABLE_S_S_TYPE_S, be.getName(), bindVar.getOrigin(), bindVar.getName(), bindVarType);
							addError(errors, msgTitle , msgText, item, action);
						} else if (allowed == Type.Conversion.UnSafe) {
							String msgTitle =  String.format(UNSAFE_CONVERSION, bindVar.getType(), be.getType());
							String msgText = String.format(BINDING_S_IS_NOT_OF_THE_SAME_TYPE_OF_ITS_LINKED_VARIABLE_S_S_TYPE_S, be.getName(), bindVar.getOrigin(), bindVar.getName(), bindVarType);
							addWarning(errors, msgTitle, msgText, item, action);	
						}
					}
					// now check binding for wf param
					Workflow wf = null;
					// Only link and foreach items have a called workflow to compare against; for
					// every other kind wf stays null and this second check is skipped.
					if (item instanceof WorkflowItemLink) {
						wf = ((WorkflowItemLink) item)
								.getLinkedWorkflow();
					} else if (item instanceof WorkflowItemForeach) {
						 wf = (Workflow) ((WorkflowItemForeach) item)
						.getIterationObject(getFactoryClient());						
					}
					if (wf != null) {
						wf.loadContent();
						Collection<ScriptModuleParameter> parameters = wf.getParameters();
						for (ScriptModuleParameter p : parameters) {
							if (p.getName().equals(be.getLocalName())) {
								// The three-argument form also passes the binding's iterator flag,
								// so a foreach iterator binding is judged together with that flag.
								Type.Conversion allowed = Type.checkAssignability(p.getType(), be.getType(), be.isIterator());
								if (allowed == Type.Conversion.NotSupported) {
									addWarning(
											errors,
											"Unmatching 'IN' binding type '" + be.getType()
													+ "' != '" + p.getType() + "' for workflow link parameter"
													+ " : " + p.getName(),
											"Binding '"
													+ be.getName()
													+ "' is not of the same type of its linked workflow : "
													+ p.getName() + " " + be.getName() + " type : " + bindVarType,
													item, null);
								}
							}
						}
					}
				}
			}
		}
		bindings = item.getOutBinding();
		if (bindings != null) {
			for (BindingElement be : bindings) {
				if (be.getExportName() != null) {

					BindingVariable bindVar = getParameterWithName(be
							.getExportName(), false);
					// The comparison ignores case, so types differing only in letter case count as
					// equal and are not checked further.
					if (bindVar != null
							&& !bindVar.getType().equalsIgnoreCase(be.getType())) {
						String bindVarType = bindVar.getType();
						QuickFixAction action = new ResetBindingTypeAction(
								getWorkflowEditorPanel(), getWorkflow(), item,
								be, bindVarType);
						
						// The arguments are swapped relative to the IN check at 611, because here
						// the value flows from the binding into the variable.
						Type.Conversion allowed = Type.checkAssignability(be.getType(), bindVarType);
						if (allowed == Type.Conversion.NotSupported) {
							String msgTitle =  String.format(UNMATCHING_OUT_BINDING_TYPE_S_FOR_PARAMETER_S, be
									.getType(), be.getName());
							String msgText =  String.format(BINDING_S_IS_NOT_OF_THE_SAME_TYPE_OF_ITS_LINKED_VARIABLE_S_S_TYPE_S, be.getName(), bindVar.getOrigin(), bindVar.getName(), bindVarType);
							addError(errors, msgTitle , msgText, item, action);
						} else if (allowed == Type.Conversion.UnSafe) {
							String msgTitle =  String.format(UNSAFE_CONVERSION, be.getType(), bindVarType);
							String msgText = String.format(BINDING_S_IS_NOT_OF_THE_SAME_TYPE_OF_ITS_LINKED_VARIABLE_S_S_TYPE_S, be.getName(), bindVar.getOrigin(), bindVar.getName(), bindVarType);
							addWarning(errors, msgTitle, msgText, item, action);	
						}
					}
					// now check binding for wf param
					Workflow wf = null;
					if (item instanceof WorkflowItemLink) {
						wf = ((WorkflowItemLink) item)
								.getLinkedWorkflow();
					} else if (item instanceof WorkflowItemForeach) {
						 wf = (Workflow) ((WorkflowItemForeach) item)
						.getIterationObject(getFactoryClient());						
					}
					if (wf != null) {
						wf.loadContent();
						Collection<ScriptModuleParameter> parameters = wf.getOutParameters();
						for (ScriptModuleParameter p : parameters) {
							if (p.getName().equals(be.getLocalName())) {
								Type.Conversion allowed = Type.checkAssignability(p.getType(), be.getType(), be.isIterator());
								if (allowed == Type.Conversion.NotSupported) {
									addWarning(
											errors,
											"Unmatching 'OUT' binding type '" + be.getType()
													+ "' != '" + p.getType() + "' for workflow link parameter"
													+ " : " + p.getName(),
											"Binding '"
													+ be.getName()
													+ "' is not of the same type of its linked workflow : "
													+ p.getName() + " " + be.getName() + " type : " + (bindVar != null ? bindVar.getType() : null),
													item, null);
								}
							}
						}
					}

				}
			}
		}
	}

	/**
	 * The label this rule reports under.
	 */
	public String getRuleName() {
		return "Bindings checking";
	}

	/**
	 * @param val
	 *            an identifier of a parameter
	 * @return null if no parameter found with val as identifier, otherwise
	 *         the parameter having val as identifier
	 */
	private BindingVariable getParameterWithName(String val, boolean isInput) {
		// Builds the full in- or out-variable collection of the current workflow on every call,
		// passing isInput through to fillBindingVariables. It then scans the collection linearly
		// and returns the first variable whose name equals val exactly and case-sensitively. A
		// null val or a null workflow always yields null, and the cost grows with the number of
		// bindings times the number of variables.
		if (getWorkflow() != null) {
			Collection export = WorkflowVariablesHelper
			.fillBindingVariables(getWorkflow(), null, null, isInput);
			Iterator iter = export.iterator();
			while (iter.hasNext()) {
				BindingVariable param = (BindingVariable) iter.next();
				if (param.getName().equals(val)) {
					return param;
				}
			}
		}
		return null;
	}
}
