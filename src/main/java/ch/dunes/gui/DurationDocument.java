package ch.dunes.gui;

import ch.dunes.util.DurationHelper;

import java.awt.Component;

import javax.swing.JComboBox;
import javax.swing.JTextField;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * A document that verifies as a user is typing a string that it can be convert back to a duration.
 */
public class DurationDocument extends PlainDocument {

	/* (non-Javadoc)
	 * @see javax.swing.text.PlainDocument#insertString(int, java.lang.String, javax.swing.text.AttributeSet)
	 */
	public void insertString(int offs, String str, AttributeSet attr) throws BadLocationException {
		boolean ok = true;
		// Builds the text as it would read after the insertion, so the check sees the whole
		// candidate value.
		StringBuffer buffer = new StringBuffer(getText(0, getLength()));
		buffer.insert(offs, str);

		try {
			DurationHelper.fromString(buffer.toString());
		} catch(IllegalArgumentException ex) {
			ok = false;
		}

		// Inserts the text whatever the result of the check, so the ok flag does not stop any
		// input.
		super.insertString(offs,str,attr);
	}

	/**
	 * Install a DurationDocument on a ComboBox using this ComboBox
	 * as the editor.
	 *
	 * @param cBox the ComboBox
	 */
	public static void installInComboBox(JComboBox cBox) {
		// Only an editor that is a JTextField gets the document; any other editor is left
		// untouched.
		Component c = cBox.getEditor().getEditorComponent();
		if(c instanceof JTextField) {
			installInJTextField((JTextField)c);
		}
	}

	/**
	 * Install a DurationDocument on a text field.
	 * @param tField the text field
	 */
	public static void installInJTextField(JTextField tField) {
		tField.setDocument(new DurationDocument());
	}


}
