/*
 * Shows a list of Bindable rows, each pairing a local name with an exported workflow variable, a
 * type, an iterator flag and a description, and lets the user edit them. The panel is also the
 * JTable's model: getValueAt and setValueAt read and write the shared m_bindings vector, resolve
 * variables through the delegate given at construction, and report each accepted change with
 * didModifyBindings. Toolbar buttons, the popup menu and action commands lead to addParameter,
 * deleteSelectedParameter, setupGroupBinding and restoreDefaultInputBindings, which open chooser
 * or creator dialogs and ask the delegate to create parameters or attributes. Sorting happens
 * inside the model: header clicks set sortedColumn and sortedMode, and fireTableDataChanged
 * re-sorts the vector with compare before notifying listeners and restoring the selection by
 * object.
 */
package ch.dunes.gui.workflow.editor;

import ch.dunes.gui.ComponentBlinker;
import ch.dunes.gui.HyperTextArea;
import ch.dunes.gui.MemberDocument;
import ch.dunes.gui.RolloverButton;
import ch.dunes.gui.SoloLineBorder;
import ch.dunes.gui.UIUtils;
import ch.dunes.gui.editor.TypeEditor;
import ch.dunes.gui.editor.TypeTableCellEditor;
import ch.dunes.gui.graphics.VCOColors;
import ch.dunes.gui.graphics.VCOFonts;
import ch.dunes.gui.graphics.VCONimbusStyle;
import ch.dunes.gui.plaf.ActionButtonUI;
import ch.dunes.model.Attribute;
import ch.dunes.model.IParameter;
import ch.dunes.model.client.IVSOFactoryClient;
import ch.dunes.model.dunes.ScriptModuleParameter;
import ch.dunes.model.type.Type;
import ch.dunes.model.type.TypeConverter;
import ch.dunes.model.workflow.Bindable;
import ch.dunes.model.workflow.BindingElement;
import ch.dunes.util.Localizator;
import ch.dunes.util.ObjectCompare;
import ch.dunes.vso.chooser.GenericChooser;
import ch.dunes.vso.gui.LoopCellRenderer;
import ch.dunes.vso.gui.VMASortableTableHeader;
import ch.dunes.vso.gui.VMATableCell;
import ch.dunes.vso.list.GenericListPanel;
import ch.dunes.vso.plaf.VSOUIUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.AbstractCellEditor;
import javax.swing.Action;
import javax.swing.DefaultCellEditor;
import javax.swing.FocusManager;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;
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
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

/**
 * This table is for editing a Binding map.
 * It is used both to map outParameters to global Attribute and
 * to map InParameter to global Attribute.
 * <p>
 * A 'Binding map' is a list of parameter/Attribute
 * (localName and exportName occurences) pairs.
 */
public class BindingMapEditor extends JPanel implements TableModel, ActionListener, InOutElementCreatorDelegate, Comparator
{
	private static final long serialVersionUID = 1L;
	
	/** a table has this property true will be painted different */
	public final static String TABLE_PAINT_EDITABLE_CELLS = "paint.editable.cells";
	/**
	 * Supplies the localized action labels, column header names, tooltips and chooser texts used
	 * by this panel and its inner classes.
	 */
	private final static Localizator _localizator = new Localizator(BindingMapEditor.class.getClassLoader(), "ch/dunes/gui/workflow/editor/Editor");
	/**
	 * Gates the popup menu, cell editing in isCellEditable, the delete and group actions, and
	 * whether the export-name button is enabled.
	 */
	private boolean editable = true;
	/**
	 * When false, the popup menu never shows and only the export-name column can be edited; when
	 * true, every column except bound Type and Description cells can be edited.
	 */
	private boolean allowParameterEdition = false;
	/**
	 * Only checked for null in setCustomTypes, where a non-null value means setKnownType has
	 * already installed the type editor and renderer.
	 */
	private String[] knownType;
	/**
	 * Passed to the type editors and to InOutElementCreator so user-defined types can be chosen;
	 * null until setCustomTypes is called.
	 */
	private Collection<String> customTypes;
	/**
	 * Holds the TableModelListeners that the JTable registers through addTableModelListener;
	 * fireTableChanged walks it.
	 */
	protected EventListenerList listenerList = new EventListenerList();
	// data
	private Vector<Bindable> m_bindings = new Vector<Bindable>();
	/**
	 * Built with this panel as its model, so every cell read and write comes back to getValueAt
	 * and setValueAt.
	 */
	private JTable table;
	/**
	 * Sits in the scroll pane's upper-right corner; its width is also used to shift the popup menu
	 * left when it would run off screen.
	 */
	private JButton showMenuButton = null;
	
	/**
	 * Popup holding the bind and delete items; created once in initialize and hidden again by
	 * setEditable.
	 */
	private JPopupMenu menu = null;
	/**
	 * Time the popup last closed; shouldOpenMenu compares against it so a click that closes the
	 * menu does not immediately reopen it.
	 */
	private long oldMenuCloseTime = 0;
	private JMenuItem addItem = null;
	private JMenuItem deleteItem = null;
	
	/**
	 * Kept as a field so the iterator column can be removed from and re-added to the column model
	 * by enableIteratorBindingsSupport.
	 */
	private TableColumn iteratorColumn;
	private BindingMapEditorDelegate delegate;
	/**
	 * Set only while a chooser dialog's show call is blocking; the create-in-workflow button uses
	 * it to accept the open chooser.
	 */
	private GenericChooser m_currentChooser;
	/**
	 * Bitmask handed to InOutElementCreator to limit what may be created; bindNewInOutElement
	 * narrows it further.
	 */
	private int m_creationMask = InOutElementCreator.ALLOW_ALL_MASK;
	/** true indicates that explicitly not binding is possible */
	private boolean m_allowExplicitNoBinding = true;
	private String originTitle; // we can add an addition text to title of element chooser dialog
	/**
	 * Selects input or output side: which delegate method adds new parameters, the type editor
	 * mode, and whether the restore-defaults button is built.
	 */
	private boolean m_isInputBinding = true;
	private boolean m_allowCreation = true; // tells if we allowed to "add things ..."
	/**
	 * Controls toolbar visibility and whether the bind and delete actions can be enabled.
	 */
	private boolean allowBindingChanges = true;
	/**
	 * False at construction, so initialize always removes the iterator column;
	 * enableIteratorBindingsSupport adds it back.
	 */
	private boolean supportsIteratorBindings = false;
	private JToolBar toolBar;
	/**
	 * Null means compare falls back to the local name column.
	 */
	private Columns sortedColumn;
	/**
	 * 1 ascending, -1 descending; 0 until the first header click, in which case compare returns 0
	 * for every pair and the stable sort leaves the row order untouched.
	 */
	private int sortedMode = 0;
	
	/**
	 * Shared by the toolbar button and the popup menu item, so enabling or disabling the action
	 * updates both.
	 */
	public Action actionBindParameter = new AbstractAction(_localizator.getResourceString("BIND_PARAMETER")) 
	{
		private static final long serialVersionUID = 1L;
		
		@Override
		public void actionPerformed(ActionEvent e)
		{
			addParameter();
		}
	};
	
	/**
	 * Only wired to a button when the delegate is an EIInput and the editor is on the input side.
	 */
	public Action actionRestoreDefaultInputBindings = new AbstractAction(_localizator.getResourceString("RESTORE_DEFAULT_INPUT_BINDINGS")) 
	{
		private static final long serialVersionUID = 1L;
		
		@Override
		public void actionPerformed(ActionEvent e)
		{
			restoreDefaultInputBindings();
		}
	};
	
	/**
	 * Enabled only while a row is selected; see the selection listener in initialize.
	 */
	public Action actionDeleteSelected = new AbstractAction(_localizator.getResourceString("DELETE_PARAMETER")) 
	{
		private static final long serialVersionUID = 1L;
		
		@Override
		public void actionPerformed(ActionEvent e)
		{
			deleteSelectedParameter();
		}
	};
	
	/**
	 * Enabled only while editable and the table has at least one row.
	 */
	public Action actionGroupBinding = new AbstractAction(_localizator.getResourceString("BIND_PARAMETER_GROUP")) 
	{
		private static final long serialVersionUID = 1L;
		
		@Override
		public void actionPerformed(ActionEvent e)
		{
			setupGroupBinding();
		}
	};
	
	/**
	 * Rejects a null delegate; since the field is private and assigned only here, the null checks
	 * in the delegate helpers never see null for this panel.
	 */
	public BindingMapEditor(BindingMapEditorDelegate delegate, boolean isInput)
	{
		super(new BorderLayout());
		
		if(delegate == null)
		{
			throw new IllegalArgumentException("delegate cannot be null");
		}
		
		// Must be set before initialize, which reads it through setKnownType and when deciding on
		// the restore-defaults button.
		m_isInputBinding = isInput;
		
		this.delegate = delegate;
		initialize();
	}
	
	public boolean isInputBinding()
	{
		return m_isInputBinding;
	}
	
	/**
	 * Builds the table, column renderers and editors, toolbar, popup menu and listeners; the
	 * column identifiers must be installed before any getColumn(Columns.X) lookup, since those
	 * lookups match on identifier.
	 */
	private void initialize()
	{
		setBorder(null);
		setBackground(UIUtils.dunesControlBackground);
        setOpaque(false);
        
        // JTable creates one default column per model column (getColumnCount) in model order and
        // registers itself through addTableModelListener.
        table = new JTable(this);
        table.setFillsViewportHeight(true);
		// Marks the table so code that checks this property paints editable cells differently.
		table.putClientProperty(TABLE_PAINT_EDITABLE_CELLS, Boolean.TRUE);
		table.setBackground(VCONimbusStyle.PANEL_BACKGROUND);
        table.setSelectionBackground(VCONimbusStyle.TABLE_SELECTION_BACKGROUND);
        table.getTableHeader().setPreferredSize(VSOUIUtils.TABLE_HEADER_PREFERRED_SIZE);
        table.getTableHeader().setDefaultRenderer(new VMASortableTableHeader());
        
		// Assigns each enum constant as the identifier of the column at its ordinal, which is what
		// makes getColumn(Columns.LocalName) and fromViewIndex work.
		Columns.initializeTableColumns(table);
        
        table.getColumn(Columns.LocalName).setCellRenderer(new LocalNameCellRenderer());
        
		table.getColumn(Columns.ExportName).setCellRenderer(new ExportNameCellEditor());
		table.getColumn(Columns.Type).setCellRenderer(new VMATableCell());
		table.getColumn(Columns.Description).setCellRenderer(new VMATableCell());
		
		// Captured before removal so the same TableColumn, with its renderer and width limits, can
		// be put back later.
		iteratorColumn = table.getColumn(Columns.Iterator);
		// Subclass that sets the iterator tooltip on the cell component only when the cell's value
		// is true and clears it otherwise.
		LoopCellRenderer iteratorRenderer = new LoopCellRenderer()
		{
			private static final long serialVersionUID = 1L;
			
			@Override
			public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column)
			{
				JComponent cmp = (JComponent)super.getTableCellEditorComponent(table, value, isSelected, row, column);
				if((Boolean)getCellEditorValue())
				{
					cmp.setToolTipText(_localizator.getResourceString("ITERATOR_BINDING_TOOLTIP"));
				}
				else
				{
					cmp.setToolTipText(null);
				}
				return cmp;
			}
		};
		
		iteratorColumn.setCellRenderer(iteratorRenderer);
		iteratorColumn.setResizable(false);
		iteratorColumn.setMaxWidth(24);
		
		// supportsIteratorBindings is still false here, so the iterator column starts hidden.
		if(!supportsIteratorBindings)
		{
			table.getColumnModel().removeColumn(iteratorColumn);
		}
		
		table.setOpaque(false);
		table.setShowGrid(false);
		table.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		
		// Header click listener that picks the sort column and direction, updates the header
		// labels, and re-sorts.
		MouseListener mouseListener = new MouseAdapter()
		{
			@Override
			public void mouseClicked(MouseEvent evt)
			{
				if (evt.isConsumed())
				{
					return;
				}
				int colIndex = table.columnAtPoint(evt.getPoint());
				// columnAtPoint returns -1 when the click misses every column; the sort column
				// then becomes null and compare falls back to local name.
				Columns column = colIndex != -1 ? Columns.fromViewIndex(table, colIndex) : null;
				Columns oldColumn = null;
				
				// Clicking the sorted column again flips the sign; clicking another column makes
				// it the sorted one in ascending order. Example: first click on Type gives
				// sortedMode 1 and header "Type+", a second click gives -1 and "Type-".
				if (column == sortedColumn)
				{
					sortedMode = -sortedMode;
				}
				else
				{
					oldColumn = sortedColumn;
					sortedColumn = column;
					sortedMode = 1;
				}
				// getColumnName now returns the label with the +/- suffix, and the header value is
				// refreshed to show it.
				String newTitle = table.getColumnName(colIndex);
				table.getColumnModel().getColumn(colIndex).setHeaderValue(newTitle);
				// The previously sorted column gets its plain label back, since getColumnName no
				// longer adds a suffix for it.
				if (oldColumn != null)
				{
					int oldColumnIndex = table.getColumn(oldColumn).getModelIndex();
					newTitle = table.getModel().getColumnName(oldColumnIndex);
					table.getColumn(oldColumn).setHeaderValue(newTitle);
				}
				// Re-sorts the vector with the new column and direction and notifies the table.
				fireTableDataChanged();
			}
		};

		table.getTableHeader().addMouseListener(mouseListener);
		
		
		// Registration lets the tooltips set by the cell renderers be shown.
		ToolTipManager.sharedInstance().registerComponent(table);
		
        JScrollPane scroll = new JScrollPane(table);
		scroll.getViewport().setBackground(VCONimbusStyle.PANEL_BACKGROUND);
		
        add(scroll, BorderLayout.CENTER);
        setupEditors();
        
        // Installs the type column's editor and renderer; runs after setupEditors, which handles
        // the other columns.
        setKnownType(TypeConverter.getSharedConverter().getAvailableInputTypes());
        
        toolBar = UIUtils.createToolBar();
        toolBar.setOpaque(false);
        toolBar.setBorder(new EmptyBorder(4, 0, 0, 0));
        
        JButton addButton = new RolloverButton(actionBindParameter);
        
        addButton.setFocusable(false);
        addButton.setFocusPainted(false);
        addButton.setPreferredSize(new Dimension(22, 22));
        // The tooltip is copied from the action's label before setText replaces that label with
        // "+".
        addButton.setToolTipText(addButton.getText());
        addButton.setFont(UIUtils.getMiniTextFont());
        addButton.setIconTextGap(0);
        addButton.setText("+");
        addButton.setIcon(UIUtils.getIconImage(getClass(), "/ch/dunes/gui/graphics/buttons/bindToWorkflowParameter_16x16.png"));
        
        JButton restoreDefaultInputBindingsButton = null;
        
        // The restore button exists only for EIInput delegates on the input side, so it is added
        // to the toolbar conditionally below.
        if(delegate instanceof EIInput && m_isInputBinding)
        {
        	restoreDefaultInputBindingsButton = new RolloverButton(actionRestoreDefaultInputBindings);
        	restoreDefaultInputBindingsButton.setPreferredSize(new Dimension(22, 22));
        	restoreDefaultInputBindingsButton.setToolTipText(restoreDefaultInputBindingsButton.getText());
        	restoreDefaultInputBindingsButton.setFont(UIUtils.getMiniTextFont());
        	restoreDefaultInputBindingsButton.setIconTextGap(0);
        	restoreDefaultInputBindingsButton.setText("+");
        	restoreDefaultInputBindingsButton.setIcon(UIUtils.getIconImage(getClass(), "/ch/dunes/gui/graphics/buttons/restoreDefaultInputBindings_16x16.png"));
        }
        
        JButton deleteButton = new RolloverButton(actionDeleteSelected);
        deleteButton.setToolTipText(deleteButton.getText());
        deleteButton.setText("");
        deleteButton.setIcon(UIUtils.getIconImage(getClass(), "/ch/dunes/gui/graphics/buttons/delete.png"));
        
        JButton groupBindingButton = new RolloverButton(actionGroupBinding);
        groupBindingButton.setToolTipText(groupBindingButton.getText());
        groupBindingButton.setText("");
        groupBindingButton.setIcon(UIUtils.getIconImage(getClass(), "/ch/dunes/gui/graphics/buttons/groupBindToWorkflowAttribute_16x16.png"));
        
        toolBar.add(addButton);
        toolBar.add(groupBindingButton);
        
        if(restoreDefaultInputBindingsButton != null)
        {
        	toolBar.add(restoreDefaultInputBindingsButton);
        }
        
        toolBar.add(deleteButton);
        
		add(toolBar, BorderLayout.NORTH);
		
		// The corner button opens the same popup menu as a right click.
		showMenuButton = getMenuButton();
		scroll.setCorner(JScrollPane.UPPER_RIGHT_CORNER, showMenuButton);
		
		MouseListener mouseListener2 = new MouseAdapter()
		{
			@Override
			public void mousePressed(MouseEvent evt)
			{
				tableMousePressed(evt);
			}
		};
		
		// Right clicks on either the table or the scroll pane open the popup through
		// tableMousePressed.
		scroll.addMouseListener(mouseListener2);
		table.addMouseListener(mouseListener2);
		
		createContextualMenu();
		
		// Initial enabled states: group binding needs rows, delete needs a selection, so it starts
		// disabled.
		actionGroupBinding.setEnabled(editable &&  table.getModel().getRowCount() > 0);
		actionDeleteSelected.setEnabled(false);
		
		// Ignores adjusting events, so delete is re-evaluated once per finished selection change;
		// it follows editable only.
		table.getSelectionModel().addListSelectionListener(new ListSelectionListener()
		{
			public void valueChanged(ListSelectionEvent e)
			{
				if (!e.getValueIsAdjusting())
				{
					if (table.getSelectedRow() == -1)
					{
						actionDeleteSelected.setEnabled(false);
					}
					else
					{
						actionDeleteSelected.setEnabled(editable);
					}
				}
			}
		});
		
		// Runs on every model event, including the sort-only events from fireTableDataChanged, so
		// the group action tracks the row count.
		table.getModel().addTableModelListener(new TableModelListener()
		{
			public void tableChanged(TableModelEvent e)
			{
				actionGroupBinding.setEnabled(editable &&  table.getModel().getRowCount() > 0);
			}
		});
	}
	
	/**
	 * Builds the popup with bind and delete items driven by the shared actions and records when
	 * the popup closes.
	 */
	private void createContextualMenu()
	{
		menu = UIUtils.getContextualMenu();
        menu.addPopupMenuListener(new PopupMenuListener()
        {
			public void popupMenuWillBecomeVisible(PopupMenuEvent e)
			{
			}
	
			public void popupMenuWillBecomeInvisible(PopupMenuEvent e)
			{
				// Recorded on close so shouldOpenMenu can ignore the corner-button click that
				// dismissed the menu.
				oldMenuCloseTime = System.currentTimeMillis();
			}
	
			public void popupMenuCanceled(PopupMenuEvent e)
			{
				oldMenuCloseTime = System.currentTimeMillis();
			}
        });
       
        addItem = UIUtils.getMenuItem(actionBindParameter, null);
        
        // Accelerators are shown on the menu items; control B binds, control X deletes.
        addItem.setAccelerator(KeyStroke.getKeyStroke("control B"));
        menu.add(addItem);

        deleteItem = UIUtils.getMenuItem(actionDeleteSelected, null);
		deleteItem.setAccelerator(KeyStroke.getKeyStroke("control X"));
		menu.add(deleteItem);
	}
	
	/**
	 * Popup trigger or right button opens the menu at the pointer and consumes the event; select
	 * is false, so the row under the pointer is not selected first.
	 */
	private void tableMousePressed(MouseEvent evt)
	{
		if (evt.isPopupTrigger() || SwingUtilities.isRightMouseButton(evt))
		{
			showContextualMenu(false, evt.getSource(), evt.getX(), evt.getY());
			evt.consume();
		}
	}
	
	/**
	 * Shows the popup only when the panel is editable and parameter edition is allowed; with
	 * select true it first selects the row under the point. If the menu's right edge would pass
	 * the screen width it is shown again further left.
	 */
	private void showContextualMenu(boolean select, Object source, int posx, int posy)
	{
		if (!editable)
		{
			return;
		}
		if (!allowParameterEdition)
		{
			return;
		}
		// Only meaningful when select is true; rowAtPoint returns -1 outside any row, and no
		// selection change is made then.
		int index = 0;
		
		if (select)
		{
			index = table.rowAtPoint(new Point(posx, posy));
			if (index != -1)
			{
				setSelectedIndex(index, false);
			}
		}

		if (menu != null && source instanceof Component)
		{
			menu.show((Component)source, posx, posy);
			int sw = (int)Toolkit.getDefaultToolkit().getScreenSize().getWidth();
			Point ps = new Point(posx, posy);
			SwingUtilities.convertPointToScreen(ps, (Component)source);
			// Example: screen 1920 wide, point at screen x 1800, menu 200 wide: 2000 exceeds 1920,
			// so posx moves left by 200 minus the corner button's width and the menu is shown
			// again.
			if (ps.getX()+menu.getComponent().getWidth() > sw)
			{
				posx = posx - menu.getWidth() + showMenuButton.getWidth();
				menu.show((Component)source, posx, posy);
			}
		} 
	}
	
	private JButton getMenuButton()
	{
		Icon i = UIUtils.getIconImage(this, "/ch/dunes/gui/graphics/buttons/tableButton_16x22.png");
		JButton result = new JButton(i);
		result.setBorderPainted(true);
		result.setFocusPainted(false);
		result.setOpaque(false);
		result.setBorder(new EmptyBorder(1, 0, 0, 0));
		result.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				// w is 0, so the menu opens at the button's lower-left corner, expressed in this
				// panel's coordinates.
				int w = 0;
				int h = showMenuButton.getHeight();
				// Skips reopening when the popup closed within the last 150 ms, i.e. when this
				// click is what closed it.
				if (shouldOpenMenu())
				{
					showContextualMenu(false, BindingMapEditor.this, showMenuButton.getX() - w, showMenuButton.getY() + h);
				}
			}
		});
		return result;
	}
	
	/* ################################## VSD Binding #################################### */
	
	protected void askDelegateToAddInputParameter(ScriptModuleParameter parameter)
	{
		// Each askDelegate helper forwards to the delegate with this editor as the source and is a
		// no-op, or returns null, without a delegate.
		if(delegate != null)
		{
			delegate.doAddInputParameter(this, parameter);
		}
	}
	
	protected void askDelegateToAddOutputParameter(ScriptModuleParameter parameter)
	{
		if(delegate != null)
		{
			delegate.doAddOutputParameter(this, parameter);
		}
	}
	
	protected void askDelegateToAddAttribute(Attribute att)
	{
		if(delegate != null)
		{
			delegate.doAddAttribute(this, att);
		}
	}
	
	protected void askDelegateToUpdateParameter(IParameter parameter)
	{
		if(delegate != null)
		{
			delegate.doUpdateParameter(this, parameter);
		}
	}
	
	protected Collection<BindingVariable> askDelegateBindingVariable(String type)
	{
		if(delegate != null)
		{
			// Passes the editor's input or output side; getParameterWithName and setupGroupBinding
			// call this with a null type.
			return delegate.getBindingVariables(isInputBinding(), type);
		}
		
		return null;
	}
	
	protected String askDelegateNextVariableName(String base)
	{
		if(delegate != null)
		{
			return delegate.getNextVariableName(this, base);
		}
		
		return null;
	}
	
	/**
	 * Called after every accepted edit, addition, deletion or group change so the delegate can
	 * persist the bindings.
	 */
	private void notifyDelegateBindingsChanged()
	{
		if(delegate != null)
		{
			delegate.didModifyBindings(this);
		}
	}
	
	protected IVSOFactoryClient getFactory()
	{
		if(delegate != null)
		{
			return delegate.getFactory(this);
		}
		
		return null;
	}
	
	/* ################################## VSD Binding #################################### */
	
	public boolean shouldOpenMenu()
	{
		// Example: menu closed at t=1000 by the same click that fires the button at t=1040; 40 is
		// not above 150, so the menu is not reopened. The absolute value keeps the test working if
		// the clock moves backwards.
		if (Math.abs(System.currentTimeMillis() - oldMenuCloseTime) > 150)
		{
			return true;
		}
		return false;
	}

	/**
	 * Selects and scrolls to the row and focuses the table; with edit and editable set it starts
	 * editing view column 1, which is the export-name column while the iterator column is hidden.
	 */
	public void setSelectedIndex(int index, boolean edit)
	{
		if (index != -1)
		{
			table.getSelectionModel().setSelectionInterval(index, index);
			Rectangle r = table.getCellRect(index, 1, true);
			table.scrollRectToVisible(r);
			table.requestFocusInWindow();
			if (edit && editable)
			{
				table.editCellAt(index, 1);
			}
		}
	}
	
	/**
	 * Replaces all rows with the given collection, or clears them when it is null, reinstalls the
	 * type editors and re-sorts.
	 */
	public void setBinding(Collection prop)
	{
		synchronized (m_bindings)
		{
			m_bindings.clear();
			if(prop != null)
			{
				m_bindings.addAll(prop);
			}
		}
		// Fresh type editor and renderer instances are created and receive the current custom
		// types.
		setKnownType(TypeConverter.getSharedConverter().getAvailableInputTypes());
		fireTableDataChanged();
	}
	
	public boolean isEditable()
	{
		return editable;
	}
	
	public String[] getKnownType()
	{
		return knownType;
	}
	
	/**
	 * Hides the popup (created in initialize, so never null here) and re-derives every action's
	 * enabled state; group binding follows the flag regardless of the row count.
	 */
	public void setEditable(boolean b)
	{
		editable = b;
		menu.setVisible(false);
		actionBindParameter.setEnabled(b && allowBindingChanges);
		actionRestoreDefaultInputBindings.setEnabled(b && allowBindingChanges);
		
		if (table.getSelectedRow() == -1)
		{
			actionDeleteSelected.setEnabled(false);
		}
		else
		{
			actionDeleteSelected.setEnabled(b && allowBindingChanges);
		}
		actionGroupBinding.setEnabled(b);
	}
	
	/**
	 * Installs text-field editors for local name and description and the button editor for the
	 * export name.
	 */
	private void setupEditors()
	{
		JTextField tf = new JTextField();
		tf.setFont(VCOFonts.TABLECELL);
		tf.setForeground(UIUtils.dunesGrayText);
		tf.setBorder(new LineBorder(UIUtils.dunesGrayBorder));
		// MemberDocument receives a pattern of one or more letters or connector punctuation
		// followed by letters, digits or connector punctuation, shaping names such as my_var2.
		tf.setDocument(new MemberDocument("[\\p{L}\\p{Pc}]+[\\p{L}\\p{N}\\p{Pc}]*"));
		DefaultCellEditor editor = new DefaultCellEditor(tf);
		table.getColumn(Columns.LocalName).setCellEditor(editor);

		JTextField tf2 = new JTextField();
		tf2.setFont(VCOFonts.TABLECELL);
		tf2.setForeground(VCOColors.TABLECELLTEXT_UNSELECTED);
		tf2.setBorder(new LineBorder(UIUtils.dunesGrayBorder));
		DefaultCellEditor editor2 = new DefaultCellEditor(tf2);
		table.getColumn(Columns.Description).setCellEditor(editor2);

		// A separate instance from the renderer installed in initialize, so the editor's internal
		// value is independent of painting.
		ExportNameCellEditor bEditor = new ExportNameCellEditor();
		table.getColumn(Columns.ExportName).setCellEditor(bEditor);
	}
	
	/**
	 * Stores the types and installs two separate TypeTableCellEditor instances, one as the Type
	 * column's editor and one as its renderer, in input or output mode; custom types are applied
	 * when already known.
	 */
	public void setKnownType(String[] strings)
	{
		knownType = strings;
		TypeEditor.TypeEditorMode mode = isInputBinding() ? TypeEditor.TypeEditorMode.MODE_INPUT : TypeEditor.TypeEditorMode.MODE_OUTPUT;
		TypeTableCellEditor typeCellEditor = new TypeTableCellEditor(mode);
		table.getColumn(Columns.Type).setCellEditor(typeCellEditor);
		TypeTableCellEditor typeCellRenderer = new TypeTableCellEditor(mode);
		table.getColumn(Columns.Type).setCellRenderer(typeCellRenderer);
		
		if(customTypes != null)
		{
			typeCellEditor.setCustomTypes(customTypes);
			typeCellRenderer.setCustomTypes(customTypes);
		}
	}
	
	/**
	 * Updates the installed type editor and renderer directly; the casts rely on setKnownType
	 * having installed TypeTableCellEditor instances, which knownType being non-null indicates.
	 */
	public void setCustomTypes(Collection<String> customTypes)
	{
		this.customTypes = customTypes;
		
		if(knownType != null)
		{
			((TypeTableCellEditor)table.getColumn(Columns.Type).getCellEditor()).setCustomTypes(customTypes);
			((TypeTableCellEditor)table.getColumn(Columns.Type).getCellRenderer()).setCustomTypes(customTypes);
		}
	}
	
	/**
	 * Maps the model column through the enum ordinal. Export name yields NULL_BINDING for explicit
	 * non-bindings, otherwise the delegate's variable with that name, or null if none; Type shows
	 * the element type for iterator rows; Description prefers the bound variable's description,
	 * then the row's own, then an empty string.
	 */
	public Object getValueAt(int rowIndex, int columnIndex)
	{
		Bindable be = null;
		synchronized (m_bindings)
		{
			be = m_bindings.get(rowIndex);
		}
		
		Columns column = Columns.fromModelIndex(columnIndex);
		
		switch (column)
		{
			case LocalName:
				return be.getBindName();
			case ExportName:
				if(be.isExplicitlyNotBound())
				{
					return BindingVariable.NULL_BINDING;
				}
				else
				{
					// Each call walks the delegate's full variable list, once per painted
					// export-name cell.
					return getParameterWithName(be.getBindVariable());
				}
			case Type:
				return extractType(be);
			case Iterator:
				return be.isIterator();
			case Description:
				// A bound variable's description overrides the row's own, which is why
				// isCellEditable locks Description for bound rows.
				BindingVariable param = getParameterWithName(be.getBindVariable());
				
				if (param != null)
				{
					return param.getDescription();
				}
				else
				{
					if(be.getDescription() != null)
					{
						return be.getDescription();
					}
					else
					{
						return "";
					}
				}
			default:
				return null;
		}
	}
	
	/**
	 * Iterator rows bind per element, so the displayed type is the element type computed by
	 * Type.getElementType.
	 */
	private String extractType(Bindable be)
	{
		if(be.isIterator())
		{
			return Type.getElementType(be.getType());
		}
		else
		{
			return be.getType();
		}
	}
	
	/**
	 * Applies an edit from the table and notifies the delegate only when something was accepted:
	 * duplicate local names blink instead, and export names whose type does not match are refused
	 * by tryToSetExportName.
	 */
	public void setValueAt(Object aValue, int rowIndex, int columnIndex)
	{
		Bindable be = null;
		synchronized (m_bindings)
		{
			// Rows may have been removed while an editor was still open; such late writes are
			// dropped.
			if(rowIndex >= m_bindings.size())
			{
				return;
			}
			
			be = m_bindings.get(rowIndex);
		}
		
		boolean edited = false;

		Columns column = Columns.fromModelIndex(columnIndex);
		
		switch (column)
		{
			case LocalName:
				// Names compare ignoring case: renaming a row to "Name" while another row is
				// "name" blinks and keeps the old name.
				if (!checkDuplicateName(be, (String)aValue))
				{
					be.setBindName((String)aValue);
					edited = true;
				}
				else
				{
					ComponentBlinker.doBlinking(table, _localizator.getResourceString("DUPLICATE_NAME"));
				}
				break;
			case ExportName:
				// The export-name editor's value is a BindingVariable or null; null removes the
				// mapping.
				edited = tryToSetExportName(be, (BindingVariable)aValue);
				break;
			case Type:
				be.setType((String)aValue);
				edited = true;
				break;
			case Description:
				// The row's description is only stored when it is not bound to a known variable,
				// since the variable's description is what getValueAt shows.
				BindingVariable param = getParameterWithName(be.getBindVariable());
				if (param == null)
				{
					// not a real parameter
					be.setDescription(aValue.toString());
				}
				// Set even when the text was not stored, so the delegate is still notified.
				edited = true;
				break;
			default:
				break;
		}
		
		if (edited)
		{
			notifyDelegateBindingsChanged();
		}
	}
	
	/**
	 * Copies name, bind variable, description, explicit-no-binding flag and type into the existing
	 * row object, keeping its identity; contains matches by equals. The iterator flag is not
	 * copied, and the table is not refreshed here.
	 */
	public void updateElementIfExists(Bindable newElement, Bindable oldElement)
	{
        if (m_bindings.contains(oldElement))
        {
        	oldElement.setBindName(newElement.getBindName());
        	oldElement.setBindVariable(newElement.getBindVariable());
        	oldElement.setDescription(newElement.getDescription());
        	oldElement.setExplicitlyNotBound(newElement.isExplicitlyNotBound());
        	oldElement.setType(newElement.getType());
            notifyDelegateBindingsChanged();
        }
    }
	
	/**
	 * Opens the single-selection chooser for an element edited outside the table and binds the
	 * choice with the usual type check; returns false on cancel or mismatch.
	 */
	public boolean bindElementExternaly(Bindable be)
	{
		BindingVariable bv = chooseExportValueToElement(be, null, m_isInputBinding, m_allowExplicitNoBinding);
		if(bv != null)
		{
			return tryToSetExportName(be, bv);
		}
		
		return false;
	}
	
	/**
	 * Null removes the mapping. Otherwise iterator differences are reconciled first: an iterator
	 * row against a plain variable compares its element type, a plain row against an iterator
	 * variable compares the variable's element type. An untyped row takes the variable's type. On
	 * a match the row is bound and takes the variable's iterator flag.
	 */
	private boolean tryToSetExportName(Bindable be, BindingVariable param)
	{
		if(param == null)
		{
			// we remove the mapping
			be.setBindVariable(null);
			return true;
		}
		
		String exportType = param.getType();
		String localType = be.getType();
		
		// Set before the type check, so the flag stays even if the match fails and false is
		// returned.
		if(param.isExplicitlyNotBound())
		{
			be.setExplicitlyNotBound(true);
		}
		else
		{
			be.setExplicitlyNotBound(false);
		}
		
		// check that the local/export iterators match : if the type are the same
		// and if one of them is an iterator and the other not, it's ok
		
		if(localType != null && be.isIterator() && !param.isIterator())
		{
			localType = Type.getElementType(localType);
		}
		else if(localType != null && !be.isIterator() && param.isIterator())
		{
			exportType = Type.getElementType(exportType);
		}
		
		// Rows without a type adopt the chosen variable's type, so the comparison below is against
		// itself.
		if (localType == null)
		{
			localType = param.getType();
			be.setType(param.getType());
		}
		
		if (WorkflowVariablesHelper.isTypeMatching(localType, exportType))
		{
			be.setBindVariable(param.getName());
			
			// The row's iterator flag follows the chosen variable, whatever it was before.
			be.setIterator(param.isIterator());
			return true;
		}
		
		return false;
	}
	
	/**
	 * Source is skipped by identity so a row may keep its own name; a null source, as in
	 * restoreDefaultInputBindings, checks every row.
	 */
	public boolean checkDuplicateName(Bindable source, String name)
	{
		synchronized (m_bindings)
		{
			// names are compared ignoring case
			for (Bindable be : m_bindings)
			{
				if (source != be && be.getBindName().equalsIgnoreCase(name))
				{
					return true;
				}
			}
		}
		
		return false;
	}
	
	/**
	 * The sorted column's label gets "+" when ascending and "-" when descending, e.g. "Type-".
	 */
	public String getColumnName(int columnIndex)
	{
		Columns column = Columns.fromModelIndex(columnIndex);
		if (column == sortedColumn)
		{
			return _localizator.getResourceString(column.headerName) + (sortedMode > 0 ? "+" : "-");
		}
		return _localizator.getResourceString(column.headerName);
	}
	
	/**
	 * The HEADER_ROW row makes the JTable rebuild its columns.
	 */
	public void fireTableStructureChanged()
	{
		fireTableChanged(new TableModelEvent(this, TableModelEvent.HEADER_ROW));
	}
	
	/**
	 * Remembers the selected rows as objects, re-sorts, sends a whole-table event (after which the
	 * JTable drops the selection), then reselects each object at its new index. Example: element E
	 * selected at row 2 moves to row 0 after sorting, so row 0 becomes selected.
	 */
	public void fireTableDataChanged()
	{
		int[] oldSel = table.getSelectedRows();
		Object[] oldSelObject = new Object[oldSel.length];
		if (oldSel.length > 0)
		{
			for(int i=0;i<oldSel.length;i++)
			{
				// Selected indices past the end, e.g. right after rows were removed, are skipped.
				if(oldSel[i] < m_bindings.size())
				{
					oldSelObject[i] = m_bindings.get(oldSel[i]);
				}
			}
		}
		
		// With sortedMode 0 every compare is 0 and the stable sort keeps insertion order.
		Collections.sort(m_bindings, this);
		
		fireTableChanged(new TableModelEvent(this));
		if (oldSelObject.length > 0)
		{
			try
			{
				// Adjusting mode makes the selection listener act once, on the final selection,
				// instead of on each added interval.
				table.getSelectionModel().setValueIsAdjusting(true);
				for(int i=0;i<oldSelObject.length;i++)
				{
					if(oldSelObject[i] != null)
					{
						// indexOf matches by equals, so of two equal rows the first is reselected.
						int index = m_bindings.indexOf(oldSelObject[i]);
						if(index != -1)
						{
							table.getSelectionModel().addSelectionInterval(index, index);
						}
					}
				}
			}
			finally
			{
				table.getSelectionModel().setValueIsAdjusting(false);
			}
		}
	}
	
	/**
	 * Walks the type/listener pairs from the end, so the most recently added listener is notified
	 * first.
	 */
	public void fireTableChanged(TableModelEvent e)
	{
		Object[] listeners = listenerList.getListenerList();
		for (int i = listeners.length - 2; i >= 0; i -= 2)
		{
			if (listeners[i] == TableModelListener.class)
			{
				((TableModelListener)listeners[i + 1]).tableChanged(e);
			}
		}
	}
	
	/**
	 * Counts every enum constant, including the iterator column even while it is hidden from the
	 * view.
	 */
	public int getColumnCount()
	{
		return Columns.values().length;
	}
	
	public int getRowCount()
	{
		synchronized (m_bindings)
		{
			return m_bindings.size();
		}
	}
	
	/**
	 * Every column reports String; display and editing rely on the renderers and editors set per
	 * column.
	 */
	public Class getColumnClass(int columnIndex)
	{
		return String.class;
	}
	
	/**
	 * Not editable: nothing can be edited. With parameter edition: every cell except Type and
	 * Description of rows bound to a known variable. Otherwise only the export-name column. Each
	 * row must be a BindingElement because of the cast.
	 */
	public boolean isCellEditable(int rowIndex, int columnIndex)
	{
		BindingElement be = null;
		synchronized (m_bindings)
		{
			be = (BindingElement)m_bindings.get(rowIndex);
		}
		
		Columns column = Columns.fromModelIndex(columnIndex);
		
		if (editable)
		{
			if (allowParameterEdition)
			{
				// Type and description are read-only when bound to an existing variable
				if (column == Columns.Type || column == Columns.Description)
				{
					// Looks up the variable by the element's export name, case-insensitively.
					BindingVariable param = getParameterWithName(be.getExportName());
					if (param != null)
					{
						return false;
					}
				}
				return true;
			}
			else
			{
				if (column == Columns.ExportName)
				{
					return true;
				}
			}
		}
		return false;
	}
	
	public void addTableModelListener(TableModelListener l)
	{
		listenerList.add(TableModelListener.class, l);
	}
	
	public void removeTableModelListener(TableModelListener l)
	{
		listenerList.remove(TableModelListener.class, l);
	}
	
	/**
	 * Opens the creator dialog with a name suggested by the delegate from "att", then creates a
	 * workflow parameter with a binding row, an attribute with a binding row, or a plain unbound
	 * row, depending on the chosen mode; cancel does nothing.
	 */
	public void addNewInOutElement()
	{
		Window win = FocusManager.getCurrentManager().getFocusedWindow();
		String name = getNextWorkflowVariable("att");
		String title = null;
		InOutElementCreator.Result result = InOutElementCreator.chooseElement(win, this, name, null, title, m_creationMask, m_isInputBinding, customTypes, getFactory());
		
		if(result != null)
		{
			// mode 2: parameter, 1: attribute, 0: plain binding element
			if(result.mode == InOutElementCreator.MODE_CREATE_PARAMETER)
			{
				addNewParameter(result.type, result.name, result.description, true);
			}
			else if(result.mode == InOutElementCreator.MODE_CREATE_ATTRIBUTE)
			{
				addNewAttribute(result.type, result.name, result.description, result.value, true);
			}
			else if(result.mode == InOutElementCreator.MODE_CREATE_NONE)
			{
				addNewBindingElement(result.type, result.name, null, result.description);
			}
		}
	}
	
	/**
	 * Called from the chooser's create button: creates a parameter or attribute named from the
	 * element's bind name and binds the element to it directly. Returns the new variable, or null
	 * on cancel or for any other mode.
	 */
	public BindingVariable bindNewInOutElement(Bindable bindingElement, boolean isInput)
	{
		Window win = FocusManager.getCurrentManager().getFocusedWindow();
		
		String oldName = null;
		
		if(bindingElement != null)
		{
			oldName = bindingElement.getBindName();
		}
		else
		{
			oldName = getNextParameter("parameter");
		}
		
		String name = getNextWorkflowVariable(oldName);
		String title = null;
		
		// Keeps only the bits with values 2 and 4 of the creation mask.
		int mask = (m_creationMask & 6);
		InOutElementCreator.Result result = InOutElementCreator.chooseElement(win, this, name, bindingElement, title, mask, isInput, customTypes, getFactory());
		BindingVariable bv = null;
		
		if(result != null)
		{
			if(result.mode == InOutElementCreator.MODE_CREATE_PARAMETER)
			{
				ScriptModuleParameter param = addNewParameter(result.type, result.name, result.description, false);
				// Bound directly by name, without the type check done in tryToSetExportName.
				bindingElement.setBindVariable(param.getName());
				if(isInput)
				{
					bv = BindingVariable.createInputParameterBinding(param);
				}
				else
				{
					bv = BindingVariable.createOutputParameterBinding(param);
				}
				
				fireTableDataChanged();
			}
			else if(result.mode == InOutElementCreator.MODE_CREATE_ATTRIBUTE)
			{
				Attribute att = addNewAttribute(result.type, result.name, result.description, result.value, false);
				bindingElement.setBindVariable(att.getName());
				bv = new BindingVariable(att);
				fireTableDataChanged();
			}
		}
		
		return bv;
	}
	
	/**
	 * Creates the parameter at position 0, asks the delegate to add it on the editor's side, and,
	 * when createBinding is set, adds a row under a local name made unique by getNextParameter.
	 */
	private ScriptModuleParameter addNewParameter(String type, String name, String description, boolean createBinding)
	{
		ScriptModuleParameter param = new ScriptModuleParameter(0, name, type);
		param.setDescription(description);
		
		if(m_isInputBinding)
		{
			askDelegateToAddInputParameter(param);
		}
		else
		{
			askDelegateToAddOutputParameter(param);
		}
		
		// Computed even when no binding row is created.
		String lName = getNextParameter(name);
		
		if(createBinding)
		{
			addNewBindingElement(type, lName, name, description);
		}
		
		return param;
	}
	
	/**
	 * Same flow as addNewParameter for an attribute carrying an initial value given as a string.
	 */
	private Attribute addNewAttribute(String type, String name, String description, String value, boolean createBinding)
	{
		Attribute att = null;
		att = new Attribute(name, type);
		att.setDescription(description);
		att.setValueAsString(value);
		
		askDelegateToAddAttribute(att);
		
		String lName = getNextParameter(name);
		
		if(createBinding)
		{
			addNewBindingElement(type, lName, name, description);
		}
		
		return att;
	}
	
	/**
	 * name may be null, giving an unbound row. The row index is looked up after
	 * fireTableDataChanged because sorting may move the new row.
	 */
	private void addNewBindingElement(String type, String lName, String name, String description)
	{
		BindingElement newOne = new BindingElement(lName, name, type);
		newOne.setDescription(description);
		int row = -1;
		synchronized (m_bindings)
		{
			m_bindings.add(newOne);
		}
		
		fireTableDataChanged();
		row = m_bindings.indexOf(newOne);
		setSelectedIndex(row, false);
		notifyDelegateBindingsChanged();
	}
	
	/**
	 * Adds a security.group row of type LdapGroup and a timeout.date row of type Date, each only
	 * if no row already has that name ignoring case. The last added row is selected and edited; if
	 * both exist already nothing happens and no notification is sent.
	 */
	public void restoreDefaultInputBindings()
	{
		BindingElement be = null;
		
		// Null source so every existing row counts as a duplicate.
		if(!checkDuplicateName(null, "security.group"))
		{
			be = new BindingElement("security.group", null, "LdapGroup");
			be.setDescription("Any user member of this security group will be authorized to answer this 'Input'");
			
			synchronized (m_bindings)
			{
				m_bindings.add(be);
			}
		}
		
		if(!checkDuplicateName(null, "timeout.date"))
		{
			be = new BindingElement("timeout.date", null, "Date");
			be.setDescription("If not null, this input item will wait until date and will continue workflow execution.");
			synchronized (m_bindings)
			{
				m_bindings.add(be);
			}
		}
		
		// be holds the last row added, so it is non-null only when at least one default row was
		// created.
		if(be != null)
		{
			fireTableDataChanged();
			int row = m_bindings.indexOf(be);
			setSelectedIndex(row, true);
			notifyDelegateBindingsChanged();
		}
	}
	
	/**
	 * Opens the group binding dialog with a delegate that forwards each callback to this editor's
	 * helpers, so the dialog's changes reach the real delegate with this editor as source. On a
	 * result it updates or creates the target variable, then applies the dialog's bindings to the
	 * rows.
	 */
	protected void setupGroupBinding()
	{
		Window win = UIUtils.getFocusedWindow();
		BindingMapEditorDelegate delegate = new BindingMapEditorDelegate()
		{
			@Override
			public boolean isElementNameValid(BindingMapEditor editor, String name)
			{
				if(BindingMapEditor.this.delegate != null)
				{
					return BindingMapEditor.this.delegate.isElementNameValid(editor, name);
				}
				
				return true;
			}
			
			@Override
			public String getNextVariableName(BindingMapEditor editor, String base)
			{
				return askDelegateNextVariableName(base);
			}
			
			@Override
			public IVSOFactoryClient getFactory(BindingMapEditor editor)
			{
				return BindingMapEditor.this.getFactory();
			}
			
			@Override
			public Collection getBindingVariables(boolean isInput, String type)
			{
				return askDelegateBindingVariable(type);
			}
			
			@Override
			public void doAddOutputParameter(BindingMapEditor editor, ScriptModuleParameter param)
			{
				askDelegateToAddOutputParameter(param);
			}
			
			@Override
			public void doAddInputParameter(BindingMapEditor editor, ScriptModuleParameter param)
			{
				askDelegateToAddInputParameter(param);
			}
			
			@Override
			public void doAddAttribute(BindingMapEditor editor, Attribute att)
			{
				askDelegateToAddAttribute(att);
			}
			
			@Override
			public void didModifyBindings(BindingMapEditor editor)
			{
				notifyDelegateBindingsChanged();
			}
			
			@Override
			public void doUpdateParameter(BindingMapEditor editor, IParameter param)
			{
				askDelegateToUpdateParameter(param);
			}
		};
		
		// Vector.clone copies the list but not its elements, so the dialog gets its own list
		// holding the same Bindable objects.
		GroupBindingDialog dialog = new GroupBindingDialog(win, (List<BindingElement>)m_bindings.clone(), delegate, m_isInputBinding);
		dialog.setVisible(true);
		if (dialog.getResult() != null)
		{
			boolean createParameter = true;
			if (dialog.getResult().updateExisting)
			{
				// Null type fetches all variables so the named one can be found; an exact,
				// case-sensitive name match then updates its type instead of creating a new
				// variable.
				Collection<BindingVariable> allVariables = askDelegateBindingVariable(null);
				for (BindingVariable existingVariable:allVariables)
				{
					if (existingVariable.getName().equals(dialog.getResult().parameterName))
					{
						IParameter newParameter; 
						// Attribute-origin variables are updated as Attribute; all others as
						// ScriptModuleParameter.
						if (BindingVariable.ORIGIN_ATTRIBUTE.equals(existingVariable.getOrigin()))
						{
							newParameter = new Attribute(existingVariable.getName(), dialog.getResult().type);
						}
						else
						{
							newParameter = new ScriptModuleParameter();
						}
						newParameter.setName(existingVariable.getName());
						newParameter.setType(dialog.getResult().type);
						newParameter.setDescription(existingVariable.getDescription());
						askDelegateToUpdateParameter(newParameter);
						createParameter = false;
						break;
					}
				}
			}
			if (createParameter)
			{
				// A non-null attribute value means an attribute is created; otherwise a parameter
				// on the editor's side.
				if(dialog.getResult().attributeValue != null)
				{
					// import the parameter first
					Attribute attr = new Attribute(dialog.getResult().parameterName, dialog.getResult().type, dialog.getResult().attributeValue);
					askDelegateToAddAttribute(attr);
				}
				else
				{
					ScriptModuleParameter param = new ScriptModuleParameter();
					param.setName(dialog.getResult().parameterName);
					param.setType((dialog.getResult().type));
					
					if(m_isInputBinding)
					{
						askDelegateToAddInputParameter(param);
					}
					else
					{
						askDelegateToAddOutputParameter(param);
					}
				}
			}
			
			List<BindingElement> newBindings = dialog.getResult().bindings;
			// apply the bindings edited in the dialog
			for(int i=0;i<m_bindings.size();i++)
			{
				// Pairs rows with the dialog's bindings by index, so the result list must keep the
				// same order and be at least as long as m_bindings.
				m_bindings.get(i).apply(newBindings.get(i));
			}
			this.fireTableDataChanged();
			notifyDelegateBindingsChanged();
		}
	}
	
	/**
	 * Opens a multi-select chooser and adds one row per chosen variable, named from its composite
	 * field name or else its name and made unique. Explicit no-binding choices give an unbound row
	 * marked as such. The last new row is selected and edited; cancelling adds nothing.
	 */
	public void addParameter()
	{
		Collection<BindingVariable> ret = chooseVariables(m_isInputBinding);
		Iterator<BindingVariable> iter = ret.iterator();
		
		BindingElement newOne = null;
		while(iter.hasNext())
		{
			BindingVariable var = iter.next();
			newOne = new BindingElement(null);
			
			String bindingBaseName = var.getCompositeFieldName() != null ? var.getCompositeFieldName() : var.getName();
			
			// Computed after earlier rows of this loop were added, so two chosen variables named x
			// give rows x and param1.
			newOne.setLocalName(getNextParameter(bindingBaseName));
			if(var.isExplicitlyNotBound())
			{
				newOne.setExportName(null);
				newOne.setExplicitlyNotBound(true);
			}
			else
			{
				newOne.setExplicitlyNotBound(false);
				newOne.setExportName(var.getName());
			}
			
			// The type is copied from the variable, so no type check is needed.
			newOne.setType(var.getType());
			
			synchronized (m_bindings)
			{
				m_bindings.add(newOne);
			}
		}
	
		if (newOne != null)
		{
			fireTableDataChanged();
			int row  = m_bindings.indexOf(newOne);
			setSelectedIndex(row, true);
			notifyDelegateBindingsChanged();
		}
	}
	
	/**
	 * Returns init when no row's local name equals it ignoring case, otherwise the first free name
	 * among param1, param2 and so on. Example: init "x" with a row "x" and no "param1" yields
	 * "param1". Every row must be a BindingElement because of the cast.
	 */
	private String getNextParameter(String init)
	{
		String base = "param";
		String arg = init;
		synchronized (m_bindings)
		{
			int i = 0;
			boolean ok = true;
			do
			{
				ok = true;
				Iterator iter = m_bindings.iterator();
				while (iter.hasNext())
				{
					BindingElement param = (BindingElement)iter.next();
					if (arg.equalsIgnoreCase(param.getLocalName()))
					{
						ok = false;
						break;
					}
				}
				i++;
				if (!ok)
				{
					arg = base + i;
				}
			} while (!ok);
	
			return arg;
		}
	}
	
	private String getNextWorkflowVariable(String baseName)
	{
		// Falls back to "variable" when the delegate returns no suggestion.
		String name = askDelegateNextVariableName(baseName);
		
		if(name == null)
		{
			name = "variable";
		}
		
		return name;
	}
	
	/**
	 * Collects the selected row objects first so the indices stay valid, then removes them;
	 * Vector.removeAll removes every element equal to one collected.
	 */
	public void deleteSelectedParameter()
	{
		synchronized (m_bindings)
		{
			Vector toRemove = new Vector();
			int[] index = table.getSelectedRows();
			for (int i=0;i<index.length;i++)
			{
				int ind = index[i];
				BindingElement param = (BindingElement)m_bindings.get(ind);
				toRemove.add(param);
			}
	
			m_bindings.removeAll(toRemove);
		}
		fireTableDataChanged();
		notifyDelegateBindingsChanged();
	}
	
	/**
	 * Grey text, selection colour when selected, and an opaque white background only for cells the
	 * model reports as editable.
	 */
	public class TitleTableCellRenderer extends DefaultTableCellRenderer
	{
		private Font nFont = null;
		private Border border = new EmptyBorder(0, 2, 0, 2);
	
		public TitleTableCellRenderer()
		{
			nFont = UIUtils.getNormalTextFont();
		}
	
		public Component getTableCellRendererComponent(JTable table, Object value, boolean sel, boolean hasFocus, int row, int column)
		{
			super.getTableCellRendererComponent(table, value, sel, hasFocus, row, column);
			setBorder(border);
			setOpaque(false);
			setForeground(UIUtils.dunesGrayText);
			String display = (String)value;
			setToolTipText(display);
			setText(display);
			setIcon(null);
			if (sel)
			{
				setForeground(UIUtils.dunesSelectionColor);
			}
			if (table.isCellEditable(row, column))
			{
				setOpaque(true);
				setBackground(Color.white);
			}
			return this;
		}
	}
	
	/**
	 * Uses a placeholder element named "param" to build the multi-select chooser. Cancel yields an
	 * empty list; matches of NULL_BINDING are replaced by the shared constant so callers can
	 * compare against it.
	 */
	Collection<BindingVariable> chooseVariables(boolean isInput)
	{
		Window win = UIUtils.getFocusedWindow();
		BindingElement newOne = new BindingElement(null);
		newOne.setLocalName("param");
		m_currentChooser = createChooserDialog(newOne, isInput, true, m_allowExplicitNoBinding);
		Collection selected = m_currentChooser.show(win);
		// Cleared once show returns, since the create button should only accept while a chooser is
		// open.
		m_currentChooser = null;
		List<BindingVariable> result = new ArrayList<BindingVariable>();
		if(selected == null)
		{
			return result;
		}
		else
		{
			Iterator<BindingVariable> iter = selected.iterator();
			
			while(iter.hasNext())
			{
				BindingVariable bv = iter.next();
				
				if(bv.equals(BindingVariable.NULL_BINDING))
				{
					result.add(BindingVariable.NULL_BINDING);
				}
				else
				{
					result.add(bv);
				}
			}
			
			return result;
		}
	}
	
	/**
	 * Works on a clone so changes made in the chooser, such as a binding from the create button,
	 * reach the original only on confirmation through apply. Cancel or an empty selection returns
	 * oldValue; otherwise the first selection is returned.
	 */
	private BindingVariable chooseExportValueToElement(Bindable originalBe, BindingVariable oldValue, boolean isInput, boolean allowExplicitNoBinding)
	{
		Window win = UIUtils.getFocusedWindow();
        Bindable be = originalBe != null ? ((Bindable) originalBe.clone()) : null;
        
        m_currentChooser = createChooserDialog(be, isInput, false, allowExplicitNoBinding);
		Collection selected = m_currentChooser.show(win);
		m_currentChooser = null;
		
		if(selected == null || selected.size() == 0)
		{
			return oldValue;
		}
		else
		{
			// Copies the clone's state back before the choice is returned to the caller.
			originalBe.apply(be);
			
			Iterator<BindingVariable> iter = selected.iterator();
			BindingVariable bv = iter.next();
			
			if(bv.equals(BindingVariable.NULL_BINDING))
			{
				return BindingVariable.NULL_BINDING;
			}
			else
			{
				return bv;
			}
		}
	}
	
	/**
	 * Builds the chooser title from the element's name and formatted description, falling back to
	 * a generic text, prefixed by originTitle. Multi-select shows checkboxes; single-select gets a
	 * default selection. The create button is added when creation is allowed.
	 */
	private GenericChooser createChooserDialog(Bindable be, boolean isInput, boolean isAllowMultiSelect, boolean allowExplicitNoBinding)
	{
		String chooserTitle = null;
		
		if (be != null)
		{
			String desc = HyperTextArea.formatText(be.getDescription());
			if (desc == null)
			{
				desc = _localizator.getResourceString("NO_DESCRIPTION");
			}
			// Example: bind name vm with no description gives a bold 'vm', a newline, then the
			// localized NO_DESCRIPTION text in italics.
			chooserTitle = "<B>'"+be.getBindName()+"'</b>\n"+"<i>"+desc+"</i>";
            
			if (originTitle != null)
			{
				chooserTitle = originTitle + " " + chooserTitle;
			}
		}
		
		if (chooserTitle == null)
		{
			chooserTitle = "<B>"+_localizator.getResourceString("CHOOSE_PARAMETER")+"</B>";
            if (originTitle != null)
			{
				chooserTitle = originTitle + " " + chooserTitle;
			}
		}
		
		BindingVariableListPanel list = new BindingVariableListPanel(isIteratorBindingsSupportEnabled());
		
		list.setShowSelectionCheckBox(isAllowMultiSelect);
		list.setHasDefaultSelection(!isAllowMultiSelect);
		
		JPanel panel = new JPanel(new GridLayout(0,1));
		panel.setOpaque(false);
		panel.setBorder(new EmptyBorder(0,8,0,0));
		
		
		if(m_allowCreation)
		{
			JButton createInWorkflowButton = getCreateInWorkflowButton(list, be, isInput);
			panel.add(createInWorkflowButton);
		}
		
		// The panel only has a child when creation is allowed, so the accessory is skipped
		// otherwise.
		if(panel.getComponentCount() > 0)
		{
			list.setAccesoryComponent(panel);
		}
		
		GenericChooser chooser = new GenericChooser(list, isAllowMultiSelect, chooserTitle);
		populateBindingVariables(chooser, be, allowExplicitNoBinding);
		
		return chooser;
	}
	
	/**
	 * Offers NULL_BINDING first when allowed, then the delegate's variables for the element's
	 * type, using the element type for iterator rows when iterator support is on.
	 */
	private void populateBindingVariables(GenericChooser chooser, Bindable be, boolean allowExplicitNoBinding)
	{
		ArrayList<BindingVariable> matching = new ArrayList<BindingVariable>();
		
		if(allowExplicitNoBinding)
		{
			matching.add(BindingVariable.NULL_BINDING);
		}
		
		String desiredType = be.getType();
		
		if(isIteratorBindingsSupportEnabled() && be instanceof BindingElement && be.isIterator())
		{
			desiredType = Type.getElementType(desiredType);
		}
		
		Collection<BindingVariable> export = askDelegateBindingVariable(desiredType);
		
		if (export != null)
		{
			matching.addAll(export);
		}
		
		chooser.getListPanel().setElements(matching);
	}
	
	/**
	 * Gathers variables matching the element type and the iterable type, marking the second group
	 * as iterators; for a plain row the iterable type is read from a clone switched to iterator.
	 */
	private List<BindingVariable> createConstantAndIteratorBindings(BindingElement be)
	{
		ArrayList<BindingVariable> result = new ArrayList<BindingVariable>();
		String nonIterableType = be.getType();
		String interableType = "";
		
		if(be.isIterator())
		{
			nonIterableType = Type.getElementType(be.getType());
			interableType = be.getType();
		}
		else
		{
			BindingElement newEl = (BindingElement)be.clone();
			newEl.setIterator(true);
			interableType = newEl.getType();
		}
		
		
		Collection<BindingVariable> export = askDelegateBindingVariable(nonIterableType);
		
		if(export != null)
		{
			result.addAll(export);
		}
		
		export = askDelegateBindingVariable(interableType);
		
		if(export != null)
		{
			for(BindingVariable var : export)
			{
				// Marks the delegate's returned objects themselves as iterators.
				var.setIsIterator(true);
			}
			
			result.addAll(export);
		}
		
		return result;
	}
	
	/**
	 * Link button that creates a new variable from the chooser, adds and selects it in the list,
	 * and accepts the open chooser when one was created.
	 */
	private JButton getCreateInWorkflowButton(final GenericListPanel listPanel, final Bindable bindingElement, final boolean isInput)
	{
		JButton button = UIUtils.createLinkButton(_localizator.getResourceString("CREATE_IN_WORKFLOW"), "cmd.add", null, null);
		button.setBorderPainted(false);
		
		button.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				BindingVariable bv = bindNewInOutElement(bindingElement, isInput);
				listPanel.addElement(bv);
				listPanel.setSelectedElement(bv);
				if(m_currentChooser != null && bv != null)
				{
					// Accepting ends the blocking show call, which then returns the newly selected
					// variable.
					m_currentChooser.accept();
				}
			}
		});
		
		return button;
	}
	
	public class HeaderTableCellRenderer extends DefaultTableCellRenderer
	{
		private Font nFont = null;
		private Icon iconUp = null;
		private Icon iconDown = null;
		private Border fullBorder = null;
		
		public HeaderTableCellRenderer()
		{
			nFont = UIUtils.getNormalTextFont();
			Border outBorder = new SoloLineBorder(SwingConstants.EAST, UIUtils.dunesGray50, 1);
			Border inBorder = new EmptyBorder(0, 3, 0, 0);
			fullBorder = new CompoundBorder(outBorder, inBorder);
		}
		
		/**
		 * Only string values get the grey header styling with the one-pixel line on the east edge.
		 */
		public Component getTableCellRendererComponent(JTable table, Object value, boolean sel, boolean hasFocus, int row, int column)
		{
			super.getTableCellRendererComponent(table, value, sel, hasFocus, row, column);
			
			if(value instanceof String)
			{
				String display = (String)value;
				setText(display);
				setOpaque(true);
				setHorizontalAlignment(SwingConstants.LEFT);
				setBackground(UIUtils.dunesGrayBorder);
				setBorder(fullBorder);
				setForeground(UIUtils.dunesControlBorder);
			}
			
			return this;
		}
	}
	
	/**
	 * Finds a delegate variable by name ignoring case; returns null without a delegate, without a
	 * match, or for a null name, since equalsIgnoreCase(null) is false.
	 */
	private BindingVariable getParameterWithName(String val)
	{
		
		if (delegate != null)
		{
			Collection export = askDelegateBindingVariable(null);
			if (export != null)
			{
				Iterator iter = export.iterator();
				while (iter.hasNext())
				{
					BindingVariable param = (BindingVariable)iter.next();
					if (param.getName().equalsIgnoreCase(val))
					{
						return param;
					}
				}
			}
		}
		
		return null;
	}

	public void actionPerformed(ActionEvent e)
	{
		// Dispatches the cmd.add, cmd.add.new and cmd.del commands; other commands are ignored.
		String action = e.getActionCommand();
		if (action.equals("cmd.add"))
		{
			addParameter();
		}
		else if (action.equals("cmd.add.new"))
		{
			addNewInOutElement();
		}
		else if (action.equals("cmd.del"))
		{
			deleteSelectedParameter();
		}
	}
	
	public void endEdition()
	{
		if (table.isEditing())
		{
			// Stopping the edit commits the editor's value through setValueAt.
			table.getCellEditor().stopCellEditing();
		}
	}
	
	public Vector getBindings()
	{
		synchronized (m_bindings)
		{
			// Returns a new vector, so callers can change the list without affecting the table,
			// though the rows are the same objects.
			return new Vector(m_bindings);
		}
	}
	
	public void setAllowParameterEdition(boolean allowParameterEdition)
	{
		// Takes effect on the next isCellEditable or popup request; nothing is repainted here.
		this.allowParameterEdition = allowParameterEdition;
	}
	
	/**
	 * Shows or hides every toolbar button, then forces the group binding button visible; updates
	 * the bind and delete actions but not restore-defaults.
	 */
	public void setAllowBindingsChange(boolean allow)
	{
		allowBindingChanges = allow;
		setToolBarVisible(allow);
		getToolBarButton(actionGroupBinding).setVisible(true);
		actionBindParameter.setEnabled(isEditable() && allowBindingChanges);
		
		if (table.getSelectedRow() != -1)
		{
			actionDeleteSelected.setEnabled(isEditable() && allowBindingChanges);
		}
		else
		{
			actionDeleteSelected.setEnabled(false);
		}
	}
	
	private JButton getToolBarButton(Action associatedAction)
	{
		// Matches buttons by identity of their action; the group button is always in the toolbar,
		// so setAllowBindingsChange finds it.
		for (Component component : toolBar.getComponents())
		{
			if (component instanceof JButton && ((JButton)component).getAction() == associatedAction)
			{
				return (JButton)component;
			}
		}
		return null;
	}
	
	private void setToolBarVisible(boolean visible)
	{
		for(Component component : toolBar.getComponents())
		{
			component.setVisible(visible);
		}
	}
	
	public int getCreationMask()
	{
		return m_creationMask;
	}
	
	public void setCreationMask(int creationMask)
	{
		m_creationMask = creationMask;
	}
	
	public void setAllowExplicitNoBinding(boolean flag)
	{
		m_allowExplicitNoBinding = flag;
	}
	
	public String getOriginTitle()
	{
		return originTitle;
	}
	
	public void setOriginTitle(String originTitle)
	{
		// Escapes ampersands because the title is used inside the HTML chooser title, e.g. "A & B"
		// becomes "A &amp; B".
		if(originTitle != null)
		{
			this.originTitle = originTitle.replaceAll("&", "&amp;");
		}
		else
		{
			this.originTitle = null;
		}
	}
	
	/**
	 * One class serves as renderer and editor for the export-name column. As editor, a click opens
	 * the chooser for the editing row, keeps the choice in internalValue and stops editing, which
	 * makes the JTable write that value through setValueAt.
	 */
	public class ExportNameCellEditor extends AbstractCellEditor implements ActionListener, TableCellEditor, TableCellRenderer
	{
		private static final long serialVersionUID = 1L;
		
		private JTable tableOwner;
		/**
		 * Value handed back to the JTable; null means the row is not set.
		 */
		private BindingVariable internalValue;
		private JButton button = UIUtils.createLinkButton("", "select", null, this);
	
		public ExportNameCellEditor()
		{
			button.setBorder(new EmptyBorder(0, 4, 0, 4));
			button.setBorderPainted(true);
		}
	
		/**
		 * Shows the variable's name with its origin in brackets; iterator rows show name[i], or
		 * ref[i].field for composite field references; explicit non-bindings show NULL; anything
		 * else shows "not set" centered. Example: vms with origin O reads "vms [O]", or "vms[i]
		 * [O]" when iterating.
		 */
		public void setEditorValue(Object val, boolean sel, boolean focus, boolean isIterator)
		{
			if (val instanceof BindingVariable)
			{
				internalValue = (BindingVariable)val;
				String display = null;
				
				if(isIterator)
				{
					String variableRef = internalValue.getName() + "[i]";
					if(Type.isCompositeTypeFieldReference(internalValue.getName()))
					{
						variableRef = Type.varReferenceFromCompositeTypeFieldReference(internalValue.getName()) + "[i]." + Type.fieldNameFromCompositeTypeFieldReference(internalValue.getName());
					}
					display = variableRef + " [" + internalValue.getOrigin() + "]";
				}
				else
				{
					display = internalValue.getName() + " [" + internalValue.getOrigin() + "]";
				}
				
				if(internalValue.isExplicitlyNotBound())
				{
					display = "NULL";
				}
				
				button.setText(display);
				button.setHorizontalAlignment(SwingConstants.LEFT);
			}
			else
			{
				internalValue = null;
				String display = "not set";
				button.setText(display);
				button.setHorizontalAlignment(SwingConstants.CENTER);
			}
			
			if(isIterator)
			{
				button.setToolTipText(_localizator.getResourceString("ITERATOR_BINDING_TOOLTIP"));
				((ActionButtonUI) button.getUI()).setForeground(VCONimbusStyle.ITERATOR_BINDING_COLOR_DARK);
			}
			else
			{
				button.setToolTipText(null);
				((ActionButtonUI)button.getUI()).setForeground(UIUtils.dunesControlBorder);
			}
			
			if (sel)
			{
				button.setOpaque(true);
				button.setBackground(UIUtils.dunesBlueSelection);
			}
			else
			{
				button.setOpaque(false);
			}
			
			// The button is disabled whenever the panel is not editable.
			button.setEnabled(editable);
		}
	
		public JComponent getComponent(boolean editableMode, JTable table)
		{
			tableOwner = table;
			return button;
		}
	
		public void actionPerformed(ActionEvent e)
		{
			// The editing row is a view row, used directly as a list index; this holds because
			// sorting is done in the model, not by a row sorter.
			int sel = tableOwner.getEditingRow();
			button.setOpaque(true);
			button.setBackground(UIUtils.dunesBlueSelection);
			BindingElement be = null;
			
			synchronized (m_bindings)
			{
				be = (BindingElement)m_bindings.get(sel);
			}
		
			if(be != null)
			{
				// On cancel the previous value comes back, so setValueAt re-applies the same
				// variable.
				internalValue = chooseExportValueToElement(be, internalValue, m_isInputBinding, m_allowExplicitNoBinding);
				endEdition();
			}
		}
	
		public void endEdition()
		{
			// fireEditingStopped makes the JTable read getCellEditorValue and pass it to
			// setValueAt; table here is the outer panel's table.
			fireEditingStopped();
			table.repaint();
		}
	
		public Object getCellEditorValue()
		{
			return internalValue;
		}
	
		public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column)
		{
			setEditorValue(value, isSelected, true, isIteratorBinding(table, row));
			boolean edit = ((BindingMapEditor)table.getModel()).isEditable();
			return getComponent(edit, table);
		}
	
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
		{
			setEditorValue(value, isSelected, table.hasFocus(), isIteratorBinding(table, row));
			boolean edit = ((BindingMapEditor)table.getModel()).isEditable();
			return getComponent(edit, table);
		}
	}
	
	/**
	 * Reads the Iterator column through getValueAt using that column's model index; the lookup
	 * only runs with support on, when the column is in the column model.
	 */
	private boolean isIteratorBinding(JTable table, int row)
	{
		if(supportsIteratorBindings)
		{
			return ((Boolean)getValueAt(row, table.getColumn(Columns.Iterator).getModelIndex()));
		}
		
		return false;
	}
	
	/**
	 * Tooltip comes from getToolTipValue, and iterator rows are drawn in the iterator colour.
	 */
	private class LocalNameCellRenderer extends VMATableCell
	{
		private static final long serialVersionUID = 1L;
		
		@Override
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
		{
			Bindable el = null;
			
			synchronized (m_bindings)
			{
				el = m_bindings.get(row);
			}
			
			JComponent cmp = (JComponent)super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
			cmp.setToolTipText(getToolTipValue(el));
			
			if(el instanceof BindingElement && ((BindingElement)el).isIterator())
			{
				cmp.setForeground(VCONimbusStyle.ITERATOR_BINDING_COLOR);
			}
			
			return cmp;
		}
	}
	
	private String getToolTipValue(Bindable be)
	{
		// Iterator rows show the iterator tooltip instead of their description.
		String description = be.getDescription();
		
		if(be instanceof BindingElement && ((BindingElement)be).isIterator())
		{
			description = _localizator.getResourceString("ITERATOR_BINDING_TOOLTIP");
		}
		
		return description;
	}
	
	public boolean getAllowCreation()
	{
		return m_allowCreation;
	}
	
	public void setAllowCreation(boolean creation)
	{
		m_allowCreation = creation;
	}
	
	public boolean isIteratorBindingsSupportEnabled()
	{
		return supportsIteratorBindings;
	}
	
	public void enableIteratorBindingsSupport(boolean enabled)
	{
		// Does nothing if the state is unchanged, so the column is never added twice.
		if(supportsIteratorBindings == enabled)
		{
			return;
		}
		
		this.supportsIteratorBindings = enabled;
		
		if(enabled)
		{
			this.table.getColumnModel().addColumn(iteratorColumn);
			int iteratorColIdx = table.getColumnModel().getColumnIndex(Columns.Iterator);
			int descriptionColIdx = table.getColumnModel().getColumnIndex(Columns.nextColumn(Columns.Iterator));
			// The column is appended at the end, then moved to the export-name column's view
			// index. Example: LocalName, ExportName, Type, Description, Iterator becomes
			// LocalName, Iterator, ExportName, Type, Description, matching the enum order.
			table.moveColumn(iteratorColIdx, descriptionColIdx);
		}
		else
		{
			this.table.getColumnModel().removeColumn(iteratorColumn);
		}
	}
	
	@Override
	public boolean isElementNameValid(InOutElementCreator creator, String name)
	{
		// Callback from InOutElementCreator forwarded to the delegate; any name is valid without
		// one.
		if(delegate != null)
		{
			return delegate.isElementNameValid(this, name);
		}
		
		return true;
	}
	
	public int compare(Object o1, Object o2)
	{
		// Non-BindingElement pairs compare equal. The result is multiplied by sortedMode, so 0
		// makes all rows equal and -1 reverses the order.
		int ret = 0;
		if (o1 instanceof BindingElement && o2 instanceof BindingElement)
		{
			BindingElement b1 = (BindingElement) o1;
			BindingElement b2 = (BindingElement) o2;
			// No sort column chosen yet means local name order.
			Columns sortedColumn = this.sortedColumn != null ? this.sortedColumn : Columns.LocalName;
			switch (sortedColumn)
			{
				case LocalName:
					ret = ObjectCompare.compare(b1.getLocalName(), b2.getLocalName());
					break;
				case ExportName:
					ret = ObjectCompare.compare(b1.getExportName(), b2.getExportName());
					break;
				case Type:
					ret = ObjectCompare.compare(b1.getType(), b2.getType());
					break;
				case Iterator:
					ret = ObjectCompare.compare(b1.isIterator(), b2.isIterator());
					break;
				case Description:
					ret = ObjectCompare.compare(b1.getDescription(), b2.getDescription());
					break;
				default:
					break;
			}
		}
		return sortedMode * ret;
	}
	
	/**
	 * Constant order is the model column order: fromModelIndex uses ordinals, and headerName is
	 * the resource key for the column label.
	 */
	private enum Columns
	{
		LocalName("LOCAL_NAME"),
		Iterator("ITERATOR"),
		ExportName("EXPORT_NAME"),
		Type("TYPE"),
		Description("DESCRIPTION");
		
		public final String headerName;
		
		private Columns(String headerName)
		{
			this.headerName = headerName;
		}
		
		/**
		 * Relies on the JTable having created one default column per constant in model order,
		 * which getColumnCount guarantees.
		 */
		public static void initializeTableColumns(JTable table)
		{
			TableColumnModel columnModel = table.getColumnModel();
			int next = 0;
			for (Columns column : values())
			{
				columnModel.getColumn(next++).setIdentifier(column);
			}
		}
		
		public static Columns fromModelIndex(int modelIndex)
		{
			// Indexes values() directly, so an index outside 0 to 4 throws
			// ArrayIndexOutOfBoundsException.
			return values()[modelIndex];
		}
		
		public static Columns fromViewIndex(JTable table, int columnIndex)
		{
			// Works for any view order because it reads the identifier set by
			// initializeTableColumns.
			return (Columns) table.getColumnModel().getColumn(columnIndex).getIdentifier();
		}

		public static Columns nextColumn(Columns col)
		{
			// Returns the constant after col, null after the last one; for a null argument the
			// first constant is returned. Example: nextColumn(Iterator) is ExportName.
			Columns prev = null;
			for(Columns nextColumn : Columns.values())
			{
				if(prev == col)
				{
					return nextColumn;
				}
				prev = nextColumn;
			}
			return null;
		}
	}
}
