package ch.dunes.gui.viewer;

import ch.dunes.model.IModelObject;
import ch.dunes.model.workflow.WorkflowToken;

/**
 * Listeners are registered per model class, so an update reaches only those registered for that
 * object's class.
 */
public interface VSOObjectUpdatesPublisher
{
  /**
   * Add a listener to listen to objects updates of a given class
   * @param cls
   * @param listener
   */
  <T extends IModelObject> void addVSOObjectUpdatesListener(Class<T> cls, VSOObjectUpdatesListener<T> listener);


  /**
   * Remove an existing listener 
   * @param cls
   * @param listener
   */
  <T extends IModelObject> void removeVSOObjectUpdatesListener(Class<T> cls, VSOObjectUpdatesListener<T> listener);


  /**
   * Add a workflowToken listener
   * @param listener
   */
  void addWorkflowTokenUpdatesListener(WorkflowTokenUpdatesListener listener);
  
  /**
   * Remove an existing workflowToken listener
   * @param listener
   */
  void removeWorkflowTokenUpdatesListener(WorkflowTokenUpdatesListener listener);
  
  /**
   * Call this method to start receiving updates for a given workflow.
   * @param workflowToken
   */
  void setMonitoredWorkflowToken(WorkflowToken workflowToken);
}
