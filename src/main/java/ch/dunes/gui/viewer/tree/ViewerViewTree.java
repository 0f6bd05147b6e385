package ch.dunes.gui.viewer.tree;

import ch.dunes.gui.application.ApplicationSettings;
import ch.dunes.gui.graphics.VCOFonts;
import ch.dunes.gui.graphics.VCONimbusStyle;
import ch.dunes.gui.viewer.ViewIconLabel;
import ch.dunes.gui.viewer.ViewerComparisonAdaptor;
import ch.dunes.gui.viewer.ViewerView;
import ch.dunes.gui.viewer.ViewerViewHelper;
import ch.dunes.model.IModelObject;
import ch.dunes.util.Localizator;
import ch.dunes.util.ObjectCompare;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeWillExpandListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreePath;

/**
 * A view showing the objects its adapter gives as a tree. The adapter's children of null are the
 * top level nodes; children are loaded when a node opens (or is selected, if the adapter wants
 * it). Objects are found through the paths the adapter builds for them.
 */
public class ViewerViewTree extends ViewerView {
	private final ViewerViewTreeAdapter adapter;
	private final Map<Class<?>, TreeCellRenderer> renderers = new HashMap<Class<?>, TreeCellRenderer>();
	private ViewerComparisonAdaptor viewerComparisonAdaptor;
	private JPanel mainPanel;
	private JTree tree;
	private DefaultTreeModel model;
	private LocalNode root;
	private Object oldSelection;

	public ViewerViewTree(String name, ViewerViewTreeAdapter adapter) {
		this(name, null, adapter);
	}

	public ViewerViewTree(String name, Localizator localizator, ViewerViewTreeAdapter adapter) {
		super(name, localizator);
		this.adapter = adapter;
		// The root holds null as its object; the adapter's children of null are the top level
		// nodes.
		root = new LocalNode(adapter, null);
		model = new DefaultTreeModel(root);
	}

	/**
	 * A node of the tree: an object of the adapter, whose children are read once needed.
	 */
	public static class LocalNode extends DefaultMutableTreeNode {
		private static final long serialVersionUID = 1L;
		/**
		 * Transient: a node restored from a stream has no adapter.
		 */
		private final transient ViewerViewTreeAdapter adapter;
		private boolean loaded;

		public LocalNode(ViewerViewTreeAdapter adapter, Object dataObject) {
			super(dataObject);
			this.adapter = adapter;
		}

		public Object getDataObject() {
			return getUserObject();
		}

		public boolean isLoaded() {
			return loaded;
		}

		@Override
		public boolean isLeaf() {
			// Before loading, the adapter decides; the root, holding null, is never a leaf. Once
			// loaded, a node without children is a leaf.
			return loaded ? getChildCount() == 0 : getUserObject() != null && adapter.isLeaf(getUserObject());
		}

		/** Reads the children again from the adapter. */
		void load() {
			// Cleared first, so reading the children again does not add them twice.
			removeAllChildren();
			List<?> children = adapter.getChildren(getUserObject());
			if (children != null) {
				for (Object child : children) {
					add(new LocalNode(adapter, child));
				}
			}
			// Marked loaded even when the adapter returns null; the node then has no children.
			loaded = true;
		}
	}

	public ViewerViewTreeAdapter getAdapter() {
		return adapter;
	}

	public ViewerViewTreeAdapter getViewerViewTreeAdapter() {
		return adapter;
	}

	@Override
	public JComponent getComponent() {
		// The view is built on first use.
		if (mainPanel == null) {
			createUI();
		}
		return mainPanel;
	}

	public JTree getTreeComponent() {
		// Builds the view if needed, so the tree returned is never null.
		getComponent();
		return tree;
	}

	private void createUI() {
		mainPanel = new JPanel(new BorderLayout());
		mainPanel.setBackground(VCONimbusStyle.PANEL_BACKGROUND);
		if (!ApplicationSettings.usePerspectives()) {
			JPanel topPanel = ViewerViewHelper.createHeaderPanel();
			ViewIconLabel iconLabel = new ViewIconLabel(getIcon());
			iconLabel.setFont(VCOFonts.VIEWERVIEW_SELECTED);
			iconLabel.setBorder(new javax.swing.border.EmptyBorder(4, 6, 4, 4));
			topPanel.add(iconLabel, BorderLayout.WEST);
			JLabel viewLabel = new JLabel(getTitle());
			viewLabel.setFont(VCOFonts.VIEWERVIEW_SELECTED);
			topPanel.add(viewLabel);
			mainPanel.add(topPanel, BorderLayout.NORTH);
		}
		// The hidden root is never opened by the user, so the top level nodes are read before the
		// tree is built.
		ensureLoaded(root);
		tree = new JTree(model);
		tree.setRootVisible(false);
		tree.setShowsRootHandles(true);
		tree.setOpaque(false);
		tree.setCellRenderer(new Renderer());
		tree.addTreeWillExpandListener(new TreeWillExpandListener() {
			public void treeWillExpand(TreeExpansionEvent event) {
				// Children are read before the node opens, so the expansion shows them.
				ensureLoaded((LocalNode) event.getPath().getLastPathComponent());
			}

			public void treeWillCollapse(TreeExpansionEvent event) {
			}
		});
		tree.addTreeSelectionListener(e -> {
			LocalNode node = getSelectedNode();
			if (node != null && adapter.shouldLoadNodeOnSelect(node)) {
				ensureLoaded(node);
			}
			Object newSelection = node == null ? null : node.getDataObject();
			// The previous object is sent before it is replaced by the new one.
			fireSelectionChanged(oldSelection, newSelection);
			oldSelection = newSelection;
		});
		tree.addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				TreePath path = tree.getPathForLocation(e.getX(), e.getY());
				// Popup trigger or right button, since platforms differ on which event triggers
				// menus. The row under the pointer is selected first so the menu acts on it; a
				// click on empty space keeps the current selection.
				if (e.isPopupTrigger() || SwingUtilities.isRightMouseButton(e)) {
					if (path != null) {
						tree.setSelectionPath(path);
					}
					JPopupMenu menu = adapter.getContextualMenu(getSelectedObject());
					if (menu != null) {
						menu.show(tree, e.getX(), e.getY());
					}
				} else if (e.getClickCount() > 1 && path != null && SwingUtilities.isLeftMouseButton(e)) {
					fireDoubleClick(((LocalNode) path.getLastPathComponent()).getDataObject());
				}
			}
		});
		JScrollPane scroll = new JScrollPane(tree);
		scroll.getViewport().setBackground(VCONimbusStyle.PANEL_BACKGROUND);
		scroll.setBorder(ViewerViewHelper.createViewerBorder());
		mainPanel.add(scroll);
	}

	/** Shows a node with the renderer set for the class of its object, else title and icon. */
	private class Renderer extends DefaultTreeCellRenderer {
		private static final long serialVersionUID = 1L;

		@Override
		public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded,
				boolean leaf, int row, boolean hasFocus) {
			Object data = ((LocalNode) value).getDataObject();
			// Walks up the superclasses, so the closest registered class wins; interfaces are not
			// searched and a null object uses the default look.
			for (Class<?> type = data == null ? null : data.getClass(); type != null; type = type.getSuperclass()) {
				TreeCellRenderer renderer = renderers.get(type);
				if (renderer != null) {
					// The custom renderer gets the data object, not the node.
					return renderer.getTreeCellRendererComponent(tree, data, selected, expanded, leaf, row, hasFocus);
				}
			}
			super.getTreeCellRendererComponent(tree, adapter.getTitle(data), selected, expanded, leaf, row, hasFocus);
			setIcon(adapter.getIcon(data));
			return this;
		}
	}

	private void ensureLoaded(LocalNode node) {
		// Does nothing for loaded nodes; reload reads the children again.
		if (!node.isLoaded()) {
			node.load();
			model.nodeStructureChanged(node);
		}
	}

	/** Reads the children of the node again, keeping the selection when it is still there. */
	private void reload(LocalNode node) {
		// Taken before load, which replaces the child nodes and with them the selected one.
		Object selection = getSelectedObject();
		// The adapter drops what it holds for this node first, so the children are read fresh.
		adapter.invalidateChildData(node.getDataObject());
		node.load();
		model.nodeStructureChanged(node);
		if (selection != null) {
			// Reselected by object without loading any node, so it stays unselected if it is no
			// longer among the loaded nodes.
			setSelectedObject(selection, false);
		}
	}

	/**
	 * @param renderer draws the nodes holding objects of the class (or of its subclasses)
	 */
	public void setTreeCellRenderer(Class<?> type, TreeCellRenderer renderer) {
		// Keyed by exact class; the renderer looks up superclasses at paint time.
		renderers.put(type, renderer);
	}

	public ViewerComparisonAdaptor getViewerComparisonAdaptor() {
		return viewerComparisonAdaptor;
	}

	public void setViewerComparisonAdaptor(ViewerComparisonAdaptor viewerComparisonAdaptor) {
		this.viewerComparisonAdaptor = viewerComparisonAdaptor;
	}

	/**
	 * A positive answer of the comparison adaptor means the same object, a negative one a
	 * different one; otherwise (or if it fails) the objects are compared with equals.
	 */
	public boolean isSameDataObject(Object a, Object b) {
		if (viewerComparisonAdaptor != null) {
			try {
				int same = viewerComparisonAdaptor.isSameObject(a, b);
				// Zero means the adaptor gives no answer.
				if (same != 0) {
					return same > 0;
				}
			} catch (RuntimeException e) {
				// compared with equals below
			}
		}
		return ObjectCompare.equals(a, b);
	}

	public LocalNode getSelectedNode() {
		// Null before the view is built.
		TreePath path = tree == null ? null : tree.getSelectionPath();
		return path == null ? null : (LocalNode) path.getLastPathComponent();
	}

	@Override
	public Object getSelectedObject() {
		LocalNode node = getSelectedNode();
		return node == null ? null : node.getDataObject();
	}

	/**
	 * Finds the node of the object along the path the adapter gives for it, loading the nodes on
	 * the way if asked to; without a path, among the loaded nodes.
	 *
	 * @return the node, null when it is not found
	 */
	public LocalNode getFirstNodeForObject(Object object, boolean loadNonLoaded) {
		ViewerViewTreePath path = adapter.dataPathForObject(object);
		// The adapter's path is tried first. If it gives no node, the loaded nodes are searched
		// even when loading was asked for.
		if (path != null && path.getDataPath() != null) {
			LocalNode node = nodeOfPath(path.getDataPath(), loadNonLoaded);
			if (node != null) {
				return node;
			}
		}
		// Breadth first, so the match nearest the top wins.
		for (LocalNode node : loadedNodes()) {
			// The root is skipped; its object is null and could match a null object.
			if (node != root && isSameDataObject(object, node.getDataObject())) {
				return node;
			}
		}
		return null;
	}

	/**
	 * The node of a data path (slot 0 stands for the hidden root, see ViewerViewTreePath).
	 *
	 * @return null when a node on the way is not loaded and may not be, or is not found
	 */
	private LocalNode nodeOfPath(Object[] data, boolean load) {
		LocalNode node = root;
		// Slot 0 is skipped: it stands for the root. The walk stops once a step is not found.
		for (int i = 1; data != null && i < data.length && node != null; i++) {
			if (!node.isLoaded()) {
				if (!load) {
					return null;
				}
				ensureLoaded(node);
			}
			LocalNode next = null;
			for (int c = 0; c < node.getChildCount() && next == null; c++) {
				LocalNode child = (LocalNode) node.getChildAt(c);
				if (isSameDataObject(data[i], child.getDataObject())) {
					next = child;
				}
			}
			node = next;
		}
		// A null path, or one holding only slot 0, ends at the root and gives null.
		return node != root ? node : null;
	}

	private List<LocalNode> loadedNodes() {
		List<LocalNode> nodes = new ArrayList<LocalNode>();
		// Only nodes already created are walked; unread subtrees are not.
		for (Enumeration<?> e = root.breadthFirstEnumeration(); e.hasMoreElements();) {
			nodes.add((LocalNode) e.nextElement());
		}
		return nodes;
	}

	private List<LocalNode> nodesOf(Object object) {
		List<LocalNode> nodes = new ArrayList<LocalNode>();
		for (LocalNode node : loadedNodes()) {
			if (node != root && isSameDataObject(object, node.getDataObject())) {
				nodes.add(node);
			}
		}
		return nodes;
	}

	/**
	 * Selects the node of the object; a ViewerViewTreePath (as the inventory navigation gives)
	 * selects the node at its end, the nodes on the way loaded.
	 */
	@Override
	public boolean setSelectedObject(Object object, boolean loadNonLoaded) {
		// A ViewerViewTreePath always loads the nodes on its way, whatever the flag says.
		LocalNode node = object instanceof ViewerViewTreePath ? nodeOfPath(((ViewerViewTreePath) object).getDataPath(), true)
				: getFirstNodeForObject(object, loadNonLoaded);
		if (node == null) {
			return false;
		}
		TreePath path = new TreePath(node.getPath());
		// getTreeComponent builds the view first if needed.
		getTreeComponent().setSelectionPath(path);
		tree.scrollPathToVisible(path);
		return true;
	}

	/**
	 * Puts the object in the nodes that show an equal one (for example a newer copy).
	 */
	public void replaceDataObject(Object object) {
		for (LocalNode node : nodesOf(object)) {
			node.setUserObject(object);
			model.nodeChanged(node);
		}
	}

	@Override
	public void activated() {
		JTree component = getTreeComponent();
		// The first row is selected only when nothing is selected yet.
		if (component.getSelectionCount() == 0 && component.getRowCount() > 0) {
			component.setSelectionRow(0);
		}
		component.requestFocus();
	}

	@Override
	public Collection<Action> getActions() {
		return new ArrayList<Action>();
	}

	/**
	 * The loaded nodes showing the object read their children again; when the modified object is
	 * another copy of theirs, their own copy first drops what it read.
	 */
	@Override
	public void didModifyObject(Object object) {
		for (LocalNode node : nodesOf(object)) {
			if (node.isLoaded()) {
				// When the node holds another copy of the object, its own copy is invalidated
				// first so what it reads is fresh. Unloaded nodes read their children later
				// anyway.
				if (node.getDataObject() != object && node.getDataObject() instanceof IModelObject) {
					((IModelObject) node.getDataObject()).invalidate();
				}
				reload(node);
			}
			// Every matching node is redrawn, loaded or not, so its title follows the change.
			model.nodeChanged(node);
		}
	}

	@Override
	public void didUpdateObject(Object object) {
		for (LocalNode node : nodesOf(object)) {
			model.nodeChanged(node);
		}
	}

	@Override
	public void didDeleteObject(Object object) {
		for (LocalNode node : nodesOf(object)) {
			model.removeNodeFromParent(node);
		}
	}

	/** Reloads the children of the object's parent, the one before it on its path. */
	@Override
	public void didInsertObject(Object object) {
		ViewerViewTreePath path = adapter.dataPathForObject(object);
		Object[] data = path == null ? null : path.getDataPath();
		LocalNode parent = root;
		// Slot 0 is the root, so a path of two or fewer entries is a top level object whose parent
		// is the root. For [root, A, B], the parent is A.
		if (data != null && data.length > 2) {
			parent = getFirstNodeForObject(data[data.length - 2], false);
		}
		// Nothing is read when the parent is not found, or has not been loaded yet, since it reads
		// its children when opened.
		if (parent != null && parent.isLoaded()) {
			reload(parent);
		}
	}

	@Override
	public void insertObjectInSelection(Object object, boolean focus) {
		LocalNode parent = getSelectedNode();
		if (parent == null) {
			parent = root;
		}
		// Loaded first: loading after the insert would clear the added node.
		ensureLoaded(parent);
		LocalNode node = new LocalNode(adapter, object);
		// The new node is appended as the last child.
		model.insertNodeInto(node, parent, parent.getChildCount());
		if (focus) {
			setSelectedObject(object, false);
		}
	}

	@Override
	public void refreshSelection() {
		LocalNode node = getSelectedNode();
		if (node != null) {
			model.nodeChanged(node);
		}
	}

	/** Removes the selected node and selects its parent. */
	@Override
	public void deleteSelection() {
		LocalNode node = getSelectedNode();
		if (node != null) {
			LocalNode parent = (LocalNode) node.getParent();
			model.removeNodeFromParent(node);
			// The hidden root is not selected.
			if (parent != root) {
				tree.setSelectionPath(new TreePath(parent.getPath()));
			}
		}
	}

	@Override
	public void invalidateAll() {
		reload(root);
	}

	@Override
	public void invalidateSelection() {
		LocalNode node = getSelectedNode();
		if (node != null) {
			// Unloaded nodes are not read now; they read their children when opened.
			if (node.isLoaded()) {
				reload(node);
			}
			model.nodeChanged(node);
		}
	}

	@Override
	public JComponent[] getViewMenuItems() {
		return adapter.getViewerMenuItems();
	}

	@Override
	public JToolBar getViewToolBar() {
		return adapter.getViewerToolBar();
	}
}
