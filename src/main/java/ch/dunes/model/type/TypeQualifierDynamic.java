package ch.dunes.model.type;

/**
 * A qualifier whose value is of the type of the presentation element it qualifies (a default
 * value, a data binding...); its values record that type in their "type" property.
 */
public class TypeQualifierDynamic extends TypeQualifier {

	public TypeQualifierDynamic(String name, String displayName, int editionModeMask, int scope, boolean validInArray) {
		// There is no fixed editor type and no default content; the type always comes from the
		// presentation type.
		super(name, displayName, null, editionModeMask, scope, validInArray, null);
	}

	@Override
	public String getEditorType(String presentationType) {
		// Null in, null out, which createDefaultValue relies on.
		return presentationType;
	}
}
