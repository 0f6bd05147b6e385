/*
 * Edits and renders the cells of an arguments table, picking an editor from each row's argument
 * type: string, number, boolean, date, or a delegate editor for all other types. Editors are
 * created lazily and shared per type. getTableCellEditorComponent records the chosen one as
 * currentEditor, and getCellEditorValue later reads the value back from it. While a cell is being
 * edited, other rows of that type are drawn with separate copies. The NULL argument marker becomes
 * null before any editor sees it, and editors end editing through stopCellEditing when they fire
 * action events.
 */
package ch.dunes.vso.args.editor;

import ch.dunes.gui.UIUtils;
import ch.dunes.gui.date.DateTimeChooser;
import ch.dunes.model.dunes.ScriptModuleArgument;

import java.awt.Color;
import java.awt.Component;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

import javax.swing.AbstractCellEditor;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

public class ArgumentsCellEditor extends AbstractCellEditor implements TableCellEditor, TableCellRenderer, ActionListener {

	/**
	 * Shared borders, built on first request by getFieldBorder and getNormalFieldBorder and then
	 * reused by every instance.
	 */
	private static Border fieldEditBorder;
	private static Border fieldNonEditBorder;
	private static Border fieldBorderNormal;

	private ArgumentsView mainView;
	/**
	 * Editor chosen for the cell being edited. getCellEditorValue and stopCellEditing use it, and
	 * StringEditor and NumberEditor compare themselves to it to pick their border.
	 */
	private Editor currentEditor;
	/**
	 * Argument type of the edited row, passed on when the delegate is asked for a new value.
	 */
	private String currentEditedType;

	private Editor stringEditor;
	private Editor numberEditor;
	private Editor booleanEditor;
	private Editor dateEditor;
	private Editor delegateEditor;

	private Editor defaultEditor;

	/**
	 * Render-only copies keyed by editor class, used in place of a shared editor while that editor
	 * is live in an edit.
	 */
	private final Map<Class<?>, Editor> renderEditors = new HashMap<Class<?>, Editor>();
	
	public ArgumentsCellEditor(ArgumentsView view) {
		super();
		mainView = view;
	}

	// Implements TableCellEditor
	public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
		// The table model must be an ArgumentsView; the row's argument type picks the editor, e.g.
		// type "Date" gives the shared DateEditor.
		ScriptModuleArgument arg = ((ArgumentsView)table.getModel()).getArgumentAt(row);
		currentEditor = getEditorForType(arg.getType());
		currentEditedType = arg.getType();
		// Special case for the ScriptModuleArgument.NULL value
		if (value == ScriptModuleArgument.NULL) {
			value = null;
		}
		currentEditor.setEditorValue(value);
		// Always asks for the editable form, whatever the model's editable flag.
		return (Component)currentEditor.getComponent(true, table);
	}
	
	// Implements TableCellRenderer
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		ScriptModuleArgument arg = ((ArgumentsView)table.getModel()).getArgumentAt(row);
		Editor view = getEditorForType(arg.getType());
		// Editors are shared per type, so rendering another row of the type being edited would
		// overwrite the live editor's value; a separate copy is drawn instead.
		if (view != null && view == currentEditor && table.isEditing()) {
			view = getRenderEditor(view);
		}
		if (view != null) {
			// Special case for the ScriptModuleArgument.NULL value
			if (value == ScriptModuleArgument.NULL) {
				value = null;
			}
			view.setEditorValue(value);
			// The model's editable flag picks the form, e.g. BooleanEditor gives a checkbox when
			// true and an icon label when false.
			boolean edit = ((ArgumentsView)table.getModel()).isEditable();
			return view.getComponent(edit, table);
		} else {
			return null;
		}
	}
	
	/**
	 * Matching ignores case, so "NUMBER" and "number" both give the NumberEditor. Null gives null,
	 * and "Object" and any unmatched type both give the DelegateEditor.
	 */
	public Editor getEditorForType(String type) {
		if (type == null) return null;
		if (type.equalsIgnoreCase("string")) {
			return getStringEditor();
		} else if (type.equalsIgnoreCase("number")) {
			return getNumberEditor();
		} else if (type.equalsIgnoreCase("boolean")) {
			return getBooleanEditor();
		} else if (type.equalsIgnoreCase("Date")) {
			return getDateEditor();
		} else if (type.equalsIgnoreCase("Object")) {
			return getDelegateEditor();
		} else {
			return getDelegateEditor();
		}
	}
	
	public Object getCellEditorValue() {
		// Reads from the editor set by the last getTableCellEditorComponent call.
		return currentEditor.getEditorValue();
	}
	
	public boolean isCellEditable(EventObject anEvent) {
		// A mouse start needs at least the editor's click count: two clicks for string and number
		// rows, one for the others. Any other event always starts editing.
		if (anEvent instanceof MouseEvent) {
			JTable t = (JTable)anEvent.getSource();
			int row = t.rowAtPoint(((MouseEvent)anEvent).getPoint());
			ScriptModuleArgument arg = ((ArgumentsView)t.getModel()).getArgumentAt(row);
			Editor view = getEditorForType(arg.getType());
			return (((MouseEvent)anEvent).getClickCount() >= view.clickCount());
		}
		else {
			return true;
		}
	}
	
	public boolean stopCellEditing() {
		// endEdition runs before super notifies listeners, which then read getCellEditorValue.
		if (currentEditor != null) currentEditor.endEdition();
		return super.stopCellEditing();
	}
	
	// --------------------------------
	// CellEditors
	// --------------------------------
	private Editor getDefaultEditor() {
		if (defaultEditor == null) {
			defaultEditor = new DefaultEditor();
		}
		return defaultEditor;
	}
	private Editor getStringEditor() {
		if (stringEditor == null) {
			stringEditor = new StringEditor();
		}
		return stringEditor;
	}
	private Editor getDateEditor() {
		if (dateEditor == null) {
			dateEditor = new DateEditor();
		}
		return dateEditor;
	}
	private Editor getNumberEditor() {
		if (numberEditor == null) {
			numberEditor = new NumberEditor();
		}
		return numberEditor;
	}
	private Editor getBooleanEditor() {
		if (booleanEditor == null) {
			booleanEditor = new BooleanEditor();
		}
		return booleanEditor;
	}
	private Editor getDelegateEditor() {
		if (delegateEditor == null) {
			delegateEditor = new DelegateEditor();
		}
		return delegateEditor;
	}
	private Editor getRenderEditor(Editor shared) {
		// One copy per editor class, created on first need and reused afterwards.
		Editor copy = renderEditors.get(shared.getClass());
		if (copy == null) {
			if (shared instanceof StringEditor) copy = new StringEditor();
			else if (shared instanceof NumberEditor) copy = new NumberEditor();
			else if (shared instanceof BooleanEditor) copy = new BooleanEditor();
			else if (shared instanceof DateEditor) copy = new DateEditor();
			else copy = new DelegateEditor();
			renderEditors.put(shared.getClass(), copy);
		}
		return copy;
	}
	
	public void actionPerformed(ActionEvent e) {
		// Fired by the checkbox toggle and by Enter in the text fields, so the edit is committed
		// at once.
		stopCellEditing();
	}
	
	protected String getDelegateDisplayText(Object val) {
		return mainView.askDelegateTitleForObject(val);
	}
	
	protected Object getDelegateNewValue(Object oldValue) {
		// Passes the edited row's type so the delegate knows what kind of object to produce.
		return mainView.askDelegateToChangeValue(oldValue, currentEditedType);
	}
	
	protected void askDelegateSelect(int row) {
		ScriptModuleArgument arg = mainView.getArgumentAt(row);
		mainView.askDelegateSelectArgumentObject(arg);
	}

	public static Border getFieldBorder(boolean edit) {
		if (edit) {
			if (fieldEditBorder == null) {
				// Both styles pad 3 pixels left and right inside a one-pixel line; only the line
				// color differs.
				Border in = new EmptyBorder(0, 3, 0, 3);
				Border out = new LineBorder(UIUtils.dunesGrayBorder);
				fieldEditBorder = new CompoundBorder(out, in);
			}
			return fieldEditBorder;
		} else {
			if (fieldNonEditBorder == null) {
				Border in = new EmptyBorder(0, 3, 0, 3);
				Border out = new LineBorder(UIUtils.dunesGray50);
				fieldNonEditBorder = new CompoundBorder(out, in);
			}
			return fieldNonEditBorder;
		}
	}

	public static Border getNormalFieldBorder() {
		if (fieldBorderNormal == null) {
			// Padding only, 4 pixels on each side, with no line.
			fieldBorderNormal = new EmptyBorder(0, 4, 0, 4);
		}
		return fieldBorderNormal;
	}
	
	
	/**
	 * Checkbox in editable mode; otherwise an icon label showing the yes or no icon for the
	 * checked state.
	 */
	public class BooleanEditor extends JCheckBox implements Editor {

		private JTable tableOwner;
		
		Icon yesIcon = UIUtils.getIconImage(UIUtils.class, "/ch/dunes/gui/graphics/icons/yes_16x16.png");
		Icon noIcon = UIUtils.getIconImage(UIUtils.class, "/ch/dunes/gui/graphics/icons/no_16x16.png");

		JLabel renderer;

		public BooleanEditor() {
			super();
			setFont( UIUtils.getNormalTextFont() );
			addActionListener(ArgumentsCellEditor.this);
			renderer = new JLabel(noIcon);
			renderer.setBorder( new EmptyBorder(0, 2, 0, 2) );
			renderer.setHorizontalAlignment( JLabel.LEFT );
		}

		public void endEdition() {
		}

		public JComponent getComponent(boolean editableMode, JTable table) {
			tableOwner = table;
			if (editableMode) {
				return this;
			} else {
				// Reflects the state set by the preceding setEditorValue.
				Icon i = isSelected() ? yesIcon : noIcon;
				renderer.setIcon(i);
				return renderer;
			}
		}

		public void setEditorValue(Object val) {
			// Null means unchecked; any other value must be a Boolean.
			if (val == null) {
				setSelected(false);
			} else {
				setSelected( ((Boolean)val).booleanValue() );
			}
		}
	
		public Object getEditorValue() {
			return new Boolean(isSelected());
		}
		
		public int clickCount() {
			return 1;
		}

	}

	/**
	 * Text field for string arguments; a double click starts editing.
	 */
	public class StringEditor extends JTextField implements Editor {

		private JTable tableOwner;
		
		public StringEditor() {
			super();
			setBorder(null);
			setFont( UIUtils.getNormalTextFont() );
			addActionListener(ArgumentsCellEditor.this);
			setBorder(getFieldBorder(false));
			setForeground(UIUtils.dunesGrayText);
		}

		public void endEdition() {
			repaint();
		}

		public JComponent getComponent(boolean editableMode, JTable table) {
			tableOwner = table;
			// Read-only display is transparent with padding only. Editable mode gets a line border
			// whose color marks whether this instance is the active editor, so render copies show
			// the non-edit style.
			if (!editableMode) {
				setOpaque(false);
				setBorder(getNormalFieldBorder());
			} else {
				setOpaque(true);
				setBorder(getFieldBorder(currentEditor == this));
			}
			return this;
		}
		
		public void setEditorValue(Object val) {
			setText( (String)val );
		}
	
		public Object getEditorValue() {
			return getText();
		}
		
		public int clickCount() {
			return 2;
		}

	}

	public class NumberEditor extends JTextField implements Editor {

		private JTable tableOwner;

		public NumberEditor() {
			super();
			setBorder(null);
			setFont( UIUtils.getNormalTextFont() );
			addActionListener(ArgumentsCellEditor.this);
			setBorder(getFieldBorder(false));
			setForeground(UIUtils.dunesGrayText);
		}

		public void endEdition() {
		}

		public JComponent getComponent(boolean editableMode, JTable table) {
			tableOwner = table;
			if (!editableMode) {
				setOpaque(false);
				setBorder(getNormalFieldBorder());
			} else {
				setOpaque(true);
				setBorder(getFieldBorder(currentEditor == this));
			}
			return this;
		}
		
		public void setEditorValue(Object val) {
			// Null shows as empty text.
			if (val == null) {
				setText("");
			} else {
				setText( val.toString() );
			}
		}
	
		public Object getEditorValue() {
			Long val = null;
			// Text that is not a whole number falls back to 0: "42" gives 42, while "", "4.2" or
			// "abc" give 0.
			try {
				val = new Long( getText() );
			} catch(NumberFormatException e) {
				val = new Long(0);
			}
			return val;
		}
		
		public int clickCount() {
			return 2;
		}

	}

	/**
	 * Shows a fixed red message whatever the value, and returns null as its value.
	 */
	public class DefaultEditor extends JTextField implements Editor {

		private JTable tableOwner;

		public DefaultEditor() {
			super();
			setBorder( null );
			setFont( UIUtils.getNormalTextFont() );
			setForeground(Color.red);
			addActionListener(ArgumentsCellEditor.this);
			setBorder(new EmptyBorder(0, 4, 0, 4));
		}

		public void endEdition() {
		}

		public JComponent getComponent(boolean editableMode, JTable table) {
			tableOwner = table;
			if (!editableMode) {
				setOpaque(false);
			} else {
				setOpaque(true);
			}
			return this;
		}
		
		public void setEditorValue(Object val) {
			setText( "Unknown !!" );
		}
	
		public Object getEditorValue() {
			return null;
		}
		
		public int clickCount() {
			return 1;
		}

	}


	public class DateEditor implements Editor, ActionListener {

		private JTable tableOwner;
		
		/**
		 * Uses the default locale's date-time format.
		 */
		private DateFormat dateFormat = DateFormat.getDateTimeInstance();
	
		private Date internalValue;
	
		private JButton button;
		private JLabel title;

		public DateEditor() {
			button = UIUtils.createButton("", "select", null, this);
			title = new JLabel("");
			title.setFont(UIUtils.getNormalTextFont());
			title.setBorder(new EmptyBorder(0, 4, 0, 4));
			title.setForeground(UIUtils.dunesGrayText);
		}
		
		public JComponent getComponent(boolean editableMode, JTable table) {
			tableOwner = table;
			if (editableMode) {
				// Editable mode shows a button that opens the chooser; otherwise a plain label is
				// shown.
				return button;
			} else {
				return title;
			}
		}

		public void setEditorValue(Object val) {
			internalValue = (Date)val;
			// Label and button show the same text, "NULL" when there is no date.
			String txt = "NULL";
			if (internalValue != null) txt = dateFormat.format(internalValue);
			title.setText(txt);
			button.setText(txt);
		}
	
		public Object getEditorValue() {
			return internalValue;
		}

		public void endEdition() {
		}

		public int clickCount() {
			return 1;
		}
		
		public void actionPerformed(ActionEvent e) {
			Frame f = UIUtils.getParentFrame(button);
			// Ask for new date
			Calendar cal = Calendar.getInstance();
			// The chooser starts at the current value, or at now when it is null.
			if (internalValue != null) cal.setTime(internalValue);
			Calendar result = DateTimeChooser.chooseDateTime(f, "", "", cal);
			// A null result leaves the value unchanged.
			if (result != null) {
				setEditorValue( result.getTime() );
			}
			// Relies on tableOwner set by getComponent; stopping the edit commits internalValue
			// through getCellEditorValue.
			if (tableOwner.isEditing()) {
				tableOwner.getCellEditor().stopCellEditing();
			}
		}

	}

	/**
	 * Hands values this class cannot edit itself to the view, which supplies display text and new
	 * values.
	 */
	public class DelegateEditor implements Editor, ActionListener {

		private JTable tableOwner;
		
		private Object internalValue;

		private JLabel title;
		private JButton button;

		private boolean editionMode = false;

		public DelegateEditor() {
			button = UIUtils.createButton("", "select", null, this);
			title = new JLabel("");
			title.setFont( UIUtils.getNormalTextFont() );
			title.setBorder(new EmptyBorder(0, 4, 0, 4));
			title.setForeground(UIUtils.dunesGrayText);
		}

		public void setEditorValue(Object val) {
			// Display text is fetched from the view for each value.
			String display = getDelegateDisplayText(val);
			internalValue = val;
			title.setText(display);
			button.setText(display);
		}
	
		public JComponent getComponent(boolean editableMode, JTable table) {
			tableOwner = table;
			// The button is returned in both modes; editable mode is checked only when it is
			// clicked.
			return button;
		}

		public Object getEditorValue() {
			return internalValue;
		}

		public void actionPerformed(ActionEvent e) {
			// When the view is editable, the click replaces the value, storing even a null result,
			// and commits. Otherwise it asks the view to select the argument of the editing row.
			if (mainView.isEditable()) {
				Object result = getDelegateNewValue(internalValue);
				setEditorValue(result);
				if (tableOwner.isEditing()) {
					tableOwner.getCellEditor().stopCellEditing();
				}
			} else {
				askDelegateSelect(tableOwner.getEditingRow());
			}
		}
		
		public void endEdition() {
		}
		
		public int clickCount() {
			return 1;
		}

	}

	
}
