/*
 * A modal dialog that shows an array of strings as a one-column, read-only table and returns the
 * row the user picks, or null when the user cancels or no row is selected. show builds a fresh
 * table model, sizes and centers the dialog, then blocks in setVisible(true) until an accept or
 * cancel path stores result and calls dispose. Enter on the table, the OK button and a
 * double-click all accept. Escape and the Cancel button clear the result. Typed keys drive a
 * type-ahead search through searchForText, and the static chooseString helpers pick the
 * constructor that matches the owner window's type.
 */
package ch.dunes.gui;

import ch.dunes.gui.graphics.VCONimbusStyle;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Collection;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableModel;

public class StringListChooser extends JDialog implements ActionListener {
	private static final long serialVersionUID = 1L;
	private JTable stringListTable = null; 
	private JLabel titleLabel = null;
	private JButton okButton = null, cancelButton = null;
	/**
	 * Written only by the accept and cancel paths just before dispose, and read by show once the
	 * modal call returns.
	 */
	private String result = null;
	/**
	 * Shared by every instance of the class; it stays null if loading fails, so the next call to
	 * getResourceBundle tries again.
	 */
	private static ResourceBundle _resourceBundle = null;
	
	/**
	 * Field initializers run before the constructor body, so the resource bundle is loaded as soon
	 * as the first chooser is constructed.
	 */
	private Action actionAccept = new AbstractAction(getResourceBundle().getString("OK_BUTTON"), null) {
		private static final long serialVersionUID = 1L;

		public void actionPerformed(ActionEvent e) {
			// With no selection (or the row selected on opening an empty list) result stays null
			// and the dialog still closes.
			int row = stringListTable.getSelectedRow();
			if (row!=-1 && row < stringListTable.getRowCount()) {
				result = stringListTable.getModel().getValueAt(row, 0).toString();
			}
			
			dispose();
		}
	};

	private Action actionCancel = new AbstractAction(getResourceBundle().getString("CANCEL_BUTTON"), null) {
		private static final long serialVersionUID = 1L;

		public void actionPerformed(ActionEvent e) {
			result = null;
			
			dispose();
		}
	};

	/**
	 * Loads the DialogPanel bundle lazily for the default locale through StringChooser's class
	 * loader. A MissingResourceException is printed and swallowed, so the method then returns
	 * null.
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
	
	
	public StringListChooser(Frame owner) {
		// The true flag makes the dialog modal, which is why show blocks in setVisible until
		// dispose is called.
		super(owner, true);
		createUI();
		addWindowListener(new WindowAdapter() 
		{
			public void windowOpened(WindowEvent e) {
				stringListTable.requestFocus();
				// Preselects the first row so that pressing Enter right away accepts the first
				// string.
				stringListTable.getSelectionModel().setSelectionInterval(0, 0);
			}
		});
	}

	public StringListChooser(Dialog owner) {
		super(owner, true);
		createUI();
		addWindowListener(new WindowAdapter() 
		{
			public void windowOpened(WindowEvent e) {
				stringListTable.requestFocus();
				stringListTable.getSelectionModel().setSelectionInterval(0, 0);
			}
		});
	}

	
	
	/**
	 * initialStrings must not be null because the loop reads its length. Each string becomes a
	 * one-element row vector, so the model has exactly one column.
	 */
	public String show(String title, String label, String[] initialStrings) {
		// Cleared first so that reusing the same chooser cannot return a previous pick.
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
		
		Vector names = new Vector();
		// The column name is never visible, because createUI removes the table header.
		names.add("datas");
		
		TableModel model = new LocalTableModel(cols, names);
		
		stringListTable.setModel(model);
		
		titleLabel.setText(label+" : ");
		
		// pack sets the width from the preferred sizes, and then the height is forced to 285
		// pixels while that width is kept.
		int h = 285;
		this.pack();
		int w = getWidth();
		setSize(w, h);
		
		setResizable(false);
		// Center the popup
		UIUtils.centerWindow(this);
		
		// Returns only after accept or cancel has disposed the dialog, so result is final by the
		// next line.
		setVisible(true);
		return result;
	}
	
	private void createUI() {
		JPanel mainPanel = new JPanel(new BorderLayout());
		
		mainPanel.setOpaque(false);
		mainPanel.setBorder( new EmptyBorder(8,8,8,8));

		getContentPane().setLayout ( new BorderLayout ());
		getContentPane().setBackground (VCONimbusStyle.MAIN_TAB_PANEL_BACKGROUND);

		stringListTable = new JTable ();
		stringListTable.setBackground ( UIUtils.dunesControlBackground);
		stringListTable.setRowHeight (16);
		stringListTable.setShowGrid (false);
		stringListTable.setFillsViewportHeight(true);
		stringListTable.setFont (UIUtils.getListTextFont());
		// type-ahead search: keys typed within 500 ms are accumulated
		stringListTable.addKeyListener( new KeyAdapter() {
			 // Both fields persist across keystrokes for the life of the table, which lets
			 // successive characters build up one search string.
			 private StringBuffer typingBuffer = new StringBuffer();
			 private long lastInput = -1L;
			 
			 public void keyTyped(KeyEvent e) {
				long now = System.currentTimeMillis();
				// A pause longer than 500 ms starts a new search. For example, typing "t" then "h"
				// 300 ms apart searches "th" and finds "three", but a further "f" typed 600 ms
				// later searches "f" alone.
				if((now - lastInput) > 500.0) 
					typingBuffer.delete(0, typingBuffer.length());
				lastInput = now;
				typingBuffer.append(e.getKeyChar());
				searchForText(typingBuffer.toString());
			}
	
		});
		
		stringListTable.addMouseListener( new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				// Routes a double-click through the dialog's own actionPerformed with the command
				// "cmd.ok", so it follows the same selection-to-result path as OK.
				if (e.getClickCount()>1) {
					ActionEvent ae = new ActionEvent(e.getSource(), e.getID()+1, "cmd.ok");
					actionPerformed(ae);
				}
			}
		});
		
		// Registered for Object.class, so it covers every cell no matter what type the value has.
		stringListTable.setDefaultRenderer(Object.class, new LocalCellRenderer());
		
		JScrollPane scroll =  new JScrollPane (stringListTable);
		scroll.setBorder(new LineBorder(UIUtils.dunesGrayBorder));
		scroll.setBackground(null);
		stringListTable.setTableHeader(null);
		
		titleLabel = ControllerHelper.getCommonLabel("");
		titleLabel.setVerticalAlignment(SwingConstants.TOP);
		
		mainPanel.add(titleLabel, BorderLayout.WEST);
		mainPanel.add(scroll, BorderLayout.CENTER);
		getContentPane().add( createActionPanel(), BorderLayout.SOUTH);
		
		getContentPane().add(mainPanel, BorderLayout.CENTER);
		
		// Escape is bound in the focused-window map, so it cancels whichever component has focus.
		// Enter is bound only while the table has focus, which replaces JTable's default Enter
		// action of moving to the next row.
		stringListTable.getInputMap(JTable.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "cancel");
		stringListTable.getActionMap().put("cancel", actionCancel);
		
		stringListTable.getInputMap(JTable.WHEN_FOCUSED).put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "enter");
		stringListTable.getActionMap().put("enter", actionAccept);
	}
	 
	private JPanel createActionPanel() {
		JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 10, 10));
		buttonPanel.setOpaque(false);

		cancelButton = UIUtils.createButton(actionCancel);
		// Neither button can become the root pane's default button, so Enter is handled only by
		// the table binding below.
		cancelButton.setDefaultCapable(false);
		buttonPanel.add(cancelButton);
		
		okButton = UIUtils.createButton(actionAccept);
		okButton.setDefaultCapable(false);
		buttonPanel.add(okButton);
		
		return buttonPanel;
	}
	 
	
	
	/**
	 * Handles "cmd.ok" with the same bounds-checked read as actionAccept, and handles "cmd.cancel"
	 * by clearing result. Any other command is ignored and leaves the dialog open.
	 */
	public void actionPerformed(ActionEvent event) {
	 	String action = event.getActionCommand();
	 	if (action.equals("cmd.ok")) {
	 		int row = stringListTable.getSelectedRow();
			if (row!=-1 && row < stringListTable.getRowCount()) {
				result = stringListTable.getModel().getValueAt(row, 0).toString();
			}

			dispose();
	 	} else if (action.equals("cmd.cancel")) {
	 		result = null;
		 	dispose();
	 	}
	 }
	
	/**
	 * Dialog is tested before Frame. Any other Window, including null, raises
	 * IllegalArgumentException before a dialog is built.
	 */
	public static String chooseString(Window win, String title, String label, String[] initialStrings) {
		StringListChooser chooser = null;
		if (win instanceof Dialog) {
			chooser = new StringListChooser((Dialog)win);
		} else if (win instanceof Frame) {
			chooser = new StringListChooser((Frame)win);
		} else {
			throw new IllegalArgumentException("Unsupported owner : "+win);
		}
		return chooser.show(title, label, initialStrings);
	}
	
	public static String chooseString(Window win, String title, String label, Collection<String> listOfString) {
		StringListChooser chooser = null;
		if (win instanceof Dialog) {
			chooser = new StringListChooser((Dialog)win);
		} else if (win instanceof Frame) {
			chooser = new StringListChooser((Frame)win);
		} else {
			throw new IllegalArgumentException("Unsupported owner : "+win);
		}
		String[] initialStrings;
		// A null collection becomes an empty array, so the dialog still opens, showing an empty
		// table.
		if (listOfString!=null) {
			initialStrings = new String[listOfString.size()];
			listOfString.toArray(initialStrings);
		} else {
			initialStrings = new String[0];
		}
		return chooser.show(title, label, initialStrings);
	}
	
	
	
	
	/**
	 * Cells are never editable, so typing and double-clicks do not start a cell editor and instead
	 * reach the key and mouse listeners set up in createUI.
	 */
	private class LocalTableModel extends DefaultTableModel {
		private static final long serialVersionUID = 1L;

		LocalTableModel(Vector data, Vector columnNames) {
			super(data, columnNames);
		}
		
		public boolean isCellEditable(int row, int column) {
			return false;
		}
	}

	
	/**
	 * Takes its colors only from the selection state and ignores hasFocus. A selected row gets the
	 * blue line border, and every other row gets the inherited noFocusBorder.
	 */
	public class LocalCellRenderer extends  DefaultTableCellRenderer {
		private static final long serialVersionUID = 1L;
		private LineBorder selBorder = new LineBorder(UIUtils.dunesBlueColor);
		
		
	    public Component getTableCellRendererComponent(JTable table, Object value,
				boolean isSelected, boolean hasFocus, int row,int column) {
	        // we only care about isSelected
	    	if (isSelected) {
	            super.setForeground(table.getSelectionForeground());
	            super.setBackground(table.getSelectionBackground());
	        }
	        else {
	            super.setForeground(table.getForeground());
	            super.setBackground(table.getBackground());
	        }
	    	
	    	setFont(table.getFont());
	    	
	    	if (isSelected) setBorder(selBorder);
	    	else setBorder(noFocusBorder);
	    	

	        setValue(value);
	        return this;
		}

	}
	
	
	

	/**
	 * A manual demo: it shows five strings over an empty frame, prints the choice and exits.
	 */
	public static void main(String[] args) {
		UIUtils.setDunesLookAndFeel();
		
		JFrame mainF = new JFrame();
		mainF.setBounds(100,100,300,300);
		mainF.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		mainF.setVisible(true);
		
		String[] values = {"one", "two", "three", "four", "five"};
		String result = chooseString(mainF, "Title test", "THE String", values);
		System.out.println("Result : "+result);
		System.exit(0);
	}
	
	
	/**
	 * Makes two passes, comparing case-insensitively through toLowerCase: first it looks for a
	 * prefix match, then for a substring match, and it selects and scrolls to the first hit. With
	 * the rows one to five, "O" selects "one" on the first pass, while "r" has no prefix match and
	 * selects "three" on the second. If nothing matches, the selection stays as it was.
	 */
	public void searchForText(String str) {
		int rowCount = stringListTable.getModel().getRowCount();
		// prefix matches first, then substring matches
		for( int i=0; i<rowCount; i++) {
			// The cast holds because show fills the model only with the given strings.
			String val = (String)stringListTable.getModel().getValueAt(i, 0);
			
			if (val.toLowerCase().startsWith(str.toLowerCase())) {
				stringListTable.getSelectionModel().setSelectionInterval(i, i);
				Rectangle rec = stringListTable.getCellRect(i, 0, true);
				stringListTable.scrollRectToVisible(rec);
				
				return;
			}
		}
		for( int i=0; i<rowCount; i++) {
			String val = (String)stringListTable.getModel().getValueAt(i, 0);
			
			if (val.toLowerCase().indexOf(str.toLowerCase())!=-1) {
				stringListTable.getSelectionModel().setSelectionInterval(i, i);
				Rectangle rec = stringListTable.getCellRect(i, 0, true);
				stringListTable.scrollRectToVisible(rec);
				
				return;
			}
		}
	}
	
	
}
