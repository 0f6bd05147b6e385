package ch.dunes.util;

/**
 * Thrown by an {@link IPropertyBean} asked for a property it does not have.
 */
public class NoSuchPropertyException extends Exception {

    private static final long serialVersionUID = 1L;

    public NoSuchPropertyException(String propertyName) {
        // The message is built from the name, e.g. "No such property : size".
        super("No such property : " + propertyName);
    }
}
