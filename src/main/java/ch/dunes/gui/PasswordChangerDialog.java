/*
 * Shows a modal dialog that collects a user name, optionally an old password, and a new password
 * typed once or twice. Each static show method builds an instance on a Frame or Dialog owner and
 * sets the mode flags before createUI, because those flags decide which fields get laid out. It
 * then calls init, adjusts texts and field states, and blocks in setVisible. After that the method
 * returns the dialog if computeResult accepted it, or null otherwise, and callers read the values
 * through the getters.
 */
package ch.dunes.gui;

import ch.dunes.gui.graphics.VCOFonts;
import ch.dunes.util.Localizator;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;

public class PasswordChangerDialog extends JDialog implements ActionListener {

	
	private static final long serialVersionUID = 1L;

	private static final Localizator _localizator = new Localizator(PasswordChangerDialog.class.getClassLoader(), "ch/dunes/gui/resources/PasswordChangerDialog");
	
	private JTextField nameField = null;	
	private JPasswordField oldPassword = null;
	private JPasswordField newPassword_1 = null;
	private JPasswordField newPassword_2 = null;
	private JButton okButton = null;
	private JTextArea topLabel = null;
	
	/**
	 * Set to true only by computeResult when the input is accepted; cancelling or closing the
	 * window leaves it false, so the show methods return null.
	 */
	private boolean ok = false;
	private boolean first = true;	
	/**
	 * Must be set before createUI. When true, the old password field is created but not laid out,
	 * and initial focus goes to the name field.
	 */
	private boolean newUser = false;
	/**
	 * False only in showProvideCredentialsDialog. The confirmation field is then not laid out, and
	 * computeResult skips the comparison.
	 */
	private boolean requirePasswordConfirmation = true;


	/**
	 * An owner that is neither a Frame nor a Dialog, null included, leaves login null, so the next
	 * line throws a NullPointerException; the same holds in every show method.
	 */
	public static PasswordChangerDialog showNewUserDialog(Window window, String oldName, String title) {
		if (title == null) title = _localizator.getResourceString("TITLE_NEW");
		PasswordChangerDialog login = null;
		if (window instanceof Frame) login = new PasswordChangerDialog((Frame) window, title);
		else if (window instanceof Dialog) login = new PasswordChangerDialog((Dialog) window, title);
		login.newUser = true;
		login.createUI();
		login.init();
		login.nameField.setText(oldName);
		login.setChangePassword(false);
		
		login.topLabel.setText(_localizator.getResourceString("INFO_TEXT_NEW"));
		login.okButton.setText(_localizator.getResourceString("CREATE_TITLE"));
		
		
		// Reverses the false state that getMiddleComponent gives the name field, so the name can
		// be typed in this mode.
		UIUtils.setComponentState(login.nameField, true);
		// The dialog is modal, so this call returns only after dispose has closed it.
		login.setVisible(true);
		if (login.ok) return login;
		return null;
	}
	
	
	/**
	 * Here the old password field is laid out but then turned off and made unfocusable, so focus
	 * starts on the first new password field.
	 */
	public static PasswordChangerDialog showAdminChangePasswordDialog(Window window, String oldName, String title) {
		if (title == null) title = _localizator.getResourceString("TITLE_ADMIN");
		PasswordChangerDialog login = null;
		if (window instanceof Frame) login = new PasswordChangerDialog((Frame) window, title);
		else if (window instanceof Dialog) login = new PasswordChangerDialog((Dialog) window, title);
		
		login.createUI();
		login.init();
		
		login.topLabel.setText(_localizator.getResourceString("INFO_TEXT_ADMIN"));
		login.setChangePassword(false);
		
		
		login.setVisible(true);
		if (login.ok) return login;
		return null;
	}
	
	
	
	public static PasswordChangerDialog showCrendentialInputDialog(Window window, String oldName, String title) {
		if (title == null) title = _localizator.getResourceString("TITLE_INPUT");
		PasswordChangerDialog login = null;
		if (window instanceof Frame) login = new PasswordChangerDialog((Frame) window, title);
		else if (window instanceof Dialog) login = new PasswordChangerDialog((Dialog) window, title);
		login.newUser = true;
		login.createUI();
		login.init();
		login.nameField.setText(oldName);
		login.setChangePassword(false);
		
		login.topLabel.setText(_localizator.getResourceString("INFO_TEXT_INPUT"));
		login.okButton.setText(_localizator.getResourceString("SET_TITLE"));
		
		
		UIUtils.setComponentState(login.nameField, true);
		login.setVisible(true);
		if (login.ok) return login;
		return null;
	}
	
	
	
	/**
	 * The only mode that leaves the old password active; first stays true, so focus starts there,
	 * and a null title is passed through unchanged.
	 */
	public static PasswordChangerDialog showChangePasswordDialog(Window window, String oldName, String title) {
		PasswordChangerDialog login = null;
		if (window instanceof Frame) login = new PasswordChangerDialog((Frame) window, title);
		else if (window instanceof Dialog) login = new PasswordChangerDialog((Dialog) window, title);
		login.createUI();
		login.init();
		login.nameField.setText(oldName);
		
		login.topLabel.setText(_localizator.getResourceString("INFO_TEXT"));
		
		
		login.setVisible(true);
		if (login.ok) return login;
		return null;
	}
	
	
	
	/**
	 * Asks for a single password with no confirmation, and the name field is editable.
	 */
	public static PasswordChangerDialog showProvideCredentialsDialog(Window window, String oldName, String title) {
		PasswordChangerDialog login = null;
		if (window instanceof Frame) login = new PasswordChangerDialog((Frame) window, title);
		else if (window instanceof Dialog) login = new PasswordChangerDialog((Dialog) window, title);
		login.newUser = true;
		login.requirePasswordConfirmation = false;
		login.createUI();
		login.init();
		login.nameField.setText(oldName);
		
		login.topLabel.setText(_localizator.getResourceString("INFO_TEXT"));
		
		
		UIUtils.setComponentState(login.nameField, true);
		login.setVisible(true);
		if (login.ok) return login;
		return null;
	}
	

	private PasswordChangerDialog(Frame f, String title) {
		super(f, title, true);
	}
	
	public PasswordChangerDialog(Dialog d, String title) {
		super(d, title, true);
	}
	
	
	/**
	 * Packs the dialog, then fixes its width at 290 and adds 30 to the packed height. The focus
	 * request is deferred to windowOpened so it runs once the dialog is actually showing.
	 */
	private void init() {
		pack();
		int h = getHeight();
		setSize(290, h+30);
		UIUtils.centerWindow(this);
		addWindowListener(new WindowAdapter() {
			public void windowOpened(WindowEvent e) {
				grabInitialFocus();
			}
		
		});
	}
	
	
	private void grabInitialFocus() {
		if (newUser) nameField.requestFocus();
		else if (first) oldPassword.requestFocus();
		else newPassword_1.requestFocus();
	}
	
	
	/**
	 * Also sets first, which grabInitialFocus reads to choose between the old and the new password
	 * field.
	 */
	private void setChangePassword(boolean flag) {
		UIUtils.setComponentState(oldPassword, flag);
		oldPassword.setFocusable(flag);
		first = flag;
	}
	
	
	
	private void createUI() {
	    
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(getTopComponent(), BorderLayout.NORTH);
		getContentPane().add(getMiddleComponent(), BorderLayout.CENTER);
		getContentPane().add(getBottomComponent(), BorderLayout.SOUTH);

    }
	
	
	/**
	 * Rows are numbered by pos as fields are added. A new user with confirmation gets the name at
	 * 0, the separation at 1, the new password at 2 and the confirmation at 3. Fields that are not
	 * laid out are still created, so the getters and computeResult never meet null.
	 */
	private Component getMiddleComponent() {
	    JPanel centerPanel = new JPanel();
	    centerPanel.setOpaque(true);
	    centerPanel.setBackground(UIUtils.dunesGray50);
	    GridBagConstraints c = new GridBagConstraints();
	    GridBagLayout layout = new GridBagLayout();
        centerPanel.setLayout(layout);
        c.fill = GridBagConstraints.HORIZONTAL;
        
        int pos = 0;
        
        c.insets = new Insets(4,2,4,2);
        c.weighty = 0.0;
        
        nameField = ControllerHelper.createTextField(centerPanel, pos++, _localizator.getResourceString("USER_NAME"), layout, c, null);
        
        // a new user has no old password: the field exists but is not shown
        if (!newUser) 
        	oldPassword = ControllerHelper.createPasswordField(centerPanel, pos++, _localizator.getResourceString("OLD_PASSWORD"), layout, c, null);        	
        else oldPassword = UIUtils.createPasswordField();

        ControllerHelper.createSeparation(centerPanel, pos++, layout, c);
        
        newPassword_1 = ControllerHelper.createPasswordField(centerPanel, pos++, _localizator.getResourceString("NEW_PASSWORD_1"), layout, c, null);
        
        if (requirePasswordConfirmation) {
	        newPassword_2 = ControllerHelper.createPasswordField(centerPanel, pos++, _localizator.getResourceString("NEW_PASSWORD_2"), layout, c, null);
	        // Pressing Enter in the confirmation field sends the same command as the OK button and
	        // so runs computeResult.
	        newPassword_2.setActionCommand("cmd.select");
	        newPassword_2.addActionListener(this);
        }
				
        else newPassword_2 = UIUtils.createPasswordField();
        
        UIUtils.setComponentState(nameField, false);
	    
		return centerPanel;
		
	}
	
	
	private Component getBottomComponent() {
	    JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 10, 10));
	    buttonPanel.setBackground(UIUtils.dunesGray50);
	    JButton cancelButton = getCommonButton(_localizator.getResourceString("CANCEL_BUTTON"), "cmd.cancel", 0);
		cancelButton.setDefaultCapable(false);
		buttonPanel.add(cancelButton);
		
		okButton = getCommonButton(_localizator.getResourceString("CHANGE_BUTTON"), "cmd.select", 0);
		okButton.setDefaultCapable(false);
		buttonPanel.add(okButton);

	    return buttonPanel;
	}

	
	private JButton getCommonButton(String name, String cmd, int pos) {
		return UIUtils.createButton(name, cmd, null, this);
	}
	
	
	
	
	/**
	 * A non-editable, unfocusable text area serves as a wrapping label. Its selection colors equal
	 * the text and background colors, so a selection does not show, and the south line separates
	 * it from the fields.
	 */
	private Component getTopComponent() {
	    topLabel = new JTextArea(_localizator.getResourceString("INFO_TEXT"));
	    topLabel.setOpaque(false);
	    topLabel.setBackground(UIUtils.dunesGray50);
	    topLabel.setBorder(BorderFactory.createEmptyBorder(3, 6, 6, 3));
	    topLabel.setFont(VCOFonts.DESCRIPTION);
	    topLabel.setForeground(UIUtils.dunesGrayText);
	    topLabel.setEditable(false);
	    topLabel.setEnabled(true);
	    topLabel.setSelectedTextColor(UIUtils.dunesGrayText);
	    topLabel.setSelectionColor(UIUtils.dunesGray50);
	    topLabel.setWrapStyleWord(true);
	    topLabel.setFocusable(false);
	    topLabel.setLineWrap(true);
	    Border out = new SoloLineBorder(SwingConstants.SOUTH, UIUtils.dunesGrayBorder);
	    Border in = new EmptyBorder(6,2,6,2);
	    topLabel.setBorder(new CompoundBorder(out, in));
	    return topLabel;
	   
	}
	
	
	/**
	 * The two entries are compared character by character. "abc" against "abd" fails at index 2,
	 * and a length difference fails without looping. On failure both fields blink with the reason
	 * and the dialog stays open; two empty entries match and are accepted.
	 */
	private void computeResult() {
		boolean isOk = true;
		char[] p1 = newPassword_1.getPassword();
		char[] p2 = newPassword_2.getPassword();
		
		if (requirePasswordConfirmation) {
			if (p1.length == p2.length) {
				for(int i = 0; i < p1.length; i++) if (p1[i] != p2[i]) {isOk = false; break;} // oblige la recopie de passwd
			} else isOk = false;
		}
		if (isOk) {
			ok = true;
			dispose();
		} else {
			String reason = _localizator.getResourceString("NOT_SAME_PASSWORD");
			ComponentBlinker.doBlinking(newPassword_1, reason);
			ComponentBlinker.doBlinking(newPassword_2, reason);
		}
	}
	
	
	public char[] getOldPassword() {
		return oldPassword.getPassword();
	}
	
	public char[] getNewPassword() {
		return newPassword_1.getPassword();
	}
	
	public String getUserName() {
		return nameField.getText();
	}

	
	/**
	 * Events from the first new password field move focus to the confirmation, and events from the
	 * name field move it to the first new password; any other event is dispatched by its command.
	 * Cancel clears ok before disposing, so the show method returns null.
	 */
	public void actionPerformed(ActionEvent e) {
		String action = e.getActionCommand();
		if (e.getSource() == newPassword_1) newPassword_2.requestFocus();
		else if (e.getSource() == nameField) newPassword_1.requestFocus();
		else if (action.equals("cmd.select")) computeResult();
		else if (action.equals("cmd.cancel")) { ok = false; dispose(); }
	}
	
	/**
	 * Demo that opens the new-user dialog and prints whether it was confirmed.
	 */
	public static void main(String[] args) {
		UIUtils.setDunesLookAndFeel();
		JFrame f = new JFrame("test");
		f.setVisible(true);
		PasswordChangerDialog log = showNewUserDialog(f, "", null);
		if (log != null) {
			System.out.println("OK");
		} else System.out.println("BAD");
		System.exit(0);
	}

}
