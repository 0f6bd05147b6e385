/*
 * Inspector field that only draws a separator row, optionally labelled, and holds no value.
 */
package ch.dunes.gui.inspector;

import ch.dunes.gui.ControllerHelper;
import ch.dunes.util.Localizator;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JPanel;

public class SeparatorField extends ObjectInspectorField {

  public SeparatorField(String name) {
    // Only the title is set; call and type stay null from the protected constructor.
    this.title = name;
  }
  
  public void placeInPanel(JPanel centerPanel, int pos, GridBagLayout layout, GridBagConstraints c, Localizator localizator) {
    // Without a title a plain separation line is drawn; with one, the title is translated as a
    // resource key and shown as a label.
    if (title == null) {
      ControllerHelper.createSeparation(centerPanel, pos, layout, c);
    } else {
      ControllerHelper.createSeparationLabel(centerPanel, pos, localizator.getResourceString(title), layout, c);
    }
  }

  public void setFieldValue(Object testObject) {
  }
}
