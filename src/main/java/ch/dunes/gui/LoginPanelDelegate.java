/*
 * Callbacks through which a LoginPanel checks credentials, reports the result, and gets or clears
 * its host list.
 */
package ch.dunes.gui;

import ch.dunes.util.UserToken;

/**
 * Interface LoginPanelDelegate<br>
 */

public interface LoginPanelDelegate {

	boolean tryLogin(String hostName,String userName,char[] password);
	void acceptLogin(String hostName,UserToken user);
	void refuseLogin(Exception e);
	
	String[] getHostList();
	boolean isHostEditable();
	void clearHostList();
}
