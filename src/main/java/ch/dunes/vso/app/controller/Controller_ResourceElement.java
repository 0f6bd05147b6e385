/*
 * Drives the inspector for one resource element: a four-tab pane (general properties, content
 * viewer, event log, access rights) that updateFields fills from the element and updateObject
 * reads back before doSave persists through the element's factory. Actions held in fields back the
 * toolbar, popup menu and selection menu; they delete, export to a file, replace content from a
 * file, move to another category, show version history, synchronize and search references.
 * validateActions enables those actions from the current user's access rights and the element's
 * allowed operations. The viewer tab is filled only when it is the selected tab, through
 * updateFields or stateChanged.
 */
package ch.dunes.vso.app.controller;

import ch.dunes.gui.DunesDialog2;
import ch.dunes.gui.ProblemMessage;
import ch.dunes.gui.SingleFramePanelContainerBuilder;
import ch.dunes.gui.UIUtils;
import ch.dunes.gui.VCOPropertyView;
import ch.dunes.gui.VCOTextComponent;
import ch.dunes.gui.application.Application;
import ch.dunes.gui.application.ApplicationFrame;
import ch.dunes.gui.graphics.VCONimbusStyle;
import ch.dunes.gui.inspector.ObjectInspectorPanel;
import ch.dunes.gui.policy.editor.PolicyGenericEditionPanel;
import ch.dunes.gui.version.VersionField;
import ch.dunes.gui.viewer.MenuHelper;
import ch.dunes.gui.viewer.ViewerControllerContext;
import ch.dunes.gui.viewer.ViewerSelection;
import ch.dunes.gui.viewer.ViewerView;
import ch.dunes.gui.viewer.chooser.ViewerViewChooser;
import ch.dunes.gui.viewer.chooser.ViewerViewChooserAdaptor;
import ch.dunes.io.ByteArrayHelper;
import ch.dunes.io.FileHelper;
import ch.dunes.model.IModelObject;
import ch.dunes.model.IPackageable;
import ch.dunes.model.IVSOFactory;
import ch.dunes.model.OperationsUtilities;
import ch.dunes.model.ServerDunesObject;
import ch.dunes.model.ar.AccessRightsHelper;
import ch.dunes.model.ar.ClientObjectAccessRights;
import ch.dunes.model.client.IVSOFactoryClient;
import ch.dunes.model.client.VSOFactoryClient;
import ch.dunes.model.dunes.LogEvent;
import ch.dunes.model.dunes.PolicyItemObject;
import ch.dunes.model.dunes.VersionHistory;
import ch.dunes.model.dunes.VersionableHelper;
import ch.dunes.model.resource.ResourceElement;
import ch.dunes.model.resource.ResourceElementCategory;
import ch.dunes.util.DunesServerException;
import ch.dunes.util.Localizator;
import ch.dunes.util.URI;
import ch.dunes.vso.app.DialogHelper;
import ch.dunes.vso.app.inspector.VSOInspectorFactory;
import ch.dunes.vso.app.ops.OperationsPanel;
import ch.dunes.vso.app.synch.SynchronizerHelper;
import ch.dunes.vso.app.util.ResourceElementInspector;
import ch.dunes.vso.app.views.ResourcesViewerView;
import ch.dunes.vso.app.views.VSOViewerHelper;
import ch.dunes.vso.list.GenericListPanel;
import ch.dunes.vso.list.ListPanelEvent;
import ch.dunes.vso.list.ListPanelListener;
import ch.dunes.vso.list.VersionHistoryListPanel;
import ch.dunes.vso.log.LogListPanel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.rmi.RemoteException;
import java.util.Collection;
import java.util.List;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.FocusManager;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTabbedPane;
import javax.swing.JToolBar;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.apache.commons.lang.StringUtils;

/**
 * An implementation of {@link ch.dunes.gui.viewer.ViewerController} for resource
 * element.
 */
public class Controller_ResourceElement extends AccessRightsOwnerController implements
		ChangeListener, ListPanelListener {

	/**
	 * Tab order is fixed by initialize: 0 general, 1 viewer, 2 events, 3 access rights;
	 * setSriptingTabEnabled, validateActions, selectViewer and getSelectionContext address tabs by
	 * these indices.
	 */
	private JTabbedPane tabInspector;

	private VCOTextComponent tfName;

	private VCOTextComponent taDescription;

	private VersionField vfVersion;

	private JButton viewVersionHistoryButton;

	private JLabel lMimeType;

	private JPopupMenu popupMenu;

	private JToolBar toolBar;

	private OperationsPanel operationsPanel;

	/**
	 * Built on the first call to getSelectionMenuItems and reused afterwards.
	 */
	private JComponent[] menuItems;

	/**
	 * Sits at tab index 1 and receives the element only while that tab is selected.
	 */
	private ResourceElementInspector resourceInpector;

	/**
	 * Reloaded for the element on each updateFields call; selecting a row is handled by
	 * listPanelDidSelect.
	 */
	private LogListPanel logsView;

	/**
	 * Constructor
	 * @param local the localizator
	 * @param actionMap the action map
	 */
	public Controller_ResourceElement(Localizator local, ActionMap actionMap) {
		super(local, actionMap);
	}

	/**
	 * Initialize my fields.
	 * 
	 */
	public void initialize() {

		// Must run before updateFields, setEditable or any action, because every widget those
		// methods touch is created here.
		tabInspector = UIUtils.getTabbedPane();
		tabInspector.setBackground(VCONimbusStyle.MAIN_TAB_PANEL_BACKGROUND);
		tabInspector.setOpaque(false);
		tabInspector.setBorder(null);
		
		// The listener is added to the model, not the pane, which is why stateChanged compares the
		// event source with getModel().
		tabInspector.getModel().addChangeListener(this);

		// Each setTabComponentAt index must match the order of the add calls, so inserting a tab
		// means shifting the later indices here and in every method that selects tabs by number.
		tabInspector.add(getResourceString("GENERAL_TAB"), createGeneralPanel());
		tabInspector.setTabComponentAt(0, UIUtils.createInspectorTabTitle(getResourceString("GENERAL_TAB")));
		
		resourceInpector = new ResourceElementInspector();
		tabInspector.add(getResourceString("VIEWER"), resourceInpector);
		tabInspector.setTabComponentAt(1, UIUtils.createInspectorTabTitle(getResourceString("VIEWER")));
		
		tabInspector.add(getResourceString("EVENTS_TAB"), createEventsView());
		tabInspector.setTabComponentAt(2, UIUtils.createInspectorTabTitle(getResourceString("EVENTS_TAB")));
		
		// The access-rights editor comes from the superclass, which also supplies saveAccessRights
		// and revertAccessRights used on save and cancel.
		tabInspector.add(getResourceString("ACCESS_RIGHTS_TAB"), getAccessRightsEditor());
		tabInspector.setTabComponentAt(3, UIUtils.createInspectorTabTitle(getResourceString("ACCESS_RIGHTS_TAB")));
	}

	private JPanel createEventsView() {

		JPanel pnl = UIUtils.createInspectorTabPanel();
		logsView = new LogListPanel();
		logsView.setInfoPanelVisible(false);
		// Registering this controller routes row selections in the event log to
		// listPanelDidSelect.
		logsView.addListPanelListener(this);
		pnl.add(logsView);
		return pnl;
	}

	private JPanel createGeneralPanel() {

		JPanel generalPanel = UIUtils.createInspectorTabPanel();
		tfName = UIUtils.createTextComponent();
		// The name field takes part in validation; doValidateEdition reports a blank name.
		triggerValidationFor(tfName.getWrappedComponent());
		lMimeType = UIUtils.createLabel();
		// action_showVersionHistory is a field initializer, so it already exists when initialize
		// runs after construction.
		vfVersion = new VersionField(action_showVersionHistory);
		// Display-only: filled from the element's allowed operations, never edited here.
		operationsPanel = new OperationsPanel(0);
		operationsPanel.setEditable(false);
		operationsPanel.setShowHeader(false);
		taDescription = UIUtils.createTextAreaComponent();

		// components and names are parallel arrays; the label at each position describes the
		// widget at the same position.
		JComponent[] components = new JComponent[] { tfName, lMimeType, vfVersion,
				operationsPanel, taDescription };
		String[] names = new String[] { getResourceString("NAME_FIELD"),
				getResourceString("MIME_TYPE"), getResourceString("VERSION_FIELD"),
				getResourceString("ALLOWED_OPERATIONS_FIELD"), getResourceString("DESCRIPTION") };

		VCOPropertyView properties = new VCOPropertyView();
		properties.setProperties(names, components);

		SingleFramePanelContainerBuilder builder = new SingleFramePanelContainerBuilder();
		builder.setContent(properties);

		generalPanel.add(builder.getComponent(), BorderLayout.CENTER);

		return generalPanel;
	}

	private void setSriptingTabEnabled(boolean flag) {

		// Index 1 is the viewer tab; if it is disabled while selected, selection falls back to the
		// general tab.
		int scriptingIndex = 1;
		tabInspector.setEnabledAt(scriptingIndex, flag);
		if (!flag && tabInspector.getSelectedIndex() == scriptingIndex) {
			tabInspector.setSelectedIndex(0);
		}
	}

	/**
	 * Returns the resource element that I'm editing.
	 * @return the resource element that I'm editing
	 */
	public ResourceElement getResourceElement() {

		// The data object must be a ResourceElement, otherwise this cast throws.
		return (ResourceElement) getDataObject();
	}

	/**
	 * Defines this method from {@link DunesController}.
	 * <br>Returns the tabbed inspector.
	 * @return the tabbed inspector
	 */
	public JComponent getEditorComponent() {

		return tabInspector;
	}

	/**
	 * Returns the same tab pane whether or not edition is allowed.
	 */
	public JComponent getInspector() {

		JComponent result = null;
		if (!isEditionAllowed()) {
			result = tabInspector;
		} else {
			result = tabInspector;
		}
		return result;

	}

	/**
	 * Looks up a shared inspector panel by the runtime class of the data object; returns null when
	 * there is no data object.
	 */
	private ObjectInspectorPanel getSimpleInspector() {

		Object obj = getDataObject();
		if (obj != null) {
			ObjectInspectorPanel panel = VSOInspectorFactory.getSharedFactory()
					.getObjectInspectorPanelForClass(obj.getClass());

			return panel;
		}
		return null;
	}

	private void refreshSimpleInspector() {

		ObjectInspectorPanel inspector = getSimpleInspector();
		if (inspector != null) {
			Object obj = getDataObject();
			inspector.setValue(obj);
		}
	}

	public void startEdition() {

		setEditable(true);
	}

	public boolean validateContent() {

		return true;
	}

	public void doSave() {

		// Save order: the version with the history from the version field first, then the element
		// fields, then access rights; a failure in the version step is only printed and the
		// remaining steps still run.
		ResourceElement element = getResourceElement();
		try {
			try {
				IVSOFactory factory = (IVSOFactory) element.getFactory();
				VersionableHelper.saveVersionableElement(element, (IVSOFactoryClient) factory,
						vfVersion.getVersionHistory());
			} catch (Exception e) {
				e.printStackTrace();
			}
			((IVSOFactory) element.getFactory()).updateResourceElementOnly(element);
			saveAccessRights();
		} catch (Exception e) {
			// Failures of the element update or of saving access rights are reported to the viewer
			// pane.
			getViewerPane().errorHandler(e);
		}
	}

	public boolean isEditionAllowed() {

		// Edition needs all three of: edit right, an editable element per its allowed operations,
		// and permission for the server method updateResourceElementOnly, checked in that order.
		return isEditionAllowed(AccessRightsHelper.getAccessRightsOver(getResourceElement()));
	}

	private boolean isEditionAllowed(ClientObjectAccessRights accessRights) {

		ResourceElement resourceElement = getResourceElement();
		if (!accessRights.canEdit()) {
			return false;
		}
		if (!OperationsUtilities.isEditable(resourceElement)) {
			return false;
		}
		return checkIfMethodAllowed("updateResourceElementOnly");

	}

	public void cancelEdition() {

		ResourceElement element = getResourceElement();
		// Invalidating the element and reverting access rights undoes the state changed during the
		// edit before the next refresh.
		element.invalidate();
		revertAccessRights();
	}

	public void updateFields() {

		ResourceElement element = getResourceElement();
		// With no element the widgets keep their previous contents.
		if (element != null) {
			tfName.setText(element.getName());
			lMimeType.setText(element.getMimeType());
			taDescription.setText(element.getDescription());
			vfVersion.setFactory((VSOFactoryClient) element.getFactory());
			vfVersion.setVersionHistory(element.getVersionHistory());
			// The second argument tells the field whether the element has local changes not yet
			// matched to a stored version.
			vfVersion.setVersion(element.getVersion(), VersionableHelper.isLocallyModified(element));
			vfVersion.setElement(element);

			// Loading the viewer only when it is visible avoids fetching content needlessly;
			// stateChanged covers a later switch to that tab.
			if (tabInspector.getSelectedComponent() == resourceInpector) {
				resourceInpector.setResourceElement(element);
			}
			operationsPanel.setAllowedOperations(element.getAllowedOperations());

			logsView.loadForOwner(element);
		}
	}

	public String updateObject(Object modelObject) {

		// The parameter is not used; values go into the controller's own element, and only name,
		// description and version are written, never mime type or content. Returns null.
		ResourceElement element = getResourceElement();
		element.setName(tfName.getText());
		element.setDescription(taDescription.getText());
		element.setVersion(vfVersion.getVersion());

		return null;
	}

	/**
	 * Defines this method from {@link DunesController}.
	 * <br>Returns the name field.
	 * @return the name field
	 */
	public JComponent getInitialFocusOwner() {

		return tfName;
	}

	/**
	 * Defines this method from {@link DunesController}.
	 * <br>Enables/disables components.
	 * @param flag <code>true</code> if I must be enabled, otherwise <code>false</code>
	 */
	public void setEditable(boolean flag) {

		// Only name, description and version become editable; the mime type label and operations
		// panel stay read-only.
		super.setEditable(flag);
		UIUtils.setComponentState(tfName, flag);
		UIUtils.setComponentState(taDescription, flag);
		vfVersion.setEnabled(flag);
	}

	private void deleteThis() {

		ResourceElement element = getResourceElement();

		Frame f = UIUtils.getParentFrame(tabInspector);
		// -1 means the user declined the deletion.
		int ret = DialogHelper.confirmeDelete(f, getResourceString("RESOURCE_ELEMENT"));
		if (ret != -1) {

			VSOFactoryClient factory = (VSOFactoryClient) element.getFactory();
			ResourceElementCategory cat = element.getResourceElementCategory();

			try {
				// The server deletion comes first; the category's local list, the viewer selection
				// and open list panels are updated only if it succeeds.
				factory.deleteResourceElement(element);
				cat.getResourceElements().remove(element);
				getViewerPane().deleteCurrentSelection();
				GenericListPanel.notifyObjectDeleted(element);
			} catch (Exception e) {
				getViewerPane().errorHandler(e);
			}
		}
	}

	private void exportElement() {

		// The suggested path is the stored directory string followed directly by the element name,
		// with no separator added; for example "/tmp/" and "logo.png" give "/tmp/logo.png", and
		// with no preference it is just the name.
		String filePath = Application.getDefaultApplication().getPreference(
				"RESOURCE_LAST_SAVE_LOCATION");
		String fileName = "";
		if (filePath != null) {
			fileName += filePath;
		}
		fileName += getResourceElement().getName();

		JFileChooser chooser = new JFileChooser(filePath);
		chooser.setSelectedFile(new File(fileName));

		JFrame parentFrame = (JFrame) UIUtils.getParentFrame(tabInspector);
		int returnVal = chooser.showSaveDialog(parentFrame);
		if (returnVal == JFileChooser.APPROVE_OPTION) {

			File f = chooser.getSelectedFile();
			// Writing over an existing file needs confirmation; -1 abandons the export.
			if (f.exists()) {
				int ret = DialogHelper.confirmeOverwrite(parentFrame);
				if (ret == -1) {
					return;
				}
			}
			String fName = f.getAbsolutePath();
			try {
				exportResourceElement(fName);
				// The directory is remembered only after the export succeeded, so a failed write
				// leaves the preference unchanged.
				String dir = FileHelper.getDirectory(fName);
				Application.getDefaultApplication().setPreference(
						"RESOURCE_LAST_SAVE_LOCATION", dir);
			} catch (IOException e) {
				getViewerPane().errorHandler(e);
			}
		}

	}

	private void exportResourceElement(String path) throws IOException {

		FileOutputStream out = new FileOutputStream(path);
		// The element writes its own content into the stream.
		getResourceElement().store(out);
		out.flush();
		out.close();
	}

	/**
	 * Validation of actions.
	 */
	public void validateActions() {

		// Access rights are fetched once and used both for the edition check and for the admin and
		// inspect checks below.
		ClientObjectAccessRights accessRights = AccessRightsHelper.getAccessRightsOver(getResourceElement());
		boolean isEditionAllowed = isEditionAllowed(accessRights);
		action_deleteThis.setEnabled(isEditionAllowed);
		action_moveElement.setEnabled(isEditionAllowed);
		action_synchronize.setEnabled(isEditionAllowed);
		action_updateElement.setEnabled(isEditionAllowed);

		// The access-rights editor needs the admin right rather than the edit right.
		action_editAccessRights.setEnabled(accessRights.canAdmin());
		// Tab 1, the viewer, is enabled only with the inspect right.
		UIUtils.setTabbedPaneEnable(tabInspector, 1, accessRights.canInspect());
	}

	public void navigateElement(Object element) {
		VSOViewerHelper.setSelectedObject(getViewerPane(), element);
	}

	public Object resetPolicyItem(PolicyGenericEditionPanel editionPanel, PolicyItemObject pi) {

		return null;
	}
	
	private void moveElement() {

		ResourceElement element = getResourceElement();
		// The focused window parents the chooser and the refusal dialog.
		Window win = FocusManager.getCurrentManager().getFocusedWindow();
		VSOFactoryClient factory = (VSOFactoryClient) element.getFactory();
		// Final so the chooser adaptor below can compare against it.
		final ResourceElementCategory oldParent = element.getResourceElementCategory();

		try {
			ServerDunesObject root = factory.getServerObject();
			ViewerView view = ResourcesViewerView.createChooserView(root);

			ViewerViewChooserAdaptor adaptor = new ViewerViewChooserAdaptor() {

				// Only categories other than the current parent, and over which the user has edit
				// rights, can be picked.
				public boolean isSelectable(ViewerViewChooser chooser, Object object) {
					if (object instanceof ResourceElementCategory) {
						ResourceElementCategory cat = (ResourceElementCategory) object;
						if (cat != oldParent) {
		                    return AccessRightsHelper.canEdit(cat);
						}
					}
					return false;
				}
			};

			ResourceElementCategory targetCategory = (ResourceElementCategory) ViewerViewChooser
					.showChooser(win, view, adaptor, oldParent);
			// A null result means the chooser was cancelled.
			if (targetCategory == null) {
				return;
			}

			// Order of steps: drop from the old parent's local list, set the new parent, update on
			// the server, then report both categories modified so the tree refreshes.
			if (canBeMoved(element, targetCategory)) {

				// remove the element from its old parent
				element.getResourceElementCategory().getResourceElements().remove(element);

				// set the new parent
				element.setResourceElementCategory(targetCategory);

				// update
				factory.updateResourceElementOnly(element);

				// Invalidating the target makes it reload its children, now including the moved
				// element.
				targetCategory.invalidate();
				getViewerPane().didModifyObject(oldParent);
				getViewerPane().didModifyObject(targetCategory);

				// re-select the element
				ViewerSelection selection = new ViewerSelection(null, null, element, null);
				// Reselecting keeps the moved element shown after both categories refreshed.
				getViewerPane().setSelection(selection);
			} else {
				DialogHelper.notAllowed(win,
						getResourceString("RESOURCE_ELEMENT_CANNOT_BE_MOVED"));
			}

		} catch (Exception e) {
			getViewerPane().errorHandler(e);
		}
	}

	/**
	 * Rejects a target whose element list already holds the element; otherwise the answer is
	 * whether the user can edit the target.
	 */
	private boolean canBeMoved(ResourceElement moving, ResourceElementCategory target) {
		if (target.getResourceElements().contains(moving)) {
			return false;
		}
		if (target == null) {
			VSOFactoryClient factory = (VSOFactoryClient) moving.getFactory();
			ServerDunesObject root = null;
			try {
				root = factory.getServerObject();
			} catch (Exception ex) {

			}
			if (root != null) {
                return AccessRightsHelper.canEdit(root);
			}
			return false;
		} else {
            return AccessRightsHelper.canEdit(target);
		}
	}

	public void showVersionHistory() {
		VersionHistoryListPanel versionHistoryListPanel = new VersionHistoryListPanel();

		// An element without history gets an empty one, so the list panel always receives a
		// collection and the element keeps that history afterwards.
		if (getResourceElement().getVersionHistory() == null) {
			getResourceElement().setVersionHistory(new VersionHistory(""));
		}

		versionHistoryListPanel.setElements(getResourceElement().getVersionHistory()
				.getVersionHistoryItems());
		// The dialog is parented to the frame that contains the inspector.
		versionHistoryListPanel.showMeInDialog((JFrame) UIUtils.getParentFrame(getInspector()));
	}

	public void selectViewer(String name) {

		int result = 0;
		// Names map to tabs as "general" 0, "attribute" 1, "permission" 2; any other name leaves
		// the selection unchanged. The name must not be null.
		if (name.equals("attribute")) {
			tabInspector.setSelectedIndex(1);
		} else if (name.equals("general")) {
			tabInspector.setSelectedIndex(0);
		} else if (name.equals("permission")) {
			tabInspector.setSelectedIndex(2);
		}
	}

	public void selectSubElement(String context, Object toSelect) {

		// The context string is used as a tab name; the object to select is not used.
		selectViewer(context);
	}

	public ViewerControllerContext getSelectionContext() {

		// Reverse of selectViewer: indices 0 to 2 give their names, and any other index, such as 3
		// or -1 with nothing selected, keeps the default "general".
		int index = tabInspector.getSelectedIndex();

		String tabName = "general";
		switch (index) {
		case 0:
			tabName = "general";
			break;
		case 1:
			tabName = "attribute";
			break;
		case 2:
			tabName = "permission";
			break;
		default:
			break;
		}

		ViewerControllerContext context = new ViewerControllerContext("tab",
				tabName);
		return context;
	}

	public void setSelectedContext(ViewerControllerContext context) {

		// Restores the tab saved by getSelectionContext under the key "tab"; a context without
		// that key changes nothing.
		String tabName = context.getStringValue("tab");
		if (tabName != null) {
			selectViewer(tabName);
		}
	}

	protected void updateElement() {

		JFrame frame = (JFrame) UIUtils.getParentFrame(tabInspector);

		String filePath = Application.getDefaultApplication().getPreference(
				"RESOURCE_LAST_SAVE_LOCATION");
		// The open dialog starts in the same remembered directory used by export.
		JFileChooser chooser = new JFileChooser(filePath);
		chooser.setMultiSelectionEnabled(true);
		int returnVal = chooser.showOpenDialog(frame);
		if (returnVal == JFileChooser.APPROVE_OPTION) {

			File f = chooser.getSelectedFile();
			String fName = f.getAbsolutePath();
			try {
				updateElementWithFile(fName);
			} catch (Exception ex) {
				getViewerPane().errorHandler(ex);
				// Returning here keeps the remembered directory unchanged when the update failed.
				return;
			}

			String dir = FileHelper.getDirectory(fName);
			Application.getDefaultApplication().setPreference(
					"RESOURCE_LAST_SAVE_LOCATION", dir);
		}
	}

	private void updateElementWithFile(final String path) throws IOException, RemoteException, DunesServerException {

		JFrame frame = (JFrame) UIUtils.getParentFrame(tabInspector);
		final VSOFactoryClient factory = (VSOFactoryClient) getResourceElement()
				.getFactory();

		// The element keeps its own name; a file with a different name needs explicit
		// confirmation, where -1 cancels and 1 goes on.
		String newName = FileHelper.getFileName(path);
		final ResourceElement already = getResourceElement();

		if (!newName.equals(already.getName())) {
			String[] texts = new String[] { getResourceString("CANCEL_ACTION"), getResourceString("UPDATE_RESOURCE") };
			int[] rets = new int[] { -1, 1 };
			String title = getResourceString("NOT_SAME_RESOURCE_TITLE");
			String text = getResourceString("NOT_SAME_RESOURCE_TEXT");
			String header = getResourceString("NOT_SAME_RESOURCE_HEADER");
			int ret = DunesDialog2.runQuestionDialog(frame, title, header, text, texts, rets);
			if (ret == -1) {
				return;
			}
		}

		// The length is clamped to int range and files over 16 MB are refused before opening; for
		// example 20,000,000 bytes exceeds 16,777,216 and throws, while 5,000,000 passes and sizes
		// the buffer exactly.
		int len = (int) Math.min(new File(path).length(), Integer.MAX_VALUE);
		if (len > 16 * 1024 * 1024) {
			throw new IOException("File too big, > 16MB");
		}
		FileInputStream in = new FileInputStream(path);
		ByteArrayOutputStream out = new ByteArrayOutputStream(len);
		// Copies the file into memory in 1024-byte chunks.
		ByteArrayHelper.fillOutputStream(in, out, 1024);
		in.close();

		// Content and size are replaced locally, then sent to the server together with the content
		// object.
		already.getResourceElementContent().setContent(out.toByteArray());
		already.setContentSize(len);
		factory.updateResourceElementWithContent(already, already
				.getResourceElementContent());

		// Marking the element modified lets the viewer pane refresh views that show it.
		getViewerPane().didModifyObject(already);
		// the inspector shows the new content
		getViewerPane().refreshSelection();
	}

	public JToolBar getToolBar() {

		// Built once; the edit button is added only when the superclass provides an edit action.
		if (toolBar == null) {
			toolBar = UIUtils.createToolBar();
			toolBar.add(createToolBarButton(action_exportResourceElement));
			if (getEditAction() != null) {
				toolBar.add(createToolBarButton(getEditAction()));
			}
		}
		return toolBar;
	}

	public JPopupMenu getPopupMenu() {

		// Built once; it shares the action objects with the toolbar and selection menu, so
		// enabling an action in validateActions affects every place it appears.
		if (popupMenu == null) {
			popupMenu = UIUtils.getContextualMenu();
			popupMenu.add(UIUtils.getMenuItem(action_exportResourceElement, null));
			popupMenu.add(UIUtils.getMenuItem(action_updateElement, null));
			popupMenu.add(UIUtils.getMenuItem(action_moveElement, null));
			popupMenu.add(UIUtils.getMenuSeparator());
			popupMenu.add(UIUtils.getMenuItem(action_findReferences, null));
			popupMenu.add(UIUtils.getMenuItem(action_showVersionHistory, null));
			popupMenu.add(UIUtils.getMenuSeparator());
			popupMenu.add(UIUtils.getMenuItem(action_deleteThis, null));
			popupMenu.add(UIUtils.getMenuSeparator());
			popupMenu.add(UIUtils.getMenuItem(action_synchronize, null));
			popupMenu.add(UIUtils.getMenuSeparator());
			popupMenu.add(UIUtils.getMenuItem(action_editAccessRights, null));
			popupMenu.add(UIUtils.getMenuItem(getEditAction(), null));
		}
		return popupMenu;
	}

	public JComponent[] getSelectionMenuItems() {

		if (menuItems == null) {

			// The "sep" markers sit where getPopupMenu puts separators, keeping both menus in the
			// same order.
			menuItems = MenuHelper.createMenuItems(new Object[] {
					action_exportResourceElement, action_updateElement, "sep",
					action_moveElement, "sep", action_findReferences, action_showVersionHistory, "sep",
					action_deleteThis, "sep", action_synchronize, "sep",
					action_editAccessRights, getEditAction() });
		}
		return menuItems;
	}

	/**
	 * Action fields are initialized after the superclass constructor, so getResourceString already
	 * works here and the resources are looked up relative to this controller.
	 */
	protected Action action_deleteThis = new AbstractAction(getResourceString("DELETE_MENU"),
			UIUtils.getIconImage(this, "/ch/dunes/gui/graphics/buttons/delete.png")) {

		private static final long serialVersionUID = 1L;

		public void actionPerformed(ActionEvent e) {

			deleteThis();
		}
	};

	protected Action action_exportResourceElement = new AbstractAction(
			getResourceString("EXPORT_RESOURCE_ELEMENT"), UIUtils.getIconImage(this,
					"/ch/dunes/gui/graphics/buttons/export-from-vco16x.png")) {

		private static final long serialVersionUID = 1L;

		public void actionPerformed(ActionEvent e) {

			exportElement();
		}
	};

	protected Action action_updateElement = new AbstractAction(
			getResourceString("UPDATE_RESOURCE_ELEMENT"), UIUtils.getIconImage(this,
					"/ch/dunes/gui/graphics/buttons/import-in-vco16x.png")) {

		private static final long serialVersionUID = 1L;

		public void actionPerformed(ActionEvent e) {

			updateElement();
		}
	};

	protected Action action_moveElement = new AbstractAction(
			getResourceString("MOVE_RESOURCE_ELEMENT"), UIUtils.getIconImage(this,
					"/ch/dunes/gui/graphics/buttons/Move-object16x.png")) {

		private static final long serialVersionUID = 1L;

		public void actionPerformed(ActionEvent e) {

			moveElement();
		}
	};

	protected Action action_showVersionHistory = new AbstractAction(
			getResourceString("SHOW_VERSION_HISTORY"), UIUtils.getIconImage(this,
					"/ch/dunes/gui/graphics/buttons/History16x.png")) {

		private static final long serialVersionUID = 1L;

		public void actionPerformed(ActionEvent e) {

			showVersionHistory();
		}
	};

	protected Action action_synchronize = new AbstractAction(getResourceString("SYNCHRONIZE_MENU"),
			UIUtils.getIconImage(this, "/ch/dunes/gui/graphics/buttons/synchronize.png")) {

		private static final long serialVersionUID = 1L;

		public void actionPerformed(ActionEvent e) {

			// Synchronization works on a collection, so the single element is wrapped in one.
			Collection<IPackageable> elements = new Vector<IPackageable>();
			elements.add(getResourceElement());

			SynchronizerHelper.synchronizeElements(getViewerPane(), elements,
					(IVSOFactoryClient) getResourceElement().getFactory());
		}
	};
	
	protected Action action_findReferences = new AbstractAction(getResourceString("FIND_REFERENCES"), UIUtils.getIconImage(this, "/ch/dunes/gui/graphics/buttons/search16x16.png")) {

		private static final long serialVersionUID = 1L;
		
		public void actionPerformed(ActionEvent e) {
			ApplicationFrame af = Application.getDefaultApplication().getFocusFrame();
			Object obj = getDataObject();
			// The data object must be an IModelObject for the reference search.
			Action_DisplayReferences.displayReferencePanel(af, (IModelObject)obj);
		}
	};

	public void stateChanged(ChangeEvent event) {

		// Only tab changes of the inspector's own model are handled; a switch to the viewer tab
		// loads the current element into it.
		if (event.getSource() == tabInspector.getModel()) {

			Component composant = tabInspector.getSelectedComponent();
			if (composant == resourceInpector) {
				resourceInpector.setResourceElement(getResourceElement());
			}
		}

	}

	/**
	 * Only a completed selection, in listPanelDidSelect, triggers navigation.
	 */
	public void listPanelSelectionChanged(ListPanelEvent e) {
	}

	public void listPanelDidSelect(ListPanelEvent e) {

		// Navigation is ignored while the focused frame is in edit mode, so the current edit is
		// not left.
		ApplicationFrame af = Application.getDefaultApplication().getFocusFrame();
		if (af.isEditing()) {
			return;
		}
		
		Object target = e.getElement();
		// For a log event, the id in its originator URI is resolved to a workflow token, which is
		// selected if found; a null or empty URI does nothing. Any other non-null row object is
		// selected directly.
		if (target instanceof LogEvent) {
			try {
				IModelObject mo = (IModelObject) getDataObject();
				String uriString = ((LogEvent) target).getOriginatorUri();
				if (uriString != null && uriString.length() > 0) {
					URI uri = new URI(uriString);
					Object pol = ((VSOFactoryClient) mo.getFactory()).getWorkflowTokenForId(uri.getId());
					if (pol != null) {
						VSOViewerHelper.setSelectedObject(getViewerPane(), pol);
					}
				}

			} catch (Exception e1) {
				getViewerPane().errorHandler(e1);
			}
		} else if (target != null) {
			VSOViewerHelper.setSelectedObject(getViewerPane(), target);
		}
	}

	protected void doValidateEdition(List<ProblemMessage> messages) {
	    // A null, empty or whitespace-only name adds a problem message.
	    if (StringUtils.isBlank(tfName.getText())) {
	        messages.add(new ProblemMessage(getResourceString("RESOURCE_NAME_IS_EMPTY")));
	    }
    }

}
