/*
 * Checks RecurrencePattern: parsing a comma-separated pattern for a named cycle, formatting the
 * parsed calendars back to the same text, rejecting unknown cycles and out-of-range entries, and
 * finding the next execution after a given moment.
 */
package ch.dunes.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.text.ParseException;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import org.junit.jupiter.api.Test;

class RecurrencePatternTest {

    /**
     * GregorianCalendar counts months from zero, so the 1-based month is shifted; the result is
     * local time in the JVM's default zone, as the expectations are.
     */
    private static long at(int year, int month, int day, int hour, int minute, int second) {
        return new GregorianCalendar(year, month - 1, day, hour, minute, second).getTimeInMillis();
    }

    @Test
    void patternsParseAndFormatBackPerCycle() throws Exception {
        // Each pair is the cycle and then the pattern: a two-digit field for minutes,
        // minute:second for hours, a time of day for days, a weekday plus time for weeks, and a
        // day of the month plus time for months.
        String[][] cases = { { "every-minutes", "05,30" }, { "every-hours", "10:00,40:30" },
                { "every-days", "08:15:00,23:59:59" }, { "every-weeks", "Sun 17:00:00,Wed 09:30:00" },
                { "every-months", "01 00:00:00,31 12:00:00" } };
        for (String[] c : cases) {
            RecurrencePattern p = new RecurrencePattern(c[1], c[0]);
            assertEquals(c[0], p.getCycle());
            // Parsing and formatting again must give back the exact text, leading zeros and entry
            // order included.
            List<Calendar> calendars = RecurrencePattern.parsePattern(p.getPattern(), p.getMode(), null);
            assertEquals(c[1], RecurrencePattern.formatPattern(calendars, p.getMode()));
        }
        // A one-time cycle with an empty pattern maps to mode 0.
        assertEquals(0, new RecurrencePattern("", "one-time").getMode());
    }

    @Test
    void rejectsUnknownCycleAndBadEntries() {
        assertThrows(ParseException.class, () -> new RecurrencePattern("10:00", "every-years"));
        // 25 is not an hour of the day.
        assertThrows(ParseException.class, () -> new RecurrencePattern("25:00:00", "every-days"));
        // The hourly cycle takes minute:second, so a three-part time is refused.
        assertThrows(ParseException.class, () -> new RecurrencePattern("10:00:00", "every-hours"));
        // Xyz is not a weekday name.
        assertThrows(ParseException.class, () -> new RecurrencePattern("Xyz 10:00:00", "every-weeks"));
        // 32 is not a day of the month.
        assertThrows(ParseException.class, () -> new RecurrencePattern("32 10:00:00", "every-months"));
    }

    @Test
    void nextExecutionIsTheFirstMatchingMomentAfterTheGivenTime() throws Exception {
        RecurrencePattern daily = new RecurrencePattern("08:00:00,18:30:00", "every-days");
        // A start equal to an entry does not count, so 08:00 gives 18:30 the same day; 19:00 is
        // past both entries and rolls over to 08:00 the next day.
        assertEquals(at(2024, 3, 5, 18, 30, 0), daily.computeNextExecution(at(2024, 3, 5, 8, 0, 0)));
        assertEquals(at(2024, 3, 6, 8, 0, 0), daily.computeNextExecution(at(2024, 3, 5, 19, 0, 0)));

        // 2024-03-05 is a Tuesday
        RecurrencePattern weekly = new RecurrencePattern("Mon 09:00:00", "every-weeks");
        // From Tuesday at noon, the next Monday at 09:00 is six days later, on the 11th.
        assertEquals(at(2024, 3, 11, 9, 0, 0), weekly.computeNextExecution(at(2024, 3, 5, 12, 0, 0)));

        // April has no 31st
        RecurrencePattern monthly = new RecurrencePattern("31 10:00:00", "every-months");
        // 11:00 on the 31st is already past 10:00, and the following month has no 31st, so the
        // result lands on the 31st two months later.
        assertEquals(at(2024, 5, 31, 10, 0, 0), monthly.computeNextExecution(at(2024, 3, 31, 11, 0, 0)));

        RecurrencePattern hourly = new RecurrencePattern("15:00", "every-hours");
        // A start of exactly 12:15:00 is not counted, so the next match is one hour later, at
        // 13:15:00.
        assertEquals(at(2024, 3, 5, 13, 15, 0), hourly.computeNextExecution(at(2024, 3, 5, 12, 15, 0)));

        // A pattern made with the no-argument constructor gives -1 instead of a time.
        assertEquals(-1, new RecurrencePattern().computeNextExecution(at(2024, 1, 1, 0, 0, 0)));
    }
}
