package ch.dunes.model.debugger;

import java.io.Serializable;

/**
 * How a debug run behaves.
 */
public class DebugOptions implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Both options are fixed at construction. A new instance is needed to change them.
	 */
	private final boolean suspendOnStart;
	private final boolean debugNestedWorkflows;

	/**
	 * @param suspendOnStart the run stops before its first item
	 * @param debugNestedWorkflows the run may step into the workflows it calls
	 */
	public DebugOptions(boolean suspendOnStart, boolean debugNestedWorkflows) {
		this.suspendOnStart = suspendOnStart;
		this.debugNestedWorkflows = debugNestedWorkflows;
	}

	public boolean isSuspendOnStart() {
		return suspendOnStart;
	}

	public boolean isDebugNestedWorkflows() {
		return debugNestedWorkflows;
	}
}
