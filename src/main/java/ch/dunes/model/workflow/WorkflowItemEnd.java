package ch.dunes.model.workflow;

/**
 * An end of the workflow: in end mode 0 the run completes, in end mode 1 it fails with the
 * exception held in the attribute named by the exception binding name.
 */
public class WorkflowItemEnd extends WorkflowItemRunnable {

	private static final long serialVersionUID = 1L;

	/**
	 * The default is 0, so a new end item completes the run unless it is set to 1.
	 */
	private int endMode;

	public int getEndMode() {
		return endMode;
	}

	public void setEndMode(int endMode) {
		this.endMode = endMode;
	}
}
