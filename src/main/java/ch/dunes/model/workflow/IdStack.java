package ch.dunes.model.workflow;

import java.util.ArrayList;
import java.util.List;

/**
 * A stack of ids kept as one string, the ids separated by "/" from the bottom of the stack to its
 * top, e.g. "rootWorkflowId/calledWorkflowId". Empty parts are ignored when reading.
 */
public class IdStack {

	private static final String SEPARATOR = "/";

	private final List<String> ids = new ArrayList<String>();

	public IdStack(String stack) {
		if (stack != null) {
			// split drops trailing empty strings and the check below drops inner ones, so "a//b/"
			// reads as the two ids a and b.
			for (String id : stack.split(SEPARATOR)) {
				if (id.length() > 0) {
					ids.add(id);
				}
			}
		}
	}

	/**
	 * The stack as a string; empty for an empty stack.
	 */
	public String getStack() {
		StringBuilder result = new StringBuilder();
		for (String id : ids) {
			if (result.length() > 0) {
				result.append(SEPARATOR);
			}
			result.append(id);
		}
		return result.toString();
	}

	public List<String> getStackAsIdList() {
		// A copy: changes to the returned list do not change the stack.
		return new ArrayList<String>(ids);
	}

	public int getElementCount() {
		return ids.size();
	}

	public boolean hasMoreElement() {
		return !ids.isEmpty();
	}

	/**
	 * The id is added as given. An id holding "/", or an empty one, reads back from getStack as
	 * several ids or as none.
	 */
	public void pushId(String id) {
		ids.add(id);
	}

	/**
	 * Removes and returns the id on top; null on an empty stack.
	 */
	public String popId() {
		return ids.isEmpty() ? null : ids.remove(ids.size() - 1);
	}

	/**
	 * The id on top; null on an empty stack.
	 */
	public String getLastStackId() {
		return ids.isEmpty() ? null : ids.get(ids.size() - 1);
	}
}
