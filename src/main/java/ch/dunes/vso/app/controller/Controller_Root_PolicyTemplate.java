/*
 * Drives the inspector for a root object's policy templates, with a template list tab and an
 * access-rights tab. The list is filled from all of the root's policy templates, and a click on it
 * selects the clicked object in the viewer unless an edit is in progress. Adding a category
 * prompts for a name, rejects names already used by a root-level category, inserts the category
 * through the client factory and then selects it. Editing needs both the edit right on the root
 * and server permission for the named update method. Saving and cancelling only affect access
 * rights.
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
import ch.dunes.model.client.VSOFactoryClient;
import ch.dunes.model.dunes.PolicyTemplateCategory;
import ch.dunes.util.Localizator;
import ch.dunes.vso.app.DialogHelper;
import ch.dunes.vso.app.views.VSOViewerHelper;
import ch.dunes.vso.list.ListPanelEvent;
import ch.dunes.vso.list.ListPanelListener;
import ch.dunes.vso.list.PolicyTemplateListPanel;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.util.Collection;
import java.util.Iterator;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTabbedPane;
import javax.swing.JToolBar;

public class Controller_Root_PolicyTemplate extends AccessRightsOwnerController implements ListPanelListener {

	private JTabbedPane tabInspector;
	private PolicyTemplateListPanel templateList;
	private JPopupMenu popupMenu;
	private JComponent[] menuItems;
	private JToolBar toolBar;
	
	/**
	 * Field initializers run after the super constructor returns, so getResourceString here runs
	 * only once the superclass has been given the Localizator.
	 */
	protected Action action_addPolicyTemplateCategory = new AbstractAction(getResourceString("ADD_POLICY_TEMPLATE_CATEGORY"), 
				UIUtils.getIconImage(this,"/ch/dunes/gui/graphics/buttons/createFolder16X16.png")){
		private static final long serialVersionUID = 1L;
		public void actionPerformed(ActionEvent e) {
			addPolicyTemplateCategory();
		}		
	};	
	
	public Controller_Root_PolicyTemplate(Localizator local, ActionMap map) {
		super(local, map);
	}

	/**
	 * Both tabs are added before their titles are replaced, because setTabComponentAt needs the
	 * indices 0 and 1 to already exist.
	 */
	public void initialize() {
		tabInspector = UIUtils.getTabbedPane();
		tabInspector.setBackground(VCONimbusStyle.MAIN_TAB_PANEL_BACKGROUND);
		tabInspector.setOpaque(false);
		tabInspector.setBorder(null);
		
		tabInspector.add(getResourceString("POLICY_TEMPLATES"), createTemplatesListPanel());
		// Replaces the plain text title with the inspector-style title component.
		tabInspector.setTabComponentAt(0, UIUtils.createInspectorTabTitle(getResourceString("POLICY_TEMPLATES")));
		
		tabInspector.add(getResourceString("ACCESS_RIGHTS_TAB"), getAccessRightsEditor());
		tabInspector.setTabComponentAt(1, UIUtils.createInspectorTabTitle(getResourceString("ACCESS_RIGHTS_TAB")));
	}

	/**
	 * Wraps the list in an inspector panel with its info panel hidden; templateList is assigned
	 * here, so updateFields relies on initialize having called this first.
	 */
	private JPanel createTemplatesListPanel() {		
		JPanel pnl = UIUtils.createInspectorTabPanel();
		
		templateList = new PolicyTemplateListPanel();
		templateList.setInfoPanelVisible(false);
		templateList.addListPanelListener(this);
		pnl.add(templateList);
		
		return pnl;
	}
	
	private JPanel createGeneralPanel() {
		JPanel generalPanel = new JPanel(new BorderLayout()); 
		generalPanel.setBackground(UIUtils.dunesControlBackground);
		generalPanel.setOpaque(true);
		
		return generalPanel;
	}
	
	public void updateFields() {
		// With a null root the list keeps whatever it showed before; it is not cleared.
		if (getRootObject() != null) {
			templateList.setElements(getRootObject().getAllPolicyTemplates());
		}
	}
	
	public JComponent getInspector() {
		return tabInspector;
	}

	public ServerDunesObject getRootObject() {
		return (ServerDunesObject) getDataObject();
	}
	
	/**
	 * Creates a root-level category with a unique name; a cancelled prompt returns null and
	 * nothing happens.
	 */
	private void addPolicyTemplateCategory() {
		Frame f = UIUtils.getParentFrame(tabInspector);
		String choice = StringChooser.chooseString(f, getResourceString("CATEGORY_NAME_TITLE"), getResourceString("NAME_FIELD"), getResourceString("NEW_CATEGORY"));

		if (choice != null)  {
			ServerDunesObject root = getRootObject();
			// Verification if the name already exist
			Collection col = root.getRootPolicyTemplateCategorys();
			java.util.Iterator iter = col.iterator();
			while (iter.hasNext()) {
				PolicyTemplateCategory ptc = (PolicyTemplateCategory) iter.next();
				// The check only scans root-level categories and uses exact, case-sensitive
				// equals, so "Rules" and "rules" are both accepted.
				if (ptc.getName().equals(choice)) {
					DialogHelper.elementAlreadyExist(f);
					return;
				}
			}
			
			// Insertion of a new policyTemplateCategory
			VSOFactoryClient factory = (VSOFactoryClient)root.getFactory();
			// The category is built with a null second argument, and the factory's returned
			// instance replaces it.
			PolicyTemplateCategory newCategory = new PolicyTemplateCategory(root.getFactory(), null);
			newCategory.setName(choice);
			try {
				newCategory = factory.insertPolicyTemplateCategory(newCategory);
				// Added to the root's cached collection so the duplicate check sees it next time,
				// then selected in the viewer.
				root.getRootPolicyTemplateCategorys().add(newCategory);
				getViewerPane().insertObjectInSelection(newCategory,true);
			} catch (Exception e) {
				getViewerPane().errorHandler(e);
			}
		}
	}

	public void listPanelDidSelect(ListPanelEvent e) {
		if (Application.getDefaultApplication().getFocusFrame().isEditing())
			return;
		Object target = e.getElement();
		if (target != null) {
			VSOViewerHelper.setSelectedObject(getViewerPane(), target);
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

	/**
	 * Both gates must pass: the local edit right on the root, then the server-side method
	 * permission.
	 */
	public boolean isEditionAllowed() {
		ServerDunesObject dunesObject = getRootObject();
		if (!AccessRightsHelper.canEdit(dunesObject)) {
			return false;
		}
		return checkIfMethodAllowed("updatePolicyTempateOnly");
	}

	public void cancelEdition() {
		revertAccessRights();		
	}

	public JComponent getInitialFocusOwner() {
		return getAccessRightsEditor();
	}

	public void validateActions() {
		// Adding categories needs full edit permission, while editing access rights needs admin
		// rights.
		action_addPolicyTemplateCategory.setEnabled(isEditionAllowed());
		action_editAccessRights.setEnabled(AccessRightsHelper.canAdmin(getRootObject()));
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
		if (toolBar == null) {
			toolBar = UIUtils.createToolBar();
			toolBar.add(createToolBarButton(action_addPolicyTemplateCategory));
		 }
		return toolBar;
	}
	
	public JPopupMenu getPopupMenu() {
		 // Built once; the access-rights and edit entries follow a single separator with none
		 // between them.
		 if (popupMenu==null) {
			 popupMenu = UIUtils.getContextualMenu();
			 popupMenu.add(UIUtils.getMenuItem(action_addPolicyTemplateCategory,null));
			 popupMenu.add(UIUtils.getMenuSeparator());
			 popupMenu.add(UIUtils.getMenuItem(action_editAccessRights,null));			 
			 popupMenu.add(UIUtils.getMenuItem(getEditAction(),null));
		 }
		 return popupMenu;
	 }
	
	public JComponent[] getSelectionMenuItems() {
		// Cached after the first call, so the edit action captured then is the one kept.
		if (menuItems==null)
			menuItems = MenuHelper.createMenuItems(new Object[] {action_addPolicyTemplateCategory,"sep",action_editAccessRights,getEditAction()});
		return menuItems;
	}
}
