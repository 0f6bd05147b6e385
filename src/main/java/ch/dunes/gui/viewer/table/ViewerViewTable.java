/*
 * Shows the row objects supplied by a ViewerViewTableAdapter in a single-selection JTable, with a
 * header strip and a loading panel that temporarily replaces the table. Rows are fetched by
 * taskDoLoadRows, which loadData schedules while moving the state from STATE_NOT_LOADED to
 * STATE_LOADING; the task sets STATE_LOADED when it finishes, and waitForLoading polls for that.
 * Selection changes, double clicks and context menus are reported through the inherited fire
 * methods and the adapter, and every programmatic selection goes through awtSelectRow, which
 * merges pending requests into one run on the Swing event thread. Change notifications
 * (didModifyObject, didInsertObject, didUpdateObject, didDeleteObject) run on the event thread and
 * either reload all rows or update one row, which is found with isSameDataObject. The UI is built
 * on the first getComponent call, and methods such as activated use mainTable without checking it.
 */
package ch.dunes.gui.viewer.table;

import ch.dunes.gui.SoloLineBorder;
import ch.dunes.gui.UIUtils;
import ch.dunes.gui.application.ApplicationSettings;
import ch.dunes.gui.graphics.VCOColors;
import ch.dunes.gui.graphics.VCOFonts;
import ch.dunes.gui.graphics.VCONimbusStyle;
import ch.dunes.gui.plaf.VMOLightPanelUI;
import ch.dunes.gui.plaf.VMOViewerViewTableHeaderUI;
import ch.dunes.gui.viewer.ViewIconLabel;
import ch.dunes.gui.viewer.ViewerComparisonAdaptor;
import ch.dunes.gui.viewer.ViewerView;
import ch.dunes.gui.viewer.ViewerViewHelper;
import ch.dunes.gui.viewer.tree.ViewerViewTree;
import ch.dunes.util.Localizator;
import ch.dunes.util.ObjectCompare;

import java.awt.BorderLayout;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Collection;
import java.util.List;
import java.util.Vector;

import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

public class ViewerViewTable extends ViewerView {

	/**
	 * Shared off-screen renderer used only to get the text a cell would show, for type-ahead
	 * matching; being static, it is shared by every table instance.
	 */
	private static ViewerViewTabelCell _magicCell = new ViewerViewTabelCell();
	private static Localizator _localizator = new Localizator(ViewerViewTree.class.getClassLoader(),
			"ch.dunes.gui.viewer.table.ViewerViewTable");

	// Loading state
	public static final int STATE_NOT_LOADED = 0;
	public static final int STATE_LOADING = 1;
	public static final int STATE_LOADED = 2;
	/**
	 * Set by loadData and reloadData on the caller's thread and by taskDoLoadRows on the loading
	 * thread; waitForLoading polls it.
	 */
	private int state = STATE_NOT_LOADED;

	protected ViewerViewTableAdapter tableAdapter;
	protected JPanel mainPanel;
	protected LocalTableModel tableModel;
	protected JTable mainTable;
	protected Collection<Action> actions = new Vector<Action>();
	private javax.swing.JComponent accessoryPanel;
	private Object rootObject;
	/**
	 * True only while dataChanged fires a full data change, which clears the JTable selection; the
	 * selection listener ignores events during that time.
	 */
	private boolean isReloading;
	/**
	 * Row object last reported as selected; passed as the old value of the next selection event
	 * and used by dataChanged to restore the selection after a reload.
	 */
	private Object oldSelection = null;
	private ViewerComparisonAdaptor viewerComparisonAdaptor;
	/**
	 * Row waiting to be selected by runnable_selectTreePath, or -1 when none is pending; several
	 * requests made before the runnable runs collapse into the last one.
	 */
	private int rowToSelect = -1;
	private javax.swing.JScrollPane tableScroll;
	private javax.swing.JPanel loadingPanel;

	public ViewerViewTable(final String name, final ViewerViewTableAdapter adapter, final Object root) {
		super(name);
		tableAdapter = adapter;
		rootObject = root;
	}

	public ViewerViewTable(final String name, final Localizator localizator, final ViewerViewTableAdapter adapter, final Object root) {
		super(name, localizator);
		tableAdapter = adapter;
		rootObject = root;
	}

	/**
	 * Builds the whole UI on the first call and returns the same panel afterwards.
	 */
	public JComponent getComponent() {
		if (mainPanel == null) {
			createUI();
		}
		return mainPanel;
	}

	/**
	 * The loading panel is built here but not added; setLoadingStart and setLoadingEnd swap it
	 * with the table's scroll pane.
	 */
	private void createUI() {
		javax.swing.JPanel topPanel = ViewerViewHelper.createHeaderPanel();
		ViewIconLabel iconLabel = new ViewIconLabel(getIcon());
		iconLabel.setFont(VCOFonts.VIEWERVIEW_SELECTED);
		iconLabel.setBorder(new javax.swing.border.EmptyBorder(4, 6, 4, 4));
		topPanel.add(iconLabel, java.awt.BorderLayout.WEST);

		javax.swing.JLabel viewLabel = new javax.swing.JLabel();
		viewLabel.setText(getTitle());
		viewLabel.setHorizontalAlignment(javax.swing.SwingConstants.LEFT);
		viewLabel.setFont(VCOFonts.VIEWERVIEW_SELECTED);
		viewLabel.setBorder(new javax.swing.border.EmptyBorder(2, 2, 2, 2));
		topPanel.add(viewLabel);

		javax.swing.JPanel rightPanel = new javax.swing.JPanel(new java.awt.GridLayout(1, 1));
		rightPanel.setBorder(new javax.swing.border.EmptyBorder(12, 8, 12, 8));
		rightPanel.setOpaque(false);
		accessoryPanel = getAdapterAccessoryComponent();
		if (accessoryPanel != null) {
			rightPanel.add(accessoryPanel);
		}
		topPanel.add(rightPanel, java.awt.BorderLayout.EAST);

		mainPanel = new JPanel(new BorderLayout());
		mainPanel.setBackground(VCONimbusStyle.PANEL_BACKGROUND);
		mainPanel.setOpaque(true);

		// The title header strip is shown only when perspectives are turned off in the application
		// settings.
		if (!ApplicationSettings.usePerspectives()) {
			mainPanel.add(topPanel, java.awt.BorderLayout.NORTH);
		}

		tableModel = new LocalTableModel();
		tableModel.addTableModelListener(new TableModelListener() {

			@Override
			public void tableChanged(TableModelEvent e) {
				if ((e.getType() == TableModelEvent.ALL_COLUMNS) || (e.getType() == TableModelEvent.HEADER_ROW)) {
					resizeColumns();
				}
			}
		});

		mainTable = new JTable(tableModel);
		// Single selection makes getSelectedRow describe the whole selection, which every
		// selection method in this class relies on.
		mainTable.getSelectionModel().setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);
		mainTable.setOpaque(false);
		mainTable.setDefaultRenderer(Object.class, new ViewerViewTabelCell());

		// With the header removed, getColumnName values are not displayed by this table.
		mainTable.setTableHeader(null);
		mainTable.addMouseListener(new MouseAdapter() {

			public void mousePressed(MouseEvent evt) {
				tableViewMousePressed(evt);
			}
		});
		mainTable.setRowHeight(20);
		mainTable.setShowGrid(false);
		mainTable.setIntercellSpacing(new java.awt.Dimension(0, 2));

		tableScroll = new javax.swing.JScrollPane(mainTable);
		tableScroll.getViewport().setBackground(VCONimbusStyle.PANEL_BACKGROUND);
		// Presses on the scroll pane, such as in the empty viewport below the last row, also open
		// the context menu; tableViewMousePressed handles double clicks only when the source is
		// mainTable.
		tableScroll.addMouseListener(new MouseAdapter() {

			public void mousePressed(MouseEvent evt) {
				tableViewMousePressed(evt);
			}
		});
		tableScroll.setBorder(ViewerViewHelper.createViewerBorder());
		mainPanel.add(tableScroll);

		// Reports the row objects rather than indices; newSel stays null when the selection is
		// cleared, and adjusting events and events during a reload are skipped.
		mainTable.getSelectionModel().addListSelectionListener(new javax.swing.event.ListSelectionListener() {

			@Override
			public void valueChanged(ListSelectionEvent e) {
				if (!e.getValueIsAdjusting() && !isReloading) {
					int index = mainTable.getSelectedRow();
					Object oldSel = oldSelection;
					Object newSel = null;
					if (index != -1) {
						newSel = tableModel.getValue(index);
					}
					fireSelectionChanged(oldSel, newSel);
					oldSelection = newSel;
				}
			}
		});

		mainTable.addKeyListener(new java.awt.event.KeyAdapter() {

			public void keyTyped(java.awt.event.KeyEvent e) {
				ViewerViewTable.this.keyTypedInTableView(e);
			}
		});

		// Repaints the whole table whenever focus changes, so every cell is redrawn in the new
		// focus state.
		mainTable.addFocusListener(new java.awt.event.FocusListener() {

			public void focusGained(java.awt.event.FocusEvent e) {
				mainTable.repaint();
			}

			public void focusLost(java.awt.event.FocusEvent e) {
				mainTable.repaint();
			}
		});

		loadingPanel = new javax.swing.JPanel(new java.awt.GridLayout(1, 1));
		loadingPanel.setUI(new VMOLightPanelUI());
		loadingPanel.setOpaque(true);
		loadingPanel.setBorder(ViewerViewHelper.createViewerBorder());

		JLabel label = new JLabel(_localizator.getResourceString("LOADING"));
		label.setFont(VCOFonts.LOADING);
		label.setIcon(UIUtils.getIconImage(this, "/ch/dunes/gui/graphics/images/emptyIcon_80x80.png"));
		label.setHorizontalAlignment(SwingConstants.CENTER);
		label.setHorizontalTextPosition(SwingConstants.CENTER);
		label.setVerticalAlignment(SwingConstants.CENTER);
		label.setVerticalTextPosition(SwingConstants.BOTTOM);
		loadingPanel.add(label);

		// Applies the adapter's column width limits before any data arrives.
		resizeColumns();
		initializeActions();
	}

	/**
	 * Type-ahead search: scans from the row after the selection to the end, then wraps from row 0
	 * up to, but not including, the selected row. Example: five rows, row 3 selected, key b: rows
	 * 4, 0, 1, 2 are tried in that order. Nothing happens without a selection, or when the
	 * selection is row 0 and no later row matches.
	 */
	protected void keyTypedInTableView(java.awt.event.KeyEvent e) {
		if (getSelectedObject() == null) {
			return;
		}

		// Lowercased here and compared against lowercased cell text, so matching ignores case.
		char c = Character.toLowerCase(e.getKeyChar());

		Object sel = getSelectedObject();

		synchronized (tableModel) {
			int start = tableModel.indexOfValue(sel);

			if (start + 1 < tableModel.getRowCount()) {
				for (int i = start + 1; i < tableModel.getRowCount(); i++) {
					if (selectRowIsStartingWithChar(i, c)) {
						return;
					}
				}
			}

			// wrap around to the rows before the current selection
			if (start - 1 >= 0) {
				for (int i = 0; i < start; i++) {
					if (selectRowIsStartingWithChar(i, c)) {
						return;
					}
				}
			} else {
				return;
			}
		}
	}

	/**
	 * Renders each cell of the row through _magicCell and selects the row when any column's
	 * displayed text starts with c. Rows holding the current selection are skipped. Returns true
	 * once a selection is requested, which awtSelectRow may apply later on the event thread.
	 */
	protected boolean selectRowIsStartingWithChar(int row, char c) {
		Object obj = tableModel.getValue(row);

		for (int i = 0; i < tableModel.getColumnCount(); i++) {
			Object value = tableModel.getValueAt(row, i);

			// Column 0 is passed to the renderer for every column; only the text result is used.
			_magicCell.getTableCellRendererComponent(mainTable, value, false, false, row, 0);
			String name = _magicCell.getText();
			if (name != null && name.length() > 0 && name.toLowerCase().indexOf(c) == 0 && getSelectedObject() != obj) {
				awtSelectRow(row);
				return true;
			}
		}
		return false;
	}

	private void initializeActions() {
	}

	public Collection<Action> getActions() {
		return actions;
	}

	/**
	 * A right button or popup trigger opens the context menu at the press point; a left double
	 * click counts only when it lands on the table itself.
	 */
	private void tableViewMousePressed(MouseEvent evt) {
		if (evt.isPopupTrigger() || SwingUtilities.isRightMouseButton(evt)) {
			showContextualMenu((JComponent) evt.getSource(), true, evt.getX(), evt.getY());
		}
		if ((evt.getClickCount() > 1) && (evt.getSource().equals(mainTable)) && SwingUtilities.isLeftMouseButton(evt)) {
			doDoubleClick(evt.getX(), evt.getY());
		}
	}

	private void doDoubleClick(int posx, int posy) {
		int row = mainTable.rowAtPoint(new Point(posx, posy));
		// rowAtPoint gives -1 for clicks below the last row, and those double clicks are ignored.
		if (row == -1) {
			return;
		}
		Object toSelect = tableModel.getValue(row);
		fireDoubleClick(toSelect);
	}

	/**
	 * When select is true, the row under the pointer is selected first so the menu refers to it.
	 * Over empty space, row is -1: awtSelectRow(-1) leaves the selection as it is because the
	 * runnable ignores -1, and the adapter is asked for a menu for null.
	 */
	private void showContextualMenu(JComponent source, boolean select, int posx, int posy) {
		int row = -1;
		Object toShow = null;
		if (select) {
			row = mainTable.rowAtPoint(new Point(posx, posy));
			if (row != mainTable.getSelectedRow()) {
				awtSelectRow(row);
			}
		} else {
			row = mainTable.getSelectedRow();
		}

		if (row == -1) {
			toShow = null;
		} else {
			toShow = tableModel.getValue(row);
		}

		// The adapter may return null, in which case no menu is shown.
		javax.swing.JPopupMenu menu = getAdaptorContextualMenu(toShow);
		if (menu != null) {
			menu.show(source, posx, posy);
		}
	}

	/**
	 * Copies each column info's limits onto the matching table column: a null max means
	 * Integer.MAX_VALUE and a null min means 0. The column model is expected to have one column
	 * per info.
	 */
	private void resizeColumns() {
		ViewerViewTableColumnInfo[] infos = tableModel.getColumnInfos();
		for (int i = 0; i < infos.length; i++) {
			ViewerViewTableColumnInfo info = infos[i];
			if (info.maxSize != null) {
				mainTable.getColumnModel().getColumn(i).setMaxWidth(info.maxSize.intValue());
			} else {
				mainTable.getColumnModel().getColumn(i).setMaxWidth(Integer.MAX_VALUE);
			}

			if (info.minSize != null) {
				mainTable.getColumnModel().getColumn(i).setMinWidth(info.minSize.intValue());
			} else {
				mainTable.getColumnModel().getColumn(i).setMinWidth(0);
			}
		}
	}

	/**
	 * Drops the cached column infos so the next getColumnCount asks the adapter again; the
	 * structure event makes JTable rebuild its columns, then rows are reloaded without waiting.
	 */
	protected void reloadStructure() {
		tableModel.invalidateColumns();
		tableModel.fireTableStructureChanged();
		reloadData(false);
	}

	/**
	 * Table model over a list of row objects, with cell values taken from the adapter. setRows,
	 * getValue and indexOfValue lock the rows list; addRow, removeRow, getRowCount and getValueAt
	 * do not lock it. Column infos are cached until invalidateColumns.
	 */
	private class LocalTableModel extends javax.swing.table.AbstractTableModel {

		private List rows = new Vector();
		protected javax.swing.event.EventListenerList loadingListener = new javax.swing.event.EventListenerList();
		protected ViewerViewTableColumnInfo[] colInfos;

		public void addLoadingListener(DataLoadingListener l) {
			loadingListener.add(DataLoadingListener.class, l);
		}

		public void removeLoadingListener(DataLoadingListener l) {
			loadingListener.remove(DataLoadingListener.class, l);
		}

		/**
		 * Notifies listeners in reverse order of registration over a copied array, so a listener
		 * may remove itself during the callback, as the one in activated does.
		 */
		protected void fireDataLoaded() {
			Object[] listeners = loadingListener.getListenerList();
			// Loop over the listeners
			for (int i = listeners.length - 2; i >= 0; i -= 2) {
				if (listeners[i] == DataLoadingListener.class) {
					((DataLoadingListener) listeners[i + 1]).finishedLoding();
				}
			}
		}

		/**
		 * Refills the same list object instead of replacing it, so code that synchronizes on rows
		 * keeps using the same lock; null leaves the table empty.
		 */
		public void setRows(final List rs) {
			synchronized (rows) {
				rows.clear();
				if (rs != null) {
					rows.addAll(rs);
				}
			}
		}

		public void addRow(final Object rowObject) {
			rows.add(rowObject);
		}

		public void removeRow(int index) {
			rows.remove(index);
		}

		/**
		 * Indices at or past the end return null instead of throwing; callers check for -1 before
		 * calling.
		 */
		public Object getValue(int row) {
			synchronized (rows) {
				if (rows != null && rows.size() > row) {
					return rows.get(row);
				} else {
					return null;
				}
			}
		}

		/**
		 * Linear search with isSameDataObject; returns the first matching index, or -1 when
		 * nothing matches.
		 */
		public int indexOfValue(final Object value) {
			synchronized (rows) {
				for (int i = 0; i < rows.size(); i++) {
					if (isSameDataObject(value, rows.get(i))) {
						return i;
					}
				}
				return -1;
			}
		}

		@Override
		public boolean isCellEditable(final int row, final int column) {
			return false;
		}

		@Override
		public int getRowCount() {
			if (rows != null) {
				return rows.size();
			} else {
				return 0;
			}
		}

		@Override
		public Object getValueAt(final int row, final int column) {
			if (rows != null) {
				return getAdapterRowValue(rows.get(row), column);
			} else {
				return 0;
			}
		}

		public void invalidateColumns() {
			colInfos = null;
		}

		private ViewerViewTableColumnInfo[] getColumnInfos() {
			if (colInfos == null) {
				colInfos = getAdapterColumnInfo();
			}
			return colInfos;
		}

		@Override
		public int getColumnCount() {
			ViewerViewTableColumnInfo[] infos = getColumnInfos();
			return infos.length;
		}

		/**
		 * An empty column name is turned into a single space; a null name stays null.
		 */
		@Override
		public String getColumnName(final int column) {
			ViewerViewTableColumnInfo[] infos = getColumnInfos();
			String n = null;
			if (infos != null) {
				n = infos[column].name;
				if (n != null && n.length() == 0) {
					n = " ";
				}
			}

			return n;
		}
	}

	/**
	 * Runs on the event thread: waits for any load in progress, selects rowToSelect and scrolls it
	 * into view. The finally block always resets rowToSelect to -1 so the next awtSelectRow
	 * schedules a new run. It uses the same monitor as awtSelectRow.
	 */
	private Runnable runnable_selectTreePath = new Runnable() {

		public synchronized void run() {
			if (rowToSelect != -1) {
				try {
					waitForLoading();
					if (rowToSelect <= tableModel.getRowCount()) {
						mainTable.getSelectionModel().setSelectionInterval(rowToSelect, rowToSelect);
						Rectangle rec = mainTable.getCellRect(rowToSelect, 0, true);
						mainTable.scrollRectToVisible(rec);
					}
				} finally {
					rowToSelect = -1;
				}
			}
		}
	};

	/**
	 * Schedules the runnable only when no row is pending; otherwise it just replaces the target.
	 * Example: calls with 3 and then 7 from another thread before the runnable runs lead to a
	 * single run that selects row 7. On the event thread the selection happens at once.
	 */
	public void awtSelectRow(final int row) {
		synchronized (runnable_selectTreePath) {
			boolean execute = (rowToSelect == -1);
			rowToSelect = row;
			if (execute) {
				if (SwingUtilities.isEventDispatchThread()) {
					runnable_selectTreePath.run();
				} else {
					try {
						SwingUtilities.invokeLater(runnable_selectTreePath);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	/**
	 * The adapter delegates below return null, or do nothing, when no adapter was given.
	 */
	protected java.util.List getAdapterRowValues() {
		if (tableAdapter != null) {
			return tableAdapter.getRowValues();
		}
		return null;
	}

	protected ViewerViewTableColumnInfo[] getAdapterColumnInfo() {
		if (tableAdapter != null) {
			return tableAdapter.getColumnInfo();
		}
		return null;
	}

	protected Object getAdapterRowValue(Object rowObject, int column) {
		if (tableAdapter != null) {
			return tableAdapter.getColumnValue(rowObject, column);
		}
		return null;
	}

	protected javax.swing.JPopupMenu getAdaptorContextualMenu(Object rowObject) {
		if (tableAdapter != null) {
			return tableAdapter.getContextualMenu(rowObject);
		}
		return null;
	}

	protected void delegateValidateActions() {
		if (tableAdapter != null) {
			tableAdapter.validateActions();
		}
	}

	/**
	 * Null before the UI exists or when no row is selected.
	 */
	public Object getSelectedObject() {
		if (mainTable == null) {
			return null;
		}
		int row = mainTable.getSelectedRow();
		if (row != -1) {
			return tableModel.getValue(row);
		}
		return null;
	}

	/**
	 * With loadNonLoaded true this blocks until rows are loaded; otherwise rows still loading may
	 * not contain the object, and false is returned. A true result means the selection was
	 * requested, which may still be deferred.
	 */
	public boolean setSelectedObject(final Object object, final boolean loadNonLoaded) {
		loadData(loadNonLoaded);
		if (loadNonLoaded) {
			waitForLoading();
		}
		int index = tableModel.indexOfValue(object);
		if (index != -1) {
			awtSelectRow(index);
			return true;
		}
		return false;
	}

	/**
	 * When rows are not loaded yet, this starts a load if none is running and, with nothing
	 * selected, registers a one-shot listener that selects row 0 after the load. When rows are
	 * already loaded, row 0 is selected only if nothing is selected.
	 */
	public void activated() {
		if (state != STATE_LOADED) {
			if (state == STATE_NOT_LOADED) {
				loadData(false);
			}
			if (mainTable.getSelectedRow() == -1) {
				DataLoadingListener listener = new DataLoadingListener() {

					@Override
					public void finishedLoding() {
						tableModel.removeLoadingListener(this);
						awtSelectRow(0);
					}
				};
				tableModel.addLoadingListener(listener);
			}
		} else if (mainTable.getSelectedRow() == -1) {
			awtSelectRow(0);
		}
		mainTable.requestFocus();
		delegateValidateActions();

	}

	/**
	 * A change to the root object reloads all rows; a change to any other shown object only
	 * repaints that row.
	 */
	public void didModifyObject(final Object object) {
		Runnable execution = new Runnable() {

			public void run() {
				if (mainTable == null) {
					return;
				}
				if (object != null) {
					if (object.equals(rootObject)) {
						reloadData(false);
					} else {
						int sel = tableModel.indexOfValue(object);
						if (sel != -1) {
							tableModel.fireTableRowsUpdated(sel, sel);
						}
					}
				}
			}
		};
		if (SwingUtilities.isEventDispatchThread()) {
			execution.run();
		} else {
			SwingUtilities.invokeLater(execution);
		}
	}

	/**
	 * Every insertion reloads the whole row list without waiting, whatever object was inserted.
	 */
	public void didInsertObject(final Object object) {
		Runnable execution = new Runnable() {

			public void run() {
				if (mainTable == null) {
					return;
				}
				reloadData(false);
			}
		};
		if (SwingUtilities.isEventDispatchThread()) {
			execution.run();
		} else {
			SwingUtilities.invokeLater(execution);
		}
	}

	public void didUpdateObject(final Object object) {
		Runnable execution = new Runnable() {

			public void run() {
				if (mainTable == null) {
					return;
				}
				if (object != null) {
					int sel = tableModel.indexOfValue(object);
					if (sel != -1) {
						tableModel.fireTableRowsUpdated(sel, sel);
					}
				}
			}
		};
		if (SwingUtilities.isEventDispatchThread()) {
			execution.run();
		} else {
			SwingUtilities.invokeLater(execution);
		}
	}

	/**
	 * Deleting the root reloads everything; otherwise the matching row is removed from the model
	 * and a delete event fired for that index.
	 */
	public void didDeleteObject(final Object object) {
		Runnable execution = new Runnable() {

			public void run() {
				if (mainTable == null) {
					return;
				}
				if (object.equals(rootObject)) {
					reloadData(false);
				} else {
					int sel = tableModel.indexOfValue(object);
					if (sel != -1) {
						tableModel.removeRow(sel);
						tableModel.fireTableRowsDeleted(sel, sel);
					}
				}
			}
		};
		if (SwingUtilities.isEventDispatchThread()) {
			execution.run();
		} else {
			SwingUtilities.invokeLater(execution);
		}
	}

	/**
	 * Appends to the end without the shouldDisplayObject filter and fires an insert for the new
	 * last index, for example 4 when four rows were present before.
	 */
	public void insertObjectInSelection(final Object newObject, final boolean selectIt) {
		tableModel.addRow(newObject);
		int pos = tableModel.getRowCount() - 1;
		tableModel.fireTableRowsInserted(pos, pos);
		if (selectIt) {
			awtSelectRow(pos);
		}
	}

	public void refreshSelection() {
		int sel = mainTable.getSelectedRow();
		if (sel != -1) {
			tableModel.fireTableRowsUpdated(sel, sel);
		}
	}

	/**
	 * Selects the row above the deleted one, or row 0 when the first row was deleted. Example:
	 * deleting row 3 selects row 2; deleting row 0 selects the row that moved up into index 0.
	 */
	public void deleteSelection() {
		int sel = mainTable.getSelectedRow();
		if (sel != -1) {
			tableModel.removeRow(sel);
			tableModel.fireTableRowsDeleted(sel, sel);
			if (--sel < 0) {
				sel = 0;
			}
			awtSelectRow(sel);
		}
	}

	/**
	 * Does nothing before the UI exists; otherwise reloads all rows and blocks until loading
	 * finishes.
	 */
	public void invalidateAll() {
		if (tableModel == null) {
			return;
		}
		reloadData(true);
	}

	public void invalidateSelection() {
		int sel = mainTable.getSelectedRow();
		if (sel != -1) {
			tableModel.fireTableRowsUpdated(sel, sel);
		}
	}

	/**
	 * Resetting the state first lets loadData schedule a new loading task even after an earlier
	 * load completed.
	 */
	public void reloadData(final boolean wait) {
		state = STATE_NOT_LOADED;
		awtDataChanged();
		loadData(wait);
	}

	/**
	 * Synchronized so two callers cannot both find STATE_NOT_LOADED and schedule two loading
	 * tasks.
	 */
	public synchronized void loadData(final boolean wait) {
		if (state == STATE_NOT_LOADED) {
			state = STATE_LOADING;
			setLoadingStart();
			scheduleLoadingTask(this, "taskDoLoadRows");
		}
		if (wait) {
			waitForLoading();
		}
	}

	/**
	 * Returns at once unless a load is in progress; otherwise polls every 10 ms until the task
	 * marks the state loaded. An interrupt ends the wait early.
	 */
	public void waitForLoading() {
		if (state == STATE_LOADING) {
			while (state != STATE_LOADED) {
				try {
					Thread.sleep(10);
				} catch (InterruptedException e) {
					return;
				}
			}

		}
	}

	public void awtDataChanged() {
		if (SwingUtilities.isEventDispatchThread()) {
			dataChanged();
		} else {
			SwingUtilities.invokeLater(
			new Runnable() {
				public void run() {
					dataChanged();
				}
			});
		}
	}

	/**
	 * Fires a full data change while isReloading silences the selection listener, then finds the
	 * last reported selection again and selects it, or row 0 when it is gone.
	 */
	private void dataChanged() {
		int sel = 0;
		try {
			isReloading = true;
			Object currentSelection = oldSelection;
			tableModel.fireTableDataChanged();
			sel = tableModel.indexOfValue(currentSelection);
			if (sel == -1) {
				sel = 0;
			}
		} finally {
			isReloading = false;
		}
		awtSelectRow(sel);
	}

	/**
	 * Runs as the task scheduled by loadData. The adapter's list is filtered in place through the
	 * iterator, so it must support removal, and is then copied into the model. The finally block
	 * swaps the table back in, marks the state loaded and notifies loading listeners even when
	 * loading throws.
	 */
	public void taskDoLoadRows() {
		try {
			List elements = getAdapterRowValues();

			java.util.Iterator it = elements.iterator();
			while (it.hasNext()) {
				Object o = it.next();
				if (!shouldDisplayObject(o)) {
					it.remove();
				}
			}
			tableModel.setRows(elements);
			scheduleAWTTask(this, "awtDataChanged");
		} finally {
			setLoadingEnd();
			state = STATE_LOADED;
			tableModel.fireDataLoaded();
		}
	}

	/**
	 * Header renderer that prefixes each name with two spaces and draws a one-pixel line on its
	 * south edge.
	 */
	private class TableHeaderCell extends JLabel implements javax.swing.table.TableCellRenderer {

		public TableHeaderCell() {
			setFont(VCOFonts.LEFTTABLEHEADER);
			setUI(new VMOViewerViewTableHeaderUI());
			setHorizontalAlignment(javax.swing.SwingConstants.LEFT);
			setOpaque(true);
			setForeground(VCOColors.LEFTTABLEHEADERTEXT);
			Border out = new javax.swing.border.EmptyBorder(2, 0, 2, 0);
			Border in = new SoloLineBorder(SwingConstants.SOUTH, VCOColors.LEFTTABLEHEADERBORDER, 1);
			setBorder(new javax.swing.border.CompoundBorder(in, out));
		}

		public java.awt.Component getTableCellRendererComponent(javax.swing.JTable table, Object value, boolean isSelected, boolean hasFocus, int row,
				int column) {
			if (value != null) {
				this.setText("  " + value.toString());
			} else {
				this.setText("");
			}

			return this;
		}
	}

	protected JComponent getAdapterAccessoryComponent() {
		if (tableAdapter != null) {
			return tableAdapter.getAccessroyComponent();
		}
		return null;
	}

	public ViewerComparisonAdaptor getViewerComparisonAdaptor() {
		return viewerComparisonAdaptor;
	}

	public void setViewerComparisonAdaptor(ViewerComparisonAdaptor viewerComparisonAdaptor) {
		this.viewerComparisonAdaptor = viewerComparisonAdaptor;
	}

	/**
	 * A positive result from the comparison adaptor means same and a negative one means different;
	 * zero, a thrown error or no adaptor falls back to ObjectCompare.equals.
	 */
	public boolean isSameDataObject(Object objectA, Object objectB) {
		if (viewerComparisonAdaptor != null) {
			try {
				int ret = viewerComparisonAdaptor.isSameObject(objectA, objectB);
				if (ret > 0) {
					return true;
				}
				if (ret < 0) {
					return false;
				}
			} catch (Throwable t) {
				// fall back to the default comparison below
			}
		}
		return ObjectCompare.equals(objectA, objectB);
	}

	/**
	 * Shows a wait cursor and puts the loading panel in place of the table's scroll pane.
	 */
	private void setLoadingStart() {
		if (mainPanel != null) {
			mainPanel.setCursor(java.awt.Cursor.getPredefinedCursor(java.awt.Cursor.WAIT_CURSOR));
		}

		mainPanel.remove(tableScroll);
		mainPanel.add(loadingPanel);
		mainPanel.repaint();
	}

	/**
	 * Reverses setLoadingStart: the table comes back and the default cursor is restored.
	 */
	private void setLoadingEnd() {
		mainPanel.remove(loadingPanel);
		mainPanel.add(tableScroll);
		if (mainPanel != null) {
			mainPanel.setCursor(null);
		}

	}

	public JComponent[] getViewMenuItems() {
		if (tableAdapter != null) {
			return tableAdapter.getViewerMenuItems();
		} else {
			return null;
		}
	}

	public javax.swing.JToolBar getViewToolBar() {
		if (tableAdapter != null) {
			return tableAdapter.getViewerToolBar();
		} else {
			return null;
		}
	}

	/**
	 * Callback run by fireDataLoaded at the end of each load, on whatever thread ran the loading
	 * task.
	 */
	public interface DataLoadingListener extends java.util.EventListener {
		public void finishedLoding();
	}
}
