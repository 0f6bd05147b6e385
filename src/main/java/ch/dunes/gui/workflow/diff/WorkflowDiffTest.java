/*
 * Compares one workflow as stored on two servers. read connects a VSOClientFactoryClient with
 * notifications off, queries Workflow objects whose name matches through a like expression, and
 * returns the first hit. main fetches the workflow from both servers, shows them in a
 * WorkflowDiffDialog and prints the outcome.
 */
package ch.dunes.gui.workflow.diff;

import ch.dunes.gui.UIUtils;
import ch.dunes.model.client.VSOClientFactoryClient;
import ch.dunes.model.workflow.Workflow;
import ch.dunes.query.DunesQuery;
import ch.dunes.query.DunesQueryResult;
import ch.dunes.query.QueryExpressionLike;
import ch.dunes.util.UserToken;

import java.awt.Frame;

public class WorkflowDiffTest {

	private static Workflow read(String server, String username, String password, String workflowName) throws Exception {

		VSOClientFactoryClient client = new VSOClientFactoryClient();
		client.setNotificationEnabled(false);
		client.connect(server, new UserToken(username, password.toCharArray()));

		DunesQueryResult result = client.findForQuery("Workflow", new DunesQuery(new QueryExpressionLike(
				"name", workflowName)));

		// Only a null result or null element list yields null; an empty list makes next() throw,
		// which main catches and prints.
		if (result != null && result.getElements() != null) {
			return (Workflow) result.getElements().iterator().next();
		}

		return null;
	}

	public static void main(String[] args) {

		UIUtils.setDunesLookAndFeel();

		try {

			Workflow a = read("10.0.1.184:8230", "demo-user", "PASSWORD_PLACEHOLDER", "clone VM from Properties");
			Workflow b = read("build-host.example:8230", "demo-user", "PASSWORD_PLACEHOLDER", "clone VM from Properties");

			// a must be non-null for its name; any failure in read ends in the catch block
			// instead.
			WorkflowDiffDialog editor = new WorkflowDiffDialog((Frame) null, a.getName());

			boolean ok = editor.showDiff(a, b);
			if (ok) {
				System.out.println(editor.getLeftWorkflow());
			} else {
				System.out.println("CANCELED");
			}
		} catch (Exception e) {

			e.printStackTrace();

		}
		// Exits in every case, so the VM doesn't stay alive on AWT threads.
		System.exit(0);
	}
}
