/*
 * Text editor for paths that keeps the typed string unchanged and rejects input containing certain
 * punctuation before the inherited checks run.
 */
package ch.dunes.gui.editor;

/**
 * Editor for a path value.
 */

public class PathEditor extends EnumerableEditor
{
	private static final long serialVersionUID = 1L;

	public PathEditor(String size) {
		super(size);
	}

	public String convertEditorString(Object value)
	{
		if(value!=null)
			return value.toString();
		return null;
	}
	
	public Object convertEditorValue(String textField)
	{
		return textField;
	}
	
	@Override
	public String validateInput(String input) {
		if(input != null && input.matches("(?s).*[;\"'*?<>|].*"))
			return "Not a valid path !";
		return super.validateInput(input);
	}
	
}
