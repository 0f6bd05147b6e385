package ch.dunes.gui;

import ch.dunes.gui.graphics.VCOColors;
import ch.dunes.gui.graphics.VCOFonts;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.border.EmptyBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.Document;

public class StringChooser extends JDialog implements ActionListener {
	/** serialVersionUID **/
	private static final long serialVersionUID = 1L;

	/** Visual components **/
	private JTextField stringField = null;
	private JLabel titleLabel = null;
  private JButton okButton = null;
	private JButton cancelButton = null;

	/** Result **/
	private String result = null;

	// Action to cancel and close the dialog.
	private Action actionCancel = new AbstractAction(StringChooser.getResourceBundle().getString("CANCEL_BUTTON"), null) {
		private static final long serialVersionUID = 1L;
		public void actionPerformed(ActionEvent e) {
			result = null;
			StringChooser.this.dispose();
		}
	};

	/** Resource Bundle **/
	private static ResourceBundle _resourceBundle = null;

	/**
	 * Returns the resource bundle for the UI elements
	 */
	public static ResourceBundle getResourceBundle() {
		// The bundle is loaded lazily once and cached. A failed load leaves it null, so the next
		// call retries.
		if (_resourceBundle == null) {
			try {
				_resourceBundle = PropertyResourceBundle.getBundle("ch/dunes/gui/resources/DialogPanel", Locale.getDefault(), StringChooser.class.getClassLoader());
			} catch (MissingResourceException e) {
				e.printStackTrace();
			}
		}
		return _resourceBundle;
	}

	public StringChooser(Frame owner) {
		super(owner, true);
		createUI();
		// Add listener to selct the text when dialog is open
		addWindowListener(new WindowAdapter() {
			public void windowOpened(WindowEvent e) {
				stringField.requestFocus();
				stringField.selectAll();
			}
		});
	}

	public StringChooser(Frame owner, Document doc) {
		super(owner, true);
		createUI();
		// A supplied Document replaces the field's own one, which drops the listener that enables
		// OK. Only setPatternMatching re-adds that listener.
		stringField.setDocument(doc);
		// Add listener to selct the text when dialog is open
		addWindowListener(new WindowAdapter() {
			public void windowOpened(WindowEvent e) {
				stringField.requestFocus();
				stringField.selectAll();
			}
		});
	}

	public StringChooser(Dialog owner) {
		super(owner, true);
		createUI();
		// Add listener to selct the text when dialog is open
		addWindowListener(new WindowAdapter() {
			public void windowOpened(WindowEvent e) {
				stringField.requestFocus();
				stringField.selectAll();
			}
		});
	}

	public StringChooser(Dialog owner, Document doc) {
		super(owner, true);
		createUI();
		stringField.setDocument(doc);
		// Add listener to selct the text when dialog is open
		addWindowListener(new WindowAdapter() {
			public void windowOpened(WindowEvent e) {
				stringField.requestFocus();
				stringField.selectAll();
			}
		});		
	}

	/**
	 * Shows the string chooser
	 * 
	 * @param title
	 *            String
	 * @param label
	 *            String
	 * @param initialString
	 *            String
	 * @return String
	 */
	public String show(String title, String label, String initialString) {
		// The result is reset so that closing the window without OK or Cancel returns null.
		result = null;
		this.setTitle(title);
		if (initialString != null) {
			stringField.setText(initialString);
		} else {
			stringField.setText("");
		}
		titleLabel.setText(label + " : ");
		this.pack();
		// The height is fixed at 110, and the width is the packed width plus 150 to give the field
		// room to type in.
		int h = 110;
		int w = this.getWidth() + 150;
		this.setSize(w, h);
		this.setResizable(false);
		UIUtils.centerWindow(this);
		// The dialog is modal, so setVisible blocks until dispose(). The result is read only after
		// a button, Enter, or Escape sets it.
		this.setVisible(true);
		return result;
	}

	/**
	 * Creates the UI for the class
	 */
	private void createUI() {
		JPanel mainPanel = new JPanel(new BorderLayout());
		mainPanel.setOpaque(false);
		mainPanel.setBorder(new EmptyBorder(10, 10, 0, 10));
		this.getContentPane().setLayout(new BorderLayout());
		this.getContentPane().setBackground(VCOColors.DEFAULTBACKGROUND);

		// Create the string field
		stringField = new JTextField("");
		stringField.setFont(VCOFonts.FIELD);
		// Pressing Enter in the field fires "cmd.ok", the same command as the OK button.
		stringField.setActionCommand("cmd.ok");
		stringField.addActionListener(this);
		stringField.getDocument().addDocumentListener(createDocumentListener());

		titleLabel = ControllerHelper.getCommonLabel("");
		mainPanel.add(titleLabel, BorderLayout.WEST);
		mainPanel.add(stringField, BorderLayout.CENTER);

		this.getContentPane().add(createActionPanel(), BorderLayout.SOUTH);
		this.getContentPane().add(mainPanel, BorderLayout.CENTER);

		// Escape closes the dialog
		stringField.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "cancel");
		stringField.getActionMap().put("cancel", actionCancel);
	}

	/**
	 * Creates a common document listener to enable or disable the OK button
	 * depending on the length of the field
	 * 
	 * @return DocumentListener
	 */
	private DocumentListener createDocumentListener() {
		return new DocumentListener() {
			public void insertUpdate(DocumentEvent e) {
				checkEmptyString();
			}

			public void changedUpdate(DocumentEvent e)  {
				checkEmptyString();
			}

			public void removeUpdate(DocumentEvent e) {
				checkEmptyString();
			}
		};
	}
  
  /**
   * Creates the action panel
   * @return JPanel
   */
  private JPanel createActionPanel() {
    /** Initializes the full panel **/
    JPanel fullPanel = new JPanel(new BorderLayout());
    /** Buttons area **/
    JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 10, 10));
	buttonPanel.setOpaque(false);
    // Neither button is default-capable, so Enter only confirms through the field's own action.
    cancelButton = getCommonButton(StringChooser.getResourceBundle().getString("CANCEL_BUTTON"), "cmd.cancel", 0);
    cancelButton.setDefaultCapable(false);
    buttonPanel.add(cancelButton);
    okButton = getCommonButton(StringChooser.getResourceBundle().getString("OK_BUTTON"), "cmd.ok", 0);
	okButton.setDefaultCapable(false);
	buttonPanel.add(okButton);

	fullPanel.setOpaque(true);
    fullPanel.setBackground(VCOColors.BUTTONAREA.BACKGROUND);

    fullPanel.add(buttonPanel, BorderLayout.EAST);

    fullPanel.doLayout();
    return fullPanel;
  }
  
  
	/**
	 * Returns a common button to be used on the action panel
	 * 
	 * @param name
	 *            String
	 * @return JButton
	 */
	private JButton getCommonButton(String name, String cmd, int pos) {
		JButton result = UIUtils.createButton(name, cmd, null, this);
		// The mnemonic is the label's first character, so an empty label would throw.
		result.setMnemonic(name.charAt(0));
		return result;
	}

	public void actionPerformed(ActionEvent event) {
		String action = event.getActionCommand();
		if (action.equals("cmd.ok")) {
			// return the string
			if (stringField.getText().length()==0) {
				this.result = null;
			} else {
				this.result = stringField.getText();
			}
			dispose();
		} else if (action.equals("cmd.cancel")) {
			result = null;
			dispose();
		}
	}	
	
	/**
	 * Assigns a pattern to the component to avoid the input of invalid
	 * characters
	 * 
	 * @param pattern
	 */
	public void setPatternMatching(String pattern) {
		// The new document drops the previous listener, so one is re-added here to keep OK in sync
		// with the content.
		stringField.setDocument(new MemberDocument(pattern));
		stringField.getDocument().addDocumentListener(createDocumentListener());			
	}

	
	/**
	 * Enables or disables the OK button depending on the length of the string
	 * field
	 */
	public void checkEmptyString() {
		// This reads the committed text length through the input method interface, so uncommitted
		// composed text does not count toward enabling OK.
		if (stringField.getInputMethodRequests().getCommittedTextLength() == 0) {
			okButton.setEnabled(false);
		} else {
			okButton.setEnabled(true);
		}
	}
	

	/**
	 * Shows a string chooser dialog
	 * 
	 * @param owner
	 *            Window
	 * @param title
	 *            String
	 * @param label
	 *            String
	 * @param initialString
	 *            String
	 * @param regexpPattern
	 *            String
	 * @return String
	 */
	public static String chooseString(Window owner, String title, String label, String initialString, String regexpPattern) {
		StringChooser ch = null;
		// Any owner that is not a Frame must be a Dialog; anything else fails the cast.
		if (owner instanceof Frame) {
			ch = new StringChooser((Frame) owner);
		} else {
			ch = new StringChooser((Dialog) owner);
		}
		ch.setPatternMatching(regexpPattern);
		return ch.show(title, label, initialString);
	}
	/**
	 * Shows a string chooser dialog
	 * 
	 * @param owner
	 *            Window
	 * @param title
	 *            String
	 * @param label
	 *            String
	 * @param initialString
	 *            String
	 * 
	 * @return String
	 */
	public static String chooseString(Window owner, String title, String label, String initialString) {
		StringChooser ch = null;
		if (owner instanceof Frame) {
			ch = new StringChooser((Frame) owner);
		} else {
			ch = new StringChooser((Dialog) owner);
		}
		return ch.show(title, label, initialString);
	}	

	public static void main(String[] args) {
		JFrame mainF = new JFrame();
		mainF.setBounds(100, 100, 300, 300);
		mainF.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		mainF.setVisible(true);

		StringChooser.chooseString(mainF, "Title test", "THE String", "D:/test", "[A-Za-z0-9_]*");
	}	
}
