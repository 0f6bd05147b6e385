/*
 * Gives debugger views the debugger factory, a shared error handler, and navigation to the object
 * behind a breakpoint or debug location.
 */
package ch.dunes.gui.debugger;

import ch.dunes.model.debugger.Breakpoint;
import ch.dunes.model.debugger.DebugLocation;
import ch.dunes.model.debugger.IDebuggerFactory;

public interface DebuggerAdaptor {

  IDebuggerFactory getDebuggerFactory();

  void errorHandler(Exception ex);

  void navigateBreakpoint(Breakpoint breakpoint, Object dunesObject);

  void navigateLocation(DebugLocation location, Object dunesObject);

}
