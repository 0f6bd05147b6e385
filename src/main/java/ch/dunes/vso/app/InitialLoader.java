/*
 * Runs the client's startup sequence against one factory in a fixed order, telling the listener a
 * localized status before each stage. Script modules are loaded once and grouped by category id,
 * then registered in the scripting API, followed by SDK modules, custom types and workflow
 * palettes. Editor and policy-editor components come next, then three history setups that may fail
 * without stopping startup. Palette context and animation are set up last.
 */
package ch.dunes.vso.app;

import ch.dunes.gui.animation.AnimateConfig;
import ch.dunes.gui.editor.EditorFactory;
import ch.dunes.gui.policy.editor.EditorComponentFactory;
import ch.dunes.gui.workflow.editor.palette.PaletteContext;
import ch.dunes.gui.workflow.editor.plugin.SDKModulePaletteHelper;
import ch.dunes.model.client.IVSOFactoryClient;
import ch.dunes.model.sdk.SDKModuleConverterHelper;
import ch.dunes.util.Localizator;
import ch.dunes.vso.app.today.BreakpointsHistory;
import ch.dunes.vso.app.today.LastEditedHistory;
import ch.dunes.vso.app.today.WorkflowLaunchHistory;

public class InitialLoader {

	private InitialLoader() {
		super();
	}

	/**
	 * The listener is called directly, so it must not be null; every stage receives the same
	 * factory.
	 */
	public static void initializeApplication(IVSOFactoryClient factory, ProgressListener listener) {
		Localizator localizator = new Localizator(VSOApplicationFrame.class.getClassLoader(),
				"ch/dunes/vso/app/resources/VSO");

		listener.updateStatus(localizator
				.getResourceString("LOADING_SCRIPTING_API"));
		// loadAllScriptModules runs first as the argument, so each category gets its modules from
		// this one map instead of asking the category for them.
		ScriptModuleApiHelper.defineDefaultScriptModuleInApi(factory, ScriptModuleApiHelper
				.loadAllScriptModules(factory));

		listener.updateStatus(localizator
				.getResourceString("LOADING_PLUGINS"));
		ScriptModuleApiHelper.defineDefaultSDKModuleInApi(factory);
		SDKModuleConverterHelper.defineCustomTypes(factory);

		listener.updateStatus(localizator
				.getResourceString("CREATING_WORKFLOW_PALETTES"));
		SDKModulePaletteHelper.fillVSOFactoryPaletteGroup(factory);

		// Initialize editor factory
		listener.updateStatus(localizator
				.getResourceString("LOADING_BASIC_EDITORS"));
		// The returned instance is discarded; the call is made only for what it sets up on first
		// access.
		EditorFactory.getSharedFactory();

		// Initialize the policy editor components
		listener.updateStatus(localizator
				.getResourceString("LOADING_POLICY_EDITOR"));
		EditorComponentFactory.getDefault();

		// Setup the today workflow launch history (not important)
		listener.updateStatus(localizator
				.getResourceString("OPENING_WINDOW"));
		// Each history setup has its own try block, so a failure in one still lets the others run
		// and startup continue.
		try {
			WorkflowLaunchHistory.setupCommonWorkflowLaunchHistory(factory);
		} catch (Exception ex) {
			// not important
		}

		try {
			LastEditedHistory.setupCommonWorkflowLaunchHistory(factory);
		} catch (Exception ex) {
			// not important
		}

		try {
			BreakpointsHistory.setupCommonBreakpointsHistory(factory);
		} catch (Exception ex) {
			// not important
		}
		
		// setup palette context and animation
		PaletteContext.getInstance().initialize(factory);
		
		AnimateConfig.getInstance().setUp();
	}
}
