/*
 * Shows the state of one tracked workflow token in a Swing panel with three tabs: General (name,
 * id, business status, a button for the current workflow, state and dates), Variables (token
 * attributes plus exception text) and Logs. Callers set the token with setWorkflowToken and push
 * later changes through update, which refreshes only when the ids match. refresh fills the fields,
 * enables or disables the cancel and answer actions, and forwards the token to the debugger pane
 * and toolbar. setInDebug places a debugger pane in a split pane beside the tabs, and the divider
 * location is read from and saved to application integer preferences. Clicks on the close label go
 * to the registered listeners, and navigation goes through an optional callback.
 */
package ch.dunes.gui.workflow.editor.schemadesigner;

import ch.dunes.gui.ControllerHelper;
import ch.dunes.gui.FramePanel;
import ch.dunes.gui.UIUtils;
import ch.dunes.gui.application.Application;
import ch.dunes.gui.debugger.DebuggerActionListener;
import ch.dunes.gui.debugger.DebuggerToolbar;
import ch.dunes.gui.debugger.SimpleDebugPane;
import ch.dunes.gui.graphics.VCONimbusBorders;
import ch.dunes.gui.graphics.VCONimbusStyle;
import ch.dunes.gui.plaf.VMOLightPanelUI;
import ch.dunes.model.Attribute;
import ch.dunes.model.IParameter;
import ch.dunes.model.client.IVSOFactoryClient;
import ch.dunes.model.client.VSOFactoryClient;
import ch.dunes.model.configuration.ConfigurationElement;
import ch.dunes.model.workflow.IdStack;
import ch.dunes.model.workflow.Workflow;
import ch.dunes.model.workflow.WorkflowInput;
import ch.dunes.model.workflow.WorkflowToken;
import ch.dunes.model.workflow.WorkflowTokenAttribute;
import ch.dunes.model.workflow.WorkflowTokenHelper;
import ch.dunes.util.Localizator;
import ch.dunes.util.TimeHelper;
import ch.dunes.vso.app.DialogHelper;
import ch.dunes.vso.app.controller.Action_AnswerWorkflowInput;
import ch.dunes.vso.app.execlog.ExecutionLogView;
import ch.dunes.vso.attributes.editor.AttributesView;
import ch.dunes.vso.attributes.editor.AttributesViewDelegate;
import ch.dunes.vso.gui.VMASortableTableHeader;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 
 * This class is used in Debug mode and allow to show the current vaules of the workflow latch.
 * It is also used in the running mode Trace.
 * 
 *
 */
public class WorkflowExecutionTracePanel extends JPanel
{
	/**
	 * Resource strings come from the editor bundle, which is loaded through the class loader of
	 * WorkflowDesignerState.
	 */
	private static Localizator _localizator	= new Localizator(
			WorkflowDesignerState.class.getClassLoader(),
			"ch/dunes/gui/workflow/editor/Editor");
	private final static Logger LOGGER = LoggerFactory.getLogger(WorkflowExecutionTracePanel.class);

	/**
	 * Generated serial version id
	 */
	private static final long serialVersionUID = 1L;
	
	/**
	 * The tracked workflow token
	 */
	private WorkflowToken workflowToken;
	
	/**
	 * Read-only fields of the General tab, filled by updateFields and cleared by refresh when no
	 * token is tracked.
	 */
	private JTextField tfName;

	private JTextField tfId;

	private JTextField tfState;

	private JTextField tfStartDate;

	private JTextField tfEndDate;

	private JTextField tfBusinessStatus;

	/**
	 * Shows the current workflow name and is enabled only while a navigate callback is set and the
	 * token has a current workflow.
	 */
	private JButton bNaviagte;

	/**
	 * Exception text of the token, shown in red under the variables list and rewritten on every
	 * field update.
	 */
	private JTextArea exceptionField;
	
	private ExecutionLogView execLogView;
	private JTabbedPane generalTabbedPane;

	private SimpleDebugPane debuggerPane;
	private DebuggerToolbar debuggerToolbar;
	/**
	 * Guards showDebuggerPane and hideDebuggerPane so each one does its work only once per change
	 * of mode.
	 */
	private boolean debuggerPaneShown;
	private JSplitPane debugAndExecutionSplitPane;
	/**
	 * Attached to the split pane only while the debugger pane is shown. initialize installs a
	 * listener that persists the location, so a value given to the setter later replaces it.
	 */
	private PropertyChangeListener debugSplitDividerLocationListener;
	/**
	 * Set once a stored or default divider location has been applied from paintComponent, and
	 * reset when the debugger pane is hidden.
	 */
	private boolean dividerLocationInitialized = false;

	/**
	 * Notified in the order they were added, each time the close label is clicked.
	 */
	private List<ActionListener> closeListeners = new ArrayList<ActionListener>();
	
	private JPanel toolbarHolder;

	private WorkflowNavigateCallback workflowNavigateCallback;

	/**
	 * Opens the answer dialog for the token's pending workflow input. It does nothing when no
	 * token is tracked or no input is pending.
	 */
	protected final Action answerUserInput = new AbstractAction(
			_localizator.getResourceString("ANSWER_INPUT_ACTION"),
			UIUtils.getIconImage(this,
					"/ch/dunes/gui/graphics/buttons/workflowExecutionAnswer_16x16.png"))
	{

		/**
		 * Generated version id;
		 */
		private static final long serialVersionUID = 1L;

		public void actionPerformed(ActionEvent av)
		{
			if(workflowToken != null){
				try{
					WorkflowInput wi = workflowToken.getWorkflowInput();
					if(wi != null){
						boolean isAnswered = 
							Action_AnswerWorkflowInput.anserwWorkflowInput(wi, 
									UIUtils.getParentFrame(WorkflowExecutionTracePanel.this),
										LOGGER);
						// The action stays enabled only while the returned flag says the input is
						// still unanswered.
						answerUserInput.setEnabled(!isAnswered);
					}
				}catch (Exception e){
					// Only the message is logged; the enabled state of the action is left as it
					// was.
					LOGGER.error(e.getMessage());
				}
			}
		}
	};
	
	protected Action cancelRun = new AbstractAction(
			_localizator.getResourceString("CANCEL_WORKFLOW"),
			UIUtils.getIconImage(this,
					"/ch/dunes/gui/graphics/icons/state_cancel.png"))
	{
		private static final long serialVersionUID = 1L;

		public void actionPerformed(ActionEvent ae)
		{
			WorkflowToken token = getWorkflowToken();
			// Nothing is done while no token is tracked. Otherwise its factory is assumed to be a
			// VSOFactoryClient.
			if (token == null)
			{
				return;
			}
			VSOFactoryClient factory = (VSOFactoryClient) token.getFactory();

			JFrame f = (JFrame) UIUtils
					.getParentFrame(WorkflowExecutionTracePanel.this);
			// A result of -1 means the user declined; any other value proceeds with the cancel.
			int ret = DialogHelper.confirmeCancelWorkflow(f);

			if (ret != -1)
			{
				try
				{
					// The factory's own token is passed as the second argument. A failure here is
					// swallowed.
					factory.cancelWorkflow(token, factory.getToken());
				}
				catch (Exception e)
				{
				}

				// Both actions are disabled once the user confirms, whether or not the cancel call
				// succeeded.
				cancelRun.setEnabled(false);
				answerUserInput.setEnabled(false);
			}
		}
	};;

	/**
	 * -1 makes the attributes delegate list the token's current attribute stack. Any other value
	 * indexes getAttributeStacks(), and changeAttributeStack sets it only for the length of one
	 * reload.
	 */
	private int attributeStackIndex = NO_STACK_SELECTED; 
	private static final int NO_STACK_SELECTED = -1;

	/**
	 * While true, refresh makes the variables editable only when the token is suspended in debug.
	 */
	private boolean inDebug;

	public WorkflowExecutionTracePanel()
	{
		// The default layout stacks the debugger pane above the tabs and includes the cancel and
		// answer toolbar.
		this(JSplitPane.VERTICAL_SPLIT, true);
	}

	/**
	 * Passed to the JSplitPane. It also picks the preference key and whether height or width is
	 * used for divider locations.
	 */
	private final int orientation;
	private AttributesView wokrflowAttributeList;

	private final boolean includeToolbar;

	/**
	 * Constructs a <code>WorkflowExecutionTracePanel</code> object.
	 */
	public WorkflowExecutionTracePanel(int orientation, boolean includeToolbar)
	{
		super();
		this.orientation = orientation;
		this.includeToolbar = includeToolbar;

		initialize();
	}

	/**
	 * @param value
	 *            The property change listener which listens from changes in
	 *            debug divider location
	 */
	public void setDebugSplitDividerLocationListener(PropertyChangeListener value)
	{
		this.debugSplitDividerLocationListener = value;
	}

	/**
	 * @param token
	 *            the token to update
	 * @return <code>true</code> if the token's token is tracked.
	 *         Otherwise returns <code>false</code>.
	 */
	public boolean update(WorkflowToken token)
	{
		// Matches by id, so a fresh token object for the same run still refreshes. It returns
		// false without refreshing when no token is tracked or the ids differ. The argument must
		// be non-null while a token is tracked, because its id is read.
		if ((workflowToken != null) && workflowToken.getId().equals(token.getId()))
		{
			refresh(token);
			return true;
		}
		return false;
	}

	/**
	 * Adds an action listener to allow close the panel
	 * @param actionListener the action listener
	 */
	public void addCloseListener(ActionListener actionListener) {
		closeListeners.add(actionListener);

	}

	/**
	 * Remove a new action listener that allow closing the panel.
	 * @param actionListener The action listener to remove
	 */
	public void removeCloseListener(ActionListener actionListener) {
		closeListeners.remove(actionListener);
	}


	// ---------------------------------------------------------------------
	// Private methods
	// ---------------------------------------------------------------------

	/**
	 * Initializes this inspector.
	 */
	private void initialize()
	{
		setLayout(new BorderLayout());
		// The holder is created even without the toolbar, because showDebuggerPane later adds the
		// debugger toolbar to it.
		toolbarHolder = createToolBarHolder();
		add(toolbarHolder, BorderLayout.NORTH);
		if(includeToolbar){
			toolbarHolder.add(createToolBar(), BorderLayout.WEST);
			toolbarHolder.add(createCloseButton(), BorderLayout.EAST);
		}

		generalTabbedPane = UIUtils.getTabbedPane();
		generalTabbedPane.setBackground(VCONimbusStyle.PANEL_BACKGROUND);
		generalTabbedPane.setOpaque(true);
		// Tabs are inserted at fixed indices 0 to 2, and each setTabComponentAt call relies on
		// that order.
		generalTabbedPane.add(createGeneralPanel(), 0);
		generalTabbedPane.setTabComponentAt(0, UIUtils.createInspectorTabTitle(_localizator.getResourceString("GENERAL_TAB")));
		generalTabbedPane.add(createVariablesTab(), 1);
		generalTabbedPane.setTabComponentAt(1, UIUtils.createInspectorTabTitle(_localizator.getResourceString("VARIABLES_TAB")));
		generalTabbedPane.add(createExecutionLogTab(), 2);
		generalTabbedPane.setTabComponentAt(2, UIUtils.createInspectorTabTitle(_localizator.getResourceString("LOGS_TAB")));
		debugAndExecutionSplitPane = createSplitPane();
		// Only the bottom side is filled here; showDebuggerPane sets the top side to the debugger
		// pane.
		debugAndExecutionSplitPane.setBottomComponent(generalTabbedPane);
		add(debugAndExecutionSplitPane);

		debuggerPane = new SimpleDebugPane();
		debuggerToolbar = new DebuggerToolbar();
		debuggerToolbar.setBorder(new EmptyBorder(0, 0, 0, 0));
		// Before a debugger command runs, any edit in progress in the variables list is ended.
		debuggerToolbar.addDebuggerActionListener(new DebuggerActionListener()
		{
			public void beforeCommandExecuted()
			{
				wokrflowAttributeList.endEdition();
			}
		});

		debuggerPane.attachToolbar(debuggerToolbar);

		// By default each new divider location is stored as a preference for the current
		// orientation.
		debugSplitDividerLocationListener = new PropertyChangeListener()
		{
			public void propertyChange(PropertyChangeEvent evt)
			{
				setPreferedDividerLocationInDebug((Integer) evt.getNewValue());
			}
		};
	}

	private JLabel createCloseButton() {
		// Get image from resources
		JLabel close = new JLabel(UIUtils.getIconImage(FramePanel.class,"/ch/dunes/gui/graphics/ui/icons/closeFrame.png"));
		close.setToolTipText(_localizator.getResourceString("CLOSE"));
		// Set pointer
		close.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		// Notify the close listeners when clicked
		close.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				// Every listener receives the same event, with this panel as source, id 0 and
				// command "cmd.close".
				ActionEvent event = new ActionEvent(WorkflowExecutionTracePanel.this, 0, "cmd.close");
				Iterator<ActionListener> iterator = closeListeners.iterator();
				while (iterator.hasNext()) {
					ActionListener listener = iterator.next();
					listener.actionPerformed(event);
				}
			}
		});
		int padding = 5;
		close.setBorder(new EmptyBorder(0, padding, 0, padding));
		return close;
	}

	private JPanel createToolBarHolder()
	{
		JPanel holder = new JPanel(new BorderLayout());
		holder.setOpaque(true);
		holder.setBackground(VCONimbusStyle.MAIN_TAB_PANEL_BACKGROUND);
		holder.setBorder(VCONimbusBorders.WORKFLOW_TRACE_PANEL_TOOLBAR_BORDER);
		return holder;
	}

	/**
	 * Builds icon-only buttons: the text is cleared, and the tooltip reuses the resource key of
	 * the action name.
	 */
	private JToolBar createToolBar()
	{
		JToolBar toolBar = new JToolBar();
		toolBar.setRollover(true);
		toolBar.setFloatable(false);
		toolBar.setOpaque(true);
		toolBar.setBorder(new EmptyBorder(0, 0, 0, 0));
		toolBar.setOrientation(SwingConstants.HORIZONTAL);
		toolBar.setBackground(VCONimbusStyle.MAIN_TAB_PANEL_BACKGROUND);

		JButton cancelButton = new JButton(cancelRun);
		cancelButton.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		cancelButton.setText(null);
		cancelButton.setToolTipText(_localizator.getResourceString("CANCEL_WORKFLOW"));
		cancelButton.setFocusable(false);
		toolBar.add(cancelButton);

		JButton answerButton = new JButton(answerUserInput);
		answerButton.setText(null);
		answerButton.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		answerButton.setToolTipText(_localizator.getResourceString("ANSWER_INPUT_ACTION"));
		answerButton.setFocusable(false);
		toolBar.add(answerButton);
		
		return toolBar;
	}

	private JPanel createGeneralPanel() {
		JPanel generalPanel = new JPanel(new BorderLayout());
		generalPanel.setUI(new VMOLightPanelUI());
		generalPanel.setOpaque(true);
		JPanel centerPanel = new JPanel();

		GridBagConstraints c = new GridBagConstraints();
		GridBagLayout layout = new GridBagLayout();
		centerPanel.setLayout(layout);
		centerPanel.setOpaque(false);
		c.fill = GridBagConstraints.HORIZONTAL;
		// pos gives each ControllerHelper call its own grid row, from 0 for the name down to 6 for
		// the end date.
		int pos = 0;
		c.insets = new Insets(4, 2, 4, 2);
		c.weighty = 0;
		tfName = ControllerHelper.createTextField(centerPanel, pos++, _localizator.getResourceString("NAME_FIELD"), layout, c, null);
		tfId = ControllerHelper.createTextField(centerPanel, pos++, _localizator.getResourceString("ID_FIELD"), layout, c, null);
		UIUtils.makeLabelLike(tfName);
		UIUtils.makeLabelLike(tfId);
		
		tfBusinessStatus = ControllerHelper.createTextField(centerPanel, pos++, _localizator.getResourceString("BUSINESS_STATUS_FIELD"), layout, c, null);
		UIUtils.makeLabelLike(tfBusinessStatus);
		
		bNaviagte = ControllerHelper.createActionButton(centerPanel, pos++, _localizator.getResourceString("WORKFLOW_FIELD"), layout, c, null);
		// The callback is always null while the constructor runs, so the button starts disabled;
		// updateFields re-evaluates it.
		bNaviagte.setEnabled(workflowNavigateCallback != null);
		bNaviagte.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				handleNavigateButton();
			}
		});
		tfState = ControllerHelper.createTextField(centerPanel, pos++, _localizator.getResourceString("STATE_FIELD"), layout, c, null);
		UIUtils.makeLabelLike(tfState);

		tfStartDate = ControllerHelper.createTextField(centerPanel, pos++, _localizator.getResourceString("START_DATE_FIELD"), layout, c, null);
		UIUtils.makeLabelLike(tfStartDate);
		tfEndDate = ControllerHelper.createTextField(centerPanel, pos++, _localizator.getResourceString("END_DATE_FIELD"), layout, c, null);
		UIUtils.makeLabelLike(tfEndDate);
		// The separator takes the next row with weighty 1, so extra vertical space in the grid
		// goes to this last row.
		JSeparator lower = new JSeparator();
		c.weightx = 1;
		c.gridx = 0;
		c.gridwidth = 4;
		c.fill = 0;
		c.weighty = 1;
		c.gridy = pos++;
		layout.setConstraints(lower, c);
		centerPanel.add(lower);

		generalPanel.add(centerPanel, BorderLayout.NORTH);

		return generalPanel;
	}

	private JComponent createVariablesTab()
	{
		JPanel attributePanel = new JPanel(new BorderLayout());
		attributePanel.setUI(new VMOLightPanelUI());

		// The view starts read-only; showDebuggerPane and refresh make it editable in debug mode.
		wokrflowAttributeList = new AttributesView(false);
		wokrflowAttributeList.setEditable(false);
		wokrflowAttributeList.setTypeEditable(false);
		wokrflowAttributeList.setContextMenuEnabled(false);
		wokrflowAttributeList.setDelegate(createDelegate());
		wokrflowAttributeList.setAllowAttributeLink(false);
		wokrflowAttributeList.setColumnSize(0, 0);
		wokrflowAttributeList.setColumnSize(5, 0);
		wokrflowAttributeList.setToolbarVisible(false);

		attributePanel.add(wokrflowAttributeList);

		JPanel southPanel = new JPanel(new BorderLayout());
		JLabel label = new VMASortableTableHeader();
		label.setText(_localizator.getResourceString("EXCEPTION"));
		label.setPreferredSize(new Dimension(16, 16));
		label.setOpaque(true);
		label.setBackground(UIUtils.dunesGrayBorder);
		label.setBorder(new EmptyBorder(2, 2, 2, 2));

		southPanel.setBorder(new EmptyBorder(2, 2, 2, 2));
		southPanel.add(label, BorderLayout.NORTH);

		exceptionField = new JTextArea();
		exceptionField.setForeground(Color.red);
		exceptionField.setEditable(false);
		exceptionField.setLineWrap(true);

		southPanel.add(exceptionField);

		attributePanel.add(southPanel, BorderLayout.SOUTH);

		return attributePanel;
	}

	@Override
	protected void paintComponent(Graphics g)
	{
		super.paintComponent(g);

		// Set initial size of the debug panel, the first time it's shown.
		if (debuggerPaneShown && !dividerLocationInitialized)
			initializeDividerLocationInDebug();
	}

	/**
	 * The delegate reads the workflowToken field on each call, so every reloadAll reflects the
	 * token tracked at that moment.
	 */
	protected AttributesViewDelegate createDelegate()
	{
		return new AttributesViewDelegate()
		{
			public boolean navigateConfigurationElement(AttributesView view,
					ConfigurationElement element, String attributeName)
			{
				return false;
			}

			public boolean isAttributeNameValid(IParameter original,
					String modifiedName)
			{
				return true;
			}

			public IVSOFactoryClient getFactory(AttributesView av)
			{
				if (workflowToken == null)
				return null;
				return (IVSOFactoryClient) workflowToken.getFactory();
			}

			public List<? extends Attribute> getAttributes(AttributesView av)
			{
				// With no token, an empty list is returned, which clears the variables view.
				if (workflowToken == null) { return new ArrayList<Attribute>(); }

				Collection<WorkflowTokenAttribute> workflowTokenAttributes = null;
				// A selected index reads that stack's attributes; otherwise the current stack is
				// used. Each entry is converted with toAttribute.
				if (attributeStackIndex != NO_STACK_SELECTED) {
					workflowTokenAttributes = workflowToken.getAttributeStacks().get(attributeStackIndex).getWorkflowAttributes();
				} else {
					workflowTokenAttributes = workflowToken.getCurrentAttributeStack();
				}

				ArrayList<Attribute> attributes = new ArrayList<Attribute>();

				for (WorkflowTokenAttribute wtAttribute : workflowTokenAttributes) {
					attributes.add(wtAttribute.toAttribute());
				}

				return attributes;
			}
		};
	}

	private JComponent createExecutionLogTab()
	{
		JPanel generalPanel = new JPanel(new BorderLayout());
		generalPanel.setUI(new VMOLightPanelUI());
		generalPanel.setOpaque(true);
		execLogView = new ExecutionLogView();
		execLogView.setVerticalScrollAlwaysVisible(true);
		generalPanel.add(execLogView, BorderLayout.CENTER);
		generalPanel.setBorder(new EmptyBorder(4, 0, 0, 0));
		return generalPanel;
	}

	private JSplitPane createSplitPane()
	{
		JSplitPane splitPane = new JSplitPane(orientation);
		splitPane.setBackground(VCONimbusStyle.PANEL_BACKGROUND);
		// A zero-size divider cannot be dragged while only the tabs are shown; showDebuggerPane
		// widens it to 6.
		splitPane.setDividerSize(0);
		return splitPane;
	}

	/**
	 * Sets the WorkflowToken to display.
	 * 
	 * @param token
	 *            The WorkflowToken to display.
	 */
	public void setWorkflowToken(WorkflowToken token)
	{
		// The field is assigned before refresh because refresh tests the field. A null token
		// clears every field and leaves debug mode.
		workflowToken = token;
		refresh(token);
		execLogView.setElement(token);
	}

	/**
	 * Returns the active WorkflowToken.
	 * 
	 * @return The active WorkflowToken.
	 */
	public WorkflowToken getWorkflowToken()
	{
		return workflowToken;
	}

	public SimpleDebugPane getDebuggerPane()
	{
		return debuggerPane;
	}

	public DebuggerToolbar getDebuggerToolbar()
	{
		return debuggerToolbar;
	}

	/**
	 * Updates the execution logs
	 * @param id
	 */
	public void updateExecutionLogs(String id)
	{
	   // Refreshes the log view only when the id matches the tracked token.
	   if (workflowToken == null || !workflowToken.getId().equals(id))
	      return;

		execLogView.refresh();
	}

	/**
	 * Reloads all fields from the given token.
	 * 
	 * @param token the token used to refresh. 
	 */
	private void refresh(WorkflowToken token)
	{
		// No token tracked: fields are cleared, the stack selection is reset, both actions are
		// disabled and debug mode is left.
		if (workflowToken == null)
		{
			tfName.setText("");
			tfId.setText("");
			tfState.setText("");
			tfBusinessStatus.setText("");
			tfStartDate.setText("");
			tfEndDate.setText("");

			execLogView.setElement(null);

			attributeStackIndex = NO_STACK_SELECTED;
			wokrflowAttributeList.reloadAll();

			answerUserInput.setEnabled(false);
			cancelRun.setEnabled(false);
			setInDebug(false);
		}
		else
		{
			// Caution: make sure to disable answer and cancel buttons as
			// soon as the view is hidden, the others displays may be very expensive
			// and should be evited as possible.
			if (! isShowing())
			{
				answerUserInput.setEnabled(false);
				cancelRun.setEnabled(false);

			   return;
			}

			updateFields(token);
			updateActions(token);
			
			if (inDebug)
			{
				// The current editable state is checked first, so setEditable is called only when
				// the suspended state has flipped.
				boolean suspendedOnDebug = WorkflowTokenHelper.isSuspendedInDebug(token);

				if   ( suspendedOnDebug && ! wokrflowAttributeList.isEditable()) wokrflowAttributeList.setEditable(true);
				else if (!suspendedOnDebug &&   wokrflowAttributeList.isEditable()) wokrflowAttributeList.setEditable(false);
			}

			wokrflowAttributeList.reloadAll();
			debuggerPane.update(token);
			debuggerToolbar.update(token);
		}
	}

	/**
	 * Answer is enabled while a workflow input is pending, and cancel is enabled until the token
	 * reaches a finished state. An exception leaves whatever was already set.
	 */
	private void updateActions(WorkflowToken token)
	{
		try
		{
			if (token.getWorkflowInput() != null)
			{	
				answerUserInput.setEnabled(true);
			}
			else
			{
				answerUserInput.setEnabled(false);
			}

			cancelRun.setEnabled(! token.isFinishedState());
		}
		catch (Exception e)
		{
		}
	}

	/**
	 * Null business status, dates and exception are shown as empty text.
	 */
	private void updateFields(WorkflowToken token)
	{
		tfName.setText(token.getDisplayTitle());
		tfId.setText(token.getId());

		if (token.getBusinessState() != null)
		{
			tfBusinessStatus.setText(token.getBusinessState());
		}
		else
		{
			tfBusinessStatus.setText("");
		}

		try
		{
			// A token without a current workflow shows the NO_WORKFLOW text on a disabled button
			// and an empty state.
			Workflow wf = token.getCurrentWorkflow();
			if (wf != null)
			{
				tfState.setText(token.getGlobalState());
				bNaviagte.setText(wf.getName());
				bNaviagte.setEnabled(workflowNavigateCallback != null);
			}
			else
			{
				bNaviagte.setText(_localizator.getResourceString("NO_WORKFLOW"));
				bNaviagte.setEnabled(false);
				tfState.setText("");
			}
		}
		catch (Exception e)
		{
			// If reading the workflow or state throws, the exception message is shown in the state
			// field.
			tfState.setText(e.getMessage());
		}

		if (token.getStartDate() != null)
		{
			tfStartDate.setText(TimeHelper.formatDate(token.getStartDate()));
		}
		else
		{
			tfStartDate.setText("");
		}

		if (token.getEndDate() != null)
		{
			tfEndDate.setText(TimeHelper.formatDate(token.getEndDate()));
		}
		else
		{
			tfEndDate.setText("");
		}

		if (token.getException() != null)
		{
			exceptionField.setText(token.getException());
		}
		else
		{
			exceptionField.setText("");
		}
	}
	
	public void showDebuggerPane()
	{
		if (! debuggerPaneShown)
		{
			// The debugger toolbar goes to the holder's center, between the optional action
			// toolbar and close label.
			toolbarHolder.add(debuggerToolbar);
			debugAndExecutionSplitPane.setTopComponent(debuggerPane);
			// This location may be computed before layout. paintComponent applies it again while
			// dividerLocationInitialized is false.
			debugAndExecutionSplitPane.setDividerLocation(getPreferedDividerLocationInDebug());
			debuggerPaneShown = true;
			// Removing before adding keeps exactly one registration of the divider listener, even
			// when it was already attached.
			debugAndExecutionSplitPane.removePropertyChangeListener(JSplitPane.DIVIDER_LOCATION_PROPERTY, debugSplitDividerLocationListener);
			debugAndExecutionSplitPane.addPropertyChangeListener(JSplitPane.DIVIDER_LOCATION_PROPERTY, debugSplitDividerLocationListener);
			// The same remove-then-add step keeps the debugger pane registered once as a listener
			// of the attributes view.
			wokrflowAttributeList.removeAttributesViewListener(debuggerPane);
			wokrflowAttributeList.addAttributesViewListener(debuggerPane);
			wokrflowAttributeList.setEditable(true);
			debuggerPane.refreshBreakpoints();
			debugAndExecutionSplitPane.setDividerSize(6);
		}
	}

	public void hideDebuggerPane()
	{
		if (debuggerPaneShown)
		{
			toolbarHolder.remove(debuggerToolbar);

			debugAndExecutionSplitPane.removePropertyChangeListener(JSplitPane.DIVIDER_LOCATION_PROPERTY, debugSplitDividerLocationListener);
			wokrflowAttributeList.setEditable(false);
			wokrflowAttributeList.removeAttributesViewListener(debuggerPane);
			debuggerPane.setBorder(null);
			generalTabbedPane.setBorder(null);
			debugAndExecutionSplitPane.remove(debuggerPane);
			debugAndExecutionSplitPane.setDividerLocation(0);
			debuggerPaneShown = false;
			// Reset so that the next showDebuggerPane reapplies the preferred location on the next
			// paint.
			dividerLocationInitialized = false;
			debugAndExecutionSplitPane.setDividerSize(0);
		}
	}

	private void initializeDividerLocationInDebug()
	{
		int location = getPreferedDividerLocationInDebug();
		// A non-positive location, as before layout, leaves dividerLocationInitialized false so a
		// later paint retries.
		if (location > 0)
		{
			debugAndExecutionSplitPane.setDividerLocation(getPreferedDividerLocationInDebug());
			dividerLocationInitialized = true;
		}
	}

	private void setPreferedDividerLocationInDebug(int location)
	{
		// Without a default application nothing is stored.
		if (Application.getDefaultApplication() == null)
			return;

		// Each orientation uses its own preference key.
		if (orientation == JSplitPane.VERTICAL_SPLIT)
		{
			Application.getDefaultApplication().setIntegerPreference("WORKFLOW_RUN_TRACE_PANEL_DEBUG_PANEL_VERTICAL_SPLIT_LOCATION", location, false);
		}
		else
		{
			Application.getDefaultApplication().setIntegerPreference("WORKFLOW_RUN_TRACE_PANEL_DEBUG_PANEL_HORIZONTAL_SPLIT_LOCATION", location, false);
		}
	}

	/**
	 * Example: with a split pane 600 high, the default is 180 and the upper bound is 510. A stored
	 * 300 is returned as is, while a stored 0 or 550 gives 180. Without an application, 180 is
	 * returned without reading preferences.
	 */
	private int getPreferedDividerLocationInDebug()
	{
		int orientationSide = 0;
		int preferredLocation = 0;
		boolean hasApplication = Application.getDefaultApplication() != null;

		if (orientation == JSplitPane.VERTICAL_SPLIT)
		{
			orientationSide = debugAndExecutionSplitPane.getHeight();
			if (hasApplication)
				preferredLocation = Application.getDefaultApplication().getIntegerPreference("WORKFLOW_RUN_TRACE_PANEL_DEBUG_PANEL_VERTICAL_SPLIT_LOCATION");
		}
		else
		{
			orientationSide = debugAndExecutionSplitPane.getWidth();
			if (hasApplication)
				preferredLocation = Application.getDefaultApplication().getIntegerPreference("WORKFLOW_RUN_TRACE_PANEL_DEBUG_PANEL_HORIZONTAL_SPLIT_LOCATION");
		}

		int defaultLocation = (int) (orientationSide * 0.3);

		if (!hasApplication)
			return defaultLocation;

		int location = preferredLocation;
		int bottomRightMostLocation = (int) (orientationSide * 0.85);
		if (location <= 0 || location >= bottomRightMostLocation)
		{
			location = defaultLocation;
		}

		return location;
	}

	/**
	 * Embeds the debugger into this panel when used in Execution log and Variables context 
	 * @param inDebug
	 */
	public void setInDebug(boolean inDebug) {
		// refresh with no token calls this with false, which also hides the debugger pane.
		this.inDebug  = inDebug;
		if(inDebug){
			showDebuggerPane();
		} else {
			hideDebuggerPane();
		}
	}
	public boolean getInDebug(){
		return this.inDebug;
	}
	
	public void setStateText(String text)
	{
		tfState.setText(text);
	}

	public void setWorkflowNavigateCallback(WorkflowNavigateCallback callback)
	{
		this.workflowNavigateCallback = callback;
	}

	/**
	 * The target id is the last id of the token's workflow execution stack. Nothing happens
	 * without a callback or a token.
	 */
	private void handleNavigateButton()
	{
		if (workflowNavigateCallback != null && workflowToken != null)
		{
			IdStack stack = new IdStack(workflowToken.getWfExecutionStack());
			String id = stack.getLastStackId();
			workflowNavigateCallback.navigateTo(id);
		}
	}

	/**
	 * The index must be valid for the token's attribute stacks during the reload. The finally
	 * block restores -1 even if the reload throws, so later reloads show the current stack again.
	 */
	public void changeAttributeStack(int newAttributeStackIndex) {
		this.attributeStackIndex = newAttributeStackIndex;
		try {
			wokrflowAttributeList.reloadAll();
		} finally {
			this.attributeStackIndex = NO_STACK_SELECTED;
		}
	}

	/**
	 * Implemented by the host to open the workflow with the given id when the navigate button is
	 * pressed.
	 */
	public interface WorkflowNavigateCallback
	{
		void navigateTo(String id);
	}

}
