package ch.dunes.model.type;

/**
 * A derived attribute whose value is a list (an "Array/..." type), such as a to-many relation of
 * a plug-in type.
 */
public class TypeDerivedList extends TypeDerivedAttribute {

	private static final long serialVersionUID = 1L;

	public TypeDerivedList(String name, String displayName, String type, String invocation) {
		// Adds no state, so only the class tells a list apart from a single value.
		super(name, displayName, type, invocation);
	}
}
