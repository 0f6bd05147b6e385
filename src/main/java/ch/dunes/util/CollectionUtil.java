package ch.dunes.util;

import java.util.Collection;

/**
 * Collection helpers.
 */
public final class CollectionUtil {

    private CollectionUtil() {
    }

    /**
     * Adds every element of source to target, checking each against type.
     *
     * @throws ClassCastException on the first element (other than null) that is not a type
     */
    public static <T> void copyChecked(Collection<?> source, Collection<T> target, Class<T> type) {
        // A null source leaves the target unchanged.
        if (source == null) {
            return;
        }
        for (Object o : source) {
            // Null elements pass the cast. Elements added before a failing one stay in the target.
            target.add(type.cast(o));
        }
    }
}
