package ch.dunes.plugin.ssh.config.xml;

/**
 * @deprecated Kept for backwards compatibility and migration.
 */
@Deprecated
public class ConnectionHelper {

    /**
     * Returns the id for a given Connection
     * 
     * @param connection
     *            the connection from which id should be retrieved
     * @return the id
     */
    public static String getId(Connection connection) {

        // Ids take the form "user@host:port" for password identities, for example "root@db1:22",
        // otherwise "host:port", for example "db1:22". A null host or user name shows up as the
        // text "null".
        String id = "";
        // Certificate identities never contribute a user name, so two certificate users on the
        // same host and port get the same id.
        if (connection.getIdentity() != null && connection.getIdentity().getStandard() != null) {
            Identity.Standard standardIdentity = connection.getIdentity().getStandard();
            id = standardIdentity.getUserName() + "@" + connection.getHostName() + ":" + connection.getPort();
        } else {
            id = connection.getHostName() + ":" + connection.getPort();
        }
        return id;
    }
}
