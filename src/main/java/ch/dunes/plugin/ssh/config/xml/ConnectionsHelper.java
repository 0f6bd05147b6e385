package ch.dunes.plugin.ssh.config.xml;

/**
 * @deprecated Kept for backwards compatibility and migration.
 */
@Deprecated
public class ConnectionsHelper {

    /**
     * Returns the Connection with given connectionId from connections
     * 
     * @param connections
     * @param connectionId
     * @return the connection with given id connectionId or null
     */
    public static Connection getConnection(Connections connections, String connectionId) {

        // Linear scan returning the first match; connections with duplicate ids shadow the later
        // ones. A null connectionId never matches.
        for (Connection connection : connections.getConnection()) {
            if (ConnectionHelper.getId(connection).equals(connectionId))
                return connection;
        }
        return null;
    }
}
