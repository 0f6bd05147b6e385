package ch.dunes.model.workflow;

import ch.dunes.model.IParameter;
import ch.dunes.model.client.IVSOFactoryClient;
import ch.dunes.model.type.Type;
import ch.dunes.query.DunesQuery;
import ch.dunes.query.QueryExpressionLike;
import ch.dunes.util.DunesServerException;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.slf4j.LoggerFactory;

public class WorkflowHelper {

	private WorkflowHelper() {
	}

	/**
	 * A workflow may be removed when it is not locked and none of its runs is going on (nor
	 * unknown, when its runs cannot be read).
	 */
	public static boolean canRemoveWorkflow(Workflow workflow) {
		// A locked workflow is refused without reading its runs.
		if (workflow.isLocked()) {
			return false;
		}
		try {
			for (WorkflowToken token : workflow.getWorkflowTokens()) {
				if (WorkflowTokenHelper.isRunning(token)) {
					return false;
				}
			}
		} catch (Exception e) {
			LoggerFactory.getLogger(WorkflowHelper.class).error("Unable to read the runs of " + workflow.getName() + ": " + e.getMessage(), e);
			return false;
		}
		return true;
	}

	/**
	 * The workflows that can be started on an object of the type (see
	 * {@link Workflow#getReferenceTypes()}).
	 */
	public static List<Workflow> getWorkflowForObjectType(IVSOFactoryClient factory, String type)
			throws RemoteException, DunesServerException {
		// The parentheses keep the match to whole types. Type "VM" matches "(Folder)(VM)" but not
		// "(VMFolder)".
		DunesQuery query = new DunesQuery(new QueryExpressionLike("referenceTypes", "*(" + type + ")*"));
		return new ArrayList<Workflow>(factory.findForQuery("Workflow", query).getElements());
	}

	/**
	 * Gives the target the fields and the schema of the source (its id is kept).
	 */
	public static void cloneWorkflow(Workflow source, Workflow target) {
		// Parses the source's schema so the writer sees it.
		source.loadContent();
		String xml = new XmlWorkflowContentWriter().getXmlContentFromWorkflow(source);
		// The target gets an empty schema marked as read, so the reader fills that one rather than
		// one read from the target's stored content.
		target.initWorkflowContent();
		new XmlWorkflowContentReader().loadWorkflowFromFileContent(target, xml);
		// The same XML becomes the target's content, so a save stores it even before the schema is
		// written again.
		target.setXmlContent(xml);
		target.setObjectName(source.getObjectName());
		target.setIconId(source.getIconId());
		target.setReferenceTypes(source.getReferenceTypes());
		// Name, description, version and lock are not copied. The id setter drops the target's
		// read category.
		target.setWorkflowCategoryId(source.getWorkflowCategoryId());
	}

	/**
	 * A new workflow (no id yet) with the fields, schema and version history of the source,
	 * under the new name and in the given category (null: the source's).
	 */
	public static Workflow cloneWorkflow(Workflow source, String name, WorkflowCategory category) {
		// No id: the copy gets no stored content or runs until it is saved. It shares the source's
		// factory.
		Workflow copy = new Workflow(source.getFactory(), null);
		cloneWorkflow(source, copy);
		copy.setName(name);
		copy.setWorkflowCategory(category != null ? category : source.getWorkflowCategory());
		// The same history object as the source's, not a copy.
		copy.setVersionHistory(source.getVersionHistory());
		copy.setXmlContent(new XmlWorkflowContentWriter().getXmlContentFromWorkflow(copy));
		return copy;
	}

	/**
	 * Follows a renamed (or retyped) input, output or attribute in everything bound to it. A
	 * binding to a field of a composite variable ("variable.field") follows the renamed fields
	 * of the map (old field name to new one) and is unbound from a removed field.
	 */
	public static void changeParameterBindings(Workflow workflow, IParameter newValue, IParameter oldValue,
			Map<String, String> compositeTypeChanges) {
		String oldName = oldValue.getName();
		String newName = newValue.getName();
		// Composite is decided by the new type. When the new type is not composite, bindings to
		// fields of the old name are left as they are.
		boolean composite = Type.extractCompositeType(newValue.getType()) != null;
		for (Bindable bindable : getBindables(workflow)) {
			String variable = bindable.getBindVariable();
			// A null binding never equals the name, so unbound items are skipped.
			if (oldName.equals(variable)) {
				bindable.setBindVariable(newName);
			} else if (composite && Type.isCompositeTypeFieldReference(variable)
					&& oldName.equals(Type.varReferenceFromCompositeTypeFieldReference(variable))) {
				String fieldName = Type.fieldNameFromCompositeTypeFieldReference(variable);
				// With no map, fields keep their names. With a map {"a": "b"}, "old.a" becomes
				// "new.b" and "old.c", missing from the map, is unbound.
				String field = compositeTypeChanges == null ? fieldName : compositeTypeChanges.get(fieldName);
				bindable.setBindVariable(field == null ? null : newName + "." + field);
			}
		}
		// Also renames the exception bindings and credential parameters, which are not Bindables.
		renameVariable(workflow, oldName, newName);
	}

	/**
	 * Unbinds everything bound to a removed input, output or attribute (or to one of its
	 * fields).
	 */
	public static void deleteParameterBindings(Workflow workflow, IParameter removed) {
		// The name must not be null: it is compared with equals below.
		String name = removed.getName();
		for (Bindable bindable : getBindables(workflow)) {
			String variable = bindable.getBindVariable();
			// Field bindings are unbound whatever the variable's type.
			if (name.equals(variable) || (Type.isCompositeTypeFieldReference(variable)
					&& name.equals(Type.varReferenceFromCompositeTypeFieldReference(variable)))) {
				bindable.setBindVariable(null);
			}
		}
		// A null new name clears the exception bindings and credential parameters that named the
		// variable.
		renameVariable(workflow, name, null);
	}

	/**
	 * The variable names held outside bindings: exception bindings and credential parameters.
	 */
	private static void renameVariable(Workflow workflow, String oldName, String newName) {
		// oldName must not be null. Null error handler and item names never match.
		if (oldName.equals(workflow.getDefaultErrorHandlerExceptionBindingName())) {
			workflow.setDefaultErrorHandlerExceptionBindingName(newName);
		}
		for (WorkflowItem item : getItems(workflow)) {
			if (oldName.equals(item.getExceptionBindingName())) {
				item.setExceptionBindingName(newName);
			}
			if (item instanceof WorkflowItemSubElement
					&& oldName.equals(((WorkflowItemSubElement) item).getLinkedCredentialParameterName())) {
				((WorkflowItemSubElement) item).setLinkedCredentialParameterName(newName);
			}
		}
	}

	/**
	 * The items of the workflow with the sub elements of its parallel items.
	 */
	private static List<WorkflowItem> getItems(Workflow workflow) {
		List<WorkflowItem> items = new ArrayList<WorkflowItem>();
		for (WorkflowItem item : workflow.getWorkflowItems()) {
			items.add(item);
			if (item instanceof WorkflowItemSubElements) {
				// Only one level: sub elements of a sub element are not added.
				items.addAll(((WorkflowItemSubElements) item).getWfItemSubElements());
			}
		}
		return items;
	}

	/**
	 * Everything of the workflow that is bound to a variable: bindings and conditions.
	 */
	private static List<Bindable> getBindables(Workflow workflow) {
		List<Bindable> bindables = new ArrayList<Bindable>();
		for (WorkflowItem item : getItems(workflow)) {
			bindables.addAll(item.getInBinding());
			bindables.addAll(item.getOutBinding());
			// else-if: an item counts as only the first of these kinds it is an instance of.
			if (item instanceof WorkflowItemGenericCondition) {
				bindables.addAll(((WorkflowItemGenericCondition) item).getConditions());
			} else if (item instanceof WorkflowItemSwitch) {
				bindables.addAll(((WorkflowItemSwitch) item).getConditions());
			} else if (item instanceof WorkflowItemDecisionActivity
					&& ((WorkflowItemDecisionActivity) item).getConditionElement() != null) {
				bindables.add(((WorkflowItemDecisionActivity) item).getConditionElement());
			}
		}
		return bindables;
	}
}
