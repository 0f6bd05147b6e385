/*
 * Nullable text editor that rejects any value containing ; " ' * ? < > or | anywhere, across line
 * breaks too, and returns an error message; null passes.
 */
package ch.dunes.gui.editor;

public class PathNullableEditor extends BaseTextNullableEditor {

	private static final long serialVersionUID = 1L;

	@Override
	protected String doValidate(String value) {
		if (value != null && value.matches("(?s).*[;\"'*?<>|].*")) //$NON-NLS-1$
			return "Not a valid path !"; //$NON-NLS-1$
		return null;
	}

}
