/*
 * Opens chooser dialogs over the focused window so the user can pick a script module, a workflow,
 * or a workflow or action. Each method builds a finder list on the given factory, shows it in a
 * GenericChooser with a localized title and returns the first item of the result. It returns null
 * when the result is null or empty. chooseWorkflow can instead use a tree dialog rooted at the
 * factory's server object.
 */
package ch.dunes.gui.workflow.editor.schemadesigner.celleditor;

import ch.dunes.model.ServerDunesObject;
import ch.dunes.model.client.IVSOFactoryClient;
import ch.dunes.model.dunes.DunesObject;
import ch.dunes.model.dunes.ScriptModule;
import ch.dunes.model.workflow.Workflow;
import ch.dunes.util.Localizator;
import ch.dunes.vso.chooser.GenericChooser;
import ch.dunes.vso.list.ScriptModuleFinderListPanel;
import ch.dunes.vso.list.WorkflowAndActionFinderListPanel;
import ch.dunes.vso.list.WorkflowFinderListPanel;
import ch.dunes.vso.tree.WorkflowTreeChooserDialog;

import java.awt.Window;
import java.util.Collection;

import javax.swing.FocusManager;

public class LinkedItemChooser {
	/**
	 * Resource bundle for the chooser titles, shared by every instance.
	 */
	private static Localizator _localizator;

	static {
		_localizator = new Localizator(LinkedItemChooser.class.getClassLoader(),
				"ch/dunes/gui/workflow/editor/Editor");
	}

	public ScriptModule chooseScriptModule(final IVSOFactoryClient factory) {
		// Find the focused frame
		
		Window win = FocusManager.getCurrentManager().getFocusedWindow();

		ScriptModuleFinderListPanel list = new ScriptModuleFinderListPanel();
		list.setVSOFactory(factory);
		GenericChooser chooser = new GenericChooser(list, false, _localizator
				.getResourceString("CHOOSE_ACTION"));
		Collection result = chooser.show(win);
		// A null or empty result yields null; only the first item is used, even if more come back.
		if (result != null && result.size() > 0) {
			return (ScriptModule) result.iterator().next();
		}
		return null;
	}

	
	public Workflow chooseWorkflow(final IVSOFactoryClient factory) {
		// Defaults to the list-based chooser.
		return chooseWorkflow(factory, false);
	}

	public Workflow chooseWorkflow(final IVSOFactoryClient factory, boolean isTreeChooser) {
		Workflow workflow = null;
		// Find the focused frame
		Window win = FocusManager.getCurrentManager().getFocusedWindow();
		if (isTreeChooser) {
			ServerDunesObject root;
			try {
				// Root of the tree; if fetching it fails, the stack trace is printed and null is
				// returned without showing a dialog.
				root = factory.getServerObject();
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
			// Type names handed to the tree chooser.
			final String[] types = { "Workflow" };
			WorkflowTreeChooserDialog dialog = WorkflowTreeChooserDialog
					.createChooser(win, root, types);
			Object result = dialog.showAndSelect();
			// Any result that is not a Workflow, including null, leaves the return value null.
			if (result instanceof Workflow) {
				workflow = (Workflow) result;
			}
		} else {
			WorkflowFinderListPanel list = new WorkflowFinderListPanel();
			list.setVSOFactory(factory);
			GenericChooser chooser = new GenericChooser(list, false, _localizator
					.getResourceString("CHOOSE_WORKFLOW"));
			Collection result = chooser.show(win);
			if (result != null && result.size() > 0) {
				workflow = (Workflow) result.iterator().next();
			}
		}
		return workflow;
	}

	public DunesObject chooseElement(final IVSOFactoryClient factory) {
		Window win = FocusManager.getCurrentManager().getFocusedWindow();

		WorkflowAndActionFinderListPanel list = new WorkflowAndActionFinderListPanel();
		list.setVSOFactory(factory);
		GenericChooser chooser = new GenericChooser(list, false, _localizator
				.getResourceString("CHOOSE_ELEMENT"));
		Collection result = chooser.show(win);
		if (result != null && result.size() > 0) {
			return (DunesObject) result.iterator().next();
		}
		return null;
	}
}
