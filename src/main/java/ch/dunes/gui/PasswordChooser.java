/*
 * Modal dialog that asks for one masked text value and returns it, or null when it is cancelled or
 * closed. The static choose methods pick the Frame or Dialog constructor from the owner's type,
 * then call show. show clears the result, fills the field, sizes and centres the window, and
 * blocks until the OK or Cancel handler stores the result and disposes the window. Typed and set
 * text passes through the field's document. The default inner document strips characters outside
 * an allowed set when one is given, while choosePath swaps in a PathDocument instead.
 */
package ch.dunes.gui;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.border.EmptyBorder;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.PlainDocument;

public class PasswordChooser extends JDialog implements ActionListener
{
	private static final long serialVersionUID = 1L;
    private JPasswordField stringField = null;
    private JLabel titleLabel = null;
    
    private JButton okButton = null;
    private JButton cancelButton = null;
    
    /**
     * Holds the full regular expression built by setPatternMatching, not the raw set passed in;
     * null means input is not filtered.
     */
    private String patternMatching = null;
    
    /**
     * Written only by actionPerformed and read by show after the modal call returns; it stays null
     * when the window is closed from its title bar.
     */
    private String result = null;
    
    private static ResourceBundle _resourceBundle = null;
    /**
     * Loads the button label bundle once and caches it; if loading fails the trace is printed,
     * null is returned and the next call tries again.
     */
    public static ResourceBundle getResourceBundle()
    {
    	if (_resourceBundle == null)
    	{
    		try
    		{
    			_resourceBundle = PropertyResourceBundle.getBundle("ch/dunes/gui/resources/DialogPanel",
    					Locale.getDefault(),PasswordChooser.class.getClassLoader());
    		}
    		catch (MissingResourceException e){e.printStackTrace();}
    	}
    	return _resourceBundle;
    }


    /**
     * Builds the UI and, once the window opens, focuses the field and selects its text so typing
     * replaces any initial value; the other three constructors repeat this.
     */
    public PasswordChooser(java.awt.Frame owner)
    {
    	super(owner, true);
    	createUI();
        addWindowListener(new WindowAdapter()
				{
		    		public void windowOpened(WindowEvent e)
		    		{
		    			stringField.requestFocus();
		    			stringField.selectAll();
		    		}
				});
    }

    
    public PasswordChooser(java.awt.Dialog owner)
    {
    	super(owner, true);
    	createUI();
        addWindowListener(new WindowAdapter()
				{
		    		public void windowOpened(WindowEvent e)
		    		{
		    			stringField.requestFocus();
		    			stringField.selectAll();
		    		}
				});
    }
    
    /**
     * The given document replaces the filtering one made in createUI, so setPatternMatching has no
     * effect on dialogs built this way.
     */
    public PasswordChooser(java.awt.Frame owner, Document doc)
    {
    	super(owner, true);
    	createUI();
    	stringField.setDocument(doc);
        addWindowListener(new WindowAdapter()
				{
		    		public void windowOpened(WindowEvent e)
		    		{
		    			stringField.requestFocus();
		    			stringField.selectAll();
		    		}
				});
    }
    
    public PasswordChooser(java.awt.Dialog owner, Document doc)
    {
    	super(owner, true);
    	createUI();
    	stringField.setDocument(doc);
        addWindowListener(new WindowAdapter()
				{
		    		public void windowOpened(WindowEvent e)
		    		{
		    			stringField.requestFocus();
		    			stringField.selectAll();
		    		}
				});
    }
    

    /**
     * Blocks until the dialog is disposed because it is modal; result is cleared first so a value
     * from an earlier run cannot leak. A null initial string shows an empty field.
     */
    public String show(String title, String label, String initialString)
    {
    	result = null;
        setTitle(title);
        if (initialString != null)
        {
        	stringField.setText(initialString);
        }
        else
        {
        	stringField.setText("");
        }
        titleLabel.setText(label + " : ");
        // Height is fixed at 105 pixels and width is the packed width plus 150, so a packed width
        // of 250 gives a 400 by 105 window.
        int h = 105;
        pack();
        int w = getWidth() + 150;
        setSize(w,h);
        setResizable(false);
        UIUtils.centerWindow(this);
    	show();
    	return result;
    }
    
    
    private void createUI()
    {
    	JPanel mainPanel = new JPanel(new BorderLayout());
    	mainPanel.setOpaque(false);
    	mainPanel.setBorder(new EmptyBorder(8, 8, 8, 8));
        getContentPane().setLayout(new BorderLayout());
        getContentPane().setBackground(UIUtils.dunesGray50);
        stringField = UIUtils.createPasswordField();
        stringField.setText("");
        stringField.setBorder(ControllerHelper.getFieldBorder());
        stringField.setFont(UIUtils.getFieldTextFont());
        // Enter in the field fires "cmd.ok", so it confirms just like the OK button.
        stringField.setActionCommand("cmd.ok");
        stringField.addActionListener(this);
        // The field starts with an empty filtering document that reads the dialog's pattern on
        // each insert.
        stringField.setDocument(new RegExpDocument());
        
        titleLabel = ControllerHelper.getCommonLabel("");
        mainPanel.add(titleLabel, BorderLayout.WEST);
        mainPanel.add(stringField, BorderLayout.CENTER);
        
        getContentPane().add(createActionPanel(), BorderLayout.SOUTH);
        getContentPane().add(mainPanel, BorderLayout.CENTER);
    }
    
    
    private JPanel createActionPanel()
    {
        JPanel fullPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 10, 10));
        cancelButton = this.getCommonButton(getResourceBundle().getString("CANCEL_BUTTON"), "cmd.cancel", 0);
        cancelButton.setDefaultCapable(false);
        fullPanel.add(cancelButton);
        okButton = this.getCommonButton(getResourceBundle().getString("OK_BUTTON"), "cmd.ok", 0);
        okButton.setDefaultCapable(false);
        fullPanel.add(okButton);
        fullPanel.setOpaque(true);
        fullPanel.setBackground(UIUtils.dunesGray50);
        return fullPanel;
    }
    
    
    private JButton getCommonButton(String name, String cmd, int pos)
    {
     	JButton result = UIUtils.createButton(name , cmd, null, this);
    	
    	result.addActionListener(this);
    	return result;
    }
    
    
    /**
     * OK copies the password characters into a new String and Cancel clears the result; both
     * dispose the window, which ends the modal wait in show.
     */
    public void actionPerformed(ActionEvent event)
    {
        String action = event.getActionCommand();
        if (action.equals("cmd.ok"))
        {
			result = new String(stringField.getPassword());
			dispose();
        }
        else if (action.equals("cmd.cancel"))
        {
			result = null;
        	dispose();
        }
    }
	
	
	public String getPatternMatching()
	{
		return patternMatching;
	}
	
	/**
	 * Wraps the allowed characters in a negated class: "A-Za-z0-9_" becomes "[^A-Za-z0-9_]+",
	 * which matches runs of anything else. The argument is inserted as is, so characters such as
	 * ']' or '\' keep their regex meaning.
	 */
	public void setPatternMatching(String string)
	{
		patternMatching = "[^" + string + "]+";
	}
	
	/**
	 * The pattern is set before show, so it also filters the initial string, because setText
	 * inserts through the document.
	 */
	public static String chooseString(java.awt.Window owner, String title, String label, String initialString, String regexpPattern)
	{
		PasswordChooser chooser = null;
		if (owner instanceof Frame)
		{
			chooser = new PasswordChooser((java.awt.Frame) owner);
		}
		else if (owner instanceof Dialog)
		{
			chooser = new PasswordChooser((java.awt.Dialog) owner);
		}
		chooser.setPatternMatching(regexpPattern);
		return chooser.show(title, label, initialString);
	}
	
	public static String chooseString(java.awt.Window owner, String title, String label, String initialString)
	{
		PasswordChooser chooser = null;
		if (owner instanceof Frame)
		{
			chooser = new PasswordChooser((java.awt.Frame) owner);
		}
		else if (owner instanceof Dialog)
		{
			chooser = new PasswordChooser((java.awt.Dialog) owner);
		}
		return chooser.show(title, label, initialString);
	}
	
	
	/**
	 * Uses a PathDocument, so backslashes become '/' and the characters in its invalid set are
	 * dropped from both typed and initial text.
	 */
	public static String choosePath(java.awt.Window owner, String title, String label, String initialString)
	{
		PasswordChooser chooser = null;
		if (owner instanceof Frame)
		{
			chooser = new PasswordChooser((java.awt.Frame) owner, new PathDocument());
		}
		else if (owner instanceof Dialog)
		{
			chooser = new PasswordChooser((java.awt.Dialog) owner, new PathDocument());
		}
		return chooser.show(title, label, initialString);
	}
	
	/**
	 * Manual demo that limits input to letters, digits and '_': the colon and slash in "D:/test"
	 * are stripped, so the field starts as "Dtest".
	 */
	public static void main(String[] args)
	{
		JFrame mainF = new JFrame();
		mainF.setBounds(100, 100, 300, 300);
		mainF.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		mainF.show();
		String result = PasswordChooser.chooseString(mainF,"Title test", "THE String", "D:/test", "A-Za-z0-9_");
		System.out.println("Result : " + result);
	}
	
	/**
	 * An inner class, so it reads the dialog's current patternMatching on each insert; changing
	 * the pattern affects only later inserts.
	 */
	private class RegExpDocument extends PlainDocument
	{
		public RegExpDocument()
		{
			super();
		}
		
		public void insertString(int offs, String str, AttributeSet attributes) throws BadLocationException
		{
			// Every match is removed before insertion: with allowed set "a-z", inserting "ab-c!"
			// stores "abc".
			if (str != null && patternMatching != null)
			{
				str = str.replaceAll(getPatternMatching(), "");
			}
			super.insertString(offs, str, attributes);
		}
	}

}
