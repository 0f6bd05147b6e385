/*
 * Swing inspector controller for a script module category: it shows name and description fields
 * plus an access-rights tab, copies edits back onto the category and saves them through the
 * category's factory. It also offers actions to delete the category, create an empty module,
 * import modules from files, synchronize, restore and list locally modified modules. initialize
 * must run before any method that touches tabInspector, tfName or taDescription, because those
 * fields are only created there. validateActions enables each action from the category's access
 * rights, a server method check and preferences. A created or imported module is added to the
 * category's in-memory collection, the scripting API definitions are rebuilt, and the module is
 * inserted into the viewer selection.
 */
package ch.dunes.vso.app.controller;

import ch.dunes.gui.ProblemMessage;
import ch.dunes.gui.StringChooser;
import ch.dunes.gui.UIUtils;
import ch.dunes.gui.VCOTextComponent;
import ch.dunes.gui.application.Application;
import ch.dunes.gui.graphics.VCONimbusStyle;
import ch.dunes.gui.viewer.MenuHelper;
import ch.dunes.gui.viewer.ViewerControllerContext;
import ch.dunes.io.FileHelper;
import ch.dunes.model.IPackageable;
import ch.dunes.model.IVSOFactory;
import ch.dunes.model.URIGenerator;
import ch.dunes.model.ar.AccessRightsHelper;
import ch.dunes.model.client.IVSOFactoryClient;
import ch.dunes.model.client.VSOFactoryClient;
import ch.dunes.model.dunes.IVersionable;
import ch.dunes.model.dunes.ScriptModule;
import ch.dunes.model.dunes.ScriptModuleCategory;
import ch.dunes.model.dunes.VersionHistory;
import ch.dunes.model.dunes.VersionableHelper;
import ch.dunes.model.dunes.xml.XmlScriptModuleReader;
import ch.dunes.model.pkg.PackageHelper;
import ch.dunes.util.Localizator;
import ch.dunes.util.URI;
import ch.dunes.vso.api.html.ScriptApiHelpHelper;
import ch.dunes.vso.app.DialogHelper;
import ch.dunes.vso.app.ScriptModuleApiHelper;
import ch.dunes.vso.app.synch.SynchronizerHelper;
import ch.dunes.vso.app.util.LocallyModifiedDialog;
import ch.dunes.vso.app.util.ScriptModuleFileFilter;
import ch.dunes.vso.app.util.ScriptModuleFileManager;
import ch.dunes.vso.list.GenericListPanel;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTabbedPane;
import javax.swing.JToolBar;

import org.apache.commons.lang.StringUtils;

/**
 * Relies on the superclass for the data object, the viewer pane, the access-rights editor and the
 * edit and access-rights actions.
 */
public class Controller_ScriptModuleCategory extends AccessRightsOwnerController {

	private JTabbedPane tabInspector;
	private VCOTextComponent tfName;
	private VCOTextComponent taDescription;
	private JPopupMenu popupMenu;
	private JToolBar toolBar;
	/**
	 * Built once by getSelectionMenuItems and reused afterwards.
	 */
	private JComponent[] menuItems;

	/**
	 * Create the script module category controller.
	 *
	 * @param local
	 *            the local
	 * @param map
	 *            the map
	 */

	public Controller_ScriptModuleCategory(Localizator local, ActionMap map) {
		super(local, map);
	}

	/**
	 * Initialize.
	 *
	 */

	public void initialize() {
		// Tab indexes 0 and 1 passed to setTabComponentAt assume the general panel is added first
		// and the access-rights editor second; reordering the add calls would put the titles on
		// the wrong tabs.
		tabInspector = UIUtils.getTabbedPane();
		tabInspector.setBackground(VCONimbusStyle.MAIN_TAB_PANEL_BACKGROUND);
		tabInspector.setOpaque(false);
		tabInspector.setBorder(null);
		tabInspector.add(getResourceString("GENERAL_TAB"), createGeneralPanel());
		tabInspector.setTabComponentAt(0, UIUtils.createInspectorTabTitle(getResourceString("GENERAL_TAB")));

		tabInspector.add(getResourceString("ACCESS_RIGHTS_TAB"), getAccessRightsEditor());
		tabInspector.setTabComponentAt(1, UIUtils.createInspectorTabTitle(getResourceString("ACCESS_RIGHTS_TAB")));
	}

	/*
	 * Create the general panel
	 */

	private JPanel createGeneralPanel() {
		tfName = UIUtils.createTextComponent();
		// Only the name field is registered for validation; the description has no rule.
		triggerValidationFor(tfName.getWrappedComponent());
		taDescription = UIUtils.createTextAreaComponent();
		
		return UIUtils.createFolderGeneralPanel(getResourceString("NAME_FIELD"), tfName,
				getResourceString("DESCRIPTION"), taDescription);
	}

	/*
	 * Get the edited script module category
	 */

	public ScriptModuleCategory getScriptModuleCategory() {
		// Returns null when no data object is set, which updateFields and allowsDelete check for;
		// any other object type throws ClassCastException.
		return (ScriptModuleCategory) getDataObject();
	}

	/*
	 * Get editor for the category
	 */

	@Override
	public JComponent getEditorComponent() {
		return tabInspector;
	}

	/**
	 * Get the inspector for this page.
	 */
	public JComponent getInspector() {
		return tabInspector;
	}

	/*
	 * Enable edition
	 */

	@Override
	public void startEdition() {
		setEditable(true);
	}

	/*
	 * Validate the content
	 */

	public boolean validateContent() {
		// Always passes; the blank-name rule lives in doValidateEdition.
		return true;
	}

	/**
	 * Save the content to database.
	 *
	 */

	public void doSave() {
		ScriptModuleCategory pol = getScriptModuleCategory();
		
		// The category is written before the access rights; if either step throws, the error is
		// shown and cancelEdition reverts only the access rights.
		try {
			((IVSOFactory) pol.getFactory()).updateScriptModuleCategory(pol);
			saveAccessRights();
		} catch (Exception e) {
			getViewerPane().errorHandler(e);
			cancelEdition();
		}
	}

	/*
	 * Check if current user has modification rights on item
	 */

	@Override
	public boolean isEditionAllowed() {
		ScriptModuleCategory scriptCategory = getScriptModuleCategory();
		
		// Both the category-level edit right and server permission for updateScriptModuleCategory
		// are required; the access-rights check runs first.
		if(!AccessRightsHelper.canEdit(scriptCategory)){
			return false;
		}

		return checkIfMethodAllowed("updateScriptModuleCategory");
	}

	/*
	 * Update field of the gui with database data
	 */

	public void updateFields() {
		ScriptModuleCategory pol = getScriptModuleCategory();
		// With no category the fields keep whatever text they last showed.
		if (pol != null) {
			tfName.setText(pol.getName());
			taDescription.setText(pol.getDescription());
		}
	}

	/**
	 * Copies the field text onto the given object without checking it and always returns null.
	 */
	public String updateObject(Object modelObject) {
		ScriptModuleCategory pol = (ScriptModuleCategory) modelObject;
		
		pol.setName(tfName.getText());
		pol.setDescription(taDescription.getText());

		return null;
	}

	/*
	 * Return the initial focus owner
	 */

	public JComponent getInitialFocusOwner() {
		return tfName;
	}

	/*
	 * Enable/Disable the gui field if edition mode is off/on
	 */

	@Override
	public void setEditable(boolean flag) {
		// The superclass state is set before the two fields are switched.
		super.setEditable(flag);
		UIUtils.setComponentState(tfName, flag);
		UIUtils.setComponentState(taDescription, flag);
	}

	private void deleteThis() {
		ScriptModuleCategory smc = getScriptModuleCategory();
		
		Frame f = UIUtils.getParentFrame(tabInspector);
		// Starts at 1 so an empty category is deleted without asking; only a -1 from the
		// confirmation dialog cancels.
		int ret = 1;
		
		// Rechecked here even though validateActions also disables the action with the same rule.
		if (!allowsDelete()) {
			return;
		}
		
		// A non-empty category needs a confirmation before deletion
		if(smc.getScriptModules().size() > 0){
			ret = DialogHelper.confirmeDelete(f, getResourceString("SCRIPT_MODULE_CATEGORY"));
		}
		
		if (ret != -1) {
			VSOFactoryClient factory = (VSOFactoryClient) smc.getFactory();
			
			try {
				// The server delete runs first; if it throws, the root list, the viewer and the
				// list panels are left untouched.
				factory.deleteScriptModuleCategory(smc);
				factory.getServerObject().getRootScriptModuleCategorys().remove(smc);

				getViewerPane().deleteCurrentSelection();

				GenericListPanel.notifyObjectDeleted(smc);	
			} catch (Exception e) {
				getViewerPane().errorHandler(e);
			}
		}
	}

	/**
	 * Instance-field initializers like this run after the superclass constructor returns and
	 * before the constructor body.
	 */
	protected Action action_deleteThis = new AbstractAction(getResourceString("DELETE_MENU"),
			UIUtils.getIconImage(this, "/ch/dunes/gui/graphics/buttons/delete.png")) {

		private static final long serialVersionUID = 1L;

		@Override
		public void actionPerformed(java.awt.event.ActionEvent e) {
			deleteThis();
		}
	};
	
	protected Action action_importScriptModule = new AbstractAction(getResourceString("IMPORT_SCRIPT_MODULE"),
			UIUtils.getIconImage(this, "/ch/dunes/gui/graphics/buttons/import-in-vco16x.png")) {

		private static final long serialVersionUID = 1L;

		@Override
		public void actionPerformed(java.awt.event.ActionEvent e) {
			importScriptModule();
		}
	};
	
	protected Action action_addScriptModule = new AbstractAction(getResourceString("ADD_SCRIPT_MODULE"),
			UIUtils.getIconImage(this, "/ch/dunes/gui/graphics/buttons/action_vco5.1_small.png")) {

		private static final long serialVersionUID = 1L;

		@Override
		public void actionPerformed(java.awt.event.ActionEvent e) {
			addScriptModule();
		}
	};
	
	private void addScriptModule() {
		Frame f = UIUtils.getParentFrame(tabInspector);
		
		// The pattern requires a letter or connector character such as an underscore first, then
		// letters, digits or connector characters: "_myModule2" is accepted, while "2mod" and
		// "my-module" are rejected.
		String choice = StringChooser.chooseString(f, 
				getResourceString("SCRIPT_MODULE_NAME_TITLE"), 
				getResourceString("NAME_FIELD"), 
				getResourceString("NEW_MODULE"),
				"[\\p{L}\\p{Pc}]+[\\p{L}\\p{N}\\p{Pc}]*");
		
		if (choice != null) {
			VSOFactoryClient factory = (VSOFactoryClient) getScriptModuleCategory().getFactory();

			// The match ignores case, so "Foo" is refused when "foo" already exists.
			if(moduleNameAlreadyExists(choice)){
				DialogHelper.elementAlreadyExist(f);
				return;
			}
			
			ScriptModule newModule = new ScriptModule(factory, null);
			newModule.setName(choice);
			newModule.setResultType("void");
			newModule.setScriptModuleCategory(getScriptModuleCategory());
			
			try {
				// The object returned by insertScriptModule replaces the local one, so its
				// category link is set again before it joins the category's collection.
				newModule = factory.insertScriptModule(newModule);
				newModule.setScriptModuleCategory(getScriptModuleCategory());
				getScriptModuleCategory().getScriptModules().add(newModule);
				
				// Runs after the module joins the category's collection.
				ScriptModuleApiHelper.defineDefaultScriptModuleInApi(factory);
				ScriptApiHelpHelper.reloadModules();
				ScriptApiHelpHelper.defineScriptingApiBook();
				
				getViewerPane().insertObjectInSelection(newModule, true);
				
				// With this preference on, the new module opens straight in edit mode in the
				// focused frame.
				if(Application.getDefaultApplication().getBooleanPreference("AUTO_EDIT_NEW_CREATED")){
					Application.getDefaultApplication().getFocusFrame().startEdition();
				}
			} catch (Exception e) {
				getViewerPane().errorHandler(e);
			}
		}		
	}

	private boolean moduleNameAlreadyExists(String choice) {
		Collection sms = getScriptModuleCategory().getScriptModules();
		
		for (Iterator iterator = sms.iterator(); iterator.hasNext();) {
			ScriptModule sm = (ScriptModule) iterator.next();

			if(sm.getName().equalsIgnoreCase(choice)){
				return true;
			}
		}
		
		return false;
	}

	/*
	 * Validate actions
	 */

	public void validateActions() {
		// Add and synchronize need full edit rights, while import needs only the category edit
		// right without the server method check; access rights need admin rights on the category,
		// and restore needs an admin user.
		boolean isEditionAllowed = isEditionAllowed();
		ScriptModuleCategory scriptCategory = getScriptModuleCategory();
		
		action_deleteThis.setEnabled(allowsDelete());
		action_addScriptModule.setEnabled(isEditionAllowed);
		action_importScriptModule.setEnabled(AccessRightsHelper.canEdit(scriptCategory));
		action_synchronize.setEnabled(isEditionAllowed);
		action_editAccessRights.setEnabled(AccessRightsHelper.canAdmin(scriptCategory));	
		action_restoreAction.setEnabled(isCurrentUserAdmin());
	}

	private boolean allowsDelete() {
		if (getScriptModuleCategory() == null)
			return false;

		boolean deleteIt = false;

		// Example: with the preference off and three modules, deletion is refused; with the
		// preference on or zero modules, the answer falls to isEditionAllowed.
		if (Application.getDefaultApplication().getBooleanPreference("ALLOWS_DELETE_NON_EMPTY_CATEGORY")) {
			deleteIt = true;
		} else {
			deleteIt = getScriptModuleCategory().getScriptModules().size() == 0;
		}

		if (deleteIt) {
			deleteIt = isEditionAllowed();
		}

		return deleteIt;
	}

	/*
	 * Cancel the edition
	 */

	@Override
	public void cancelEdition() {
		// Only access rights are reverted here.
		revertAccessRights();
	}
	
	/**
	 * Let the user choose script module files and import each of them into this category.
	 */

	public void importScriptModule() {
		JFrame frame = (JFrame) UIUtils.getParentFrame(tabInspector);

		// The chooser opens in the directory saved after the previous import.
		String filePath = Application.getDefaultApplication().getPreference("LAST_SAVE_LOCATION");
		
		JFileChooser chooser = new JFileChooser(filePath);
		chooser.addChoosableFileFilter(new ScriptModuleFileFilter());
		chooser.setMultiSelectionEnabled(true);
		int returnVal = chooser.showOpenDialog(frame);

		if (returnVal == JFileChooser.APPROVE_OPTION) {
			File[] f = chooser.getSelectedFiles();
			String fName = null;
			ScriptModule sm = null;
			
			// Each file is imported on its own; a file that fails shows its error and the loop
			// goes on with the next one.
			for (int i = 0; i < f.length; i++) {
				File file = f[i];
				fName = file.getAbsolutePath();
				sm = importScriptModule(fName);
			}
			
			// Only the directory of the last selected file is remembered.
			String dir = FileHelper.getDirectory(fName);
			Application.getDefaultApplication().setPreference("LAST_SAVE_LOCATION", dir);
		}
	}

	
	/**
	 * Reads one script module file, checks its version against a same-named module in this
	 * category, imports it through the factory with the file's version history and returns the
	 * result, or null when the file is invalid, the import is declined or an exception is shown.
	 */
	private ScriptModule importScriptModule(String path) {
		JFrame frame = (JFrame) UIUtils.getParentFrame(tabInspector);
		VSOFactoryClient factory = (VSOFactoryClient) getScriptModuleCategory().getFactory();

		XmlScriptModuleReader reader = new XmlScriptModuleReader();
		try {
			ScriptModuleFileManager fm = new ScriptModuleFileManager(path);
			fm.readContent();
			String xmlContent = fm.getContentAsString();
			String xmlVersionHistory = fm.getVersionHistoryContent();
			ScriptModule scriptModule = (ScriptModule) reader.readFromXml(xmlContent);

			// The reader's error flag is checked only after parsing, and an invalid file stops the
			// import with a dialog.
			if (reader.hasError()) {
				DialogHelper.importFileError(frame, "Not a valid action file");
				return null;
			}

			scriptModule.getScriptModuleContent().setObfuscationOwner(fm.getOwner());
			scriptModule.setScriptModuleCategory(getScriptModuleCategory());

			boolean doIt = true;
			// The lookup is by name within this category only.
			ScriptModule old = getScriptModuleCategory().getScriptModuleWithName(scriptModule.getName());

			// Compare the imported version with the one already on the server
			if (old != null) {
				URI uri = URIGenerator.toUri(old);
				int check = PackageHelper.getImportStatus(factory, uri, scriptModule.getVersion());

				// Status 0 shows both versions and asks; -1 rejects the file as older; any other
				// status imports without asking.
				if (check == 0) {
					String message = "Server version : " + old.getVersion() + "\nFile version : "
							+ scriptModule.getVersion();

					int ret = DialogHelper.confirmeImport(frame, message);

					if (ret == -1) {
						doIt = false;
					}
				} else if (check == -1) {
					DialogHelper.importedVersionSamller(frame);
					return null;
				}
			}

			if (!doIt) {
				return null;
			}
			
			VersionHistory vh = VersionHistory.newWithXmlContent(xmlVersionHistory);
			// The category's collection is updated only after the factory call returns.
			ScriptModule toInsert = factory.importScriptModule(scriptModule, scriptModule.getScriptModuleContent(), vh, null);
			
			// When the returned module is already in the collection, as judged by its equals, it
			// is neither added again nor inserted into the viewer.
			if(!getScriptModuleCategory().getScriptModules().contains(toInsert)){
				getScriptModuleCategory().getScriptModules().add(toInsert);
				toInsert.setScriptModuleCategory(getScriptModuleCategory());
					
				getViewerPane().insertObjectInSelection(toInsert, true);
			}
			
			ScriptModuleApiHelper.defineDefaultScriptModuleInApi(factory);
			ScriptApiHelpHelper.defineScriptingApiBook();
			
			return toInsert;
		} catch (Exception e) {
			getViewerPane().errorHandler(e);
			return null;
		}
	}

	protected Action action_synchronize = new AbstractAction(getResourceString("SYNCHRONIZE_MENU"),
			UIUtils.getIconImage(this, "/ch/dunes/gui/graphics/buttons/synchronize.png")) {

		private static final long serialVersionUID = 1L;

		@Override
		public void actionPerformed(java.awt.event.ActionEvent e) {
			// Copies the modules into a new Vector, so the synchronizer gets a collection separate
			// from the category's own.
			Collection<IPackageable> elements = new Vector<IPackageable>();
			elements.addAll(getScriptModuleCategory().getScriptModules());
			SynchronizerHelper.synchronizeElements(getViewerPane(), elements,
					(IVSOFactoryClient) getScriptModuleCategory().getFactory());
		}
	};

	protected Action action_showLocallyModified = new AbstractAction(getResourceString("SHOW_LOCALLY_MODIFIED"),
			UIUtils.getIconImage(this, "/ch/dunes/gui/graphics/buttons/showLocallyModified_16x16.png")) {

		private static final long serialVersionUID = 1L;

		@Override
		public void actionPerformed(java.awt.event.ActionEvent e) {

			Collection<ch.dunes.model.dunes.ScriptModule> allElements = getScriptModuleCategory().getScriptModules();

			// Only the modules in this category are checked, not those in other categories.
			Collection<IVersionable> locallyModifiedElements = VersionableHelper
					.getLocallyModifiedElements(allElements);

			new LocallyModifiedDialog(locallyModifiedElements);
		}
	};

	protected Action action_restoreAction = new AbstractAction(getResourceString("RESTORE_ACTIONS")) {

		@Override
		public void actionPerformed(java.awt.event.ActionEvent e) {
			Action_RestoreScriptModule.restoreScriptModule(getViewerPane(),
					(IVSOFactoryClient) getScriptModuleCategory().getFactory());
		}
	};
	
	/**
	 * Built once, so a later change to the system property is not reflected.
	 */
	public JPopupMenu getPopupMenu() {
		if (popupMenu == null) {

			popupMenu = UIUtils.getContextualMenu();
			popupMenu.add(UIUtils.getMenuItem(action_importScriptModule, null));
			popupMenu.add(UIUtils.getMenuItem(action_addScriptModule, null));
			popupMenu.add(UIUtils.getMenuItem(action_restoreAction, null));
			popupMenu.add(UIUtils.getMenuSeparator());
			popupMenu.add(UIUtils.getMenuItem(action_deleteThis, null));
			popupMenu.add(UIUtils.getMenuSeparator());
			popupMenu.add(UIUtils.getMenuItem(action_synchronize, null));
			popupMenu.add(UIUtils.getMenuSeparator());
			
			// Boolean.getBoolean is true only when the named system property exists and equals
			// "true", ignoring case.
			if (Boolean.getBoolean("com.vmware.vmo.islocallymodified")) {
				popupMenu.add(UIUtils.getMenuItem(action_showLocallyModified, null));
				popupMenu.add(UIUtils.getMenuSeparator());
			}

			popupMenu.add(UIUtils.getMenuItem(action_editAccessRights, null));
			popupMenu.add(UIUtils.getMenuItem(getEditAction(), null));
		}

		return popupMenu;
	}
	
	/*
	 * This class do not manage any context
	 */

	public ViewerControllerContext getSelectionContext() {
		// Do nothing
		return null;
	}

	/*
	 * This class do not manage any context
	 */

	public void setSelectedContext(ViewerControllerContext context) {
		// Do nothing
	}
	
	/**
	 * Built once; the edit button is added only when an edit action exists.
	 */
	@Override
	public JToolBar getToolBar(){

		if(toolBar == null){
			toolBar = UIUtils.createToolBar();
			
			toolBar.add(createToolBarButton(action_importScriptModule));
			toolBar.add(createToolBarButton(action_addScriptModule));
			
			if(getEditAction() != null){
				toolBar.add(createToolBarButton(getEditAction()));
			}
		}

		return toolBar;
	}

	@Override
	public JComponent[] getSelectionMenuItems() {

		// The two lists differ only in the locally-modified entry; the restore action appears only
		// in the popup menu.
		if (menuItems == null) {

			if (Boolean.getBoolean("com.vmware.vmo.islocallymodified")) {
				menuItems = MenuHelper.createMenuItems(new Object[] { action_importScriptModule, action_addScriptModule, 
						"sep", action_deleteThis,
						"sep", action_synchronize,
						"sep", action_showLocallyModified,
						"sep", action_editAccessRights,
						getEditAction() });
			} else {
				menuItems = MenuHelper.createMenuItems(new Object[] { action_importScriptModule, action_addScriptModule, 
						"sep", action_deleteThis,
						"sep", action_synchronize,
						"sep", action_editAccessRights,
						getEditAction() });
			}
		}

		return menuItems;
	}
	
	/**
	 * StringUtils.isBlank treats null, "" and whitespace such as "  " as blank, each adding one
	 * problem message.
	 */
	protected void doValidateEdition(List<ProblemMessage> messages) {
		if (StringUtils.isBlank(tfName.getText()))
			messages.add(new ProblemMessage(getResourceString("ACTION_CATEGORY_NAME_IS_EMPTY")));
	}
	
}
