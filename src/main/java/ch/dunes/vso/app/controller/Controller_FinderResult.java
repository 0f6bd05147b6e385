/*
 * Shows a read-only inspector for one FinderResult inventory object, with a general tab of
 * descriptive attributes, a custom property tab, and one extra tab for each inventory tab that the
 * object's SDK type description declares. getEditorComponent builds the tabbed pane lazily, and
 * updateFields refills it from getDataObject(), so updateFields needs the pane and property view
 * to exist already. Relation and custom property tabs fetch their rows from the factory only when
 * selected: stateChanged runs the remote call inside a ProcessDialog. The toolbar, popup menu and
 * selection menu items start the workflows tied to the object's type, passing the object as the
 * ":caller" input, or add the object to an authorization element.
 */
package ch.dunes.vso.app.controller;

import ch.dunes.gui.ProcessDialog;
import ch.dunes.gui.Processable;
import ch.dunes.gui.UIUtils;
import ch.dunes.gui.VCOPropertyView;
import ch.dunes.gui.application.Application;
import ch.dunes.gui.viewer.VetoableEditionException;
import ch.dunes.gui.viewer.ViewerControllerContext;
import ch.dunes.gui.viewer.ViewerSelection;
import ch.dunes.gui.viewer.defaults.DefaultViewerController;
import ch.dunes.gui.workflow.input.WorkflowExecutionWaitingDialog;
import ch.dunes.model.Attribute;
import ch.dunes.model.ServerDunesObject;
import ch.dunes.model.StringRepresentation;
import ch.dunes.model.authorization.AuthorizationElement;
import ch.dunes.model.authorization.AuthorizationReference;
import ch.dunes.model.client.IVSOFactoryClient;
import ch.dunes.model.sdk.FinderAttribute;
import ch.dunes.model.sdk.FinderResult;
import ch.dunes.model.sdk.ModuleInfo;
import ch.dunes.model.sdk.SDKInventoryTab;
import ch.dunes.model.sdk.SDKNoSuchTypeException;
import ch.dunes.model.sdk.SDKTypeDescription;
import ch.dunes.model.type.ConvertorContext;
import ch.dunes.model.type.ConvertorException;
import ch.dunes.model.workflow.Workflow;
import ch.dunes.model.workflow.WorkflowHelper;
import ch.dunes.model.workflow.WorkflowToken;
import ch.dunes.query.DunesQuery;
import ch.dunes.query.DunesQueryResult;
import ch.dunes.query.QueryAnd;
import ch.dunes.query.QueryElement;
import ch.dunes.query.QueryExpressionEqual;
import ch.dunes.util.DunesServerException;
import ch.dunes.util.Localizator;
import ch.dunes.vso.app.DialogHelper;
import ch.dunes.vso.app.sdk.ModuleInfoHelper;
import ch.dunes.vso.app.views.InventoryDataPathHelper;
import ch.dunes.vso.chooser.GenericChooser;
import ch.dunes.vso.list.AuthorizationElementListPanel;
import ch.dunes.vso.list.CustomPropertyListPanel;
import ch.dunes.vso.list.FinderResultListPanel;
import ch.dunes.vso.list.ListPanelEvent;
import ch.dunes.vso.list.ListPanelListener;
import ch.dunes.vso.list.SDKFinderGenericListPanel;
import ch.dunes.vso.state.WorkflowStateHelper;

import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.rmi.RemoteException;
import java.util.Collection;
import java.util.List;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.FocusManager;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JToolBar;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class Controller_FinderResult
        extends DefaultViewerController
        implements ChangeListener {

    /**
     * Created in createAttributesPanel, so it is null until getEditorComponent has run once.
     */
    private VCOPropertyView propertyView;

    private JTabbedPane tabbedPane;
    /**
     * Supplies the factory used for every remote call and the authorization elements offered by
     * addToAuthorizationElement.
     */
    private ServerDunesObject root;
    /**
     * Rebuilt from scratch on every getPopupMenu call; the field only keeps the last menu built.
     */
    private JPopupMenu popupMenu;
    private JToolBar toolBar;

    /**
     * Static, so one panel is shared by every controller instance. Adding it to this tabbed pane
     * takes it out of any other Swing parent it had.
     */
    private static CustomPropertyListPanel commonCustomPropertyListPanel;

    /**
     * Looks up the workflows for the selected object's type and starts one of them, or reports
     * that none exist.
     */
    protected javax.swing.Action action_executeAssociatedWorkflow = new AbstractAction(
        getResourceString("EXECUTE_ASSOCIATED_WORKFLOW"), UIUtils.getIconImage(this, "/ch/dunes/gui/graphics/buttons/run_now.png")) {
        private static final long serialVersionUID = 1L;

        public void actionPerformed(ActionEvent e) {
            executeAssociatedWorkflow();
        }
    };

    /**
     * Lets the user pick an authorization element and attach a reference to the selected object.
     */
    protected javax.swing.Action action_addToAuthorizationElement = new AbstractAction(
            getResourceString("ADD_TO_AUTHORIZATION_ELEMENT"), UIUtils.getIconImage(this, "/ch/dunes/gui/graphics/buttons/addAuthorization_16x16.png")) {
        private static final long serialVersionUID = 1L;

        public void actionPerformed(ActionEvent e) {
            addToAuthorizationElement();
        }
    };    

    public Controller_FinderResult(Localizator local, ActionMap map,
            ServerDunesObject root) {
        super(local, map);
        this.root = root;
    }

    /**
     * Builds the tabs on the first call and returns the same pane afterwards.
     */
    public JComponent getEditorComponent() {
        if (tabbedPane == null) {
            createUI();
        }
        return tabbedPane;
    }

    /**
     * Only the general tab is made here; updateFields adds the other tabs for each data object,
     * and the model listener makes tab selection trigger loading.
     */
    private void createUI() {
        tabbedPane = UIUtils.getTabbedPane();
        tabbedPane.setOpaque(false);
        tabbedPane.add(getResourceString("GENERAL_TAB"),
                createAttributesPanel());
        tabbedPane
                .setTabComponentAt(0, UIUtils.createInspectorTabTitle(getResourceString("GENERAL_TAB")));
        tabbedPane.getModel().addChangeListener(this);
    }
    
    /**
     * The leading FlowLayout keeps the property view at its preferred size in the top-left corner
     * instead of stretching it across the scroll pane.
     */
    private JScrollPane createAttributesPanel() {
        JPanel panel = UIUtils.createInspectorTabPanel();
        JScrollPane scroll = new JScrollPane(panel);
        panel.setLayout(new FlowLayout(FlowLayout.LEADING, 10, 0));
        propertyView = new VCOPropertyView();
        propertyView.setOpaque(false);
        panel.add(propertyView);
        return scroll;
    }

    private IVSOFactoryClient getFactory() {
        return (IVSOFactoryClient) root.getFactory();
    }

    /**
     * The inspector is read-only: no editing, and the lock, save and edit hooks below do nothing.
     */
    public boolean isEditionAllowed() {
        return false;
    }

    public ViewerControllerContext getSelectionContext() {
        return null;
    }

    public void setSelectedContext(ViewerControllerContext context) {
    }

    public String updateObject(Object data) {
        return null;
    }

    public static CustomPropertyListPanel getCommonCustomPropertyListPanel() {
        if (commonCustomPropertyListPanel == null) {
            commonCustomPropertyListPanel = new CustomPropertyListPanel();
        }
        return commonCustomPropertyListPanel;
    }

    /**
     * Clears the general tab and removes every tab after the first, then rebuilds them for the
     * current data object. With a null data object only the empty general tab is left.
     */
    public void updateFields() {
        propertyView.clearProperties();
        FinderResult fr = (FinderResult) getDataObject();
        // The listener is detached while tabs are removed, so the selection moving onto a tab that
        // is about to disappear does not start a remote load.
        tabbedPane.getModel().removeChangeListener(this);
        while (tabbedPane.getTabCount() > 1) {
            tabbedPane.remove(1);
        }

        tabbedPane.getModel().addChangeListener(this);
        // The custom property tab always takes index 1, which is why setTabComponentAt uses that
        // fixed index.
        if (fr != null) {
            CustomPropertyListPanel customPropertyListPanel = getCommonCustomPropertyListPanel();
            customPropertyListPanel.setOpaque(true);
            tabbedPane.add(getResourceString("CUSTOM_PROPERTY_TAB"),
                    customPropertyListPanel);
            tabbedPane
                    .setTabComponentAt(1, UIUtils.createInspectorTabTitle(getResourceString("CUSTOM_PROPERTY_TAB")));

            try {
                FinderAttribute[] attributes;
                attributes = getFactory().getAttributesForType(fr.getType());
                // Two parallel lists: the title at each index labels the value at the same index
                // in the property view.
                Vector<String> titles = new Vector<String>();
                Vector<String> values = new Vector<String>();
                for (int i = 0; i < attributes.length; i++) {
                    FinderAttribute attribute = attributes[i];
                    if (attribute.isShowInDescription()) {    
                        // type 1 marks a relation attribute, which has no plain value to show
                        if (attribute.getType() != FinderAttribute.RELATION) {
                            values.add(fr.get(attribute.getName()));
                            titles.add(attribute.getDisplayName());
                        }
                    }                    
                }

                String[] titlesResult = new String[titles.size()];
                titles.toArray(titlesResult);
                String[] valuesResult = new String[values.size()];
                values.toArray(valuesResult);
                propertyView.setProperties(titlesResult, valuesResult);
                
                // Runs only if the attribute lookup succeeded. Relation and query tabs follow the
                // custom property tab, in the order the type description lists them.
                SDKTypeDescription selfTd = getFactory().getSDKTypeDescription( fr.getType());
                SDKInventoryTab[] tabs = selfTd.getInventoryTabs();
                for (SDKInventoryTab tab : tabs) {
                    addRelationTabs( fr, tab, attributes);
                }

            } catch (RemoteException e) {
                // Each of the three failures shows its message as an ERROR row in the general tab.
                // Any relation tabs not yet added are skipped.
                propertyView.addProperty("ERROR", new JLabel(e.getMessage()));
                e.printStackTrace();
            } catch (SDKNoSuchTypeException e) {
                propertyView.addProperty("ERROR", new JLabel(e.getMessage()));
                e.printStackTrace();
            } catch (DunesServerException e) {
                propertyView.addProperty("ERROR", new JLabel(e.getMessage()));
                e.printStackTrace();
            }
        }
    }
   
    
    /**
     * Turns one SDK inventory tab into a list tab. The tab's properties give the title, the target
     * type, the relation name and whether double-click navigates. Any failure is printed and only
     * this tab is lost, because updateFields calls this once per tab.
     */
    private void addRelationTabs(final FinderResult fr, SDKInventoryTab tab, FinderAttribute[] attributes) {
        try {
            String title = tab.getProperty( "short-description");
            tab.getProperty( "long-description");
            String type = tab.getProperty( "sdk-type");
            String relationName = tab.getProperty( "relation-name");
            String sBrowsable = tab.getProperty( "follow-selection");
            boolean doubleClickSelect = false;
            // Boolean.parseBoolean gives true only for "true" in any letter case, so a missing or
            // other value leaves double-click navigation off.
            if ( sBrowsable != null) {
                try {
                    doubleClickSelect = Boolean.parseBoolean( sBrowsable);
                } catch (Exception e) {}
            }
            ListPanelListener listener = new LocalListPanelListener( doubleClickSelect);
            
            // Tab types other than "relation" and "query" add nothing.
            if (tab.getType().equals( "relation")) {
                FinderAttribute attribute;
                for (int i = 0; i < attributes.length; i++) {
                    attribute = attributes[i];
                    // The first relation-typed attribute named like the tab's relation-name
                    // supplies the target type. If there is none, the "sdk-type" property stays
                    // the type. The attributes are then reloaded for that target type, to describe
                    // the list columns.
                    if (attribute.getName().equals( relationName)) {
                        if (attribute.getType() == FinderAttribute.RELATION) {
                            type = attribute.getRelationType();
                            break;
                        }
                    }
                }
                attributes = getFactory().getAttributesForType(type);
                Icon i = getIconForType( type);
                FinderResultListPanel listPanel = new FinderResultListPanel(type, attributes, i);
                listPanel.addListPanelListener( listener);
                Icon relationIcon = UIUtils.getIconImage( this, "/ch/dunes/gui/resources/images/Commit_12.gif");
                tabbedPane.addTab(title, relationIcon, listPanel);
            } else if (tab.getType().equals( "query")) {
                // A query tab uses its "sdk-type" directly and receives the factory, so the panel
                // can run its own search.
                attributes = getFactory().getAttributesForType(type);
                Icon i = getIconForType( type);
                SDKFinderGenericListPanel listPanel = new SDKFinderGenericListPanel(type, attributes, i);
                listPanel.addListPanelListener( listener);
                listPanel.setSdkFactory( getFactory());
                Icon queryIcon = UIUtils.getIconImage( this, "/ch/dunes/gui/graphics/buttons/search16x16.png");
                tabbedPane.addTab(title, queryIcon, listPanel);
            }
        } catch ( Exception e) {
            e.printStackTrace();
        }        
    }

    /**
     * Reacts only to selection changes in this pane's model. Rows are fetched again on every
     * selection of a relation or custom property tab, not cached.
     */
    public void stateChanged(ChangeEvent event) {
        if (event.getSource() == tabbedPane.getModel()) {
            Component composant = tabbedPane.getSelectedComponent();

            if (composant instanceof FinderResultListPanel) {
                FinderResultListPanel listPanel = (FinderResultListPanel) composant;

                // Captured as final so the Processable, which runs later inside the dialog, sees
                // the object current at selection time.
                final FinderResult finderResult = (FinderResult) getDataObject();
                final String finderType = listPanel.getType();

                Collection elements = null;
                Processable proc = new Processable() {
                    public Object execute() throws Exception {
                        FinderAttribute[] attributes;
                        attributes = getFactory().getAttributesForType(
                                finderResult.getType());
                        // Follows the first attribute whose relation type matches the panel's
                        // type. For example, a panel of type "VM" uses the first attribute related
                        // to "VM", and findRelation returns the objects linked through it. If no
                        // attribute matches, or findRelation returns null, the result is null.
                        for (int i = 0; i < attributes.length; i++) {
                            FinderAttribute attribute = attributes[i];
                            if (attribute.getRelationType() != null) {
                                if (attribute.getRelationType().equals(
                                        finderType)) {
                                    List elements = getFactory()
                                            .findRelation(
                                                    finderResult.getType(),
                                                    finderResult.getId(),
                                                    attribute.getName(),
                                                    ConvertorContext.REMOTE_CONTEXT);
                                    if (elements != null) {
                                    	// Copies the remote list into a Vector, casting each entry
                                    	// so that a non-FinderResult element fails here, inside
                                    	// the guarded process.
                                    	Vector v = new Vector(elements.size());
                                    	for (Object finder : elements) {
                                    		v.add((FinderResult) finder);
                                    	}
                                        return v;
                                    }
                                }
                            }
                        }
                        return null;
                    }
                };
                Window w = UIUtils.getParentWindow(tabbedPane);
                try {
                    elements = (Collection) ProcessDialog
                            .executeProcess(w, proc,
                                    getResourceString("LOADING_HEADER"),
                                    getResourceString("LOADING_TEXT"));
                } catch (Exception ex) {
                    // On failure the error is reported and elements stays null, and the panel is
                    // still given that null.
                    getViewerPane().errorHandler(ex);
                }
                listPanel.setElements(elements);
            } else if (composant instanceof CustomPropertyListPanel) {
                CustomPropertyListPanel listPanel = (CustomPropertyListPanel) composant;

                final FinderResult finderResult = (FinderResult) getDataObject();

                Collection elements = null;
                Processable proc = new Processable() {
                    public Object execute() throws Exception {

                        // Custom properties are matched on both the object's id and its type, so
                        // objects of different types that share an id do not mix.
                        QueryElement elm1 = new QueryExpressionEqual(
                                "refObjId", finderResult.getId());
                        QueryElement elm2 = new QueryAnd(
                                elm1,
                                new QueryExpressionEqual("refObjType",
                                        finderResult.getType()));
                        DunesQuery query = new DunesQuery(elm2);

                        DunesQueryResult result = getFactory()
                                .findForQuery(
                                        "CustomProperty",
                                        query);
                        if (result == null) {
                        	return null;
                        }
                        	
						return result.getElements();
                    }
                };
                Window w = UIUtils.getParentWindow(tabbedPane);
                try {
                    elements = (Collection) ProcessDialog
                            .executeProcess(w, proc,
                                    getResourceString("LOADING_HEADER"),
                                    getResourceString("LOADING_TEXT"));
                } catch (Exception ex) {
                    getViewerPane().errorHandler(ex);
                }
                listPanel.setElements(elements);
            }
        }
    }    
    
    /**
     * Builds the key "type:" + type and asks each module whether it has data under "icon:" plus
     * that key. The first module that yields a non-null icon wins. For type "Host" the module data
     * key is "icon:type:Host". Returns null when no module matches or the lookup throws.
     */
    private Icon getIconForType( String type) {
        String key = "type:" + type;
        try {
            ModuleInfo[] infos = getFactory().getAllModuleInfo();
            for ( int i = 0; i < infos.length; i++) {
                ModuleInfo info = infos[i];        
                if ( info.getData( "icon:" + key) != null) {
                    Icon icon = ModuleInfoHelper.getModulIconForName( info, key);
                    if ( icon != null) {
                        return icon;
                    }
                }
            }
            return null;
        } catch ( Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public void tryLockResource() throws VetoableEditionException {
    }

    public void unlockResource() {
    }

    public boolean isResourceLocked() {
        return false;
    }

    public void setEditable(boolean flag) {
    }

    public void doSave() {
    }

    public void initialize() {
    }

    public void validateActions() {
    }
    
    /**
     * Built once and reused. Only the execute-workflow action goes on the toolbar.
     */
    public JToolBar getToolBar() {
        if (toolBar == null) {
            toolBar = UIUtils.createToolBar();
            toolBar.add(createToolBarButton(action_executeAssociatedWorkflow));
        }
        return toolBar;
    }

    /**
     * The fixed entries are always added. When the INVENTORY_USE_MENU_FOR_WORKFLOW preference is
     * on, the workflows are fetched remotely on each call and one item per workflow follows. If
     * that fetch yields null, the whole menu, fixed entries included, is dropped by returning
     * null.
     */
    public JPopupMenu getPopupMenu() {
        boolean useMenu = Application.getDefaultApplication().getBooleanPreference(
                "INVENTORY_USE_MENU_FOR_WORKFLOW"
                );
        popupMenu = UIUtils.getContextualMenu();
        popupMenu.add(UIUtils.getMenuItem(action_executeAssociatedWorkflow, null));
        popupMenu.add(UIUtils.getMenuItem(action_addToAuthorizationElement, null));
        popupMenu.add(UIUtils.getMenuSeparator());
        popupMenu.add(UIUtils.getMenuItem(this.getRefreshSelectionAction(), null));
        if (!useMenu) {
            return popupMenu;
        } else {
            popupMenu.add(UIUtils.getMenuSeparator());
            Collection<Workflow> workflows = getAssociatedWorkflows();
            if (workflows != null) {
                for (final Workflow workflow : workflows) {
                    Workflow wf = workflow;
                    ImageIcon icon = null;
                    if (WorkflowStateHelper.hasCustomIcon(wf))
                        icon = WorkflowStateHelper.getIcon(wf, false);
                    Action action = new AbstractAction(workflow.getName(), icon) {
                        private static final long serialVersionUID = 1L;

                        // Runs the chosen workflow directly with the selected object as the
                        // ":caller" input, then shows a dialog that waits on the returned token.
                        public void actionPerformed(ActionEvent e) {
                            Vector<Attribute> starters = new Vector<Attribute>();
                            FinderResult fr = (FinderResult) getDataObject();
                            Attribute thisAtt = new Attribute(":caller", fr.getType());
                            try {
                                thisAtt.setValue(fr);
                            } catch (ConvertorException ex) {
                                // A conversion failure is only printed; the ":caller" attribute is
                                // still passed to the workflow.
                                ex.printStackTrace();
                            }
                            starters.add(thisAtt);

                            WorkflowToken token = Action_ExecuteWorkflow.executeWorkflow(
                                    getViewerPane(), wf, getFactory(), false, starters);
                            WorkflowExecutionWaitingDialog waitingDialog = new WorkflowExecutionWaitingDialog(
                                    getViewerPane(), token);
                            waitingDialog.setVisible(true);
                        }
                    };
                    JMenuItem menuItem = UIUtils.getMenuItem(action, null);
                    menuItem.setToolTipText(wf.getDescription());
                    popupMenu.add(menuItem);
                }
                return popupMenu;
            } else
                return null;
        }
    }
    
    /**
     * Loads the workflows registered for the data object's type inside a modal progress dialog.
     * Returns null both when the helper returns null and when the call fails; a failure is also
     * sent to the viewer's error handler.
     */
    private Collection<Workflow> getAssociatedWorkflows() {
        Window win = UIUtils.getParentWindow(getViewerPane());

        Processable proc = new Processable() {
            public Object execute() throws Exception {
                IVSOFactoryClient factory = (IVSOFactoryClient) root
                        .getFactory();
                List<Workflow> result = WorkflowHelper
                        .getWorkflowForObjectType(factory,
                                ((FinderResult) getDataObject()).getType());
                if (result != null)
                    return result;
                else
                    return null;
            }
        };
        Collection<Workflow> workflows = null;
        try {
            workflows = (Collection<Workflow>) ProcessDialog.executeProcess(
                    win, proc, "Loading...", "");
        } catch (Exception e) {
            getViewerPane().errorHandler(e);
            workflows = null;
        }
        return workflows;
    }    
    
    /**
     * Only a null workflow collection leads to the "no workflow associated" dialog. Any non-null
     * collection, even an empty one, goes to startWorkflowFrom with the object as ":caller".
     */
    private void executeAssociatedWorkflow() {
        Collection<Workflow> workflows = getAssociatedWorkflows();
        if (workflows != null) {
            Vector<Attribute> starters = new Vector<Attribute>();
            FinderResult fr = (FinderResult) getDataObject();
            Attribute thisAtt = new Attribute(":caller", fr.getType());
            try {
                thisAtt.setValue(fr);
            } catch (ConvertorException e) {
                e.printStackTrace();
            }
            starters.add(thisAtt);
            Action_StartWorkflow.startWorkflowFrom(getViewerPane(), workflows,
                    starters);
        } else {
            String text, header;
            Frame f = UIUtils.getParentFrame(getViewerPane());
            text = this.getViewerPane().getResourceString(
                    "NO_WORKFLOW_ASSOCIATED_TEXT");
            header = this.getViewerPane().getResourceString(
                    "NO_WORKFLOW_ASSOCIATED_HEADER");
            DialogHelper.infoDialog(f, header, text);
        }        
    }

    /**
     * Same content as the popup menu, but returned as an array. With the preference off, only the
     * two fixed actions are returned. With it on and the workflow lookup returning null, the list
     * is cleared, so an empty array is returned.
     */
    public JComponent[] getSelectionMenuItems() {
        boolean useMenu = Application.getDefaultApplication().getBooleanPreference(
                "INVENTORY_USE_MENU_FOR_WORKFLOW"
                );
        Vector<JComponent> allItems = new Vector<JComponent>();
        allItems.add(UIUtils.getMenuItem(action_executeAssociatedWorkflow, null));
        allItems.add(UIUtils.getMenuItem(action_addToAuthorizationElement, null));
        if (!useMenu) {
            return allItems.toArray(new JComponent[allItems.size()]);
        } else {
            allItems.add(UIUtils.getMenuSeparator());

            java.util.Collection<Workflow> workflows = getAssociatedWorkflows();
            if (workflows != null) {
                for (final Workflow workflow : workflows) {
                    Workflow wf = workflow;
                    javax.swing.Action action = new AbstractAction(workflow
                            .getName()) {
                        public void actionPerformed(ActionEvent e) {
                            Vector<Attribute> starters = new Vector<Attribute>();
                            FinderResult fr = (FinderResult) getDataObject();
                            Attribute thisAtt = new Attribute(":caller", fr
                                    .getType());
                            try {
                                thisAtt.setValue(fr);
                            } catch (ConvertorException ex) {
                                ex.printStackTrace();
                            }
                            starters.add(thisAtt);

                            WorkflowToken token = Action_ExecuteWorkflow
                                    .executeWorkflow(getViewerPane(), wf,
                                            getFactory(), false, starters);
                            WorkflowExecutionWaitingDialog waitingDialog = new WorkflowExecutionWaitingDialog(
                                    getViewerPane(), token);
                            waitingDialog.setVisible(true);
                        }
                    };
                    JMenuItem menuItem = UIUtils.getMenuItem(action, null);
                    menuItem.setToolTipText(wf.getDescription());
                    allItems.add(menuItem);
                }
            } else
                allItems.clear();
            JComponent[] ret = new JComponent[allItems.size()];
            return allItems.toArray(ret);
        }
    }        
    
    /**
     * Shows a single-selection chooser over all authorization elements and uses only the first
     * chosen entry. Cancelling or choosing nothing does nothing.
     */
    protected void addToAuthorizationElement() {
        Window win = FocusManager.getCurrentManager().getFocusedWindow();
        AuthorizationElementListPanel list = new AuthorizationElementListPanel();
        list.setElements( root.getAllAuthorizationElements());
        GenericChooser chooser = new GenericChooser(list, true,
                getResourceString("CHOOSE_AUTHORIZATION_ELEMENT"));
        list.setAllowsMultiselection( false);
        Collection result = chooser.show(win);
        if (result != null && result.size() > 0) {
            AuthorizationElement ae = ( AuthorizationElement) result.iterator().next();
            try {
                // The reference stores the object's type and string form taken from
                // StringRepresentation. The type serves as both the object type and the return
                // type.
                AuthorizationReference reference = new AuthorizationReference("new");
                reference.setAuthorizationElement( ae);
                StringRepresentation rep = new StringRepresentation( getDataObject());
                reference.setObjType( rep.getType());
                reference.setObjStringRep( rep.getStringValue());
                reference.setReturnType( rep.getType());                
                // The reference returned by the factory replaces the local one and is added to the
                // element's list only if an equal one is not already there.
                reference = getFactory().insertAuthorizationReference( reference);
                if ( !ae.getAuthorizationReferences().contains( reference)) {
                    ae.getAuthorizationReferences().add( reference);
                }
                getViewerPane().didModifyObject( ae);
                // After saving, the viewer switches to the authorization element on its reference
                // tab.
                ViewerSelection sel = new ViewerSelection( null, "authorization", ae,
                        new ViewerControllerContext( "tab", "reference"));
                getViewerPane().setSelection( sel);
            }
            catch (Exception e) {
                getViewerPane().errorHandler( e);
            }
        }
    }
        
    /**
     * Forwards list events from the relation and query tabs. A single selection always goes to the
     * inspector, while double-click navigation happens only when the tab's follow-selection was
     * true.
     */
    private class LocalListPanelListener implements ListPanelListener {

        boolean notifyDoubleClick = false;
        
        public LocalListPanelListener( boolean doubleClick) {
            notifyDoubleClick = doubleClick;
        }
        
        public void listPanelSelectionChanged(ListPanelEvent e) {
            getViewerPane().inspectorDidSelectObject(e.getElement());
        }

        public void listPanelDidSelect(ListPanelEvent e) {
            if ( notifyDoubleClick) {
                Object obj = e.getElement();
                InventoryDataPathHelper.setSelectedObject(getFactory(), getViewerPane(), obj);
            }
        }
    }
}
