/*
 * A manual harness that opens LoginDialog with itself as both the owner frame and the login
 * delegate. It accepts only the user "test", ignoring case, offers two fixed hosts that can be
 * edited, and exits once the dialog returns.
 */
package ch.dunes.gui;

import ch.dunes.util.UserToken;

import javax.swing.JFrame;

public class TestLogin extends JFrame implements LoginPanelDelegate {
	int trycnt = 0;
	
	public static void main(String[] args) {
		UIUtils.setWindowLookAndFeel();
		
		TestLogin test = new TestLogin();
		
		LoginDialog dialog = new LoginDialog(test, test, false);
		test.setBounds(100,100,300,300);
		test.show();
		dialog.show();

		System.exit(0);
	}
	
	
	/**
	 * Counts every attempt in trycnt, and ignores the host and password when deciding.
	 */
	public boolean tryLogin(String hostName, String user, char[] password) {
		trycnt++;
		
		if (user.equalsIgnoreCase("test")) return true;
		
		return false;
	}
	
	public void acceptLogin(String hostName, UserToken user) {
		
	}

	public void refuseLogin(Exception ex) {

	}

	public String[] getHostList() {
		String[] result = {"localhost", "10.0.0.12"};
		return result;
	}
	
	
	public void clearHostList() {}
	
	public boolean isHostEditable() {
		return true;
	}

}
