package ch.dunes.gui.plaf;

import ch.dunes.gui.graphics.VCOFonts;

import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.ComboBoxEditor;
import javax.swing.JTextField;

/**
 * Editor of editable combo boxes: a borderless text field in the field font, which is itself the
 * editor (so its document can be replaced).
 */
public class VCOComboBoxEditor extends JTextField implements ComboBoxEditor {
	private static final long serialVersionUID = 1L;

	public VCOComboBoxEditor() {
		setBorder(BorderFactory.createEmptyBorder(0, 2, 0, 2));
		setFont(VCOFonts.FIELD);
	}

	public Component getEditorComponent() {
		return this;
	}

	public void setItem(Object item) {
		// null shows as an empty field.
		setText(item == null ? "" : item.toString());
	}

	public Object getItem() {
		// Always the typed text as a String, not the item given to setItem.
		return getText();
	}
}
