/*
 * Maps a model object to a ViewerViewTreePath that starts at the server root, runs through the
 * object's chain of enclosing categories from outermost to innermost, and ends at the object
 * itself. For objects that are not IModelObjects, or whose factory lookup fails, the root is
 * resolved as null. A path is built only for packages, workflows and their categories, workflow
 * tokens, script modules and their categories, policy templates and their categories, and resource
 * and configuration elements and their categories. Any other input gives null.
 */
package ch.dunes.vso.app.views;

import ch.dunes.gui.viewer.tree.ViewerViewTreePath;
import ch.dunes.model.IModelObject;
import ch.dunes.model.ServerDunesObject;
import ch.dunes.model.client.IVSOFactoryClient;
import ch.dunes.model.configuration.ConfigurationElement;
import ch.dunes.model.configuration.ConfigurationElementCategory;
import ch.dunes.model.dunes.PolicyTemplate;
import ch.dunes.model.dunes.PolicyTemplateCategory;
import ch.dunes.model.dunes.ScriptModule;
import ch.dunes.model.dunes.ScriptModuleCategory;
import ch.dunes.model.resource.ResourceElement;
import ch.dunes.model.resource.ResourceElementCategory;
import ch.dunes.model.workflow.Workflow;
import ch.dunes.model.workflow.WorkflowCategory;
import ch.dunes.model.workflow.WorkflowToken;

import java.util.Vector;

public class DataPathHelper {

	/**
	 * The instanceof tests run in order and the first match returns, so an object fitting several
	 * of these types takes the path of the earliest matching branch.
	 */
	public static ViewerViewTreePath dataPathForObject(Object object) {

		ServerDunesObject root = null;
		// The root is the server object behind the object's factory; a failing cast or call leaves
		// it null, and null then stays as the first path element.
		if (object instanceof IModelObject) {
			try	{
				root = ((IVSOFactoryClient)((IModelObject)object).getFactory()).getServerObject();
			}
			catch (Exception exception)	{
				root = null;
			}
		}
		if (object instanceof ch.dunes.model.pkg.Package) {
			ch.dunes.model.pkg.Package p = (ch.dunes.model.pkg.Package)object;
			// Packages hang directly under the root, so the path is just [root, package].
			return new ViewerViewTreePath(new Object[] {root, p});
		}
		if (object instanceof WorkflowCategory) {
			Vector path = new Vector(2);
			path.add(root);

			// build tree path
			WorkflowCategory cat = (WorkflowCategory)object;
			// Walking up the parents and inserting each one at index 1 puts the outermost category
			// right after the root. Example: category C with parent B with parent A gives
			// [root,C], then [root,B,C], then [root,A,B,C].
			for (; cat != null; cat = cat.getParentWorkflowCategory()) {
				path.insertElementAt(cat, 1);
			}
			return new ViewerViewTreePath(path.toArray());
		}
		if (object instanceof Workflow) {
			Vector path = new Vector(2);
			path.add(root);

			// append workflow
			Workflow w = (Workflow)object;
			path.add(w);

			// build tree path for workflows/subworkflows
			for (WorkflowCategory cat = w.getWorkflowCategory(); cat != null; cat = cat.getParentWorkflowCategory()) {
				path.insertElementAt(cat, 1);
			}
			return new ViewerViewTreePath(path.toArray());
		}
		// A token sits under the root workflow that owns it, so the path is root, the workflow's
		// categories, the root workflow, then the token.
		if (object instanceof WorkflowToken) {
			Vector path = new Vector(3);
			path.add(root);

			// append workflow token
			WorkflowToken wt = (WorkflowToken)object;
			try {
				// append workflow
				Workflow w = wt.getRootWorkflow();
				path.add(w);
				path.add(wt);

				// build tree path for workflows/subworkflows
				for (WorkflowCategory cat = w.getWorkflowCategory(); cat != null; cat = cat.getParentWorkflowCategory()) {
					path.insertElementAt(cat, 1);
				}
			}
			catch (Exception exception) {
				exception.printStackTrace();
			}
			return new ViewerViewTreePath(path.toArray());
		}
		if (object instanceof ScriptModule) {
			ScriptModule sm = (ScriptModule)object;
			// Only the module's direct category is used; script module categories are not walked
			// up to parents.
			return new ViewerViewTreePath(new Object[] {root, sm.getScriptModuleCategory(), sm});
		}
		if (object instanceof ScriptModuleCategory) {
			ScriptModuleCategory smc = (ScriptModuleCategory)object;
			// A script module category is placed directly under the root, with no parent walk.
			return new ViewerViewTreePath(new Object[] {root, smc});
		}
		if (object instanceof PolicyTemplate) {
			Vector path = new Vector(2);
			path.add(root);

			// append policy template
			PolicyTemplate pt = (PolicyTemplate)object;
			path.add(pt);

			// build tree path for policy template/policy category
			for (PolicyTemplateCategory cat = pt.getPolicyTemplateCategory(); cat != null; cat = cat.getParentPolicyTemplateCategory()) {
				path.insertElementAt(cat, 1);
			}
			return new ViewerViewTreePath(path.toArray());
		}
		if (object instanceof PolicyTemplateCategory) {
			Vector path = new Vector(2);
			path.add(root);

			// build tree path for policy template/policy category
			for (PolicyTemplateCategory cat = (PolicyTemplateCategory)object; cat != null; cat = cat.getParentPolicyTemplateCategory()) {
				path.insertElementAt(cat, 1);
			}
			return new ViewerViewTreePath(path.toArray());
		}
		if (object instanceof ResourceElementCategory) {
			Vector path = new Vector(2);
			path.add(root);

			// build tree path for resource/resource category
			for (ResourceElementCategory cat = (ResourceElementCategory)object; cat != null; cat = cat.getParentResourceElementCategory()) {
				path.insertElementAt(cat, 1);
			}
			return new ViewerViewTreePath(path.toArray());
		}
		if (object instanceof ResourceElement) {
			Vector path = new Vector(2);
			path.add(root);

			// append resource element
			ResourceElement re = (ResourceElement)object;
			path.add(re);

			// build tree path for resource/resource category
			for (ResourceElementCategory cat = re.getResourceElementCategory(); cat != null; cat = cat.getParentResourceElementCategory()) {
				path.insertElementAt(cat, 1);
			}
			return new ViewerViewTreePath(path.toArray());
		}
		if (object instanceof ConfigurationElement) {
			Vector path = new Vector(2);
			path.add(root);

			// append configurationElement
			ConfigurationElement ce = (ConfigurationElement)object;
			path.add(ce);

			// build tree path for configuration/configuration category
			for (ConfigurationElementCategory cat = ce.getConfigurationElementCategory(); cat != null; cat = cat.getParentConfigurationElementCategory()) {
				path.insertElementAt(cat, 1);
			}
			return new ViewerViewTreePath(path.toArray());
		}
		if (object instanceof ConfigurationElementCategory) {
			Vector path = new Vector(2);
			path.add(root);

			// build tree path for configuration/configuration category
			for (ConfigurationElementCategory cat = (ConfigurationElementCategory)object; cat != null; cat = cat.getParentConfigurationElementCategory()) {
				path.insertElementAt(cat, 1);
			}
			return new ViewerViewTreePath(path.toArray());
		}
		// Types not handled above have no tree path.
		return null;
	}
}
