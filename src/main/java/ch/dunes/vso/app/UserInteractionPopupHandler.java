package ch.dunes.vso.app;

import ch.dunes.gui.UIUtils;
import ch.dunes.gui.viewer.ViewerPane;
import ch.dunes.model.client.VSOFactoryClient;
import ch.dunes.model.workflow.WorkflowInput;
import ch.dunes.model.workflow.WorkflowToken;
import ch.dunes.vso.app.controller.Action_AnswerWorkflowInput;
import ch.dunes.vso.app.today.WorkflowTokenRegistry;

/**
 * A simple class that handle the answer to user interaction
 * popup if necessary.
 * 
 * This class manage only per client answer, thus if two 
 * clients are running the same workflow only the one that answer
 * the last question is updated.    
 */
public class UserInteractionPopupHandler {

	/**
	 * The method that manage the answer for the user interaction 
	 * if the VSOApplicationFrame is opened as a result of asking
	 * an input to the user.
	 * 
	 * This method check if the workflow token is contained in the Registry
	 * and if it is the case, open the dialog.
	 * 
	 * @param factory
	 * @param token
	 * @param viewerPane
	 */
	public static void showAnswerDialogIfAppropriate(VSOFactoryClient factory, WorkflowToken token, ViewerPane viewerPane){
		// The popup is shown only for tokens that this client has recorded in the registry.
		WorkflowTokenRegistry registry = WorkflowTokenRegistry.getInstance();
		if(registry.contains(token.getId())){
			//here, we check again that the token is still waiting for input.
			//it may have been answered by another client
			try{
				// Re-fetches the token because another client may already have answered it. If the
				// fetch throws, the error is only logged and the stale token passed in is used.
				token = factory.getWorkflowTokenForId(token.getId());
				// Only a token whose global state is exactly "waiting" gets the popup.
				if(token == null || !("waiting".equals(token.getGlobalState()))){
					//we don't needs to manage this workflow token
					return;
				}
			}catch(Exception e){
				e.printStackTrace();
			}
			//show the popup
            try{
                WorkflowInput wi = token.getWorkflowInput();
                if(wi != null){
                    // A token without a workflow input shows no dialog. Errors raised while
                    // answering are reported through the viewer pane.
                    Action_AnswerWorkflowInput.anserwWorkflowInput(wi, UIUtils.getParentFrame(viewerPane), viewerPane.getLogger());
                }
            }catch(Exception e){
                viewerPane.errorHandler(e);
            }
		}
	}
	
	/**
	 * Remove the token from the registry.
	 * 
	 * @param token
	 */
	public static void removeToken(WorkflowToken token){
		// The registry lookup is by token id, so any token with the same id is removed.
		WorkflowTokenRegistry registry = WorkflowTokenRegistry.getInstance();
		registry.remove(token.getId());
	}

}
