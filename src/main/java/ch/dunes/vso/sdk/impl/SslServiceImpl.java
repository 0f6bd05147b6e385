/*
 * Builds a TLS socket factory that trusts the certificates in the keystore that KeystoreHelper
 * loads.
 */
package ch.dunes.vso.sdk.impl;

import com.vmware.o11n.security.util.KeystoreHelper;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.KeyStore;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

/**
 * Lets plug-ins open SSL connections that trust the certificates the server trusts (its
 * keystore).
 */
public class SslServiceImpl {

	public SSLSocketFactory getSslSocketFactory() throws IOException, GeneralSecurityException {
		// Each call loads the keystore and builds a new context; nothing is cached here.
		KeyStore trusted = KeystoreHelper.loadKeyStore();
		TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		tmf.init(trusted);
		SSLContext context = SSLContext.getInstance("TLS");
		// Null key managers mean no client certificate is offered; a null random source lets the
		// default be used.
		context.init(null, tmf.getTrustManagers(), null);
		return context.getSocketFactory();
	}
}
