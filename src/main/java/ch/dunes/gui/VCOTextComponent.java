package ch.dunes.gui;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.text.JTextComponent;

/**
 * A text component that supports the component look and feel. Supports one 
 * liners with a JTextField wrapper and multiliners with a JScrollPane JTextArea.
 */
public class VCOTextComponent extends JPanel
{
  private static final long    serialVersionUID = 1L;

  /**
   * Holds the display used while the component is not editable; it stays null only if the
   * constructor throws, and setFont checks for that null.
   */
  private TextControllAdapter  readOnlyText     = null;

  private JTextComponent       textField        = new JTextField();

  private JComponent           editableComponent;

  public VCOTextComponent(final JTextComponent textComponent)
  {
    // The caller's component is kept as the single source of getText, so text typed in editable
    // mode is what getText returns.
    textField = textComponent;
    // if its a textfield, do
    if (textComponent instanceof JTextField)
    {
      // prepare read only field
      readOnlyText = new TextFieldAdapter(new JLabel(" "));

      // prepare editable field
      editableComponent = textComponent;
    }
    // its a textarea or a text pane)
    else if (textComponent instanceof JTextArea
             || textComponent instanceof JTextPane)
    {
      // Line wrap is turned off so that long lines scroll horizontally inside the scroll pane
      // instead of wrapping.
      if (textComponent instanceof JTextArea)
      {
        ((JTextArea) textComponent).setLineWrap(false);
      }

      // prepare editable text component

      JScrollPane scroll = new JScrollPane(textComponent);
      // The vertical bar is always shown so that the viewport width does not change when the text
      // grows past one screen.
      scroll.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
      scroll.setBorder(null);
      editableComponent = scroll;

      // prepare static text component
      JTextPane textPane = new JTextPane();
      textPane.setEditable(false);
      textPane.setBorder(null);
      readOnlyText = new TextAreaAdapter(textPane);
    }
    // a not supported component is passed to the constructor
    else
    {
      // Only JTextField, JTextArea and JTextPane are supported; any other component, and null,
      // ends up here.
      throw new IllegalArgumentException();
    }
    setLayout(new BorderLayout());
    setOpaque(false);
    setFocusable(false);
    // The component starts in read-only mode, so the read-only display is the first child added to
    // the panel.
    setEditable(false);
  }

  /**
   * Sets the components font.
   */
  public void setFont(Font font)
  {
    super.setFont(font);
    // JPanel's constructor can call setFont before the adapter fields are assigned, so this guard
    // avoids a NullPointerException during construction.
    if (readOnlyText != null)
    {
      // ASSERT: readOnlyText and textComponent are not null
      readOnlyText.setFont(font);
      textField.setFont(font);
    }
  }

  public void setName(String name)
  {
    // ASSERT: readOnlyText and textComponent are not null
    readOnlyText.setName(name);
    textField.setName(name);
  }

  /**
   * @param isEditable If true, text becomes editable
   */
  public void setEditable(boolean isEditable)
  {
    // Each branch removes one child and adds the other, so only one view sits in the BorderLayout
    // centre at a time.
    if (isEditable)
    {
      remove(readOnlyText.getAdaptee());
      add(editableComponent);
    }
    else
    {
      remove(editableComponent);
      add(readOnlyText.getAdaptee());
    }

    // Ensures that added/removed component gets displayed
    invalidate();
  }

  /**
   * The text goes to both views so that switching modes shows the same content; edits made in
   * editable mode are not copied back to the read-only view.
   */
  public void setText(String text)
  {
    // ASSERT: readOnlyText and textComponent are not null
    readOnlyText.setText(text);
    textField.setText(text);
  }

  public JTextComponent getWrappedComponent()
  {
    return textField;
  }

  public String getText()
  {
    return textField.getText();
  }
// Helpers
  public void setMargin(Insets insets)
  {
    setBorder(new EmptyBorder(insets));
  }
// Inner classes

  private abstract class TextControllAdapter
  {
    public abstract void setFont(Font font);

    public abstract void setText(String text);

    public abstract JComponent getAdaptee();

    public abstract void setName(String name);
  }

  /**
   * Read-only display for single-line fields, a JLabel.
   */
  private class TextFieldAdapter extends TextControllAdapter
  {
    private JLabel    adaptee;

    public TextFieldAdapter(JLabel adaptee)
    {
      super();
      this.adaptee = adaptee;
    }

    public void setFont(Font font)
    {
      adaptee.setFont(font);
    }

    public void setText(String text)
    {
      adaptee.setText(text);
    }

    public JComponent getAdaptee()
    {
      return adaptee;
    }

    public void setName(String name)
    {
      adaptee.setName(name);
    }
  }

  /**
   * Read-only display for multi-line text, a non-editable JTextPane shown inside its own scroll
   * pane.
   */
  private class TextAreaAdapter extends TextControllAdapter
  {
    private JTextPane adaptee;

    private JScrollPane scroll;

    public TextAreaAdapter(JTextPane adaptee)
    {
      super();
      this.adaptee = adaptee;
      scroll = new JScrollPane(this.adaptee);
      // A fixed preferred size of 450 by 150 pixels, independent of the text length.
      scroll.setPreferredSize(new Dimension(450, 150));
    }

    public void setFont(Font font)
    {
      adaptee.setFont(font);
    }

    public void setText(String text)
    {
      adaptee.setText(text);
    }

    public JComponent getAdaptee()
    {
      // The scroll pane is returned, not the pane, because the scroll pane is what gets added to
      // and removed from the panel.
      return scroll;
    }

    public void setName(String name)
    {
      adaptee.setName(name);
    }
  }
}
