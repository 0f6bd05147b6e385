package ch.dunes.gui.editor;

import ch.dunes.model.type.TypeConverter;

/**
 * Editor for string values; the text "__NULL__" (any case) stands for the null object.
 */
public class StringEditor extends EnumerableEditor {

    private static final long serialVersionUID = 1L;

    public StringEditor(String size) {
        super(size);
    }

    @Override
    public String convertEditorString(Object value) {
        if (value != null) {
            return value.toString();
        }
        return null;
    }

    @Override
    public Object convertEditorValue(String textField) {
        // "__NULL__" in any letter case maps to the null object; other text, including empty, is
        // kept as a plain string.
        if (textField != null && textField.equalsIgnoreCase("__NULL__")) {
            return TypeConverter.NULL_OBJECT;
        }
        return textField;
    }
}
