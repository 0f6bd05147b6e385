package ch.dunes.gui.accessrights.editor;

import ch.dunes.gui.SimpleAttributeView;
import ch.dunes.gui.SoloLineBorder;
import ch.dunes.gui.UIUtils;
import ch.dunes.gui.graphics.VCONimbusBorders;
import ch.dunes.gui.graphics.VCONimbusStyle;
import ch.dunes.gui.plaf.VMOLightPanelUI;
import ch.dunes.login.ldap.LdapElement;
import ch.dunes.login.ldap.LdapGroup;
import ch.dunes.login.ldap.LdapUser;
import ch.dunes.model.ar.AccessRights;
import ch.dunes.model.ar.IAccessRightsFactory;
import ch.dunes.model.ar.IAccessRightsOwner;
import ch.dunes.util.DunesServerException;
import ch.dunes.util.Localizator;
import ch.dunes.util.ObjectCompare;
import ch.dunes.vso.gui.VMASortableTableHeader;
import ch.dunes.vso.gui.VMATableCell;
import ch.dunes.vso.plaf.VSOUIUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.table.DefaultTableModel;

import org.apache.commons.lang.StringUtils;

/**
 * A simple AccessRights editor.
 */
public class AccessRightsEditor extends JPanel implements ListSelectionListener, Comparator {

	/** Localizator instance. */
	protected static Localizator _localizator = new Localizator(AccessRightsEditor.class.getClassLoader(),
			"ch/dunes/gui/accessrights/editor/AccessRightsEditor");

	/** Specialized color for current sorted colimn. */
	protected static final Color sortedColumnColor = new Color(245, 245, 245);

	private static Icon userIcon = UIUtils.getIconImage(AccessRightsEditor.class, "/ch/dunes/gui/graphics/icons/user16x16.png");
	private static Icon groupIcon = UIUtils.getIconImage(AccessRightsEditor.class, "/ch/dunes/gui/graphics/icons/group16x16.png");


	private JTable mainTable;
	/** Table model. */
	private LocalTableModel tableModel;
	/** The list of acccess rights array. List contains AccessRights objects. */
	private List<AccessRights> m_allAccessRights = new Vector<AccessRights>();
	/** Inserted access rights. */
	private Map<AccessRightKey, AccessRights> m_added = new HashMap<AccessRightKey, AccessRights>();
	/** Deleted access rights. */
	private Set<AccessRights> m_deleted = new HashSet<AccessRights>();
	/** Delegate which needs for backend communication. */
	protected AccessRightsEditorDelegate m_delegate;
	
	/** AccessRights owner. */
	private IAccessRightsOwner m_owner;

	/** Accessory for any data. */
	protected JPanel accessoryPanel;

	/** Information panel with detailed information. */
	protected SimpleAttributeView infoView;

	/** Column for sorting. If -1 no data sorted. */
	protected int columnSort = -1;
	/** Sorting mode (1 or -1, 0 while unsorted). */
	protected int sortMode = 0;
	/** If true access rights editor is editable. */
	private boolean m_editable;
	/** Button to show menu. */
	private JButton showMenuButton = null;
	/** Contextual menu. */
	private JPopupMenu menu = null;
	/** If contextual menu closed than save time of closing and don't open menu at this time. */
	private long oldMenuCloseTime = 0;
    /** Menu item for adding data. */
	private JMenuItem addItem = null;
	/** Menu item for removing data. */
	private JMenuItem deleteItem = null;

	public AccessRightsEditor() {
		super(new BorderLayout());
		initialize();
	}

	/**
	 * Sets AccessRights owner and fill infromation.
	 * @param owner
	 */
	public void setAccessRightsOwner(IAccessRightsOwner owner) {
		m_owner = owner;
		fillAccessRightsInfo();
		reloadData();
	}

	/**
	 * Fill access rights info.
	 */
	private void fillAccessRightsInfo() {
		// The list is cleared and refilled under its own lock, the same lock doFilterAndSort holds
		// while sorting, so a sort never sees a half-filled list.
		synchronized (m_allAccessRights) {
			m_allAccessRights.clear();
	
			// Rights are gathered from this owner first, then from each parent up the chain. Local
			// entries therefore come before inherited ones until the table is sorted.
			for (IAccessRightsOwner current = m_owner; current != null; current = current.getAccessRightsParent()) {
				@SuppressWarnings({ "unchecked", "deprecation" })
				Collection<AccessRights> ars = current.getAccessRights();
				m_allAccessRights.addAll(ars);
			}
		}
	}

	/**
	 * @return The table presentation of dunes storage items.
	 */
	protected JTable getTable() {
		return mainTable;
	}

	/**
	 * Initialize current component.
	 */
	protected void initialize() {
		setOpaque(true);
		setUI(new VMOLightPanelUI());
		tableModel = new LocalTableModel();
		mainTable = new JTable(tableModel);
		mainTable.setFillsViewportHeight(true);
		mainTable.setBorder(VCONimbusBorders.TABLE_BORDER);
		mainTable.getTableHeader().setDefaultRenderer(new VMASortableTableHeader());
		mainTable.getTableHeader().setPreferredSize(VSOUIUtils.TABLE_HEADER_PREFERRED_SIZE);
		mainTable.setDefaultRenderer(Object.class, createTableCell());
		mainTable.setOpaque(false);
		mainTable.setShowGrid(false);
		mainTable.setIntercellSpacing(new Dimension(0, 0));
		mainTable.getSelectionModel().addListSelectionListener(this);
		mainTable.setRowHeight(18);
		ToolTipManager.sharedInstance().registerComponent(mainTable);
		mainTable.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				mainTable.repaint();
			}
			@Override
			public void focusGained(FocusEvent e) {
				mainTable.repaint();
			}
		});

		JScrollPane scroll = new JScrollPane(mainTable);
		scroll.getViewport().setBackground(VCONimbusStyle.PANEL_BACKGROUND);
		add(scroll, BorderLayout.CENTER);

		// corner
		showMenuButton = getMenuButton();
		scroll.setCorner(ScrollPaneConstants.UPPER_RIGHT_CORNER, showMenuButton);
		
		JPanel topPanel = new JPanel(new BorderLayout());
		topPanel.setOpaque(false);
		accessoryPanel = new JPanel(new GridLayout(1, 1));
		accessoryPanel.setOpaque(false);
		topPanel.add(accessoryPanel, BorderLayout.CENTER);

		add(topPanel, BorderLayout.NORTH);

		// Information View.
		infoView = new SimpleAttributeView();
		infoView.setBorder(new SoloLineBorder(SwingConstants.NORTH, VCONimbusStyle.TABLE_BORDER));
		infoView.setBackground(VCONimbusStyle.MAIN_TAB_PANEL_BACKGROUND);
		infoView.setOpaque(true);
		add(infoView, BorderLayout.SOUTH);


		MouseListener mouseListener = new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent evt) {
				tableMousePressed(evt);
			}
		};
		scroll.addMouseListener(mouseListener);
		mainTable.addMouseListener(mouseListener);

		// The bindings are registered on the scroll pane with the ancestor-of-focused condition,
		// so Ctrl+N and Delete work while the table has focus.
		scroll.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke("control N"), "new-ar");
		scroll.getActionMap().put("new-ar", actionAddAccessRights);
		scroll.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0), "delete-ar");
		scroll.getActionMap().put("delete-ar", actionDeleteAccessRights);

		createContextualMenu();
		setupTableHeader();
	}


	private void showContextualMenu(boolean select, Object source, int posx, int posy) {
		// When the editor is not editable, neither the right click nor the corner button opens any
		// menu.
		if (!m_editable) {
			return;
		}

		// If there is a menu, show it!
		if (menu != null) {
			if (source instanceof Component) {

				menu.show((Component) source, posx, posy);

				// Get X-location of menu and screen size.
				int sw = (int) Toolkit.getDefaultToolkit().getScreenSize().getWidth();
				Point ps = new Point(posx, posy);
				SwingUtilities.convertPointToScreen(ps, (Component) source);

				// if menu go out of screen
				if (ps.getX() + menu.getComponent().getWidth() > sw) {
					// Move to right corner of released button. Difference between width of button and menu
					posx = posx - (menu.getWidth() - showMenuButton.getWidth());

					menu.show((Component) source, posx, posy);
				}
			}
		}
	}

	private JButton getMenuButton() {
		Icon i = UIUtils.getIconImage(this, "/ch/dunes/gui/graphics/buttons/tableButton_16x22.png");

		JButton result = new JButton(i);

		result.setBorderPainted(true);
		result.setFocusPainted(false);
		result.setOpaque(false);
		result.setBorder(new EmptyBorder(1, 0, 0, 0));
		result.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				int w = 0;
				int h = showMenuButton.getHeight();

				if (shouldOpenMenu()) {
					showContextualMenu(false, AccessRightsEditor.this, showMenuButton.getX() - w, showMenuButton.getY() + h);
				}
			}
		});
		return result;
	}

	private void tableMousePressed(MouseEvent evt) {
		if (evt.isPopupTrigger() || SwingUtilities.isRightMouseButton(evt)) {
			showContextualMenu(false, evt.getSource(), evt.getX(), evt.getY());
			evt.consume();
		}
	}

	/**
	 * Checks should open menu or not.
	 * If menu closed in time x and in this time pressed shoud open menu button.
	 * Difference between closing time and current time > 150 than open menu again.
	 * This logic was implemented because any menu closes before executing event from menu element
	 * and Java doesn't open menu again. Need to watch it.
	 * @return True - should open menu, otherwise doesn't.
	 */
	public boolean shouldOpenMenu() {
		// Clicking the corner button while the menu is open first closes the menu, which stamps
		// oldMenuCloseTime. Within 150 ms the click is taken as that same dismissal and does not
		// reopen the menu.
		if (Math.abs(System.currentTimeMillis() - oldMenuCloseTime) > 150) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Creates table cell.
	 * @return The table cell.
	 */
	protected VMATableCell createTableCell() {
		return new TableCell();
	}


	protected void setupTableHeader() {
		mainTable.getTableHeader().setDefaultRenderer(new VMASortableTableHeader());
		MouseListener mouseListener = new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent evt) {

				if (evt.isConsumed()) {
					return;
				}

				int col = mainTable.columnAtPoint(evt.getPoint());

				// previously sorted column, if it changes
				int oldColumn = -1;

				// Same column toggles the direction, another column sorts ascending
				if (col == columnSort) {
					sortMode = -sortMode;
				} else {
					oldColumn = columnSort;
					columnSort = col;
					sortMode = 1;
				}

				new ListSelectionEvent(this, col, col, true);

				String newTitle;

				// set to new sort column
				newTitle = mainTable.getModel().getColumnName(col);
				mainTable.getColumnModel().getColumn(col).setHeaderValue(newTitle);

				// set to old sort column
				if (oldColumn != -1) {
					newTitle = mainTable.getModel().getColumnName(oldColumn);
					mainTable.getColumnModel().getColumn(oldColumn).setHeaderValue(newTitle);
				}

				doFilterAndSort();
			}
		};
		mainTable.getTableHeader().addMouseListener(mouseListener);

		MouseListener mouseListenerTable = new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent evt) {
				mainTable.columnAtPoint(evt.getPoint());

				Object value = null;

				int row = mainTable.rowAtPoint(evt.getPoint());

				if (row != -1) {
					value = m_allAccessRights.get(row);
				}
			}
		};
		mainTable.addMouseListener(mouseListenerTable);
	}

	/**
	 * Create contextual menu.
	 */
	private void createContextualMenu() {
		menu = UIUtils.getContextualMenu();

		menu.addPopupMenuListener(new PopupMenuListener() {
			@Override
			public void popupMenuWillBecomeVisible(PopupMenuEvent e) {}

			@Override
			public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
				// Both invisible and cancelled events stamp the close time that shouldOpenMenu
				// compares against.
				oldMenuCloseTime = System.currentTimeMillis();
			}

			@Override
			public void popupMenuCanceled(PopupMenuEvent e) {
				oldMenuCloseTime = System.currentTimeMillis();
			}
		});


		addItem = UIUtils.getMenuItem(actionAddAccessRights, null);
		addItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_N, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
		menu.add(addItem);
		deleteItem = UIUtils.getMenuItem(actionDeleteAccessRights, null);
		deleteItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0));
		menu.add(deleteItem);
	}


	/**
	 * Sorts and filters data. Tells table model that data changed.
	 */
	protected void doFilterAndSort() {
		synchronized (m_allAccessRights) {
			// Sorting reorders m_allAccessRights in place. Row indexes used for selection and
			// rendering all index this list, so the table must be told of the change right after.
			Collections.sort(m_allAccessRights, this);
			tableModel.fireTableDataChanged();
			mainTable.getSelectionModel().setSelectionInterval(0, 0);
		}
	}

	protected void reloadStructure() {
		tableModel.fireTableStructureChanged();
	}

	/**
	 * Used to filter elements.
	 */
	protected boolean shouldFilterElement(Object elm) {
		return false;
	}

	/**
	 * Sets multi selection state.
	 * @param flag If true allows multiple items to be selected.
	 */
	public void setAllowsMultiselection(boolean flag) {
		if (flag) {
			mainTable.getSelectionModel().setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		} else {
			mainTable.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		}
	}

	/**
	 * @return The selected access rights or null.
	 */
	public AccessRights getSelectedAccessRights() {
		int index = mainTable.getSelectedRow();
		if (index != -1 && index < m_allAccessRights.size()) {
			return m_allAccessRights.get(index);
		} else {
			return null;
		}
	}

	/**
	 * @return The selected access rights list or null if nothing is selected.
	 */
	public AccessRights[] getAllSelectedAccessRights() {
		int index = mainTable.getSelectedRow();
		// The array is sized from the selected rows. Null is returned only when the lead selected
		// row is -1 or past the end of the list.
		AccessRights[] selectedAccessRights = new AccessRights[mainTable.getSelectedRows().length];
		if (index != -1 && index < m_allAccessRights.size()) {
			int j = 0;
			for (int i : mainTable.getSelectedRows()) {
				selectedAccessRights[j] = m_allAccessRights.get(i);
				j++;
			}
			return selectedAccessRights;
		} else {
			return null;
		}
	}

	/**
	 * Comparator implementation.
	 */
	public int compare(Object o1, Object o2) {
		// With columnSort at -1 every pair compares equal, and since the sort is stable the list
		// order is left unchanged.
		if (columnSort != -1) {
			Comparable cmp1 = getComparisonValue(columnSort, o1);
			Comparable cmp2 = getComparisonValue(columnSort, o2);

			int r = ObjectCompare.compare(cmp1, cmp2);
			// sortMode of 1 or -1 keeps or reverses the natural order. At 0, which only holds
			// while unsorted, every pair would compare equal.
			return sortMode * r;
		}
		return 0;
	}

	/**
	 * ListSelectionListener implementation.
	 */
	public void valueChanged(ListSelectionEvent e) {
		if (!e.getValueIsAdjusting()) {
			refreshActions();
		}
	}

	/**
	 * Refresh enablement of actions.
	 */
	protected void refreshActions() {
		boolean actionEnable = m_editable;
		AccessRights selectedAccessRights = getSelectedAccessRights();
		if (selectedAccessRights == null) {
			infoView.clearAttributes();
			actionDeleteAccessRights.setEnabled(false);
		} else {
			updateInformation(selectedAccessRights);
			// Only entries owned by this object can be deleted. Inherited rows stay selectable but
			// the delete action is disabled for them.
			actionDeleteAccessRights.setEnabled(actionEnable && isLocalOwner(getSelectedAccessRights()));
		}
		actionAddAccessRights.setEnabled(actionEnable);
	}

	/**
	 * Update information on information panel.
	 */
	protected void updateInformation(Object selection) {
		if (selection != null) {
			String[] keys = getInformationKeys(selection);
			String[] values = getInformationValues(selection);
			infoView.setAttributes(keys, values);
		} else {
			infoView.clearAttributes();
		}
	}

	/**
	 * Set visible information panel.
	 * @param infoViewVisible
	 */
	public void setInfoViewVisible(boolean infoViewVisible) {
		infoView.setVisible(infoViewVisible);
	}

	/**
	 * Refresh selected access rights element.
	 * @param ar
	 */
	protected void refreshAccessRights(AccessRights ar) {
		if (m_allAccessRights.contains(ar)) {
			repaint();
		}
	}

	/**
	 * Set delegate.
	 * @param d
	 */
	public void setDelegate(AccessRightsEditorDelegate d) {
		m_delegate = d;
	}

	/**
	 * Get delegate.
	 * @return The delegate of AccesRights editor.
	 */
	public AccessRightsEditorDelegate getDelegate() {
		return m_delegate;
	}


	/**
	 * If is set to false then table cell will not be editable.
	 * @param row
	 * @param column
	 * @return True if the cell is editable.
	 */
	protected boolean isTableCellEditable(int row, int column) {
		return false;
	}

	/**
	 * Table model.
	 */
	protected class LocalTableModel extends DefaultTableModel {

		@Override
		public int getColumnCount() {
			return getColumnsTitle().length;
		}

		@Override
		public String getColumnName(int column) {
			String title = getColumnsTitle()[column];

			if (columnSort == column) {
				if (sortMode == 1) {
					title += "+";
				} else if (sortMode == -1) {
					title += "-";
				}
			}

			return title;
		}

		@Override
		public int getRowCount() {
			if (AccessRightsEditor.this != null) {
				return m_allAccessRights.size();
			} else {
				return 0;
			}
		}

		@Override
		public Object getValueAt(int row, int column) {
			Object object = m_allAccessRights.get(row);
			return getObjectValue(object, column);
		}

		@Override
		public boolean isCellEditable(int row, int column) {
			return isTableCellEditable(row, column);
		}

		@Override
		public void setValueAt(Object aValue, int row, int column) {
			AccessRights ar = m_allAccessRights.get(row);
		}

	}


	/**
	 * Table cell representation. Set tooltip for all cells.
	 */
	public class TableCell extends VMATableCell {

		/**
		 * @see javax.swing.table.TableCellRenderer#getTableCellRendererComponent(javax.swing.JTable, java.lang.Object, boolean, boolean, int, int)
		 */
		@Override
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
			super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
			// The tooltip is built from the model list by view row. This matches because sorting
			// reorders the list itself and the table applies no row sorter.
			String toolTip = buildTooltip(m_allAccessRights.get(row));
			if (!StringUtils.isBlank(toolTip)) {
				this.setToolTipText(toolTip);
			}

			if (column == columnSort && !isSelected) {
				setOpaque(true);
				setBackground(sortedColumnColor);

			}

			return this;
		}

		/**
		 * Builds tooltip text (HTML format).
		 * @param obj
		 * @return The tools tip text.
		 */
		private String buildTooltip(Object obj) {
			String[] keys = getInformationKeys(obj);
			String[] values = getInformationValues(obj);

			// When there are no keys, an empty string is returned. The caller then leaves the
			// previous tooltip text on this renderer in place.
			if ((keys == null) || (keys.length == 0)) {
				return "";
			}

			StringBuilder tooltipBuffer = new StringBuilder();
			tooltipBuffer.append("<html>");
			for (int i = 0; i < keys.length; i++) {
				tooltipBuffer.append("<p>");
				tooltipBuffer.append("<b>");
				tooltipBuffer.append(keys[i]);
				tooltipBuffer.append("</b>: ");
				tooltipBuffer.append(values[i]);
				tooltipBuffer.append("</p>");
			}
			tooltipBuffer.append("</html>");

			return tooltipBuffer.toString();
		}

	}

	/**
	 * Should be called once when container is realized.
	 */
	public void startup() {
		if (tableModel.getRowCount() > 0) {
			// Removing and re-setting row 0 forces a selection event, so the info view and actions
			// refresh even if row 0 was already selected.
			mainTable.getSelectionModel().removeIndexInterval(0, 0);
			mainTable.getSelectionModel().setSelectionInterval(0, 0);
		}

		mainTable.grabFocus();
	}

	/**
	 * Set accessory component in the upper part.
	 * @param c
	 */
	public void setAccesoryComponent(JComponent c) {
		accessoryPanel.removeAll();
		accessoryPanel.add(c);
		// The parent is revalidated because the new component can change the height of the top
		// panel.
		accessoryPanel.getParent().validate();
		accessoryPanel.getParent().doLayout();
	}

	public void reloadData() {
		tableModel.fireTableDataChanged();
	}

	/**
	 * @return The underlying table selection model.
	 */
	public ListSelectionModel getSelectionModel() {
		return getTable().getSelectionModel();
	}

	/**
	 * @return The additional informaton keys for attribute view.
	 */
	protected String[] getInformationKeys(Object value) {
		return new String[] { _localizator.getResourceString("LDAP_NAME") };
	}

	/**
	 * @return The additional informations string values.
	 */
	@SuppressWarnings("null")
    protected String[] getInformationValues(Object value) {
		AccessRights ar = (AccessRights) value;
		return new String[] { ar.getLdapNamespace() };
	}

	/**
	 * Returns the element on which comparison of 2 object should be done. Field have to implement Comparable.
	 * @param column The index of column.
	 * @param object The metadata table.
	 * @return The object to compare (Comparable), or null.
	 */
	protected Comparable getComparisonValue(int column, Object object) {
		AccessRights ar = (AccessRights) object;
		switch (column) {
			case 0 : return ar.getLdapElements() == null ? null : ar.getLdapElements().getCommonName();
			case 1 : {
				if (isLocalOwner(ar)) {
					return _localizator.getResourceString("THIS_OBJECT");
				} else {
					return _localizator.getResourceString("PARENT_OBJECT");
				}
			}
			case 2 : return ar.getRights();
		}
		return null;
	}

	/**
	 * Meta method to determine whether the AR is owned by the local object or not.
	 *
	 * @param ar
	 * @return True if the AR belong to the current object, false otherwise.
	 */
	protected boolean isLocalOwner(AccessRights ar) {
		// Requires an owner to be set, since m_owner is dereferenced. Ownership is decided by
		// owner id equality, not by reference.
		return ar.getOwnerId().equals(m_owner.getId());
	}

	/**
	 * Returns the column definition.
	 * @return The columns definition.
	 */
	protected String[] getColumnsTitle() {
		String[] result = { _localizator.getResourceString("LDAP_ELEMENT_COLUMN"),
							_localizator.getResourceString("OWNER_COLUMN"),
							_localizator.getResourceString("RIGHTS_COLUMN")};
		return result;
	}
	
	private Object[] getElementNameCell(LdapElement elm) {
	
		Icon i = null;
		String text = null;
	
		if (elm == null) {
			// A missing LDAP element is shown as "?" with no icon, rather than failing.
			return new Object[] { null, "?" };
		}
	
		text = elm.getCommonName();
	
		if (elm instanceof LdapUser) {
			i = userIcon;
		} else if (elm instanceof LdapGroup) {
			i = groupIcon;
		}
	
		return new Object[] { i, text };
	}

	/**
	 * Returns the object values for the given column.
	 * @param value The object.
	 * @param column The column.
	 * @return The value for the column.
	 */
	protected Object getObjectValue(Object value, int column) {

		AccessRights ar = (AccessRights) value;

		switch (column) {
			case 0 : return getElementNameCell(ar.getLdapElements());
			case 1 :
				 
				if (ar.getOwnerId().equals(m_owner.getId())) {
					return _localizator.getResourceString("THIS_OBJECT");
				}
				
				else {
					return _localizator.getResourceString("PARENT_OBJECT");
				}
			case 2 : 
				
				// Without a delegate the readable description uses the full AccessRights.RIGHTS
				// set, otherwise only the rights the delegate reports as valid.
				char[] validAccessRights = m_delegate == null? AccessRights.RIGHTS: m_delegate.getValidAccessRights();
				return AccessRightsComponent.getReadableDescription(ar.getRights(), validAccessRights);
		}
		return null;
	}

	/**
	 * Sets selected element.
	 * @param o The element to select.
	 */
	public void setSelectedElement(Object o) {
		int row = m_allAccessRights.indexOf(o);
		if (row != -1) {
			mainTable.getSelectionModel().setSelectionInterval(row, row);
			mainTable.scrollRectToVisible(mainTable.getCellRect(row, 0, true));
		}
	}

	/**
	 * Will make access rights editor editable.
	 * @param flag
	 */
	public void setEditable(boolean flag) {
		m_editable = flag;
		// The menu is hidden so it cannot stay open after editing is turned off; refreshActions
		// then updates the enabled state of both actions.
		menu.setVisible(false);
		refreshActions();
	}

	/**
	 * Add AccessRights object.
	 */
	private void addAccessRights() {
		ArrayList<AccessRights> collToInsert = linkLdapElement();
		if (collToInsert == null) {
			return;
		}

		Iterator<AccessRights> iter = collToInsert.iterator();
		while (iter.hasNext()) {
			AccessRights toInsert = iter.next();

			if (toInsert != null) {
				try {

					// The key pairs the owner id with the LDAP element, so a second insert for the
					// same element on the same owner replaces the earlier pending one in m_added
					// rather than queueing both.
					AccessRightKey key = new AccessRightKey(toInsert.getOwnerId(), toInsert.getLdapElements());

					AccessRights updatedElement = updateAccessRights(m_allAccessRights, toInsert);

					// An entry without an id was never stored, so it is not queued for deletion.
					// Its pending insert is overwritten through the same key a line below.
					if ((updatedElement != null) && (updatedElement.getId() != null)) {
						m_deleted.add(updatedElement);
					}

					m_added.put(key, toInsert);

					reloadData();

					setSelectedElement(toInsert);

					if (m_delegate != null) {
						if (updatedElement != null) {
							// Listeners hear the deletion of the replaced entry before the
							// insertion of its replacement, matching the order in which they are
							// saved.
							m_delegate.accessRightDeleted(this, updatedElement, m_owner);
						}
						m_delegate.accessRightInserted(this, toInsert, m_owner);
					}
				} catch (Exception e) {
					if (m_delegate != null) {
						m_delegate.handleAccessRightsEditorError(this, e);
					}
				}
			}
		}
	}

	/**
	 * Updates AccessRights.
	 * @param arList
	 * @param toInsert
	 */
	private AccessRights updateAccessRights(List<AccessRights> arList, AccessRights toInsert) {
		AccessRights updatedElement = null;

		// check if our newly selected access rights collection overwrites any part of
		// the currently assigned access rights object. If so remove the old
		// and add the new element
		Iterator<AccessRights> iter = arList.iterator();
		while (iter.hasNext()) {
			AccessRights ar = iter.next();

			// Only entries owned by this object can be replaced. Inherited entries from parent
			// owners stay in the list even when they name the same LDAP element.
			if (isLocalOwner(ar)) {
				LdapElement ldapElement = ar.getLdapElements();
				if ((ldapElement != null) && ldapElement.same(toInsert.getLdapElements())) {
					updatedElement = ar;
					iter.remove();
					break;
				}
			}
		}

		// The new entry is appended whether or not a match was found, so the list grows by one or
		// keeps its size. It is not re-sorted until the next header click.
		arList.add(toInsert);

		return updatedElement;
	}

	private ArrayList<AccessRights> linkLdapElement() {

		if (m_delegate != null) {
			return m_delegate.createNewAccessRights(this, m_owner);
		} else {
			return null;
		}
	}

	/**
	 * Removes a AccessRight.
	 */
	private void removeSelectedAccessRights() {
		AccessRights[] ar = getAllSelectedAccessRights();
		if (ar == null) {
			return;
		}

		int sel = mainTable.getSelectedRow();

		try {
			for (AccessRights accessRights : ar) {
				if (!isLocalOwner(accessRights)) {
					continue;
				}
				// A null id means the entry was added in this session and never saved. Dropping it
				// from m_added is enough, and nothing is sent to the factory for it.
				if (accessRights.getId() == null) {
					AccessRightKey key = new AccessRightKey(accessRights.getOwnerId(), accessRights.getLdapElements());

					m_added.remove(key);
				} else {
					m_deleted.add(accessRights);
				}

				m_allAccessRights.remove(accessRights);

				if (m_delegate != null) {
					m_delegate.accessRightDeleted(this, accessRights, m_owner);
				}
			}

			reloadData();

			// Selection moves to the row above the first removed one, clamped at 0. With rows
			// {0,1,2} and row 2 removed, row 1 is selected. It is applied only while rows remain.
			sel--;
			if (sel < 0) {
				sel = 0;
			}

			if (m_allAccessRights.size() > 0) {
				mainTable.getSelectionModel().setSelectionInterval(sel, sel);
			}

		} catch (Exception e) {
			if (m_delegate != null) {
				m_delegate.handleAccessRightsEditorError(this, e);
			}
		}
	}

	/**
	 * Save access rights through the owner's factory.
	 * @throws RemoteException
	 * @throws DunesServerException
	 */
	public void saveEditor() throws RemoteException, DunesServerException {

		// Inserts run before deletes. When addAccessRights replaced a stored entry for the same
		// LDAP element, the old entry sits in m_deleted and its replacement in m_added, so both
		// reach the factory in this order.
		for (AccessRights toInsert : m_added.values()) {
			((IAccessRightsFactory)m_owner.getFactory()).insertAccessRights(toInsert);
		}
		// The pending maps are cleared only after their loop finishes. If a factory call throws,
		// the entries already sent stay queued and are sent again on the next save.
		m_added.clear();

		for (AccessRights toDelete : m_deleted) {
			((IAccessRightsFactory)m_owner.getFactory()).deleteAccessRights(toDelete);
		}
		m_deleted.clear();

		// force the reload
		m_owner.invalidateAccessRights();
		fillAccessRightsInfo();
		reloadData();
	}

	/**
	 * Revert editor back.
	 */
	public void revertEditor() {
		m_added.clear();
		m_deleted.clear();
		fillAccessRightsInfo();
		reloadData();
	}

	/** Action for add data. */
	public Action actionAddAccessRights = new AbstractAction(_localizator.getResourceString("ADD_ACCESSRIGHTS"),
			UIUtils.getIconImage(this, "/ch/dunes/gui/graphics/buttons/add_group.png")) {

		private static final long serialVersionUID = 1L;
		
		public void actionPerformed(ActionEvent e) {
			addAccessRights();
		}
	};

	/** Action for remove data. */
	public Action actionDeleteAccessRights = new AbstractAction(_localizator.getResourceString("DELETE_ACCESSRIGHTS"),
			UIUtils.getIconImage(this, "/ch/dunes/gui/graphics/buttons/remove_group.png")) {

		private static final long serialVersionUID = 1L;
	
		public void actionPerformed(ActionEvent e) {
			removeSelectedAccessRights();
		}
	};

}
