/*
 * Verifies the stored signature of a content approval against a certificate known to the factory,
 * using only static members.
 */
package ch.dunes.vso.app.x509;

import ch.dunes.crypto.KeyStoreManager;
import ch.dunes.model.IVSOFactory;
import ch.dunes.model.dunes.ContentSignature;
import ch.dunes.model.dunes.IContentApproval;
import ch.dunes.util.Localizator;

import java.security.SignatureException;
import java.security.cert.X509Certificate;

import sun.security.x509.X500Name;

public class ContentApprovalHelper {
	
	protected static Localizator  _local = new Localizator(ContentApprovalHelper.class.getClassLoader(),
		"ch/dunes/vso/app/x509/CertificatePanel");


	private ContentApprovalHelper() {}

	public static boolean  checkSignature(IVSOFactory  factory, IContentApproval  contentApproval)
		throws Exception, SignatureException {

		contentApproval.invalidate();
		// Reloads the signature from the factory on every call before checking it.
		contentApproval.loadContentSignature(factory);
		
		if (contentApproval.hasContentSignature()) {
			ContentSignature  sigature = contentApproval.getContentSignature();
			byte[]  signature = sigature.getSignature();
			byte[]  data = contentApproval.getDataToSign();
			X509Certificate  cert = null;
			// Names are compared as X500Name values, not raw strings.
			X500Name  ownerName = new X500Name(sigature.getSignatureOwner());
			X509Certificate  selfCert = factory.getSelfCertificate();
			X500Name  certName = new X500Name(factory.getSelfCertificate().getIssuerX500Principal().getName());
		// The self certificate is tried first, matched by its issuer name.
		if (certName.equals(ownerName)) {
			cert = selfCert;
		}
			if (cert == null) {
				X509Certificate[]  certs = factory.getAvailableCertificates();
				// Otherwise the first stored certificate whose issuer name matches the owner is
				// used.
				for (X509Certificate  certificate : certs) {
					certName = new X500Name(certificate.getIssuerX500Principal().getName());
					if (certName.equals(ownerName)) {
						cert = certificate;
						break;
					}
				}
			}
			// Any exception here propagates to the caller; true is returned only when verification
			// returns normally.
			KeyStoreManager.verifySignature(cert, signature, data);
			return true;
		}
		// No content signature means there is nothing to verify.
		return false;
	}
}
