package ch.dunes.util;

/**
 * Comparison of dotted version strings such as "1.2.10".
 */
public final class VersionUtil {

    private VersionUtil() {
    }

    /**
     * Compares part by part, numerically where both parts are numbers ("1.10" is after "1.9"),
     * else as text; a missing part counts as 0, so "1.0" equals "1.0.0". A null version is before
     * any other.
     *
     * @return a negative number, zero or a positive number as v1 is before, equal to or after v2
     */
    public static int compareVersions(String v1, String v2) {
        if (v1 == null || v2 == null) {
            return v1 == null ? (v2 == null ? 0 : -1) : 1;
        }
        // split drops trailing empty parts, so "1.2." has two parts. An empty version has one
        // empty part.
        String[] p1 = v1.trim().split("\\.");
        String[] p2 = v2.trim().split("\\.");
        int n = Math.max(p1.length, p2.length);
        for (int i = 0; i < n; i++) {
            String a = i < p1.length ? p1[i] : "0";
            String b = i < p2.length ? p2[i] : "0";
            int cmp;
            if (a.matches("\\d+") && b.matches("\\d+")) {
                // BigInteger lets parts longer than a long still compare by value.
                cmp = new java.math.BigInteger(a).compareTo(new java.math.BigInteger(b));
            } else {
                // Text is compared by character code, so "1b" is after "1a" but "10a" is before
                // "9a".
                cmp = a.compareTo(b);
            }
            if (cmp != 0) {
                return cmp;
            }
        }
        return 0;
    }
}
