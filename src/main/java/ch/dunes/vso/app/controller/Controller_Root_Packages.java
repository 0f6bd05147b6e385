/*
 * Drives the inspector for a root object's package list, with one tab listing packages and a
 * second tab holding the access-rights editor. initialize builds both tabs and must run before
 * updateFields, the list callbacks or the menu getters, because those use the fields it creates. A
 * click on the list is forwarded to the viewer pane as the new selection. New packages are created
 * through a name prompt: the name is checked, the package is inserted through the client factory
 * and appended to the root's cached package list. Save and cancel only touch the access rights.
 */
package ch.dunes.vso.app.controller;

import ch.dunes.gui.StringChooser;
import ch.dunes.gui.UIUtils;
import ch.dunes.gui.application.Application;
import ch.dunes.gui.viewer.MenuHelper;
import ch.dunes.gui.viewer.ViewerControllerContext;
import ch.dunes.model.IVSOFactory;
import ch.dunes.model.ServerDunesObject;
import ch.dunes.model.ar.AccessRightsHelper;
import ch.dunes.model.client.VSOFactoryClient;
import ch.dunes.model.pkg.Package;
import ch.dunes.model.pkg.PackageHelper;
import ch.dunes.util.Localizator;
import ch.dunes.vso.app.DialogHelper;
import ch.dunes.vso.app.views.VSOViewerHelper;
import ch.dunes.vso.list.ListPanelEvent;
import ch.dunes.vso.list.ListPanelListener;
import ch.dunes.vso.list.PackageListPanel;

import java.awt.Frame;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.JComponent;
import javax.swing.JPopupMenu;
import javax.swing.JTabbedPane;
import javax.swing.JToolBar;
import javax.swing.UIManager;

public class Controller_Root_Packages extends AccessRightsOwnerController implements ListPanelListener {

	private JTabbedPane tabInspector;
	private PackageListPanel packageListPanel;
	private JPopupMenu popupMenu;
	private JComponent[] menuItems;
	private JToolBar toolBar;

	/**
	 * Runs addPackage; validateActions enables it only when the root can be edited.
	 */
	private Action action_addPackage = new AbstractAction("NEW_PACKAGE", UIUtils.getIconImage(this,"/ch/dunes/gui/graphics/icons/Package16x.png")) {
		private static final long serialVersionUID = 1L;
		public void actionPerformed(ActionEvent e) {
			addPackage();
		}
	};
	
	private Action action_importPackage = new AbstractAction("IMPORT_PACKAGE", UIUtils.getIconImage(this,"/ch/dunes/gui/graphics/buttons/import-in-vco16x.png")) {
		private static final long serialVersionUID = 1L;
		public void actionPerformed(ActionEvent e) {
			importPackage();
		}
	};

	private Action action_svn_checkout = new AbstractAction("SVN_CHECKOUT", UIUtils.getIconImage(this,"/ch/dunes/gui/graphics/buttons/svnCheckout_16x16.png")) {
		private static final long serialVersionUID = 1L;
		public void actionPerformed(ActionEvent e) {
			// TODO: This part have to be implemented 
		}
	};

	public Controller_Root_Packages(Localizator local, ActionMap map) {
		super(local, map);
	}

	/**
	 * Tabs are added in order, so the package list is tab 0 and access rights is tab 1.
	 */
	public void initialize() {
		tabInspector = UIUtils.getTabbedPane();
		tabInspector.setBackground(UIManager.getColor("title-background"));
		tabInspector.setOpaque(false);
		tabInspector.setBorder(null);

		packageListPanel = new PackageListPanel();
		// Registering this controller routes list clicks to listPanelDidSelect.
		packageListPanel.addListPanelListener(this);
		tabInspector.add(getResourceString("PACKAGE_VIEWER"),packageListPanel);
		tabInspector.add(getResourceString("ACCESS_RIGHTS_TAB"), getAccessRightsEditor());
	}

	/**
	 * Returns early while the focus frame is editing, so a list click never changes the viewer
	 * selection in the middle of an edit.
	 */
	public void listPanelDidSelect(ListPanelEvent e) {
		if (Application.getDefaultApplication().getFocusFrame().isEditing())
			return;
		Object target = e.getElement();
		if (target != null)
			VSOViewerHelper.setSelectedObject(getViewerPane(), target);
	}

	public void listPanelSelectionChanged(ListPanelEvent e) {
	}

	public JComponent getInspector() {
		return tabInspector;
	}

	public void updateFields() {
		// A null root clears the list by passing null instead of a collection.
		if (getRootObject() != null)
			packageListPanel.setElements(getRootObject().getAllPackages());
		else
			packageListPanel.setElements(null);
	}

	public ServerDunesObject getRootObject() {
		// The data object must be a ServerDunesObject; any other type fails here with a
		// ClassCastException.
		return (ServerDunesObject) getDataObject();
	}

	private void addPackage() {
		Frame f = UIUtils.getParentFrame(tabInspector);
		// A null result means the prompt was cancelled, and then nothing is created.
		String choice = StringChooser.chooseString(f, getResourceString("PACKAGE_NAME_TITLE"), getResourceString("NAME_FIELD"), getResourceString("NEW_PACKAGE"));

		if (choice != null) {
			ServerDunesObject root = getRootObject();
			try {
				// The name check runs on the server-side factory before anything is built, so a
				// duplicate name only shows the "already exists" dialog.
				boolean already = PackageHelper.nameAlreadyExists(choice, (IVSOFactory)root.getFactory(), null);
				if (!already) {
					VSOFactoryClient factory = (VSOFactoryClient)root.getFactory();
					Package newPackage = new Package(root.getFactory(), null);
					newPackage.setName(choice);
					// The owner is the issuer principal name of the client's own certificate.
					newPackage.setOwner(factory.getSelfCertificate().getIssuerX500Principal().getName());
					// The returned package replaces the local one, so later steps work on the
					// object the factory handed back.
					newPackage = factory.insertPackage(newPackage);
					newPackage.loadContent(factory);
					// Appending to the root's cached list keeps updateFields consistent without a
					// reload; the new package is then selected in the viewer.
					root.getAllPackages().add(newPackage);					
					getViewerPane().insertObjectInSelection(newPackage,true);
				} else DialogHelper.elementAlreadyExist(f);
			} catch (Exception e) {
				getViewerPane().errorHandler(e);
			}		
		}
	}

	private void importPackage() {
		Action_ImportPackage.importPackage(getViewerPane(),getRootObject());
	}

	public JComponent getEditorComponent() {
		return tabInspector;
	}

	public void startEdition() {
		setEditable(true);
	}

	public boolean validateContent() {
		return true;
	}

	public void doSave() {
		try {
			// Only access rights are persisted; failures are reported through the viewer rather
			// than thrown to the caller.
			saveAccessRights();
		} catch (Exception e) {
			getViewerPane().errorHandler(e);
		}
	}

	public boolean isEditionAllowed() {
		// Returns false whatever the access rights are.
		return false;
	}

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
		// One edit-right check gates all three actions together.
		boolean canEdit = AccessRightsHelper.canEdit(getRootObject());
		action_addPackage.setEnabled(canEdit);
		action_importPackage.setEnabled(canEdit);
		action_svn_checkout.setEnabled(canEdit);
	}

	public ViewerControllerContext getSelectionContext() {
		return null;
	}
	
	public void setSelectedContext(ViewerControllerContext context) {		
	}
	
	public String updateObject(Object data) {
		return null;	
	}	
	public JToolBar getToolBar() {
		// Built once on first request and reused; it holds only the import button.
		if (toolBar == null) {
			toolBar = UIUtils.createToolBar();
			toolBar.add(createToolBarButton(action_importPackage));
		}
		return toolBar;
	}
	
	public JPopupMenu getPopupMenu() {
		// Built once: import, new package, checkout and edit, with separators between groups.
		if (popupMenu==null) {
			popupMenu = UIUtils.getContextualMenu();
			
			popupMenu.add(UIUtils.getMenuItem(action_importPackage,null));
			popupMenu.add(UIUtils.getMenuSeparator());
			popupMenu.add(UIUtils.getMenuItem(action_addPackage,null));
			popupMenu.add(UIUtils.getMenuSeparator());
			popupMenu.add(UIUtils.getMenuItem(action_svn_checkout,null));
			popupMenu.add(UIUtils.getMenuSeparator());
			
			popupMenu.add(UIUtils.getMenuItem(getEditAction(),null));
		}
		return popupMenu;
	}
	
	public JComponent[] getSelectionMenuItems() {
		// "sep" entries become separators in MenuHelper; the array, including the edit action
		// fetched at that moment, is cached after the first call.
		if (menuItems==null)
			menuItems = MenuHelper.createMenuItems(new Object[] {action_importPackage,"sep",action_svn_checkout,"sep",action_addPackage,"sep",getEditAction()});
		return menuItems;
	}

}
