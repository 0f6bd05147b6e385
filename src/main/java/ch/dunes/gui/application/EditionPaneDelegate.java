/*
 * Callbacks for saving, ending and reverting an edition.
 */
package ch.dunes.gui.application;

public interface EditionPaneDelegate
{
	public void saveEdition();
	
	public void endEdition();
	
	public void revertEdition();
}
