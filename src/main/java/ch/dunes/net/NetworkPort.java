package ch.dunes.net;

/**
 * Ports of the orchestration server, each overridable by a system property.
 */
public final class NetworkPort {

    /** Port of the server's HTTPS service, which clients connect to. */
    public static final String HTTPS_PORT_PROPERTY = "ch.dunes.net.https-server.port";
    /** Port of the application server, when clients must use it instead of the HTTPS port. */
    public static final String JBOSS_PORT_PROPERTY = "ch.dunes.net.jboss-server.port";

    /**
     * The HTTPS property's default. The JBoss property has none, and -1 stands for unset.
     */
    public static final int DEFAULT_HTTPS_PORT = 8281;

    private NetworkPort() {
    }

    /**
     * @return the HTTPS_PORT_PROPERTY value, or 8281 when it is unset or not a number
     */
    public static int getServerHttpsPort() {
        return getPort(HTTPS_PORT_PROPERTY, DEFAULT_HTTPS_PORT);
    }

    /**
     * @return the JBOSS_PORT_PROPERTY value, or -1 when it is unset or not a number, which callers
     *         read as "use the HTTPS port"
     */
    public static int getJbossServerPort() {
        return getPort(JBOSS_PORT_PROPERTY, -1);
    }

    /**
     * An unset or unparsable value gives the default.
     */
    private static int getPort(String property, int defaultValue) {
        String value = System.getProperty(property);
        if (value != null) {
            try {
                // Surrounding blanks are ignored, so " 8443 " gives 8443. Any int comes back as
                // is, including 0, negatives or values above 65535.
                return Integer.parseInt(value.trim());
            } catch (NumberFormatException e) {
                return defaultValue;
            }
        }
        return defaultValue;
    }
}
