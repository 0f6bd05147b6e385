package ch.dunes.scripting.jsmodel;

import ch.dunes.model.workflow.Workflow;

/**
 * The scripting form of a workflow.
 */
public class JSWorkflow extends JSObject {

	private static final long serialVersionUID = 1L;

	/**
	 * The name of the server web application that runs workflows from a browser.
	 */
	public static final String WEBAPPNAME_3_0 = "vmo";

	public JSWorkflow(Workflow workflow) {
		super(workflow);
	}

	@Override
	public String getClassName() {
		// Always "Workflow", whatever the Java class of the workflow.
		return "Workflow";
	}
}
