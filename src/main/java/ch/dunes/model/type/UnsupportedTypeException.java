package ch.dunes.model.type;

/**
 * The type system does not know the type asked for, so none of its values can be converted.
 */
public class UnsupportedTypeException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * The message carries the type name that was asked for.
	 */
	public UnsupportedTypeException(String type) {
		super("Unsupported type : " + type);
	}
}
