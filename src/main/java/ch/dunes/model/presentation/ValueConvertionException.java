package ch.dunes.model.presentation;

/**
 * A value of a presentation (a qualifier's content or expression) cannot be turned into an
 * object.
 */
public class ValueConvertionException extends Exception {

    private static final long serialVersionUID = 1L;

    /**
     * Keeps the message alone; no cause is attached.
     */
    public ValueConvertionException(String message) {
        super(message);
    }
}
