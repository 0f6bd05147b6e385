package ch.dunes.model.workflow;

/**
 * How a run left the item it was in.
 */
public enum TransitionType {
	/** the item ended normally */
	normal,
	/** the item failed */
	exception,
	/** a foreach item failed while preparing its loop */
	exceptionInLoopInitializer
}
