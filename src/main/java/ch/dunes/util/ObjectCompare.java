package ch.dunes.util;

/**
 * Null-safe comparisons of arbitrary values.
 */
public final class ObjectCompare {

    private ObjectCompare() {
    }

    /**
     * True when both are null or a.equals(b).
     */
    public static boolean equals(Object a, Object b) {
        if (a == b) {
            return true;
        }
        if (a == null || b == null) {
            return false;
        }
        return a.equals(b);
    }

    /**
     * Orders null before any value; Comparable values of the same class compare naturally,
     * anything else compares by its string form.
     */
    @SuppressWarnings({ "unchecked", "rawtypes" })
    public static int compare(Object a, Object b) {
        if (a == b) {
            return 0;
        }
        if (a == null) {
            return -1;
        }
        if (b == null) {
            return 1;
        }
        // The class check is one-way. A b of a subclass of a's class counts, while the reverse
        // falls to string order.
        if (a instanceof Comparable && a.getClass().isInstance(b)) {
            return ((Comparable) a).compareTo(b);
        }
        // Mixed types compare as text: Integer 10 against Long 9 compares "10" with "9" and comes
        // out negative.
        return a.toString().compareTo(b.toString());
    }
}
