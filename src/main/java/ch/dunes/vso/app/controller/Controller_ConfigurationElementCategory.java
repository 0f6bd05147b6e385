/*
 * Drives the viewer's editing and actions for one configuration element category, taken from the
 * controller's data object. initialize builds a two-tab inspector (general fields and access
 * rights) that the other methods rely on. updateFields copies the category's name and description
 * into the fields, and updateObject copies them back before doSave sends the category to the
 * factory and saves access rights. Swing actions wrap the create, import, delete, move,
 * subcategory and synchronize operations, and validateActions enables them from the user's edit
 * and admin rights. Each operation changes the server through the category's factory, then patches
 * the local parent and child lists and refreshes the viewer pane.
 */
package ch.dunes.vso.app.controller;

import ch.dunes.gui.ProblemMessage;
import ch.dunes.gui.StringChooser;
import ch.dunes.gui.UIUtils;
import ch.dunes.gui.VCOTextComponent;
import ch.dunes.gui.application.Application;
import ch.dunes.gui.viewer.MenuHelper;
import ch.dunes.gui.viewer.ViewerControllerContext;
import ch.dunes.gui.viewer.ViewerSelection;
import ch.dunes.gui.viewer.ViewerView;
import ch.dunes.gui.viewer.chooser.ViewerViewChooser;
import ch.dunes.gui.viewer.chooser.ViewerViewChooserAdaptor;
import ch.dunes.io.ByteArrayHelper;
import ch.dunes.io.FileHelper;
import ch.dunes.model.Attribute;
import ch.dunes.model.IPackageable;
import ch.dunes.model.IVSOFactory;
import ch.dunes.model.ServerDunesObject;
import ch.dunes.model.URIGenerator;
import ch.dunes.model.ar.AccessRightsHelper;
import ch.dunes.model.client.IVSOFactoryClient;
import ch.dunes.model.client.VSOFactoryClient;
import ch.dunes.model.configuration.ConfigurationElement;
import ch.dunes.model.configuration.ConfigurationElementCategory;
import ch.dunes.model.configuration.ConfigurationElementHelper;
import ch.dunes.model.configuration.ConfigurationImportOptions;
import ch.dunes.model.configuration.XmlConfigurationElementContentReader;
import ch.dunes.model.dunes.VersionHistory;
import ch.dunes.model.pkg.PackageHelper;
import ch.dunes.model.type.ConvertorContext;
import ch.dunes.util.Localizator;
import ch.dunes.util.URI;
import ch.dunes.vso.app.DialogHelper;
import ch.dunes.vso.app.synch.SynchronizerHelper;
import ch.dunes.vso.app.util.ConfigurationElementFileFilter;
import ch.dunes.vso.app.views.ConfigurationViewerView;
import ch.dunes.vso.list.GenericListPanel;

import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.FocusManager;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTabbedPane;
import javax.swing.JToolBar;

import org.apache.commons.lang.StringUtils;

/**
 * Inherited members such as getAccessRightsEditor, saveAccessRights, revertAccessRights and
 * action_editAccessRights supply the access-rights half of this controller.
 */
public class Controller_ConfigurationElementCategory extends
		AccessRightsOwnerController
{
	/**
	 * Returned both as the editor component and as the inspector; it stays null until initialize
	 * runs.
	 */
	private JTabbedPane tabInspector;
	/**
	 * Its text becomes the category name in updateObject, and a blank value is reported by
	 * doValidateEdition.
	 */
	private VCOTextComponent tfName;
	private VCOTextComponent taDescription;
	/**
	 * Built on first request and reused afterwards, like the toolbar and selection menu items
	 * below.
	 */
	private JPopupMenu popupMenu;

	private JToolBar toolBar;
	private JComponent[] menuItems;
	/**
	 * validateActions enables this action through allowsDelete; deleteThis still rechecks
	 * allowsDelete before acting.
	 */
	protected Action action_deleteThis = new AbstractAction(
			getResourceString("DELETE_MENU"), UIUtils.getIconImage(this,
					"/ch/dunes/gui/graphics/buttons/delete.png"))
	{
		private static final long serialVersionUID = 1L;

		public void actionPerformed(ActionEvent e)
		{
			deleteThis();
		}
	};

	protected Action action_newConfigurationElement = new AbstractAction(
			getResourceString("ADD_CONFIGURATION_ELEMENT"), UIUtils
					.getIconImage(this,
							"/ch/dunes/gui/graphics/icons/Config-element16x.png"))
	{
		private static final long serialVersionUID = 1L;

		public void actionPerformed(ActionEvent e)
		{
			newConfigurationElement();
		}
	};

	protected Action action_importConfigurationElement = new AbstractAction(
			getResourceString("IMPORT_CONFIGURATION_ELEMENT"), UIUtils
					.getIconImage(this,
							"/ch/dunes/gui/graphics/buttons/import-in-vco16x.png"))
	{
		private static final long serialVersionUID = 1L;

		public void actionPerformed(ActionEvent e)
		{
			importConfigurationElement();
		}
	};

	protected Action action_addConfigurationElementCategory = new AbstractAction(
			getResourceString("ADD_CONFIGURATION_ELEMENT_CATEGORY"),
			UIUtils.getIconImage(this,
					"/ch/dunes/gui/graphics/buttons/createFolder16X16.png"))
	{
		private static final long serialVersionUID = 1L;

		public void actionPerformed(ActionEvent e)
		{
			addConfigurationElementCategory();
		}
	};

	protected Action action_moveConfigurationElementCategory = new AbstractAction(
			getResourceString("MOVE_CONFIGURATION_ELEMENT_CATEGORY"),
			UIUtils.getIconImage(this,
					"/ch/dunes/gui/graphics/buttons/Move-object16x.png"))
	{
		private static final long serialVersionUID = 1L;

		public void actionPerformed(ActionEvent e)
		{
			moveConfigurationElementCategory();
		}
	};

	/**
	 * Hands the synchronizer every configuration element in this category and in all nested
	 * subcategories, but not the category objects themselves.
	 */
	protected Action action_synchronize = new AbstractAction(
			getResourceString("SYNCHRONIZE_MENU"), UIUtils.getIconImage(this,
					"/ch/dunes/gui/graphics/buttons/synchronize.png"))
	{
		private static final long serialVersionUID = 1L;

		public void actionPerformed(ActionEvent e)
		{
			Collection<IPackageable> elements = new Vector<IPackageable>();
			addCategory(elements, getConfigurationElementCategory());
			SynchronizerHelper.synchronizeElements(getViewerPane(), elements,
					(IVSOFactoryClient) getConfigurationElementCategory()
							.getFactory());
		}

		// Depth-first: adds the category's own elements, then recurses into each subcategory. For
		// A holding e1 and e2 with subcategory B holding e3, the collection becomes e1, e2, e3.
		public void addCategory(Collection<IPackageable> elements,
				ConfigurationElementCategory cat)
		{
			elements.addAll(cat.getConfigurationElements());
			Collection<ConfigurationElementCategory> subs = cat
					.getConfigurationElementCategorys();
			for (ConfigurationElementCategory cat2 : subs)
			{
				addCategory(elements, cat2);
			}

		}
	};

	public Controller_ConfigurationElementCategory(Localizator local,
			ActionMap map)
	{
		super(local, map);
	}

	/**
	 * The tab indexes 0 and 1 passed to setTabComponentAt depend on the two add calls happening in
	 * this order.
	 */
	public void initialize()
	{
		tabInspector = UIUtils.getTabbedPane();
		tabInspector.setOpaque(false);
		tabInspector.setBorder(null);
		tabInspector.add(getResourceString("GENERAL_TAB"), createGeneralPanel());
		tabInspector.setTabComponentAt(0, UIUtils
				.createInspectorTabTitle(getResourceString("GENERAL_TAB")));
		tabInspector.add(getResourceString("ACCESS_RIGHTS_TAB"),
				getAccessRightsEditor());
		tabInspector.setTabComponentAt(1, UIUtils
				.createInspectorTabTitle(getResourceString("ACCESS_RIGHTS_TAB")));
	}

	private JPanel createGeneralPanel()
	{
		tfName = UIUtils.createTextComponent();
		triggerValidationFor(tfName.getWrappedComponent());

		taDescription = UIUtils.createTextAreaComponent();
		return UIUtils.createFolderGeneralPanel(getResourceString("NAME_FIELD"),
				tfName, getResourceString("DESCRIPTION"), taDescription);
	}

	public ConfigurationElementCategory getConfigurationElementCategory()
	{
		return (ConfigurationElementCategory) getDataObject();
	}

	public JComponent getEditorComponent()
	{
		return tabInspector;
	}

	public JComponent getInspector()
	{
		return tabInspector;
	}

	public void startEdition()
	{
		setEditable(true);
	}

	public boolean validateContent()
	{
		return true;
	}

	/**
	 * Sends the edited category to the factory first; if that call throws, the pane's error
	 * handler gets the exception and the access rights are not saved.
	 */
	public void doSave()
	{
		ConfigurationElementCategory cec = getConfigurationElementCategory();
		try
		{
			((IVSOFactory) cec.getFactory())
					.updateConfigurationElementCategory(cec);
			saveAccessRights();
		} catch (Exception e)
		{
			getViewerPane().errorHandler(e);
		}
	}

	/**
	 * Requires both the user's edit right on this category and the server's permission for the
	 * update method.
	 */
	public boolean isEditionAllowed()
	{
		ConfigurationElementCategory confElemCategory = getConfigurationElementCategory();
		if (!AccessRightsHelper.canEdit(confElemCategory))
			return false;
		return checkIfMethodAllowed("updateConfigurationElementCategory");
	}

	/**
	 * Does nothing when no category is set, leaving the fields as they were.
	 */
	public void updateFields()
	{
		ConfigurationElementCategory cec = getConfigurationElementCategory();
		if (cec != null)
		{
			tfName.setText(cec.getName());
			taDescription.setText(cec.getDescription());
		}
	}

	/**
	 * Writes the field values into the given object rather than the current data object; the
	 * fields must already exist, so initialize must have run.
	 */
	public String updateObject(Object modelObject)
	{
		ConfigurationElementCategory cec = (ConfigurationElementCategory) modelObject;
		cec.setName(tfName.getText());
		cec.setDescription(taDescription.getText());
		return null;
	}

	public JComponent getInitialFocusOwner()
	{
		return tfName;
	}

	/**
	 * Extends the inherited editable state to the name and description fields.
	 */
	public void setEditable(boolean flag)
	{
		super.setEditable(flag);
		UIUtils.setComponentState(tfName, flag);
		UIUtils.setComponentState(taDescription, flag);
	}

	/**
	 * Deletes the category on the server, detaches it locally and removes it from the viewer.
	 * Confirmation is asked only when it still holds elements or subcategories.
	 */
	private void deleteThis()
	{
		ConfigurationElementCategory cec = getConfigurationElementCategory();
		Frame f = UIUtils.getParentFrame(tabInspector);
		// JOptionPane.OK_OPTION is 0, so ret starts at 1; an empty category skips the dialog and
		// passes the ret != -1 test below.
		int ret = JOptionPane.OK_OPTION + 1;

		if(!allowsDelete())
			return ;

		if (cec.getConfigurationElements().size() > 0
				|| cec.getConfigurationElementCategorys().size() > 0)
		{
			ret = DialogHelper.confirmeDelete(f,
					getResourceString("CONFIGURATION_ELEMENT_CATEGORY"));

		}
		// Only a -1 result from the confirmation dialog cancels the delete.
		if (ret != -1)
		{
			VSOFactoryClient factory = (VSOFactoryClient) cec.getFactory();
			try
			{
				factory.deleteConfigurationElementCategory(cec);
				// After the server delete, the category is dropped from its parent's list if it
				// has a parent, and from the server object's root list in every case.
				if (cec.getParentConfigurationElementCategory() != null)
					cec.getParentConfigurationElementCategory()
							.getConfigurationElementCategorys().remove(cec);
				factory.getServerObject().getRootConfigurationElementCategorys()
						.remove(cec);
				getViewerPane().deleteCurrentSelection();
				GenericListPanel.notifyObjectDeleted(cec);

			} catch (Exception e)
			{
				getViewerPane().errorHandler(e);
			}
		}
	}

	/**
	 * Delete follows allowsDelete. Creating, importing, moving and adding subcategories need edit
	 * rights, while synchronizing and editing access rights need admin rights. With no category
	 * set, every action keeps its previous state.
	 */
	public void validateActions()
	{
		ConfigurationElementCategory confElemCategory = getConfigurationElementCategory();
		if (confElemCategory != null)
		{
			boolean canEdit = AccessRightsHelper.canEdit(confElemCategory);
			boolean canAdmin = AccessRightsHelper.canAdmin(confElemCategory);
			action_deleteThis.setEnabled(allowsDelete());
			action_newConfigurationElement.setEnabled(canEdit);
			action_moveConfigurationElementCategory.setEnabled(canEdit);
			action_addConfigurationElementCategory.setEnabled(canEdit);
			action_synchronize.setEnabled(canAdmin);
			action_importConfigurationElement.setEnabled(canEdit);
			action_editAccessRights.setEnabled(canAdmin);
		}
	}
	
	/**
	 * With the ALLOWS_DELETE_NON_EMPTY_CATEGORY preference on, any category qualifies; otherwise
	 * only one with no elements and no subcategories does, and edit rights are then required in
	 * either case. Example: with the preference off and one element present, the result is false
	 * and rights are never consulted.
	 */
	private boolean allowsDelete(){
		boolean deleteIt = false;
		if(Application.getDefaultApplication().getBooleanPreference("ALLOWS_DELETE_NON_EMPTY_CATEGORY"))
			deleteIt = true;
		else
			deleteIt = getConfigurationElementCategory().getConfigurationElements().size() == 0 && getConfigurationElementCategory().getConfigurationElementCategorys().size() == 0;
			
		if(deleteIt)
			deleteIt = AccessRightsHelper.canEdit(getConfigurationElementCategory());
		
		return deleteIt;
	}

	/**
	 * Only the access rights are reverted here.
	 */
	public void cancelEdition()
	{
		revertAccessRights();
	}

	/**
	 * Asks for a name and rejects it if an element of this category already uses it exactly
	 * (case-sensitive). Otherwise it inserts a new element through the factory and selects it; a
	 * cancelled dialog returns null and nothing happens.
	 */
	protected void newConfigurationElement()
	{
		JFrame frame = (JFrame) UIUtils.getParentFrame(tabInspector);
		ConfigurationElementCategory rootCategory = getConfigurationElementCategory();
		VSOFactoryClient factory = (VSOFactoryClient) getConfigurationElementCategory()
				.getFactory();
		String choice = StringChooser.chooseString(frame,
				getResourceString("CONFIGURATION_ELEMENT_NAME_TITLE"),
				getResourceString("NAME_FIELD"),
				getResourceString("NEW_CONFIGURATION_ELEMENT"));
		if (choice != null)
		{
			// check if name is available
			Collection col = rootCategory.getConfigurationElements();
			Iterator iter = col.iterator();
			while (iter.hasNext())
			{
				ConfigurationElement ce = (ConfigurationElement) iter.next();
				if (ce.getName().equals(choice))
				{
					DialogHelper.elementAlreadyExist(frame);
					return;
				}
			}

			try
			{
				ConfigurationElement element = new ConfigurationElement(null,
						null);
				element.setName(choice);
				element.setConfigurationElementCategory(getConfigurationElementCategory());
				// New elements start with config status 1, while an import sets 0 or 1 from its
				// missing attributes.
				element.setConfigStatus(1);
				// The factory's returned instance replaces the local one, so the category list and
				// the viewer hold the server's copy.
				element = factory.insertConfigurationElement(element);
				getConfigurationElementCategory().getConfigurationElements().add(
						element);
				getViewerPane().insertObjectInSelection(element, true);
				// With AUTO_EDIT_NEW_CREATED on, the focused frame starts editing right after the
				// new element is inserted into the selection.
				if(Application.getDefaultApplication().getBooleanPreference("AUTO_EDIT_NEW_CREATED")){
					Application.getDefaultApplication().getFocusFrame().startEdition();
				}
			} catch (Exception ex)
			{
				// Failures here are only printed; the pane's error handler is not called.
				ex.printStackTrace();
			}
		}
	}

	/**
	 * Imports each selected file in turn through the private overload, then stores the directory
	 * of the last file in LAST_SAVE_LOCATION.
	 */
	public void importConfigurationElement()
	{
		JFrame frame = (JFrame) UIUtils.getParentFrame(tabInspector);
		String filePath = Application.getDefaultApplication().getPreference(
				"LAST_SAVE_LOCATION");
		// The chooser opens in the directory saved by the previous import.
		JFileChooser chooser = new JFileChooser(filePath);
		chooser.addChoosableFileFilter(new ConfigurationElementFileFilter());
		chooser.setMultiSelectionEnabled(true);
		int returnVal = chooser.showOpenDialog(frame);
		if (returnVal == JFileChooser.APPROVE_OPTION)
		{
			File[] f = chooser.getSelectedFiles();
			String fName = null;
			ConfigurationElement element = null;
			for (int i = 0; i < f.length; i++)
			{
				File file = f[i];
				fName = file.getAbsolutePath();
				element = importConfigurationElement(fName);
			}
			String dir = FileHelper.getDirectory(fName);
			Application.getDefaultApplication().setPreference(
					"LAST_SAVE_LOCATION", dir);
		}

	}

	/**
	 * Reads one file, checks its version against the server, imports it and selects the result.
	 * Returns null when the file is invalid, the user declines, the server has a newer version or
	 * any exception occurs.
	 */
	private ConfigurationElement importConfigurationElement(String path)
	{
		JFrame frame = (JFrame) UIUtils.getParentFrame(tabInspector);
		VSOFactoryClient factory = (VSOFactoryClient) getConfigurationElementCategory()
				.getFactory();
		try
		{
			FileInputStream in = new FileInputStream(path);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			// Copies the whole file into memory in 128-byte chunks; new String below decodes the
			// bytes with the platform default charset.
			ByteArrayHelper.fillOutputStream(in, out, 128);
			XmlConfigurationElementContentReader reader = new XmlConfigurationElementContentReader();
			ConfigurationElement confElm = reader
					.readFromXml(new String(out.toByteArray()));
			if(reader.hasError()){
				DialogHelper.importFileError(frame, "Not a valid configuration file");
				return null;
			}
			confElm.setConfigurationElementCategory((getConfigurationElementCategory()));

			boolean doIt = true;
			// Only an element carrying an id is checked against the server; an element without one
			// goes straight to import.
			if (confElm.getId() != null)
			{
				URI uri = URIGenerator.toUri(confElm);
				ConfigurationElement old = (ConfigurationElement) URIGenerator.fromUri(
						uri, factory, ConvertorContext.REMOTE_CONTEXT);
				if(old != null){
					// Invalidates the category of the element already on the server, when one
					// exists.
					old.getConfigurationElementCategory().invalidate();
				}
				int check = PackageHelper.getImportStatus(factory, uri,
						confElm.getVersion());
				// Status 0 asks for confirmation and -1 aborts; any other value proceeds without
				// asking.
				if (check == 0)
				{
					// equals

					String message = "Server version : " + old.getVersion()
							+ "\nFile version : " + confElm.getVersion();
					int ret = DialogHelper.confirmeImport(frame, message);
					if (ret == -1)
					{
						doIt = false;
					}
				} else if (check == -1)
				{
					// upper version exists
					DialogHelper.importedVersionSamller(frame);
					return null;

				}
			}
			if (!doIt)
				return null;
			Collection<Attribute> missing = ConfigurationElementHelper
					.computeMissingAttributes(confElm);
			// Example: two required attributes missing gives status 0, and none missing gives 1.
			int status = missing.size() > 0 ? 0
					: 1;
			confElm.setConfigStatus(status);
			// Keeps the file's XML so it can be set on the element the factory returns, whatever
			// content that element came back with.
			String xml = confElm.getConfigurationElementContent()
					.getXmlContent();
			confElm = factory.importConfigurationElement(confElm,
					confElm.getConfigurationElementContent(), new VersionHistory(
							null), null, new ConfigurationImportOptions());
			confElm.getConfigurationElementContent().setXmlContent(xml);
			// The contains check keeps a re-imported element from appearing twice in the
			// category's list.
			if (!getConfigurationElementCategory().getConfigurationElements()
					.contains(confElm))
			{
				getConfigurationElementCategory().getConfigurationElements()
						.add(confElm);
				confElm.setConfigurationElementCategory(getConfigurationElementCategory());
			}
			confElm.invalidate();
			// Refreshes the category's node, then selects the imported element.
			getViewerPane().didModifyObject(getConfigurationElementCategory());
			ViewerSelection sel = new ViewerSelection(null, null, confElm, null);
			getViewerPane().setSelection(sel);

			return confElm;
		} catch (Exception e)
		{
			getViewerPane().errorHandler(e);
		}
		return null;
	}

	/**
	 * Creates a subcategory under this one after checking that no direct subcategory already has
	 * the name; names elsewhere in the tree are not checked.
	 */
	private void addConfigurationElementCategory()
	{
		Frame f = UIUtils.getParentFrame(tabInspector);
		String choice = StringChooser.chooseString(f,
				getResourceString("CATEGORY_NAME_TITLE"),
				getResourceString("NAME_FIELD"),
				getResourceString("NEW_CATEGORY"));
		if (choice != null)
		{
			ConfigurationElementCategory currentCategory = getConfigurationElementCategory();
			// check if name is available
			Collection col = currentCategory
					.getConfigurationElementCategorys();
			Iterator iter = col.iterator();
			while (iter.hasNext())
			{
				ConfigurationElementCategory cec = (ConfigurationElementCategory) iter
						.next();
				if (cec.getName().equals(choice))
				{
					DialogHelper.elementAlreadyExist(f);
					return;
				}
			}
			VSOFactoryClient factory = (VSOFactoryClient) currentCategory
					.getFactory();
			ConfigurationElementCategory newCategory = new ConfigurationElementCategory(
					factory, null);
			newCategory.setParentConfigurationElementCategory(currentCategory);
			newCategory.setName(choice);
			try
			{
				newCategory = factory
						.insertConfigurationElementCategory(newCategory);
				// The list is appended to only when the insert has not already placed the new
				// category in it.
				if (!currentCategory.getConfigurationElementCategorys()
						.contains(newCategory))
					currentCategory.getConfigurationElementCategorys().add(
							newCategory);
				getViewerPane().insertObjectInSelection(newCategory, true);
			} catch (Exception e)
			{
				getViewerPane().errorHandler(e);
			}
		}

	}

	/**
	 * Rejects a move onto itself, to the root when it is already at the root, or into its current
	 * parent, and accepts a null target (the root) at once. For any other target it refuses when
	 * the target lies anywhere below the moving category, then requires edit rights on the target.
	 */
	private boolean canBeMoved(ConfigurationElementCategory moving,
			ConfigurationElementCategory target)
	{
		if (moving == target)
			return false; // same
		if (target == null && moving.getParentConfigurationElementCategory() == null)
			return false; // already here
		if (target == null)
			return true;
		if (target.getConfigurationElementCategorys().contains(moving))
			return false; // target is already the parent

		// check if the destination category is in the children of the moving
		// category
		if (!canBeMoved(target, moving.getConfigurationElementCategorys()))
			return false;
		if(target == null){
			VSOFactoryClient factory = (VSOFactoryClient) moving.getFactory();
			ServerDunesObject root = null;
			try{
				root = factory.getServerObject();
			}catch (Exception ex) {
			}
			if(root != null)
				return AccessRightsHelper.canEdit(root);
			return false;
		}else
			return AccessRightsHelper.canEdit(target);
	}

	/**
	 * Searches the subtree under the given categories for the first argument and returns false as
	 * soon as it is found. Example: moving A, whose child B holds C, onto target C: the search
	 * visits B, then B's children, finds C, and the move is refused.
	 */
	private boolean canBeMoved(ConfigurationElementCategory moving,
			Collection<ConfigurationElementCategory> categories)
	{
		for (ConfigurationElementCategory category : categories)
		{
			if (category == moving)
				return false;
			if (!canBeMoved(moving, category.getConfigurationElementCategorys()))
				return false;
		}
		return true;
	}

	/**
	 * Lets the user pick a new parent in a chooser rooted at the server object and validates the
	 * move with canBeMoved. It then re-parents the category on the server and refreshes the
	 * affected nodes.
	 */
	private void moveConfigurationElementCategory()
	{
		ConfigurationElementCategory movingCategory = getConfigurationElementCategory();
		Window win = FocusManager.getCurrentManager()
				.getFocusedWindow();
		VSOFactoryClient factory = (VSOFactoryClient) movingCategory
				.getFactory();
		final ConfigurationElementCategory oldParent = movingCategory
				.getParentConfigurationElementCategory();
		try
		{
			ServerDunesObject root = factory.getServerObject();
			ViewerView view = ConfigurationViewerView
					.createChooserView(root);
			ViewerViewChooserAdaptor adaptor = new ViewerViewChooserAdaptor()
			{
				// Only editable categories other than the current parent, or the server object
				// when it is editable, can be chosen.
				public boolean isSelectable(ViewerViewChooser chooser,
						Object object)
				{
					if(object instanceof ConfigurationElementCategory){
						ConfigurationElementCategory cat = (ConfigurationElementCategory) object;
						if(cat != oldParent){
							return AccessRightsHelper.canEdit(cat);
						}
					}else if(object instanceof ServerDunesObject){
						ServerDunesObject sdo = (ServerDunesObject) object;
						return AccessRightsHelper.canEdit(sdo);
					}
					return false;
				}
			};
			Object result = ViewerViewChooser.showChooser(win, view,
					adaptor, oldParent);
			if(result == null){
				return ;
			}
			ConfigurationElementCategory targetCategory = null;
			// A result that is not a category, such as the server object, leaves targetCategory
			// null, which means a move to the root.
			if (result instanceof ConfigurationElementCategory)
			{
				targetCategory = (ConfigurationElementCategory) result;
			}
			if(canBeMoved(movingCategory, targetCategory)){
				// The getter still returns the old parent here, so the category is detached from
				// the old list before setParentConfigurationElementCategory replaces it.
				if (movingCategory.getParentConfigurationElementCategory() != null)
					movingCategory.getParentConfigurationElementCategory()
							.getConfigurationElementCategorys().remove(movingCategory);
				else{
					factory.getServerObject().getRootConfigurationElementCategorys()
					.remove(movingCategory);
				}
					
				movingCategory.setParentConfigurationElementCategory(targetCategory);
				// The server update follows the local re-parenting, so it carries the new parent.
				factory.updateConfigurationElementCategory(movingCategory);
				// Invalidates the new parent, or the server object for a move to the root, before
				// the viewer is told which nodes changed.
				if (targetCategory != null)
					targetCategory.invalidate();
				else
					factory.getServerObject().invalidate();
				// A move from a category refreshes the old parent and the target, the root when
				// targetCategory is null (a move to the root). A move from the root refreshes only
				// the root.
				if (oldParent != null)
				{
					// update both parents

					getViewerPane().didModifyObject(oldParent);
					getViewerPane().didModifyObject(targetCategory != null ? targetCategory : root);
				} else
					getViewerPane().didModifyObject(root);
				ViewerSelection sel = new ViewerSelection(null, null,
						movingCategory, null);
				getViewerPane().setSelection(sel);
			}
			else{
				// Any refusal from canBeMoved, including a move into its own subtree, shows this
				// message and changes nothing.
				DialogHelper.notAllowed(win,
						getResourceString("CATEGORY_CANNOT_BE_MOVED"));
			}
		} catch (Exception e)
		{
			getViewerPane().errorHandler(e);
		}
	}

	/**
	 * No selection context is kept for categories; setSelectedContext below ignores whatever it is
	 * given.
	 */
	public ViewerControllerContext getSelectionContext()
	{
		return null;
	}

	public void setSelectedContext(ViewerControllerContext context)
	{

	}

	/**
	 * The edit button is added only when getEditAction returns an action.
	 */
	public JToolBar getToolBar()
	{
		if (toolBar == null)
		{
			toolBar = UIUtils.createToolBar();
			toolBar.add(createToolBarButton(action_importConfigurationElement));
			toolBar.add(createToolBarButton(action_newConfigurationElement));
			if (getEditAction() != null)
				toolBar.add(createToolBarButton(getEditAction()));
		}
		return toolBar;
	}

	/**
	 * The order matches getSelectionMenuItems: import and new element, the subcategory actions,
	 * delete, synchronize, then access rights and edit.
	 */
	public JPopupMenu getPopupMenu()
	{
		if (popupMenu == null)
		{
			popupMenu = UIUtils.getContextualMenu();
			popupMenu.add(UIUtils.getMenuItem(action_importConfigurationElement,
					null));
			popupMenu.add(UIUtils.getMenuItem(action_newConfigurationElement,
					null));
			popupMenu.add(UIUtils.getMenuSeparator());
			popupMenu.add(UIUtils.getMenuItem(
					action_addConfigurationElementCategory, null));
			popupMenu.add(UIUtils.getMenuItem(
					action_moveConfigurationElementCategory, null));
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

	public JComponent[] getSelectionMenuItems()
	{
		if (menuItems == null)
		{
			// Each "sep" string among the actions is given to MenuHelper at the same position as a
			// separator in the popup menu.
			menuItems = MenuHelper.createMenuItems(new Object[] {
					action_importConfigurationElement,
					action_newConfigurationElement, "sep",
					action_addConfigurationElementCategory,
					action_moveConfigurationElementCategory,
					"sep", action_deleteThis,
					"sep", action_synchronize,
					"sep", action_editAccessRights,
					getEditAction() });
		}
		return menuItems;
	}

	/**
	 * StringUtils.isBlank treats null, empty and whitespace-only text as blank, so a name of three
	 * spaces is reported.
	 */
	protected void doValidateEdition(List<ProblemMessage> messages)
	{
		if(StringUtils.isBlank(tfName.getText())){
			messages.add(new ProblemMessage(getResourceString("CONFIGURATION_CATEGORY_NAME_IS_EMPTY")));
		}
	}
}
