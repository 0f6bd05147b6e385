/*
 * Shows one workflow execution (a WorkflowToken) read-only in a tabbed inspector: a schema tab
 * with the workflow diagram, an execution-stack bar and a trace/debugger panel, plus an events tab
 * listing its logs. setUp stores the pane and the token, then registers listeners with the pane's
 * updates publisher; updateFields pulls the current stack, attributes, markers and logs from the
 * token; validateActions enables menu actions from the token's state and the user's rights. The
 * actions re-run, debug, schedule, duplicate, cancel or delete the execution through the token's
 * factory and then move the viewer selection. initialize must run before setDataObject or setUp,
 * because they use the views it creates. Breakpoint edits are kept in step between the schema's
 * breakpoint tool and the trace panel's debugger pane.
 */
package ch.dunes.vso.app.controller;

import ch.dunes.gui.PasswordChangerDialog;
import ch.dunes.gui.UIUtils;
import ch.dunes.gui.application.Application;
import ch.dunes.gui.debugger.DebuggerAdaptor;
import ch.dunes.gui.graphics.VCONimbusStyle;
import ch.dunes.gui.jedit.BreakpointListener;
import ch.dunes.gui.viewer.MenuHelper;
import ch.dunes.gui.viewer.VSOObjectUpdatesListener;
import ch.dunes.gui.viewer.VetoableEditionException;
import ch.dunes.gui.viewer.ViewerControllerContext;
import ch.dunes.gui.viewer.ViewerPane;
import ch.dunes.gui.viewer.ViewerSelection;
import ch.dunes.gui.viewer.WorkflowTokenUpdatesListener;
import ch.dunes.gui.viewer.defaults.DefaultViewerController;
import ch.dunes.gui.workflow.editor.schemadesigner.WorkflowDesignerState;
import ch.dunes.gui.workflow.editor.schemadesigner.WorkflowEditorView;
import ch.dunes.gui.workflow.editor.schemadesigner.WorkflowExecutionSchemaMarker;
import ch.dunes.gui.workflow.editor.schemadesigner.WorkflowExecutionSimpleStackView;
import ch.dunes.gui.workflow.editor.schemadesigner.WorkflowExecutionTracePanel;
import ch.dunes.gui.workflow.tool.DoubleClickToolListener;
import ch.dunes.model.Attribute;
import ch.dunes.model.IModelObject;
import ch.dunes.model.URIGenerator;
import ch.dunes.model.ar.AccessRightsHelper;
import ch.dunes.model.client.VSOFactoryClient;
import ch.dunes.model.debugger.Breakpoint;
import ch.dunes.model.debugger.DebugLocation;
import ch.dunes.model.debugger.IDebuggerFactory;
import ch.dunes.model.dunes.LogEvent;
import ch.dunes.model.dunes.ScriptModule;
import ch.dunes.model.dunes.ScriptModuleParameter;
import ch.dunes.model.workflow.IWorkflowFactory;
import ch.dunes.model.workflow.IdStack;
import ch.dunes.model.workflow.Workflow;
import ch.dunes.model.workflow.WorkflowInput;
import ch.dunes.model.workflow.WorkflowItem;
import ch.dunes.model.workflow.WorkflowToken;
import ch.dunes.model.workflow.WorkflowTokenAttribute;
import ch.dunes.model.workflow.WorkflowTokenAttributeStack;
import ch.dunes.model.workflow.WorkflowTokenHelper;
import ch.dunes.util.DunesServerException;
import ch.dunes.util.Localizator;
import ch.dunes.util.UserToken;
import ch.dunes.vso.app.DialogHelper;
import ch.dunes.vso.app.VSOHelper;
import ch.dunes.vso.app.views.VSOViewerHelper;
import ch.dunes.vso.list.GenericListPanel;
import ch.dunes.vso.list.ListPanelEvent;
import ch.dunes.vso.list.ListPanelListener;
import ch.dunes.vso.log.UriLogListPanel;

import com.mxgraph.util.mxEventObject;
import com.mxgraph.util.mxEventSource.mxIEventListener;
import com.vmware.o11n.workflow.schemadesigner.figures.Figure;
import com.vmware.o11n.workflow.schemadesigner.figures.WorkflowItemFigure;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.UnsupportedEncodingException;
import java.rmi.RemoteException;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Besides being a viewer controller, it handles selections in the events list, double-clicks on
 * schema figures and debugger navigation. getWorkflowToken casts the data object, so any method
 * that uses it expects a WorkflowToken to be set.
 */
public class Controller_WorkflowToken extends DefaultViewerController implements ListPanelListener,
    DoubleClickToolListener, DebuggerAdaptor {

    /**
     * Command keys under which the constructor publishes four of the actions in the shared
     * ActionMap, so other components can run, debug, delete or schedule the current token by key.
     */
    public static final Object CMD_RUN_AGAIN = "cmd.workflow.token.run.again";
    public static final Object CMD_DEBUG_AGAIN = "cmd.workflow.token.debug.again";
    public static final Object CMD_DELETE = "cmd.workflow.token.delete";
    public static final Object CMD_SCHEDULE = "cmd.workflow.token.schedule";

    private static final Logger LOGGER = LoggerFactory.getLogger(Controller_WorkflowToken.class);

    /**
     * Static bundle used only for the three breakpoint labels, loaded through the designer state's
     * class loader; the other actions take their labels from the controller's own
     * getResourceString.
     */
    private static Localizator localizator = new Localizator(WorkflowDesignerState.class
            .getClassLoader(), "ch/dunes/gui/workflow/editor/Editor");

    /** The Constant DEFAULT_DIVIDER_LOCATION. */
    protected static final int DEFAULT_DIVIDER_LOCATION = 600;

    /** The viewer pane. */
    private ViewerPane viewerPane;

    /** The schema view. */
    private WorkflowEditorView schemaView;

    /** The inspector panel. */
    private JTabbedPane tabInspector;

    /** The schema marker. */
    private WorkflowExecutionSchemaMarker schemaMarker;

    /** The workflow execution stack view. */
    private WorkflowExecutionSimpleStackView workflowExecutionStackView;

    /** The workflow token updates listener. */
    private WorkflowTokenUpdatesListener tokenUpdatesListener;

    /**
     * Receives whole-token updates from the pane's publisher; created in createSchemaTab and
     * registered in setUp.
     */
    private VSOObjectUpdatesListener<WorkflowToken> objectUpdatesListener;

    /** The events panel list. */
    private UriLogListPanel logsView;

    /** The popup menu. */
    private JPopupMenu popupMenu;

    /** The tool bar. */
    private JToolBar toolBar;

    /** The menu items. */
    private JComponent[] menuItems;

    /** The vso attributes. */
    private final List<Attribute> tokenAttributes = new Vector<Attribute>();

    /** The main split. */
    private JSplitPane mainSplit;

    /** The old run info. */
    private WorkflowRunInfo oldRunInfo;

    /** The execution trace panel. */
    private WorkflowExecutionTracePanel executionTracePanel;

    /**
     * Ids of tokens seen suspended in debug; an id is kept until its token reaches a finished state.
     */
    private final Set<String> workflowTokensInDebug = new HashSet<String>();

    /**
     * Shared by the add, remove, enable and disable events of the schema, each of which refreshes
     * every breakpoint in the debugger pane.
     */
    private mxIEventListener breakpointsListener;

    /**
     * Refreshes only the breakpoint carried in the event's "breakpoint" property.
     */
    private mxIEventListener breakpointsChangeListener;

    /** The action_delete this. */
    Action action_deleteThis = new AbstractAction(getResourceString("DELETE_MENU"), UIUtils
        .getIconImage(this, "/ch/dunes/gui/graphics/buttons/delete.png")) {
        {
            // Plain Delete key with no modifier.
            putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0));
        }

        public void actionPerformed(ActionEvent e) {
            // Confirmation and the server call both happen in deleteThis.
            deleteThis();
        }
    };

    /** The action_cancel workflow. */
    Action action_cancelWorkflow = new AbstractAction(getResourceString("CANCEL_WORKFLOW"),
        UIUtils.getIconImage(this, "/ch/dunes/gui/graphics/icons/state_cancel.png")) {
        public void actionPerformed(ActionEvent e) {
            // cancelWorkflow checks control rights again before asking for confirmation.
            cancelWorkflow();
        }
    };

    /** The action_answer workflow input. */
    Action action_answerWorkflowInput = new AbstractAction(
        getResourceString("ANSWER_INPUT_ACTION"), UIUtils
            .getIconImage(this,
                "/ch/dunes/gui/graphics/buttons/workflowExecutionAnswer_16x16.png")) {
        public void actionPerformed(ActionEvent e) {
            // Only useful while the token is waiting and has a pending input; validateActions
            // enables it on exactly that.
            answerWorkflowInput();
        }
    };

    /** The action_change credential. */
    Action action_changeCredential = new AbstractAction(getResourceString("CHANGE_CREDENTIAL"),
        UIUtils
            .getIconImage(this,
                "/ch/dunes/gui/graphics/buttons/workflowExecutionChangeRunningCredential_16x16.png")) {
        public void actionPerformed(ActionEvent e) {
            // Opens a credential dialog prefilled with the token's running user name.
            changeCredential();
        }
    };

    /** Runs the workflow again with the token's inputs. */
    Action action_relaunchWorkflowWithPresentation = new AbstractAction(
        getResourceString("RUN_AGAIN_PRESENTATION"), UIUtils.getIconImage(this,
            "/ch/dunes/gui/graphics/buttons/startWorkflow.png")) {
        {
            // Menu shortcut modifier from the toolkit, combined with R.
            putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_R, Toolkit
                .getDefaultToolkit().getMenuShortcutKeyMask()));
        }

        public void actionPerformed(ActionEvent e) {
            // false is the change-user flag; the "As" variant below passes true for the same flow.
            runAgainWorkflowWithPresenation(false);
        }
    };

    /** Runs the workflow again with the token's inputs, as another user. */
    Action action_relaunchWorkflowWithPresentationAs = new AbstractAction(
        getResourceString("RUN_AGAIN_PRESENTATION_AS"), UIUtils.getIconImage(this,
            "/ch/dunes/gui/graphics/buttons/startWorkflow.png")) {
        public void actionPerformed(ActionEvent e) {
            // Same re-run as above with the change-user flag set.
            runAgainWorkflowWithPresenation(true);
        }
    };

    /** Debugs the workflow again with the token's inputs. */
    Action action_debugWorkflowWithPresentation = new AbstractAction(
        getResourceString("DEBUG_AGAIN"), UIUtils.getIconImage(this,
            "/ch/dunes/gui/graphics/buttons/debugWorkflow_16x16.png")) {
        {
            // F11 with no modifier.
            putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_F11, 0));
        }

        public void actionPerformed(ActionEvent e) {
            // Starts a new debug run with the inputs taken from this token.
            debugAgainWorkflowWithPresenation();
        }
    };

    /** Schedules the workflow with the token's inputs. */
    Action action_scheduleWorkflowWithPresentation = new AbstractAction(
        getResourceString("SCHEDULE_AGAIN_PRESENTATION"), UIUtils.getIconImage(this,
            "/ch/dunes/gui/graphics/buttons/scheduleExecution.png")) {
        {
            // Menu shortcut modifier combined with S.
            putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_S, Toolkit
                .getDefaultToolkit().getMenuShortcutKeyMask()));
        }

        public void actionPerformed(ActionEvent e) {
            // false is the change-user flag; the "As" variant below passes true.
            scheduleWorkflowWithPresentation(false);
        }
    };

    /** Schedules the workflow with the token's inputs, as another user. */
    Action action_scheduleWorkflowWithPresentationAs = new AbstractAction(
        getResourceString("SCHEDULE_AGAIN_PRESENTATION_AS"), UIUtils.getIconImage(this,
            "/ch/dunes/gui/graphics/buttons/scheduleExecution.png")) {
        public void actionPerformed(ActionEvent e) {
            // Same scheduling as above with the change-user flag set.
            scheduleWorkflowWithPresentation(true);
        }
    };

    /**
     * Passes the root workflow and the inputs gathered by getInputParametersFromToken to the
     * duplicate action.
     */
    Action action_saveAsNewWorkflow = new AbstractAction(getResourceString("SAVE_AS_NEW_WORKFLOW"),
        UIUtils.getIconImage(this, "/ch/dunes/gui/graphics/buttons/duplicate_16x16.png")) {
        public void actionPerformed(ActionEvent e) {
            saveWokflowTokenAsNewWorkflow();
        }
    };

    /** Breakpoint Operation **/

    /** Action to toggle the breakpoint for the selected item. */
    protected final Action toggleBreakPoint = new AbstractAction(
        localizator.getResourceString("TOGGLE_BREAKPOINT"), null) {

        private static final long serialVersionUID = 1L;

        public void actionPerformed(final ActionEvent e) {
            // Acts on the item selected in the schema; the context menu enables it only when a
            // workflow item is selected.
            schemaView.getBreakpointTool().toggleBreakpoint();
        }
    };

    /**
     * Appears in the context menu only when the breakpoint tool cannot enable a breakpoint; its
     * enabled state then follows canDisableBreakpoint.
     */
    protected final Action disableBreakpoint = new AbstractAction(
        localizator.getResourceString("DISABLE_BREAKPOINT"), null) {

        private static final long serialVersionUID = 1L;

        public void actionPerformed(final ActionEvent e) {
            schemaView.getBreakpointTool().disableBreakpoint();
        }
    };

    /**
     * Appears in the context menu in place of the disable action whenever canEnableBreakpoint is
     * true.
     */
    protected final Action enableBreakpoint = new AbstractAction(localizator
        .getResourceString("ENABLE_BREAKPOINT"), null) {

        private static final long serialVersionUID = 1L;

        public void actionPerformed(final ActionEvent e) {
            schemaView.getBreakpointTool().enableBreakpoint();
        }
    };

    /**
     * @param local
     * @param map
     */
    public Controller_WorkflowToken(Localizator local, ActionMap map) {
        // The actions are instance field initializers, so they already exist when this body runs
        // and can be put into the map.
        super(local, map);
        map.put(CMD_RUN_AGAIN, action_relaunchWorkflowWithPresentation);
        map.put(CMD_DEBUG_AGAIN, action_debugWorkflowWithPresentation);
        map.put(CMD_DELETE, action_deleteThis);
        map.put(CMD_SCHEDULE, action_scheduleWorkflowWithPresentation);
    }

    /**
     * Initialize.
     */
    public void initialize() {

        // Builds the whole UI; it must run before setDataObject, setUp or updateFields, which all
        // use views created here.
        tabInspector = UIUtils.getTabbedPane();
        tabInspector.setBackground(VCONimbusStyle.MAIN_TAB_PANEL_BACKGROUND);
        tabInspector.setOpaque(false);
        tabInspector.setBorder(null);

        tabInspector.add(getResourceString("SCHEMA_TAB"), createSchemaTab());
        // Tab titles are set by index, so the schema tab has to stay at 0 and the events tab at 1.
        tabInspector.setTabComponentAt(0, UIUtils
            .createInspectorTabTitle(getResourceString("SCHEMA_TAB")));
        tabInspector.add(getResourceString("EVENTS_TAB"), createLogsView());
        tabInspector.setTabComponentAt(1, UIUtils.createInspectorTabTitle(getResourceString("EVENTS_TAB")));

        // Only the top component is set and the divider has size 0, so this split simply hosts the
        // tab pane returned by getEditorComponent.
        mainSplit = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
        mainSplit.setBorder(new EmptyBorder(0, 0, 0, 0));
        mainSplit.setOpaque(false);
        mainSplit.setTopComponent(tabInspector);
        mainSplit.setDividerSize(0);
    }

    /**
     * Creates the logs view.
     * @return the j panel
     */
    private JPanel createLogsView() {
        // Created once per controller and reused; updateFields and updateExecuteFields reload its
        // contents.
        JPanel pnl = UIUtils.createInspectorTabPanel();
        logsView = new UriLogListPanel();
        logsView.setInfoPanelVisible(true);
        // Registers this controller so selecting an event runs listPanelDidSelect.
        logsView.addListPanelListener(this);
        pnl.add(logsView);
        return pnl;
    }

    /**
     * Creates the schema tab.
     * @return the j panel
     */
    private JPanel createSchemaTab() {
        JPanel generalPanel = UIUtils.createInspectorTabPanel();
        // Holds the diagram on top and the trace panel below; the stack bar sits outside it, in
        // the panel's NORTH.
        final JSplitPane split = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
        split.setOpaque(false);

        generalPanel.add(split, BorderLayout.CENTER);
        split.setDividerSize(6);

        // Set before the divider listener is added, so this default is not written to the
        // preferences.
        split.setDividerLocation(DEFAULT_DIVIDER_LOCATION);
        split.addComponentListener(new ComponentAdapter() {
            public void componentResized(ComponentEvent e) {
                // On every resize the stored position wins; a stored value of zero or less falls
                // back to 600. Example: stored 450 puts the divider at 450, stored 0 puts it at
                // 600.
                int dividerLocation = Application.getDefaultApplication().getIntegerPreference(
                    "WORKFLOW_TOKEN_SCHEMA_SPLIT_LOCATION");
                if (dividerLocation > 0)
                    split.setDividerLocation(dividerLocation);
                else
                    split.setDividerLocation(DEFAULT_DIVIDER_LOCATION);
            }
        });

        split.addPropertyChangeListener(JSplitPane.DIVIDER_LOCATION_PROPERTY,
            new PropertyChangeListener() {
                public void propertyChange(PropertyChangeEvent evt) {
                    // Every divider move, including the ones the resize handler makes, rewrites
                    // the preference, so the next resize restores the last position.
                    Application.getDefaultApplication().setIntegerPreference(
                        "WORKFLOW_TOKEN_SCHEMA_SPLIT_LOCATION",
                        ((Integer) evt.getNewValue()).intValue(), false);

                }
            });

        // Diagram of the executed workflow; double-clicks go to doubleClickOnFigure and its
        // showPopup event opens the breakpoint context menu.
        schemaView = new WorkflowEditorView(true, true, false);
        schemaView.setBorder(null);
        schemaView.setBackground(new Color(223, 223, 223));
        schemaView.setDoubleClickToolListener(this);
        schemaView.addListener("showPopup", getContextMenuHandler());
        split.setTopComponent(schemaView);

        // The marker paints on schemaView, so the view has to exist first.
        schemaMarker = new WorkflowExecutionSchemaMarker(schemaView);
        // Progress pushed by the publisher: processed item ids go to both the stack bar and the
        // schema marker, log changes to the trace panel. The stack view field is assigned further
        // down, but it is read only when the listener is invoked.
        tokenUpdatesListener = new WorkflowTokenUpdatesListener() {
            public void lastItemsProcessed(String id, List<String> itemsProcessed,
                    WorkflowToken updatedToken) {
                workflowExecutionStackView.update(id, itemsProcessed, updatedToken);
                schemaMarker.update(id, itemsProcessed);
            }

            public void executionLogsUpdated(String id) {
                executionTracePanel.updateExecutionLogs(id);
            }
        };

        // Created before addBreakpointListeners, which reaches its debugger pane.
        executionTracePanel = new WorkflowExecutionTracePanel(1, false);

        // Reacts only to updates for the token currently shown, refreshing the attribute list from
        // the last attribute stack. Returns true for a matching id and false otherwise; a matching
        // token with no stacks leaves the attributes as they were but still returns true.
        objectUpdatesListener = new VSOObjectUpdatesListener<WorkflowToken>() {

            public boolean update(WorkflowToken token) {
                if (getWorkflowToken() != null
                    && getWorkflowToken().getId().equals(token.getId())) {

                    if (token.getAttributeStacks().size() > 0) {
                        fillAttributes((token.getAttributeStacks().get(
                            token.getAttributeStacks().size() - 1)).getWorkflowAttributes());
                    }
                    return true;
                }
                return false;
            }
        };

        // Workflow links in the trace panel open that workflow by id through navigateToWorkflow.
        executionTracePanel
            .setWorkflowNavigateCallback(new WorkflowExecutionTracePanel.WorkflowNavigateCallback() {

                public void navigateTo(String wfId) {
                    navigateToWorkflow(wfId);
                }
            });
        // Needs both schemaView and executionTracePanel, so it must stay after both are created.
        addBreakpointListeners();
        split.setBottomComponent(executionTracePanel);

        workflowExecutionStackView = new WorkflowExecutionSimpleStackView();
        // Picking a level in the stack bar repoints the schema, attribute stack, events and marker
        // to that level through updateExecuteFields.
        workflowExecutionStackView
            .addStackItemChangeListener(new WorkflowExecutionSimpleStackView.StackItemChangeListener() {
                public void stackItemSelected(Workflow wf, WorkflowToken token, String wid,
                        String name, int index) {
                    updateExecuteFields(wf, token, wid, name, index);
                }

            });

        JScrollPane scroll = new JScrollPane(workflowExecutionStackView);
        // The mini size variant is a client property, and it takes effect only after the UI
        // delegates are reinstalled, hence the updateComponentTreeUI calls below.
        scroll.getHorizontalScrollBar().putClientProperty("JComponent.sizeVariant", "mini");
        scroll.getVerticalScrollBar().putClientProperty("JComponent.sizeVariant", "mini");
        SwingUtilities.updateComponentTreeUI(scroll.getHorizontalScrollBar());
        SwingUtilities.updateComponentTreeUI(scroll.getVerticalScrollBar());
        scroll.getViewport().setBackground(VCONimbusStyle.PANEL_BACKGROUND);
        // NORTH in a BorderLayout stretches the width, so only the preferred height of 45 pixels
        // matters.
        scroll.setPreferredSize(new Dimension(0, 45));
        generalPanel.add(scroll, BorderLayout.NORTH);

        return generalPanel;
    }

    /**
     * Update execute fields.
     * @param wf the wf
     * @param token the token
     * @param wid the wid
     * @param name the name
     * @param index the index
     */
    private void updateExecuteFields(Workflow wf, WorkflowToken token, String wid, String name,
            int index) {

        // Called when a level is picked in the stack bar; with a null token nothing is changed.
        if (token != null) {
            updateGeneralFields(wf, token);
            // index selects the attribute stack of the chosen level, the same position the stack
            // bar reports.
            executionTracePanel.changeAttributeStack(index);

            try {
                // Events are always loaded for the root workflow and the token URI, whatever level
                // is picked. A server or remote failure goes to the pane's error handler; a URI
                // encoding failure is logged at debug and clears the list.
                logsView.setLogFactory(((VSOFactoryClient) token.getFactory()).getLogFactory());
                logsView.loadForOwner(token.getRootWorkflow().getId(), URIGenerator
                    .toUri(token));
            } catch (DunesServerException e) {
                getViewerPane().errorHandler(e);
            } catch (UnsupportedEncodingException e) {
                LOGGER.debug(e.getMessage());
                this.logsView.setElements(null);
            } catch (RemoteException re) {
                getViewerPane().errorHandler(re);
            }

            // The marker gets the level index first, then the name of the picked level for this
            // token.
            schemaMarker.setStackItemIndex(index);
            schemaMarker.update(token.getId(), name);
        }
    }

    /**
     * Update general fields.
     * @param wf the wf
     * @param token the token
     */
    private void updateGeneralFields(Workflow wf, WorkflowToken token) {
        // Replaces the diagram only when the workflow id differs, so moving between levels of the
        // same workflow keeps the loaded diagram; a null wf keeps whatever is shown.
        if (wf != null) {
            Workflow currentWf = schemaView.getWorkflow();
            if (currentWf == null || !currentWf.getId().equals(wf.getId())) {
                schemaView.setWorkflow(wf);
            }
        }

    }

    /**
     * Gets the workflow token.
     * @return the workflow token
     */
    public WorkflowToken getWorkflowToken() {
        // Throws ClassCastException if the data object is set to anything other than a
        // WorkflowToken.
        return (WorkflowToken) getDataObject();
    }

    /**
     * Sets the data object.
     * @param dataObject the new data object
     */
    public void setDataObject(Object dataObject) {
        // Other object types skip the schema logic and go straight to the base class.
        if (dataObject instanceof WorkflowToken) {
            try {
                // The diagram is reloaded only when the token id or the root workflow XML differs
                // from the last token shown. If the XML could not be read, equals is false and the
                // diagram is reloaded every time. Example: refreshing the same token with
                // unchanged content keeps the diagram; a different id reloads it.
                WorkflowRunInfo newRunInfo = new WorkflowRunInfo((WorkflowToken) dataObject);
                if (oldRunInfo == null || !oldRunInfo.equals(newRunInfo))
                    schemaView.setWorkflow(((WorkflowToken) dataObject).getRootWorkflow());
                this.oldRunInfo = newRunInfo;
            } catch (RemoteException e) {
                // Checked server errors from getRootWorkflow are rethrown unchecked, because
                // setDataObject declares none.
                throw new RuntimeException(e);
            } catch (DunesServerException e) {
                throw new RuntimeException(e);
            }

        }
        // The base class gets the object after the diagram is handled, for any type.
        super.setDataObject(dataObject);
    }

    /**
     * Update fields.
     */
    public void updateFields() {
        // Full refresh of every view from the current token; refresh calls it too.
        WorkflowToken token = getWorkflowToken();

        executionTracePanel.setWorkflowToken(token);
        boolean showDebug = false;
        if (token != null) {
            // Debug view stays on once a token has been seen suspended in debug. Trace: suspended,
            // so the id is added and showDebug is true; later running, the id is still in the set,
            // so showDebug stays true; finished, showDebug is still true on that pass, the id is
            // removed, and the next pass shows false.
            if (WorkflowTokenHelper.isSuspendedInDebug(token)
                || workflowTokensInDebug.contains(token.getId())) {
                showDebug = true;
                workflowTokensInDebug.add(token.getId());
            }
            if (token.isFinishedState() && workflowTokensInDebug.contains(token.getId()))
                workflowTokensInDebug.remove(token.getId());

            // Marks this token as the one the pane's publisher monitors.
            getViewerPane().getUpdatesPublisher().setMonitoredWorkflowToken(token);

            try {

                Workflow currentWorkflow = token.getCurrentWorkflow();
                updateGeneralFields(currentWorkflow, token);

                // The last level of the execution stack selects the attribute stack shown.
                // Example: a workflow running a nested workflow that runs another gives 3
                // elements, so index 2, the innermost level, is used.
                IdStack stack = new IdStack(token.getWfExecutionStack());
                int lastStackItemIndex = stack.getElementCount() - 1;
                fillAttributes((token.getAttributeStacks().get(lastStackItemIndex))
                    .getWorkflowAttributes());

                schemaMarker.setWorkflowToken(token);
                workflowExecutionStackView.setWorkflowToken(token);
            } catch (Exception e) {
                // Any failure in this block, including an index past the attribute stacks, shows
                // its message as state text instead of propagating; the events below still load.
                executionTracePanel.setStateText(e.getMessage());
            }

            try {
                // Same event loading as in updateExecuteFields, except that a URI encoding failure
                // clears the list without logging.
                logsView.setLogFactory(((VSOFactoryClient) token.getFactory()).getLogFactory());
                logsView.loadForOwner(token.getRootWorkflow().getId(), URIGenerator
                    .toUri(token));
            } catch (DunesServerException e) {
                getViewerPane().errorHandler(e);
            } catch (UnsupportedEncodingException e) {
                logsView.setElements(null);
            } catch (RemoteException re) {
                getViewerPane().errorHandler(re);
            }
        }
        // Also runs for a null token, which turns the debug display off.
        executionTracePanel.setInDebug(showDebug);
    }

    public void refresh() {
        updateFields();
    }

    /**
     * Delete this.
     */
    private void deleteThis() {
        // Asks first, deletes on the server, then updates the UI; any failure goes to the pane's
        // error handler.
        WorkflowToken token = getWorkflowToken();

        Frame f = UIUtils.getParentFrame(tabInspector);
        // Any answer other than -1 is taken as confirmation.
        int ret = DialogHelper.confirmeDelete(f, getResourceString("WORKFLOW_TOKEN_EXECUTION"));
        if (ret != -1) {
            VSOFactoryClient factory = (VSOFactoryClient) token.getFactory();
            try {
                factory.deleteWorkflowToken(token);
                // The root workflow is invalidated after a successful delete, if it exists.
                Workflow parent = token.getRootWorkflow();
                if (parent != null)
                    parent.invalidate();
                // Runs only after the server delete and invalidation succeed; an exception skips
                // both this and the list notification.
                getViewerPane().deleteCurrentSelection();
                GenericListPanel.notifyObjectDeleted(token);
            } catch (Exception e) {
                getViewerPane().errorHandler(e);
            }
        }
    }

    /**
     * Allowed in administrator mode, otherwise only when the factory reports the current user as
     * the owner. A null token is refused, and a remote failure is logged and also refused.
     */
    protected boolean canControlToken() {
        WorkflowToken token = getWorkflowToken();
        if (token == null)
            return false;
        VSOFactoryClient factory = (VSOFactoryClient) token.getFactory();
        boolean allowed = false;
        if (VSOHelper.isAdministratorMode(factory))
            allowed = true;
        else {
            try {
                allowed = factory.isOwnedByUser(token, factory.getVSOUser());
            } catch (RemoteException e) {
                LOGGER.error(e.getMessage(), e);
            }
        }

        return allowed;
    }

    public void validateActions() {
        WorkflowToken token = getWorkflowToken();
        // Without control rights every run, debug, schedule, duplicate, delete and cancel action
        // is turned off; the answer and credential actions are set only in the block further down.
        if (!canControlToken()) {
            action_deleteThis.setEnabled(false);
            action_cancelWorkflow.setEnabled(false);
            action_relaunchWorkflowWithPresentation.setEnabled(false);
            action_relaunchWorkflowWithPresentationAs.setEnabled(false);
            action_debugWorkflowWithPresentation.setEnabled(false);
            action_scheduleWorkflowWithPresentation.setEnabled(false);
            action_scheduleWorkflowWithPresentationAs.setEnabled(false);
            action_saveAsNewWorkflow.setEnabled(false);
        } else {
            // Delete is only offered in the terminal states completed, failed and canceled; cancel
            // only while running or suspended.
            action_deleteThis
                .setEnabled(token.getGlobalState().equals("completed")
                    || token.getGlobalState().equals("failed")
                    || token.getGlobalState().equals("canceled"));
            action_cancelWorkflow.setEnabled(WorkflowTokenHelper.isRunning(token)
                || token.getGlobalState().equals("suspended"));
        }
        // This block runs after the control check and overrides it for duplicate and the execute
        // actions, so a user without control rights who may execute the root workflow still gets
        // run, debug and schedule. Delete and cancel stay off. A null token leaves the answer and
        // credential actions as they were.
        if (token != null) {
            try {
                Workflow workflow = token.getRootWorkflow();
                action_saveAsNewWorkflow.setEnabled(true);
                // Answering needs both the waiting state and a pending input object.
                action_answerWorkflowInput.setEnabled(token.getGlobalState().equals(
                    "waiting")
                    && token.getWorkflowInput() != null);
                // Changing credentials needs admin rights on the token and a running execution.
                action_changeCredential.setEnabled(AccessRightsHelper.canAdmin(token)
                    && WorkflowTokenHelper.isRunning(token));

                // Every re-run variant depends only on execute rights on the root workflow, not on
                // the token's state.
                boolean canExecute = AccessRightsHelper.canExecute(workflow);
                action_relaunchWorkflowWithPresentation.setEnabled(canExecute);
                action_relaunchWorkflowWithPresentationAs.setEnabled(canExecute);
                action_debugWorkflowWithPresentation.setEnabled(canExecute);
                action_scheduleWorkflowWithPresentation.setEnabled(canExecute);
                action_scheduleWorkflowWithPresentationAs.setEnabled(canExecute);
            } catch (Exception e) {
                getViewerPane().errorHandler(e);
            }
        }

    }

    private void navigateToWorkflow(String id) {
        // An id the factory cannot resolve to a workflow leaves the selection unchanged; lookup
        // errors go to the pane's error handler.
        WorkflowToken token = getWorkflowToken();
        VSOFactoryClient factory = (VSOFactoryClient) token.getFactory();
        try {
            Workflow workflow = factory.getWorkflowForId(id);
            if (workflow != null) {
                ViewerSelection selection = new ViewerSelection("workflow", workflow);
                getViewerPane().setSelection(selection);
            }
        } catch (Exception e) {
            getViewerPane().errorHandler(e);
        }
    }

    public ViewerPane getViewerPane() {
        return viewerPane;
    }

    /**
     * The data object is set before the null check, so a null pane still updates the diagram.
     */
    public void setUp(ViewerPane viewerPane, Object toInspect) {
        this.viewerPane = viewerPane;
        setDataObject(toInspect);
        if (this.viewerPane != null) {
            // Each listener is removed before it is added, so calling setUp again with the same
            // pane leaves one registration of each.
            this.viewerPane.getUpdatesPublisher().removeWorkflowTokenUpdatesListener(
                tokenUpdatesListener);
            this.viewerPane.getUpdatesPublisher().addWorkflowTokenUpdatesListener(
                tokenUpdatesListener);

            this.viewerPane.getUpdatesPublisher().removeVSOObjectUpdatesListener(
                WorkflowToken.class, objectUpdatesListener);
            this.viewerPane.getUpdatesPublisher().addVSOObjectUpdatesListener(WorkflowToken.class,
                objectUpdatesListener);
        }
    }

    /**
     * Collects the token's values for the root workflow's declared parameters, after loadContent.
     * Names match ignoring case and every stack is searched, so one parameter can yield several
     * attributes, in parameter, stack, attribute order. Example: parameters a and b with stacks
     * [{a, x}, {A, b}] give a from stack 0, A from stack 1, then b; x is dropped.
     */
    public static Collection<WorkflowTokenAttribute> getInputParametersFromToken(WorkflowToken token)
            throws RemoteException, DunesServerException {
        Collection<WorkflowTokenAttribute> workflowTokenAttributes = new LinkedList<WorkflowTokenAttribute>();
        Workflow workflow = token.getRootWorkflow();
        workflow.loadContent();
        ScriptModuleParameter smp;
        for (Iterator<ScriptModuleParameter> iter = workflow.getParameters().iterator(); iter
            .hasNext();) {
            smp = iter.next();
            // collect every token attribute, from all stacks, named like a root workflow parameter
            for (Iterator<WorkflowTokenAttributeStack> iter2 = token.getAttributeStacks()
                .iterator(); iter2.hasNext();) {
                WorkflowTokenAttributeStack wtas = iter2.next();
                for (Iterator<WorkflowTokenAttribute> iter3 = wtas.getWorkflowAttributes()
                    .iterator(); iter3.hasNext();) {
                    WorkflowTokenAttribute wtatmp = iter3.next();
                    if (wtatmp.getName().equalsIgnoreCase(smp.getName())) {
                        workflowTokenAttributes.add(wtatmp);
                    }
                }
            }
        }
        return workflowTokenAttributes;
    }

    private void saveWokflowTokenAsNewWorkflow() {
        try {
            // Any failure is logged, reported through the pane and printed.
            Workflow workflow = getWorkflowToken().getRootWorkflow();
            Collection<WorkflowTokenAttribute> tokenInputs = getInputParametersFromToken(getWorkflowToken());
            Action_DuplicateWorkflow.duplicateWorkflowWithDefaultInputs(getViewerPane(), workflow,tokenInputs);
        } catch (Exception e) {
            LOGGER.error(e.getMessage(), e);
            getViewerPane().errorHandler(e);
            e.printStackTrace();
        }
    }

    /**
     * Run again workflow with presenation.
     * @param changeUser change user flag
     */
    private void runAgainWorkflowWithPresenation(boolean changeUser) {
        // Loads the root workflow's content, collects the token's inputs as start parameters and
        // starts a new execution.
        WorkflowToken token = getWorkflowToken();
        try {

            VSOFactoryClient factory = (VSOFactoryClient) token.getFactory();
            Workflow workflow = token.getRootWorkflow();
            workflow.loadContent();
            Collection<WorkflowTokenAttribute> startParameters = getInputParametersFromToken(token);
            WorkflowToken newToken = Action_ExecuteWorkflow.executeWorkflow(getViewerPane(),
                workflow, factory, changeUser, null, startParameters, true);
            // The new execution becomes the selection, shown in the workflow viewer.
            ViewerSelection selection = new ViewerSelection(null, "workflow", newToken, null);
            viewerPane.setSelection(selection);

        } catch (Exception e) {
            getViewerPane().errorHandler(e);
        }
    }

    /**
     * Debug again workflow with presenation.
     */
    private void debugAgainWorkflowWithPresenation() {
        WorkflowToken token = getWorkflowToken();
        try {

            VSOFactoryClient factory = (VSOFactoryClient) token.getFactory();
            Workflow workflow = token.getRootWorkflow();
            workflow.loadContent();
            Collection<WorkflowTokenAttribute> startParameters = getInputParametersFromToken(token);
            // Like the re-run, but started through the debug action; the new token is then
            // selected.
            WorkflowToken newToken = Action_DebugWorkflow.debugWorkflow(getViewerPane(), workflow,
                factory, null, false, startParameters);
            ViewerSelection selection = new ViewerSelection(null, "workflow", newToken, null);
            viewerPane.setSelection(selection);

        } catch (Exception e) {
            getViewerPane().errorHandler(e);
        }
    }

    /**
     * Schedule workflow with presentation.
     * @param changeUser change user flag
     */
    private void scheduleWorkflowWithPresentation(boolean changeUser) {
        WorkflowToken token = getWorkflowToken();
        try {
            VSOFactoryClient factory = (VSOFactoryClient) token.getFactory();
            Workflow workflow = token.getRootWorkflow();
            workflow.loadContent();
            Collection<WorkflowTokenAttribute> startParameters = getInputParametersFromToken(token);
            // Only opens scheduling with the token's inputs; the selection is not changed.
            Action_ScheduleWorkflow.scheduleWorkflow(getViewerPane(), workflow, factory,
                changeUser, startParameters, true);

        } catch (Exception e) {
            getViewerPane().errorHandler(e);
        }
    }

    /**
     * Cancel workflow.
     */
    private void cancelWorkflow() {
        // The token's factory both checks rights and cancels.
        WorkflowToken token = getWorkflowToken();
        VSOFactoryClient factory = (VSOFactoryClient) token.getFactory();

        JFrame f = (JFrame) UIUtils.getParentFrame(tabInspector);
        // Rights are checked again here, so a call for a token the user cannot control shows the
        // not-allowed dialog instead of cancelling.
        boolean allowed = canControlToken();
        if (!allowed) {
            DialogHelper.notAllowed(f);
            return;
        }

        // Any answer other than -1 is taken as confirmation.
        int ret = DialogHelper.confirmeCancelWorkflow(f);
        if (ret != -1) {
            try {
                // Cancels with the factory's session token, then schedules a selection refresh so
                // the new state is shown.
                factory.cancelWorkflow(token, factory.getToken());
                getViewerPane().scheduleSelectionRefresh();
            } catch (Exception e) {
                getViewerPane().errorHandler(e);
            }
        }
    }

    /**
     * Change credential.
     */
    private void changeCredential() {
        UserToken userToken = null;
        Window win = UIUtils.getParentWindow(tabInspector);
        PasswordChangerDialog login = null;
        // The dialog is prefilled with the user the execution currently runs as; a null result
        // means nothing is sent.
        String username = getWorkflowToken().getRunningUserName();
        login = PasswordChangerDialog.showCrendentialInputDialog(win, username, null);
        if (login != null) {
            // The new credential pairs the entered user name with the new password from the
            // dialog.
            userToken = new UserToken(login.getUserName(), login.getNewPassword());
            try {
                ((IWorkflowFactory) getWorkflowToken().getFactory())
                    .changeWorkflowTokenCredential(getWorkflowToken().getId(), userToken);
            } catch (Exception e) {
                getViewerPane().errorHandler(e);
            }
        }
    }

    /**
     * Answer Workflow Input.
     */
    private void answerWorkflowInput() {
        // Does nothing when there is no token or no pending input; failures go to the pane's error
        // handler.
        WorkflowToken token = getWorkflowToken();
        if (token != null) {
            try {
                WorkflowInput wi = token.getWorkflowInput();
                if (wi != null) {
                    Action_AnswerWorkflowInput.anserwWorkflowInput(wi, UIUtils
                        .getParentFrame(getViewerPane()), getViewerPane().getLogger());
                }
            } catch (Exception e) {
                getViewerPane().errorHandler(e);
            }
        }

    }

    /**
     * Only the completed selection, handled in listPanelDidSelect, causes navigation.
     */
    public void listPanelSelectionChanged(ListPanelEvent e) {
    }

    public void listPanelDidSelect(ListPanelEvent e) {
        // No navigation while the focused frame is editing.
        if (Application.getDefaultApplication().getFocusFrame().isEditing())
            return;
        Object target = e.getElement();
        // A log event moves the selection to the workflow that originated it; any other non-null
        // element is selected itself.
        if (target instanceof LogEvent) {
            // a log event selects the workflow that originated it
            try {
                IModelObject mo = (IModelObject) getDataObject();
                String id = ((LogEvent) target).getOriginatorId();

                // Unknown originator ids return null, and then nothing is selected.
                Object pol = ((VSOFactoryClient) mo.getFactory()).getWorkflowForId(id);

                if (pol != null)
                    VSOViewerHelper.setSelectedObject(this.getViewerPane(), pol);
            } catch (Exception e1) {
                getViewerPane().errorHandler(e1);
            }
        } else if (target != null) {
            VSOViewerHelper.setSelectedObject(this.getViewerPane(), target);
        }

    }

    /**
     * Gets the editor component.
     * @return the editor component
     */
    public JComponent getEditorComponent() {
        // Null until initialize has run.
        return mainSplit;
    }

    /**
     * Checks if is edition allowed.
     * @return true, if is edition allowed
     */
    public boolean isEditionAllowed() {
        // Executions are shown read-only, so setEditable, doSave and updateObject do nothing and
        // no resource is ever locked.
        return false;
    }

    public ViewerControllerContext getSelectionContext() {
        ViewerControllerContext context = new ViewerControllerContext();
        // Saves only the name of the first selected schema item under "item"; an empty selection
        // yields an empty context.
        List<WorkflowItem> selection = schemaView.getItemEditorTool().getSelectedItems();
        if (selection.size() > 0) {
            String itemname = selection.get(0).getName();
            context.putValue("item", itemname);
        }
        return context;
    }

    public void setSelectedContext(ViewerControllerContext context) {
        // Restores the item saved by getSelectionContext, if one was saved.
        String itemName = context.getStringValue("item");
        if (itemName != null)
            schemaView.getItemEditorTool().setSelectedItem(itemName, "");
    }

    public String updateObject(Object data) {
        return null;
    }

    /**
     * Sets the editable.
     * @param flag the new editable
     */
    public void setEditable(boolean flag) {
    }

    /**
     * Do save.
     */
    public void doSave() {
    }

    /**
     * Gets the tool bar.
     * @return the tool bar
     */
    public JToolBar getToolBar() {
        // Built once; it holds only the answer-input button.
        if (toolBar == null) {
            toolBar = UIUtils.createToolBar();
            toolBar.add(createToolBarButton(action_answerWorkflowInput));
        }
        return toolBar;
    }

    /**
     * Gets the popup menu.
     * @return the popup menu
     */
    public JPopupMenu getPopupMenu() {
        // Built once and cached; validateActions changes the enabled state on the shared Action
        // objects.
        if (popupMenu == null) {
            popupMenu = UIUtils.getContextualMenu();
            popupMenu.add(UIUtils.getMenuItem(action_relaunchWorkflowWithPresentation, null));
            popupMenu.add(UIUtils.getMenuItem(action_relaunchWorkflowWithPresentationAs, null));
            popupMenu.add(UIUtils.getMenuSeparator());
            popupMenu.add(UIUtils.getMenuItem(action_debugWorkflowWithPresentation, null));
            popupMenu.add(UIUtils.getMenuSeparator());
            popupMenu.add(UIUtils.getMenuItem(action_scheduleWorkflowWithPresentation, null));
            popupMenu.add(UIUtils.getMenuItem(action_scheduleWorkflowWithPresentationAs, null));
            popupMenu.add(UIUtils.getMenuSeparator());
            popupMenu.add(UIUtils.getMenuItem(action_saveAsNewWorkflow, null));
            popupMenu.add(UIUtils.getMenuSeparator());
            popupMenu.add(UIUtils.getMenuItem(action_deleteThis, null));
            popupMenu.add(UIUtils.getMenuSeparator());
            popupMenu.add(UIUtils.getMenuItem(action_cancelWorkflow, null));
            popupMenu.add(UIUtils.getMenuSeparator());
            popupMenu.add(UIUtils.getMenuItem(action_changeCredential, null));
            popupMenu.add(UIUtils.getMenuItem(action_answerWorkflowInput, null));
        }
        return popupMenu;
    }

    /**
     * Gets the selection menu items.
     * @return the selection menu items
     */
    public JComponent[] getSelectionMenuItems() {
        // Built once from a shorter list than the popup: delete, cancel, credential change and
        // input answer, with "sep" entries between the groups.
        if (menuItems == null) {
            menuItems = MenuHelper.createMenuItems(new Object[] {
                action_deleteThis,
                "sep",
                action_cancelWorkflow,
                "sep",
                action_changeCredential,
                action_answerWorkflowInput });
        }
        return menuItems;
    }

    /**
     * Fill attributes.
     * @param collection the collection
     */
    private void fillAttributes(Collection<WorkflowTokenAttribute> collection) {
        // Clearing and refilling happen under the list's lock, so code that holds the same lock
        // sees either the old list or the new one, never a partial one.
        synchronized (tokenAttributes) {
            tokenAttributes.clear();
            for (WorkflowTokenAttribute wtAttribute : collection) {
                // Each token attribute is converted with toAttribute; the previous contents are
                // already gone.
                tokenAttributes.add(wtAttribute.toAttribute());
            }
        }
    }

    public void doubleClickOnFigure(Figure figure) {
        // Only workflow item figures that have an item open anything; other figures are ignored.
        if (figure instanceof WorkflowItemFigure) {
            WorkflowItem wi = ((WorkflowItemFigure) figure).getWorkflowItem();
            if (wi != null) {
                String figureName = ((WorkflowItemFigure) figure).getWorkflowItem().getName();
                Workflow workflow = wi.getWorkflow();
                // Opens the item's own workflow on the schema tab with that item selected, through
                // the context keys "item" and "tab".
                ViewerControllerContext context = new ViewerControllerContext("item", figureName);
                context.putValue("tab", "schema");

                ViewerSelection sel = new ViewerSelection(null, "workflow", workflow, context);
                getViewerPane().setSelection(sel);
            }
        }
    }

    public void errorHandler(Exception e) {
        // Debugger errors go to the same pane error handler as the rest of the controller.
        getViewerPane().errorHandler(e);
    }

    public IDebuggerFactory getDebuggerFactory() {
        // The token's factory serves as debugger factory; with no token there is none.
        if (getWorkflowToken() != null)
            return (IDebuggerFactory) getWorkflowToken().getFactory();
        return null;
    }

    public void navigateBreakpoint(Breakpoint breakpoint, Object object) {
        // Opens the breakpoint's item on the schema tab, and also the script tab at its line when
        // a line is set.
        Properties info = new Properties();
        info.put("item", breakpoint.getElementName());
        info.put("tab", "schema");
        if (breakpoint.getLineNumber() > -1) {
            info.put("item-tab-name", "script");
            info.put("line", breakpoint.getLineNumber() + "");
        }

        String viewer = null;
        // Workflows and tokens open in the workflow viewer and script modules in the action
        // viewer; any other type leaves the viewer null.
        if (object instanceof Workflow)
            viewer = "workflow";
        else if (object instanceof WorkflowToken)
            viewer = "workflow";
        else if (object instanceof ScriptModule)
            viewer = "action";

        ViewerSelection sel = new ViewerSelection(null, viewer, object,
            new ViewerControllerContext(info));
        getViewerPane().setSelection(sel);
    }

    public void navigateLocation(DebugLocation location, Object object) {
        Properties info = new Properties();
        // Same navigation as for breakpoints, but a null location does nothing.
        if (location != null) {
            info.put("item", location.getElementName());
            info.put("tab", "schema");
            if (location.getLineNumber() > -1) {
                info.put("item-tab-name", "script");
                info.put("line", location.getLineNumber() + "");
            }

            String viewer = null;
            if (object instanceof Workflow)
                viewer = "workflow";
            else if (object instanceof WorkflowToken)
                viewer = "workflow";
            else if (object instanceof ScriptModule)
                viewer = "action";

            ViewerSelection sel = new ViewerSelection(null, viewer, object,
                new ViewerControllerContext(info));
            getViewerPane().setSelection(sel);
        }
    }

    /**
     * No locking is needed because nothing is ever edited here.
     */
    public void tryLockResource() throws VetoableEditionException {
    }

    public void unlockResource() {
    }

    public boolean isResourceLocked() {
        return false;
    }

    private mxIEventListener getContextMenuHandler() {
        return new mxIEventListener() {
            public void invoke(Object sender, mxEventObject evt) {

                // A new menu is built on every popup, so the enabled states match the current
                // schema selection.
                JPopupMenu menu = UIUtils.getContextualMenu();
                // Toggling only makes sense on a selected workflow item.
                toggleBreakPoint.setEnabled(schemaView.getBreakpointTool().isWorkflowItemSelected());
                menu.add(toggleBreakPoint);
                // Exactly one of enable or disable is offered: enable whenever it is possible,
                // otherwise disable, greyed out when there is nothing to disable.
                if (schemaView.getBreakpointTool().canEnableBreakpoint()) {
                    enableBreakpoint.setEnabled(true);
                    menu.add(enableBreakpoint);
                } else {
                    disableBreakpoint.setEnabled(schemaView.getBreakpointTool()
                        .canDisableBreakpoint());
                    menu.add(disableBreakpoint);
                }
                // The event's coordinates are moved by the current scroll offsets to place the
                // menu in the view. Example: x = 500 with a horizontal scroll of 120 shows the
                // menu at 380.
                int x = schemaView.getView().getHorizontalScrollBar().getValue();
                int y = schemaView.getView().getVerticalScrollBar().getValue();
                menu.show(schemaView.getView(), ((Integer) evt.getProperty("x")).intValue() - x,
                    ((Integer) evt.getProperty("y")).intValue() - y);
            }
        };
    }

    private void addBreakpointListeners() {
        breakpointsListener = new mxIEventListener() {
            public void invoke(final Object sender, final mxEventObject evt) {
                refreshDebuggerBreakpoints();
            }
        };
        breakpointsChangeListener = new mxIEventListener() {
            public void invoke(final Object sender, final mxEventObject evt) {
                refreshDebuggerBreakpoint((Breakpoint) evt.getProperty("breakpoint"));
            }
        };

        // Add, remove, enable and disable in the schema refresh the whole breakpoint list; a
        // change refreshes just that breakpoint.
        schemaView.addListener("breakpointAdded", breakpointsListener);
        schemaView.addListener("breakpointRemoved", breakpointsListener);
        schemaView.addListener("breakpointEnabled", breakpointsListener);
        schemaView.addListener("breakpointDisabled", breakpointsListener);
        schemaView.addListener("breakpointChanged", breakpointsChangeListener);

        // The other direction: remove, enable and disable in the debugger pane are applied to the
        // schema's breakpoint tool by id.
        executionTracePanel.getDebuggerPane().addBreakpointListener(new BreakpointListener() {

            // Requests to set a breakpoint at a line are ignored here.
            public void setBreakpointAtLine(int linenumber, boolean state) {
            }

            public void removeBreakpoint(String breakpointId) {
                schemaView.getBreakpointTool().removeBreakpoint(breakpointId);
            }

            public void enableBreakpoint(String breakpointId) {
                schemaView.getBreakpointTool().enableBreakpoint(breakpointId);
            }

            public void disableBreakpoint(String breakpointId) {
                schemaView.getBreakpointTool().disableBreakpoint(breakpointId);
            }

        });

    }

    private void refreshDebuggerBreakpoints() {
        // Rebuilds the debugger pane's whole breakpoint list.
        executionTracePanel.getDebuggerPane().refreshBreakpoints();
    }

    private void refreshDebuggerBreakpoint(Breakpoint breakpoint) {
        // Updates the single breakpoint taken from the change event.
        executionTracePanel.getDebuggerPane().refreshBreakpoint(breakpoint);
    }

    /**
     * The Class WorkflowRunInfo.
     */
    private class WorkflowRunInfo {

        /** The token id. */
        private final String tokenId;

        /** The xml content. */
        private final String xmlContent;

        /**
         * Instantiates a new workflow run info.
         * @param token the token
         */
        public WorkflowRunInfo(WorkflowToken token) {
            // The id is read directly; any failure while reading the root workflow's XML leaves
            // the content null.
            this.tokenId = token.getId();
            String tempXmlContent;
            try {
                tempXmlContent = token.getRootWorkflow().getWorkflowContent().getXmlContent();
            } catch (Exception e) {
                tempXmlContent = null;
            }
            this.xmlContent = tempXmlContent;
        }

        /**
         * Equal only when both token ids and both XML texts are present and match; a null XML on
         * this side always counts as different, so the diagram is reloaded.
         */
        @Override
        public boolean equals(Object obj) {
            // setDataObject only ever compares two WorkflowRunInfo objects.
            WorkflowRunInfo ri = (WorkflowRunInfo) obj;
            return tokenId != null && xmlContent != null && tokenId.equals(ri.tokenId)
                && xmlContent.equals(ri.xmlContent);
        }

    }
}
