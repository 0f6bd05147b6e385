/*
 * History of launched workflows kept in a file named after the user's common name, with one shared
 * instance created by setupCommonWorkflowLaunchHistory.
 */
package ch.dunes.vso.app.today;

import ch.dunes.model.client.IVSOFactoryClient;

public class WorkflowLaunchHistory extends URIHistoryExt {
	private static WorkflowLaunchHistory _common = null;

	public WorkflowLaunchHistory(IVSOFactoryClient factory) {
        super(factory);
    }

	@Override
	protected String getHistoryFileName() {
        return this.factory.getVSOUser().getCommonName() + "-workflow-list.xml";
	}

    /**
     * Returns null until setup has been called.
     */
    public static WorkflowLaunchHistory getCommonWorkflowLaunchHistory() {
		return _common;
	}

	public static void setupCommonWorkflowLaunchHistory(IVSOFactoryClient factory) {
		_common = new WorkflowLaunchHistory(factory);
	}
}
