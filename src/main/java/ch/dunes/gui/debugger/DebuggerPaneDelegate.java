/*
 * Callback through which a DebuggerPane passes errors, navigation requests and removed breakpoints
 * to its owner.
 */
package ch.dunes.gui.debugger;

import ch.dunes.model.debugger.Breakpoint;

import java.util.Properties;

public interface DebuggerPaneDelegate {

  public void errorHandler(DebuggerPane pane, Exception e);

  public void navigateObject(DebuggerPane pane, Object obj, Properties info);

  public void breakpointRemoved(DebuggerPane pane, Breakpoint bp);

}
