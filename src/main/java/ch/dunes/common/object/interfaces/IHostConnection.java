/*
 * Connection details for one host: an editable hostname and credentials, a resettable IP, and a
 * connection string.
 */
package ch.dunes.common.object.interfaces;

public interface IHostConnection {

    public String getHostname();

    public void setHostname(String hostname);

    public String getIP();

    public void resetIP();

    public ICredentials getCredentials();

    public void setCredentials(ICredentials credentials);

    public String getConnectionString();
}
