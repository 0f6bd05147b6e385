package com.vmware.o11n.workflow.schemadesigner.figures;

/**
 * Figure of the workflow's global error handler: a second start, from which the flow runs when an
 * item fails without handling the error itself. Its link names the workflow's default error
 * handler item.
 */
public class DefaultErrorHandlerFigure extends StartFigure {
	private static final long serialVersionUID = 1L;

	/**
	 * Reads the workflow, not the field kept by StartFigure, so with no workflow set it returns
	 * null.
	 */
	@Override
	public String getItemName() {
		return getWorkflow() == null ? null : getWorkflow().getDefaultErrorHandlerItemName();
	}

	/**
	 * Without a workflow the name is dropped; the inherited field and the root item stay
	 * untouched.
	 */
	@Override
	public void setItemName(String itemName) {
		if (getWorkflow() != null) {
			getWorkflow().setDefaultErrorHandlerItemName(itemName);
		}
	}

	@Override
	public String toString() {
		return "Default error handler";
	}
}
