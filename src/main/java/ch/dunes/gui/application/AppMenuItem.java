package ch.dunes.gui.application;

import ch.dunes.gui.UIUtils;
import ch.dunes.util.Localizator;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.KeyStroke;

public class AppMenuItem
{

  /**
   * Menu type used by AppMenu.createMenu: normal menus list their children, selection menus are
   * built as a SelectionMenu.
   */
  public static final int TYPE_SELECTION    = 1;
  public static final int TYPE_NORMAL       = 0;

  // The type of the menu item
  private int             type              = TYPE_NORMAL;

  // The menu item title
  protected String        title             = null;

  // The menu icon
  protected Icon          icon              = null;

  // The menu item command
  protected String        cmd               = null;

  // The menu item keyStroke String
  protected String        acceleratorString = null;

  // Is separator ?
  protected boolean       isSeparator       = false;

  // Return leaf
  public boolean isLeaf()
  {
    return true;
  } //isLeaf

  /**
   * The constructor.
   */
  public AppMenuItem(String title, Icon icon)
  {
    this.title = title;
    this.icon = icon;
  } //AppMenuItem

  /**
   * The constructor.
   */
  public AppMenuItem()
  {
    // The no-argument constructor is used only for separators; title and command stay null.
    isSeparator = true;
  } //AppMenuItem

  /**
   * @param value java.lang.String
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
   * @param value java.lang.String
   */
  public void setAcceleratorString(String value)
  {
    acceleratorString = value;
  } //setAcceleratorString

  public JComponent createMenu(Application app, ApplicationFrame frame,
      Localizator local)
  {
    if (isSeparator)
    {
      return UIUtils.getMenuSeparator();
    } //if
    // Application actions are looked up first, so they win over frame actions that use the same
    // command name.
    Action a = app.getActionNamed(cmd);
    if (a == null)
    {
      a = frame.getActionNamed(cmd);
    } //if
    if (a != null)
    {
      JMenuItem result = UIUtils.getMenuItem(a, icon);
      result.setText(local.getResourceString(title));
      if (acceleratorString != null)
      {
	// An accelerator string that does not parse gives null, which clears any accelerator the
	// action supplied.
	KeyStroke msEdit = KeyStroke.getKeyStroke(acceleratorString);
        result.setAccelerator(msEdit);
      } //if
      return result;
    } //if
    // A null return means no action matched, and AppMenu logs and skips the item.
    return null;
  } //createMenu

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
        // Missing keys are shown in brackets so untranslated entries stand out in the UI; a null
        // bundle returns the key as it is.
        result = "[" + value + "]";
      } //catch
    } //if
    return result;
  } //getResourceString

  public void setType(int t)
  {
    this.type = t;
  } //setType()

  public int getType()
  {
    return this.type;
  } //getType()

  public String getTitleKey()
  {
    return this.title;
  } //getTitleKey

} //AppMenuItem
