/*
 * Builds a Swing editor for a composite type: a type-name text field above a two-column table of
 * field definitions (name and type), with a toolbar to add, remove and reorder rows. The panel
 * either lays itself out with GridBagLayout or appends its two rows below the existing rows of a
 * caller-supplied GridBagLayout container. Edits travel from the cell editors through the table
 * model into the shared `fields` list. Each change then notifies the CompositeTypeChangeListeners
 * for that field and, through table-model and document events, the panel's ChangeListeners.
 * setEditMode decides what is editable, and validateData checks the current name and fields,
 * returning an error message or null.
 */
package ch.dunes.gui.editor;

import ch.dunes.gui.FormHelper;
import ch.dunes.gui.RolloverButton;
import ch.dunes.gui.UIUtils;
import ch.dunes.gui.graphics.VCOColors;
import ch.dunes.gui.graphics.VCOFonts;
import ch.dunes.gui.graphics.VCONimbusStyle;
import ch.dunes.model.type.CompositeTypeDefinition;
import ch.dunes.model.type.CompositeTypeDefinition.FieldDefinition;
import ch.dunes.model.type.TypeConverter;
import ch.dunes.model.type.helpers.ParserReader;
import ch.dunes.vso.gui.VMASortableTableHeader;
import ch.dunes.vso.gui.VMATableCell;
import ch.dunes.vso.plaf.VSOUIUtils;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridBagLayout;
import java.awt.LayoutManager;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.AbstractCellEditor;
import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;
import javax.swing.border.MatteBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumnModel;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

import org.apache.commons.lang.StringUtils;

/**
 * Row data lives in `fields`, which the inner table model reads directly, so every change to that
 * list must be followed by a table-model event for the table and listeners to see it.
 */
public class CompositeTypeDefinitionPanel extends JPanel {

	private static final long serialVersionUID = 1L;

	/**
	 * Applied by setEditMode: Full shows the toolbar and makes everything editable,
	 * NameCustomization allows only the type name and field names, and None makes everything
	 * read-only.
	 */
	public enum EditMode {
		Full, NameCustomization, None
	}

	/**
	 * Declaration order fixes the column index, because fromIndex and initializeColumns both map
	 * index i to values()[i]. Name is column 0 and Type is column 1, so reordering the constants
	 * reorders the table.
	 */
	private enum Columns {
		/* @formatter:off */
	Name("Name", String.class),
	Type("Type", String.class);
	/* @formatter:on */

		public final String headerName;
		public final Class<?> valuesClass;

		Columns(String headerName, Class<?> valuesClass) {
			this.headerName = headerName;
			this.valuesClass = valuesClass;
		}

		/**
		 * Tags each TableColumn with its constant as identifier so later getColumn(Columns.Name)
		 * lookups resolve. It must run after the table has built its columns from the model, whose
		 * column count equals values().length.
		 */
		public static void initializeColumns(JTable table) {
			TableColumnModel columnModel = table.getColumnModel();
			int next = 0;
			for (Columns column : values()) {
				columnModel.getColumn(next++).setIdentifier(column);
			}
		}

		/**
		 * An index outside 0..1 throws ArrayIndexOutOfBoundsException.
		 */
		public static Columns fromIndex(int index) {
			return Columns.values()[index];
		}
	}

	/**
	 * Reads the outer panel's `fields` list and keeps a set of read-only columns. It also keeps
	 * its own list of field-level listeners, separate from Swing's TableModelListeners.
	 */
	private class CompositeTypeTableModel extends AbstractTableModel {

		private static final long serialVersionUID = 1L;
		/**
		 * Starts empty, so both columns are editable until setEditMode marks some read-only.
		 */
		private Set<Columns> readOnlyColumns = new HashSet<Columns>();
		private List<CompositeTypeChangeListener> typeListenerList = new ArrayList<CompositeTypeChangeListener>();

		@Override
		public int getRowCount() {
			return fields.size();
		}

		@Override
		public int getColumnCount() {
			return Columns.values().length;
		}

		@Override
		public String getColumnName(int columnIndex) {
			return Columns.fromIndex(columnIndex).headerName;
		}

		@Override
		public Class<?> getColumnClass(int columnIndex) {
			return Columns.fromIndex(columnIndex).valuesClass;
		}

		@Override
		public boolean isCellEditable(int rowIndex, int columnIndex) {
			Columns col = Columns.fromIndex(columnIndex);
			return !readOnlyColumns.contains(col);
		}

		public void makeColumnReadOnly(Columns column) {
			readOnlyColumns.add(column);
		}

		public void makeColumnEditable(Columns column) {
			readOnlyColumns.remove(column);
		}

		@Override
		public Object getValueAt(int rowIndex, int columnIndex) {
			FieldDefinition field = fields.get(rowIndex);
			if (field == null) {
				return null;
			}
			switch (Columns.fromIndex(columnIndex)) {
			case Name:
				return field.name;
			case Type:
				return field.type;
			}
			return null;
		}

		/**
		 * Fields are replaced, not mutated: a new FieldDefinition is built from the trimmed input
		 * and the unchanged other attribute, with constructor order (type, name). Listeners
		 * receive the old instance and a second instance built from the same arguments. Example:
		 * typing " id " over a field of type "string" stores FieldDefinition("string", "id"). The
		 * following cell event also reaches the panel's ChangeListeners.
		 */
		@Override
		public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
			FieldDefinition field = fields.get(rowIndex);
			switch (Columns.fromIndex(columnIndex)) {
			case Name:
				fields.set(rowIndex, new FieldDefinition(field.type, ((String) aValue).trim()));
				fireFieldUpdated(field, new FieldDefinition(field.type, ((String) aValue).trim()));
				fireTableCellUpdated(rowIndex, columnIndex);
				break;
			case Type:
				fields.set(rowIndex, new FieldDefinition(((String) aValue).trim(), field.name));
				fireFieldUpdated(field, new FieldDefinition(((String) aValue).trim(), field.name));
				fireTableCellUpdated(rowIndex, columnIndex);
				break;
			}
		}

		public void addCompositeTypeChangeListener(CompositeTypeChangeListener listener) {
			typeListenerList.add(listener);
		}

		private void fireFieldRemoved(FieldDefinition field) {
			for (CompositeTypeChangeListener listener : typeListenerList) {
				listener.fieldRemoved(field);
			}
		}

		private void fireFieldAdded(FieldDefinition field) {
			for (CompositeTypeChangeListener listener : typeListenerList) {
				listener.fieldAdded(field);
			}
		}

		private void fireFieldUpdated(FieldDefinition oldValue, FieldDefinition newValue) {
			for (CompositeTypeChangeListener listener : typeListenerList) {
				listener.fieldChanged(oldValue, newValue);
			}
		}

		/**
		 * Public so the outer panel can announce removals after it has changed the list; it fires
		 * one fieldRemoved per entry, in list order.
		 */
		public void fireFieldsRemoved(List<FieldDefinition> removedFields) {
			for (FieldDefinition removedField : removedFields) {
				fireFieldRemoved(removedField);
			}
		}
	};

	/**
	 * One class acts as both renderer and editor for the Type column, showing a link-style button
	 * with the type or "not set". Clicking the editor's button opens TypeChooser and commits
	 * through stopCellEditing. createFieldsPanel installs separate instances for rendering and
	 * editing, so the renderer's internalValue is not the editor's.
	 */
	private class TypeEditor extends AbstractCellEditor implements ActionListener, TableCellEditor, TableCellRenderer {

		private static final long serialVersionUID = 1L;
		private JTable tableOwner;
		/**
		 * Value shown on the button and returned by getCellEditorValue; it is reset from the cell
		 * value each time the component is requested.
		 */
		private String internalValue;
		private JButton button = UIUtils.createLinkButton("", "select", null, this);

		public TypeEditor() {
			button.setBorder(new EmptyBorder(0, 4, 0, 4));
			button.setBorderPainted(true);
		}

		/**
		 * A null or empty value shows "not set". Selected rows get an opaque selection-colored
		 * background, and other rows stay transparent so the table background shows through.
		 */
		public void setEditorValue(Object value, boolean isSelected, boolean hasFocus) {
			internalValue = (String) value;
			if (internalValue == null || internalValue.isEmpty()) {
				button.setText("not set");
			} else {
				button.setText(internalValue);
			}
			button.setHorizontalAlignment(SwingConstants.LEFT);
			button.setForeground(UIUtils.dunesControlBorder);
			if (isSelected) {
				button.setOpaque(true);
				button.setBackground(UIUtils.dunesBlueSelection);
			} else {
				button.setOpaque(false);
			}
			button.setEnabled(true);
		}

		public JComponent getComponent(JTable table) {
			tableOwner = table;
			return button;
		}

		/**
		 * The chooser dialog is owned by the top-level window of `parent`, which is this panel or
		 * the supplied container. A null result keeps the previous value. stopCellEditing runs
		 * either way, so the table calls setValueAt and fires fieldChanged even when the type is
		 * unchanged.
		 */
		@Override
		public void actionPerformed(ActionEvent e) {
			tableOwner.getEditingRow();
			Window win = (Window) ((JComponent) parent).getTopLevelAncestor();
			String newType = TypeChooser.chooseType(win, TypeConverter.getSharedConverter().getAvailableAttributesTypes(), true, internalValue,
					false, null);
			if (newType != null) {
				internalValue = newType;
			}
			stopCellEditing();
		}

		@Override
		public Object getCellEditorValue() {
			return internalValue;
		}

		@Override
		public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
			setEditorValue(value, isSelected, true);
			return getComponent(table);
		}

		@Override
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
			setEditorValue(value, isSelected, table.hasFocus());
			return getComponent(table);
		}
	}

	/**
	 * Text-field editor for the Name column, styled for table cells with a fresh PlainDocument;
	 * trimming happens later in setValueAt.
	 */
	private class NameEditor extends DefaultCellEditor {

		private static final long serialVersionUID = 1L;

		public NameEditor() {
			super(new JTextField());
			JTextField tf = (JTextField) getComponent();
			tf.setFont(VCOFonts.TABLECELL);
			tf.setForeground(UIUtils.dunesGrayText);
			tf.setBorder(new LineBorder(UIUtils.dunesGrayBorder));
			tf.setDocument(new PlainDocument());
			new DefaultCellEditor(tf);
		}
	}

	/**
	 * The single store of rows, shared with the table model. setFields copies into it and
	 * getFields returns a copy, so callers never hold this list itself.
	 */
	private List<FieldDefinition> fields;
	private CompositeTypeTableModel tableModel;
	/**
	 * Document behind nameField: getTypeName, setTypeName and validateData read or write it, and
	 * its events drive the ChangeListeners.
	 */
	private PlainDocument nameModel;
	/**
	 * Container that receives the name and fields rows; it is also used to find the owner window
	 * for the type chooser.
	 */
	private Container parent;
	private JTable mainTable;
	private JToolBar toolBar;
	private JTextField nameField;

	public CompositeTypeDefinitionPanel() {
		this(null);
	}

	/**
	 * With a null parent the panel becomes its own GridBagLayout container. Otherwise the supplied
	 * container must already use GridBagLayout, or findLastLine throws IllegalArgumentException.
	 * The model and document are created before createEditorArea because the controls it builds
	 * are bound to them.
	 */
	public CompositeTypeDefinitionPanel(Container parent) {
		this.parent = parent;
		if (this.parent == null) {
			this.parent = this;
			GridBagLayout layout = new GridBagLayout();
			setLayout(layout);
			setOpaque(false);
			setBorder(new EmptyBorder(4, 4, 0, 4));
		}

		this.fields = new ArrayList<FieldDefinition>();
		this.tableModel = new CompositeTypeTableModel();
		this.nameModel = new PlainDocument();

		createEditorArea(this.parent, findLastLine(this.parent));
		setupStateChangeListeners();
	}

	/**
	 * Returns one past the highest gridy among existing children, so the new rows go below them.
	 * Example: children at gridy 0 and 2 give 3, and an empty container gives 0 (from -1 + 1).
	 */
	private int findLastLine(Container container) {
		LayoutManager layout = container.getLayout();
		if (!(layout instanceof GridBagLayout)) {
			throw new IllegalArgumentException(String.format("Parent container has incompatible layout manager: %s", layout.getClass()));
		}
		GridBagLayout gbLayout = (GridBagLayout) layout;
		int lastRow = -1;
		for (Component component : container.getComponents()) {
			lastRow = Math.max(lastRow, gbLayout.getConstraints(component).gridy);
		}
		return lastRow + 1;
	}

	/**
	 * Each table-model event (cell edit, row swap, full refresh) and each name-text change becomes
	 * one ChangeEvent for the panel's listeners.
	 */
	private void setupStateChangeListeners() {
		tableModel.addTableModelListener(new TableModelListener() {
			@Override
			public void tableChanged(TableModelEvent e) {
				fireChangeEvent();
			}
		});
		nameModel.addDocumentListener(new DocumentListener() {
			@Override
			public void removeUpdate(DocumentEvent e) {
				fireChangeEvent();
			}

			@Override
			public void insertUpdate(DocumentEvent e) {
				fireChangeEvent();
			}

			@Override
			public void changedUpdate(DocumentEvent e) {
				fireChangeEvent();
			}
		});
	}

	/**
	 * The name row goes at `line` and the fields table at `line + 1`.
	 */
	private void createEditorArea(Container container, int line) {
		createNamePanel(container, line++);
		createFieldsPanel(container, line++);
	}

	private void createNamePanel(Container contentPane, int line) {
		nameField = new JTextField(nameModel, null, 0);
		nameField.setFont(VCOFonts.RIGHTTOOLBARFIELD);
		nameField.setForeground(VCOColors.FIELDTEXT_EDITABLE);
		nameField.setPreferredSize(new Dimension(80, 25));
		FormHelper.addToContainer(contentPane, line, "Type name - ", nameField, 2);
	}

	private void createFieldsPanel(Container contentPane, int line) {
		JPanel tablePanel = new JPanel(new BorderLayout());
		tablePanel.setOpaque(false);

		// Columns.initializeColumns has to run after the table exists, because the
		// getColumn(Columns...) calls that install renderers and editors look columns up by the
		// identifiers it sets.
		mainTable = new JTable(tableModel);
		mainTable.setBorder(new CompoundBorder(new MatteBorder(0, 1, 0, 1, VCONimbusStyle.TABLE_BORDER), new EmptyBorder(0, 4, 0, 4)));
		mainTable.setBackground(VCONimbusStyle.PANEL_BACKGROUND);
		mainTable.setSelectionBackground(VCONimbusStyle.TABLE_SELECTION_BACKGROUND);
		mainTable.setFillsViewportHeight(true);
		mainTable.getTableHeader().setPreferredSize(VSOUIUtils.TABLE_HEADER_PREFERRED_SIZE);
		mainTable.getTableHeader().setDefaultRenderer(new VMASortableTableHeader());

		Columns.initializeColumns(mainTable);
		mainTable.getColumn(Columns.Name).setCellRenderer(new VMATableCell());
		mainTable.getColumn(Columns.Name).setCellEditor(new NameEditor());
		mainTable.getColumn(Columns.Type).setCellRenderer(new TypeEditor());
		mainTable.getColumn(Columns.Type).setCellEditor(new TypeEditor());

		JScrollPane scroll = new JScrollPane(mainTable);
		scroll.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
		scroll.getViewport().setBackground(VCONimbusStyle.PANEL_BACKGROUND);
		tablePanel.add(scroll, BorderLayout.CENTER);
		createTableToolbar(tablePanel);
		FormHelper.addToContainer(contentPane, line, "Fields - ", tablePanel, 1);
	}

	/**
	 * Each button calls one row operation. Enabled states are computed once here and then
	 * recomputed on every selection change of the table.
	 */
	private void createTableToolbar(JPanel panel) {
		toolBar = new JToolBar();
		toolBar.setOpaque(false);
		toolBar.setFloatable(false);
		toolBar.setRollover(true);
		toolBar.setBorder(null);
		RolloverButton addButton = new RolloverButton(new AbstractAction("", UIUtils.getIconImage(this,
				"/ch/dunes/gui/graphics/buttons/addProperty_16x16.png")) {
			private static final long serialVersionUID = 1L;

			@Override
			public void actionPerformed(ActionEvent e) {
				addField();
			}
		});
		RolloverButton removeButton = new RolloverButton(new AbstractAction("", UIUtils.getIconImage(this,
				"/ch/dunes/gui/graphics/buttons/delete.png")) {
			private static final long serialVersionUID = 1L;

			@Override
			public void actionPerformed(ActionEvent e) {
				removeSelectedFields();
			}
		});
		RolloverButton upButton = new RolloverButton(new AbstractAction("", UIUtils.getIconImage(this,
				"/ch/dunes/gui/graphics/buttons/up_16x16.png")) {
			private static final long serialVersionUID = 1L;

			@Override
			public void actionPerformed(ActionEvent e) {
				moveSelectionUp();
			}
		});
		RolloverButton downButton = new RolloverButton(new AbstractAction("", UIUtils.getIconImage(this,
				"/ch/dunes/gui/graphics/buttons/down_16x16.png")) {
			private static final long serialVersionUID = 1L;

			@Override
			public void actionPerformed(ActionEvent e) {
				moveSelectionDown();
			}
		});
		addButton.setEnabled(evalAddButtonEnablement());
		removeButton.setEnabled(evalRemoveButtonEnablement());
		upButton.setEnabled(evalUpButtonEnablement());
		downButton.setEnabled(evalDownButtonEnablement());
		toolBar.add(addButton);
		toolBar.add(removeButton);
		toolBar.add(upButton);
		toolBar.add(downButton);

		mainTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
			@Override
			public void valueChanged(ListSelectionEvent e) {
				addButton.setEnabled(evalAddButtonEnablement());
				removeButton.setEnabled(evalRemoveButtonEnablement());
				upButton.setEnabled(evalUpButtonEnablement());
				downButton.setEnabled(evalDownButtonEnablement());
			}
		});
		panel.add(toolBar, BorderLayout.NORTH);
	}

	private boolean evalAddButtonEnablement() {
		return true;
	}

	private boolean evalRemoveButtonEnablement() {
		return mainTable.getSelectedRowCount() > 0;
	}

	/**
	 * Needs exactly one selected row that is not the first. Example: with three rows, selecting
	 * row 0 gives false and row 2 gives true.
	 */
	private boolean evalUpButtonEnablement() {
		return mainTable.getSelectedRowCount() == 1 && mainTable.getSelectedRow() > 0;
	}

	/**
	 * Needs exactly one selected row that is not the last. Example: with rows 0..2, selecting row
	 * 2 gives false and row 1 gives true.
	 */
	private boolean evalDownButtonEnablement() {
		return mainTable.getSelectedRowCount() == 1 && mainTable.getSelectedRow() < tableModel.getRowCount() - 1;
	}

	/**
	 * The read-only set only affects later isCellEditable checks; an edit already in progress is
	 * left running.
	 */
	public void setEditMode(EditMode mode) {
		switch (mode) {
		case None:
			toolBar.setVisible(false);
			nameField.setEditable(false);
			tableModel.makeColumnReadOnly(Columns.Name);
			tableModel.makeColumnReadOnly(Columns.Type);
			break;
		case NameCustomization:
			toolBar.setVisible(false);
			nameField.setEditable(true);
			tableModel.makeColumnEditable(Columns.Name);
			tableModel.makeColumnReadOnly(Columns.Type);
			break;
		case Full:
			toolBar.setVisible(true);
			nameField.setEditable(true);
			tableModel.makeColumnEditable(Columns.Name);
			tableModel.makeColumnEditable(Columns.Type);
			break;
		default:
			throw new IllegalArgumentException();
		}
	}

	/**
	 * Returns the first problem as a message, or null when the data is valid. A blank type name is
	 * accepted. The checks run in this order: type name, non-empty field list, then for each field
	 * a blank name, an invalid name and a blank type. Example: a field built as ("", "x") yields
	 * "Field x doesn't have defined type".
	 */
	public String validateData() {
		String typeName;
		try {
			typeName = nameModel.getText(0, nameModel.getLength());
		} catch (BadLocationException e) {
			throw new RuntimeException(e);
		}
		if (!StringUtils.isBlank(typeName) && !isValidIdentifier(typeName.trim())) {
			return String.format("Type name '%s' is not valid identifier. It can only contain [A-Za-z0-9_] and it cannot start with digit.",
					typeName.trim());
		}
		if (fields.size() == 0) {
			return "Composite types must contain at least one field";
		}
		for (FieldDefinition field : fields) {
			if (StringUtils.isBlank(field.name)) {
				return "All fields must have names";
			}
			if (!isValidIdentifier(field.name.trim())) {
				return String.format("Field name '%s' is not valid identifier. It can only contain [A-Za-z0-9_] and it cannot start with digit.",
						field.name.trim());
			}
			if (StringUtils.isBlank(field.type)) {
				return String.format("Field %s doesn't have defined type", field.name);
			}
		}

		return null;
	}

	/**
	 * The first character must pass isIdentifierStart and each later one isIdentifierPart;
	 * ParserReader defines both sets. An empty string returns true, so callers check for blanks
	 * separately.
	 */
	private boolean isValidIdentifier(String identifier) {
		if (identifier.length() > 0) {
			if (!ParserReader.isIdentifierStart(identifier.charAt(0))) {
				return false;
			}
			if (identifier.length() > 1) {
				for (int i = 1; i < identifier.length(); i++) {
					if (!ParserReader.isIdentifierPart(identifier.charAt(i))) {
						return false;
					}
				}
			}
		}
		return true;
	}

	/**
	 * Finding an existing row equal to FieldDefinition("", "") relies on FieldDefinition.equals,
	 * and such a row is only selected, firing no listener or table event. Otherwise a row is
	 * appended, fieldAdded fires, the table refreshes and the new last row is selected. Example:
	 * with two non-empty rows, idx becomes 2.
	 */
	private void addField() {
		int idx;
		// Reuse an existing empty row instead of adding another one
		if ((idx = fields.indexOf(new FieldDefinition("", ""))) == -1) {
			fields.add(new FieldDefinition("", ""));
			tableModel.fireFieldAdded(new FieldDefinition("", ""));
			tableModel.fireTableDataChanged();
			idx = fields.size() - 1;
		}
		mainTable.getSelectionModel().setSelectionInterval(idx, idx);
	}

	/**
	 * Uses the listenerList inherited from JComponent; a single ChangeEvent with this panel as
	 * source is shared by all listeners.
	 */
	private void fireChangeEvent() {
		ChangeListener[] listeners = listenerList.getListeners(ChangeListener.class);
		ChangeEvent ev = new ChangeEvent(this);
		for (ChangeListener listener : listeners) {
			listener.stateChanged(ev);
		}
	}

	/**
	 * Selected entries are collected first and then removed by value with removeAll, so index
	 * shifts during removal do not matter. Each removed field is then announced, and the full
	 * table refresh also clears the table selection.
	 */
	private void removeSelectedFields() {
		int[] selectedRows = mainTable.getSelectedRows();
		List<FieldDefinition> removedRows = new ArrayList<CompositeTypeDefinition.FieldDefinition>();
		for (int i : selectedRows) {
			removedRows.add(fields.get(i));
		}
		fields.removeAll(removedRows);
		tableModel.fireFieldsRemoved(removedRows);
		tableModel.fireTableDataChanged();
	}

	/**
	 * Swaps the selected row with the one above and keeps the selection on the moved row. Example:
	 * row 2 selected calls swapRows(1, 2, 1).
	 */
	private void moveSelectionUp() {
		if (mainTable.getSelectedRowCount() != 1) {
			return;
		}
		int selectedIdx = mainTable.getSelectedRow();
		swapRows(selectedIdx - 1, selectedIdx, selectedIdx - 1);
	}

	/**
	 * Swaps the selected row with the one below. Example: row 0 selected calls swapRows(0, 1, 1).
	 */
	private void moveSelectionDown() {
		if (mainTable.getSelectedRowCount() != 1) {
			return;
		}
		int selectedIdx = mainTable.getSelectedRow();
		swapRows(selectedIdx, selectedIdx + 1, selectedIdx + 1);
	}

	/**
	 * row1 must not exceed row2, or IllegalArgumentException is thrown. Out-of-range pairs, such
	 * as moving the first row up (row1 = -1) or the last row down, return without change. After
	 * the swap, one update event covers both rows and the selection moves to selectedRow.
	 */
	private void swapRows(int row1, int row2, int selectedRow) {
		if (row1 > row2) {
			throw new IllegalArgumentException();
		}
		if (row1 < 0 || row2 > fields.size() - 1) {
			return;
		}
		if (mainTable.getSelectedRowCount() != 1) {
			return;
		}
		FieldDefinition field1 = fields.get(row1);
		FieldDefinition field2 = fields.get(row2);
		fields.set(row1, field2);
		fields.set(row2, field1);
		tableModel.fireTableRowsUpdated(row1, row2);
		mainTable.getSelectionModel().setSelectionInterval(selectedRow, selectedRow);
	}

	public void addChangeListener(ChangeListener listener) {
		listenerList.add(ChangeListener.class, listener);
	}

	public void removeChangeListener(ChangeListener listener) {
		listenerList.remove(ChangeListener.class, listener);
	}

	/**
	 * Returns the trimmed text, or null when it is empty after trimming.
	 */
	public String getTypeName() {
		try {
			String name = nameModel.getText(0, nameModel.getLength()).trim();
			return name.isEmpty() ? null : name;
		} catch (BadLocationException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Clears the document and then inserts the trimmed name, and a null name leaves it empty. Both
	 * steps fire document events, so ChangeListeners may be told twice.
	 */
	public void setTypeName(String name) {
		try {
			nameModel.remove(0, nameModel.getLength());
			if (name != null) {
				nameModel.insertString(0, name.trim(), null);
			}
		} catch (BadLocationException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Stops any active cell edit first, so a value typed but not yet committed reaches `fields`
	 * before copying. The returned list is new, but its elements are the stored instances.
	 */
	public List<FieldDefinition> getFields() {
		List<FieldDefinition> fieldsCopy = new ArrayList<FieldDefinition>();
		if (mainTable.isEditing()) {
			mainTable.getCellEditor().stopCellEditing();
		}
		fieldsCopy.addAll(fields);
		return fieldsCopy;
	}

	/**
	 * Copies the entries into the existing list that the model reads, and a null argument makes
	 * addAll throw NullPointerException. No CompositeTypeChangeListener event fires, but the table
	 * refresh still produces a ChangeEvent.
	 */
	public void setFields(List<FieldDefinition> fields) {
		this.fields.clear();
		this.fields.addAll(fields);
		tableModel.fireTableDataChanged();
	}

	/**
	 * These listeners live in the table model and hear cell edits, additions through addField and
	 * removals. Reordering and setFields do not notify them.
	 */
	public void addCompositeTypeChangeListener(CompositeTypeChangeListener listener) {
		tableModel.addCompositeTypeChangeListener(listener);
	}
}
