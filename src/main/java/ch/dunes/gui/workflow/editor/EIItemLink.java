/*
 * Sets the label text for a selected link figure from its type (normal, true, false or error), and
 * leaves the text unchanged for any other type.
 */
package ch.dunes.gui.workflow.editor;

import com.vmware.o11n.workflow.schemadesigner.figures.ItemLink;

public class EIItemLink extends EIEmpty
{
	private static final long serialVersionUID = 1L;

	@Override
	public void updateField()
	{
		ItemLink il = (ItemLink)getEditedFigure();
		if(il.getType() == ItemLink.NORMAL)
			label.setText(getResourceString("LINK_SELECTION_NORMAL"));
		else if(il.getType() == ItemLink.TRUE)
			label.setText(getResourceString("LINK_SELECTION_TRUE"));
		else if(il.getType() == ItemLink.FALSE)
			label.setText(getResourceString("LINK_SELECTION_FALSE"));
		else if(il.getType() == ItemLink.ERROR)
			label.setText(getResourceString("LINK_SELECTION_CATCH"));
	}	
}
