/*
 * Lists X.509 certificates in a table with a name cell, the validity dates and an organization
 * column, where both name and organization come from parsing the certificate's issuer name. Keys
 * and values for the information area are taken from CertificateAttributeViewHelper, and the text
 * filter matches the issuer name string.
 */
package ch.dunes.vso.list;

import ch.dunes.gui.UIUtils;
import ch.dunes.vso.app.x509.CertificateAttributeViewHelper;

import java.io.IOException;
import java.security.cert.X509Certificate;
import java.text.DateFormat;

import javax.swing.Icon;

import sun.security.x509.X500Name;

/*
 * Display list of X.509 certificates
 */
public class X509CertificateListPanel extends GenericListPanel {

	/**
	 * Loaded once per panel and shared by the name cell of every row.
	 */
	Icon certIcon = UIUtils.getIconImage(this, "/ch/dunes/vso/app/resources/images/Certificate-16x16.png");
	
	private boolean reportErrors = false;

	@Override
	protected void initialize() {
		super.initialize();
	}

	/**
	 * Returns an icon and text pair for column 0: the issuer's common name, or the full issuer
	 * name string when reading the common name throws.
	 */
	protected Object[] getOwnerCellInfo(X509Certificate cert) {
		String title;
		X500Name x500Name;
		try {
			x500Name = getX500Name(cert);
			title = x500Name.getCommonName();
		}
		catch(IOException e){
			e.printStackTrace();
			return new Object[]{certIcon, cert.getIssuerX500Principal().getName()};
		}
		return new Object[] {certIcon, title};
	}

	@Override
	public String[] getInformationKeys(Object value) {
		return CertificateAttributeViewHelper.getInformationKeys();
	}//getInformationKeys

	@Override
	public String[] getInformationValues(Object value) {
		return CertificateAttributeViewHelper.getInformationValues(value);
	}//getInformationValues
	

	/*
	 * Parses the issuer name of the certificate; returns null if it cannot be parsed.
	 */
	protected X500Name getX500Name(X509Certificate cert) {
		X500Name x500Name = null;
		try {
			// Parses the string form of the issuer principal.
			x500Name = new X500Name(cert.getIssuerX500Principal().getName());
		}
		catch(IOException e){
			e.printStackTrace();
		}
		return x500Name;
	}
	
	@Override
	protected String[] getColumnsTitle() {
		String[] values = new String[]{_localizator.getResourceString("COMMON_NAME_COLUMN"),
				                       _localizator.getResourceString("START_DATE"),
				                       _localizator.getResourceString("END_DATE"),
				                       _localizator.getResourceString("O")
				                       };
		return values;
	}

	@Override
	protected Object getObjectValue(Object value, int column) {
		X509Certificate cert = (X509Certificate)value;
		switch (column) {
			case 0 : return getOwnerCellInfo(cert);			                  
			// Dates use the default locale's date format, so the text shown depends on the locale,
			// while getComparisonValue sorts on the Date objects.
			case 1 : return DateFormat.getDateInstance().format(cert.getNotBefore());
			case 2 : return DateFormat.getDateInstance().format(cert.getNotAfter());
			// The organization is read from the parsed issuer name, and a read failure shows "".
			case 3 : try{ return getX500Name(cert).getOrganization(); } catch(IOException e){ return ""; }
			case 4 : return cert.getVersion();
			default: return "";
		}
	}//getObjectValue
	
	@Override
	protected Comparable getComparisonValue(int column, Object value) {
		X509Certificate cert = (X509Certificate)value;
		switch (column) {
			case 0 : try {return getX500Name(cert).getCommonName();} catch(IOException e){ return ""; } 
			case 1 : return cert.getNotBefore();
			case 2 : return cert.getNotAfter();
			case 3 : try{ return getX500Name(cert).getOrganization(); } catch(IOException e){ return ""; } 
			case 4 : return cert.getVersion();
			default: return "";
		}
	}

	@Override
	protected boolean matchSearch(Object value, String string) {
		X509Certificate cert = (X509Certificate)value;
		// Matches against the whole issuer name string, so a search for any of its parts, such as
		// the organization, can match.
		String name = cert.getIssuerX500Principal().getName();
		return matchInputString(name,string);
	}

}//X509CertificateListPanel
