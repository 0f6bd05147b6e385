package ch.dunes.util.network;

import ch.dunes.net.NetworkPort;

/**
 * Host and port strings of server connections ("host:port"), with IPv6 addresses in brackets.
 */
public final class IPHelper {

    private IPHelper() {
    }

    /**
     * @return "host:port", the host bracketed when it is an IPv6 address: "[::1]:8281"
     */
    public static String buildEscapedUrl(String host, int port) {
        String h = host;
        // Any ':' counts as IPv6 here. A host already in brackets is kept as it is.
        if (h.indexOf(':') >= 0 && !h.startsWith("[")) {
            h = "[" + h + "]";
        }
        return h + ":" + port;
    }

    /**
     * Splits "host", "host:port", "[v6]" or "[v6]:port"; a bare IPv6 address (several ':') is a
     * host without port.
     *
     * @return {host, port}, host without brackets and port null when absent
     */
    public static String[] parseHostAndPort(String value) {
        String text = value.trim();
        String host = text;
        String port = null;
        if (text.startsWith("[")) {
            int close = text.indexOf(']');
            // A '[' without ']' leaves the whole text, bracket included, as the host.
            if (close > 0) {
                host = text.substring(1, close);
                // Any text after ']' other than ":port" is dropped.
                if (text.length() > close + 1 && text.charAt(close + 1) == ':') {
                    port = text.substring(close + 2);
                }
            }
        } else {
            int colon = text.indexOf(':');
            // Only a single ':' splits host and port; two or more mean a bare IPv6 address.
            if (colon >= 0 && colon == text.lastIndexOf(':')) {
                host = text.substring(0, colon);
                port = text.substring(colon + 1);
            }
        }
        // "host:" gives a null port, not an empty one.
        if (port != null && port.length() == 0) {
            port = null;
        }
        return new String[] { host, port };
    }

    /**
     * Turns a server address as a user types it ("host", "host:port", "https://host:port/path")
     * into the "host:port" connection string of a factory client, with the HTTPS server port when
     * none is given.
     */
    public static String getFactoryClientConnectionString(String serverUri) {
        String text = serverUri.trim();
        int scheme = text.indexOf("://");
        if (scheme >= 0) {
            text = text.substring(scheme + 3);
        }
        int slash = text.indexOf('/');
        if (slash >= 0) {
            // Drops the path and anything after it.
            text = text.substring(0, slash);
        }
        String[] hostAndPort = parseHostAndPort(text);
        int port = NetworkPort.getServerHttpsPort();
        if (hostAndPort[1] != null) {
            // A port that is not a number throws NumberFormatException.
            port = Integer.parseInt(hostAndPort[1]);
        }
        return buildEscapedUrl(hostAndPort[0], port);
    }
}
