package ch.dunes.login;

/**
 * Base64 text to bytes, as stored in the XML files (line breaks and other characters outside
 * the Base64 alphabet are skipped).
 */
public class Base64 {

	/**
	 * Throws IllegalArgumentException when the padding is wrong.
	 */
	public static byte[] decode(char[] text) {
		// The MIME decoder skips characters outside the alphabet, such as line breaks.
		return java.util.Base64.getMimeDecoder().decode(new String(text));
	}
}
