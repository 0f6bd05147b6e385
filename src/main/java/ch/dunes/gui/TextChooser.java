package ch.dunes.gui;

import ch.dunes.gui.graphics.VCONimbusBorders;
import ch.dunes.util.StringUtil;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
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
import java.util.regex.Pattern;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.PlainDocument;

/**
 * This class should be used to change a string. A resource bundle
 * "ch.dunes.gui.resources.DialogPanel" must be present and must define a
 * "OK_BUTTON" and a "CANCEL_BUTTON" key.
 */
public class TextChooser extends JDialog implements ActionListener {

	private static final long serialVersionUID = 1L;
	private JTextArea stringField = null;
	private JLabel titleLabel = null;
	private JButton okButton = null;
	private JButton cancelButton = null;
	private String patternMatching = null;
	private String result = null;
	private static ResourceBundle _resourceBundle = null;
	/**
	 * Field initializers run after the JDialog constructor and before the constructor body, so
	 * this action exists by the time createUI binds it to Escape. The bundle lookup here throws if
	 * the bundle could not be loaded.
	 */
	private Action actionCancel = new AbstractAction(getResourceBundle().getString("CANCEL_BUTTON"), null) {
		private static final long serialVersionUID = 1L;

		// Escape cancels the same way as the Cancel button: the result stays null and the modal
		// show() returns.
		@Override
		public void actionPerformed(ActionEvent e) {
			result = null;
			dispose();
		}
	};

	/**
	 * Returns the resource bundle used by this panel
	 * 
	 * @return The resource bundle
	 */
	public static ResourceBundle getResourceBundle() {
		// The bundle is loaded once and cached for all instances. If loading fails, the stack
		// trace is printed and null is returned, so the next call tries again.
		if (_resourceBundle == null) {
			try {
				_resourceBundle = PropertyResourceBundle.getBundle("ch/dunes/gui/resources/DialogPanel", Locale.getDefault(),
						StringChooser.class.getClassLoader());
			} catch (MissingResourceException e) {
				e.printStackTrace();
			}
		}
		return _resourceBundle;
	}

	/**
	 * @param owner
	 *            The dialog owner of this window, must be a Frame
	 */
	public TextChooser(Frame owner) {
		super(owner, true);
		createUI();
		// call after all modifications have been done
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowOpened(WindowEvent e) {
				// set the focus on the text field
				stringField.requestFocus();
				stringField.selectAll();
			}
		});
	}

	/**
	 * @param owner
	 *            The dialog owner of this window, must be a Frame
	 * @param doc
	 *            define a specific document for this chooser
	 */
	public TextChooser(Frame owner, Document doc) {
		super(owner, true);
		createUI();
		// This replaces the pattern-checking document built in createUI. The given document gets
		// no pattern check, and the empty-text listener stays on the replaced document.
		stringField.setDocument(doc);

		// call after all modifications have been done
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowOpened(WindowEvent e) {
				// set the focus on the text field
				stringField.requestFocus();
				stringField.selectAll();
			}
		});
	}

	/**
	 * @param owner
	 *            The dialog owner of this window, must be a Dialog
	 */
	public TextChooser(Dialog owner) {
		super(owner, true);
		createUI();
		// call after all modifications have been done
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowOpened(WindowEvent e) {
				// set the focus on the text field
				stringField.requestFocus();
				stringField.selectAll();
			}
		});
	}

	/**
	 * @param owner
	 *            The dialog owner of this window, must be a Dialog
	 * @param doc
	 *            define a specific document for this chooser
	 */
	public TextChooser(Dialog owner, Document doc) {
		super(owner, true);
		createUI();
		stringField.setDocument(doc);

		// call after all modifications have been done
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowOpened(WindowEvent e) {
				// set the focus on the text field
				stringField.requestFocus();
				stringField.selectAll();
			}
		});
	}

	/**
	 * The "show" message to really display the dialog.
	 * 
	 * @param title
	 *            The dialog's title. (can be null)
	 * @param label
	 *            The label displayed before the text field (can be null)
	 * @param initialString
	 *            The string used to initialize the text field (can be null)
	 * 
	 * @return The contents if the text field, or null if cancel button selected
	 */
	public String show(String title, String label, String initialString) {
		// This is cleared first so a dialog that is closed without OK or Cancel, for example from
		// the title bar, returns null instead of an earlier answer.
		result = null;
		setTitle(title);
		if (initialString != null) {
			// setText goes through RegExpDocument.insertString, so an initial string that does not
			// match the pattern is dropped and the field starts empty.
			stringField.setText(initialString);
		} else {
			stringField.setText("");
		}
		// A blank label leaves the label text as it was before, which is empty on a fresh chooser.
		if (!StringUtil.isBlank(label)) {
			titleLabel.setText(label + " : ");
		}
		pack();
		setResizable(true);
		UIUtils.centerWindow(this);
		// The dialog is modal, so this call blocks until dispose() is called by OK, Cancel or
		// Escape. Only then is result read.
		show();
		return result;
	}

	private void createUI() {
		JPanel mainPanel = new JPanel(new BorderLayout());
		mainPanel.setOpaque(false);
		mainPanel.setBorder(new EmptyBorder(8, 8, 8, 8));
		getContentPane().setLayout(new BorderLayout());
		getContentPane().setBackground(UIUtils.dunesGray50);

		// --------Text area
		stringField = new JTextArea("");
		if (!UIUtils.isMacOs()) {
			stringField.setFont(UIUtils.getFieldTextFont());
		}

		// Patterns Matching
		stringField.setDocument(new RegExpDocument());
		// OK is enabled only while the field holds text. It is first updated on the first document
		// change, so it starts enabled.
		stringField.getDocument().addDocumentListener(new DocumentListener() {

			public void insertUpdate(DocumentEvent e) {
				checkEmptyString();
			}

			public void changedUpdate(DocumentEvent e) {
				checkEmptyString();
			}

			public void removeUpdate(DocumentEvent e) {
				checkEmptyString();
			}
		});

		titleLabel = ControllerHelper.getCommonLabel("");
		titleLabel.setVerticalAlignment(JLabel.NORTH);
		mainPanel.add(titleLabel, BorderLayout.WEST);

		float size = stringField.getFont().getSize2D();
		JScrollPane scroll = new JScrollPane(stringField);
		stringField.setLineWrap(true);

		// The height is five times the font size in points. For example, a 12pt font gives a
		// 400x60 scroll area before pack().
		scroll.setPreferredSize(new Dimension(400, (int) (size * 5)));
		scroll.setBorder(VCONimbusBorders.TITLE_PANEL_BORDER);
		scroll.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);

		// A client property is not applied until the UI is reinstalled, hence the
		// updateComponentTreeUI call that follows.
		scroll.getVerticalScrollBar().putClientProperty("JComponent.sizeVariant", "small");
		SwingUtilities.updateComponentTreeUI(scroll.getVerticalScrollBar());

		mainPanel.add(scroll, BorderLayout.CENTER);

		getContentPane().add(createActionPanel(), BorderLayout.SOUTH);
		getContentPane().add(mainPanel, BorderLayout.CENTER);

		// WHEN_IN_FOCUSED_WINDOW makes Escape work even when the text area does not have focus.
		stringField.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "cancel");
		stringField.getActionMap().put("cancel", actionCancel);
	}

	/**
	 * @return The panel holding the action buttons
	 */
	private JPanel createActionPanel() {
		JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 10, 10));
		buttonPanel.setOpaque(false);
		cancelButton = getCommonButton(getResourceBundle().getString("CANCEL_BUTTON"), "cmd.cancel", 0);
		// Neither button is default-capable, so Enter in the text area inserts a line break
		// instead of confirming.
		cancelButton.setDefaultCapable(false);
		buttonPanel.add(cancelButton);
		okButton = getCommonButton(getResourceBundle().getString("OK_BUTTON"), "cmd.ok", 0);
		okButton.setDefaultCapable(false);
		buttonPanel.add(okButton);
		return buttonPanel;
	}

	/**
	 * Create a common button
	 * 
	 * @param name
	 *            The name
	 * @param cmd
	 *            The command
	 * @return The button
	 */
	private JButton getCommonButton(String name, String cmd, int pos) {
		return UIUtils.createButton(name, cmd, null, this);
	}

	/**
	 * The action method called by this frame (actions for buttons)
	 * 
	 * @param event
	 *            The source event
	 */
	public void actionPerformed(ActionEvent event) {
		// The commands match the strings given to getCommonButton. Any other command is ignored
		// and the dialog stays open.
		String action = event.getActionCommand();
		if (action.equals("cmd.ok")) {
			result = stringField.getText();
			dispose();
		} else if (action.equals("cmd.cancel")) {
			result = null;
			dispose();
		}
	}

	/**
	 * Returns the patternMatching.
	 * 
	 * @return the patternMatching
	 */
	public String getPatternMatching() {
		return patternMatching;
	}

	/**
	 * @param pattern
	 *            the patternMatching to set
	 */
	public void setPatternMatching(String pattern) {
		this.patternMatching = pattern;
	}

	/**
	 * Action about blank field
	 */
	public void checkEmptyString() {
		// An empty text disables OK, so OK can never return an empty string after an edit has
		// cleared the field.
		if (stringField.getText().length() == 0) {
			okButton.setEnabled(false);
		} else {
			okButton.setEnabled(true);
		}
	}

	/**
	 * @param value
	 *            the new title of the ok button
	 */
	public void setOkButtonText(String value) {
		okButton.setText(value);
	}

	/**
	 * Displays a new window.
	 * 
	 * @param owner
	 *            The window owner, can be null
	 * @param title
	 *            The title of the frame, can be null
	 * @param label
	 *            The label displayed before the field, can be null
	 * @param initialString
	 *            The initial value
	 * @return The resulting string, or null if canceled
	 */
	public static String chooseText(Window owner, String title, String label, String initialString, String regexpPattern) {
		TextChooser chooser = null;
		// Any owner that is not a Frame is cast to Dialog. A null owner passes that cast and gives
		// an ownerless dialog.
		if (owner instanceof Frame) {
			chooser = new TextChooser((Frame) owner);
		} else {
			chooser = new TextChooser((Dialog) owner);
		}
		// The pattern must be set before show(), because show() inserts the initial string through
		// the pattern check.
		chooser.setPatternMatching(regexpPattern);
		return chooser.show(title, label, initialString);
	}

	/**
	 * Displays a new window.
	 * 
	 * @param owner
	 *            The window owner, can be null
	 * @param title
	 *            The title of the frame, can be null
	 * @param label
	 *            The label displayed before the field, can be null
	 * @param initialString
	 *            The initial value
	 * @return The resulting string, or null if canceled
	 */
	public static String chooseText(Window owner, String title, String label, String initialString) {
		TextChooser chooser = null;
		if (owner instanceof Frame) {
			chooser = new TextChooser((Frame) owner);
		} else {
			chooser = new TextChooser((Dialog) owner);
		}
		return chooser.show(title, label, initialString);
	}

	/**
	 * This method is only used for testing The test is a GUI test.
	 */
	public static void main(String[] args) {
		JFrame mainFrame = new JFrame();
		mainFrame.setBounds(100, 100, 300, 300);
		mainFrame.setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
		mainFrame.show();
		TextChooser.chooseText(mainFrame, "Title test", "THE String", "D:/test");
		System.exit(0);
	}

	/**
	 * Define a document which can check entering characters
	 */
	private class RegExpDocument extends PlainDocument {

		/**
		 * @see javax.swing.text.PlainDocument#insertString(int,
		 *      java.lang.String, javax.swing.text.AttributeSet)
		 */
		@Override
		public void insertString(int offs, String text, AttributeSet attributes) throws BadLocationException {
			// The whole text that would result from the insertion must match, not just the
			// inserted piece. For example, with pattern "[0-9]*" and text "12", inserting "a" at 1
			// checks "1a2", and the insertion is dropped without any notice.
			if (text != null && patternMatching != null) {
				StringBuffer toCheck = new StringBuffer(getText(0, getLength()));
				toCheck.insert(offs, text);
				if (Pattern.matches(patternMatching, toCheck)) {
					super.insertString(offs, text, attributes);
				}
			} else {
				super.insertString(offs, text, attributes);
			}

		}
	}

}
