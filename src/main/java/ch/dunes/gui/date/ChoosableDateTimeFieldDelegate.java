package ch.dunes.gui.date;

import java.util.Date;

/**
 * Lets an owner veto a date picked in the chooser before it is stored.
 */
public interface ChoosableDateTimeFieldDelegate {
	/**
	 * @return false if the calendar must not be set to the source.
	 */
	public boolean willSetDate(Date source);
}
