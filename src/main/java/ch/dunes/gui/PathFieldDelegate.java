/*
 * Callback a PathField uses to get a new path; null keeps the current one.
 */
package ch.dunes.gui;

public interface PathFieldDelegate
{
	public String choosePath(PathField field, String oldValue);
}
