/*
 * Inspector field that is only a fixed-height vertical strut, used as spacing; it shows no value,
 * so setFieldValue does nothing.
 */
package ch.dunes.gui.inspector;

import ch.dunes.util.Localizator;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.Box;
import javax.swing.JComponent;
import javax.swing.JPanel;

public class BoxField extends ObjectInspectorField {

  private JComponent box;
  
  public BoxField(String h) {
    // h must be a decimal integer string; anything else throws NumberFormatException.
    box = (JComponent)Box.createVerticalStrut(Integer.parseInt(h));
  }
  
  public void placeInPanel(JPanel centerPanel, int pos, GridBagLayout layout, GridBagConstraints c, Localizator localizator) {
    c.weightx = 0;
    c.gridx = 2;
    c.gridwidth = 2;
    c.gridy = pos;
    layout.setConstraints(box,c);
    centerPanel.add(box);   
    // gridwidth is reset to 1 because the constraints object is shared, and the 2-column span must
    // not carry over to the next field.
    c.gridwidth = 1;
  }

  public void setFieldValue(Object testObject) {

  }
  
  public JComponent getComponent() {
    return box;
  }
}
