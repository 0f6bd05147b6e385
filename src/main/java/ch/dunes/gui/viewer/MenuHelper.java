package ch.dunes.gui.viewer;

import ch.dunes.gui.UIUtils;

import java.util.Vector;

import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JMenuItem;

/**
 * Utlity class for creating menubar.
 * Use createMenuItems to create an array of menu items (actions, JMenuItem or null(separator))
 * 
 */
public class MenuHelper
{
  /**
   * Actions become menu items and JMenuItems pass through; anything else, including null, becomes
   * a separator. The output keeps the input order and has one entry per argument.
   */
  public static JComponent[] createMenuItems(Object... objects)
  {
    Vector<JComponent> items = new Vector<JComponent>();
    
    for (Object obj : objects) {
      if (obj instanceof Action) {
        JMenuItem item = UIUtils.getMenuItem((Action)obj, null);
        items.add(item);
      } else if (obj instanceof JMenuItem) {
        items.add((JMenuItem)obj);
      }
      else 
        items.add(UIUtils.getMenuSeparator());
    }
    
    JComponent[] ret = new JComponent[items.size()];
    return items.toArray(ret);
  }
}
