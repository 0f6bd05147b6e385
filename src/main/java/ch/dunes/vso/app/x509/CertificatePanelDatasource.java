/*
 * Declares four certificate operations, all taking or returning X509Certificate values, two of
 * them returning a boolean.
 */
package ch.dunes.vso.app.x509;

import java.security.cert.X509Certificate;

public interface CertificatePanelDatasource 
{
	public X509Certificate[] getAllCertificates();
	public X509Certificate getSelfCertificate();
	public boolean importCertificate( X509Certificate cert, boolean b );
	public boolean removeCertificate( X509Certificate cert );
}
