/*
 * Checks that the helper returns the first listed value of a repeated part, unescapes a comma
 * inside a value, and gives an empty string, not null, for a missing part.
 */
package ch.dunes.common.plugin.ssl;

import static org.junit.jupiter.api.Assertions.assertEquals;

import javax.security.auth.x500.X500Principal;

import org.junit.jupiter.api.Test;

class X500PrincipalHelperTest {

    @Test
    void readsTheMostSpecificValueOfEachPart() {
        X500PrincipalHelper helper = new X500PrincipalHelper(new X500Principal("CN=dc01.corp.local, OU=Servers, OU=IT, O=Corp\\, Inc., C=CH"));
        assertEquals("dc01.corp.local", helper.getCN());
        assertEquals("Servers", helper.getOU());
        assertEquals("Corp, Inc.", helper.getO());
        assertEquals("CH", helper.getC());
        assertEquals("", new X500PrincipalHelper(new X500Principal("CN=host")).getO());
    }
}
