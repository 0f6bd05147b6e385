package ch.dunes.gui;

import ch.dunes.gui.graphics.VCOFonts;
import ch.dunes.gui.graphics.VCONimbusStyle;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;

/**
 * This class support a text field with two arrows to
 * slightly modify the value contained in the textfield.
 */
public class SpinField extends JPanel implements ActionListener, CaretListener
{
    /**
     * A text field between decrement and increment buttons, holding an int that is limited by an
     * optional minimum and maximum.
     */
    private static final long serialVersionUID = 1L;

    /** The associated JTextField */
    protected JTextField textField = null;
    private JButton plusButton = null;
    private JButton minusButton = null;

    private int maxValue = Integer.MAX_VALUE;
    private int minValue = Integer.MIN_VALUE;
    private int value = 0;

    private final static String _cmdPlus = "cmd.plus";
    private final static String _cmdMinus = "cmd.minus";

    public SpinField()
    {
        super(new BorderLayout());

        setOpaque(true);
        setBackground(VCONimbusStyle.MAIN_TAB_PANEL_BACKGROUND);

        createUI();
        setupListeners();
    }

    private void createUI()
    {
        minusButton = new JButton("-");
        minusButton.addActionListener(this);
        minusButton.setActionCommand(_cmdMinus);
        minusButton.setBorderPainted(true);
        minusButton.setIcon(UIUtils.getIconImage(this,  "/ch/dunes/gui/resources/images/ArrowLeft_12.gif" ));
        minusButton.setText(null);
        minusButton.setFocusPainted(false);
        minusButton.setOpaque(false);
        add( minusButton, BorderLayout.WEST );

        plusButton = new JButton("+");
        plusButton.addActionListener(this);
        plusButton.setActionCommand(_cmdPlus);
        plusButton.setBorderPainted(true);
        plusButton.setIcon(UIUtils.getIconImage(this,  "/ch/dunes/gui/resources/images/ArrowRight_12.gif" ));
        plusButton.setText(null);
        plusButton.setFocusPainted(false);
        plusButton.setOpaque(false);
        add( plusButton, BorderLayout.EAST );

        textField = new JTextField("");
        textField.setFont( VCOFonts.FIELD );
        add( textField, BorderLayout.CENTER );
    }

    private void setupListeners()
    {
        textField.addActionListener(this);
        textField.addCaretListener(this);
    }

    /**
     * Changes the SpinField's value
     *
     * @param v the value
     *
     * @see getValue()
     */
    public void setValue(int v)
    {
        setValue(v, true, true);
    }

    /**
     * Get the field value
     *
     * @return the value of this SpinField
     *
     * @see setValue(int)
     */
    public int getValue()
    {
        return value;
    }

    /**
     * Sets the minimum value of this SpinField
     * Note that a changes in min value won't cause
     * any value change. If value is out of limit, it will stay the
     * same until the user touches one of these buttons or change
     * it manually.
     *
     * @param v the minimal value allowed in this SpinField
     *
     * @see getMinimum()
     * @see setMaximum(int)
     */
    public void setMinimum(int v)
    {
        minValue = v;
    }

    /**
     * Sets the maximum value of this SpinField
     * Note that a changes in max value won't cause
     * any value change. If value is out of limit, it will stay the
     * same until the user touches one of these buttons or change
     * it manually.
     *
     * @param v the maximal value allowed in this SpinField
     *
     * @see getMaximum()
     * @see setMinimum(int)
     */
    public void setMaximum(int v)
    {
        maxValue = v;
    }

    /**
     * Gets the minimum value allowed in this SpinField
     *
     * @return the minimum value allowed in this SpinField
     *
     * @see setMinimum(int)
     */
    public int getMinimum()
    {
        return minValue;
    }

    /**
     * Gets the maximumm value allowed in this SpinField
     *
     * @return the maximum value allowed in this SpinField
     *
     * @see setMaximum(int)
     */
    public int getMaximum()
    {
        return maxValue;
    }

    /**
     * This will setFont children's components
     *
     * @param f the font used in this SpinField
     */
    public void setFont(Font f)
    {
        if (textField != null)
        {
            textField.setFont(f);
        }
    }

    /**
     * This will setForeground children's components
     *
     * @param c the foreground used in this SpinField
     */
    public void setForeground(Color c)
    {
        if (textField != null)
        {
            textField.setForeground(c);
        }
    }

    public void caretUpdate(CaretEvent e)
    {
    }

    private void doMinus()
    {
        // The value is not clamped before it is assigned, so Integer.MIN_VALUE - 1 wraps around to
        // MAX_VALUE, which updateField then clamps.
        int newVal = value - 1;
        setValue(newVal, true, true);
    }

    private void doPlus()
    {
        int newVal = value + 1;
        setValue(newVal, true, true);
    }

    /**
     * Implements ActionListener interface
     *
     * @param e the action event
     */
    public void actionPerformed(ActionEvent e)
    {
        String command = e.getActionCommand();
        if (command.equals(_cmdMinus))
        {
            doMinus();
        }
        else if (command.equals(_cmdPlus))
        {
            doPlus();
        }
        else if (e.getSource().equals(textField))
        {
            try
            {
                // When the input is not a number, the field is reset to the current value. When
                // the input is a number, it is clamped by updateField.
                int val = Integer.parseInt(textField.getText());
                setValue(val, true, true);
            }
            catch (Exception ex)
            {
                updateField();
            }
        }
    }

    /**
     * Update textField's content with the internal value
     *
     * @see updateButtons()
     */
    public void updateField()
    {
        // Clamping is applied to the stored value as well as to the displayed text, so getValue
        // reflects the limits after this call.
        if (value > maxValue)
        {
            value = maxValue;
        }
        if (value < minValue)
        {
            value = minValue;
        }
        textField.setText(value + "");
    }

    /**
     * Disable up and down buttons when reaching min and max values
     *
     * @see updateField()
     */
    public void updateButtons()
    {
        if (value >= maxValue)
        {
            plusButton.setEnabled(false);
        }
        else
        {
            plusButton.setEnabled(true);
        }
        if (value <= minValue)
        {
            minusButton.setEnabled(false);
        }
        else
        {
            minusButton.setEnabled(true);
        }
    }

    /**
     * Does the actual job of setting values
     *
     * @param newValue		new value for the field, adjusted to fit into min and max when the text field is updated
     * @param updateTextField	update text field
     * @param updateButtons update the arrow buttons to be active or not (enabled/disabled)
     */
    protected void setValue(int newValue, boolean updateTextField, boolean updateButtons)
    {
        value = newValue;
        if (updateTextField)
        {
            updateField();
        }
        if (updateButtons)
        {
            updateButtons();
        }
    }
}
