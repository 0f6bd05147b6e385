/*
 * Decorates a base icon with a small status badge chosen from an integer state code. A state is
 * set either as a number or as a keyword that getStateValue turns into the same codes getStateIcon
 * understands, so the two mappings must stay in step. Painting draws the base icon and then the
 * badge at its lower-right corner, while the disabled code 20 has no badge and draws the base icon
 * translucent instead. Reported width and height always come from the base icon.
 */
package ch.dunes.gui.state;

import ch.dunes.gui.UIUtils;
import ch.dunes.util.DunesState;

import java.awt.AlphaComposite;
import java.awt.Component;
import java.awt.Composite;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.Icon;

public class StateIcon implements Icon, DunesState {

  /**
   * Shared badge images loaded once for the class; getStateIcon returns these same instances to
   * every StateIcon.
   */
  public static Icon runningIcon = UIUtils.getIconImage(StateIcon.class, "State-running-10x10.png");
  public static Icon warningIcon = UIUtils.getIconImage(StateIcon.class, "State-warning-10x10.png");
  public static Icon errorIcon   = UIUtils.getIconImage(StateIcon.class, "State-error-10x10.png");
  public static Icon canceledIcon   = UIUtils.getIconImage(StateIcon.class, "State-canceled-10x10.png");
  public static Icon initIcon    = UIUtils.getIconImage(StateIcon.class, "State-init-10x10.gif");
  public static Icon pausedIcon  = UIUtils.getIconImage(StateIcon.class, "State-paused-10x10.png");
  public static Icon successIcon = UIUtils.getIconImage(StateIcon.class, "State-success-10x10.png");
  public static Icon userinputIcon = UIUtils.getIconImage(StateIcon.class, "State-userinput-10x10.png");
  public static Icon waitingIcon = UIUtils.getIconImage(StateIcon.class, "State-waiting-10x10.png");
  
  private Icon originalIcon;

  private int state;

  public StateIcon(Icon original) {
    originalIcon = original;
  }

  public StateIcon(Icon baseIcon, String value) {
    this(baseIcon);
    setState(value);
  }

  public StateIcon(Icon baseIcon, int value) {
    this(baseIcon);
    setState(value);
  }

  public void setState(int value) {
    state = value;
  }

  public void setState(String value) {
    this.state = getStateValue(value);
  }

  public int getState() {
    return state;
  }
  
  /**
   * Codes 0 and 20, and any unlisted value, give null, which paintIcon treats as no badge.
   */
  public static Icon getStateIcon(int value)
  {
	  
    switch(value)
    {
      case -3: return errorIcon;
      case -2: return warningIcon;
      case 0: return null;
      case 1: return pausedIcon;
      case 2: return runningIcon;
      case 3: return initIcon;
      case 4: return waitingIcon;
      case 5: return userinputIcon;
      case 10: return successIcon;
      case 11: return canceledIcon;
      default: return null;
    }
  }  

  /**
   * Null or an unknown keyword reaches the final else and yields 0, the same no-badge code as
   * "none".
   */
  public static int getStateValue(String value)
  {
    if("none".equals(value))
      return 0;
    if("error".equals(value))
      return -3;
    if("warning".equals(value))
      return -2;
    if("paused".equals(value))
      return 1;
    if("running".equals(value))
      return 2;
    else if("init".equals(value))
      return 3;
    else if("waiting".equals(value))
      return 4;
    else if("user-input".equals(value))
      return 5;
    else if("success".equals(value))
      return 10;
    else if("canceled".equals(value))
      return 11;
    else if("disabled".equals(value))
        return 20;
    else
      return 0;
  }
  
  
  public int getIconHeight() {
    return originalIcon.getIconHeight();
  }

  public int getIconWidth() 
  {
    return originalIcon.getIconWidth();
  }

  public void paintIcon(Component c, Graphics g, int x, int y) {
    

    // disabled state: draw the original icon translucent
    if (state == 20)
    {
      // The previous composite is saved and restored so the 0.3 alpha does not leak into later
      // painting with the same Graphics.
      Composite oldComposite = ((Graphics2D)g).getComposite();
      ((Graphics2D) g).setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER,0.3f));

      originalIcon.paintIcon(c, g, x, y);

      ((Graphics2D) g).setComposite(oldComposite);
    } else {
      originalIcon.paintIcon(c, g, x, y);
      
      Icon stateIcon = getStateIcon(state);

      if (stateIcon != null) {
        // The badge is aligned bottom-right, then pushed 2 px outward: a 16 px base and a 10 px
        // badge at x=0 give nx=8, spanning 8..18, which overhangs the reported icon size by 2 px.
        int nx = x + getIconWidth() - stateIcon.getIconWidth() + 2;
        int ny = y + getIconHeight() - stateIcon.getIconHeight() + 2;
        stateIcon.paintIcon(c, g, nx, ny);
      }
    }
  }

}
