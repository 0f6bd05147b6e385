package com.vmware.o11n.tools.workflow.engine;

import com.vmware.o11n.tools.workflow.engine.util.WorkflowExecutor;

/**
 * Runs the workflow with the ID below 100 times in sequence and prints min, max and average
 * execution times.
 */
public class WfDoNothingExecutor {

	// A do nothing workflow (empty workflow).
	private static final String WF_DONOTHING_ID = "EB81808080808080808080808080808024C1808001220976564066218f32d8ddf";

	public static void main(String[] args) {
		WorkflowExecutor executor = null;
        try {
        	executor = new WorkflowExecutor();
            executor.setUp();
            
            // Executions are launched one after another, then their execution times are displayed
            executor.executeWorkflowMutlipleTimesWithExecutionTimes(WF_DONOTHING_ID, 100);
        } catch (final Exception ex) {
            ex.printStackTrace();
            return;
        } finally {
        	// The executor stays null if its constructor throws, so tearDown is only called on one
        	// that was created.
        	if (executor != null) {
        		executor.tearDown();
        	}
        }
	}

}
