package ch.dunes.common.plugin.ssl;

import ch.dunes.crypto.KeyStoreManager;

import java.math.BigInteger;
import java.security.cert.X509Certificate;
import java.text.DateFormat;
import java.text.MessageFormat;

import org.apache.log4j.Logger;

/**
 * A helper class for displaying certificate attributes.
 *
 */
public class CertificateAttributeViewHelper {

	private static final String VALIDITY_PATTERN = "[From : {0} To : {1}]";

	/**
	 * @return The information keys to be displayed when showing a certificate
	 */
	public static String[] getInformationKeys() {

		// CN / O / OU / C /PublicKey / Serial Number / Validity / MD5
		String[] keys = { //
		"Common Name (6 characters min)", //
				"Organization", //
				"Organizational Unit", //
				"Country", //
				"Public key", //
				"Serial Number", //
				"Validity", //
				"Fingerprint (MD5)" //
		};
		// The order must match getInformationValues, because callers pair keys and values by
		// index.
		return keys;
	}

	/**
	 * Returns the values of a certificate to be displayed
	 * 
	 * @param cert The certificate to display
	 * @return The values for the {@link CertificateAttributeViewHelper#getInformationKeys()}
	 */
	public static String[] getInformationValues(X509Certificate cert) {

		try {
			// CN / O / OU / C /PublicKey / Serial Number / Validity / MD5
			StringBuffer serial = new StringBuffer();
			try {
				// A failure reading the serial puts the exception message in that field instead of
				// failing the whole certificate.
				BigInteger bi = cert.getSerialNumber();
				serial.append(toHexSerial(bi));
			} catch (Exception e) {
				serial.append(e.getMessage());
			}
			String key = cert.getPublicKey().getAlgorithm(); // Get the Algorithm
			// Dates use the default locale's format.
			String start = DateFormat.getDateInstance().format(cert.getNotBefore());
			String end = DateFormat.getDateInstance().format(cert.getNotAfter());

			String validity = MessageFormat.format(VALIDITY_PATTERN, start, end);
			String fingerprint = KeyStoreManager.getCertFingerPrint("MD5", cert);

			X500PrincipalHelper helper = new X500PrincipalHelper(cert.getSubjectX500Principal());

			String[] values = { //
			helper.getCN(), //
					helper.getO(), //
					helper.getOU(), //
					helper.getC(), //
					key.toString(), //
					serial.toString(), //
					validity, //
					fingerprint //
			};
			return values;

		} catch (Exception e) {
			Logger.getLogger(CertificateAttributeViewHelper.class).error(e);
			// Any other failure still yields eight entries, so the result lines up with the eight
			// keys.
			return new String[] { "", "", "", "", "", "", "", "" };
		}
	}

	/**
	 * Returns a string containing the hexadecimal representation of the lowest four bytes of a given <code>BigInteger</code>.
	 * 
	 * @param serial BigInteger to convert
	 * @return Hex string where bytes are separated by a whitespace.
	 */
	public static String toHexSerial(BigInteger serial) {

		StringBuffer buffer = new StringBuffer();
		BigInteger bi = serial;
		// Only the lowest four bytes are shown. Serial 0x0102030405 gives "02 03 04 05", and
		// 0x1A2B gives "00 00 1A 2B". shiftRight keeps the sign, so negative serials pad with FF.
		for (int i = 0; i < 4; i++) {
			String xx = byte2hex(bi.byteValue());
			buffer.insert(0, xx);
			bi = bi.shiftRight(8);
			// The separator goes only between bytes, so there is no leading or trailing space.
			if (i < 3) {
				buffer.insert(0, " ");
			}
		}
		return buffer.toString();
	}

	/**
	 * Converts the given byte value into a hex-String
	 * 
	 * @param value The byte to convert
	 * @return the ASCII HEX representation of the given value
	 */
	private static String byte2hex(byte value) {

		StringBuffer buff = new StringBuffer();
		char[] hexDigits = { '0', //
				'1', //
				'2', //
				'3', //
				'4', //
				'5', //
				'6', //
				'7', //
				'8', //
				'9', //
				'A', //
				'B', //
				'C', //
				'D', //
				'E', //
				'F', //
		}; // Array with all available letters

		// Masking with 0xf0 before shifting drops the sign extension of negative bytes; (byte)
		// 0xAB gives high 10 and low 11, so "AB".
		int high = (value & 0xf0) >> 4;
		int low = (value & 0x0f);
		buff.append(hexDigits[high]); // High nibble
		buff.append(hexDigits[low]); // Low nibble
		return buff.toString();
	}
}
