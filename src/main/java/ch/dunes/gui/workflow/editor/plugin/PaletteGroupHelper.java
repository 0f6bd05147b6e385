/*
 * Creates the two server-backed palette groups, one for workflows and one for actions, each built
 * from the given factory client and titled from the shared PaletteView resource bundle.
 */
package ch.dunes.gui.workflow.editor.plugin;

import ch.dunes.gui.workflow.editor.palette.ActionsPaletteGroup;
import ch.dunes.gui.workflow.editor.palette.IPaletteGroupController;
import ch.dunes.gui.workflow.editor.palette.WorkflowsPaletteGroup;
import ch.dunes.model.client.IVSOFactoryClient;
import ch.dunes.util.Localizator;

public class PaletteGroupHelper {

    /**
     * Loaded through this class's class loader, unlike LinkedPaletteGroupPlugin, but from the same
     * bundle base name.
     */
    private static Localizator _localizator = new Localizator(PaletteGroupHelper.class.getClassLoader(), "com/vmware/o11n/workflow/schemadesigner/palette/PaletteView");

    /**
     * Creates a palette group including all workflows defined in the server.
     */
    public static IPaletteGroupController createAllWorkflowsPaletteGroup(IVSOFactoryClient factory) {
        // The group receives the factory client as given; no connection check is made here, unlike
        // SDKModulePaletteHelper.
        WorkflowsPaletteGroup pg = new WorkflowsPaletteGroup(factory);
        pg.setTitle(_localizator.getResourceString("ALL_WORKFLOWS_MODULE_TITLE"));
        return pg;
    }

    /**
     * Creates a palette group including all actions defined in the server.
     */
    public static IPaletteGroupController createAllActionsPaletteGroup(IVSOFactoryClient factory) {
        ActionsPaletteGroup pg = new ActionsPaletteGroup(factory);
        pg.setTitle(_localizator.getResourceString("ALL_ACTIONS_MODULE_TITLE"));
        return pg;
    }

}
