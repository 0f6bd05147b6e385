package ch.dunes.model.workflow;

/**
 * This class represents the generic WAITING symbol in the workflow model.
 */
public abstract class WorkflowItemWaiting extends WorkflowItem {

}
