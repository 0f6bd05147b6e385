/*
 * Callbacks to set, remove, enable and disable breakpoints by line.
 */
package ch.dunes.gui.jedit;

public interface BreakpointListener extends java.util.EventListener
{
	public void setBreakpointAtLine(int line, boolean doDelete);
	public void removeBreakpoint(String line);
	public void enableBreakpoint(String line);
	public void disableBreakpoint(String line);	
}
