/*
 * Multiple-selection placeholder whose text is the MULTI_SELECTION resource string.
 */
package ch.dunes.gui.workflow.editor;

public class EIMulti extends EIEmpty
{
	private static final long serialVersionUID = 1L;
	
	protected String getText()
	{
		return getResourceString("MULTI_SELECTION");
	}	
}
