/*
 * Shows the workflow editor's palette as a Swing panel: a column of group selector buttons split
 * around a central scroll area that shows the selected group's elements. Groups that are table
 * models are shown as a flow of icon tiles, while action and workflow groups are shown as trees
 * that are built once and cached in views. Tiles and tree nodes can be selected, which notifies
 * PaletteItemSelectionListeners, and dragged as a WorkflowItemTransferable that carries a figure
 * prototype and the default vertex style from the StyleResolver. The constructor reads the factory
 * and style resolver from the PaletteContext singleton before building components, because tile
 * creation needs both.
 */
package ch.dunes.gui.workflow.editor.schemadesigner.palette;

import ch.dunes.gui.SoloLineBorder;
import ch.dunes.gui.UIUtils;
import ch.dunes.gui.graphics.VCOColors;
import ch.dunes.gui.graphics.VCOFonts;
import ch.dunes.gui.graphics.VCONimbusBorders;
import ch.dunes.gui.graphics.VCONimbusStyle;
import ch.dunes.gui.tooltip.HyperTextToolTip;
import ch.dunes.gui.viewer.tree.ViewerViewTree;
import ch.dunes.gui.viewer.tree.ViewerViewTree.LocalNode;
import ch.dunes.gui.workflow.editor.palette.ActionsPaletteGroup;
import ch.dunes.gui.workflow.editor.palette.IPaletteGroupController;
import ch.dunes.gui.workflow.editor.palette.PaletteContext;
import ch.dunes.gui.workflow.editor.palette.PaletteGroupModel;
import ch.dunes.gui.workflow.editor.palette.PaletteGroupSearch;
import ch.dunes.gui.workflow.editor.palette.PaletteGroupSearchAdaptor;
import ch.dunes.gui.workflow.editor.palette.WorkflowsPaletteGroup;
import ch.dunes.gui.workflow.editor.plugin.ActionCreatorHelper;
import ch.dunes.gui.workflow.editor.plugin.WorkflowLinkFigureCreatorHelper;
import ch.dunes.gui.workflow.editor.schemadesigner.PaletteContextUtils;
import ch.dunes.gui.workflow.editor.schemadesigner.WorkflowDialogListener;
import ch.dunes.model.client.IVSOFactoryClient;
import ch.dunes.model.dunes.ScriptModule;
import ch.dunes.model.workflow.Workflow;
import ch.dunes.model.workflow.WorkflowItemLink;
import ch.dunes.model.workflow.WorkflowItemTask;
import ch.dunes.util.Localizator;
import ch.dunes.util.StringUtil;

import com.mxgraph.swing.util.mxGraphTransferable;
import com.mxgraph.swing.util.mxSwingConstants;
import com.mxgraph.util.mxConstants;
import com.vmware.o11n.workflow.schemadesigner.figures.Figure;
import com.vmware.o11n.workflow.schemadesigner.figures.TaskFigure;
import com.vmware.o11n.workflow.schemadesigner.figures.WorkflowLinkFigure;
import com.vmware.o11n.workflow.schemadesigner.palette.PaletteElement;
import com.vmware.o11n.workflow.schemadesigner.palette.PaletteGroup;
import com.vmware.o11n.workflow.schemadesigner.style.StyleResolver;
import com.vmware.o11n.workflow.schemadesigner.style.StyleType;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Point;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSource;
import java.awt.dnd.DragSourceAdapter;
import java.awt.dnd.DragSourceDragEvent;
import java.awt.dnd.DragSourceDropEvent;
import java.awt.dnd.DragSourceEvent;
import java.awt.dnd.DragSourceListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JToolTip;
import javax.swing.JTree;
import javax.swing.SwingConstants;
import javax.swing.TransferHandler;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.table.TableModel;
import javax.swing.tree.TreePath;

/**
 * Display PaletteModel in the GUI.
 * 
 */

public class WorkflowItemsPalette extends JPanel implements PaletteGroupSearchAdaptor {

	/**
	 * Used only to look up the fallback tooltip text when an element has a blank description.
	 */
	private static final Localizator _localizator = new Localizator(WorkflowItemsPalette.class.getClassLoader(),
	        "com/vmware/o11n/workflow/schemadesigner/palette/PaletteView");

	/**
	 * Icons larger than this in either dimension are scaled down to exactly 30x30 when a tile is
	 * built.
	 */
	public static final int ICON_WIDTH = 30;
	public static final int ICON_HEIGHT = 30;

	private static final long serialVersionUID = 1L;

	/**
	 * Tile size and gap for the flow layout; resizeIconDisplay adds a literal 5 that matches
	 * ITEM_DISTANCE, so change both together.
	 */
	private static final int ITEM_WIDTH = 120;
	private static final int ITEM_HEIGHT = 50;
	private static final int ITEM_DISTANCE = 5;
	/**
	 * Preferred height of the central scroll pane; its preferred width is 0 because BorderLayout
	 * stretches the center to the panel width anyway.
	 */
	private static final int MIN_ITEMS_PALETTE_HEIGHT = 300;

	/**
	 * One-pixel padding inside the one-pixel line border, so selected and unselected tiles have
	 * the same insets and the text does not shift when the border is swapped.
	 */
	private Border in = new EmptyBorder(1, 1, 1, 1);

	private Border out_selected = new LineBorder(VCOColors.TABLECELLBORDER_SELECTED);
	private Border out_unselected = new LineBorder(VCOColors.TABLECELLBORDER_UNSELECTED);
	private Border full_selected = new CompoundBorder(out_selected, in);
	private Border full_unselected = new CompoundBorder(out_unselected, in);

	/**
	 * Cache of tree views per group controller, filled only for action and workflow groups;
	 * reload() clears it so the next layout rebuilds the trees from the groups' current roots.
	 */
	private Map<IPaletteGroupController, JComponent> views = new HashMap<IPaletteGroupController, JComponent>();

	private WorkflowDialogListener dialogListener;

	/**
	 * External listener that receives dragEnter, dragExit and dragDropEnd from every tile and tree
	 * drag; dragOver is not forwarded to it.
	 */
	private DragSourceListener dragSourceListener;

	private List<PaletteItemSelectionListener> selectionListeners = new ArrayList<PaletteItemSelectionListener>();

	private List<IPaletteGroupController> groups = new ArrayList<IPaletteGroupController>();
	private IPaletteGroupController selectedGroup, favoritesGroup;

	private JPanel iconView;

	private JPanel topPanel, bottomPanel;

	private boolean userMode;

	/**
	 * Tile label that currently carries the selected look, or null when nothing is selected; at
	 * most one tile is highlighted at a time.
	 */
	private JLabel selectedWorkflowItem;

	private IVSOFactoryClient factory;
	private StyleResolver styleResolver;

	/**
	 * Create new instance of palette.
	 */
	public WorkflowItemsPalette() {
		super();
		// Both values must be set before initialize(), because setupDefaults lays out the first
		// group and builds tiles that use the factory and style resolver.
		this.factory = PaletteContext.getInstance().getFactory();
		this.styleResolver = PaletteContext.getInstance().getStyleResolver();
		initialize();
	}

	private void initialize() {
		setOpaque(false);
		setBorder(VCONimbusBorders.PALETTE_BORDER);

		setLayout(new BorderLayout());

		initComponents();
		setupDefaults();
	}

	/**
	 * Reload palette model
	 */
	public void reload() {
		// Clears the cached trees first so that layoutPanelGroups builds fresh views instead of
		// showing ones made from an older model.
		views.clear();
		layoutPanelGroups();
	}

	private Component createPaletteItemComponent(final PaletteElement element) {
		// createToolTip is overridden so the label's tooltip is a HyperTextToolTip, which renders
		// the bold and italic markup produced by getElementTooltip.
		final JLabel lbl = new JLabel() {
			private static final long serialVersionUID = 1L;

			@Override
			public JToolTip createToolTip() {
				HyperTextToolTip tip = new HyperTextToolTip();
				tip.setBorder(VCONimbusBorders.TITLE_PANEL_BORDER);
				tip.setBackground(VCONimbusStyle.TOOLTIP_POPUP_BACKGROUND);
				return tip;
			}

		};

		// Each tile starts with the unselected look; markSelected and clearSelected switch between
		// the two compound borders and the matching text colors.
		lbl.setBorder(full_unselected);
		lbl.setFont(VCOFonts.TABLECELL);
		lbl.setForeground(VCOColors.TABLECELLTEXT_UNSELECTED);

		lbl.setVerticalTextPosition(SwingConstants.CENTER);
		lbl.setHorizontalTextPosition(SwingConstants.RIGHT);
		lbl.setVerticalAlignment(SwingConstants.CENTER);
		lbl.setHorizontalAlignment(SwingConstants.LEFT);
		lbl.setPreferredSize(new Dimension(ITEM_WIDTH, ITEM_HEIGHT));
		lbl.setMinimumSize(new Dimension(ITEM_WIDTH, ITEM_HEIGHT));

		lbl.setToolTipText(getElementTooltip(element));
		lbl.setText(element.getTitle());

		// Oversized icons are scaled to a fixed 30x30 without keeping their aspect ratio; for
		// example, a 48x24 icon fails the width test (48 > 30) and becomes 30x30.
		ImageIcon icon = FigureIconResolver.getCachedFigureIcon(factory, element);

		if ((icon.getIconWidth() > ICON_WIDTH) || (icon.getIconHeight() > ICON_HEIGHT)) {
			icon = new ImageIcon(icon.getImage().getScaledInstance(ICON_WIDTH, ICON_HEIGHT, Image.SCALE_SMOOTH));
		}

		lbl.setIcon(icon);

		// A press first highlights the tile and notifies listeners, then opens the context menu if
		// the platform treats the press as the popup trigger; the release handler covers platforms
		// where the release is the trigger.
		lbl.addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				markSelected(lbl);
				fireItemSelected(element);
				if (e.isPopupTrigger()) {
					showContextMenu(element, lbl, e.getX(), e.getY());
				}
			}

			@Override
			public void mouseReleased(MouseEvent e) {
				if (e.isPopupTrigger()) {
					showContextMenu(element, lbl, e.getX(), e.getY());
				}
			}

			// A menu is shown only when the element's figure prototype yields a workflow and a
			// menu is created for it; otherwise the click does nothing more.
			private void showContextMenu(PaletteElement element, JLabel parent, int x, int y) {
				JPopupMenu menu = null;
				Workflow workflow = PaletteContextUtils.getWorkflowFormFigure(element.getFigurePrototype());
				if (workflow != null) {
					menu = PaletteContextUtils.createWorkflowContextMenu(workflow, dialogListener);
				}
				if (menu != null) {
					menu.show(parent, x, y);
				}
			}
		});
		// The transferable is built once when the tile is created and reused for every drag from
		// this tile.
		final mxGraphTransferable transferable = createCellTransferable(factory, element);
		final DragGestureListener dgl = new DragGestureListener() {

			@Override
			public void dragGestureRecognized(DragGestureEvent e) {
				// Each drag starts with the no-drop cursor and an empty drag image; dragOver then
				// switches the cursor while the pointer moves.
				e.startDrag(DragSource.DefaultCopyNoDrop, mxSwingConstants.EMPTY_IMAGE, new Point(), transferable, null);
			}
		};

		// Every tile has its own DragSource with its own adapter, and the recognizer allows both
		// copy and move gestures.
		DragSource dragSource = new DragSource();
		dragSource.addDragSourceListener(createDragSourceListener());
		dragSource.createDefaultDragGestureRecognizer(lbl, java.awt.dnd.DnDConstants.ACTION_COPY_OR_MOVE, dgl);
		return lbl;
	}

	/**
	 * Workflow link prototypes provide their own tooltip; every other element gets its title in
	 * bold followed by its description in italics, or the localized fallback when the description
	 * is blank.
	 */
	private String getElementTooltip(PaletteElement element) {
		Figure prototype = element.getFigurePrototype();
		if (prototype instanceof WorkflowLinkFigure) {
			return ((WorkflowLinkFigure) element.getFigurePrototype()).getToolTip();
		}
		String desc = element.getDescription();
		if (StringUtil.isBlank(desc)) {
			desc = _localizator.getResourceString("NO_DESCRIPTION");
		}
		return "<b>" + element.getTitle() + "</b><l></l><i>" + desc + "</i>";
	}

	/**
	 * Force default dragCursor on a non-dock region
	 */
	private DragSourceAdapter createDragSourceListener() {
		// The adapter forwards events to the external listener at event time, so a listener set
		// later through setDragSourceListener also applies to tiles and trees built earlier.
		return new DragSourceAdapter() {
			@Override
			public void dragEnter(DragSourceDragEvent dsde) {
				if (dragSourceListener != null)
					dragSourceListener.dragEnter(dsde);
				dsde.getDragSourceContext().setCursor(DragSource.DefaultCopyNoDrop);
			}

			@Override
			public void dragOver(DragSourceDragEvent dsde) {
				// The cursor reflects only the copy bit of the proposed action: COPY_OR_MOVE has
				// the bit and shows the drop cursor, while a move-only action shows the no-drop
				// cursor.
				int dropAction = dsde.getDropAction();

				if ((dropAction & DnDConstants.ACTION_COPY) != 0) {
					dsde.getDragSourceContext().setCursor(DragSource.DefaultCopyDrop);
				} else {
					dsde.getDragSourceContext().setCursor(DragSource.DefaultCopyNoDrop);
				}
			}

			@Override
			public void dragDropEnd(DragSourceDropEvent dsde) {
				if (dragSourceListener != null)
					dragSourceListener.dragDropEnd(dsde);
			}

			@Override
			public void dragExit(DragSourceEvent dse) {
				if (dragSourceListener != null)
					dragSourceListener.dragExit(dse);
			}
		};
	}

	/**
	 * clearSelected runs first and fires null, so on each tile press listeners receive null and
	 * then the pressed element.
	 */
	private void markSelected(JLabel lbl) {
		clearSelected();
		selectedWorkflowItem = lbl;
		lbl.setBorder(full_selected);
		lbl.setOpaque(true);
		lbl.setBackground(VCOColors.TABLECELLBACKGROUND_SELECTED);
		lbl.setForeground(VCOColors.TABLECELLTEXT_SELECTED);
	}

	/**
	 * Listeners are notified with null even when nothing was selected, for example on a click in
	 * the empty area of the tile panel.
	 */
	private void clearSelected() {
		if (selectedWorkflowItem != null) {
			selectedWorkflowItem.setOpaque(false);
			selectedWorkflowItem.setBorder(full_unselected);
			selectedWorkflowItem.setForeground(VCOColors.TABLECELLTEXT_UNSELECTED);
		}

		fireItemSelected(null);

		selectedWorkflowItem = null;
	}

	private void initComponents() {
		// Tile container; a press on its background outside any tile clears the selection.
		iconView = new JPanel();
		iconView.setOpaque(false);
		iconView.setLayout(new FlowLayout(FlowLayout.LEADING, ITEM_DISTANCE, ITEM_DISTANCE));
		iconView.addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				clearSelected();
			}
		});

		final JScrollPane scrollPane = new JScrollPane(iconView);

		scrollPane.getViewport().setBackground(VCOColors.TABLECELLBACKGROUND_UNSELECTED);
		scrollPane.setPreferredSize(new Dimension(0, MIN_ITEMS_PALETTE_HEIGHT));
		scrollPane.setBorder(new SoloLineBorder(SwingConstants.SOUTH, UIUtils.dunesGrayBorder));
		add(scrollPane, BorderLayout.CENTER);

		// The top panel holds the selectors from the first group up to and including the selected
		// one, and the bottom panel holds the rest; relayout sets their grid row counts.
		topPanel = new JPanel(new GridLayout(1, 1));
		topPanel.setBorder(new SoloLineBorder(SwingConstants.NORTH, UIUtils.dunesControlBackground));
		topPanel.setBackground(VCONimbusStyle.MAIN_TAB_PANEL_BACKGROUND);
		add(topPanel, BorderLayout.NORTH);

		bottomPanel = new JPanel(new GridLayout(1, 1));
		bottomPanel.setBackground(VCONimbusStyle.MAIN_TAB_PANEL_BACKGROUND);
		add(bottomPanel, BorderLayout.SOUTH);

		// On resize, the width left after the vertical scrollbar is passed to resizeIconDisplay so
		// the tiles wrap to the visible width instead of spreading into one long row.
		addComponentListener(new ComponentAdapter() {

			@Override
			public void componentResized(ComponentEvent e) {
				int width = scrollPane.getWidth() - scrollPane.getVerticalScrollBar().getWidth();
				resizeIconDisplay(width);
				scrollPane.revalidate();
			}
		});

	}

	/**
	 * Estimates the preferred height of the flow panel so the scroll pane can scroll. Columns use
	 * the tile width plus a 5px gap, and there is never fewer than one column. For example, width
	 * 500 gives 500/125 = 4 columns, and 10 tiles give 3 rows, 3*55 = 165px. The row count is
	 * rounded up, so a partly filled last row is counted in full.
	 */
	private void resizeIconDisplay(int width) {
		int columns = Math.max(1, width / (ITEM_WIDTH + 5));
		int height = ((iconView.getComponentCount() + columns - 1) / columns) * (ITEM_HEIGHT + 5);
		iconView.setPreferredSize(new Dimension(width, height));
		iconView.revalidate();
	}

	private void setupDefaults() {
		// The search group always sits at index 0, and registry groups follow in registry order.
		addPaletteGroup(new PaletteGroupSearch(this));
		List<PaletteGroup> paletteGroups = PaletteContext.getInstance().getPaletteElementRegistry().getPaletteGroups();
		for (PaletteGroup paletteGroup : paletteGroups) {
			addPaletteGroup(new PaletteGroupModel(paletteGroup));			
		}
		// Index 1 is the first registry group, so at least one registry group must exist for this
		// call to succeed.
		selectPaletteGroup(groups.get(1));

		((PaletteGroupSearch) groups.get(0)).addTableModelListener(new TableModelListener() {
			@Override
			public void tableChanged(TableModelEvent e) {
				// The cast above relies on the search group being at index 0; each change to its
				// results lays out the groups again and redraws the palette.
				layoutPanelGroups();
				repaint();
			}
		});
	}

	/**
	 * Set dialog listener, which show dialogs
	 * 
	 */
	public void setWorkflowDialogListener(WorkflowDialogListener listener) {
		this.dialogListener = listener;
	}

	/**
	 * Adds a listener which is fired when an palette item is selected.
	 * 
	 * 
	 */
	public void addSelectionListener(PaletteItemSelectionListener listener) {
		selectionListeners.add(listener);
	}

	/**
	 * Removes a listener which is fired when an palette item is selected.
	 * 
	 * 
	 */
	public void removeSelectionListener(PaletteItemSelectionListener listener) {
		selectionListeners.remove(listener);
	}

	/**
	 * Add a new PaletteGroup to this palette.
	 */
	public void addPaletteGroup(final IPaletteGroupController pg) {
		// A group already in the list is ignored, so adding it twice does not create a second
		// selector.
		if (groups.contains(pg)) {
			return;
		}
		ActionListener selector = new ActionListener() {
			public IPaletteGroupController pGroup = pg;

			@Override
			public void actionPerformed(ActionEvent e) {
				// Clicking a group's selector selects that group; selecting the group that is
				// already selected does nothing.
				selectPaletteGroup(pGroup);
			}
		};
		JComponent button = pg.getSelectorComponent(selector);
		groups.add(pg);
		topPanel.add(button);
		// Adding a group relays out every selector, so the new button ends up in the top or bottom
		// panel depending on where the selected group sits.
		layoutPanelGroups();
	}

	/**
	 * Add each of the given PaletteGroups to this palette.
	 * 
	 * @param list
	 */
	public void addPaletteGroups(Collection<? extends IPaletteGroupController> list) {
		for (Object pg : list) {
			addPaletteGroup((IPaletteGroupController) pg);
		}
	}

	// ===================================================================
	// SELECTION METHODS
	// ===================================================================

	private void fireItemSelected(Object obj) {
		// Listeners are called in the order they were registered, with a palette element, a tree's
		// selected object, or null.
		for (PaletteItemSelectionListener listener : selectionListeners) {
			listener.itemSelected(obj);
		}
	}

	private void fireItemDounleClicked(Object obj) {
		for (PaletteItemSelectionListener listener : selectionListeners) {
			listener.itemDoubleClicked(obj);
		}
	}

	// =============================================================================================
	// private methods
	// =============================================================================================
	private void selectPaletteGroup(IPaletteGroupController pg) {
		// Identity comparison makes reselecting the current group a no-op, so its view is not
		// rebuilt.
		if (pg != selectedGroup) {
			this.selectedGroup = pg;
			layoutPanelGroups();
		}
	}

	private void layoutPanelGroups() {
		// With no selection yet, the first group is selected, which is the search group once
		// setupDefaults has run.
		if (selectedGroup == null && groups != null && groups.size() > 0) {
			selectedGroup = groups.get(0);
		}
		topPanel.removeAll();
		bottomPanel.removeAll();

		// Once the selected group has been passed, later selectors go to the bottom panel; for
		// groups [search, A, B, C] with B selected, the top panel gets search, A and B and the
		// bottom panel gets C.
		boolean found = false;
		for (IPaletteGroupController palette : groups) {
			JComponent selector = palette.getSelectorComponent(null);
			if (!found) {
				topPanel.add(selector);
			} else {
				bottomPanel.add(selector);
			}

			if (palette == selectedGroup) {
				found = true;
				setSelectorState(selector, true);
				// Only the selected group's view is built; the other groups keep no visible
				// content.
				createView(iconView, selectedGroup);
			} else {
				setSelectorState(selector, false);
			}
		}
		relayout();
	}

	/**
	 * Action and workflow groups fill the area with a cached tree; table model groups are rebuilt
	 * as tiles on every call; any other group type leaves the area empty.
	 */
	private void createView(JPanel iconView, IPaletteGroupController paletteGroup) {
		iconView.removeAll();
		if (paletteGroup instanceof ActionsPaletteGroup) {
			iconView.setLayout(new BorderLayout());
			JComponent view = views.get(paletteGroup);
			if (view == null) {
				ViewerViewTree tree = ActionsPaletteViewerViewAdapter.createViewerView(((ActionsPaletteGroup) paletteGroup)
				        .getRoot());
				view = createTreeIconView(tree);
				views.put(paletteGroup, view);
			}
			iconView.add(view, BorderLayout.CENTER);
		} else if (paletteGroup instanceof WorkflowsPaletteGroup) {
			iconView.setLayout(new BorderLayout());
			JComponent view = views.get(paletteGroup);
			if (view == null) {
				ViewerViewTree tree = WorkflowPaletteViewerViewAdapter
				        .createChooserView(((WorkflowsPaletteGroup) paletteGroup).getRoot(), dialogListener);
				view = createTreeIconView(tree);
				views.put(paletteGroup, view);
			}
			iconView.add(view, BorderLayout.CENTER);
		} else if (paletteGroup instanceof TableModel) {
			// Tiles need the flow layout back, because tree views replace it with a BorderLayout.
			iconView.setLayout(new FlowLayout(FlowLayout.LEADING, ITEM_DISTANCE, ITEM_DISTANCE));
			initializeView(iconView, paletteGroup);
			((TableModel) paletteGroup).addTableModelListener(new TableModelListener() {
				@Override
				public void tableChanged(TableModelEvent e) {
					// The refresh runs only while the selected group is the favorites group, and
					// then rebuilds all of its tiles from the model.
					if (selectedGroup != null && selectedGroup == favoritesGroup) {
						iconView.removeAll();
						initializeView(iconView, selectedGroup);
						revalidate();
						repaint();
					}
				}
			});
		}
		// Recomputes the preferred height from the current width so the scroll pane can scroll
		// over the new content.
		resizeIconDisplay(iconView.getWidth());
	}

	private void initializeView(JPanel iconView, IPaletteGroupController paletteGroup) {
		// table display
		TableModel tablePalette = (TableModel) paletteGroup;
		// Every cell is cast to PaletteElement and added in row-major order, so tiles flow in the
		// same order as the model's rows.
		for (int rowIndex = 0; rowIndex < tablePalette.getRowCount(); rowIndex++) {
			for (int columnIndex = 0; columnIndex < tablePalette.getColumnCount(); columnIndex++) {
				PaletteElement e = (PaletteElement) tablePalette.getValueAt(rowIndex, columnIndex);
				iconView.add(createPaletteItemComponent(e));
			}
		}
	}

	/**
	 * Makes a tree draggable through a custom TransferHandler and forwards tree selection changes
	 * and double clicks to the selection listeners.
	 */
	private JScrollPane createTreeIconView(final ViewerViewTree viewerView) {
		viewerView.getTreeComponent().setDragEnabled(true);
		viewerView.getTreeComponent().setTransferHandler(new TransferHandler() {
			private static final long serialVersionUID = 1L;
			// One DragSource per tree handler, with the shared forwarding adapter attached in the
			// instance initializer.
			private DragSource dragSource = new DragSource();

			{
				dragSource.addDragSourceListener(createDragSourceListener());
			}

			@Override
			public int getSourceActions(JComponent c) {
				return COPY_OR_MOVE;
			}

			@Override
			protected Transferable createTransferable(JComponent c) {
				if (c instanceof JTree) {
					JTree tree = (JTree) c;
					TreePath[] paths = tree.getSelectionPaths();
					// Only a single selected node can be dragged; no selection or several selected
					// nodes return null, and then no drag starts.
					if (paths == null || paths.length > 1 || paths.length < 1)
						return null;
					TreePath path = paths[0];
					LocalNode selected = (LocalNode) path.getLastPathComponent();
					Object dataObject = selected.getDataObject();
					// A Workflow node becomes a workflow link figure and a ScriptModule node
					// becomes a task figure, both styled like palette tiles; any other data object
					// cannot be dragged.
					if (dataObject instanceof Workflow) {
						WorkflowItemLink wi = WorkflowLinkFigureCreatorHelper.createWorkflowItemLink(null,
						        ((Workflow) dataObject));
						Figure figurePrototype = new WorkflowLinkFigure(wi);
						String style = styleResolver.getVertexStyle(factory, figurePrototype,
						        StyleType.DEFAULT);
						return new WorkflowItemTransferable(figurePrototype, style);
					} else if (dataObject instanceof ScriptModule) {
						WorkflowItemTask task = ActionCreatorHelper.createTask(null, ((ScriptModule) dataObject));
						TaskFigure figure = new TaskFigure(task);
						String style = styleResolver.getVertexStyle(factory, figure, StyleType.DEFAULT);
						return new WorkflowItemTransferable(figure, style);
					}
				}
				return null;
			}

			@Override
			public void exportAsDrag(final JComponent comp, InputEvent e, int action) {
				DragGestureListener dgl = new DragGestureListener() {
					@Override
					public void dragGestureRecognized(DragGestureEvent e) {
						Transferable t = createTransferable(comp);
						if (t != null) {
							e.startDrag(DragSource.DefaultCopyNoDrop, mxSwingConstants.EMPTY_IMAGE, new Point(), t, null);
						}
					}
				};
				VCOTreeDragGestureRecognizer recognizer = new VCOTreeDragGestureRecognizer(dragSource, comp, DnDConstants.ACTION_COPY_OR_MOVE, dgl);
				recognizer.appendEvent(e);
				// The gesture is fired immediately at the mouse position of the triggering event.
				recognizer.fireDragGestureRecognized(action, ((MouseEvent) e).getPoint());
			}
		});

		viewerView.getTreeComponent().addTreeSelectionListener(new TreeSelectionListener() {
			@Override
			public void valueChanged(TreeSelectionEvent e) {
				fireItemSelected(viewerView.getSelectedObject());
			}
		});
		viewerView.getTreeComponent().addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				// Any click count above one counts as a double click, so a triple click notifies
				// listeners again.
				if (e.getClickCount() > 1) {
					fireItemDounleClicked(viewerView.getSelectedObject());
				}
			}
		});

		JScrollPane scrollPane = new JScrollPane(viewerView.getTreeComponent());
		scrollPane.getViewport().setBackground(VCONimbusStyle.PANEL_BACKGROUND);
		return scrollPane;
	}

	private void setSelectorState(JComponent b, boolean state) {
		b.setBackground(VCONimbusStyle.MAIN_TAB_PANEL_BACKGROUND);
		b.setForeground(UIUtils.dunesBlackColor);
	}

	public void relayout() {
		// Each panel gets one grid row per selector, so every selector button spans the full
		// width; with no selectors the row count is 0, which GridLayout accepts because the column
		// count is 1.
		topPanel.setLayout(new GridLayout(topPanel.getComponentCount(), 1));
		bottomPanel.setLayout(new GridLayout(bottomPanel.getComponentCount(), 1));
		revalidate();
	}

	/**
	 * Resolves the default vertex style for the element's prototype once and packages both into
	 * the transferable used for drags.
	 */
	private mxGraphTransferable createCellTransferable(IVSOFactoryClient factory, PaletteElement element) {
		Figure figurePrototype = element.getFigurePrototype();
		String style = styleResolver.getVertexStyle(factory, figurePrototype, StyleType.DEFAULT);
		WorkflowItemTransferable transferable = new WorkflowItemTransferable(figurePrototype, style);
		return transferable;
	}

	public void setUserMode(boolean b) {
		userMode = b;
	}

	public boolean isUserMode() {
		return userMode;
	}

	/**
	 * Find all {@link PaletteElement } matching given String. Return may be empty if not elements found.
	 * 
	 */
	@Override
	public List<PaletteElement> findElementMatchingText(String text) {
		// Results are joined in group order with no removal of duplicates, and the search group
		// itself is asked as well.
		List<PaletteElement> found = new ArrayList<PaletteElement>();
		for (IPaletteGroupController pg : groups) {
			found.addAll(pg.findAll(text));
		}
		return found;
	}
	
	/**
	 * Takes effect for drags from tiles and trees built earlier as well, because the adapters read
	 * this field each time an event arrives.
	 */
	public void setDragSourceListener(DragSourceListener listener) {
		this.dragSourceListener = listener;
	}
}
