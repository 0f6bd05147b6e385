/*
 * Drives the inspector for a root object's resource elements, with a resource list tab and an
 * access-rights tab. The list loads itself from the root's client factory and is restarted each
 * time its tab becomes selected, because a change listener on the tab model calls reloadTab. List
 * clicks select the clicked object in the viewer; a LogEvent is first resolved through its
 * originator URI to the object it came from. Root-level resource categories are added through a
 * name prompt with a uniqueness check, and setSelectedContext can restore the active tab. Saving
 * and cancelling only affect access rights.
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
import ch.dunes.model.dunes.LogEvent;
import ch.dunes.model.resource.ResourceElementCategory;
import ch.dunes.model.type.ConvertorContext;
import ch.dunes.util.Localizator;
import ch.dunes.util.URI;
import ch.dunes.vso.app.DialogHelper;
import ch.dunes.vso.app.views.VSOViewerHelper;
import ch.dunes.vso.list.ListPanelEvent;
import ch.dunes.vso.list.ListPanelListener;
import ch.dunes.vso.list.ResourceElementFinderListPanel;

import java.awt.Component;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.util.Collection;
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

public class Controller_Root_ResourceElement extends AccessRightsOwnerController implements ListPanelListener {

	private JTabbedPane tabInspector;
	private ResourceElementFinderListPanel resourceElementList;
	private JPopupMenu popupMenu;
	private JComponent[] menuItems;
	private JToolBar toolBar;

	public Controller_Root_ResourceElement(Localizator local, ActionMap map) {
		super(local, map);
	}
	
	/**
	 * Although it is written after the constructor, this field is initialized before the
	 * constructor body runs, right after the super call, so the localized label is available.
	 */
	protected Action action_addResourceElementCategory = new AbstractAction(getResourceString("ADD_RESOURCE_ELEMENT_CATEGORY"), 
				UIUtils.getIconImage(this,"/ch/dunes/gui/graphics/buttons/createFolder16X16.png")){
		public void actionPerformed(ActionEvent e) {
			addResourceElementCategory();
		}		
	};

	/**
	 * Tab 0 holds the resource panel and tab 1 holds access rights; these indices are what
	 * setTabComponentAt and setSelectedContext refer to.
	 */
	public void initialize() {
		tabInspector = UIUtils.getTabbedPane();
		tabInspector.setBackground(VCONimbusStyle.MAIN_TAB_PANEL_BACKGROUND);
		tabInspector.setOpaque(false);
		tabInspector.setBorder(null);
		tabInspector.add(getResourceString("RESOURCES"), createResourcePanel());
		tabInspector.setTabComponentAt(0, UIUtils.createInspectorTabTitle(getResourceString("RESOURCES")));
		tabInspector.add(getResourceString("ACCESS_RIGHTS_TAB"), getAccessRightsEditor());
		tabInspector.setTabComponentAt(1, UIUtils.createInspectorTabTitle(getResourceString("ACCESS_RIGHTS_TAB")));		
		
		// Every change of the selected tab, including programmatic ones, triggers reloadTab.
		tabInspector.getModel().addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				Controller_Root_ResourceElement.this.reloadTab();
			}
		});
	}

	private JPanel createResourcePanel() {		
		JPanel pnl = UIUtils.createInspectorTabPanel();
		
		resourceElementList = new ResourceElementFinderListPanel();
		resourceElementList.addListPanelListener(this);
		resourceElementList.setInfoPanelVisible(false);
		pnl.add(resourceElementList);
		
		return pnl;
	}
	
	/**
	 * Only the tab holding the resource list is restarted. The access-rights tab is left as it is.
	 */
	protected void reloadTab() {
		// The tab holds the wrapper panel from createResourcePanel, not the list, so the list's
		// parent is compared against the selected component.
		Component cmp = tabInspector.getSelectedComponent();
		
		if (cmp == resourceElementList.getParent()) {
			resourceElementList.startup();
		}
	}

	public void updateFields() {
		// A non-null root hands its factory to the list, which then loads its own content; a null
		// root clears the elements. reloadTab then restarts the list only if its tab is currently
		// showing.
		ServerDunesObject root = getRootObject();
		if (root != null)
			resourceElementList.setVSOFactory((VSOFactoryClient) root.getFactory());
		else resourceElementList.setElements(null);
		reloadTab();
	}
	
	public JComponent getInspector() {
		return tabInspector;
	}
	
	private void addResourceElementCategory() {
		Frame f = UIUtils.getParentFrame(tabInspector);
		// A cancelled prompt returns null and nothing is created.
		String choice = StringChooser.chooseString(f, getResourceString("CATEGORY_NAME_TITLE"), getResourceString("NAME_FIELD"), getResourceString("NEW_CATEGORY"));

		if (choice != null)  {
			ServerDunesObject root = getRootObject();
			// Verification if the name already exist
			Collection col = root.getRootResourceElementCategorys();
			java.util.Iterator iter = col.iterator();
			ResourceElementCategory cat = null;
			while (iter.hasNext()) {
				cat = (ResourceElementCategory) iter.next();
				// Exact, case-sensitive match among root-level categories only; a match shows the
				// dialog and aborts before anything is inserted.
				if (cat.getName().equals(choice)) {
					DialogHelper.elementAlreadyExist(f);
					return;
				}
			}
			
			// Insertion of a new resourceElementCategory
			VSOFactoryClient factory = (VSOFactoryClient)root.getFactory();
			// The factory's returned instance replaces the locally built one before it is cached
			// on the root and selected.
			ResourceElementCategory newCategory = new ResourceElementCategory(root.getFactory(), null);
			newCategory.setName(choice);
			try {
				newCategory = factory.insertResourceElementCategory(newCategory);
				root.getRootResourceElementCategorys().add(newCategory);
				getViewerPane().insertObjectInSelection(newCategory,true);
			} catch (Exception e) {
				// Any insert or selection failure is reported through the viewer, and later steps
				// are skipped.
				getViewerPane().errorHandler(e);
			}
		}
	}
	
	public ServerDunesObject getRootObject() {
		return (ServerDunesObject) getDataObject();
	}

	public void listPanelDidSelect(ListPanelEvent e) {
		// Selection is ignored while the focus frame is editing.
		if (Application.getDefaultApplication().getFocusFrame().isEditing())
			return;
		Object target = e.getElement();
		if (target != null) {
			Object toSelect = target;
			// A LogEvent is replaced by the object its originator URI resolves to in the remote
			// context. If the URI is null, or resolution throws something other than
			// NoSuchElementException, the LogEvent itself is selected; if the object no longer
			// exists, nothing is selected.
			if (toSelect instanceof LogEvent) {
				String uriStr = ((LogEvent)toSelect).getOriginatorUri();
				if (uriStr != null) {
					try {
						toSelect = URIGenerator.fromUri(new URI(uriStr), getRootObject().getFactory(), ConvertorContext.REMOTE_CONTEXT);
					} catch (NoSuchElementException ex) {
						toSelect = null;
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			}
			if (toSelect != null)
				VSOViewerHelper.setSelectedObject(getViewerPane(), toSelect);
		}
	}
	
	public void listPanelSelectionChanged(ListPanelEvent e) {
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
			saveAccessRights();
		} catch (Exception e) {
			getViewerPane().errorHandler(e);
		}		
	}

	public boolean isEditionAllowed() {
		// Requires the local edit right first, then server permission for the named update method.
		ServerDunesObject dunesObject = getRootObject();
		if (!AccessRightsHelper.canEdit(dunesObject)) {
			return false;
		}
		return checkIfMethodAllowed("updateResourceElementOnly");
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
		// Without a data object both actions are disabled, which avoids calling the rights helpers
		// with a null root.
		if (getDataObject() != null) {
			action_addResourceElementCategory.setEnabled(AccessRightsHelper.canEdit(getRootObject()));
			action_editAccessRights.setEnabled(AccessRightsHelper.canAdmin(getRootObject()));
		} else {
			action_addResourceElementCategory.setEnabled(false);
			action_editAccessRights.setEnabled(false);
		}
	}

	public ViewerControllerContext getSelectionContext() {
		return null;
	}
	
	/**
	 * The context's "tab" value picks the tab, and -1 keeps the current one. Selecting a different
	 * index fires the model listener, so choosing 0 also restarts the resource list.
	 */
	public void setSelectedContext(ViewerControllerContext context) {
		int tab = context.getIntegerValue("tab");
		if (tab != -1)
			tabInspector.setSelectedIndex(tab);
	}
	
	public String updateObject(Object data) {
		return null;	
	}	
	public JToolBar getToolBar() {
		// Built once on first use; it holds only the add-category button.
		if (toolBar == null) {
			toolBar = UIUtils.createToolBar();
			toolBar.add(createToolBarButton(action_addResourceElementCategory));
		 }
		return toolBar;
	}
	
	public JPopupMenu getPopupMenu() {
		 // Built once and then reused, so later changes to the edit action are not reflected.
		 if (popupMenu==null) {
			 popupMenu = UIUtils.getContextualMenu();
			 popupMenu.add(UIUtils.getMenuItem(action_addResourceElementCategory,null));
			 popupMenu.add(UIUtils.getMenuSeparator());
			 popupMenu.add(UIUtils.getMenuItem(action_editAccessRights,null));
			 popupMenu.add(UIUtils.getMenuItem(getEditAction(),null));
		 }
		 return popupMenu;
	 }
	
	public JComponent[] getSelectionMenuItems() {
		// "sep" marks a separator for MenuHelper; the result is cached after the first call.
		if (menuItems==null)
			menuItems = MenuHelper.createMenuItems(new Object[] {action_addResourceElementCategory,"sep",action_editAccessRights,getEditAction()});
		return menuItems;
	}
	
}
