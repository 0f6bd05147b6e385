package ch.dunes.gui;

/**
 * Callbacks a DunesPasswordField makes when its change or clean button is clicked, plus
 * password-state constants.
 */
public interface DunesPasswordFieldDelegate {
	
	public static int HAS_NO_PASSWORD = 0;
	public static int HAS_PASSWORD = 1;

	public abstract boolean askToChangePassword(DunesPasswordField source);		
	public abstract boolean askToCleanPassword(DunesPasswordField source);		
}
