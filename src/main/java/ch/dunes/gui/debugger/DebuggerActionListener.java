/*
 * Declares a callback that runs before a debugger command executes.
 */
package ch.dunes.gui.debugger;

public interface DebuggerActionListener {
  
  public void beforeCommandExecuted() ;

}
