/*
 * Standalone check that sets JSch's global cipher lists, connects with a password through
 * SSH2Session, runs ls -l and prints the output; any exception is printed rather than rethrown.
 */
package ch.dunes.ssh2;

import com.jcraft.jsch.JSch;

import java.util.Hashtable;

public class SimpleConnect {


	public static void main(String[] args) {

		try {

			Hashtable<String,String> config = new Hashtable<String, String>();

			String ciphers = System.getProperty("com.vmware.o11n.ssh.cipher", "aes256-ctr,aes192-ctr,aes128-ctr,aes256-cbc,aes192-cbc,aes128-cbc,3des-ctr,3des-cbc,arcfour256,arcfour128,arcfour,blowfish-cbc");

			// Each direction reads its own property first, then the shared cipher property, then
			// the built-in list.
			config.put("cipher.s2c", System.getProperty("com.vmware.o11n.ssh.cipher.s2c", ciphers));
			config.put("cipher.c2s", System.getProperty("com.vmware.o11n.ssh.cipher.c2s", ciphers));

			// Global setting, so it applies to sessions created after this call.
			JSch.setConfig(config);


			System.setProperty("com.jcraft.jsch.debug", "true");

			System.out.println("Connecting...");
			SSH2Session ssh2 = new SSH2Session("ssh-host.example", "root");

			ssh2.connectWithPassword("<PASSWORD>");

			System.out.println("Connected !");

			String result = ssh2.executeCommand("ls -l");


			System.out.println(""+result);

		} catch (Exception exc) {
			exc.printStackTrace();
		}

	}

}
