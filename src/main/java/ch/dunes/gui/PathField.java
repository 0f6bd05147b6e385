/*
 * Compound control made of a text field holding a path, a choose button that asks a delegate for a
 * new path, and a clear button that empties the field. The panel's enabled state overrides two
 * remembered flags, editable and chooseEnabled. setEnabled(false) forces everything off without
 * touching the flags, and setEnabled(true) reapplies them through their setters.
 */
package ch.dunes.gui;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;

public class PathField extends JPanel implements ActionListener
{
    /**
     * Requested states, kept apart from what is shown so they survive a disable and enable cycle.
     */
    private boolean editable = true;
    private boolean chooseEnabled = true;
    
    private JTextField textField;
    
	private JButton chooseButton;
    private JButton clearButton;
    
    /**
     * May be null, in which case the choose button does nothing.
     */
    private PathFieldDelegate delegate;
    
    /**
     * initialize runs here because setEnabled and the other setters use the field and buttons it
     * creates.
     */
    public PathField(PathFieldDelegate d)
    {
    	super(new BorderLayout());
		delegate = d;
    	initialize();
    }
    
    public PathField()
    {
    	this(null);
    }
    
	public void setDelegate(PathFieldDelegate d)
	{
		delegate = d;
	}
    
    private void initialize()
    {
    	JPanel contentPanel = new JPanel(new GridLayout(1, 1));
    	textField = new JTextField();
		textField.setFont(UIUtils.getFieldTextFont());
    	textField.setMargin(new Insets(0, 4, 0, 4));
    	textField.setBorder(new EmptyBorder(0, 2, 0, 2));
    	this.add(textField, BorderLayout.CENTER);
    	
    	JPanel buttonPanel = new JPanel(new GridLayout(1, 2));
    	chooseButton = getCommonButton("/ch/dunes/gui/resources/images/Search_12.gif", "choose");
    	buttonPanel.add(chooseButton);
    	clearButton = getCommonButton("/ch/dunes/gui/resources/images/Clean_12.gif", "clear");
    	buttonPanel.add(clearButton);
    	this.setBorder(new LineBorder(UIUtils.dunesControlBorder));
    	this.add(buttonPanel, BorderLayout.EAST);
    }
    
    public void actionPerformed(ActionEvent e)
    {
    	if (e.getSource() == chooseButton)
    	{
    		askDelegateToChoose();
    	}
    	else if (e.getSource() == clearButton)
    	{
    		setPath("");
    	}
    }
    
    /**
     * The current text is offered as the old value; a null reply leaves the field as it is.
     */
    private void askDelegateToChoose()
    {
    	if (delegate != null)
    	{
    		String str = delegate.choosePath(this, textField.getText());
    		if (str != null)
    		{
    			setPath(str);
    		}
    	}
    }
    
    
    private JButton getCommonButton(String iconName, String cmd)
	{
		// The buttons are not focusable, so Tab skips them and a click does not take focus from
		// the text field.
		JButton button = new JButton(UIUtils.getIconImage(this, iconName));
		button.setFocusPainted(false);
		button.addActionListener(this);
		button.setPreferredSize(new Dimension(18, 18));
		button.setMaximumSize(new Dimension(18,18));
		button.setActionCommand(cmd);
		button.setBorder(UIUtils.getBevelButtonBorder());
		button.setFocusable(false);
		return button;
	}
	

	/**
	 * Disabling turns off both buttons and editing directly; enabling passes the remembered flags
	 * back through setChooseEnabled and setEditable.
	 */
	public void setEnabled(boolean flag)
	{
		super.setEnabled(flag);
		if (!flag)
		{
			chooseButton.setEnabled(false);
			clearButton.setEnabled(false);
	    	textField.setEditable(false);
			UIUtils.setComponentState(textField, false);
    	}
    	else
    	{
			setChooseEnabled(chooseEnabled);
	    	setEditable(editable);
    	}
	}
    
    /**
     * The flag is stored even while disabled, so setChooseEnabled(true) on a disabled field
     * enables the buttons only after setEnabled(true). Clear follows the same flag as choose.
     */
    public void setChooseEnabled(boolean flag)
    {
    	chooseEnabled = flag;
    	if (!isEnabled()) flag = false;
        chooseButton.setEnabled(flag);
        clearButton.setEnabled(flag);
    }
    
    public boolean isChooseEnabled()
    {
    	return chooseEnabled;
    }
    
    /**
     * Same rule as setChooseEnabled, applied to the text field's editability and look.
     */
    public void setEditable(boolean flag)
    {
    	editable = flag;
    	if (!isEnabled()) flag = false;
    	textField.setEditable(flag);
		UIUtils.setComponentState(textField, flag);
    }
    
    public boolean isEditable()
    {
    	return editable;
    }
    
    public void setPath(String value)
    {
    	textField.setText(value);
    }
    
    public String getPath()
    {
    	return textField.getText();
    }
    

	/**
	 * Demo whose delegate appends "/" to the old value on each choose, while TOGGLE flips the
	 * enabled state.
	 */
	public static void main(String[] args)
	{
		UIUtils.setDunesLookAndFeel();
		JFrame f = new JFrame("TEST");
		f.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		f.setSize(300, 300);
		f.getContentPane().setLayout(new BorderLayout());
		final PathField pf = new PathField(new PathFieldDelegate()
		{
			public String choosePath(PathField field, String oldValue)
			{
				System.out.println("CHOOSE : " + oldValue);
				return oldValue + "/";
			}
		});
		f.getContentPane().add(pf, BorderLayout.NORTH);
		JButton b = new JButton("TOGGLE");
		b.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				pf.setEnabled(!pf.isEnabled());
			}
		});
		f.getContentPane().add(b, BorderLayout.CENTER);
		f.show();
	}
}
