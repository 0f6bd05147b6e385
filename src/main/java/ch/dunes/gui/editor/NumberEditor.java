/*
 * Edits numbers as free text or as a combo box of choices on top of EnumerableEditor. A
 * TQNumberFormat qualifier installs a DecimalFormat pattern that then drives parsing, validation,
 * display, combo items and the reformatting of the field on focus loss or input-method events.
 * Without a pattern, NumberConvertor.bestMatchingNumberObject chooses the number type.
 * validateInput records whether the last text was a bad number, which isInvalidNumber reports.
 */
package ch.dunes.gui.editor;

import ch.dunes.model.presentation.ValueConvertionException;
import ch.dunes.model.type.ConvertorContext;
import ch.dunes.model.type.NumberConvertor;
import ch.dunes.model.type.TypeConverter;
import ch.dunes.model.type.TypeQualifierValue;
import ch.dunes.model.type.qualifier.TQNumberFormat;
import ch.dunes.util.Localizator;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.InputMethodEvent;
import java.awt.event.InputMethodListener;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;

import javax.swing.ComboBoxModel;
import javax.swing.JTextField;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NumberEditor extends EnumerableEditor {

	/**
	 * Uses the same Editors bundle as MimeAttachmentEditor for the BAD_NUMBER message.
	 */
	private static Localizator _localizator = new Localizator(MimeAttachmentEditor.class.getClassLoader(), "ch/dunes/gui/editor/Editors");

	private static final Logger LOGGER = LoggerFactory.getLogger(NumberEditor.class);

	private boolean isInvalidNumber;

	private static final long serialVersionUID = 1L;

	/**
	 * Null until a TQNumberFormat qualifier is applied; a failing pattern leaves it unchanged.
	 */
	private NumberFormat format = null;

	public NumberEditor(String size) {
		super(size);
	}

	public String convertEditorString(Object value) {
		if (format != null && value != null)
			return format.format(value);
		else if (value != null)
			return value.toString();
		else
			return "";
	}

	/**
	 * With a pattern, NumberFormat.parse(String) reads from the start and ignores trailing text,
	 * so "12abc" is accepted. Empty or null text is valid. Without a pattern, the text is bad when
	 * bestMatchingNumberObject returns null.
	 */
	public String validateInput(String input) {

		if (format != null && input != null && input.length() > 0) {
			try {
				format.parse(input);
				isInvalidNumber = false;
				return null;
			} catch (ParseException e) {
				isInvalidNumber = true;
				return _localizator.getResourceString("BAD_NUMBER");
			}
		} else if ("".equals(input) || input == null) {
			isInvalidNumber = false;
			return null;

		} else {
			Object obj = NumberConvertor.bestMatchingNumberObject(input);
			if (obj == null) {
				isInvalidNumber = true;
			} else {
				isInvalidNumber = false;
			}
			if (isInvalidNumber) {
				return _localizator.getResourceString("BAD_NUMBER");
			}
			return null;
		}

	}

	/**
	 * The value is first formatted so it matches formatted items: pattern "0.00" turns 3 into
	 * "3.00". It is then converted to the type of the first item, with Double.valueOf for numeric
	 * items and toString otherwise. An empty model selects nothing.
	 */
	protected void selectComboBoxItem(Object val) {

		String formatted = null;
		if (format != null) {

			// make sure value is formatted
			if (val instanceof Number)
				formatted = format.format(val);
			else if (val instanceof String) {
				formatted = format.format(Double.valueOf((String) val));
			}

		}

		Object toSelect = formatted != null ? formatted : val;

		ComboBoxModel model = comboTextField.getModel();
		if (model.getSize() > 0) {

			Object firstItem = comboTextField.getModel().getElementAt(0);

			// make sure datatype matches first object
			if (firstItem instanceof Number) {
				if (toSelect instanceof String)
					comboTextField.setSelectedItem(Double.valueOf((String) toSelect));
				else
					comboTextField.setSelectedItem(toSelect);
			} else if (toSelect instanceof Number)
				comboTextField.setSelectedItem(toSelect.toString());
			else
				comboTextField.setSelectedItem(toSelect);
		}
	}

	/**
	 * Empty or null text yields null, which setEditorValue also uses for the null marker.
	 */
	public Object convertEditorValue(String stringValue) {

		if (stringValue == null || stringValue.length() == 0) {
			return null;
		}
		if (format != null)
			return parseInput(format, stringValue);
		else
			return NumberConvertor.bestMatchingNumberObject(stringValue);
	}

	/**
	 * Parsing, formatting and parsing again rounds to the pattern's precision: with "0.00",
	 * "1.239" parses to 1.239, formats to "1.24" and returns 1.24. A parse failure is logged and
	 * gives null.
	 */
	private Number parseInput(NumberFormat format, String stringValue) {
		try {
			Number number = format.parse(stringValue);
			stringValue = format.format(number);
			return format.parse(stringValue);
		} catch (ParseException e) {
			LOGGER.error(e.getMessage());
			return null;
		}
	}

	/**
	 * When an input-method event arrives with null text while the field has focus, the text is
	 * reformatted; the latest committed text is then cancelled in every case.
	 */
	protected JTextField createSimpleField() {
		final JTextField field = new JTextField();
		field.addInputMethodListener(new InputMethodListener() {

			public void caretPositionChanged(InputMethodEvent event) {
			}

			public void inputMethodTextChanged(InputMethodEvent event) {

				if (event.getText() == null) {
					if (simpleTextField.isFocusOwner()) {
						format();
					}
				}
				field.getInputMethodRequests().cancelLatestCommittedText(null);
			}
		});

		return field;
	}

	protected void validateEditorFormat() {
	}

	/**
	 * Unlike MimeAttachmentEditor, the null marker is turned into plain null before reaching the
	 * base class.
	 */
	public void setEditorValue(Object val) {
		if (val == null || val.equals(TypeConverter.NULL_OBJECT))
			val = null;
		super.setEditorValue(val);
	}

	/**
	 * The qualifier's value is used as a DecimalFormat pattern such as "#,##0.00". A conversion
	 * error or an invalid pattern keeps the previous format.
	 */
	protected void setupQualifierValue(TypeQualifierValue tqv) {
		if (tqv.getTypeQualifier() instanceof TQNumberFormat) {
			try {
				format = new DecimalFormat(tqv.getValue(factory, ognlMap, false, new ConvertorContext(ConvertorContext.Mode.Remote)).toString());
			} catch (ValueConvertionException e) {
				e.printStackTrace();
			} catch (RuntimeException e) {
				System.out.println("Bad number format");
			}
		}
	}

	/**
	 * With a pattern, the text is rewritten in canonical form: "#,##0.00" turns "1234.5" into
	 * "1,234.50" in a locale with comma grouping. With empty text or no pattern, the editor
	 * value's toString is shown when it is not null. Unparsable text is logged and left as typed.
	 */
	private void format() {
		try {
			if (simpleTextField.getText().length() > 0 && format != null) {
				Number n;
				n = format.parse(simpleTextField.getText());
				String text = format.format(n);
				simpleTextField.setText(text);
			} else {
				Object value = getEditorValue();

				if (value != null) {
					simpleTextField.setText(value.toString());
				}
			}

		} catch (ParseException e1) {
			LOGGER.error(e1.getMessage());
		}

	}

	/**
	 * Items are formatted so they compare equal to what selectComboBoxItem selects; without a
	 * pattern they pass through unchanged.
	 */
	protected void setComoboBoxItems(Object[] arrayOfPossible) {
		if (format != null && arrayOfPossible != null) {

			Object[] formattedValues = new Object[arrayOfPossible.length];
			int i = 0;
			for (Object obj : arrayOfPossible) {
				if (obj instanceof Number) {
					formattedValues[i++] = format.format(obj);
				} else if (obj instanceof String) {
					formattedValues[i++] = format.format(Double.valueOf((String) obj));
				}
			}

			super.setComoboBoxItems(formattedValues);
		} else {
			super.setComoboBoxItems(arrayOfPossible);
		}

	}

	/**
	 * The focus listener is added after the base setup, which is assumed to have created
	 * simpleTextField.
	 */
	protected void setupEditor() {
		super.setupEditor();
		simpleTextField.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				format();
			}
		});
	}

	/**
	 * Reflects only the most recent validateInput call.
	 */
	public boolean isInvalidNumber() {
		return isInvalidNumber;
	}

}
