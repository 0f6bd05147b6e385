/*
 * Pairs a check box with a text field, where the box's selected state means a value is present.
 * getValue and getIntValue return null or -1 while the box is unchecked, and the value setters
 * check the box for any value other than those markers. updateState recomputes the text field's
 * color and enabled state from the box, and each method that changes the box calls it afterwards.
 */
package ch.dunes.gui;

import ch.dunes.gui.graphics.VCOFonts;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.Border;

/** Composant a deux zones : la premiere permet d'activer/desactiver la saisie
 *  de la 2e.
 * 
 */
public class CheckableTextField
  extends JPanel
{
  private static final long serialVersionUID = 1L;

  private JTextField  m_textField;
  private JCheckBox   m_checkBox;
  
  public CheckableTextField() {
    super(new BorderLayout());
    m_textField = null;
    m_checkBox = null;
    createUI();
  }
  
  private void createUI() {
    m_textField = new JTextField();
    m_textField.setFont(VCOFonts.FIELD);
    this.add(m_textField, BorderLayout.CENTER);
    m_checkBox = new JCheckBox();
    m_checkBox.setOpaque(false);
    this.add(m_checkBox, BorderLayout.WEST);
    
    m_checkBox.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        updateState();
      }
    });
  }
  
  /**
   * The text field is editable with a white background only when the box is both enabled and
   * selected; otherwise it is gray and disabled.
   */
  private void updateState() {
    boolean sel1 = m_checkBox.isEnabled();
    boolean sel2 = m_checkBox.isSelected();
    boolean sel = false;
    if (sel1 && sel2) {
      sel = true;
    }
    changeTFBackground(m_textField, sel);
  }
  
  /**
   * -1 is the marker for no value, matching what getIntValue returns for an unchecked box.
   */
  public void setValue(int val) {
    if ( val == -1 ) {
      m_checkBox.setSelected(false);
      m_textField.setText("");
    }
    else {
      m_checkBox.setSelected(true);
      m_textField.setText(val + "");
    }
    updateState();
  }
  
  public void setValue(String val) {
    if ( val == null  ) {
      m_checkBox.setSelected(false);
      m_textField.setText("");
    }
    else {
      m_checkBox.setSelected(true);
      m_textField.setText(val);
    }
    updateState();
  }
  
  /**
   * Sets only the text; the check box and the field's enabled state are left as they are.
   */
  public void setTFValue(String val) {
    if ( val == null  ) {
      m_textField.setText("");
    }
    else {
      m_textField.setText(val);
    }
  }
  
  /**
   * Only a case-insensitive "true" selects the box; null or any other string deselects it.
   */
  public void setCBValue(String val) {
    if ( "true".equalsIgnoreCase( val )  ) {
      m_checkBox.setSelected( true );
    }
    else {
      m_checkBox.setSelected(false);
    }
    updateState();
  }
  
  public String getValue() {
    if (!m_checkBox.isSelected()) {
      return null;
    }
    return m_textField.getText();
  }
  
  public String getTFValue() {
    return m_textField.getText();
  }
  
  /**
   * Returns -1 when unchecked. Text that does not parse as an integer yields 0, so "abc" and "0"
   * both give 0.
   */
  public int getIntValue() {
    if (!m_checkBox.isSelected()) {
      return -1;
    }
    String txt = m_textField.getText();
    int ret = 0;
    try {
      ret = Integer.parseInt(txt);
    }
    catch (Exception e) {
      ;
    }
    return ret;
  }
  
  /**
   * updateState runs last, so disabling the component also disables the text field even while the
   * box stays selected.
   */
  public void setEnabled(boolean flag) {
    super.setEnabled(flag);
    UIUtils.setComponentState(m_checkBox, flag);
    UIUtils.setComponentState(m_textField, flag);
    updateState();
  }

  public void setFullBorder(Border border) {
    m_textField.setBorder(border);
  }

  /**
   * The final updateState call decides the text field's state from the check box, overriding what
   * changeTFBackground just set; only the check box keeps the flag's coloring.
   */
  public void changeBackground(boolean flag) {
    changeTFBackground(m_textField, flag);
    changeCBBackground(m_checkBox, flag);
    updateState();
  }
  
  public void changeTFBackground(JTextField c, boolean flag) {
    if (flag) {
      c.setBackground(Color.WHITE);
      c.setEnabled(flag);
    }
    else {
      c.setBackground(UIUtils.dunesGray);
      c.setEnabled(flag);
    }
  }
  
  public void changeCBBackground(JCheckBox c, boolean flag) {
    if (flag) {
      c.setBackground(Color.WHITE);
      c.setEnabled(flag);
    }
    else {
      c.setBackground(UIUtils.dunesGray);
      c.setEnabled(flag);
    }
  }
  
}
