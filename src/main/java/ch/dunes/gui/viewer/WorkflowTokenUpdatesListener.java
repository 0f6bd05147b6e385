/*
 * Receives, for a client id, a list of messages with a WorkflowToken, and execution log output as
 * text.
 */
package ch.dunes.gui.viewer;

import ch.dunes.model.workflow.WorkflowToken;

import java.util.List;

public interface WorkflowTokenUpdatesListener {

    public void lastItemsProcessed(String clientId, List<String> msgs, WorkflowToken wt);
    
    public void executionLogsUpdated(String output);
}
