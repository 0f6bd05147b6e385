/*
 * Checks parsing of dunes URIs: the path gives the object and service name, the query gives
 * single-quoted or plain attributes, and toString rebuilds the text that was parsed.
 */
package ch.dunes.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

class URITest {

    @Test
    void parsesObjectNameAndQuotedOrPlainAttributes() throws Exception {
        URI uri = new URI("dunes://service.example/AD:User?id='a&b=''c'''&line=12&active='true'");
        assertEquals("AD:User", uri.getDunesObjectName());
        assertEquals("AD:User", uri.getServiceName());
        // Inside quotes, & and = are literal and a doubled quote stands for a single one, so the
        // id reads a&b='c'.
        assertEquals("a&b='c'", uri.getId());
        assertEquals("12", uri.getQuery().get("line"));
        assertEquals("true", uri.getQuery().get("active"));
        // toString gives back the input exactly, with the quoting kept.
        assertEquals("dunes://service.example/AD:User?id='a&b=''c'''&line=12&active='true'", uri.toString());

        URI noQuery = new URI("dunes://service.example/Workflow");
        assertEquals("Workflow", noQuery.getDunesObjectName());
        // Without a query there is no id, so getId returns null.
        assertNull(noQuery.getId());
    }

    @Test
    void rejectsMalformedUris() {
        // Refused inputs: null, another scheme, no path, an empty object name, an attribute with
        // no value, an unclosed quote, and text after a closing quote.
        for (String bad : new String[] { null, "http://host/Workflow?id='1'", "dunes://host", "dunes://host/?id='1'",
                "dunes://host/Workflow?id", "dunes://host/Workflow?id='1", "dunes://host/Workflow?id='1'x" }) {
            // The input is passed as the assertion message, so a failure names the case that
            // broke.
            assertThrows(MalformedURIException.class, () -> new URI(bad), String.valueOf(bad));
        }
    }
}
