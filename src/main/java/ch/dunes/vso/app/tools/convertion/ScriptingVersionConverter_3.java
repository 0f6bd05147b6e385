/*
 * Rewrites workflows, script modules and policies in place so that their parameter types, scripts
 * and conditions use vendor-prefixed plug-in names, and returns ConvertionElement messages
 * describing each change. Each public convert method stores the object being converted in
 * currentElement, walks its parameters, presentation, items or events, and hands every script to
 * modifyScript. That method runs three text passes in a fixed order: Server method calls,
 * scripting class names, then the quoted "poweredOn" state. The "vendor" property read through
 * getProperty selects the prefix and the server object name, and a missing or unknown vendor falls
 * back to the VMware names. Workflow items without an exit get new end items, placed on the graph
 * relative to them.
 */
package ch.dunes.vso.app.tools.convertion;

import ch.dunes.model.IParameter;
import ch.dunes.model.dunes.PolicyEventDescriptor;
import ch.dunes.model.dunes.PolicyGeneric;
import ch.dunes.model.dunes.PolicyItem;
import ch.dunes.model.dunes.PolicyItemObject;
import ch.dunes.model.dunes.ScriptModule;
import ch.dunes.model.presentation.ParameterPresentation;
import ch.dunes.model.presentation.PresentationElement;
import ch.dunes.model.presentation.PresentationGroup;
import ch.dunes.model.presentation.PresentationParameter;
import ch.dunes.model.type.TypeQualifierValue;
import ch.dunes.model.workflow.BindingElement;
import ch.dunes.model.workflow.ConditionElement;
import ch.dunes.model.workflow.Workflow;
import ch.dunes.model.workflow.WorkflowItem;
import ch.dunes.model.workflow.WorkflowItemCustomCondition;
import ch.dunes.model.workflow.WorkflowItemEnd;
import ch.dunes.model.workflow.WorkflowItemGenericCondition;
import ch.dunes.model.workflow.WorkflowItemTask;

import java.io.UnsupportedEncodingException;
import java.text.MessageFormat;
import java.util.Collection;
import java.util.Enumeration;
import java.util.List;
import java.util.Properties;
import java.util.Vector;
import java.util.regex.Pattern;

public class ScriptingVersionConverter_3 extends ScriptingVersionConverter {

	/**
	 * The vendor key in the properties file
	 */
	public static final String			VENDOR_KEY						= "vendor";
	/**
	 * The vendor value for VMware
	 */
	public static final String			VALUE_VENDOR_VMWARE				= "VMware";
	/**
	 * The vendor value for Microsoft
	 */
	public static final String			VALUE_VENDOR_MICROSOFT			= "Microsoft";

	/**
	 * Plug-in prefixes put before remapped type and class names: "VMware" for the VMware vendor
	 * and "VSM" for Microsoft, chosen by getPluginName.
	 */
	private static final String			PLUGIN_VENDOR_VMWARE			= "VMware";
	private static final String			PLUGIN_VENDOR_MICROSOFT			= "VSM";
	/**
	 * Names that replace the bare "Server." receiver in scripts, chosen by getServerName.
	 */
	private static final String			SERVER_VENDOR_VMWARE			= "VMwareVirtualCenter";
	private static final String			SERVER_VENDOR_MICROSOFT			= "VSMVirtualCenter";

	/**
	 * Only calls to these exact method names on "Server." are redirected; the name between
	 * "Server." and the next "(" must match one of them exactly.
	 */
	private static final String[]		SERVER_METHODS_TO_REMAP			= { "findHost", "moveObject",
			"getAllHosts", "getAllVirtualMachines", "getServerFarms", "moveVM", "migrateVM", "cloneVM",
			"getAllDatastores", "getAllTemplates", "createTemplate" };
	/**
	 * Type names that get a "<plugin>:" prefix, compared case-insensitively by modifyIParameter,
	 * getRemappedType and the result-type check.
	 */
	private static final String[]		TYPES_TO_REMAP					= { "VirtualMachine", "VirtualMachineGroup", "Farm",
			"FarmGroup", "Host", "Template", "Datastore", "Task" };

	/**
	 * Maps each bare class name to a MessageFormat pattern whose {0} becomes the plug-in prefix.
	 * For example, with vendor "VMware", "Farm" becomes "VMwareFarm".
	 */
	private static final Properties		classMapping					= new Properties();

	/**
	 * Object reported in every message; each public convert method sets it first, so helpers
	 * called later attach their messages to the right workflow, module or policy.
	 */
	private Object						currentElement;

	static {
		classMapping.setProperty("MemoryControls", "{0}MemoryControls");
		classMapping.setProperty("CPUControls", "{0}CPUControls");
		classMapping.setProperty("NetworkControls", "{0}NetworkControls");
		classMapping.setProperty("VirtualMachine", "{0}VirtualMachine");
		classMapping.setProperty("Host", "{0}Host");
		classMapping.setProperty("VirtualMachineGroup", "{0}VirtualMachineGroup");
		classMapping.setProperty("Farm", "{0}Farm");
		classMapping.setProperty("FarmGroup", "{0}FarmGroup");
		classMapping.setProperty("RootFarm", "{0}RootFarm");
	}

	public ScriptingVersionConverter_3(Properties prop) {
		super(prop);
	}

	/**
	 * The number passed to modifyIParameter identifies the parameter kind in the message: 1 for
	 * IN, 2 for OUT and 3 for attributes, while item bindings use 4 and 5.
	 */
	public Collection<ConvertionElement> convertWorkflowToVersion(Workflow workflow) {
		this.currentElement = workflow;
		Collection<ConvertionElement> messages = new Vector<ConvertionElement>();

		// parameters
		Collection<? extends IParameter> parameters;

		parameters = workflow.getParameters();
		if (parameters != null)
			for (IParameter parameter : parameters) {
				String who = "IN parameter";
				modifyIParameter(messages, 1, who, parameter);
			}

		parameters = workflow.getOutParameters();
		if (parameters != null)
			for (IParameter parameter : parameters) {
				String who = "OUT parameter";
				modifyIParameter(messages, 2, who, parameter);
			}

		parameters = workflow.getAttributes();
		if (parameters != null) {
			for (IParameter parameter : parameters) {
				String who = "Attribute";
				modifyIParameter(messages, 3, who, parameter);
			}
		}

		// presentation
		ParameterPresentation pp = workflow.getPresentation();
		if (pp != null) {
			modifyPresentationGroup(messages, pp);
		}

		// workflow items
		Collection<WorkflowItem> wis = new Vector<WorkflowItem>(workflow.getWorkflowItems());
		if (wis != null) {
			for (WorkflowItem item : wis) {
				convertWorkflowItemToVersion(messages, item);
			}
		}

		return messages;
	}

	/**
	 * Recurses through nested groups down to parameters and rewrites the type qualifier values of
	 * each parameter.
	 */
	public void modifyPresentationGroup(Collection<ConvertionElement> messages, PresentationElement element) {
		if (element instanceof PresentationGroup) {
			PresentationGroup pg = (PresentationGroup) element;
			List<PresentationElement> elements = pg.getElements();
			if (elements != null) {
				for (PresentationElement elm : elements) {
					modifyPresentationGroup(messages, elm);
				}
			}
		} else if (element instanceof PresentationParameter) {
			PresentationParameter pp = (PresentationParameter) element;
			Collection<TypeQualifierValue> tqvs = pp.getTypeQualifierValues();
			if (tqvs != null)
				for (TypeQualifierValue tqv : tqvs) {
					modifyTypeQualifierValue(messages, tqv, pp.getParameter());
				}
		}
	}

	private void modifyTypeQualifierValue(Collection<ConvertionElement> messages, TypeQualifierValue tqv,
			IParameter parameter) {
		// Turns each "${" into "#" and deletes the first "}" found in the buffer. For example,
		// "${a}" gives "#a}" and then "#a". The next search starts at the deleted brace's
		// position.
		StringBuffer value = new StringBuffer(tqv.getContentValue());
		boolean changed = false;
		int index = value.indexOf("${");
		while (index != -1) {
			value.replace(index, index + 2, "#");
			int end = value.indexOf("}");
			if (end != -1) {
				value.replace(end, end + 1, "");
				index = value.indexOf("${", end);
				changed = true;
			} else {
				index = -1;
			}
		}

		if (changed) {
			tqv.setContentValue(value.toString());
			ConvertionElement mess = ConvertionElement.createDynamicQueryStringChanged(this.currentElement, parameter
					.getName());
			messages.add(mess);
		}
	}

	public Collection<ConvertionElement> convertScriptModuleToVersion(ScriptModule scriptModule) {
		this.currentElement = scriptModule;
		Collection<ConvertionElement> messages = new Vector<ConvertionElement>();

		// modified parameters are saved with scriptModule.saveParameters()

		Collection<? extends IParameter> parameters = scriptModule.getParameters();
		// Parameters are saved only when at least one type was remapped, so an unchanged module is
		// not saved again.
		boolean touched = false;
		if (parameters != null) {
			for (IParameter parameter : parameters) {
				String who = "Input parameter";
				boolean tmp = modifyIParameter(messages, 1, who, parameter);
				if (tmp)
					touched = true;
			}
		}
		if (touched)
			scriptModule.saveParameters();

		// take the script content & apply possible modifications on it
		String script = scriptModule.getScriptModuleContent().getScript();
		if (script != null) {
			StringBuffer buffer = new StringBuffer(script);
			modifyScript(messages, "Action", buffer);
			scriptModule.getScriptModuleContent().setScript(buffer.toString());
		}

		// result type
		String retType = scriptModule.getResultType();
		if (retType != null) {
			for (String type : TYPES_TO_REMAP) {
				// The match ignores case, but the new type takes its casing from the array. For
				// example, a result type of "host" becomes "VMware:Host", and the message uses
				// kind 2 with the parameter name "return".
				if (type.equalsIgnoreCase(retType)) {
					String newType = getPluginName() + ":" + type;
					scriptModule.setResultType(newType);
					ConvertionElement mess = ConvertionElement.createParameterTypeReplaceMessage(this.currentElement,
							2, "Action:" + scriptModule.getName(), "return", type, newType);
					messages.add(mess);
					break;
				}
			}
		}

		return messages;
	}

	public Collection<ConvertionElement> convertPolicyGenericToVersion(PolicyGeneric policy) {
		this.currentElement = policy;
		Collection<ConvertionElement> messages = new Vector<ConvertionElement>();

		// take the event scripts
		Collection<PolicyEventDescriptor> events = policy.getEvents();
		if (events != null) {
			for (PolicyEventDescriptor descriptor : events) {
				// A null item name makes the message read "on policy" rather than naming an item.
				convertPolicyEventDescriptor(messages, null, descriptor);
			}
		}

		// take the policy items
		Collection<PolicyItem> items = policy.getPolicyItems();
		if (items != null) {
			for (PolicyItem item : items) {
				convertPolicyItem(messages, item);
			}
		}

		return messages;
	}

	public void convertPolicyItem(Collection<ConvertionElement> messages, PolicyItem pi) {
		Collection<PolicyEventDescriptor> events = pi.getEvents();
		if (events != null) {
			for (PolicyEventDescriptor descriptor : events) {
				convertPolicyEventDescriptor(messages, pi.getTag(), descriptor);
			}
		}

		// map the old object type (1 = host, 2 = virtual machine) to the SDK type
		if (pi instanceof PolicyItemObject) {
			int oldType = ((PolicyItemObject) pi).getType();
			if (oldType == 1)
				((PolicyItemObject) pi).setSdkType(getPluginName() + ":" + "Host");
			else if (oldType == 2)
				((PolicyItemObject) pi).setSdkType(getPluginName() + ":" + "VirtualMachine");
			else
				((PolicyItemObject) pi).setSdkType("Any");
			
			// clear the object and the URI
			if (((PolicyItemObject) pi).getUri() != null){
				// The URI and the object are cleared only when a URI was set; an encoding
				// exception from either setter is ignored, and conversion goes on.
				try {
					((PolicyItemObject) pi).setUri(null);
					((PolicyItemObject) pi).setObject(null);
				} catch (UnsupportedEncodingException e) {
				}
			}
		}
	}

	public void convertPolicyEventDescriptor(Collection<ConvertionElement> messages, String itemName,
			PolicyEventDescriptor descriptor) {
		// take the script content & apply possible modifications on it
		String script = descriptor.getScript();
		if (script != null) {
			StringBuffer buffer = new StringBuffer(script);
			String who = null;
			if (itemName != null)
				who = "Event " + descriptor.getName() + " on item " + itemName;
			else
				who = "Event " + descriptor.getName() + " on policy";
			modifyScript(messages, who, buffer);
			descriptor.setScript(buffer.toString());
		}
	}

	public void convertWorkflowItemToVersion(Collection<ConvertionElement> messages, WorkflowItem item) {

		// take the input binding content & apply possible modifications on it
		Collection<BindingElement> bindings = item.getInBinding();
		if (bindings != null) {
			for (BindingElement element : bindings) {
				// Input bindings are reported with the workflow name and item name; output
				// bindings use only the item name.
				String who = item.getWorkflow().getName() + " / " + item.getName() + " input parameter";
				modifyIParameter(messages, 4, who, element);
			}
		}

		// take the output binding content & apply possible modifications on it
		bindings = item.getOutBinding();
		if (bindings != null) {
			for (BindingElement element : bindings) {
				String who = "Item " + item.getName() + " output binding";
				modifyIParameter(messages, 5, who, element);
			}
		}

		if (item instanceof WorkflowItemTask) {
			// take the script content & apply possible modifications on it
			String script = ((WorkflowItemTask) item).getScriptContent();
			if (script != null) {
				StringBuffer buffer = new StringBuffer(script);
				String who = "Item " + item.getName();
				modifyScript(messages, who, buffer);
				((WorkflowItemTask) item).setScriptContent(buffer.toString());
			}
		} else if (item instanceof WorkflowItemGenericCondition) {
			// take all conditions & check valid values
			Collection<ConditionElement> conditions = ((WorkflowItemGenericCondition) item).getConditions();
			String who = "Condition " + item.getName();
			for (ConditionElement ce : conditions) {
				// Only VirtualMachine and Host conditions are rewritten; other types are left as
				// they are. getRemappedType keeps the stored casing, so "virtualmachine" becomes
				// "VMware:virtualmachine".
				if (ce.getType().equalsIgnoreCase("VirtualMachine")) {
					ce.setType(getRemappedType(ce.getType()));
					String stringCmp = ce.getComparator();
					// Comparator "0" becomes a state check, and a VirtualMachine comparison of
					// "poweredOn" becomes "running". Any other comparator is cleared and reported
					// as an "is defined" check.
					if (stringCmp.equals("0")) {
						ce.setComparator("state");
						if (ce.getComparison().equalsIgnoreCase("poweredOn"))
							ce.setComparison("running");
						ConvertionElement mess = ConvertionElement.createConditionReplaceMessage(this.currentElement,
								who, "state");
						messages.add(mess);
					} else {
						ce.setComparator(null); // not defined ...
						ConvertionElement mess = ConvertionElement.createConditionReplaceMessage(this.currentElement,
								who, "is defined");
						messages.add(mess);
					}
				} else if (ce.getType().equalsIgnoreCase("Host")) {
					ce.setType(getRemappedType(ce.getType()));
					String stringCmp = ce.getComparator();
					// Host conditions get the same comparator mapping, but the comparison value is
					// not changed.
					if (stringCmp.equals("0")) {
						ce.setComparator("state");
						ConvertionElement mess = ConvertionElement.createConditionReplaceMessage(this.currentElement,
								who, "state");
						messages.add(mess);
					} else {
						ce.setComparator(null); // not defined ...
						ConvertionElement mess = ConvertionElement.createConditionReplaceMessage(this.currentElement,
								who, "is defined");
						messages.add(mess);
					}
				}
			}
			// check an EndItem exists for the 'false' case
			if (((WorkflowItemGenericCondition) item).getAltOutItem() == null) {
				WorkflowItemEnd newItem = new WorkflowItemEnd();
				item.getWorkflow().insertWorkflowItem(newItem);
				((WorkflowItemGenericCondition) item).setAltOutItem(newItem);
				setEndItemPositionAflter(item, newItem, 1);

				ConvertionElement mess = ConvertionElement.createEndAdded(this.currentElement, item.getName(), true);
				messages.add(mess);
			}
		}

		// This check is a separate if, so it runs whether or not one of the branches above
		// matched.
		if (item instanceof WorkflowItemCustomCondition) {
			// take the script content & apply possible modifications on it
			String script = ((WorkflowItemCustomCondition) item).getScriptContent();
			if (script != null) {
				StringBuffer buffer = new StringBuffer(script);
				String who = "Condition " + item.getName();
				modifyScript(messages, who, buffer);
				((WorkflowItemCustomCondition) item).setScriptContent(buffer.toString());
			}
		}

		// check there is an end for any kind of element
		if (!(item instanceof WorkflowItemEnd)) {
			// Every non-end item without a next item gets a new end item. Generic conditions place
			// it diagonally by mode -1, and all other items place it below and to the right by
			// mode 0.
			if (item.getOutItem() == null) {
				WorkflowItemEnd newItem = new WorkflowItemEnd();
				item.getWorkflow().insertWorkflowItem(newItem);
				item.setOutItem(newItem);
				setEndItemPositionAflter(item, newItem,
						(item instanceof WorkflowItemGenericCondition) ? -1 : 0);
				ConvertionElement mess = ConvertionElement.createEndAdded(this.currentElement, item.getName(), false);
				messages.add(mess);
			}
		}
	}

	/**
	 * Works out the end item's position from the original item's graph position. For an original
	 * at (100, 200): mode -1 gives (180, 240), mode 0 gives (140, 230), mode 1 gives (100, 240),
	 * and any other mode gives (140, 200).
	 */
	private void setEndItemPositionAflter(WorkflowItem original, WorkflowItemEnd end, int mode) {
		double y = original.getGraphY();
		double x = original.getGraphX() + 40.0;

		switch (mode) {
			case -1:
				y = original.getGraphY() + 40.0;
				x = original.getGraphX() + 80.0;
				break;
			case 0:
				y = original.getGraphY() + 30.0;
				break;
			case 1:
				y = original.getGraphY() + 40.0;
				// Case 1 falls through into default, which only breaks, so the values just set are
				// kept.
				x = original.getGraphX() + 0;
			default:
				break;
		}

		end.setLocation(x, y);
	}

	/**
	 * Vendor "VMware" gives "VMware" and "Microsoft" gives "VSM". A missing vendor or any other
	 * value falls back to "VMware".
	 */
	private String getPluginName() {
		if (getProperty(VENDOR_KEY) != null) {
			if (VALUE_VENDOR_VMWARE.equals(getProperty(VENDOR_KEY)))
				return PLUGIN_VENDOR_VMWARE;
			else if (VALUE_VENDOR_MICROSOFT.equals(getProperty(VENDOR_KEY)))
				return PLUGIN_VENDOR_MICROSOFT;
		}
		return PLUGIN_VENDOR_VMWARE;
	}

	/**
	 * Same vendor choice as getPluginName, giving "VMwareVirtualCenter" or "VSMVirtualCenter" and
	 * falling back to the VMware name.
	 */
	private String getServerName() {
		if (getProperty(VENDOR_KEY) != null) {
			if (VALUE_VENDOR_VMWARE.equals(getProperty(VENDOR_KEY)))
				return SERVER_VENDOR_VMWARE;
			else if (VALUE_VENDOR_MICROSOFT.equals(getProperty(VENDOR_KEY)))
				return SERVER_VENDOR_MICROSOFT;
		}
		return SERVER_VENDOR_VMWARE;
	}

	/**
	 * Each pass sees the text as rewritten by the passes before it, and every replacement adds one
	 * message.
	 */
	private void modifyScript(Collection<ConvertionElement> elements, String who, StringBuffer buffer) {
		modifyScript_Server(elements, who, buffer);
		modifyScript_ScriptingObjects(elements, who, buffer);
		modifyScript_State(elements, who, buffer);
	}

	private void modifyScript_State(Collection<ConvertionElement> elements, String who, StringBuffer buffer) {
		// replace "poweredOn" by "running" during conversion process
		for (int pos = buffer.indexOf("\"poweredOn\""); pos != -1; pos = buffer.indexOf("\"poweredOn\"", pos)) {
			buffer.replace(pos, pos + "\"poweredOn\"".length(), "\"running\"");
			ConvertionElement mess = ConvertionElement.createServerVMStateReplaceMessage(this.currentElement, who,
					"poweredOn", "running");
			elements.add(mess);
		}
	}

	private void modifyScript_Server(Collection<ConvertionElement> elements, String who, StringBuffer buffer) {
		// find all methods called on Server.
		boolean reading = true;
		int baseIndex = 0;
		while (reading) {
			baseIndex = buffer.indexOf("Server.", baseIndex);
			if (baseIndex != -1) {
				boolean changeIt = true;
				int step = "Server.".length();
				if (baseIndex > 0) {
					// A letter, digit, underscore or dollar sign just before "Server." marks a
					// longer identifier such as "MyServer", which is skipped.
					char c = buffer.charAt(baseIndex - 1);
					if (Character.isJavaIdentifierPart(c)) {
						changeIt = false;
					}
				}
				if (changeIt) {
					int startIndex = baseIndex + "Server.".length();
					// The method name is the text up to the next "(" after the match. For example,
					// "Server.getAllVirtualMachines()" gives "getAllVirtualMachines", which is
					// listed, and the text becomes "VMwareVirtualCenter.getAllVirtualMachines()".
					int endIndex = buffer.indexOf("(", baseIndex);
					if (endIndex != -1) {
						String methName = buffer.substring(startIndex, endIndex);
						for (String functionName : SERVER_METHODS_TO_REMAP) {
							if (functionName.equals(methName)) {
								buffer.replace(baseIndex, startIndex, getServerName() + ".");
								step = getServerName().length();
								ConvertionElement mess = ConvertionElement.createServerFunctionReplaceMessage(
										this.currentElement, who, functionName, getServerName());
								elements.add(mess);
								break;
							}
						}
					}
				}
				// The scan moves forward by the server name length when a replacement was made,
				// so the inserted name is not scanned again, and past "Server." otherwise.
				baseIndex += step;
			} else {
				reading = false;
			}
		}
	}

	private void modifyScript_ScriptingObjects(Collection<ConvertionElement> elements, String who, StringBuffer buffer) {

		// Properties enumerates its keys in no set order. Each key gets its own scan of the whole
		// buffer starting at position 0.
		Enumeration keys = classMapping.keys();
		while (keys.hasMoreElements()) {
			int pos = 0;
			String originalClass = (String) keys.nextElement();
			String replacement = classMapping.getProperty(originalClass);
			int index;
			do {
				index = buffer.indexOf(originalClass, pos);
				if (index != -1) {
					boolean changeIt = false;
					// the class name should be 'alone' on both sides
					boolean aloneBefore = index == 0
							|| !Pattern.matches("[A-Za-z0-9_]", buffer.substring(index - 1, index));
					if (aloneBefore) {
						int end = index + originalClass.length();
						if (end < buffer.length()) {
							String afterChar = buffer.substring(end, end + 1);
							// A replaced name such as "VMwareVirtualMachine" has a letter before
							// its inner "VirtualMachine", so a later scan does not prefix it a
							// second time.
							if (!Pattern.matches("[A-Za-z0-9_]", afterChar))
								changeIt = true;
						} else {
							changeIt = true;
						}
					}
					if (changeIt) {
						String newClassName = MessageFormat.format(replacement, new Object[] { getPluginName() });
						buffer.replace(index, index + originalClass.length(), newClassName);
						ConvertionElement mess = ConvertionElement.createScriptingObjectReplaceMessage(
								this.currentElement, who, originalClass, newClassName);
						elements.add(mess);

						// The scan resumes after the inserted name plus one character. When no
						// replacement was made, it resumes one character after the match.
						pos = index + newClassName.length();
					}
					pos++;
				}
			} while (index != -1);
		}
	}

	/**
	 * Returns "<plugin>:" plus the type as passed, keeping its casing, for types in
	 * TYPES_TO_REMAP, and returns any other type unchanged.
	 */
	private String getRemappedType(String type) {
		for (String t : TYPES_TO_REMAP) {
			if (t.equalsIgnoreCase(type)) {
				return getPluginName() + ":" + type;
			}
		}
		return type;
	}

	/**
	 * Prefixes the first matching type, adds one message with the given kind and label, and
	 * returns true. It returns false when the type is null or not in the list, which
	 * convertScriptModuleToVersion uses to decide whether to save.
	 */
	private boolean modifyIParameter(Collection<ConvertionElement> elements, int pType, String who,
			IParameter parameter) {
		if (parameter.getType() != null) {
			for (String type : TYPES_TO_REMAP) {
				if (type.equalsIgnoreCase(parameter.getType())) {
					String newType = getPluginName() + ":" + type;
					parameter.setType(newType);
					ConvertionElement mess = ConvertionElement.createParameterTypeReplaceMessage(this.currentElement,
							pType, who, parameter.getName(), type, newType);
					elements.add(mess);
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Runs modifyScript on four sample scripts with vendor "VMware" and prints the results.
	 */
	public static void main(String[] args) {

		Collection<ConvertionElement> elements = new Vector<ConvertionElement>();
		Properties prop = new Properties();
		prop.setProperty(VENDOR_KEY, VALUE_VENDOR_VMWARE);
		ScriptingVersionConverter_3 convertor = new ScriptingVersionConverter_3(prop);
		// The first and third samples become calls on "VMwareVirtualCenter". The second is left as
		// is because "MyServer" has a letter before "Server.".
		StringBuffer bufferOne = new StringBuffer("Server.getAllVirtualMachines() ;");
		convertor.modifyScript(elements, "main", bufferOne);
		System.out.println("1) " + bufferOne);

		bufferOne = new StringBuffer("MyServer.getAllVirtualMachines() ;");
		convertor.modifyScript(elements, "main", bufferOne);
		System.out.println("2) " + bufferOne);

		bufferOne = new StringBuffer("System.log(\"count : \"+Server.getAllVirtualMachines().length) ;");
		convertor.modifyScript(elements, "main", bufferOne);
		System.out.println("3) " + bufferOne);

		// "VirtualMachine" and "Farm" become "VMwareVirtualMachine" and "VMwareFarm", while
		// "VirtualMachinePlus" stays the same because of the letter that follows.
		bufferOne = new StringBuffer("if (a instanceof VirtualMachine) { b = new VirtualMachinePlus() ; c = new Farm()}");
		convertor.modifyScript(elements, "main", bufferOne);
		System.out.println("4) " + bufferOne);
	}

}
