package ch.dunes.model.workflow;

import ch.dunes.model.type.ConvertorException;
import ch.dunes.model.type.Type;
import ch.dunes.model.type.TypeConverter;
import ch.dunes.model.type.UnsupportedTypeException;
import ch.dunes.util.EncryptHelper;

import java.lang.reflect.Array;

/**
 * Rules on the state of runs.
 */
public class WorkflowTokenHelper {

	/**
	 * Holds only static rules, so it is never instantiated.
	 */
	private WorkflowTokenHelper() {
	}

	/**
	 * A run going on: running, or waiting for a user input or a signal (timer, event). A
	 * suspended (debugged) run is not counted.
	 */
	public static boolean isRunning(WorkflowToken token) {
		String state = token.getGlobalState();
		// The state is compared from the constant side, so a null state counts as not running.
		return "running".equals(state) || "waiting".equals(state) || "waiting-signal".equals(state);
	}

	/**
	 * A debugged run stopped at a debug location.
	 */
	public static boolean isSuspendedInDebug(WorkflowToken token) {
		// Both are needed: a suspended run without a debug location is not counted.
		return "suspended".equals(token.getGlobalState()) && token.getDebugLocation() != null;
	}

	/**
	 * A debugged run stopped on an item that runs other workflows (a workflow link, a foreach, a
	 * parallel item, or a decision on a workflow).
	 */
	public static boolean isSuspendeOnNestedWorkflowElements(WorkflowToken token) {
		if (!isSuspendedInDebug(token)) {
			return false;
		}
		Workflow workflow;
		try {
			workflow = token.getCurrentWorkflow();
		} catch (Exception e) {
			org.slf4j.LoggerFactory.getLogger(WorkflowTokenHelper.class).error("Unable to read the workflow being run: " + e.getMessage(), e);
			return false;
		}
		if (workflow == null) {
			return false;
		}
		WorkflowItem item = workflow.findItemWithName(token.getDebugLocation().getElementName());
		// A decision counts only when its reference is a workflow; a decision on any other
		// reference is not nested.
		return item instanceof WorkflowItemLink || item instanceof WorkflowItemForeach
				|| item instanceof WorkflowItemSubElements
				|| (item instanceof WorkflowItemDecisionActivity
						&& ((WorkflowItemDecisionActivity) item).getReferenceElement() instanceof WorkflowReferenceElement);
	}

	/**
	 * Decrypts the secure strings of a value in string form: a SecureString, or an array (of
	 * arrays) of them. Values of other types are returned as they are.
	 *
	 * @throws ConvertorException when the value is no encrypted value of its type
	 */
	public static String decryptSensitiveValues(String type, String value) throws ConvertorException {
		// The innermost element type decides, ignoring case, so an array of arrays of SecureString
		// is decrypted too; null passes through.
		if (value == null || type == null || !"SecureString".equalsIgnoreCase(baseType(type))) {
			return value;
		}
		try {
			// A single value is decrypted directly; an array is parsed into objects, each string
			// decrypted, and written back with the same type.
			if (!Type.isArray(type)) {
				return EncryptHelper.decrypt(value);
			}
			TypeConverter converter = TypeConverter.getSharedConverter();
			return converter.toString(type, decrypt(converter.toObject(type, value, null)));
		} catch (IllegalArgumentException e) {
			throw new ConvertorException("Not an encrypted value of type " + type, e);
		} catch (UnsupportedTypeException e) {
			throw new ConvertorException("Unable to read a value of type " + type, e);
		}
	}

	private static String baseType(String type) {
		String result = type;
		// Strips one array level per pass until the element type is reached.
		while (Type.isArray(result)) {
			result = Type.getElementType(result);
		}
		return result;
	}

	private static Object decrypt(Object value) {
		if (value instanceof String) {
			return EncryptHelper.decrypt((String) value);
		}
		// Each array level is rebuilt as an Object array whatever its component type; null
		// elements stay null.
		if (value != null && value.getClass().isArray()) {
			Object[] result = new Object[Array.getLength(value)];
			for (int i = 0; i < result.length; i++) {
				result[i] = decrypt(Array.get(value, i));
			}
			return result;
		}
		return value;
	}
}
