/*
 * Builds and drives the inspector for the workflow root object: a tabbed pane holding a workflow
 * list, a workflow token list, an event log and an access rights editor. initialize must run
 * first, since updateFields, reloadTab and the actions all use the panes it creates. updateFields
 * gives the lists the root's factory and reloads the selected tab. The actions add a root
 * category, open group validation, or delete every token in a final state inside a background
 * process. Selections in the lists are forwarded to the viewer pane; only access rights can be
 * edited.
 */
package ch.dunes.vso.app.controller;

import ch.dunes.gui.ProcessCenter;
import ch.dunes.gui.Processable;
import ch.dunes.gui.StringChooser;
import ch.dunes.gui.UIUtils;
import ch.dunes.gui.application.Application;
import ch.dunes.gui.graphics.VCONimbusBorders;
import ch.dunes.gui.graphics.VCONimbusStyle;
import ch.dunes.gui.viewer.MenuHelper;
import ch.dunes.gui.viewer.ViewerControllerContext;
import ch.dunes.gui.workflow.validate.GroupValidationDialog;
import ch.dunes.model.ServerDunesObject;
import ch.dunes.model.URIGenerator;
import ch.dunes.model.ar.AccessRightsException;
import ch.dunes.model.ar.AccessRightsHelper;
import ch.dunes.model.client.IVSOFactoryClient;
import ch.dunes.model.client.VSOFactoryClient;
import ch.dunes.model.dunes.LogEvent;
import ch.dunes.model.type.ConvertorContext;
import ch.dunes.model.workflow.Workflow;
import ch.dunes.model.workflow.WorkflowCategory;
import ch.dunes.model.workflow.WorkflowToken;
import ch.dunes.query.DunesQuery;
import ch.dunes.query.DunesQueryResult;
import ch.dunes.query.QueryExpression;
import ch.dunes.query.QueryExpressionEqual;
import ch.dunes.query.QueryOr;
import ch.dunes.util.DunesServerException;
import ch.dunes.util.Localizator;
import ch.dunes.util.URI;
import ch.dunes.vso.app.DialogHelper;
import ch.dunes.vso.app.views.VSOViewerHelper;
import ch.dunes.vso.list.GenericListPanel;
import ch.dunes.vso.list.ListPanelEvent;
import ch.dunes.vso.list.ListPanelListener;
import ch.dunes.vso.list.WorkflowFinderListPanel;
import ch.dunes.vso.list.WorkflowTokenFinderListPanel;
import ch.dunes.vso.log.LogListPanel;

import java.awt.Component;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.util.Collection;
import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JPopupMenu;
import javax.swing.JTabbedPane;
import javax.swing.JToolBar;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Registered as listener on all three list panels, so their selections arrive in
 * listPanelDidSelect.
 */
public class Controller_Root_Workflow extends AccessRightsOwnerController implements ListPanelListener {
	
	public Controller_Root_Workflow(Localizator localizator, ActionMap actionMap) {
		super(localizator, actionMap);
	}
	
	/**
	 * Tab order is fixed as 0 workflows, 1 tokens, 2 events, 3 access rights; the
	 * setTabComponentAt indices and the "tab" value in setSelectedContext depend on it.
	 */
	private JTabbedPane tabInspector;
	private WorkflowFinderListPanel workflowList;
	private WorkflowTokenFinderListPanel tokenList;
	private LogListPanel logsView;
	private JPopupMenu popupMenu;
	private JComponent[] menuItems;
	private JToolBar toolBar;
	
	
	// build the inspector tabs: workflows, workflow tokens, events and access rights
	public void initialize() {
		// get the TabbedPane inspector
		tabInspector = UIUtils.getTabbedPane();
		tabInspector.setOpaque(false);
		tabInspector.setBorder(null);
		
		// create the workflow list
		workflowList = createWorkflowList();
		tabInspector.add(getResourceString("WORKFLOWS"), workflowList);
		// The index must match the order of the add calls, or the title lands on the wrong tab.
		tabInspector.setTabComponentAt(0, UIUtils.createInspectorTabTitle(getResourceString("WORKFLOWS")));
		
		// create the workflow token List
		tokenList = createWorkflowTokenList();	
		tabInspector.add(getResourceString("WORKFLOW_TOKENS"), tokenList);
		tabInspector.setTabComponentAt(1, UIUtils.createInspectorTabTitle(getResourceString("WORKFLOW_TOKENS")));

		// create event list
		logsView = createLogsView();
		tabInspector.add(getResourceString("EVENTS_TAB"), logsView);
		tabInspector.setTabComponentAt(2, UIUtils.createInspectorTabTitle(getResourceString("EVENTS_TAB")));
		
		// access right tab
		tabInspector.add(getResourceString("ACCESS_RIGHTS_TAB"), getAccessRightsEditor());
		// This editor is not a GenericListPanel, so selecting this tab triggers no reload.
		tabInspector.setTabComponentAt(3, UIUtils.createInspectorTabTitle(getResourceString("ACCESS_RIGHTS_TAB")));
		
		// a changelistener to reload the current tab upon selection
		tabInspector.getModel().addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				reloadTab();
			}
		});
	}
	
	/**
	 * Listens so that picking an event can navigate to the object that raised it.
	 */
	private LogListPanel createLogsView() {		
		LogListPanel logsView = new LogListPanel();
		logsView.addListPanelListener(this);
		logsView.setInfoPanelVisible(false);
		logsView.setSearchFieldGrabFocus(false);
		logsView.setOpaque(true);
		logsView.setBackground(VCONimbusStyle.PANEL_BACKGROUND);
		logsView.setBorder(VCONimbusBorders.INSPECTOR_PANEL_BORDER);
		return logsView;
	}
	

	private WorkflowTokenFinderListPanel createWorkflowTokenList() {
		WorkflowTokenFinderListPanel tokenList = new WorkflowTokenFinderListPanel();
		tokenList.addListPanelListener(this);
		tokenList.setInfoPanelVisible(false);
		tokenList.setOpaque(true);
		tokenList.setSearchFieldGrabFocus(false);
		tokenList.setBackground(VCONimbusStyle.PANEL_BACKGROUND);
		tokenList.setBorder(VCONimbusBorders.INSPECTOR_PANEL_BORDER);
		return tokenList;
	}
	
	private WorkflowFinderListPanel createWorkflowList() {
		WorkflowFinderListPanel workflowList = new WorkflowFinderListPanel();
		workflowList.addListPanelListener(this);
		workflowList.setBackground(VCONimbusStyle.PANEL_BACKGROUND);
		workflowList.setOpaque(true);
		workflowList.setSearchFieldGrabFocus(false);
		workflowList.setBorder(VCONimbusBorders.INSPECTOR_PANEL_BORDER);
		workflowList.setInfoPanelVisible(false);
		return workflowList;
	}
	
	/**
	 * Only list panels are restarted; the access rights tab is left as is.
	 */
	protected void reloadTab() {
		Component cmp = tabInspector.getSelectedComponent();
		if (cmp instanceof GenericListPanel) {
			((GenericListPanel) cmp).startup();
		}
	}
	
	/**
	 * With a root, both lists get its factory and the log view loads every event; a server error
	 * is reported, but the selected tab is still reloaded afterwards. Without a root, the two
	 * lists are emptied while the log view keeps its content.
	 */
	public void updateFields() {
		ServerDunesObject root = getRootObject();
		if (root != null) {
			workflowList.setVSOFactory((VSOFactoryClient) root.getFactory());
			tokenList.setVSOFactory((VSOFactoryClient) root.getFactory());
			try {
				logsView.setLogFactory(((VSOFactoryClient) root.getFactory()).getLogFactory());
				logsView.loadAll();
			} catch (DunesServerException e) {
				getViewerPane().errorHandler(e);
			}
		}
		else {
			// this will cleanup the list panel
			workflowList.setElements(null);
			tokenList.setElements(null);
		}
		reloadTab();
	}
	
	public JComponent getInspector() {
		return tabInspector;
	}
	
	/**
	 * Field initializers run right after the super constructor and before initialize, so the
	 * actions exist before any toolbar or menu is built from them.
	 */
	protected Action action_addWorkflowCategory = new AbstractAction(getResourceString("ADD_WORKFLOW_CATEGORY"), UIUtils.getIconImage(this, "/ch/dunes/gui/graphics/buttons/createFolder16X16.png")) {
		private static final long serialVersionUID = 1L;
		public void actionPerformed(ActionEvent e) {
			addWorkflowCategory();
		}
	};
	
	protected Action action_validateWorkflow = new AbstractAction(getResourceString("VALIDATE_WORKFLOWS"), UIUtils.getIconImage(this, "/ch/dunes/gui/graphics/buttons/ok16x16.png")) {
		private static final long serialVersionUID = 1L;
		public void actionPerformed(ActionEvent e) {
			validateWorkflows();
		}
	};
	
	
	protected Action action_deleteAllNonRunningWorkflowToken = new AbstractAction(getResourceString("DELETE_ALL_FINISHED_WORKFLOW_TOKEN"), UIUtils.getIconImage(this, "/ch/dunes/gui/graphics/buttons/delete.png")) {
		private static final long serialVersionUID = 1L;
		public void actionPerformed(ActionEvent e) {
			deleteAllNonRunningWorkflowToken();
		}
	};
	
	/**
	 * A null choice means the dialog was dismissed. The name is compared exactly, case included,
	 * against the root's top-level categories only; a match shows an alert and stops. Any insert
	 * failure goes to the viewer's error handler.
	 */
	private void addWorkflowCategory() {
		Frame f = UIUtils.getParentFrame(tabInspector);
		// ask the user for the new category name
		String choice = StringChooser.chooseString(f, getResourceString("CATEGORY_NAME_TITLE"), getResourceString("NAME_FIELD"), getResourceString("NEW_CATEGORY"));
		if (choice != null) {
			// verifie that an entity with this name not already exist
			ServerDunesObject root = getRootObject();
			Collection<WorkflowCategory> col = root.getRootWorkflowCategorys();
			Iterator<WorkflowCategory> iter = col.iterator();
			while (iter.hasNext()) {
				WorkflowCategory wc = iter.next();
				if (wc.getName().equals(choice)) {
					DialogHelper.elementAlreadyExist(f);
					return;
				}
			}
			VSOFactoryClient factory = (VSOFactoryClient) root.getFactory();
			WorkflowCategory newCategory = new WorkflowCategory(root.getFactory(), null);
			newCategory.setName(choice);
			try {
				// The instance returned by the factory replaces the local one, so the server's
				// copy is what gets cached on the root and selected.
				newCategory = factory.insertWorkflowCategory(newCategory);
				root.getRootWorkflowCategorys().add(newCategory);
				getViewerPane().insertObjectInSelection(newCategory, true);
			} catch (Exception e) {
				getViewerPane().errorHandler(e);
			}
		}
	}
	
	private void validateWorkflows() {
		// The cast assumes the parent frame is a JFrame.
		JFrame frame = (JFrame) UIUtils.getParentFrame(tabInspector);
		GroupValidationDialog vd = new GroupValidationDialog(frame, getRootObject(), null);
		vd.setVisible(true);
	}
	
	/**
	 * Deletes tokens whose globalState is canceled, completed or failed. Running tokens are never
	 * queried, so they are never touched.
	 */
	private void deleteAllNonRunningWorkflowToken() {
		Window win = Application.getDefaultApplication().getFocusFrame();
	
		// user confirmation
		int ret = DialogHelper.confirmeDeleteAll(win, getResourceString("WORKFLOW_TOKEN_EXECUTION"));
		// A return value of -1 is treated as a cancel; any other value proceeds.
		if (ret == -1) return; // cancel choosed ?
		
		final ServerDunesObject root = getRootObject();
		Processable proc = new Processable() {
			public Object execute() throws Exception {
				VSOFactoryClient factory = (VSOFactoryClient) root.getFactory();

				QueryExpression ex1 = new QueryExpressionEqual("globalState", "canceled");
				QueryExpression ex2 = new QueryExpressionEqual("globalState", "completed");
				QueryExpression ex3 = new QueryExpressionEqual("globalState", "failed");
				QueryOr or = new QueryOr(ex1, ex2);
				// Builds (canceled OR completed) OR failed.
				QueryOr or1 = new QueryOr(or, ex3);
				Collection allToken = new Vector();
				DunesQueryResult result = factory.findForQuery("WorkflowToken", new DunesQuery(or1));
				// Null elements leave the collection empty, so the loop below deletes nothing.
				if (result.getElements() != null)
					allToken.addAll(result.getElements());

				Iterator iter = allToken.iterator();

				while (iter.hasNext()) {
					WorkflowToken token = (WorkflowToken) iter.next();
					Workflow w = token.getRootWorkflow();

					// The first token whose root workflow lacks edit rights throws and ends the
					// loop; tokens deleted before it stay deleted. For example, with tokens A, B
					// and C where only B is denied, A is removed and C is kept.
					if (!AccessRightsHelper.canEdit(w)) {
						throw new AccessRightsException("Unable to remove workflow execution, you have no 'edit' rights");
					}

					factory.deleteWorkflowToken(token);
					// Both list panels and the viewer pane are told about each deletion as it
					// happens.
					GenericListPanel.notifyObjectDeleted(token);
					getViewerPane().didDeleteObject(token);
				}
				return null;
			}
		};
		// Switching to the workflows tab fires the change listener, which reloads that list.
		tabInspector.setSelectedIndex(0);
		try {
			ProcessCenter.getProcessCenter().executeProcessable(proc, this, getResourceString("DELETE_WORKFLOW_TOKEN_PROCESS"), true);
		} catch (Exception e) {
			getViewerPane().errorHandler(e);	
		}
		// Runs whether or not the process failed.
		getViewerPane().scheduleSelectionRefresh();
	}
	
	public ServerDunesObject getRootObject() {
		return (ServerDunesObject) getDataObject();
	}

	/**
	 * Selections are dropped while the focus frame is editing and this viewer pane has no parent.
	 */
	public void listPanelDidSelect(ListPanelEvent e) {
		// ignore selections while editing a detached viewer
		if (Application.getDefaultApplication().getFocusFrame().isEditing() && 
				getViewerPane().getParent() == null) {
			return;
		}
		Object target = e.getElement();
		if (target != null) {
			Object toSelect = target;
			// in case of a logEvent, the user can navigate to the involved object triggering the event
			if (toSelect instanceof LogEvent) {
				String uriStr = ((LogEvent) toSelect).getOriginatorUri();
				if (uriStr != null) {
					try {
						// The originator URI is turned back into a live object through the root's
						// factory.
						toSelect = URIGenerator.fromUri(new URI(uriStr), getRootObject().getFactory(), ConvertorContext.REMOTE_CONTEXT);
					} catch (NoSuchElementException e1) {
						// unable to resolve such object might have been deleted.
						toSelect = null;
					} catch (Exception e1) {
						// On any other failure toSelect stays the LogEvent itself, which is then
						// selected as is.
						e1.printStackTrace();
					}
				}
			}
			if (toSelect != null) {
				VSOViewerHelper.setSelectedObject(getViewerPane(), toSelect);
			}
		}
	}

	public void listPanelSelectionChanged(ListPanelEvent e) {/* unused */}
	
	public JComponent getEditorComponent() {return tabInspector;}
	
	public void startEdition() {
		setEditable(true);
	}
	
	/**
	 * Always valid, because no fields other than access rights are edited.
	 */
	public boolean validateContent() {
		return true;
	}

	/**
	 * Only access rights are persisted; a failure is reported and not rethrown.
	 */
	public void doSave() {
		try {
			saveAccessRights();
		}
		catch (Exception e) {
			getViewerPane().errorHandler(e);
		}
	}
	
	/**
	 * Requires both edit rights on the root and permission for the "updateWorkflowOnly" method.
	 */
	public boolean isEditionAllowed() {
		ServerDunesObject dunesObject = getRootObject();
		if (!AccessRightsHelper.canEdit(dunesObject)) return false;
		return checkIfMethodAllowed("updateWorkflowOnly");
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
	
	/**
	 * Add category follows isEditionAllowed, delete-all needs admin rights plus at least one
	 * finished token, and editing rights needs admin. hasToken queries the server on each call.
	 */
	public void validateActions() {
		if (getDataObject() != null) {
			action_addWorkflowCategory.setEnabled(isEditionAllowed());
			action_deleteAllNonRunningWorkflowToken.setEnabled(AccessRightsHelper.canAdmin(getRootObject()) && hasToken());
			action_editAccessRights.setEnabled(AccessRightsHelper.canAdmin(getRootObject()));
		}
		else {
			action_addWorkflowCategory.setEnabled(false);
			action_deleteAllNonRunningWorkflowToken.setEnabled(false);
			action_editAccessRights.setEnabled(false);
		}
	}

	
	// only consider final state here
	private boolean hasToken() {
		IVSOFactoryClient factory = (IVSOFactoryClient) ((ServerDunesObject) getDataObject()).getFactory();
		QueryExpression completed = new QueryExpressionEqual("globalState", "completed");
		QueryExpression failed = new QueryExpressionEqual("globalState", "failed");
		QueryExpression cancelled = new QueryExpressionEqual("globalState", "canceled");
		QueryOr or = new QueryOr(completed, failed);
		or = new QueryOr(or, cancelled);
		DunesQuery query = new DunesQuery(or, 1L);
		try {
			DunesQueryResult result = factory.findForQuery("WorkflowToken", query);
			return result.getTotalCount() > 0;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * No context is provided, so this controller records no tab to restore.
	 */
	public ViewerControllerContext getSelectionContext() {
		return null;
	}
	
	/**
	 * A "tab" of -1 keeps the current tab; any other value selects that index and triggers a
	 * reload, so only 0 to 3 are valid.
	 */
	public void setSelectedContext(ViewerControllerContext context) {
		int tab = context.getIntegerValue("tab");
		if (tab != -1) tabInspector.setSelectedIndex(tab);
	}

	public String updateObject(Object data) {
		return null;
	}
	
	/**
	 * Built once on first request; it holds only the add-category button.
	 */
	public JToolBar getToolBar() {
		if (toolBar == null) {
			toolBar = UIUtils.createToolBar();
			toolBar.add(createToolBarButton(action_addWorkflowCategory));
		}
		return toolBar;
	}
	
	/**
	 * Built once; the actions are shared objects, so the enabled states set by validateActions
	 * show here, in the toolbar and in the menu items.
	 */
	public JPopupMenu getPopupMenu() {
		if (popupMenu == null) {
			popupMenu = UIUtils.getContextualMenu();
			popupMenu.add(UIUtils.getMenuItem(action_addWorkflowCategory, null));
			popupMenu.add(UIUtils.getMenuSeparator());
			popupMenu.add(UIUtils.getMenuItem(action_validateWorkflow, null));
			popupMenu.add(UIUtils.getMenuSeparator());
			popupMenu.add(UIUtils.getMenuItem(action_deleteAllNonRunningWorkflowToken, null));
			popupMenu.add(UIUtils.getMenuSeparator());
			popupMenu.add(UIUtils.getMenuItem(action_editAccessRights, null));
			popupMenu.add(UIUtils.getMenuItem(getEditAction(), null));
		}
		return popupMenu;
	}

	public JComponent[] getSelectionMenuItems() {
		if (menuItems == null) {
			// Same actions in the same order as the popup menu, with "sep" entries where the popup
			// has separators.
			menuItems = MenuHelper.createMenuItems(new Object[] {action_addWorkflowCategory, "sep", action_validateWorkflow, "sep", action_deleteAllNonRunningWorkflowToken, "sep", action_editAccessRights, getEditAction()});
		}
		return menuItems;
	}
}
