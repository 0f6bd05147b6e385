package ch.dunes.model.type;

/**
 * A value breaks the rule of a type qualifier; the description is the message shown to the user.
 */
public class TypeQualifierValidationException extends Exception {

	private static final long serialVersionUID = 1L;

	private final String description;

	public TypeQualifierValidationException(String description) {
		super(description);
		// The description keeps the exact text given, which is the message shown to the user.
		this.description = description;
	}

	public String getDescription() {
		return description;
	}
}
