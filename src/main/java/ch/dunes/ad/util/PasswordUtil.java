package ch.dunes.ad.util;

import java.nio.charset.StandardCharsets;

public class PasswordUtil {

	/**
	 * Encodes a password the way Active Directory expects it in unicodePwd: the password in double
	 * quotes, as UTF-16 little endian bytes. E.g. "ab" gives the bytes of "\"ab\"" (8 bytes).
	 */
	public static byte[] createUnicodePassword(String password) {
		// UTF_16LE writes no byte-order mark, so the result is just the two bytes of each char.
		return ("\"" + password + "\"").getBytes(StandardCharsets.UTF_16LE);
	}
}
