/*
 * Adds to a workflow editor one palette group per SDK module that ships an XML palette definition.
 * The groups are built once per factory client and cached on it under a fixed key;
 * defineSDKModulePalettes reads that cache first, calls fillVSOFactoryPaletteGroup only when
 * nothing is stored, then adds each group to the editor in collection order.
 */
package ch.dunes.gui.workflow.editor.plugin;

import ch.dunes.gui.workflow.editor.WorkflowEditorPanel;
import ch.dunes.gui.workflow.editor.palette.PaletteGroupModel;
import ch.dunes.model.client.IVSOFactoryClient;
import ch.dunes.model.sdk.ModuleInfo;
import ch.dunes.util.DunesServerException;
import ch.dunes.vso.app.sdk.ModuleInfoHelper;

import com.vmware.o11n.workflow.schemadesigner.palette.PaletteGroup;
import com.vmware.o11n.workflow.schemadesigner.palette.PaletteGroupXmlReader;

import java.rmi.RemoteException;
import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;

/**
 * Helps to populate the palette with custom palette groups defined in SDK modules.
 */
public class SDKModulePaletteHelper {
    
    /**
     * Key under which the built group collection is stored on the factory client and looked up
     * again.
     */
    private static final String PALETTES_GROUPS_KEY = "palette-groups";
    
    /**
     * Define SDK Module palette groups in the editor, one group per module.
     */
    public static void defineSDKModulePalettes(WorkflowEditorPanel editionPane, IVSOFactoryClient factory) {
        // With no factory, or one that is not connected, nothing is added and the cache is not
        // touched.
        if (factory != null && factory.isConnected()) {
            Collection paletteGroups = (Collection)factory.getCustomObject(PALETTES_GROUPS_KEY);
            if (paletteGroups == null) {
                paletteGroups = fillVSOFactoryPaletteGroup(factory);
            }
            if (paletteGroups != null) {
                for (Iterator iter = paletteGroups.iterator(); iter.hasNext();) {
                    PaletteGroupModel pg = (PaletteGroupModel) iter.next();
                    editionPane.addPaletteGroup(pg);
                }
            }
        }
    }

    /**
     * Fill the factory client with module palette groups
     */
    public static Collection fillVSOFactoryPaletteGroup(IVSOFactoryClient factory) {
        Vector result = null;
        try {
            // If this call throws, result is still null and nothing is cached, so the caller adds
            // no groups and the next call asks the server again.
            ModuleInfo[] mis = factory.getAllModuleInfo();
            if (mis != null) {
                // Sized to the module count, but modules without a palette are skipped, so it may
                // hold fewer groups.
                result = new Vector(mis.length);
                for (int i = 0; i < mis.length; i++) {
                    ModuleInfo info = mis[i];
                    PaletteGroupModel pg = createModuleInfoPaletteGroup(info);
                    if (pg != null) {
                        result.add(pg);
                    }
                }
            } else {
                // An empty collection is still cached, so later calls do not query the server
                // again.
                result = new Vector();
            }
            factory.setCusomObject(PALETTES_GROUPS_KEY, result);
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (DunesServerException e) {
            e.printStackTrace();
        }
        return result;
    }
    
    /**
     * Creates a palette group from the content of a ModuleInfo object.
     */
    private static PaletteGroupModel createModuleInfoPaletteGroup(ModuleInfo mi) {
        // Modules without palette XML yield null and are left out by the caller.
        if (mi.getXmlWorkflowPalette() != null) {
            PaletteGroup group = PaletteGroupXmlReader.readPaletteGroupFromContent(mi.getXmlWorkflowPalette());
            group.setIcon(ModuleInfoHelper.getModuleIcon(mi));
            return new PaletteGroupModel(group);
        }
        return null;
    }
}
