/*
 * Builds a Swing login form with an optional host combo box, user-name and password rows, and an
 * optional right-aligned button row, and hands each login attempt to a LoginPanelDelegate. Enter
 * in either text field, the login button, or Enter in an editable host editor all reach
 * actionPerformed, which calls doLogin. doLogin asks the delegate's tryLogin, then calls
 * acceptLogin with a UserToken or refuseLogin with any caught exception. The host list is filled
 * from the delegate when the form is built, can be replaced with setHostList, and is read back by
 * getResultHostList with the chosen host moved to the front. Labels come from one resource bundle
 * that all panels share, loaded on first use.
 */
package ch.dunes.gui;

import ch.dunes.util.FatalError;
import ch.dunes.util.UserToken;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

/**
 * Class LoginPanel. <br>
 * Class to implement a login panel
 * 
 */
public class LoginPanel extends JPanel implements ActionListener {
	private static final long serialVersionUID = 1L;
	private JTextField tfUserName = null;
	private JPasswordField tfPassword = null;
	private JComboBox hostPopup = null;
	private Color backgroundColor = UIUtils.dunesGray50;
	private boolean showHost = false;
	private boolean showActionPanel = true;
	/**
	 * The cancel button is built only when both this command and cancelActionTarget are non-null,
	 * which only the four-argument constructor with a target can arrange; its clicks go to that
	 * target, not to this panel.
	 */
	private String cancelAction = null;
	private ActionListener cancelActionTarget = null;
	private LoginPanelDelegate _delegate = null;
	private JButton loginButton = null;
	private JButton cancelButton = null;
	/**
	 * Starts true and is set to false in doLogin just before acceptLogin runs; nothing shown sets
	 * it back.
	 */
	public boolean closed = true;
	
	// resources
	private static ResourceBundle _resourceBundle = null;
	
	/**
	 * Loads the bundle on the first call and caches it in a static field, so later calls and every
	 * other LoginPanel reuse the same bundle.
	 */
	public static ResourceBundle getResourceBundle() {
		if (_resourceBundle == null) {			
			try {
				_resourceBundle = PropertyResourceBundle.getBundle("ch/dunes/gui/resources/LoginPanel",Locale.getDefault(),LoginPanel.class.getClassLoader());
			} catch (MissingResourceException e) {
				FatalError.doFatalError(e,"Missing LoginPanel.properties");
			}
		}
		return _resourceBundle;
	}

	/**
	 * LoginPanel constructor.
	 * @param delegate
	 * @param showHost
	 */
	public LoginPanel(LoginPanelDelegate delegate,boolean showHost,String cancelAction, ActionListener target) {
		super(new BorderLayout());
		_delegate = delegate;
		this.showHost = showHost;
		this.cancelAction = cancelAction;
		this.cancelActionTarget = target;
		// createUI reads showHost, showActionPanel and the cancel fields, so every constructor
		// assigns them before calling it.
		createUI();
	}

	
	/**
	 * LoginPanel constructor.
	 * @param delegate
	 * @param showHost
	 * @param bgColor Background color
	 */
	public LoginPanel(LoginPanelDelegate delegate,boolean showHost,Color bgColor) {
		super(new BorderLayout());
		_delegate = delegate;
		this.showHost = showHost;
		this.cancelAction = null;
		this.cancelActionTarget = null;
		this.backgroundColor = bgColor;
		createUI();
	}
	
	/**
	 * LoginPanel constructor.
	 * @param delegate
	 * @param showHost
	 * @param bgColor Background color
	 */
	public LoginPanel(LoginPanelDelegate delegate,boolean showHost,boolean showActionPanel,Color bgColor) {
		super(new BorderLayout());
		_delegate = delegate;
		this.showHost = showHost;
		this.cancelAction = null;
		this.cancelActionTarget = null;
		this.showActionPanel = showActionPanel;
		this.backgroundColor = bgColor;
		createUI();
	}

	/**
	 * LoginPanel constructor.
	 * @param delegate
	 * @param showHost
	 */
	public LoginPanel(LoginPanelDelegate delegate,boolean showHost) {
		super(new BorderLayout());
		_delegate = delegate;
		this.showHost = showHost;
		this.cancelAction = null;
		this.cancelActionTarget = null;
		createUI();
	}

	private void createUI() {
		setOpaque(false);
		JPanel panel = new JPanel();
		panel.setOpaque(false);
		// An empty transparent panel takes the CENTER area, so the form stays at the top (NORTH)
		// and the buttons at the bottom, with the extra height between them.
		this.add(panel,BorderLayout.CENTER);
		this.add(getLoginPanel(),BorderLayout.NORTH);
		if (showActionPanel == true) {
			this.add(getActionPanel(),BorderLayout.SOUTH);
		}
	}

	private JPanel getActionPanel() {
		JPanel fullPanel = new JPanel(new BorderLayout());
		fullPanel.setOpaque(false);
		
		// Cancel is added before login, so with right alignment the login button ends up
		// rightmost.
		JPanel centerPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT,10,10));
		centerPanel.setOpaque(false);
		if (cancelAction != null && cancelActionTarget != null) {
			cancelButton = UIUtils.createButton(getResourceBundle().getString("CANCEL_ACTION"),cancelAction,null,cancelActionTarget);
			centerPanel.add(cancelButton);
		}
		// The login button sends "cmd.login" to this panel's actionPerformed, the same command the
		// text fields send on Enter.
		loginButton = UIUtils.createButton(getResourceBundle().getString("LOGIN_ACTION"),"cmd.login",null,this);
		centerPanel.add(loginButton);
		fullPanel.add(centerPanel,BorderLayout.EAST);
		return fullPanel;
	}
	
	/**
	 * Returns null when the form was built without the host row.
	 */
	public String getSelectedHostName() {
		if (hostPopup != null) {
			// An editable box holds in its editor the host typed and not committed yet.
			return (String)(hostPopup.isEditable() ? hostPopup.getEditor().getItem() : hostPopup.getSelectedItem());
		}
		return null;
	}
	
	public String getSelectedUserName() {
		if (tfUserName != null) {
			return tfUserName.getText();
		}
		return null;
	}

	public char[] getSelectedPassword() {
		if (tfUserName != null) {
			return tfPassword.getPassword();
		}
		return null;
	}


	private JPanel getLoginPanel() {
		JPanel centerPanel = new JPanel();
		centerPanel.setOpaque(false);
		centerPanel.setBackground(backgroundColor);
		GridBagConstraints c = new GridBagConstraints();
		GridBagLayout layout = new GridBagLayout();
		centerPanel.setLayout(layout);
		c.fill = GridBagConstraints.HORIZONTAL;
		// Counts the grid rows: the host row, when shown, is row 0, followed by the user-name row
		// and then the password row.
		int pos = 0;
		c.insets = new Insets(4,2,4,2);
		c.weighty = 0.0;

		if (showHost == true) {
			// hostname
			String[] elements = new String[] {new String("localhost")};
			// "localhost" is the only entry when there is no delegate; a delegate that returns
			// null yields a single empty entry instead.
			if (_delegate != null) {
				elements = _delegate.getHostList();
				if (elements == null) {
					elements = new String[] {""};
				}
			}
			hostPopup = new JComboBox(elements);
			hostPopup.setFont(UIUtils.getFieldTextFont());
			hostPopup.setBorder(null);
			ControllerHelper.placeSpecialComponent(centerPanel,pos++,getResourceBundle().getString("COMPUTER_FIELD"),layout,c,hostPopup);
			// Editable by default; a delegate then overrides this with isHostEditable, so without
			// a delegate the host stays editable.
			hostPopup.setEditable(true);
			if (_delegate != null) {
				boolean ed = _delegate.isHostEditable();
				hostPopup.setEditable(ed);
				if (ed) {
					// enable <enter> for it
					hostPopup.getEditor().addActionListener(this);
				}
			}	
		}
		// login
		tfUserName = ControllerHelper.createTextField(centerPanel,pos++,getResourceBundle().getString("LOGIN_NAME_FIELD"),layout,c,null);

		// password
		tfPassword = ControllerHelper.createPasswordField(centerPanel,pos++,getResourceBundle().getString("PASSWORD_NAME_FIELD"),layout,c,null);
		
		// Both text fields send "cmd.login", so pressing Enter in either one starts a login.
		tfPassword.setActionCommand("cmd.login");
		tfPassword.addActionListener(this);
		
		tfUserName.setActionCommand("cmd.login");
		tfUserName.addActionListener(this);

		return centerPanel;
	}
	
	/**
	 * Needs the host combo box, so it only works on a panel built with showHost; a null array
	 * becomes one empty entry.
	 */
	public void setHostList(String[] values) {	 
		hostPopup.removeAllItems();
		if (values == null) {
			values = new String[] {""};
		}
		for (int t = 0; t < values.length;t++) {
			String val = values[t];
			hostPopup.addItem(val);
		}
	}
	
	/**
	 * In an editable combo box the typed text is in its editor, so focus moves there and all its
	 * text is selected, and the next keystroke replaces it.
	 */
	public void focus() {
		if (hostPopup != null) {
			hostPopup.requestFocus();
			if (hostPopup.isEditable()) {
				hostPopup.getEditor().getEditorComponent().requestFocusInWindow();
				hostPopup.getEditor().selectAll();
			}
		} else {
			tfUserName.requestFocus();	
		}
	}
	
	/**
	 * Does nothing without a delegate.
	 */
	public void doLogin() {
		boolean result = true;
		if (_delegate != null) {
			// Stays empty when the host row is not shown, so the delegate always receives a
			// non-null host name.
			String hostName = "";
			if (hostPopup != null) {
				hostName = getSelectedHostName();
			}
			Exception error = null;
			try {
				result = _delegate.tryLogin(hostName,tfUserName.getText(),tfPassword.getPassword());	
			} catch (Exception ex) {
				// An exception from tryLogin counts as a refusal and is passed to refuseLogin; a
				// plain false passes null.
				error = ex;
				result = false;
			}
			if (result == true) {
				// The token reads the password from the field again, so it gets its own array and
				// not the one passed to tryLogin.
				UserToken user = new UserToken(tfUserName.getText(),tfPassword.getPassword());
				this.closed = false;
				_delegate.acceptLogin(hostName,user);
			} else {
				// After a refusal the password is cleared but the user name is kept, and focus
				// returns to the user-name field.
				tfPassword.setText("");
				_delegate.refuseLogin(error);
				tfUserName.requestFocus();
			}
		}		
	}

	public void setLoginEnabled(boolean flag) {
		UIUtils.setComponentState(tfUserName,flag);
		UIUtils.setComponentState(tfPassword,flag);
		if (flag) {
			// Enabling overwrites any typed user name with the operating-system account name from
			// the "user.name" system property.
			tfUserName.setText(System.getProperty("user.name"));
		}
	}
	
	/**
	 * A null argument leaves that field as it is.
	 */
	public void setValues(String u,String p) {
		if (u != null) {
			tfUserName.setText(u);
		}
		if (p != null) {
			tfPassword.setText(p);
		}
	}
	
	public void actionPerformed(ActionEvent e) {
		String action = e.getActionCommand();
		if (action.equalsIgnoreCase("cmd.login")) {
			doLogin();
		} else if (action.equalsIgnoreCase("cmd.clearList")) {
			// Empties the combo box first and then lets the delegate clear its own stored list.
			hostPopup.removeAllItems();
			if (_delegate != null) {
				_delegate.clearHostList();
			}
		} else if (hostPopup != null) {
			// Enter in the host editor ends up here, matched by its source; the typed text is
			// added as a new item even if it is already listed, is selected, and a login follows.
			if (hostPopup.getEditor().getEditorComponent() == e.getSource()) {
				String typed = ((JTextField)hostPopup.getEditor().getEditorComponent()).getText();
				hostPopup.addItem(typed);
				hostPopup.setSelectedItem(typed);
				doLogin();
			}
		}
	}

	/**
	 * Needs the host combo box, since the item count is read before any null check. The current
	 * host is placed first and any earlier copy of it is dropped; for example, items [a, b, c]
	 * with b chosen give [b, a, c], and a typed d gives [d, a, b, c].
	 */
	public String[] getResultHostList() {
		String newHost = getSelectedHostName();
		String[] hostList = new String[hostPopup.getItemCount()];
		for (int t = 0;t < hostList.length;t++) {
			hostList[t] = (String)hostPopup.getItemAt(t);
		}
		if (newHost != null) {
			if (hostList == null) {
				hostList = new String[0];
			}
			boolean newItem = true;
			int oldPos = -1;
			for (int t = 0; t < hostList.length; t++) {
				if (hostList[t].equals(newHost)) {				
					newItem = false;
					oldPos = t;
					// Setting t to the length ends the search at the first match, so only that
					// entry is left out when the list is copied below.
					t = hostList.length;
				}
			}
			int newLength = hostList.length;
			if (newItem) {
				newLength++;
			}
			String[] newHostList = new String[newLength];
			newHostList[0] = newHost;
			int iNew = 1;
			for (int t = 0; t < hostList.length; t++) {
				if (t != oldPos) {
					newHostList[iNew] = hostList[t];
					iNew++;
				}
			}
			return newHostList;
		}
		return null;
	}

	/**
	 * Prints trace lines to standard output. It branches on showHost rather than on the combo box
	 * itself, and when there is no host row it selects the user name so typing replaces it.
	 */
	public void startEdition() {
		System.out.println("LoginPanel.startEdition()");
		if (showHost) {
			hostPopup.requestFocusInWindow();
			hostPopup.requestFocus();
			if (hostPopup.isEditable()) {
				System.out.println("LoginPanel.startEdition() selectAll on hostPopup.editor");
				hostPopup.getEditor().selectAll();
			}
		} else {
			tfUserName.requestFocusInWindow();
			tfUserName.selectAll();
		}	
	}
	
	public void setLabelsColor(Color c) {
		setLabelColorInComponent(this,c);
	}
	
	/**
	 * Walks the whole component tree depth-first and sets the foreground of every JLabel it finds,
	 * including the row labels created through ControllerHelper.
	 */
	private static void setLabelColorInComponent(Container container, Color c) {
		// first the container
		if (container instanceof JLabel) {
			((JLabel)container).setForeground(c);
		}
		
		Component[] cmps = container.getComponents();
		if (cmps != null) {
			for (int i = 0; i < cmps.length; i++) {
				Component cmp = cmps[i];
				if (cmp instanceof Container) {
					setLabelColorInComponent((Container)cmp, c);
				}
			}
		}
	}	
}
