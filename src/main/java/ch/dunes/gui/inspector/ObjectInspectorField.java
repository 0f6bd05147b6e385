/*
 * One row of an object inspector: a title key, an expression ("call") evaluated on the inspected
 * object, and a type that chooses the editor used to show the result. The editor is created lazily
 * through the shared EditorFactory on first use and kept afterwards. So placeInPanel, getComponent
 * and setFieldValue all work on the same component.
 */
package ch.dunes.gui.inspector;

import ch.dunes.gui.ControllerHelper;
import ch.dunes.gui.editor.EditorFactory;
import ch.dunes.gui.editor.Inspector;
import ch.dunes.reflection.Reflector;
import ch.dunes.reflection.ReflectorException;
import ch.dunes.util.Localizator;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JComponent;
import javax.swing.JPanel;

public class ObjectInspectorField {

  private String type;
  
  protected String title;
  
  private String call;
  
  private Inspector inspector;
  
  /**
   * Lets subclasses such as separator and spacer fields set only what they need; call and type
   * stay null.
   */
  protected ObjectInspectorField() {

  }
  
  public ObjectInspectorField(String name, String call) {
    this.title = name;
    this.call = call;
  }
  
  public String getCall() {
    return call;
  }
  
  public String getTitle() {
    return title;
  }
  
  public String getType() {
    return type;
  }
  
  public void setType(String type) {
    this.type = type;
  }

  protected void setInsepctor(Inspector inspector) {
    this.inspector = inspector;
  }
  
  protected Inspector getInspector( ) {
    if (inspector == null) {
      // The type is read only at first creation, so setType must come before any component or
      // value call to take effect.
      inspector = EditorFactory.getSharedFactory().createEditorForType(getType(),null);
    }
    return inspector;
  }
  
  public void placeInPanel(JPanel centerPanel, int pos, GridBagLayout layout, GridBagConstraints c, Localizator localizator) {
    // The component is requested non-editable, unselected and without a border, so the inspector
    // is read-only.
    JComponent cmp = getInspector().getComponent(false, false, false);
    ControllerHelper.placeSpecialComponent(centerPanel, pos, localizator.getResourceString(title), layout, c, cmp);
  }
  
  public JComponent getComponent() {
    return getInspector().getComponent(false, false, false);
  }
  
  public void setFieldValue(Object testObject) {
    Object value = null;
    // A null call or "this" (in any case) shows the inspected object itself; otherwise the
    // expression is evaluated on it through Reflector.
    if (call != null && !call.equalsIgnoreCase("this")) {
      try {
        value = Reflector.invokeExpressionOnTarget(call, testObject);
      } catch (ReflectorException e) {
        // A failed expression shows as null after printing the stack trace, rather than stopping
        // the other fields.
        value = null;
        e.printStackTrace();
      } 
    } else {
      value = testObject;
    }
    getInspector().setEditorValue(value);
  }
}
