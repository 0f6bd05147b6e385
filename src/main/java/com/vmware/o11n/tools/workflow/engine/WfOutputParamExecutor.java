/*
 * Runs one workflow, identified by a fixed ID, against the test server and waits for it to end. It
 * then prints the workflow's attribute stack and the elapsed time. main connects through
 * WorkflowExecutor.setUp and disconnects in the finally block whenever the executor was created.
 */
package com.vmware.o11n.tools.workflow.engine;

import com.vmware.o11n.tools.workflow.engine.util.WorkflowExecutor;

public class WfOutputParamExecutor {

	private static final String WF_OUTPUTPARAM_ID = "90818080808080808080808080808080A380808001150382125421723a662753a";
	
	public static void main(String[] args) {
		WorkflowExecutor executor = null;
        try {
        	executor = new WorkflowExecutor();
	    	executor.setUp();
	    	    	
	    	executor.executeWorkflowWithExecutionTimeAndStack(WF_OUTPUTPARAM_ID);

    	} catch (final Exception ex) {
	    	ex.printStackTrace();
	        return;
	    } finally {
	    	if (executor!=null) {
	    		executor.tearDown();
	    	}
	    }
		
	}
	
}
