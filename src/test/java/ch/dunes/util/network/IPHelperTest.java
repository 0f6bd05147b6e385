/*
 * Checks splitting host:port strings, bracketed IPv6 forms included, building a bracketed address,
 * and deriving client connection strings.
 */
package ch.dunes.util.network;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import ch.dunes.net.NetworkPort;

import org.junit.jupiter.api.Test;

class IPHelperTest {

    @Test
    void hostAndPortStrings() {
        assertArrayEquals(new String[] { "srv", "8281" }, IPHelper.parseHostAndPort("srv:8281"));
        assertArrayEquals(new String[] { "srv", null }, IPHelper.parseHostAndPort("srv"));
        assertArrayEquals(new String[] { "fe80::1", "443" }, IPHelper.parseHostAndPort("[fe80::1]:443"));
        // An IPv6 address without brackets is not split at its last colon: the whole string is the
        // host and the port is null.
        assertArrayEquals(new String[] { "fe80::1", null }, IPHelper.parseHostAndPort("fe80::1"));
        assertEquals("[::1]:8281", IPHelper.buildEscapedUrl("::1", 8281));
        // From a URL only the host and port are kept; the scheme and path are dropped.
        assertEquals("srv:9000", IPHelper.getFactoryClientConnectionString("https://srv:9000/vco"));
        // A host with no port gets the server HTTPS port from NetworkPort.
        assertEquals("srv:" + NetworkPort.getServerHttpsPort(), IPHelper.getFactoryClientConnectionString("srv"));
    }
}
