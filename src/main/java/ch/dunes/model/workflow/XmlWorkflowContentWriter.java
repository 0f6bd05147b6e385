/*
 * Serializes a Workflow into one XML string built in a StringBuffer, in a fixed order: the
 * workflow element with its attributes, then display-name, description, input and output
 * parameters, attributes, notes, items and the top-level presentation. Items are written
 * recursively, and sub-elements are nested inside their parent item. ITEM_TYPES is shared with the
 * reader, which maps the type names back to classes. Boolean attributes are written only when true
 * and text elements only when non-null; the reader fills in false and null for anything missing.
 */
package ch.dunes.model.workflow;

import ch.dunes.model.Attribute;
import ch.dunes.model.dunes.ScriptModuleParameter;
import ch.dunes.model.dunes.xml.XmlWriterHelper;
import ch.dunes.model.presentation.ParameterPresentation;
import ch.dunes.model.presentation.XmlPresentationWriter;
import ch.dunes.util.xml.XmlEncodingHelper;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Writes a workflow as the XML {@link XmlWorkflowContentReader} reads: its own fields, inputs,
 * outputs, attributes, notes, items (with their bindings, conditions and presentations), start,
 * and presentation. Texts are written encoded (see XmlWriterHelper.encodeUnicode) in CDATA
 * sections; a null value is left out, so it reads back as null.
 */
public class XmlWorkflowContentWriter {

	/** the type name written for each item class */
	static final Map<Class<? extends WorkflowItem>, String> ITEM_TYPES = new LinkedHashMap<Class<? extends WorkflowItem>, String>();

	static {
		// The writer looks an item up by its exact class, and the reader maps a name back to the
		// first class carrying it, so each name must be distinct. An item of an unlisted subclass
		// gets no listed name.
		ITEM_TYPES.put(WorkflowItem.class, "item");
		ITEM_TYPES.put(WorkflowItemTask.class, "task");
		ITEM_TYPES.put(WorkflowItemEnd.class, "end");
		ITEM_TYPES.put(WorkflowItemCondition.class, "condition");
		ITEM_TYPES.put(WorkflowItemCustomCondition.class, "custom-condition");
		ITEM_TYPES.put(WorkflowItemGenericCondition.class, "generic-condition");
		ITEM_TYPES.put(WorkflowItemDecisionActivity.class, "decision-activity");
		ITEM_TYPES.put(WorkflowItemSwitch.class, "switch");
		ITEM_TYPES.put(WorkflowItemInput.class, "input");
		ITEM_TYPES.put(WorkflowItemWaitingEvent.class, "waiting-event");
		ITEM_TYPES.put(WorkflowItemWaitingTimer.class, "waiting-timer");
		ITEM_TYPES.put(WorkflowItemLink.class, "link");
		ITEM_TYPES.put(WorkflowItemForeach.class, "foreach");
		ITEM_TYPES.put(WorkflowItemSubElements.class, "sub-elements");
		ITEM_TYPES.put(WorkflowItemSubElement.class, "sub-element");
	}

	public String getXmlContentFromWorkflow(Workflow workflow) {
		// Every element is appended to this single buffer, and the method returns its string at
		// the end.
		StringBuffer buffer = new StringBuffer("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<workflow");
		// All of the workflow's own fields are always written; the reader applies them only when
		// loading a file.
		attribute(buffer, "id", workflow.getId());
		attribute(buffer, "version", workflow.getVersion());
		attribute(buffer, "allowed-operations", workflow.getAllowedOperations());
		attribute(buffer, "object-name", workflow.getObjectName());
		attribute(buffer, "icon-id", workflow.getIconId());
		attribute(buffer, "root-name", workflow.getRootItemName());
		attribute(buffer, "error-handler-name", workflow.getDefaultErrorHandlerItemName());
		attribute(buffer, "error-handler-exception", workflow.getDefaultErrorHandlerExceptionBindingName());
		// Doubles go through String.valueOf, for example 120 becomes "120.0", which
		// Double.parseDouble reads back.
		attribute(buffer, "start-x", workflow.getStartX());
		attribute(buffer, "start-y", workflow.getStartY());
		attribute(buffer, "restart-mode", workflow.getRestartMode());
		attribute(buffer, "resume-from-failed-mode", workflow.getResumeFromFailedMode());
		buffer.append(">\n");
		// Written directly under workflow before any element that pushes an owner, so the reader
		// sees an empty stack and treats these as the workflow's own.
		text(buffer, "display-name", workflow.getName());
		text(buffer, "description", workflow.getDescription());
		// The input and output containers are always written, even when empty, so any param inside
		// them follows the element that selects its list.
		parameters(buffer, "input", workflow.getParameters());
		parameters(buffer, "output", workflow.getOutParameters());
		for (Attribute attribute : workflow.getAttributes()) {
			buffer.append("<attrib");
			attribute(buffer, "n", attribute.getName());
			attribute(buffer, "t", attribute.getType());
			attribute(buffer, "read-only", attribute.isReadOnly());
			attribute(buffer, "conf-id", attribute.getConfigurationElementId());
			attribute(buffer, "conf-key", attribute.getConfigurationElementKey());
			buffer.append('>');
			text(buffer, "value", attribute.getStringValue());
			text(buffer, "description", attribute.getDescription());
			buffer.append("</attrib>\n");
		}
		for (WorkflowNote note : workflow.getWorkflowNotes()) {
			buffer.append("<workflow-note");
			attribute(buffer, "x", note.getGraphX());
			attribute(buffer, "y", note.getGraphY());
			attribute(buffer, "w", note.getWidth());
			attribute(buffer, "h", note.getHeight());
			attribute(buffer, "color", note.getItemColor());
			buffer.append('>');
			text(buffer, "text", note.getText());
			buffer.append("</workflow-note>\n");
		}
		// Items are written in list order. Sub-elements are not listed here; they are nested
		// inside their parent by item.
		for (WorkflowItem item : workflow.getWorkflowItems()) {
			item(buffer, item);
		}
		// Written after all items have closed, so the reader attaches this presentation to the
		// workflow and not to an item.
		presentation(buffer, workflow.getPresentation());
		return buffer.append("</workflow>\n").toString();
	}

	/**
	 * An empty collection still writes the container, for example <input></input>.
	 */
	private static void parameters(StringBuffer buffer, String element, Collection<ScriptModuleParameter> parameters) {
		buffer.append('<').append(element).append('>');
		for (ScriptModuleParameter parameter : parameters) {
			buffer.append("<param");
			attribute(buffer, "n", parameter.getName());
			attribute(buffer, "t", parameter.getType());
			buffer.append('>');
			text(buffer, "description", parameter.getDescription());
			buffer.append("</param>");
		}
		buffer.append("</").append(element).append(">\n");
	}

	private static void item(StringBuffer buffer, WorkflowItem item) {
		buffer.append("<workflow-item");
		// Lookup by the exact runtime class.
		attribute(buffer, "type", ITEM_TYPES.get(item.getClass()));
		attribute(buffer, "name", item.getName());
		attribute(buffer, "out-name", item.getOutName());
		attribute(buffer, "catch-name", item.getCatchName());
		attribute(buffer, "exception-binding", item.getExceptionBindingName());
		attribute(buffer, "business-status", item.getBusinessStatusChange());
		attribute(buffer, "color", item.getItemColor());
		attribute(buffer, "content-mode", item.getContentMode());
		attribute(buffer, "prototype-id", item.getPrototypeId());
		attribute(buffer, "x", item.getGraphX());
		attribute(buffer, "y", item.getGraphY());
		if (item instanceof WorkflowItemCondition) {
			attribute(buffer, "alt-out-name", ((WorkflowItemCondition) item).getAltOutName());
		}
		// This chain mirrors the reader's readItem chain, so each item type writes exactly the
		// attributes the reader looks for.
		if (item instanceof WorkflowItemTask) {
			WorkflowItemTask task = (WorkflowItemTask) item;
			attribute(buffer, "script-module", task.getScriptModuleName());
			attribute(buffer, "launched-workflow-id", task.getLaunchedWorkflowId());
			attribute(buffer, "interaction", task.getInteraction());
		} else if (item instanceof WorkflowItemEnd) {
			attribute(buffer, "end-mode", ((WorkflowItemEnd) item).getEndMode());
		} else if (item instanceof WorkflowItemDecisionActivity) {
			reference(buffer, "reference", ((WorkflowItemDecisionActivity) item).getReferenceElement());
		} else if (item instanceof WorkflowItemLink) {
			attribute(buffer, "linked-workflow-id", ((WorkflowItemLink) item).getLinkedWorkflowId());
		} else if (item instanceof WorkflowItemForeach) {
			reference(buffer, "iteration", ((WorkflowItemForeach) item).getIterationElement());
		} else if (item instanceof WorkflowItemSubElement) {
			WorkflowItemSubElement element = (WorkflowItemSubElement) item;
			attribute(buffer, "linked-workflow-id", element.getLinkedWorkflowId());
			attribute(buffer, "server-uri", element.getServerUri());
			attribute(buffer, "running-user", element.getRunningUserName());
			attribute(buffer, "running-password", element.getRunningPassword());
			attribute(buffer, "credential-parameter", element.getLinkedCredentialParameterName());
		}
		buffer.append(">\n");
		text(buffer, "display-name", item.getDisplayName());
		text(buffer, "description", item.getDescription());
		// The script text is written only for runnable items, whose owner the reader casts to
		// WorkflowItemRunnable.
		if (item instanceof WorkflowItemRunnable) {
			text(buffer, "script", ((WorkflowItemRunnable) item).getScriptContent());
		}
		if (item instanceof WorkflowItemForeach) {
			text(buffer, "catch-block", ((WorkflowItemForeach) item).getLoopInnerCatchBlock());
		}
		// Both binding containers are always written, and the reader takes each one's list from
		// the enclosing item.
		bindings(buffer, "in-binding", item.getInBinding());
		bindings(buffer, "out-binding", item.getOutBinding());
		if (item instanceof WorkflowItemGenericCondition) {
			for (ConditionElement condition : ((WorkflowItemGenericCondition) item).getConditions()) {
				condition(buffer, "condition", condition);
			}
		} else if (item instanceof WorkflowItemSwitch) {
			for (ConditionElement condition : ((WorkflowItemSwitch) item).getConditions()) {
				condition(buffer, "condition", condition);
			}
		} else if (item instanceof WorkflowItemDecisionActivity
				&& ((WorkflowItemDecisionActivity) item).getConditionElement() != null) {
			condition(buffer, "decision-condition", ((WorkflowItemDecisionActivity) item).getConditionElement());
		} else if (item instanceof WorkflowItemInput) {
			// Nested inside the item element, so the reader finds the input item on top of its
			// stack and attaches the presentation to it.
			presentation(buffer, ((WorkflowItemInput) item).getPresentation());
		} else if (item instanceof WorkflowItemSubElements) {
			for (WorkflowItemSubElement element : ((WorkflowItemSubElements) item).getWfItemSubElements()) {
				// The recursion writes nested workflow-item elements, which the reader adds to
				// this sub-elements parent.
				item(buffer, element);
			}
		}
		buffer.append("</workflow-item>\n");
	}

	/**
	 * Writes both prefix-type and prefix-id or neither; the reader needs both to rebuild the
	 * reference.
	 */
	private static void reference(StringBuffer buffer, String prefix, ReferenceElement<?> reference) {
		if (reference != null) {
			attribute(buffer, prefix + "-type", reference.getReferencedType());
			attribute(buffer, prefix + "-id", reference.getReferencedId());
		}
	}

	private static void bindings(StringBuffer buffer, String element, Collection<BindingElement> bindings) {
		buffer.append('<').append(element).append('>');
		for (BindingElement binding : bindings) {
			buffer.append("<bind");
			bindable(buffer, binding);
			buffer.append('>');
			text(buffer, "description", binding.getDescription());
			buffer.append("</bind>");
		}
		buffer.append("</").append(element).append(">\n");
	}

	private static void condition(StringBuffer buffer, String element, ConditionElement condition) {
		buffer.append('<').append(element);
		attribute(buffer, "id", condition.getId());
		bindable(buffer, condition);
		attribute(buffer, "comparator", condition.getComparator());
		attribute(buffer, "comparison", condition.getComparison());
		attribute(buffer, "label", condition.getConditionLabel());
		buffer.append('>');
		text(buffer, "description", condition.getDescription());
		buffer.append("</").append(element).append(">\n");
	}

	/**
	 * Shared by bindings and conditions, and uses the same attribute names as the reader's
	 * readBindable.
	 */
	private static void bindable(StringBuffer buffer, Bindable bindable) {
		attribute(buffer, "name", bindable.getBindName());
		attribute(buffer, "type", bindable.getType());
		attribute(buffer, "export-name", bindable.getBindVariable());
		attribute(buffer, "iterator", bindable.isIterator());
		attribute(buffer, "not-bound", bindable.isExplicitlyNotBound());
	}

	/**
	 * A null presentation writes nothing, so the reader leaves the owner's presentation unset.
	 */
	private static void presentation(StringBuffer buffer, ParameterPresentation presentation) {
		if (presentation != null) {
			XmlPresentationWriter.appendPresentation(buffer, presentation);
			buffer.append('\n');
		}
	}

	private static void attribute(StringBuffer buffer, String name, String value) {
		XmlWriterHelper.appendAttribute(buffer, name, value);
	}

	private static void attribute(StringBuffer buffer, String name, double value) {
		XmlWriterHelper.appendAttribute(buffer, name, String.valueOf(value));
	}

	private static void attribute(StringBuffer buffer, String name, int value) {
		XmlWriterHelper.appendAttribute(buffer, name, String.valueOf(value));
	}

	/**
	 * False writes nothing, and the reader's parseBoolean turns the missing attribute back into
	 * false.
	 */
	private static void attribute(StringBuffer buffer, String name, boolean value) {
		if (value) {
			XmlWriterHelper.appendAttribute(buffer, name, "true");
		}
	}

	/**
	 * &lt;element&gt;encoded text&lt;/element&gt;; nothing for a null text.
	 */
	private static void text(StringBuffer buffer, String element, String text) {
		// An empty string still writes an element, unlike null. The text is encoded with
		// encodeUnicode before being placed in CDATA, and the reader decodes it with
		// UnicodeHelper.decodeString.
		if (text != null) {
			buffer.append('<').append(element).append("><![CDATA[");
			XmlEncodingHelper.appendValideCDATA(buffer, XmlWriterHelper.encodeUnicode(text));
			buffer.append("]]></").append(element).append('>');
		}
	}
}
