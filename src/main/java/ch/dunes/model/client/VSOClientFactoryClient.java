package ch.dunes.model.client;

import java.io.File;
import java.io.IOException;
import java.security.GeneralSecurityException;

import org.apache.http.conn.socket.LayeredConnectionSocketFactory;
import org.apache.http.conn.ssl.SSLConnectionSocketFactory;
import org.apache.http.ssl.SSLContexts;

/**
 * The client of the desktop application and the tools: over HTTPS it trusts the certificates of a
 * trust store file when one is set (and no SSL socket factory is named by
 * {@value VSOFactoryClient#SSL_SOCKET_FACTORY_PROPERTY}).
 */
public class VSOClientFactoryClient extends VSOFactoryClient {

    private String sslTrustStorePath;
    private String sslTrustStorePassword;

    /** Must be set before connect. */
    public void setSSLTrustStorePath(String path) {
        this.sslTrustStorePath = path;
    }

    public void setSSLTrustStorePassword(String password) {
        this.sslTrustStorePassword = password;
    }

    @Override
    protected LayeredConnectionSocketFactory createSSLSocketFactory() throws GeneralSecurityException, IOException {
        LayeredConnectionSocketFactory named = super.createSSLSocketFactory();
        // A factory named by the system property wins over the trust store. Without a path the
        // JVM's default trust is kept.
        if (named != null || sslTrustStorePath == null) {
            return named;
        }
        // With no password set, null is passed on.
        char[] password = sslTrustStorePassword == null ? null : sslTrustStorePassword.toCharArray();
        // The file only adds certificates to trust, and no client key is loaded. It is read when
        // the connection is made, so a later change takes effect at the next connect.
        return new SSLConnectionSocketFactory(SSLContexts.custom().loadTrustMaterial(new File(sslTrustStorePath), password)
                .build());
    }
}
