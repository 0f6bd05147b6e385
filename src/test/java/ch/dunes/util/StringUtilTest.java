/*
 * Covers StringUtil's blank checks, splitting on a literal separator, and conversion to underscore
 * case, plus VersionUtil's part-by-part numeric comparison of versions.
 */
package ch.dunes.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

class StringUtilTest {

    @Test
    void blankAndText() {
        assertTrue(StringUtil.isBlank(null));
        // Whitespace alone counts as blank; a letter with spaces around it does not.
        assertTrue(StringUtil.isBlank(" \t\n"));
        assertFalse(StringUtil.isBlank(" a "));
        assertTrue(StringUtil.hasText("a"));
        assertFalse(StringUtil.hasText(""));
    }

    @Test
    void separatesOnLiteralStringDroppingEmptyPieces() {
        // The separator is matched literally: as a regex, a dot would match every character and
        // leave no pieces.
        assertEquals(Arrays.asList("a", "b", "c"), StringUtil.stringSeparateByString("a.b.c", "."));
        // Leading, trailing and doubled separators would make empty pieces, and these are dropped.
        assertEquals(Arrays.asList("in", "out"), StringUtil.stringSeparateByString(";in;;out;", ";"));
        assertEquals(Arrays.asList("x", "y"), StringUtil.stringSeparateByString("x::y", "::"));
        // null input gives an empty list, not null.
        assertTrue(StringUtil.stringSeparateByString(null, ";").isEmpty());
    }

    @Test
    void underscoreCase() {
        assertEquals("save_as", StringUtil.toUnderscoreCase("Save As..."));
        assertEquals("show_preferences", StringUtil.toUnderscoreCase("showPreferences"));
        // A dot becomes an underscore, and a capital after a digit starts a new word, so show2X
        // becomes show2_x.
        assertEquals("cmd_app_show2_x", StringUtil.toUnderscoreCase("cmd.app.show2X"));
    }

    @Test
    void versionsCompareNumericallyPartByPart() {
        // Parts compare as numbers: 10 beats 9, while a plain string comparison would put 1.10.0
        // first.
        assertTrue(VersionUtil.compareVersions("1.10.0", "1.9.9") > 0);
        // A missing trailing part compares equal to zero.
        assertEquals(0, VersionUtil.compareVersions("1.0", "1.0.0"));
        // null sorts below any version.
        assertTrue(VersionUtil.compareVersions(null, "0.0.1") < 0);
    }
}
