package ch.dunes.util;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Human readable byte sizes.
 */
public final class SizeHelper {

    private static final String[] UNITS = { "bytes", "KB", "MB", "GB", "TB" };
    private static final BigDecimal KILO = new BigDecimal(1024);

    private SizeHelper() {
    }

    /**
     * Formats in the largest binary unit that keeps the value at 1 or more, with at most two
     * decimals: 512 gives "512 bytes", 1536 gives "1.5 KB".
     */
    public static String formatBytesSize(BigDecimal size) {
        BigDecimal value = size;
        int unit = 0;
        // Stops at TB, so larger sizes stay in TB with a value of 1024 or more. The absolute value
        // picks the unit, so negative sizes scale like positive ones.
        while (value.abs().compareTo(KILO) >= 0 && unit < UNITS.length - 1) {
            // Dividing by 1024 always gives a finite decimal, so a divide without a rounding mode
            // cannot throw: 1536 / 1024 = 1.5.
            value = value.divide(KILO);
            unit++;
        }
        // toPlainString is needed because stripTrailingZeros turns 512.00 into 5.12E+2; the plain
        // form prints "512".
        value = value.setScale(2, RoundingMode.HALF_UP).stripTrailingZeros();
        return value.toPlainString() + " " + UNITS[unit];
    }
}
