/*
 * Shows a list of script parameters as an editable table with a toolbar, a context menu and
 * keyboard shortcuts for adding, deleting, reordering, copying and pasting them. The panel is its
 * own table model: every read and write goes through getDelegateParameters, so a delegate supplies
 * the list and is told about each addition, removal and edit. In the default mode the table has
 * position, name, type and description columns; in visual mode it has a single name column. Cell
 * editing first primes a shared composite-type change recorder with the row's type, and the type
 * editor feeds field changes into it. Those recorded changes are then passed to the delegate when
 * setValueAt commits the edit. The two flags given to the constructor fix the column layout, the
 * icons and which add action is used for the panel's lifetime.
 */
package ch.dunes.vso.param.editor;

import ch.dunes.gui.ColorHelper;
import ch.dunes.gui.ComponentBlinker;
import ch.dunes.gui.DunesBevelBorder;
import ch.dunes.gui.RolloverButton;
import ch.dunes.gui.SoloLineBorder;
import ch.dunes.gui.UIUtils;
import ch.dunes.gui.editor.CompositeTypeChangeListener;
import ch.dunes.gui.editor.CompositeTypeChangeProcessor;
import ch.dunes.gui.editor.Editor;
import ch.dunes.gui.editor.EditorFactory;
import ch.dunes.gui.editor.ParameterEditor;
import ch.dunes.gui.editor.ParameterEditorDelegate;
import ch.dunes.gui.editor.ParameterTableCellEditor;
import ch.dunes.gui.editor.TypeEditor;
import ch.dunes.gui.editor.TypeTableCellEditor;
import ch.dunes.gui.graphics.VCOColors;
import ch.dunes.gui.graphics.VCOFonts;
import ch.dunes.gui.graphics.VCONimbusStyle;
import ch.dunes.model.Attribute;
import ch.dunes.model.AttributeClipboard;
import ch.dunes.model.IParameter;
import ch.dunes.model.dunes.ScriptModuleParameter;
import ch.dunes.model.type.CompositeTypeDefinition;
import ch.dunes.model.type.TypeConverter;
import ch.dunes.util.Localizator;
import ch.dunes.vso.gui.VMASortableTableHeader;
import ch.dunes.vso.gui.VMATableCell;
import ch.dunes.vso.plaf.VSOUIUtils;
import ch.dunes.vso.script.editor.ScriptingAPITokenMarker;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Collection;
import java.util.EventObject;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Box;
import javax.swing.DefaultCellEditor;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.event.EventListenerList;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;


public class FunctionParameterView extends JPanel implements TableModel, ActionListener {

    private static final long serialVersionUID = 1L;

    private static Icon _iconInput = UIUtils.getIconImage(FunctionParameterView.class, "/ch/dunes/gui/graphics/icons/input_16x16.png");

    private static Icon _iconOutput = UIUtils.getIconImage(FunctionParameterView.class, "/ch/dunes/gui/graphics/icons/output_16x16.png");

    private boolean editable = true;

    private String[] knownType;

    private Collection<String> customTypes;

    protected EventListenerList listenerList = new EventListenerList();

    /**
     * Resolves the menu labels, tooltips, validation messages and column header keys for this
     * view.
     */
    private static Localizator _localizator = new Localizator(FunctionParameterView.class.getClassLoader(),
	    "ch/dunes/vso/param/editor/FunctionParameterView");

    /**
     * Header keys for the default layout; getColumnName looks each one up through the localizator,
     * so the array length is also the column count.
     */
    private String[] columns = {"POS", "NAME", "TYPE", "DESCRIPTION"};

    /**
     * Single header key used in visual mode for an input list; the next array is its output
     * counterpart.
     */
    private String[] columnsInVisual = {"INPARAM"};

    private String[] columnsOutVisual = {"OUTPARAM"};

    private JTable table;

    private JButton addButton;

    private JButton deleteButton;

    private JButton upButton;

    private JButton downButton;

    private JButton showMenuButton = null;

    private JPopupMenu menu = null;

    /**
     * Time in milliseconds when the context menu last closed; shouldOpenMenu compares against it
     * so the menu button does not reopen a menu that has only just closed.
     */
    private long oldMenuCloseTime = 0;

    private JMenuItem addItem = null;

    private JMenuItem deleteItem = null;

    private JMenuItem moveUpItem = null;

    private JMenuItem moveDownItem = null;

    private FunctionParameterViewDelegate delegate;

    private String m_baseParameterName = "arg";

    /**
     * Shared across all rows: editCellAt re-initialises it with the edited row's type, the type
     * editor's listener records field changes into it, and setValueAt hands its changes to the
     * delegate.
     */
    private CompositeTypeChangeProcessor compositeTypeChangeProcessor = new CompositeTypeChangeProcessor();

    /**
     * Chooses the one-column visual layout over the four-column layout; initialize, setKnownType,
     * getColumns, getValueAt and setValueAt all branch on it.
     */
    private boolean visualBinding = false;

    /**
     * True for an input list; it selects the input icon, the input add action and the input header
     * key.
     */
    private boolean isIn = false;

    private JToolBar toolbarPanel;


    /**
     * The input and output add actions differ only in their icon; both append a new parameter when
     * the view is editable.
     */
    private Action actionAddInputParameter = new AbstractAction(_localizator.getResourceString("ADD_PARAMETER"),
	    UIUtils.getIconImage(this, "/ch/dunes/gui/graphics/buttons/addInput_16x16.png")) {

	private static final long serialVersionUID = 1L;

	public void actionPerformed(ActionEvent e) {
	    if (isEditable()) {
		addParameter();
	    }
	}
    };

    private Action actionAddOutputParameter = new AbstractAction(_localizator.getResourceString("ADD_PARAMETER"),
	    UIUtils.getIconImage(this, "/ch/dunes/gui/graphics/buttons/addOutput_16x16.png")) {

	private static final long serialVersionUID = 1L;

	public void actionPerformed(ActionEvent e) {
	    if (isEditable()) {
		addParameter();
	    }
	}
    };

    private Action actionDeleteParameter = new AbstractAction(_localizator.getResourceString("DELETE_PARAMETER"),
	    UIUtils.getIconImage(this, "/ch/dunes/gui/graphics/buttons/delete.png")) {

	private static final long serialVersionUID = 1L;

	public void actionPerformed(ActionEvent e) {
	    if (isEditable()) {
		deleteSelectedParameter();
	    }
	}
    };

    /**
     * After copying, the menu state is refreshed so the paste action becomes enabled now that the
     * clipboard holds attributes.
     */
    private Action actionCopyParameters = new AbstractAction(_localizator.getResourceString("COPY_PARAMETER"),
	    UIUtils.getIconImage(this, "/ch/dunes/gui/graphics/buttons/copy_16x16.png")) {

	private static final long serialVersionUID = 1L;

	public void actionPerformed(ActionEvent e) {
	    if (isEditable()) {
		copySelectedParameters();
		setupMenu();
	    }
	}
    };

    private Action actionPasteParameters = new AbstractAction(_localizator.getResourceString("PASTE_PARAMETER"),
	    UIUtils.getIconImage(this, "/ch/dunes/gui/graphics/buttons/paste_16x16.png")) {

	private static final long serialVersionUID = 1L;

	public void actionPerformed(ActionEvent e) {
	    if (isEditable()) {
		pasteParameters();
	    }
	}
    };

    private Action actionMoveUp = new AbstractAction(_localizator.getResourceString("MOVE_UP"),
	    UIUtils.getIconImage(this, "/ch/dunes/gui/graphics/buttons/up_16x16.png")) {

	private static final long serialVersionUID = 1L;

	public void actionPerformed(ActionEvent e) {
	    if (isEditable()) {
		moveSelectedUp();
	    }
	}
    };

    private Action actionMoveDown = new AbstractAction(_localizator.getResourceString("MOVE_DOWN"),
	    UIUtils.getIconImage(this, "/ch/dunes/gui/graphics/buttons/down_16x16.png")) {

	private static final long serialVersionUID = 1L;

	public void actionPerformed(ActionEvent e) {
	    if (isEditable()) {
		moveSelectedDown();
	    }
	}
    };


    public FunctionParameterView(boolean visual, boolean in) {
	super(new BorderLayout());

	// Both flags must be set before initialize, because it builds columns, buttons and key
	// bindings according to them.
	visualBinding = visual;
	isIn = in;
	initialize();
    }



    /**
     * Merges clipboard attributes into the list by exact name: an existing parameter gets the
     * attribute's type and description, while an unknown name is appended as a new parameter. The
     * selection is cleared first so only the pasted rows end up selected. A null clipboard result
     * leaves everything unchanged.
     */
    protected void pasteParameters() {
	List<Attribute> values = AttributeClipboard.getSharedClipboard().getAttributesFromClipboard();
	if (values == null) {
	    return;
	}

	table.getSelectionModel().clearSelection();
	for (Attribute attribute : values) {
	    ScriptModuleParameter found = null;

	    List<ScriptModuleParameter> parameters = getDelegateParameters();
	    for (ScriptModuleParameter already : parameters) {
		if (already.getName().equals(attribute.getName())) {
		    found = already;
		    break;
		}
	    }

	    if (found == null) {
		// The new parameter is built with -1 as its first constructor argument, then appended and
		// announced with a one-row INSERT event before the delegate is told.
		found = new ScriptModuleParameter(-1, attribute.getName(), attribute.getType(), attribute.getDescription());

		parameters.add(found);
		int row = getDelegateParameters().indexOf(found);
		fireTableChanged(new TableModelEvent(this, row, row, TableModelEvent.ALL_COLUMNS, TableModelEvent.INSERT));

		table.getSelectionModel().addSelectionInterval(row, row);
		fireParameterAdded(found);
	    } else {
		// The clone taken before the update gives the delegate the old state next to the changed
		// one; no composite-type changes are passed for a paste.
		ScriptModuleParameter oldValue = (ScriptModuleParameter) found.clone();

		found.setDescription(attribute.getDescription());
		found.setType(attribute.getType());

		int row = getDelegateParameters().indexOf(found);

		table.getSelectionModel().addSelectionInterval(row, row);
		fireParameterEdited(found, oldValue, null);
	    }
	}
    }

    /**
     * Does nothing when no row is selected, because getSelectedParameters then returns null.
     */
    protected void copySelectedParameters() {
	ScriptModuleParameter[] values = getSelectedParameters();

	if (values != null && values.length > 0) {
	    Attribute[] attributes = new Attribute[values.length];
	    for (int i = 0; i < values.length; i++) {
		attributes[i] = createAttribute(values[i]);
	    }

	    AttributeClipboard.getSharedClipboard().setAttributesToClipboard(attributes);
	}
    }

    /**
     * The attribute's value comes from a mini editor created for the parameter's type, set to null
     * and read back, so the value is whatever that editor yields for an empty input. If creating
     * or using the editor throws, the stack trace is printed and the attribute is returned with a
     * name, type and description but no value set.
     */
    private Attribute createAttribute(ScriptModuleParameter parameter) {
	Attribute attribute = new Attribute(parameter.getName(), parameter.getType());
	attribute.setDescription(parameter.getDescription());

	try {
	    Editor editor = EditorFactory.getSharedFactory()
		    .createEditorForType(parameter.getType(), EditorFactory.EditorSize.MINI);
	    editor.setEditorValue(null);
	    attribute.setValue(editor.getEditorValue());
	} catch (Exception ex) {
	    ex.printStackTrace();
	}

	return attribute;
    }


    private void initialize() {
	setBorder(null);
	setBackground(UIUtils.dunesControlBackground);
	setOpaque(false);

	// The table is created with this panel as its model, so its columns come from getColumnCount,
	// which is four in the default layout and one in visual mode.
	table = new JTable(this) {
	    private static final long serialVersionUID = 1L;

	    // Both editCellAt overloads prime the composite-type change recorder with the row's
	    // current type before editing starts, so field changes made in the type editor are
	    // recorded against the right type.
	    public boolean editCellAt(int row, int column) {
		initCompositeTypeChangeProcessor(row);
		return super.editCellAt(row, column);
	    }

	    private void initCompositeTypeChangeProcessor(int row) {
		compositeTypeChangeProcessor.init(getDelegateParameters().get(row).getType());
	    }

	    @Override
	    public boolean editCellAt(int row, int column, EventObject e) {
		initCompositeTypeChangeProcessor(row);
		return super.editCellAt(row, column, e);
	    }
	};

	table.setOpaque(false);
	table.setFillsViewportHeight(true);


	TableCellRenderer tableRenderer = new VMASortableTableHeader();
	table.getTableHeader().setDefaultRenderer(tableRenderer);
	table.getTableHeader().setPreferredSize(VSOUIUtils.TABLE_HEADER_PREFERRED_SIZE);

	table.setRowHeight(21);


	table.getColumnModel().getColumn(0).setCellRenderer(new VMATableCell());

	// The editor for the name column rejects a name that checkDuplicateName flags and any name
	// equal, ignoring case, to a scripting keyword. A null reason means the name is accepted.
	ParameterTableCellEditor parameterEditor = new ParameterTableCellEditor(ParameterEditor.EditorMode.MODE_ATTRIBUTE,
		new ParameterEditorDelegate() {

		    @Override
		    public String reasonForParameterNameValueNotValid(IParameter p, String value) {
			if (!checkDuplicateName(p, value)) {
			    return _localizator.getResourceString("DUPLICATE_PARAMETER_OR_ATTRIBUTE");
			}

			for (String key : ScriptingAPITokenMarker.getUsedKeywords()) {
			    if (key.equalsIgnoreCase(value)) {
				return _localizator.getResourceString("PARAMETER_NAME_NOT_ALLOWED");
			    }
			}

			return null;
		    }

		    @Override
		    public boolean isEditable() {
			return FunctionParameterView.this.isEditable();
		    }

		    @Override
		    public Object context() {
			return FunctionParameterView.this;
		    }
		});

	// A second instance of the same cell class serves only for rendering, so its delegate never
	// rejects a value.
	ParameterTableCellEditor parameterRenderer = new ParameterTableCellEditor(ParameterEditor.EditorMode.MODE_ATTRIBUTE,
		new ParameterEditorDelegate() {

		    @Override
		    public String reasonForParameterNameValueNotValid(IParameter p, String value) {
			return null;
		    }

		    @Override
		    public boolean isEditable() {
			return FunctionParameterView.this.isEditable();
		    }

		    @Override
		    public Object context() {
			return FunctionParameterView.this;
		    }
		});

	// Columns 1 to 3 exist only in the non-visual model. Visual mode has a single column, so
	// these lookups must stay inside this branch.
	if (!visualBinding) {

	    table.getColumnModel().getColumn(1).setCellEditor(parameterEditor);
	    table.getColumnModel().getColumn(1).setCellRenderer(parameterRenderer);

	    table.getColumnModel().getColumn(2).setCellRenderer(new VMATableCell());

	    table.getColumnModel().getColumn(3).setCellRenderer(new VMATableCell());

	    table.getColumnModel().getColumn(0).setMaxWidth(20);
	    table.getColumnModel().getColumn(0).setMinWidth(20);
	}

	table.setBackground(UIUtils.dunesControlBackground);
	table.setShowGrid(false);
	// Several rows may be selected, but the move actions only use the first selected row.
	table.getSelectionModel().setSelectionMode(javax.swing.ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
	table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
	    @Override
	    public void valueChanged(ListSelectionEvent e) {
		// Each selection change recomputes which actions are enabled.
		setupMenu();
	    }
	});

	ToolTipManager.sharedInstance().registerComponent(table);

	JScrollPane scroll = new JScrollPane(table);
	scroll.getViewport().setBackground(VCONimbusStyle.PANEL_BACKGROUND);

	add(scroll, BorderLayout.CENTER);
	// Installs the type, description editors and renderers; it must run after the table exists
	// because it changes column models.
	setKnownType(TypeConverter.getSharedConverter().getAvailableInputTypes());

	toolbarPanel = new JToolBar();
	toolbarPanel.setBorderPainted(true);
	Border border = new CompoundBorder(new SoloLineBorder(SwingConstants.NORTH, ColorHelper.colorAddingBrightness(UIUtils.dunesGray50, -0.2f)),
		new SoloLineBorder(SwingConstants.NORTH, UIUtils.dunesControlBackground));

	toolbarPanel.setBorder(border);
	toolbarPanel.setRollover(true);
	toolbarPanel.setFloatable(false);
	add(toolbarPanel, BorderLayout.NORTH);

	if (isIn) {
	    addButton = new RolloverButton(actionAddInputParameter);
	    addButton.setIcon(UIUtils.getIconImage(this, "/ch/dunes/gui/graphics/buttons/addInput_16x16.png"));
	} else {
	    addButton = new RolloverButton(actionAddOutputParameter);
	    addButton.setIcon(UIUtils.getIconImage(this, "/ch/dunes/gui/graphics/buttons/addOutput_16x16.png"));
	}
	addButton.setPreferredSize(new Dimension(22, 22));
	// The action label is moved into the tooltip and then cleared, so the toolbar shows icons
	// only; the other buttons follow the same pattern.
	addButton.setToolTipText(addButton.getText());
	addButton.setFont(UIUtils.getMiniTextFont());
	addButton.setIconTextGap(0);
	addButton.setText("");

	deleteButton = new RolloverButton(actionDeleteParameter);
	deleteButton.setToolTipText(deleteButton.getText());
	deleteButton.setText("");
	deleteButton.setIcon(UIUtils.getIconImage(this.getClass(), "/ch/dunes/gui/graphics/buttons/delete.png"));

	upButton = new RolloverButton(actionMoveUp);
	upButton.setToolTipText(upButton.getText());
	upButton.setText("");
	upButton.setIcon(UIUtils.getIconImage(this.getClass(), "/ch/dunes/gui/graphics/buttons/up_16x16.png"));

	downButton = new RolloverButton(actionMoveDown);
	downButton.setToolTipText(downButton.getText());
	downButton.setText("");
	downButton.setIcon(UIUtils.getIconImage(this.getClass(), "/ch/dunes/gui/graphics/buttons/down_16x16.png"));

	JButton copyButton = new RolloverButton(actionCopyParameters);
	copyButton.setToolTipText(copyButton.getText());
	copyButton.setText("");
	copyButton.setIcon(UIUtils.getIconImage(this.getClass(), "/ch/dunes/gui/graphics/buttons/copy_16x16.png"));

	JButton pasteButton = new RolloverButton(actionPasteParameters);
	pasteButton.setToolTipText(pasteButton.getText());
	pasteButton.setText("");
	pasteButton.setIcon(UIUtils.getIconImage(this.getClass(), "/ch/dunes/gui/graphics/buttons/paste_16x16.png"));

	toolbarPanel.add(upButton);
	toolbarPanel.add(downButton);
	toolbarPanel.add(addButton);
	toolbarPanel.add(deleteButton);

	toolbarPanel.add(copyButton);
	toolbarPanel.add(pasteButton);

	toolbarPanel.add(Box.createHorizontalStrut(6));

	showMenuButton = getMenuButton();

	JPanel cornerPanel = new JPanel();
	Border inBorder = new DunesBevelBorder(0);
	Border outBorder = new SoloLineBorder(SwingConstants.NORTH, UIUtils.dunesGray);
	cornerPanel.setBorder(new CompoundBorder(outBorder, inBorder));
	scroll.setCorner(JScrollPane.UPPER_RIGHT_CORNER, cornerPanel);

	// Shortcuts are bound on the scroll pane for when any descendant has focus: menu key plus N
	// adds, Delete deletes, and menu key plus Up or Down moves the first selected row.
	scroll.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT)
		.put(KeyStroke.getKeyStroke(KeyEvent.VK_N, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()), "new-group");

	if (isIn) {
	    scroll.getActionMap().put("new-group", actionAddInputParameter);
	} else {
	    scroll.getActionMap().put("new-group", actionAddOutputParameter);
	}

	scroll.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0), "delete-group");
	scroll.getActionMap().put("delete-group", actionDeleteParameter);

	scroll.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke
		.getKeyStroke(KeyEvent.VK_UP, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()), "move-up");
	scroll.getActionMap().put("move-up", actionMoveUp);

	scroll.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke
		.getKeyStroke(KeyEvent.VK_DOWN, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()), "move-down");
	scroll.getActionMap().put("move-down", actionMoveDown);

	// A right click or platform popup trigger on the table or its empty viewport area opens the
	// context menu at the pointer without changing the selection.
	MouseListener mouseListener = new MouseAdapter() {
	    @Override
	    public void mousePressed(MouseEvent evt) {
		tableMousePressed(evt);
	    }
	};
	scroll.addMouseListener(mouseListener);
	table.addMouseListener(mouseListener);

	// The menu must exist before setupMenu and addAction run; setEditable also relies on it being
	// non-null.
	createContextualMenu();
	setupMenu();
    }



    /**
     * Builds the context menu from the same Action objects the toolbar uses, so enabling or
     * disabling an action updates both. The popup listener records the close time for the
     * menu-button debounce.
     */
    private void createContextualMenu() {
	menu = UIUtils.getContextualMenu();

	menu.addPopupMenuListener(new PopupMenuListener() {
	    @Override
	    public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
	    }

	    @Override
	    public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
		oldMenuCloseTime = System.currentTimeMillis();
	    }

	    @Override
	    public void popupMenuCanceled(PopupMenuEvent e) {
		oldMenuCloseTime = System.currentTimeMillis();
	    }
	});

	if (isIn) {
	    addItem = UIUtils.getMenuItem(actionAddInputParameter, null);
	} else {
	    addItem = UIUtils.getMenuItem(actionAddOutputParameter, null);
	}

	addItem.setAccelerator(KeyStroke.getKeyStroke("control N"));
	menu.add(addItem);

	menu.add(UIUtils.getMenuSeparator());

	deleteItem = UIUtils.getMenuItem(actionDeleteParameter, null);
	deleteItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0));
	menu.add(deleteItem);

	JMenuItem copyItem = UIUtils.getMenuItem(actionCopyParameters, null);
	copyItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_C, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
	menu.add(copyItem);

	JMenuItem pasteItem = UIUtils.getMenuItem(actionPasteParameters, null);
	pasteItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_V, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
	menu.add(pasteItem);

	menu.add(UIUtils.getMenuSeparator());

	moveUpItem = UIUtils.getMenuItem(actionMoveUp, null);
	moveUpItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_UP, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
	menu.add(moveUpItem);

	moveDownItem = UIUtils.getMenuItem(actionMoveDown, null);
	moveDownItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
	menu.add(moveDownItem);

	menu.add(UIUtils.getMenuSeparator());

    }


    /**
     * Row actions are enabled only when a row is selected, and apart from copy only while the view
     * is editable. Paste additionally needs attributes on the shared clipboard.
     */
    private void setupMenu() {

	int index = table.getSelectedRow();

	if (index != -1) {
	    actionDeleteParameter.setEnabled(isEditable());
	    actionCopyParameters.setEnabled(true);
	    actionMoveDown.setEnabled(isEditable());
	    actionMoveUp.setEnabled(isEditable());
	} else {
	    actionDeleteParameter.setEnabled(false);
	    actionCopyParameters.setEnabled(false);
	    actionMoveDown.setEnabled(false);
	    actionMoveUp.setEnabled(false);
	}

	if (isIn) {
	    actionAddInputParameter.setEnabled(isEditable());
	} else {
	    actionAddOutputParameter.setEnabled(isEditable());
	}

	actionPasteParameters.setEnabled(isEditable() && AttributeClipboard.getSharedClipboard().hasAttributesInClipboard());

    }

    private void tableMousePressed(MouseEvent evt) {
	if (evt.isPopupTrigger() || SwingUtilities.isRightMouseButton(evt)) {
	    showContextualMenu(false, evt.getSource(), evt.getX(), evt.getY());
	    evt.consume();
	}
    }

    /**
     * Returns at once when the view is read-only, so no context menu appears. With select true,
     * the row under the point is selected first. If the shown menu would pass the screen's right
     * edge it is shown again further left. For example, with a screen 1920 wide, a menu 200 wide
     * at screen x 1800 and a 20-wide button, 2000 exceeds 1920, so posx moves left by 180.
     */
    private void showContextualMenu(boolean select, Object source, int posx, int posy) {

	if (!editable) {
	    return;
	}

	int index = 0;
	if (select) {
	    index = table.rowAtPoint(new Point(posx, posy));

	    if (index != -1) {
		setSelectedIndex(index, false);
	    }
	}

	if (menu != null && source instanceof Component) {

	    menu.show((Component) source, posx, posy);

	    int sw = (int) Toolkit.getDefaultToolkit().getScreenSize().getWidth();
	    Point ps = new Point(posx, posy);
	    SwingUtilities.convertPointToScreen(ps, (Component) source);

	    if (ps.getX() + menu.getComponent().getWidth() > sw) {
		posx -= (menu.getWidth() - showMenuButton.getWidth());
		menu.show((Component) source, posx, posy);
	    }
	}
    }

    /**
     * Builds a flat icon button whose click shows the context menu just below the button, subject
     * to the close-time check.
     */
    private JButton getMenuButton() {
	Icon icon = UIUtils.getIconImage(this, "/ch/dunes/gui/graphics/buttons/tableButton_16x22.png");
	JButton result = new JButton(icon);
	result.setBorderPainted(true);
	result.setFocusPainted(false);
	result.setOpaque(false);
	result.setBorder(new EmptyBorder(1, 0, 0, 0));
	result.addActionListener(new ActionListener() {
	    public void actionPerformed(ActionEvent e) {
		int w = 0;
		int h = showMenuButton.getHeight();
		if (shouldOpenMenu()) {
		    showContextualMenu(false, FunctionParameterView.this, showMenuButton.getX() - w, showMenuButton.getY() + h);
		}
	    }
	});
	return result;
    }

    /**
     * Returns false within 150 ms of the menu closing, so a click that first dismisses the open
     * menu does not immediately reopen it.
     */
    public boolean shouldOpenMenu() {

	if (Math.abs(System.currentTimeMillis() - oldMenuCloseTime) > 150) {
	    return true;
	}
	return false;
    }

    /**
     * Selects a single row, scrolls its column 1 cell into view and focuses the table. With edit
     * true on an editable view it also starts editing column 1. An index of -1 does nothing.
     */
    public void setSelectedIndex(int index, boolean edit) {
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
     * Rebuilds the type and description cell editors, tells listeners all data changed and
     * refreshes action enablement.
     */
    public void reloadAll() {
	setKnownType(TypeConverter.getSharedConverter().getAvailableInputTypes());
	fireTableDataChanged();
	setupMenu();
    }

    public boolean isEditable() {
	return editable;
    }

    public String[] getKnownType() {
	return knownType;
    }

    /**
     * Hides any open context menu and re-evaluates which actions are enabled for the new state.
     */
    public void setEditable(boolean b) {
	editable = b;
	menu.setVisible(false);
	setupMenu();
    }

    /**
     * In the default layout this installs fresh editors and renderers for columns 2 and 3 on each
     * call. The stored custom types are reapplied because the new type editors start without them.
     * The type editor's field add, change and remove events are forwarded to the shared change
     * recorder.
     */
    public void setKnownType(String[] strings) {
	knownType = strings;

	if (!visualBinding) {

	    TypeTableCellEditor typeCellEditor = new TypeTableCellEditor(TypeEditor.TypeEditorMode.MODE_INPUT);
	    typeCellEditor.addCompositeTypeChangeListener(new CompositeTypeChangeListener() {

		@Override
		public void fieldRemoved(CompositeTypeDefinition.FieldDefinition oldValue) {
		    compositeTypeChangeProcessor.removeField(oldValue);
		}

		@Override
		public void fieldChanged(CompositeTypeDefinition.FieldDefinition oldValue,
			CompositeTypeDefinition.FieldDefinition newValue) {
		    compositeTypeChangeProcessor.updateField(oldValue, newValue);
		}

		@Override
		public void fieldAdded(CompositeTypeDefinition.FieldDefinition newValue) {
		    compositeTypeChangeProcessor.addField(newValue);
		}
	    });
	    table.getColumnModel().getColumn(2).setCellEditor(typeCellEditor);

	    TypeTableCellEditor typeCellRenderer = new TypeTableCellEditor(TypeEditor.TypeEditorMode.MODE_INPUT);
	    table.getColumnModel().getColumn(2).setCellRenderer(typeCellRenderer);

	    if (customTypes != null) {
		typeCellEditor.setCustomTypes(customTypes);
		typeCellRenderer.setCustomTypes(customTypes);
	    }
	}

	JTextField textField = new JTextField();
	textField.setFont(VCOFonts.TABLECELL);
	textField.setForeground(VCOColors.TABLECELLTEXT_UNSELECTED);

	if (!visualBinding) {
	    table.getColumnModel().getColumn(3).setCellEditor(new NameCellEditor());
	    table.getColumnModel().getColumn(3).setCellRenderer(new NameCellRenderer());
	}

    }

    /**
     * Editors present at the time are updated directly; editors created later by setKnownType
     * receive the stored collection.
     */
    public void setCustomTypes(Collection<String> customTypes) {
	this.customTypes = customTypes;

	if (knownType != null) {
	    ((TypeTableCellEditor) table.getColumnModel().getColumn(2).getCellEditor()).setCustomTypes(customTypes);
	    ((TypeTableCellEditor) table.getColumnModel().getColumn(2).getCellRenderer()).setCustomTypes(customTypes);
	}
    }

    public String[] getColumns() {
	if (visualBinding) {
	    if (isIn) {
		return columnsInVisual;
	    }
	    return columnsOutVisual;
	}
	return columns;
    }



    /**
     * In the default layout, column 0 yields an icon and the row index as text, column 1 yields
     * the parameter object for the parameter cell editor, and columns 2 and 3 yield type and
     * description. In visual mode column 0 yields the name. With no delegate there is no list and
     * the result is null.
     */
    public Object getValueAt(int rowIndex, int columnIndex) {
	if (getDelegateParameters() == null) {
	    return null;
	}

	ScriptModuleParameter param = getDelegateParameters().get(rowIndex);

	if (!visualBinding) {
	    switch (columnIndex) {
	    case 0:
		return new Object[] {getParameterIcon(), "" + rowIndex};
	    case 1:
		return param;
	    case 2:
		return param.getType();
	    case 3:
		return param.getDescription();
	    default:
		break;
	    }
	} else {

	    switch (columnIndex) {
	    case 0:
		return param.getName();
	    default:
		break;
	    }
	}

	return null;
    }

    /**
     * An out-of-range row is ignored. The old state is cloned before any change so the delegate
     * receives the values before and after. In the default layout, column 1 receives a parameter
     * object and only its name is copied, and only when it differs. Columns 2 and 3 always count
     * as edited. The delegate is notified only when something was marked edited, together with the
     * recorder's composite-type changes.
     */
    public void setValueAt(Object aValue, int rowIndex, int columnIndex) {

	if (getDelegateParameters().size() <= rowIndex) {
	    return;
	}

	ScriptModuleParameter param = getDelegateParameters().get(rowIndex);
	boolean edited = false;
	ScriptModuleParameter oldValue = null;
	if (param != null) {
	    oldValue = (ScriptModuleParameter) param.clone();
	}

	if (!visualBinding) {
	    switch (columnIndex) {
	    case 1:
		if (!param.getName().equals(((ScriptModuleParameter) aValue).getName())) {
		    param.setName(((ScriptModuleParameter) aValue).getName());
		    edited = true;
		}
		break;
	    case 2:
		param.setType((String) aValue);
		edited = true;
		break;
	    case 3:
		param.setDescription((String) aValue);
		edited = true;
		break;
	    default:
		break;
	    }
	} else {
	    switch (columnIndex) {
	    case 0:
		// In visual mode the name is applied when checkDuplicateName returns false; otherwise the
		// table blinks with the duplicate-name message and nothing is reported.
		if (!checkDuplicateName(param, (String) aValue)) {
		    param.setName((String) aValue);
		    edited = true;
		} else {
		    ComponentBlinker.doBlinking(table, _localizator.getResourceString("DUPLICATE_NAME"));
		}

		break;
	    default:
		break;
	    }
	}

	if (edited) {
	    fireParameterEdited(param, oldValue, compositeTypeChangeProcessor.getChanges());
	}

    }

    /**
     * Without a delegate, this scans every other parameter and returns true when one has the same
     * name ignoring case. With a delegate, it returns the delegate's isParameterNameValid result
     * for the source and name.
     */
    private boolean checkDuplicateName(IParameter source, String string) {

	if (delegate == null) {
	    Iterator iter = getDelegateParameters().iterator();
	    while (iter.hasNext()) {

		ScriptModuleParameter p = (ScriptModuleParameter) iter.next();
		if (source == p) {
		    continue;
		}

		if (p.getName().equalsIgnoreCase(string)) {
		    return true;
		}
	    }
	    return false;
	}

	return delegate.isParameterNameValid(source, string);
    }

    public String getColumnName(int columnIndex) {
	return _localizator.getResourceString(getColumns()[columnIndex]);
    }

    public void fireTableStructureChanged() {
	fireTableChanged(new TableModelEvent(this, TableModelEvent.HEADER_ROW));
    }

    public void fireTableDataChanged() {
	fireTableChanged(new TableModelEvent(this));
    }

    /**
     * Walks the listener array from the end in steps of two, because EventListenerList stores
     * class and listener pairs; this notifies the most recently added table listener first.
     */
    public void fireTableChanged(TableModelEvent e) {
	Object[] listeners = listenerList.getListenerList();
	for (int i = listeners.length - 2; i >= 0; i -= 2) {
	    if (listeners[i] == TableModelListener.class) {
		((TableModelListener) listeners[i + 1]).tableChanged(e);
	    }
	}
    }

    public int getColumnCount() {
	return getColumns().length;
    }

    public int getRowCount() {
	if (getDelegateParameters() == null) {
	    return 0;
	}
	return getDelegateParameters().size();
    }

    /**
     * Every column reports String, even those whose values are parameters or arrays; the custom
     * renderers and editors installed per column handle those values.
     */
    public Class getColumnClass(int columnIndex) {
	return String.class;
    }

    /**
     * Column 0 is never editable; in visual mode it is the only column. Every other column follows
     * the editable flag.
     */
    public boolean isCellEditable(int rowIndex, int columnIndex) {
	if (columnIndex == 0) {
	    return false;
	}

	return editable;
    }

    public void addTableModelListener(TableModelListener l) {
	listenerList.add(TableModelListener.class, l);
    }

    public void removeTableModelListener(TableModelListener l) {
	listenerList.remove(TableModelListener.class, l);
    }



    /**
     * Any pending cell edit is committed first so it lands on the intended row before the list
     * changes. The new parameter gets the next free generated name and type "string", is appended,
     * and then its name cell is opened for editing.
     */
    public void addParameter() {
	endEdition();
	ScriptModuleParameter p = new ScriptModuleParameter();
	p.setName(getNextParameter());
	p.setType("string");

	getDelegateParameters().add(p);

	fireTableDataChanged();
	fireParameterAdded(p);

	int row = getDelegateParameters().indexOf(p);
	setSelectedIndex(row, true);
    }

    /**
     * Tries the base name followed by 0, 1, 2 and so on until isValidName accepts one. For
     * example, with base "arg" and the delegate rejecting arg0 and arg1, the result is arg2;
     * without a delegate it is always arg0.
     */
    private String getNextParameter() {
	String base = m_baseParameterName;
	int i = 0;
	boolean ok = true;
	String arg = base + i;
	do {
	    ok = true;
	    arg = base + i;
	    ok = isValidName(arg);
	    i++;
	} while (!ok);
	return arg;

    }

    /**
     * Collects the selected parameters first and removes them in one call, so the indices are not
     * shifted during removal. Afterwards the selection moves to the first deleted index, stepped
     * back until it is a valid row. For example, deleting rows 1 and 2 of three leaves one row, so
     * index 1 becomes 0. Deleting everything reaches -1, which setSelectedIndex ignores.
     */
    public void deleteSelectedParameter() {

	endEdition();
	Vector<ScriptModuleParameter> toRemove = new Vector<>();
	int[] index = table.getSelectedRows();

	for (int i = 0; i < index.length; i++) {
	    int ind = index[i];
	    ScriptModuleParameter param = getDelegateParameters().get(ind);

	    toRemove.add(param);
	}

	getDelegateParameters().removeAll(toRemove);

	fireTableDataChanged();
	fireParametersRemoved(toRemove);

	int newIndex = 0;
	if (index.length > 0) {
	    newIndex = index[0];
	    while (newIndex >= table.getRowCount()) {
		newIndex--;
	    }
	}
	setSelectedIndex(newIndex, false);
    }

    public void moveSelectedUp() {
	int pos = table.getSelectedRow();
	if (pos != -1) {
	    endEdition();

	    // The first row stays where it is: newPos is clamped to 0, and the remove and insert put
	    // it back in the same place.
	    int newPos = pos - 1;
	    if (newPos < 0) {
		newPos = 0;
	    }

	    // a temporary entry keeps the list from being empty while the row is moved
	    ScriptModuleParameter placeholder = new ScriptModuleParameter(0, "___Internal", "String");
	    getDelegateParameters().add(placeholder);

	    ScriptModuleParameter param = getDelegateParameters().get(pos);
	    getDelegateParameters().remove(param);
	    getDelegateParameters().add(newPos, param);

	    getDelegateParameters().remove(placeholder);

	    fireTableDataChanged();
	    table.getSelectionModel().setSelectionInterval(newPos, newPos);
	}
    }

    public void moveSelectedDown() {
	int pos = table.getSelectedRow();
	if (pos != -1) {

	    endEdition();

	    int newPos = pos + 1;
	    // For the last row newPos is clamped to size - 1. For example, with [a, b, c] and pos 2,
	    // the placeholder makes [a, b, c, P], c is removed and reinserted at 2, and removing P
	    // gives [a, b, c] again.
	    if (newPos >= getDelegateParameters().size()) {
		newPos = getDelegateParameters().size() - 1;
	    }

	    // a temporary entry keeps the list from being empty while the row is moved
	    ScriptModuleParameter placeholder = new ScriptModuleParameter(0, "___Internal", "String");
	    getDelegateParameters().add(placeholder);
	    ScriptModuleParameter param = getDelegateParameters().get(pos);
	    getDelegateParameters().remove(param);
	    getDelegateParameters().add(newPos, param);
	    getDelegateParameters().remove(placeholder);

	    fireTableDataChanged();
	    table.getSelectionModel().setSelectionInterval(newPos, newPos);

	}
    }

    /**
     * Renders a plain string cell in gray text, in the selection color when selected, and on an
     * opaque white background whenever the cell is editable; the text is also its tooltip.
     */
    public class TitleTableCellRenderer extends DefaultTableCellRenderer {

	private Font nFont = null;
	private Border border = new EmptyBorder(0, 2, 0, 2);

	public TitleTableCellRenderer() {
	    super();
	    nFont = UIUtils.getNormalTextFont();
	}

	public Component getTableCellRendererComponent(JTable table, Object value, boolean sel, boolean hasFocus, int row, int column) {

	    super.getTableCellRendererComponent(table, value, sel, hasFocus, row, column);

	    setBorder(border);
	    setOpaque(false);
	    setForeground(UIUtils.dunesGrayText);
	    String display = (String) value;

	    setToolTipText(display);
	    setText(display);
	    setIcon(null);

	    if (sel) {
		setForeground(UIUtils.dunesSelectionColor);
	    }
	    if (table.isCellEditable(row, column)) {
		setOpaque(true);
		setBackground(Color.white);
	    }

	    return this;
	}
    }

    /**
     * Paints string header values left-aligned on a gray background with a right separator line
     * and a small left inset; other values keep the default header look.
     */
    public class HeaderTableCellRenderer extends DefaultTableCellRenderer {
	private Font nFont = null;
	private Icon iconUp = null;
	private Icon iconDown = null;
	private Border fullBorder = null;

	public HeaderTableCellRenderer() {
	    super();
	    nFont = UIUtils.getNormalTextFont();

	    Border outBorder = new SoloLineBorder(SwingConstants.EAST, UIUtils.dunesGray50, 1);
	    Border inBorder = new EmptyBorder(0, 3, 0, 0);
	    fullBorder = new CompoundBorder(outBorder, inBorder);
	}

	public Component getTableCellRendererComponent(JTable table, Object value, boolean sel, boolean hasFocus, int row, int column) {

	    super.getTableCellRendererComponent(table, value, sel, hasFocus, row, column);

	    if (value instanceof String) {
		String display = (String) value;
		setText(display);
		setOpaque(true);
		setHorizontalAlignment(LEFT);
		setBackground(UIUtils.dunesGrayBorder);
		setBorder(fullBorder);
		setForeground(UIUtils.dunesControlBorder);
	    }

	    return this;
	}
    }


    /**
     * A text-field editor in the mini size variant. The UI is refreshed after the client property
     * is set because the size variant is read when the UI is installed.
     */
    private class NameCellEditor extends DefaultCellEditor {

	private static final long serialVersionUID = 1L;

	public NameCellEditor() {
	    super(new JTextField());

	    ((JTextField) getComponent()).putClientProperty("JComponent.sizeVariant", EditorFactory.EditorSize.MINI.toString());
	    SwingUtilities.updateComponentTreeUI(getComponent());
	    ((JTextField) getComponent()).setFont(VCOFonts.FIELD);
	}
    }

    /**
     * Draws the cell as a non-editable text field inside a panel. When the view is editable it
     * keeps the field's own border captured after the UI refresh; otherwise it uses gray text and
     * a plain left inset. Both the field and the panel become opaque with the selection background
     * only for selected rows.
     */
    private class NameCellRenderer implements TableCellRenderer {

	private JTextField renderer = new JTextField();
	private Border border;
	private Border readOnlyBorder = new EmptyBorder(0, 4, 0, 0);
	private JPanel container = new JPanel(new BorderLayout());

	public NameCellRenderer() {
	    super();

	    renderer.putClientProperty("JComponent.sizeVariant", EditorFactory.EditorSize.MINI.toString());
	    SwingUtilities.updateComponentTreeUI(renderer);
	    border = renderer.getBorder();
	    renderer.setEditable(false);
	    renderer.setFont(VCOFonts.FIELD);

	    container.setOpaque(false);
	    container.add(renderer);
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row,
		int column) {

	    renderer.setText((String) value);
	    if (isEditable()) {
		renderer.setBorder(border);
		renderer.setForeground(null);
	    } else {
		renderer.setForeground(UIUtils.dunesGrayText);
		renderer.setBorder(readOnlyBorder);
	    }

	    if (isSelected) {
		renderer.setOpaque(true);
		renderer.setBackground(VCONimbusStyle.TABLE_SELECTION_BACKGROUND);
		container.setOpaque(true);
		container.setBackground(VCONimbusStyle.TABLE_SELECTION_BACKGROUND);
	    } else {
		renderer.setOpaque(false);
		renderer.setBackground(VCONimbusStyle.PANEL_BACKGROUND);
		container.setOpaque(false);
	    }

	    return container;
	}
    }


    /**
     * Opens the view in a frame with no delegate, one extra action in the menu and toolbar and a
     * custom base name, for trying out the layout.
     */
    public static void main(String[] args) {

	UIUtils.setDunesLookAndFeel();

	JFrame frame = new JFrame("TEST");
	frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
	FunctionParameterView pv = new FunctionParameterView(false, false);

	pv.addAction(new AbstractAction("do something") {
	    public void actionPerformed(ActionEvent e) {
		System.out.println("TEST");
	    }
	}, true);

	pv.setBaseParameterName("argtest");
	frame.getContentPane().add(pv, BorderLayout.CENTER);
	frame.setBounds(100, 100, 400, 400);
	frame.setVisible(true);
    }

    /**
     * The view registers itself as an ActionListener but takes no action here; the buttons and
     * menu items run their Action objects instead.
     */
    public void actionPerformed(ActionEvent e) {
    }

    /**
     * Stops any active cell edit, which lets the editor commit its value through setValueAt before
     * the list is changed.
     */
    public void endEdition() {
	if (table.isEditing()) {
	    table.getCellEditor().stopCellEditing();
	}
    }

    public FunctionParameterViewDelegate getDelegate() {
	return delegate;
    }

    public void setDelegate(FunctionParameterViewDelegate delegate) {
	this.delegate = delegate;
    }

    /**
     * The three notification methods do nothing when no delegate is set.
     */
    protected void fireParameterAdded(ScriptModuleParameter p) {
	if (delegate != null) {
	    delegate.didAddParameter(this, p);
	}
    }

    protected void fireParametersRemoved(Collection<ScriptModuleParameter> list) {
	if (delegate != null) {
	    delegate.didRemoveParameter(this, list);
	}
    }

    protected void fireParameterEdited(ScriptModuleParameter p, ScriptModuleParameter oldValue, Map<String, String> compositeTypeChagnes) {
	if (delegate != null) {
	    delegate.didModifyParameter(this, p, oldValue, compositeTypeChagnes);
	}
    }


    public String getBaseParameterName() {
	return m_baseParameterName;
    }

    public void setBaseParameterName(String parameterName) {
	m_baseParameterName = parameterName;
    }

    /**
     * Returns null when no delegate is set. The view adds, removes and reorders entries in the
     * returned list and then re-reads it, so callers see their changes through later calls.
     */
    protected List<ScriptModuleParameter> getDelegateParameters() {
	List result = null;
	if (delegate != null) {
	    result = delegate.getParameters(this);
	}
	return result;
    }

    /**
     * With no delegate every name is accepted; with one, the name is checked without a source
     * parameter.
     */
    protected boolean isValidName(String name) {
	if (delegate != null) {
	    return delegate.isParameterNameValid(null, name);
	}
	return true;
    }

    /**
     * Selects the first row whose name matches exactly, without starting an edit; an unknown name
     * changes nothing.
     */
    public void setSelectedParameterNamed(String name) {
	Vector v = new Vector<ScriptModuleParameter>(getDelegateParameters());
	for (int i = 0; i < v.size(); i++) {
	    IParameter param = (IParameter) v.get(i);
	    if (param.getName().equals(name)) {
		setSelectedIndex(i, false);
		return;
	    }
	}
    }

    public Icon getParameterIcon() {
	if (isIn) {
	    return _iconInput;
	}
	return _iconOutput;
    }

    /**
     * A null action is not added to the menu. With inToolBar true, a toolbar button is still
     * created for whatever action is given.
     */
    public void addAction(Action action, boolean inToolBar) {
	if (action != null) {
	    menu.add(UIUtils.getMenuItem(action, null));
	}

	if (inToolBar) {
	    toolbarPanel.add(UIUtils.createToolBarButton(action));
	}
    }

    /**
     * Returns null rather than an empty array when nothing is selected. Otherwise it returns the
     * parameters in the order of the selected row indices.
     */
    public ScriptModuleParameter[] getSelectedParameters() {
	Vector<ScriptModuleParameter> toReturn = new Vector<>();
	int[] index = table.getSelectedRows();
	if (index == null || index.length == 0) {
	    return null;
	}

	for (int i = 0; i < index.length; i++) {
	    int ind = index[i];
	    ScriptModuleParameter param = getDelegateParameters().get(ind);

	    toReturn.add(param);
	}

	ScriptModuleParameter[] ret = new ScriptModuleParameter[toReturn.size()];
	return toReturn.toArray(ret);
    }

    /**
     * Finds a parameter by exact name rather than by identity and returns its position, or -1 when
     * the list is missing, empty or has no such name.
     */
    private int indexOfObject(Object object) {

	List<ScriptModuleParameter> all = this.getDelegateParameters();
	if (all != null && all.size() > 0) {
	    int index = 0;
	    IParameter wanted = (IParameter) object;
	    Iterator iter = all.iterator();
	    while (iter.hasNext()) {
		IParameter current = (IParameter) iter.next();
		if (wanted.getName().equals(current.getName())) {
		    return index;
		}
		index++;
	    }
	}
	return -1;
    }

    /**
     * Appends every parameter and tells the delegate about each one, then sends a single
     * data-changed event. After that it selects the added parameters, locating each one by name.
     */
    public void addScriptModuleParameter(Vector<ScriptModuleParameter> toAdd) {
	Iterator<ScriptModuleParameter> iter = toAdd.iterator();
	while (iter.hasNext()) {
	    ScriptModuleParameter p = iter.next();
	    List<ScriptModuleParameter> parameters = this.getDelegateParameters();

	    parameters.add(p);
	    this.fireParameterAdded(p);
	}
	this.fireTableDataChanged();

	table.getSelectionModel().clearSelection();

	iter = toAdd.iterator();
	while (iter.hasNext()) {
	    ScriptModuleParameter p = iter.next();
	    int i = this.indexOfObject(p);
	    if (i != -1) {
		table.getSelectionModel().addSelectionInterval(i, i);
	    }
	}
    }

    public JTable getTable() {
	return table;
    }

    public int getSelectedIndex() {
	return table.getSelectedRow();
    }

}
