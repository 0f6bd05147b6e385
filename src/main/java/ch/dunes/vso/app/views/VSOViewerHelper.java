/*
 * Turns any model object into a viewer selection and applies it to a viewer pane, running the work
 * inside ProcessDialog.executeProcess with localized "searching" title and text. A chain of
 * instanceof checks picks the view name from the object's type. Workflow items and policy event
 * descriptors are not selected themselves: their owning workflow or policy is, with a context that
 * names the schema tab and the item. Exceptions thrown by executeProcess go to the pane's
 * errorHandler instead of the caller. A second helper wraps an exception in a one-element list.
 */
package ch.dunes.vso.app.views;

import ch.dunes.gui.ProcessDialog;
import ch.dunes.gui.Processable;
import ch.dunes.gui.viewer.ViewerControllerContext;
import ch.dunes.gui.viewer.ViewerPane;
import ch.dunes.gui.viewer.ViewerSelection;
import ch.dunes.model.authorization.AuthorizationElement;
import ch.dunes.model.configuration.ConfigurationElement;
import ch.dunes.model.configuration.ConfigurationElementCategory;
import ch.dunes.model.dunes.Policy;
import ch.dunes.model.dunes.PolicyEventDescriptor;
import ch.dunes.model.dunes.PolicyGeneric;
import ch.dunes.model.dunes.PolicyTemplate;
import ch.dunes.model.dunes.ScriptModule;
import ch.dunes.model.dunes.ScriptModuleCategory;
import ch.dunes.model.resource.ResourceElement;
import ch.dunes.model.resource.ResourceElementCategory;
import ch.dunes.model.task.Task;
import ch.dunes.model.webview.WebView;
import ch.dunes.model.workflow.Workflow;
import ch.dunes.model.workflow.WorkflowCategory;
import ch.dunes.model.workflow.WorkflowInput;
import ch.dunes.model.workflow.WorkflowItem;
import ch.dunes.model.workflow.WorkflowToken;

import java.util.List;
import java.util.Vector;

public class VSOViewerHelper {

	/**
	 * The instanceof branches are tried in order and the first match wins, so an object matching
	 * several types lands in the earliest branch. Exactly one setSelection call is made per
	 * invocation, because the final else catches every type not listed.
	 */
	public static void setSelectedObject(final ViewerPane viewerPane, final Object element) {
		try {
			ProcessDialog.executeProcess(viewerPane, new Processable() {
				@Override
				public Object execute() throws Exception {
					Object toSelect = element;
					if (toSelect instanceof ViewerSelection) {
						viewerPane.setSelection((ViewerSelection) toSelect);
					}
					else if (toSelect instanceof WorkflowItem) {
						// The selection targets the item's workflow in the "workflow" view. The
						// context carries tab "schema" and the item itself, so the item can be
						// located within that workflow's schema.
						Workflow wf = ((WorkflowItem) toSelect).getWorkflow();
						ViewerControllerContext context = new ViewerControllerContext();
						context.putValue("tab", "schema");
						context.putValue("item", toSelect);
						ViewerSelection selection = new ViewerSelection(null, "workflow", wf, context);
						viewerPane.setSelection(selection);
					}
					else if (toSelect instanceof PolicyEventDescriptor) {
						// The descriptor's owning policy becomes the selected object, and the
						// descriptor travels in the context under "item" with tab "schema", as for
						// workflow items.
						PolicyGeneric pol = ((PolicyEventDescriptor) toSelect).getPolicyGeneric();
						String view = null;
						ViewerControllerContext context = new ViewerControllerContext();
						context.putValue("tab", "schema");
						context.putValue("item", toSelect);
						// The view name depends on the owner's type: templates use
						// "policytemplate", any other owner uses "policy".
						if (pol instanceof PolicyTemplate)
							view = "policytemplate";
						else
							view = "policy";
						ViewerSelection selection = new ViewerSelection(null, view, pol, context);
						viewerPane.setSelection(selection);
					}
					else if (toSelect instanceof Workflow) {
						ViewerSelection selection = new ViewerSelection(null, "workflow", toSelect, null);
						viewerPane.setSelection(selection);
					}
					else if (toSelect instanceof WorkflowInput) {
						// An input is shown through its workflow token rather than the input
						// object itself, still in the "workflow" view.
						ViewerSelection selection = new ViewerSelection(null, "workflow", ((WorkflowInput) toSelect).getWorkflowToken(), null);
						viewerPane.setSelection(selection);
					}
					else if (toSelect instanceof WorkflowCategory) {
						ViewerSelection selection = new ViewerSelection(null, "workflow", toSelect, null);
						viewerPane.setSelection(selection);
					}
					else if (toSelect instanceof WorkflowToken) {
						ViewerSelection selection = new ViewerSelection(null, "workflow", toSelect, null);
						viewerPane.setSelection(selection);
					}
					else if (toSelect instanceof ScriptModule) {
						ViewerSelection selection = new ViewerSelection(null, "action", toSelect, null);
						viewerPane.setSelection(selection);
					}
					else if (toSelect instanceof ScriptModuleCategory) {
						ViewerSelection selection = new ViewerSelection(null, "action", toSelect, null);
						viewerPane.setSelection(selection);
					}
					else if (toSelect instanceof WebView) {
						ViewerSelection selection = new ViewerSelection(null, "webview", toSelect, null);
						viewerPane.setSelection(selection);
					}
					else if (toSelect instanceof ch.dunes.model.pkg.Package) {
						ViewerSelection selection = new ViewerSelection(null, "package", toSelect, null);
						viewerPane.setSelection(selection);
					}
					else if (toSelect instanceof Task) {
						ViewerSelection selection = new ViewerSelection(null, "task", toSelect, null);
						viewerPane.setSelection(selection);
					}
					else if (toSelect instanceof Policy) {
						ViewerSelection selection = new ViewerSelection(null, "policy", toSelect, null);
						viewerPane.setSelection(selection);
					}
					else if (toSelect instanceof PolicyTemplate) {
						ViewerSelection selection = new ViewerSelection(null, "policytemplate", toSelect, null);
						viewerPane.setSelection(selection);
					}
					else if (toSelect instanceof ConfigurationElementCategory) {
						ViewerSelection selection = new ViewerSelection(null, "configuration", toSelect, null);
						viewerPane.setSelection(selection);
					}
					else if (toSelect instanceof ConfigurationElement) {
						ViewerSelection selection = new ViewerSelection(null, "configuration", toSelect, null);
						viewerPane.setSelection(selection);
					}
					else if (toSelect instanceof ResourceElementCategory) {
						ViewerSelection selection = new ViewerSelection(null, "resource", toSelect, null);
						viewerPane.setSelection(selection);
					}
					else if (toSelect instanceof ResourceElement) {
						ViewerSelection selection = new ViewerSelection(null, "resource", toSelect, null);
						viewerPane.setSelection(selection);
					}
					else if (toSelect instanceof AuthorizationElement) {
						ViewerSelection selection = new ViewerSelection(null, "authorization", toSelect, null);
						viewerPane.setSelection(selection);
					}
					else {
						// Types not matched above are still selected, but with no view name and no
						// context.
						ViewerSelection selection = new ViewerSelection(null, null, toSelect, null);
						viewerPane.setSelection(selection);
					}
					// The caller ignores the result of the processable, so nothing meaningful is
					// returned.
					return null;
				}
			}, viewerPane.getResourceString("SEARCHING_ELEMENT_TITLE"), viewerPane.getResourceString("SEARCHING_ELEMENT_TEXT"));

		}
		catch (Exception e) {
			// Failures are reported through the pane, and the method itself never throws.
			viewerPane.errorHandler(e);
		}
	}

	/**
	 * Builds a new Vector with capacity 1 holding only the given exception, so the error can be
	 * returned where a list is expected. A null argument yields a one-element list containing
	 * null.
	 */
	public static List childrenWithException(Exception e) {
		Vector v = new Vector(1);
		v.add(e);
		return v;
	}

}
