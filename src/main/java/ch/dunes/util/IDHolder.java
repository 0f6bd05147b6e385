package ch.dunes.util;

/**
 * Object identified by a string id.
 */
public interface IDHolder {

    /**
     * This interface sets no rule on uniqueness or null.
     */
    String getId();
}
