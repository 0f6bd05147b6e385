/*
 * Checked exception that WorkflowExecutor throws when launched executions fail its token count or
 * token-ID checks.
 */
package com.vmware.o11n.tools.workflow.engine.util;

public class InvalidWorkflowExecution extends Exception {

	private static final long serialVersionUID = 1L;
	
	public InvalidWorkflowExecution(String msg) {
		super(msg);
	}

}
