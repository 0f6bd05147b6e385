/*
 * Lets the user pick deleted script modules from their version histories and restores them on the
 * server. A list panel shows each history as "category.module", taking the name from the XML of
 * the history's deleted-version entry and using one shared icon. The chosen histories are then
 * restored one by one inside a waiting dialog, which reports progress. After each restore, the
 * module's category is announced to the server root object and invalidated. The "action" viewer is
 * refreshed last.
 */
package ch.dunes.vso.app.controller;

import ch.dunes.gui.UIUtils;
import ch.dunes.gui.application.WaitingDialog;
import ch.dunes.gui.application.WaitingProcess;
import ch.dunes.gui.application.WaitingToken;
import ch.dunes.gui.viewer.ViewerPane;
import ch.dunes.model.ServerDunesObject;
import ch.dunes.model.client.IVSOFactoryClient;
import ch.dunes.model.dunes.ScriptModule;
import ch.dunes.model.dunes.VersionHistory;
import ch.dunes.model.dunes.VersionHistoryItem;
import ch.dunes.model.dunes.xml.XmlScriptModuleReader;
import ch.dunes.util.Localizator;
import ch.dunes.vso.list.RestoreVersionHistoryListPanel;

import java.awt.Frame;
import java.util.Collection;

import javax.swing.Icon;
import javax.swing.ImageIcon;

public class Action_RestoreScriptModule
{
    /**
     * Version label that resolveNameFor looks up in each history; a history with no entry under
     * this label gets a null name.
     */
    private static final String DELETED_VERSION = "-1.0.0";

    private static Localizator _localizator = new Localizator(Action_RestoreScriptModule.class.getClassLoader(),
                                                              "ch/dunes/vso/app/controller/RestoreScriptModule");

    public static void restoreScriptModule(final ViewerPane viewerPane, final IVSOFactoryClient factory)
    {
        final Frame f = UIUtils.getParentFrame(viewerPane);

        try
        {
            // list all deleted script modules
            RestoreVersionHistoryListPanel restoreList =
                new RestoreVersionHistoryListPanel(factory, "ScriptModule", new RestoreVersionHistoryListPanel.RestoreListCallback() {
                    // Loaded once per callback instance and returned for every row, so all entries
                    // share the same icon.
                    private final ImageIcon actionIcon =
                        UIUtils.getIconImage(Controller_WorkflowCategory.class,
                                             "/ch/dunes/gui/graphics/icons/action_vco5.1_small.png");
                    
                    @Override
                    public String resolveNameFor(VersionHistory history)
                    {
                        // Both early returns give a null name: one when the history has no entry
                        // under DELETED_VERSION, the other when that entry has no stored content.
                        VersionHistoryItem deletedVersion = history.findVersion(DELETED_VERSION);

                        if (deletedVersion == null)
                        {
                            return null;
                        }
                        
                        String content = history.getItemContent(deletedVersion);

                        if (content == null)
                        {
                            return null;
                        }
                        
                        XmlScriptModuleReader reader = new XmlScriptModuleReader();
                        // The reader parses the module XML and also keeps its category name, which
                        // is read back through the same reader instance on the next line.
                        ScriptModule module = (ScriptModule) reader.readFromXml(content);

                        // Joins category and module name with a dot; a category "util" and a
                        // module "strings" give "util.strings".
                        return String.format("%s.%s", reader.getScriptModuleCategoryName(), module.getName());
                    }
                    
                    @Override
                    public Icon resolveIconFor(VersionHistory history)
                    {
                        return actionIcon;
                    }
                });
            
            final Collection<VersionHistory> restoreHistories = restoreList.showDialog(UIUtils.getFocusedWindow());

            // A cancelled or empty selection returns before any server call or viewer refresh.
            if ((restoreHistories == null) || (restoreHistories.size() == 0))
            {
                return;
            }
    
            // execute dialog
            WaitingDialog.executeProcess(f, new WaitingProcess()
            {
                public Object execute(WaitingToken token) throws Exception
                {
                    ServerDunesObject root = factory.getServerObject();
    
                    token.setProgress(0,
                            _localizator.getResourceString("RESTORE_ACTION_PROGRESS_DESCRIPTION"));
                    double progress = 0.0;
                    // Each restored history adds an equal share to the progress; with four
                    // histories the value grows 0.25, 0.5, 0.75, 1.0.
                    double perWorkflowProgressDelta = 1.0 / restoreHistories.size();
                    ScriptModule module = null;
                    
                    // restore all history elements
                    for (VersionHistory versionHistory : restoreHistories)
                    {
                        // The server returns the restored module, and its category is then used
                        // for the tree updates below.
                        module = factory.restoreScriptModuleFromVersionHistory(versionHistory.getDunesObjectId());
    
                        token.setProgress(progress += perWorkflowProgressDelta,
                                _localizator.getResourceString("RESTORE_ACTION_PROGRESS_DESCRIPTION"));
                        // The category is reported to the root object as inserted and then
                        // invalidated, so the client tree can pick up the restored module.
                        root.objectInserted(module.getScriptModuleCategory());
                        module.getScriptModuleCategory().invalidate();
                    }
    
                    return null;
                }
            }, _localizator.getResourceString("RESTORE_ACTION_PROGRESS_TITLE"), 
                    _localizator.getResourceString("RESTORE_ACTION_PROGRESS_TITLE"));
    
            // This runs only after executeProcess has returned without throwing. An exception from
            // the list panel, the dialog or the process skips it and goes to errorHandler instead.
            viewerPane.invalidateViewer("action");
        }
        catch (Exception e)
        {
            viewerPane.errorHandler(e);
        }
    }
}
