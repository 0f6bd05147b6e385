package ch.dunes.gui.tooltip;

import javax.swing.JPanel;
import javax.swing.JToolTip;

/**
 * 
 * Tooltip containing a panel instead of a simple text.
 * 
 */
public class PanelToolTip extends JToolTip
{

  protected JPanel panel;

  /**
   * updateUI is called here as well because the JToolTip constructor's own updateUI call runs
   * before this subclass's fields are set.
   */
  public PanelToolTip()
  {
    updateUI();
  }
  
  /**
   * Each call creates and adds a new panel, so repeated UI updates leave earlier panels as
   * children.
   */
  public void updateUI()
  {
    // Setup panel
    panel = new JPanel();
    add(panel);
    
    // update UI
    setUI(PanelToolTipUI.createUI(this));
  }
  
  public JPanel getPanel()
  {
    return panel;
  }
}
