package ch.dunes.vso.list;

import ch.dunes.gui.SimpleAttributeView;
import ch.dunes.gui.SoloLineBorder;
import ch.dunes.gui.UIUtils;
import ch.dunes.gui.graphics.VCOColors;
import ch.dunes.gui.graphics.VCOFonts;
import ch.dunes.gui.graphics.VCONimbusBorders;
import ch.dunes.gui.graphics.VCONimbusStyle;
import ch.dunes.gui.plaf.VMOLightPanelUI;
import ch.dunes.model.type.NotFoundObject;
import ch.dunes.util.CollatorHelper;
import ch.dunes.util.Localizator;
import ch.dunes.util.ObjectCompare;
import ch.dunes.vso.gui.VMASortableTableHeader;
import ch.dunes.vso.gui.VMATableCell;
import ch.dunes.vso.plaf.VSOUIUtils;

import java.awt.AlphaComposite;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Composite;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridLayout;
import java.awt.Paint;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.geom.Rectangle2D;
import java.lang.ref.WeakReference;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellRenderer;

import org.apache.commons.lang.StringUtils;

/**
 * A generic panel to build filterable and sortable tables without having the
 * need to rebuild the same tedious pieces of code.
 *
 * <p>
 * Subclasses provide the columns, values and search matching; the elements
 * are then set with {@link #setElements(Collection)}.
 * </p>
 */
public abstract class GenericListPanel extends JPanel implements ActionListener, Comparator, ListSelectionListener {

	private static final long serialVersionUID = 1L;

	protected static final Localizator _localizator = new Localizator(GenericListPanel.class.getClassLoader(), "ch/dunes/vso/list/ListPanel");

	protected static Icon _errorIcon = UIUtils.getIconImage(AuthorizationReferenceListPanel.class,
			"/ch/dunes/gui/graphics/icons/error.png"); //$NON-NLS-1$

	protected static final Vector allPanels = new Vector();

	protected static final Color sortedColumnColor = new Color(233, 233, 233);

	/**
	 * An object that tells the table what to do when
	 * {@link JTable#changeSelection(int, int, boolean, boolean) } triggers.
	 */
	protected static class SelectionChangeOptions {
		public final boolean toggle;
		public final boolean extend;
		public final boolean ignore;

		public SelectionChangeOptions(boolean toggle, boolean extend) {
			this.toggle = toggle;
			this.extend = extend;
			this.ignore = false;
		}

		public SelectionChangeOptions() {
			this.toggle = false;
			this.extend = false;
			this.ignore = true;
		}
	};

	/**
	 * This shared instance has ignore set to true, so it can be returned by
	 * changeSelectionCallback to drop a selection change.
	 */
	protected static SelectionChangeOptions IgnoreSelection = new SelectionChangeOptions();

	protected JTable mainTable;

	protected DefaultTableModel tableModel;

	protected final Vector elements = new Vector();

	protected Vector filteredElements = new Vector();

	protected JTextField searchField;

	protected int columnSort = -1;

	protected int sortMode = 0;

	private JDialog toClose;

	protected boolean allowSorting = true;

	protected SimpleAttributeView infoView;

	protected Vector listeners = new Vector();

	protected String oldFilterString = ""; //$NON-NLS-1$

	protected JPanel filterPanel;

	protected JPanel accessoryPanel;

	protected JPanel bottomAccessoryPanel;

	protected JPanel topPanel;

	protected boolean loading = false;

	private GenericListPanelAdaptor adaptor;

	private boolean isFiltering = false;

	private String resultPanel;

	private JLabel infoLabel;

	private boolean crypted = false;

	private boolean showInfoView;

	private boolean showSelectionCheckBox;

	private boolean hasDefaultSelection = true;

	private boolean searchFieldGrabFocus = true;

	public GenericListPanel() {
		this(false);
	}

	public GenericListPanel(boolean inCrypted) {
		super(new BorderLayout());
		this.crypted = inCrypted;
		initialize();
		setAllowsMultiselection(false);
		setUI(new VMOLightPanelUI());
		setOpaque(false);
		GenericListPanel.registerPanel(this);
	}

	@Override
	protected void finalize()
			throws Throwable {
		GenericListPanel.unregisterPanel(this);
		super.finalize();
	}

	/**
	 * Register a panel for modification listeners
	 */
	private static void registerPanel(GenericListPanel panel) {
		synchronized (GenericListPanel.allPanels) {
			// Only weak references are stored, so the registry never keeps a panel alive.
			WeakReference ref = new WeakReference(panel);
			GenericListPanel.allPanels.add(ref);
		}
	}

	private static void unregisterPanel(GenericListPanel panel) {
		synchronized (GenericListPanel.allPanels) {
			for (Iterator iter = GenericListPanel.allPanels.iterator(); iter.hasNext();) {
				WeakReference ref = (WeakReference) iter.next();
				// ref.get() is read twice. The referent can be collected between the two reads,
				// and the null check covers only the first one.
				if ((ref.get() != null) && ref.get().equals(panel)) {
					// keep going, because the panel might have gotten to be
					// registered twice ...
					iter.remove();
				}
			}
		}
	}

	/**
	 * Notify that an object has changed
	 */
	public static void notifyObjectChanged(Object o) {
		for (GenericListPanel panel : livePanels()) {
			panel.refreshObject(o);
		}
	}

	public static void notifyObjectDeleted(Object o) {
		for (GenericListPanel panel : livePanels()) {
			panel.didDeleteObject(o);
		}
	}

	/**
	 * The registered panels still alive. Entries whose panel has been garbage collected are
	 * pruned while iterating. The copy is taken under the allPanels lock that register and
	 * unregister use, and the panels are called outside it, so a panel registered from a
	 * callback does not break the loop.
	 */
	private static GenericListPanel[] livePanels() {
		synchronized (GenericListPanel.allPanels) {
			ArrayList<GenericListPanel> live = new ArrayList<GenericListPanel>();
			for (Iterator iter = GenericListPanel.allPanels.iterator(); iter.hasNext();) {
				WeakReference ref = (WeakReference) iter.next();
				GenericListPanel panel = (GenericListPanel) ref.get();
				if (panel != null) {
					live.add(panel);
				} else {
					iter.remove();
				}
			}
			return live.toArray(new GenericListPanel[live.size()]);
		}
	}

	public JTable getTable() {
		return this.mainTable;
	}

	protected String getFilterLabel() {
		return _localizator.getResourceString("FILTER"); //$NON-NLS-1$
	}

	/**
	 * Initialize the GenericListPanel
	 */
	@SuppressWarnings("serial")
	protected void initialize() {
		this.setOpaque(false);
		this.tableModel = new VMListTableModel();

		this.mainTable = new JTable(this.tableModel) {

			@Override
			public void changeSelection(int rowIndex, int columnIndex, boolean toggle, boolean extend) {

				// A null from the callback means the default JTable behaviour. A
				// SelectionChangeOptions with ignore set drops the change entirely, and any other
				// options replace the toggle and extend flags.
				SelectionChangeOptions options = GenericListPanel.this.changeSelectionCallback(rowIndex, columnIndex, toggle, extend);
				if (options == null) {
					/*
					 * explicitly handle the case where no options are provided.
					 * If no option is provided then we will still like to do the
					 * selection like normal.
					 */
					super.changeSelection(rowIndex, columnIndex, toggle, extend);
					return;
				}

				/*
				 * if the user explicitly wants to discard a selection change,
				 * then pass.
				 */
				if (!options.ignore) {
					/*
					 * pass what ever options the user wants. We will check for
					 * the show selection checkbox.
					 */
					super.changeSelection(rowIndex, columnIndex, options.toggle, options.extend);
				}
			}

			@Override
			public Component prepareRenderer(TableCellRenderer renderer, int row, int column) {
				Component preparedRenderer = super.prepareRenderer(renderer, row, column);
				if (preparedRenderer instanceof JComponent) {
					Object value = getValueAt(row, column);
					GenericListPanel.this.prepareRendererCallback((JComponent) preparedRenderer, value, row, column);
				}
				return preparedRenderer;
			}
		};
		this.mainTable.setFillsViewportHeight(true);
		this.mainTable.setBorder(VCONimbusBorders.TABLE_BORDER);
		this.mainTable.setBackground(VCONimbusStyle.PANEL_BACKGROUND);
		this.mainTable.setSelectionBackground(VCONimbusStyle.TABLE_SELECTION_BACKGROUND);
		this.mainTable.getTableHeader().setDefaultRenderer(new VMASortableTableHeader());
		this.mainTable.getTableHeader().setPreferredSize(VSOUIUtils.TABLE_HEADER_PREFERRED_SIZE);
		this.mainTable.setDefaultRenderer(Object.class, createTableCell());
		this.mainTable.setOpaque(false);
		this.mainTable.setShowGrid(false);
		this.mainTable.setIntercellSpacing(new Dimension(0, 0));
		this.mainTable.getSelectionModel().addListSelectionListener(this);
		this.mainTable.setRowHeight(18);

		ToolTipManager.sharedInstance().registerComponent(this.mainTable);

		this.mainTable.addFocusListener(new FocusAdapter() {

			@Override
			public void focusLost(FocusEvent e) {
				GenericListPanel.this.mainTable.repaint();
			}

			@Override
			public void focusGained(FocusEvent e) {
				GenericListPanel.this.mainTable.repaint();
			}

		});

		JScrollPane scroll = new JScrollPane(this.mainTable);
		scroll.getViewport().setBackground(VCONimbusStyle.PANEL_BACKGROUND);
		this.add(scroll, BorderLayout.CENTER);

		this.topPanel = new JPanel(new BorderLayout());
		this.topPanel.setOpaque(false);

		this.accessoryPanel = new JPanel(new GridLayout(1, 1));
		this.accessoryPanel.setOpaque(false);

		this.bottomAccessoryPanel = new JPanel(new GridLayout(1, 1));
		this.bottomAccessoryPanel.setOpaque(false);

		this.topPanel.add(this.accessoryPanel, BorderLayout.CENTER);

		this.filterPanel = new JPanel(new FlowLayout());
		this.filterPanel.setOpaque(false);

		JLabel label = new JLabel(getFilterLabel() + " : "); //$NON-NLS-1$
		label.setFont(VCOFonts.RIGHTTOOLBARTEXT);
		label.setForeground(VCOColors.RIGHTTOOLBARTEXT);

		this.searchField = new JTextField();
		this.searchField.setFont(VCOFonts.RIGHTTOOLBARFIELD);
		this.searchField.setForeground(VCOColors.FIELDTEXT_EDITABLE);
		this.searchField.setPreferredSize(new Dimension(80, 25));
		this.searchField.addKeyListener(new KeyAdapter() {

			@Override
			public void keyReleased(KeyEvent e) {
				String txt = GenericListPanel.this.searchField.getText();
				// Keys that leave the text unchanged, such as arrow keys, do not filter again.
				if (!GenericListPanel.this.oldFilterString.equals(txt)) {
					GenericListPanel.this.oldFilterString = txt;
					GenericListPanel.this.doFilterAndSort();
				}
			}
		});

		/*
		 * Added a shortcut to be able to move within the tables rows while in
		 * the search field just as if this was the tables text field
		 */
		this.searchField.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, 0), "selectNextTableRow"); //$NON-NLS-1$
		this.searchField.getActionMap().put("selectNextTableRow", new AbstractAction() { //$NON-NLS-1$
					@Override
					public void actionPerformed(ActionEvent e) {
						// The table's own selection actions are reused with the table as the event
						// source, so the arrow and page keys move through the rows while focus
						// stays in the search field.
						Action next = GenericListPanel.this.mainTable.getActionMap().get("selectNextRow"); //$NON-NLS-1$
						ActionEvent event = new ActionEvent(GenericListPanel.this.mainTable, e.getID(), e.getActionCommand());
						next.actionPerformed(event);
					}
				});
		this.searchField.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_PAGE_DOWN, 0), "scrollDownTableRow"); //$NON-NLS-1$
		this.searchField.getActionMap().put("scrollDownTableRow", new AbstractAction() { //$NON-NLS-1$
					@Override
					public void actionPerformed(ActionEvent e) {
						Action next = GenericListPanel.this.mainTable.getActionMap().get("scrollDownChangeSelection"); //$NON-NLS-1$
						ActionEvent event = new ActionEvent(GenericListPanel.this.mainTable, e.getID(), e.getActionCommand());
						next.actionPerformed(event);
					}
				});
		this.searchField.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_UP, 0), "selectPreviousTableRow"); //$NON-NLS-1$
		this.searchField.getActionMap().put("selectPreviousTableRow", new AbstractAction() { //$NON-NLS-1$
					@Override
					public void actionPerformed(ActionEvent e) {
						Action previous = GenericListPanel.this.mainTable.getActionMap().get("selectPreviousRow"); //$NON-NLS-1$
						ActionEvent event = new ActionEvent(GenericListPanel.this.mainTable, e.getID(), e.getActionCommand());
						previous.actionPerformed(event);
					}
				});
		this.searchField.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_PAGE_UP, 0), "scrollUpTableRow"); //$NON-NLS-1$
		this.searchField.getActionMap().put("scrollUpTableRow", new AbstractAction() { //$NON-NLS-1$
					@Override
					public void actionPerformed(ActionEvent e) {
						Action previous = GenericListPanel.this.mainTable.getActionMap().get("scrollUpChangeSelection"); //$NON-NLS-1$
						ActionEvent event = new ActionEvent(GenericListPanel.this.mainTable, e.getID(), e.getActionCommand());
						previous.actionPerformed(event);
					}
				});

		Action PerformEnterAction = new AbstractAction() {

			@Override
			public void actionPerformed(ActionEvent e) {
				Object value = getSelectedElement();
				if (value != null) {
					fireDidSelectOnElement(value, 0);
				}
			}
		};

		/*
		 * This allows subclasses to modify the behavior of the search field
		 */
		this.setupSearchField(PerformEnterAction);

		/*
		 * add a keyboard short cut for catching the ENTER event. While a field
		 * might have already handled this event, we like to intercept the enter
		 * that is not subsumed.
		 */
		this.mainTable.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "performEnter"); //$NON-NLS-1$
		this.mainTable.getActionMap().put("performEnter", PerformEnterAction); //$NON-NLS-1$

		JButton clearButton = UIUtils.createButton(_localizator.getResourceString("CLEAR"), "cmd.search.clear", null, this);
		this.topPanel.add(new JPanel(), BorderLayout.EAST);

		this.filterPanel.add(label);
		this.filterPanel.add(this.searchField);
		this.filterPanel.add(clearButton);
		clearButton.setFocusable(false);
		this.topPanel.add(this.filterPanel, BorderLayout.EAST);
		this.add(this.topPanel, BorderLayout.NORTH);

		JPanel bottomPanel = new JPanel();
		bottomPanel.setLayout(new BoxLayout(bottomPanel, BoxLayout.PAGE_AXIS));
		bottomPanel.setOpaque(false);

		this.infoView = new SimpleAttributeView();
		this.infoView.setBorder(new SoloLineBorder(SwingConstants.NORTH, VCONimbusStyle.TABLE_BORDER));
		bottomPanel.add(this.infoView);
		bottomPanel.add(this.bottomAccessoryPanel);
		this.add(bottomPanel, BorderLayout.SOUTH);

		/*
		 * It is mandatory to keep this line of code. The original table header
		 * values must be correctly initialized.
		 */
		this.setupTableHeader();

		this.infoLabel = new JLabel(_localizator.getResourceString("INITIAL_STATUS_TEXT")); //$NON-NLS-1$
		this.infoLabel.setBackground(VCOColors.FILTERTOOLTIPBACKGROUND_DEFAULT);
		this.infoLabel.setFont(VCOFonts.FILTERTOOLTIP);
		this.infoLabel.setHorizontalAlignment(SwingConstants.RIGHT);
	}

	/**
	 * A method subclasses can use to override the behavior for changing the
	 * selection in the main table. Here they can specify the behavior by using
	 * {@link SelectionChangeOptions}.
	 *
	 * @param rowIndex
	 * @param columnIndex
	 * @param toggle
	 * @param extend
	 * @return an instance of {@link SelectionChangeOptions}
	 */
	protected SelectionChangeOptions changeSelectionCallback(int rowIndex, int columnIndex, boolean toggle,
			boolean extend) {
		/*
		 * If the show selection check box is on, then do not allow in any case
		 * the multiselection on clicking the row. Selection should only happen
		 * by means of selecting the checkbox next to the row.
		 */
		return new SelectionChangeOptions(this.showSelectionCheckBox ? this.showSelectionCheckBox : toggle, extend);
	}

	/**
	 * A method that subclasses can use to modify the behavior for rendering a
	 * cell of the main table.
	 *
	 * @param renderer
	 * @param value
	 * @param row
	 * @param column
	 */
	protected void prepareRendererCallback(JComponent renderer, Object value, int row, int column) {
		/*
		 * Uses the cell's string value as tooltip, unless a tooltip is already
		 * set.
		 */
		if (StringUtils.isNotBlank(renderer.getToolTipText())) {
			/*
			 * If the tooltip text is already set, do not bother to set it again.
			 */
			return;
		}
		if (!(value instanceof String)) {
			/*
			 * We are only interested in String values to set the tooltip text.
			 */
			return;
		}
		String strValue = (String) value;
		if (StringUtils.isBlank(strValue)) {
			/*
			 * If the string value is empty there is no need to travel further
			 * deep.
			 */
			return;
		}
		renderer.setToolTipText(strValue);
	}

	/**
	 * The search field
	 *
	 * @param selectAction
	 */
	protected void setupSearchField(final Action selectAction) {
		// Filtering is handled by the KeyListener on the searchField; ENTER
		// triggers the select action and moves the focus to the table.
		this.searchField.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				// Enter in the search field fires the select action only when a row is selected.
				// Focus always moves to the table.
				if (GenericListPanel.this.mainTable.getSelectedRow() != -1) {
					selectAction.actionPerformed(e);
				}
				GenericListPanel.this.mainTable.grabFocus();
			}
		});
	}

	protected VMATableCell createTableCell() {
		return new TableCell();
	}

	/**
	 * Attach the sorting mecanism to the table columns
	 */
	protected void setupTableHeader() {
		this.mainTable.getTableHeader().setDefaultRenderer(new VMASortableTableHeader());
		MouseListener mouseListener = new MouseAdapter() {

			/*
			 * Check mouse click
			 */
			@Override
			public void mouseClicked(MouseEvent evt) {

				if (evt.isConsumed()) {
					return;
				}
				if (!GenericListPanel.this.isAllowSorting()) {
					return;
				}

				int viewIdx = GenericListPanel.this.mainTable.columnAtPoint(evt.getPoint());
				int modelIdx = GenericListPanel.this.mainTable.convertColumnIndexToModel(viewIdx);
				// Column zero is the check box column in this mode, so clicking its header never
				// changes the sort.
				if (GenericListPanel.this.showSelectionCheckBox && (modelIdx == 0)) {
					/*
					 * Column zero is always the selection box.
					 */
					return;
				}
				int oldModelIdx = -1;
				// With the check box column shown, model columns are shifted by one relative to
				// columnSort, which counts only the subclass columns. For example, clicking model
				// column 3 compares against columnSort 2.
				if (GenericListPanel.this.showSelectionCheckBox ? (modelIdx - 1) == GenericListPanel.this.columnSort
						: (modelIdx == GenericListPanel.this.columnSort)) {
					/*
					 * If the model index has been already selected for sorting
					 * invert the sort mode.
					 */
					GenericListPanel.this.sortMode = -GenericListPanel.this.sortMode;
				} else {
					oldModelIdx = GenericListPanel.this.showSelectionCheckBox ? GenericListPanel.this.columnSort + 1
							: GenericListPanel.this.columnSort;
					GenericListPanel.this.columnSort = GenericListPanel.this.showSelectionCheckBox ? modelIdx - 1
							: modelIdx;
					GenericListPanel.this.sortMode = 1;
				}

				// getColumnName appends the "+" or "-" marker from the current sort state, so the
				// header value has to be refreshed after the state changes. The previously sorted
				// column is refreshed as well so that its marker goes away.
				String newTitle = GenericListPanel.this.mainTable.getModel().getColumnName(modelIdx);
				GenericListPanel.this.mainTable.getColumnModel().getColumn(viewIdx).setHeaderValue(newTitle);

				if (oldModelIdx != -1) {
					newTitle = GenericListPanel.this.mainTable.getModel().getColumnName(oldModelIdx);
					int oldViewIdx = GenericListPanel.this.mainTable.convertColumnIndexToView(oldModelIdx);
					GenericListPanel.this.mainTable.getColumnModel().getColumn(oldViewIdx).setHeaderValue(newTitle);
				}
				GenericListPanel.this.doFilterAndSort();
			}
		};

		this.mainTable.getTableHeader().addMouseListener(mouseListener);
		// Double click listener on the mainTable
		MouseListener mouseListenerTable = new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent evt) {
				// Get the column where the event was called
				int col = GenericListPanel.this.mainTable.columnAtPoint(evt.getPoint());
				if (evt.isConsumed()) {
					return;
				}

				Object value = null;
				// Get the row where the event was called
				int row = GenericListPanel.this.mainTable.rowAtPoint(evt.getPoint());
				if (row != -1) {
					// row comes from the view, and filteredElements is indexed with it directly.
					// That works only while view rows map one to one onto model rows. A click
					// below the last row gives -1, and a double click there fires with a null
					// element.
					value = GenericListPanel.this.filteredElements.get(row);
				}

				// Consuming the event on a double click keeps later listeners that check
				// isConsumed from handling it again.
				if (evt.getClickCount() >= 2) {
					evt.consume();

					fireDidSelectOnElement(value, col);
				}
			}
		};
		this.mainTable.addMouseListener(mouseListenerTable);

	}

	/**
	 * Set the new rows to show
	 *
	 * @param newElements
	 *            a Collection that contains the Objects
	 */
	public void setElements(Collection newElements) {
		this.elements.clear();
		if (newElements != null) {
			this.elements.addAll(newElements);
		}
		// Clearing the search text here makes setElements always show the full unfiltered list,
		// unlike resetElements.
		this.searchField.setText(""); //$NON-NLS-1$
		this.doFilterAndSort();
		// doFilterAndSort already calls manageSelection, so this call fires the selection
		// listeners a second time.
		this.manageSelection();
	}

	/**
	 * Resets the elements but in contrast to {@link #setElements(Collection)}
	 * this method does not clear the filter.
	 *
	 * @param newElements
	 */
	public void resetElements(Collection newElements) {
		this.elements.clear();
		if (newElements != null) {
			this.elements.addAll(newElements);
		}
		this.doFilterAndSort();
	}

	protected Object getElementAt(int row) {
		return this.filteredElements.get(row);
	}

	protected boolean isSameObject(Object one, Object two) {
		return ObjectCompare.equals(one, two);
	}

	private int indexOfObject(Object o) {
		// Lookup uses isSameObject, which subclasses can override, rather than equals. This
		// differs from getRowForElement, which uses indexOf.
		if ((this.filteredElements != null) && (this.filteredElements.size() > 0)) {
			int index = 0;
			for (Object o2 : this.filteredElements) {
				if (isSameObject(o2, o)) {
					return index;
				}
				index++;
			}
		}
		return -1;
	}

	/**
	 * Reselect the specified element
	 *
	 * @param o
	 */
	public void setSelectedElement(Object o) {
		this.setSelectedElement(o, false);
	}

	/**
	 * Set the selected element (overloaded method, for setting the selection
	 * while keeping the already existing selections in the table.).
	 *
	 * @param o
	 *            object to be selected within the table.
	 * @param expand
	 *            flag for deciding if the selection is made by extending
	 *            existing selection
	 */
	public void setSelectedElement(Object o, boolean expand) {
		/*
		 * There are times where one would like to select dynamically new
		 * elements within the table this would mean to select them without
		 * removing the current selection. In order to achieve this we have to
		 * use functions coming from: {@link javax.swing.DefaultListSelectionModel}
		 */
		if (expand && (this.mainTable.getSelectionModel().getSelectionMode() == ListSelectionModel.SINGLE_SELECTION)) {
			throw new IllegalArgumentException(
					"Cannot expand selection with single element, when the mode is single selection"); //$NON-NLS-1$
		}

		int row = this.indexOfObject(o);
		if (row != -1) {
			if (expand) {
				this.mainTable.getSelectionModel().addSelectionInterval(row, row);

			} else {
				this.mainTable.getSelectionModel().setSelectionInterval(row, row);
			}

			/*
			 * scroll down to the row:
			 */
			this.mainTable.scrollRectToVisible(this.mainTable.getCellRect(row, 0, true));
		}
	}

	/**
	 * Sets the selected elements according to selectedElements.
	 *
	 */
	public void setSelectedElements(Collection selectedElements) {
		if (this.mainTable.getSelectionModel().getSelectionMode() == ListSelectionModel.SINGLE_SELECTION) {
			throw new IllegalArgumentException(
					"Cannot set multiple selected elements, when the mode is single selection"); //$NON-NLS-1$
		}

		this.mainTable.clearSelection();
		for (Object object : selectedElements) {
			int objectRow = this.indexOfObject(object);
			// An element not in the filtered list gives -1, and that index is passed to the
			// selection model unchanged.
			this.mainTable.getSelectionModel().addSelectionInterval(objectRow, objectRow);
		}
	}

	/*
	 * Main method to handle the table filter and sort
	 */
	protected void doFilterAndSort() {
		synchronized (this.filteredElements) {
			// isFiltering stops valueChanged from running manageSelection for every intermediate
			// selection change. It is run once, after the synchronized block.
			this.isFiltering = true;

			// The selected rows are captured as objects before the filtered list is rebuilt,
			// because the row indices are invalid afterwards. Indices beyond the old list size are
			// skipped and leave null slots, and those slots are ignored when the selection is
			// restored.
			int[] oldSel = this.mainTable.getSelectedRows();
			Object[] oldSelObject = new Object[oldSel.length];

			if (oldSel.length > 0) {
				for (int i = 0; i < oldSel.length; i++) {
					if (oldSel[i] < this.filteredElements.size()) {
						oldSelObject[i] = this.filteredElements.get(oldSel[i]);
					}
				}
			}

			this.filteredElements.clear();
			String search = this.searchField.getText();

			/*
			 * copy all matching elements to the filtered list.
			 */
			synchronized (this.elements) {
				Iterator iter = this.elements.iterator();
				while (iter.hasNext()) {
					Object object = iter.next();
					// An empty search string keeps every element that shouldFilterElement accepts,
					// and matchSearch is not called for it.
					if (!this.shouldFilterElement(object) && ((search.length() == 0) || this.matchSearch(object, search))) {
						this.filteredElements.add(object);
					}
				}
			}

			/*
			 * sort data
			 */
			Collections.sort(this.filteredElements, this);

			// Reload the all the data in the table
			this.tableModel.fireTableDataChanged();
			if (oldSelObject.length > 0) {
				try {
					/*
					 * restore the previous selection while the selection model
					 * is marked as adjusting.
					 */
					this.mainTable.getSelectionModel().setValueIsAdjusting(true);
					for (int i = 0; i < oldSelObject.length; i++) {
						if (oldSelObject[i] != null) {
							int index = this.indexOfObject(oldSelObject[i]);
							if (index != -1) {
								this.mainTable.getSelectionModel().addSelectionInterval(index, index);
							}
						}
					}
				} finally {
					this.mainTable.getSelectionModel().setValueIsAdjusting(false);
				}
			}

			// When nothing could be restored and a default selection is wanted, row 0 is selected.
			// This also happens on an empty list.
			if ((this.mainTable.getSelectedRow() == -1) && this.hasDefaultSelection) {
				// Select the first element
				this.mainTable.getSelectionModel().setSelectionInterval(0, 0);
			}

			if (this.isRowHeightManaged()) {
				for (int i = 0; i < this.filteredElements.size(); i++) {
					Object obj = this.filteredElements.get(i);
					this.mainTable.setRowHeight(i, this.getRowHeight(obj));
				}
			}

			this.isFiltering = false;
		}
		this.manageSelection();

		if ((this.filteredElements == null) || (this.filteredElements.size() == 0)) {
			this.setStatus(new StatusElement(_localizator.getResourceString("FINDER_LOADING_COMPLETED_EMPTY"),
					VCOColors.FILTERTOOLTIPBACKGROUND_GREEN));
		} else if (this.filteredElements.size() == 1) {
			String message = MessageFormat.format(_localizator.getResourceString("FINDER_LOADING_COMPLETED_ONE"),
					Integer.valueOf(this.filteredElements.size()));
			this.setStatus(new StatusElement(message, VCOColors.FILTERTOOLTIPBACKGROUND_GREEN));
		} else {
			String message = MessageFormat.format(_localizator.getResourceString("FINDER_LOADING_COMPLETED"),
					Integer.valueOf(this.filteredElements.size()));
			this.setStatus(new StatusElement(message, VCOColors.FILTERTOOLTIPBACKGROUND_GREEN));
		}
	}

	protected boolean isRowHeightManaged() {
		return false;
	}

	protected int getRowHeight(Object elm) {
		return 18;
	}

	protected void reloadStructure() {
		this.tableModel.fireTableStructureChanged();
	}

	protected boolean shouldFilterElement(Object elm) {
		return false;
	}

	/*
	 * The clear button click handler
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		String cmd = e.getActionCommand();
		if (cmd.equals("cmd.search.clear")) //$NON-NLS-1$
		{
			this.clearField();
		}
	}

	/*
	 * To clear the filter
	 */
	protected void clearField() {
		this.searchField.setText(""); //$NON-NLS-1$
		this.doFilterAndSort();
	}

	/*
	 * To set the multi selection
	 */
	public void setAllowsMultiselection(boolean flag) {
		if (flag) {
			this.mainTable.getSelectionModel().setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		} else {
			this.mainTable.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		}
	}

	/**
	 * Set if the table must provide a selection check box for each line.
	 *
	 * @param showSelectionCheckBox
	 */
	public void setShowSelectionCheckBox(boolean showSelectionCheckBox) {
		this.showSelectionCheckBox = showSelectionCheckBox;
		if (showSelectionCheckBox) {
			// Replacing the model changes the column count. The check box column is then capped at
			// 20 pixels wide.
			this.tableModel = new CheckBoxSelectionTableModel();
			this.mainTable.setModel(this.tableModel);
			this.mainTable.getColumnModel().getColumn(0).setMaxWidth(20);
		} else {
			this.tableModel = new VMListTableModel();
			this.mainTable.setModel(this.tableModel);
		}
	}

	/**
	 * Indicate if this table shows selection check box.
	 *
	 * @return
	 */
	public boolean isShowSelectionCheckBox() {
		return this.showSelectionCheckBox;
	}

	public Object getSelectedElement() {
		int index = this.mainTable.getSelectedRow();
		if ((index != -1) && (index < this.filteredElements.size())) {
			return this.filteredElements.get(index);
		}
		return null;
	}

	public Collection getSelectedElements() {
		ArrayList<Object> result = new ArrayList<Object>();

		int[] sels = this.mainTable.getSelectedRows();
		for (int i = 0; i < sels.length; i++) {
			int index = sels[i];
			if (index < this.filteredElements.size()) {
				result.add(this.filteredElements.get(index));
			}
		}
		return result;
	}

	/**
	 * Compute the table row number for a given element
	 *
	 * @return -1 if non existent, 0 and more otherwise
	 */
	public int getRowForElement(Object element) {
		return this.filteredElements.indexOf(element);
	}

	public int compare(Object o1, Object o2) {
		if (this.columnSort != -1) {
			Comparable cmp1 = this.getComparisonValue(this.columnSort, o1);
			Comparable cmp2 = this.getComparisonValue(this.columnSort, o2);

			// sortMode scales the comparison, so 1 sorts ascending and -1 sorts descending. The
			// initial value 0 would make every pair compare equal.
			return this.sortMode * ObjectCompare.compare(cmp1, cmp2);
		}

		return 0;
	}

	/*
	 * The selection handler
	 */
	public void valueChanged(ListSelectionEvent e) {
		if (!e.getValueIsAdjusting() && !this.isFiltering) {
			this.manageSelection();
		}
	}

	private void manageSelection() {
		Object selectedElement = this.getSelectedElement();
		if (selectedElement == null) {
			this.infoView.clearAttributes();
		} else {
			this.updateInformation(selectedElement);
		}

		Collection sel = this.getSelectedElements();
		Object[] thesel = null;
		if (sel != null) {
			thesel = new Object[sel.size()];
			sel.toArray(thesel);
		}

		this.fireSelectionChanged(thesel, null);
	}

	/**
	 * Updates the information view with the attributes of the selection.
	 */
	protected void updateInformation(Object selection) {
		/*
		 * No information view should be updated if the selected object is
		 * actually an exception object.
		 */
		if ((selection instanceof Throwable) || !this.showInfoView) {
			return;
		}

		if (selection != null) {
			String[] keys = this.getInformationKeys(selection);
			String[] values = this.getInformationValues(selection);
			if (keys != null) {
				this.infoView.setAttributes(keys, values);
				this.infoView.setVisible(true);
			} else {
				this.infoView.setVisible(false);
			}
		} else {
			this.infoView.clearAttributes();
			this.infoView.setVisible(false);
		}
	}

	protected void fireDidSelectOnElement(Object elm, int column) {
		// A double click or Enter is dropped unless the whole selection passes
		// isElementSelectable. An empty selection is invalid, so nothing is fired for it.
		if (!this.isSelectionValid()) {
			return;
		}
		ListPanelListener[] list;

		synchronized (this.listeners) {
			list = new ListPanelListener[this.listeners.size()];
			this.listeners.toArray(list);
		}

		ListPanelEvent e = new ListPanelEvent(this, column, new Object[] { elm }, null);
		// Listeners are copied under the lock and notified from last to first, so a listener may
		// add or remove listeners during notification without disturbing this loop.
		for (int i = list.length; --i >= 0;) {
			ListPanelListener l = list[i];
			l.listPanelDidSelect(e);
		}
	}

	protected void fireSelectionChanged(Object[] newElm, Object[] oldElm) {
		ListPanelListener[] list;

		synchronized (this.listeners) {
			list = new ListPanelListener[this.listeners.size()];
			this.listeners.toArray(list);
		}

		ListPanelEvent e = new ListPanelEvent(this, -1, newElm, oldElm);
		for (int i = list.length; --i >= 0;) {
			ListPanelListener l = list[i];
			l.listPanelSelectionChanged(e);
		}
	}

	/*
	 * TO BE OVERRIDE. The information keys shown for the element
	 */
	protected abstract String[] getInformationKeys(Object element);

	/*
	 * TO BE OVERRIDE. The information values shown for the element
	 */
	protected abstract String[] getInformationValues(Object element);

	/*
	 * TO BE OVERRIDE. The value used to sort the element on the given column
	 */
	protected abstract Comparable getComparisonValue(int column, Object element);

	/*
	 * TO BE OVERRIDE. To set the title of the table columns
	 */
	protected abstract String[] getColumnsTitle();

	/*
	 * TO BE OVERRIDE. To set the value of the column of the element
	 */
	protected abstract Object getObjectValue(Object element, int column);

	/**
	 * A function to indicate if the given search String matches the given
	 * element.
	 *
	 * @param element
	 * @param search
	 * @return
	 */
	protected abstract boolean matchSearch(Object element, String search);

	protected void setObjectValue(Object element, int column, Object columnValue) {
	}

	/*
	 * To repaint the panel if it contains the object.
	 */
	protected void refreshObject(Object o) {
		// Only a repaint is done. The filter and the sort order are not re-evaluated for the
		// changed object.
		if (this.elements.contains(o)) {
			// Repaint the table
			this.repaint();
		}
	}

	/*
	 * Removes a deleted element from the lists and reloads the table if it
	 * was contained.
	 */
	protected void didDeleteObject(Object o) {
		boolean reload = false;
		if (this.elements.contains(o)) {
			this.elements.remove(o);
			reload = true;
		}

		// Both lists are changed directly, without filtering or sorting again. Only the model is
		// notified, and the selection is not restored.
		if (this.filteredElements.contains(o)) {
			this.filteredElements.remove(o);
			reload = true;
		}

		if (reload) {
			this.reloadData();
		}
	}

	public void addListPanelListener(ListPanelListener l) {
		this.listeners.add(l);
	}

	public void removeListPanelListener(ListPanelListener l) {
		this.listeners.remove(l);
	}

	public Vector getListPanelListener() {
		return this.listeners;
	}

	/**
	 * Function that returns if a cell in the table must be editable.
	 *
	 * @param object
	 * @param column
	 * @return
	 */
	protected boolean isTableCellEditable(Object object, int column) {
		return false;
	}

	/**
	 * Function to return the class of the colum. This class will affect the
	 * rendering of the table column.
	 *
	 * @return
	 */
	protected Class getTableColumnClass(int column) {
		return null;
	}

	public void setCrypted(boolean inCrypted) {
		this.crypted = inCrypted;
		// Recreate the renderer so that it uses the new flag.
		this.mainTable.setDefaultRenderer(Object.class, this.createTableCell());
	}

	public boolean getCrypted() {
		return this.crypted;
	}

	protected class VMListTableModel extends DefaultTableModel {

		private static final long serialVersionUID = 1L;

		@Override
		public void removeRow(int row) {
			// If this method is being implemented, maybe the results in the
			// display will not be consistent with the content of the model.
			System.out.println("REMOVE ROW"); //$NON-NLS-1$
		}

		@Override
		public int getColumnCount() {
			// getColumnsTitle is called on each lookup. Its length defines the column count, and
			// every column index passed to subclass methods stays below it.
			return GenericListPanel.this.getColumnsTitle().length;
		}

		@Override
		public String getColumnName(int column) {
			// The "+" or "-" suffix marks the sorted column and its direction. The header click
			// handler relies on this when it refreshes titles.
			String title = GenericListPanel.this.getColumnsTitle()[column];

			// Add the sort Mode information in the column title
			if (GenericListPanel.this.columnSort == column) {
				if (GenericListPanel.this.sortMode == 1) {
					title = title + "+"; //$NON-NLS-1$
				} else if (GenericListPanel.this.sortMode == -1) {
					title = title + "-"; //$NON-NLS-1$
				}
			}
			return title;
		}

		@Override
		public Class<?> getColumnClass(int columnIndex) {
			Class<?> columnClass = GenericListPanel.this.getTableColumnClass(columnIndex);
			if (columnClass != null) {
				return columnClass;
			}
			return super.getColumnClass(columnIndex);
		}

		@Override
		public int getRowCount() {
			// This outer-instance reference can never be null, so the row count always comes from
			// filteredElements.
			if (GenericListPanel.this != null) {
				return GenericListPanel.this.filteredElements.size();
			}
			return 0;
		}

		@Override
		public Object getValueAt(int row, int column) {
			Object object = GenericListPanel.this.getElementAt(row);
			// Throwable elements show only their message, in the first column. Every other column
			// of such a row renders empty.
			if (object instanceof Throwable) {
				if (column == 0) {
					return ((Throwable) object).getMessage();
				}
				return null;
			}
			return GenericListPanel.this.getObjectValue(object, column);
		}

		@Override
		public boolean isCellEditable(int row, int column) {
			Object object = GenericListPanel.this.getElementAt(row);
			return GenericListPanel.this.isTableCellEditable(object, column);

		}

		@Override
		public void setValueAt(Object aValue, int row, int column) {
			Object object = GenericListPanel.this.getElementAt(row);
			GenericListPanel.this.setObjectValue(object, column, aValue);
		}
	}

	/**
	 * A table model that adds a selection check box in the first column of the
	 * table.
	 *
	 *
	 */
	protected class CheckBoxSelectionTableModel extends VMListTableModel {

		private static final long serialVersionUID = 1L;

		protected CheckBoxSelectionTableModel() {
			super();
		}

		@Override
		public int getColumnCount() {
			// One extra leading column is added for the check box. Every other index is shifted
			// down by one before it is passed on to VMListTableModel.
			return 1 + super.getColumnCount();
		}

		@Override
		public Class<?> getColumnClass(int columnIndex) {
			if (columnIndex == 0) {
				return Boolean.class;
			} else {
				return super.getColumnClass(columnIndex - 1);
			}
		}

		/**
		 * Set the column name of the additional check box column to a blank
		 * String, since we do not want to see something in the header here.
		 */
		@Override
		public String getColumnName(int column) {
			if (column == 0) {
				return StringUtils.EMPTY;

			} else {
				return super.getColumnName(column - 1);
			}
		}

		/**
		 * Get the value of the CheckBox field.
		 */
		@Override
		public Object getValueAt(int row, int column) {
			// The check box reflects whether the row is selected in the selection model. Nothing
			// is stored in the model for it, which is why setValueAt ignores column 0.
			if (column == 0) {
				/*
				 * Return whether the row is selected or not.
				 */
				return GenericListPanel.this.mainTable.getSelectionModel().isSelectedIndex(row);
			} else {
				return super.getValueAt(row, column - 1);
			}
		}

		@Override
		public boolean isCellEditable(int row, int column) {
			if (column == 0) {
				return true;
			} else {
				return super.isCellEditable(row, column - 1);
			}
		}

		@Override
		public void setValueAt(Object aValue, int row, int column) {
			if (column == 0) {
				/*
				 * We do not support setting this field by setValueAt.
				 */
				return;
			} else {
				super.setValueAt(aValue, row, column - 1);
			}
		}
	}

	public class TableCell extends VMATableCell {

		public TableCell() {
			super(GenericListPanel.this.crypted);
		}

		@Override
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
				int row, int column) {

			super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
			// Rows are looked up in filteredElements by view index, so tooltip and enabled state
			// assume rows are not reordered by a row sorter.
			Object obj = GenericListPanel.this.filteredElements.get(row);
			// Add tooltip when available
			String toolTip = this.buildTooltip(obj);
			if (!StringUtils.isBlank(toolTip)) {
				this.setToolTipText(toolTip);
			}

			if (!GenericListPanel.this.isElementSelectable(obj)) {
				this.setEnabled(false);
			} else {
				this.setEnabled(true);
			}
			return this;
		}

		private String buildTooltip(Object obj) {
			String[] keys = GenericListPanel.this.getInformationKeys(obj);
			String[] values = GenericListPanel.this.getInformationValues(obj);
			if ((keys == null) || (keys.length == 0)) {
				return StringUtils.EMPTY;
			}

			StringBuilder tooltipBuffer = new StringBuilder();
			tooltipBuffer.append("<html>"); //$NON-NLS-1$
			for (int i = 0; i < keys.length; i++) {
				tooltipBuffer.append("<p>"); //$NON-NLS-1$
				tooltipBuffer.append("<b>"); //$NON-NLS-1$
				tooltipBuffer.append(keys[i]);
				tooltipBuffer.append("</b>"); //$NON-NLS-1$
				tooltipBuffer.append(": "); //$NON-NLS-1$
				// values may be shorter than keys. A missing value renders as an empty text after
				// its key.
				if (i < values.length) {
					tooltipBuffer.append(values[i]);
				}
				tooltipBuffer.append("</p>"); //$NON-NLS-1$
			}
			tooltipBuffer.append("</html>"); //$NON-NLS-1$
			return tooltipBuffer.toString();
		}

		@Override
		public Icon getDisabledIcon() {
			if (this.getIcon() != null) {
				return new DisabledIcon(this.getIcon());
			}
			return super.getDisabledIcon();
		}

	}

	/**
	 * Creates a transparent icon which is used as a "disabled" version icon
	 *
	 */
	public class DisabledIcon implements Icon {

		private Icon source;

		public DisabledIcon(Icon icon) {
			this.source = icon;
		}

		public void paintIcon(Component c, Graphics g, int x, int y) {
			// The caller's composite is saved and restored, so only this icon is drawn at 20%
			// opacity.
			Composite origin = ((Graphics2D) g).getComposite();
			((Graphics2D) g).setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.2f));
			if (this.source != null) {
				this.source.paintIcon(c, g, x, y);
			}
			((Graphics2D) g).setComposite(origin);
		}

		public int getIconWidth() {
			if (this.source != null) {
				return this.source.getIconWidth();
			}
			return 0;
		}

		public int getIconHeight() {
			if (this.source != null) {
				return this.source.getIconHeight();
			}
			return 0;
		}
	}

	/**
	 * Force startup after control has been added to the view hierachy
	 */
	public void startup() {

		// Row 0 is selected again when the panel is shown, even if doFilterAndSort already made a
		// selection.
		if ((this.mainTable.getRowCount() > 0) && this.hasDefaultSelection) {
			this.mainTable.getSelectionModel().setSelectionInterval(0, 0);
			/*
			 * Update the fields of the panel with latest data
			 */
			this.manageSelection();
		}

		// Focus is requested only after pending events have run, so the component is already part
		// of the shown window by then.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				GenericListPanel.this.onStartup();
			}
		});
	}

	/**
	 * Actual method to put startup code into, without worrying about forcing it
	 * to run on the AWT thread, or whatever
	 */
	protected void onStartup() {
		if (!this.searchFieldGrabFocus) {
			return;
		}
		this.searchField.grabFocus();
	}

	/**
	 * To run the table with "loading" state
	 *
	 * @return true if this panel is currently in "loading" state
	 */
	public boolean isLoading() {
		return this.loading;
	}

	/**
	 * To notify this panel is in "loading" state
	 */
	public void setLoading(boolean loading) {
		if (this.loading != loading) {
			this.loading = loading;
			// repaint(1L) asks for the repaint within 1 ms instead of immediately.
			this.repaint(1L);
		}
	}

	/**
	 * Allow deactivation of focus grab
	 *
	 * @param grabFocusEnabled
	 *            set to true, if you want the searchfield to grab focus on
	 *            startup
	 */
	public void setSearchFieldGrabFocus(boolean grabFocusEnabled) {
		this.searchFieldGrabFocus = grabFocusEnabled;
	}

	/**
	 * To show or hidden the filter toolbar
	 */
	public void setFilterPanelVisible(boolean flag) {
		this.filterPanel.setVisible(flag);
	}

	/**
	 * To show or hidden the information panel at the bottom
	 */
	public void setInfoPanelVisible(boolean flag) {
		this.showInfoView = flag;
		this.infoView.setVisible(flag);

		if (flag) {
			// The info view starts out inside the bottom panel. Adding it to SOUTH here moves it
			// out and replaces the bottom panel in that slot.
			this.add(this.infoView, BorderLayout.SOUTH);
		} else {
			this.remove(this.infoView);
		}
	}

	/**
	 * To set the Background of the attribute View panel
	 */
	public void setInfoPanelBackground(Color c) {
		this.infoView.setBackground(c);
	}

	/**
	 * In this method the component is added next to the filter text
	 *
	 * @param c
	 *            component to be added.
	 */
	public void setAccesoryComponent(JComponent c) {
		this.accessoryPanel.removeAll();
		this.accessoryPanel.add(c);
		// The accessory panel's parent is topPanel, which has to be validated again so that the
		// new component is laid out.
		this.accessoryPanel.getParent().validate();
		this.accessoryPanel.getParent().doLayout();
	}

	/**
	 * In this method the component is added below the table
	 *
	 * @param c
	 *            component to be added.
	 */
	public void setBottomAccessoryComponent(JComponent c) {
		this.bottomAccessoryPanel.removeAll();
		this.bottomAccessoryPanel.add(c);
		this.bottomAccessoryPanel.getParent().validate();
		this.bottomAccessoryPanel.getParent().doLayout();
	}

	/**
	 * One might use this to reload its internal data. Use with caution.
	 *
	 */
	public void reloadData() {
		this.tableModel.fireTableDataChanged();
	}

	public ListSelectionModel getSelectionModel() {
		JTable table = this.getTable();
		return table.getSelectionModel();
	}

	/*
	 * Additional function for adding, removing or localizing elements.
	 */

	public void addElement(Object element) {
		this.addElement(element, true);
	}

	public void addElement(Object element, boolean allowDuplicate) {
		// Null elements are ignored. By default duplicates are added.
		if ((element == null) || (this.elements == null)) {
			return;
		}
		if (this.elements.contains(element) && !allowDuplicate) {
			return;
		}
		this.elements.add(element);
		this.doFilterAndSort();
	}

	public void removeElement(Object element) {
		if ((element == null) || (this.elements == null)) {
			return;
		}
		if (this.elements.contains(element)) {
			this.elements.remove(element);
			this.doFilterAndSort();
		}
	}

	/**
	 * @return the total element size
	 */
	public int getElementSize() {
		return this.elements.size();
	}

	/**
	 * @return a Collection contains the elements
	 */
	public Collection getElements() {
		return this.elements;
	}

	/**
	 * @return the printed elements size
	 */
	public int getDisplayedElementSize() {
		return this.filteredElements.size();
	}

	/**
	 * For internal use
	 *
	 * @param elementValue
	 * @param inputText
	 * @return
	 */
	protected boolean matchInputString(String elementValue, String inputText) {
		if ((elementValue == null) || (inputText == null)) {
			return false;
		}

		// Collator based containment check.
		return CollatorHelper.indexOfString(elementValue, inputText) != -1;
	}

	/**
	 * To audit this List panel
	 *
	 * @return
	 */
	public GenericListPanelAdaptor getGenericListPanelAdaptor() {
		return this.adaptor;
	}

	public void setGenericListPanelAdaptor(GenericListPanelAdaptor adaptor) {
		this.adaptor = adaptor;
	}

	/**
	 * To audit if one element is selectable
	 *
	 * @param element
	 *            Object
	 * @return boolean
	 */
	protected boolean isElementSelectable(Object element) {
		if ((this.adaptor != null) && (element != null)) {
			return this.adaptor.isElementSelectable(this, element);
		}
		return true;
	}

	/**
	 * To set that this panel will pre-select the first item on initialisation
	 * or will select nothing
	 */
	public void setHasDefaultSelection(boolean hasDefaultSelection) {
		this.hasDefaultSelection = hasDefaultSelection;
	}

	/**
	 * Tells if this panel will pre-select the first item on initialisation or
	 * will select nothing
	 */
	public boolean getHasDefaultSelection() {
		return this.hasDefaultSelection;
	}

	/**
	 * Check if the selection is valid
	 *
	 * @return boolean
	 */
	public boolean isSelectionValid() {
		// Exactly one selected element is checked on its own. Several are valid only if every one
		// of them is selectable. An empty selection falls through to false.
		if (this.getSelectedElements().size() == 1) {
			Object elm = this.getSelectedElement();
			if ((elm != null)) {
				return this.isElementSelectable(elm);
			}
		} else {
			if (this.getSelectedElements().size() > 1) {
				Collection col = this.getSelectedElements();
				for (Object object : col) {
					if (!this.isElementSelectable(object)) {
						return false;
					}
				}
				return true;
			}
		}
		return false;
	}

	public void disposeInDialog(String result) {
		this.resultPanel = result;
		if ((this.toClose != null) && this.toClose.isVisible()) {
			this.toClose.dispose();
		}
	}

	/**
	 * Shows this panel in a modal dialog with one button per action in the
	 * lower side of the window
	 *
	 * @param source
	 *            Component
	 * @param title
	 *            String
	 * @param actions
	 *            the button labels, also used as action commands
	 * @return the action command of the pressed button
	 */
	public String showInDialog(Component source, String title, String[] actions) {
		JDialog d = null;

		Window parent = UIUtils.getParentWindow(source);
		if (parent instanceof Frame) {
			d = new JDialog((Frame) parent, _localizator.getResourceString("VERSION_HISTORY_DIALOG_TITLE"), true); //$NON-NLS-1$
		} else if (parent instanceof Dialog) {
			d = new JDialog((Dialog) parent, _localizator.getResourceString("VERSION_HISTORY_DIALOG_TITLE"), true); //$NON-NLS-1$
		} else {
			// Only a Frame or Dialog parent is accepted. Any other window, or none at all, ends in
			// this exception.
			throw new NullPointerException("parrent == null"); //$NON-NLS-1$
		}

		Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();

		d.setTitle(title);
		d.setSize(new Dimension(600, 500));

		// The dialog is centred on the primary screen. For example, on a 1920x1080 screen the
		// 600x500 dialog is placed at (660, 290), before pack() may resize it.
		d.setLocation((int) ((screen.getWidth() - d.getWidth()) / 2.0),
				((int) (screen.getHeight() - d.getHeight()) / 2));

		d.setAlwaysOnTop(true);
		d.setModal(true);
		d.setBackground(Color.WHITE);

		d.addWindowListener(new WindowAdapter() {
			@Override
			public void windowOpened(WindowEvent e) {
				/* Ask for the initial data of the panel */
				GenericListPanel.this.startup();
			}

			@Override
			public void windowClosing(WindowEvent e) {
				GenericListPanel.this.toClose = null;
			}
		});

		JPanel lowerPanel = null;

		JPanel fullPanel = new JPanel(new BorderLayout());
		fullPanel.setOpaque(false);

		JPanel centerPanel = new JPanel(new GridLayout(1, 2));
		centerPanel.setOpaque(false);

		Border in = new EmptyBorder(0, 0, 4, 0);
		Border out = new SoloLineBorder(SwingConstants.NORTH, UIUtils.dunesGrayBorder);
		Border full = new CompoundBorder(out, in);
		fullPanel.setBorder(full);

		// Keep a reference to the dialog in order to close it from the
		// buttons.
		this.toClose = d;
		for (String action : actions) {
			JButton okButton = UIUtils.createButton(action, action, null, null);
			okButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					String ret = e.getActionCommand();
					GenericListPanel.this.resultPanel = ret;
					GenericListPanel.this.toClose.dispose();
				}
			});
			centerPanel.add(okButton);
		}

		fullPanel.add(centerPanel, BorderLayout.EAST);

		lowerPanel = fullPanel;
		lowerPanel.setOpaque(false);
		this.setMaximumSize(new Dimension(2000, 2000));

		d.getContentPane().setLayout(new BorderLayout());
		d.getContentPane().add(this, BorderLayout.CENTER);
		d.getContentPane().add(lowerPanel, BorderLayout.SOUTH);

		d.pack();
		// The dialog is modal, so this call blocks until it is disposed. resultPanel then holds
		// the last action command, or its previous value if the window was simply closed.
		d.setVisible(true);

		return this.resultPanel;
	}

	public int getSelectedRow() {
		return this.mainTable != null ? this.mainTable.getSelectedRow() : -1;
	}

	/**
	 * Enables or disables sorting by clicking on the column headers.
	 *
	 * @param b
	 *            boolean
	 */
	public void setAllowSorting(boolean b) {
		this.allowSorting = b;
	}

	/**
	 * Tells if sorting by clicking on the column headers is enabled.
	 *
	 * @return boolean
	 */
	public boolean isAllowSorting() {
		return this.allowSorting;
	}

	/**
	 * Moves the single selected element one position up.
	 */
	public void moveSelectionUp() {
		int[] sel = this.mainTable.getSelectedRows();
		if ((sel != null) && (sel.length == 1)) {
			final Object magic = new Object();
			int r = sel[0];

			synchronized (this.elements) {
				// The element at the selected row is swapped for a private sentinel, reinserted
				// one slot earlier, and the sentinel is then removed by identity, so equal or
				// duplicate elements elsewhere in the list are never removed by mistake. The row
				// index is taken from the view but applied to elements, so the move matches the
				// display only while no filter or sort reorders rows.
				Object old = this.elements.set(r, magic);
				// Moving the first row up clamps to index 0, which puts the element back where it
				// started.
				if (--r < 0) {
					r = 0;
				}
				this.elements.insertElementAt(old, r);
				this.elements.remove(magic);
			}
			this.doFilterAndSort();
			this.mainTable.getSelectionModel().setSelectionInterval(r, r);
		}
	}

	/**
	 * Moves the single selected element one position down.
	 */
	public void moveSelectionDown() {
		int[] sel = this.mainTable.getSelectedRows();
		if ((sel != null) && (sel.length == 1)) {
			Object magic = new Object();
			int r = sel[0];
			synchronized (this.elements) {
				Object old = this.elements.set(r, magic);
				// The sentinel stays in place while the element is reinserted, so the target index
				// is r + 2, which lands after the next element. For example, with r = 3 the
				// element is inserted at 5, the sentinel at 3 is removed, and the element ends at
				// 4, which is why the selection below uses r - 1. The cap at size() keeps the last
				// row in place.
				r += 2;
				if (r > this.elements.size()) {
					r = this.elements.size();
				}
				this.elements.insertElementAt(old, r);
				this.elements.remove(magic);
			}
			this.doFilterAndSort();
			this.mainTable.getSelectionModel().setSelectionInterval(r - 1, r - 1);
		}
	}

	protected Comparable getNotFoundComparison() {
		return "___"; //$NON-NLS-1$
	}

	protected Object getNotFoundObjectValue() {
		return new Object[] { _errorIcon, _localizator.getResourceString("NOT_EXIST") }; //$NON-NLS-1$
	}

	protected String[] getNotFoundInformationValues(NotFoundObject object) {
		return new String[] { object.getOriginalType(), object.getOriginalStringRepresentation() };
	}

	protected String[] getNotFoundInformationKeys() {
		return new String[] { "type", "ID" };
	}

	protected void setStatus(StatusElement element) {
		this.infoLabel.setText(element.getText());
		this.infoLabel.setBackground(element.getColor());
		// The label is never placed in a container. It only carries text, font and colours for
		// paintStatus, which draws it by hand.
		this.infoLabel.setOpaque(false);
		this.repaint();
	}

	@Override
	public void paint(Graphics g) {
		super.paint(g);
		this.paintStatus(g);
	}

	private void paintStatus(Graphics g) {

		Graphics2D g2 = (Graphics2D) g;

		g.setFont(this.infoLabel.getFont());
		FontMetrics fm = g.getFontMetrics();
		Rectangle2D rec = fm.getStringBounds(this.infoLabel.getText(), g);

		Color base = this.infoLabel.getBackground();
		Color fBase = this.infoLabel.getForeground();
		Color c1 = new Color(base.getRed(), base.getGreen(), base.getBlue());
		Color c3 = VCOColors.FIELDBORDER_EDITABLE;
		Color c2 = new Color(fBase.getRed(), fBase.getGreen(), fBase.getBlue());

		// The status box is text bounds plus 4 pixels and is drawn just left of the filter panel.
		// For example, text 100x14 gives a 104x18 box.
		int w = (int) rec.getWidth() + 4;
		int h = (int) rec.getHeight() + 4;

		int x = this.filterPanel.getX() - w;
		int y = this.filterPanel.getY();

		Point p = SwingUtilities.convertPoint(this.filterPanel, x, y, this);
		p.y = y + 3;
		p.x = x;
		// When there is no room left of the filter panel, x is zero or negative and the status is
		// not drawn.
		if (p.x > 0) {
			// Draw outer shadow
			g.setColor(new Color(0, 0, 0, 10));
			g.fillRoundRect(p.x, p.y, w + 4, h + 4, 2, 2);
			g.setColor(new Color(0, 0, 0, 28));
			g.fillRoundRect(p.x + 1, p.y + 1, w + 2, h + 2, 2, 2);
			g.setColor(new Color(0, 0, 0, 79));
			g.fillRoundRect(p.x + 2, p.y + 2, w, h, 2, 2);
			g.setColor(new Color(0, 0, 0, 43));
			g.fillRoundRect(p.x + 3, p.y + 3, w - 2, h - 2, 2, 2);
			// The gradient ends at y = h rather than p.y + h, so its end point does not depend on
			// the box position.
			Paint paint = new GradientPaint(p.x, p.y, VCOColors.FILTERTOOLTIPBACKGROUND_LIGHT, p.x, h, c1);
			g2.setPaint(paint);
			g.fillRect(p.x, p.y, w, h);

			g.setColor(c2);
			g.drawString(this.infoLabel.getText(), p.x + 2, p.y - 4 + h);
			g.setColor(c3);

			if (this.infoLabel.getText().length() > 0) {
				g.drawRoundRect(p.x, p.y, w, h, 2, 2);
			}
		}
	}

	protected class StatusElement {

		private String text;
		private Color color;

		public StatusElement(String text, Color color) {
			this.text = text;
			this.color = color;
		}

		public Color getColor() {
			return this.color;
		}

		public String getText() {
			return this.text;
		}
	}
}
