/*
 * Drives the inspector for one package: a nine-tab editor with a general tab, six element-list
 * tabs, a used-plugin tab and an access-rights tab. Swing actions created as field initialisers
 * call private methods, which pick objects through chooser dialogs, add or remove package elements
 * through PackageHelper and the package model, and then reload the visible tab. The package is not
 * kept in a field; methods read it through getPackage from the controller's current data object.
 * initialize must run before the other methods, because it creates the tab pane and the list
 * panels they use. Slow server work such as deletion, rebuild, export, locking and version
 * increments runs inside waiting or process dialogs, and failures are usually passed to the viewer
 * pane's error handler.
 */
package ch.dunes.vso.app.controller;

import ch.dunes.gui.ComponentBlinker;
import ch.dunes.gui.DunesDialog2;
import ch.dunes.gui.ProblemMessage;
import ch.dunes.gui.ProcessDialog;
import ch.dunes.gui.Processable;
import ch.dunes.gui.SingleFramePanelContainerBuilder;
import ch.dunes.gui.UIUtils;
import ch.dunes.gui.VCOPropertyView;
import ch.dunes.gui.VCOTextComponent;
import ch.dunes.gui.application.Application;
import ch.dunes.gui.application.WaitingDialog;
import ch.dunes.gui.application.WaitingProcess;
import ch.dunes.gui.application.WaitingToken;
import ch.dunes.gui.graphics.VCONimbusStyle;
import ch.dunes.gui.version.PakageIncrementVersion;
import ch.dunes.gui.viewer.MenuHelper;
import ch.dunes.gui.viewer.ViewerControllerContext;
import ch.dunes.gui.viewer.ViewerView;
import ch.dunes.gui.viewer.ViewerViewDisplayFilter;
import ch.dunes.gui.viewer.chooser.ViewerViewChooser;
import ch.dunes.gui.viewer.chooser.ViewerViewChooserAdaptor;
import ch.dunes.gui.workflow.validate.GroupValidationDialog;
import ch.dunes.io.FileHelper;
import ch.dunes.model.IOperationsVerifier;
import ch.dunes.model.IPackageable;
import ch.dunes.model.IVSOFactory;
import ch.dunes.model.OperationsUtilities;
import ch.dunes.model.ServerDunesObject;
import ch.dunes.model.ar.AccessRights;
import ch.dunes.model.ar.AccessRightsHelper;
import ch.dunes.model.ar.IAccessRightsOwner;
import ch.dunes.model.client.IVSOFactoryClient;
import ch.dunes.model.client.VSOFactoryClient;
import ch.dunes.model.configuration.ConfigurationElement;
import ch.dunes.model.configuration.ConfigurationElementCategory;
import ch.dunes.model.dunes.DunesObject;
import ch.dunes.model.dunes.ILockable;
import ch.dunes.model.dunes.IVersionable;
import ch.dunes.model.dunes.PolicyTemplate;
import ch.dunes.model.dunes.PolicyTemplateCategory;
import ch.dunes.model.dunes.ScriptModule;
import ch.dunes.model.dunes.ScriptModuleCategory;
import ch.dunes.model.dunes.VersionHistory;
import ch.dunes.model.dunes.VersionableHelper;
import ch.dunes.model.pkg.AddElementToPackageListener;
import ch.dunes.model.pkg.IPackageFactory;
import ch.dunes.model.pkg.PackageElement;
import ch.dunes.model.pkg.PackageExportOption;
import ch.dunes.model.pkg.PackageHelper;
import ch.dunes.model.pkg.PackagePluginUsage;
import ch.dunes.model.pkg.impexp.LocalPackageFileManager;
import ch.dunes.model.pkg.impexp.PackageFileFilter;
import ch.dunes.model.resource.ResourceElement;
import ch.dunes.model.resource.ResourceElementCategory;
import ch.dunes.model.sdk.ModuleInfo;
import ch.dunes.model.webview.WebView;
import ch.dunes.model.workflow.Workflow;
import ch.dunes.model.workflow.WorkflowCategory;
import ch.dunes.util.DunesServerException;
import ch.dunes.util.IDHolder;
import ch.dunes.util.Localizator;
import ch.dunes.util.URI;
import ch.dunes.vso.app.DialogHelper;
import ch.dunes.vso.app.VSOHelper;
import ch.dunes.vso.app.ops.OperationsPanel;
import ch.dunes.vso.app.packages.PackageElementSignatureListPanel;
import ch.dunes.vso.app.synch.SynchronizerHelper;
import ch.dunes.vso.app.tools.convertion.ScriptingConverterDialog;
import ch.dunes.vso.app.util.LocallyModifiedDialog;
import ch.dunes.vso.app.util.LockableHelper;
import ch.dunes.vso.app.views.ConfigurationViewerView;
import ch.dunes.vso.app.views.ResourcesViewerView;
import ch.dunes.vso.app.views.VSOViewerHelper;
import ch.dunes.vso.app.x509.CertificateAccessory;
import ch.dunes.vso.chooser.GenericChooser;
import ch.dunes.vso.list.ConfigurationElementFinderListPanel;
import ch.dunes.vso.list.ConfigurationElementListPanel;
import ch.dunes.vso.list.GenericListPanel;
import ch.dunes.vso.list.ListPanelEvent;
import ch.dunes.vso.list.ListPanelListener;
import ch.dunes.vso.list.ModuleInfoListPanel;
import ch.dunes.vso.list.PackagePluginUsageListPanel;
import ch.dunes.vso.list.PolicyTemplateFinderListPanel;
import ch.dunes.vso.list.PolicyTemplateListPanel;
import ch.dunes.vso.list.ResourceElementFinderListPanel;
import ch.dunes.vso.list.ResourceElementListPanel;
import ch.dunes.vso.list.ScriptModuleFinderListPanel;
import ch.dunes.vso.list.ScriptModuleListPanel;
import ch.dunes.vso.list.WebViewListPanel;
import ch.dunes.vso.list.WorkflowFinderListPanel;
import ch.dunes.vso.list.WorkflowListPanel;
import ch.dunes.vso.tree.PolicyTemplateTreeChooserDialog;
import ch.dunes.vso.tree.ScriptModuleTreeChooserDialog;
import ch.dunes.vso.tree.WorkflowTreeChooserDialog;

import com.vmware.o11n.localization.LocalizationProvider;
import com.vmware.o11n.localization.LocalizationProviderFactory;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.rmi.RemoteException;
import java.security.cert.X509Certificate;
import java.text.MessageFormat;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.FocusManager;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTabbedPane;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;
import javax.swing.filechooser.FileFilter;

import org.apache.commons.lang.StringUtils;

import sun.security.x509.X500Name;

/**
 * Listens in three ways: to its own list panels for row selections, to the tab model for tab
 * switches, and, as an AddElementToPackageListener, for elements added to the package. That last
 * role lets a workflow bring its localized resource elements along with it.
 */
public class Controller_DunesPackage extends AccessRightsOwnerController
		implements ListPanelListener, ChangeListener, AddElementToPackageListener {

	/**
	 * Tab pane returned as the editor component. initialize fixes the tab order as 0 general, 1
	 * workflows, 2 policy templates, 3 script modules, 4 web views, 5 configurations, 6 resources,
	 * 7 used plug-ins and 8 access rights, and setSelectedContext restores a tab by that index.
	 */
	private javax.swing.JTabbedPane tabInspector;
	/**
	 * Name field: the only field registered for live validation, the only one checked by
	 * doValidateEdition, and the source of the new name in updateObject.
	 */
	private VCOTextComponent tfName;
	/**
	 * Owner display text produced by getOwnerTitle; setEditable keeps it disabled whatever flag it
	 * receives.
	 */
	private VCOTextComponent tfOwner;
	private VCOTextComponent taDescription;

	/**
	 * One list panel per content tab, each created in initialize. refreshSelectedTab compares the
	 * selected tab's first child against these references to decide which collection to reload.
	 */
	private WorkflowListPanel workflowListPanel;
	private PolicyTemplateListPanel policyTemplateListPanel;
	private ScriptModuleListPanel scriptmoduleListPanel;
	private WebViewListPanel webViewListPanel;
	private ConfigurationElementListPanel configurationListPanel;
	private ResourceElementListPanel resourceListPanel;
	/**
	 * Used-plugin list; unlike the other lists it is filled with setPackage and has no list
	 * listener, so selecting one of its rows does not move the viewer selection.
	 */
	private PackagePluginUsageListPanel ppuListPanel;
	/**
	 * Copy of the last setEditable flag; validateActions combines it with the edit rights so that
	 * add and remove actions are enabled only during an edit session.
	 */
	private boolean editable;

	/**
	 * Lazily built popup menu, toolbar and selection menu items; each is created on its first
	 * request and the cached component is returned afterwards.
	 */
	private JPopupMenu popupMenu;
	private JToolBar toolBar;
	private JComponent[] menuItems;

	/**
	 * Runs deleteThis, which deletes the package object through the factory without walking its
	 * elements first.
	 */
	private final Action action_deleteThis = new AbstractAction(getResourceString("DELETE_MENU"),
			UIUtils.getIconImage(this, "/ch/dunes/gui/graphics/buttons/delete.png")) {
		private static final long serialVersionUID = 1L;

		public void actionPerformed(ActionEvent e) {
			deleteThis();
		}
	};
	/**
	 * Runs deleteAll, which tries to delete the objects behind the package's elements before it
	 * deletes the package itself.
	 */
	private final Action action_deleteAll = new AbstractAction(getResourceString("DELETE_WITH_CONTENT"),
			UIUtils.getIconImage(this, "/ch/dunes/gui/graphics/buttons/delete.png")) {
		private static final long serialVersionUID = 1L;

		public void actionPerformed(ActionEvent e) {
			deleteAll();
		}
	};

	/**
	 * Opens a group validation dialog over the whole package.
	 */
	protected Action action_validateWorkflow = new AbstractAction(getResourceString("VALIDATE_WORKFLOWS"),
			UIUtils.getIconImage(this, "/ch/dunes/gui/graphics/buttons/ok16x16.png")) {
		private static final long serialVersionUID = 1L;

		public void actionPerformed(ActionEvent e) {
			validateWorkflows();
		}
	};

	/**
	 * Insert actions come in pairs: the plain action picks objects from a finder list, and the
	 * tree action picks one object, a category or the server root from a tree and adds what lies
	 * beneath that the package lacks.
	 */
	private final Action action_addWorkflow = new AbstractAction(getResourceString("INSERT_WORKFLOW"),
			UIUtils.getIconImage(this, "/ch/dunes/gui/graphics/buttons/add.png")) {
		private static final long serialVersionUID = 1L;

		public void actionPerformed(ActionEvent e) {
			addWorkflow();
		}
	};
	/**
	 * Tree variant for workflows; its handler hides workflows that the package already holds.
	 */
	private final Action action_addWorkflowTree = new AbstractAction(getResourceString("INSERT_WORKFLOW_TREE"),
			UIUtils.getIconImage(this, "/ch/dunes/gui/graphics/buttons/createFolder16X16.png")) {
		private static final long serialVersionUID = 1L;

		public void actionPerformed(ActionEvent e) {
			addWorkflowTree();
		}
	};
	private final Action action_addPolicyTemplate = new AbstractAction(getResourceString("INSERT_POLICY_TEMPLATE"),
			UIUtils.getIconImage(this, "/ch/dunes/gui/graphics/buttons/add.png")) {
		private static final long serialVersionUID = 1L;

		public void actionPerformed(ActionEvent e) {
			addPolicyTemplate();
		}
	};
	private final Action action_addPolicyTemplateTree = new AbstractAction(getResourceString("INSERT_POLICY_TEMPLATE_TREE"),
			UIUtils.getIconImage(this, "/ch/dunes/gui/graphics/buttons/createFolder16X16.png")) {
		private static final long serialVersionUID = 1L;

		public void actionPerformed(ActionEvent e) {
			addPolicyTemplateTree();
		}
	};
	private final Action action_addScriptModule = new AbstractAction(getResourceString("INSERT_SCRIPT_MODULE"),
			UIUtils.getIconImage(this, "/ch/dunes/gui/graphics/buttons/add.png")) {
		private static final long serialVersionUID = 1L;

		public void actionPerformed(ActionEvent e) {
			addScriptModule();
		}
	};
	private final Action action_addScriptModuleTree = new AbstractAction(getResourceString("INSERT_SCRIPT_MODULE_TREE"),
			UIUtils.getIconImage(this, "/ch/dunes/gui/graphics/buttons/createFolder16X16.png")) {
		private static final long serialVersionUID = 1L;

		public void actionPerformed(ActionEvent e) {
			addScriptModuleTree();
		}
	};
	private final Action action_addWebView = new AbstractAction(getResourceString("INSERT_WEB_VIEW"),
			UIUtils.getIconImage(this, "/ch/dunes/gui/graphics/buttons/add.png")) {
		private static final long serialVersionUID = 1L;

		public void actionPerformed(ActionEvent e) {
			addWebView();
		}
	};
	private final Action action_addResourceElement = new AbstractAction(getResourceString("INSERT_RESOURCE_ELEMENT"),
			UIUtils.getIconImage(this, "/ch/dunes/gui/graphics/buttons/add.png")) {
		private static final long serialVersionUID = 1L;

		public void actionPerformed(ActionEvent e) {
			addResourceElement();
		}
	};
	private final Action action_addResourceElementTree = new AbstractAction(
			getResourceString("INSERT_RESOURCE_ELEMENT_TREE"),
			UIUtils.getIconImage(this, "/ch/dunes/gui/graphics/buttons/createFolder16X16.png")) {
		private static final long serialVersionUID = 1L;

		public void actionPerformed(ActionEvent e) {
			addResourceElementTree();
		}
	};
	private final Action action_addConfigurationElement = new AbstractAction(
			getResourceString("INSERT_CONFIGURATION_ELEMENT"),
			UIUtils.getIconImage(this, "/ch/dunes/gui/graphics/buttons/add.png")) {
		private static final long serialVersionUID = 1L;

		public void actionPerformed(ActionEvent e) {
			addConfigurationElement();
		}
	};
	private final Action action_addConfigurationElementTree = new AbstractAction(
			getResourceString("INSERT_CONFIGURATION_ELEMENT_TREE"),
			UIUtils.getIconImage(this, "/ch/dunes/gui/graphics/buttons/createFolder16X16.png")) {
		private static final long serialVersionUID = 1L;

		public void actionPerformed(ActionEvent e) {
			addConfigurationElementTree();
		}
	};
	private final Action action_addUsedPlugin = new AbstractAction(getResourceString("INSERT_USED_PLUGIN"),
			UIUtils.getIconImage(this, "/ch/dunes/gui/graphics/buttons/add.png")) {
		private static final long serialVersionUID = 1L;

		public void actionPerformed(ActionEvent e) {
			addUsedPlugin();
		}
	};

	/**
	 * Remove actions work on the current selection of the matching list panel and then reload that
	 * panel from the package.
	 */
	private final Action action_removeWorkflow = new AbstractAction(getResourceString("REMOVE_WORKFLOWS"),
			UIUtils.getIconImage(this, "/ch/dunes/gui/graphics/buttons/remove.png")) {
		private static final long serialVersionUID = 1L;

		public void actionPerformed(ActionEvent e) {
			removeWorkflow();
		}
	};
	private final Action action_removePolicyTemplate = new AbstractAction(getResourceString("REMOVE_POLICY_TEMPLATE"),
			UIUtils.getIconImage(this, "/ch/dunes/gui/graphics/buttons/remove.png")) {
		private static final long serialVersionUID = 1L;

		public void actionPerformed(ActionEvent e) {
			removePolicyTemplate();
		}
	};
	private final Action action_removeScriptModule = new AbstractAction(getResourceString("REMOVE_SCRIPT_MODULE"),
			UIUtils.getIconImage(this, "/ch/dunes/gui/graphics/buttons/remove.png")) {
		private static final long serialVersionUID = 1L;

		public void actionPerformed(ActionEvent e) {
			removeScriptModule();
		}
	};
	private final Action action_removeWebView = new AbstractAction(getResourceString("REMOVE_WEB_VIEW"),
			UIUtils.getIconImage(this, "/ch/dunes/gui/graphics/buttons/remove.png")) {
		private static final long serialVersionUID = 1L;

		public void actionPerformed(ActionEvent e) {
			removeWebView();
		}
	};
	private final Action action_removeResourceElement = new AbstractAction(getResourceString("REMOVE_RESOURCE_ELEMENT"),
			UIUtils.getIconImage(this, "/ch/dunes/gui/graphics/buttons/remove.png")) {
		private static final long serialVersionUID = 1L;

		public void actionPerformed(ActionEvent e) {
			removeResourceElement();
		}
	};
	private final Action action_removeConfigurationElement = new AbstractAction(
			getResourceString("REMOVE_CONFIGURATION_ELEMENT"),
			UIUtils.getIconImage(this, "/ch/dunes/gui/graphics/buttons/remove.png")) {
		private static final long serialVersionUID = 1L;

		public void actionPerformed(ActionEvent e) {
			removeConfigurationElement();
		}
	};
	private final Action action_removeUsedPlugin = new AbstractAction(getResourceString("REMOVE_USED_PLUGIN"),
			UIUtils.getIconImage(this, "/ch/dunes/gui/graphics/buttons/remove.png")) {
		private static final long serialVersionUID = 1L;

		public void actionPerformed(ActionEvent e) {
			removeUsedPlugin();
		}
	};
	/**
	 * Runs rebuildPackage, which reports its outcome in a success or failure dialog and then
	 * reloads the fields.
	 */
	private final Action action_rebuild = new AbstractAction(getResourceString("REBUILD_PACKAGE"),
			UIUtils.getIconImage(this, "/ch/dunes/gui/graphics/buttons/Package-rebuild16x.png")) {
		private static final long serialVersionUID = 1L;

		public void actionPerformed(ActionEvent e) {
			rebuildPackage();
		}
	};
	/**
	 * Exports the package to a single file, first warning when some elements are locally modified.
	 */
	private final Action action_export = new AbstractAction(getResourceString("EXPORT_PACKAGE"),
			UIUtils.getIconImage(this, "/ch/dunes/gui/graphics/buttons/export-from-vco16x.png")) {
		private static final long serialVersionUID = 1L;

		public void actionPerformed(ActionEvent e) {
			// With no locally modified element, the file export starts at once and no warning is
			// shown.
			if (getLocallyModifiedElements().isEmpty()) {
				exportPackage();
			} else {
				String title = getResourceString("LOCALLY_MODIFIED_ELEMENT_FOUND");
				String header = getResourceString("WARNING");
				String body = getResourceString("LOCALLY_MODIFIED_FOUND_IN_PACKAGE");
				// Labels and return values pair by position: cancel returns -1, showing the
				// modified elements returns 0, and exporting anyway returns 1.
				String[] names = { getResourceString("CANCEL_ACTION"), getResourceString("SHOW_LOCALLY_MODIFIED"),
						getResourceString("EXPORT_ACTION") };
				int[] values = { -1, 0, 1 };
				boolean exitLoop = false;
				int lmDialogResult = -1;
				// The warning repeats until the user cancels, exports anyway, or leaves the
				// modified-elements dialog with result 1 or with no modified element left.
				// Example: choosing the list (0) and closing it with another result while two
				// elements remain modified shows the warning again.
				while (!exitLoop) {
					int dialogResult = DunesDialog2.runWarningDialog(null, title, header, body, names, values);
					if (dialogResult == -1) {
						exitLoop = true;
					} else if (dialogResult == 0) {
						// The modified set is asked for again after this dialog because the user
						// may have dealt with some elements inside it; an empty set then allows
						// the export.
						lmDialogResult = LocallyModifiedDialog.runLocallyModifiedDialog(getLocallyModifiedElements(), true);
						if (getLocallyModifiedElements().isEmpty() || lmDialogResult == 1) {
							exportPackage();
							exitLoop = true;
						}
					} else {
						// Any value other than -1 and 0 is treated as the export choice.
						exportPackage();
						exitLoop = true;
					}
				}
			}
		}
	};
	/**
	 * Same confirmation loop as action_export, except that the end result is a folder export
	 * through exportToFilesystem.
	 */
	private final Action action_export_to_filesystem = new AbstractAction(getResourceString("EXPORT_PACKAGE_TO_FS"),
			UIUtils.getIconImage(this, "/ch/dunes/gui/graphics/buttons/export-to-fs-vco16x.png")) {
		private static final long serialVersionUID = 1L;

		public void actionPerformed(ActionEvent e) {
			if (getLocallyModifiedElements().isEmpty()) {
				exportToFilesystem();
			} else {
				String title = getResourceString("LOCALLY_MODIFIED_ELEMENT_FOUND");
				String header = getResourceString("WARNING");
				String body = getResourceString("LOCALLY_MODIFIED_FOUND_IN_PACKAGE");
				String[] names = { getResourceString("CANCEL_ACTION"), getResourceString("SHOW_LOCALLY_MODIFIED"),
						getResourceString("EXPORT_ACTION") };
				int[] values = { -1, 0, 1 };
				boolean exitLoop = false;
				int lmDialogResult = -1;
				while (!exitLoop) {
					int dialogResult = DunesDialog2.runWarningDialog(null, title, header, body, names, values);
					if (dialogResult == -1) {
						exitLoop = true;
					} else if (dialogResult == 0) {
						lmDialogResult = LocallyModifiedDialog.runLocallyModifiedDialog(getLocallyModifiedElements(), true);
						if (getLocallyModifiedElements().isEmpty() || lmDialogResult == 1) {
							exportToFilesystem();
							exitLoop = true;
						}
					} else {
						exportToFilesystem();
						exitLoop = true;
					}
				}
			}
		}
	};

	/**
	 * Both lock actions ask for confirmation and then apply the state to each lockable element.
	 * validateActions enables them from admin rights, and the locking submenu listeners recompute
	 * them from the current lock states whenever the submenu opens.
	 */
	protected Action action_lockAll = new AbstractAction(getResourceString("LOCK_ALL_MENU"),
			UIUtils.getIconImage(this, "/ch/dunes/gui/graphics/buttons/lock_16x16.png")) {
		private static final long serialVersionUID = 1L;

		public void actionPerformed(ActionEvent e) {
			setLockedAll(true);
		}
	};
	protected Action action_unlockAll = new AbstractAction(getResourceString("UNLOCK_ALL_MENU"),
			UIUtils.getIconImage(this, "/ch/dunes/gui/graphics/buttons/unlock_16x16.png")) {
		private static final long serialVersionUID = 1L;

		public void actionPerformed(ActionEvent e) {
			setLockedAll(false);
		}
	};

	/**
	 * The integer selects the converter in convertToVersion3: this action passes 1 and the next
	 * action passes 0.
	 */
	protected Action action_convertToVersion3ForVMware = new AbstractAction(
			getResourceString("CONVERT_SCRIPTING_FOR_VMWARE"),
			UIUtils.getIconImage(this, "/ch/dunes/gui/graphics/buttons/convert_16x16.png")) {
		private static final long serialVersionUID = 1L;

		public void actionPerformed(ActionEvent e) {
			convertToVersion3(1);
		}
	};
	protected Action action_convertToVersion3ForMicrosoft = new AbstractAction(
			getResourceString("CONVERT_SCRIPTING_FOR_MICROSOFT"),
			UIUtils.getIconImage(this, "/ch/dunes/gui/graphics/buttons/convert_16x16.png")) {
		private static final long serialVersionUID = 1L;

		public void actionPerformed(ActionEvent e) {
			convertToVersion3(0);
		}
	};
	/**
	 * Runs incrementVersion, which checks rights and lock states for every element before asking
	 * for the kind of version change.
	 */
	protected Action action_incrementVersion = new AbstractAction(getResourceString("INCREMENT_VERSION"),
			UIUtils.getIconImage(this, "/ch/dunes/gui/graphics/buttons/incrementVersion_16x16.png")) {
		private static final long serialVersionUID = 1L;

		public void actionPerformed(ActionEvent e) {
			incrementVersion();
		}
	};
	
	/**
	 * Opens the owner information dialog of checkOwners.
	 */
	protected Action action_checkContentOwner = new AbstractAction(getResourceString("CHECK_OWNER"),
			UIUtils.getIconImage(this, "/ch/dunes/gui/graphics/buttons/displayElementsOwner_16x16.png")) {
		private static final long serialVersionUID = 1L;

		public void actionPerformed(ActionEvent e) {
			checkOwners();
		}
	};
	
	private final Action action_svn_add = new AbstractAction(getResourceString("SVN_ADD"),
			UIUtils.getIconImage(this, "/ch/dunes/gui/graphics/buttons/svnAdd_16x16.png")) {
		private static final long serialVersionUID = 1L;

		public void actionPerformed(ActionEvent e) {
		}
	};

	private final Action action_svn_commit = new AbstractAction(getResourceString("SVN_COMMIT"),
			UIUtils.getIconImage(this, "/ch/dunes/gui/graphics/buttons/svnCommit_16x16.png")) {
		private static final long serialVersionUID = 1L;

		public void actionPerformed(ActionEvent e) {
		}
	};

	private final Action action_svn_update = new AbstractAction(getResourceString("SVN_UPDATE"),
			UIUtils.getIconImage(this, "/ch/dunes/gui/graphics/buttons/svnUpdate_16x16.png")) {
		private static final long serialVersionUID = 1L;

		public void actionPerformed(ActionEvent e) {
		}
	};

	private final Action action_svn_showHistory = new AbstractAction(getResourceString("SVN_SHOW_HISTORY"),
			UIUtils.getIconImage(this, "/ch/dunes/gui/graphics/buttons/svnShowHistory_16x16.png")) {
		private static final long serialVersionUID = 1L;

		public void actionPerformed(ActionEvent e) {
		}
	};

	private final Action action_svn_checkStatus = new AbstractAction(getResourceString("SVN_CHECK_STATUS"),
			UIUtils.getIconImage(this, "/ch/dunes/gui/graphics/buttons/svnCheckStatus_16x16.png")) {
		private static final long serialVersionUID = 1L;

		public void actionPerformed(ActionEvent e) {
		}
	};

	private final Action action_svn_unlock = new AbstractAction(getResourceString("SVN_UNLOCK"),
			UIUtils.getIconImage(this, "/ch/dunes/gui/graphics/buttons/svnUnlock_16x16.png")) {
		private static final long serialVersionUID = 1L;

		public void actionPerformed(ActionEvent e) {
		}
	};

	private final Action action_svn_lock = new AbstractAction(getResourceString("SVN_LOCK"),
			UIUtils.getIconImage(this, "/ch/dunes/gui/graphics/buttons/svnLock_16x16.png")) {
		private static final long serialVersionUID = 1L;

		public void actionPerformed(ActionEvent e) {
		}
	};

	/**
	 * Hands the viewer pane and the current package to SynchronizerHelper.
	 */
	protected Action action_synchronize = new AbstractAction(getResourceString("SYNCHRONIZE_MENU"),
			UIUtils.getIconImage(this, "/ch/dunes/gui/graphics/buttons/synchronize.png")) {
		private static final long serialVersionUID = 1L;

		public void actionPerformed(ActionEvent e) {
			SynchronizerHelper.synchronizePackage(getViewerPane(), getPackage());
		}
	};

	/**
	 * The menus contain this action only when a system property enables it.
	 */
	protected Action action_showLocallyModified = new AbstractAction(getResourceString("SHOW_LOCALLY_MODIFIED"),
			UIUtils.getIconImage(this, "/ch/dunes/gui/graphics/buttons/showLocallyModified_16x16.png")) {
		private static final long serialVersionUID = 1L;

		public void actionPerformed(ActionEvent e) {
			new LocallyModifiedDialog(getLocallyModifiedElements());
		}
	};

	/**
	 * Gathers the objects of all package elements, skipping elements with no object and
	 * configuration elements, and lets VersionableHelper pick out the locally modified ones. Both
	 * export actions use the result to decide whether to warn, and use it again after the review
	 * dialog to see what is still modified.
	 */
	private Collection<IVersionable> getLocallyModifiedElements() {
		Collection<PackageElement> allElements = getPackage().getPackageElements();
		Collection allVersionableElements = new Vector();
		for (PackageElement element : allElements) {
			IPackageable packagable = element.getObject();

			// Configuration elements are left out, so they never cause the locally-modified
			// warning.
			if (packagable != null && !(packagable instanceof ConfigurationElement)) {
				allVersionableElements.add(packagable);
			}
		}
		Collection<IVersionable> locallyModifiedElements = VersionableHelper
				.getLocallyModifiedElements(allVersionableElements);
		return locallyModifiedElements;
	}

	/**
	 * Only hands the localizator and action map to the superclass; no component exists until
	 * initialize runs.
	 */
	public Controller_DunesPackage(Localizator localizator, ActionMap map) {
		super(localizator, map);
	}

	/**
	 * Each add is followed by setTabComponentAt with the index the tab has just received, so
	 * inserting or moving a tab means renumbering every later call. The change listener is
	 * attached last, so building the tabs causes no list reload.
	 */
	public void initialize() {
		tabInspector = UIUtils.getTabbedPane();
		tabInspector.setBackground(VCONimbusStyle.MAIN_TAB_PANEL_BACKGROUND);
		tabInspector.setOpaque(false);
		tabInspector.setBorder(null);
		tabInspector.add(getResourceString("GENERAL_TAB"), createGeneralPanel());
		tabInspector.setTabComponentAt(0, UIUtils.createInspectorTabTitle(getResourceString("GENERAL_TAB")));
		tabInspector.add(getResourceString("WORKFLOWS_VIEWER"), createWorkflowsListPanel());
		tabInspector.setTabComponentAt(1, UIUtils.createInspectorTabTitle(getResourceString("WORKFLOWS_VIEWER")));
		tabInspector.add(getResourceString("POLICIES_VIEWER"), createPolicyTemplateListPanel());
		// The title component of this tab uses a different resource key than the title passed to
		// add.
		tabInspector.setTabComponentAt(2, UIUtils.createInspectorTabTitle(getResourceString("VIEWER_TITLE_policytemplate")));
		tabInspector.add(getResourceString("SCRIPT_MODULE_VIEWER"), createScriptModelesListPanel());
		tabInspector.setTabComponentAt(3, UIUtils.createInspectorTabTitle(getResourceString("SCRIPT_MODULE_VIEWER")));
		tabInspector.add(getResourceString("WEB_VIEW_VIEWER"), createWebViewesListPanel());
		tabInspector.setTabComponentAt(4, UIUtils.createInspectorTabTitle(getResourceString("WEB_VIEW_VIEWER")));
		tabInspector.add(getResourceString("CONFIGURATIONS"), createConfigurationsListPanel());
		tabInspector.setTabComponentAt(5, UIUtils.createInspectorTabTitle(getResourceString("CONFIGURATIONS")));
		tabInspector.add(getResourceString("RESOURCES"), createResouceListPanel());
		tabInspector.setTabComponentAt(6, UIUtils.createInspectorTabTitle(getResourceString("RESOURCES")));
		tabInspector.add(getResourceString("USED_PLUGIN_VIEWER"), createPluginUsagePanel());
		tabInspector.setTabComponentAt(7, UIUtils.createInspectorTabTitle(getResourceString("USED_PLUGIN_VIEWER")));
		tabInspector.add(getResourceString("ACCESS_RIGHTS_TAB"), getAccessRightsEditor());
		tabInspector.setTabComponentAt(8, UIUtils.createInspectorTabTitle(getResourceString("ACCESS_RIGHTS_TAB")));
		// From now on each tab switch reaches stateChanged, which reloads the newly selected list.
		tabInspector.getModel().addChangeListener(this);
	}

	/**
	 * Builds the used-plugin tab; it is the one list tab created without a list listener.
	 */
	private JPanel createPluginUsagePanel() {
		JPanel pnl = UIUtils.createInspectorTabPanel();
		ppuListPanel = new PackagePluginUsageListPanel();
		ppuListPanel.setAccesoryComponent(getUsedPluginAccessoryComponent());
		ppuListPanel.setAllowsMultiselection(true);
		ppuListPanel.setInfoPanelVisible(false);
		pnl.add(ppuListPanel);
		return pnl;
	}

	/**
	 * Each create method wraps one list panel in an inspector tab panel, so the list is the
	 * panel's first child; refreshSelectedTab depends on that single-child layout. Multiselection
	 * is on and the info panel is hidden for every list.
	 */
	private JPanel createResouceListPanel() {
		JPanel pnl = UIUtils.createInspectorTabPanel();
		resourceListPanel = new ResourceElementListPanel();
		resourceListPanel.addListPanelListener(this);
		resourceListPanel.setAccesoryComponent(getResourceAccessoryComponent());
		resourceListPanel.setAllowsMultiselection(true);
		resourceListPanel.setInfoPanelVisible(false);
		pnl.add(resourceListPanel);
		return pnl;
	}

	private JPanel createConfigurationsListPanel() {
		JPanel pnl = UIUtils.createInspectorTabPanel();
		configurationListPanel = new ConfigurationElementListPanel();
		configurationListPanel.addListPanelListener(this);
		configurationListPanel.setAccesoryComponent(getConfigurationAccessoryComponent());
		configurationListPanel.setAllowsMultiselection(true);
		configurationListPanel.setInfoPanelVisible(false);
		pnl.add(configurationListPanel);
		return pnl;
	}

	private JPanel createWebViewesListPanel() {
		JPanel pnl = UIUtils.createInspectorTabPanel();
		webViewListPanel = new WebViewListPanel();
		webViewListPanel.addListPanelListener(this);
		webViewListPanel.setAccesoryComponent(getWebViewAccessoryComponent());
		webViewListPanel.setAllowsMultiselection(true);
		webViewListPanel.setInfoPanelVisible(false);
		pnl.add(webViewListPanel);
		return pnl;
	}

	private JPanel createScriptModelesListPanel() {
		JPanel pnl = UIUtils.createInspectorTabPanel();
		scriptmoduleListPanel = new ScriptModuleListPanel();
		scriptmoduleListPanel.addListPanelListener(this);
		scriptmoduleListPanel.setAccesoryComponent(getScriptModuleAccessoryComponent());
		scriptmoduleListPanel.setAllowsMultiselection(true);
		scriptmoduleListPanel.setInfoPanelVisible(false);
		pnl.add(scriptmoduleListPanel);
		return pnl;
	}

	private JPanel createPolicyTemplateListPanel() {
		JPanel pnl = UIUtils.createInspectorTabPanel();
		policyTemplateListPanel = new PolicyTemplateListPanel();
		policyTemplateListPanel.addListPanelListener(this);
		policyTemplateListPanel.setAccesoryComponent(getPolicyAccessoryComponent());
		policyTemplateListPanel.setAllowsMultiselection(true);
		policyTemplateListPanel.setInfoPanelVisible(false);
		pnl.add(policyTemplateListPanel);
		return pnl;
	}

	private JPanel createWorkflowsListPanel() {
		JPanel pnl = UIUtils.createInspectorTabPanel();
		workflowListPanel = new WorkflowListPanel();
		workflowListPanel.addListPanelListener(this);
		workflowListPanel.setAccesoryComponent(getWorkflowAccessoryComponent());
		workflowListPanel.setAllowsMultiselection(true);
		workflowListPanel.setInfoPanelVisible(false);
		pnl.add(workflowListPanel);
		return pnl;
	}

	/**
	 * Package rights offered by the access-rights editor of the superclass.
	 */
	public char[] getValidAccessRights() {
		return AccessRights.PACKAGE_RIGHTS_ALL;
	}

	/**
	 * Adds the buttons in argument order to a new toolbar that serves as a list panel's accessory.
	 */
	private JComponent createToolbar(JButton... buttons) {
		JToolBar toolbar = UIUtils.createToolBar();
		for (JButton btn : buttons) {
			toolbar.add(btn);
		}
		return toolbar;
	}

	/**
	 * Accessory toolbars hold add, add-from-tree and remove buttons, in that order.
	 */
	private JComponent getPolicyAccessoryComponent() {
		return createToolbar(UIUtils.createToolBarButton(action_addPolicyTemplate),
				UIUtils.createToolBarButton(action_addPolicyTemplateTree),
				UIUtils.createToolBarButton(action_removePolicyTemplate));
	}

	private JComponent getScriptModuleAccessoryComponent() {
		return createToolbar(UIUtils.createToolBarButton(action_addScriptModule),
				UIUtils.createToolBarButton(action_addScriptModuleTree),
				UIUtils.createToolBarButton(action_removeScriptModule));
	}

	private JComponent getWorkflowAccessoryComponent() {
		return createToolbar(UIUtils.createToolBarButton(action_addWorkflow),
				UIUtils.createToolBarButton(action_addWorkflowTree),
				UIUtils.createToolBarButton(action_removeWorkflow));
	}

	/**
	 * Web views and used plug-ins have no tree variant, so their toolbars hold only add and
	 * remove.
	 */
	private JComponent getWebViewAccessoryComponent() {
		return createToolbar(UIUtils.createToolBarButton(action_addWebView),
				UIUtils.createToolBarButton(action_removeWebView));
	}

	private JComponent getConfigurationAccessoryComponent() {
		return createToolbar(UIUtils.createToolBarButton(action_addConfigurationElement),
				UIUtils.createToolBarButton(action_addConfigurationElementTree),
				UIUtils.createToolBarButton(action_removeConfigurationElement));
	}

	private JComponent getResourceAccessoryComponent() {
		return createToolbar(UIUtils.createToolBarButton(action_addResourceElement),
				UIUtils.createToolBarButton(action_addResourceElementTree),
				UIUtils.createToolBarButton(action_removeResourceElement));
	}

	private JComponent getUsedPluginAccessoryComponent() {
		return createToolbar(UIUtils.createToolBarButton(action_addUsedPlugin),
				UIUtils.createToolBarButton(action_removeUsedPlugin));
	}

	/**
	 * Get the Package editor.
	 * 
	 * @return JPanel
	 */
	private JPanel createGeneralPanel() {
		// Builds the general tab as a property view inside a single-frame container.
		JPanel generalPanel = UIUtils.createInspectorTabPanel();

		tfName = UIUtils.createTextComponent();
		// Only the name field feeds edit validation; the owner field is display-only and the
		// description is free text.
		triggerValidationFor(tfName.getWrappedComponent());

		tfOwner = UIUtils.createTextComponent();

		taDescription = UIUtils.createTextAreaComponent();

		// Labels and components pair by position: name, owner, description.
		JComponent[] components = { tfName, tfOwner, taDescription };
		String[] names = { getResourceString("NAME_FIELD"), getResourceString("OWNER_FIELD"),
				getResourceString("DESCRIPTION") };
		VCOPropertyView propView = new VCOPropertyView();
		propView.setProperties(names, components);

		SingleFramePanelContainerBuilder builder = new SingleFramePanelContainerBuilder();
		builder.setContent(propView);
		generalPanel.add(builder.getComponent());

		return generalPanel;
	}

	/**
	 * Restituisce il pacchetto corrente.
	 * 
	 * @return Package
	 */
	public ch.dunes.model.pkg.Package getPackage() {
		// Casts the controller's current data object; updateFields, validateActions and
		// updateTables test the result for null because the viewer may have no package selected.
		return (ch.dunes.model.pkg.Package) getDataObject();
	}

	/**
	 * Renvoie le composant d'edition.
	 * 
	 * @return javax.swing.JComponent
	 */
	public JComponent getEditorComponent() {
		return tabInspector;
	}

	/**
	 * Mise en place de la session d'edition.
	 * 
	 */
	public void startEdition() {
		// Goes through setEditable so that the actions are revalidated for the edit session.
		setEditable(true);
	}

	/**
	 * Valide les donnees en cours d'edition et retourne true si elles peuvent etre
	 * enregistres.
	 * 
	 * @return boolean
	 */
	public boolean validateContent() {
		// Accepts in every case; the empty-name rule lives in doValidateEdition instead.
		return true;
	}

	/**
	 * Cette methode applique les changements et les sauvegarde dans le stockage
	 * permanant.
	 */
	public void doSave() {
		ch.dunes.model.pkg.Package pkg = getPackage();
		try {
			// Saves the content with the package's own factory, then the access rights; when the
			// content save throws, the rights are not saved.
			pkg.savePackageContent((IPackageFactory) pkg.getFactory());
			saveAccessRights();
		} catch (Exception e) {
			// Any failure shows the error and cancels the edit, which invalidates the package and
			// reverts the access rights.
			getViewerPane().errorHandler(e);
			cancelEdition();
		}
	}

	/**
	 * Tells whether the current user may edit this package.
	 */
	public boolean isEditionAllowed() {
		ch.dunes.model.pkg.Package pkg = getPackage();
		// Edit rights are tested first, so a user without them is refused before the operation
		// check runs.
		if (!AccessRightsHelper.canEdit(pkg)) {
			return false;
		}

		// Second gate: the updatePackageOnly operation has to be allowed as well.
		return checkIfMethodAllowed("updatePackageOnly");
	}

	/**
	 * Alimente les champs a partir de l'objet.
	 * 
	 */
	public void updateFields() {
		ch.dunes.model.pkg.Package pkg = getPackage();
		if (pkg != null) {
			// Content is loaded before the tab reload, which otherwise fetches the collection
			// inside a waiting dialog.
			pkg.loadContent(pkg.getFactory());
			tfName.setText(pkg.getName());
			taDescription.setText(pkg.getDescription());
			// The owner is stored as an X.500 name and is turned into display text by
			// getOwnerTitle.
			String ownerText = getOwnerTitle((IVSOFactory) pkg.getFactory(), pkg.getOwner());
			tfOwner.setText(ownerText);
			refreshSelectedTab();
			redisplaySvnStatus();
		}
		// Runs even with no package, so that the tables are cleared in that case.
		updateTables();
	}

	/**
	 * @see ch.dunes.vso.app.controller.ViewerObjectController#setEditable(boolean
	 *      flag)
	 * @param flag
	 *            boolean
	 */
	public void setEditable(boolean flag) {
		// The superclass is updated first, then the local flag used by validateActions.
		super.setEditable(flag);
		editable = flag;

		// components status
		UIUtils.setComponentState(tfName, flag);
		// Owner stays read-only whatever the flag.
		UIUtils.setComponentState(tfOwner, false);
		UIUtils.setComponentState(taDescription, flag);
		// Revalidating here makes the add and remove actions follow the new edit state.
		validateActions();
	}

	/**
	 * Delete current package.
	 * 
	 */
	private void deleteThis() {
		// Deletes the package after confirmation and removes it from the server object's package
		// list and from the viewer selection.
		ch.dunes.model.pkg.Package pkg = getPackage();
		Frame f = UIUtils.getParentFrame(tabInspector);
		// The default 1 means an empty package is deleted without a confirmation dialog; only -1
		// from the dialog stops the deletion.
		int ret = 1;
		if (pkg.getPackageElements().size() > 0) {
			ret = DialogHelper.confirmeDelete(f, getResourceString("PACKAGE"));
		}
		if (ret != -1) {
			VSOFactoryClient factory = (VSOFactoryClient) pkg.getFactory();
			try {
				factory.deletePackage(pkg);
				// The package also leaves the package list held by the server object and the
				// current viewer selection, so neither still shows it.
				factory.getServerObject().getAllPackages().remove(pkg);
				getViewerPane().deleteCurrentSelection();
			} catch (Exception e) {
				getViewerPane().errorHandler(e);
			}
		}
	}

	/**
	 * Deletes the package together with the element objects that may be removed, inside a waiting
	 * dialog. When the confirmation returns 0, elements that any other package also lists are
	 * kept; with another non-cancel value the shared list stays empty, so only edit rights and
	 * allowed operations decide. Errors are handed to the viewer's error handler.
	 */
	private void deleteAll() {
		final ch.dunes.model.pkg.Package pkg = getPackage();
		Frame f = UIUtils.getParentFrame(tabInspector);
		int ret;
		// An empty package needs no confirmation and proceeds with 1, which skips the
		// shared-element collection below.
		if (pkg.getPackageElements().size() > 0) {
			ret = DialogHelper.confirmeDeleteWithContent(f, getResourceString("PACKAGE"));
		} else {
			ret = 1;
		}
		if (ret != -1) {
			WaitingProcess process = new WaitingProcess() {
				public Object execute(WaitingToken token) throws Exception {
					VSOFactoryClient factory = (VSOFactoryClient) pkg.getFactory();
					Vector<String> sharedIds = new Vector<String>();
					// Collect elements shared with other packages so they are kept
					if (ret == 0) {
						// Collects the keys of the elements held by every other package, built
						// with the same rule as in canDeleteElement so that the two sides compare.
						for (ch.dunes.model.pkg.Package pak : factory.getServerObject().getAllPackages()) {
							if (pak != pkg) {
								for (PackageElement pakElement : pak.getPackageElements()) {
									String uniqueId = getUniqueElementId(pakElement);
									sharedIds.add(uniqueId);
								}
							}
						}
					}

					// The deleted objects become the process result, which the caller walks once
					// the dialog has closed.
					Vector<Object> deleted = new Vector<Object>();
					int max = pkg.getPackageElements().size();
					int pos = 0;
					if (max > 0) {
						for (Iterator iter = pkg.getPackageElements().iterator(); iter.hasNext();) {
							PackageElement element = (PackageElement) iter.next();
							pos++;
							// Progress climbs to 99 percent over the elements, and 100 is kept for
							// deleting the package itself. With 4 elements the steps are 24.75,
							// 49.5, 74.25 and 99.
							double progress = 99.0 * pos / max;
							token.setProgress(progress,
									getResourceString("DELETING_ELEMENT") + " <i>" + pos + " / " + max + "</i>");

							// Shared, protected or non-editable elements are skipped, but still
							// counted in the progress.
							if (canDeleteElement(element, sharedIds)) {
								try {
									// A null return records nothing and tells no listener.
									Object o = PackageHelper.deletePackageObject(element.getObject());
									if (o != null) {
										deleted.add(o);
										factory.getServerObject().objectDeleted(o);
										getViewerPane().didDeleteObject(o);
									}
								} catch (RemoteException e) {
									// A server failure on one element is printed and the loop
									// moves on, so the package itself is still deleted afterwards.
									e.printStackTrace();
								} catch (DunesServerException e) {
									e.printStackTrace();
								}
							}
						}
					}

					// The package is deleted only after its elements have been handled, and it is
					// dropped from the server object's package list too.
					token.setProgress(100, getResourceString("DELETING_PACKAGE"));
					factory.deletePackage(pkg);
					factory.getServerObject().getAllPackages().remove(pkg);
					return deleted;
				}
			};

			try {
				String pName = getPackage().getName();
				String pTitle = getResourceString("DELETING");
				Collection deleted = (Collection) WaitingDialog.executeProcess(f, process, pTitle,
						pTitle + "             ");
				// The viewer is notified again about each returned object once the dialog has
				// closed, and then the package selection is removed.
				for (Iterator iter = deleted.iterator(); iter.hasNext();) {
					Object object = iter.next();
					getViewerPane().didDeleteObject(object);
				}
				// Clears the viewer selection that still points at the deleted package.
				getViewerPane().deleteCurrentSelection();
			} catch (Throwable e) {
				getViewerPane().errorHandler(e);
			}
		}
	}

	/**
	 * Builds the key used to spot elements that several packages share.
	 */
	private String getUniqueElementId(PackageElement element) {
		URI uri = element.getUri();

		// A special rule for scriptmodule which have 2 IDs an URI one and an Package
		// one.
		if (uri.getServiceName().equals("ScriptModule") || uri.getServiceName().equals("Action")) {
			// For the ScriptModule and Action services the key is the object's packageable id
			// rather than the URI id; elements of other services key on their URI id.
			IPackageable packageable = element.getObject();
			return packageable.getPackageableId();
		} else {
			return uri.getId();
		}
	}

	/**
	 * Returns false for a null element, one the user cannot edit, or one whose allowed operations
	 * forbid editing. The others are deletable only when no other package lists their id.
	 */
	private boolean canDeleteElement(PackageElement pkgElement, Vector<String> sharedIds) {
		// A null element is never deletable.
		if (pkgElement == null) {
			return false;
		}
		// The checks run in order: edit rights, allowed operations, then sharing with other
		// packages.
		IPackageable pkb = pkgElement.getObject();

		/*
		 * Reject elements the current user cannot edit
		 */
		if (pkb instanceof IAccessRightsOwner) {
			// Objects the current user may not edit are kept.
			if (!AccessRightsHelper.canEdit((IAccessRightsOwner) pkb)) {
				return false;
			}
		}

		/*
		 * IS THE ELEMENT REFERENCED ELSEWHERE
		 */
		if (pkb instanceof IOperationsVerifier && !OperationsUtilities.isEditable((IOperationsVerifier) pkb)) {
			// Objects whose allowed operations do not permit editing are kept.
			return false;
		}
		// Deletable only when no other package's element produced the same key; with an empty
		// shared list this test always passes.
		String uniqueId = getUniqueElementId(pkgElement);
		return !sharedIds.contains(uniqueId);
	}

	/** workflow validation */
	private void validateWorkflows() {
		// Passes the whole package to the group validation dialog, parented on the inspector's
		// frame cast to JFrame.
		JFrame frame = (JFrame) UIUtils.getParentFrame(tabInspector);
		GroupValidationDialog vd = new GroupValidationDialog(frame, getPackage(), null);
		vd.setVisible(true);
	}

	/**
	 * Met a jour les actions en rapport avec l'etat de cet editeur.
	 * 
	 */
	public void validateActions() {
		// Recomputes the enabled state of most actions from the package's edit and admin rights,
		// the editable flag and the repository revision; nothing changes when no package is
		// selected.
		ch.dunes.model.pkg.Package pkg = getPackage();
		if (pkg != null) {
			boolean canEdit = AccessRightsHelper.canEdit(pkg);
			boolean canAdmin = AccessRightsHelper.canAdmin(pkg);
			// Content changes need both edit rights and an active edit session.
			action_addPolicyTemplate.setEnabled(canEdit && editable);
			action_addPolicyTemplateTree.setEnabled(canEdit && editable);
			action_addScriptModule.setEnabled(canEdit && editable);
			action_addScriptModuleTree.setEnabled(canEdit && editable);
			action_addWorkflow.setEnabled(canEdit && editable);
			action_addWorkflowTree.setEnabled(canEdit && editable);
			action_addWebView.setEnabled(canEdit && editable);
			action_addUsedPlugin.setEnabled(canEdit && editable);
			action_addConfigurationElement.setEnabled(canEdit && editable);
			action_addConfigurationElementTree.setEnabled(canEdit && editable);
			action_addResourceElement.setEnabled(canEdit && editable);
			action_addResourceElementTree.setEnabled(canEdit && editable);
			// Deleting only the package needs edit rights, even outside an edit session.
			action_deleteThis.setEnabled(canEdit);
			// Deleting with content additionally needs admin rights.
			action_deleteAll.setEnabled(canEdit && canAdmin);
			// Export depends on the factory's user mode, not on the package rights.
			action_export.setEnabled(VSOHelper.isUserMode((VSOFactoryClient) pkg.getFactory()));
			action_rebuild.setEnabled(canEdit);
			action_removePolicyTemplate.setEnabled(canEdit && editable);
			action_removeScriptModule.setEnabled(canEdit && editable);
			action_removeWorkflow.setEnabled(canEdit && editable);
			action_removeWebView.setEnabled(canEdit && editable);
			action_removeUsedPlugin.setEnabled(canEdit && editable);
			action_removeConfigurationElement.setEnabled(canEdit && editable);
			action_removeResourceElement.setEnabled(canEdit && editable);

			// Locking and unlocking need admin rights; the locking submenu listeners may narrow
			// them further when the menu opens.
			action_lockAll.setEnabled(canAdmin);
			action_unlockAll.setEnabled(canAdmin);
			action_svn_add.setEnabled(canEdit);
			// A revision of 0 or more enables the repository-bound actions; a negative revision
			// disables them.
			action_svn_checkStatus.setEnabled(pkg.getRepositoryRevision() >= 0);
			action_svn_update.setEnabled(canEdit && pkg.getRepositoryRevision() >= 0);
			action_svn_commit.setEnabled(canEdit && pkg.getRepositoryRevision() >= 0);
			action_svn_showHistory.setEnabled(pkg.getRepositoryRevision() >= 0);

			// Version increment follows isEditionAllowed, so it also needs the updatePackageOnly
			// operation.
			action_incrementVersion.setEnabled(isEditionAllowed());
		}
	}

	/**
	 * Cancels the edition and reverts the access rights.
	 */
	public void cancelEdition() {
		// Invalidates the package before reverting the access rights; doSave calls this method
		// after a failed save.
		getPackage().invalidate();
		revertAccessRights();
	}

	/**
	 * Ajout d'un element dans le package.
	 * 
	 */
	protected void addWorkflow() {
		// Chooser dialogs are parented on whichever window currently has focus.
		Window win = FocusManager.getCurrentManager().getFocusedWindow();
		// Create finder panel used as chooser.
		WorkflowFinderListPanel list = new WorkflowFinderListPanel();
		list.setVSOFactory((VSOFactoryClient) getPackage().getFactory());
		// Several workflows may be chosen; each is added separately, so the tab and tables are
		// reloaded once per workflow.
		list.setAllowsMultiselection(true);
		GenericChooser chooser = new GenericChooser(list, true, getResourceString("CHOOSE_WORKFLOW"));
		Collection result = chooser.show(win);
		// A cancelled or empty choice adds nothing.
		if (result != null && result.size() > 0) {
			for (Iterator iter = result.iterator(); iter.hasNext();) {
				Workflow wf = (Workflow) iter.next();
				addPackageElement(wf);
			}
		}
	}

	/**
	 * Ajout d'un element dans le package.
	 * 
	 */
	protected void addWorkflowTree() {
		Window win = FocusManager.getCurrentManager().getFocusedWindow();
		ServerDunesObject root;
		try {
			// Without a server object the tree cannot be built, so the method prints the error and
			// returns without showing a dialog.
			root = ((VSOFactoryClient) getPackage().getFactory()).getServerObject();
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		// Node types the tree offers: workflows, workflow categories and the server root.
		String[] types = { "Workflow", "WorkflowCategory", "VSOServer" };
		WorkflowTreeChooserDialog dialog = WorkflowTreeChooserDialog.createChooser(win, root, types);

		// Create display filter to remove elements that are already in the package
		dialog.addTreeDisplayFilter(new ViewerViewDisplayFilter() {
			// Exclusion filtering
			public boolean shouldDisplayObject(ViewerView viewrView, Object object) {
				// Workflows already in the package are hidden so they cannot be picked again;
				// categories stay visible.
				if (object instanceof Workflow) {
					Workflow other = (Workflow) object;
					Collection<Workflow> workflows = getPackage().getWorkflows();
					for (Workflow w: workflows) {
						if (w.equals(other)) {
							return false;
						}
					}
				}
				return true;
			}
		});

		// The result sets the scope: one workflow, one category with its subcategories, or, for
		// the server root, each root category.
		Object result = dialog.showAndSelect();
		if (result instanceof Workflow) {
			Workflow wf = (Workflow) result;
			addPackageElement(wf);
		} else if (result instanceof WorkflowCategory) {
			WorkflowCategory wc = (WorkflowCategory) result;
			addFromWorkflowCategory(wc);
		} else if (result instanceof ServerDunesObject) {
			Collection<WorkflowCategory> cats = ((ServerDunesObject) result).getRootWorkflowCategorys();
			for (WorkflowCategory cat : cats) {
				addFromWorkflowCategory(cat);
			}
		}
	}

	/**
	 * Adds the category's workflows that the package lacks, then recurses into its subcategories.
	 * The package's workflow list is read again for each candidate, so one added earlier in the
	 * same walk counts as present. Example: a category holding A and B, where B is already
	 * packaged, adds only A and then visits each child category the same way.
	 */
	protected void addFromWorkflowCategory(WorkflowCategory cat) {
		Collection<Workflow> wks = cat.getWorkflows();
		for (Workflow workflow : wks) {
			boolean addIt = true;
			// Membership is decided with equals against the current package workflows.
			Collection<Workflow> workflows = getPackage().getWorkflows();
			for (Workflow w : workflows) {
				if (w.equals(workflow)) {
					addIt = false;
					break;
				}
			}
			if (addIt) {
				addPackageElement(workflow);
			}
		}
		Collection<WorkflowCategory> cats = cat.getWorkflowCategorys();
		// A null subcategory collection ends the recursion at this level.
		if (cats != null) {
			for (WorkflowCategory category : cats) {
				addFromWorkflowCategory(category);
			}
		}
	}

	/**
	 * Ajout d'un element dans le package.
	 * 
	 */
	protected void addScriptModuleTree() {
		// Same flow as addWorkflowTree for script modules, with its own exclusion filter and
		// category walk.
		Window win = FocusManager.getCurrentManager().getFocusedWindow();
		ServerDunesObject root;
		try {
			root = ((VSOFactoryClient) getPackage().getFactory()).getServerObject();
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		// Node types the tree offers: script modules, script module categories and the server
		// root.
		String[] types = { "ScriptModule", "ScriptModuleCategory", "VSOServer" };
		ScriptModuleTreeChooserDialog dialog = ScriptModuleTreeChooserDialog.createChooser(win, root, types);

		// Create display filter to remove elements that are already in the package
		dialog.addTreeDisplayFilter(new ViewerViewDisplayFilter() {
			// Exclusion filtering
			public boolean shouldDisplayObject(ViewerView viewrView, Object object) {
				// Script modules already in the package are hidden from the tree.
				if (object instanceof ScriptModule) {
					ScriptModule other = (ScriptModule) object;
					Collection<ScriptModule> modules = getPackage().getScriptModules();
					for (ScriptModule sm : modules) {
						if (sm.equals(other)) {
							return false;
						}
					}
				}
				return true;
			}
		});

		// A root selection walks each root script module category, but only the direct modules of
		// each one.
		Object result = dialog.showAndSelect();
		if (result instanceof ScriptModule) {
			ScriptModule sm = (ScriptModule) result;
			addPackageElement(sm);
		} else if (result instanceof ScriptModuleCategory) {
			ScriptModuleCategory smc = (ScriptModuleCategory) result;
			addFromScriptModuleCategory(smc);
		} else if (result instanceof ServerDunesObject) {
			Collection<ScriptModuleCategory> cats = ((ServerDunesObject) result).getRootScriptModuleCategorys();
			for (ScriptModuleCategory cat : cats) {
				addFromScriptModuleCategory(cat);
			}
		}
	}

	/**
	 * Ajout d'un element dans le package.
	 * 
	 */
	protected void addPolicyTemplate() {
		// Adds policy templates picked from a finder list; multiselection is not turned on here,
		// unlike the workflow finder.
		Window win = FocusManager.getCurrentManager().getFocusedWindow();

		// Create finder panel used as chooser.
		PolicyTemplateFinderListPanel list = new PolicyTemplateFinderListPanel();
		list.setVSOFactory((VSOFactoryClient) getPackage().getFactory());

		// Each chosen template goes through addPackageElement, which reloads the tab after each
		// addition.
		GenericChooser chooser = new GenericChooser(list, true, getResourceString("CHOOSE_POLICY"));
		Collection result = chooser.show(win);
		if (result != null && result.size() > 0) {
			for (Iterator iter = result.iterator(); iter.hasNext();) {
				PolicyTemplate pt = (PolicyTemplate) iter.next();
				addPackageElement(pt);
			}
		}
	}

	/**
	 * Ajout d'un element dans le package.
	 * 
	 */
	protected void addPolicyTemplateTree() {
		// Same flow as addWorkflowTree for policy templates.
		Window win = FocusManager.getCurrentManager().getFocusedWindow();

		ServerDunesObject root;
		try {
			root = ((VSOFactoryClient) getPackage().getFactory()).getServerObject();
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		String[] types = { "PolicyTemplate", "PolicyTemplateCategory", "VSOServer" };
		PolicyTemplateTreeChooserDialog dialog = PolicyTemplateTreeChooserDialog.createChooser(win, root, types);

		// Create display filter to remove elements that are already in the package
		dialog.addTreeDisplayFilter(new ViewerViewDisplayFilter() {
			// Exclusion filtering
			public boolean shouldDisplayObject(ViewerView viewrView, Object object) {
				// Templates already in the package are hidden from the tree.
				if (object instanceof PolicyTemplate) {
					PolicyTemplate other = (PolicyTemplate) object;
					Collection<PolicyTemplate> templates = getPackage().getPolicyTemplates();
					for (PolicyTemplate pt : templates) {
						if (pt.equals(other)) {
							return false;
						}
					}
				}
				return true;
			}
		});

		Object result = dialog.showAndSelect();
		if (result instanceof PolicyTemplate) {
			PolicyTemplate pt = (PolicyTemplate) result;
			addPackageElement(pt);
		} else if (result instanceof PolicyTemplateCategory) {
			PolicyTemplateCategory ptc = (PolicyTemplateCategory) result;
			addFromPolicyTemplateCategory(ptc);
		} else if (result instanceof ServerDunesObject) {
			Collection<PolicyTemplateCategory> cats = ((ServerDunesObject) result)
					.getRootPolicyTemplateCategorys();
			for (PolicyTemplateCategory cat : cats) {
				addFromPolicyTemplateCategory(cat);
			}
		}
	}

	/**
	 * Adds the category's policy templates that the package lacks, then recurses into
	 * subcategories; a null subcategory collection stops the descent.
	 */
	protected void addFromPolicyTemplateCategory(PolicyTemplateCategory cat) {
		Collection<PolicyTemplate> pts = cat.getPolicyTemplates();
		for (PolicyTemplate policyTemplate : pts) {
			boolean addIt = true;
			Collection<PolicyTemplate> templates = getPackage().getPolicyTemplates();
			for (PolicyTemplate pt : templates) {
				if (pt.equals(policyTemplate)) {
					addIt = false;
					break;
				}
			}
			if (addIt) {
				addPackageElement(policyTemplate);
			}
		}
		Collection<PolicyTemplateCategory> cats = cat.getPolicyTemplateCategorys();
		if (cats != null) {
			for (PolicyTemplateCategory category : cats) {
				addFromPolicyTemplateCategory(category);
			}
		}
	}

	/**
	 * Ajout d'un element dans le package.
	 * 
	 */
	protected void addScriptModule() {
		Window win = FocusManager.getCurrentManager().getFocusedWindow();

		// Create finder panel used as chooser.
		ScriptModuleFinderListPanel list = new ScriptModuleFinderListPanel();
		list.setVSOFactory((VSOFactoryClient) getPackage().getFactory());

		GenericChooser chooser = new GenericChooser(list, true, getResourceString("CHOOSE_SCRIPT_MODULE"));
		Collection result = chooser.show(win);
		if (result != null && result.size() > 0) {
			for (Iterator iter = result.iterator(); iter.hasNext();) {
				ScriptModule sm = (ScriptModule) iter.next();
				addPackageElement(sm);
			}
		}
	}

	/**
	 * Adds the category's script modules that the package lacks; unlike the other category walkers
	 * it does not descend into subcategories.
	 */
	protected void addFromScriptModuleCategory(ScriptModuleCategory cat) {
		Collection<ScriptModule> sms = cat.getScriptModules();
		for (ScriptModule scriptModule : sms) {
			boolean addIt = true;
			Collection<ScriptModule> modules = getPackage().getScriptModules();
			for (ScriptModule sm : modules) {
				if (sm.equals(scriptModule)) {
					addIt = false;
					break;
				}
			}
			if (addIt) {
				addPackageElement(scriptModule);
			}
		}
	}

	/**
	 * Ajout d'un element dans le package.
	 * 
	 */
	protected void addWebView() {
		// Lists the server's web views minus those already in the package; a failure while
		// fetching them is reported and no chooser is shown.
		Window win = FocusManager.getCurrentManager().getFocusedWindow();

		GenericListPanel list = new WebViewListPanel();
		try {
			// removeAll is applied to the collection returned by getAllWebViews before it reaches
			// the list.
			Collection allWebViews = ((VSOFactoryClient) getPackage().getFactory()).getAllWebViews();
			allWebViews.removeAll(getPackage().getWebViews());
			list.setElements(allWebViews);
		} catch (Exception e) {
			getViewerPane().errorHandler(e);
			return;
		}

		// Chosen web views are added one by one through addPackageElement.
		GenericChooser chooser = new GenericChooser(list, true, getResourceString("CHOOSE_WEB_VIEW"));
		Collection result = chooser.show(win);
		if (result != null && result.size() > 0) {
			for (Iterator iter = result.iterator(); iter.hasNext();) {
				WebView sm = (WebView) iter.next();
				addPackageElement(sm);
			}
		}
	}

	/**
	 * Ajout d'un element dans le package.
	 * 
	 */
	protected void addConfigurationElement() {
		// Adds configuration elements picked from a finder list; multiselection is not turned on
		// for this list.
		Window win = FocusManager.getCurrentManager().getFocusedWindow();

		// Create finder panel used as chooser.
		ConfigurationElementFinderListPanel list = new ConfigurationElementFinderListPanel();
		list.setVSOFactory((VSOFactoryClient) getPackage().getFactory());

		GenericChooser chooser = new GenericChooser(list, true,
				getResourceString("CHOOSE_CONFIGURATION_ELEMENT"));
		Collection result = chooser.show(win);
		if (result != null && result.size() > 0) {
			for (Iterator iter = result.iterator(); iter.hasNext();) {
				ConfigurationElement element = (ConfigurationElement) iter.next();
				addPackageElement(element);
			}
		}
	}

	/**
	 * Ajout d'un element dans le package.
	 * 
	 */
	protected void addConfigurationElementTree() {
		Window win = FocusManager.getCurrentManager().getFocusedWindow();
		ServerDunesObject root;
		try {
			root = ((VSOFactoryClient) getPackage().getFactory()).getServerObject();
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}

		ViewerView view;
		// The configuration tree uses a chooser view with a selectability adaptor instead of a
		// display filter, so elements already in the package stay visible but cannot be chosen.
		view = ConfigurationViewerView.createChooserView(root);

		ViewerViewChooserAdaptor adaptor = new ViewerViewChooserAdaptor() {
			// Exclusion filtering
			public boolean isSelectable(ViewerViewChooser chooser, Object object) {
				// Only configuration elements can be refused; categories and the root remain
				// selectable.
				if (object instanceof ConfigurationElement) {
					ConfigurationElement other = (ConfigurationElement) object;
					Collection<ConfigurationElement> cEleemnts = getPackage().getConfigurationElements();
					for (ConfigurationElement ce : cEleemnts) {
						if (ce.equals(other)) {
							return false;
						}
					}
					return true;
				}
				return true;
			}

		};

		// The chosen node decides the scope in the same way as in the workflow tree.
		Object result = ViewerViewChooser.showChooser(win, view, adaptor, null);

		if (result instanceof ConfigurationElement) {
			ConfigurationElement ce = (ConfigurationElement) result;
			addPackageElement(ce);
		} else if (result instanceof ConfigurationElementCategory) {
			ConfigurationElementCategory ptc = (ConfigurationElementCategory) result;
			addFromConfigurationElementCategory(ptc);
		} else if (result instanceof ServerDunesObject) {
			Collection<ConfigurationElementCategory> cats = ((ServerDunesObject) result)
					.getRootConfigurationElementCategorys();
			for (ConfigurationElementCategory cat : cats) {
				addFromConfigurationElementCategory(cat);
			}
		}
	}

	/**
	 * Adds the category's configuration elements that the package lacks, then recurses into
	 * subcategories; a null subcategory collection stops the descent.
	 */
	protected void addFromConfigurationElementCategory(ConfigurationElementCategory cat) {
		Collection<ConfigurationElement> pts = cat.getConfigurationElements();
		for (ConfigurationElement element : pts) {
			boolean addIt = true;
			Collection<ConfigurationElement> cElements = getPackage().getConfigurationElements();
			for (ConfigurationElement ce : cElements) {
				if (ce.equals(element)) {
					addIt = false;
					break;
				}
			}
			if (addIt) {
				addPackageElement(element);
			}
		}
		Collection<ConfigurationElementCategory> cats = cat.getConfigurationElementCategorys();
		if (cats != null) {
			for (ConfigurationElementCategory category : cats) {
				addFromConfigurationElementCategory(category);
			}
		}
	}

	/**
	 * Ajout d'un element dans le package.
	 * 
	 */
	protected void addResourceElement() {
		// Adds resource elements picked from a finder list; multiselection is not turned on for
		// this list.
		Window win = FocusManager.getCurrentManager().getFocusedWindow();

		// Create finder panel used as chooser.
		ResourceElementFinderListPanel list = new ResourceElementFinderListPanel();
		list.setVSOFactory((VSOFactoryClient) getPackage().getFactory());

		GenericChooser chooser = new GenericChooser(list, true, getResourceString("CHOOSE_RESOURCE_ELEMENT"));
		Collection result = chooser.show(win);
		if (result != null && result.size() > 0) {
			for (Iterator iter = result.iterator(); iter.hasNext();) {
				ResourceElement element = (ResourceElement) iter.next();
				addPackageElement(element);
			}
		}
	}

	/**
	 * Ajout d'un element dans le package.
	 */
	protected void addResourceElementTree() {
		// Resource variant of the configuration tree chooser: present elements stay visible but
		// are not selectable.
		Window win = FocusManager.getCurrentManager().getFocusedWindow();
		ServerDunesObject root;
		try {
			root = ((VSOFactoryClient) getPackage().getFactory()).getServerObject();
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}

		ViewerView view;
		view = ResourcesViewerView.createChooserView(root);

		ViewerViewChooserAdaptor adaptor = new ViewerViewChooserAdaptor() {
			// Exclusion filtering
			public boolean isSelectable(ViewerViewChooser chooser, Object object) {
				// Only resource elements are tested against the package; categories and the root
				// remain selectable.
				if (object instanceof ResourceElement) {
					ResourceElement other = (ResourceElement) object;
					Collection<ResourceElement> cEleemnts = getPackage().getResourceElements();
					for (ResourceElement ce : cEleemnts) {
						if (ce.equals(other)) {
							return false;
						}
					}
					return true;
				}
				return true;
			}
		};
		// A single element, a category or the server root is accepted and expanded as in the other
		// tree choosers.
		Object result = ViewerViewChooser.showChooser(win, view, adaptor, null);
		if (result instanceof ResourceElement) {
			ResourceElement ce = (ResourceElement) result;
			addPackageElement(ce);
		} else if (result instanceof ResourceElementCategory) {
			ResourceElementCategory ptc = (ResourceElementCategory) result;
			addFromResourceElementCategory(ptc);
		} else if (result instanceof ServerDunesObject) {
			Collection<ResourceElementCategory> cats = ((ServerDunesObject) result)
					.getRootResourceElementCategorys();
			for (ResourceElementCategory cat : cats) {
				addFromResourceElementCategory(cat);
			}
		}
	}

	/**
	 * Adds the category's resource elements that the package lacks, then recurses into
	 * subcategories.
	 */
	protected void addFromResourceElementCategory(ResourceElementCategory cat) {
		Collection<ResourceElement> pts = cat.getResourceElements();
		for (ResourceElement element : pts) {
			boolean addIt = true;
			Collection<ResourceElement> cElements = getPackage().getResourceElements();
			for (ResourceElement ce : cElements) {
				if (ce.equals(element)) {
					addIt = false;
					break;
				}
			}
			if (addIt) {
				addPackageElement(element);
			}
		}
		Collection<ResourceElementCategory> cats = cat.getResourceElementCategorys();
		if (cats != null) {
			for (ResourceElementCategory category : cats) {
				addFromResourceElementCategory(category);
			}
		}
	}

	/**
	 * Offers each installed module whose name does not match, ignoring case, a plug-in the package
	 * already uses. Example: if the package uses "vc", a module named "VC" is left out. Chosen
	 * modules become usages with the module's name and version, and the plug-in list is refreshed
	 * once after all of them are added.
	 */
	protected void addUsedPlugin() {
		Window win = FocusManager.getCurrentManager().getFocusedWindow();

		GenericListPanel list = new ModuleInfoListPanel();
		try {
			ModuleInfo[] mis = ((VSOFactoryClient) getPackage().getFactory()).getAllModuleInfo();
			Collection<ModuleInfo> allModules = new Vector<ModuleInfo>();
			// Copying the array into a Vector lets entries be removed through the iterator while
			// walking.
			Collections.addAll(allModules, mis);
			for (Iterator<ModuleInfo> iter = allModules.iterator(); iter.hasNext();) {
				ModuleInfo mi = iter.next();
				Collection<PackagePluginUsage> usages = getPackage().getUsedPlugin();
				for (PackagePluginUsage usage : usages) {
					// Matching ignores case and compares only names, so a different version of a
					// used plug-in is not offered either.
					if (usage.getPluginName().equalsIgnoreCase(mi.getModuleName())) {
						iter.remove();
					}
				}
			}
			list.setElements(allModules);
		} catch (Exception e) {
			this.getViewerPane().errorHandler(e);
			return;
		}

		// Fetch failures have already returned above, so the chooser only appears with a filled
		// list.
		GenericChooser chooser = new GenericChooser(list, true, getResourceString("CHOOSE_PLUGIN"));
		Collection result = chooser.show(win);
		if (result != null && result.size() > 0) {
			for (Iterator iter = result.iterator(); iter.hasNext();) {
				ModuleInfo mi = (ModuleInfo) iter.next();
				// Used plug-ins are recorded directly on the package, not through
				// addPackageElement, so no tab reload or element listener is involved.
				getPackage().addUsedPlugin(new PackagePluginUsage(mi.getModuleName(), mi.getModuleVersion()));
			}
			// One refresh after the whole batch instead of one per module.
			ppuListPanel.setPackage(getPackage());
		}
	}

	/**
	 * Adds through PackageHelper with this controller as the AddElementToPackageListener, whose
	 * onElementAdded adds a workflow's localized resources, and then reloads the visible tab and
	 * the plug-in table.
	 */
	private void addPackageElement(DunesObject elm) {
		PackageHelper.addPackageElement(getPackage(), elm, this);
		refreshSelectedTab();
		updateTables();
	}

	/**
	 * With a package, only the plug-in table is refreshed, because the element lists are reloaded
	 * by refreshSelectedTab.
	 */
	private void updateTables() {
		if (getPackage() != null) {
			ppuListPanel.setPackage(getPackage());
		} else {
			// Without a package four lists and the plug-in table are cleared; the configuration
			// and resource lists keep their rows.
			scriptmoduleListPanel.setElements(null);
			policyTemplateListPanel.setElements(null);
			workflowListPanel.setElements(null);
			webViewListPanel.setElements(null);
			ppuListPanel.setPackage(null);
		}
	}

	/**
	 * Suppression d'un element du package.
	 * 
	 */
	protected void removeWorkflow() {
		// Workflows go through removeWorkflowAndLocaleResources so that their localized resource
		// elements leave the package with them; selections of other types are ignored.
		final Collection selection = workflowListPanel.getSelectedElements();
		for (final Iterator iter = selection.iterator(); iter.hasNext();) {
			final Object element = iter.next();
			if (element instanceof Workflow) {
				removeWorkflowAndLocaleResources((Workflow) element);
			}
		}
		// Reloads the workflow list from the package once all selected rows are processed.
		workflowListPanel.setElements(getPackage().getWorkflows());
	}

	/**
	 * Removes the workflow's element if the package has one, then each resource element that the
	 * localization provider ties to the workflow id and the package holds. This is the counterpart
	 * of onElementAdded.
	 */
	private void removeWorkflowAndLocaleResources(Workflow workflow) {
		PackageElement pe = getPackage().getPackageElementWithObject(workflow);
		if (pe != null) {
			getPackage().removePackageElement(pe);
		}

		// The localization provider is obtained for the package's factory and looked up by
		// workflow id.
		LocalizationProvider provider = LocalizationProviderFactory
				.getLocalizationProvider((VSOFactoryClient) getPackage().getFactory());
		Collection<ResourceElement> resourceElements = provider.getResourceElements(workflow.getId());
		for (ResourceElement resourceElement : resourceElements) {
			pe = getPackage().getPackageElementWithObject(resourceElement);
			if (pe != null) {
				getPackage().removePackageElement(pe);
			}
		}
	}

	/**
	 * Suppression d'un element du package.
	 * 
	 */
	protected void removePolicyTemplate() {
		// Each selected IDHolder is looked up as a package element and removed; the list is then
		// reloaded from the package.
		final Collection selection = policyTemplateListPanel.getSelectedElements();
		for (final Iterator iter = selection.iterator(); iter.hasNext();) {
			final Object element = iter.next();
			if (element instanceof IDHolder) {
				PackageElement pe = getPackage().getPackageElementWithObject((IDHolder) element);
				getPackage().removePackageElement(pe);
			}
		}
		policyTemplateListPanel.setElements(getPackage().getPolicyTemplates());
	}

	/**
	 * Suppression d'un element du package.
	 * 
	 */
	protected void removeScriptModule() {
		final Collection selection = scriptmoduleListPanel.getSelectedElements();
		for (final Iterator iter = selection.iterator(); iter.hasNext();) {
			final Object element = iter.next();
			if (element instanceof IDHolder) {
				PackageElement pe = getPackage().getPackageElementWithObject((IDHolder) element);
				getPackage().removePackageElement(pe);
			}
		}
		scriptmoduleListPanel.setElements(getPackage().getScriptModules());
	}

	/**
	 * Suppression d'un element du package.
	 * 
	 */
	protected void removeWebView() {
		final Collection selection = webViewListPanel.getSelectedElements();
		for (final Iterator iter = selection.iterator(); iter.hasNext();) {
			final Object element = iter.next();
			if (element instanceof IDHolder) {
				PackageElement pe = getPackage().getPackageElementWithObject((IDHolder) element);
				getPackage().removePackageElement(pe);
			}
		}
		webViewListPanel.setElements(getPackage().getWebViews());
	}

	/**
	 * Suppression d'un element du package.
	 * 
	 */
	protected void removeConfigurationElement() {
		final Collection selection = configurationListPanel.getSelectedElements();
		for (final Iterator iter = selection.iterator(); iter.hasNext();) {
			final Object element = iter.next();
			if (element instanceof IDHolder) {
				PackageElement pe = getPackage().getPackageElementWithObject((IDHolder) element);
				getPackage().removePackageElement(pe);
			}
		}
		configurationListPanel.setElements(getPackage().getConfigurationElements());
	}

	/**
	 * Suppression d'un element du package.
	 * 
	 */
	protected void removeResourceElement() {
		final Collection selection = resourceListPanel.getSelectedElements();
		for (final Iterator iter = selection.iterator(); iter.hasNext();) {
			final Object element = iter.next();
			if (element instanceof IDHolder) {
				PackageElement pe = getPackage().getPackageElementWithObject((IDHolder) element);
				getPackage().removePackageElement(pe);
			}
		}
		resourceListPanel.setElements(getPackage().getResourceElements());
	}

	/**
	 * Each selected row is treated as a PackagePluginUsage and removed from the package, then the
	 * table is refreshed once.
	 */
	protected void removeUsedPlugin() {
		final Collection selection = ppuListPanel.getSelectedElements();
		for (final Iterator iter = selection.iterator(); iter.hasNext();) {
			PackagePluginUsage element = (PackagePluginUsage) iter.next();
			getPackage().removeUsedPlugin(element);
		}
		ppuListPanel.setPackage(getPackage());
	}

	/**
	 * Runs PackageHelper.rebuildPackage in a process dialog, shows a success or failure dialog
	 * with a single OK button, and reloads the fields afterwards.
	 */
	private void rebuildPackage() {
		// The anonymous Processable cannot use this for the controller, so the listener is
		// captured first.
		final AddElementToPackageListener listener = this;
		Processable process = new Processable() {
			public Object execute() throws Exception {
				ch.dunes.model.pkg.Package pkg = getPackage();
				PackageHelper.rebuildPackage(pkg, listener);
				return null;
			}
		};

		JFrame parentFrame = (JFrame) UIUtils.getParentFrame(getEditorComponent());
		String[] buttons = { getResourceString("OK_BUTTON") };
		int[] values = { 0 };

		try {
			// A failure inside the process comes back as an exception here and switches to the
			// failure dialog followed by the error handler.
			ProcessDialog.executeProcess(parentFrame, process, getResourceString("REBUILDING_PACKAGE_TITLE"),
					getResourceString("REBUILDING_PACKAGE_TEXT"));
			DunesDialog2.runSuccessDialog(parentFrame, getResourceString("REBUILD_SUCCESSFUL_TITLE"),
					getResourceString("REBUILD_SUCCESSFUL_TITLE"), getResourceString("REBUILD_SUCCESSFUL_TEXT"),
					buttons, values);
		} catch (Exception e) {
			DunesDialog2.runErrorDialog(parentFrame, getResourceString("REBUILD_FAILED_TITLE"),
					getResourceString("REBUILD_FAILED_TITLE"), getResourceString("REBUILD_FAILED_TEXT"), buttons,
					values);
			getViewerPane().errorHandler(e);
		}
		// Runs after success and failure alike, so the tabs show whatever the rebuild changed.
		updateFields();
	}

	@Override
	public void listPanelDidSelect(ListPanelEvent e) {
		// Row selections are ignored while the focused application frame is in edit mode.
		if (Application.getDefaultApplication().getFocusFrame().isEditing()) {
			return;
		}
		// A null element leaves the viewer selection unchanged.
		Object obj = e.getElement();
		if (obj != null) {
			Object target = obj;
			VSOViewerHelper.setSelectedObject(getViewerPane(), target);
		}
	}

	@Override
	public void listPanelSelectionChanged(ListPanelEvent e) {
	}

	/**
	 * Asks for a target folder and exports the package into it with the options chosen in the
	 * accessory panel.
	 */
	private void exportToFilesystem() {
		X509Certificate[] targetCertificates = null;
		String allowedOperation = "vef";
		// The last folder is remembered per package name: for a package named demo the key is
		// LAST_SAVE_LOCATION/demo.
		String prefKey = "LAST_SAVE_LOCATION/" + getPackage().getName();
		String dirPath = Application.getDefaultApplication().getPreference(prefKey);
		if (dirPath == null) {
			dirPath = "";
		}
		JFileChooser chooser = new JFileChooser(dirPath);
		// Only folders can be chosen, both by selection mode and by the filter below.
		chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		chooser.setSelectedFile(new File(dirPath));
		chooser.setFileFilter(new FileFilter() {
			public String getDescription() {
				return "Folders";
			}

			public boolean accept(File f) {
				return f.isDirectory();
			}
		});
		JPanel accessory = new JPanel(new BorderLayout());
		accessory.setOpaque(false);
		OperationsPanel op = new OperationsPanel(1);
		op.setOpaque(false);
		op.showAdvancedPackageExportOptions(true);
		// File-system mode and the advanced export options shape the options passed on to the file
		// manager.
		op.setFileSystemMode();
		op.setBorder(new EmptyBorder(2, 2, 0, 2));
		op.setAllowedOperations(allowedOperation);
		accessory.add(op, BorderLayout.SOUTH);
		chooser.setAccessory(accessory);
		chooser.invalidate();

		JFrame parentFrame = (JFrame) UIUtils.getParentFrame(getEditorComponent());
		// Any result other than approval exports nothing and keeps the stored folder.
		int returnVal = chooser.showSaveDialog(parentFrame);

		if (returnVal == JFileChooser.APPROVE_OPTION) {
			File dir = chooser.getSelectedFile();
			// A typed folder that does not exist yet is created, with its parents, before the
			// export.
			if (!dir.exists()) {
				dir.mkdirs();
			}
			exportPackageToFileSystem(dir, op.getPackageExportOptions());

			// The folder is stored once exportPackageToFileSystem returns.
			Application.getDefaultApplication().setPreference(prefKey, dir.getAbsolutePath());
		}
	}

	/**
	 * Writes the package into the folder through LocalPackageFileManager, using the chosen export
	 * options, inside a process dialog. Errors raised while building or starting the dialog are
	 * passed to the viewer's error handler.
	 */
	private void exportPackageToFileSystem(final File dir, final PackageExportOption packageExportOptions) {
		final JFrame parentFrame = (JFrame) UIUtils.getParentFrame(getEditorComponent());
		try {
			Processable main = new Processable() {
				public Object execute() throws Exception {
					LocalPackageFileManager packageFileManager = new LocalPackageFileManager();
					// The mavenize and append-source-location flags are turned on for each folder
					// export.
					packageFileManager.setMavenize(true);
					packageFileManager.setPackageExportOption(packageExportOptions);
					packageFileManager.setAppendSourceLoc(true);
					packageFileManager.writePackage(dir, getPackage(), (IVSOFactoryClient) getPackage().getFactory());
					return null;
				}
			};
			ProcessDialog dialog = new ProcessDialog(parentFrame, main,
					getResourceString("EXPORTING_PACKAGE_TITLE"), getResourceString("EXPORTING_PACKAGE_TEXT"),
					null);
			// The dialog is switched to asynchronous mode before the process starts.
			dialog.setAsychronousMode(true);
			dialog.execute();
		} catch (Exception e) {
			getViewerPane().errorHandler(e);
		}

	}

	/**
	 * Exportation du pacakge courant.
	 * 
	 */
	private void exportPackage() {
		// Asks for a target file and exports the package into it, with target certificates and
		// export options taken from the chooser accessory.
		X509Certificate[] targetCertificates = null;
		String allowedOperation = "vef";
		String filePath = Application.getDefaultApplication().getPreference("LAST_SAVE_LOCATION");
		if (filePath == null) {
			filePath = "";
		}
		// The proposed name is the stored location followed by the package name and the .package
		// suffix.
		String fileName = filePath + getPackage().getName() + "." + "package";

		JFileChooser chooser = new JFileChooser(filePath);
		chooser.setSelectedFile(new File(fileName));
		chooser.addChoosableFileFilter(new PackageFileFilter());
		JPanel accessory = new JPanel(new BorderLayout());
		accessory.setOpaque(false);
		// The certificate accessory lists certificates from the package's factory; the user's
		// choice is read after approval.
		CertificateAccessory ca = new CertificateAccessory((IVSOFactoryClient) getPackage().getFactory());
		ca.setOpaque(false);
		accessory.add(ca, BorderLayout.CENTER);
		OperationsPanel op = new OperationsPanel(1);
		op.setOpaque(false);
		op.showAdvancedPackageExportOptions(true);
		op.setBorder(new EmptyBorder(2, 2, 0, 2));
		op.setAllowedOperations(allowedOperation);
		accessory.add(ca, BorderLayout.CENTER);
		accessory.add(op, BorderLayout.SOUTH);
		chooser.setAccessory(accessory);
		chooser.invalidate();

		JFrame parentFrame = (JFrame) UIUtils.getParentFrame(getEditorComponent());
		int returnVal = chooser.showSaveDialog(parentFrame);

		if (returnVal == JFileChooser.APPROVE_OPTION) {
			// Certificates are read only once the user has approved the file choice.
			targetCertificates = ca.getTargetCertificates();
			File f = chooser.getSelectedFile();
			String fName = f.getAbsolutePath();
			// Appends the suffix when it is missing: a chosen path ending in demo becomes
			// demo.package, while demo.package is kept as it is.
			if (!fName.endsWith(".package")) {
				fName += "." + "package";
			}
			// An existing file needs an overwrite confirmation; -1 aborts before anything is
			// written and before the location is stored.
			if (new File(fName).exists()) {
				int ret = DialogHelper.confirmeOverwrite(parentFrame);
				if (ret == -1) {
					return;
				}
			}

			// Uses the overload that builds the export data on the factory and writes it.
			exportPackage(fName, targetCertificates, op.getPackageExportOptions());

			// The directory of the final path becomes the next starting location.
			String dir = FileHelper.getDirectory(fName);
			Application.getDefaultApplication().setPreference("LAST_SAVE_LOCATION", dir);
		}
	}

	/**
	 * Exportation du pacakge courant.
	 * 
	 */
	private void exportPackage(final String path, final X509Certificate[] certificates,
			final PackageExportOption options) {
		// Asks the factory for the export bytes of the package for the given certificates and
		// options, then writes them to the path in one write, inside a process dialog in
		// asynchronous mode.
		final JFrame parentFrame = (JFrame) UIUtils.getParentFrame(getEditorComponent());
		try {
			Processable main = new Processable() {
				public Object execute() throws Exception {
					IVSOFactoryClient factory = (IVSOFactoryClient) getPackage().getFactory();
					// The whole export is held in one byte array before anything is written to
					// disk.
					byte[] datas = factory.getExportDataForPackage(getPackage(), certificates, options);
					FileOutputStream output = new FileOutputStream(path);
					output.write(datas);
					output.flush();
					output.close();
					return null;
				}
			};

			ProcessDialog dialog = new ProcessDialog(parentFrame, main,
					getResourceString("EXPORTING_PACKAGE_TITLE"), getResourceString("EXPORTING_PACKAGE_TEXT"),
					null);
			dialog.setAsychronousMode(true);
			dialog.execute();
		} catch (Exception e) {
			getViewerPane().errorHandler(e);
		}

	}

	/**
	 * Builds the selection context; no context is returned.
	 */
	public ViewerControllerContext getSelectionContext() {
		ViewerControllerContext context = new ViewerControllerContext();
		context.putValue("tab-index", new Integer(tabInspector.getSelectedIndex()));
		return null;
	}

	/**
	 * Set the selection context.
	 * 
	 * @param context
	 *            ViewerControllerContext
	 */
	public void setSelectedContext(ViewerControllerContext context) {
		if (context != null) {
			// An index of -1 leaves the current tab selected.
			int index = context.getIntegerValue("tab-index");
			if (index != -1) {
				tabInspector.setSelectedIndex(index);
			}
		}
	}

	/**
	 * Change the dunes object attributes.
	 * 
	 * @param data
	 *            Object
	 */
	public String updateObject(Object data) {
		// Returns NAME_ALREADY_EXISTS when another package already has the new name, and null once
		// name and description have been applied.
		ch.dunes.model.pkg.Package pkg = getPackage();

		// name change
		String newName = tfName.getText();
		try {
			// The package itself is passed so that its current name does not count as a clash.
			if (PackageHelper.nameAlreadyExists(newName, (IVSOFactory) pkg.getFactory(),
					pkg)) {
				ComponentBlinker.doBlinking(tfName, getResourceString("NAME_ALREADY_EXISTS"));
				return "NAME_ALREADY_EXISTS";
			}
		} catch (Exception e) {
			// A failed lookup is shown, but the name and description below are still applied.
			getViewerPane().errorHandler(e);
		}

		// Both values are set on the package object; persisting them is left to doSave.
		pkg.setName(tfName.getText());
		pkg.setDescription(taDescription.getText());
		return null;
	}

	/**
	 * Return the toolBar (should not be null).
	 * 
	 * @return javax.swing.JToolBar
	 */
	public JToolBar getToolBar() {
		// Built once: the export button, then the edit action when the base controller offers one.
		if (toolBar == null) {
			toolBar = UIUtils.createToolBar();
			toolBar.add(createToolBarButton(action_export));
			if (getEditAction() != null) {
				toolBar.add(createToolBarButton(getEditAction()));
			}
		}
		return toolBar;
	}

	/**
	 * Return the popup menu (can be null).
	 * 
	 * @return javax.swing.JPopupMenu
	 */
	public JPopupMenu getPopupMenu() {
		// Built once and cached; the lock submenu listener and the optional locally-modified entry
		// are fixed when it is first created.
		if (popupMenu == null) {
			popupMenu = UIUtils.getContextualMenu();
			popupMenu.add(UIUtils.getMenuItem(action_export, null));
			popupMenu.add(UIUtils.getMenuItem(action_export_to_filesystem, null));
			popupMenu.add(UIUtils.getMenuItem(action_rebuild, null));
			popupMenu.add(UIUtils.getMenuSeparator());
			JMenu menuLock = UIUtils.getMenu(getResourceString("LOCKING_MENU"), null);
			menuLock.add(UIUtils.getMenuItem(action_lockAll, null));
			menuLock.add(UIUtils.getMenuItem(action_unlockAll, null));
			// Recomputes the two lock actions when the submenu opens: lock stays enabled unless
			// every lockable element is locked, unlock unless every lockable element is unlocked.
			// With one locked and one unlocked element both are enabled; with no lockable element
			// both flags stay true and both actions are disabled.
			menuLock.addMenuListener(new MenuListener() {
				public void menuCanceled(MenuEvent e) {
				}

				public void menuDeselected(MenuEvent e) {
				}

				// Non-lockable elements do not affect either flag.
				public void menuSelected(MenuEvent e) {
					boolean isAllLocked = true;
					boolean isAllUnlocked = true;
					for (PackageElement element : getPackage().getPackageElements()) {
						Object object = element.getObject();
						if (object instanceof ILockable) {
							if (((ILockable) object).isLocked()) {
								isAllUnlocked = false;
							} else {
								isAllLocked = false;
							}
						}
					}
					action_lockAll.setEnabled(!isAllLocked);
					action_unlockAll.setEnabled(!isAllUnlocked);
				}
			});
			popupMenu.add(menuLock);
			popupMenu.add(UIUtils.getMenuSeparator());
			popupMenu.add(UIUtils.getMenuItem(action_validateWorkflow, null));

			popupMenu.add(UIUtils.getMenuSeparator());
			popupMenu.add(UIUtils.getMenuItem(action_deleteThis, null));
			popupMenu.add(UIUtils.getMenuItem(action_deleteAll, null));
			popupMenu.add(UIUtils.getMenuSeparator());
			JMenu menu = UIUtils.getMenu(getResourceString("TOOLS_MENU"), null);
			menu.setName("tools_menu_item");
			menu.add(UIUtils.getMenuItem(action_incrementVersion, null));
			menu.add(UIUtils.getMenuItem(action_checkContentOwner, null));
			popupMenu.add(menu);
			JMenu svnMenu = UIUtils.getMenu(getResourceString("SVN_MENU"), null);
			svnMenu.add(UIUtils.getMenuItem(action_svn_add, null));
			svnMenu.add(UIUtils.getMenuItem(action_svn_update, null));
			svnMenu.add(UIUtils.getMenuItem(action_svn_commit, null));
			svnMenu.add(UIUtils.getMenuItem(action_svn_lock, null));
			svnMenu.add(UIUtils.getMenuItem(action_svn_unlock, null));
			svnMenu.add(UIUtils.getMenuSeparator());
			svnMenu.add(UIUtils.getMenuItem(action_svn_showHistory, null));
			popupMenu.add(UIUtils.getMenuSeparator());
			popupMenu.add(UIUtils.getMenuItem(action_synchronize, null));
			popupMenu.add(UIUtils.getMenuSeparator());
			// Boolean.getBoolean is true only when the system property is set to true, ignoring
			// case; any other value or an unset property leaves the entry out.
			if (Boolean.getBoolean("com.vmware.vmo.islocallymodified")) {
				popupMenu.add(UIUtils.getMenuItem(action_showLocallyModified, null));
				popupMenu.add(UIUtils.getMenuSeparator());
			}
			popupMenu.add(UIUtils.getMenuItem(getEditAction(), null));
		}
		return popupMenu;
	}

	/**
	 * Return the selection menu items.
	 * 
	 * @return javax.swing.JComponent[]
	 */
	public JComponent[] getSelectionMenuItems() {
		// Builds and caches the selection menu items: export, rebuild, locking, validation,
		// deletion, tools, synchronize and edit, with "sep" markers between the groups.
		if (menuItems == null) {
			JMenu menu = UIUtils.getMenu(getResourceString("TOOLS_MENU"), null);

			menu.setName("tools_menu_item");

			JMenuItem incrementItem = UIUtils.getMenuItem(action_incrementVersion, null);
			incrementItem.setName("incrementItem");
			menu.add(incrementItem);
			menu.add(UIUtils.getMenuItem(action_checkContentOwner, null));

			JMenu menuLock = UIUtils.getMenu(getResourceString("LOCKING_MENU"), null);
			menuLock.add(UIUtils.getMenuItem(action_lockAll, null));
			menuLock.add(UIUtils.getMenuItem(action_unlockAll, null));

			// Same enabling rule as the popup's locking submenu, attached to this separately built
			// menu.
			menuLock.addMenuListener(new MenuListener() {
				public void menuCanceled(MenuEvent e) {
				}

				public void menuDeselected(MenuEvent e) {
				}

				public void menuSelected(MenuEvent e) {
					boolean isAllLocked = true;
					boolean isAllUnlocked = true;
					for (PackageElement element : getPackage().getPackageElements()) {
						Object object = element.getObject();
						if (object instanceof ILockable) {
							if (((ILockable) object).isLocked()) {
								isAllUnlocked = false;
							} else {
								isAllLocked = false;
							}
						}
					}
					action_lockAll.setEnabled(!isAllLocked);
					action_unlockAll.setEnabled(!isAllUnlocked);
				}
			});

			JMenu svnMenu = UIUtils.getMenu(getResourceString("SVN_MENU"), null);
			svnMenu.add(UIUtils.getMenuItem(action_svn_add, null));
			svnMenu.add(UIUtils.getMenuItem(action_svn_update, null));
			svnMenu.add(UIUtils.getMenuItem(action_svn_commit, null));
			svnMenu.add(UIUtils.getMenuItem(action_svn_lock, null));
			svnMenu.add(UIUtils.getMenuItem(action_svn_unlock, null));
			svnMenu.add(UIUtils.getMenuSeparator());
			svnMenu.add(UIUtils.getMenuItem(action_svn_showHistory, null));

			// The same system property as in getPopupMenu decides whether the locally-modified
			// entry appears.
			if (Boolean.getBoolean("com.vmware.vmo.islocallymodified")) {
				menuItems = MenuHelper.createMenuItems(new Object[] { action_export, action_rebuild, "sep",
						menuLock, "sep", action_validateWorkflow, "sep",
						action_deleteThis, action_deleteAll, "sep", menu, "sep",
						action_synchronize, "sep", action_showLocallyModified, "sep",
						getEditAction() });
			} else {
				menuItems = MenuHelper.createMenuItems(new Object[] { action_export, action_rebuild, "sep",
						menuLock, "sep", action_validateWorkflow, "sep",
						action_deleteThis, action_deleteAll, "sep", menu, "sep",
						action_synchronize, "sep", getEditAction() });
			}
		}
		return menuItems;
	}

	/**
	 * Locks or unlocks all lockable elements of the package.
	 * 
	 * @param b
	 *            true to lock, false to unlock
	 */
	protected void setLockedAll(final boolean b) {
		// Asks for confirmation, then sets the lock state of each lockable element in a process
		// dialog and schedules a refresh of the viewer selection.
		Window w = UIUtils.getParentWindow(tabInspector);
		int ret = DialogHelper.confirmeLockUnlockPackage(w, b);
		// A -1 answer or a null element collection changes nothing.
		if (ret != -1 && getPackage().getPackageElements() != null) {
			Processable process = new Processable() {
				public Object execute() throws Exception {
					for (PackageElement pe : getPackage().getPackageElements()) {
						Object object = pe.getObject();
						if (object instanceof ILockable) {
							LockableHelper.setElementLocked((ILockable) object, b);
						}
					}
					return null;
				}
			};
			try {
				String pName = getPackage().getName();
				// The dialog title follows the direction, while the message shows the package
				// name.
				String pTitle = b ? getResourceString("LOCKING") : getResourceString("UNLOCKING");
				ProcessDialog.executeProcess(w, process, pTitle, pName);
				// Called only after the process has finished without an exception.
				getViewerPane().scheduleSelectionRefresh();
			} catch (Exception e) {
				getViewerPane().errorHandler(e);
			}
		}
	}

	/**
	 * Invoked when the target of the listener has changed its state.
	 * 
	 * @param event
	 *            a ChangeEvent
	 */
	public void stateChanged(ChangeEvent event) {
		// Only events from the tab model reload a list; other sources are ignored.
		if (event.getSource() == tabInspector.getModel()) {
			refreshSelectedTab();
		}
	}

	/**
	 * Reloads the list shown on the selected tab from the package; called on tab switches, after
	 * additions and from updateFields.
	 */
	protected void refreshSelectedTab() {
		JComponent component = (JComponent) tabInspector.getSelectedComponent();
		// The panel's first child is compared with the six element lists; the general, used-plugin
		// and access-rights tabs match none of them and are left as they are.
		component = (JComponent) component.getComponent(0);
		if (component == workflowListPanel) {
			workflowListPanel.setElements(fetchWorkflows());
		} else if (component == policyTemplateListPanel) {
			policyTemplateListPanel.setElements(fetchPolicyTemplate());
		} else if (component == scriptmoduleListPanel) {
			scriptmoduleListPanel.setElements(fetchScriptModules());
		} else if (component == webViewListPanel) {
			webViewListPanel.setElements(fetchWebView());
		} else if (component == configurationListPanel) {
			configurationListPanel.setElements(fetchConfigurationElement());
		} else if (component == resourceListPanel) {
			resourceListPanel.setElements(fetchResourceElement());
		}
	}

	/**
	 * Returns the workflows directly once the package content is loaded; otherwise fetches them
	 * inside a waiting dialog. Any failure prints the trace and returns null, which the caller
	 * passes to setElements.
	 */
	protected Collection fetchWorkflows() {
		// Loaded content needs no dialog, which keeps tab switches quick after updateFields has
		// loaded the package.
		if (getPackage().isContentLoaded()) {
			return getPackage().getWorkflows();
		}

		WaitingProcess process = new WaitingProcess() {
			public Object execute(WaitingToken token) throws Exception {
				// The progress value -1 is passed together with the loading text.
				token.setProgress(-1, getResourceString("LOADING_TEXT"));
				return getPackage().getWorkflows();
			}
		};

		// The dialog has no parent window and shows the same text as title and message.
		try {
			return (Collection) WaitingDialog.executeProcess(null, process, getResourceString("LOADING"),
					getResourceString("LOADING"));
		} catch (Throwable e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Same load pattern as fetchWorkflows, for policy templates.
	 */
	protected Collection fetchPolicyTemplate() {
		if (getPackage().isContentLoaded()) {
			return getPackage().getPolicyTemplates();
		}

		WaitingProcess process = new WaitingProcess() {
			public Object execute(WaitingToken token) throws Exception {
				token.setProgress(-1, getResourceString("LOADING_TEXT"));
				return getPackage().getPolicyTemplates();
			}
		};

		try {
			return (Collection) WaitingDialog.executeProcess(null, process, getResourceString("LOADING"),
					getResourceString("LOADING"));
		} catch (Throwable e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Same load pattern as fetchWorkflows, for script modules.
	 */
	protected Collection fetchScriptModules() {
		if (getPackage().isContentLoaded()) {
			return getPackage().getScriptModules();
		}

		WaitingProcess process = new WaitingProcess() {
			public Object execute(WaitingToken token) throws Exception {
				token.setProgress(-1, getResourceString("LOADING_TEXT"));
				return getPackage().getScriptModules();
			}
		};

		try {
			return (Collection) WaitingDialog.executeProcess(null, process, getResourceString("LOADING"),
					getResourceString("LOADING"));
		} catch (Throwable e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Same load pattern as fetchWorkflows, for web views.
	 */
	protected Collection fetchWebView() {
		if (getPackage().isContentLoaded()) {
			return getPackage().getWebViews();
		}

		WaitingProcess process = new WaitingProcess() {
			public Object execute(WaitingToken token) throws Exception {
				token.setProgress(-1, getResourceString("LOADING_TEXT"));
				return getPackage().getWebViews();
			}
		};

		try {
			return (Collection) WaitingDialog.executeProcess(null, process, getResourceString("LOADING"),
					getResourceString("LOADING"));
		} catch (Throwable e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Same load pattern as fetchWorkflows, for configuration elements.
	 */
	protected Collection fetchConfigurationElement() {
		if (getPackage().isContentLoaded()) {
			return getPackage().getConfigurationElements();
		}

		WaitingProcess process = new WaitingProcess() {
			public Object execute(WaitingToken token) throws Exception {
				token.setProgress(-1, getResourceString("LOADING_TEXT"));
				return getPackage().getConfigurationElements();
			}
		};

		try {
			return (Collection) WaitingDialog.executeProcess(null, process, getResourceString("LOADING"),
					getResourceString("LOADING"));
		} catch (Throwable e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Same load pattern as fetchWorkflows, for resource elements.
	 */
	protected Collection fetchResourceElement() {
		if (getPackage().isContentLoaded()) {
			return getPackage().getResourceElements();
		}

		WaitingProcess process = new WaitingProcess() {
			public Object execute(WaitingToken token) throws Exception {
				token.setProgress(-1, getResourceString("LOADING_TEXT"));
				return getPackage().getResourceElements();
			}
		};

		try {
			return (Collection) WaitingDialog.executeProcess(null, process, getResourceString("LOADING"),
					getResourceString("LOADING"));
		} catch (Throwable e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Returns a display title for the owner of an element.
	 * 
	 * @param factory
	 *            IVSOFactory
	 * @param x500owner
	 *            String
	 * @return String
	 */
	public String getOwnerTitle(IVSOFactory factory, String x500owner) {
		// A missing owner or factory is shown as anonymous without parsing anything.
		if (x500owner == null || factory == null) {
			return getResourceString("ANONYMOUS");
		}
		try {
			// The owner text has to parse as an X.500 name; a parse error falls through to the
			// anonymous title.
			X500Name elementOwner = new X500Name(x500owner);

			// The server's identity is the issuer of its own certificate; an owner equal to it
			// shows as This server, and any other owner by its common name. Example: the owner
			// CN=admin,O=Example, differing from the issuer, shows admin.
			X500Name serverName = new X500Name(factory.getSelfCertificate().getIssuerX500Principal().getName());
			if (serverName.equals(elementOwner)) {
				return "This server";
			}
			return elementOwner.getCommonName();
		} catch (Exception e) {
		}
		// Reached after any exception, including a failure to read the server certificate.
		return getResourceString("ANONYMOUS");
	}

	/**
	 * Runs the scripting converter chosen by type and saves each object it returns in a process
	 * dialog, then tells the viewer about each modified object.
	 */
	private void convertToVersion3(int type) {
		Frame f = UIUtils.getParentFrame(tabInspector);

		Collection<IPackageable> toSave = null;
		// Type 1 picks the first converter and any other value the second.
		if (type == 1) {
			toSave = ScriptingConverterDialog.convertPackageForVMware(f, getPackage());
		} else {
			toSave = ScriptingConverterDialog.convertPackageForMicrosoft(f, getPackage());
		}

		// A null result leaves everything as it was, with no save and no notification.
		if (toSave != null) {
			final Collection<IPackageable> objectToSave = toSave;

			Processable process = new Processable() {
				public Object execute() throws Exception {
					for (IPackageable packageable : objectToSave) {
						PackageHelper.savePackageObject(packageable);
					}
					return null;
				}
			};

			try {
				String pName = getPackage().getName();
				String pTitle = getResourceString("SAVING");
				ProcessDialog.executeProcess(f, process, pTitle, pName);
				// The viewer is told about the modified objects only after every save has
				// succeeded.
				for (Object object : objectToSave) {
					getViewerPane().didModifyObject(object);
				}
				getViewerPane().scheduleSelectionRefresh();
			} catch (Exception e) {
				getViewerPane().errorHandler(e);
			}
		}
	}

	/**
	 * Increase element version
	 * @throws DunesServerException 
	 * @throws RemoteException 
	 */
	private void _incrementVersion(PakageIncrementVersion dialog) throws RemoteException, DunesServerException {
		// Reads the kind of version change and the comment from the closed dialog.
		final VersionHistory.Part typeVersion = dialog.typeVersion;
		final String comment = dialog.comment;

		ch.dunes.model.pkg.Package p = getPackage();

		// Action
		Collection<ScriptModule> actions = p.getScriptModules();
		// The display name of the current user goes into each version entry; if looking it up
		// fails, the error is printed and the versions are still incremented without a resolved
		// user name.
		String username = "";
		try {
			username = ((VSOFactoryClient) getPackage().getFactory()).getVSOUser().getDisplayName();
		} catch (Exception e) {
			System.err.println("Error : " + e.getMessage());
			e.printStackTrace();
		}
		// Element kinds are handled in turn: script modules, workflows, policy templates, web
		// views, configuration elements and resource elements. Each object is incremented and then
		// sent with the matching update-only factory call. An exception stops the walk, and the
		// kinds already processed stay updated.
		for (ScriptModule action : actions) {
			VersionableHelper.incrementVersion((IVSOFactoryClient)action.getFactory(), (IVersionable) action, comment,
					 username, typeVersion);
			((IVSOFactory)action.getFactory()).updateScriptModuleOnly(action);
		}

		// Workflow
		Collection<Workflow> workflows = p.getWorkflows();

		// Workflows follow the same increment-then-update sequence through updateWorkflowOnly.
		for (Workflow workflow : workflows) {
			VersionableHelper.incrementVersion((IVSOFactoryClient)workflow.getFactory(), (IVersionable) workflow, comment,
					username, typeVersion);
			((IVSOFactory) workflow.getFactory()).updateWorkflowOnly(workflow);
		}

		// PolicyTemplate
		Collection<PolicyTemplate> templates = p.getPolicyTemplates();
		for (PolicyTemplate template : templates) {
			VersionableHelper.incrementVersion((IVSOFactoryClient)template.getFactory(), (IVersionable) template, comment,
					 username, typeVersion);
			((IVSOFactory) template.getFactory()).updatePolicyTempateOnly(template);
		}

		// WebView
		Collection<WebView> webViews = p.getWebViews();
		for (WebView webView : webViews) {
			VersionableHelper.incrementVersion((IVSOFactoryClient)webView.getFactory(), (IVersionable) webView, comment,
					username, typeVersion);
			((IVSOFactory) webView.getFactory()).updateWebViewOnly(webView);
		}

		// ConfigurationElement
		Collection<ConfigurationElement> confElements = p.getConfigurationElements();

		for (ConfigurationElement confElement : confElements) {
			VersionableHelper.incrementVersion((IVSOFactoryClient)confElement.getFactory(), (IVersionable) confElement, comment,
					username, typeVersion);
			((IVSOFactory) confElement.getFactory()).updateConfigurationElementOnly(confElement);
		}
		

		// ResourceElement
		Collection<ResourceElement> resElements = p.getResourceElements();
		
		for (ResourceElement resElement : resElements) {
			VersionableHelper.incrementVersion((IVSOFactoryClient)resElement.getFactory(), (IVersionable) resElement, comment,
					username, typeVersion);
			((IVSOFactory) resElement.getFactory()).updateResourceElementOnly(resElement);
		}
	}

	/**
	 * Increments the version of every package element and saves it on the server.
	 * </br>
	 * Nothing is changed if an element cannot be edited or is locked.
	 */
	private void incrementVersion() {
		// Checks every element first, then asks for the change and applies it in a process dialog,
		// reloading the fields on success.
		final Frame parentFrame = UIUtils.getParentFrame(tabInspector);

		Collection<PackageElement> elements = getPackage().getPackageElements();

		// An element the user may not edit, or whose lock state does not allow the change, stops
		// the whole operation before any element is touched.
		for (PackageElement pe : elements) {
			boolean ok = true;
			IPackageable obj = pe.getObject();

			if (obj instanceof IAccessRightsOwner) {
				ok = AccessRightsHelper.canEdit((IAccessRightsOwner) obj);
			}

			if (ok && (obj instanceof ILockable)) {
				// Lockable objects are asked whether the lock state allows the change, with true
				// passed to isLockStateAllowed.
				ok = LockableHelper.isLockStateAllowed((ILockable) obj, true);
			}

			// The message formats the resource text with the name of the first blocking element.
			if (!ok) {
				String reason = MessageFormat.format(getResourceString("CANNOT_INCREMENT_VERSION"), obj.getName());
				DialogHelper.notAllowed(parentFrame, reason);
				return;
			}
		}

		// The dialog is modal, so its fields are read only after the user closes it.
		final PakageIncrementVersion dialog = new PakageIncrementVersion(parentFrame);
		UIUtils.centerWindow(dialog);
		dialog.setVisible(true);

		try {
			// A cancelled dialog ends the method without any server call.
			if (!dialog.isCanceled) {
				Processable p = new Processable() {
					public Object execute() throws Exception {
						_incrementVersion(dialog);
						return null;
					}
				};

				// After the process finishes, updateFields reloads the package so the new versions
				// appear.
				ProcessDialog.executeProcess(parentFrame, p,
						getResourceString("INCREMENTING_VERSION_TITLE"),
						getResourceString("INCREMENTING_VERSION_TEXT"));
				// Refresh
				updateFields();
			}
		} catch (Exception e) {
			e.printStackTrace();
			getViewerPane().errorHandler(e);
		}
	}
	
	/**
	 * Shows the owner information of the package elements.
	 */
	private void checkOwners() {
		// Shows a modal dialog listing the package elements with their owner information;
		// selecting a row closes it and selects the element's object in the viewer.
		final Frame parentFrame = UIUtils.getParentFrame(tabInspector);
		PackageElementSignatureListPanel peSignatureList = new PackageElementSignatureListPanel();
		peSignatureList.setElements(getPackage().getPackageElements());
	
		final JDialog dialog = new JDialog(parentFrame, getResourceString("ELEMENT_OWNER_INFORMATION"), true);
		
		// Only the final selection matters; selection changes inside the list are ignored.
		ListPanelListener listener = new ListPanelListener() {
			
			@Override
			public void listPanelSelectionChanged(ListPanelEvent e) {
			}
	
			@Override
			public void listPanelDidSelect(ListPanelEvent e) {
				// The dialog is hidden before the viewer selection moves to the chosen object.
				dialog.setVisible(false);
			    PackageElement pe = (PackageElement)e.getElement();
			    Object target = pe.getObject();
			    VSOViewerHelper.setSelectedObject(getViewerPane(), target);
			}
		};
		peSignatureList.addListPanelListener(listener);
		
		// Escape closes the dialog through this action, bound below on the list.
		Action actionCancel = new AbstractAction("Cancel", null) {
			@Override
			public void actionPerformed(ActionEvent e) {
				dialog.setVisible(false);
			}
		};
		// WHEN_IN_FOCUSED_WINDOW lets Escape work wherever the focus is inside the dialog.
		peSignatureList.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "cancel");
		peSignatureList.getActionMap().put("cancel", actionCancel);
		
		dialog.getContentPane().add(peSignatureList);
		// Fixed 800 by 600 size, centered; setVisible blocks until the dialog is hidden because it
		// is modal.
		dialog.setSize(800, 600);
		UIUtils.centerWindow(dialog);
		dialog.setVisible(true);
	}

	/**
	 * Derives a repository status text from the package's status and revision.
	 */
	private void redisplaySvnStatus() {
		String str = getPackage().getRepositoryStatus();
		if (str == null) {
			str = getViewerPane().getResourceString("UNKNOWN");
		}
		// A revision of 0 or below replaces any status with the not-in-repository text.
		if (getPackage().getRepositoryRevision() <= 0) {
			str = getViewerPane().getResourceString("NOT_IN_REPOSITORY");
		}
	}

	/**
	 * StringUtils.isBlank treats null, empty and whitespace-only names alike, so each of them
	 * produces the empty-name problem.
	 */
	protected void doValidateEdition(List<ProblemMessage> messages) {
		if(StringUtils.isBlank(tfName.getText())) {
			messages.add(new ProblemMessage(getResourceString("PACKAGE_NAME_IS_EMPTY")));
		}
	}

	/**
	 * Called with each element added with this controller as listener; a workflow brings the
	 * resource elements that the localization provider ties to its id, the reverse of
	 * removeWorkflowAndLocaleResources.
	 */
	public void onElementAdded(DunesObject object) {
		if(object instanceof Workflow) {
			Workflow workflow = (Workflow)object;
			LocalizationProvider provider = LocalizationProviderFactory.getLocalizationProvider((VSOFactoryClient) getPackage().getFactory());
			Collection<ResourceElement> resourceElements = provider.getResourceElements(workflow.getId());
			for (ResourceElement resourceElement : resourceElements) {
				// Uses the overload without a listener to add each resource element to the
				// package.
				PackageHelper.addPackageElement(getPackage(), resourceElement);
			}
		}
	}
}
