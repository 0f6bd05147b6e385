/*
 * Controller for a server root object that shows the root's tasks and access rights in a two-tab
 * inspector and offers task actions. initialize builds the tabs and the task list, updateFields
 * fills the list from the root's tasks, and list selections are forwarded to the viewer pane. The
 * create actions hand the focus frame and the root's factory to Action_CreateTask. The delete
 * actions walk a copy of the root's tasks and delete the matching ones through the factory.
 * Editing covers only the access-rights part inherited from AccessRightsOwnerController.
 */
package ch.dunes.vso.app.controller;

import ch.dunes.gui.UIUtils;
import ch.dunes.gui.application.Application;
import ch.dunes.gui.viewer.MenuHelper;
import ch.dunes.gui.viewer.ViewerControllerContext;
import ch.dunes.model.ServerDunesObject;
import ch.dunes.model.ar.AccessRightsException;
import ch.dunes.model.ar.AccessRightsHelper;
import ch.dunes.model.client.VSOFactoryClient;
import ch.dunes.model.task.Task;
import ch.dunes.util.Localizator;
import ch.dunes.vso.app.VSOApplicationFrame;
import ch.dunes.vso.app.views.VSOViewerHelper;
import ch.dunes.vso.list.ListPanelEvent;
import ch.dunes.vso.list.ListPanelListener;
import ch.dunes.vso.list.TaskListPanel;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTabbedPane;
import javax.swing.JToolBar;
import javax.swing.UIManager;

public class Controller_Root_Task extends AccessRightsOwnerController implements ListPanelListener{

	private JTabbedPane tabInspector;
	private TaskListPanel taskList;

	private JPopupMenu popupMenu;
	private JComponent[] menuItems;

	public Controller_Root_Task(Localizator local, ActionMap map) {
		super(local, map);
	}

	public void initialize(){
		tabInspector = UIUtils.getTabbedPane();
		tabInspector.setBackground(UIManager.getColor("title-background"));
		tabInspector.setOpaque(false);
		tabInspector.setBorder(null);

		// Tabs are added in a fixed order, so the task list lands at index 0 and the access-rights
		// editor at index 1; the setTabComponentAt indices depend on that order.
		tabInspector.add(getResourceString("TASKS"), createTaskListPanel());
		tabInspector.setTabComponentAt(0, UIUtils.createInspectorTabTitle(getResourceString("TASKS")));

		tabInspector.add(getResourceString("ACCESS_RIGHTS_TAB"), getAccessRightsEditor());
		tabInspector.setTabComponentAt(1, UIUtils.createInspectorTabTitle(getResourceString("ACCESS_RIGHTS_TAB")));
	}

	private JPanel createTaskListPanel(){
		JPanel pnl = UIUtils.createInspectorTabPanel();
		// The list reports selections back to this controller through listPanelDidSelect, and its
		// info panel is hidden.
		taskList = new TaskListPanel();
		taskList.addListPanelListener(this);
		taskList.setInfoPanelVisible(false);
		pnl.add(taskList);
		return pnl;
	}

	private JPanel createGeneralPanel(){
		JPanel generalPanel = new JPanel(new BorderLayout());
		generalPanel.setBackground(UIUtils.dunesControlBackground);
		generalPanel.setOpaque(true);
        return generalPanel;
	}

	public void updateFields(){
		// With no data object set, the list keeps whatever elements it already had.
		if (getRootObject() != null){
			taskList.setElements(getRootObject().getAllTasks());
		}
	}

	public JComponent getInspector() {
		return tabInspector;
	}

	public ServerDunesObject getRootObject(){
		return (ServerDunesObject)getDataObject();
	}

	public VSOFactoryClient getFactory(){
		// Returns null when no data object is set, and the create-task actions then pass that null
		// on to Action_CreateTask.
		if (getRootObject() != null){
			return (VSOFactoryClient)getRootObject().getFactory();
		}
		return null;
	}

	public void listPanelDidSelect(ListPanelEvent e) {
		// While the focus frame is editing, clicks in the list leave the viewer selection
		// unchanged, so an edit in progress is not navigated away from.
		if(Application.getDefaultApplication().getFocusFrame().isEditing()){
			return;
		}
		Object target = e.getElement();
		if(target != null){
			VSOViewerHelper.setSelectedObject(getViewerPane(), target);
		}
	}

	public void listPanelSelectionChanged(ListPanelEvent e) {
	}

	/**
	 * Action field initializers run after the superclass constructor returns, so each controller
	 * instance does its own resource lookup and icon load here.
	 */
	protected Action action_createTask = new AbstractAction(getResourceString("CREATE_TASK"), UIUtils.getIconImage(this, "/ch/dunes/gui/graphics/buttons/scheduleExecution.png")){
		public void actionPerformed(ActionEvent e) {
			VSOApplicationFrame af = (VSOApplicationFrame)Application.getDefaultApplication().getFocusFrame();
			// Passing false here and true in action_createTaskAs is the only difference between
			// the two create actions.
			Action_CreateTask.createTask(af, getFactory(), false);
		}

	};

	protected Action action_createTaskAs = new AbstractAction(getResourceString("CREATE_TASK_AS"), UIUtils.getIconImage(this, "/ch/dunes/gui/graphics/buttons/scheduleExecution.png")){
		public void actionPerformed(ActionEvent e) {
			VSOApplicationFrame af = (VSOApplicationFrame)Application.getDefaultApplication().getFocusFrame();
			Action_CreateTask.createTask(af, getFactory(), true);
		}

	};

	protected Action action_deleteCompletedTask = new AbstractAction(getResourceString("DELETE_ALL_FINISHED_TASK"), UIUtils.getIconImage(this, "/ch/dunes/gui/graphics/buttons/deleteAllFinishedTasks_16x16.png")){
		public void actionPerformed(ActionEvent e) {
			deleteCompletedTask();
		}

	};

	private void deleteCompletedTask(){
		ServerDunesObject root = getRootObject();
		VSOFactoryClient factory = (VSOFactoryClient)root.getFactory();

		// Iterating over a Vector copy keeps the walk independent of removals from the factory's
		// task list during the loop.
		Collection allTasks = new Vector(root.getAllTasks());
		Iterator iter = allTasks.iterator();
		while(iter.hasNext()){
			Task task = (Task)iter.next();
			// Only tasks whose state is 3 are deleted here. Each failure is swallowed, so the
			// remaining tasks are still tried.
			if( task.getState() == 3){
				try {
					factory.deleteTask(task);
					factory.getAllTasks().remove(task);
				}
				catch (Exception e) {
					// tasks that cannot be deleted are skipped
				}
			}
		}
		// The refresh is scheduled even when no task was deleted.
		getViewerPane().scheduleSelectionRefresh();
	}



	protected Action action_deleteAllNonRunningTask = new AbstractAction(getResourceString("DELETE_ALL_FINISHED_TASK"), UIUtils.getIconImage(this, "/ch/dunes/gui/graphics/buttons/deleteAllFinishedTasks_16x16.png")){
		public void actionPerformed(ActionEvent e) {
			deleteAllNonRunningTask();
		}

	};

	private void deleteAllNonRunningTask(){
		ServerDunesObject root = getRootObject();
		VSOFactoryClient factory = (VSOFactoryClient)root.getFactory();
		Collection allTasks = new Vector(root.getAllTasks());

		try {
			Iterator iter = allTasks.iterator();
			while(iter.hasNext()){
				Task task = (Task)iter.next();
				// Tasks in state 3, -2 or -1 are deleted, and tasks in any other state are left
				// alone.
				if (task.getState() == 3 || task.getState() == -2 || task.getState() == -1)
				{
					// The first task without edit rights raises an exception that ends the whole
					// loop. Tasks deleted before it stay deleted, and the error goes to the viewer
					// pane's error handler.
					if (!AccessRightsHelper.canEdit(task)){
						throw new AccessRightsException("Unable to remove task, you have no 'edit' rights");
					}
					factory.deleteTask(task);
					factory.getAllTasks().remove(task);
				}
			}
		}
		catch (Exception ex) {
			getViewerPane().errorHandler(ex);
		}
		// Runs after both success and failure, so the view reflects any partial deletion.
		getViewerPane().scheduleSelectionRefresh();
	}



	public JComponent getEditorComponent() {
		return tabInspector;
	}
	
	public void startEdition(){
	    setEditable(true);
	}

	public boolean validateContent() {
		return true;
	}

	/**
	 * Only the access-rights changes are persisted. A failure is reported to the viewer pane
	 * instead of being thrown to the caller.
	 */
	public void doSave() {
		try {
			saveAccessRights();
		}
		catch (Exception e) {
			getViewerPane().errorHandler(e);
		}
	}
	
	public boolean isEditionAllowed(){
	    return AccessRightsHelper.canEdit(getRootObject());
	}

	public void cancelEdition() {
		revertAccessRights();
	}

	public String updateObject(Object modelObject) {
		return null;
	}

	public ViewerControllerContext getSelectionContext() {
		return null;
	}

	public void setSelectedContext(ViewerControllerContext selectionContext){
	}

	public void validateActions(){
		// Editing needs edit rights on the root, whereas the bulk delete needs admin rights. The
		// delete still checks edit rights on each task.
		getEditAction().setEnabled(AccessRightsHelper.canEdit(getRootObject()));
		action_deleteAllNonRunningTask.setEnabled(AccessRightsHelper.canAdmin(getRootObject()));
	}

	public JToolBar getToolBar() {
		return null;
	}

	public JPopupMenu getPopupMenu() {
		// Built once on the first request and then reused, so later calls return the same menu
		// instance.
		if (popupMenu == null){
			popupMenu = UIUtils.getContextualMenu();
			popupMenu.add(UIUtils.getMenuItem(action_createTask, null));
			popupMenu.add(UIUtils.getMenuItem(action_createTaskAs, null));

			popupMenu.add(UIUtils.getMenuSeparator());
			popupMenu.add(UIUtils.getMenuItem(action_deleteAllNonRunningTask, null));

			popupMenu.add(UIUtils.getMenuSeparator());
			popupMenu.add(UIUtils.getMenuItem(getEditAction(), null));
		}
		return popupMenu;
	}

	public JComponent[] getSelectionMenuItems() {
		// Uses the same lazy caching as the popup, with the "sep" entries placed where the popup
		// menu has separators.
		if (menuItems == null){
			menuItems = MenuHelper.createMenuItems(new Object[]{
				action_createTask,
				action_createTaskAs,
				"sep",
				action_deleteAllNonRunningTask,
				"sep",
				getEditAction(),
			});

		}
		return menuItems;
	}
}
