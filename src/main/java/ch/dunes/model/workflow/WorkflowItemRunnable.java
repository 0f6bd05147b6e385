/*
 * Holds an item's script text as a plain field; a switch overwrites it each time it generates its
 * script from its cases.
 */
package ch.dunes.model.workflow;

/**
 * An item that runs a script.
 */
public class WorkflowItemRunnable extends WorkflowItem {

	private static final long serialVersionUID = 1L;

	private String scriptContent;

	public String getScriptContent() {
		return scriptContent;
	}

	public void setScriptContent(String scriptContent) {
		this.scriptContent = scriptContent;
	}
}
