/*
 * Drives the inspector and editor for one workflow in the client viewer: it builds a
 * WorkflowEditorPanel with token, event and access-rights tabs, and exposes Swing actions that
 * run, debug, schedule, export, move, lock, localize and delete the workflow shown. The workflow
 * comes from getDataObject() through getWorkflow(), and every action reads it at the moment it
 * fires. initialize() creates the panels and the two update listeners. setUp() registers those
 * listeners with the viewer pane's publisher, and updateFields() loads the current workflow into
 * the panels. Editing runs startEdition, then beforeEndEdition and doSave or cancelEdition, then
 * endEdition. validateActions() enables or disables the shared Action objects from the caller's
 * access rights and the lock state, and the toolbar and menus that reuse those objects follow it.
 */
package ch.dunes.vso.app.controller;

import ch.dunes.gui.DunesDialog2;
import ch.dunes.gui.ProblemMessage;
import ch.dunes.gui.ProcessDialog;
import ch.dunes.gui.Processable;
import ch.dunes.gui.UIUtils;
import ch.dunes.gui.application.Application;
import ch.dunes.gui.application.ApplicationFrame;
import ch.dunes.gui.jedit.JEditTextArea;
import ch.dunes.gui.jedit.XMLTokenMarker;
import ch.dunes.gui.presentation.input.ValidationListener;
import ch.dunes.gui.viewer.MenuHelper;
import ch.dunes.gui.viewer.VSOObjectUpdatesListener;
import ch.dunes.gui.viewer.VetoableEditionException;
import ch.dunes.gui.viewer.ViewerControllerContext;
import ch.dunes.gui.viewer.ViewerPane;
import ch.dunes.gui.viewer.ViewerSelection;
import ch.dunes.gui.viewer.ViewerView;
import ch.dunes.gui.viewer.WorkflowTokenUpdatesListener;
import ch.dunes.gui.viewer.chooser.ViewerViewChooser;
import ch.dunes.gui.viewer.chooser.ViewerViewChooserAdaptor;
import ch.dunes.gui.workflow.editor.WorkflowEditorPanel;
import ch.dunes.gui.workflow.editor.WorkflowEditorPanelDelegate;
import ch.dunes.gui.workflow.editor.plugin.PaletteGroupHelper;
import ch.dunes.gui.workflow.editor.plugin.SDKModulePaletteHelper;
import ch.dunes.gui.workflow.editor.schemadesigner.WorkflowDesignerState;
import ch.dunes.gui.workflow.util.WorkflowFileFilter;
import ch.dunes.gui.workflow.util.WorkflowFileManager;
import ch.dunes.gui.workflow.validate.LocalizationValidationRuleFactory;
import ch.dunes.gui.workflow.validate.ValidationDialog;
import ch.dunes.io.FileHelper;
import ch.dunes.io.FileSystemUtils;
import ch.dunes.model.IModelObject;
import ch.dunes.model.IPackageable;
import ch.dunes.model.IVSOFactory;
import ch.dunes.model.OperationsUtilities;
import ch.dunes.model.ServerDunesObject;
import ch.dunes.model.ar.AccessRightsHelper;
import ch.dunes.model.ar.ClientObjectAccessRights;
import ch.dunes.model.client.IVSOFactoryClient;
import ch.dunes.model.client.VSOFactoryClient;
import ch.dunes.model.dunes.DunesObject;
import ch.dunes.model.dunes.ILockable;
import ch.dunes.model.dunes.LogEvent;
import ch.dunes.model.dunes.VersionHistory;
import ch.dunes.model.dunes.VersionableHelper;
import ch.dunes.model.dunes.xml.XmlVersionHistoryWriter;
import ch.dunes.model.pkg.PackageHelper;
import ch.dunes.model.presentation.ParameterValidationProblem;
import ch.dunes.model.resource.ResourceElementCategory;
import ch.dunes.model.workflow.Workflow;
import ch.dunes.model.workflow.WorkflowCategory;
import ch.dunes.model.workflow.WorkflowHelper;
import ch.dunes.model.workflow.WorkflowItem;
import ch.dunes.model.workflow.WorkflowToken;
import ch.dunes.model.workflow.WorkflowTokenAttribute;
import ch.dunes.model.workflow.WorkflowTokenHelper;
import ch.dunes.model.workflow.XmlWorkflowContentWriter;
import ch.dunes.scripting.jsmodel.JSWorkflow;
import ch.dunes.util.DunesServerException;
import ch.dunes.util.Localizator;
import ch.dunes.util.URI;
import ch.dunes.vso.app.DialogHelper;
import ch.dunes.vso.app.synch.SynchronizerHelper;
import ch.dunes.vso.app.tools.convertion.ScriptingConverterDialog;
import ch.dunes.vso.app.util.LocalizationResourceFileFilter;
import ch.dunes.vso.app.util.LockableHelper;
import ch.dunes.vso.app.views.VSOViewerHelper;
import ch.dunes.vso.app.views.Views;
import ch.dunes.vso.app.views.WorkflowViewerView;
import ch.dunes.vso.app.workflow.WorkflowCommandPanel;
import ch.dunes.vso.app.workflow.WorkflowCommandPanelDelegate;
import ch.dunes.vso.gui.ObfuscatorAccessory;
import ch.dunes.vso.list.GenericListPanel;
import ch.dunes.vso.list.ListPanelEvent;
import ch.dunes.vso.list.ListPanelListener;
import ch.dunes.vso.list.PackageableListPanel;
import ch.dunes.vso.list.VersionHistoryListPanel;
import ch.dunes.vso.list.WorkflowTokenFinderListPanel;
import ch.dunes.vso.log.LogListPanel;

import com.vmware.o11n.localization.LocalizationProvider;
import com.vmware.o11n.localization.LocalizationProviderFactory;
import com.vmware.o11n.localization.error.LocalizationErrorActionCallback;
import com.vmware.o11n.localization.error.LocalizationErrorHandler;
import com.vmware.o11n.localization.util.LocalizationUtil;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.io.File;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTabbedPane;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Acts for three callers at once: the workflow command panel sends commands to performAction, list
 * panels report picks to listPanelDidSelect, and the editor panel asks isEditionAllowed and
 * selectLinkedObject. The base class supplies the access-rights editor, the edit action and the
 * data object.
 */
public class Controller_Workflow extends AccessRightsOwnerController implements WorkflowCommandPanelDelegate,
		ListPanelListener, WorkflowEditorPanelDelegate {

	/***********************************************************************
	 * Commands
	 */

	public static final String CMD_WORKFLOW_SCHEDULE = "cmd.workflow.schedule";
	/**
	 * These command keys are the names under which the constructor stores actions in the shared
	 * ActionMap, so other components can fire them by key. Only the run, debug, schedule and
	 * delete actions are registered this way. The rest are reached only through this controller's
	 * toolbar and menus.
	 */
	public static final String CMD_WORKFLOW_RUN = "cmd.workflow.run";
	public static final String CMD_WORKFLOW_DEBUG = "cmd.workflow.debug";
	public static final String CMD_WORKFLOW_RUN_IN_EDIT_VIEW = "cmd.workflow.editview.run";
	public static final String CMD_WORKFLOW_DEBUG_IN_EDIT_VIEW = "cmd.workflow.editview.debug";
	/**
	 * It is typed Object rather than String, which ActionMap accepts because its keys are any
	 * Object compared with equals.
	 */
	public static final Object CMD_DELETE = "cmd.workflow.delete";

	/***********************************************************************
	 * UI attributes
	 */

	private WorkflowEditorPanel editionPane;
	/**
	 * Set only when the showWfXmlContext system property exists. Otherwise it stays null, so every
	 * use of it is guarded by a null check.
	 */
	private JScrollPane xmlViewer;
	/**
	 * Both listeners are built once in initialize and re-registered on each setUp. They forward
	 * token changes and execution progress to the editor panel.
	 */
	private VSOObjectUpdatesListener updatesListener;
	private WorkflowTokenUpdatesListener workflowTokenUpdatesListener;
	private JPanel rootPanel;
	private LogListPanel logsView;
	/**
	 * Holds the workflow XML as it stood after updateFields or after a successful doSave.
	 */
	private String oldPolicyContentXml;
	/**
	 * Keeps palette loading to a single run per controller, because the palette groups are added
	 * to the editor and would repeat if loaded again.
	 */
	private boolean m_palettesLoaded;
	/**
	 * The toolbar, popup menu and selection menu items are built lazily on first request and then
	 * cached. Because they wrap the same Action instances, validateActions changes their enabled
	 * state without rebuilding them.
	 */
	private JToolBar toolBar;
	private JPopupMenu popupMenu;
	private WorkflowTokenFinderListPanel wtFinderPanel;
	private JComponent[] menuItems;

	/***********************************************************************
	 * Menu Actions
	 */

	protected Action action_executeWorkflow = new AbstractAction(getResourceString("EXECUTE_WORKFLOW"),
			UIUtils.getIconImage(this, "/ch/dunes/gui/graphics/buttons/startWorkflow.png")) {
		private static final long serialVersionUID = 1L;
		{
			// Sets the accelerator to R with the platform's menu shortcut modifier, so it follows
			// whatever modifier the toolkit reports as the menu shortcut key.
			putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_R, Toolkit.getDefaultToolkit()
					.getMenuShortcutKeyMask()));
		}

		public void actionPerformed(ActionEvent e) {
			// Passing false runs the workflow as the current user; the "run as" action below
			// passes true.
			executeWorkflow(false);
		}
	};

	protected Action action_executeWorkflowInEditView = new AbstractAction(getResourceString("EXECUTE_WORKFLOW"),
			UIUtils.getIconImage(this, "/ch/dunes/gui/graphics/buttons/startWorkflow.png")) {
		private static final long serialVersionUID = 1L;

		@Override
		public void actionPerformed(ActionEvent e) {
			// The event source must be the designer's WorkflowDesignerState, because it is cast
			// directly. Firing this action from any other source throws ClassCastException.
			executeWorkflowInEditView((WorkflowDesignerState) e.getSource(), false);
		}
	};

	protected Action action_executeLast = new AbstractAction(getResourceString("EXECUTE_WORKFLOW_LAST"),
			UIUtils.getIconImage(this, "/ch/dunes/gui/graphics/buttons/startWorkflow.png")) {
		private static final long serialVersionUID = 1L;

		public void actionPerformed(ActionEvent e) {
			try {
				// Reruns the workflow with the input parameters of the token at the end of the
				// token list. With an empty list nothing happens, and any failure is only printed
				// to the console.
				int allTokens = getWorkflow().getWorkflowTokens().size();
				if (allTokens > 0) {
					WorkflowToken lastToken = getWorkflow().getWorkflowTokens().get(allTokens - 1);
					VSOFactoryClient factory = (VSOFactoryClient) getWorkflow().getFactory();
					// The final true argument sets this call apart from the plain run. The inputs
					// are copied from lastToken through Controller_WorkflowToken.
					WorkflowToken token = Action_ExecuteWorkflow.executeWorkflow(getViewerPane(), getWorkflow(),
							factory, false, null, Controller_WorkflowToken.getInputParametersFromToken(lastToken), true);
					// Selecting the new token in the "workflow" context moves the viewer onto the
					// run that was just started.
					ViewerSelection selection = new ViewerSelection(null, "workflow", token, null);
					getViewerPane().setSelection(selection);
				}
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
	};

	protected Action action_executeWorkflowAs = new AbstractAction(getResourceString("EXECUTE_WORKFLOW_AS"),
			UIUtils.getIconImage(this, "/ch/dunes/gui/graphics/buttons/startWorkflow.png")) {
		private static final long serialVersionUID = 1L;

		public void actionPerformed(ActionEvent e) {
			executeWorkflow(true);
		}
	};

	protected Action action_debugWorkflow = new AbstractAction(getResourceString("DEBUG_WORKFLOW"),
			UIUtils.getIconImage(this, "/ch/dunes/gui/graphics/buttons/debugWorkflow_16x16.png")) {
		private static final long serialVersionUID = 1L;
		{
			// F11 with no modifier key starts a debug run.
			putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_F11, 0));
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			debugWorkflow();
		}
	};

	protected Action action_debugWorkflowInEditView = new AbstractAction(getResourceString("DEBUG_WORKFLOW"),
			UIUtils.getIconImage(this, "/ch/dunes/gui/graphics/buttons/debugWorkflow_16x16.png")) {
		private static final long serialVersionUID = 1L;

		@Override
		public void actionPerformed(ActionEvent e) {
			// Shares executeWorkflowInEditView with the run action; only the debug flag differs.
			executeWorkflowInEditView((WorkflowDesignerState) e.getSource(), true);
		}
	};

	protected Action action_scheduleWorkflow = new AbstractAction(getResourceString("SCHEDULE_WORKFLOW"),
			UIUtils.getIconImage(this, "/ch/dunes/gui/graphics/buttons/scheduleExecution.png")) {
		private static final long serialVersionUID = 1L;
		{
			// S with the platform's menu shortcut modifier triggers scheduling, not saving.
			putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_S, Toolkit.getDefaultToolkit()
					.getMenuShortcutKeyMask()));
		}

		public void actionPerformed(ActionEvent e) {
			scheduleWorkflow();
		}
	};

	protected Action action_scheduleWorkflowAs = new AbstractAction(getResourceString("SCHEDULE_WORKFLOW_AS"),
			UIUtils.getIconImage(this, "/ch/dunes/gui/graphics/buttons/scheduleExecution.png")) {
		private static final long serialVersionUID = 1L;

		public void actionPerformed(ActionEvent e) {
			// Differs from the plain schedule action only in the flag passed to the scheduling
			// helper.
			scheduleWorkflowAs();
		}
	};

	protected Action action_exportWorkflow = new AbstractAction(getResourceString("EXPORT_WORKFLOW"),
			UIUtils.getIconImage(this, "/ch/dunes/gui/graphics/buttons/export-from-vco16x.png")) {
		private static final long serialVersionUID = 1L;

		public void actionPerformed(ActionEvent e) {
			exportWorkflow();
		}
	};

	protected Action action_moveWorkflow = new AbstractAction(getResourceString("MOVE_WORKFLOW"),
			UIUtils.getIconImage(this, "/ch/dunes/gui/graphics/buttons/Move-object16x.png")) {

		private static final long serialVersionUID = 1L;

		public void actionPerformed(ActionEvent e) {
			moveWorkflow();
		}
	};

	protected Action action_copyWorkflowUrlToClipboard = new AbstractAction(
			getResourceString("COPY_URL_CLIPBOARD")) {

		private static final long serialVersionUID = 1L;

		public void actionPerformed(ActionEvent e) {
			copyWorkflowUrlToClipboard();
		}
	};

	protected Action action_deleteAllNonRunningWorkflowToken = new AbstractAction(
			getResourceString("DELETE_ALL_FINISHED_WORKFLOW_TOKEN"),
			UIUtils.getIconImage(this, "/ch/dunes/gui/graphics/buttons/Delete-workflows16x.png")) {

		private static final long serialVersionUID = 1L;

		public void actionPerformed(ActionEvent e) {
			deleteAllNonRunningWorkflowToken();
		}
	};

	protected Action action_duplicateWorkflow = new AbstractAction(getResourceString("DUPLICATE_WORKFLOW"),
			UIUtils.getIconImage(this, "/ch/dunes/gui/graphics/buttons/duplicate_16x16.png")) {

		private static final long serialVersionUID = 1L;

		public void actionPerformed(ActionEvent e) {
			duplicateWorkflow();
		}
	};

	protected Action action_validateWorkflow = new AbstractAction(getResourceString("VALIDATE_WORKFLOW"),
			UIUtils.getIconImage(this, "/ch/dunes/gui/graphics/buttons/ok16x16.png")) {

		private static final long serialVersionUID = 1L;

		public void actionPerformed(ActionEvent e) {
			openValidationDialog();
		}
	};

	protected Action action_findReferences = new AbstractAction(getResourceString("FIND_REFERENCES"),
			UIUtils.getIconImage(this, "/ch/dunes/gui/graphics/buttons/search16x16.png")) {

		private static final long serialVersionUID = 1L;

		public void actionPerformed(ActionEvent e) {
			findReferences();
		}
	};

	protected Action action_findSubElements = new AbstractAction(getResourceString("FIND_SUB_ELEMENTS"),
			UIUtils.getIconImage(this, "/ch/dunes/gui/graphics/buttons/search16x16.png")) {

		private static final long serialVersionUID = 1L;

		public void actionPerformed(ActionEvent e) {
			findSubElements();
		}
	};

	protected Action action_showVersionHistory = new AbstractAction(getResourceString("SHOW_VERSION_HISTORY"),
			UIUtils.getIconImage(this, "/ch/dunes/gui/graphics/buttons/History16x.png")) {

		private static final long serialVersionUID = 1L;

		public void actionPerformed(ActionEvent e) {
			showVersionHistory();
		}
	};

	protected Action action_getWorkflowDocumentation = new AbstractAction(getResourceString("GET_DOCUMENTATION"),
			UIUtils.getIconImage(this, "/ch/dunes/gui/graphics/buttons/pdf_doc.png")) {

		private static final long serialVersionUID = 1L;

		public void actionPerformed(ActionEvent e) {
			// Documentation generation is delegated to Action_GetWorkflowDocs. This action appears
			// in the popup menu only when that helper reports its plugin enabled.
			Action_GetWorkflowDocs.getWorkflowDocs(getViewerPane(), getWorkflow());
		}
	};

	protected Action action_convertToVersion3ForVMware = new AbstractAction(
			getResourceString("CONVERT_SCRIPTING_FOR_VMWARE"),
			UIUtils.getIconImage(this, "/ch/dunes/gui/graphics/buttons/convert_16x16.png")) {

		private static final long serialVersionUID = 1L;

		public void actionPerformed(ActionEvent e) {
			// The value 1 selects the first converter branch in convertToVersion3.
			convertToVersion3(1);
		}
	};

	protected Action action_convertToVersion3ForMicrosoft = new AbstractAction(
			getResourceString("CONVERT_SCRIPTING_FOR_MICROSOFT"),
			UIUtils.getIconImage(this, "/ch/dunes/gui/graphics/buttons/convert_16x16.png")) {

		private static final long serialVersionUID = 1L;

		public void actionPerformed(ActionEvent e) {
			// Zero, like any value other than 1, selects the other converter branch.
			convertToVersion3(0);
		}
	};

	protected Action action_deleteThis = new AbstractAction(getResourceString("DELETE_MENU"),
			UIUtils.getIconImage(this, "/ch/dunes/gui/graphics/buttons/delete.png")) {

		private static final long serialVersionUID = 1L;
		{
			// Delete with no modifier key triggers deletion once the action is reachable through
			// the ActionMap or a menu.
			putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0));
		}

		public void actionPerformed(ActionEvent e) {
			deleteThis();
		}
	};

	protected Action action_lock = new AbstractAction(getResourceString("LOCK_MENU"),
			UIUtils.getIconImage(this, "/ch/dunes/gui/graphics/buttons/lock_16x16.png")) {

		private static final long serialVersionUID = 1L;

		public void actionPerformed(ActionEvent e) {
			// Locking needs no confirmation; setLocked asks only when unlocking while a run is
			// active.
			setLocked(true);
		}
	};

	protected Action action_unlock = new AbstractAction(getResourceString("UNLOCK_MENU"),
			UIUtils.getIconImage(this, "/ch/dunes/gui/graphics/buttons/unlock_16x16.png")) {

		private static final long serialVersionUID = 1L;

		public void actionPerformed(ActionEvent e) {
			// Unlocking goes through setLocked's running-token check and may be cancelled by the
			// user.
			setLocked(false);
		}
	};

	protected Action action_lockRecursive = new AbstractAction(getResourceString("LOCK_RECURSIVE_MENU"),
			UIUtils.getIconImage(this, "/ch/dunes/gui/graphics/buttons/lock_16x16.png")) {

		private static final long serialVersionUID = 1L;

		public void actionPerformed(ActionEvent e) {
			// Locks the workflow's used sub-elements after the user confirms the list in a dialog.
			setLockedRecursive(true);
		}
	};

	protected Action action_localizationCreate = new AbstractAction(getResourceString("LOCALIZATION_CREATE_MENU"),
			UIUtils.getIconImage(this, "/ch/dunes/gui/graphics/buttons/add.png")) {

		private static final long serialVersionUID = 1L;

		public void actionPerformed(ActionEvent e) {
			createLocalizationResources();
		}
	};

	protected Action action_localizationDelete = new AbstractAction(getResourceString("LOCALIZATION_DELETE_MENU"),
			UIUtils.getIconImage(this, "/ch/dunes/gui/graphics/buttons/remove.png")) {

		private static final long serialVersionUID = 1L;

		public void actionPerformed(ActionEvent e) {
			deleteLocalizationResources();
		}
	};

	protected Action action_localizationValidate = new AbstractAction(
			getResourceString("LOCALIZATION_VALIDATE_MENU"),
			UIUtils.getIconImage(this, "/ch/dunes/gui/graphics/buttons/ok16x16.png")) {
		private static final long serialVersionUID = 1L;

		public void actionPerformed(ActionEvent e) {
			validateLocalizationResources();
		}
	};

	protected Action action_localizationImport = new AbstractAction(getResourceString("LOCALIZATION_IMPORT_MENU"),
			UIUtils.getIconImage(this, "/ch/dunes/gui/graphics/buttons/import-in-vco16x.png")) {

		private static final long serialVersionUID = 1L;

		public void actionPerformed(ActionEvent e) {
			importLocalizationResources();
		}
	};

	protected Action action_localizationExport = new AbstractAction(getResourceString("LOCALIZATION_EXPORT_MENU"),
			UIUtils.getIconImage(this, "/ch/dunes/gui/graphics/buttons/export-from-vco16x.png")) {

		private static final long serialVersionUID = 1L;

		public void actionPerformed(ActionEvent e) {
			exportLocalizationResources();
		}
	};

	protected Action action_synchronize = new AbstractAction(getResourceString("SYNCHRONIZE_MENU"),
			UIUtils.getIconImage(this, "/ch/dunes/gui/graphics/buttons/synchronize.png")) {
		private static final long serialVersionUID = 1L;

		public void actionPerformed(ActionEvent e) {
			// The synchronizer takes a collection, so the single workflow is wrapped in one.
			Collection<IPackageable> elements = new Vector<IPackageable>();
			elements.add(getWorkflow());
			SynchronizerHelper.synchronizeElements(getViewerPane(), elements,
					(IVSOFactoryClient) getWorkflow().getFactory());
		}
	};

	/***********************************************************************
	 * Constructor
	 */

	public Controller_Workflow(Localizator local, ActionMap map) {
		// The base class keeps the localizator and the ActionMap; the registrations below must
		// come after it so the map is usable.
		super(local, map);

		// Each key maps to an action field that is already initialized, since field initializers
		// run before the constructor body.
		map.put(CMD_WORKFLOW_RUN, action_executeWorkflow);
		map.put(CMD_WORKFLOW_RUN_IN_EDIT_VIEW, action_executeWorkflowInEditView);
		map.put(CMD_WORKFLOW_DEBUG, action_debugWorkflow);
		map.put(CMD_WORKFLOW_DEBUG_IN_EDIT_VIEW, action_debugWorkflowInEditView);
		map.put(CMD_WORKFLOW_SCHEDULE, action_scheduleWorkflow);
		map.put(CMD_DELETE, action_deleteThis);
	}

	/***********************************************************************
	 * UI management
	 */

	public void initialize() {
		// Must run before setUp and updateFields, which use the panels and listeners created here.
		// The root panel is non-opaque so the inspector background shows through.
		rootPanel = new JPanel(new BorderLayout());
		rootPanel.setOpaque(false);

		// 1 - Define the main pane
		editionPane = new WorkflowEditorPanel();
		// Makes this controller the editor's delegate, so the editor calls back into
		// isEditionAllowed, selectLinkedObject and the other delegate methods.
		editionPane.setDelegate(this);
		// Chains the editor's action map to the controller's map, so key bindings inside the
		// editor resolve to the actions registered in the constructor.
		editionPane.getActionMap().setParent(getActionMap());

		// Tabs
		editionPane.addTabComponent(getResourceString("WORKFLOW_TOKENS"), createWorkflowTokenPanel());
		// The tabs are appended after the editor's own tabs, in the order tokens, events, access
		// rights. validateActions enables tabs by index, so that order matters.
		editionPane.addTabComponent(getResourceString("EVENTS_TAB"), createLogsView());
		editionPane.addTabComponent(getResourceString("ACCESS_RIGHTS_TAB"), getAccessRightsEditor());

		// The XML tab is added whenever the property is defined, whatever its value.
		if (System.getProperty("showWfXmlContext") != null) {
			JEditTextArea textArea = new JEditTextArea();
			textArea.setTokenMarker(new XMLTokenMarker());

			xmlViewer = new JScrollPane(textArea);
			editionPane.addTabComponent(getResourceString("XML_TAB"), xmlViewer);

			// Reloads the XML text each time the XML tab is selected, so it shows the workflow
			// content as it stands at that moment rather than when the workflow was loaded.
			editionPane.getTabComponent().addChangeListener(new ChangeListener() {
				public void stateChanged(ChangeEvent e) {
					JTabbedPane source = (JTabbedPane) e.getSource();
					if (source.getSelectedComponent() == xmlViewer && getWorkflow() != null) {
						((JEditTextArea) xmlViewer.getViewport().getView()).setText(getWorkflow()
								.getWorkflowContent().getXmlContent(), true);
					}
				}
			});
		}

		// Called only after every tab has been added, including the optional XML tab.
		editionPane.addTabListener();

		// The listeners are created here but not registered, because the publisher belongs to the
		// viewer pane that setUp receives later.
		updatesListener = createUpdatesListener();
		workflowTokenUpdatesListener = createWorkflowTokenUpdatesListener();

		rootPanel.add(editionPane);
	}

	@Override
	public void setUp(ViewerPane viewerPane, Object toInspect) {
		// Removing each listener before adding it keeps exactly one registration, even when setUp
		// runs again for another object. Nothing is registered when the pane or its publisher is
		// null.
		super.setUp(viewerPane, toInspect);

		if (viewerPane != null && viewerPane.getUpdatesPublisher() != null) {
			viewerPane.getUpdatesPublisher().removeVSOObjectUpdatesListener(WorkflowToken.class, updatesListener);
			viewerPane.getUpdatesPublisher().addVSOObjectUpdatesListener(WorkflowToken.class, updatesListener);

			viewerPane.getUpdatesPublisher().removeWorkflowTokenUpdatesListener(workflowTokenUpdatesListener);
			viewerPane.getUpdatesPublisher().addWorkflowTokenUpdatesListener(workflowTokenUpdatesListener);
		}
	}

	private VSOObjectUpdatesListener createUpdatesListener() {

		return new VSOObjectUpdatesListener() {

			public boolean update(Object obj) {
				// The cast holds because setUp registers this listener only for the WorkflowToken
				// class.
				return editionPane.update((WorkflowToken) obj);
			}
		};
	}

	private WorkflowTokenUpdatesListener createWorkflowTokenUpdatesListener() {

		return new WorkflowTokenUpdatesListener() {
			public void lastItemsProcessed(String id, List<String> itemsProcessed, WorkflowToken updatedToken) {
				// Passes the processed item names to the schema so the designer can show progress.
				// The updated token argument is not used.
				editionPane.updateSchema(id, itemsProcessed);
			}

			public void executionLogsUpdated(String id) {
				editionPane.updateExecutionLogsPanel(id);
			}

		};
	}

	private JPanel createLogsView() {
		// Stores the list in the logsView field, which updateFields later fills through
		// loadForOwner.
		JPanel pnl = UIUtils.createInspectorTabPanel();

		logsView = new LogListPanel();
		logsView.setInfoPanelVisible(true);

		pnl.add(logsView);

		return pnl;
	}

	private JPanel createWorkflowTokenPanel() {
		JPanel pnl = UIUtils.createInspectorTabPanel();

		wtFinderPanel = new WorkflowTokenFinderListPanel();
		// The token list hides its info panel, while the events list shows one.
		wtFinderPanel.setInfoPanelVisible(false);

		pnl.add(wtFinderPanel);
		return pnl;
	}

	/**
	 * Adds the workflow palettes once, on the first switch to editable. A factory is needed to
	 * build them, and it is available only once a workflow is set. If a palette call throws, the
	 * flag stays false and the next call tries again.
	 */
	private void checkPalettesLoaded() {

		if (!m_palettesLoaded) {
			Workflow wf = (Workflow) getDataObject();
			IVSOFactoryClient factory = (IVSOFactoryClient) wf.getFactory();

			// The order is all-workflows group, all-actions group, then the SDK module palettes
			// from the same factory.
			editionPane.addPaletteGroup(PaletteGroupHelper.createAllWorkflowsPaletteGroup(factory));
			editionPane.addPaletteGroup(PaletteGroupHelper.createAllActionsPaletteGroup(factory));
			SDKModulePaletteHelper.defineSDKModulePalettes(editionPane, factory);

			m_palettesLoaded = true;
		}
	}

	/**
	 * Returns the same root panel as getEditorComponent; inspecting and editing share one
	 * component tree.
	 */
	public JComponent getInspector() {
		return rootPanel;
	}

	public Workflow getWorkflow() {
		return (Workflow) getDataObject();
	}

	/**
	 * With a workflow, points the token finder at it and searches, hands it to the editor, fills
	 * the XML tab and the events list, and stores the XML snapshot. Without one, it clears the
	 * editor and the XML text. In both cases, clearing the monitored token keeps progress from an
	 * earlier edit-view run off the newly shown workflow.
	 */
	public void updateFields() {

		Workflow workflow = getWorkflow();
		if (workflow != null) {

			wtFinderPanel.setVSOFactory((IVSOFactoryClient) getWorkflow().getFactory());
			wtFinderPanel.setWorkflowId(getWorkflow().getId());
			// The reset comes before doSearch so the new search starts without the previous
			// workflow's results.
			wtFinderPanel.reset();
			wtFinderPanel.doSearch();

			editionPane.setCurrentWorkflow(workflow);
			if (xmlViewer != null) {
				((JEditTextArea) xmlViewer.getViewport().getView()).setText(workflow.getWorkflowContent()
						.getXmlContent(), true);
			}

			oldPolicyContentXml = workflow.getWorkflowContent().getXmlContent();
			logsView.loadForOwner(workflow);

		} else {
			editionPane.setCurrentWorkflow(null);
			if (xmlViewer != null) {
				((JEditTextArea) xmlViewer.getViewport().getView()).setText("", true);
			}
		}

		if (editionPane != null) {
			editionPane.setWorkflowToken(null);
			if (getViewerPane() != null && getViewerPane().getUpdatesPublisher() != null) {
				getViewerPane().getUpdatesPublisher().setMonitoredWorkflowToken(null);
			}
			// Reloading the tab last lets it read the workflow and token that were just set.
			editionPane.reloadTab();
		}
	}

	public void setEditable(boolean flag) {
		super.setEditable(flag);

		// Palettes load only when the editor turns editable; a read-only view never pays for them.
		if (flag) {
			checkPalettesLoaded();
		}

		editionPane.setEditable(flag);
	}

	public void doSave() {
		try {
			// The editor's pending changes are pushed into the workflow model first, so the save
			// below persists them.
			editionPane.saveEdition();

			Workflow workflow = getWorkflow();
			IVSOFactory factory = (IVSOFactory) workflow.getFactory();
			VersionHistory versionHistory = editionPane.getVersionHistory();
			// Persists the workflow together with the version history taken from the editor panel.
			VersionableHelper.saveVersionableElement(workflow, ((IVSOFactoryClient) factory), versionHistory);

			oldPolicyContentXml = workflow.getWorkflowContent().getXmlContent();

			// Access rights are saved last, so a failure while saving the workflow skips them. The
			// catch then reloads everything through cancelEdition.
			saveAccessRights();

		} catch (Exception e) {
			getViewerPane().errorHandler(e);
			// Discards the failed edit by reloading the server copy, so the view stops showing
			// unsaved changes.
			cancelEdition();
		}
	}

	public void cancelEdition() {
		Workflow workflow = getWorkflow();
		if (workflow != null) {
			// Invalidate runs before loadContent so the reload fetches fresh content instead of
			// reusing cached state. A null workflow is left as is.
			workflow.invalidate();
			workflow.loadContent();
			revertAccessRights();
		}
	}

	public void endEdition() {
		// Removes the listener that startEdition added, so the pair keeps a single registration
		// per edit session.
		editionPane.removeValidationListener(disableSaveListener);

		super.endEdition();
	}

	private void deleteThis() {
		final Workflow workflow = getWorkflow();
		Frame f = UIUtils.getParentFrame(rootPanel);

		// A workflow that cannot be removed gets an error dialog whose only button is Cancel, and
		// deletion stops.
		if (!WorkflowHelper.canRemoveWorkflow(workflow))
		{
			String title = getResourceString("WORKFLOW_UNABLE_TO_MODIFY_TITLE");
			String header = getResourceString("WORKFLOW_UNABLE_TO_MODIFY_HEADER");
			String text = getResourceString("WORKFLOW_UNABLE_TO_MODIFY_TEXT");
			String[] actions = new String[] { getResourceString("CANCEL_ACTION") };
			// The single Cancel button returns -1, the value the rest of the method treats as "do
			// not delete".
			int[] options = new int[] { -1 };

			DunesDialog2.runErrorDialog(f, title, header, text, actions, options);
			return;
		}

		boolean used = false;
		// The dependency scan runs only when this preference is on; otherwise the workflow counts
		// as unused.
		if (Application.getDefaultApplication().getBooleanPreference("CHECK_DEPENDENCIES_BEFORE_DELETE")) {

			Processable process = new Processable() {

				public Object execute() throws Exception {
					// checkWorkflowUsed reports its own errors and then returns false, so a
					// failing scan also counts as unused.
					boolean used = checkWorkflowUsed(workflow);
					return new Boolean(used);
				}
			};

			String pName = getResourceString("CHECKING_DEPENDENCIES_TEXT");
			String pTitle = getResourceString("CHECKING_DEPENDENCIES_TITLE");

			Boolean bUsed = false;
			try {
				bUsed = (Boolean) ProcessDialog.executeProcess(f, process, pTitle, pName);
			} catch (Exception ex) {
				// ignored, the workflow is then treated as not used
			}
			used = bUsed;
		}

		// The initial 1 is always overwritten by one of the two dialogs below.
		int ret = 1;
		if (used) {
			String title = getResourceString("WORKFLOW_USED_BY_OTHER_TITLE");
			String header = getResourceString("WORKFLOW_USED_BY_OTHER_HEADER");
			String text = getResourceString("WORKFLOW_USED_BY_OTHER_TEXT");
			String[] actions = new String[] { getResourceString("CANCEL_ACTION"), getResourceString("DELETE_ACTION") };
			// Cancel maps to -1 and Delete to 1, matching the -1 test that guards the deletion.
			int[] options = new int[] { -1, 1 };

			ret = DunesDialog2.runQuestionDialog(f, title, header, text, actions, options);
		} else {
			ret = DialogHelper.confirmeDelete(f, getResourceString("WORKFLOW_2"));
		}

		// Any result except -1 deletes, so both the Delete button here and a positive confirmation
		// from the helper proceed.
		if (ret != -1) {
			VSOFactoryClient factory = (VSOFactoryClient) workflow.getFactory();
			WorkflowCategory wc = workflow.getWorkflowCategory();
			try {
				// The server delete comes first; the category list, the selection and other list
				// panels are updated only if it succeeds.
				factory.deleteWorkflow(workflow);
				wc.getWorkflows().remove(workflow);
				getViewerPane().deleteCurrentSelection();
				GenericListPanel.notifyObjectDeleted(workflow);
			} catch (Exception e) {
				getViewerPane().errorHandler(e);
			}
		}
	}

	/**
	 * Lets the user pick a new category from a chooser over the server's tree, persists the move,
	 * then refreshes both categories and reselects the workflow. A null choice means the chooser
	 * was cancelled. Errors are reported and followed by cancelEdition.
	 */
	private void moveWorkflow() {
		Workflow workflow = getWorkflow();
		Window win = UIUtils.getParentWindow(getEditorComponent());
		VSOFactoryClient factory = (VSOFactoryClient) workflow.getFactory();

		try {
			ServerDunesObject root = factory.getServerObject();
			// The current category is final so the anonymous adaptor below can compare against it.
			final WorkflowCategory parent = workflow.getWorkflowCategory();
			WorkflowCategory newCat = null;

			ViewerView view = WorkflowViewerView.createChooserView(root);

			ViewerViewChooserAdaptor adaptor = new ViewerViewChooserAdaptor() {
				// Only workflow categories other than the current one, and that the user may edit,
				// can be chosen.
				public boolean isSelectable(ViewerViewChooser chooser, Object object) {
					if (object instanceof WorkflowCategory) {
						WorkflowCategory cat = (WorkflowCategory) object;

						if (cat != parent) {
							return AccessRightsHelper.canEdit(cat);
						}
					}
					return false;
				}
			};

			newCat = (WorkflowCategory) ViewerViewChooser.showChooser(win, view, adaptor, parent);
			if (newCat == null) {
				return;
			}

			// Rechecks on the chosen category, since the chooser may return a category that
			// already holds this workflow.
			if (canBeMoved(workflow, newCat)) {
				// The workflow leaves the old category's list before setWorkflowCategory, because
				// getWorkflowCategory returns the new category after the set.
				workflow.getWorkflowCategory().getWorkflows().remove(workflow);
				workflow.setWorkflowCategory(newCat);
				factory.updateWorkflowOnly(workflow);
				// Invalidates the new category so its workflow list reloads and includes the moved
				// workflow.
				newCat.invalidate();

				getViewerPane().didModifyObject(parent);
				getViewerPane().didModifyObject(newCat);

				ViewerSelection selection = new ViewerSelection(null, null, workflow, null);
				getViewerPane().setSelection(selection);
			} else {
				DialogHelper.notAllowed(win, getResourceString("WORKFLOW_CANNOT_BE_MOVED"));
			}

		} catch (Exception e) {

			getViewerPane().errorHandler(e);
			cancelEdition();
		}
	}

	/**
	 * Rejects a target that already lists the workflow, then requires edit rights on the target.
	 */
	private boolean canBeMoved(Workflow moving, WorkflowCategory target) {
		if (target.getWorkflows().contains(moving)) {
			return false;
		}

		return AccessRightsHelper.canEdit(target);
	}

	/**
	 * Installs a conflict handler on the localization provider, creates the workflow's resources
	 * inside a progress dialog, and inserts the root category it returns into the Resources view.
	 * Failures are shown through the pane's error handler.
	 */
	private void createLocalizationResources() {

		// The cast assumes the inspector sits in a JFrame; this method and the other localization
		// methods need that.
		final JFrame frame = (JFrame) UIUtils.getParentFrame(rootPanel);

		final Workflow workflow = getWorkflow();
		final IVSOFactory factory = (IVSOFactory) workflow.getFactory();
		final LocalizationProvider provider = LocalizationProviderFactory.getLocalizationProvider(factory);
		provider.setErrorHandler(new LocalizationErrorHandler() {

			@Override
			public void handleResourceExist(String resourceName, String resourceCategory,
					LocalizationErrorActionCallback callback) {

				String[] buttons = new String[] { getResourceString("REJECT_ALL"), getResourceString("REJECT_THIS"),
						getResourceString("ACCEPT_THIS"), getResourceString("ACCEPT_ALL") };

				// Each button returns its own index: 0 skip all, 1 skip, 2 replace, 3 replace all.
				// Any other result, such as closing the dialog, calls no callback method.
				int[] values = new int[] { 0, 1, 2, 3 };

				String title = getResourceString("LOCALE_OVERWRITE_TITLE");
				String header = getResourceString("LOCALE_OVERWRITE_HEADER");
				String text = getResourceString("LOCALE_OVERWRITE_TEXT", new Object[] { resourceName, resourceCategory });

				int result = DunesDialog2.runQuestionDialog(frame, title, header, text, buttons, values);
				if (result == 0) {
					callback.skipAll();

				} else if (result == 1) {
					callback.skip();

				} else if (result == 2) {
					callback.replace();

				} else if (result == 3) {
					callback.replaceAll();
				}
			}
		});

		try {
			// executeProcess returns whatever execute returns, so the cast relies on
			// createResources returning a ResourceElementCategory.
			ResourceElementCategory createdResourcesRoot = (ResourceElementCategory) ProcessDialog.executeProcess(
					frame, new Processable() {

						public Object execute() throws Exception {
							return provider.createResources(workflow.getId());
						}
					}, getResourceString("LOCALIZATION_CREATING_TITLE"),
					getResourceString("LOCALIZATION_CREATING_WORKFLOW", new Object[] { workflow.getName() }));

			ViewerView view = getViewerPane().getViewNamed(Views.RESOURCES.getViewName());
			view.didInsertObject(createdResourcesRoot);

		} catch (Exception e1) {
			getViewerPane().errorHandler(e1);
		}
	}

	private void deleteLocalizationResources() {
		final JFrame frame = (JFrame) UIUtils.getParentFrame(rootPanel);
		final Workflow workflow = getWorkflow();
		final IVSOFactory factory = (IVSOFactory) workflow.getFactory();
		final LocalizationProvider provider = LocalizationProviderFactory.getLocalizationProvider(factory);

		// Deletion goes ahead only if the confirmation did not return -1.
		int returnValue = DialogHelper.confirmeDelete(frame, getResourceString("LOCALIZATION_RESOURCES"));
		if (returnValue != -1) {
			try {
				ProcessDialog.executeProcessAsynchronous(frame, new Processable() {

					public Object execute() throws Exception {
						provider.deleteResources(workflow.getId());
						return null;
					}
				}, getResourceString("LOCALIZATION_DELETING_TITLE"), getResourceString(
						"LOCALIZATION_DELETING_WORKFLOW", new Object[] { workflow.getName() }));

				// After deletion, the workflow's resource category is looked up again and the
				// Resources view is told it changed. When no category is found, the view is left
				// alone.
				ResourceElementCategory modifiedCategory = LocalizationUtil.getResourceCategoryForWorkflow(factory,
						workflow);
				if (modifiedCategory != null) {
					ViewerView view = getViewerPane().getViewNamed(Views.RESOURCES.getViewName());
					view.didModifyObject(modifiedCategory);
				}

			} catch (Exception e1) {
				getViewerPane().errorHandler(e1);
			}
		}
	}

	private void validateLocalizationResources() {
		Frame frame = UIUtils.getParentFrame(rootPanel);
		// Reuses the general validation dialog with localization rules only. The null third
		// argument is passed through as is.
		ValidationDialog vd = new ValidationDialog(frame, getWorkflow(), null,
				new LocalizationValidationRuleFactory());
		vd.setVisible(true);
	}

	/**
	 * The file dialog opens at the last save location and allows several files. Each file is
	 * imported in its own progress dialog. A failure is reported for that file and the loop moves
	 * on. Afterwards the directory of the last selected file becomes the new save location.
	 */
	private void importLocalizationResources() {

		final JFrame frame = (JFrame) UIUtils.getParentFrame(rootPanel);

		// Run the file dialog using the save location
		String filePath = Application.getDefaultApplication().getPreference("LAST_SAVE_LOCATION");
		JFileChooser chooser = new JFileChooser(filePath);

		chooser.addChoosableFileFilter(new LocalizationResourceFileFilter());
		chooser.setMultiSelectionEnabled(true);

		int returnVal = chooser.showOpenDialog(frame);
		if (returnVal == JFileChooser.APPROVE_OPTION) {
			Workflow workflow = getWorkflow();
			final IVSOFactory factory = (IVSOFactory) workflow.getFactory();
			final LocalizationProvider provider = LocalizationProviderFactory.getLocalizationProvider(factory);

			File[] f = chooser.getSelectedFiles();
			String fName = null;
			for (int i = 0; i < f.length; i++) {
				File file = f[i];
				fName = file.getAbsolutePath();

				// A final copy is needed because fName is reassigned each pass and the anonymous
				// Processable must capture a fixed value.
				final String fileName = fName;
				try {
					ProcessDialog.executeProcessAsynchronous(frame, new Processable() {

						public Object execute() throws Exception {
							Collection<ResourceElementCategory> createdResourceCategories = provider
									.importBatchResources(fileName);

							ViewerView view = getViewerPane().getViewNamed(Views.RESOURCES.getViewName());
							// The Resources view learns of each category the batch import created
							// from inside the process body.
							for (ResourceElementCategory cat : createdResourceCategories) {
								view.didInsertObject(cat);
							}

							return null;
						}
					}, getResourceString("LOCALIZATION_IMPORTING_TITLE"), getResourceString("LOCALIZATION_IMPORTING",
							new Object[] { fileName }));

				} catch (Exception e1) {
					getViewerPane().errorHandler(e1);
				}
			}

			String dir = FileHelper.getDirectory(fName);
			Application.getDefaultApplication().setPreference("LAST_SAVE_LOCATION", dir);

		}
	}

	private void exportLocalizationResources() {
		final Workflow workflow = getWorkflow();
		final JFrame frame = (JFrame) UIUtils.getParentFrame(rootPanel);

		// The proposed path is the stored location, then the workflow name passed through
		// validateNameForFile, then ".zip". No separator is added between the location and the
		// name.
		String filePath = Application.getDefaultApplication().getPreference("LAST_SAVE_LOCATION");
		String fileName = "";
		if (filePath != null) {
			fileName += filePath;
		}

		fileName += FileSystemUtils.validateNameForFile(workflow.getName());

		fileName += "." + "zip";
		JFileChooser chooser = new JFileChooser(filePath);
		chooser.setSelectedFile(new File(fileName));

		chooser.addChoosableFileFilter(new LocalizationResourceFileFilter());

		int returnVal = chooser.showSaveDialog(frame);
		if (returnVal == JFileChooser.APPROVE_OPTION) {
			File f = chooser.getSelectedFile();
			// An existing file needs explicit overwrite consent; -1 aborts before anything is
			// written.
			if (f.exists()) {
				int ret = DialogHelper.confirmeOverwrite(frame);
				if (ret == -1) {
					return;
				}
			}

			final String fName = f.getAbsolutePath();

			IVSOFactory factory = (IVSOFactory) workflow.getFactory();
			// Unlike exportWorkflow, no extension is added here, so the file is written at
			// whatever path the chooser returned.
			final LocalizationProvider provider = LocalizationProviderFactory.getLocalizationProvider(factory);

			try {
				ProcessDialog.executeProcessAsynchronous(frame, new Processable() {

					public Object execute() throws Exception {
						provider.exportResources(workflow.getId(), fName);
						return null;
					}
				}, getResourceString("LOCALIZATION_EXPORTING_TITLE"), getResourceString("LOCALIZATION_EXPORTING",
						new Object[] { workflow.getName() }));

			} catch (Exception e1) {
				getViewerPane().errorHandler(e1);
			}

			// The location preference is updated even when the export threw, because the catch
			// only reports the error.
			String dir = FileHelper.getDirectory(fName);
			Application.getDefaultApplication().setPreference("LAST_SAVE_LOCATION", dir);
		}
	}

	private void duplicateWorkflow() {
		Action_DuplicateWorkflow.duplicateWorkflow(getViewerPane(), getWorkflow());
	}

	/***********************************************************************
	 * Actions
	 */

	private void executeWorkflow(boolean changeUser) {
		// Starts a run through Action_ExecuteWorkflow and selects the returned token in the
		// "workflow" context. changeUser is forwarded so the helper can run the workflow as
		// another user.
		Workflow workflow = getWorkflow();

		VSOFactoryClient factory = (VSOFactoryClient) workflow.getFactory();
		WorkflowToken token = Action_ExecuteWorkflow.executeWorkflow(getViewerPane(), workflow, factory, changeUser,
				null);
		ViewerSelection selection = new ViewerSelection(null, "workflow", token, null);
		getViewerPane().setSelection(selection);
	}

	private void debugWorkflow() {
		Workflow workflow = getWorkflow();

		VSOFactoryClient factory = (VSOFactoryClient) workflow.getFactory();
		// Passes no callback and false, unlike the edit-view debug path, which passes its callback
		// and true.
		WorkflowToken token = Action_DebugWorkflow.debugWorkflow(getViewerPane(), workflow, factory, null, false);

		ViewerSelection selection = new ViewerSelection(null, "workflow", token, null);
		getViewerPane().setSelection(selection);
	}

	private void executeWorkflowInEditView(final WorkflowDesignerState designerState, final boolean isInDebug) {

		Workflow workflow = getWorkflow();
		VSOFactoryClient factory = (VSOFactoryClient) workflow.getFactory();

		// When called, the callback shows the designer's trace panel in run or debug mode and
		// clears the monitored token.
		Processable executeCallback = new Processable() {

			public Object execute() throws Exception {
				designerState.showExecutionTracePanel(isInDebug);
				getViewerPane().getUpdatesPublisher().setMonitoredWorkflowToken(null);
				return null;
			}
		};

		Collection<WorkflowTokenAttribute> starterParameters = null;

		// Inputs are pre-filled from the token at the end of the list only when the workflow
		// declares input parameters. If reading the tokens fails, the error is printed and the run
		// starts with null parameters.
		if (Action_ExecuteWorkflow.hasInputParameters(workflow)) {
			try {
				int allTokens = workflow.getWorkflowTokens().size();
				if (allTokens > 0) {
					WorkflowToken lastToken = workflow.getWorkflowTokens().get(allTokens - 1);
					starterParameters = Controller_WorkflowToken.getInputParametersFromToken(lastToken);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		WorkflowToken token = null;
		if (isInDebug) {
			token = Action_DebugWorkflow.debugWorkflow(getViewerPane(), workflow, factory, executeCallback, true,
					starterParameters);
		} else {
			token = Action_ExecuteWorkflow.executeWorkflow(getViewerPane(), workflow, factory, false, null,
					starterParameters, false, executeCallback);
		}

		// A null token leaves monitoring and the editor untouched. A returned token is monitored
		// so the update listeners can draw its progress in the designer.
		if (token != null) {
			getViewerPane().getUpdatesPublisher().setMonitoredWorkflowToken(token);
			editionPane.setWorkflowToken(token);
		}
	}

	private void scheduleWorkflow() {
		Workflow workflow = getWorkflow();

		VSOFactoryClient factory = (VSOFactoryClient) workflow.getFactory();
		// This and scheduleWorkflowAs differ only in the final boolean passed to
		// Action_ScheduleWorkflow.
		Action_ScheduleWorkflow.scheduleWorkflow(getViewerPane(), workflow, factory, false);
	}

	private void scheduleWorkflowAs() {
		Workflow workflow = getWorkflow();

		VSOFactoryClient factory = (VSOFactoryClient) workflow.getFactory();
		Action_ScheduleWorkflow.scheduleWorkflow(getViewerPane(), workflow, factory, true);
	}

	/**
	 * Proposes the stored location plus the raw workflow name plus ".workflow", with no separator
	 * added and no sanitizing of the name, unlike the localization export. The chooser's accessory
	 * collects an owner string, which is written into the file with the content.
	 */
	private void exportWorkflow() {
		JFrame frame = (JFrame) UIUtils.getParentFrame(rootPanel);

		// Run the file dialog using the save location
		String filePath = Application.getDefaultApplication().getPreference("LAST_SAVE_LOCATION");
		String fileName = "";
		if (filePath != null) {
			fileName += filePath;
		}
		fileName += getWorkflow().getName() + "." + "workflow";
		JFileChooser chooser = new JFileChooser(filePath);
		chooser.setSelectedFile(new File(fileName));

		chooser.addChoosableFileFilter(new WorkflowFileFilter());
		ObfuscatorAccessory ownerChooser = new ObfuscatorAccessory(getResourceString("OBFUSCATOR_OWNER_FIELD"),
				getResourceString("OBFUSCATOR_OWNER_TEXT"));

		chooser.setAccessory(ownerChooser);

		int returnVal = chooser.showSaveDialog(frame);
		if (returnVal == JFileChooser.APPROVE_OPTION) {
			String owner = ownerChooser.getString();
			File f = chooser.getSelectedFile();
			String fName = f.getAbsolutePath();
			// Adds the extension when missing: a chosen path ending in "/x/a" becomes
			// "/x/a.workflow", while one ending in ".workflow" stays unchanged.
			if (!fName.endsWith(".workflow")) {
				fName += "." + "workflow";
			}
			// The overwrite check runs on the final name, after any extension was added.
			if (new File(fName).exists()) {
				int ret = DialogHelper.confirmeOverwrite(frame);
				if (ret == -1) {
					return;
				}
			}
			// saveWorkflow reports its own errors, so the location preference below is stored even
			// when writing failed.
			saveWorkflow(fName, owner);
			String dir = FileHelper.getDirectory(fName);
			Application.getDefaultApplication().setPreference("LAST_SAVE_LOCATION", dir);
		}
	}

	private void saveWorkflow(String path, String obfuscator) {
		try {
			XmlWorkflowContentWriter writer = new XmlWorkflowContentWriter();

			// Reloads the content before serializing, so the exported XML comes from the loaded
			// workflow content and not from stale cached state.
			getWorkflow().loadContent();

			String xml = writer.getXmlContentFromWorkflow(getWorkflow());

			XmlVersionHistoryWriter vhWriter = new XmlVersionHistoryWriter();

			VersionHistory versionHistory = getWorkflow().getVersionHistory();
			// The item contents are loaded so that the version history XML holds full entries.
			// A workflow with no version history is written with an empty one.
			versionHistory.loadItemsContent();
			String vhXml = vhWriter.writeAsXml(versionHistory);

			// The workflow XML, the owner string and the version-history XML all go into the file
			// at the given path.
			WorkflowFileManager wfm = new WorkflowFileManager(path);
			wfm.writeContent(xml, obfuscator, vhXml);

		} catch (Exception e) {
			getViewerPane().errorHandler(e);
		}
	}

	/***********************************************************************
	 * Workflow Editor Panel Delegate
	 */

	public boolean isEditionAllowed() {
		// Also serves the editor panel through the delegate interface, and validateActions uses it
		// to gate editing actions.
		return isEditionAllowed(AccessRightsHelper.getAccessRightsOver(getWorkflow()));
	}

	private boolean isEditionAllowed(ClientObjectAccessRights accessRights) {
		// Four checks in order, and the first that fails returns false: edit right, not locked,
		// editable by OperationsUtilities, and permission to call updateWorkflowOnly.
		if (!accessRights.canEdit()) {
			return false;
		}

		Workflow workflow = getWorkflow();

		if (workflow.isLocked()) {
			return false;
		}

		if (!OperationsUtilities.isEditable(workflow)) {
			return false;
		}

		// This is the same server method moveWorkflow calls to persist a move.
		return checkIfMethodAllowed("updateWorkflowOnly");
	}

	public JComponent getEditorComponent() {
		return rootPanel;
	}

	public void startEdition() throws VetoableEditionException {
		// If the base class vetoes, the exception leaves before the listener is added, so
		// endEdition has nothing extra to remove.
		super.startEdition();

		editionPane.addValidationListener(disableSaveListener);

		// Turning editable here also triggers the one-time palette load.
		setEditable(true);
	}

	public String fillObject(Object modelObject) {
		// Returns null and leaves modelObject untouched; edits reach the model through saveEdition
		// in doSave.
		return null;
	}

	public JComponent getInitialFocusOwner() {
		return editionPane;
	}

	public void performAction(WorkflowCommandPanel panel, String cmd, Workflow workflow) {

		// Handles three command strings and ignores any other. "cmd.start" runs with changeUser
		// true, unlike the plain run action.
		if (cmd.equals("cmd.edit")) {
			Application.getDefaultApplication().getFocusFrame().startEdition();

		} else if (cmd.equals("cmd.start")) {
			executeWorkflow(true);

		} else if (cmd.equals("cmd.schedule")) {
			scheduleWorkflow();
		}
	}

	/***********************************************************************
	 * List panel listener
	 */

	public void listPanelSelectionChanged(ListPanelEvent e) {

	}

	public void listPanelDidSelect(ListPanelEvent e) {
		// Selections are ignored while the focused frame is editing, so picking a list row cannot
		// move the viewer off an open edit.
		if (Application.getDefaultApplication().getFocusFrame().isEditing()) {
			return;
		}

		Object target = e.getElement();
		// A log event carries its originator as a URI string. The id parsed from it is used to
		// fetch that workflow token, which is then selected. A null or empty URI selects nothing.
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
			// Other non-null list elements are selected directly; a null element does nothing.
			VSOViewerHelper.setSelectedObject(getViewerPane(), target);
		}
	}

	/***********************************************************************
	 * Workflow Editor Panel Delegate
	 */

	public boolean selectLinkedObject(WorkflowEditorPanel panel, Object obj) {
		// Returns false during editing so the editor knows the navigation was refused.
		if (Application.getDefaultApplication().getFocusFrame().isEditing()) {
			return false;
		}

		VSOViewerHelper.setSelectedObject(getViewerPane(), obj);
		return true;
	}

	/***********************************************************************
	 * Business methods
	 */

	private void deleteAllNonRunningWorkflowToken() {

		JFrame frame = (JFrame) UIUtils.getParentFrame(rootPanel);
		// Asks for confirmation first; -1 ends without changes.
		int ret = DialogHelper.confirmeDeleteAll(frame, getResourceString("WORKFLOW_TOKEN_EXECUTIONS"));

		if (ret == -1) {
			return;
		}

		Workflow workflow = getWorkflow();
		VSOFactoryClient factory = (VSOFactoryClient) workflow.getFactory();

		try {
			// Every token currently listed is announced as deleted to other list panels before the
			// server call removes the completed tokens for this workflow id.
			for (Object wt : workflow.getWorkflowTokens()) {
				GenericListPanel.notifyObjectDeleted(wt);
			}

			factory.deleteCompletedWorkflowTokensForRootWorkflowId(workflow.getId());
			// Invalidating forces the workflow to reload its token list before the pane is told it
			// changed and the selection is refreshed.
			workflow.invalidate();
			getViewerPane().didModifyObject(workflow);
			getViewerPane().scheduleSelectionRefresh();
		} catch (Exception e) {
			getViewerPane().errorHandler(e);
		}
	}

	public boolean checkWorkflowUsed(Workflow toCheckWorkflow) {
		try {
			// An exception is reported and the method returns false, so an error means "not used"
			// for callers such as deleteThis.
			return PackageHelper.checkForUsed(toCheckWorkflow);
		} catch (Exception e) {
			getViewerPane().errorHandler(e);
		}
		return false;
	}

	@Override
	public void beforeEndEdition() {
		// The dialog appears only while the ADD_TO_VERSION_HISTORY_AT_SAVE preference reads true;
		// otherwise the version is left as is.
		if (!Application.getDefaultApplication().getBooleanPreference("ADD_TO_VERSION_HISTORY_AT_SAVE")) {
			return;
		}

		int result = DunesDialog2.runQuestionDialog(UIUtils.getParentFrame(getInspector()),
				getResourceString("DIALOG_ADD_TO_VERSION_HISTORY_TITLE"),
				getResourceString("DIALOG_ADD_TO_VERSION_HISTORY_HEADER"),
				getResourceString("DIALOG_ADD_TO_VERSION_HISTORY_BODY"), new String[] {
						getResourceString("BTN_ADD"), getResourceString("BTN_CONT_ANYWAY") }, new int[] {
						1, 2 }, 0,

				new AbstractAction(getResourceString("DO_NOT_SHOW_AGAIN")) {
					private static final long serialVersionUID = 1L;

					public void actionPerformed(ActionEvent e) {
						// The preference is stored as the negation of the checkbox: ticking "do
						// not show again" writes "false", and later calls return early.
						Application.getDefaultApplication().setPreference("ADD_TO_VERSION_HISTORY_AT_SAVE",
								Boolean.toString(!((JCheckBox) e.getSource()).isSelected()));
					}
				});

		// Only the Add button, mapped to 1, bumps the version; Continue returns 2 and saves
		// unchanged.
		if (result == 1) {
			editionPane.incrementVersion();
		}
	}

	private void findReferences() {

		ApplicationFrame af = Application.getDefaultApplication().getFocusFrame();
		Object obj = getDataObject();

		// The reference panel opens in the currently focused application frame, not through the
		// viewer pane.
		Action_DisplayReferences.displayReferencePanel(af, (IModelObject) obj);
	}

	private void findSubElements() {

		Object obj = getDataObject();

		// Requires the data object to be a DunesObject, since it is cast without a check.
		Action_DisplayReferences.displaySubElements(getViewerPane(), (DunesObject) obj);
	}

	private void copyWorkflowUrlToClipboard() {
		Workflow w = getWorkflow();

		VSOFactoryClient factory = (VSOFactoryClient) w.getFactory();
		// The host is the part of the connection URL before the first colon, so "server:8281"
		// yields "server", and a value without a colon is used whole. The link adds a fixed port,
		// the web-app name constant, the workflow id and autologin mode.
		String con = factory.getConnectionUrl();

		String hostname = con;
		if (con.indexOf(':') != -1) {
			hostname = con.substring(0, con.indexOf(':'));
		}

		String url = "http://" + hostname + ":8080/" + JSWorkflow.WEBAPPNAME_3_0 + "/execute.cmd?id=" + w.getId()
				+ "&mode=autologin&returnUrl=http://www.vendor.example";

		StringSelection stringSelection = new StringSelection(url);
		Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
		// The string goes to the system clipboard with no owner, so no notice arrives when another
		// application replaces it.
		clipboard.setContents(stringSelection, null);
	}

	@Override
	public void openValidationDialog() {
		editionPane.showWorkflowValidationDialog();
	}

	protected void doValidateEdition(List<ProblemMessage> messages) {
		// Validation runs when the preference is unset or exactly "true". Any other value, even
		// "TRUE", skips it, and the short-circuit then never calls validateEdition.
		final String validatePreference = Application.getApplicationPreference("VALIDATE_WORKFLOW_BEFORE_SAVE");
		if ((validatePreference == null || "true".equals(validatePreference)) && !editionPane.validateEdition()) {
			// A failed validation adds a single generic message; the details come from the
			// editor's own validation listener.
			messages.add(new ProblemMessage(getResourceString("WORKFLOW_VALIDATION_FAILED")));
		}
	}

	public void showVersionHistory()

	{
		final VersionHistoryListPanel versionHistoryListPanel = new VersionHistoryListPanel();

		// A workflow without a history gets an empty VersionHistory so the list panel always has a
		// list to show.
		if (getWorkflow().getVersionHistory() == null) {
			getWorkflow().setVersionHistory(new VersionHistory(""));
		}

		versionHistoryListPanel.setElements(getWorkflow().getVersionHistory().getVersionHistoryItems());
		versionHistoryListPanel.setRevertSupported(true);
		versionHistoryListPanel.setElement(getWorkflow());

		// The dialog returns the version the user chose to revert to, or null when nothing was
		// chosen.
		String versionToRevert = versionHistoryListPanel.showMeInDialog(UIUtils.getParentFrame(getInspector()));

		if (versionToRevert != null) {
			revertToElementVersion(versionToRevert);
		}
	}

	public void selectSubElement(String context, Object toSelect) {
		// Only workflow items are handled. The editor first switches to the viewer named by
		// context, then selects the item by name on its "script" tab.
		if (toSelect instanceof WorkflowItem) {
			editionPane.selectViewer(context);
			editionPane.getWorkflowItemEditorCallback().setSelectedItem(((WorkflowItem) toSelect).getName(), "script");
		}
	}

	// type 1 converts for VMware, any other value for Microsoft
	private void convertToVersion3(int type) {
		final Frame f = UIUtils.getParentFrame(rootPanel);
		boolean saveIt = false;
		if (type == 1) {
			saveIt = ScriptingConverterDialog.convertWorkflowForVMware(f, getWorkflow());
		} else {
			saveIt = ScriptingConverterDialog.convertWorkflowForMicrosoft(f, getWorkflow());
		}

		// The converter dialog returns whether the workflow changed. Only then is the content
		// saved and the selection refreshed, and a save error is reported.
		if (saveIt) {
			try {
				Workflow w = getWorkflow();
				w.saveWorkflowContent();
				getViewerPane().scheduleSelectionRefresh();
			} catch (Exception e) {
				getViewerPane().errorHandler(e);
			}
		}
	}

	/***********************************************************************
	 * Actions validation
	 */

	public void validateActions() {
		// With no workflow, nothing changes and the actions keep their previous enabled state.
		// Rights are read once and reused for every action below. Actions not listed here, such as
		// the "as" variants, localization and references, are never disabled by this method.
		Workflow workflow = getWorkflow();

		if (workflow != null) {
			ClientObjectAccessRights accessRights = AccessRightsHelper.getAccessRightsOver(workflow);
			boolean isEditionAllowed = isEditionAllowed();
			boolean canEdit = accessRights.canEdit();
			boolean canAdmin = accessRights.canAdmin();
			boolean canExec = accessRights.canExecute();
			boolean canInspect = accessRights.canInspect();
			boolean isNotLocked = !workflow.isLocked();

			action_exportWorkflow.setEnabled(OperationsUtilities.isExportable(workflow));
			// Delete, move and both conversions require that editing is allowed and the workflow
			// is unlocked.
			action_deleteThis.setEnabled(isEditionAllowed && isNotLocked);
			action_moveWorkflow.setEnabled(isEditionAllowed && isNotLocked);
			action_duplicateWorkflow.setEnabled(accessRights.canView());
			// Lock and unlock need admin rights and LockableHelper's approval of the target lock
			// state.
			action_lock.setEnabled(canAdmin && LockableHelper.isLockStateAllowed(workflow, true, accessRights.canAdmin()));
			action_lockRecursive.setEnabled(canEdit && canAdmin);
			action_unlock
					.setEnabled(canAdmin && LockableHelper.isLockStateAllowed(workflow, false, accessRights.canAdmin()));
			action_convertToVersion3ForVMware.setEnabled(isEditionAllowed && isNotLocked);
			action_convertToVersion3ForMicrosoft.setEnabled(isEditionAllowed && isNotLocked);
			action_scheduleWorkflow.setEnabled(canExec);
			action_executeWorkflow.setEnabled(canExec);
			action_debugWorkflow.setEnabled(canExec);
			// Depends on the execute action's state set two lines above, so moving this line above
			// that one would read a stale value. It also requires at least one token.
			action_executeLast.setEnabled(action_executeWorkflow.isEnabled() && hasToken());
			action_deleteAllNonRunningWorkflowToken.setEnabled(canEdit && hasToken());
			action_synchronize.setEnabled(isEditionAllowed);
			action_editAccessRights.setEnabled(canAdmin);

			if (getEditAction() != null) {
				getEditAction().setEnabled(isEditionAllowed);
			}

			// Tab indices 3 to 5 follow inspect rights. The tab positions come from the order of
			// addTabComponent calls in initialize after the editor's own tabs.
			UIUtils.setTabbedPaneEnable(editionPane.getTabComponent(), 3, canInspect);
			UIUtils.setTabbedPaneEnable(editionPane.getTabComponent(), 4, canInspect);
			UIUtils.setTabbedPaneEnable(editionPane.getTabComponent(), 5, canInspect);

			if (xmlViewer != null) {
				// When present, the XML tab is taken to be the last tab and follows the same
				// inspect right.
				int index = editionPane.getTabComponent().getTabCount() - 1;
				UIUtils.setTabbedPaneEnable(editionPane.getTabComponent(), index, canInspect);
			}
		}
	}

	private boolean hasToken() {
		try {
			// Any token makes this true. A remote or server error is printed and treated as having
			// no tokens.
			if (getWorkflow().getWorkflowTokens().size() <= 0) {
				return false;
			}
			return true;
		} catch (RemoteException e) {

			e.printStackTrace();
		} catch (DunesServerException e) {

			e.printStackTrace();
		}
		return false;
	}

	/***********************************************************************
	 * Selection context
	 */

	public ViewerControllerContext getSelectionContext() {
		// Records the selected tab under "tab" and the selected item's name under "item", for
		// setSelectedContext to restore. Missing values are left out.
		ViewerControllerContext context = new ViewerControllerContext();

		String tabName = editionPane.getSelectedTab();
		if (tabName != null) {
			context.putValue("tab", tabName);
		}

		WorkflowItem item = editionPane.getSelectedWorkflowItem();
		if (item != null) {
			String itemname = item.getName();
			context.putValue("item", itemname);
		}

		return context;
	}

	public void setSelectedContext(ViewerControllerContext context) {
		String tabName = context.getStringValue("tab");
		String itemname = context.getStringValue("item");
		// getSelectionContext never writes "item-tab-name", so unless another producer sets it,
		// null is passed as the item tab.
		String itemTabName = context.getStringValue("item-tab-name");

		if (tabName != null) {
			editionPane.setSelectedTab(tabName);
		}

		if (itemname != null) {
			editionPane.getWorkflowItemEditorCallback().setSelectedItem(itemname, itemTabName);
		}
	}

	/**
	 * Updates the object; nothing is updated here.
	 * 
	 * @param data
	 * @return always null
	 */
	public String updateObject(Object data) {
		return null;
	}

	/***********************************************************************
	 * Contextual menu items
	 */

	public JToolBar getToolBar() {
		// Built once. The edit button is included only if getEditAction is non-null at that first
		// call.
		if (toolBar == null) {

			toolBar = UIUtils.createToolBar();

			toolBar.add(createToolBarButton(action_executeWorkflow));
			toolBar.add(createToolBarButton(action_debugWorkflow));
			toolBar.add(createToolBarButton(action_scheduleWorkflow));
			toolBar.add(new JSeparator());

			toolBar.add(createToolBarButton(action_exportWorkflow));

			if (getEditAction() != null) {
				toolBar.add(createToolBarButton(getEditAction()));
			}
		}

		return toolBar;
	}

	public JPopupMenu getPopupMenu() {
		// Built once from the shared actions. The documentation item is added only if the plugin
		// was enabled when the menu was first built.
		if (popupMenu == null) {
			popupMenu = UIUtils.getContextualMenu();

			popupMenu.add(UIUtils.getMenuItem(action_executeWorkflow, null));
			popupMenu.add(UIUtils.getMenuItem(action_executeWorkflowAs, null));
			popupMenu.add(UIUtils.getMenuItem(action_executeLast, null));
			popupMenu.add(UIUtils.getMenuSeparator());
			popupMenu.add(UIUtils.getMenuItem(action_debugWorkflow, null));
			popupMenu.add(UIUtils.getMenuSeparator());
			popupMenu.add(UIUtils.getMenuItem(action_scheduleWorkflow, null));
			popupMenu.add(UIUtils.getMenuItem(action_scheduleWorkflowAs, null));
			popupMenu.add(UIUtils.getMenuSeparator());
			popupMenu.add(UIUtils.getMenuItem(action_moveWorkflow, null));
			popupMenu.add(UIUtils.getMenuItem(action_duplicateWorkflow, null));
			popupMenu.add(UIUtils.getMenuItem(action_exportWorkflow, null));
			popupMenu.add(UIUtils.getMenuSeparator());
			popupMenu.add(UIUtils.getMenuItem(action_deleteThis, null));
			popupMenu.add(UIUtils.getMenuSeparator());

			JMenu menuLock = UIUtils.getMenu(getResourceString("LOCKING_MENU"), null);
			menuLock.add(UIUtils.getMenuItem(action_lockRecursive, null));
			menuLock.add(UIUtils.getMenuItem(action_lock, null));
			menuLock.add(UIUtils.getMenuItem(action_unlock, null));
			popupMenu.add(menuLock);
			popupMenu.add(UIUtils.getMenuSeparator());

			JMenu menuLocalization = UIUtils.getMenu(getResourceString("LOCALIZATION_MENU"), null);
			menuLocalization.add(UIUtils.getMenuItem(action_localizationCreate, null));
			menuLocalization.add(UIUtils.getMenuItem(action_localizationDelete, null));
			menuLocalization.add(UIUtils.getMenuItem(action_localizationValidate, null));
			menuLocalization.add(UIUtils.getMenuSeparator());

			menuLocalization.add(UIUtils.getMenuItem(action_localizationImport, null));
			menuLocalization.add(UIUtils.getMenuItem(action_localizationExport, null));
			popupMenu.add(menuLocalization);

			popupMenu.add(UIUtils.getMenuSeparator());
			JMenu menuRef = UIUtils.getMenu(getResourceString("REFERENCES"), null);
			menuRef.add(UIUtils.getMenuItem(action_findReferences, null));
			menuRef.add(UIUtils.getMenuItem(action_findSubElements, null));
			popupMenu.add(menuRef);
			popupMenu.add(UIUtils.getMenuItem(action_validateWorkflow, null));
			popupMenu.add(UIUtils.getMenuItem(action_showVersionHistory, null));
			if (Action_GetWorkflowDocs.isWorkflowDocumentationPluginEnabled((IVSOFactoryClient) getWorkflow()
					.getFactory())) {
				popupMenu.add(UIUtils.getMenuItem(action_getWorkflowDocumentation, null));
			}
			popupMenu.add(UIUtils.getMenuSeparator());

			popupMenu.add(UIUtils.getMenuItem(action_deleteAllNonRunningWorkflowToken, null));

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
			// New lock and reference submenus are built here instead of reusing the popup's, since
			// a Swing component can have only one parent. The "sep" strings sit where the popup
			// has separators. Unlike the popup, this list has no localization submenu, rerun-last
			// or documentation item.
			JMenu menuLock = UIUtils.getMenu(getResourceString("LOCKING_MENU"), null);
			menuLock.add(UIUtils.getMenuItem(action_lockRecursive, null));
			menuLock.add(UIUtils.getMenuItem(action_lock, null));
			menuLock.add(UIUtils.getMenuItem(action_unlock, null));

			JMenu menuRef = UIUtils.getMenu(getResourceString("REFERENCES"), null);
			menuRef.add(UIUtils.getMenuItem(action_findReferences, null));
			menuRef.add(UIUtils.getMenuItem(action_findSubElements, null));

			menuItems = MenuHelper.createMenuItems(new Object[] {
					action_executeWorkflow, action_executeWorkflowAs,
					"sep",
					action_debugWorkflow,
					"sep",
					action_scheduleWorkflow, action_scheduleWorkflowAs,
					"sep",
					action_moveWorkflow, action_duplicateWorkflow, action_exportWorkflow,
					"sep",
					menuLock,
					"sep",
					menuRef, action_validateWorkflow, action_showVersionHistory,
					"sep",
					action_deleteAllNonRunningWorkflowToken,
					action_deleteThis,
					"sep", action_synchronize,
					"sep", action_editAccessRights, getEditAction() });
		}
		return menuItems;
	}

	protected void setLocked(boolean b) {
		try {
			// When unlocking, ask for confirmation if an execution is running
			if (b == false) {
				// When unlocking, the scan stops at the first running token. The confirmation
				// dialog is shown only if one is found, and any answer other than 1 cancels.
				Collection<WorkflowToken> tokens = getWorkflow().getWorkflowTokens();
				boolean oneIsRunning = false;
				for (WorkflowToken token : tokens) {
					if (WorkflowTokenHelper.isRunning(token)) {
						oneIsRunning = true;
						break;
					}
				}

				if (oneIsRunning) {
					Window w = UIUtils.getParentWindow(editionPane);

					int ret = DialogHelper.confirmeUnlockingWorkflow(w);
					if (ret != 1)
						return;
				}
			}

			// apply the lock state
			if (LockableHelper.setElementLocked(getWorkflow(), b)) {
				// The selection is refreshed only when LockableHelper reports that the lock state
				// was applied.
				getViewerPane().scheduleSelectionRefresh();
			}
		} catch (Exception e) {
			getViewerPane().errorHandler(e);
		}
	}

	protected void setLockedRecursive(boolean b) {
		try {
			// When unlocking, ask for confirmation if an execution is running
			if (b == false) {
				Collection<WorkflowToken> tokens = getWorkflow().getWorkflowTokens();
				boolean oneIsRunning = false;
				for (WorkflowToken token : tokens) {
					if (WorkflowTokenHelper.isRunning(token)) {
						oneIsRunning = true;
						break;
					}
				}

				if (oneIsRunning) {
					Window w = UIUtils.getParentWindow(editionPane);

					int ret = DialogHelper.confirmeUnlockingWorkflow(w);
					if (ret != 1)
						return;
				}
			}

			// apply the lock state to all used sub elements
			Collection<DunesObject> subs = PackageHelper.findUsedSubElement(getWorkflow());
			PackageableListPanel panel = new PackageableListPanel();
			panel.setElements(subs);

			String ok = getViewerPane().getResourceString("LOCK_ALL");
			String cancel = getViewerPane().getResourceString("CANCEL_ACTION");

			String ret = panel.showInDialog(getViewerPane(), getViewerPane().getResourceString("LOCK_ALL_TITLE"),
					new String[] { cancel, ok });

			// Compares against the localized OK label itself, so any other result, including a
			// closed dialog, changes nothing.
			if (ok.equals(ret)) {
				for (Object object : subs) {
					// Only lockable sub-elements change. For each one, the factory's refreshed
					// copies are reported to the pane so every displayed copy shows the new state.
					if (object instanceof ILockable) {
						LockableHelper.setElementLocked((ILockable) object, b);

						for (Object copy : ((VSOFactoryClient) ((DunesObject) object).getFactory()).refreshCopies((DunesObject) object)) {
							getViewerPane().didModifyObject(copy);
						}
					}
				}
				getViewerPane().scheduleSelectionRefresh();
			}
		} catch (Exception e) {
			getViewerPane().errorHandler(e);
		}
	}

	public void revertToElementVersion(String version) {

		try {
			final Workflow wf = getWorkflow();
			final IVSOFactoryClient factory = (IVSOFactoryClient) wf.getFactory();
			// The server reverts the workflow, then the local copy is invalidated so the reload
			// that follows fetches the reverted content.
			factory.revertWorkflowToVersion(wf, version);
			wf.invalidate();

		} catch (Exception e) {
			getViewerPane().errorHandler(e);
			cancelEdition();
		}

		// Runs whether or not the revert failed, so the actions and fields always reflect the
		// state after the attempt.
		validateActions();
		updateFields();
	}

	/***********************************************************************
	 * Inner classes
	 */

	private final ValidationListener disableSaveListener = new ValidationListener() {
		public void validationStarted() {
			// not used
		}

		public void validationEnded(List<ParameterValidationProblem> errors) {
			List<ProblemMessage> messages = new ArrayList<ProblemMessage>();

			for (ParameterValidationProblem problem : errors) {
				// Each problem keeps both its complex and simple description. An empty error list
				// passes an empty message list.
				messages.add(new ProblemMessage(problem.getComplexDescription(), problem.getSimpleDescription()));
			}

			getEditionContainer().updateProblemStatus(messages);
		}
	};

}
