package ch.dunes.gui.application;

import ch.dunes.gui.UIUtils;
import ch.dunes.util.Localizator;

import java.util.Enumeration;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JMenu;

import org.slf4j.LoggerFactory;

/**
 * A Menu, that can contain other nested Menus and MenuItems...
 */

public class AppMenu extends AppMenuItem
{

  // The sub elements
  private Vector  subElements = new Vector();

  // The menu name
  private String  name        = null;

  /**
   * The constructor.
   */
  public AppMenu(String title, Icon icon)
  {
    super(title, icon);
  } //AppMenu

  /**
   * @param value
   *          java.lang.String
   */
  public void setName(String value)
  {
    this.name = value;
  } //setName

  /**
   * @return java.lang.String
   */
  public String getName()
  {
    return name;
  } //getName

  /**
   * A menu always has children, so it is never a leaf even when empty.
   */
  public boolean isLeaf()
  {
    return false;
  } //isLeaf

  /**
   * Add an Object AppMenuItem.
   * 
   * @param item AppMenuItem
   */
  public void addAppMenuItem(AppMenuItem item)
  {
    subElements.add(item);
  } //addAppMenuItem

  public JComponent createMenu(Application app, ApplicationFrame frame,
      Localizator local)
  {
    JMenu result = null;
    // Only normal menus build their children; a menu of any other type becomes a SelectionMenu
    // with no sub-elements added.
    if (this.getType() == TYPE_NORMAL)
    {
      // The title is a resource key; the component name is set to the raw key, so lookups by name
      // do not depend on the language.
      result = UIUtils.getMenu(local.getResourceString(title), icon);
      result.setName(title);
      result.setOpaque(false);
      Enumeration loop = subElements.elements();
      while (loop.hasMoreElements())
      {
        AppMenuItem mi = (AppMenuItem) loop.nextElement();
        JComponent jmi = mi.createMenu(app, frame, local);
        // A child returns null when no action matches its command; that child is logged and left
        // out, and the rest of the menu is still built.
        if (jmi != null)
        {
          result.add(jmi);
        } //if
        else
        {
          LoggerFactory.getLogger(this.getClass()).error(
              "Unable to create AppMenuItem with name : " + mi.getActionCommand());
        } //else
      } //while
      return result;
    } //if
    result = new SelectionMenu(local.getResourceString(title));
    result.setOpaque(true);
    result.setForeground(UIUtils.dunesControlBorder);
    result.setFont(UIUtils.getMenuTextFont());
    return result;
  } //createMenu

} //AppMenu
