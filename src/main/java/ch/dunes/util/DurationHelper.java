package ch.dunes.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Parses durations written as in {@link TimeHelper#formatDuration(long, boolean, boolean)}.
 */
public final class DurationHelper {

    /**
     * "ms" is listed before "m", so "120ms" is read as milliseconds and not as 120 minutes
     * followed by "s".
     */
    private static final Pattern PART = Pattern.compile("(\\d+)\\s*(ms|d|h|m|s)");

    private DurationHelper() {
    }

    /**
     * Reads a sequence of amounts with units d, h, m, s and ms, e.g. "1h 2m 5s 120ms"; a plain
     * number is a count of milliseconds.
     *
     * @return the duration in milliseconds
     * @throws IllegalArgumentException if the text is blank or anything else
     */
    public static long fromString(String value) {
        if (value == null || value.trim().length() == 0) {
            throw new IllegalArgumentException("Empty duration");
        }
        String text = value.trim();
        // A number too big for a long throws NumberFormatException, which is an
        // IllegalArgumentException.
        if (text.matches("\\d+")) {
            return Long.parseLong(text);
        }
        Matcher m = PART.matcher(text);
        long total = 0;
        int pos = 0;
        while (m.find()) {
            // Text between two parts stops the scan, and the check after the loop rejects it.
            // Parts may also touch, as in "1h2m".
            if (text.substring(pos, m.start()).trim().length() > 0) {
                break;
            }
            // Units may repeat and add up: "1h 2m 5s 120ms" is 3600000 + 120000 + 5000 + 120 =
            // 3725120.
            long amount = Long.parseLong(m.group(1));
            String unit = m.group(2);
            if (unit.equals("d")) {
                total += amount * 86400000L;
            } else if (unit.equals("h")) {
                total += amount * 3600000L;
            } else if (unit.equals("m")) {
                total += amount * 60000L;
            } else if (unit.equals("s")) {
                total += amount * 1000L;
            } else {
                total += amount;
            }
            pos = m.end();
        }
        // pos == 0 means no part matched at all.
        if (pos == 0 || text.substring(pos).trim().length() > 0) {
            throw new IllegalArgumentException("Invalid duration : " + value);
        }
        return total;
    }
}
