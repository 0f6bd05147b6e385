package ch.dunes.vso.app.controller;

import ch.dunes.gui.ComponentBlinker;
import ch.dunes.gui.ControllerHelper;
import ch.dunes.gui.DynamicPanel;
import ch.dunes.gui.FramePanelContainerBuilder;
import ch.dunes.gui.PasswordChangerDialog;
import ch.dunes.gui.PasswordChooser;
import ch.dunes.gui.ProblemMessage;
import ch.dunes.gui.UIUtils;
import ch.dunes.gui.VCOPropertyView;
import ch.dunes.gui.VCOTextComponent;
import ch.dunes.gui.date.ChoosableDateTimeField;
import ch.dunes.gui.date.ChoosableDateTimeFieldDelegate;
import ch.dunes.gui.date.recurrence.RecurrencePatternEditorPanel;
import ch.dunes.gui.graphics.VCONimbusMetrics;
import ch.dunes.gui.graphics.VCONimbusStyle;
import ch.dunes.gui.viewer.MenuHelper;
import ch.dunes.gui.viewer.ViewerControllerContext;
import ch.dunes.gui.viewer.ViewerSelection;
import ch.dunes.model.Attribute;
import ch.dunes.model.IParameter;
import ch.dunes.model.IVSOFactory;
import ch.dunes.model.ar.AccessRightsHelper;
import ch.dunes.model.client.IVSOFactoryClient;
import ch.dunes.model.client.VSOFactoryClient;
import ch.dunes.model.configuration.ConfigurationElement;
import ch.dunes.model.task.Task;
import ch.dunes.model.task.TaskHelper;
import ch.dunes.model.workflow.Workflow;
import ch.dunes.model.workflow.WorkflowTokenAttribute;
import ch.dunes.util.DunesServerException;
import ch.dunes.util.Localizator;
import ch.dunes.util.RecurrencePattern;
import ch.dunes.util.TimeHelper;
import ch.dunes.vso.app.DialogHelper;
import ch.dunes.vso.app.VSOHelper;
import ch.dunes.vso.app.views.VSOViewerHelper;
import ch.dunes.vso.attributes.editor.AttributesView;
import ch.dunes.vso.attributes.editor.AttributesViewDelegate;
import ch.dunes.vso.list.GenericListPanel;
import ch.dunes.vso.list.ListPanelEvent;
import ch.dunes.vso.list.ListPanelListener;
import ch.dunes.vso.list.WorkflowTokenListPanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.rmi.RemoteException;
import java.text.ParseException;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JSeparator;
import javax.swing.JTabbedPane;
import javax.swing.JToolBar;
import javax.swing.UIManager;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * VSOInspector for the properties and content of a scheduled task object. The
 * inspector comprises four tabs: general properties, recurrence, executions
 * and access rights settings.
 */
public class Controller_Task extends AccessRightsOwnerController implements ListPanelListener, AttributesViewDelegate
{
	private static final Logger LOGGER = LoggerFactory.getLogger(Controller_Task.class);

	/** the tabbed pane that will be returned by getInspector() ** */
	private JTabbedPane inspector;

	/** the task name text field ** */
	private VCOTextComponent tfName;

	/** the task description text area ** */
	private VCOTextComponent taDescription;

	/**
	 * RecurrencePatternEditorPanel to edit the recurrence pattern.
	 */
	private RecurrencePatternEditorPanel patternEditor;

	/** the workflow tokens list panel * */
	private WorkflowTokenListPanel workflowTokenList;

	private JButton workflowButton;
	private JButton usernameButton;

	private String m_username;
	private String m_password;

	private AttributesView wokrflowAttributeList;

	private List<Attribute> tokenAttributes = new Vector<Attribute>();

	/** the execution date field ** */
	private ChoosableDateTimeField startDate;

	private ChoosableDateTimeField recurrenceEndDate;

	/** the next execution date label ** */
	private JLabel nextExecutionField;
	
	/** the last execution date label **/
	private JLabel lastExecutionField;

	/** the popup menu ** */
	private JPopupMenu popupMenu;

	/** the menu items for the selection menu ** */
	private JComponent[] menuItems;

	/** the toolbar ** */
	private JToolBar toolBar;

	/** The choice for the restart mode when not executed in time. **/
	@SuppressWarnings({"rawtypes", "unchecked"})
	private JComboBox cbAllowInPastExecution;

	/** action to delete this Task ** */
	protected Action action_deleteThis = new AbstractAction(getResourceString("CANCEL_DELETE_TASK"),
		UIUtils.getIconImage(this, "/ch/dunes/gui/graphics/buttons/delete.png"))
	{
		private static final long serialVersionUID = 1L;

		public void actionPerformed(ActionEvent e)
		{
			deleteThis();
		}
	};

	/** action to suspend this Task ** */
	protected Action action_suspendThis = new AbstractAction(getResourceString("SUSPEND_TASK"),
		UIUtils.getIconImage(this, "/ch/dunes/gui/graphics/buttons/suspend.png"))
	{
		private static final long serialVersionUID = 1L;

		public void actionPerformed(ActionEvent e)
		{
			suspendThis();
		}
	};

	/** action to resume this Task ** */
	protected Action action_resumeThis = new AbstractAction(getResourceString("RESUME_TASK"),
		UIUtils.getIconImage(this, "/ch/dunes/gui/graphics/buttons/resume.png"))
	{
		private static final long serialVersionUID = 1L;

		public void actionPerformed(ActionEvent e)
		{
			resumeThis();
		}
	};

	/**
	 * creates a new VSOInspector controller that shows the properties of a
	 * scheduled task.
	 */
	public Controller_Task(Localizator local, ActionMap map)
	{
		super(local, map);
	}

	/**
	 * builds the user interface.
	 */
	public void initialize()
	{
		inspector = UIUtils.getTabbedPane();
		inspector.setBackground(UIManager.getColor("title-background"));

		inspector.setOpaque(false);
		inspector.setBorder(null);

		inspector.add(getResourceString("GENERAL_TAB"), createGeneralPanel());
		// The tab indices 0 to 3 follow the order of the add calls above and must stay in step
		// with them.
		inspector.setTabComponentAt(0, UIUtils.createInspectorTabTitle(getResourceString("GENERAL_TAB")));

		inspector.add(getResourceString("RECURRENCE_TAB"), createRecurrencePanel());
		inspector.setTabComponentAt(1, UIUtils.createInspectorTabTitle(getResourceString("RECURRENCE_TAB")));

		inspector.add(getResourceString("EXECUTION_TAB"), createWorkflowTokenListPanel());
		inspector.setTabComponentAt(2, UIUtils.createInspectorTabTitle(getResourceString("EXECUTION_TAB")));

		inspector.add(getResourceString("ACCESS_RIGHTS_TAB"), getAccessRightsEditor());
		inspector.setTabComponentAt(3, UIUtils.createInspectorTabTitle(getResourceString("ACCESS_RIGHTS_TAB")));
	}

	/**
	 * @return JPanel with the wokflowToken list panel
	 */
	private JPanel createWorkflowTokenListPanel()
	{
		JPanel pnl = UIUtils.createInspectorTabPanel();
		workflowTokenList = new WorkflowTokenListPanel();

		workflowTokenList.addListPanelListener(this);
		workflowTokenList.setInfoPanelVisible(false);

		pnl.add(workflowTokenList);
		return pnl;
	}

	/**
	 * creates the general panel.
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	private JPanel createGeneralPanel()
	{
		JPanel generalPanel = UIUtils.createInspectorTabPanel();

		tfName = UIUtils.createTextComponent();
		triggerValidationFor(tfName.getWrappedComponent());

		cbAllowInPastExecution = UIUtils.createComboBox(getPossibleInPastExecution());

		taDescription = UIUtils.createTextAreaComponent();
		taDescription.setPreferredSize(VCONimbusMetrics.PREFERRED_DESCRIPTION_SIZE);

		startDate = new ChoosableDateTimeField();
		// The start date cannot be cleared, so updateObject always has an execution date.
		startDate.setAllowCleaning(false);
		startDate.setDelegate(new ChoosableDateTimeFieldDelegate()
		{
			public boolean willSetDate(Date date)
			{
				// Execution dates must lie strictly in the future; earlier dates are refused by
				// the field.
				return (date.after(new Date()));
			}
		});

		lastExecutionField = UIUtils.createLabel();
		nextExecutionField = UIUtils.createLabel();

		// "TEMP" is only initial text. updateFields replaces it with the running user name.
		usernameButton = UIUtils.createLinkButton("TEMP", null, null, null);
		usernameButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				// Edition is validated again only when new credentials were actually chosen.
				if (askToChangePassword())
				{
					validateEdition();
				}
			}
		});

		workflowButton = UIUtils.createLinkButton("TEMP", null, null, null);
		workflowButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				Workflow wf = getLinkedWorkflow();
				ViewerSelection sel = new ViewerSelection(null, "workflow", wf, null);
				getViewerPane().setSelection(sel);
			}
		});

		VCOPropertyView propView = new VCOPropertyView();
		// names and controlls are paired by position; both arrays must keep the same order and
		// length.
		String[] names =
				{ getResourceString("NAME_FIELD"), getResourceString("EXECUTION_DATE_FIELD"),
					getResourceString("TASK_RESTART_MODE_FIELD"), getResourceString("LAST_EXECUTION_DATE_FIELD"),
					getResourceString("NEXT_EXECUTION_DATE_FIELD"), getResourceString("RUNNING_USER_FIELD"),
					getResourceString("WORKFLOW_FIELD"), getResourceString("DESCRIPTION") };
		JComponent[] controlls =
				{ tfName, startDate, cbAllowInPastExecution, lastExecutionField, nextExecutionField, usernameButton, workflowButton,
					taDescription };
		propView.setProperties(names, controlls);

		FramePanelContainerBuilder builder = new FramePanelContainerBuilder();
		builder.setTopComponent(propView);
		builder.setBottomComponent(this.createWorkflowAttributesList());

		generalPanel.add(builder.getComponent());
		return generalPanel;
	}

	private DynamicPanel createWorkflowAttributesList()
	{
		wokrflowAttributeList = new AttributesView(false);
		wokrflowAttributeList.setEditable(false);
		wokrflowAttributeList.setDelegate(this);
		wokrflowAttributeList.setAllowAttributeLink(false);

		// Columns 0 and 5 are hidden by giving them zero width.
		wokrflowAttributeList.setColumnSize(0, 0);
		wokrflowAttributeList.setColumnSize(5, 0);

		wokrflowAttributeList.setToolbarVisible(false);
		wokrflowAttributeList.setOpaque(false);
		wokrflowAttributeList.setBackground(Color.MAGENTA);
		
		DynamicPanel panel = new DynamicPanel();
		panel.setBackground(VCONimbusStyle.PANEL_BACKGROUND);
		panel.setTitle(getResourceString("PARAMETERS"));

		panel.add(wokrflowAttributeList);

		return panel;
	}

	/**
	 * creates the recurrence panel.
	 */
	private JPanel createRecurrencePanel()
	{
		JPanel generalPanel = UIUtils.createInspectorTabPanel();

		// rec tab
		JPanel centerPanel = new JPanel();
		GridBagConstraints c = new GridBagConstraints();
		GridBagLayout layout = new GridBagLayout();
		centerPanel.setLayout(layout);
		centerPanel.setOpaque(false);

		c.fill = GridBagConstraints.HORIZONTAL;

		int pos = 0;

		c.insets = new Insets(4, 2, 4, 2);

		c.weighty = 0.0;

		recurrenceEndDate = new ChoosableDateTimeField();
		recurrenceEndDate.setNullTitle(getResourceString("NEVER"));
		recurrenceEndDate.setDelegate(new ChoosableDateTimeFieldDelegate()
		{
			public boolean willSetDate(Date date)
			{
				// The recurrence end must come strictly after the execution date chosen in the
				// general tab.
				return (date.after(startDate.getDate()));
			}
		});

		ControllerHelper.placeSpecialComponent(centerPanel, pos++, getResourceString("RECURRENCE_END_DATE_FIELD"), layout, c,
			recurrenceEndDate);

		patternEditor = new RecurrencePatternEditorPanel();
		patternEditor.setMinimumSize(new Dimension(0, 110));
		patternEditor.setOpaque(false);
		patternEditor.setShowTitle(false);

		ControllerHelper.placeSpecialComponent(centerPanel, pos++, getResourceString("RECURRENCE"), layout, c, patternEditor);

		JSeparator lower = new JSeparator();
		c.weightx = 1.0;
		c.gridx = 0;
		c.gridwidth = 4;
		c.fill = GridBagConstraints.NONE;
		c.weighty = 1.0;
		c.gridy = pos++;
		layout.setConstraints(lower, c);
		centerPanel.add(lower);

		generalPanel.add(centerPanel, BorderLayout.CENTER);
		return generalPanel;
	}

	/**
	 * returns the tabbed pane that has been created during initialize().
	 */
	public JComponent getEditorComponent()
	{
		return inspector;
	}

	public JComponent getInspector()
	{
		return inspector;
	}

	@Override
	public void startEdition()
	{
		validateEdition();
		setEditable(true);
	}

	public boolean validateContent()
	{
		return true;
	}

	/**
	 * saves the task and its access rights.
	 */
	public void doSave()
	{
		// save properties
		Task task = (Task) getDataObject();
		try
		{
			// if state was "finished" then this task was executed before, and
			// will now restart

			if (task.isFinishedState())
				task.setState(0);
			((IVSOFactory) task.getFactory()).updateTask(task);
			saveAccessRights();
		}
		catch (Exception e)
		{
			getViewerPane().errorHandler(e);
		}
	}

	/**
	 * only the owner or the admin is able to edit this object.
	 */
	@Override
	public boolean isEditionAllowed()
	{
		Task task = (Task) getDataObject();

		if (task == null)
			return false;

		// Assumes the task's factory is a VSOFactoryClient; any other factory type fails the cast.
		VSOFactoryClient factory = (VSOFactoryClient) task.getFactory();
		boolean allowed = false;

		if (VSOHelper.isAdministratorMode(factory))
		{
			allowed = true;
		}
		else
		{
			try
			{
				// If the owner check fails remotely, the error is logged and editing stays
				// disallowed.
				allowed = factory.isOwnedByUser(task, factory.getVSOUser());
			}
			catch (RemoteException e)
			{
				LOGGER.error(e.getMessage(), e);
			}
		}

		return allowed;
	}

	/** cancel the editing, restore and reset the views as necessary ** */
	@Override
	public void cancelEdition()
	{
		revertAccessRights();
	}

	/** setup the fields with the current task contents. ** */
	public void updateFields()
	{

		Task newTask = (Task) getDataObject();
		if (newTask != null)
		{
			// get the information from the object, and set it up:
			tfName.setText(newTask.getName());

			// The restart mode is used directly as a combo index. It must be 0 or 1 to match the
			// two entries of getPossibleInPastExecution.
			cbAllowInPastExecution.setSelectedIndex(newTask.getRestartMode());
			taDescription.setText(newTask.getDescription());

			try
			{
				RecurrencePattern pattern = new RecurrencePattern(newTask.getRecurrencePattern(), newTask.getRecurrenceCycle());
				patternEditor.setRecurrencePattern(pattern, null);
			}
			catch (ParseException e)
			{
				// If the stored pattern cannot be parsed, the editor falls back to a default
				// pattern anchored at the current time rather than failing.
				RecurrencePattern rp = new RecurrencePattern();
				patternEditor.setRecurrencePattern(rp, new Date());
			}

			fillAttributes(newTask.getParameters());
			wokrflowAttributeList.reloadAll();

			startDate.setDate(newTask.getExecutionDate());
			recurrenceEndDate.setDate(newTask.getRecurrenceEndDate());

			m_username = newTask.getRunningUserName();
			// The password is never loaded from the task. It starts empty so that a later
			// non-empty value means the user chose new credentials.
			m_password = "";
			usernameButton.setText(m_username);

			if (newTask.getLastExecutionDate() != null)
			{
				lastExecutionField.setText(TimeHelper.formatFullDate(newTask.getLastExecutionDate()));
			}
			else
			{
				lastExecutionField.setText(getResourceString("NEVER"));
			}

			// state 4: suspended
			if (newTask.getState() == 4)
			{
				nextExecutionField.setText(getResourceString("TASK_IS_SUSPENDED"));
			}
			else
			{
				Date next = TaskHelper.getNextExecutionDateFromNow(newTask);

				if (next != null)
				{
					nextExecutionField.setText(TimeHelper.formatFullDate(next));
				}
				else
				{
					nextExecutionField.setText(getResourceString("NEVER"));
				}
			}

			// get the tokens from the task and set them to list panel
			workflowTokenList.setElements(newTask.getWorkflowTokens());
		}

		// Runs even when there is no data object; getLinkedWorkflow then returns null and the
		// button is cleared.
		Workflow wf = getLinkedWorkflow();

		if (wf != null)
			workflowButton.setText(wf.getName());
		else
			workflowButton.setText("");
		
		validateEdition();
	}

	public String updateObject(Object newObject)
	{
		String errorTxt = null;
		Task task = (Task) getDataObject();

		// Task name
		task.setName(tfName.getText());
		// The selected index is stored as the restart mode, so the entry order in
		// getPossibleInPastExecution defines the stored values.
		task.setRestartMode(cbAllowInPastExecution.getSelectedIndex());
		task.setDescription(taDescription.getText());
		task.setExecutionDate(startDate.getDate());
		task.setRecurrenceEndDate(recurrenceEndDate.getDate());
		task.setRunningUserName(m_username);

		// An empty m_password means no new credentials were chosen, so the task's stored password
		// is left as it is.
		if (null != m_password && !"".equals(m_password))
		{
			task.setRunningPassword(m_password);
		}

		try
		{
			// On a parse error the other fields have already been written to the task. The error
			// text is returned and the editor blinks, while the earlier setters stay applied.
			RecurrencePattern pattern = patternEditor.saveRecurrencePattern();
			task.setRecurrencePattern(pattern.getPattern());
			task.setRecurrenceCycle(pattern.getCycle());
		}
		catch (ParseException e)
		{
			errorTxt = e.getMessage();
			ComponentBlinker.doBlinking(patternEditor, errorTxt);
		}

		return errorTxt;
	}

	public JComponent getInitialFocusOwner()
	{
		return tfName;
	}

	/** set the editable state of this views fields. ** */
	@Override
	public void setEditable(boolean flag)
	{
		UIUtils.setComponentState(tfName, flag);
		UIUtils.setComponentState(taDescription, flag);
		UIUtils.setComponentState(cbAllowInPastExecution, flag);
		patternEditor.setEditable(flag);
		if (flag)
			patternEditor.setBackground(UIUtils.dunesControlBackground);
		else
			patternEditor.setBackground(UIUtils.dunesControlBackground);

		usernameButton.setEnabled(flag);
		// The workflow link navigates away, so it is enabled only outside edit mode.
		workflowButton.setEnabled(!flag); // allways enabled if not in edit mode
		startDate.setEnabled(flag);
		recurrenceEndDate.setEnabled(flag);

		// Called last so the superclass can update its own state after the task-specific fields.
		super.setEditable(flag);
	}

	/**
	 * asks for the running user and password of this task.
	 * 
	 * @return whether new credentials were chosen
	 */
	public boolean askToChangePassword()
	{
		boolean retVal = false;

		Window frame = UIUtils.getFocusedWindow();
		Task task = (Task) getDataObject();
		VSOFactoryClient factory = (VSOFactoryClient) task.getFactory();

		PasswordChangerDialog login = null;

		// Editing the task's own running user needs no old password, so the new-user dialog opens
		// straight away with a title.
		if (factory.getUserToken().getUserName().equals(m_username))
		{
			String title = getResourceString("CHOOSE_RUNNING_USER_TITLE");
			login = PasswordChangerDialog.showNewUserDialog(frame, m_username, title);
		}
		else
		{
			boolean isAdmin = factory.hasAdminRights();
			boolean couldChange = true;

			// A non-admin editing another user's task must retype the current password. It is
			// compared with the password chosen in this session or, while none is (updateFields
			// resets m_password to ""), with the one stored in the task.
			if (!isAdmin)
			{
				String title = getResourceString("PASSWORD");
				String text = getResourceString("INPUT_PASSWORD_FIELD") + " '" + m_username + "'";
				String oldPassword = PasswordChooser.chooseString(frame, title, text, "");

				// a null password means the dialog was cancelled
				if (oldPassword == null)
				{
					// Returns early so that cancelling shows neither the "not allowed" notice nor
					// a dialog.
					return false;
				}
				else
				{
					if (oldPassword.equals(m_password.isEmpty() ? task.getRunningPassword() : m_password))
						couldChange = true;
					else
						couldChange = false;
				}
			}

			if (couldChange)
			{
				login = PasswordChangerDialog.showNewUserDialog(frame, m_username, null);
			}
			else
			{
				// Shown when the password typed does not match. login stays null, so the method
				// returns false and no credentials change.
				String couldNotText = getResourceString("WRONG_PASSWORD_FOR_USER") + " " + ((Task) getDataObject()).getRunningUserName();
				DialogHelper.notAllowed(frame, couldNotText);
			}
		}

		if (login != null)
		{
			// the task is only changed by updateObject
			m_username = login.getUserName();
			// The chosen password is held as a String so updateObject can detect an empty value
			// and keep the stored one.
			m_password = new String(login.getNewPassword());

			usernameButton.setText(m_username);

			retVal = true;
		}
		else
		{
			retVal = false;
		}

		return retVal;
	}

	/**
	 * Delete the task shown in this VSOInspector after confirmation.
	 */
	private void deleteThis()
	{
		Task task = (Task) getDataObject();
		Frame f = UIUtils.getParentFrame(inspector);
		int ret = DialogHelper.confirmeDelete(f, getResourceString("TASK"));

		// A result of -1 means the delete was not confirmed.
		if (ret != -1)
		{
			VSOFactoryClient factory = (VSOFactoryClient) task.getFactory();

			try
			{

				factory.deleteTask(task);
				// Also drops the task from the locally held task list so views built from it no
				// longer show the deleted task.
				factory.getServerObject().getAllTasks().remove(task);
				
				getViewerPane().deleteCurrentSelection();
				GenericListPanel.notifyObjectDeleted(task);
			}
			catch (Exception e)
			{
				getViewerPane().errorHandler(e);
			}
		}
	}

	/**
	 * Suspend the object shown in this VSOInspector.
	 */
	private void suspendThis()
	{
		Task task = (Task) getDataObject();
		VSOFactoryClient factory = (VSOFactoryClient) task.getFactory();

		try
		{
			factory.suspendTask(task);
			// Refreshes the selection so the state-dependent actions and labels reflect the new
			// state.
			getViewerPane().scheduleSelectionRefresh();
		}
		catch (Exception e)
		{
			getViewerPane().errorHandler(e);
		}
	}

	/**
	 * Resume the object shown in this VSOInspector.
	 */
	private void resumeThis()
	{
		Task task = (Task) getDataObject();
		VSOFactoryClient factory = (VSOFactoryClient) task.getFactory();

		try
		{
			factory.resumeTask(task);
			getViewerPane().scheduleSelectionRefresh();
		}
		catch (Exception e)
		{
			getViewerPane().errorHandler(e);
		}
	}

	/**
	 * 
	 * @return the Workflow that will be executed by this Task
	 */
	private Workflow getLinkedWorkflow()
	{
		Task task = (Task) getDataObject();
		if (task != null)
		{
			return task.getWorkflow();
		}
		else
		{
			return null;
		}
	}

	// ListPanelListener interface methods

	public void listPanelSelectionChanged(ListPanelEvent e)
	{
	}

	public void listPanelDidSelect(ListPanelEvent e)
	{
		Object o = e.getElement();

		// select in viewerPane
		VSOViewerHelper.setSelectedObject(getViewerPane(), o);
	}

	@Override
	public ViewerControllerContext getSelectionContext()
	{
		return null;
	}

	@Override
	public void setSelectedContext(ViewerControllerContext context)
	{
	}

	/**
	 * check the current states of the actions, and enable or disable them as
	 * appropriate.
	 */
	public void validateActions()
	{
		Task task = (Task) getDataObject();

		if (task != null)
		{
			boolean isOwner = AccessRightsHelper.isOwnedByUser(task);
			boolean canEdit = AccessRightsHelper.canEdit(task);
			boolean canExec = AccessRightsHelper.canExecute(task);

			// Delete is allowed for editors or the owner.
			action_deleteThis.setEnabled((canEdit || isOwner));
			// state 4: suspended, state 1: may be suspended
			action_resumeThis.setEnabled(task.getState() == 4 && (canExec || isOwner));
			action_suspendThis.setEnabled(task.getState() == 1 && (canExec || isOwner));
		}
	}

	/**
	 * return the toolBar showing buttons for "cancel delete this task" and
	 * "edit mode".
	 */
	public JToolBar getToolBar()
	{
		// Built once and reused. The edit button is added only if an edit action exists.
		if (toolBar == null)
		{
			toolBar = UIUtils.createToolBar();
			toolBar.add(createToolBarButton(action_deleteThis));
			if (getEditAction() != null)
			{
				toolBar.add(createToolBarButton(getEditAction()));
			}
		}
		return toolBar;
	}

	/**
	 * return the popup menu used to show the current actions to a user.
	 */
	public JPopupMenu getPopupMenu()
	{
		if (popupMenu == null)
		{
			popupMenu = UIUtils.getContextualMenu();
			popupMenu.add(UIUtils.getMenuItem(action_suspendThis, (javax.swing.Icon) null));
			popupMenu.add(UIUtils.getMenuItem(action_resumeThis, (javax.swing.Icon) null));
			popupMenu.add(UIUtils.getMenuSeparator());
			popupMenu.add(UIUtils.getMenuItem(action_deleteThis, (javax.swing.Icon) null));
			popupMenu.add(UIUtils.getMenuSeparator());
			popupMenu.add(UIUtils.getMenuItem(getEditAction(), (javax.swing.Icon) null));
		}
		return popupMenu;
	}

	/**
	 * returns a set of menu items that makes up the selection menu and can be
	 * used to construct any menu / menubar based on that.
	 */
	public JComponent[] getSelectionMenuItems()
	{
		if (menuItems == null)
		{
			menuItems = MenuHelper.createMenuItems(new Object[] { action_suspendThis, action_resumeThis, action_deleteThis, "sep",
				getEditAction() });
		}
		return menuItems;
	}

	/**
	 * @return all possible modes on how to proceed if the time has been over
	 */
	public String[] getPossibleInPastExecution()
	{
		return new String[] { getResourceString("TASK_RESTART_MODE_DONOT_RESTART"), getResourceString("TASK_RESTART_MODE_RESTART") };
	}

	private void fillAttributes(Collection<WorkflowTokenAttribute> collection)
	{
		// The list is cleared and refilled under its own lock, as getAttributes hands the same
		// list to the view.
		synchronized (tokenAttributes)
		{
			tokenAttributes.clear();
			// Every element must be a WorkflowTokenAttribute; it is converted to an Attribute for
			// display.
			for (Object obj : collection)
			{
				WorkflowTokenAttribute wfTokenA = (WorkflowTokenAttribute) obj;
				tokenAttributes.add(wfTokenA.toAttribute());
			}
		}
	}

	// ** AttributesViewDelegate implementation ** //
	// *********************************************//

	public List<? extends Attribute> getAttributes(AttributesView view)
	{
		return tokenAttributes;
	}

	public IVSOFactoryClient getFactory(AttributesView view)
	{
		// Returns null when no task is shown, so the view gets no factory.
		if (getTask() == null)
			return null;
		return (IVSOFactoryClient) getTask().getFactory();
	}

	/**
	 * @return always true, any parameter name is accepted
	 */
	@Override
	public boolean isAttributeNameValid(IParameter original, String newName)
	{
		return true;
	}

	@Override
	public boolean navigateConfigurationElement(AttributesView view, ConfigurationElement element, String key)
	{
		return false;
	}

	public Task getTask()
	{
		return (Task) getDataObject();
	}

	@Override
	protected void doValidateEdition(List<ProblemMessage> messages)
	{
		if (StringUtils.isBlank(tfName.getText()))
		{
			messages.add(new ProblemMessage(getResourceString("TASK_NAME_IS_EMPTY")));
		}

		Task task = getTask();

		// validate the password
		if (task != null)
		{
			IVSOFactory factory = (IVSOFactory) task.getFactory();
			try
			{
				// Runs only when no password was typed in this session and the task reports the
				// placeholder "******". Typing one in askToChangePassword skips this check.
				if (m_password.isEmpty() && "******".equals(task.getRunningPassword()))
				{
					Object currentUsername = factory.getVSOUser().getInputUserToken().getPrincipal();
					// If the running user is someone other than the logged-in principal, the
					// stored password cannot be supplied from the session, so the edit is flagged
					// as missing credentials.
					if ( ! task.getRunningUserName().equals(currentUsername))
					{
						messages.add(new ProblemMessage(getResourceString("TASK_CREDENTIALS_MISSING")));						
					}
					else
					{
						// read the password back into memory, so that
						// updateObject will actually register it.
						m_password = new String(factory.getVSOUser().getPassword());
						// Copies the session password into both the field and the task.
						// updateObject only forwards a non-empty m_password, so without this it
						// would not be sent on save.
						task.setRunningPassword(m_password);
					}
				}
			}
			catch (DunesServerException e)
			{
				getViewerPane().errorHandler(e);
			}
			catch (RemoteException e)
			{
				getViewerPane().errorHandler(e);
			}	
		}
	}
}
