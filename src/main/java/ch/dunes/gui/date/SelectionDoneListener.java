package ch.dunes.gui.date;

import java.util.EventListener;

/**
 * This interface defines a listener for members of the date package
 * which want to be notified when the selected date has been processed.
 */

public interface SelectionDoneListener extends EventListener {

	/**
	 * This method is called when the member of the date package 
	 * had processed the selection of the date.
	 */
	public void selectionDone (ICalendarChooser chooser);

}
