/*
 * An empty interface that declares no methods, constants or nested types.
 */
package ch.dunes.gui.date;

public interface ICalendarChooser
{
	
	
	
}
