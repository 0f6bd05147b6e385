/*
 * Shows a modal dialog that asks for a username and password. showLoginDialog picks the owner
 * type, then calls createUI before init, because init packs and sizes the window around the
 * components createUI builds. Making the dialog visible blocks until OK, Enter in the password
 * field or Cancel disposes it. actionPerformed stores the choice in the ok flag, and that flag
 * decides whether the caller gets the dialog back, to read getUserName and getPassword, or null.
 * FocusField selects which field takes focus when the window opens.
 */
package ch.dunes.gui;

import ch.dunes.util.Localizator;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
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
import java.io.Serializable;

import javax.swing.BorderFactory;
import javax.swing.Box;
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

public class UserPasswordDialog extends JDialog implements ActionListener {

	private static final long serialVersionUID = 1L;
	private static final Localizator _localizator = new Localizator(UserPasswordDialog.class.getClassLoader(), "ch/dunes/gui/resources/UserPasswordDialog");
	/**
	 * Each constant carries a number, 0 to 2, that getFocusField returns. Only the two field
	 * constants change focus in grabInitialFocus; noFocus leaves focus wherever Swing puts it.
	 */
	public enum FocusField implements Serializable {
		noFocus(0), focusUsernameField(1), focusPasswordField(2);
		private static final long serialVersionUID = 1L;
		private int focusField;
		private FocusField(int value){
			focusField = value;
		}
		public int getFocusField() {
			return focusField;
		}
	};
	private JTextField usernameField;
	private JPasswordField passwordField;
	private JButton okButton;
	private JButton cancelButton;
	private JTextArea topLabel;
	/**
	 * Set only by actionPerformed. It stays false when the window is closed without pressing a
	 * button, so that case counts as a cancel.
	 */
	private boolean ok = false;
	/**
	 * Read when the window opens, not when it is built, so setFocusField still takes effect if
	 * called before the dialog becomes visible.
	 */
	private FocusField focusField = FocusField.noFocus;

	/**
	 * Any owner that is neither a Frame nor a Dialog, including null, gives a dialog with no
	 * owner. A null focusField keeps the default noFocus. The dialog is modal, so setVisible
	 * returns only after actionPerformed has disposed the window, and login.ok is read after that.
	 */
	public static UserPasswordDialog showLoginDialog(Window window, String username, String title, FocusField focusField) {
		UserPasswordDialog login = null;
		if (window instanceof Frame) {
			login = new UserPasswordDialog((Frame) window, title);
		} else if (window instanceof Dialog) {
			login = new UserPasswordDialog((Dialog) window, title);
		} else {
			login = new UserPasswordDialog((Frame) null, title);
		}
		if (focusField != null) {
			login.focusField = focusField;
		}
		// createUI must run before init, because pack in init sizes the window from the components
		// createUI adds.
		login.createUI();
		login.init();
		if (title == null) {
			login.topLabel.setText(title);
		}
		login.usernameField.setText(username);
		UIUtils.setComponentState(login.usernameField, true);
		login.setVisible(true);
		if (login.ok) {
			return login;
		} else {
			return null;
		}

	}

	private UserPasswordDialog(Frame frame, String title) {
		super(frame, title, true);
	}

	public UserPasswordDialog(Dialog dialog, String title) {
		super(dialog, title, true);
	}

	private void init() {
		pack();
		int h = getHeight();
		// The width is fixed and the packed height gets 30 extra pixels; for example, a packed
		// height of 200 gives a 290 by 230 window.
		setSize(290, h + 30);
		UIUtils.centerWindow(this);
		// Focus is requested on windowOpened because focus requests made before the window is
		// showing may not land.
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowOpened(WindowEvent e) {
				grabInitialFocus();
			}
		});

	}

	/**
	 * GETTER METHOD.<p> 
	 * Returns the field that gets the focus when the dialog opens.
	 * @return The focused field.
	 */
	public FocusField getFocusField() {
		return focusField;
	}
	/**
	 * SETTER METHOD.<p> 
	 * Sets the field that gets the focus when the dialog opens.
	 * @param focusField The field to focus.
	 */
	public void setFocusField(FocusField focusField) {
		this.focusField = focusField;
	}
	private void grabInitialFocus() {
		if (focusField == FocusField.focusUsernameField) {
			usernameField.requestFocus();
		} else if (focusField == FocusField.focusPasswordField) {
			passwordField.requestFocus();
		}
	}
	private void createUI() {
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
		int pos = 0;
		c.insets = new Insets(4, 2, 4, 2);
		c.weighty = 0;

		// --------Username
		usernameField = ControllerHelper.createTextField(centerPanel, pos++, _localizator.getResourceString("USERNAME_LABEL")//$NON-NLS-1$
				, layout, c // $NON-NLS-1$
				, null);
		// --------Password
		passwordField = ControllerHelper.createPasswordField(centerPanel, pos++, _localizator.getResourceString("PASSWORD_LABEL")//$NON-NLS-1$
				, layout, c // $NON-NLS-1$
				, null);
		// Gives the password field the OK button's command, so pressing Enter there confirms the
		// dialog just as OK does.
		passwordField.setActionCommand("cmd.select");//$NON-NLS-1$
		passwordField.addActionListener(this);
		UIUtils.setComponentState(usernameField, false);
		return centerPanel;
	}

	private Component getBottomComponent() {
		JPanel fullPanel = new JPanel(new BorderLayout());
		JPanel buttonPanel = new JPanel();
		FlowLayout layout = new FlowLayout(FlowLayout.RIGHT, 0, 0);
		buttonPanel.setLayout(layout);
		buttonPanel.setOpaque(false);
		// --------Cancel button------------
		cancelButton = getCommonButton(_localizator.getResourceString("CANCEL_BUTTON"), "cmd.cancel", 0);//$NON-NLS-1$ //$NON-NLS-2$
		cancelButton.setDefaultCapable(false);
		buttonPanel.add(cancelButton);
		buttonPanel.add(Box.createRigidArea(new Dimension(10, 0)));
		// -----ok button--------
		okButton = getCommonButton(_localizator.getResourceString("OK_BUTTON"), "cmd.select", 0);//$NON-NLS-1$//$NON-NLS-2$
		okButton.setDefaultCapable(false);
		buttonPanel.add(okButton);
		fullPanel.setOpaque(true);
		fullPanel.setBackground(UIUtils.dunesGray50);
		fullPanel.setBorder(new EmptyBorder(8, 0, 0, 0));
		fullPanel.add(buttonPanel, BorderLayout.EAST);
		fullPanel.doLayout();
		// The compound border replaces the EmptyBorder set a few lines earlier. The inner
		// EmptyBorder pads the buttons below the top line.
		Border out = new SoloLineBorder(SwingConstants.NORTH, UIUtils.dunesGrayBorder);
		Border in = new EmptyBorder(6, 2, 0, 2);
		fullPanel.setBorder(new CompoundBorder(out, in));
		return fullPanel;
	}



	private JButton getCommonButton(String name, String cmd, int pos) {
		JButton result = UIUtils.createLinkButton(name, cmd, null, this);
		// The mnemonic is the label's first character, so name must not be empty, or charAt
		// throws.
		result.setMnemonic(name.charAt(0));
		result.setToolTipText("");
		result.setHorizontalAlignment(SwingConstants.LEFT);
		result.setBorderPainted(true);
		Border outB = null;
		// The first argument is a bit mask passed unchanged to SoloLineBorder, and the third is a
		// line thickness. The empty border inside it pads the link text.
		outB = new SoloLineBorder(1 << 0 | 1 << 1 | 1 << 2, UIUtils.dunesGrayText, 1);
		Border intB = BorderFactory.createEmptyBorder(0, 4, 4, 4);
		Border fullBorder = BorderFactory.createCompoundBorder(outB, intB);
		result.setBorder(fullBorder);
		return result;
	}

	private Component getTopComponent() {
		topLabel = new JTextArea(_localizator.getResourceString("INFO_TEXT"));//$NON-NLS-1$
		topLabel.setOpaque(true);
		topLabel.setBackground(UIUtils.dunesGray50);
		topLabel.setBorder(BorderFactory.createEmptyBorder(3, 6, 6 // $NON-NLS-1$
				, 3) // $NON-NLS-1$
		);
		topLabel.setFont(UIUtils.getNormalTextFont());
		topLabel.setForeground(UIUtils.dunesGrayText);
		topLabel.setEditable(false);
		topLabel.setEnabled(true);
		// The selection colours equal the normal text and background colours, so selected text
		// looks unselected. Together with setFocusable(false), this keeps the info text looking
		// like a plain label.
		topLabel.setSelectedTextColor(UIUtils.dunesGrayText);
		topLabel.setSelectionColor(UIUtils.dunesGray50);
		topLabel.setWrapStyleWord(true);
		topLabel.setFocusable(false);
		topLabel.setLineWrap(true);
		topLabel.setBackground(UIUtils.dunesGray50);
		Border out = new SoloLineBorder(SwingConstants.SOUTH, UIUtils.dunesGrayBorder);
		Border in = new EmptyBorder(6, 2, 6, 2);
		topLabel.setBorder(new CompoundBorder(out, in));
		return topLabel;
	}

	/**
	 * Returns the array from JPasswordField, so the caller can clear it after use.
	 */
	public char[] getPassword() {
		return passwordField.getPassword();
	}

	/**
	 * Returns the username.
	 * 
	 * @return The username filled in by the dialog.
	 */
	public String getUserName() {
		return usernameField.getText();
	}

	/**
	 * Handles the actions of the dialog's fields and buttons.
	 * 
	 * @param e the fired event
	 */
	public void actionPerformed(ActionEvent e) {
		String action = e.getActionCommand();
		// The source is checked before the command, so an action from the username field only
		// moves focus to the password field, whatever its command is.
		if (e.getSource() == usernameField) {
			passwordField.requestFocus();
		} else if (action.equals("cmd.select")) {//$NON-NLS-1$
			ok = true;
			dispose();
		} else if (action.equals("cmd.cancel")) {//$NON-NLS-1$
			ok = false;
			dispose();
		}
	}

	/**
	 * Manual GUI check: it prints OK when the dialog is confirmed and BAD when it is cancelled or
	 * closed. A null focusField keeps noFocus.
	 */
	public static void main(String[] args) {
		UIUtils.setDunesLookAndFeel();
		JFrame frame = new JFrame("test");
		frame.setVisible(true);
		UserPasswordDialog login = UserPasswordDialog.showLoginDialog(frame, "username", "title", null);
		if (login != null) {
			System.out.println("OK");
		} else {
			System.out.println("BAD");
		}
		System.exit(0);
	}
}
