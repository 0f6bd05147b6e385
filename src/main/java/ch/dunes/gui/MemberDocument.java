package ch.dunes.gui;

import java.awt.Component;
import java.text.AttributedString;
import java.util.regex.Pattern;

import javax.swing.JComboBox;
import javax.swing.JTextField;
import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;
import javax.swing.text.StyleConstants;

/**
 * Class MemberDocument<br>
 * is a Document that prevents the insertion of invalid chars in member names.
 * The provided Regular Expression is used with Pattern.matches to validate 
 * a user input.
 * 
 */
public class MemberDocument extends PlainDocument {
	private static final long serialVersionUID = 1L;

	/**
	 * a patern string of default identifier characters
	 */
	public final static String DEFAULT_IDENTIFIER_CHARS = "[\\p{L}\\p{Pc}]+[\\p{L}\\p{N}\\p{Pc}]*";
		
	/**
	 * a patern string of default identifier characters
	 */
	public final static String ARG_EXPRESSION = "[\\p{L}\\p{Pc}]+[\\p{L}\\p{N}\\p{Pc}]*";

	/**
	 * a patern string of default identifier characters and '-'
	 */
	public final static String CONFIGURATION_ATTIBUTE_CHARS = "[\\p{L}\\p{Pc}-]+[\\p{L}\\p{N}\\p{Pc}-]*";

	/**
	 * the patern used to validate user inputs
	 */
	private String pattern = null;

	/** Indincate if characters are entered even on invalid input */
	protected boolean m_hideInvalidChars = true;
	
	/**
	 * default constructor uses DEFAULT_IDENTIFIER_CHARS as Regular Expression
	 */
	public MemberDocument() {
		pattern = DEFAULT_IDENTIFIER_CHARS;
	}
	
	public MemberDocument(String pattern) {
		this.pattern = pattern;
	}
	
	/**
	 * This constructor leaves the pattern null, so it accepts any input.
	 */
	public MemberDocument(boolean hideInvalidChars) {
	}

	protected MemberDocument(AbstractDocument.Content content) {
		super(content);
	}

	/**
	 * @see javax.swing.text.AbstractDocument#insertString(int, String, javax.swing.text.AttributeSet)
	 */
	public void insertString(int offs, String str, AttributeSet attributes) throws BadLocationException {
		// Composed input-method text is inserted without checks, so partly typed characters are
		// not rejected.
		if ((attributes != null) && (AttributedString) attributes.getAttribute(StyleConstants.ComposedTextAttribute) != null) {
			super.insertString(offs, str, attributes);
			return;
		}
		if (str != null && pattern != null) {
			// The whole resulting text is matched, so a change that makes the name invalid, such
			// as a leading digit, is dropped entirely.
			StringBuffer toCheck = new StringBuffer(getText(0,getLength()));
			toCheck.insert(offs, str);
			if (Pattern.matches(pattern,toCheck)) {
				super.insertString(offs, str, attributes);
			}
		} else {
			super.insertString(offs, str, attributes);
		}
	}
	
	/**
	 * Installs a MemberDocument in a JComboBox.<br>
	 * This is done by getting the JTextComponent in the editor-components of 
	 * the combo box and setting the doc of it. 
	 * @param cBox the combobox which should have a restricted input 
	 */
	public static void installInComboBox(JComboBox cBox) {
		Component c = cBox.getEditor().getEditorComponent();
		if (c instanceof JTextField) {
			MemberDocument.installInJTextField((JTextField) c);
		}	
	}

	/**
	 * Installs a MemberDocument in a JTextField.<br>
	 * @param tField the text field which should have a restricted input 
	 */
	public static void installInJTextField(JTextField tField) {
        tField.setDocument(new MemberDocument());
	}

	/**
	 * Installs a MemberDocument in the text field wrapped by a VCOTextComponent.<br>
	 * @param tField the text component which should have a restricted input 
	 */
	public static void installInJTextField(VCOTextComponent tField) {
        tField.getWrappedComponent().setDocument(new MemberDocument());
	}
}
