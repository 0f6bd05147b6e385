package ch.dunes.model.debugger;

import ch.dunes.util.ObjectCompare;

import java.util.ArrayList;
import java.util.List;

public class BreakpointHelper {

	private BreakpointHelper() {
	}

	/**
	 * The breakpoints set in the given workflow (or action) and element; a null element name
	 * matches only the breakpoints without element, those of actions.
	 */
	public static List<Breakpoint> getReleventBreakpoints(List<Breakpoint> breakpoints, String dunesObjectId,
			String elementName) {
		List<Breakpoint> result = new ArrayList<Breakpoint>();
		for (Breakpoint breakpoint : breakpoints) {
			// Both the workflow id and the element name must match. The breakpoint list must not
			// be null.
			if (ObjectCompare.equals(dunesObjectId, breakpoint.getWorkflowId())
					&& ObjectCompare.equals(elementName, breakpoint.getElementName())) {
				result.add(breakpoint);
			}
		}
		return result;
	}
}
