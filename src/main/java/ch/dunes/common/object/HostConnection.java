/*
 * Holds a host name and credentials and builds a connection string from them, preferring a
 * resolved IP address. getIP resolves the name on first use and caches the result.
 * getConnectionString calls getIP each time it runs, and resetIP clears the cache so the next call
 * resolves again.
 */
package ch.dunes.common.object;

import ch.dunes.common.object.interfaces.ICredentials;
import ch.dunes.common.object.interfaces.IHostConnection;

import java.net.InetAddress;
import java.net.UnknownHostException;

public class HostConnection implements IHostConnection {

    protected String hostname = null;
    protected String ip = null;
    protected ICredentials credentials;

    public HostConnection(String hostName, ICredentials cred) {
        this.setHostname(hostName);
        this.setCredentials(cred);
    }

    public String getHostname() {
        return hostname;
    }

    public void setHostname(String hostname) {
        this.hostname = hostname;
    }

    public ICredentials getCredentials() {
        return credentials;
    }

    public void setCredentials(ICredentials credentials) {
        this.credentials = credentials;

    }

    public String getConnectionString() {
        // A non-empty IP gives the -ip: form and anything else gives the -node: form with the host
        // name; both are followed by the credentials' authentication string.
        if (this.getIP() != null && this.getIP().length() > 0) {
            return "-ip:" + this.getIP() + " " + this.credentials.getAuthenticationString();
        } else {
            return "-node:" + this.hostname + " " + this.credentials.getAuthenticationString();
        }
    }

    public String getIP() {
        // The null check limits resolution to one success. A failed lookup of a name without a dot
        // leaves ip null, so the next call tries again.
        if (this.ip == null && hostname != null) {
            InetAddress address;
            try {
                address = InetAddress.getByName(hostname);
                ip = address.getHostAddress();
            } catch (UnknownHostException e) {
                // For a dotted name the lookup is retried with the first label, so a.b.c is
                // retried as a, and on success the host name itself is shortened to that label.
                if (this.hostname.indexOf(".") > -1) {
                    try {
                        address = InetAddress.getByName(this.hostname.split("\\.")[0]);
                        ip = address.getHostAddress();
                        //set to short name
                        this.hostname = this.hostname.split("\\.")[0];
                    } catch (UnknownHostException e2) {
                        // The empty string records a failed retry: it stops further lookups until
                        // resetIP runs and makes getConnectionString fall back to the node form.
                        ip = "";
                    }
                }
            }
        }
        return ip;
    }

    public void resetIP() {
        this.ip = null;
    }
}
