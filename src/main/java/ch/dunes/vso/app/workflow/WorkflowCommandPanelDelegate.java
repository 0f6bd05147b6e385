package ch.dunes.vso.app.workflow;

import ch.dunes.model.workflow.Workflow;

/**
 * Receives the commands triggered from a WorkflowCommandPanel.
 */
public interface WorkflowCommandPanelDelegate {
    /**
     * Called when a command of the panel is triggered.
     * @param panel
     * @param action
     * @param workflow
     */
    void performAction(WorkflowCommandPanel panel, String action, Workflow workflow);
}
