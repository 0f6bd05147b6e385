/*
 * Carries a panel's new and previous selection, plus a column index, to selection listeners;
 * getListPanel casts the source back to GenericListPanel.
 */
package ch.dunes.vso.list;

import java.util.EventObject;

/**
 * <b>Use for : </b>
 * Event created by a GenericListPanel responded to by a ListSelectionListener.
 */

public class ListPanelEvent extends EventObject {
	private Object[] targetNew;
	private Object[] targetOld;
	private int	column;
	public ListPanelEvent(Object source, int col, Object[] newSelection, Object[] oldSelection) {
		super(source);
		targetOld = oldSelection;
		targetNew = newSelection;
		column = col;
	}
	
	/**
	 * Leaves the old selection null.
	 */
	public ListPanelEvent(Object source, int col, Object[] newSelection) {
		this(source, col, newSelection, null);
	}

	
	public Object getElement(){
		// Returns the first new selection, or null when the new selection is null or empty.
		if(targetNew != null && targetNew.length > 0){
			return targetNew[0];
		}
		return null;
	}
	
	public Object[] getNewSelectedElements(){
		return targetNew;
	}
	
	public Object[] getOldSelectedElements(){
		return targetOld;
	}
	
	public GenericListPanel getListPanel(){
		return (GenericListPanel)getSource();
	}
}
