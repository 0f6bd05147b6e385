/*
 * Contract for chooser editors: a not-set label, single or multiple selection with optional
 * duplicates, and all chosen values.
 */
package ch.dunes.gui.editor;

import java.util.Collection;

public interface ChooserEditor {
	public void setNotSetText(String text);

	public String getNotSetText();
	
	public void setAllowMultiSelection( boolean val);
	
	public Collection getEditorValues();

	public void setAllowDuplicate(boolean shouldAllowDuplicates);
}
