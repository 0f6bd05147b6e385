package ch.dunes.model.workflow;

import ch.dunes.util.StringUtil;

/**
 * One of the workflows run side by side by a {@link WorkflowItemSubElements}, on this server or,
 * when a server URI is set, on another one. It runs with the given credentials, with those held
 * by the named credential parameter, or else with the caller's.
 */
public class WorkflowItemSubElement extends WorkflowItem {

	private static final long serialVersionUID = 1L;

	private String linkedWorkflowId;
	private String serverUri;
	private String runningUserName;
	/**
	 * This field is not transient, so it goes with the item when the item is serialized.
	 */
	private String runningPassword;
	private String linkedCredentialParameterName;

	public String getLinkedWorkflowId() {
		return linkedWorkflowId;
	}

	public void setLinkedWorkflowId(String linkedWorkflowId) {
		this.linkedWorkflowId = linkedWorkflowId;
	}

	public String getServerUri() {
		return serverUri;
	}

	public void setServerUri(String serverUri) {
		this.serverUri = serverUri;
	}

	public boolean isRemote() {
		// A null or blank URI means the workflow runs on this server.
		return StringUtil.hasText(serverUri);
	}

	public String getRunningUserName() {
		return runningUserName;
	}

	public void setRunningUserName(String runningUserName) {
		this.runningUserName = runningUserName;
	}

	public String getRunningPassword() {
		return runningPassword;
	}

	public void setRunningPassword(String runningPassword) {
		this.runningPassword = runningPassword;
	}

	public String getLinkedCredentialParameterName() {
		return linkedCredentialParameterName;
	}

	public void setLinkedCredentialParameterName(String linkedCredentialParameterName) {
		this.linkedCredentialParameterName = linkedCredentialParameterName;
	}
}
