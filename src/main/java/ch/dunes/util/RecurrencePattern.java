package ch.dunes.util;

import java.io.Serializable;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * When a scheduled item runs again: a cycle (mode) and a pattern listing the moments within one
 * cycle, separated by commas. Pattern entry per mode:
 * <ul>
 * <li>0 "one-time": no entry, the pattern is empty</li>
 * <li>1 "every-minutes": second of the minute, "ss", e.g. "00,30"</li>
 * <li>2 "every-hours": minute and second of the hour, "mm:ss", e.g. "10:00,40:00"</li>
 * <li>3 "every-days": time of day, "HH:mm:ss"</li>
 * <li>4 "every-weeks": English short day name and time, "EEE HH:mm:ss", e.g. "Sun 17:00:00"</li>
 * <li>5 "every-months": day of the month and time, "dd HH:mm:ss"</li>
 * </ul>
 * Times are local wall-clock times.
 */
public class RecurrencePattern implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * The index into this array is the mode number.
     */
    private static final String[] CYCLES = { "one-time", "every-minutes", "every-hours", "every-days",
            "every-weeks", "every-months" };
    /**
     * The index is Calendar.DAY_OF_WEEK - 1, since Sunday is 1.
     */
    private static final String[] DAYS = { "Sun", "Mon", "Tue", "Wed", "Thu", "Fri", "Sat" };
    /** Calendar fields of the numeric parts of an entry, per mode. */
    private static final int[][] FIELDS = { {}, { Calendar.SECOND }, { Calendar.MINUTE, Calendar.SECOND },
            { Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND },
            { Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND },
            { Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND } };
    /** Calendar field whose period is one cycle, per mode. */
    private static final int[] CYCLE_FIELD = { -1, Calendar.MINUTE, Calendar.HOUR_OF_DAY, Calendar.DAY_OF_MONTH,
            Calendar.WEEK_OF_YEAR, Calendar.MONTH };

    /**
     * Mode and pattern are only ever set together, after the pattern has been parsed for that
     * mode.
     */
    private int mode;
    private String pattern = "";

    /**
     * A one-time pattern.
     */
    public RecurrencePattern() {
    }

    /**
     * @param cycle one of the cycle names above; null means "one-time"
     * @throws ParseException if the cycle is unknown or the pattern does not fit it
     */
    public RecurrencePattern(String pattern, String cycle) throws ParseException {
        // A null or empty cycle means one-time.
        setRecurrencePattern(getModeForCycle(cycle), pattern);
    }

    /**
     * @param pattern null is read as empty
     * @throws ParseException if the mode is unknown or the pattern does not fit it
     */
    public void setRecurrencePattern(int mode, String pattern) throws ParseException {
        if (mode < 0 || mode >= CYCLES.length) {
            throw new ParseException("Unknown recurrence mode : " + mode, 0);
        }
        String value = pattern == null ? "" : pattern.trim();
        // Validation comes before assignment, so a failing pattern leaves this object unchanged.
        parsePattern(value, mode, null);
        this.mode = mode;
        this.pattern = value;
    }

    public int getMode() {
        return mode;
    }

    public String getPattern() {
        return pattern;
    }

    /**
     * @return the cycle name of this pattern's mode
     */
    public String getCycle() {
        return getCycleAsString(mode);
    }

    /**
     * @return the cycle name of a mode, e.g. "every-weeks" for 4
     */
    public static String getCycleAsString(int mode) {
        // The mode must be 0 to 5, or the array lookup throws.
        return CYCLES[mode];
    }

    private static int getModeForCycle(String cycle) throws ParseException {
        if (cycle == null || cycle.length() == 0) {
            return 0;
        }
        for (int i = 0; i < CYCLES.length; i++) {
            // Names match exactly and are case-sensitive.
            if (CYCLES[i].equals(cycle)) {
                return i;
            }
        }
        throw new ParseException("Unknown recurrence cycle : " + cycle, 0);
    }

    /**
     * Writes the moments of the given calendars in the entry format of the mode.
     */
    public static String formatPattern(List<Calendar> calendars, int mode) {
        StringBuilder sb = new StringBuilder();
        // One-time and unknown modes give an empty pattern.
        if (mode <= 0 || mode >= CYCLES.length) {
            return "";
        }
        for (Calendar cal : calendars) {
            if (sb.length() > 0) {
                sb.append(',');
            }
            if (mode == 4) {
                // DAY_OF_WEEK runs from 1 for Sunday, so Sunday 17:00:00 gives "Sun 17:00:00".
                sb.append(DAYS[cal.get(Calendar.DAY_OF_WEEK) - 1]).append(' ');
            } else if (mode == 5) {
                sb.append(String.format("%02d ", cal.get(Calendar.DAY_OF_MONTH)));
            }
            int[] fields = FIELDS[mode];
            for (int i = 0; i < fields.length; i++) {
                // Two-digit padding keeps the output readable by parseNumber, so a formatted
                // pattern parses back.
                sb.append(i > 0 ? ":" : "").append(String.format("%02d", cal.get(fields[i])));
            }
        }
        return sb.toString();
    }

    /**
     * Reads the entries of a pattern. Each becomes a calendar set to the reference date (now when
     * null) with the entry's fields replaced; milliseconds are cleared. A monthly day past the end
     * of the reference month is set to its last day.
     *
     * @throws ParseException if an entry does not fit the mode's format or its values are out of
     *                        range
     */
    public static List<Calendar> parsePattern(String value, int mode, Date reference) throws ParseException {
        List<Calendar> result = new ArrayList<Calendar>();
        for (int[] values : parseValues(value, mode)) {
            Calendar cal = Calendar.getInstance();
            if (reference != null) {
                cal.setTime(reference);
            }
            // Seconds are the finest unit of an entry, so milliseconds are cleared.
            cal.set(Calendar.MILLISECOND, 0);
            if (mode == 4) {
                cal.set(Calendar.DAY_OF_WEEK, values[0]);
            } else if (mode == 5) {
                // Day 31 in a 30-day month becomes 30 here, whereas computeNextExecution skips
                // such months.
                cal.set(Calendar.DAY_OF_MONTH, Math.min(values[0], cal.getActualMaximum(Calendar.DAY_OF_MONTH)));
            }
            setFields(cal, mode, values);
            result.add(cal);
        }
        return result;
    }

    /**
     * @return per entry: the day (day of week 1-7, day of month, or 0) then the values of the
     *         mode's fields
     */
    private static List<int[]> parseValues(String value, int mode) throws ParseException {
        List<int[]> result = new ArrayList<int[]>();
        // Mode 0 and out-of-range modes have no entries.
        if (value == null || value.trim().length() == 0 || mode <= 0 || mode >= CYCLES.length) {
            return result;
        }
        int offset = 0;
        // The -1 limit keeps empty entries, so a trailing comma as in "00," fails instead of being
        // dropped.
        for (String entry : value.split(",", -1)) {
            result.add(parseEntry(entry.trim(), mode, offset));
            // The offset counts the untrimmed entry and its comma: in "00, 30" the second entry
            // starts at 3.
            offset += entry.length() + 1;
        }
        return result;
    }

    private static int[] parseEntry(String entry, int mode, int offset) throws ParseException {
        int[] fields = FIELDS[mode];
        // values[0] holds the day and stays 0 for modes 1 to 3. The mode's fields follow from
        // values[1].
        int[] values = new int[fields.length + 1];
        String time = entry;
        if (mode == 4 || mode == 5) {
            // The day and the time are split at the first space.
            int space = entry.indexOf(' ');
            if (space < 0) {
                throw new ParseException("Missing day in recurrence entry '" + entry + "'", offset);
            }
            String day = entry.substring(0, space);
            time = entry.substring(space + 1).trim();
            if (mode == 4) {
                values[0] = -1;
                for (int i = 0; i < DAYS.length; i++) {
                    // Day names match regardless of case, as in "sun" or "SUN".
                    if (DAYS[i].equalsIgnoreCase(day)) {
                        values[0] = i + 1;
                    }
                }
                if (values[0] < 0) {
                    throw new ParseException("Unknown day '" + day + "' in recurrence entry '" + entry + "'", offset);
                }
            } else {
                values[0] = parseNumber(day, 1, 31, entry, offset);
            }
        }
        // The -1 limit keeps empty parts, so "10:" fails on the part count or as a number.
        String[] parts = time.split(":", -1);
        if (parts.length != fields.length) {
            throw new ParseException("Recurrence entry '" + entry + "' does not fit cycle " + CYCLES[mode], offset);
        }
        for (int i = 0; i < fields.length; i++) {
            // Hours range from 0 to 23. Minutes and seconds range from 0 to 59.
            int max = fields[i] == Calendar.HOUR_OF_DAY ? 23 : 59;
            values[i + 1] = parseNumber(parts[i], 0, max, entry, offset);
        }
        return values;
    }

    private static void setFields(Calendar cal, int mode, int[] values) {
        int[] fields = FIELDS[mode];
        for (int i = 0; i < fields.length; i++) {
            cal.set(fields[i], values[i + 1]);
        }
    }

    private static int parseNumber(String text, int min, int max, String entry, int offset) throws ParseException {
        // Each part has one or two digits; signs and spaces are rejected.
        if (!text.matches("\\d{1,2}")) {
            throw new ParseException("Invalid number '" + text + "' in recurrence entry '" + entry + "'", offset);
        }
        int value = Integer.parseInt(text);
        if (value < min || value > max) {
            throw new ParseException("Value " + value + " out of range in recurrence entry '" + entry + "'", offset);
        }
        return value;
    }

    /**
     * @return the first moment strictly after the given time (ms since 1970) that matches an entry
     *         of the pattern, or -1 when there is none (one-time or empty pattern)
     */
    public long computeNextExecution(long after) {
        List<int[]> entries;
        try {
            entries = parseValues(pattern, mode);
        } catch (ParseException e) {
            // setRecurrencePattern accepted this pattern
            throw new IllegalStateException(e);
        }
        long next = -1;
        for (int[] entry : entries) {
            long candidate = nextOccurrence(entry, after);
            // Entries with no occurrence (-1) are ignored. The earliest over all entries wins.
            if (candidate > 0 && (next < 0 || candidate < next)) {
                next = candidate;
            }
        }
        return next;
    }

    /**
     * Places the entry in the cycle before the one holding 'after', then moves one cycle at a time
     * until it lies after it. A monthly day missing in a month (e.g. 31) skips that month.
     */
    private long nextOccurrence(int[] entry, long after) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(after);
        cal.set(Calendar.MILLISECOND, 0);
        if (mode == 4) {
            cal.set(Calendar.DAY_OF_WEEK, entry[0]);
        } else if (mode == 5) {
            // Starting from day 1 lets month steps avoid clamping, e.g. Jan 31 plus one month
            // landing on Feb 28.
            cal.set(Calendar.DAY_OF_MONTH, 1);
        }
        // The 60-step limit bounds the search. It is never reached for valid entries, since a
        // monthly day up to 31 recurs within a few months.
        for (int i = 0; i < 60; i++) {
            Calendar candidate = (Calendar) cal.clone();
            // Step i - 1 starts one cycle before the current one. Each step adds one more cycle,
            // so the first candidate after 'after' is the earliest for this entry.
            candidate.add(CYCLE_FIELD[mode], i - 1);
            if (mode == 5) {
                // A day the month lacks skips that month, so "31 ..." never runs in April.
                if (entry[0] > candidate.getActualMaximum(Calendar.DAY_OF_MONTH)) {
                    continue;
                }
                candidate.set(Calendar.DAY_OF_MONTH, entry[0]);
            }
            setFields(candidate, mode, entry);
            // The comparison is strict: a candidate equal to 'after' is not returned. For "00,30"
            // after 10:15:40 the result is 10:16:00.
            if (candidate.getTimeInMillis() > after) {
                return candidate.getTimeInMillis();
            }
        }
        return -1;
    }
}
