/*
 * Controller for a server root object that lists the root's web views in one tab and its access
 * rights in a second. initialize builds the tabs, updateFields loads the root's web views into the
 * list, and list selections are passed to the viewer pane unless the focus frame is editing. The
 * add action delegates to Action_NewWebView with the viewer pane and the root. It is enabled by
 * the same check that allows editing, which needs edit rights plus permission for the
 * updateWebViewOnly method. Saving and cancelling touch only the inherited access-rights state.
 */
package ch.dunes.vso.app.controller;

import ch.dunes.gui.UIUtils;
import ch.dunes.gui.application.Application;
import ch.dunes.gui.graphics.VCONimbusStyle;
import ch.dunes.gui.viewer.MenuHelper;
import ch.dunes.gui.viewer.ViewerControllerContext;
import ch.dunes.model.ServerDunesObject;
import ch.dunes.model.ar.AccessRightsHelper;
import ch.dunes.util.Localizator;
import ch.dunes.vso.app.views.VSOViewerHelper;
import ch.dunes.vso.list.ListPanelEvent;
import ch.dunes.vso.list.ListPanelListener;
import ch.dunes.vso.list.WebViewListPanel;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTabbedPane;
import javax.swing.JToolBar;

public class Controller_Root_WebView extends AccessRightsOwnerController implements ListPanelListener {

	private JTabbedPane tabInspector;
	private WebViewListPanel webViewListPanel;

	private JPopupMenu popupMenu;
	private JComponent[] menuItems; 
	
	public Controller_Root_WebView(Localizator local, ActionMap map) {
		super(local, map);
	}

	public void initialize() {
		
		tabInspector = UIUtils.getTabbedPane();
		tabInspector.setBackground(VCONimbusStyle.MAIN_TAB_PANEL_BACKGROUND);
		tabInspector.setOpaque(false);
		tabInspector.setBorder(null);
		
		// The list goes in first, so it sits at index 0 and the access-rights editor at index 1,
		// matching the setTabComponentAt indices.
		tabInspector.add(getResourceString("WEBVIEW_VIEWER"), createWebViewListPanel());
        tabInspector.setTabComponentAt(0, UIUtils.createInspectorTabTitle(getResourceString("WEBVIEW_VIEWER"))); 
		
		tabInspector.add(getResourceString("ACCESS_RIGHTS_TAB"), getAccessRightsEditor());
        tabInspector.setTabComponentAt(1, UIUtils.createInspectorTabTitle(getResourceString("ACCESS_RIGHTS_TAB")));
	}
	
	private JPanel createWebViewListPanel(){
	    JPanel pnl = UIUtils.createInspectorTabPanel();
	    webViewListPanel = new WebViewListPanel();
	    webViewListPanel.addListPanelListener(this);
	    webViewListPanel.setInfoPanelVisible(false);
	    pnl.add(webViewListPanel);
		return pnl;
	}

	public void listPanelDidSelect(ListPanelEvent e) {
		// Selections made while the focus frame is editing are ignored, so the current edit is not
		// replaced.
		if(Application.getDefaultApplication().getFocusFrame().isEditing()){
			return;
		}
		Object target = e.getElement();
		if(target != null){
			VSOViewerHelper.setSelectedObject(getViewerPane(), target);
		}
	}

	public void listPanelSelectionChanged(ListPanelEvent e) {
	}
	
	public void updateFields() {
		// With no data object set, the list keeps its previous elements.
		if(getRootObject() != null){
			webViewListPanel.setElements(getRootObject().getAllWebViews());
		}
	}


	public ServerDunesObject getRootObject() {
		return (ServerDunesObject)getDataObject();
	}

	private void addWebView(){
		ServerDunesObject root = getRootObject();
		// Creation is handed entirely to Action_NewWebView, which receives the viewer pane and the
		// current root.
		Action_NewWebView.createWebView(getViewerPane(), root);
	}


	public JComponent getEditorComponent() {
		return tabInspector;
	}
	
	public void startEdition(){
	    setEditable(true);
	}
	
	public boolean validateContent() {
		return true;
	}
	
	public void doSave() {
		// Only access rights are saved, and errors go to the viewer pane's error handler instead
		// of propagating.
		try {
			saveAccessRights();
		}
		catch (Exception e) {
			getViewerPane().errorHandler(e);
		}
	}
	
	public boolean isEditionAllowed(){
	    ServerDunesObject dunesObject = getRootObject();
	    // Edit rights are checked first, so the method-permission lookup only runs when the root
	    // is editable.
	    if(!AccessRightsHelper.canEdit(dunesObject)){
	    	return false;
	    }
	    return checkIfMethodAllowed("updateWebViewOnly");
	}

	public void cancelEdition() {
		revertAccessRights();
	}

	public String fillObject(Object modelObject) {
		return null;
	}

	public JComponent getInitialFocusOwner() {
		// Focus starts in the access-rights editor, the only editable part of this inspector.
		return getAccessRightsEditor();
	}
	
	protected Action action_addWebView = new AbstractAction(getResourceString("ADD_WEB_VIEW"), UIUtils.getIconImage(this, "/ch/dunes/gui/graphics/icons/Web-view16x.png")) {
		public void actionPerformed(ActionEvent e) {
			addWebView();
		}
	};
	
	
	public void validateActions(){
		// Adding a web view follows the same rule as editing, so the action is disabled without
		// edit rights or without permission for updateWebViewOnly.
		action_addWebView.setEnabled(isEditionAllowed());
	}

	public ViewerControllerContext getSelectionContext() {
		return null;
	}
	
	public void setSelectedContext(ViewerControllerContext selectionContext){
	}

	public String updateObject(Object data) {
		return null;
	}

	public JToolBar getToolBar() {
		return null;
	}

	public JPopupMenu getPopupMenu() {
		// Built on the first request and reused afterwards, so later calls return the same menu
		// instance.
		if (popupMenu == null){
			popupMenu = UIUtils.getContextualMenu();
			popupMenu.add(UIUtils.getMenuItem(action_addWebView, null));
			popupMenu.add(UIUtils.getMenuSeparator());
			popupMenu.add(UIUtils.getMenuItem(getEditAction(), null));
		}
		return popupMenu;
	}

	public JComponent[] getSelectionMenuItems() {
		if (menuItems == null){
			// Mirrors the popup layout, with "sep" placed where the popup has a separator.
			menuItems = MenuHelper.createMenuItems(new Object[]{
				action_addWebView,
				"sep",
				getEditAction(),
			});
		}
		return menuItems;
	}
}
