/*
 * Abstract text-field editor whose value passes through a string: setEditorValue turns a value
 * into text, and getEditorValue turns the field text back, through a conversion pair that
 * subclasses override. Every text change reruns doValidate and passes its result to setError.
 * Pressing Enter in the field is relayed as an ActionEvent to this editor's own listeners.
 */
package ch.dunes.gui.editor;

import ch.dunes.gui.UIUtils;
import ch.dunes.gui.widget.NullableTextComponent;
import ch.dunes.model.type.TypeConverter;
import ch.dunes.model.type.TypeQualifierValue;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.TextEvent;
import java.awt.event.TextListener;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.event.EventListenerList;

public abstract class BaseTextNullableEditor extends BaseEditor implements Editor {
  private static final long serialVersionUID = 1L;

  protected NullableTextComponent textField;

  private Object editorValue;

  public BaseTextNullableEditor() {
    // build input textField
    textField = createTextField();
    textField.addActionListener(new ActionListener() {

      public void actionPerformed(ActionEvent e) {
        notifyActionListeners();
      }
    });
    textField.addTextListener(new TextListener() {
      public void textValueChanged(TextEvent e) {
        updateValidation();
      }
    });

    add(textField);
    add(errorComponent, BorderLayout.EAST);
  }

  /**
   * Create the text component used by this editor
   */
  protected NullableTextComponent createTextField() {
    NullableTextComponent textField = new NullableTextComponent();
    // The field shows this not-set text whenever its content is null.
    textField.setNullDisplayText(getNotSetDisplayText());
    return textField;
  }

  public void invalidateTitle() {
    textField.setNullDisplayText(getNotSetDisplayText());
    // The text is rewritten only for a real value; null or a NullObject leaves the field alone, so
    // it keeps its not-set display with the refreshed label.
    if (this.editorValue != null && !(this.editorValue instanceof TypeConverter.NullObject)) {
      String valueString = TypeConverter.getSharedConverter()
          .toDisplayValue(this.editorValue);
      this.textField.setText(valueString);
    }
  }

  public void refresh() {
    if (this.errorString != null) {
    	errorComponent.setVisible(true);
    } else {
    	errorComponent.setVisible(false);
    }
  }

  public JComponent getComponent(boolean editableMode, boolean isSelected,
      boolean hasBorder) {
    setEditable(editableMode);
    if (isSelected) {
      setOpaque(true);
      setBackground(UIUtils.dunesBlueSelection);
    } else {
      setOpaque(false);
    }
    return this;
  }

  public void setBackground(Color bg) {
    super.setBackground(bg);
    // The null check lets this run while errorComponent is still unassigned; afterwards the error
    // marker takes the same background, so a selected row is coloured evenly.
    if (errorComponent != null)
      errorComponent.setBackground(bg);
  }

  public void setEditorValue(Object val) {
    // The NULL_OBJECT marker and a real null are treated alike: both become null text and so the
    // field's not-set display.
    val = val != TypeConverter.NULL_OBJECT ? val : null;
    String strValue = convertValueToString(val);
    this.textField.setText(strValue);
  }

  protected Object convertStringToValue(String strValue) {
    return strValue;
  }

  protected String convertValueToString(Object value) {
    return value != null ? value.toString() : null;
  }

  public void setupEditor(List<TypeQualifierValue> qvs,
      Map<String, ?> ognlMap) {
  }

  protected void updateValidation() {
    // doValidate returns the message to show, or null when the text is acceptable; the base
    // version accepts everything, and validate() then lays the panel out again.
    setError(this.doValidate(textField.getText()));
    validate();
  }

  protected String doValidate(String value) {
    return null;
  }

  public Object getEditorValue() {
    // With the base conversions, the value 42 shows as "42" and reads back as the String "42", not
    // an Integer; subclasses override convertStringToValue to restore the type.
    String fieldValue = this.textField.getText();
    return convertStringToValue(fieldValue);
  }

  public void endEdition() {
  }

  public int clickCount() {
    return 0;
  }

  public void setEditable(boolean f) {
    this.textField.setEnabled(f);
  }

  // ############################################################
  // LISTENER
  // ############################################################
  public void addActionListener(ActionListener l) {
    listenerList.add(ActionListener.class, l);
  }

  public void removeActionListener(ActionListener l) {
    listenerList.remove(ActionListener.class, l);
  }

  /**
   * Field initializers run before the constructor body despite sitting here, so the list exists
   * before any listener can be added.
   */
  private EventListenerList listenerList = new EventListenerList();

  protected void notifyActionListeners() {

    ActionEvent e = new ActionEvent(this, 0, null);

    // Guaranteed to return a non-null array
    ActionListener[] listeners = listenerList.getListeners(ActionListener.class);

    // Process the listeners
    for (ActionListener listener : listeners) {
      listener.actionPerformed(e);
    }

  }

  public void initializeData() {
  }

  @Override
  public void selectAll() {

  }

}
