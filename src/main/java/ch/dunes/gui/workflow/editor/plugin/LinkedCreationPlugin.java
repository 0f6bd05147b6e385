/*
 * Provides the icon and localized title for adding a linked workflow item, and a chooser that lets
 * the user pick one workflow, local or remote.
 */
package ch.dunes.gui.workflow.editor.plugin;

import ch.dunes.gui.UIUtils;
import ch.dunes.gui.workflow.editor.WorkflowEditorPanel;
import ch.dunes.model.client.VSOFactoryClient;
import ch.dunes.util.Localizator;
import ch.dunes.vso.chooser.WorkowAndRemoteWorkflowChooser;

import java.awt.Window;
import java.util.Collection;

import javax.swing.FocusManager;
import javax.swing.Icon;

public class LinkedCreationPlugin {
	
	private static Localizator _localizator = new Localizator(WorkflowEditorPanel.class.getClassLoader(), "ch/dunes/gui/workflow/editor/Editor");

	public Icon getIcon() {
		return UIUtils.getIconImage(this, "/ch/dunes/gui/graphics/buttons/action_vco5.1_small.png");
	}
	
	public String getTitle() {
		return _localizator.getResourceString("ADD_WORKFLOW_ITEM_ACTION");
	}
	
	public static Object chooseSubWorkflow(VSOFactoryClient vsoFactoryClient) {
		Object workflow = null;
		// The chooser is shown over the currently focused window, and the factory's user token is
		// passed on to it.
		Window win = FocusManager.getCurrentManager().getFocusedWindow();
		WorkowAndRemoteWorkflowChooser chooser = new WorkowAndRemoteWorkflowChooser(vsoFactoryClient, false);
		chooser.setUserToken(vsoFactoryClient.getUserToken());
		Collection result = chooser.show(win);
		// Only the first chosen item is returned; the result is null when the chooser returns
		// nothing or an empty collection.
		if (result != null && result.size() > 0) {
			workflow = result.iterator().next();
		} 
		return workflow;
	}
}
