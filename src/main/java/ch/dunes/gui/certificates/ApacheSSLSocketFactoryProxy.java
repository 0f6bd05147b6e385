/*
 * Extends Apache HttpClient's SSLSocketFactory, built with CertTrackerMain's SSL context and a
 * verifier that accepts any hostname, so that code running on the same thread during socket
 * creation can learn the target host and port. Each tracked method stores the host and port in
 * thread locals before delegating to the superclass. In a finally block it then records them as
 * the last host and port and clears the thread locals, even when the call throws. The per-thread
 * values are non-null only while a tracked call is on that thread's stack, whereas the last values
 * are plain statics shared by all threads. The remaining overrides only delegate.
 */
package ch.dunes.gui.certificates;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;

import org.apache.http.HttpHost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.conn.ssl.X509HostnameVerifier;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HttpContext;

/**
 * Extends the Apache SSLSocketFactory by adding a thread-safe way to retrieve
 * the host and port of the socket currently being created, as well as the
 * host and port of the last created socket.
 * 
 */
public class ApacheSSLSocketFactoryProxy extends SSLSocketFactory
{
    public ApacheSSLSocketFactoryProxy()
    {
        super(CertTrackerMain.createContext(), ALLOW_ALL_HOSTNAME_VERIFIER);
    }

    /**
     * Set only for the duration of a tracked createSocket or connectSocket call on this thread,
     * and null otherwise.
     */
    private static ThreadLocal<String> currentHost = new ThreadLocal<String>();

    private static ThreadLocal<Integer> currentPort = new ThreadLocal<Integer>();

    /**
     * Shared by all threads; holds the values of whichever tracked call finished last, and stays
     * null and 0 until the first one finishes.
     */
    private static String lastHost;

    private static int lastPort;

    @Override
    public Socket createSocket() throws IOException
    {
        return super.createSocket();
    }

    @Override
    public boolean isSecure(Socket sock) throws IllegalArgumentException
    {
        return super.isSecure(sock);
    }

    @Override
    public Socket createLayeredSocket(Socket socket, String host, int port,
            boolean autoClose) throws IOException, UnknownHostException
    {
        return super.createLayeredSocket(socket, host, port, autoClose);
    }

    @Override
    public void setHostnameVerifier(X509HostnameVerifier hostnameVerifier)
    {
        super.setHostnameVerifier(hostnameVerifier);
    }

    @Override
    public X509HostnameVerifier getHostnameVerifier()
    {
        return super.getHostnameVerifier();
    }

    /**
     * Layered-socket path; records the host name exactly as the caller passed it.
     */
    @Override
    public Socket createSocket(Socket socket, String host, int port,
            boolean autoClose) throws IOException, UnknownHostException
    {
        currentHost.set(host);
        currentPort.set(port);
        try
        {
            return super.createSocket(socket, host, port, autoClose);
        } finally
        {
            lastHost = host;
            lastPort = port;
            currentHost.set(null);
            currentPort.set(null);
        }
    }

    @Override
    public Socket connectSocket(Socket socket, String host, int port,
            InetAddress localAddress, int localPort, HttpParams params)
            throws IOException, UnknownHostException, ConnectTimeoutException
    {
        currentHost.set(host);
        currentPort.set(port);
        try
        {
            return super.connectSocket(socket, host, port, localAddress,
                    localPort, params);
        } finally
        {
            lastHost = host;
            lastPort = port;
            currentHost.set(null);
            currentPort.set(null);
        }
    }

    @Override
    public Socket connectSocket(Socket socket,
            InetSocketAddress remoteAddress, InetSocketAddress localAddress,
            HttpParams params) throws IOException, UnknownHostException,
            ConnectTimeoutException
    {

        // getHostName on an address built from a literal IP may do a reverse lookup, so the
        // recorded name can differ from what the caller typed.
        currentHost.set(remoteAddress.getHostName());
        currentPort.set(remoteAddress.getPort());
        try
        {
            return super.connectSocket(socket, remoteAddress, localAddress,
                    params);
        } finally
        {
            lastHost = remoteAddress.getHostName();
            lastPort = remoteAddress.getPort();
            currentHost.set(null);
            currentPort.set(null);
        }
    }

    @Override
    public Socket connectSocket(int connectTimeout, Socket socket,
            HttpHost host, InetSocketAddress remoteAddress,
            InetSocketAddress localAddress, HttpContext context)
            throws IOException
    {
        // The host name comes from HttpHost, but the port comes from the resolved remoteAddress.
        currentHost.set(host.getHostName());
        currentPort.set(remoteAddress.getPort());
        try
        {
            return super.connectSocket(connectTimeout, socket, host,
                    remoteAddress, localAddress, context);
        } finally
        {
            lastHost = host.getHostName();
            lastPort = remoteAddress.getPort();
            currentHost.set(null);
            currentPort.set(null);
        }
    }

    @Override
    public Socket createSocket(HttpParams params) throws IOException
    {
        return super.createSocket(params);
    }

    /**
     * @return the currentHost
     */
    public static String getCurrentHost()
    {
        return currentHost.get();
    }

    /**
     * @return the currentPort
     */
    public static int getCurrentPort()
    {
        // Returns 0 when no tracked call is running on this thread, because unboxing the null
        // Integer would throw.
        Integer i = currentPort.get();
        if (i == null)
        {
            return 0;
        }
        return i;
    }

    /**
     * @return the lastHost
     */
    public static String getLastHost()
    {
        return lastHost;
    }
    
    /**
     * @return the lastPort
     */
    public static int getLastPort()
    {
        return lastPort;
    }
}
