/*
 * Declares an empty inner Element type in an otherwise empty class.
 */
package ch.dunes.gui.workflow.diff;

public class WorkflowDiff {

	public class Element {
	}

}
