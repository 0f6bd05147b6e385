/*
 * Plain text document for path fields. Inserted text has backslashes turned into '/' and, unless
 * hiding is switched off, the characters of NON_PATH_REGEXP removed. The static helpers install a
 * fresh instance into a text field or into a combo box editor.
 */
package ch.dunes.gui;

import java.awt.Component;

import javax.swing.JComboBox;
import javax.swing.JTextField;
import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

public class PathDocument extends PlainDocument
{
	public static final String NON_PATH_REGEXP = "[;\"'*?<>|]";
	
	protected boolean m_hideInvalidChars = true;
	
    public PathDocument()
    {
    }
    
    public PathDocument(boolean hideInvalidChars)
    {
    	m_hideInvalidChars = hideInvalidChars;
    }

    protected PathDocument(AbstractDocument.Content c)
    {
        super(c);
    }

    /**
     * Conversion runs before filtering, so "C:\dir\a*b" is stored as "C:/dir/ab".
     */
    public void insertString(int offs, String str, AttributeSet a) throws BadLocationException
    {
    	String realStr = str;
    	if (str.indexOf("\\") != -1)
    	{
    		realStr = str.replace('\\', '/');
    	}
        if (m_hideInvalidChars) realStr = realStr.replaceAll(NON_PATH_REGEXP, "");
        super.insertString(offs, realStr, a);
    }
    
    public static void installInComboBox(JComboBox cBox)
    {
    	Component c = cBox.getEditor().getEditorComponent();
    	// Editors that are not a JTextField are left unchanged.
    	if (c instanceof JTextField)
    	{
    		PathDocument.installInJTextField((JTextField)c);
    	}
    }
    
    /**
     * A new document starts empty, so any text already in the field is discarded.
     */
    public static void installInJTextField(JTextField tField)
    {
		tField.setDocument(new PathDocument());
	}
}
