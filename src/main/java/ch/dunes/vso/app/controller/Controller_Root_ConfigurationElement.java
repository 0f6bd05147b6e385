/*
 * Inspector for the configuration root, with a tab listing configuration elements and a tab
 * holding the inherited access rights editor. initialize builds both tabs and registers a listener
 * so that switching tabs reloads the list when its tab is the one selected; updateFields hands the
 * list the root's factory and reloads the same way. Choosing an item in the list moves the viewer
 * selection to it, resolving log events to the object they came from through their URI. The
 * add-category action asks for a name, refuses a name already used by a root category, inserts the
 * category on the server and adds it to the root collection and the viewer. Edition covers only
 * access rights, and actions are enabled from the root's edit and admin rights.
 */
package ch.dunes.vso.app.controller;

import ch.dunes.gui.StringChooser;
import ch.dunes.gui.UIUtils;
import ch.dunes.gui.application.Application;
import ch.dunes.gui.graphics.VCONimbusStyle;
import ch.dunes.gui.viewer.MenuHelper;
import ch.dunes.gui.viewer.ViewerControllerContext;
import ch.dunes.model.ServerDunesObject;
import ch.dunes.model.URIGenerator;
import ch.dunes.model.ar.AccessRightsHelper;
import ch.dunes.model.client.VSOFactoryClient;
import ch.dunes.model.configuration.ConfigurationElementCategory;
import ch.dunes.model.dunes.LogEvent;
import ch.dunes.model.type.ConvertorContext;
import ch.dunes.util.Localizator;
import ch.dunes.util.URI;
import ch.dunes.vso.app.DialogHelper;
import ch.dunes.vso.app.views.VSOViewerHelper;
import ch.dunes.vso.list.ConfigurationElementFinderListPanel;
import ch.dunes.vso.list.ListPanelEvent;
import ch.dunes.vso.list.ListPanelListener;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.util.Iterator;
import java.util.NoSuchElementException;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTabbedPane;
import javax.swing.JToolBar;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class Controller_Root_ConfigurationElement extends AccessRightsOwnerController implements ListPanelListener {

    /**
     * Built in initialize; getInspector, getEditorComponent and reloadTab all use it, so
     * initialize must run before them.
     */
    private JTabbedPane tabInspector;
    /**
     * Lives inside the first tab's panel; its parent panel is how reloadTab recognises that tab.
     */
    private ConfigurationElementFinderListPanel configurationElementList;


    public Controller_Root_ConfigurationElement(Localizator local, ActionMap map) {
        super(local, map);
    }

    public void initialize() {
        tabInspector = UIUtils.getTabbedPane();
        tabInspector.setBackground(VCONimbusStyle.PANEL_BACKGROUND);

        // Transparent and borderless, so the tabbed pane shows the background of its container.
        tabInspector.setOpaque(false);
        tabInspector.setBorder(null);
        
        tabInspector.add(getResourceString("CONFIGURATIONS"), createConfigurationElementsPanel());
        tabInspector.setTabComponentAt(0, UIUtils.createInspectorTabTitle(getResourceString("CONFIGURATIONS")));
        
        // The access rights editor comes from the parent class and is the second tab, at index 1.
        tabInspector.add(getResourceString("ACCESS_RIGHTS_TAB"), getAccessRightsEditor());
        tabInspector.setTabComponentAt(1, UIUtils.createInspectorTabTitle(getResourceString("ACCESS_RIGHTS_TAB")));
        // The model fires on every change of selected tab; reloadTab itself filters down to the
        // list tab.
        tabInspector.getModel().addChangeListener(new ChangeListener() {

            public void stateChanged(ChangeEvent e) {

                reloadTab();
            }

        });
    }

    private JPanel createConfigurationElementsPanel() {
        JPanel pnl = UIUtils.createInspectorTabPanel();

        configurationElementList = new ConfigurationElementFinderListPanel();
        configurationElementList.addListPanelListener(this);
        configurationElementList.setInfoPanelVisible(false);
        pnl.add(configurationElementList);
        return pnl;
    }

    /**
     * Only the tab holding the configuration element list is reloaded; the access rights tab is
     * left as is.
     */
    protected void reloadTab() {
        java.awt.Component cmp = tabInspector.getSelectedComponent();
        // The list was added directly to the tab panel, so its parent equals the selected
        // component only when the configuration tab is showing.
        if (cmp == configurationElementList.getParent()) {
            // reload information.
            configurationElementList.startup();
        }
    }

    /**
     * With a root the list is given that root's factory; without one its elements are set to null.
     * Either way the list reloads only if its tab is selected.
     */
    public void updateFields() {
        ServerDunesObject root = getRootObject();

        if (root != null) {
            configurationElementList.setVSOFactory((VSOFactoryClient)root.getFactory());
        } else {
            configurationElementList.setElements(null);
        }

        reloadTab();
    }

    public JComponent getInspector() {
        return tabInspector;
    }

    private void addConfigurationElementCategory() {
        // The dialog's default name is the localized new-category text.
        Frame f = UIUtils.getParentFrame(tabInspector);
        String choice = StringChooser.chooseString(f,
                getResourceString("CATEGORY_NAME_TITLE"),
                getResourceString("NAME_FIELD"),
                getResourceString("NEW_CATEGORY"));
        // Nothing happens when the chooser returns null.
        if (choice != null) {
            ServerDunesObject root = getRootObject();
            java.util.Collection col = root.getRootConfigurationElementCategorys();
            Iterator iter = col.iterator();
            while (iter.hasNext()) {
                ConfigurationElementCategory cat = (ConfigurationElementCategory)iter.next();
                // Names are compared with String.equals, so the match is exact and case-sensitive:
                // if "Network" already exists, "Network" is refused with a dialog but "network" is
                // accepted.
                if (cat.getName().equals(choice)) {
                    DialogHelper.elementAlreadyExist(f);
                    return;
                }
            }
            VSOFactoryClient factory = (VSOFactoryClient)root.getFactory();
            // The category is built locally without a parent and only becomes persistent through
            // the server insert below.
            ConfigurationElementCategory newCategory = new ConfigurationElementCategory(root.getFactory(), null);
            newCategory.setName(choice);
            try {
                // The server returns the stored instance, and that returned object, not the local
                // one, is what gets added to the model.
                newCategory = factory.insertConfigurationElementCategory(newCategory);
                // Adding to the root's collection lets the next duplicate check see this name
                // without a reload.
                root.getRootConfigurationElementCategorys().add(newCategory);
                // top level category, just have to add to model.
                getViewerPane().insertObjectInSelection(newCategory, true);
            }
            catch (Exception e) {
                // If the insert throws, the collection and viewer are left unchanged and the error
                // is shown through the viewer pane.
                getViewerPane().errorHandler(e);
            }
        }
    }

    public ServerDunesObject getRootObject() {
        // The data object must be a ServerDunesObject or null, otherwise the cast throws.
        return (ServerDunesObject)getDataObject();
    }


    public void listPanelDidSelect(ListPanelEvent e) {
        // While the focused frame is editing, list clicks are ignored so the selection cannot
        // change under an open edition.
        if (Application.getDefaultApplication().getFocusFrame().isEditing()) {
            return; // we don't want it to screw our edition.
        }
        Object target = e.getElement();
        if (target != null) {
            Object toSelect = target;
            // A log event is replaced by the object named in its originator URI; log events
            // without an originator URI are selected as they are.
            if (toSelect instanceof LogEvent) {
                String uriStr = ((LogEvent)toSelect).getOriginatorUri();
                if (uriStr != null) {
                    try {
                        toSelect = URIGenerator.fromUri(new URI(uriStr),
                                getRootObject().getFactory(),
                                ConvertorContext.REMOTE_CONTEXT);
                    }
                    catch (NoSuchElementException e1) {
                        toSelect = null;
                    }
                    catch (Exception e1) {
                        // For any other failure the trace is printed and toSelect stays the log
                        // event itself, so the log event gets selected.
                        e1.printStackTrace();
                    }
                }
            }
            if (toSelect != null) {
                VSOViewerHelper.setSelectedObject(getViewerPane(), toSelect);
            }
        }
    }

    public void listPanelSelectionChanged(ListPanelEvent e) {
        // nothing.
    }

    public javax.swing.JComponent getEditorComponent() {
        return tabInspector;
    }

    /**
     * Edition is started through the parent's setEditable; only the access rights editor has
     * editable content here.
     */
    public void startEdition() {
        setEditable(true);
    }

    public boolean validateContent() {
        return true;
    }

    /**
     * Only access rights are saved; a failure is shown through the viewer pane's error handler
     * instead of being thrown.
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
     * Both the edit right on the root and permission for the server method named here are
     * required.
     */
    public boolean isEditionAllowed() {
        ServerDunesObject dunesObject = getRootObject();

        if (!AccessRightsHelper.canEdit(dunesObject)) {
            return false;
        }
        if (!checkIfMethodAllowed("updateConfigurationElementOnly")) {
            return false;
        }
        return true;
    }

    /**
     * Cancelling reverts the access rights editor to its saved state.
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

    /**
     * Without a data object both actions are disabled; otherwise adding needs the edit right and
     * access rights editing needs the admin right.
     */
    public void validateActions() {
        if (getDataObject() != null) {
            action_addConfigurationElementCategory.setEnabled(AccessRightsHelper.canEdit(getRootObject()));
            action_editAccessRights.setEnabled(AccessRightsHelper.canAdmin(getRootObject()));
        }
        else {
            action_addConfigurationElementCategory.setEnabled(false);
            action_editAccessRights.setEnabled(false);
        }
    }

    public ViewerControllerContext getSelectionContext() {
        return null;
    }

    public void setSelectedContext(ViewerControllerContext context) {
        // -1 means the context stores no tab; for instance a value of 1 selects the access rights
        // tab.
        int tab = context.getIntegerValue("tab");
        if (tab != -1) {
            tabInspector.setSelectedIndex(tab);
        }
    }

    public String updateObject(Object data) {
        return null;
    }

    /**
     * Built once; the button follows the action's enabled state as validateActions changes it.
     */
    public JToolBar getToolBar() {
        if (toolBar == null) {
            toolBar = UIUtils.createToolBar();
            toolBar.add(createToolBarButton(action_addConfigurationElementCategory));
        }
        return toolBar;
    }

    /**
     * Built once and reused, holding the add action, a separator, the access rights action and the
     * inherited edit action.
     */
    public javax.swing.JPopupMenu getPopupMenu() {
        if (popupMenu == null) {
            popupMenu = UIUtils.getContextualMenu();
            popupMenu.add(UIUtils.getMenuItem(action_addConfigurationElementCategory, null));
            popupMenu.add(UIUtils.getMenuSeparator());
            popupMenu.add(UIUtils.getMenuItem(action_editAccessRights,null));
            popupMenu.add(UIUtils.getMenuItem(getEditAction(), null));
        }
        return popupMenu;
    }

    public javax.swing.JComponent[] getSelectionMenuItems() {
        if (menuItems == null) {
            menuItems = MenuHelper.createMenuItems(new Object[] {
                    action_addConfigurationElementCategory, "sep",
                    action_editAccessRights, getEditAction()
                });
        }
        return menuItems;
    }

    private JPopupMenu popupMenu;
    private JComponent[] menuItems;
    private JToolBar toolBar;


    protected Action action_addConfigurationElementCategory = new AbstractAction(getResourceString("ADD_CONFIGURATION_ELEMENT_CATEGORY"), UIUtils.getIconImage(this, "/ch/dunes/gui/graphics/buttons/createFolder16X16.png")) {
        public void actionPerformed(ActionEvent e) {
            addConfigurationElementCategory();
        }
    };
}
