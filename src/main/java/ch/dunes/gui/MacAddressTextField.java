/*
 * Builds a six-field editor for a colon-separated MAC address, with ":" separator labels between
 * the fields and a filler panel that absorbs extra width. Each field uses MacAddressDocument to
 * limit input to two upper-cased characters and MacVerifier to reset incomplete entries to "00".
 * Positions fixed with setUnchangeable are kept in unchange; setMacAddress writes their stored
 * value instead of the given one, and setEditable keeps those fields read-only. Typing ":" moves
 * focus to the next field, and gaining focus selects the field's text.
 */
package ch.dunes.gui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.StringTokenizer;

import javax.swing.FocusManager;
import javax.swing.InputVerifier;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.Border;
import javax.swing.border.LineBorder;
import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

public class MacAddressTextField extends JPanel implements FocusListener, KeyListener {

	private String ipAddress = null;
	private JTextField[] tfs = new JTextField[6];
	/**
	 * A null entry means that position is editable; a non-null entry holds the value that position
	 * is fixed to.
	 */
	private Integer[] unchange = new Integer[6];

	private void createUI() {
		GridBagConstraints c = new GridBagConstraints();
		GridBagLayout layout = new GridBagLayout();
		this.setLayout(layout);
		this.setOpaque(false);

		c.fill = GridBagConstraints.HORIZONTAL;
		int t = 0;
		for (t = 0; t < 6;t++) {
			// insets
			c.insets = new Insets(4, 2, 4, 2);
			// x-direction
			c.weighty = 0.0;
			c.weightx = 0.0;
			// Fields occupy the even grid columns 0 to 10 and separators the odd columns 1 to 9.
			c.gridx = t * 2;
			c.gridy = 0;
			tfs[t] = getTextField();
			layout.setConstraints(tfs[t], c);
			this.add(tfs[t]);
			if (t < 5) {
				c.weightx = 0.0;
				c.gridx = t * 2 + 1;
				JLabel sep = new JLabel(":");
				sep.setHorizontalAlignment(JLabel.CENTER);
				sep.setVerticalAlignment(JLabel.BOTTOM);
				sep.setFont(new Font("Courier", Font.BOLD, 12));
				sep.setMinimumSize(new Dimension(10, 0));
				layout.setConstraints(sep, c);
				this.add(sep);
			}
		}
		c.weighty = 0.0;
		c.weightx = 1.0;
		// The loop leaves t at 6, so the filler goes in column 12; its weightx of 1.0 takes all
		// spare width and keeps the six fields left-aligned at their own size.
		c.gridx = t * 2;
		c.gridy = 0;
		JPanel sep = new JPanel();
		sep.setOpaque(false);
		layout.setConstraints(sep, c);
		this.add(sep);
		this.validate();
	}
	
	class MacVerifier extends InputVerifier {
		public boolean verify(JComponent input) {
			JTextField tf = (JTextField) input;
			String pass = tf.getText();
			boolean test = true;
			// Only an entry of exactly two characters passes. Anything shorter is replaced with
			// "00" and false is returned, which by InputVerifier's default keeps the focus in the
			// field.
			if ((pass.length() == 2) && test) {
				return true;
			} else {
				tf.setText("00");
				tf.repaint();
				return false;
			}
		}
	}
	
	private JTextField getTextField() {
		JTextField ret = new JTextField();
		ret.setFont(new Font("Courier", Font.PLAIN, 12));
		MacVerifier verif = new MacVerifier();
		ret.setInputVerifier(verif);
		ret.addFocusListener(this);
		ret.addKeyListener(this);
		// Every field gets its own document, so each one's two-character limit counts only its own
		// text.
		ret.setDocument(new MacAddressDocument());
		Border border = new LineBorder(Color.darkGray, 1);
		ret.setBorder(border);
		ret.setMinimumSize(new Dimension(20,17));
		ret.setPreferredSize(new Dimension(20,17));
		ret.setHorizontalAlignment(JTextField.CENTER);
		return ret;
	}

	/**
	 * vals must not be longer than six. The field shows hex with a leading zero, e.g. 10 shows as "0a".
	 */
	public void setUnchangeable(int[] vals) {
		// Marks each given position as fixed; setEditable and setMacAddress then leave it
		// unchanged. The text goes through the field's document, so it is filtered like typed
		// input.
		for (int i = 0; i < vals.length; i++) {
			int v = vals[i];
			unchange[i] = new Integer(v);
			String val = Integer.toString(v, 16);
			if (val.length() < 2) {
				val = "0" + val;
			}
			tfs[i].setText(val);
		}
	}
	
	/**
	 * Each string is parsed as hex for the stored value but shown as given; more than six values
	 * overflow unchange.
	 */
	public void setUnchangeable(String[] vals) {
		for (int i = 0; i < vals.length; i++) {
			String v = vals[i];
			unchange[i] = new Integer(Integer.parseInt(v, 16));
			tfs[i].setText(v);
		}
	}
	
	public MacAddressTextField() {
		super();
		createUI();
	}
	
	public void setFont(Font f) {
		int t = 0;
		// setFont can be reached from the JPanel constructor before the field initializer has
		// created tfs, and before createUI has filled it, so both null checks are needed.
		if (tfs == null) {
			return;
		}
		for (t=0; t<6; t++) {
			if (tfs[t] != null) {
				tfs[t].setFont(f);
			}
		}
	}
	
	/**
	 * Joins the six field texts as they stand, so empty fields give results such as ":::::".
	 */
	public String getMacAddress() {
		String result = tfs[0].getText() + ":" + tfs[1].getText() + ":" + tfs[2].getText() + ":" +
		tfs[3].getText() + ":" + tfs[4].getText() + ":" + tfs[5].getText();
		return result;
	}

	/**
	 * Sets the MAC address in the text fields
	 */
	public void setMacAddress(String value) {
		// All fields are cleared first, so a null value or one with a token count other than six
		// leaves every field empty.
		for (int i = 0; i < 6; i++) {
			tfs[i].setText("");
		}
		if (value == null) {
			return;
		}
		StringTokenizer tok = new StringTokenizer(value, ":");
		// StringTokenizer skips empty tokens, so "00::11:22:33:44" counts five and is rejected.
		int s = tok.countTokens();
		if (s == 6) {
			int t = 0;
			while (tok.hasMoreTokens()) {
				String v = tok.nextToken();
				// A fixed position ignores the incoming token; with unchange[2] set to 255, field
				// 2 gets "ff" from the stored value whatever the address says.
				if (unchange[t] == null) {
					tfs[t].setText(v);
				} else {
					String val = Integer.toString(unchange[t].intValue(), 16).toString();
					if (val.length() < 2) {
						val = "0" + val;
					}
					tfs[t].setText(val);
				}
				t++;
			}
		}

	}

	/**
	 * Opens a small demo frame, fills in a sample address, and exits the process when the window
	 * closes.
	 */
	public static void main(String[] args) {
		JFrame frame = new JFrame("test");
		frame.setBounds(100,100,200,100);
		MacAddressTextField tf = new MacAddressTextField();
		tf.setBounds(0,0,100,20);
		frame.getContentPane().add(tf);
		frame.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent event) {
				System.exit(0);
			}
		});
		frame.show();
		tf.setMacAddress("00:11:22:33:44:55");
		tf.setEditable(true);
	}

	public void setEditable(boolean flag) {
		int t = 0;
		for (t = 0; t < 6; t++) {
			Color cb = null;
			Color cf = null;
			// Fixed positions stay read-only even when flag is true, but their colors still follow
			// flag like the other fields.
			boolean sel = ((unchange[t] == null)? flag : false);
			tfs[t].setEditable(sel);
			if (flag) {
				cb = Color.white;
				cf = UIUtils.dunesControlBorder;
			} else {
				cb = UIUtils.dunesDisabledBackground;
				cf = UIUtils.dunesControlBorder;
			}
			tfs[t].setBackground(cb);
			tfs[t].setForeground(cf);
		}
	}

	/** 
	 * Selects the text in the field
	 */
	public void focusGained(FocusEvent e) {
		// Selecting the whole text lets new typing replace both characters; without it, a full
		// field takes no more input.
		JTextField tf = (JTextField) e.getSource();
		tf.selectAll();
	}

	public void focusLost(FocusEvent e) {		
	}	
	
	/**
	 * Forwards the listener to all six fields, since keys are typed there and not on the panel
	 * itself.
	 */
	public void addKeyListener(KeyListener keyListener) {
		for (int i = 0; i < 6; i++) {
			tfs[i].addKeyListener(keyListener);
		}
	}
	
	public void removeKeyListener(KeyListener keyListener) {
		for (int i = 0; i < 6; i++) {
			tfs[i].removeKeyListener(keyListener);
		}		
	}

	/*
	 * KeyListener implementation
	 */	
	public void keyTyped(KeyEvent e) {
		// ':' falls inside the '0'–'F' range but is dropped by MacAddressDocument, so typing it
		// moves focus to the next field without adding any text.
		if (e.getKeyChar() == ':')  {
			JTextField current = (JTextField)e.getSource();			
			FocusManager.getCurrentManager().focusNextComponent(current);
		}		
	}

	public void keyPressed(KeyEvent e) {
	}

	public void keyReleased(KeyEvent e) {
	}
	
	/**
	 * MacAddressDocument
	 */
	public class MacAddressDocument extends PlainDocument {
		public MacAddressDocument() {
		}

		protected MacAddressDocument(AbstractDocument.Content content) {
			super(content);
		}

		/**
		 * @see javax.swing.text.AbstractDocument#insertString(int, String, javax.swing.text.AttributeSet)
		 */
		public void insertString(int offs, String str, AttributeSet attributes) throws BadLocationException {
			if (str == null) {			
				return;
			}
			// Upper-casing comes first, so lower-case hex digits pass the range check below.
			str = str.toUpperCase();
			int maxlength = 2;
			if (str.length() == 0) {
				super.insertString(offs, str, attributes);
				return;
			}
			// Only the first character is range-checked, and any string that contains ':' is
			// dropped in full.
			if ((str.charAt(0) >= '0') &&(str.charAt(0) <= 'F')) {
				if (str.indexOf(":") != -1) {
					return;
				}
				// Swing document content always ends with an implicit newline, hence the +1. An
				// empty field has content length 1 and capacity 2; with one character, pasting
				// "AB" leaves capacity 1, so only "A" is inserted.
				int capacity = maxlength+1 - getContent().length();

				if (capacity > str.length())
					super.insertString(offs, str, attributes);
				else if (capacity > 0)
					super.insertString(offs, str.substring(0, capacity), attributes);			
				
			}
		}
	}
}
