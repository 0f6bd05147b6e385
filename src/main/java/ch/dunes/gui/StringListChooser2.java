/*
 * A modal dialog that offers strings in a combo box, which can optionally be edited, and returns
 * the chosen item, or null on cancel. show refills the combo, sets whether it is editable, fixes
 * the width to 400 pixels, centers the dialog and blocks until a button handler stores result and
 * disposes it. Both buttons are link buttons that report their commands to this dialog's
 * actionPerformed. The static helpers build a chooser for a Frame or Dialog owner and differ only
 * in the edit flag.
 */
package ch.dunes.gui;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;
import javax.swing.table.DefaultTableModel;

public class StringListChooser2 extends JDialog implements ActionListener {
	private JComboBox stringListCombo = null; 
	private JLabel titleLabel = null;
	private JButton okButton = null, cancelButton = null;
	private String result = null;
	/**
	 * Cached across all instances; it stays null after a failed load, so the next call retries.
	 */
	private static ResourceBundle _resourceBundle = null;
	
	/**
	 * Same lookup as in StringListChooser: it uses the DialogPanel bundle through StringChooser's
	 * class loader, and after a missing-resource failure it prints the error and returns null.
	 */
	public static ResourceBundle getResourceBundle() {
		if(_resourceBundle == null) {
			try {
				_resourceBundle = PropertyResourceBundle.getBundle(
					"ch/dunes/gui/resources/DialogPanel",
					Locale.getDefault(),
					StringChooser.class.getClassLoader());
			 } catch (MissingResourceException e) {
			 	e.printStackTrace();
			 }
		}
		return _resourceBundle;
	}
	
	
	public StringListChooser2(Frame owner) {
		super(owner, true);
		createUI();
		addWindowListener(new WindowAdapter() 
		{
			public void windowOpened(WindowEvent e) {
				stringListCombo.requestFocus();
			}
		});
	}

	public StringListChooser2(Dialog owner) {
		super(owner, true);
		createUI();
		addWindowListener(new WindowAdapter() 
		{
			public void windowOpened(WindowEvent e) {
				stringListCombo.requestFocus();
			}
		});
	}

	
	
	/**
	 * initialStrings must not be null. When allowsEdition is true, the user can type a value that
	 * is not in the list.
	 */
	public String show(String title, String label, String[] initialStrings, boolean allowsEdition) {
		result = null;
		
		setTitle(title);
		
		Vector d;
		Vector cols = new Vector();
		for (int i = 0; i < initialStrings.length; i++) {
			String string = initialStrings[i];
			d = new Vector();
			d.add(string);
			cols.add(d);
		}
		
		
		
		// Emptied first so that reusing the dialog does not add the new strings after the old
		// ones.
		stringListCombo.removeAllItems();
		for (int i = 0; i < initialStrings.length; i++) {
			String string = initialStrings[i];
			stringListCombo.addItem(string);
		}
		
		stringListCombo.setEditable(allowsEdition);
		titleLabel.setText(label+" : ");
		
		// pack supplies the height, and the width is then overridden to a fixed 400 pixels.
		pack();
		int w = getWidth();
		int h = getHeight();
		w = 400;
		setSize(w, h);
		
		setResizable(false);
		// Center the popup
		UIUtils.centerWindow(this);
		
		// Blocks because the dialog is modal, and returns once actionPerformed has disposed it.
		show();
		return result;
	}
	
	private void createUI() {
		JPanel mainPanel = new JPanel(new BorderLayout());
		
		mainPanel.setOpaque(false);
		mainPanel.setBorder( new EmptyBorder(8,8,8,8));
		
		getContentPane().setLayout ( new BorderLayout ());
		getContentPane().setBackground (UIUtils.dunesGray50);
			
		
		stringListCombo = new JComboBox();
		stringListCombo.setBorder(new LineBorder(UIUtils.dunesGrayBorder));
		
		
		titleLabel = ControllerHelper.getCommonLabel("");
		titleLabel.setVerticalAlignment(SwingConstants.CENTER);
		
		mainPanel.add(titleLabel, BorderLayout.WEST);
		mainPanel.add(stringListCombo, BorderLayout.CENTER);
		getContentPane().add( createActionPanel(), BorderLayout.SOUTH);
		
		getContentPane().add(mainPanel, BorderLayout.CENTER);
	}
	 
	 private JPanel createActionPanel() {
		 JPanel fullPanel = new JPanel(new BorderLayout());
		 
		 JPanel buttonPanel = new JPanel();
		 GridLayout layout = new GridLayout(1,2);
		 buttonPanel.setLayout(layout);
		 buttonPanel.setOpaque(false);
	  
		 cancelButton = getCommonButton(getResourceBundle().getString("CANCEL_BUTTON"), "cmd.cancel", 0);
		 cancelButton.setPreferredSize(new java.awt.Dimension(80, 24));
		 cancelButton.setDefaultCapable(false);
		 buttonPanel.add(cancelButton);

		 okButton = getCommonButton(getResourceBundle().getString("OK_BUTTON"), "cmd.ok", 0);    
		 okButton.setDefaultCapable(false);
		 buttonPanel.add(okButton);
	  
		 fullPanel.setOpaque(true);
		 fullPanel.setBackground(UIUtils.dunesGray50);
	  
		 fullPanel.add(buttonPanel, BorderLayout.EAST);
		 fullPanel.doLayout();
		 return fullPanel;
	 }
	 
	 /**
	  * Gives the button a mnemonic from the first character of its label, so name must not be
	  * empty. Its border is a single line on the west side plus 4 pixels of padding on each side,
	  * and the dialog is registered as its action listener.
	  */
	 private JButton getCommonButton(String name, String cmd, int pos) {
		 JButton result = UIUtils.createLinkButton(name, cmd, null, this);
		 result.setMnemonic(name.charAt(0));
		 result.setToolTipText("");
		 result.setHorizontalAlignment(SwingConstants.LEFT);
		 result.setBorderPainted(true);
		 Border outB = null;
		 outB = new SoloLineBorder(SwingConstants.WEST, UIUtils.dunesGrayText, 1);
		 Border intB = BorderFactory.createEmptyBorder(0,4,0,4);
		 Border fullBorder = BorderFactory.createCompoundBorder(outB, intB);
		 
		 result.setBorder(fullBorder);
		 result.addActionListener(this);
		 return result;
	 }
	
	
	public void actionPerformed(ActionEvent event) {
	 	String action = event.getActionCommand();
	 	if (action.equals("cmd.ok")) {
			// Reads whatever the combo currently holds as its selected item. In editable mode that
			// can be text the user typed, and with an empty list it can be null.
			result = (String)stringListCombo.getSelectedItem();

			dispose();
	 	} else if (action.equals("cmd.cancel")) {
	 		result = null;
		 	dispose();
	 	}
	 }
	
	/**
	 * Any owner that is not a Frame is cast to Dialog, so a Window of another type fails with
	 * ClassCastException. The list is shown read-only.
	 */
	public static String chooseString(Window owner, String title, String label, String[] initialStrings) {
		StringListChooser2 ch1 = null;
		
		if (owner instanceof Frame) {
			ch1 = new StringListChooser2((Frame)owner);
		} else {
			ch1 = new StringListChooser2((Dialog)owner);
		}
		return ch1.show(title, label, initialStrings, false);
	}
	
	/**
	 * The same as chooseString, except that the combo is editable, so the result can be a string
	 * the user typed.
	 */
	public static String chooseEditableString(Window owner, String title, String label, String[] initialStrings) {
		StringListChooser2 ch1 = null;
		
		if (owner instanceof Frame) {
			ch1 = new StringListChooser2((Frame)owner);
		} else {
			ch1 = new StringListChooser2((Dialog)owner);
		}
		return ch1.show(title, label, initialStrings, true);
	}
	
	
	
	
	private class LocalTableModel extends DefaultTableModel {
		LocalTableModel(Vector data, Vector columnNames) {
			super(data, columnNames);
		}
		
		public boolean isCellEditable(int row, int column) {
			return false;
		}
	}

	public static void main(String[] args) {
		UIUtils.setDunesLookAndFeel();
		
		JFrame mainF = new JFrame();
		mainF.setBounds(100,100,300,300);
		mainF.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		mainF.show();
		
		String[] values = {"one", "two", "three", "four", "five"};
		String result = chooseString(mainF, "Title test", "THE String", values);
		System.out.println("Result : "+result);
	}
	
}
