package ch.dunes.model;

/**
 * An element that restricts what may be done with it. The allowed operations are a string of
 * operation letters (see OperationsUtilities).
 */
public interface IOperationsVerifier {

    /**
     * An operation whose letter is absent from this string is not allowed.
     */
    String getAllowedOperations();
}
