/*
 * Shows a modal dialog that asks for a licence string and a second line of text, and reports
 * whether the user confirmed. Each constructor builds the three panels in createUI, then sizes and
 * centres the window in init, and optionally pre-fills the licence field. showLicencePanel blocks
 * in show() until actionPerformed records the chosen button in ok and disposes the window. After
 * that the caller reads both fields through the getters, which still hold the typed text.
 */
package ch.dunes.gui.licence;

import ch.dunes.gui.ControllerHelper;
import ch.dunes.gui.PasswordChangerDialog;
import ch.dunes.gui.SoloLineBorder;
import ch.dunes.gui.UIUtils;
import ch.dunes.util.Localizator;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.HeadlessException;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;

public class LicenceDialog extends JDialog implements ActionListener {

	/**
	 * Created in getMiddleComponent, so it is null until createUI has run; the getters and
	 * setLicenceString depend on that order.
	 */
	private JTextField m_licenceField = null;
	private JTextField m_textField = null;
	
	private static final Localizator _localizator =
		new Localizator(PasswordChangerDialog.class.getClassLoader(), 
						"ch/dunes/gui/licence/LicenceDialog");
	private JButton okButton = null;
	private JButton cancelButton = null;
	private JTextArea topLabel = null;

	/**
	 * Only the select command sets this to true, so closing the window any other way leaves
	 * showLicencePanel returning false.
	 */
	private boolean ok = false;

	/**
	 * createUI must come before setLicenceString, because the licence field does not exist until
	 * the middle panel is built.
	 */
	public LicenceDialog(Frame owner, String already) throws HeadlessException {
		super(owner, true);
		createUI();
		init();
		setLicenceString(already);
	}

	public LicenceDialog(Frame owner) throws HeadlessException {
		super(owner, true);
		createUI();
		init();
	}

	public LicenceDialog(Dialog owner, String already) throws HeadlessException {
		super(owner, true);
		createUI();
		init();
		setLicenceString(already);
	}

	public LicenceDialog(Dialog owner) throws HeadlessException {
		super(owner, true);
		createUI();
		init();
	}

	/**
	 * The size is fixed and the window is not resizable, so the layout must fit in 630 by 140
	 * pixels.
	 */
	private void init() {
		setSize(630,140);
		setResizable(false);
		UIUtils.centerWindow(this);
		// Focus is requested once the window has opened, because a component that is not yet shown
		// on screen cannot take keyboard focus.
		addWindowListener(new WindowAdapter() {
			public void windowOpened(WindowEvent e) {
				grabInitialFocus();
			}
		});
	}

	private void grabInitialFocus() {
		m_licenceField.requestFocus();
	}

	private void createUI() {
		setTitle(_localizator.getResourceString("TITLE") );
		getContentPane().setLayout(new BorderLayout());

		getContentPane().add(getTopComponent(), BorderLayout.NORTH);
		getContentPane().add(getMiddleComponent(), BorderLayout.CENTER);
		getContentPane().add(getBottomComponent(), BorderLayout.SOUTH);

	}
	
	private Component getMiddleComponent() {
		JPanel centerPanel = new JPanel();
		
		centerPanel.setOpaque(true);
		centerPanel.setBackground(UIUtils.dunesGray50);
        GridBagConstraints c = new GridBagConstraints();
        GridBagLayout layout = new GridBagLayout();
        centerPanel.setLayout(layout);
		c.fill = GridBagConstraints.HORIZONTAL;
		
		// pos gives the grid row for each labelled field: 0 for the licence and 1 for the text,
		// since both calls post-increment it. The constraints object c is shared by both calls.
		int pos=0;
		c.insets = new Insets(4,2,4,2);
		c.weighty=0;
		
		m_licenceField = ControllerHelper.createTextField(centerPanel, pos++, _localizator.getResourceString("LICENCE_FIELD"), layout, c, null);
		// A monospaced font keeps the characters of the licence string aligned and easy to tell
		// apart.
		m_licenceField.setFont(new Font("Courier", Font.PLAIN, 11));

		m_textField = ControllerHelper.createTextField(centerPanel, pos++, _localizator.getResourceString("LICENCE_TEXT"), layout, c, null);
		m_textField.addActionListener(this);
	
		centerPanel.setBorder(new EmptyBorder(16,0,16,0));
		return centerPanel;
	}	
	
	
	/**
	 * The dialog is modal, so show() does not return until actionPerformed calls dispose; ok then
	 * holds the user's choice.
	 */
	public boolean showLicencePanel() {
		show();
		return ok;		
	}
	
	private Component getBottomComponent() {
		JPanel fullPanel = new JPanel(new BorderLayout());
		
		// create the panel holding the buttons (buttons are transparent e.g. fullPanel shines through)
		JPanel buttonPanel= new JPanel();
		// Buttons are right-aligned with no gaps; the rigid area added below supplies the 10-pixel
		// space between them.
		FlowLayout layout=new FlowLayout(	FlowLayout.RIGHT, 0, 0);
		buttonPanel.setLayout(layout);
		buttonPanel.setOpaque(false);
		
		// add cancel button
		JButton cancelButton = getCommonButton(_localizator.getResourceString("CANCEL_BUTTON"), "cmd.cancel", 0); 
		cancelButton.setDefaultCapable(false);
		buttonPanel.add(cancelButton);
		buttonPanel.add(Box.createRigidArea(new Dimension(10,0)));
		
		// add ok button
		this.okButton = getCommonButton(_localizator.getResourceString("ENTER_BUTTON"), "cmd.select", 0);
		okButton.setDefaultCapable(false);

		buttonPanel.add(okButton);
		
		// now build full panel
		fullPanel.setOpaque(true);
		fullPanel.setBackground(UIUtils.dunesGray50);

		fullPanel.setBorder(new EmptyBorder(8,0,0,0));
		fullPanel.add(buttonPanel, BorderLayout.EAST);
		fullPanel.doLayout();

		Border out = new SoloLineBorder(1, UIUtils.dunesGrayBorder);
		Border in  = new EmptyBorder(6, 2, 0,2);
		// This compound border replaces the empty border set above: a one-pixel line outside and 6
		// pixels of top padding inside.
		fullPanel.setBorder(new CompoundBorder(out, in));
		return fullPanel;
	}
	
	/**
	 * The mnemonic is the first character of the label, so the label must not be empty or
	 * charAt(0) throws.
	 */
	private JButton getCommonButton(String name, String cmd, int pos) {
		JButton result = null;
		result = UIUtils.createLinkButton(name, cmd, null, this);
		result.setMnemonic(name.charAt(0));

		result.setToolTipText("");
		result.setHorizontalAlignment(SwingConstants.LEFT);
		result.setBorderPainted(true);
		
		Border outB = null;
		outB = new SoloLineBorder(7, UIUtils.dunesGrayText, 1);
					
		// add small space on the left, right and bottom sides
		Border intB = BorderFactory.createEmptyBorder(0,4,4,4);
		Border fullBorder = BorderFactory.createCompoundBorder(outB, intB);
		result.setBorder(fullBorder);
		return result;
	}
	
	/**
	 * A read-only, non-focusable JTextArea serves as a word-wrapping label for the info text. Its
	 * selection colours match its text and background, so selected text does not stand out.
	 */
	private Component getTopComponent() {
		topLabel = new JTextArea(_localizator.getResourceString("INFO_TEXT"));
		topLabel.setOpaque(true);
		topLabel.setBackground(UIUtils.dunesGray50);
		topLabel.setBorder(BorderFactory.createEmptyBorder(3,6,6,3));
		topLabel.setFont(UIUtils.getNormalTextFont());
		topLabel.setForeground(UIUtils.dunesGrayText);
		topLabel.setEditable(false);
		topLabel.setEnabled(true);
		topLabel.setSelectedTextColor(UIUtils.dunesGrayText);
		topLabel.setSelectionColor(UIUtils.dunesGray50);
		topLabel.setWrapStyleWord(true);		
		topLabel.setFocusable(false);
 
 		topLabel.setLineWrap(true);
		topLabel.setBackground(UIUtils.dunesGray50);
		Border out = new SoloLineBorder(5, UIUtils.dunesGrayBorder);
		Border in  = new EmptyBorder(6, 2, 6,2);
		topLabel.setBorder(new CompoundBorder(out, in));
		return topLabel;
	}
	
	/**
	 * Any command other than these two is ignored and leaves the dialog open.
	 */
	public void actionPerformed(ActionEvent e) {
		String action = e.getActionCommand();
		if (action.equals("cmd.select")) {
			ok=true;
			this.dispose();
		}
		else if (action.equals("cmd.cancel")) {
			ok=false;
			this.dispose();
		}
	}
	
	public String getLicenceString() {
		return m_licenceField.getText();
	}
	
	public String getLicenceText() {
		return m_textField.getText();
	}

	public void setLicenceString(String val) {
		m_licenceField.setText(val);
	}
	/**
	 * Manual check that opens the dialog over an empty frame, prints the result, and exits.
	 */
	public static void main(String varg[]) {
		ch.dunes.gui.UIUtils.setDunesLookAndFeel();
		JFrame f = new JFrame("test");
		f.show();
		LicenceDialog d = new LicenceDialog(f);
		boolean res = d.showLicencePanel();
		if (res) {
			System.out.println("OK");
		}
		else {
			System.out.println("BAD");
		}
		System.exit(0);
	}
}
