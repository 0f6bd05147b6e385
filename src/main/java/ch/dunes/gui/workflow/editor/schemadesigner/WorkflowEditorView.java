/*
 * Shows a workflow as an editable or read-only graph diagram inside a Swing panel and relays what
 * happens on that diagram to outside listeners. Each setWorkflow call builds a fresh WorkflowGraph
 * from the workflow and its breakpoints, then a new canvas with its tools, then attaches model
 * listeners. After that it swaps the new canvas into the panel. A single mxEventSource outlives
 * these rebuilds, so listeners registered through addListener keep receiving selection, edit,
 * popup and node events. CellsChangeListener applies the selection styles and
 * FigureMarkToolListener tells it which cells FigureMarkTool has marked, so deselecting those
 * cells leaves their mark style in place.
 */
package ch.dunes.gui.workflow.editor.schemadesigner;

import ch.dunes.gui.UIUtils;
import ch.dunes.gui.animation.AnimateComponentProperyHandler;
import ch.dunes.gui.application.Application;
import ch.dunes.gui.workflow.editor.IFigureActionTool;
import ch.dunes.gui.workflow.editor.IWorkflowItemEditorTool;
import ch.dunes.gui.workflow.editor.WorkflowEditorPanel;
import ch.dunes.gui.workflow.editor.palette.PaletteContext;
import ch.dunes.gui.workflow.editor.schemadesigner.diagrammodel.VCOGraphComponent;
import ch.dunes.gui.workflow.editor.schemadesigner.handlers.CellAddedHandler;
import ch.dunes.gui.workflow.editor.schemadesigner.handlers.CellConnectedHandler;
import ch.dunes.gui.workflow.editor.schemadesigner.handlers.CellDeletedHandler;
import ch.dunes.gui.workflow.editor.schemadesigner.handlers.CellDraggedHandler;
import ch.dunes.gui.workflow.editor.schemadesigner.handlers.CellOverlayHandler;
import ch.dunes.gui.workflow.editor.schemadesigner.handlers.EdgeSplitHandler;
import ch.dunes.gui.workflow.editor.schemadesigner.layout.AnimateReposition;
import ch.dunes.gui.workflow.editor.schemadesigner.layout.InstantReposition;
import ch.dunes.gui.workflow.editor.schemadesigner.tools.AutoZoomTool;
import ch.dunes.gui.workflow.editor.schemadesigner.tools.BlinkTool;
import ch.dunes.gui.workflow.editor.schemadesigner.tools.BreakpointTool;
import ch.dunes.gui.workflow.editor.schemadesigner.tools.FigureActionTool;
import ch.dunes.gui.workflow.editor.schemadesigner.tools.FigureMoveTool;
import ch.dunes.gui.workflow.editor.schemadesigner.tools.figuremark.AnimateFigureMarkTool;
import ch.dunes.gui.workflow.editor.schemadesigner.tools.figuremark.FigureMarkTool;
import ch.dunes.gui.workflow.tool.DoubleClickToolListener;
import ch.dunes.gui.workflow.tool.TaskTools;
import ch.dunes.model.Attribute;
import ch.dunes.model.client.IVSOFactoryClient;
import ch.dunes.model.client.VSOFactoryClient;
import ch.dunes.model.debugger.Breakpoint;
import ch.dunes.model.dunes.ScriptModule;
import ch.dunes.model.dunes.ScriptModuleParameter;
import ch.dunes.model.workflow.Workflow;
import ch.dunes.model.workflow.WorkflowItem;
import ch.dunes.model.workflow.WorkflowItemLink;
import ch.dunes.model.workflow.WorkflowItemTask;
import ch.dunes.util.Localizator;

import com.mxgraph.model.mxCell;
import com.mxgraph.swing.handler.mxKeyboardHandler;
import com.mxgraph.swing.handler.mxRubberband;
import com.mxgraph.swing.mxGraphComponent;
import com.mxgraph.swing.util.mxSwingConstants;
import com.mxgraph.util.mxConstants;
import com.mxgraph.util.mxEvent;
import com.mxgraph.util.mxEventObject;
import com.mxgraph.util.mxEventSource;
import com.mxgraph.util.mxEventSource.mxIEventListener;
import com.vmware.o11n.workflow.schemadesigner.diagrammodel.WorkflowGraph;
import com.vmware.o11n.workflow.schemadesigner.diagrammodel.WorkflowItemCell;
import com.vmware.o11n.workflow.schemadesigner.diagrammodel.WorkflowModelBuilder;
import com.vmware.o11n.workflow.schemadesigner.diagrammodel.WorkflowModelHelper;
import com.vmware.o11n.workflow.schemadesigner.figures.EndFigure;
import com.vmware.o11n.workflow.schemadesigner.figures.Figure;
import com.vmware.o11n.workflow.schemadesigner.figures.StartFigure;
import com.vmware.o11n.workflow.schemadesigner.figures.TaskFigure;
import com.vmware.o11n.workflow.schemadesigner.figures.WorkflowItemFigure;
import com.vmware.o11n.workflow.schemadesigner.figures.WorkflowLinkFigure;
import com.vmware.o11n.workflow.schemadesigner.figures.WorkflowNoteFigure;
import com.vmware.o11n.workflow.schemadesigner.style.StyleResolver;
import com.vmware.o11n.workflow.schemadesigner.style.StyleType;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Toolkit;
import java.awt.dnd.DragSourceListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.KeyStroke;
import javax.swing.TransferHandler;

/**
 * The graphical workflow schema panel that displays the {@link VCOGraphComponent} graph canvas.
 * Displays a workflow.
 */
@SuppressWarnings("unchecked")
public class WorkflowEditorView extends JPanel {
	public final static int SHADOW_SIZE = 7;
    /**
     * Event names fired through the view's own event source, which outside code subscribes to
     * through addListener.
     */
    public static final String EVENT_SELECTION_CHANGE = "selectionChange";
    public static final String EVENT_PRESENTATION_SYNCHRONIZED = "synchronizedPresentationParameters";
    /**
     * Popup events carry "x" and "y" properties in graph control coordinates, which the context
     * menu handler later converts.
     */
    public static final String EVENT_TRIGER_POPUP = "showPopup";
    /**
     * setSelectedItem treats this name as a request to select the StartFigure cell rather than a
     * cell whose id matches it.
     */
    public static final String START_FIGURE_NAME = "start";

    public static final String EVENT_BREAKPOINT_ADDED = "breakpointAdded";
    public static final String EVENT_BREAKPOINT_REMOVED = "breakpointRemoved";
    public static final String EVENT_BREAKPOINT_DISABLED = "breakpointDisabled";
    public static final String EVENT_BREAKPOINT_ENABLED = "breakpointEnabled";
    public static final String EVENT_BREAKPOINT_CHANGED = "breakpointChanged";
    public static final String EVENT_NODE_DELETED = "nodeDeleted";
    public static final String EVENT_NODE_ADDED = "nodeAdded";
    public static final String EVENT_ZOOM_OUT = "zoomOut";
    public static final String EVENT_ZOOM_IN = "zoomIn";
    public static final String EVENT_EDIT_ITEM = "editCell";
    public static final String EVENT_VIEW_ITEM = "viewCell";
    public static final String EVENT_OPEN_SUBWORKFLOW = "openSubWorkflowCell";
    public static final String EVENT_SWITCH_ITEM_MODIFIED = "switchItemDataModified";
	
	/**
	 * Keypad plus with the platform menu shortcut modifier. The zoom-in action's accelerator and
	 * the input maps of both view modes all use this stroke.
	 */
	public static final KeyStroke KS_ZOOM_IN = KeyStroke.getKeyStroke(
			KeyEvent.VK_ADD, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask(), false);
	public static final KeyStroke KS_ZOOM_OUT = KeyStroke.getKeyStroke(
			KeyEvent.VK_SUBTRACT, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask(), false);
	
	/**
	 * Resource bundle for the labels of the zoom actions and the context menu items.
	 */
	private static final Localizator LOCALIZATOR = new Localizator(
			WorkflowEditorView.class.getClassLoader(),
			"ch/dunes/gui/workflow/editor/Editor"); //$NON-NLS-1$
	/** generated UID.*/
	private static final long serialVersionUID = 1L;
	/**
	 * Callers pass !ZOOM_WITH_ANIMATION where the zoom must take effect at once, as when
	 * setWorkflow re-applies the previous scale.
	 */
	private static final boolean ZOOM_WITH_ANIMATION = true;
	/**
	 * Both selection flags are set only by the constructor and are handed to every canvas and
	 * overlay handler built afterwards.
	 */
	private boolean isSelectionEnabled = true;
	private boolean isSelectionOverlayEnabled = true;

	private Workflow workflow;
	/**
	 * One builder is kept for the life of the view and re-initialised with each new model in
	 * setWorkflow.
	 */
	private final WorkflowModelBuilder modelHelper = new WorkflowModelBuilder();
	private final StyleResolver styleResolver;
	private VCOGraphComponent graphCanvas;
	/**
	 * Replaced on every setWorkflow call; the anonymous listeners and inner classes read this
	 * field, so they act on whichever model is current at the time they run.
	 */
	private WorkflowGraph model;
	private BlinkTool blinkTool;
	/**
	 * Outward event channel that is not rebuilt with the canvas, so subscriptions made before a
	 * workflow change stay attached after it.
	 */
	private final mxEventSource eventSource = new mxEventSource();
	private boolean isReadOnly = true;
	/**
	 * Remembered so each newly created canvas can paint its viewport in this colour.
	 */
	private Color background = Color.white;
	/**
	 * Read only while a canvas is being built, so it has to be set before setWorkflow for
	 * read-only double-click notification to be installed.
	 */
	private DoubleClickToolListener doubleClickListener;
	private WorkflowEditorPanel viewContext;
	private AutoZoomTool zoomTool;
	private FigureMarkTool figureMarkTool;
	private FigureMoveTool figureMoveTool;
	private CellOverlayHandler overlayHandler;
	private BreakpointTool breakpointTool;
	private CellsChangeListener cellsChangeListener;
	
	/**
	 * Zoom ladder given to AutoZoomTool. INITIAL_ZOOM_VALUE_INDEX 3 selects 1, the unscaled view.
	 */
	private final double[] ZOOM_SCALE = {0.25, 0.5, 0.75, 1, 1.5, 2, 3};
	private final int INITIAL_ZOOM_VALUE_INDEX = 3;
	
	/**
	 * Steps to the next larger scale on the ladder with animation. zoomTool is only assigned when
	 * a canvas is built, so this action needs setWorkflow to have run first.
	 */
	private final Action zoomInAction = new AbstractAction(LOCALIZATOR.getResourceString("ZOOM_IN")) {
		private static final long serialVersionUID = 1L;
		{
			putValue(ACCELERATOR_KEY, KS_ZOOM_IN);
		}
		@Override
		public void actionPerformed(ActionEvent e) {
			zoomTool.zoomTo(zoomTool.nextZoomInValue(), ZOOM_WITH_ANIMATION);
		}
	};
	
	/**
	 * Steps to the next smaller scale on the ladder, with the same precondition as zoomInAction.
	 */
	private final Action zoomOutAction = new AbstractAction(LOCALIZATOR.getResourceString("ZOOM_OUT")) {
		private static final long serialVersionUID = 1L;
		{
			putValue(ACCELERATOR_KEY, KS_ZOOM_OUT);
		}
		@Override
		public void actionPerformed(ActionEvent e) {
			zoomTool.zoomTo(zoomTool.nextZoomOutValue(), ZOOM_WITH_ANIMATION);
		}
	};
	
	/**
	 * No canvas exists after construction; setWorkflow builds one. The selection colour and stroke
	 * are written into static mxSwingConstants fields, so they apply to every graph component in
	 * the process and not only to this view.
	 */
	public WorkflowEditorView(boolean isReadOnly, boolean isSelectionEnabled, boolean isSelectionOverlayEnabled) {
		this.styleResolver = PaletteContext.getInstance().getStyleResolver();
		setLayout(new BorderLayout());
		setOpaque(true);
		setBorder(null);
		mxSwingConstants.VERTEX_SELECTION_COLOR = styleResolver.getVertextSelectionColor();
		mxSwingConstants.VERTEX_SELECTION_STROKE =  styleResolver.getVertexSelectionStroke();
		this.isSelectionEnabled = isSelectionEnabled;
		this.isSelectionOverlayEnabled = isSelectionOverlayEnabled;
		this.isReadOnly  = isReadOnly;
	}
	

	/**
	 * Stores the colour for canvases built later. A canvas that already exists picks it up only
	 * when setWorkflow recreates it.
	 */
	public void setBackground(Color bg) {
		background = bg;
		super.setBackground(bg);
	}

	public void setViewContext(WorkflowEditorPanel viewContext) {
		this.viewContext = viewContext;
	}
	
	public WorkflowEditorPanel getViewContext() {
		return viewContext;
	}
	
	/**
	 * Create the component. Does not add it to the visible panel to avoid flickering
	 * caused by swapping between two graph components
	 */
	private VCOGraphComponent createGraphCanvas() {
		// Built from the model field, so setWorkflow must assign the new model before calling this
		// method.
		VCOGraphComponent graphCanvas = new VCOGraphComponent(model, isReadOnly, isSelectionEnabled);
		graphCanvas.setToolTips(true);
		graphCanvas.getViewport().setBackground(background);
		graphCanvas.getViewport().setBorder(null);
		graphCanvas.setBorder(null);
		// Swing reports the popup trigger on press on some platforms and on release on others, so
		// both callbacks check isPopupTrigger.
		graphCanvas.getGraphControl().addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent e) {
				if(e.isPopupTrigger()) {
					fireShowPopup(e);
				}
			};
			
			public void mouseReleased(MouseEvent e) {
				if(e.isPopupTrigger()) {
					fireShowPopup(e);
				}
			}
			private void fireShowPopup(MouseEvent e) {
				// Fires EVENT_TRIGER_POPUP with the click position in graph control coordinates
				// and consumes the mouse event so it is marked as handled.
				mxEventObject event = new mxEventObject(EVENT_TRIGER_POPUP);
	    		event.getProperties().put("x", e.getX());
	    		event.getProperties().put("y", e.getY());
	    		eventSource.fireEvent(event);
	    		e.consume();
			}
		});
		overlayHandler = new CellOverlayHandler(graphCanvas, eventSource, isReadOnly, isSelectionOverlayEnabled);
		graphCanvas.setCellOverlayHandler(overlayHandler);
		/*
		 *  forward label changes and refresh the breakpoint
		 *  of the changed cell
		 */
		graphCanvas.addListener(mxEvent.LABEL_CHANGED, new mxIEventListener() {

			@Override
			public void invoke(Object sender, mxEventObject evt) {
				// Re-fires the label event unchanged to outside listeners, then refreshes the
				// model so the new label is drawn. If the changed cell carries a breakpoint, that
				// breakpoint is refreshed so it stays in step with the cell.
				eventSource.fireEvent(evt, sender);
				model.refresh();
				Object cell = evt.getProperty("cell");
				if (cell instanceof WorkflowItemCell){
					WorkflowItemCell wfCell = (WorkflowItemCell) cell;
					if (wfCell.getBreakpoint() != null) {
						breakpointTool.refreshBreakpoint(wfCell.getBreakpoint());
					}
				} 
			}
			
		});
		
		// Runs after the overlay handler exists, because the BreakpointTool built there needs it.
		createCanvasTools(graphCanvas, overlayHandler);
		return graphCanvas;
	}
	
	/**
	 * Reassigns every tool field on each call, so tools bound to a previous canvas are dropped.
	 * Read-only views get double-click navigation and copy and zoom keys only. Editable views get
	 * the full keyboard handler.
	 */
	private void createCanvasTools(mxGraphComponent graphCanvas, CellOverlayHandler overlayHandler) {
		blinkTool = new BlinkTool(graphCanvas);
		zoomTool = new AutoZoomTool(graphCanvas, eventSource, ZOOM_SCALE, INITIAL_ZOOM_VALUE_INDEX);
		figureMoveTool = new FigureMoveTool(graphCanvas);
		breakpointTool = new BreakpointTool(this, overlayHandler, eventSource);
		// add zoom support
		if (isReadOnly) {
			graphCanvas.getGraphControl().addMouseListener(createReadOnlyViewMouseListener());
			addReadOnlyViewKeyboardActions(graphCanvas);
			
		} else {
			initKeyboardHandler(graphCanvas);
		}
		// add rubber band
		if(isSelectionEnabled) {
			// mxRubberband registers itself on the component when constructed, so no reference has
			// to be kept.
			new mxRubberband(graphCanvas);
		}
		// double click listener
		if (isReadOnly && doubleClickListener != null) {
			// Read-only views also notify the external double-click listener. Both this listener
			// and the navigation listener react to the same double click.
			graphCanvas.getGraphControl().addMouseListener(new MouseAdapter() {
				public void mouseClicked(MouseEvent e) {
					if(e.getClickCount() >= 2 && !e.isConsumed()) {
						// Looks the cell up through the view's canvas field at click time. A click
						// on empty space returns without notifying.
						mxCell cell = (mxCell) WorkflowEditorView.this.graphCanvas.getCellAt(e.getX(), e.getY());
						if (cell == null) {
							return;
						}
						doubleClickListener.doubleClickOnFigure((Figure) cell.getValue());
					};
				};
			});
		}
	}

	/**
	 * Installs the keyboard actions of the editable view.
	 */
	private void initKeyboardHandler(mxGraphComponent graphCanvas) {
		// The base handler installs the action and input maps built by these overrides on the
		// component, so the anonymous instance needs no reference.
		new mxKeyboardHandler(graphCanvas) {
			protected ActionMap createActionMap()
			{
				ActionMap map = super.createActionMap();
				/* edit / inspect selected object */
				map.put("openEditInspector", new AbstractAction()
				{
					private static final long serialVersionUID = 1L;

					public void actionPerformed(ActionEvent e)
					{
					    eventSource.fireEvent(new mxEventObject(EVENT_EDIT_ITEM));
					}
				});
				/* figure move support */
				map.put("moveUp", new AbstractAction()
				{
					private static final long serialVersionUID = 1L;

					public void actionPerformed(ActionEvent e)
					{
					    figureMoveTool.moveUp();
					}
				});
                /* figure move support */
                map.put("moveDown", new AbstractAction()
                {
                    private static final long serialVersionUID = 1L;

                    public void actionPerformed(ActionEvent e)
                    {

                        figureMoveTool.moveDown();
                    }
                });
                /* figure move support */
                map.put("moveLeft", new AbstractAction()
                {
                    private static final long serialVersionUID = 1L;

                    public void actionPerformed(ActionEvent e)
                    {

                        figureMoveTool.moveLeft();
                    }
                });
                /* figure move support */
                map.put("moveRight", new AbstractAction()
                {
                    private static final long serialVersionUID = 1L;

                    public void actionPerformed(ActionEvent e)
                    {

                        figureMoveTool.moveRight();
                    }
                });
            	/*zoom*/
				map.put("zoomIn", zoomInAction);
				map.put("zoomOut", zoomOutAction);
				return map;
			}
			// Extra bindings are added only for the WHEN_FOCUSED map. Both ENTER and
			// menu-shortcut+E open the edit inspector.
			protected InputMap getInputMap(int condition) {
				InputMap map =  super.getInputMap(condition);
				if (condition == JComponent.WHEN_FOCUSED) {
					map.put(
				        KeyStroke.getKeyStroke(KeyEvent.VK_E,
				            Toolkit.getDefaultToolkit().getMenuShortcutKeyMask(), false),
				        		"openEditInspector");
					map.put(KeyStroke.getKeyStroke("ENTER"), "openEditInspector");
                    map.put(KeyStroke.getKeyStroke("UP"), "moveUp");
					map.put(KeyStroke.getKeyStroke("DOWN"), "moveDown");
					map.put(KeyStroke.getKeyStroke("RIGHT"), "moveRight");
					map.put(KeyStroke.getKeyStroke("LEFT"), "moveLeft");
					map.put(KS_ZOOM_IN, "zoomIn");
					map.put(KS_ZOOM_OUT, "zoomOut");
					// On macOS, copy, paste and cut are also bound to the Command-key strokes. The
					// names "copy", "paste" and "cut" are resolved through the base handler's
					// action map.
					if (UIUtils.isMacOs()) {
						map.put(KeyStroke.getKeyStroke(KeyEvent.VK_C,
								Toolkit.getDefaultToolkit().getMenuShortcutKeyMask(), false),
								"copy");
						map.put(KeyStroke.getKeyStroke(KeyEvent.VK_V,
								Toolkit.getDefaultToolkit().getMenuShortcutKeyMask(), false),
								"paste");
						map.put(KeyStroke.getKeyStroke(KeyEvent.VK_X,
								Toolkit.getDefaultToolkit().getMenuShortcutKeyMask(), false),
								"cut");
					}
				}
				return map;
			}
		};
	}

	/**
	 * The read-only view installs no keyboard handler, so copy and zoom are bound directly on the
	 * canvas. Copy covers the COPY key, "control C" and, on macOS, Command-C.
	 */
	private void addReadOnlyViewKeyboardActions(mxGraphComponent graphCanvas) {
		graphCanvas.getInputMap(JComponent.WHEN_FOCUSED).put(KeyStroke.getKeyStroke("COPY"), "copy");
		graphCanvas.getInputMap(JComponent.WHEN_FOCUSED).put(KeyStroke.getKeyStroke("control C"), "copy");	
		graphCanvas.getInputMap(JComponent.WHEN_FOCUSED).put(KS_ZOOM_IN, "zoomIn");
		graphCanvas.getInputMap(JComponent.WHEN_FOCUSED).put(KS_ZOOM_OUT, "zoomOut");
		if (UIUtils.isMacOs()) {
			graphCanvas.getInputMap(JComponent.WHEN_FOCUSED).put(KeyStroke.getKeyStroke(KeyEvent.VK_C,
					Toolkit.getDefaultToolkit().getMenuShortcutKeyMask(), false),
					"copy");
		}
		// Swing's shared copy action works on the transfer handler of the component that is the
		// source of the event.
		graphCanvas.getActionMap().put("copy", TransferHandler.getCopyAction());
		graphCanvas.getActionMap().put("zoomIn", zoomInAction);
		graphCanvas.getActionMap().put("zoomOut", zoomOutAction);
	}
	
	/**
	 * A double click on a link figure opens its linked workflow. A double click on a task opens
	 * the workflow it launches or, failing that, its script module. Each target goes to the view
	 * context, and nothing happens when the target or the context is null.
	 */
	private MouseAdapter createReadOnlyViewMouseListener() {
		return new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				if(e.getClickCount() >= 2 && !e.isConsumed()) {
					mxCell cell = (mxCell) graphCanvas.getCellAt(e.getX(), e.getY());
					if (cell == null) {
						return;
					}
					switchView((Figure) cell.getValue());
					
				};
			};

			/**
			 * Switch to another view
			 * @param figure
			 */
			private void switchView(Figure figure) {
				if (figure instanceof WorkflowLinkFigure) {
					WorkflowLinkFigure wlf = (WorkflowLinkFigure) figure; 
					// A WorkflowLinkFigure is assumed to wrap a WorkflowItemLink; any other item
					// type would throw here.
					WorkflowItemLink link = (WorkflowItemLink) wlf.getWorkflowItem();
					Workflow wf = link.getLinkedWorkflow();

					if(wf != null && viewContext !=null){
						viewContext.askDelegateToSelectObject(wf);
						
					}  
				} else if (figure instanceof TaskFigure) {
					TaskFigure tf = (TaskFigure) figure; 
					WorkflowItemTask task = (WorkflowItemTask) tf.getWorkflowItem();
					Workflow wf;
					// The launched workflow id takes precedence, and the script module name is
					// only consulted when that id is null.
					if (task.getLaunchedWorkflowId() != null) {
						wf = fetchWorkflowWithId(task.getLaunchedWorkflowId());
						if(wf != null && viewContext !=null){
							viewContext.askDelegateToSelectObject(wf);
						}  
					} else if(task.getScriptModuleName() != null) {
						String fullName = task.getScriptModuleName();
						String actionName = fullName;
						String moduleName = null;

						// Splits at the first '/'. For example "a.b.c/doIt" gives module "a.b.c"
						// and action "doIt". A name without a slash leaves moduleName null and
						// uses the whole string as the action name.
						int index = fullName.indexOf('/');
						if (index != -1) {
							actionName = fullName.substring(index + 1);
							moduleName = fullName.substring(0,index);
						}
						ScriptModule sm =  fetchScriptModule(moduleName, actionName);
						if(sm != null && viewContext !=null){
							viewContext.askDelegateToSelectObject(sm);
						}  
					}
					
				}
			}
				
		};
	}

	/**
	 * Any failure, including a factory that is not a VSOFactoryClient, is printed and turned into
	 * null, so the caller simply does not navigate.
	 */
	private ScriptModule fetchScriptModule(String moduleName, String actionName) {
		ScriptModule sm;
		try {
			VSOFactoryClient factory = (VSOFactoryClient) workflow.getFactory();
			sm = factory.getScriptModule(moduleName, actionName);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return sm;
	}
	
	public Workflow getWorkflow() {
		return workflow;
	}

	/**
	 * Rebuilds model, canvas, tools and listeners for the given workflow while keeping the current
	 * zoom. The first call starts at the initial scale of 1, and later calls carry over the old
	 * canvas's scale, so 1.5 stays 1.5. The kept scale is re-applied without animation before the
	 * new canvas is shown.
	 */
	public void setWorkflow(Workflow currentWorkflow) {
		this.workflow = currentWorkflow;
		// store current scale
		double zoomScale = initialZoomValue();
		if(graphCanvas != null){
			zoomScale = graphCanvas.getGraph().getView().getScale();
			remove(graphCanvas);
		}
		// The graph is editable exactly when the view is not read-only. Listeners from earlier
		// workflows stay on the discarded model.
		model = new WorkflowGraph(!isReadOnly, styleResolver); 
		// Populates the model from the workflow, with breakpoints keyed by element name so each
		// can be matched to its cell.
		modelHelper.init(model,workflow, getBreakpoints(currentWorkflow), styleResolver);
		// add canvas
		VCOGraphComponent oldCanvas = null;
		if(graphCanvas != null) {
 			oldCanvas= graphCanvas;
		}
		graphCanvas        = createGraphCanvas();
		// The action handler is built after the model and workflow fields are updated, so it is
		// bound to the new ones.
		graphCanvas.setFigureActionHandler(getFigureActionTool());
		// The grid is shown only in editable views and only when the application exists and its
		// GRID_VISIBLE preference is true.
		if (!isReadOnly && Application.getDefaultApplication() != null && 
				Application.getDefaultApplication().getBooleanPreference("GRID_VISIBLE")) {
			
			graphCanvas.setGridStyle(mxGraphComponent.GRID_STYLE_LINE);
			graphCanvas.setGridVisible(true);
		}
		// Runs after createGraphCanvas has created both the overlay handler and the breakpoint
		// tool, so all overlays are drawn on the new canvas.
		overlayHandler.refreshOverlays();
		addListeners();
		// re-apply zoom
		zoomTool.zoomTo(zoomScale, !ZOOM_WITH_ANIMATION);
		
		if(oldCanvas != null) {
			remove(oldCanvas);
		}
		// The new canvas is added in the centre only after the old one has been removed.
		add(graphCanvas,BorderLayout.CENTER);
		
		validate();
		invalidate();
		// A new mark tool is created for every workflow. Its listener forwards marks to the
		// cellsChangeListener that addListeners has just created.
		figureMarkTool = new AnimateFigureMarkTool(model, workflow, styleResolver);
		figureMarkTool.addFigureMarkListener(new FigureMarkToolListener());
		
	}

	/**
	 * @return the breakpoints of the workflow, keyed by element name
	 */
	private Map<String, Breakpoint> getBreakpoints(Workflow currentWorkflow) {
		// Builds a map from element name to breakpoint. A null list gives an empty map. Any
		// exception is printed and whatever was collected so far is returned. When two breakpoints
		// share an element name, the later one in the list wins.
		Map<String, Breakpoint> result = new HashMap<String, Breakpoint>();
		try {
			IVSOFactoryClient factory = (IVSOFactoryClient) currentWorkflow.getFactory();
			List<Breakpoint> breakpoints = factory.getBreakpointsForWorkflow(currentWorkflow.getId());
			
			if (breakpoints == null) {
				return result;
			}
			for (Breakpoint bp: breakpoints) {
				result.put(bp.getElementName(),bp);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Any failure is printed and turned into null, which makes the double-click handler skip
	 * navigation.
	 */
	private Workflow fetchWorkflowWithId(String id) {
		Workflow wfw;
		try {
			VSOFactoryClient factory = (VSOFactoryClient) workflow.getFactory();
			wfw = factory.getWorkflowForId(id);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return wfw;
	}

	/**
	 * Attaches every handler to the current model. mxEventSource calls listeners in the order they
	 * were added, so each model-updating handler runs before the notifier registered after it for
	 * the same event.
	 */
	private void addListeners() {
		model.addListener(mxEvent.REMOVE_CELLS,new CellDeletedHandler(workflow, eventSource,getFigureActionTool(), breakpointTool));
		// utilises to notify the parent
		model.addListener(mxEvent.REMOVE_CELLS, new mxIEventListener() {
			public void invoke(Object sender, mxEventObject event) {	
				// Fires EVENT_NODE_DELETED at most once per removal batch, and only when the batch
				// contains a vertex holding a WorkflowItemFigure. A batch of edges alone fires
				// nothing.
				Object[] cells = (Object[]) event.getProperty("cells");
				for(Object objCell : cells){
	    			mxCell cell = (mxCell) objCell;
	    			if(cell.isVertex() && cell.getValue() instanceof WorkflowItemFigure){
	    				eventSource.fireEvent(new mxEventObject(
	    						WorkflowEditorView.EVENT_NODE_DELETED));
	    				break;
	    			}
	    		}
			}
		});
		model.addListener(mxEvent.MOVE_CELLS, new CellDraggedHandler(model,modelHelper));
		model.addListener(mxEvent.CELLS_ADDED, new CellAddedHandler(model, workflow, modelHelper));
		// utilises to notify the parent
		model.addListener(mxEvent.CELLS_ADDED, new mxIEventListener() {
			public void invoke(Object sender, mxEventObject event) {	
				// Mirrors the deletion notifier: a single EVENT_NODE_ADDED event per batch that
				// adds at least one workflow item vertex.
				Object[] cells = (Object[]) event.getProperty("cells");
				for(Object objCell : cells){
	    			mxCell cell = (mxCell) objCell;
	    			if(cell.isVertex() && cell.getValue() instanceof WorkflowItemFigure){
	    				eventSource.fireEvent(new mxEventObject(
	    						WorkflowEditorView.EVENT_NODE_ADDED));
	    				break;
	    			}
	    		}
			}
		});
		
		model.addListener(mxEvent.SPLIT_EDGE, new EdgeSplitHandler(model, zoomTool, getFigureActionTool()));
		model.addListener(mxEvent.CELL_CONNECTED, new CellConnectedHandler(model, eventSource, styleResolver));
		// selection support
		cellsChangeListener = new CellsChangeListener();
		model.getSelectionModel().addListener(mxEvent.CHANGE, cellsChangeListener);
		// automatically update the figure model dimensions together with the workflowItem bean
		model.addListener(mxEvent.CELLS_RESIZED, new mxIEventListener() {
			@Override 
			public void invoke(Object sender, mxEventObject evt) {
				// Copies each resized cell's geometry back into its figure and workflow item, so
				// the stored dimensions follow the diagram.
				Object[] cellObjs = (Object[]) evt.getProperty("cells");
				for (Object cellObj : cellObjs) {
					WorkflowModelHelper.resizeWorkflowItemDimensionsAndLocation((mxCell) cellObj,
							(Figure) ((mxCell)cellObj).getValue());
				}
			}
		});
	}

	/**
	 * Returns the current canvas, which is null until the first setWorkflow call.
	 */
	public VCOGraphComponent getView() {
		return graphCanvas;
	}

	public void addListener(String eventName, mxIEventListener listener) {
		eventSource.addListener(eventName, listener);
	}
	
	/**
	 * mxEventSource drops the listener from every event name it was registered under.
	 */
	public void removeListener(mxIEventListener listener) {
		eventSource.removeListener(listener);
	}

	public IWorkflowItemEditorTool getItemEditorTool() {
		return getItemEditorTool(null);
	}
	
	/**
	 * The public overload passes null state. With null state, setSelectedItem never switches an
	 * editor tab and reloadEditor does nothing.
	 */
	IWorkflowItemEditorTool getItemEditorTool(WorkflowDesignerState state) {
		return new WorkflowItemEditorTool(state);
	}

	/**
	 * Returns a new tool on each call that captures the model and workflow current at that moment
	 * and repositions with animation. A tool kept across setWorkflow still works on the old model.
	 */
	public FigureActionTool getFigureActionTool() {
		return new FigureActionTool(model, modelHelper, workflow, new FigureActionTool.ViewContextDelegate() {
					
					@Override
					public void requestFocusInSchema() {
						getView().getGraphControl().requestFocusInWindow();
					}
					
					@Override
					public void repaintWorkflowSchema() {
						getView().getGraphControl().repaint();
					}
	
					@Override
					public void refreshDependentViews() {
						getViewContext().refreshTables();
					}
				},
				new AnimateReposition(model));
	}
	
	/**
	 * Delegates to the canvas, so it needs setWorkflow to have run first.
	 */
	public DragSourceListener getDragSourceListener() {
		return graphCanvas.getDragSourceListener();
	}

	public boolean isReadOnly() {
		return isReadOnly;
	}
	
	public void zoomTo(double scale) {
		zoomTool.zoomTo(scale, ZOOM_WITH_ANIMATION);
	}
	
	/**
	 * Returns a copy so callers cannot alter the ladder that AutoZoomTool was given.
	 */
	public double[] zoomScale() {
		return Arrays.copyOf(ZOOM_SCALE, ZOOM_SCALE.length);
	}
	
	/**
	 * With index 3 this returns 1, the scale that setWorkflow uses for the first workflow.
	 */
	public double initialZoomValue() {
		return ZOOM_SCALE[INITIAL_ZOOM_VALUE_INDEX];
	}
	
	/**
	 * Only takes effect for canvases built after this call; see the doubleClickListener field.
	 */
	public void setDoubleClickToolListener(
			DoubleClickToolListener listener) {
		doubleClickListener = listener;
	}
	
	public FigureMarkTool getMarkHandler() {
		return figureMarkTool;
	}

	public BreakpointTool getBreakpointTool() {
		return breakpointTool;
	}
	
	/**
	 * Return a listener for triggering the context menu
	 */
	public mxIEventListener getContextMenuHandler(final WorkflowDesignerState designerPanel, final boolean allowEditOperations) {

		// Meant to be registered for EVENT_TRIGER_POPUP. The menu is built anew on each popup, so
		// the enabled state of its clipboard items matches the selection at that moment. Items
		// come in this order: clipboard, zoom, edit operations when allowed, then the designer
		// panel's own entries.
		return new mxIEventListener() {
			
			@Override
			public void invoke(Object sender, mxEventObject evt) {
				JPopupMenu menu = UIUtils.getContextualMenu();
				addClipboardOperations(menu, allowEditOperations);
				// zoom
				menu.add(UIUtils.getMenuSeparator());
				menu.add(UIUtils.getMenuItem(zoomInAction, null));
				menu.add(UIUtils.getMenuItem(zoomOutAction, null));
				menu.add(UIUtils.getMenuSeparator());
				/* work only in edit mode */
				if (allowEditOperations) {
					TaskTools.fillPopupMenu(menu, true, getFigureActionTool());
					designerPanel.getItemEditor().fillPopupMenu(menu);
					menu.add (createDeleteAction());
					if(Application.getDefaultApplication().getBooleanPreference("IN_PLACE_ITEM_EDITOR")) {
						menu.add(createEditAction());
					}
				}
				designerPanel.fillPopupMenu(menu);
				// adjust location by the scroll offset of the graph canvas
				int x = graphCanvas.getHorizontalScrollBar().getValue();
				int y = graphCanvas.getVerticalScrollBar().getValue();
				menu.show(graphCanvas, 
						((Integer)evt.getProperty("x")).intValue() - x ,
						((Integer)evt.getProperty("y")).intValue() - y);
			}
		};
	}

	/**
	 * Menu Item containing triggering the edit operation
	 */
	private JMenuItem createEditAction() {
		// Fires the same EVENT_EDIT_ITEM as the keyboard binding in the editable view.
		JMenuItem editItem = UIUtils.getMenuItem(LOCALIZATOR.getResourceString("EDIT"), 
				UIUtils.getIconImage(this, "/ch/dunes/gui/graphics/buttons/edit_16x16.png"));
		editItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_E, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
		editItem.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				eventSource.fireEvent(new mxEventObject(
						WorkflowEditorView.EVENT_EDIT_ITEM));									
			}
		});
		return editItem;
	}

	/**
	 * Menu Item containing the information to delete elements
	 */
	private JMenuItem createDeleteAction() {
		JMenuItem deleteItem  = UIUtils.getMenuItem(LOCALIZATOR.getResourceString("DELETE"),
				UIUtils.getIconImage(this, "/ch/dunes/gui/graphics/buttons/delete.png"));
		deleteItem.setAccelerator(KeyStroke.getKeyStroke("DELETE"));
		deleteItem.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// With no arguments, mxGraph removes the selected cells, which fires the
				// REMOVE_CELLS handlers attached in addListeners.
				graphCanvas.getGraph().removeCells();
			}
		});
		return deleteItem;
	}
	
	/**
	 * @param menu - may be situated inside a parent context menu
	 */
	private void addClipboardOperations(JPopupMenu menu, boolean allowEditOperations) {
		JMenuItem copyItem = UIUtils.getMenuItem(LOCALIZATOR.getResourceString("COPY"),
				UIUtils.getIconImage(this, "/ch/dunes/gui/graphics/buttons/copy_16x16.png"));
		copyItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_C, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
		copyItem.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Swing's transfer actions act on the component that is the event source, so the
				// source is redirected from the menu item to the canvas.
				e.setSource(graphCanvas);
				TransferHandler.getCopyAction().actionPerformed(e);
			}
		});
		menu.add(copyItem);
		JMenuItem cutItem = UIUtils.getMenuItem(LOCALIZATOR.getResourceString("CUT"),
				UIUtils.getIconImage(this, "/ch/dunes/gui/graphics/buttons/cut_16x16.png"));
		cutItem.setEnabled(allowEditOperations);
		cutItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_X, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
		cutItem.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				e.setSource(graphCanvas);
				TransferHandler.getCutAction().actionPerformed(e);
			}
		});
		menu.add(cutItem);
		JMenuItem pasteItem = UIUtils.getMenuItem(LOCALIZATOR.getResourceString("PASTE"),
				UIUtils.getIconImage(this, "/ch/dunes/gui/graphics/buttons/paste_16x16.png"));
		pasteItem.setEnabled(allowEditOperations);
		pasteItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_V, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
		pasteItem.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				e.setSource(graphCanvas);
				TransferHandler.getPasteAction().actionPerformed(e);
			}
		});
		menu.add(pasteItem);
		menu.add(UIUtils.getMenuSeparator());
		// select All
		JMenuItem selectAllItem = UIUtils.getMenuItem(LOCALIZATOR.getResourceString("SELECT_ALL"),
				UIUtils.getIconImage(this, "/ch/dunes/gui/graphics/buttons/selectAll_16x16.png"));
		selectAllItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_A, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
		selectAllItem.addActionListener(new ActionListener() {						
			@Override
			public void actionPerformed(ActionEvent e) {
				// Selects every selectable cell under the default parent, edges included.
				model.selectAll();						
			}
		});
		menu.add(selectAllItem);
		
		// Paste is not re-evaluated here, so it depends only on allowEditOperations.
		enableClipboardActions(copyItem, cutItem, allowEditOperations);
	}

	/**
	 * Enables copy and cut depending on the current selection; the start figure alone cannot be copied.
	 */
	private void enableClipboardActions(JMenuItem copyItem, JMenuItem cutItem, boolean allowEditOperations) {
		// No selection disables copy and cut. Two cells in a read-only menu enable copy only. A
		// selection of just the start figure disables both through the second check below.
		if (model.getSelectionCount() > 0) {
			copyItem.setEnabled(true);
			cutItem.setEnabled(allowEditOperations);
		} else {
			copyItem.setEnabled(false);
			cutItem.setEnabled(false);
		}
		
		if (model.getSelectionCount() == 1 && 
				 model.getSelectionCell() instanceof mxCell &&
				 ((mxCell) model.getSelectionCell()).getValue() instanceof StartFigure) {
			copyItem.setEnabled(false);
			cutItem.setEnabled(false);
		}
	}
	
	/**
	 * Tool for working with selected items
	 */
	public class WorkflowItemEditorTool implements IWorkflowItemEditorTool {
		/**
		 * May be null, as it is for getItemEditorTool(); the methods that use it check for null.
		 */
		private final WorkflowDesignerState designerState;

		public WorkflowItemEditorTool(WorkflowDesignerState workflowDesignerState) {
			this.designerState = workflowDesignerState;
		}
		@Override
		public List<WorkflowItem> getSelectedItems() {
			ArrayList<WorkflowItem> items = new ArrayList<WorkflowItem>();
			
			if (model == null) {
				return items;
			}
			Object[] selections = model.getSelectionCells();
			if (selections != null) {
				for (Object selected : selections) {
					mxCell cell = (mxCell) selected;
					Object value = cell.getValue();
					if (value instanceof WorkflowItemFigure) {
						items.add(((WorkflowItemFigure)value).getWorkflowItem());
					}
				}
			}
			return items;
		}

		@Override
		public void selectItems(List<WorkflowItem> selectedItems) {
			// Replaces the selection. Items without a cell in the current model are skipped, and
			// each added cell notifies the selection listeners.
			model.getSelectionModel().clear();
			for (WorkflowItem item: selectedItems) {
				mxCell cell = WorkflowModelHelper.findCell(model, item);
				if (cell != null) {
					model.getSelectionModel().addCell(cell);
				}
			}
		}

		@Override
		public boolean askDelegateToSelectObject(Object dunesObject) {
			// Both this and the parameter and attribute callbacks below forward to the view
			// context, which has to be set through setViewContext beforehand.
			return viewContext.askDelegateToSelectObject(dunesObject);
		}

		@Override
		public void didModifyParameter(ScriptModuleParameter newValue,
				ScriptModuleParameter oldValue) {
			viewContext.didModifyParameter(newValue, oldValue, null);
		}

		@Override
		public void didModifyAttribute(Attribute newValue,
				Attribute oldValue) {
			viewContext.didModifyAttribute(newValue, oldValue, null);
		}

		@Override
		public boolean isEditable() {
			return !isReadOnly();
		}

		@Override
		public void navigateTo(WorkflowItem item) {

			// Scrolls the item's cell into view and makes it the only selected cell.
			mxCell cell = WorkflowModelHelper.findCell(model, item);
			graphCanvas.scrollCellToVisible(cell, true);
			model.removeSelectionCells(model.getSelectionCells());
			model.addSelectionCell(cell);
		}
		
		@Override
		public void refreshFigure(Figure figure) {
			// Note figures only get their note style re-applied. Workflow item figures are handled
			// in the else branch.
			if ((Object) figure instanceof WorkflowNoteFigure) {
				mxCell cell = WorkflowModelHelper.findCell(model,figure);
				if (cell != null) {
					model.setCellStyle(
							styleResolver.getNoteStyle((WorkflowNoteFigure) (Object) figure),
							new Object[] {cell});
				}
			} else if (figure instanceof WorkflowItemFigure) {
				mxCell cell = WorkflowModelHelper.findCell(model,figure);
				// Among item figures, only end figures are restyled, and the selected style is
				// kept when the cell is currently selected. Every item figure with a breakpoint
				// has that breakpoint refreshed.
				if (figure instanceof EndFigure) {
					boolean isSelected = model.getSelectionModel().isSelected(cell);
					StyleType styleType = StyleType.DEFAULT;
					if (isSelected) {
						styleType = StyleType.SELECTED;
					}
					if (cell != null) {
						VSOFactoryClient factory = (VSOFactoryClient) workflow.getFactory();
						model.setCellStyle(
									styleResolver.getVertexStyle(factory, figure, styleType), 
									new Object[] {cell});
					}
				}
				if (cell instanceof WorkflowItemCell){
					WorkflowItemCell wfCell = (WorkflowItemCell) cell;
					if (wfCell.getBreakpoint() != null) {
						breakpointTool.refreshBreakpoint(wfCell.getBreakpoint());
					}
				} 
			}
			// The canvas is refreshed whatever kind of figure was passed in.
			graphCanvas.refresh();
		}
		
		@Override
		public void refreshParameterReferences() {
			// References are refreshed before EVENT_PRESENTATION_SYNCHRONIZED is fired, so
			// listeners see the updated state.
			viewContext.refreshParameterReferences();
	        eventSource.fireEvent(new mxEventObject(
	        		EVENT_PRESENTATION_SYNCHRONIZED));
		}
		
		@Override
		public void refreshTables() {
			viewContext.refreshTables();
		}

		@Override
		public boolean setSelectedItem(String name, String tab) {
			// Clears the selection, then searches only the direct children of the default parent.
			// The start name selects the StartFigure and returns true without switching tabs, and
			// falls through to an id match if no start figure exists. name must not be null. A tab
			// switch happens only after an id match with designer state present, and its result is
			// returned.
			this.deselectAll();
			boolean selected = false;

			if(WorkflowEditorView.START_FIGURE_NAME.equals(name)){
				for (int i=0;i < model.getModel().getChildCount(model.getDefaultParent());i++){
					mxCell cell = (mxCell) model.getModel().getChildAt(model.getDefaultParent(), i);
					Object value = cell.getValue();
					if (value instanceof StartFigure){
		        		model.addSelectionCell(cell);
		        		return true;
					}
	         	}
			}
			for (int i=0;i < model.getModel().getChildCount(model.getDefaultParent());i++){
				mxCell cell = (mxCell) model.getModel().getChildAt(model.getDefaultParent(), i);
				if(name.equals(cell.getId())){
					model.addSelectionCell(cell);
					selected = true;
					break;
				}
			}
		    if(tab != null && selected & designerState != null){
		    	return designerState.getItemEditor().selectViewer(tab);
		    }
			return selected;
		}

		@Override
		public void blinkItem(String id) {
			// Scrolls to the cell with the given id and blinks it. An unknown id does nothing.
			mxCell cell = WorkflowModelHelper.findCell(model, id);
			if(cell != null){
				graphCanvas.scrollCellToVisible(cell, true);
				blinkTool.start(model.getView().getState(cell));
			}
		}

		@Override
		public void deselectAll() {
			model.getSelectionModel().clear();
			
		}

		@Override
		public void repaint() {
			graphCanvas.repaint();
		}

		@Override
		public IFigureActionTool getFigureActionHandler() {
			// Unlike the view's getFigureActionTool, this tool repositions instantly instead of
			// animating.
			return new FigureActionTool(model, modelHelper, workflow, new FigureActionTool.ViewContextDelegate() {
						
							@Override
							public void requestFocusInSchema() {
								getView().getGraphControl().requestFocusInWindow();
							}
							
							@Override
							public void repaintWorkflowSchema() {
								getView().getGraphControl().repaint();
							}
	
							@Override
							public void refreshDependentViews() {
								getViewContext().refreshTables();
							}
						},
						new InstantReposition(model));
			
		}

		@Override
		public void reloadEditor() {
			// Does nothing when no designer state was supplied.
			if (designerState != null) {
				designerState.getItemEditor().updateField();
			}
		}

		@Override
		public void refreshItems() {
			// Does nothing before the first canvas has created the overlay handler.
			if (overlayHandler != null) {
				overlayHandler.refreshOverlays();
			}
		}
	}
	
	/**
	 * Exposes the canvas scale as a property. Each setZoomScale call zooms immediately without
	 * animation, so whoever steps this property over time produces the visible motion.
	 * getZoomScale returns the last value set, or 0 before any.
	 */
	public static class ZoomableAnimationElement implements
			AnimateComponentProperyHandler {
		private final mxGraphComponent graphCanvas;
		private double zoomScale;

		public ZoomableAnimationElement(mxGraphComponent graphCanvas) {
			this.graphCanvas = graphCanvas;
		}
		public double getZoomScale() {
			return zoomScale;
		}
		public void setZoomScale(double zoomScale) {
			this.zoomScale = zoomScale;
			graphCanvas.zoomTo(zoomScale, !ZOOM_WITH_ANIMATION);
		}
	}
	
	/**
	 * Handler intended to trigger the selection of a cell;
	 * Takes into consideration the animation 
	 */
	private class CellsChangeListener implements mxIEventListener {
		
		/**
		 * Ids of cells currently marked by FigureMarkTool, whose mark style deselection must not
		 * overwrite.
		 */
		private final Set<String> markedOutsideCells = new HashSet<String>();
		/**
		 * Style each cell had before it received the selected style, keyed by cell id, so it can
		 * be restored on deselection.
		 */
		private final Map<String, String> oldCellsStyles = new HashMap<String, String>();
		
		@Override
    	 public void invoke(Object sender, mxEventObject evt)
    	 {
    		// Without a cell argument, mxGraph applies the style to the selection cells, giving
    		// them the selected edge stroke width.
    		model.setCellStyles(mxConstants.STYLE_STROKEWIDTH, styleResolver.getSelectedEdgeStrokeWidth());
    		// Cells reported under "added" are set back to the default stroke width and get their
    		// earlier style restored, while cells under "removed" receive the selected style. This
    		// listener therefore reads the two properties the opposite way round from their names.
    		Collection<mxCell> cells = (Collection<mxCell>) evt.getProperty("added");
    		if(cells != null){
    			
    			Object[] cellObjs = cells.toArray();
    			model.setCellStyles(mxConstants.STYLE_STROKEWIDTH, styleResolver.getDefaultEdgeStrokeWidth(), cellObjs);
    			for(mxCell cell : cells){
    				// if this is not an outside marked cell, then assure unmarked
    				if (cell.isVertex() && !markedOutsideCells.contains(cell.getId())) {
    					unmarkCellSelected(cell);
    				}
    			}
    		}
    		cells = (Collection<mxCell>) evt.getProperty("removed");
    		if(cells != null){
    			for(mxCell cell : cells){
        			if(cell.isVertex()){
        				markCellSelected(cell);
        			}
        		}
    		}
    		// The event always carries selectedCount. With exactly one selected cell it also
    		// carries the figure and the cell. If that cell has no parent, the handler returns
    		// without firing.
    		mxEventObject event = new mxEventObject(WorkflowEditorView.EVENT_SELECTION_CHANGE);
			event.getProperties().put("selectedCount", model.getSelectionCount());
			if(model.getSelectionCount() == 1){
				mxCell selectedCell = (mxCell) model.getSelectionCell();
				if(selectedCell.getParent() == null)
					return;
				event.getProperties().put("selectedFigure",	((mxCell) model.getSelectionCell()).getValue());
				event.getProperties().put("selectedCell",selectedCell);
			}
			eventSource.fireEvent(event, this);
    	 }

		/**
		 * Add the cell to an internal registry 
		 * @param cell
		 */
		public void addMarkedCell(mxCell cell) {
			// Forgets any stored earlier style and records the id, so deselecting the cell later
			// leaves its mark style in place.
			oldCellsStyles.remove(cell.getId());
			markedOutsideCells.add(cell.getId());
			
		}

		/**
		 * Remove the cell from the internal registry and clear it from the selection
		 * @param cell
		 */
		public void removeMarkedCell(mxCell cell) {

			// If the cell is the only selected cell, the selection is cleared through
			// setSelectionCell(null) before its records are dropped.
			if(model.getSelectionCount() == 1){
				mxCell selectedCell = (mxCell) model.getSelectionCell();
				if(selectedCell.getId().equals(cell.getId())){
					model.setSelectionCell(null);
				}
			}

			oldCellsStyles.remove(cell.getId());
			markedOutsideCells.remove(cell.getId());
		}
		
		/**
		 * Apply style related to the selection
		 * @param cell
		 */
		private void markCellSelected(mxCell cell) {
			// Saves the current style for later restoring and clears the mark flag. The selected
			// style is then built with the workflow's factory.
			oldCellsStyles.put(cell.getId(), cell.getStyle());
			markedOutsideCells.remove(cell.getId());
			model.setCellStyle(
					styleResolver.getVertexStyle(
			    				(IVSOFactoryClient) workflow.getFactory(),
								(Figure)cell.getValue(), StyleType.SELECTED), new Object[] {cell});
		}

		/**
		 * Remove cell for unselected and restore values
		 * @param cell
		 */
		private void unmarkCellSelected(mxCell cell) {
			// Restores the saved style and forgets it. Without a saved style, the default style is
			// computed with a null factory instead.
			String style = null;
			if (oldCellsStyles.containsKey(cell.getId())) {
				style = oldCellsStyles.get(cell.getId());
				oldCellsStyles.remove(cell.getId());
			} else {
				// can happen due to refresh
				style = styleResolver.getVertexStyle(null, (Figure)cell.getValue(), StyleType.DEFAULT);
			}
			model.setCellStyle(style, new Object[] {cell});
		}
	}
	
	
	
	
	/**
	 * The class synchronizes the workspace data with the figure marks information.
	 */
	private class FigureMarkToolListener implements FigureMarkTool.FigureMarkListener {
	
		@Override
		public void didMarkCell(mxCell cell) {
			if (cellsChangeListener != null) {
				cellsChangeListener.addMarkedCell(cell);
			}
		}

		@Override
		public void didUnmarkCell(mxCell cell) {
			if (cellsChangeListener != null) {
				cellsChangeListener.removeMarkedCell(cell);
			}
		}
		
	}


}
