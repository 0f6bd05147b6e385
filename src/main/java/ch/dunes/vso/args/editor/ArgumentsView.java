package ch.dunes.vso.args.editor;

import ch.dunes.model.dunes.ScriptModuleArgument;

import java.util.List;

import javax.swing.table.AbstractTableModel;

/**
 * The arguments of an action call with their values, as a table (name, value). Values of types
 * the editors do not know are shown, chosen and created by the delegate. A null value shows as
 * {@link ScriptModuleArgument#NULL}.
 */
public class ArgumentsView extends AbstractTableModel {
	private static final long serialVersionUID = 1L;

	private final List<ScriptModuleArgument> arguments;
	private final Object[] values;
	private final ArgumentsViewEditorDelegate delegate;
	private final boolean editable;

	public ArgumentsView(List<ScriptModuleArgument> arguments, ArgumentsViewEditorDelegate delegate, boolean editable) {
		this.arguments = arguments;
		// Values are sized once here, so the argument list must keep its size. Every value starts
		// as null.
		this.values = new Object[arguments.size()];
		this.delegate = delegate;
		this.editable = editable;
	}

	public ScriptModuleArgument getArgumentAt(int row) {
		return arguments.get(row);
	}

	public boolean isEditable() {
		return editable;
	}

	public int getRowCount() {
		return arguments.size();
	}

	public int getColumnCount() {
		return 2;
	}

	public Object getValueAt(int row, int column) {
		if (column == 0) {
			return arguments.get(row).getName();
		}
		// Null shows as the NULL marker, so the value column never returns null.
		return values[row] == null ? ScriptModuleArgument.NULL : values[row];
	}

	@Override
	public boolean isCellEditable(int row, int column) {
		// Only the value column, and only when the view is editable.
		return editable && column == 1;
	}

	@Override
	public void setValueAt(Object value, int row, int column) {
		// The NULL marker is stored back as null, so the two mean the same; the marker is compared
		// by identity.
		values[row] = value == ScriptModuleArgument.NULL ? null : value;
		fireTableCellUpdated(row, column);
	}

	public String askDelegateTitleForObject(Object value) {
		// Without a delegate, titles fall back to String.valueOf and values stay unchanged.
		return delegate == null ? String.valueOf(value) : delegate.getDisplayTitleForObject(value);
	}

	public Object askDelegateToChangeValue(Object oldValue, String type) {
		return delegate == null ? oldValue : delegate.getNewObject(oldValue, type);
	}

	public void askDelegateSelectArgumentObject(ScriptModuleArgument argument) {
		// Selection happens only when the delegate accepts this argument.
		if (delegate != null && delegate.canSelectArgumentObject(argument)) {
			delegate.selectArgumentObject(argument);
		}
	}
}
