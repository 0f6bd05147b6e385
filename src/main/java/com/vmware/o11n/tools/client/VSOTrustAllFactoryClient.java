package com.vmware.o11n.tools.client;

import ch.dunes.model.client.VSOFactoryClient;

import java.io.IOException;
import java.security.GeneralSecurityException;

import javax.net.ssl.SSLContext;

import org.apache.http.conn.ssl.NoopHostnameVerifier;
import org.apache.http.conn.ssl.SSLConnectionSocketFactory;
import org.apache.http.conn.ssl.TrustAllStrategy;
import org.apache.http.conn.socket.LayeredConnectionSocketFactory;
import org.apache.http.ssl.SSLContextBuilder;

/**
 * A server client for tools run against a server whose certificate is not in the trust store: it
 * trusts every server certificate and does not check the host name against it.
 */
public class VSOTrustAllFactoryClient extends VSOFactoryClient {

	/**
	 * Replaces only the socket factory; every other part of the client stays as VSOFactoryClient
	 * builds it.
	 */
	@Override
	protected LayeredConnectionSocketFactory createSSLSocketFactory() throws GeneralSecurityException, IOException {
		SSLContext context = SSLContextBuilder.create().loadTrustMaterial(null, TrustAllStrategy.INSTANCE).build();
		// With NoopHostnameVerifier, a server reached by an address its certificate does not name
		// is still accepted.
		return new SSLConnectionSocketFactory(context, NoopHostnameVerifier.INSTANCE);
	}
}
