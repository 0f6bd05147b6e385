package ch.dunes.gui.application;

import ch.dunes.gui.RolloverButton;
import ch.dunes.util.Localizator;

import java.awt.Component;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.swing.Action;
import javax.swing.Icon;

/**
 * A toolbar button appearing as group in the ApplicationFrame.
 */

public class AppToolBarItem
{

  // The toolbar button title
  protected String title   = null;

  // The toolbar button icon
  protected Icon   icon    = null;

  // The button command
  protected String cmd     = null;

  // The tooltip text
  protected String tooltip = null;

  /**
   * The constructor.
   */
  public AppToolBarItem(String title, Icon icon)
  {
    this.title = title;
    this.icon = icon;
  } //AppToolBarItem

  /**
   * @param value
   *          java.lang.String
   */
  public void setActionCommand(String value)
  {
    cmd = value;
  } //setActionCommand

  /**
   * @return java.lang.String
   */
  public String getActionCommand()
  {
    return cmd;
  } //getActionCommand

  /**
   * Creates the toolbar button.
   * 
   * @return the button, or null if no action is found for the command
   */
  public Component createComponent(Application app, ApplicationFrame frame,
      Localizator local)
  {
    Action a = app.getActionNamed(cmd);
    if (a == null)
    {
      a = frame.getActionNamed(cmd);
    } //if
    // Stays null when neither the application nor the frame has an action for the command.
    RolloverButton result = null;
    if (a != null)
    {
      result = new RolloverButton(a);
      if (title != null)
      {
        result.setText(local.getResourceString(title));
      } //if
      else
      {
        // Clearing the text stops the button from showing the action's name, so an icon-only
        // button is produced.
        result.setText(null);
      } //else
      result.setIcon(icon);
      if (tooltip != null)
      {
        result.setToolTipText(local.getResourceString(tooltip));
      } //if
    } //if
    return result;
  } //createComponent

  // Localization
  public String getResourceString(String value, ResourceBundle bundle)
  {
    String result = value;
    if (bundle != null)
    {
      try
      {
        result = bundle.getString(value);
      } //try
      catch (MissingResourceException e)
      {
        // Missing keys are shown in brackets; a null bundle returns the key unchanged.
        result = "[" + value + "]";
      } //catch
    } //if
    return result;
  } //getResourceString

  /**
   * Sets the tooltip.
   * 
   * @param tip java.lang.String
   */
  public void setTooltip(String tip)
  {
    this.tooltip = tip;
  } //setTooltip

  /**
   * True if a separator.
   * 
   * @return boolean
   */
  public boolean isSeparator()
  {
    // An item with neither a title nor an icon counts as a separator.
    if (((this.title == null) && (this.icon) == null))
    { return true; } //if
    else
    {
      return false;
    } //else
  } //isSeparator

} //AppToolBarItem
