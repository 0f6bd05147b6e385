/*
 * Shows an API tree next to a hypertext pane that describes the selected node. Each selection
 * change reaches valueChanged, which passes the node's description through processDescription so
 * that relative links become "show." commands. Actions fired by the text area with such a command
 * come back through actionPerformed and selectTypeWithName, which search the tree depth-first. The
 * nested history watches the same tree's selections to fill back and forward stacks, and its
 * change events enable or disable the toolbar actions. The tree is built from a ViewDatasource
 * plus locally added object descriptions, and every reload rebuilds it and selects the first row.
 */
package ch.dunes.vso.api.view;

import ch.dunes.gui.HyperTextArea;
import ch.dunes.gui.UIUtils;
import ch.dunes.gui.graphics.VCOFonts;
import ch.dunes.gui.graphics.VCONimbusBorders;
import ch.dunes.scripting.api.AttributeDescription;
import ch.dunes.scripting.api.BrowsableDescription;
import ch.dunes.scripting.api.ConstructorDescription;
import ch.dunes.scripting.api.EnumerationDescription;
import ch.dunes.scripting.api.MethodDescription;
import ch.dunes.scripting.api.ObjectDescription;
import ch.dunes.util.Localizator;
import ch.dunes.vso.script.editor.ScriptEditorView;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JToolBar;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

public class ApiView extends JPanel implements TreeSelectionListener,
		ActionListener, ViewDatasourceListener {
	/**
	 * Notified after every selection change the history records, so listeners can re-query hasBack
	 * and hasNext.
	 */
	public interface HistoryChangeEventListner {
		void historyChanged();
	}

	/**
	 * Records selection paths in two capped stacks, keyed off the tree's own selection events
	 * rather than off goBack and goForward directly.
	 */
	private static class ApiViewHistory {
		/**
		 * Marks why the next selection change happens, so the listener knows which stack receives
		 * the outgoing path.
		 */
		private enum Command {
			NONE, BACK, NEXT
		}

		private JTree apiTree;
		private Command currentCommand = Command.NONE;
		/**
		 * Capped at MAX_ELEMENTS_IN_HISTORY: after an append past 100 entries, super.remove()
		 * drops the oldest head element, so the 101st add evicts the first. The newest path is
		 * always the last one.
		 */
		private LinkedList<TreePath> backHistory = new LinkedList<TreePath>() {
			private static final long serialVersionUID = 1L;

			public boolean add(TreePath o) {
				super.add(o);
				while (size() > MAX_ELEMENTS_IN_HISTORY) {
					super.remove();
				}
				return true;
			}
		};
		/**
		 * Same capping rule as backHistory; goForward pops from its tail.
		 */
		private LinkedList<TreePath> nextHistory = new LinkedList<TreePath>() {
			private static final long serialVersionUID = 1L;

			public boolean add(TreePath o) {
				super.add(o);
				while (size() > MAX_ELEMENTS_IN_HISTORY) {
					super.remove();
				}
				return true;
			}
		};

		private List<HistoryChangeEventListner> changeListeners = new ArrayList<HistoryChangeEventListner>();

		public ApiViewHistory(JTree tree) {
			previousSelectedPath = tree.getSelectionPath();
			apiTree = tree;
			apiTree.addTreeSelectionListener(new TreeSelectionListener() {

				// The path being left, not the new one, is what gets stored. For example,
				// selecting A, then B, then C leaves back = [A, B]; goBack pops B and selects it,
				// and this listener then pushes C onto next.
				public void valueChanged(TreeSelectionEvent event) {
					TreePath[] paths = apiTree.getSelectionPaths();
					TreePath path = null;
					if (paths != null && paths.length > 0) {
						path = paths[0];
					}

					// With no earlier selection there is nothing to record, and the command is not
					// reset either.
					if (previousSelectedPath != null) {
						if (currentCommand.equals(Command.BACK)) {
							nextHistory.add(previousSelectedPath);
						}
						// add path to previous
						else if (currentCommand.equals(Command.NEXT)) {
							backHistory.add(previousSelectedPath);
						}
						// add path to previous and clear next
						else {
							backHistory.add(previousSelectedPath);
							// A selection made by the user or by code, not by back or forward,
							// starts a new branch, so the forward stack is dropped.
							nextHistory.clear();
						}
						// reset command
						currentCommand = Command.NONE;
					}

					// Cleared to null when the selection becomes empty, so the next selection
					// records nothing.
					previousSelectedPath = path;

					fireHistoryChange();
				}
			});
		}

		public boolean hasBack() {
			return backHistory.size() > 0;
		}

		public boolean hasNext() {
			return nextHistory.size() > 0;
		}

		/**
		 * The command must be set before setSelectionPath, because that call fires the listener
		 * synchronously and the listener reads the command.
		 */
		public void goBack() {
			currentCommand = Command.BACK;
			TreePath path = backHistory.removeLast();
			if (path == null)
				return;

			apiTree.setSelectionPath(path);
			apiTree.scrollPathToVisible(path);
		}

		/**
		 * Relies on hasNext; the toolbar action is only enabled while the forward stack is
		 * non-empty.
		 */
		public void goForward() {
			currentCommand = Command.NEXT;
			TreePath path = nextHistory.removeLast();
			apiTree.setSelectionPath(path);
			apiTree.scrollPathToVisible(path);
		}

		/**
		 * The path selected before the current event; it is set from the tree's selection at
		 * construction and then updated after each change.
		 */
		private TreePath previousSelectedPath;

		public void addHistoryChangeEventListener(
				HistoryChangeEventListner eventListener) {
			changeListeners.add(eventListener);
		}

		private void fireHistoryChange() {
			for (HistoryChangeEventListner listener : changeListeners) {
				listener.historyChanged();
			}
		}
	}

	private static final long serialVersionUID = 1L;

	private static final int MAX_ELEMENTS_IN_HISTORY = 100;

	private static final Localizator LOCALIZATOR = new Localizator(
			ScriptEditorView.class.getClassLoader(),
			"ch/dunes/vso/api/view/ApiView");

	private JTree tree;

	private HyperTextArea hTextArea;

	private ViewDatasource datasource;

	private DefaultTreeModel treeModel;

	private ApiViewDelegate delegate;

	private JSplitPane split;

	private JPopupMenu menu;

	private ApiViewHistory history;

	/**
	 * Object descriptions merged into the tree with the datasource's objects on each reload; names
	 * are kept unique ignoring case by addAditionalDescription.
	 */
	private Vector additionalObjects = new Vector();

	private Action actionCopy = new AbstractAction("Copy", UIUtils.getIconImage(
			this, "/ch/dunes/gui/graphics/buttons/copy_16x16.png")) {
		private static final long serialVersionUID = 1L;

		public void actionPerformed(ActionEvent e) {
			copyNodeToClipboardAsText();
		}
	};

	private Action back = new AbstractAction(null, UIUtils.getIconImage(this,
			"/ch/dunes/gui/graphics/buttons/previousCommand.png")) {
		private static final long serialVersionUID = 1L;

		{
			putValue(Action.NAME, LOCALIZATOR.getResourceString("BACK"));
		}

		public void actionPerformed(ActionEvent e) {
			history.goBack();
		}
	};

	private Action next = new AbstractAction(null, UIUtils.getIconImage(this,
			"/ch/dunes/gui/graphics/buttons/nextCommand.png")) {
		private static final long serialVersionUID = 1L;

		{
			putValue(Action.NAME, LOCALIZATOR.getResourceString("FORWARD"));
		}

		public void actionPerformed(ActionEvent e) {
			history.goForward();
		}
	};

	private JToolBar toolBar;

	/**
	 * Starts without a datasource, so the tree is empty until setDatasource is called.
	 */
	public ApiView() {
		super(new BorderLayout());
		initialize();
	}

	public ApiView(boolean useDefault) {
		super(new BorderLayout());
		initialize();
		if (useDefault)
			setDatasource(ApiDatasource.getDefaultApiDatasource());
	}

	private void initialize() {
		// A null root shows an empty tree until reloadData sets one.
		treeModel = new DefaultTreeModel(null);
		tree = new JTree(treeModel);
		tree.setRootVisible(false);
		tree.setShowsRootHandles(true);
		tree.setFont(VCOFonts.TREEITEM);
		tree.setCellRenderer(new BrowsableTreeNode());
		// Listens on the selection model, while the history listens on the tree; both are notified
		// on each change.
		tree.getSelectionModel().addTreeSelectionListener(this);
		tree
				.getSelectionModel()
				.setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
		tree.setRowHeight(15);
		tree.addMouseListener(new MouseAdapter() {

			@Override
			public void mouseClicked(MouseEvent e) {
				// Only double clicks reach the delegate; getRowForLocation returns -1 when the
				// click misses every row.
				if (e.getClickCount() > 1) {
					int row = tree.getRowForLocation(e.getPoint().x, e.getPoint().y);
					if (row != -1) {
						TreePath tp = tree.getPathForRow(row);
						didDoubleClickNode((BrowsableTreeNode) tp
								.getLastPathComponent());
					}
				}
			}
		});

		// Binds the copy keystroke action of the tree to the same action as the menu item.
		tree.getActionMap().put("copy", actionCopy);
		menu = UIUtils.getContextualMenu();
		menu.add(UIUtils.getMenuItem(actionCopy, null));
		tree.setComponentPopupMenu(menu);

		MouseListener popupListener = new PopupListener();
		tree.addMouseListener(popupListener);

		JScrollPane scroll = new JScrollPane(tree);
		scroll.setBorder(VCONimbusBorders.TOP_LINE_BORDER);
		scroll.getViewport().setOpaque(true);
		scroll.getVerticalScrollBar().putClientProperty("JComponent.sizeVariant", "mini"); //$NON-NLS-1$ //$NON-NLS-2$
		SwingUtilities.updateComponentTreeUI(scroll.getVerticalScrollBar());
		scroll.getHorizontalScrollBar().putClientProperty("JComponent.sizeVariant", "mini"); //$NON-NLS-1$ //$NON-NLS-2$
		SwingUtilities.updateComponentTreeUI(scroll.getHorizontalScrollBar());

		tree.setBackground(UIUtils.dunesControlBackground);

		// Created after the tree is configured so that it captures the tree's current selection as
		// its starting point.
		history = new ApiViewHistory(tree);
		history.addHistoryChangeEventListener(new HistoryChangeEventListner() {
			public void historyChanged() {
				back.setEnabled(history.hasBack());
				next.setEnabled(history.hasNext());
			}
		});
		// Sets the initial enabled state, because no history event has fired yet.
		back.setEnabled(history.hasBack());
		next.setEnabled(history.hasNext());

		scroll.getViewport().setBackground(UIUtils.dunesControlBackground);
		hTextArea = new HyperTextArea();
		hTextArea.addActionListener(this);
		hTextArea.setBackground(UIUtils.dunesControlBackground);
		JScrollPane scroll2 = new JScrollPane(hTextArea);
		if (!UIUtils.isMacOs())
			scroll2.setBorder(new EmptyBorder(0, 0, 0, 0));
		scroll2.getVerticalScrollBar().putClientProperty("JComponent.sizeVariant", "mini"); //$NON-NLS-1$ //$NON-NLS-2$
		SwingUtilities.updateComponentTreeUI(scroll2.getVerticalScrollBar());
		scroll2.getHorizontalScrollBar().putClientProperty("JComponent.sizeVariant", "mini"); //$NON-NLS-1$ //$NON-NLS-2$
		SwingUtilities.updateComponentTreeUI(scroll2.getHorizontalScrollBar());

		split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, scroll, scroll2);
		split.setDividerSize(8);
		split.setBorder(null);

		// setDividerLocation(double) works from the pane's current size, so a size is given first
		// to place the divider at the midpoint.
		split.setSize(new Dimension(300, 300));
		split.revalidate();
		split.setDividerLocation(0.5d);

		toolBar = createToolBar();
		add(toolBar, BorderLayout.NORTH);
		add(split, BorderLayout.CENTER);
	}

	private JToolBar createToolBar() {
		JToolBar toolBar = UIUtils.createToolBar();
		toolBar.add(UIUtils.createToolBarButton(back));
		toolBar.add(UIUtils.createToolBarButton(next));
		return toolBar;
	}

	public JToolBar getToolBar() {
		return toolBar;
	}

	private class PopupListener extends MouseAdapter {
		public void mousePressed(MouseEvent e) {
			maybeShowPopup(e);
		}

		public void mouseReleased(MouseEvent e) {
			maybeShowPopup(e);
		}

		/**
		 * Checked on both press and release because platforms differ in which event is the popup
		 * trigger. The node under the pointer is selected first, so the copy action works on that
		 * node.
		 */
		private void maybeShowPopup(MouseEvent e) {
			if (e.isPopupTrigger()) {
				tree.setSelectionPath(tree.getClosestPathForLocation(e.getX(),
						e.getY()));

				TreePath path[] = tree.getSelectionPaths();
				BrowsableTreeNode sel = null;
				if (path != null && path.length > 0)
					sel = (BrowsableTreeNode) path[0].getLastPathComponent();

				if (sel != null) {
					BrowsableDescription desc = (BrowsableDescription) sel
							.getUserObject();
					// The menu is shown only for nodes with autocompletion code or for
					// constructor, method, attribute, object or enumeration descriptions.
					if (desc.getAutocompletionCode() != null
							|| desc instanceof ConstructorDescription
							|| desc instanceof MethodDescription
							|| desc instanceof AttributeDescription
							|| desc instanceof ObjectDescription
							|| desc instanceof EnumerationDescription) {
						menu.show(e.getComponent(), e.getX(), e.getY());
					}
				}
			}
		}
	}

	/**
	 * Gives the node's description to the delegate; with no delegate set the double click is
	 * ignored.
	 */
	protected void didDoubleClickNode(BrowsableTreeNode object) {
		if (delegate != null)
			delegate.doubleClick(this, (BrowsableDescription) object
					.getUserObject());
	}

	/**
	 * Reassigning the same instance does nothing, so no listener is registered twice and no reload
	 * happens. The old source is detached before the new one is attached.
	 */
	public void setDatasource(ViewDatasource ds) {
		if (datasource == ds)
			return;
		if (datasource != null)
			datasource.removeApiDatasourceListener(this);

		datasource = ds;

		if (datasource != null)
			datasource.addApiDatasourceListener(this);

		reloadData();
	}

	/**
	 * Rebuilds the whole tree, dropping expansion state, then selects the first visible row (the
	 * root is hidden), which refreshes the text pane and adds a history entry.
	 */
	public void reloadData() {
		TreeNode tn = DatasourceHelper.getRootTreeNodeForObjects(datasource,
				additionalObjects);
		treeModel.setRoot(tn);
		tree.setSelectionRow(0);
	}

	public void valueChanged(TreeSelectionEvent e) {

		TreePath path[] = tree.getSelectionPaths();
		BrowsableTreeNode sel = null;
		if (path != null && path.length > 0)
			sel = (BrowsableTreeNode) path[0].getLastPathComponent();

		didSelectTreeNode(sel);
	}

	/**
	 * Groups: 1 the opening of the href, 2 the path before ".html", 3 ".html" with an optional
	 * anchor and the tag end, 4 the link text, 5 the closing tag.
	 */
	private static final Pattern urlTagPattern = Pattern.compile("(<a href=\")(.*?)(\\.html(?:#.*?)?\">)(.*?)(</a>)", Pattern.CASE_INSENSITIVE );
	
	/**
	 * Null or empty input is returned unchanged. Example: <a href="lang/String.html#x">String</a>
	 * becomes <a cmd=show.type.lang/String>String</a>, and the anchor is dropped.
	 */
	protected String processDescription(String description) {
		if (description == null || description.equals(""))
			return description;

		Matcher matcher = urlTagPattern.matcher(description);
		StringBuffer sb = new StringBuffer();
		while (matcher.find()) {
			//group 2 contains the path in a URL: <a href="/path/to/bla.html#lol"
			String path = matcher.group(2);

			//absolute links are kept as they are
			boolean isAbsolute = path.startsWith("http://");
			if (!isAbsolute) {
				matcher.appendReplacement(sb, "<a cmd=show.type." + path + ">$4$5");
				continue;
			}
			matcher.appendReplacement(sb, "$0");
		}
		matcher.appendTail(sb);

		return sb.toString();
	}

	/**
	 * A user object that is not a BrowsableDescription leaves the pane's previous text in place.
	 */
	private void didSelectTreeNode(BrowsableTreeNode sel) {
		if (sel != null) {
			Object uo = sel.getUserObject();
			if (uo instanceof BrowsableDescription) {
				String content = ((BrowsableDescription) uo)
						.getHyperDescription();

				// process the content
				content = this.processDescription(content);
				hTextArea.setText(content);
			}
		} else {
			hTextArea.setText("<i>No selection</i>");
		}
	}

	public void setVisible(boolean aFlag) {
		super.setVisible(aFlag);
	}

	public static void main(String[] args) {

		UIUtils.setDunesLookAndFeel();
		JFrame f = new JFrame("test");
		f.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);

		ApiView av = new ApiView();
		ApiDatasource reader = new ApiDatasource();
		av.setDatasource(reader);
		f.getContentPane().add(av);
		f.setBounds(100, 100, 500, 500);
		f.show();
	}

	/**
	 * Commands starting with "show." lose that prefix before lookup, so "show.type.Foo" searches
	 * for a node named "type.Foo".
	 */
	public void actionPerformed(ActionEvent e) {
		String action = e.getActionCommand();
		if (action.startsWith("show.")) {
			selectTypeWithName(action.substring(5));
		}
	}

	private BrowsableTreeNode getRootNode() {
		return (BrowsableTreeNode) treeModel.getRoot();
	}

	public void selectTypeWithName(String n) {
		TreePath tp = findNodeNamed(getRootNode(), n);
		if (tp != null) {
			tree.setSelectionPath(tp);
			tree.scrollPathToVisible(tp);
		}
	}

	/**
	 * Pre-order depth-first search that returns the first matching node, so a parent wins over its
	 * children and earlier siblings win over later ones.
	 */
	private TreePath findNodeNamed(BrowsableTreeNode rootNode, String val) {
		BrowsableTreeNode current = rootNode;

		if (findNameMatch(current, val))
			return new TreePath(current.getPath());

		if (current.getChildCount() > 0) {
			for (int i = 0; i < current.getChildCount(); i++) {
				BrowsableTreeNode btn = (BrowsableTreeNode) current
						.getChildAt(i);
				TreePath path = findNodeNamed(btn, val);
				if (path != null)
					return path;
			}
		}

		return null;
	}

	/**
	 * A value starting with "non-type." matches only ObjectDescription nodes whose type code is
	 * not 2, and only after dropping four characters: "non-type.Foo" is compared as "type.Foo".
	 * Other values are compared with the whole find name. Both comparisons ignore case.
	 */
	private boolean findNameMatch(BrowsableTreeNode node, String val) {
		String name = node.getFindName();

		if (val.startsWith("non-type.")) {
			BrowsableDescription browsable = (BrowsableDescription) node
					.getUserObject();
			if (browsable instanceof ObjectDescription) {
				ObjectDescription object = (ObjectDescription) browsable;

				if (object.getType() != 2)
					if (name.equalsIgnoreCase(val.substring(4)))
						return true;
			}
		} else if (name.equalsIgnoreCase(val))
			return true;

		return false;
	}

	/**
	 * Same pre-order search as findNodeNamed, but it matches the user object with equals; nodes
	 * with a null user object are skipped.
	 */
	private TreePath findNodeWithElement(BrowsableTreeNode rootNode, Object val) {
		BrowsableTreeNode current = rootNode;

		if (current.getUserObject() != null
				&& current.getUserObject().equals(val))
			return new TreePath(current.getPath());

		if (current.getChildCount() > 0) {
			for (int i = 0; i < current.getChildCount(); i++) {
				BrowsableTreeNode btn = (BrowsableTreeNode) current
						.getChildAt(i);
				TreePath path = findNodeWithElement(btn, val);
				if (path != null)
					return path;
			}
		}

		return null;
	}

	public ApiViewDelegate getDelegate() {
		return delegate;
	}

	public void setDelegate(ApiViewDelegate delegate) {
		this.delegate = delegate;
	}

	/**
	 * False when no datasource is set; otherwise it asks the datasource only, not the additional
	 * objects.
	 */
	public boolean hasObjectDescription(String name) {
		if (datasource == null)
			return false;

		return datasource.getObjectWithName(name) != null;
	}

	/**
	 * Replaces any earlier description with the same name ignoring case, then rebuilds the tree
	 * with it.
	 */
	public void addAditionalDescription(ObjectDescription od) {
		Iterator iter = additionalObjects.iterator();
		while (iter.hasNext()) {
			ObjectDescription already = (ObjectDescription) iter.next();
			if (already.getName().equalsIgnoreCase(od.getName()))
				iter.remove();
		}

		additionalObjects.add(od);
		reloadData();
	}

	public void setOrientation(int orientation) {
		split.setOrientation(orientation);
	}

	public void datasourceChanged(ViewDatasource daasource) {
		reloadData();
	}

	/**
	 * Expanding selected paths makes the found node's collapsed ancestors open, so scrolling can
	 * reveal it.
	 */
	public void selectElement(Object obj) {
		TreePath tp = findNodeWithElement(getRootNode(), obj);
		if (tp != null) {
			tree.setExpandsSelectedPaths(true);
			tree.setSelectionPath(tp);
			tree.scrollPathToVisible(tp);
		}
	}

	/**
	 * Copies only the first selected node; an empty selection does nothing.
	 */
	public void copyNodeToClipboardAsText() {
		TreePath path[] = tree.getSelectionPaths();
		BrowsableTreeNode sel = null;
		if (path != null && path.length > 0)
			sel = (BrowsableTreeNode) path[0].getLastPathComponent();

		if (sel != null) {
			sel.copyToClipboard();
		}
	}

}
