/*
 * Describes how to inspect one class: the class it applies to, the ordered fields to show, an
 * opaque flag and an optional background color string.
 */
package ch.dunes.gui.inspector;

import ch.dunes.gui.ColorHelper;
import ch.dunes.gui.UIUtils;

import java.awt.Color;
import java.util.List;
import java.util.Vector;

public class ObjectInspectorDescriptor {
  
  private String titleCall;
  
  private Class classType;
  
  private boolean opaque;
  
  private String bgColor;
  
  private List<ObjectInspectorField> fields;

  public ObjectInspectorDescriptor() {
    fields = new Vector<ObjectInspectorField>();
  }
  
  public void setClassType(Class clazz) {
    classType = clazz;
  }
  
  protected boolean match(Class clazz) {
    // Matches the configured class and any subclass or implementer. setClassType must have been
    // called first, or this throws NullPointerException.
    return classType.isAssignableFrom(clazz);
  }
  
  public void addField(ObjectInspectorField currentField) {
    fields.add(currentField);
  }

  public List<ObjectInspectorField> getFields() {
    // Returns the internal list itself, so changes made through it change the descriptor.
    return fields;
  }
  
  public boolean isOpaque() {
    return opaque;
  }
  
  public void setBgColor(String bgColor) {
    this.bgColor = bgColor;
  }
  
  public void setOpaque(boolean opaque) {
    this.opaque = opaque;
  }
  
  public Color getBackgroundColor() {
    // Falls back to dunesControlBackground both when no color string is set and when ColorHelper
    // cannot convert it.
    if(bgColor != null) {
      Color c = ColorHelper.toColor(bgColor);
      if(c == null) {
        c = UIUtils.dunesControlBackground;
      }
      return c;
    }
    return UIUtils.dunesControlBackground;
  }
  
}
