/*
 * Tests formatting durations in word and clock styles and reading them back with DurationHelper,
 * shifting dates between local time and GMT, parsing a millisecond string, and formatting a null
 * date.
 */
package ch.dunes.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.Date;
import java.util.TimeZone;

import org.junit.jupiter.api.Test;

class TimeHelperTest {

    @Test
    void durationsFormatAndReadBack() {
        // 26 h 3 min 5 s 42 ms is 93785042 ms; the word form splits it into 1d 2h, while the clock
        // form keeps 26 hours.
        long d = ((26L * 60 + 3) * 60 + 5) * 1000 + 42;
        assertEquals("1d 2h 3m 5s 42ms", TimeHelper.formatDuration(d, true, false));
        assertEquals("1d 2h 3m 5s", TimeHelper.formatDuration(d, false, false));
        assertEquals("26:03:05.042", TimeHelper.formatDuration(d, true, true));
        // The word form with milliseconds parses back to the exact value, and a bare number is
        // read as milliseconds.
        assertEquals(d, DurationHelper.fromString(TimeHelper.formatDuration(d, true, false)));
        assertEquals(1500, DurationHelper.fromString("1500"));
        assertThrows(IllegalArgumentException.class, () -> DurationHelper.fromString("3 apples"));
    }

    @Test
    void gmtShiftsAreInverse() {
        TimeZone saved = TimeZone.getDefault();
        try {
            // The default zone is JVM-wide and is restored in finally; at this instant the test
            // expects a one-hour offset, which convertLocalToGmt subtracts and convertGmtToLocal
            // adds back.
            TimeZone.setDefault(TimeZone.getTimeZone("Europe/Zurich"));
            Date local = new Date(1700000000000L);
            Date gmt = TimeHelper.convertLocalToGmt(local);
            assertEquals(local.getTime() - 3600000L, gmt.getTime());
            assertEquals(local, TimeHelper.convertGmtToLocal(gmt));
        } finally {
            TimeZone.setDefault(saved);
        }
        // A string of digits is read as epoch milliseconds.
        assertEquals(new Date(1234L), TimeHelper.dateFromString("1234"));
        assertEquals("", TimeHelper.formatDate(null));
    }
}
