/*
 * Turns an X.509 certificate into eight label/value strings for a SimpleAttributeView: issuer name
 * parts, public key algorithm, serial, validity range and MD5 fingerprint. getInformationKeys and
 * getInformationValues are positional twins, so their order and count must stay matched.
 */
package ch.dunes.vso.app.x509;

import ch.dunes.crypto.KeyStoreManager;
import ch.dunes.gui.SimpleAttributeView;
import ch.dunes.util.Localizator;

import java.io.IOException;
import java.math.BigInteger;
import java.security.cert.X509Certificate;
import java.text.DateFormat;
import java.text.MessageFormat;

import sun.security.x509.X500Name;

public class CertificateAttributeViewHelper
{
	/**
	 * Shares the resource bundle and class loader used by the other certificate panels.
	 */
	protected static Localizator _localizator = new Localizator(CertificateAccessory.class.getClassLoader(),"ch/dunes/vso/app/x509/CertificatePanel");

	public static void setupView(SimpleAttributeView attView,X509Certificate certificate)
	{
		attView.setAttributes(getInformationKeys(),getInformationValues(certificate));
	}

	public static String[] getInformationKeys()
	{
		String[] keys =
			new String[]
				{
					_localizator.getResourceString("CN"),
					_localizator.getResourceString("O"),
					_localizator.getResourceString("OU"),
					_localizator.getResourceString("COUNTRY"),
					_localizator.getResourceString("PUBLIC_KEY"),
					_localizator.getResourceString("SERIAL_NUMBER"),
					_localizator.getResourceString("VALIDITY"),
					_localizator.getResourceString("MD5_FINGERPRINT")
				};
		return keys;
	}

	public static String[] getInformationValues(Object value)
	{
		// The cast is outside the try, so a non-certificate value throws ClassCastException to the
		// caller.
		X509Certificate cert = (X509Certificate) value;
		try
		{
			X500Name x500Name = getX500Name(cert);

			StringBuffer serial = new StringBuffer();
			// A serial failure only fills that one cell with the exception message.
			try
			{
				BigInteger bi = cert.getSerialNumber();
				serial.append( toHexSerial(bi) );
			}
			catch (Exception e) { serial.append(e.getMessage()); }

			String key = cert.getPublicKey().getAlgorithm();

			// Dates use the default locale's date format.
			String start =
				DateFormat.getDateInstance().format(cert.getNotBefore());
			String end = DateFormat.getDateInstance().format(cert.getNotAfter());
			// VALIDITY_PATTERN receives start as argument 0 and end as argument 1.
			String validity =
				MessageFormat.format(
						_localizator.getResourceString("VALIDITY_PATTERN"),
						start,
						end);

			String fingerprint =
				KeyStoreManager.getCertFingerPrint("MD5", cert);

			String[] values = new String[]
			                             {
					x500Name.getCommonName(),
					x500Name.getOrganization(),
					x500Name.getOrganizationalUnit(),
					x500Name.getCountry(),
					key,
					serial.toString(),
					validity,
					fingerprint };
			return values;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		// Eight blanks keep the values aligned with the keys after any failure, including a null
		// name from getX500Name.
		return new String[]{"","","","","","","",""};
	}

	/**
	 * Formats the lowest four bytes of the serial as space separated hex pairs.
	 */
	public static String toHexSerial( BigInteger serial )
	{
		StringBuffer buffer = new StringBuffer();
		BigInteger bi = serial;
		// Each pass prepends the low byte and then shifts right; e.g. 0x1A2B3C4D5E gives "2B 3C 4D
		// 5E", with the space added only between pairs.
		for(int i=0; i<4;i++)
		{
			String xx = byte2hex(bi.byteValue());
			buffer.insert(0,xx);
			bi = bi.shiftRight(8);
			if ( i < 3 ) buffer.insert(0," ");
		}
		return buffer.toString();
	}

	private static String byte2hex(byte byte0)
	{
		StringBuffer buff = new StringBuffer();
		char ac[] = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C',
				'D', 'E', 'F' };
		// Masking before the shift avoids sign extension: byte -1 yields 15 and 15, printed "FF".
		int i = (byte0 & 0xf0) >> 4;
		int j = byte0 & 0xf;
		buff.append(ac[i]);
		buff.append(ac[j]);
		return buff.toString();
	}

	protected static X500Name getX500Name( X509Certificate cert )
	{
		X500Name x500Name = null;
		try {
			// On an IOException the name stays null, which getInformationValues turns into an
			// all-blank row.
			x500Name = new X500Name(cert.getIssuerX500Principal().getName());
		} catch (IOException e) { }
		return x500Name;
	}

}
