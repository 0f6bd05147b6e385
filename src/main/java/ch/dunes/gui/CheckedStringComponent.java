/*
 * Text field with a leading check box. The text can be edited only while the box is enabled and
 * selected, and getString returns null whenever the box is unselected. validateTextField
 * recomputes that state at construction, on every box click and on setEnabled.
 */
package ch.dunes.gui;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;

/** Composant de saisie donnant une chaine de caractere et un checkbox pour
 *  l'activer ou pas.
 *  
 * 
 */
public class CheckedStringComponent
  extends JPanel
{
  private JCheckBox         checkBox;
  private JTextField        textField;
  
  public CheckedStringComponent() {
    super(new BorderLayout());
    initialize();
  }
  
  private void initialize() {
    String cbPos = BorderLayout.WEST;
    checkBox = new JCheckBox("");
    checkBox.setHorizontalTextPosition(JLabel.RIGHT);
    checkBox.setHorizontalAlignment(JLabel.RIGHT);
    checkBox.setFont(UIUtils.getNormalTextFont());
    checkBox.setForeground(UIUtils.dunesGrayBorder);
    checkBox.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        validateTextField();
      }
    });
    this.add(checkBox, cbPos);
    
    textField = new JTextField();
    // The field has no border of its own; the panel's line border plus 2 pixels of padding frames
    // both the box and the field.
    textField.setBorder(null);
    textField.setFont(UIUtils.getFieldTextFont());
    this.add(textField);
    
    Border in = new EmptyBorder(2, 2, 2, 2);
    Border out = new LineBorder(UIUtils.dunesGrayBorder);
    Border full = new CompoundBorder(out, in);
    setBorder(full);
    
    validateTextField();
  }
  
  public void setEnabled(boolean enabled) {
    super.setEnabled(enabled);
    checkBox.setEnabled(enabled);
    validateTextField();
  }
  
  /**
   * A disabled check box always disables the text, whatever its selection.
   */
  private void validateTextField() {
    boolean ok = true;
    if (checkBox.isEnabled()) {
      ok = checkBox.isSelected();
    }
    else {
      ok = false;
    }
    UIUtils.setComponentState(textField, ok);
  }
  
  /**
   * Checks only the selection, not enablement, so a selected but disabled box still returns the
   * text.
   */
  public String getString() {
    if (checkBox.isSelected()) {
      return textField.getText();
    }
    return null;
  }
  
  /**
   * Standalone demo that shows one component at the top of a frame.
   */
  public static void main(String[] args) {
    JFrame f = new JFrame("test");
    f.setBounds(100, 100, 640, 480);
    f.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
    final CheckedStringComponent cmp = new CheckedStringComponent();
    f.getContentPane().setLayout(new BorderLayout());
    f.getContentPane().add(cmp, BorderLayout.NORTH);
    f.show();
  }
  
}
