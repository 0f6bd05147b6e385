/*
 * Builds the editable workflow schema designer: a palette on the left, the schema view with its
 * toolbar and message bar in the center, an execution trace panel on the right while a run is
 * shown, and an item inspector below that can be docked or undocked. Events from the view and the
 * palette drive the open button, the inspector, the message bar and parameter reference refreshes.
 * During runs, tokens arrive through update, which switches the view between root and nested
 * workflows and moves the live execution marker. Breakpoint events are relayed both ways between
 * the view's breakpoint tool and the debugger pane. Child dialogs are disposed once the component
 * has no parent.
 */
package ch.dunes.gui.workflow.editor.schemadesigner;

import ch.dunes.gui.FramePanel;
import ch.dunes.gui.UIUtils;
import ch.dunes.gui.application.Application;
import ch.dunes.gui.graphics.VCONimbusBorders;
import ch.dunes.gui.graphics.VCONimbusStyle;
import ch.dunes.gui.jedit.BreakpointListener;
import ch.dunes.gui.plaf.nimbus.VCOSplitPaneUI;
import ch.dunes.gui.workflow.WorkflowViewDialog;
import ch.dunes.gui.workflow.editor.EditorItem;
import ch.dunes.gui.workflow.editor.palette.IPaletteGroupController;
import ch.dunes.gui.workflow.editor.schemadesigner.handlers.OpenAction;
import ch.dunes.gui.workflow.editor.schemadesigner.palette.PaletteItemSelectionListener;
import ch.dunes.gui.workflow.editor.schemadesigner.palette.WorkflowItemsPalette;
import ch.dunes.model.debugger.Breakpoint;
import ch.dunes.model.workflow.Workflow;
import ch.dunes.model.workflow.WorkflowToken;
import ch.dunes.util.DunesServerException;

import com.mxgraph.model.mxCell;
import com.mxgraph.util.mxEventObject;
import com.mxgraph.util.mxEventSource;
import com.vmware.o11n.workflow.schemadesigner.figures.Figure;
import com.vmware.o11n.workflow.schemadesigner.palette.PaletteElement;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Action;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;

import org.pushingpixels.trident.Timeline;
import org.pushingpixels.trident.callback.TimelineCallback;

/**
 * Registers itself with the palette as its WorkflowDialogListener, so dialogs the palette creates
 * are collected in childDialogs.
 */
public class EditableWorkflowDesignerState extends WorkflowDesignerState implements WorkflowDialogListener {
    private static final long serialVersionUID = 1L;
    /**
     * Sits on the left of the outer horizontal split, inside a scroll pane; its selections and
     * double clicks drive the open button.
     */
    private final WorkflowItemsPalette palette = new WorkflowItemsPalette();
    /**
     * Holds the inspector scroll pane and is either docked into the bottom of verticalSplit or
     * shown as its own frame; see initializeInspectorFrame.
     */
    private final FramePanel inspectorFrame = new FramePanel();
    /**
     * Filled by dialogCreated and registerChildDialog; each entry is disposed and the list
     * replaced with a new one when this component no longer has a parent.
     */
    private List<JFrame> childDialogs = new ArrayList<>();
    /**
     * Frame the item editor lives in while undocked, set and cleared by the docking callback; null
     * while the editor is docked.
     */
    protected JFrame itemEditorPopup;
    private JToolBar toolBar;
    private JSplitPane rightHorizontalSplit;
    /**
     * Saves the trace panel divider position as a preference; attached only while the trace panel
     * is shown and the application exists.
     */
    private PropertyChangeListener rightHorizontalSplitDividerLocationListener;
    /**
     * Created in initialize, which the constructor calls last, so setWorkflowToken and update rely
     * on the constructor having finished.
     */
    private WorkflowExecutionSchemaMarker liveSchemaMarker;
    /**
     * Created and attached in addBreakpointListeners, which runs when the execution trace dialog
     * is initialized.
     */
    private mxEventSource.mxIEventListener breakpointsListener;
    private mxEventSource.mxIEventListener breakpointsChangeListener;

    public EditableWorkflowDesignerState() {
        super(new WorkflowEditorView(false, true, true));
        this.palette.setWorkflowDialogListener(this);
        // Each palette selection first clears the figure selection in the view, so the open button
        // reflects only the palette item.
        this.palette.addSelectionListener(new PaletteItemSelectionListener() {
            public void itemSelected(Object item) {
                EditableWorkflowDesignerState.this.view.getFigureActionTool().deselectAll();
                if(item instanceof Workflow) {
                    EditableWorkflowDesignerState.this.setUpOpenButton((Workflow)item);
                } else if(item instanceof PaletteElement) {
                    // A palette element is handled as a single selected figure, so the open button
                    // resolves the workflow behind its prototype through the same path as the view
                    // selection.
                    EditableWorkflowDesignerState.this.setUpOpenButton(1, ((PaletteElement)item).getFigurePrototype());
                } else {
                    EditableWorkflowDesignerState.this.setUpOpenButton((Workflow)null);
                }

            }

            public void itemDoubleClicked(Object item) {
                // Only workflows react to a double click; the open action is armed with the
                // workflow and fired synchronously through doClick.
                if(item instanceof Workflow) {
                    EditableWorkflowDesignerState.this.setUpOpenButton((Workflow)item);
                    // The finally block puts the default cursor back even if opening throws.
                    EditableWorkflowDesignerState.this.palette.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

                    try {
                        EditableWorkflowDesignerState.this.openButton.doClick();
                    } finally {
                        EditableWorkflowDesignerState.this.palette.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
                    }
                }

            }
        });
        // Leaves 10 pixels below the split content.
        this.verticalSplit.setBorder(new EmptyBorder(0, 0, 10, 0));
        this.view.addListener("showPopup", this.view.getContextMenuHandler(this, true));
        // The event carries selectedCount and selectedFigure; any count other than 1 disables the
        // open button.
        this.view.addListener("selectionChange", new mxEventSource.mxIEventListener() {
            public void invoke(Object sender, mxEventObject evt) {
                EditableWorkflowDesignerState.this.setUpOpenButton(((Integer)evt.getProperty("selectedCount")).intValue(), (Figure)evt.getProperty("selectedFigure"));
            }
        });
        this.view.addListener("editCell", new mxEventSource.mxIEventListener() {
            public void invoke(Object sender, mxEventObject evt) {
                EditableWorkflowDesignerState.this.showInspectorDialog();
            }
        });
        this.view.addListener("labelChanged", new mxEventSource.mxIEventListener() {
            public void invoke(Object sender, mxEventObject evt) {
                // Keeps the editor field and the view context's parameter references in step with
                // the changed label.
                EditableWorkflowDesignerState.this.editor.updateField();
                EditableWorkflowDesignerState.this.view.getViewContext().refreshParameterReferences();
            }
        });
        this.view.addListener("switchItemDataModified", new mxEventSource.mxIEventListener() {
            public void invoke(Object sender, mxEventObject evt) {
                if(EditableWorkflowDesignerState.this.editor != null) {
                    EditableWorkflowDesignerState.this.editor.updateField();
                }

            }
        });
        this.view.addListener("openSubWorkflowCell", new mxEventSource.mxIEventListener() {
            public void invoke(Object sender, mxEventObject evt) {
                // The cell's value is the figure to open; it is passed as a single selection, then
                // the open action is fired with a wait cursor set on the view.
                EditableWorkflowDesignerState.this.setUpOpenButton(1, (Figure)((mxCell)evt.getProperty("cell")).getValue());
                EditableWorkflowDesignerState.this.view.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                EditableWorkflowDesignerState.this.openButton.doClick();
            }
        });
        this.view.addListener("synchronizedPresentationParameters", new mxEventSource.mxIEventListener() {
            public void invoke(Object o, mxEventObject mxEventObject) {
                // The message bar is closed once the selected figure no longer offers promoting
                // its inputs; with no selected figure it is left as is.
                Figure figure = EditableWorkflowDesignerState.this.view.getItemEditorTool().getFigureActionHandler().getSelectedFigure();
                if(figure != null) {
                    new PromoteInputsHandler(null);
                    if(!PromoteInputsHandler.isPromoteInputsAvailable(figure)) {
                        EditableWorkflowDesignerState.this.closeMessageBar();
                    }
                }

            }
        });
        this.view.addListener("nodeDeleted", new mxEventSource.mxIEventListener() {
            public void invoke(Object source, mxEventObject evt) {
                // Adding or deleting a node can change which parameters are referenced, so the
                // view context recomputes them.
                EditableWorkflowDesignerState.this.view.getViewContext().refreshParameterReferences();
            }
        });
        this.view.addListener("nodeAdded", new mxEventSource.mxIEventListener() {
            public void invoke(Object source, mxEventObject evt) {
                EditableWorkflowDesignerState.this.view.getViewContext().refreshParameterReferences();
            }
        });
        this.view.addListener("switchItemDataModified", new mxEventSource.mxIEventListener() {
            public void invoke(Object sender, mxEventObject evt) {
                if(EditableWorkflowDesignerState.this.editor != null) {
                    EditableWorkflowDesignerState.this.editor.updateField();
                }

            }
        });
        // Runs on every hierarchy change of this component, not only on removal.
        this.addHierarchyListener(new HierarchyListener() {
            public void hierarchyChanged(HierarchyEvent e) {
                if(EditableWorkflowDesignerState.this.getParent() == null) {
                    // With no parent left, every registered child dialog is disposed and a new
                    // list replaces the old one.
                    for(JFrame childDialog : EditableWorkflowDesignerState.this.childDialogs) {
                        childDialog.dispose();
                    }

                    EditableWorkflowDesignerState.this.childDialogs = new ArrayList<>();
                }

                if(EditableWorkflowDesignerState.this.itemEditorPopup != null) {
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            // A WINDOW_CLOSING event makes the undocked item editor go
                            // through its normal close handling rather than being disposed
                            // outright. Posting it later lets the hierarchy change finish first.
                            EditableWorkflowDesignerState.this.itemEditorPopup.dispatchEvent(new WindowEvent(EditableWorkflowDesignerState.this.itemEditorPopup, WindowEvent.WINDOW_CLOSING));
                        }
                    });
                }

            }
        });
        // Builds the layout after all listeners are in place; it also creates liveSchemaMarker and
        // the toolbar.
        this.initialize();
    }

    /**
     * Clearing messageBarTarget means a later user close no longer marks any figure.
     */
    protected void closeMessageBar() {
        this.messageBarPanel.setVisible(false);
        this.messageBar.clearActionArea();
        this.messageBarTarget = null;
    }

    /**
     * Records the source as the target so a user close can mark a figure, rebuilds the action
     * buttons, then animates the bar open.
     */
    public void showMessageBar(Object source, String msg, List<? extends Action> actions) {
        this.messageBarTarget = source;
        this.messageBar.clearActionArea();
        this.messageBar.setMessage(msg);
        for(Action action : actions) {
            this.messageBar.addActionButton(action);
        }

        // Measured after the message and buttons are set, so the final size includes them; for a
        // natural size of 600x40 the bar starts at 600x0 and grows to 600x40 over 150 ms.
        final Dimension preferredSize = this.messageBar.getPreferredSize();
        Dimension from = new Dimension(preferredSize.width, 0);
        this.messageBar.setPreferredSize(from);
        this.messageBarPanel.setVisible(true);
        Timeline timeline = new Timeline(this.messageBar);
        timeline.setDuration(150L);
        timeline.addPropertyToInterpolate("preferredSize", from, preferredSize);
        timeline.addCallback(new TimelineCallback() {
            // On completion the exact natural size is restored and the parent laid out once more.
            public void onTimelineStateChanged(Timeline.TimelineState oldState, Timeline.TimelineState newState, float durationFraction, float timelinePosition) {
                if(newState == Timeline.TimelineState.DONE) {
                    EditableWorkflowDesignerState.this.messageBar.setPreferredSize(preferredSize);
                    EditableWorkflowDesignerState.this.messageBar.invalidate();
                    EditableWorkflowDesignerState.this.messageBar.getParent().validate();
                }

            }

            // Relaying out on each pulse makes the growing bar push the content below it down step
            // by step.
            public void onTimelinePulse(float durationFraction, float timelinePosition) {
                EditableWorkflowDesignerState.this.messageBar.invalidate();
                EditableWorkflowDesignerState.this.messageBar.getParent().validate();
            }
        });
        timeline.play();
    }

    protected void closeMessageBarUser() {
        // When the user closes a bar raised for a figure, that figure is marked so promoting
        // inputs is not offered for it again; base handling follows.
        if(this.messageBarTarget instanceof Figure) {
            PromoteInputsHandler.markPermanentlyClosed((Figure)this.messageBarTarget);
        }

        super.closeMessageBarUser();
    }

    /**
     * After the base class loads the workflow, the toolbar and bottom area are rebuilt from the
     * current preference, the palette reloaded and linked to the view's drag source listener, the
     * inspector relaid out and any message bar hidden.
     */
    public void setWorkflow(Workflow workflow) {
        super.setWorkflow(workflow);
        this.initializeToolbarAndBottomComponent();
        this.palette.reload();
        this.palette.setDragSourceListener(this.view.getDragSourceListener());
        this.inspectorFrame.doLayout();
        this.inspector.repaint();
        this.inspectorFrame.invalidate();
        this.closeMessageBar();
    }

    /**
     * Only a single selection can be opened; the workflow comes from the figure through
     * PaletteContextUtils, and a null result disables the button.
     */
    private void setUpOpenButton(int selectioncount, Figure selectedFigure) {
        if(selectioncount != 1) {
            this.openButton.setEnabled(false);
        } else {
            Workflow workflow = PaletteContextUtils.getWorkflowFormFigure(selectedFigure);
            this.setUpOpenButton(workflow);
        }
    }

    private void setUpOpenButton(Workflow selectedWorkflow) {
        if(selectedWorkflow != null) {
            this.openButton.setEnabled(true);
            ((OpenAction)this.openButton.getAction()).setWorkflow(selectedWorkflow);
        } else {
            this.openButton.setEnabled(false);
        }

    }

    /**
     * Lays out the schema view, toolbar, message bar, palette, trace split and inspector; the
     * order matters because initializeToolbarAndBottomComponent needs toolBar to exist.
     */
    private void initialize() {
        this.liveSchemaMarker = new WorkflowExecutionSchemaMarker(this.view);
        JPanel schemaViewPanel = new JPanel();
        schemaViewPanel.setBorder(VCONimbusBorders.WORKFLOW_EDITOR_BORDER);
        schemaViewPanel.setLayout(new BorderLayout());
        schemaViewPanel.setBackground(VCONimbusStyle.MAIN_TAB_PANEL_BACKGROUND);
        // The view fills the center; toolbar and message bar sit in a container at the top of the
        // same panel.
        schemaViewPanel.add(this.view, "Center");
        JPanel viewPanelContainer = new JPanel(new BorderLayout());
        viewPanelContainer.setOpaque(false);
        schemaViewPanel.add(viewPanelContainer, "North");
        // Its left side holds the schema; the trace panel is set on its right side only while
        // shown.
        this.rightHorizontalSplit = this.createHorizontalSplitPane();
        this.rightHorizontalSplit.setTopComponent(schemaViewPanel);
        this.rightHorizontalSplitDividerLocationListener = new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt) {
                // Stores each new divider location as an integer preference when an application is
                // present.
                if(Application.getDefaultApplication() != null) {
                    Application.getDefaultApplication().setIntegerPreference("WORKFLOW_RUN_TRACE_PANEL_SPLIT_LOCATION", ((Integer)evt.getNewValue()).intValue(), false);
                }

            }
        };
        // Palette on the left and the schema plus trace split on the right, with the divider
        // starting at 270 pixels.
        JSplitPane horizontalSplit = this.createHorizontalSplitPane();
        horizontalSplit.setBottomComponent(this.rightHorizontalSplit);
        this.toolBar = this.createToolBar();
        viewPanelContainer.add(this.toolBar, "North");
        this.messageBarPanel = new JPanel(new BorderLayout());
        this.messageBarPanel.setOpaque(true);
        this.messageBarPanel.setBackground(Color.WHITE);
        this.messageBarPanel.add(this.createMessageBar(), "North");
        // The panel's preferred size is taken from the bar as created, before any message is set.
        this.messageBarPanel.setPreferredSize(this.messageBar.getPreferredSize());
        viewPanelContainer.add(this.messageBarPanel, "South");
        // The bar starts hidden until showMessageBar is called.
        this.closeMessageBar();
        // Gives the left side a focusable component above the palette's scroll pane.
        JLabel focusTrap = new JLabel();
        focusTrap.setFocusable(true);
        JPanel focusTrapPanel = new JPanel(new BorderLayout());
        focusTrapPanel.add(focusTrap, "North");
        final JScrollPane scrollPane = new JScrollPane(this.palette);
        // On each resize the palette's preferred size is set to the viewport border bounds, so it
        // fills the visible area; a 270x500 viewport gives a 270x500 palette.
        scrollPane.addComponentListener(new ComponentAdapter() {
            public void componentResized(ComponentEvent e) {
                Rectangle bounds = scrollPane.getViewportBorderBounds();
                EditableWorkflowDesignerState.this.palette.setPreferredSize(new Dimension((int)bounds.getWidth(), (int)bounds.getHeight()));
                EditableWorkflowDesignerState.this.palette.revalidate();
            }
        });
        focusTrapPanel.add(scrollPane);
        horizontalSplit.setTopComponent(focusTrapPanel);
        horizontalSplit.setDividerLocation(270);
        horizontalSplit.setOpaque(false);
        this.verticalSplit.setTopComponent(horizontalSplit);
        // Needs toolBar and verticalSplit to exist, because it adds or removes the open button and
        // sets the bottom component.
        this.initializeToolbarAndBottomComponent();
        this.verticalSplit.setBackground(VCONimbusStyle.PANEL_BACKGROUND);
        // On each resize the inspector content is replaced with the current editor, so an editor
        // swapped in since the last layout is shown.
        this.inspector.addComponentListener(new ComponentAdapter() {
            public void componentResized(ComponentEvent e) {
                EditableWorkflowDesignerState.this.inspector.removeAll();
                EditableWorkflowDesignerState.this.inspector.add(EditableWorkflowDesignerState.this.editor, "Center");
            }
        });
        this.initializeInspectorFrame();
    }

    public void setWorkflowToken(WorkflowToken token) {
        super.setWorkflowToken(token);
        // The marker needs the same token to mark executed items.
        this.liveSchemaMarker.setWorkflowToken(token);
    }

    protected void initExecutionTraceDialog() {
        super.initExecutionTraceDialog();
        this.executionTracePanel.setBorder(VCONimbusBorders.WORKFLOW_TRACE_PANEL_BORDER);
        this.executionTracePanel.setBackground(VCONimbusStyle.MAIN_TAB_PANEL_BACKGROUND);
        this.executionTracePanel.setOpaque(true);
        // Breakpoint listeners are added here because they attach to the trace panel's debugger
        // pane, which exists only after the base initialization.
        this.executionTracePanel.getDebuggerToolbar().setRestrictNestedWorkflows(true);
        this.addBreakpointListeners();
    }

    /**
     * The persistence listener is detached first so the programmatic divider moves below do not
     * overwrite the saved location.
     */
    public void showExecutionTracePanel(boolean isInDebug) {
        this.executionTracePanel.setInDebug(isInDebug);
        this.rightHorizontalSplit.removePropertyChangeListener("dividerLocation", this.rightHorizontalSplitDividerLocationListener);
        this.rightHorizontalSplit.removePropertyChangeListener(this.rightHorizontalSplitDividerLocationListener);
        this.rightHorizontalSplit.setBottomComponent(this.executionTracePanel);
        // Defaults to 75 percent of the width; a saved location is used only if positive and left
        // of 85 percent. With width 1000 the default is 750, a saved 900 is rejected as it is not
        // below 850, and a saved 600 is used.
        this.rightHorizontalSplit.setDividerLocation((int)((double)this.rightHorizontalSplit.getWidth() * 0.75D));
        if(Application.getDefaultApplication() != null) {
            int location = Application.getDefaultApplication().getIntegerPreference("WORKFLOW_RUN_TRACE_PANEL_SPLIT_LOCATION");
            int rightMostLocation = (int)((double)this.rightHorizontalSplit.getWidth() * 0.85D);
            if(location > 0 && location < rightMostLocation) {
                this.rightHorizontalSplit.setDividerLocation(location);
            }

            // Reattached only after the location is set, and only when an application is present.
            this.rightHorizontalSplit.addPropertyChangeListener("dividerLocation", this.rightHorizontalSplitDividerLocationListener);
        }

    }

    public void hideExecutionTracePanel() {
        // Stops persisting first, so moving the divider to 0 does not replace the saved location.
        this.executionTracePanel.hideDebuggerPane();
        this.rightHorizontalSplit.removePropertyChangeListener("dividerLocation", this.rightHorizontalSplitDividerLocationListener);
        this.rightHorizontalSplit.remove(this.executionTracePanel);
        this.rightHorizontalSplit.setDividerLocation(0);
    }

    /**
     * Both horizontal splits share this setup: no border, the panel background, the custom split
     * UI and a 6 pixel divider.
     */
    private JSplitPane createHorizontalSplitPane() {
        JSplitPane horizontalSplitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
        horizontalSplitPane.setBorder(null);
        horizontalSplitPane.setBackground(VCONimbusStyle.PANEL_BACKGROUND);
        horizontalSplitPane.setUI(new VCOSplitPaneUI());
        horizontalSplitPane.setDividerSize(6);
        return horizontalSplitPane;
    }

    /**
     * When IN_PLACE_ITEM_EDITOR is false the inspector frame fills the bottom with a 6 pixel
     * divider and the open button is in the toolbar; when true the bottom is empty, the divider
     * hidden and the button removed. It runs from initialize and setWorkflow, so a changed
     * preference applies on the next workflow load.
     */
    private void initializeToolbarAndBottomComponent() {
        if(!Application.getDefaultApplication().getBooleanPreference("IN_PLACE_ITEM_EDITOR")) {
            this.inspectorFrame.add(new JScrollPane(this.inspector));
            this.toolBar.add(this.openButton);
            this.verticalSplit.setBottomComponent(this.inspectorFrame);
            this.verticalSplit.setDividerSize(6);
        } else {
            this.toolBar.remove(this.openButton);
            this.verticalSplit.setBottomComponent(null);
            this.verticalSplit.setDividerSize(0);
        }

    }

    private void initializeInspectorFrame() {
        // Remembers the vertical divider position on undock and restores it on dock, while
        // tracking the undocked frame in itemEditorPopup.
        this.inspectorFrame.addDockingCallback(new FramePanel.DockingCallback() {
            // Starts at 0, so docking before any undock puts the divider at the top.
            private int dividerLocation = 0;

            public void dockComponent(JPanel pnl) {
                EditableWorkflowDesignerState.this.verticalSplit.setBottomComponent(pnl);
                EditableWorkflowDesignerState.this.verticalSplit.setDividerLocation(this.dividerLocation);
            }

            public void registerDialog(JFrame dialog) {
                EditableWorkflowDesignerState.this.itemEditorPopup = dialog;
            }

            public void unregisterDialog(JFrame dialog) {
                EditableWorkflowDesignerState.this.itemEditorPopup = null;
            }

            public void undockComponent(JPanel pnl) {
                this.dividerLocation = EditableWorkflowDesignerState.this.verticalSplit.getDividerLocation();
            }
        });
        this.inspectorFrame.add(new JScrollPane(this.inspector));
        // Size used for the frame when the inspector is undocked.
        this.inspectorFrame.setDialogPreferredSize(750, 500);
    }

    public void addPaletteGroup(IPaletteGroupController group) {
        this.palette.addPaletteGroup(group);
    }

    public EditorItem getItemEditor() {
        return this.editor;
    }

    public void dialogCreated(WorkflowViewDialog dialog) {
        this.childDialogs.add(dialog);
    }

    public void registerChildDialog(WorkflowViewDialog dialog) {
        this.childDialogs.add(dialog);
    }

    /**
     * Adds run and trace entries, then breakpoint entries; only one of enable or disable is shown,
     * enable when the tool allows it, otherwise disable, enabled only if the tool allows
     * disabling.
     */
    public void fillPopupMenu(JPopupMenu menu) {
        menu.add(UIUtils.getMenuSeparator());
        menu.add(UIUtils.getMenuItem(this.runAction, null));
        menu.add(UIUtils.getMenuItem(this.executionTracePanel.answerUserInput, null));
        menu.add(UIUtils.getMenuItem(this.executionTracePanel.cancelRun, null));
        menu.add(UIUtils.getMenuItem(this.showHideWorkflowTracePanel, null));
        menu.add(UIUtils.getMenuSeparator());
        menu.add(UIUtils.getMenuItem(this.toggleBreakPoint, null));
        if(this.view.getBreakpointTool().canEnableBreakpoint()) {
            this.enableBreakpoint.setEnabled(true);
            menu.add(UIUtils.getMenuItem(this.enableBreakpoint, null));
        } else {
            this.disableBreakpoint.setEnabled(this.view.getBreakpointTool().canDisableBreakpoint());
            menu.add(UIUtils.getMenuItem(this.disableBreakpoint, null));
        }

    }

    /**
     * The trace panel handles the token first; if it reports no update the view is left alone and
     * false is returned.
     */
    public boolean update(WorkflowToken token) {
        boolean isUpdated = this.executionTracePanel.update(token);
        if(!isUpdated) {
            return false;
        } else {
            try {
                Workflow wf = this.view.getWorkflow();
                // In debug, a token running inside a nested workflow replaces the view with that
                // workflow after loading its content, and the marker uses the last attribute
                // stack; with 3 stacks the index is 2.
                if(this.executionTracePanel.getInDebug()) {
                    if(!wf.getId().equals(token.getCurrentWorkflow().getId())) {
                        token.getCurrentWorkflow().loadContent();
                        this.view.setWorkflow(token.getCurrentWorkflow());
                        this.liveSchemaMarker.setStackItemIndex(token.getAttributeStacks().size() - 1);
                        this.liveSchemaMarker.update(token.getId(), token.getItemStackForDisplay());
                    }
                } else if(!wf.getId().equals(token.getRootWorkflow().getId())) {
                    this.resetViewToRootWorkflow(token);
                }

                // A finished token sends the view back to the root workflow, also after debugging
                // into a nested one.
                if(token.isFinishedState() && !token.getRootWorkflow().getId().equals(this.view.getWorkflow().getId())) {
                    this.resetViewToRootWorkflow(token);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return isUpdated;
        }
    }

    /**
     * Shows the root workflow and points the marker at the first stack entry, index 0.
     */
    private void resetViewToRootWorkflow(WorkflowToken token) throws RemoteException, DunesServerException {
        this.view.setWorkflow(token.getRootWorkflow());
        this.liveSchemaMarker.setStackItemIndex(0);
        this.liveSchemaMarker.update(token.getId(), token.getItemStackForDisplay());
    }

    /**
     * Failures while marking items are printed and not passed on.
     */
    public void updateSchema(String workflowTokenId, List<String> lastProcessedItems) {
        try {
            this.liveSchemaMarker.update(workflowTokenId, lastProcessedItems);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void updateExecutionLogsPanel(String id) {
        if(this.executionTracePanel != null) {
            this.executionTracePanel.updateExecutionLogs(id);
        }

    }

    /**
     * Add, remove, enable and disable events from the view trigger a full refresh of the debugger
     * pane; a change event refreshes only the breakpoint it carries.
     */
    private void addBreakpointListeners() {
        this.breakpointsListener = new mxEventSource.mxIEventListener() {
            public void invoke(Object source, mxEventObject evt) {
                EditableWorkflowDesignerState.this.refreshDebuggerBreakpoints();
            }
        };
        this.breakpointsChangeListener = new mxEventSource.mxIEventListener() {
            public void invoke(Object source, mxEventObject evt) {
                EditableWorkflowDesignerState.this.refreshDebuggerBreakpoint((Breakpoint)evt.getProperty("breakpoint"));
            }
        };
        this.view.addListener("breakpointAdded", this.breakpointsListener);
        this.view.addListener("breakpointRemoved", this.breakpointsListener);
        this.view.addListener("breakpointEnabled", this.breakpointsListener);
        this.view.addListener("breakpointDisabled", this.breakpointsListener);
        this.view.addListener("breakpointChanged", this.breakpointsChangeListener);
        // Removals, enables and disables made in the debugger pane go back to the view's
        // breakpoint tool by breakpoint name.
        this.executionTracePanel.getDebuggerPane().addBreakpointListener(new BreakpointListener() {
            public void setBreakpointAtLine(int linenumber, boolean state) {
            }

            public void removeBreakpoint(String breakpoint) {
                EditableWorkflowDesignerState.this.view.getBreakpointTool().removeBreakpoint(breakpoint);
            }

            public void enableBreakpoint(String breakpoint) {
                EditableWorkflowDesignerState.this.view.getBreakpointTool().enableBreakpoint(breakpoint);
            }

            public void disableBreakpoint(String breakpoint) {
                EditableWorkflowDesignerState.this.view.getBreakpointTool().disableBreakpoint(breakpoint);
            }
        });
    }

    private void refreshDebuggerBreakpoints() {
        this.executionTracePanel.getDebuggerPane().refreshBreakpoints();
    }

    private void refreshDebuggerBreakpoint(Breakpoint breakpoint) {
        this.executionTracePanel.getDebuggerPane().refreshBreakpoint(breakpoint);
    }
}
