/*
 * Presents a list of Attribute objects as an editable, sortable six-column Swing table, with a
 * toolbar, a context menu and keyboard shortcuts for adding, deleting, cutting, copying and
 * pasting. The panel is its own TableModel and row Comparator: attributes come from an
 * AttributesViewDelegate, doFilterAndSort copies them into filteredElements and sorts them, and
 * every row index used elsewhere refers to that list. Cell edits arrive through setValueAt, which
 * updates the Attribute in place and reports the change to registered AttributesViewListeners.
 * Non-"Any" values are fetched through an AttributeValueLoaderNew; until a value is loaded its
 * cell holds the LoadingObject marker, and attributeLoaded refreshes the row. Five shared Action
 * objects drive the toolbar, menu and key bindings, and setupMenu keeps their enabled state in
 * step with the selection, the editable flag and the shared clipboard.
 */
package ch.dunes.vso.attributes.editor;

import ch.dunes.gui.RolloverButton;
import ch.dunes.gui.UIUtils;
import ch.dunes.gui.editor.CompositeTypeChangeListener;
import ch.dunes.gui.editor.CompositeTypeChangeProcessor;
import ch.dunes.gui.editor.Editor;
import ch.dunes.gui.editor.ParameterEditor;
import ch.dunes.gui.editor.ParameterEditorDelegate;
import ch.dunes.gui.editor.ParameterTableCellEditor;
import ch.dunes.gui.editor.TypeEditor;
import ch.dunes.gui.editor.TypeTableCellEditor;
import ch.dunes.gui.graphics.VCOColors;
import ch.dunes.gui.graphics.VCONimbusBorders;
import ch.dunes.gui.graphics.VCONimbusStyle;
import ch.dunes.model.Attribute;
import ch.dunes.model.AttributeClipboard;
import ch.dunes.model.IParameter;
import ch.dunes.model.InvalidConfigurationException;
import ch.dunes.model.client.IVSOFactoryClient;
import ch.dunes.model.configuration.ConfigurationElement;
import ch.dunes.model.type.CompositeTypeDefinition;
import ch.dunes.model.type.ConvertorException;
import ch.dunes.model.type.TypeConverter;
import ch.dunes.util.Localizator;
import ch.dunes.util.ObjectCompare;
import ch.dunes.vso.app.DialogHelper;
import ch.dunes.vso.gui.VMASortableTableHeader;
import ch.dunes.vso.gui.VMATableCell;
import ch.dunes.vso.plaf.VSOUIUtils;
import ch.dunes.vso.script.editor.ScriptingAPITokenMarker;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.EventObject;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.DefaultCellEditor;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.event.EventListenerList;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Besides acting as table model and comparator, the class answers the "cmd.add" and "cmd.del"
 * action commands, supplies the factory to the value cell editors as their AttributesCellDelegate,
 * and receives load notifications as an AttributeValueLoaderListener.
 */
public class AttributesView extends JPanel implements TableModel,
		ActionListener, AttributesCellDelegate, Comparator,
		AttributeValueLoaderListener {

	private static final long serialVersionUID = 1L;

	private static final Logger LOGGER = LoggerFactory
			.getLogger(AttributesView.class);

	/**
	 * Marker returned by getValueAt for a value that is not loaded yet. isCellEditable compares
	 * against it by identity, so the value cell stays read-only until loading finishes.
	 */
	public static final Object LoadingObject = new Object();

	protected static final Icon iconConfigurationElement = UIUtils
			.getIconImage(AttributesView.class,
					"/ch/dunes/gui/graphics/icons/Config-element16x.png");

	protected static final Color sortedColumnColor = new Color(245, 245, 245);

	/**
	 * Gates setValueAt, the add, cut, delete and paste actions, and the context menu. Change it
	 * through setEditable so the menu and actions are refreshed as well.
	 */
	private boolean editable = true;

	/**
	 * When false, the name, type and link cells are not editable, even if editable is true (see
	 * isCellEditable).
	 */
	private boolean typeEditable = true;

	private boolean contextMenuEnabled = true;

	/**
	 * Set from the shared TypeConverter at startup and on reloadAll. The shown code reads it only
	 * as a non-null check in setCustomTypes.
	 */
	private String[] knownType;

	private Collection<String> customTypes;

	/**
	 * Listeners of this view and of the table model
	 */
	protected EventListenerList listenerList = new EventListenerList();

	private static Localizator _localizator = new Localizator(
			AttributesView.class.getClassLoader(),
			"ch/dunes/vso/attributes/editor/AttributesView");

	/**
	 * Resource keys for the headers, localized by getColumnName. Their positions fix the column
	 * indexes used by getValueAt, setValueAt, isCellEditable and setupColumns: 0 read-only, 1
	 * name, 2 type, 3 value, 4 configuration link, 5 description.
	 */
	private final String columns[] = { "RO", "NAME", "TYPE", "VALUE",
			"LINK_COL", "DESCRIPTION" };

	private JTable table;

	/**
	 * Filtered and sorted attributes shown in the table
	 */
	protected ArrayList<Attribute> filteredElements = new ArrayList<Attribute>();

	/**
	 * Toolbar buttons
	 */
	private JButton addButton;

	private JButton cutButton;

	/**
	 * Its position and width are read when the context menu is placed, both in getMenuButton and
	 * in the right-edge correction of showContextualMenu.
	 */
	private JButton showMenuButton = null;

	private JPopupMenu menu = null;

	/**
	 * Time in milliseconds when the context menu last closed or was cancelled; shouldOpenMenu
	 * compares against it.
	 */
	private long oldMenuCloseTime = 0;

	private JMenuItem addItem = null;

	private JMenuItem cutItem = null;

	private JMenuItem deleteItem = null;

	private JScrollPane scroll;

	/**
	 * Source of the attribute list, the factory, name validation and navigation. While it is null,
	 * getDelegateAttributes and getFactory return null.
	 */
	private AttributesViewDelegate delegate;

	/**
	 * Model index of the column the rows are sorted by, or -1 for no sorting.
	 */
	protected int columnSort = -1;

	/**
	 * 1 for ascending, -1 for descending, and 0 before any header click. compare multiplies its
	 * result by this value.
	 */
	protected int sortMode = 0;

	/**
	 * Collects the composite-type field changes made in the type editor. It is reset to the edited
	 * row's type whenever a cell edit starts, and its changes are sent with fireAttributeModified.
	 */
	private CompositeTypeChangeProcessor compositeTypeChangeProcessor = new CompositeTypeChangeProcessor();

	private JToolBar toolbarPanel;

	/**
	 * Tracks which attribute values are loaded. doFilterAndSort hands it the factory and the
	 * current rows, and reloadAll clears it.
	 */
	private final AttributeValueLoaderNew attributeLoader = new AttributeValueLoaderNew();

	/**
	 * The five actions are shared by toolbar buttons, menu items and key bindings, so enabling or
	 * disabling one updates all three places at once.
	 */
	private final Action actionAddAttribute = new AbstractAction(
			_localizator.getResourceString("ADD_PARAMETER"),
			UIUtils.getIconImage(this,
					"/ch/dunes/gui/graphics/buttons/addAttribute_16x16.png")) {
		private static final long serialVersionUID = 1L;

		@Override
		public void actionPerformed(ActionEvent e) {
			if (isEditable()) {
				addAttribute();
			}
		}
	};

	private final Action actionCutAttribute = new AbstractAction(
			_localizator.getResourceString("CUT_PARAMETER"),
			UIUtils.getIconImage(this,
					"/ch/dunes/gui/graphics/buttons/cut_16x16.png")) {
		private static final long serialVersionUID = 1L;

		@Override
		public void actionPerformed(ActionEvent e) {
			if (isEditable()) {
				cutSelectedAttribute();
			}
		}
	};

	private final Action actionCopyAttributes = new AbstractAction(
			_localizator.getResourceString("COPY_SELECTED_ATTRIBUTES"),
			UIUtils.getIconImage(this,
					"/ch/dunes/gui/graphics/buttons/copy_16x16.png")) {
		private static final long serialVersionUID = 1L;

		@Override
		public void actionPerformed(ActionEvent e) {
			// Refreshing the action states after a copy enables paste, because the clipboard now
			// holds attributes.
			copySelectedAttributes();
			setupMenu();
		}
	};

	private final Action actionDeleteAttributes = new AbstractAction(
			_localizator.getResourceString("DELETE_PARAMETER"),
			UIUtils.getIconImage(this,
					"/ch/dunes/gui/graphics/buttons/delete.png")) {
		private static final long serialVersionUID = 1L;

		@Override
		public void actionPerformed(ActionEvent e) {
			// There is no isEditable check here. The action relies on setupMenu disabling it when
			// the view is not editable or nothing is selected, and Swing does not run a disabled
			// action from a button or key binding.
			deleteSelectedAttribute();
			setupMenu();
		}
	};

	private final Action actionPasteAttributes = new AbstractAction(
			_localizator.getResourceString("PASTE_ATTRIBUTES"),
			UIUtils.getIconImage(this,
					"/ch/dunes/gui/graphics/buttons/paste_16x16.png")) {
		private static final long serialVersionUID = 1L;

		@Override
		public void actionPerformed(ActionEvent e) {
			// Like delete, paste relies on setupMenu, which enables it only when the view is
			// editable and the clipboard has attributes.
			pasteAttributes();
		}
	};

	/**
	 * Create an AttributesView.
	 */
	public AttributesView(boolean all) {
		// Builds the whole UI first, then registers for value-load callbacks so that
		// attributeLoaded can refresh rows.
		super(new BorderLayout());
		initialize();
		attributeLoader.addAttributeValueLoaderListener(this);
	}

	/**
	 * Init the component.
	 */
	private void initialize() {

		setBorder(null);
		setOpaque(false);

		// The table uses this panel as its model. The subclass only hooks the two editCellAt
		// overloads.
		table = new JTable(this) {
			private static final long serialVersionUID = 1L;

			@Override
			public boolean editCellAt(int row, int column) {
				// Resets composite-type change tracking to this row's current type before any
				// editor opens, so the changes collected later are relative to the type the edit
				// began with. The row index refers to filteredElements.
				initCompositeTypeChangeProcessor(row);
				return super.editCellAt(row, column);
			}

			private void initCompositeTypeChangeProcessor(int row) {
				compositeTypeChangeProcessor
						.init(filteredElements.get(row).getType());
			}

			@Override
			public boolean editCellAt(int row, int column, EventObject e) {
				initCompositeTypeChangeProcessor(row);
				return super.editCellAt(row, column, e);
			}
		};
		// The table fills the whole viewport, so the empty area below the last row belongs to the
		// table.
		table.setFillsViewportHeight(true);
		table.setOpaque(false);
		table.setShowGrid(false);
		table.setRowHeight(21);

		table.setBorder(VCONimbusBorders.TABLE_BORDER);
		table.setSelectionBackground(VCONimbusStyle.TABLE_SELECTION_BACKGROUND);

		table.getTableHeader().setDefaultRenderer(
				new VMASortableTableHeader());
		table.getTableHeader().setPreferredSize(
				VSOUIUtils.TABLE_HEADER_PREFERRED_SIZE);

		// This column-0 renderer is replaced by a VMATableCell in setupColumns, which runs at the
		// end of this method. The fixed 24-pixel width stays until setAllowReadWriteEdition
		// changes it.
		table.getColumnModel().getColumn(0)
				.setCellRenderer(new VMASortableTableHeader());
		table.getColumnModel().getColumn(0).setMaxWidth(24);
		table.getColumnModel().getColumn(0).setMinWidth(24);

		// This renderer is also replaced, by the TypeTableCellEditor renderer installed in
		// setupColumns.
		table.getColumnModel().getColumn(2)
				.setCellRenderer(new TitleTableCellRenderer());

		// The header renderers of the read-only and link columns carry icons; the column-4 header
		// uses the configuration-element icon.
		VMASortableTableHeader renderer = new VMASortableTableHeader();
		renderer.setIcon(UIUtils.getIconImage(this,
				"/ch/dunes/gui/graphics/buttons/lock_12x12.png"));
		table.getColumnModel().getColumn(0).setHeaderRenderer(renderer);

		renderer = new VMASortableTableHeader();
		renderer.setIcon(iconConfigurationElement);
		table.getColumnModel().getColumn(4).setHeaderRenderer(renderer);

		// Several rows can be selected, and cut, delete and copy act on all of them.
		table.getSelectionModel().setSelectionMode(
				ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);

		// Every selection change re-evaluates which actions are enabled.
		table.getSelectionModel().addListSelectionListener(
				new ListSelectionListener() {
					public void valueChanged(ListSelectionEvent e) {
						setupMenu();
					}
				});

		// Registering the table with the tooltip manager lets per-cell tooltips be shown, such as
		// the type text set by TitleTableCellRenderer.
		ToolTipManager.sharedInstance().registerComponent(table);

		scroll = new JScrollPane(table);
		scroll.getViewport().setBackground(VCONimbusStyle.PANEL_BACKGROUND);
		scroll.setBorder(null);
		add(scroll, BorderLayout.CENTER);

		// Type
		setKnownType(TypeConverter.getSharedConverter()
				.getAvailableAttributesTypes());

		// Setup keystroke (descendant dependent)
		getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(
				KeyStroke.getKeyStroke(KeyEvent.VK_N, Toolkit
						.getDefaultToolkit().getMenuShortcutKeyMask()), "add");
		// The bindings use WHEN_ANCESTOR_OF_FOCUSED_COMPONENT. The menu-shortcut key plus N, X, C
		// or V, and Delete alone, therefore work while focus is anywhere inside this panel,
		// including the table.
		getActionMap().put("add", actionAddAttribute);

		getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(
				KeyStroke.getKeyStroke(KeyEvent.VK_X, Toolkit
						.getDefaultToolkit().getMenuShortcutKeyMask()), "cut");
		getActionMap().put("cut", actionCutAttribute);

		getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(
				KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0), "delete");
		getActionMap().put("delete", actionDeleteAttributes);

		getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(
				KeyStroke.getKeyStroke(KeyEvent.VK_C, Toolkit
						.getDefaultToolkit().getMenuShortcutKeyMask()), "copy");
		getActionMap().put("copy", actionCopyAttributes);

		getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(
				KeyStroke.getKeyStroke(KeyEvent.VK_V, Toolkit
						.getDefaultToolkit().getMenuShortcutKeyMask()), "paste");
		getActionMap().put("paste", actionPasteAttributes);

		// Set the contextual menu
		showMenuButton = getMenuButton();

		// Handles right-clicks and platform popup triggers on press. An event that another
		// listener has already consumed is ignored.
		MouseListener mouseListener = new MouseAdapter() {

			@Override
			public void mousePressed(MouseEvent evt) {
				if (evt.isConsumed()) {
					return;
				}
				tableMousePressed(evt);
			}
		};

		// Installed on both the scroll pane and the table, so a right-click in the viewport
		// outside the table also opens the menu.
		scroll.addMouseListener(mouseListener);
		table.addMouseListener(mouseListener);
		createContextualMenu();

		toolbarPanel = new JToolBar();
		toolbarPanel.setBackground(VCOColors.EDITORTOOLBARBACKGROUND);
		toolbarPanel.setBorder(null);
		toolbarPanel.setRollover(true);
		toolbarPanel.setFloatable(false);
		add(toolbarPanel, BorderLayout.NORTH);

		// Each button is built from its action. The action's label then moves to the tooltip and
		// the text is cleared, so only the icon shows.
		addButton = new RolloverButton(actionAddAttribute);
		addButton.setToolTipText(addButton.getText());
		addButton.setText("");
		addButton.setIcon(UIUtils
				.getIconImage(this,
						"/ch/dunes/gui/graphics/buttons/addAttribute_16x16.png"));

		cutButton = new RolloverButton(actionCutAttribute);
		cutButton.setToolTipText(cutButton.getText());
		cutButton.setText("");
		cutButton.setIcon(UIUtils.getIconImage(getClass(),
				"/ch/dunes/gui/graphics/buttons/cut_16x16.png"));

		JButton copyButton = new RolloverButton(actionCopyAttributes);
		copyButton.setToolTipText(copyButton.getText());
		copyButton.setText("");
		copyButton.setIcon(UIUtils.getIconImage(getClass(),
				"/ch/dunes/gui/graphics/buttons/copy_16x16.png"));

		JButton pasteButton = new RolloverButton(actionPasteAttributes);
		pasteButton.setToolTipText(pasteButton.getText());
		pasteButton.setText("");
		pasteButton.setIcon(UIUtils.getIconImage(getClass(),
				"/ch/dunes/gui/graphics/buttons/paste_16x16.png"));

		JButton deleteButton = new RolloverButton(actionDeleteAttributes);
		deleteButton.setToolTipText(deleteButton.getText());
		deleteButton.setText("");
		deleteButton.setIcon(UIUtils.getIconImage(getClass(),
				"/ch/dunes/gui/graphics/buttons/delete.png"));

		toolbarPanel.add(addButton);
		toolbarPanel.add(deleteButton);
		toolbarPanel.add(cutButton);
		toolbarPanel.add(copyButton);
		toolbarPanel.add(pasteButton);

		// Clicking the sorted column flips sortMode; clicking another column makes it the sort
		// column in ascending order. Example: a first click on NAME (column 1) sets columnSort 1
		// and sortMode 1. A second click sets sortMode -1. A click on TYPE (column 2) then sets
		// columnSort 2 and sortMode 1, and remembers 1 as oldColumn.
		MouseListener headerMouseListener = new MouseAdapter() {

			@Override
			public void mouseClicked(MouseEvent evt) {
				if (evt.isConsumed()) {
					return;
				}
				int col = table.columnAtPoint(evt.getPoint());

				// oldColumn stays -1 when the same column is clicked again, so only one header
				// needs refreshing.
				int oldColumn = -1;
				if (col == columnSort) {
					sortMode = -sortMode;
				} else {
					oldColumn = columnSort;
					columnSort = col;
					sortMode = 1;
				}

				// Header values are re-read from getColumnName, which appends "+" or "-" to the
				// sorted column's title. The previous sort column is refreshed too, so its marker
				// disappears.
				String newTitle = table.getModel().getColumnName(col);
				table.getColumnModel().getColumn(col)
						.setHeaderValue(newTitle);

				if (oldColumn != -1) {
					newTitle = table.getModel().getColumnName(oldColumn);
					table.getColumnModel().getColumn(oldColumn)
							.setHeaderValue(newTitle);
				}
				// Re-sorts the rows by the new column and direction while keeping the selected
				// attributes selected.
				doFilterAndSort();
			}
		};

		table.getTableHeader().addMouseListener(headerMouseListener);

		table.addFocusListener(new FocusAdapter() {
			public void focusGained(FocusEvent e) {
				table.repaint();
			}

			public void focusLost(FocusEvent e) {
				table.repaint();
			}
		});

		// setupColumns needs the table and its columns to exist. setupMenu then sets the initial
		// enabled state, with no row selected.
		setupColumns();
		setupMenu();
	}

	/**
	 * Copy needs at least one selected row. Cut and delete also need the view to be editable. Add
	 * needs only editable. Paste needs editable plus attributes in the shared clipboard.
	 */
	private void setupMenu() {
		int index = table.getSelectedRow();
		if (index != -1) {
			actionCutAttribute.setEnabled(isEditable());
			actionDeleteAttributes.setEnabled(isEditable());
			actionCopyAttributes.setEnabled(true);
		} else {
			actionCutAttribute.setEnabled(false);
			actionDeleteAttributes.setEnabled(false);
			actionCopyAttributes.setEnabled(false);
		}
		actionAddAttribute.setEnabled(isEditable());
		actionPasteAttributes
				.setEnabled(isEditable()
						&& AttributeClipboard.getSharedClipboard()
								.hasAttributesInClipboard());
	}

	/**
	 * Builds the context menu once from the shared actions. The accelerators on the items show the
	 * shortcuts, while the key bindings themselves are registered in initialize.
	 */
	private void createContextualMenu() {

		menu = UIUtils.getContextualMenu();
		menu.addPopupMenuListener(new PopupMenuListener() {

			public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
			}

			// Recording the close time lets shouldOpenMenu ignore a menu-button click that arrives
			// just as the menu closes.
			public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
				oldMenuCloseTime = System.currentTimeMillis();
			}

			public void popupMenuCanceled(PopupMenuEvent e) {
				oldMenuCloseTime = System.currentTimeMillis();
			}
		});

		addItem = UIUtils.getMenuItem(actionAddAttribute, null);
		addItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_N,
				Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
		menu.add(addItem);
		menu.add(UIUtils.getMenuSeparator());

		cutItem = UIUtils.getMenuItem(actionCutAttribute, null);
		cutItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_X,
				Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
		menu.add(cutItem);

		deleteItem = UIUtils.getMenuItem(actionDeleteAttributes, null);
		deleteItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0));
		menu.add(deleteItem);

		JMenuItem copyItem = UIUtils.getMenuItem(actionCopyAttributes, null);
		copyItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_C, Toolkit
				.getDefaultToolkit().getMenuShortcutKeyMask()));
		menu.add(copyItem);

		JMenuItem pasteItem = UIUtils.getMenuItem(actionPasteAttributes, null);
		pasteItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_V, Toolkit
				.getDefaultToolkit().getMenuShortcutKeyMask()));
		menu.add(pasteItem);
		menu.add(UIUtils.getMenuSeparator());
	}

	/**
	 * Opens the context menu on the press event without changing the selection (select is false),
	 * then consumes the event.
	 */
	private void tableMousePressed(MouseEvent evt) {
		if (evt.isPopupTrigger() || SwingUtilities.isRightMouseButton(evt)) {
			showContextualMenu(false, evt.getSource(), evt.getX(), evt.getY());
			evt.consume();
		}
	}

	private void showContextualMenu(boolean select, Object source, int posx,
			int posy) {
		// Nothing is shown while the view is read-only or the context menu is disabled.
		if (!editable || !contextMenuEnabled) {
			return;
		}

		int index = 0;

		// With select true, the row under the point first becomes the only selection. The callers
		// shown here always pass false.
		if (select) {
			index = table.rowAtPoint(new Point(posx, posy));
			if (index != -1) {
				setSelectedIndex(index, false);
			}
		}

		// menu.show needs a Component as its invoker, so any other source is skipped.
		if (menu != null && (source instanceof Component)) {
			menu.show((Component) source, posx, posy);

			// Hack menu when opening near the screen size
			int sw = (int) Toolkit.getDefaultToolkit().getScreenSize()
					.getWidth();

			// If the menu's right edge would pass the screen width, the menu is shown again,
			// shifted left by the menu width minus the menu button width. Example: screen width
			// 1920 and menu point at screen x 1800 with a 200-pixel menu gives 2000 > 1920. With a
			// 20-pixel button, posx then moves left by 180.
			Point ps = new Point(posx, posy);
			SwingUtilities.convertPointToScreen(ps, (Component) source);
			if (ps.getX() + menu.getComponent().getWidth() > sw) {
				posx -= menu.getWidth() - showMenuButton.getWidth();
				menu.show((Component) source, posx, posy);
			}
		}
	}

	/**
	 * Creates the icon button that opens the context menu directly below itself, at its x and at
	 * its y plus its height.
	 */
	private JButton getMenuButton() {
		Icon icon = UIUtils.getIconImage(this,
				"/ch/dunes/gui/graphics/buttons/tableButton_16x22.png");
		JButton result = new JButton(icon);
		result.setBorderPainted(true);
		result.setFocusPainted(false);
		result.setOpaque(false);
		result.setBorder(new EmptyBorder(1, 0, 0, 0));
		result.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				int w = 0;
				int h = showMenuButton.getHeight();

				// The 150 ms guard in shouldOpenMenu stops the click that closed the menu from
				// reopening it at once.
				if (shouldOpenMenu()) {
					showContextualMenu(false, AttributesView.this,
							showMenuButton.getX() - w,
							showMenuButton.getY() + h);
				}
			}
		});
		return result;
	}

	/**
	 * Add a listener of any events in attributes view.
	 * 
	 * @param listener
	 *            Listener to add
	 */
	public void addAttributesViewListener(AttributesViewListener listener) {
		// The same listenerList also holds the table model listeners; entries are kept apart by
		// their class key.
		listenerList.add(AttributesViewListener.class, listener);
	}

	/**
	 * Remove an attributes view listener.
	 * 
	 * @param listener
	 *            Listener to remove
	 */
	public void removeAttributesViewListener(AttributesViewListener listener) {
		listenerList.remove(AttributesViewListener.class, listener);
	}

	/**
	 * Fire attribute added.
	 * 
	 * @param attribute
	 *            Attribute added
	 */
	public void fireAttributeAdded(Attribute attribute) {
		// Notify every attributes view listener
		Object[] listeners = listenerList.getListenerList();
		// EventListenerList stores class and listener pairs in one flat array. The loop therefore
		// steps by two from the last pair and notifies listeners in reverse order of registration.
		for (int i = listeners.length - 2; i >= 0; i -= 2) {
			if (listeners[i] == AttributesViewListener.class) {
				((AttributesViewListener) listeners[i + 1]).didAddAttribute(
						this, attribute);
			}
		}
	}

	/**
	 * Fire attribute deleted.
	 * 
	 * @param attribs
	 *            Removed attributes
	 */
	public void fireAttributeDeleted(List<Attribute> attribs) {
		// Notify every attributes view listener
		Object[] listeners = listenerList.getListenerList();

		// Listeners receive an array copy of the removed list, sized exactly to it.
		Attribute removed[] = new Attribute[attribs.size()];
		attribs.toArray(removed);
		for (int i = listeners.length - 2; i >= 0; i -= 2) {
			if (listeners[i] == AttributesViewListener.class) {
				((AttributesViewListener) listeners[i + 1])
						.didRemoveAttribute(this, removed);
			}
		}
	}

	/**
	 * Fire attribute modified.
	 * 
	 * @param attribute
	 *            Attribute modified
	 * @param oldValue
	 *            Old value
	 */
	public void fireAttributeModified(Attribute attribute, Attribute oldValue,
			Map<String, String> compositeTypeChanges) {
		// Notify every attributes view listener
		Object[] listeners = listenerList.getListenerList();
		// compositeTypeChanges may be null, as pasteAttributes passes null.
		for (int i = listeners.length - 2; i >= 0; i -= 2) {
			if (listeners[i] == AttributesViewListener.class) {
				((AttributesViewListener) listeners[i + 1])
						.didModifyAttribute(this, attribute, oldValue,
								compositeTypeChanges);
			}
		}
	}

	/**
	 * Reload all attributes data ( array + cell rendering ).
	 */
	public void reloadAll() {
		// Commits any open cell edit first, then drops the loaded values so they are fetched
		// again. It then rebuilds the rows and refreshes the type list and the action states.
		endEdition();
		attributeLoader.clear();
		doFilterAndSort();
		setKnownType(TypeConverter.getSharedConverter()
				.getAvailableAttributesTypes());
		setupMenu();
	}

	/**
	 * Return true only if we need to open the popup menu.
	 * 
	 * @return boolean True if we need to open the popup menu.
	 */
	public boolean shouldOpenMenu() {
		// True when more than 150 ms have passed since the menu last closed. Taking the absolute
		// value keeps the result true even if the clock has moved back past the stored time.
		if (Math.abs(System.currentTimeMillis() - oldMenuCloseTime) > 150) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Select an attribute in array.
	 * 
	 * @param index
	 *            Index of the select element
	 * @param edit
	 *            If true try to set in edit state the attribute value
	 */
	public void setSelectedIndex(int index, boolean edit) {
		// Replaces the selection with this single row, scrolls its name cell into view and focuses
		// the table; -1 is ignored. With edit true, editing starts in the name column, but only
		// when the view is editable.
		if (index != -1) {
			table.getSelectionModel().setSelectionInterval(index, index);
			Rectangle r = table.getCellRect(index, 1, true);
			table.scrollRectToVisible(r);
			table.requestFocusInWindow();
			if (edit && editable) {
				table.editCellAt(index, 1);
			}
		}
	}

	/**
	 * Return true if the editor is in editable state.
	 * 
	 * @return boolean True if editable
	 */
	public boolean isEditable() {
		return editable;
	}

	/**
	 * Return true if the parameter types are editable.
	 * 
	 * @return boolean True if the parameter types are editable
	 */
	public boolean isTypeEditable() {
		return typeEditable;
	}

	/**
	 * Return true if contextual menu enable.
	 * 
	 * @return boolean True if context menu is enabled
	 */
	public boolean isContextMenuEnabled() {
		return contextMenuEnabled;
	}

	/**
	 * Modify editable aspect of control.
	 * 
	 * @param b
	 *            New editable state
	 */
	public void setEditable(boolean b) {
		editable = b;
		// Hides any open context menu so it cannot be used with the old state.
		menu.setVisible(false);

		setupMenu();
		// Commits any open edit. Because the flag has already changed, setValueAt drops the
		// pending value if the view has just become read-only.
		endEdition();
		repaint();
	}

	/**
	 * Modify type editable aspect of control.
	 * 
	 * @param b
	 *            New editable state
	 */
	public void setTypeEditable(boolean b) {
		typeEditable = b;
		menu.setVisible(false);

		// Enables the menu items themselves rather than their actions, so toolbar buttons and key
		// bindings are not affected.
		addItem.setEnabled(b);
		cutItem.setEnabled(b);
		deleteItem.setEnabled(b);

		endEdition();
		repaint();
	}

	/**
	 * Modify contextual menu status.
	 * 
	 * @param b
	 *            True to allow the contextual menu
	 */
	public void setContextMenuEnabled(boolean b) {
		contextMenuEnabled = b;
		// Hides any open context menu right away; showContextualMenu checks the flag before the
		// next opening.
		menu.setVisible(false);

		endEdition();
		repaint();
	}

	/**
	 * Change the type list of the properties panel.
	 * 
	 * @param types
	 *            Types available
	 */
	public void setKnownType(String types[]) {
		// Only stores the array; it is not pushed into the type editors.
		knownType = types;
	}

	/**
	 * Change the custom types.
	 * 
	 * @param customTypes
	 */
	public void setCustomTypes(Collection<String> customTypes) {
		// Stores the collection for setupColumns. When knownType is set, it also passes the
		// collection to the current type editor and renderer of column 2, which must still be
		// TypeTableCellEditor instances for the casts to succeed.
		this.customTypes = customTypes;
		if (knownType != null) {
			((TypeTableCellEditor) table.getColumnModel().getColumn(2)
					.getCellEditor()).setCustomTypes(customTypes);
			((TypeTableCellEditor) table.getColumnModel().getColumn(2)
					.getCellRenderer()).setCustomTypes(customTypes);
		}
	}

	/**
	 * Set up the column editors and renderers.
	 */
	protected void setupColumns() {
		// Type Cell Editor
		TypeTableCellEditor typeCellEditor = new TypeTableCellEditor(
				TypeEditor.TypeEditorMode.MODE_ATTRIBUTE);
		// Forwards each field addition, change or removal made in the type editor to
		// compositeTypeChangeProcessor. Its accumulated changes go out with the next
		// fireAttributeModified.
		typeCellEditor
				.addCompositeTypeChangeListener(new CompositeTypeChangeListener() {

					@Override
					public void fieldRemoved(CompositeTypeDefinition.FieldDefinition oldValue) {
						compositeTypeChangeProcessor.removeField(oldValue);
					}

					@Override
					public void fieldChanged(CompositeTypeDefinition.FieldDefinition oldValue,
							CompositeTypeDefinition.FieldDefinition newValue) {
						compositeTypeChangeProcessor.updateField(oldValue,
								newValue);
					}

					@Override
					public void fieldAdded(CompositeTypeDefinition.FieldDefinition newValue) {
						compositeTypeChangeProcessor.addField(newValue);
					}
				});

		table.getColumnModel().getColumn(2).setCellEditor(typeCellEditor);

		// Editor and renderer are separate TypeTableCellEditor instances, and both receive the
		// custom types below.
		TypeTableCellEditor typeCellRenderer;
		// Type Cell Renderer
		typeCellRenderer = new TypeTableCellEditor(
				TypeEditor.TypeEditorMode.MODE_ATTRIBUTE);
		table.getColumnModel().getColumn(2).setCellRenderer(typeCellRenderer);

		if (customTypes != null) {
			typeCellEditor.setCustomTypes(customTypes);
			typeCellRenderer.setCustomTypes(customTypes);
		}

		// Parameter Cell Editor
		ParameterTableCellEditor parameterEditor = new ParameterTableCellEditor(
				ParameterEditor.EditorMode.MODE_ATTRIBUTE,
				new ParameterEditorDelegate() {

					/**
					 * Return due message if the text is incorrect.
					 * 
					 * @param parameter
					 *            Parameter
					 * @param value
					 *            Text to analyze
					 */
					public String reasonForParameterNameValueNotValid(
							IParameter parameter, String value) {
						// Check for duplicates
						if (!checkDuplicateName(parameter, value)) {
							// The duplicate test is handed to checkDuplicateName, with the edited
							// parameter passed as source.
							return _localizator
									.getResourceString("DUPLICATE_PARAMETER_OR_ATTRIBUTE");
						}

						// Check for keywords
						Collection<String> keywords = ScriptingAPITokenMarker
								.getUsedKeywords();
						// Keywords are matched case-insensitively, so a name that differs from a
						// scripting keyword only in case is rejected too.
						Iterator<String> iter = keywords.iterator();
						boolean ok = true;
						while (ok && iter.hasNext()) {
							String key = iter.next();
							if (key.equalsIgnoreCase(value)) {
								return _localizator
										.getResourceString("PARAMETER_NAME_NOT_ALLOWED");
							}
						}
						// Null accepts the name; any returned string rejects it and serves as the
						// reason.
						return null;
					}

					/**
					 * The editable property.
					 */
					public boolean isEditable() {
						return AttributesView.this.isEditable();
					}

					/**
					 * The context object.
					 */
					public Object context() {
						return AttributesView.this;
					}
				});

		// Parameter Cell Renderer
		ParameterTableCellEditor parameterRenderer = new ParameterTableCellEditor(
				ParameterEditor.EditorMode.MODE_ATTRIBUTE,
				new ParameterEditorDelegate() {

					/**
					 * Return due message if the text is incorrect.
					 * 
					 * @param parameter
					 *            Parameter
					 * @param value
					 *            Text to analyze
					 */
					public String reasonForParameterNameValueNotValid(
							IParameter parameter, String value) {
						// The renderer never edits, so it accepts every name.
						return null;
					}

					/**
					 * The editable property
					 */
					public boolean isEditable() {
						return AttributesView.this.isEditable();
					}

					/**
					 * The context object.
					 */
					public Object context() {
						return AttributesView.this;
					}
				});

		// Columns 1 and 4 receive the Attribute itself from getValueAt, not a string.
		table.getColumnModel().getColumn(1).setCellEditor(parameterEditor);
		table.getColumnModel().getColumn(1).setCellRenderer(parameterRenderer);

		// Value (using TypeEditor)
		table.getColumnModel().getColumn(3)
				.setCellEditor(new AttributesCellEditor(this));
		// The value column's editor and renderer are AttributesCellEditor instances that get this
		// view as delegate, which supplies the factory.
		table.getColumnModel().getColumn(3)
				.setCellRenderer(new AttributesCellEditor(this));

		// Configuration link
		table.getColumnModel().getColumn(4).setCellEditor(new LinkCellEditor());
		// Separate LinkCellEditor instances draw and edit the link buttons. Button clicks are
		// handled in LinkCellEditor.actionPerformed.
		table.getColumnModel().getColumn(4)
				.setCellRenderer(new LinkCellEditor());

		// Link column width
		table.getColumnModel().getColumn(4).setMaxWidth(44);
		// Fixed at 44 pixels here; setAllowAttributeLink later sets the width to 0 or 34.
		table.getColumnModel().getColumn(4).setMinWidth(44);

		// Description
		table.getColumnModel().getColumn(5)
				.setCellEditor(new AttributesCellEditor(this) {
					// The description column always uses the "string" editor, whatever the
					// attribute's type; its renderer below does the same.
					private static final long serialVersionUID = 1L;

					@Override
					public Editor getEditorForType(String type) {
						return super.getEditorForType("string");
					}
				});
		table.getColumnModel().getColumn(5)
				.setCellRenderer(new AttributesCellEditor(this) {
					private static final long serialVersionUID = 1L;

					@Override
					public Editor getEditorForType(String type) {
						return super.getEditorForType("string");
					}
				});

		// Boolean Column
		JCheckBox checkBox = new JCheckBox();
		// Column 0 edits the read-only flag through a check box drawn with yes and no icons.
		// setValueAt turns the editor's value into a flag through its string form.
		checkBox.setSelectedIcon(UIUtils.getIconImage(this,
				"/ch/dunes/gui/graphics/icons/yes_16x16.png"));
		checkBox.setIcon(UIUtils.getIconImage(this,
				"/ch/dunes/gui/graphics/icons/no_16x16.png"));
		checkBox.setOpaque(false);
		DefaultCellEditor checkBoxEditor = new DefaultCellEditor(checkBox);
		VMATableCell checkBoxRenderer = new VMATableCell();
		table.getColumnModel().getColumn(0).setCellEditor(checkBoxEditor);
		table.getColumnModel().getColumn(0).setCellRenderer(checkBoxRenderer);
	}

	public String[] getColumns() {
		// Returns the internal array itself, not a copy.
		return columns;
	}

	/**
	 * TableModel interface methods implementation
	 */
	public Object getValueAt(int rowIndex, int columnIndex) {
		// Without a delegate there is nothing to show.
		if (getDelegateAttributes() == null) {
			return null;
		}
		Attribute param = filteredElements.get(rowIndex);
		switch (columnIndex) {
		case 0:
			return param.isReadOnly();
		case 1:
			return param;
		case 2:
			return param.getTypeAsString();
		case 3:
			// Value column: null for configuration-linked attributes, the raw string for type
			// "Any", and otherwise the loaded value or LoadingObject. A conversion failure also
			// yields null.
			try {
				if (param.isUsingConfigurationElement()) {
					return null;
				}
				if (param.getType().equalsIgnoreCase("Any")) {
					return param.getStringValue();
				} else {
					return getAttributeValue(param);
				}
			} catch (ConvertorException e) {
				return null;
			}
		// The link column gets the whole Attribute, so LinkCellEditor can tell whether it is
		// linked.
		case 4:
			return param;
		case 5:
			return param.getDescription();
		}
		return null;
	}

	/**
	 * Comparaison object
	 */
	public Comparable getComparisonValueAt(Attribute param, int columnIndex) {
		// Supplies the key that compare sorts by. It mirrors getValueAt but returns Comparable
		// keys: the name instead of the Attribute object, the loader status instead of the value
		// for typed attributes, 0 for linked values, and 1 or -1 for the link column depending on
		// whether a configuration element is used.
		switch (columnIndex) {
		case 0:
			return param.isReadOnly();
		case 1:
			return param.getName();
		case 2:
			return param.getTypeAsString();
		case 3:
			try {
				if (!param.isUsingConfigurationElement()) {
					if (param.getType().equalsIgnoreCase("Any")) {
						return param.getStringValue();
					} else {
						// Typed values therefore sort by their load status, not by their converted
						// value.
						return attributeLoader.getAttributeStatus(param);
					}
				} else {
					return 0;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		case 4:
			return param.isUsingConfigurationElement() ? 1 : -1;
		case 5:
			return param.getDescription();
		}

		return null;
	}

	/**
	 * Writes an edited cell back into the row's Attribute. Nothing changes while the view is
	 * read-only or when the row is past the list. A clone taken first becomes the old value for
	 * fireAttributeModified, which fires only when a column case sets edited. Column 4 has no
	 * case, because linking goes through the link buttons.
	 */
	public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
		if (!isEditable()) {
			return;
		}

		List<Attribute> attributes = filteredElements;
		if (attributes == null || rowIndex >= attributes.size()) {
			return;
		}
		Attribute att = attributes.get(rowIndex);
		Attribute oldValue = null;
		if (att != null) {
			oldValue = (Attribute) att.clone();
		}

		// Default return
		boolean edited = false;

		switch (columnIndex) {
		case 0:
			try {
				// Boolean.parseBoolean gives true only for the text "true", in any case, and
				// anything else clears the flag. edited is set even when the flag did not change.
				att.setReadOnly(Boolean.parseBoolean(aValue.toString()));
			} catch (Exception e) {
				e.printStackTrace();
			}
			edited = true;
			break;
		case 1:
			// aValue is the Attribute returned by the name editor. Only its name is copied, and
			// only when it differs.
			if (!att.getName().equals(((Attribute) aValue).getName())) {
				att.setName(((Attribute) aValue).getName());
				edited = true;
			}
			break;
		case 2:
			// When the new type text differs from getType, the value is first reset to the
			// converter's default for the new type.
			if (!att.getType().equals(aValue)) {
				try {
					att.setValue(TypeConverter.getSharedConverter()
							.getDefaultValueAsString((String) aValue));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// A configuration-linked attribute takes only a repaint in this branch, and no event
			// is fired.
			if (att.isUsingConfigurationElement()) {
				repaint();
			} else if (!att.getTypeAsString().equalsIgnoreCase((String) aValue)) {
				// The type string is compared case-insensitively, so a change of case alone does
				// not count as an edit.
				att.setTypeAsString((String) aValue);
				setSelectedIndex(rowIndex, false);
				try {
					if (!att.getType().equalsIgnoreCase("Any")) {
						// Reading back through the factory converts the value to the new type; for
						// "Any" the value is left as it is. If conversion fails, the value is set
						// to null.
						att.setValue(att.getValue(getFactory()));
					}
				} catch (ConvertorException e) {
					LOGGER.debug(e.getMessage());
					try {
						att.setValue(null);
					} catch (ConvertorException e1) {
						LOGGER.debug(e1.getMessage());
					}
				}
				edited = true;

				repaint();
			}
			break;
		case 3:
			// Linked values and "Any" values are not written here.
			if (att.isUsingConfigurationElement()) {
				repaint();
			} else if (!att.getType().equalsIgnoreCase("Any")) {
				try {
					att.setValue(aValue);
				} catch (ConvertorException e) {
					// TODO Display error message
					e.printStackTrace();
				}

				edited = true;
				// Reselecting the row keeps it selected after the edit.
				setSelectedIndex(rowIndex, false);
				repaint();
			}
			break;
		case 5:
			// A null description is ignored and the old text stays.
			if (aValue != null) {
				att.setDescription(aValue.toString());
				edited = true;
			}
			break;
		}

		// Fire attribute modified
		if (edited) {
			// Sends the composite-type changes collected since this cell edit began, together with
			// the attribute and its pre-edit clone.
			fireAttributeModified(att, oldValue,
					compositeTypeChangeProcessor.getChanges());
		}
	}

	/**
	 * Asks the loader for the attribute's status. Only a Loaded attribute is converted through the
	 * factory; any other status returns LoadingObject until attributeLoaded refreshes the row.
	 */
	private Object getAttributeValue(Attribute attribute)
			throws ConvertorException {
		if (attributeLoader.loadAttribute(attribute) == AttributeValueLoaderNew.Status.Loaded) {
			return attribute.getValue(getFactory());
		} else {
			return LoadingObject;
		}
	}

	/**
	 * Check if the name is unique.
	 * 
	 * @param source
	 *            Source
	 * @param value
	 *            Value
	 * @return Boolean Return true if is not duplicate.
	 */
	private boolean checkDuplicateName(IParameter source, String value) {
		if (delegate == null) {
			Iterator iter = getDelegateAttributes().iterator();
			while (iter.hasNext()) {
				Attribute other = (Attribute) iter.next();
				if (source != other) {
					if (other.getName().equals(value)) {
						return true;
					}
				}
			}
			return false;
		} else {
			// With a delegate set, its isAttributeNameValid decides, given the edited parameter as
			// source and the proposed name.
			return delegate.isAttributeNameValid(source, value);
		}
	}

	/**
	 * TableModel interface methods implementation
	 */
	public String getColumnName(int columnIndex) {
		// Example: with columnSort 1 and sortMode -1, the NAME title gets "-" appended. Any other
		// column, or sortMode 0, gets the plain localized title.
		String title = _localizator.getResourceString(getColumns()[columnIndex]);
		if (columnSort == columnIndex) {
			if (sortMode == 1) {
				title += "+";
			} else if (sortMode == -1) {
				title += "-";
			}
		}
		return title;
	}

	public void fireTableStructureChanged() {
		// JTable treats an event for HEADER_ROW as a change of the table structure.
		fireTableChanged(new TableModelEvent(this, TableModelEvent.HEADER_ROW));
	}

	public void fireTableDataChanged() {
		// An event carrying only the source marks all rows as changed; doFilterAndSort fires it
		// after every rebuild.
		fireTableChanged(new TableModelEvent(this));
	}

	public void fireTableChanged(TableModelEvent e) {
		// Guaranteed to return a non-null array
		Object[] listeners = listenerList.getListenerList();

		// Process the listeners last to first, notifying
		// those that are interested in this event
		for (int i = listeners.length - 2; i >= 0; i -= 2) {
			// Only entries registered under TableModelListener are notified, since
			// AttributesViewListener entries share the same list.
			if (listeners[i] == TableModelListener.class) {
				((TableModelListener) listeners[i + 1]).tableChanged(e);
			}
		}
	}

	/**
	 * Return the column count.
	 * 
	 * @return int Return the column count.
	 */
	public int getColumnCount() {
		// Always six, the length of columns.
		return getColumns().length;
	}

	/**
	 * Return the row count.
	 * 
	 * @return int Return the row count.
	 */
	public int getRowCount() {
		if (filteredElements == null) {
			return 0;
		} else {
			return filteredElements.size();
		}
	}

	/**
	 * Return the class of a column.
	 * 
	 * @param columnIndex
	 *            Column index
	 */
	public Class getColumnClass(int columnIndex) {
		// Every column reports String, so the renderers and editors actually used are the ones set
		// per column in setupColumns.
		return String.class;
	}

	public boolean isCellEditable(int rowIndex, int columnIndex) {
		// Name, type and link cells need both editable and typeEditable. Type cells of
		// configuration-linked attributes are never editable.
		if (columnIndex == 1) {
			return editable && typeEditable;
		} else if (columnIndex == 2) {
			Attribute att = getAttributeAt(rowIndex);
			if (att.isUsingConfigurationElement()) {
				return false;
			}
			return editable && typeEditable;
		} else if (columnIndex == 4) {
			return editable && typeEditable;
		} else if (columnIndex == 3) {
			// The value cell depends only on loading. It can open an editor while the view is
			// read-only, but setValueAt then drops the result.
			return getValueAt(rowIndex, columnIndex) != LoadingObject;
		}
		// The read-only and description columns follow editable alone.
		return editable;
	}

	/**
	 * Add a tableModelListener table.
	 * 
	 * @param listener
	 *            Table model listener
	 */
	public void addTableModelListener(TableModelListener listener) {
		listenerList.add(TableModelListener.class, listener);
	}

	/**
	 * Remove a tableModelListener table.
	 * 
	 * @param listener
	 *            Table model listener
	 */
	public void removeTableModelListener(TableModelListener listener) {
		listenerList.remove(TableModelListener.class, listener);
	}

	/**
	 * Add new attribute.
	 */
	public void addAttribute() {
		// Commits a pending edit first, so it is written to the row it belongs to before the rows
		// are rebuilt.
		endEdition();

		List<Attribute> attributes = getDelegateAttributes();

		// Create a new attribute
		Attribute newAttribute = createNewAttribute(getNextParameter());
		// The attribute goes straight into the delegate's list. The rebuild then places it by the
		// current sort, which is why its row is looked up afterwards.
		attributes.add(newAttribute);

		doFilterAndSort();
		int row = filteredElements.indexOf(newAttribute);
		setSelectedIndex(row, false);

		// Notify add
		fireAttributeAdded(newAttribute);
	}

	/**
	 * The new attribute gets a name from getNextParameter and the type "string".
	 */
	protected Attribute createNewAttribute(String name) {
		Attribute attribute = new Attribute(getNextParameter(),
				"string");
		return attribute;
	}

	/**
	 * Return the next attribute name. (ex: att0, att1 ...)
	 */
	private String getNextParameter() {
		// Tries att0, att1 and so on, returning the first name the delegate accepts. Without a
		// delegate every name is accepted, so the result is att0. Example: if att0 and att1 are
		// rejected, the loop ends with index 3 and returns "att2".
		String base = "att";
		int index = 0;

		boolean ok = true;
		String arg = base + index;
		do {
			ok = true;
			arg = base + index;

			// Check in pre-def parameter
			ok = isNameValid(arg);

			// Next id
			index++;
		} while (!ok);

		return arg;
	}

	/**
	 * Passing null as the source asks the delegate about the name as it would for a new attribute.
	 */
	private boolean isNameValid(String name) {
		if (delegate != null) {
			return delegate.isAttributeNameValid(null, name);
		} else {
			return true;
		}
	}

	/**
	 * Cut selected attribute.
	 */
	public void cutSelectedAttribute() {
		endEdition();

		// A cut is a copy followed by the same removal that deleteSelectedAttribute performs.
		copySelectedAttributes();

		// Remove attributes
		List<Attribute> attributes = getDelegateAttributes();
		List<Attribute> toRemove = new ArrayList<Attribute>();

		// Selected rows are mapped through filteredElements before anything is removed, because
		// the indexes are valid only for the current rows.
		int[] index = table.getSelectedRows();
		for (int i = 0; i < index.length; i++) {
			Attribute param = filteredElements.get(index[i]);
			toRemove.add(param);
		}

		// removeAll matches by equals against the delegate's list.
		attributes.removeAll(toRemove);

		// Notify listener
		fireAttributeDeleted(toRemove);
		// Listeners are told before the table is rebuilt.
		doFilterAndSort();

		// Select the row at the first removed index, or the last row
		int newIndex = 0;
		// The new selection is the first removed index, moved up until it fits. Example: with 5
		// rows, deleting rows 3 and 4 leaves 3 rows, so index 3 becomes 2. If every row was
		// removed, it ends at -1 and nothing is selected.
		if (index.length > 0) {
			newIndex = index[0];
			while (newIndex >= table.getRowCount()) {
				newIndex--;
			}
		}
		setSelectedIndex(newIndex, false);
	}

	/**
	 * Delete selected attributes.
	 */
	public void deleteSelectedAttribute() {
		// Same removal and reselection steps as cutSelectedAttribute, without touching the
		// clipboard.
		endEdition();

		// Remove attributes
		List<Attribute> attributes = getDelegateAttributes();
		List<Attribute> toRemove = new ArrayList<Attribute>();

		int[] index = table.getSelectedRows();
		for (int i = 0; i < index.length; i++) {
			Attribute param = filteredElements.get(index[i]);
			toRemove.add(param);
		}

		attributes.removeAll(toRemove);

		// Notify listener
		fireAttributeDeleted(toRemove);
		doFilterAndSort();

		// Select the row at the first removed index, or the last row
		int newIndex = 0;
		if (index.length > 0) {
			newIndex = index[0];
			while (newIndex >= table.getRowCount()) {
				newIndex--;
			}
		}
		setSelectedIndex(newIndex, false);
	}

	// ------------------------------------------------------------
	// Local class section
	// ------------------------------------------------------------

	/**
	 * Renderer of the type column
	 */
	public class TitleTableCellRenderer extends DefaultTableCellRenderer {
		/**
		 * Draws the type text in the list font with 2 pixels of side padding, and the text doubles
		 * as tooltip. It is installed on column 2 in initialize, before setupColumns replaces it.
		 */
		private static final long serialVersionUID = 1L;

		private Font nFont = null;

		private final Border border = new EmptyBorder(0, 2, 0, 2);

		public TitleTableCellRenderer() {
			nFont = UIUtils.getListTextFont();
			setFont(nFont);
		}

		/**
		 * Render the type name of the attribute.
		 * 
		 * @param table
		 *            JTable table affiche
		 * @param value
		 *            Object value Value
		 * @param sel
		 *            boolean sel Selected
		 * @param hasFocus
		 *            boolean hasFocus Focus
		 * @param row
		 *            int row Row number
		 * @param column
		 *            int column Column number
		 * @return Component The new rendering component
		 */
		public Component getTableCellRendererComponent(JTable table,
				Object value, boolean sel, boolean hasFocus, int row, int column) {
			super.getTableCellRendererComponent(table, value, sel, hasFocus,
					row, column);
			setBorder(border);
			setFont(nFont);
			setOpaque(false);
			setForeground(UIUtils.dunesControlBorder);

			// The cast matches getValueAt, which returns the type as a string for column 2.
			String display = (String) value;
			setToolTipText(display);
			setText(display);
			setIcon(null);

			// Editable cells get an opaque white background, and a selected cell then overrides it
			// with the selection blue.
			if (table.isCellEditable(row, column)) {
				setOpaque(true);
				setBackground(Color.white);
				setForeground(UIUtils.dunesControlBorder);
			} else {
				setForeground(UIUtils.dunesControlBorder);
			}
			if (sel) {
				setOpaque(true);
				setBackground(UIUtils.dunesBlueSelection);
			}

			return this;
		}
	}

	/**
	 * The index is a row of filteredElements, valid only for the current rebuild and sort.
	 */
	public Attribute getAttributeAt(int index) {
		return filteredElements.get(index);
	}

	/**
	 * Handle the add and delete commands.
	 * 
	 * @param e
	 *            Action event
	 */
	public void actionPerformed(ActionEvent e) {
		// "cmd.del" cuts, so the removed attributes also land in the clipboard. Other commands are
		// ignored.
		String action = e.getActionCommand();

		if (action.equals("cmd.add")) {
			addAttribute();
		} else if (action.equals("cmd.del")) {
			cutSelectedAttribute();
		}
	}

	/**
	 * Force the end edition. This is to be sure that the property box contains
	 * the last status of the TableCellEditor. This method is used to force to
	 * save the box pane values (the current value of the the cell editor,
	 * values in property fields ...). If you want to display this box pane and
	 * the current edition is not finish, you need to call this method to force
	 * the editor to finish edition. Use the cancelCellEditing if u want to
	 * cancel the current edition.
	 */
	public void endEdition() {
		// stopCellEditing hands the editor's value to setValueAt, so the model is current before
		// callers rebuild rows or change flags.
		if (table.isEditing()) {
			table.getCellEditor().stopCellEditing();
		}
	}

	/**
	 * Return the AttributesDelegate.
	 * 
	 * @return AttributesViewDelegate
	 */
	public AttributesViewDelegate getDelegate() {
		return delegate;
	}

	/**
	 * Set the AttributesViewDelegate.
	 * 
	 * @param delegate
	 *            AttributesViewDelegate
	 */
	public void setDelegate(AttributesViewDelegate delegate) {
		this.delegate = delegate;
	}

	/**
	 * For Attribute Delegate
	 */
	public IVSOFactoryClient getFactory() {
		// Value and link editors use this factory; without a delegate it is null.
		if (delegate != null) {
			return delegate.getFactory(this);
		} else {
			return null;
		}
	}

	@Override
	public boolean useFactory() {
		return true;
	}

	/**
	 * Returns whatever list the delegate gives, or null without a delegate. Add, cut, delete and
	 * paste change this list directly and then rebuild filteredElements from it.
	 */
	protected List<Attribute> getDelegateAttributes() {
		List result = null;
		if (delegate != null) {
			result = delegate.getAttributes(this);
		}
		return result;
	}

	/**
	 * Link the attribute to new config.
	 */
	protected int linkToConfiguration(Attribute attrib) {
		// Opens a chooser for a configuration element matching the attribute's type, then links
		// the attribute to the chosen element and key. It needs both a delegate and a factory;
		// otherwise nothing happens.
		if (delegate != null) {
			IVSOFactoryClient factory = getFactory();
			if (factory != null) {
				Frame f = UIUtils.getParentFrame(this);
				ConfigurationElementChooser chooser = new ConfigurationElementChooser(
						f);
				ConfigurationElementChooser.ConfigurationElementSelection sel = chooser.choose(factory,
						attrib.getType());

				if (sel != null) {
					// When the chosen key does not exist yet, a new attribute with that key and
					// the same type is added to the element, and the element is saved before
					// linking. If that step throws, the method returns without linking.
					if (sel.needCreation) {
						// Create Attribute
						try {
							Attribute newOne = new Attribute(sel.key,
									attrib.getType());
							sel.configurationElement.getAttributes().add(newOne);
							sel.configurationElement
									.setConfigStatus(0);
							sel.configurationElement.saveContent();
						} catch (Exception e) {
							e.printStackTrace();
							return -1;
						}
					}
					try {
						attrib.setConfigurationReference(
								sel.configurationElement, sel.key);
					} catch (InvalidConfigurationException e) {
						// TODO Display error message
						e.printStackTrace();
					}
				}
			}
		}
		return -1;
	}

	/**
	 * Unlink the parameter
	 */
	protected void unlinkFromConfiguration(Attribute attrib) {
		// Asks for confirmation, then clears the link by passing a null element and a null key. It
		// needs a delegate and a factory.
		if (delegate != null) {
			IVSOFactoryClient factory = getFactory();
			if (factory != null) {
				Frame f = UIUtils.getParentFrame(this);
				String text = _localizator
						.getResourceString("UNLINK_SELECTED_ELEMENT");
				int ret = DialogHelper.confirmeOperation(f, text);
				// Any result other than CLOSED_OPTION goes on to unlink.
				if (ret == JOptionPane.CLOSED_OPTION) {
					return;
				} else {
					try {
						attrib.setConfigurationReference(null, null);
					} catch (InvalidConfigurationException e) {
						// TODO Display error message
						e.printStackTrace();
					}
				}
			}
		}
	}

	/**
	 * One cell component for column 4, used as both renderer and editor: a panel with a link
	 * button and an unlink button that act on the row's Attribute.
	 */
	class LinkCellEditor extends DefaultCellEditor implements TableCellEditor,
			TableCellRenderer, ActionListener {

		/**
		 * Set on every render or edit call, so it holds the attribute passed in last, and button
		 * clicks act on it.
		 */
		private Attribute selectedAttibute;

		private final JButton buttonLink;

		private final JButton buttonUnlink;

		private final JPanel panel;

		public LinkCellEditor() {
			// DefaultCellEditor needs a component. The check box is never shown, because
			// getTableCellEditorComponent returns the panel.
			super(new JCheckBox());

			panel = new JPanel(new BorderLayout());
			panel.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));

			buttonLink = UIUtils
					.createToolBarButton(UIUtils
							.getIconImage(this,
									"/ch/dunes/gui/graphics/buttons/linkConfiguration_12x12.png"));
			buttonLink.addActionListener(this);

			buttonUnlink = UIUtils
					.createToolBarButton(UIUtils
							.getIconImage(this,
									"/ch/dunes/gui/graphics/buttons/deleteEntry_12x12.png"));
			buttonUnlink.addActionListener(this);

			JToolBar toolbar = UIUtils.createToolBar();
			toolbar.add(buttonLink);
			toolbar.add(buttonUnlink);

			panel.add(toolbar);
		}

		/**
		 * Any event can start editing while the view is editable, so a single click reaches the
		 * buttons.
		 */
		public boolean isCellEditable(java.util.EventObject anEvent) {
			if (!isEditable()) {
				return false;
			}
			return true;
		}

		/**
		 * Link is enabled whenever the view is editable. Unlink also needs a non-null attribute
		 * that already uses a configuration element.
		 */
		private void setup(boolean isSelected, Attribute att) {
			panel.setOpaque(true);
			if (isSelected == true) {
				panel.setBackground(UIUtils.dunesBlueSelection);
			} else {
				panel.setBackground(VCONimbusStyle.PANEL_BACKGROUND);
			}

			if (isEditable()) {
				buttonLink.setEnabled(true);
				buttonUnlink.setEnabled(att != null ? att
						.isUsingConfigurationElement() : false);
			} else {
				buttonLink.setEnabled(false);
				buttonUnlink.setEnabled(false);
			}
		}

		public Component getTableCellRendererComponent(JTable table,
				Object value, boolean isSelected, boolean hasFocus, int row,
				int column) {

			this.selectedAttibute = (Attribute) value;
			setup(isSelected, selectedAttibute);
			return panel;
		}

		public Component getTableCellEditorComponent(JTable table,
				Object value, boolean isSelected, int row, int column) {
			this.selectedAttibute = (Attribute) value;
			// The editor always draws in the selected colours.
			setup(true, selectedAttibute);
			return panel;
		}

		/**
		 * Handle the link and unlink buttons.
		 */
		public void actionPerformed(ActionEvent e) {
			// Any source other than the link button, which here means the unlink button, unlinks.
			// Afterwards any edit is stopped and the view repainted so the row shows the new link
			// state.
			if (e.getSource() == buttonLink) {
				linkToConfiguration(selectedAttibute);
			} else {
				unlinkFromConfiguration(selectedAttibute);
			}
			endEdition();
			repaint();
		}
	}

	/**
	 * Try to select the attribute with the given name.
	 */
	public void setSelectedAttributeNamed(String name) {
		// Matches names exactly and selects the first match without editing it. Nothing changes
		// when no name matches.
		for (int i = 0; i < filteredElements.size(); i++) {
			IParameter param = filteredElements.get(i);
			if (param.getName().equals(name)) {
				setSelectedIndex(i, false);
				return;
			}
		}
	}

	// -----------------------------------------------------------
	// Comparator method
	// -----------------------------------------------------------

	public int compare(Object o1, Object o2) {
		// Rows compare equal when no sort column is set. If ObjectCompare returns a negative
		// number for a pair, sortMode -1 turns it positive, which reverses their order.
		if (columnSort != -1) {
			Comparable cmp1 = getComparisonValueAt((Attribute) o1, columnSort);
			Comparable cmp2 = getComparisonValueAt((Attribute) o2, columnSort);

			return sortMode * ObjectCompare.compare(cmp1, cmp2);
		} else {
			return 0;
		}
	}

	/**
	 * Rebuilds filteredElements from the delegate, sorts it and restores the previous selection by
	 * attribute name. It runs after every change to the list or to the sort settings.
	 */
	protected void doFilterAndSort() {
		// Save old selection
		int[] oldSel = table.getSelectedRows();
		// Selected Attributes are remembered before clearing, since row indexes will change.
		// Indexes beyond the list leave null slots.
		Object[] oldSelObject = new Object[oldSel.length];
		if (oldSel.length > 0) {
			for (int i = 0; i < oldSel.length; i++) {
				if (oldSel[i] < filteredElements.size()) {
					oldSelObject[i] = filteredElements.get(oldSel[i]);
				}
			}
		}

		// The list is cleared and refilled in place, never replaced. Collections.sort then orders
		// it with compare, and because that sort is stable, rows that compare equal keep the
		// delegate's order.
		filteredElements.clear();
		// Filter the list
		List<Attribute> v = getDelegateAttributes();
		if (v != null) {
			filteredElements.addAll(v);
		}

		// With a factory present, the loader gets the new row list before the table is told about
		// the change.
		if (getFactory() != null) {
			attributeLoader.setup(getFactory(), filteredElements);
		}

		// Sort array
		Collections.sort(filteredElements, this);

		// Notify
		fireTableDataChanged();

		// Restore selection
		if (oldSelObject.length > 0) {
			// setValueIsAdjusting batches the re-added intervals so selection listeners are not
			// notified once per row. The finally block clears the flag even if something throws.
			try {
				table.getSelectionModel()
						.setValueIsAdjusting(true);
				for (int i = 0; i < oldSelObject.length; i++) {
					if (oldSelObject[i] != null) {
						// The lookup is by name, so an attribute is selected again even if the new
						// list holds a different object with the same name.
						int index = indexOfObject(oldSelObject[i]);
						if (index != -1) {
							table.getSelectionModel().addSelectionInterval(
									index, index);
						}
					}
				}
			} finally {
				table.getSelectionModel().setValueIsAdjusting(
						false);
			}
		}

		table.repaint();
	}

	/**
	 * Returns the first row whose name equals that of o, or -1. o must be an IParameter.
	 */
	private int indexOfObject(Object o) {
		if (filteredElements != null && filteredElements.size() > 0) {
			int index = 0;
			IParameter p1 = (IParameter) o;
			for (Iterator iter = filteredElements.iterator(); iter.hasNext();) {
				IParameter p2 = (IParameter) iter.next();
				if (p1.getName().equals(p2.getName())) {
					return index;
				}
				index++;
			}
		}
		return -1;
	}

	/**
	 * Add a supplemental action to the contextual menu and optionally to the
	 * toolbar.
	 */
	public void addAction(Action a, boolean inToolBar) {
		if (a != null) {
			menu.add(UIUtils.getMenuItem(a, null));
		}
		if (inToolBar) {
			toolbarPanel.add(a);
		}
	}

	/**
	 * Return the selected attributes.
	 * 
	 * @return Attribute[] Return the selected attributes
	 */
	public Attribute[] getSelectedAttributes() {
		// Returns null, not an empty array, when nothing is selected. Indexes past
		// filteredElements are skipped.
		Vector<Attribute> toReturn = new Vector<Attribute>();

		int[] index = table.getSelectedRows();
		if (index == null || index.length == 0) {
			return null;
		}

		for (int i = 0; i < index.length; i++) {
			int ind = index[i];
			if (ind < filteredElements.size()) {
				Attribute param = filteredElements.get(ind);
				toReturn.add(param);
			}
		}

		Attribute ret[] = new Attribute[toReturn.size()];
		return (toReturn.toArray(ret));
	}

	/**
	 * Add new attributes.
	 * 
	 * @param toAdd
	 *            Vector of instance of Attribute
	 */
	public void addAttributes(Vector<Attribute> toAdd) {
		// Each attribute is appended and announced separately. The table is rebuilt once
		// afterwards, and the added attributes, found by name, become the selection.
		Iterator iter = toAdd.iterator();
		while (iter.hasNext()) {
			Attribute att = (Attribute) iter.next();
			List<Attribute> attributes = getDelegateAttributes();
			attributes.add(att);
			// New Attribute
			fireAttributeAdded(att);
		}

		doFilterAndSort();

		table.getSelectionModel().clearSelection();
		iter = toAdd.iterator();
		while (iter.hasNext()) {
			Attribute attribute = (Attribute) iter.next();
			int i = indexOfObject(attribute);
			if (i != -1) {
				table.getSelectionModel().addSelectionInterval(i, i);
			}
		}
	}

	/**
	 * Show or hide the attribute link column
	 */
	public void setAllowAttributeLink(boolean value) {
		// Width 0 hides the link column; 34 shows it.
		if (!value) {
			setColumnSize(4, 0);
		} else {
			setColumnSize(4, 34);
		}
	}

	/**
	 * Min, max and current width are all set to the same value, so the column cannot be resized,
	 * and 0 hides it.
	 */
	public void setColumnSize(int column, int size) {
		table.getColumnModel().getColumn(column).setMinWidth(size);
		table.getColumnModel().getColumn(column).setMaxWidth(size);
		table.getColumnModel().getColumn(column).setWidth(size);
	}

	/**
	 * Open config element.
	 */
	public void navigateConfigurationElement(ConfigurationElement element,
			String key) {
		// Ignored without a delegate.
		if (delegate != null) {
			delegate.navigateConfigurationElement(this, element, key);
		}
	}

	/**
	 * Nothing is written to the clipboard when no row is selected.
	 */
	protected void copySelectedAttributes() {
		Attribute[] values = getSelectedAttributes();

		if (values != null && values.length > 0) {
			AttributeClipboard.getSharedClipboard().setAttributesToClipboard(
					values);
		}
	}

	/**
	 * For each clipboard attribute, an attribute with the same name in the delegate's list is
	 * updated; otherwise the clipboard's attribute object is added as is. The table is rebuilt,
	 * and the row added to the selection, after each single attribute.
	 */
	protected void pasteAttributes() {
		List<Attribute> values = AttributeClipboard.getSharedClipboard()
				.getAttributesFromClipboard();

		if (values != null) {
			table.getSelectionModel().clearSelection();
			Iterator<Attribute> iter = values.iterator();

			while (iter.hasNext()) {
				Attribute attribute = iter.next();
				Attribute found = null;

				List<Attribute> attributes = getDelegateAttributes();
				Iterator<Attribute> iter2 = attributes.iterator();
				while (iter2.hasNext()) {
					Attribute already = iter2.next();
					if (already.getName().equals(attribute.getName())) {
						found = already;
						break;
					}
				}

				// New name: the attribute is added, selected and announced with
				// fireAttributeAdded.
				if (found == null) {
					// Copy the attribute
					found = attribute;
					attributes.add(found);
					doFilterAndSort();
					int row = filteredElements.indexOf(found);
					table.getSelectionModel().addSelectionInterval(row, row);

					// Notify add
					fireAttributeAdded(found);
				} else {
					// Existing name: the link, description, read-only flag, type and string value
					// are copied onto it. The change is then announced with the pre-paste clone
					// and no composite-type changes.
					Attribute oldValue = (Attribute) found.clone();
					// Copy spec's
					found.setConfigurationReferenceId(attribute
							.getConfigurationElementId(),
							attribute.getConfigurationElementKey());
					found.setDescription(attribute.getDescription());
					found.setReadOnly(attribute.isReadOnly());
					found.setType(attribute.getType());
					found.setValueAsString(attribute.getStringValue());

					// Rebuild
					doFilterAndSort();
					int row = filteredElements.indexOf(found);
					table.getSelectionModel().addSelectionInterval(row, row);

					// Notify modification
					fireAttributeModified(found, oldValue, null);
				}
			}
		}
	}

	/**
	 * Update rendering.
	 */
	public void attributeLoaded(Attribute att) {
		// Only a row that is currently shown is refreshed; an attribute no longer in
		// filteredElements is ignored.
		int row = filteredElements.indexOf(att);
		if (row != -1) {
			fireTableChanged(new TableModelEvent(this, row));
		}
	}

	/**
	 * Show or hide the read-only column
	 */
	public void setAllowReadWriteEdition(boolean value) {
		// Width 0 hides the read-only column; 17 shows it.
		if (!value) {
			setColumnSize(0, 0);
		} else {
			setColumnSize(0, 17);
		}
	}

	/**
	 * Set the editor toolbar visible.
	 */
	public void setToolbarVisible(boolean b) {
		toolbarPanel.setVisible(b);
	}

}
