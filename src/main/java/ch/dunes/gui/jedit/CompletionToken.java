/*
 * Marks the span of editor text to complete and replaces it with a completion code, placing the
 * caret or a selection by markers in that code.
 */
package ch.dunes.gui.jedit;

public class CompletionToken
{
	public int startPosition = -1;
	public int endPosition = -1;
	public String context;
	public String entered;

	public int length()
	{
		return endPosition - startPosition;
	}

	public void insertInto(JEditTextArea editArea, AutocompletionItem completionItem)
	{
		String code = completionItem.getCompletionCode();
		if (code == null)
		{
			code = completionItem.getDisplayName();
		}
		insertInto(editArea, code);
	}

	/**
	 * A "<|>" marker is dropped and the caret placed there. Otherwise a "<[...]>" pair is dropped
	 * and its inside selected: "f(<[x]>)" at start 10 inserts "f(x)" and selects 12 to 13.
	 */
	public void insertInto(JEditTextArea editArea, String code)
	{
		int pos = startPosition + code.length();

		int index = code.indexOf("<|>");
		int index_start = code.indexOf("<[");
		int index_end = code.indexOf("]>");

		if (index != -1)
		{
			pos = startPosition + index;
			code = code.substring(0, index)+code.substring(index+3);
			editArea.replaceText(code, startPosition, endPosition);
			editArea.setCaretPosition(pos);
		}
		else if (index_start != -1 && index_end != -1)
		{
			code = code.substring(0, index_start) + code.substring(index_start+2);
			// index_end still counts from the unshortened code, so after the first removal "]>"
			// begins at index_end - 2.
			code = code.substring(0, index_end-2) + code.substring(index_end);
			editArea.replaceText(code, startPosition, endPosition);
			editArea.setSelectionStart(startPosition + index_start);
			editArea.setSelectionEnd(startPosition + (index_end -2));
		}
		else
		{
			editArea.replaceText(code, startPosition, endPosition);
		}
	}

	public static void insertCode(JEditTextArea editArea, String code)
	{
		CompletionToken token = new CompletionToken();
		token.startPosition = editArea.getSelectionStart();
		token.endPosition = editArea.getSelectionEnd();
		token.insertInto(editArea, code);
	}
}
