package ch.dunes.util;

import java.text.DateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * Date display, time zone shifts and durations.
 */
public final class TimeHelper {

    private TimeHelper() {
    }

    /**
     * Short date and medium time in the default locale; an empty string for null.
     */
    public static String formatDate(Date date) {
        if (date == null) {
            return "";
        }
        // A DateFormat is made per call because shared instances are not thread safe.
        return DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.MEDIUM).format(date);
    }

    /**
     * Full date (with the day's name) and medium time in the default locale; an empty string for
     * null.
     */
    public static String formatFullDate(Date date) {
        if (date == null) {
            return "";
        }
        return DateFormat.getDateTimeInstance(DateFormat.FULL, DateFormat.MEDIUM).format(date);
    }

    /**
     * Shifts a date so that its local wall-clock time reads what the given date reads in GMT.
     */
    public static Date convertLocalToGmt(Date date) {
        if (date == null) {
            return null;
        }
        // With the default zone at +2h, a date reading 12:00 GMT (14:00 local) gives one reading
        // 12:00 local (10:00 GMT). The offset is the one at the given instant.
        return new Date(date.getTime() - TimeZone.getDefault().getOffset(date.getTime()));
    }

    /**
     * Inverse of {@link #convertLocalToGmt(Date)}: the result reads in GMT what the given date
     * reads in local time.
     */
    public static Date convertGmtToLocal(Date date) {
        if (date == null) {
            return null;
        }
        // With the default zone at +1h, a date reading 10:00 local (09:00 GMT) gives one reading
        // 10:00 GMT.
        long t = date.getTime();
        // The offset is the one in force at the local result, which near a daylight saving change
        // differs from the one at t.
        return new Date(t + TimeZone.getDefault().getOffset(t + TimeZone.getDefault().getOffset(t)));
    }

    /**
     * Reads a date stored as its decimal count of milliseconds since 1970-01-01T00:00Z, as
     * String.valueOf(date.getTime()) writes it.
     *
     * @return null for a null or blank string
     * @throws NumberFormatException if the string is not such a number
     */
    public static Date dateFromString(String value) {
        if (value == null || value.trim().length() == 0) {
            return null;
        }
        // A leading minus is accepted and gives a date before 1970.
        return new Date(Long.parseLong(value.trim()));
    }

    /**
     * Formats a duration given in milliseconds.
     *
     * @param showMillis  keep the milliseconds part
     * @param clockFormat "hh:mm:ss[.SSS]" (hours may pass 24) instead of units such as
     *                    "1d 2h 5m 3s 120ms", where zero units are left out; the unit form reads
     *                    back with {@link DurationHelper#fromString(String)}
     */
    public static String formatDuration(long duration, boolean showMillis, boolean clockFormat) {
        long millis = Math.abs(duration);
        String sign = duration < 0 ? "-" : "";
        long ms = millis % 1000;
        long s = (millis / 1000) % 60;
        long m = (millis / 60000) % 60;
        if (clockFormat) {
            // In clock form, hours are not split into days, so 26 hours prints "26:00:00".
            long h = millis / 3600000;
            String text = String.format("%s%02d:%02d:%02d", sign, h, m, s);
            return showMillis ? text + String.format(".%03d", ms) : text;
        }
        // In unit form, days are split off, so hours stay below 24. For example, 93784000 ms gives
        // "1d 2h 3m 4s".
        long h = (millis / 3600000) % 24;
        long d = millis / 86400000;
        StringBuilder sb = new StringBuilder();
        appendUnit(sb, d, "d");
        appendUnit(sb, h, "h");
        appendUnit(sb, m, "m");
        appendUnit(sb, s, "s");
        if (showMillis) {
            appendUnit(sb, ms, "ms");
        }
        // Zero would otherwise give an empty string. So would 500 ms without millis; it prints
        // "0s" instead.
        if (sb.length() == 0) {
            sb.append(showMillis ? "0ms" : "0s");
        }
        return sign + sb.toString();
    }

    /**
     * Leaves out zero amounts and puts one space between the units written.
     */
    private static void appendUnit(StringBuilder sb, long amount, String unit) {
        if (amount != 0) {
            if (sb.length() > 0) {
                sb.append(' ');
            }
            sb.append(amount).append(unit);
        }
    }
}
