package ch.dunes.model.workflow;

/**
 * A scriptable task. A task generated for an action names the action ("module/action"); one
 * generated to launch or schedule a workflow names that workflow. Only a plain task's script
 * may be edited.
 */
public class WorkflowItemTask extends WorkflowItemRunnable {

	private static final long serialVersionUID = 1L;

	private String scriptModuleName;
	private String launchedWorkflowId;
	/**
	 * This is null when the task has no user interaction.
	 */
	private String interaction;

	public String getScriptModuleName() {
		return scriptModuleName;
	}

	public void setScriptModuleName(String scriptModuleName) {
		this.scriptModuleName = scriptModuleName;
	}

	public String getLaunchedWorkflowId() {
		return launchedWorkflowId;
	}

	public void setLaunchedWorkflowId(String launchedWorkflowId) {
		this.launchedWorkflowId = launchedWorkflowId;
	}

	/**
	 * "i", "o" or "io" when the task takes input from, or gives output to, the user.
	 */
	public String getInteraction() {
		return interaction;
	}

	public void setInteraction(String interaction) {
		this.interaction = interaction;
	}

	public boolean isScriptEditable() {
		// Only null counts as unset; an empty module name or workflow id still makes the script
		// read-only.
		return scriptModuleName == null && launchedWorkflowId == null;
	}
}
