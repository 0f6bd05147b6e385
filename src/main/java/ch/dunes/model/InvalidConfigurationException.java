package ch.dunes.model;

/**
 * Thrown when an attribute cannot be linked to a configuration element value.
 */
public class InvalidConfigurationException extends Exception {

    /**
     * Fixed so the serialized form keeps the same id across recompiles.
     */
    private static final long serialVersionUID = 1L;

    public InvalidConfigurationException(String message) {
        super(message);
    }
}
