/*
 * Contract for a cell editor: holds a value, supplies its component, states clicks needed.
 */
package ch.dunes.vso.args.editor;

import javax.swing.JComponent;
import javax.swing.JTable;

public interface Editor {
	public void setEditorValue(Object val);
	public Object getEditorValue();
	public void endEdition();
	public JComponent getComponent(boolean editableMode, JTable table);
	public int clickCount();
}
