/*
 * Editor for values that cannot be changed. It shows a disabled ElementComponent with the
 * localized "UNEDITABLE" text, and carries the type and the current value as info objects.
 * getEditorValue returns null, clickCount returns 0, and the setup, error, selection and
 * editability hooks do nothing. Action listeners can still be registered and removed, and
 * fireActionPerformed notifies them with this editor as source and the stored action command.
 */
package ch.dunes.gui.editor;

import ch.dunes.gui.UIUtils;
import ch.dunes.gui.graphics.VCOFonts;
import ch.dunes.gui.widget.ElementComponent;
import ch.dunes.model.type.TypeQualifierValue;
import ch.dunes.util.Localizator;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.event.EventListenerList;

public class UneditableEditor implements Editor {

  /**
   * Messages come from the "Editors" resource bundle under ch/dunes/gui/editor, loaded through
   * this class's class loader.
   */
  private static final Localizator _local = new Localizator(UneditableEditor.class.getClassLoader(),"ch/dunes/gui/editor/Editors");
  
  private String type;
  
  private Object value;
  
  private ElementComponent elementComponent;
  
  /**
   * Editor type
   */
  public UneditableEditor(String type) {
    // The component is built once here and returned by every getComponent call, so selection
    // styling persists between calls.
    elementComponent = new ElementComponent();
    elementComponent.setText(_local.getResourceString("UNEDITABLE"));
    elementComponent.setEnabled(false);
    elementComponent.setTextFont(VCOFonts.FIELD_DISABLED);
    this.type = type;
  }
  
  public void setEditorValue(Object editorValue) {
    // A null value is replaced by the "<<null>>" marker before reaching the component, so
    // setInfoObject never receives null. The stored value is never handed back by getEditorValue.
    this.value = editorValue != null ? editorValue : "<<null>>";
    elementComponent.setInfoObject(type, value);
  }

  public Object getEditorValue() {
    // Returns null whatever was set, so a table that stops an edit on this editor gets null as the
    // cell value.
    return null;
  }
  
  public void endEdition() {
    // do nothing
  }

  public JComponent getComponent(boolean editableMode, boolean isSelected, boolean hasBorder) {
    // Only isSelected changes the result; editableMode and hasBorder are ignored. Selected gives
    // an opaque blue selection background, otherwise the component is transparent.
    if(isSelected) {
      elementComponent.setOpaque(true);
      elementComponent.setBackground(UIUtils.dunesBlueSelection);
    } else {
      elementComponent.setOpaque(false);
    }
    return elementComponent;
  }

  public int clickCount() {
    // With 0, any mouse event passes a "click count >= clickCount()" check such as
    // TypeTableCellEditor.isCellEditable.
    return 0;
  }

  public void setEditable(boolean editable) {
    // do nothing
  }
  
  protected EventListenerList listenerList = new EventListenerList();
  
  protected String actionCommand;
  
  public void setActionCommand(String command) {
    actionCommand = command;
  }
  
  /**
   * Adds an ActionListener.
   *
   * @param l the ActionListener to be added
   */
  public void addActionListener(ActionListener l) {
    listenerList.add(ActionListener.class,l);
  }
  
  /**
   * Removes an ActionListener.
   *
   * @param l the listener to be removed
   */
  public void removeActionListener(ActionListener l) {
    listenerList.remove(ActionListener.class, l);
  }
  
  /**
   * Notifies all listeners that have registered interest for
   * notification on this event type.
   * @see EventListenerList
   */
  public  void fireActionPerformed() {
    ActionEvent ae = new ActionEvent(this,10,actionCommand);
    
    Object[] listeners = listenerList.getListenerList();
    // The listener array holds class/listener pairs, so the loop steps back two at a time from the
    // end. Even indexes are classes, the following odd index is the listener, and the last
    // registered listener is notified first.
    for (int i = listeners.length-2; i>=0; i-=2) {
      if (listeners[i]==ActionListener.class) {
        ((ActionListener)listeners[i+1]).actionPerformed(ae);
      }
    }
  }
  
  public void setupEditor(List<TypeQualifierValue> tqv, Map<String,?> ognlMap) {
  }

  public void initializeData() {
  }
  
  public void selectAll() {
  }
  
  public void setError(String error) {
  }
  
  public void setName(String name) {
    // The name lives on the component, and getName reads it back from there.
    elementComponent.setName(name);
  }
  
  public String getName() {
    return elementComponent.getName();
  }
}
