/*
 * Drives a Swing inspector for one configuration element and the actions on it: delete, export to
 * a file, move to another category, duplicate, synchronize, find references and show version
 * history. initialize builds four tabs (general, attributes, events, access rights) and must run
 * before updateFields, setEditable, doSave or the menus, which use the widgets it creates. The
 * element is the inherited data object. updateFields copies it into the widgets, updateObject
 * copies edits back, and doSave persists it through the element's factory client. The class is
 * also delegate and listener for the attributes view and listener for the event log list, and
 * turns their selections into viewer navigation.
 */
package ch.dunes.vso.app.controller;

import ch.dunes.gui.ComponentBlinker;
import ch.dunes.gui.ProblemMessage;
import ch.dunes.gui.SingleFramePanelContainerBuilder;
import ch.dunes.gui.UIUtils;
import ch.dunes.gui.VCOPropertyView;
import ch.dunes.gui.VCOTextComponent;
import ch.dunes.gui.application.Application;
import ch.dunes.gui.application.ApplicationFrame;
import ch.dunes.gui.graphics.VCONimbusStyle;
import ch.dunes.gui.policy.editor.PolicyGenericEditionPanel;
import ch.dunes.gui.version.VersionField;
import ch.dunes.gui.viewer.MenuHelper;
import ch.dunes.gui.viewer.ViewerControllerContext;
import ch.dunes.gui.viewer.ViewerSelection;
import ch.dunes.gui.viewer.ViewerView;
import ch.dunes.gui.viewer.chooser.ViewerViewChooser;
import ch.dunes.gui.viewer.chooser.ViewerViewChooserAdaptor;
import ch.dunes.io.FileHelper;
import ch.dunes.model.Attribute;
import ch.dunes.model.IModelObject;
import ch.dunes.model.IPackageable;
import ch.dunes.model.IParameter;
import ch.dunes.model.IVSOFactory;
import ch.dunes.model.ServerDunesObject;
import ch.dunes.model.ar.AccessRightsHelper;
import ch.dunes.model.client.IVSOFactoryClient;
import ch.dunes.model.client.VSOFactoryClient;
import ch.dunes.model.configuration.ConfigurationElement;
import ch.dunes.model.configuration.ConfigurationElementCategory;
import ch.dunes.model.configuration.ConfigurationElementHelper;
import ch.dunes.model.configuration.XmlConfigurationElementContentWriter;
import ch.dunes.model.dunes.LogEvent;
import ch.dunes.model.dunes.PolicyItemObject;
import ch.dunes.model.dunes.VersionHistory;
import ch.dunes.model.dunes.VersionableHelper;
import ch.dunes.util.Localizator;
import ch.dunes.util.URI;
import ch.dunes.vso.app.DialogHelper;
import ch.dunes.vso.app.ops.OperationsPanel;
import ch.dunes.vso.app.synch.SynchronizerHelper;
import ch.dunes.vso.app.util.ConfigurationElementFileFilter;
import ch.dunes.vso.app.views.ConfigurationViewerView;
import ch.dunes.vso.app.views.VSOViewerHelper;
import ch.dunes.vso.attributes.editor.AttributesView;
import ch.dunes.vso.attributes.editor.AttributesViewDelegate;
import ch.dunes.vso.attributes.editor.AttributesViewListener;
import ch.dunes.vso.gui.ObfuscatorAccessory;
import ch.dunes.vso.list.GenericListPanel;
import ch.dunes.vso.list.ListPanelEvent;
import ch.dunes.vso.list.ListPanelListener;
import ch.dunes.vso.list.VersionHistoryListPanel;
import ch.dunes.vso.log.LogListPanel;

import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileWriter;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.FocusManager;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTabbedPane;
import javax.swing.JToolBar;

import org.apache.commons.lang.StringUtils;

/**
 * The inherited controller supplies the access rights editor, the edit action and the save and
 * revert of rights. The three interfaces let the attributes view and the log list call back into
 * this controller.
 */
public class Controller_ConfigurationElement extends AccessRightsOwnerController
         implements AttributesViewDelegate, AttributesViewListener, ListPanelListener {
	/**
	 * Tab indices follow the order of the add calls in initialize: 0 general, 1 attributes, 2
	 * events, 3 access rights. selectViewer and getSelectionContext address tabs by these indices.
	 */
	private JTabbedPane tabInspector;
	private VCOTextComponent tfName;
	private VCOTextComponent taDescription;
	private VersionField vfVersion;
	private AttributesView attributeView;
	/**
	 * The popup menu, toolbar and menuItems are built lazily on first request and then reused, so
	 * later changes to the actions' enabled state show up without rebuilding them.
	 */
	private JPopupMenu popupMenu;
	private JToolBar toolBar;
	private OperationsPanel operationsPanel;
	private JComponent[] menuItems;
	private LogListPanel logsView;

	/**
	 * Each action below takes its label from the resource bundle and its icon from the classpath,
	 * and forwards to a method of this controller or a helper. validateActions switches some of
	 * them on or off according to the user's rights.
	 */
	protected Action action_deleteThis = new AbstractAction(getResourceString("DELETE_MENU"),
	         UIUtils.getIconImage(this, "/ch/dunes/gui/graphics/buttons/delete.png")) {

		public void actionPerformed(ActionEvent e) {
			deleteThis();
		}
	};

	protected Action action_exportConfigurationElement = new AbstractAction(getResourceString("EXPORT_CONFIGURATION_ELEMENT"),
	         UIUtils.getIconImage(this, "/ch/dunes/gui/graphics/buttons/export-from-vco16x.png")) {

		public void actionPerformed(ActionEvent e) {
			exportElement();
		}
	};

	protected Action action_moveElement = new AbstractAction(getResourceString("MOVE_CONFIGURATION_ELEMENT"),
	         UIUtils.getIconImage(this, "/ch/dunes/gui/graphics/buttons/Move-object16x.png")) {

		public void actionPerformed(ActionEvent e) {
			moveElement();
		}
	};

	protected Action action_duplicateElement = new AbstractAction(getResourceString("DUPLICATE_CONFIGURATION_ELEMENT"),
	         UIUtils.getIconImage(this, "/ch/dunes/gui/graphics/buttons/duplicate_16x16.png")) {

		public void actionPerformed(ActionEvent e) {
			Action_DuplicateConfigurationElement.duplicateConfigurationElement(getViewerPane(), getConfigurationElement());
		}
	};

	protected Action action_showVersionHistory = new AbstractAction(getResourceString("SHOW_VERSION_HISTORY"),
	         UIUtils.getIconImage(this, "/ch/dunes/gui/graphics/buttons/History16x.png")) {

		public void actionPerformed(ActionEvent e) {
			showVersionHistory();
		}
	};

	protected Action action_synchronize = new AbstractAction(getResourceString("SYNCHRONIZE_MENU"),
	         UIUtils.getIconImage(this, "/ch/dunes/gui/graphics/buttons/synchronize.png")) {

		public void actionPerformed(ActionEvent e) {
			// The synchronizer takes a collection, so the single element is wrapped in a one-item
			// Vector. The cast requires the element's factory to be a client-side factory.
			Collection<IPackageable> elements = new Vector<IPackageable>();
			elements.add(getConfigurationElement());
			SynchronizerHelper.synchronizeElements(getViewerPane(), elements,
			         (IVSOFactoryClient) getConfigurationElement().getFactory());

		}
	};

	protected Action action_findReferences = new AbstractAction(getResourceString("FIND_REFERENCES"),
	         UIUtils.getIconImage(this, "/ch/dunes/gui/graphics/buttons/search16x16.png")) {

		public void actionPerformed(ActionEvent e) {
			// The references panel is parented on whichever application frame currently has focus,
			// not on the frame holding this inspector.
			ApplicationFrame af = Application.getDefaultApplication().getFocusFrame();
			Object obj = getDataObject();
			Action_DisplayReferences.displayReferencePanel(af, (IModelObject) obj);

		}
	};

	public Controller_ConfigurationElement(Localizator local, ActionMap map) {
		super(local, map);
	}

	/**
	 * Each add appends a tab, so the index given to setTabComponentAt must match the number of
	 * tabs already added.
	 */
	public void initialize() {
		tabInspector = UIUtils.getTabbedPane();
		tabInspector.setOpaque(false);
		tabInspector.setBackground(VCONimbusStyle.PANEL_BACKGROUND);
		tabInspector.setBorder(null);
		tabInspector.add(getResourceString("GENERAL_TAB"), createGeneralPanel());
		tabInspector.setTabComponentAt(0, UIUtils.createInspectorTabTitle(getResourceString("GENERAL_TAB")));

		tabInspector.add(getResourceString("ATTRIBUTES_TAB_2"), createAttributesPanel());
		tabInspector.setTabComponentAt(1, UIUtils.createInspectorTabTitle(getResourceString("ATTRIBUTES_TAB_2")));

		tabInspector.add(getResourceString("EVENTS_TAB"), createEventsPanel());
		tabInspector.setTabComponentAt(2, UIUtils.createInspectorTabTitle(getResourceString("EVENTS_TAB")));

		tabInspector.add(getResourceString("ACCESS_RIGHTS_TAB"), getAccessRightsEditor());
		tabInspector.setTabComponentAt(3, UIUtils.createInspectorTabTitle(getResourceString("ACCESS_RIGHTS_TAB")));
	}

	private JPanel createAttributesPanel() {
		JPanel attributesPane = UIUtils.createInspectorTabPanel();
		// Attribute linking and read/write flag editing are switched off for this view. The view
		// asks this controller for its attributes and factory and validates names through
		// isAttributeNameValid.
		attributeView = new AttributesView(false);
		attributeView.setDelegate(this);
		attributeView.addAttributesViewListener(this);
		attributeView.setAllowAttributeLink(false);
		attributeView.setAllowReadWriteEdition(false);
		attributesPane.add(attributeView);
		return attributesPane;
	}

	private JPanel createEventsPanel() {
		JPanel pnl = UIUtils.createInspectorTabPanel();
		logsView = new LogListPanel();
		logsView.addListPanelListener(this);
		logsView.setInfoPanelVisible(false);
		pnl.add(logsView);
		return pnl;
	}

	private JPanel createGeneralPanel() {
		JPanel generalPanel = UIUtils.createInspectorTabPanel();
		tfName = UIUtils.createTextComponent();
		// Puts the name field under the inherited edition validation; doValidateEdition answers it
		// by reporting a blank name.
		triggerValidationFor(tfName.getWrappedComponent());
		vfVersion = new VersionField(action_showVersionHistory);
		// The operations panel only displays the allowed operations: it is not editable and hides
		// its header.
		operationsPanel = new OperationsPanel(0);
		operationsPanel.setEditable(false);
		operationsPanel.setShowHeader(false);
		taDescription = UIUtils.createTextAreaComponent();
		// Labels and editors are paired by position, so names and components must keep the same
		// order and length.
		String[] names = { getResourceString("NAME_FIELD"), getResourceString("VERSION_FIELD"),
		         getResourceString("ALLOWED_OPERATIONS_FIELD"), getResourceString("DESCRIPTION") };
		JComponent[] components = { tfName, vfVersion, operationsPanel, taDescription };
		VCOPropertyView propView = new VCOPropertyView();
		propView.setProperties(names, components);
		SingleFramePanelContainerBuilder builder = new SingleFramePanelContainerBuilder();
		builder.setContent(propView);
		generalPanel.add(builder.getComponent(), "Center");
		return generalPanel;
	}

	public ConfigurationElement getConfigurationElement() {
		// Casts the inherited data object. Any other object type set on this controller makes
		// every caller fail with a ClassCastException.
		return (ConfigurationElement) getDataObject();
	}

	public JComponent getEditorComponent() {
		return tabInspector;
	}

	public JComponent getInspector() {
		// Both branches return the same tab pane, so edit rights do not change which component is
		// shown.
		JComponent result = null;
		if (!isEditionAllowed()) {
			result = tabInspector;
		} else {
			result = tabInspector;
		}
		return result;
	}

	public void startEdition() {
		setEditable(true);
	}

	/**
	 * Always passes; the blank-name check lives in doValidateEdition instead.
	 */
	public boolean validateContent() {
		return true;
	}

	/**
	 * endEdition runs first so a value still being typed in the attributes table reaches the
	 * element before it is saved. The version history, status change, element save and rights save
	 * then run in that order inside one try. If the element save throws, the rights are not saved
	 * and the error goes to the viewer pane.
	 */
	public void doSave() {
		attributeView.endEdition();
		ConfigurationElement element = getConfigurationElement();
		try {
			VersionHistory versionHistory = vfVersion.getVersionHistory();
			updateConfigurationElementStatus();
			VersionableHelper.saveVersionableElement(element, (IVSOFactoryClient) element.getFactory(), versionHistory);
			saveAccessRights();
		} catch (Exception e) {
			getViewerPane().errorHandler(e);
		}
	}

	private void updateConfigurationElementStatus() {
		// Each save sets the element's configuration status to 1, whatever it was before.
		getConfigurationElement().setConfigStatus(1);
	}

	public boolean isEditionAllowed() {
		// Edition needs the edit right on the element and permission for the method named
		// updateConfigurationElementOnly. The rights check runs first, so the method check is
		// skipped when it fails.
		if (!AccessRightsHelper.canEdit(getConfigurationElement())) {
			return false;
		}
		return checkIfMethodAllowed("updateConfigurationElementOnly");
	}

	public void cancelEdition() {
		// Discards unsaved changes by invalidating the element and reloading its content from its
		// source, then restores the access rights shown before editing.
		ConfigurationElement element = getConfigurationElement();
		element.invalidate();
		element.loadContent();
		revertAccessRights();
	}

	public void updateFields() {
		ConfigurationElement element = getConfigurationElement();
		VSOFactoryClient factory = null;
		if (element != null) {
			factory = (VSOFactoryClient) element.getFactory();
		}
		// With no element nothing is refreshed, and the widgets keep the values of the previously
		// shown element.
		if (element != null) {
			element.getConfigurationElementContent().getXmlContent();
			tfName.setText(element.getName());
			taDescription.setText(element.getDescription());
			vfVersion.setFactory((VSOFactoryClient) element.getFactory());
			vfVersion.setVersionHistory(element.getVersionHistory());
			vfVersion.setVersion(element.getVersion(), false);
			vfVersion.setElement(element);
			attributeView.reloadAll();
			// The events tab lists the log events owned by this element; listPanelDidSelect
			// handles clicks in that list.
			logsView.loadForOwner(element);
		}
	}

	/**
	 * Returns the resource key NAME_ALREADY_EXISTS, blinks the name field and leaves the element
	 * untouched when the helper reports the name as taken. Otherwise it copies name, description
	 * and version and returns null. If the name check itself throws, the error is reported and the
	 * copy still goes ahead.
	 */
	public String updateObject(Object modelObject) {
		ConfigurationElement element = getConfigurationElement();
		String newName = tfName.getText();
		try {
			if (ConfigurationElementHelper.nameAlreadyExists(newName, (IVSOFactory) element.getFactory(), element)) {
				ComponentBlinker.doBlinking(tfName, getResourceString("NAME_ALREADY_EXISTS"));
				return "NAME_ALREADY_EXISTS";
			}
		} catch (Exception e) {
			getViewerPane().errorHandler(e);
		}
		element.setName(tfName.getText());
		element.setDescription(taDescription.getText());
		element.setVersion(vfVersion.getVersion());
		return null;
	}

	public JComponent getInitialFocusOwner() {
		return tfName;
	}

	public void setEditable(boolean flag) {
		// The super call comes first so the inherited state changes before these widgets. The
		// version field is enabled or disabled rather than set read-only.
		super.setEditable(flag);
		attributeView.setEditable(flag);
		UIUtils.setComponentState(tfName, flag);
		UIUtils.setComponentState(taDescription, flag);
		vfVersion.setEnabled(flag);
	}

	private void deleteThis() {
		ConfigurationElement element = getConfigurationElement();
		Frame f = UIUtils.getParentFrame(tabInspector);
		int ret = DialogHelper.confirmeDelete(f, getResourceString("CONFIGURATION_ELEMENT"), //$NON-NLS-1$
		         getResourceString("CONFIGURATION_ELEMENT_HEADER")); //$NON-NLS-1$
		// A confirm result of -1 means the user cancelled; any other value deletes.
		if (ret != -1) {
			VSOFactoryClient factory = (VSOFactoryClient) element.getFactory();
			ConfigurationElementCategory cat = element.getConfigurationElementCategory();
			try {
				// The server delete runs first, then the element is removed from its category's
				// cached list, the viewer selection is removed and open list panels are told. If
				// the server call throws, none of the local steps run.
				factory.deleteConfigurationElement(element);
				cat.getConfigurationElements().remove(element);
				getViewerPane().deleteCurrentSelection();
				GenericListPanel.notifyObjectDeleted(element);

			} catch (Exception e) {
				getViewerPane().errorHandler(e);
			}
		}
	}

	private void exportElement() {
		// get the last save location
		String filePath = Application.getDefaultApplication().getPreference("LAST_SAVE_LOCATION"); // $NON-NLS-1$
		String fileName = ""; // $NON-NLS-1$
		if (filePath != null) {
			fileName += filePath;
		}
		fileName += getConfigurationElement().getName() + "." + "vsoconf"; // $NON-NLS-1$
		JFileChooser chooser = new JFileChooser(filePath);
		chooser.setSelectedFile(new File(fileName));
		chooser.addChoosableFileFilter(new ConfigurationElementFileFilter());
		ObfuscatorAccessory ownerChooser =
		         new ObfuscatorAccessory(getResourceString("OBFUSCATOR_OWNER_FIELD"), getResourceString("OBFUSCATOR_OWNER_TEXT"));
		chooser.setAccessory(ownerChooser);

		JFrame parentFrame = (JFrame) UIUtils.getParentFrame(tabInspector);

		int returnVal = chooser.showSaveDialog(parentFrame);
		if (returnVal == JFileChooser.APPROVE_OPTION) {
			// The text entered in the chooser's accessory is read as the owner string and passed
			// along with the path.
			String owner = ownerChooser.getString();
			File f = chooser.getSelectedFile();
			String fName = f.getAbsolutePath();
			// A name typed without the extension gets .vsoconf appended, and the existence check
			// below tests that final name, not the name as typed.
			if (!fName.endsWith(".vsoconf")) {
				fName += "." + "vsoconf"; // $NON-NLS-1$
			}
			// test if file already exists
			if (new File(fName).exists()) {
				int ret = DialogHelper.confirmeOverwrite(parentFrame);
				// if user want to cancel
				if (ret == -1) {
					return;
				}
			}
			// exportConfigurationElement handles its own exceptions, so the directory below is
			// stored as the last save location even when writing failed.
			exportConfigurationElement(fName, owner);
			// get the directory from file path
			String dir = FileHelper.getDirectory(fName);
			// save this last save location
			Application.getDefaultApplication().setPreference("LAST_SAVE_LOCATION", dir);
		}
	}

	/**
	 * Content is reloaded just before the writer turns the element into XML, so the file reflects
	 * what loadContent fetches rather than what was loaded earlier. FileWriter writes with the
	 * platform default charset.
	 */
	private void exportConfigurationElement(String path, String obfuscator) {
		try {
			XmlConfigurationElementContentWriter writer = new XmlConfigurationElementContentWriter(true);
			getConfigurationElement().loadContent();
			String xml = writer.getXmlContentFromConfigurationElement(getConfigurationElement());

			FileWriter fWriter = new FileWriter(path);
			fWriter.write(xml);
			fWriter.close();
		} catch (Exception e) {
			getViewerPane().errorHandler(e);
		}
	}

	/**
	 * Delete, move and duplicate need the edit right. Synchronize and access-rights editing need
	 * the admin right. Export, find references and version history are left as they are.
	 */
	public void validateActions() {
		ConfigurationElement configElement = getConfigurationElement();
		boolean canEdit = AccessRightsHelper.canEdit(configElement);
		boolean canAdmin = AccessRightsHelper.canAdmin(configElement);

		action_deleteThis.setEnabled(canEdit);
		action_moveElement.setEnabled(canEdit);
		action_duplicateElement.setEnabled(canEdit);
		action_synchronize.setEnabled(canAdmin);
		action_editAccessRights.setEnabled(canAdmin);

	}

	public void navigateElement(Object element) {
		VSOViewerHelper.setSelectedObject(getViewerPane(), element);
	}

	/**
	 * This controller resets no policy item and always answers null.
	 */
	public Object resetPolicyItem(PolicyGenericEditionPanel editionPanel, PolicyItemObject pi) {
		return null;
	}

	/**
	 * The chooser shows the configuration tree from the server object. A null answer from it means
	 * the user cancelled, and the method returns with nothing changed.
	 */
	private void moveElement() {
		ConfigurationElement element = getConfigurationElement();
		Window win = FocusManager.getCurrentManager().getFocusedWindow();
		VSOFactoryClient factory = ((VSOFactoryClient) element.getFactory());
		final ConfigurationElementCategory oldParent = element.getConfigurationElementCategory();
		try {
			ServerDunesObject root = factory.getServerObject();
			ViewerView view = ConfigurationViewerView.createChooserView(root);

			ViewerViewChooserAdaptor adaptor = new ViewerViewChooserAdaptor() {
				// Only categories can be picked, never the element's current category, and only
				// those the user may edit. The comparison evaluates as (cat != oldParent) == true.
				public boolean isSelectable(ViewerViewChooser chooser, Object object) {
					if (object instanceof ConfigurationElementCategory) {
						ConfigurationElementCategory cat = (ConfigurationElementCategory) object;
						if (cat != oldParent == true) {
							return AccessRightsHelper.canEdit(cat);
						}
					}
					return false;
				}
			};
			ConfigurationElementCategory targetCategory =
			         (ConfigurationElementCategory) ViewerViewChooser.showChooser(win, view, adaptor, oldParent);
			if (targetCategory == null) {
				return;
			}
			if (canBeMoved(element, targetCategory)) {
				// The element is first taken out of its old category's cached list, then given the
				// new category and saved on the server. The target is invalidated so its children
				// are reloaded, both categories are refreshed in the viewer and the moved element
				// is reselected.
				element.getConfigurationElementCategory().getConfigurationElements().remove(element);
				element.setConfigurationElementCategory(targetCategory);
				factory.updateConfigurationElementOnly(element);
				targetCategory.invalidate();
				getViewerPane().didModifyObject(oldParent);
				getViewerPane().didModifyObject(targetCategory);
				ViewerSelection selection = new ViewerSelection(null, null, element, null);
				getViewerPane().setSelection(selection);
			} else {
				DialogHelper.notAllowed(win, getResourceString("CONFIGURATION_ELEMENT_CANNOT_BE_MOVED"));
				return;
			}

		} catch (Exception e) {
			getViewerPane().errorHandler(e);
			return;
		}
	}

	/**
	 * Rejects a target whose element list already contains the element; otherwise the answer is
	 * whether the user may edit the target.
	 */
	private boolean canBeMoved(ConfigurationElement moving, ConfigurationElementCategory target) {
		if (target.getConfigurationElements().contains(moving)) {
			return false;
		}
		if (target == null) {
			// ensure that the parent is valid
			VSOFactoryClient factory = ((VSOFactoryClient) moving.getFactory());
			ServerDunesObject root = null;
			try {
				root = factory.getServerObject();
			} catch (Exception ex) {
				// ignore
			}
			if (root != null) {
				return (AccessRightsHelper.canEdit(root));
			}
			return false;
		}
		return AccessRightsHelper.canEdit(target);
	}

	public void showVersionHistory() {
		VersionHistoryListPanel versionHistoryListPanel = new VersionHistoryListPanel();
		// An element without history gets an empty one stored on it, so the list panel always
		// receives a list to show.
		if (getConfigurationElement().getVersionHistory() == null) {
			getConfigurationElement().setVersionHistory(new VersionHistory("")); // $NON-NLS-1$
		}
		versionHistoryListPanel.setElements(getConfigurationElement().getVersionHistory().getVersionHistoryItems());
		versionHistoryListPanel.showMeInDialog((JFrame) UIUtils.getParentFrame(getInspector()));
	}

	/**
	 * Maps context names to tab indices; any other name leaves the current tab selected.
	 */
	public void selectViewer(String name) {
		int result = 0;
		if (name.equals("attribute")) { //$NON-NLS-1$
			tabInspector.setSelectedIndex(1);
		} else if (name.equals("general")) { //$NON-NLS-1$
			tabInspector.setSelectedIndex(0);
		} else if (name.equals("permission")) { //$NON-NLS-1$
			tabInspector.setSelectedIndex(2);
		}
	}

	public void selectSubElement(String context, Object toSelect) {
		selectViewer(context);
	}

	public ViewerControllerContext getSelectionContext() {
		// Indices other than 1 and 2 report "general". For example, index 3 (access rights) or -1
		// when no tab is selected both give "general".
		int index = tabInspector.getSelectedIndex();
		String tabName = "general"; //$NON-NLS-1$
		switch (index) {
		case 0:
			tabName = "general"; //$NON-NLS-1$
			break;
		case 1:
			tabName = "attribute"; //$NON-NLS-1$
			break;
		case 2:
			tabName = "permission"; //$NON-NLS-1$
			break;
		}
		ViewerControllerContext context = new ViewerControllerContext("tab", tabName); //$NON-NLS-1$
		return context;
	}

	public void setSelectedContext(ViewerControllerContext context) {
		// A "tab" entry selects a tab first. A "key" entry then switches to the attributes tab and
		// selects the attribute of that name, so a key wins over the tab choice.
		// navigateConfigurationElement builds such key contexts.
		String tabName = context.getStringValue("tab"); //$NON-NLS-1$
		if (tabName != null) {
			selectViewer(tabName);
		}
		String keyValue = context.getStringValue("key"); //$NON-NLS-1$
		if (keyValue != null) {
			selectViewer("attribute"); //$NON-NLS-1$
			attributeView.setSelectedAttributeNamed(keyValue);
		}
	}

	public JToolBar getToolBar() {
		if (toolBar == null) {
			toolBar = UIUtils.createToolBar();
			toolBar.add(createToolBarButton(action_exportConfigurationElement));
			// The edit button is added only when the inherited controller supplies an edit action.
			if (getEditAction() != null) {
				toolBar.add(createToolBarButton(getEditAction()));
			}
		}
		return toolBar;
	}

	public JPopupMenu getPopupMenu() {
		if (popupMenu == null) {
			// Items follow the same order and grouping as getSelectionMenuItems, so the context
			// menu and the selection menu match.
			popupMenu = UIUtils.getContextualMenu();
			popupMenu.add(UIUtils.getMenuItem(action_exportConfigurationElement, null));
			popupMenu.add(UIUtils.getMenuItem(action_moveElement, null));
			popupMenu.add(UIUtils.getMenuItem(action_duplicateElement, null));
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
			// Each "sep" string marks a separator for MenuHelper. The actions are the same objects
			// used by the popup, so enabling one affects both menus.
			Object[] descItems =
			         { action_exportConfigurationElement, action_moveElement, action_duplicateElement, "sep", action_findReferences, //$NON-NLS-1$
			                  action_showVersionHistory, "sep", action_deleteThis, "sep", action_synchronize, "sep", //$NON-NLS-1$ //$NON-NLS-2$
			                  action_editAccessRights, getEditAction() };
			menuItems = MenuHelper.createMenuItems(descItems);
		}
		return menuItems;
	}

	public List<? extends Attribute> getAttributes(AttributesView view) {
		if (getConfigurationElement() != null) {
			// The raw cast adapts the element's attribute list to the return type. With no
			// element, null is returned.
			return (List) getConfigurationElement().getAttributes();
		}
		return null;
	}

	public IVSOFactoryClient getFactory(AttributesView view) {
		return (IVSOFactoryClient) getConfigurationElement().getFactory();
	}

	public boolean isAttributeNameValid(IParameter original, String newName) {
		if (getConfigurationElement() != null) {
			// The answer comes from the element's checkDuplicateAttributeName; with no element,
			// every name is accepted.
			return getConfigurationElement().checkDuplicateAttributeName(original, newName);
		}
		return true;
	}

	/**
	 * Attribute additions, changes and removals need no reaction here; the changes are saved with
	 * the element in doSave.
	 */
	public void didAddAttribute(AttributesView view, Attribute attrib) {

	}

	public void didModifyAttribute(AttributesView view, Attribute attrib, Attribute oldValue,
	         Map<String, String> compositeTypeChanges) {

	}

	public void didRemoveAttribute(AttributesView view, Attribute[] attrib) {

	}

	public boolean navigateConfigurationElement(AttributesView view, ConfigurationElement element, String key) {
		// Selects the other element in the "configuration" view with a "key" context, so its
		// controller opens the attributes tab on that attribute. Returns false for a null element.
		if (element != null) {

			ViewerSelection selection = new ViewerSelection(null, "configuration", element, new ViewerControllerContext("key", key)); //$NON-NLS-1$ //$NON-NLS-2$
			getViewerPane().setSelection(selection);
			return true;
		}
		return false;
	}

	public void listPanelSelectionChanged(ListPanelEvent e) {

	}

	public void listPanelDidSelect(ListPanelEvent e) {
		// Selections are ignored while the focused frame is in edit mode.
		if (Application.getDefaultApplication().getFocusFrame().isEditing()) {
			return;
		}
		Object target = e.getElement();
		if (target instanceof LogEvent) {
			try {
				IModelObject mo = (IModelObject) getDataObject();

				String uriString = ((LogEvent) target).getOriginatorUri();
				// A log event points to its originator by URI. The URI's id is looked up as a
				// workflow token, and the token is selected only when the lookup finds one. A null
				// or empty URI does nothing.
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

	@Override
	protected void doValidateEdition(List<ProblemMessage> messages) {
		// StringUtils.isBlank treats null, empty and whitespace-only names alike, so a name of
		// three spaces is reported as empty.
		if (StringUtils.isBlank(tfName.getText())) {
			messages.add(new ProblemMessage(getResourceString("CONFIGURATION_NAME_IS_EMPTY")));
		}
	}

}
