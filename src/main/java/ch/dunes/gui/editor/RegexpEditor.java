/*
 * Single-line text editor for a regular expression that marks invalid syntax with a red border.
 * Every document change re-runs Pattern.compile on the text and swaps between a normal and an
 * error border. Outside a JTable, each change also fires the field's action event. Inside a table,
 * only focus loss fires it, so listeners hear once per edit rather than once per keystroke.
 * getComponent restyles the field for table or form use and then re-validates it.
 */
package ch.dunes.gui.editor;

import ch.dunes.gui.UIUtils;
import ch.dunes.model.client.IVSOFactoryClient;
import ch.dunes.model.type.TypeQualifierValue;
import ch.dunes.vso.attributes.editor.AttributesCellEditor;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class RegexpEditor extends JTextField implements FactoryEditor {

	private static final long serialVersionUID = 1L;
	/**
	 * The two borders validateRegexp switches between: the standard field border, and a red line
	 * padded by 3 pixels left and right.
	 */
	private static Border normalBorder = AttributesCellEditor
			.getFieldBorder(true);
	private static Border errorBorder = new CompoundBorder(new LineBorder(
			Color.red), new EmptyBorder(0, 3, 0, 3));
	private String noSetText;

	/**
	 * The field border is reset to the non-editable style here. getComponent and validateRegexp
	 * replace it later.
	 */
	public RegexpEditor() {
		setBorder(null);
		setPreferredSize(new Dimension(150, 18));
		setFont(UIUtils.getNormalTextFont());
		setBorder(AttributesCellEditor.getFieldBorder(false));

		setForeground(UIUtils.dunesGrayText);
		addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent e) {
				fireActionPerformed();
			}
		});
		// All three document callbacks behave the same, so plain text edits and attribute changes
		// both re-validate.
		getDocument().addDocumentListener(new DocumentListener() {

			public void insertUpdate(DocumentEvent e) {
				validateRegexp();
				// When the parent is a JTable, or there is no parent yet, no event is fired per
				// change, and the table relies on focus loss instead.
				if ((getParent() != null && !(getParent() instanceof JTable)))
					fireActionPerformed();
			}

			public void removeUpdate(DocumentEvent e) {
				validateRegexp();
				if ((getParent() != null && !(getParent() instanceof JTable)))
					fireActionPerformed();
			}

			public void changedUpdate(DocumentEvent e) {
				validateRegexp();
				if ((getParent() != null && !(getParent() instanceof JTable)))
					fireActionPerformed();
			}
		});

	}

	/**
	 * Any exception from compiling counts as invalid, not only PatternSyntaxException. For example
	 * "a(b" gives the red border and "a(b)" the normal one.
	 */
	private void validateRegexp() {
		boolean error = false;
		try {
			Pattern.compile(getText());
		} catch (Exception e) {
			error = true;
		}
		if (error) {
			setBorder(errorBorder);
		} else {
			setBorder(normalBorder);
		}
	}

	public void endEdition() {
		repaint();
	}

	/**
	 * Opacity and background follow the mode and selection flags. The border chosen here is then
	 * replaced by validateRegexp with normalBorder or errorBorder.
	 */
	public JComponent getComponent(boolean editableMode, boolean isSelected,
			boolean hasBorder) {
		if (!editableMode) {
			setOpaque(false);
			setBorder(AttributesCellEditor.getNormalFieldBorder());
		} else {
			setOpaque(true);
			setBorder(AttributesCellEditor.getFieldBorder(true));
		}
		if (isSelected) {
			setOpaque(true);
			setBackground(UIUtils.dunesBlueSelection);
		} else {
			setBackground(UIUtils.dunesControlBackground);
		}

		validateRegexp();

		return this;
	}

	/**
	 * The value must be a String or null. Setting null clears the field, and the empty text then
	 * compiles as valid.
	 */
	public void setEditorValue(Object val) {
		setText((String) val);
		validateRegexp();
	}

	public Object getEditorValue() {
		return getText();
	}

	public int clickCount() {
		return 2;
	}

	public void setupEditor(
			List<TypeQualifierValue> tqv, Map<String, ?> map) {
	}

	public void initializeData() {}

	public void setFactory(IVSOFactoryClient factory) {
	}

	public String getNotSetText() {
		return noSetText;
	}

	public void setNotSetText(String txt) {
		this.noSetText = txt;
	}

	public void setError(String error) {
		// nothing to do
		
	}
}
