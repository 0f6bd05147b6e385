/*
 * Runs workflows on a workflow server through the shared client factory and reports timings on
 * standard output. setUp must come first to obtain the factory from ConnectionHelper, and tearDown
 * disconnects it. Each run method fetches the workflow by ID and launches it with no input
 * parameters. It then either polls the returned tokens every 100 ms until they reach a terminal
 * state, or returns as soon as the launches are done. Elapsed wall-clock time is printed from a
 * finally block, so it appears even when a run throws.
 */
package com.vmware.o11n.tools.workflow.engine.util;

import ch.dunes.model.client.IVSOFactoryClient;
import ch.dunes.model.workflow.Workflow;
import ch.dunes.model.workflow.WorkflowToken;
import ch.dunes.model.workflow.WorkflowTokenAttribute;
import ch.dunes.util.DunesServerException;
import ch.dunes.util.TimeHelper;

import com.vmware.vmo.test.ConnectionHelper;

import java.rmi.RemoteException;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

public class WorkflowExecutor {

	/**
	 * Null until setUp runs and again after tearDown; every run method dereferences it, so calling
	 * one of them first fails with NullPointerException.
	 */
	private IVSOFactoryClient factory;
	
	
	/**
	 * ConnectionHelper reconnects its shared instance when that instance reports it is no longer
	 * connected, so calling setUp again after tearDown gives a working factory.
	 */
	public void setUp() throws Exception {
        this.factory = ConnectionHelper.getTestFactory();
    }
	
	/**
	 * Disconnect failures are swallowed, so calling this from a finally block cannot replace an
	 * exception already in flight. Because the factory is the shared ConnectionHelper instance,
	 * this also disconnects it for any other holder of that reference.
	 */
	public void tearDown() {
		if (factory!=null) {
			try {
	    		factory.disconnect();
	    	} catch (final Exception ex) {
	    	}
	    		
	        factory = null;
		}
	}
		
	
    /**
     * Runs the workflow once and blocks until it ends, then prints the token's attribute stack.
     * The printed duration is client wall-clock time, so it includes the lookup and launch calls
     * and is rounded up by the 100 ms polling step.
     */
    public void executeWorkflowWithExecutionTimeAndStack(String workflowId) throws Exception {
        
    	long before = System.currentTimeMillis();

    	try {
    		final Workflow wf = factory.getWorkflowForId(workflowId);
    		// The returned token is a snapshot; it has to be refetched by ID to see its state
    		// change.
    		WorkflowToken token = factory.executeWorkflow(wf, null, factory.getUserToken());

    		boolean finished = false;
     
    		while (!finished) {
    			try {
    				Thread.sleep(100);
    			} catch (InterruptedException ex) {
    			}

    			// Assume the run is finished and reset only when the refreshed state is not
    			// completed, failed or canceled; any other value, including null, keeps the loop
    			// polling.
    			finished = true;
    			token = factory.getWorkflowTokenForId(token.getId());

    			final String state = token.getGlobalState();
    			if ("completed".equals(state) || "failed".equals(state) || "canceled".equals(state)) {
    				// workflow is finished
    			} else {
    				finished = false;
    			}
    		}

    		// Only a non-empty stack is printed, one line per attribute in the form name (type) =
    		// 'value'.
    		final Collection<WorkflowTokenAttribute> atts = token.getCurrentAttributeStack();
    		if (atts != null && atts.size() > 0) {
    			System.out.println("Stack has " + atts.size() + " elements:");
    			for (final WorkflowTokenAttribute att : atts) {
    				System.out.println("\t" + att.getName() + " (" + att.getType() + ") = '" + att.getStringValue() + "'");
    			}
    		} 
    	} finally {
    		long after = System.currentTimeMillis();
            System.out.println("Execution of the workflow done in " + TimeHelper.formatDuration(after - before, true, false));
    	}
    }
	
	
    
    /**
     * Executes the workflow several times, waits for all executions and displays their execution times.
     * 
     * @param workflowId		Workflow to execute
     * @param count				Number of times that the workflow must be executed
     * @throws Exception
     */
    public void executeWorkflowMutlipleTimesWithExecutionTimes(String workflowId, int count) 
			throws Exception {

    	// Client-side start time for the total printed in the finally block; the per-execution
    	// durations shown by displayExecutionTimes come from the server instead.
    	long before = System.currentTimeMillis();
    	
    	Workflow wf;
    	
        try {
        	wf = factory.getWorkflowForId(workflowId);
        
        	// Run the workflow
        	final List<WorkflowToken> tokens = new Vector<>();
        
        	// Executions are launched back to back without waiting for any of them, so they may
        	// run concurrently on the server while later ones are still being launched.
        	for (int ii = 0; ii < count; ii++) {
        		WorkflowToken token = factory.executeWorkflow(wf, null, factory.getUserToken());
        		tokens.add(token);
        	}
        
        	System.out.println("All " + count + " executions have been launched. Waiting for their completion...");
        
        	boolean allFinished = false;
        
        	// Each pass refreshes only the first token whose cached state is not terminal, then
        	// sleeps again. With three unfinished tokens, at least three passes are needed before
        	// the loop can end. The loop ends only when every cached state is terminal.
        	while (!allFinished) {
        		try {
        			Thread.sleep(100);
        		} catch (InterruptedException ex) {
        			ex.printStackTrace();
        		}
        
        		allFinished = true;
        
        		for (int ii = 0; ii < tokens.size(); ii++) {
        			WorkflowToken token = tokens.get(ii);
        			final String state = token.getGlobalState();
        
        			if ("completed".equals(state) || "failed".equals(state) || "canceled".equals(state)) {
        				// workflow is finished
        			} else {
        				tokens.set(ii, factory.getWorkflowTokenForId(token.getId()));
        				allFinished = false;
        				break;
        			}
        		}
        	}
        
        	if (tokens.size() != count) {
        		throw new InvalidWorkflowExecution("Wrong number of executions (got:" + tokens.size() + " - expected:" + count);
        	}
        
        	// Rejects any token lacking an ID before durations are read from the tokens.
        	for (WorkflowToken tk : tokens) {
        		if (tk == null || tk.getId() == null) {
        			throw new InvalidWorkflowExecution("A token is empty");
        		}
        	}
        
        	// Print the execution times
        	List<Long> executionTimes = new Vector<>(tokens.size());
        	// Durations use the server's start and end dates on each token; for example, a start
        	// at 1000 ms and an end at 1250 ms gives 250.
        	for (WorkflowToken tk : tokens) {
        		executionTimes.add(tk.getEndDate().getTime() - tk.getStartDate().getTime());
        	}
        	displayExecutionTimes(executionTimes);
        
        } finally {
        	// This total covers the lookup, all launches and the polling, and it is printed even
        	// if a check above throws.
        	long after = System.currentTimeMillis();
            System.out.println("Execution of " + count + " workflows done in " + TimeHelper.formatDuration(after - before, true, false));
        
        }
    }
    
    
    /**
     * Only launches the executions and validates their tokens; it does not wait for them to
     * complete, so the printed time measures launching alone.
     */
    public void executeWorkflowMutlipleTimes(String workflowId, int count) 
    			throws RemoteException, InvalidWorkflowExecution, DunesServerException {
    	
    	long before = System.currentTimeMillis();
    	
    	Workflow wf;
    	
        try {
    		wf = factory.getWorkflowForId(workflowId);
    
    		// Run the workflow
    		final List<WorkflowToken> tokens = new Vector<>();
    
    		for (int ii = 0; ii < count; ii++) {
    			tokens.add(factory.executeWorkflow(wf, null, factory.getUserToken()));
    		}
    		
    		if (tokens.size() != count) {
    			throw new InvalidWorkflowExecution("Wrong number of executions (got:" + tokens.size() + " - expected:" + count);
    		}

    		for (WorkflowToken tk : tokens) {
    			if (tk == null || tk.getId() == null) {
    				throw new InvalidWorkflowExecution("A token is empty");
    			}
    		}
    	
        } finally {
        	long after = System.currentTimeMillis();
            System.out.println("Execution of " + count + " workflows done in " + TimeHelper.formatDuration(after - before, true, false));
        }
    }
    
    
    
  
    /**
     * Launches each execution from its own thread and waits until every thread has returned from
     * its launch call; completion of the workflows on the server is not awaited.
     */
    public void executeWorkflowMutlipleTimesInParallel(String workflowId, int count) 
    			throws RemoteException, InvalidWorkflowExecution, DunesServerException {
    	
    	// Threads append concurrently, relying on Vector's synchronized add; the order follows
    	// when each launch call returns, not the thread index.
    	final List<WorkflowToken> tokens = new Vector<>();
    	Thread threads[] = new Thread[count];
    	final Workflow wf = factory.getWorkflowForId(workflowId);

		for (int ii = 0; ii < count; ii++) {
			threads[ii] = new Thread(new Runnable() {
				@Override
				public void run() {
	    			try {
	    				// A failing launch is only printed, so it shows up later as the size
	    				// mismatch check below.
	    				tokens.add(factory.executeWorkflow(wf, null, factory.getUserToken()));
	    			} catch (Exception ex) {
	    				ex.printStackTrace();
	    			}
				}
			}, "Executor" + (ii+1));

		}
		
    	// Timing starts after the workflow lookup and thread creation, so it covers only starting
    	// the threads and waiting for them.
    	long before = System.currentTimeMillis();
    	
        try {
    		for (Thread thread : threads) {
    			thread.start();
    		}
    		
        	boolean allFinished = false;
    		
            while (!allFinished) {
            	try {
            		Thread.sleep(100);
            	} catch (InterruptedException ex) {
            		ex.printStackTrace();
            	}
            	
            	allFinished = true;
            	// Threads are checked with isAlive on each 100 ms pass rather than joined, so the
            	// wait can end up to 100 ms after the last thread finishes.
            	for (Thread thread : threads) {
            		if (thread.isAlive()) {
                    	allFinished = false;
                    	break;
            		}
            	}
            }
    
    		// For example, a count of 5 with one launch throwing leaves 4 tokens and raises
    		// InvalidWorkflowExecution.
    		if (tokens.size() != count) {
    			throw new InvalidWorkflowExecution("Wrong number of executions (got:" + tokens.size() + " - expected:" + count);
    		}

    		for (WorkflowToken tk : tokens) {
    			if (tk == null || tk.getId() == null) {
    				throw new InvalidWorkflowExecution("A token is empty");
    			}
    		}
    	
        } finally {
        	long after = System.currentTimeMillis();
            System.out.println("Execution (in parallel) of " + count + " workflows done in " + TimeHelper.formatDuration(after - before, true, false));
        }
    }
    
    
    /**
     * Expects a non-empty list, since Collections.max throws NoSuchElementException when count was
     * zero. The average uses integer division: 120, 80 and 101 ms sum to 301 and average 100.
     */
    private void displayExecutionTimes(List<Long> executionTimes) {
    	long max = Collections.max(executionTimes);
    	long min = Collections.min(executionTimes);
    	long totalExecutionTime = 0;
    	for (Long executionTime : executionTimes) {
    		totalExecutionTime += executionTime;
    	}
    	
    	long avg = totalExecutionTime / executionTimes.size();
    	System.out.println(executionTimes.size() + " executions. Max: " + formatDuration(max) + " - Min: " + formatDuration(min) + " - Avg: " + formatDuration(avg));
    }

    private String formatDuration(long duration) {
    	return TimeHelper.formatDuration(duration, true, false);
    }
}
