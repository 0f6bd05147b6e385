/*
 * Inspector for the script module root, with a tab listing script modules and a tab holding the
 * inherited access rights editor. initialize builds both tabs, and updateFields gives the list the
 * root's factory when a root is present. Choosing an item in the list moves the viewer selection
 * to it unless an edition is open. The add-module action asks for a name, refuses one already used
 * by a root script module category, inserts the new category on the server and adds it to the root
 * collection and the viewer; the restore action hands the root's factory to
 * Action_RestoreScriptModule. Edition covers only access rights.
 */
package ch.dunes.vso.app.controller;

import ch.dunes.gui.StringChooser;
import ch.dunes.gui.UIUtils;
import ch.dunes.gui.application.Application;
import ch.dunes.gui.graphics.VCONimbusStyle;
import ch.dunes.gui.viewer.MenuHelper;
import ch.dunes.gui.viewer.ViewerControllerContext;
import ch.dunes.model.ServerDunesObject;
import ch.dunes.model.ar.AccessRightsHelper;
import ch.dunes.model.client.IVSOFactoryClient;
import ch.dunes.model.client.VSOFactoryClient;
import ch.dunes.model.dunes.ScriptModuleCategory;
import ch.dunes.util.Localizator;
import ch.dunes.vso.app.DialogHelper;
import ch.dunes.vso.app.views.VSOViewerHelper;
import ch.dunes.vso.list.ListPanelEvent;
import ch.dunes.vso.list.ListPanelListener;
import ch.dunes.vso.list.ScriptModuleFinderListPanel;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.util.Iterator;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTabbedPane;
import javax.swing.JToolBar;

public class Controller_Root_Modules extends AccessRightsOwnerController implements ListPanelListener {
    /**
     * Created on the first call to getToolBar and reused afterwards.
     */
    private javax.swing.JToolBar toolBar;

    private JTabbedPane tabInspector;
    private ScriptModuleFinderListPanel scriptModuleList;

    public Controller_Root_Modules(Localizator local, ActionMap map) {
    	super(local, map);
    }

    /**
     * Must run before updateFields and the inspector getters, which use the tabbed pane and the
     * list built here.
     */
    public void initialize() {
        tabInspector = UIUtils.getTabbedPane();
        tabInspector.setBackground(VCONimbusStyle.MAIN_TAB_PANEL_BACKGROUND);
        tabInspector.setOpaque(false);
        tabInspector.setBorder(null);
        
        tabInspector.add(getResourceString("SCRIPT_MODULE_TAB"), createScriptModulePanel());
        tabInspector.setTabComponentAt(0, UIUtils.createInspectorTabTitle(getResourceString("SCRIPT_MODULE_TAB")));
        // The access rights editor comes from the parent class and sits at index 1, after the
        // script module tab.
        tabInspector.add(getResourceString("ACCESS_RIGHTS_TAB"), getAccessRightsEditor());
        tabInspector.setTabComponentAt(1, UIUtils.createInspectorTabTitle(getResourceString("ACCESS_RIGHTS_TAB")));
    }

    private JPanel createScriptModulePanel() {
        JPanel pnl = UIUtils.createInspectorTabPanel();
        // The info panel is hidden, and this controller listens for selections in the list.
        scriptModuleList = new ScriptModuleFinderListPanel();
        scriptModuleList.setInfoPanelVisible(false);
        scriptModuleList.addListPanelListener(this);
        pnl.add(scriptModuleList);
        return pnl;
    }

    private JPanel createGeneralPanel() {
        JPanel generalPanel = new JPanel(new BorderLayout()); 
        generalPanel.setBackground(UIUtils.dunesControlBackground);
        generalPanel.setOpaque(true);
        return generalPanel;
    }

    public void updateFields() {
    	// Without a root the list is left as it was rather than cleared.
    	if (getRootObject() != null) {
    	    scriptModuleList.setVSOFactory((VSOFactoryClient)getRootObject().getFactory());
    	}
    }

    public JComponent getInspector() {
        return tabInspector;
    }

    public ServerDunesObject getRootObject() {
        return (ServerDunesObject)getDataObject();
    }

    private void addScriptModuleCategory() {
    	
        Frame f = UIUtils.getParentFrame(tabInspector);
        // The dialog's default name is the localized new-module text.
        String choice = StringChooser.chooseString(f,
                getResourceString("MODULE_NAME_TITLE"),
                getResourceString("NAME_FIELD"),
                getResourceString("NEW_MODULE_ACTION"));
        if (choice != null) {
            ServerDunesObject root = getRootObject();
            java.util.Collection col = root.getRootScriptModuleCategorys();
            Iterator iter = col.iterator();
            while (iter.hasNext()) {
            	ScriptModuleCategory ptc = (ScriptModuleCategory)iter.next();
                // Exact, case-sensitive match: with an existing module "Utils", entering "Utils"
                // shows the already-exists dialog and returns, while "utils" goes ahead.
                if (ptc.getName().equals(choice)) {
                    DialogHelper.elementAlreadyExist(f);
                    return;
                }
            }
            VSOFactoryClient factory = (VSOFactoryClient)root.getFactory();
            ScriptModuleCategory newCategory = new ScriptModuleCategory(root.getFactory(), null);
            newCategory.setName(choice);
            try {
                // The stored instance returned by the server replaces the local object before it
                // is added to the model.
                newCategory = factory.insertScriptModuleCategory(newCategory);
                // Adding it to the root collection lets later duplicate checks see the name
                // without reloading.
                root.getRootScriptModuleCategorys().add(newCategory);
                // top level category, just have to add to model.
                getViewerPane().insertObjectInSelection(newCategory, true);
            }
            catch (Exception e) {
                // If the insert throws, neither the collection nor the viewer is changed.
                getViewerPane().errorHandler(e);
            }
        }
    }

    public void listPanelDidSelect(ListPanelEvent e) {
        // List clicks are ignored while the focused frame is editing so an open edition is not
        // disturbed.
        if (Application.getDefaultApplication().getFocusFrame().isEditing()) {
            return; // we don't want it to screw our edition.
        }
        Object target = e.getElement();
        if (target != null) {
        	// The chosen element is selected as is, with no lookup by URI.
        	VSOViewerHelper.setSelectedObject(getViewerPane(), target);
        }
    }

    public void listPanelSelectionChanged(ListPanelEvent e) {
        // nothing.
    }

    public javax.swing.JComponent getEditorComponent() {
        return tabInspector;
    }

    public void startEdition() {
        setEditable(true);
    }

    public boolean validateContent() {
        return true;
    }

    /**
     * Only access rights are saved; failures go to the viewer pane's error handler.
     */
    public void doSave() {
        try {
        	saveAccessRights();
        }
        catch (Exception e) {
            getViewerPane().errorHandler(e);
        }
    }

    /**
     * Requires both the edit right on the root and permission for the server method named below.
     */
    public boolean isEditionAllowed() {
        ServerDunesObject dunesObject = getRootObject();

        if (!AccessRightsHelper.canEdit(dunesObject)) {
            return false;
        }
        if (!checkIfMethodAllowed("updateScriptModuleOnly")) {
            return false;
        }
        return true;
    }

    /**
     * Cancelling discards access rights changes by reverting the editor.
     */
    public void cancelEdition() {
    	revertAccessRights();
    }

    public String updateObject() {
        return null;
    }

    public String fillObject(Object modelObject) {
        return null;
    }

    public JComponent getInitialFocusOwner() {
    	return getAccessRightsEditor();
    }

    public void validateActions() {
        // Adding a module follows isEditionAllowed, so it needs the method permission as well as
        // the edit right.
        action_addScriptModuleCategory.setEnabled(this.isEditionAllowed());
        action_editAccessRights.setEnabled(AccessRightsHelper.canAdmin(getRootObject()));
        // Restoring is offered only to an admin user.
        action_restoreScriptModules.setEnabled(isCurrentUserAdmin());
    }

    public ViewerControllerContext getSelectionContext() {
        return null;
    }

    /**
     * The context is ignored; the tab selection is not restored.
     */
    public void setSelectedContext(ViewerControllerContext context) {
    }

    public String updateObject(Object data) {
    	return null;
    }

    public JToolBar getToolBar() {
        if (toolBar == null) {
            toolBar = UIUtils.createToolBar();
            toolBar.add(createToolBarButton(action_addScriptModuleCategory));
        }
        return toolBar;
    }

    /**
     * Built once; unlike the selection menu items, this menu also holds the restore action.
     */
    public javax.swing.JPopupMenu getPopupMenu() {
        if (popupMenu == null) {
            popupMenu = UIUtils.getContextualMenu();
            popupMenu.add(UIUtils.getMenuItem(action_addScriptModuleCategory, null));
            popupMenu.add(UIUtils.getMenuItem(action_restoreScriptModules, null));
            popupMenu.add(UIUtils.getMenuSeparator());
            popupMenu.add(UIUtils.getMenuItem(action_editAccessRights,null));
            popupMenu.add(UIUtils.getMenuItem(getEditAction(), null));
        }
        return popupMenu;
    }

    public javax.swing.JComponent[] getSelectionMenuItems() {
        if (menuItems == null) {
            menuItems = MenuHelper.createMenuItems(new Object[] {
                    action_addScriptModuleCategory, "sep",
                    action_editAccessRights, getEditAction()
                });
        }
        return menuItems;
    }
	
    private JPopupMenu popupMenu;
    private JComponent[] menuItems;
    private Action action_addScriptModuleCategory = new AbstractAction(getResourceString("ADD_MODULE"), UIUtils.getIconImage(this, "/ch/dunes/gui/graphics/buttons/createFolder16X16.png")) {
        public void actionPerformed(ActionEvent e) {
            addScriptModuleCategory();
        }
    };

    /**
     * Delegates the restore to Action_RestoreScriptModule, passing the viewer pane and the root's
     * factory.
     */
    private Action action_restoreScriptModules = new AbstractAction(getResourceString("RESTORE_ACTIONS")) {
        public void actionPerformed(ActionEvent e) {
            Action_RestoreScriptModule.restoreScriptModule(getViewerPane(),(IVSOFactoryClient)getRootObject().getFactory());
        }
    };
}
