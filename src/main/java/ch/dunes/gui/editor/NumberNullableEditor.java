/*
 * Nullable text editor for numbers: text converts through
 * NumberConvertor.bestMatchingNumberObject, non-blank text that converts to null is rejected as
 * "Not a number", and blank text passes.
 */
package ch.dunes.gui.editor;

import ch.dunes.model.type.NumberConvertor;

import org.apache.commons.lang.StringUtils;

public class NumberNullableEditor extends BaseTextNullableEditor {

	private static final long serialVersionUID = 1L;

	@Override
	protected Object convertStringToValue(String strValue) {
		return NumberConvertor.bestMatchingNumberObject(strValue);
	}

	@Override
	protected String doValidate(final String value) {
		if ((StringUtils.isNotBlank(value)) && (convertStringToValue(value) == null)) {
			return "Not a number";
		}
		return null;
	}

}
