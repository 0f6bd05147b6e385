/*
 * Starts a server workflow, looked up by its id, through the factory that the base class supplies.
 * In synchronous mode, which is the default, it polls the workflow token every two seconds until
 * the token reaches a final state. It then fails the build when that state is failed.
 */
package com.vmware.o11n.mojo.pkg;

import ch.dunes.model.client.VSOFactoryClient;
import ch.dunes.model.workflow.Workflow;
import ch.dunes.model.workflow.WorkflowToken;

import org.apache.maven.plugin.MojoExecutionException;

/**
 * @goal execute-workflow
 * 
 */
@SuppressWarnings("all")
public class VMOExecuteWorkflowMojo extends VMOAbstractMojo {

	/**
	 * @parameter
	 * @required
	 */
	private String workflowId;
	
	/**
	 * @parameter default-value="true"
	 */
	private boolean   synchro;

	@Override
	public void _execute() throws MojoExecutionException {

		VSOFactoryClient localFactory = getFactory();

		try {

			Workflow wkfl = localFactory.getWorkflowForId(workflowId);
			// No input parameters are passed (null), and the run uses the factory's own user
			// token.
			WorkflowToken token = localFactory.executeWorkflow(wkfl, null,
					localFactory.getUserToken());
				
			if (synchro) {
				// Only these three states end the loop; every other state keeps it polling.
				while (!"completed".equals(token.getGlobalState())
						&& !"failed".equals(token.getGlobalState())
						&& !"canceled".equals(token.getGlobalState())) {
					
					getLog().info("Running "+wkfl.getName() + " with Id " + wkfl.getId());
					
					Thread.sleep(2000);
					
					// The token is read again by id so that the loop tests a current state.
					token = localFactory.getWorkflowTokenForId(token.getId());
				}
				
				// After the cache is cleared, the token is read once more, and only that read
				// decides failure; a canceled run ends without error.
				localFactory.clearCache();
				
				token = localFactory.getWorkflowTokenForId(token.getId());
				
				if ("failed".equals(token.getGlobalState())) {
					throw new MojoExecutionException("Workflow '"+wkfl.getName()+"' with Id '" +wkfl.getId()+"' failed with exception: "+ token.getException());
				}
			} else {
				getLog().info("Workflow Started successfuly");
			}

		} catch (Exception e) {
			// This also catches the MojoExecutionException thrown above and any
			// InterruptedException from the sleep, so every failure here reaches errorHandler.
			errorHandler(e);
		} 
	}

	public void setWorkflowId(String id) {
		workflowId = id;
	}
	
	public void setSynchronous(boolean synchro) {
		this.synchro = synchro;
	}
}
