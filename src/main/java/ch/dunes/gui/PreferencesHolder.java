/*
 * Interface for storing and reading named preferences, as single strings or string arrays.
 */
package ch.dunes.gui;

public interface PreferencesHolder
{

	public void setPreference(String preference, String value);

	public String getPreference(String preference);

	public void setPreferences(String preference, String[] values);
	
	
	public String[] getPreferences(String preference);
}
