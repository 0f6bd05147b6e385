/*
 * Drives the inspector for one authorization element: a tab pane whose general tab edits name,
 * description and LDAP group, whose reference tab lists the element's authorization references,
 * and whose third tab holds the access-rights editor from the superclass. initialize() must run
 * before updateFields(), setEditable() or any tab-selecting method, because it creates the tab
 * pane and the components those methods touch. Edits go into the view and the in-memory element;
 * doSave() then sends the element to its factory, reconciles the stored references with the listed
 * ones, and saves access rights. References picked in a chooser enter the list with the
 * placeholder id "new" until synchronizeReferences() inserts them, and the inEditView flag set by
 * setEditable() decides which actions validateActions() enables.
 */
package ch.dunes.vso.app.controller;

import ch.dunes.gui.ComponentBlinker;
import ch.dunes.gui.ProblemMessage;
import ch.dunes.gui.SingleFramePanelContainerBuilder;
import ch.dunes.gui.UIUtils;
import ch.dunes.gui.VCOPropertyView;
import ch.dunes.gui.VCOTextComponent;
import ch.dunes.gui.graphics.VCONimbusStyle;
import ch.dunes.gui.policy.editor.PolicyGenericEditionPanel;
import ch.dunes.gui.viewer.MenuHelper;
import ch.dunes.gui.viewer.VetoableEditionException;
import ch.dunes.gui.viewer.ViewerControllerContext;
import ch.dunes.gui.viewer.ViewerView;
import ch.dunes.gui.viewer.chooser.ViewerViewChooser;
import ch.dunes.gui.viewer.chooser.ViewerViewChooserAdaptor;
import ch.dunes.login.ldap.LdapGroup;
import ch.dunes.model.IVSOFactory;
import ch.dunes.model.StringRepresentation;
import ch.dunes.model.ar.AccessRightsHelper;
import ch.dunes.model.authorization.AuthorizationElement;
import ch.dunes.model.authorization.AuthorizationElementHelper;
import ch.dunes.model.authorization.AuthorizationReference;
import ch.dunes.model.client.IVSOFactoryClient;
import ch.dunes.model.client.VSOFactoryClient;
import ch.dunes.model.dunes.PolicyItemObject;
import ch.dunes.model.sdk.FinderResult;
import ch.dunes.model.sdk.ModuleInfo;
import ch.dunes.model.sdk.SDKTypeDescription;
import ch.dunes.model.sdk.SDKTypeRelation;
import ch.dunes.util.DunesServerException;
import ch.dunes.util.Localizator;
import ch.dunes.vso.app.DialogHelper;
import ch.dunes.vso.app.views.AuthorizationChooserViewerView;
import ch.dunes.vso.app.views.VSOViewerHelper;
import ch.dunes.vso.chooser.GenericChooser;
import ch.dunes.vso.list.AuthorizationElementListPanel;
import ch.dunes.vso.list.AuthorizationReferenceListPanel;
import ch.dunes.vso.list.GenericListPanel;
import ch.dunes.vso.list.LdapGroupListPanel;
import ch.dunes.vso.list.ListPanelEvent;
import ch.dunes.vso.list.ListPanelListener;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.rmi.RemoteException;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.FocusManager;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTabbedPane;
import javax.swing.JToolBar;

import org.apache.commons.lang.StringUtils;

/**
 * Controller class for a <code>ViewerPane</code>.
 */
public class Controller_AuthorizationElement extends AccessRightsOwnerController
		implements ListPanelListener {
	private static Icon groupIcon = UIUtils.getIconImage(
			AuthorizationElementListPanel.class,
			"/ch/dunes/gui/graphics/buttons/changeGroup_16x16.png");
	/**
	 * Tabs sit at fixed indices (0 general, 1 reference, 2 access rights), which selectViewer and
	 * getSelectionContext both rely on.
	 */
	private JTabbedPane tabInspector;
	private VCOTextComponent tfName;
	private VCOTextComponent taDescription;
	/**
	 * Link button whose text is the common name of the element's LDAP group; clicking it runs
	 * action_changeGroup.
	 */
	private JButton lGroup;
	private AuthorizationReferenceListPanel referenceView;
	private JPopupMenu popupMenu;
	private JToolBar toolBar;
	private JComponent[] menuItems;
	/**
	 * Mirrors the last flag passed to setEditable; validateActions enables the reference and group
	 * actions only while it is true.
	 */
	private boolean inEditView;
	/**
	 * Enabled whenever the element may be edited, even outside edit mode, as set in
	 * validateActions.
	 */
	protected Action action_deleteThis = new AbstractAction(
			getResourceString("DELETE_MENU"), UIUtils.getIconImage(this,
					"/ch/dunes/gui/graphics/buttons/delete.png")) {
		private static final long serialVersionUID = 1L;

		public void actionPerformed(ActionEvent e) {
			deleteThis();
		}
	};

	private Action action_addReference = new AbstractAction(
			getResourceString("INSERT_AUTHORIZATION_REFERENCE"),
			UIUtils.getIconImage(this,
					"/ch/dunes/gui/graphics/buttons/addReference_16x16.png")) {
		private static final long serialVersionUID = 1L;

		public void actionPerformed(ActionEvent e) {
			addReference();
		}
	};

	private Action action_removeReference = new AbstractAction(
			getResourceString("REMOVE_AUTHORIZATION_REFERENCE"),
			UIUtils.getIconImage(this, "/ch/dunes/gui/graphics/buttons/delete.png")) {
		private static final long serialVersionUID = 1L;

		public void actionPerformed(ActionEvent e) {
			removeSelectedReference();
		}
	};
	/**
	 * Created without a name so only its icon is used; the link button's text is set separately to
	 * the group's common name.
	 */
	private Action action_changeGroup = new AbstractAction(null,
			UIUtils.getIconImage(this,
					"/ch/dunes/gui/graphics/buttons/changeGroup_16x16.png")) {
		
		private static final long serialVersionUID = 1L;

		public void actionPerformed(ActionEvent e) {
			changeGroup();
		}
	};

	public Controller_AuthorizationElement(Localizator local,
			ActionMap aActionMap) {
		super(local, aActionMap);

	}

	/**
	 * setTabComponentAt uses the index of the tab just added, so changing the order of the add
	 * calls means changing these indices and the name-to-index mappings in selectViewer and
	 * getSelectionContext.
	 */
	public void initialize() {
		tabInspector = UIUtils.getTabbedPane();
		tabInspector.setBackground(VCONimbusStyle.MAIN_TAB_PANEL_BACKGROUND);
		tabInspector.setOpaque(false);
		tabInspector.setBorder(null);

		tabInspector.add(getResourceString("GENERAL_TAB"),
				createGeneralPanel());
		tabInspector.setTabComponentAt(0,
				UIUtils.createInspectorTabTitle(getResourceString("GENERAL_TAB")));
		tabInspector.add(getResourceString("REFERENCE_TAB"),
				createReferenceView());
		tabInspector.setTabComponentAt(1,
				UIUtils.createInspectorTabTitle(getResourceString("REFERENCE_TAB")));
		tabInspector.add(getResourceString("ACCESS_RIGHTS_TAB"), getAccessRightsEditor());
		tabInspector.setTabComponentAt(2,
				UIUtils.createInspectorTabTitle(getResourceString("ACCESS_RIGHTS_TAB")));
	}

	/**
	 * Wraps the reference list in a tab panel, with the add and remove reference toolbar as its
	 * accessory and this controller as its listener.
	 */
	private JPanel createReferenceView() {
		JPanel pnl = UIUtils.createInspectorTabPanel();
		referenceView = new AuthorizationReferenceListPanel();
		referenceView.setAccesoryComponent(getReferenceAccessoryComponent());
		referenceView.addListPanelListener(this);
		referenceView.setInfoPanelVisible(false);
		pnl.add(referenceView);
		return pnl;
	}

	private JPanel createGeneralPanel() {
		JPanel generalPanel = UIUtils.createInspectorTabPanel();
		tfName = UIUtils.createTextComponent();
		// Hooks the wrapped text component of the name field into the superclass validation;
		// doValidateEdition reports a blank name.
		triggerValidationFor(tfName.getWrappedComponent());
		lGroup = UIUtils.createLinkButton("", null,
				"/ch/dunes/gui/graphics/buttons/changeGroup_16x16.png", action_changeGroup);
		taDescription = UIUtils.createTextAreaComponent();
		// Labels and components are parallel arrays: label i is shown next to component i.
		String[] names = new String[] { getResourceString("NAME_FIELD"),
				getResourceString("GROUP_FIELD"),
				getResourceString("DESCRIPTION") };
		JComponent[] components = new JComponent[] { tfName, lGroup,
				taDescription };
		VCOPropertyView propView = new VCOPropertyView();
		propView.setProperties(names, components);
		SingleFramePanelContainerBuilder builder = new SingleFramePanelContainerBuilder();
		builder.setContent(propView);
		generalPanel.add(builder.getComponent(), BorderLayout.CENTER);
		return generalPanel;
	}

	/**
	 * The data object must be an AuthorizationElement, otherwise the cast throws
	 * ClassCastException.
	 */
	public AuthorizationElement getAuthorizationElement() {
		return (AuthorizationElement) getDataObject();
	}

	public JComponent getEditorComponent() {
		return tabInspector;
	}

	public javax.swing.JComponent getInspector() {
		JComponent result = null;
		if (!isEditionAllowed()) {
			result = tabInspector;
		} else {
			result = tabInspector;
		}
		return result;
	}

	/**
	 * Never vetoes; it only switches the fields and actions into edit mode.
	 */
	public void startEdition() throws VetoableEditionException {
		setEditable(true);
	}

	public boolean validateContent() {
		return true;
	}

	/**
	 * Steps run in order: element update, reference synchronization, then access rights. An
	 * exception in any step skips the later ones and goes to the pane's error handler, so a failed
	 * element update leaves references and rights unsaved.
	 */
	public void doSave() {
		AuthorizationElement element = getAuthorizationElement();
		try {
			((IVSOFactory) element.getFactory())
					.updateAuthorizationElement(element);
			synchronizeReferences();
			saveAccessRights();
		}
		catch (Exception e) {
			getViewerPane().errorHandler(e);
		}

	}

	/**
	 * Both the element's access rights and permission for the server method
	 * updateAuthorizationElement are required.
	 */
	public boolean isEditionAllowed() {
		AuthorizationElement authElement = getAuthorizationElement();
		if (!AccessRightsHelper.canEdit(authElement)) {
			return false;
		}
		return checkIfMethodAllowed("updateAuthorizationElement");
	}

	/**
	 * Invalidates the element and reverts the access-rights editor; the reference list view is not
	 * changed by this method.
	 */
	public void cancelEdition() {
		AuthorizationElement element = getAuthorizationElement();
		element.invalidate();
		revertAccessRights();
	}

	/**
	 * With a null element the fields keep their previous content. The factory is set on the
	 * reference view before its elements, and an element without LDAP group shows an empty group
	 * label.
	 */
	public void updateFields() {
		AuthorizationElement element = getAuthorizationElement();
		if (element != null) {
			tfName.setText(element.getName());
			if (element.getLdapElement() != null) {
				lGroup.setText(element.getLdapElement().getCommonName());
			}
			else {
				lGroup.setText("");
			}
			taDescription.setText(element.getDescription());
			referenceView.setFactory((IVSOFactoryClient) element.getFactory());
			referenceView.setElements(element.getAuthorizationReferences());
		}
	}

	/**
	 * Returns null on success, or the key NAME_ALREADY_EXISTS after blinking the name field; in
	 * that case neither name nor description is copied into the element. It works on the
	 * controller's own element rather than on the argument.
	 */
	public String updateObject(Object modelObject) {
		AuthorizationElement element = getAuthorizationElement();
		String newName = tfName.getText();
		try {
			if (AuthorizationElementHelper.nameAlreadyExists(newName,
					(IVSOFactory) element.getFactory(), element)) {
				ComponentBlinker.doBlinking(tfName,
						getResourceString("NAME_ALREADY_EXISTS"));
				return "NAME_ALREADY_EXISTS";
			}
		}
		catch (Exception e) {
			getViewerPane().errorHandler(e);
		}
		// Only name and description are copied here; the LDAP group is already set on the element
		// by changeGroup.
		element.setName(tfName.getText());
		element.setDescription(taDescription.getText());
		return null;
	}

	public JComponent getInitialFocusOwner() {
		return tfName;
	}

	/**
	 * inEditView must be set before validateActions runs, because that method reads it to enable
	 * the reference and group actions.
	 */
	public void setEditable(boolean flag) {
		super.setEditable(flag);
		inEditView = flag;
		UIUtils.setComponentState(tfName,flag);
		UIUtils.setComponentState(taDescription,flag);
		validateActions();
	}

	/**
	 * The confirmation result -1 cancels; any other value deletes on the server, tells the server
	 * object, removes the selection from the viewer and notifies list panels, in that order, and a
	 * failure stops the remaining steps.
	 */
	private void deleteThis() {
		AuthorizationElement element = getAuthorizationElement();
		Frame f = UIUtils.getParentFrame(tabInspector);
		int ret = DialogHelper.confirmeDelete(f,
				getResourceString("AUTHORIZATION_ELEMENT"));
		if (ret != -1) {
			VSOFactoryClient factory = (VSOFactoryClient) element.getFactory();
			try {
				factory.deleteAuthorizationElement(element);
				factory.getServerObject().objectDeleted(element);
				getViewerPane().deleteCurrentSelection();
				GenericListPanel.notifyObjectDeleted(element);
			}
			catch (Exception e) {
				getViewerPane().errorHandler(e);
			}

		}

	}

	private void exportAuthorizationElement(String string, String file) {
	}

	/**
	 * Example: with edit rights but inEditView false, only delete and edit are enabled; without
	 * edit rights every action listed here is disabled.
	 */
	public void validateActions() {
		boolean canEdit = AccessRightsHelper
				.canEdit(getAuthorizationElement());
		action_deleteThis.setEnabled(canEdit);
		action_addReference.setEnabled(canEdit && inEditView);
		action_removeReference.setEnabled(canEdit && inEditView);
		action_changeGroup.setEnabled(canEdit && inEditView);
		if (getEditAction() != null) {
			getEditAction().setEnabled(canEdit);
		}
		
	}

	public void navigateElement(Object element) {
		VSOViewerHelper.setSelectedObject(getViewerPane(), element);
	}

	public Object resetPolicyItem(PolicyGenericEditionPanel editionPanel,
			PolicyItemObject pi) {
		return null;
	}

	private JComponent getReferenceAccessoryComponent() {
		JToolBar toolbar = UIUtils.createToolBar();
		toolbar.add(UIUtils.createToolBarButton(action_addReference));
		toolbar.add(UIUtils.createToolBarButton(action_removeReference));
		return toolbar;
	}

	/**
	 * Maps "general", "reference" and "permission" to tabs 0, 1 and 2; any other name leaves the
	 * selection unchanged. A null name throws NullPointerException at equals.
	 */
	public void selectViewer(String name) {
		int result = 0;
		if (name.equals("reference")) {
			tabInspector.setSelectedIndex(1);
		}
		else if (name.equals("general")) {
			tabInspector.setSelectedIndex(0);
		} else if (name.equals("permission")) {
			tabInspector.setSelectedIndex(2);
		}
	}

	/**
	 * Only the tab named by the context is selected; toSelect is not used.
	 */
	public void selectSubElement(String context, Object toSelect) {
		selectViewer(context);
	}

	/**
	 * Inverse of selectViewer: index 1 gives "reference", 2 gives "permission", and 0 or any other
	 * index, including -1 with no selection, gives "general". The value is stored under key "tab",
	 * which setSelectedContext reads back.
	 */
	public ViewerControllerContext getSelectionContext() {
		int index = tabInspector.getSelectedIndex();
		String tabName = "general";
		switch (index) {
			case 0 :
				tabName = "general";
				break;
			case 1 :
				tabName = "reference";
				break;
			case 2 :
				tabName = "permission";
			default :
				break;
		}
		ViewerControllerContext context = new ViewerControllerContext("tab",
				tabName);
		return context;
	}

	/**
	 * A context without a "tab" value leaves the current tab selected.
	 */
	public void setSelectedContext(ViewerControllerContext context) {
		String tabName = context.getStringValue("tab");
		if (tabName != null) {
			selectViewer(tabName);
		}
	}

	/**
	 * Built once and cached; if no edit action exists on the first call, the toolbar stays empty
	 * for later calls.
	 */
	public JToolBar getToolBar() {
		if (toolBar == null) {
			toolBar = UIUtils.createToolBar();
			if (getEditAction() != null) {
				toolBar.add(createToolBarButton(getEditAction()));
			}

		}
		return toolBar;
	}

	/**
	 * Built once and cached: delete, a separator, then the edit action.
	 */
	public JPopupMenu getPopupMenu() {
		if (popupMenu == null) {
			popupMenu = UIUtils.getContextualMenu();
			popupMenu.add(UIUtils.getMenuItem(action_deleteThis, null));
			popupMenu.add(UIUtils.getMenuSeparator());
			popupMenu.add(UIUtils.getMenuItem(getEditAction(), null));
		}
		return popupMenu;
	}

	/**
	 * Created once, with the same order as the popup menu.
	 */
	public JComponent[] getSelectionMenuItems() {

		if (menuItems == null) {
			menuItems = MenuHelper.createMenuItems(new Object[] {
					action_deleteThis, "sep", getEditAction() });
		}
		return menuItems;
	}

	/**
	 * Opens a chooser that accepts only four kinds of node and dispatches the chosen object to the
	 * matching addReference overload. A relation node adds a reference on its parent with the
	 * relation name; a cancelled chooser or any other result adds nothing.
	 */
	protected void addReference() {
		Window win = FocusManager.getCurrentManager().getFocusedWindow();
		IVSOFactoryClient factory = (VSOFactoryClient) getAuthorizationElement()
				.getFactory();
		try {
			ViewerView view = AuthorizationChooserViewerView
					.createChooserView(factory.getServerObject());
			ViewerViewChooserAdaptor adaptor = new ViewerViewChooserAdaptor() {
				public boolean isSelectable(ViewerViewChooser chooser,
						Object object) {
					if (object instanceof FinderResult) {
						return true;
					}
					if (object instanceof AuthorizationChooserViewerView.SDKTypeRelationWithParent) {
						return true;
					}
					if (object instanceof SDKTypeDescription) {
						return true;
					}
					if (object instanceof ModuleInfo) {
						return true;
					}
					return false;
				}
			};

			Object result = ViewerViewChooser.showChooser(win, view, adaptor,
					null);
			if (result instanceof FinderResult) {
				FinderResult fr = (FinderResult) result;
				String relationName = null;
				addReference(fr, relationName);
			}
			else if (result instanceof AuthorizationChooserViewerView.SDKTypeRelationWithParent) {
				AuthorizationChooserViewerView.SDKTypeRelationWithParent element = (AuthorizationChooserViewerView.SDKTypeRelationWithParent) result;
				String relationName = element.getRelationName();
				addReference(element.getParent(), relationName);
			}
			else if (result instanceof SDKTypeDescription) {
				addReference((SDKTypeDescription) result);
			}
			else if (result instanceof ModuleInfo) {
				addReference((ModuleInfo) result);
			}
		}
		catch (Exception e) {
			getViewerPane().errorHandler(e);
		}

	}

	/**
	 * Builds an unsaved reference with id "new" whose object type and string form come from the
	 * finder result. With a relation name, the return type is that relation's type; if no relation
	 * matches, the return type stays null. Without one, the return type is the result's own type.
	 */
	protected void addReference(FinderResult fr, String relationName) {
		try {
			AuthorizationReference reference = new AuthorizationReference("new");
			reference.setAuthorizationElement(getAuthorizationElement());
			StringRepresentation rep = new StringRepresentation(fr);
			reference.setObjType(rep.getType());
			reference.setObjStringRep(rep.getStringValue());
			if (relationName != null) {
				String retType = null;
				IVSOFactoryClient factory = (VSOFactoryClient) getAuthorizationElement()
						.getFactory();
				SDKTypeDescription sdkTypeDesc = factory
						.getSDKTypeDescription(fr.getType());
				SDKTypeRelation[] relations = sdkTypeDesc.getTypeRelation();
				for (SDKTypeRelation relation : relations) {
					if (relationName.equals(relation.getRelationName())) {
						retType = relation.getType();
						// array types are prefixed with "["
						if (retType.startsWith("[")) {
							retType = retType.substring(1);
						}
						break;
					}
				}

				reference.setReturnType(retType);
				reference.setRelationName(relationName);

			}
			else {
				reference.setReturnType(fr.getType());
			}
			// Only the list view gets the reference here; it reaches the server when doSave calls
			// synchronizeReferences.
			referenceView.addElement(reference);
		}
		catch (Exception e) {
			getViewerPane().errorHandler(e);
		}
	}

	/**
	 * Type-level reference: object type and return type are both the described type, with an empty
	 * string form.
	 */
	protected void addReference(SDKTypeDescription typeDescription) {
		try {
			AuthorizationReference reference = new AuthorizationReference("new");
			reference.setAuthorizationElement(getAuthorizationElement());
			reference.setObjType(typeDescription.getType());
			reference.setReturnType(typeDescription.getType());
			reference.setObjStringRep("");
			referenceView.addElement(reference);
		}
		catch (Exception e) {
			getViewerPane().errorHandler(e);
		}
	}

	/**
	 * Module-level reference: both types are the module name followed by a colon, so module "M"
	 * gives "M:".
	 */
	protected void addReference(ModuleInfo moduleInfo) {
		try {
			AuthorizationReference reference = new AuthorizationReference("new");
			reference.setAuthorizationElement(getAuthorizationElement());
			reference.setObjType(moduleInfo.getModuleName() + ":");
			reference.setReturnType(moduleInfo.getModuleName() + ":");
			reference.setObjStringRep("");
			referenceView.addElement(reference);
		}
		catch (Exception e) {
			getViewerPane().errorHandler(e);
		}
	}

	/**
	 * Removes the selected references from the view only; stored ones are deleted on the server by
	 * synchronizeReferences during save.
	 */
	protected void removeSelectedReference() {
		Collection selection = referenceView.getSelectedElements();
		Iterator iter = selection.iterator();
		while (iter.hasNext()) {
			AuthorizationReference element = (AuthorizationReference) iter
					.next();
			referenceView.removeElement(element);
		}
	}

	/**
	 * Deletions run before insertions, so the deletion pass only sees references stored before
	 * this save.
	 */
	private void synchronizeReferences() throws RemoteException,DunesServerException {
		IVSOFactoryClient factory = (VSOFactoryClient) getAuthorizationElement()
		.getFactory();
		Iterator<AuthorizationReference> iterAlready = getAuthorizationElement()
				.getAuthorizationReferences().iterator();

		// delete stored references that are no longer listed
		while (iterAlready.hasNext()) {
			boolean needDeletion = true;
			AuthorizationReference refAlready = iterAlready.next();
			Iterator iter = referenceView.getElements().iterator();

			while (iter.hasNext()) {
				AuthorizationReference ref = (AuthorizationReference) iter
						.next();
				// Matching is by id alone, so every stored reference needs a non-null id.
				if (refAlready.getId().equals(ref.getId())) {
					needDeletion = false;
					break;
				}
			}
			if (needDeletion) {
				factory.deleteAuthorizationReference(refAlready);
				// Removal goes through the iterator so the element's collection can shrink while
				// it is being traversed.
				iterAlready.remove();
			}
		}
		// insert references added in the view
		Iterator iter = referenceView.getElements().iterator();
		while (iter.hasNext()) {
			AuthorizationReference ref = (AuthorizationReference) iter.next();
			// Only references still carrying the placeholder id "new" are inserted; the object the
			// factory returns is what gets added to the element.
			if ("new".equals(ref.getId())) {
				AuthorizationReference newRef = factory.insertAuthorizationReference(ref);
				getAuthorizationElement().getAuthorizationReferences().add(newRef);
			}
		}
	}

	/**
	 * Selection events from the reference list need no handling here, since validateActions does
	 * not depend on the selection.
	 */
	public void listPanelDidSelect(ListPanelEvent e) {
	}

	public void listPanelSelectionChanged(ListPanelEvent e) {
	}

	/**
	 * A null or empty chooser result leaves the group unchanged; otherwise the first chosen group
	 * is set on the in-memory element and shown on the link button, and reaches the server on
	 * save.
	 */
	protected void changeGroup() {
		Window win = FocusManager.getCurrentManager().getFocusedWindow();
		LdapGroupListPanel list = new LdapGroupListPanel();
		list.setVSOFactory((IVSOFactoryClient) getAuthorizationElement()
				.getFactory());
		GenericChooser chooser = new GenericChooser(list, false,
				getResourceString("CHOOSE_LDAP_ELEMENT"));
		Collection result = chooser.show(win);
		LdapGroup group = null;
		if (result != null && result.size() > 0) {
			group = (LdapGroup) result.iterator().next();
		}
		if (group != null) {
			getAuthorizationElement().setLdapElement(group);
			lGroup.setText(group.getCommonName());
		}
	}

	/**
	 * isBlank treats null, empty and whitespace-only text as blank, so a name of "  " adds the
	 * message.
	 */
	protected void doValidateEdition(List<ProblemMessage> messages) {
		if (StringUtils.isBlank(tfName.getText())) {
			messages.add(new ProblemMessage(getResourceString("AUTHORIZATION_NAME_IS_EMPTY")));
		}
	}

}
