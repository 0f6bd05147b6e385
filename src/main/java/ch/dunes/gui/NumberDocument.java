/*
 * Provides a plain text document that rejects any insertion after which the whole text no longer
 * parses as a number: a double by default, or a long when built with decimal false. The static
 * helpers install it, in decimal mode, into a text field or into a combo box whose editor is a
 * text field.
 */
package ch.dunes.gui;

import java.awt.Component;

import javax.swing.JComboBox;
import javax.swing.JTextField;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

public class NumberDocument extends PlainDocument {
	
	protected String allowdChar = "[0-9]";
	protected boolean decimal = true;
	
	
	public NumberDocument() {
		this(true);
	}
	public NumberDocument(boolean decimal) {
		this.decimal = decimal;
	}
	
	
	
	
	/**
	 * With "12", inserting "a" gives "12a" and is dropped, while "." gives "12.", which
	 * parseDouble accepts. A lone "-" fails both parsers, so a sign cannot be typed into an empty
	 * field.
	 */
	public void insertString(int offs, String str, AttributeSet attributes) throws BadLocationException {
		// accept the insertion only if the resulting text still parses as a number
		StringBuffer buffer = new StringBuffer(getText(0, getLength()));
		buffer.insert(offs, str);
		boolean doIt = true;
		
		try {
			if (decimal) Double.parseDouble(buffer.toString());
			else Long.parseLong(buffer.toString());
		} catch (NumberFormatException ex) {
			doIt = false;
		}
		
		if (doIt) super.insertString(offs, str, attributes);
	}
	
	
	
	public static void installInComboBox(JComboBox cBox) {
		Component c = cBox.getEditor().getEditorComponent();
		if (c instanceof JTextField) {
			installInJTextField((JTextField)c);
		}
	}
	
	
	public static void installInJTextField(JTextField tField) {
		tField.setDocument(new NumberDocument());
	}
	
	

}
