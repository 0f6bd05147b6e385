/*
 * Parses workflow XML through SAX callbacks into a target Workflow that load sets before parsing.
 * Elements that own children (parameters, attributes, notes, items, bindings, conditions) are
 * pushed on the objects stack at their start and popped at their end, so child elements and text
 * attach to whatever is on top. The input, output, in-binding and out-binding elements only choose
 * the list that the following param or bind elements append to. Text elements collect characters
 * into a buffer and apply the decoded value at their end. A presentation subtree goes entirely to
 * an XmlPresentationReader and is attached when it closes.
 */
package ch.dunes.model.workflow;

import ch.dunes.io.UnicodeHelper;
import ch.dunes.model.Attribute;
import ch.dunes.model.IParameter;
import ch.dunes.model.XmlModelReader;
import ch.dunes.model.dunes.ScriptModuleParameter;
import ch.dunes.model.presentation.ParameterPresentation;
import ch.dunes.model.presentation.XmlPresentationReader;
import ch.dunes.util.xml.BasicXmlReader;

import java.io.IOException;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Reads the workflow XML written by {@link XmlWorkflowContentWriter} into a workflow. From a
 * file (an export or a version), the workflow's own fields are read too; from the content the
 * server holds for a workflow, only the schema is, the own fields being the server's.
 */
public class XmlWorkflowContentReader extends BasicXmlReader implements XmlModelReader {

	/**
	 * The target of the current parse, set by load before parsing starts, since preProcessDocument
	 * already calls resetSchema on it.
	 */
	private Workflow workflow;
	/**
	 * True for file content; only then are version, allowed operations, object name, icon id and
	 * the top-level display-name and description applied.
	 */
	private boolean withOwnFields;

	/**
	 * Taken from the workflow element and reset for each document; null when the attribute is
	 * absent.
	 */
	private String exportedId;
	private String exportedVersion;

	/** the objects the elements being read belong to, innermost on top */
	private final Deque<Object> objects = new ArrayDeque<Object>();
	/**
	 * The list that param elements append to; the last input or output start element sets it, so a
	 * param must follow one of them.
	 */
	private List<ScriptModuleParameter> parameters;
	/**
	 * The list that bind elements append to, taken from the enclosing item by the last in-binding
	 * or out-binding start element.
	 */
	private List<BindingElement> bindings;
	/**
	 * Non-null only between the start and end of a text element; characters appends to it only
	 * then.
	 */
	private StringBuffer text;
	/**
	 * Non-null while inside a presentation element; every start, end and character event is
	 * forwarded to it instead of being handled here.
	 */
	private XmlPresentationReader presentationReader;
	/**
	 * The presentation being filled, attached to its owner when the presentation element ends.
	 */
	private ParameterPresentation presentation;

	/**
	 * Reads a workflow file into a new workflow (no factory) with the file's id and content.
	 */
	public Object readFromXml(String xml) {
		// There is no factory. preProcessDocument calls resetSchema on this workflow before any
		// element is read.
		Workflow result = new Workflow(null, null);
		result.initWorkflowContent();
		loadWorkflowFromFileContent(result, xml);
		// The file's id is set only after loading, because loading leaves the target's id as it
		// was.
		result.setId(exportedId);
		result.setXmlContent(xml);
		return result;
	}

	/**
	 * Reads a workflow file (an export or a version) into the workflow: its own fields and its
	 * schema. The workflow keeps its id.
	 */
	public void loadWorkflowFromFileContent(Workflow target, String xml) {
		load(target, xml, true);
	}

	/**
	 * Reads the content the server holds for the workflow: its schema only.
	 */
	public void loadWorkflowFromDBContent(Workflow target, String xml) {
		load(target, xml, false);
	}

	private void load(Workflow target, String xml, boolean ownFields) {
		workflow = target;
		withOwnFields = ownFields;
		parseWithContent(xml);
	}

	public String getExportedId() {
		return exportedId;
	}

	/**
	 * The version written in the last XML read.
	 */
	public String getExportedVersion() {
		return exportedVersion;
	}

	@Override
	protected void preProcessDocument() throws SAXException {
		// Everything is reset for each document, so a reused reader carries no id, stack or
		// half-read text from the previous XML.
		exportedId = null;
		exportedVersion = null;
		objects.clear();
		text = null;
		presentationReader = null;
		workflow.resetSchema();
	}

	@Override
	protected void postProcessDocument() throws SAXException {
	}

	@Override
	protected void processStartElement(String elm, Attributes att) throws SAXException {
		// The first presentation start element creates the delegate. Later elements, including
		// this one, go to it because presentationReader is no longer null.
		if (presentationReader == null && elm.equals("presentation")) {
			presentation = new ParameterPresentation();
			presentationReader = new XmlPresentationReader(presentation);
		}
		if (presentationReader != null) {
			presentationReader.processStartElement(elm, att);
			return;
		}
		if (elm.equals("workflow")) {
			readWorkflow(att);
		} else if (elm.equals("input")) {
			parameters = workflow.getParameters();
		} else if (elm.equals("output")) {
			parameters = workflow.getOutParameters();
		} else if (elm.equals("param")) {
			// The index is the list size, so parameters are numbered 0, 1, 2… in document order
			// within their input or output list.
			ScriptModuleParameter parameter = new ScriptModuleParameter(parameters.size(), att.getValue("n"),
					att.getValue("t"));
			parameters.add(parameter);
			objects.push(parameter);
		} else if (elm.equals("attrib")) {
			Attribute attribute = new Attribute(att.getValue("n"), att.getValue("t"));
			// parseBoolean of a missing attribute gives false, which matches the writer emitting
			// read-only only when it is true.
			attribute.setReadOnly(Boolean.parseBoolean(att.getValue("read-only")));
			attribute.setConfigurationReferenceId(att.getValue("conf-id"), att.getValue("conf-key"));
			workflow.getAttributes().add(attribute);
			objects.push(attribute);
		} else if (elm.equals("workflow-note")) {
			WorkflowNote note = new WorkflowNote();
			note.setLocation(toDouble(att.getValue("x")), toDouble(att.getValue("y")));
			note.setSize(toDouble(att.getValue("w")), toDouble(att.getValue("h")));
			note.setItemColor(att.getValue("color"));
			workflow.getWorkflowNotes().add(note);
			objects.push(note);
		} else if (elm.equals("workflow-item")) {
			readItem(att);
		} else if (elm.equals("in-binding")) {
			// The top of the stack is the enclosing workflow-item, pushed by readItem.
			bindings = ((WorkflowItem) objects.peek()).getInBinding();
		} else if (elm.equals("out-binding")) {
			bindings = ((WorkflowItem) objects.peek()).getOutBinding();
		} else if (elm.equals("bind")) {
			BindingElement binding = new BindingElement();
			readBindable(binding, att);
			bindings.add(binding);
			objects.push(binding);
		} else if (elm.equals("condition") || elm.equals("decision-condition")) {
			readCondition(elm, att);
		} else if (isText(elm)) {
			text = new StringBuffer();
		}
	}

	/**
	 * The id and version are always recorded for the getters, but are applied to the workflow only
	 * with own fields. The item names, start location and modes are schema and are always applied.
	 */
	private void readWorkflow(Attributes att) {
		exportedId = att.getValue("id");
		exportedVersion = att.getValue("version");
		if (withOwnFields) {
			workflow.setVersion(exportedVersion);
			workflow.setAllowedOperations(att.getValue("allowed-operations"));
			workflow.setObjectName(att.getValue("object-name"));
			workflow.setIconId(att.getValue("icon-id"));
		}
		workflow.setRootItemName(att.getValue("root-name"));
		workflow.setDefaultErrorHandlerItemName(att.getValue("error-handler-name"));
		workflow.setDefaultErrorHandlerExceptionBindingName(att.getValue("error-handler-exception"));
		workflow.setStartLocation(toDouble(att.getValue("start-x")), toDouble(att.getValue("start-y")));
		workflow.setRestartMode(toInt(att.getValue("restart-mode")));
		workflow.setResumeFromFailedMode(toInt(att.getValue("resume-from-failed-mode")));
	}

	private void readItem(Attributes att) throws SAXException {
		// Throws SAXException for a type that is missing from ITEM_TYPES or cannot be
		// instantiated.
		WorkflowItem item = newItem(att.getValue("type"));
		item.setName(att.getValue("name"));
		item.setOutName(att.getValue("out-name"));
		item.setCatchName(att.getValue("catch-name"));
		item.setExceptionBindingName(att.getValue("exception-binding"));
		item.setBusinessStatusChange(att.getValue("business-status"));
		item.setItemColor(att.getValue("color"));
		item.setContentMode(att.getValue("content-mode"));
		item.setPrototypeId(att.getValue("prototype-id"));
		item.setLocation(toDouble(att.getValue("x")), toDouble(att.getValue("y")));
		if (item instanceof WorkflowItemCondition) {
			((WorkflowItemCondition) item).setAltOutName(att.getValue("alt-out-name"));
		}
		if (item instanceof WorkflowItemTask) {
			WorkflowItemTask task = (WorkflowItemTask) item;
			task.setScriptModuleName(att.getValue("script-module"));
			task.setLaunchedWorkflowId(att.getValue("launched-workflow-id"));
			task.setInteraction(att.getValue("interaction"));
		} else if (item instanceof WorkflowItemEnd) {
			((WorkflowItemEnd) item).setEndMode(toInt(att.getValue("end-mode")));
		} else if (item instanceof WorkflowItemDecisionActivity) {
			((WorkflowItemDecisionActivity) item).setReferenceElement(readReference(att, "reference"));
		} else if (item instanceof WorkflowItemLink) {
			((WorkflowItemLink) item).setLinkedWorkflowId(att.getValue("linked-workflow-id"));
		} else if (item instanceof WorkflowItemForeach) {
			((WorkflowItemForeach) item).setIterationElement(readReference(att, "iteration"));
		} else if (item instanceof WorkflowItemSubElement) {
			WorkflowItemSubElement element = (WorkflowItemSubElement) item;
			element.setLinkedWorkflowId(att.getValue("linked-workflow-id"));
			element.setServerUri(att.getValue("server-uri"));
			element.setRunningUserName(att.getValue("running-user"));
			element.setRunningPassword(att.getValue("running-password"));
			element.setLinkedCredentialParameterName(att.getValue("credential-parameter"));
		}
		// A sub-element nested inside a sub-elements item is added to that parent, not to the
		// workflow's items. Every other item, including a sub-element at the top level, joins the
		// workflow's list and gets the workflow set.
		if (objects.peek() instanceof WorkflowItemSubElements && item instanceof WorkflowItemSubElement) {
			((WorkflowItemSubElements) objects.peek()).addWfItemSubElement((WorkflowItemSubElement) item);
		} else {
			workflow.getWorkflowItems().add(item);
			item.setWorkflow(workflow);
		}
		// Pushed so that its bindings, conditions, nested items and texts attach to it; it is
		// popped at the workflow-item end element.
		objects.push(item);
	}

	private static WorkflowItem newItem(String type) throws SAXException {
		// Reverse lookup in the writer's class-to-name map. The first entry whose name equals type
		// gives the class, whose no-argument constructor builds the item. Any reflective failure
		// is wrapped in a SAXException.
		for (Map.Entry<Class<? extends WorkflowItem>, String> entry : XmlWorkflowContentWriter.ITEM_TYPES.entrySet()) {
			if (entry.getValue().equals(type)) {
				try {
					return entry.getKey().getDeclaredConstructor().newInstance();
				} catch (Exception e) {
					throw new SAXException("Unable to create a workflow item of type " + type, e);
				}
			}
		}
		throw new SAXException("Unknown workflow item type: " + type);
	}

	/**
	 * Both prefix-type and prefix-id must be present, otherwise the result is null. For example,
	 * reference-type without reference-id gives null, as does the writer's omission of both for a
	 * null reference.
	 */
	private static ReferenceElement<?> readReference(Attributes att, String prefix) {
		String type = att.getValue(prefix + "-type");
		String id = att.getValue(prefix + "-id");
		return type == null || id == null ? null : ReferenceElement.createReference(type, id);
	}

	private static void readBindable(Bindable bindable, Attributes att) {
		bindable.setBindName(att.getValue("name"));
		bindable.setType(att.getValue("type"));
		bindable.setBindVariable(att.getValue("export-name"));
		bindable.setIterator(Boolean.parseBoolean(att.getValue("iterator")));
		bindable.setExplicitlyNotBound(Boolean.parseBoolean(att.getValue("not-bound")));
	}

	/**
	 * A decision-condition becomes the single condition of the enclosing decision activity. A
	 * plain condition is added to an enclosing generic condition, or otherwise to the enclosing
	 * switch's list.
	 */
	private void readCondition(String elm, Attributes att) {
		ConditionElement condition = new ConditionElement();
		condition.setId(toInt(att.getValue("id")));
		readBindable(condition, att);
		condition.setComparator(att.getValue("comparator"));
		condition.setComparison(att.getValue("comparison"));
		condition.setConditionLabel(att.getValue("label"));
		Object item = objects.peek();
		if (elm.equals("decision-condition")) {
			((WorkflowItemDecisionActivity) item).setConditionElement(condition);
		} else if (item instanceof WorkflowItemGenericCondition) {
			((WorkflowItemGenericCondition) item).addCondition(condition);
		} else {
			((WorkflowItemSwitch) item).getConditions().add(condition);
		}
		// Pushed so that its description text attaches to the condition; it is popped at its end
		// element.
		objects.push(condition);
	}

	@Override
	protected void processEndElement(String elm) throws SAXException {
		// At the end of the presentation, an input item on top of the stack receives it. Otherwise
		// the workflow receives it, as with the top-level presentation the writer emits after all
		// items have been closed.
		if (presentationReader != null) {
			presentationReader.processEndElement(elm);
			if (elm.equals("presentation")) {
				presentationReader = null;
				if (objects.peek() instanceof WorkflowItemInput) {
					((WorkflowItemInput) objects.peek()).setPresentation(presentation);
				} else {
					workflow.setPresentation(presentation);
				}
			}
			return;
		}
		// Exactly the elements that push on start are popped here, which keeps the stack balanced.
		// Container elements such as input or in-binding push nothing.
		if (elm.equals("param") || elm.equals("attrib") || elm.equals("workflow-note") || elm.equals("workflow-item")
				|| elm.equals("bind") || elm.equals("condition") || elm.equals("decision-condition")) {
			objects.pop();
		} else if (isText(elm) && text != null) {
			String value;
			try {
				// Reverses the writer's encodeUnicode; a malformed encoding fails the whole parse.
				value = UnicodeHelper.decodeString(text.toString());
			} catch (IOException e) {
				throw new SAXException("Invalid encoded text in " + elm + ": " + e.getMessage(), e);
			}
			// Cleared before setText, so that characters arriving after this end element are not
			// collected.
			text = null;
			setText(elm, value);
		}
	}

	/**
	 * The owner is the object on top of the stack. With an empty stack, display-name and
	 * description belong to the workflow itself and apply only with own fields. For example, a
	 * top-level display-name read from server content is dropped, while one inside a workflow-item
	 * names that item.
	 */
	private void setText(String elm, String value) {
		Object owner = objects.peek();
		if (elm.equals("display-name")) {
			if (owner instanceof WorkflowItem) {
				((WorkflowItem) owner).setDisplayName(value);
			} else if (owner == null && withOwnFields) {
				workflow.setName(value);
			}
		} else if (elm.equals("description")) {
			// A description goes to the innermost owner: a parameter, a binding or condition, or
			// an item.
			if (owner instanceof IParameter) {
				((IParameter) owner).setDescription(value);
			} else if (owner instanceof Bindable) {
				((Bindable) owner).setDescription(value);
			} else if (owner instanceof WorkflowItem) {
				((WorkflowItem) owner).setDescription(value);
			} else if (owner == null && withOwnFields) {
				workflow.setDescription(value);
			}
		} else if (elm.equals("value")) {
			((Attribute) owner).setValueAsString(value);
		} else if (elm.equals("text")) {
			((WorkflowNote) owner).setText(value);
		} else if (elm.equals("script")) {
			((WorkflowItemRunnable) owner).setScriptContent(value);
		} else if (elm.equals("catch-block")) {
			((WorkflowItemForeach) owner).setLoopInnerCatchBlock(value);
		}
	}

	/**
	 * The element names whose character content is collected into text.
	 */
	private static boolean isText(String elm) {
		return elm.equals("display-name") || elm.equals("description") || elm.equals("value") || elm.equals("text")
				|| elm.equals("script") || elm.equals("catch-block");
	}

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		if (presentationReader != null) {
			presentationReader.characters(ch, start, length);
		} else if (text != null) {
			text.append(ch, start, length);
		}
	}

	/**
	 * A missing attribute gives 0; a value that is not a number throws NumberFormatException.
	 */
	private static double toDouble(String value) {
		return value == null ? 0 : Double.parseDouble(value);
	}

	private static int toInt(String value) {
		return value == null ? 0 : Integer.parseInt(value);
	}
}
