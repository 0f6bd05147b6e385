/*
 * Nullable text editor that adds nothing to BaseTextNullableEditor.
 */
package ch.dunes.gui.editor;

public class StringNullableEditor extends BaseTextNullableEditor {
    private static final long serialVersionUID = 1L;
}
