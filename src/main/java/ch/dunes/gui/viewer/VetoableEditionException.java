/*
 * Checked exception carrying a reason, thrown to refuse starting an edition.
 */
package ch.dunes.gui.viewer;

public class VetoableEditionException extends Exception
{

  public VetoableEditionException(String reason)
  {
    super(reason);
  }
  
}
