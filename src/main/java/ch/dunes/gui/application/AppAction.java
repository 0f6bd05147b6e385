/*
 * Keeps an action's name, command string and accelerator in the Swing action value map, so menus
 * and buttons built from the action read them through the standard keys.
 */
package ch.dunes.gui.application;

import javax.swing.AbstractAction;
import javax.swing.KeyStroke;

public abstract class AppAction extends AbstractAction
{
  public AppAction(String name)
  {
    setName(name);
  } //AppAction

  public void setName(String name)
  {
    // "Name" is the string value of Action.NAME, so this is the label Swing components display.
    putValue("Name", name);
  } //setName

  public String getName()
  {
    return (String) getValue("Name");
  } //getName

  public void setActionCommand(String cmd)
  {
    putValue(ACTION_COMMAND_KEY, cmd);
  } //setActionCommand

  public String getActionCommand()
  {
    return (String) getValue(ACTION_COMMAND_KEY);
  } //getActionCommand

  public KeyStroke getKeyStroke()
  {
    return (KeyStroke) getValue(ACCELERATOR_KEY);
  } //getKeyStroke()

  public void setKeyStroke(KeyStroke ks)
  {
    putValue(ACCELERATOR_KEY, ks);
  } //setKeyStroke()

  public void setAcceleratorString(String value)
  {
    // KeyStroke.getKeyStroke returns null for text it cannot parse; the earlier accelerator is
    // then kept.
    KeyStroke ks = KeyStroke.getKeyStroke(value);
    if (ks != null)
    {
      setKeyStroke(ks);
    } //if
  } //setAcceleratorString

} //AppAction
