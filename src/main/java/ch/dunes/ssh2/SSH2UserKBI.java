/*
 * Same script-backed callbacks, also offered for keyboard-interactive login through the inherited
 * promptKeyboardInteractive.
 */
package ch.dunes.ssh2;

import com.jcraft.jsch.UIKeyboardInteractive;

import org.mozilla.javascript.NativeObject;

public class SSH2UserKBI extends SSH2User implements UIKeyboardInteractive {

	public SSH2UserKBI(String username, String password, NativeObject userInfo) {
		super(username, password, userInfo);
	}

}
