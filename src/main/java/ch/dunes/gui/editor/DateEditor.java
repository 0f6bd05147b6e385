package ch.dunes.gui.editor;

import ch.dunes.gui.UIUtils;
import ch.dunes.gui.date.DateTimeChooser;
import ch.dunes.model.type.TypeConverter;

import java.awt.Window;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Subclass of Editor that represents an editor for Dates.
 */
public class DateEditor extends SelectionEditor {
	private static final long serialVersionUID = 1L;
	private DateFormat dateFormat = DateFormat.getDateTimeInstance();
	
	/**
	 * The default constructor
	 */
	public DateEditor() {
		super();
		type = "Date";
	}

	/**
	 * Assumes internalValue is a Date. Formatting the NULL_OBJECT would fail, so callers must not
	 * reach this method while nothing is set.
	 */
	protected String getObjectText(){
		return dateFormat.format(internalValue);
	}

	/**
	 * Validate the value set in the editor.
	 * @param input the value set in the editor
	 * @return a string containing an error message or null if the value is correct
	 */
	public String validateInput(Object input){
		// Check format first
		String error = super.validateInput(input);
		// Qualifier rules are checked only after the format check has passed, so only one error is
		// reported.
		if (error == null)
			error = ValidatedDocument.validate(this.qualifierValues, this.internalValue, factory, this.getOgnlMap());
		return error;
	}

	/**
	 * The user clicked on the editor: choose from the possible values if any,
	 * otherwise show a date/time picker.
	 */
	public void selectElement(){
		if (possibleValues != null) {
			selectElementByList();
		} else {
			showDateTimePicker();
		}
		// Refreshes after both paths, even when the picker was cancelled.
		refresh();
	}

	/**
	 * Shows a date/time chooser initialized with the current value.
	 */
	private void showDateTimePicker(){
		Window win = UIUtils.getParentWindow(mainComponent);
		Calendar cal = Calendar.getInstance();
		// The picker opens on the current date and time when no value is set.
		if ((this.internalValue != TypeConverter.NULL_OBJECT)&&(this.internalValue != null)) cal.setTime((Date)this.internalValue);
		Calendar result = DateTimeChooser.chooseDateTime(win, "", "", cal);
		if (result != null) {
			setEditorValue(result.getTime());
			fireActionPerformed();
		}
	}

	/**
	 * No info panel is provided for dates.
	 */
	@Override
	protected Object getInfoObject() {
		return null;
	}

	@Override
	protected String getInfoTitle() {
		return null;
	}
}
