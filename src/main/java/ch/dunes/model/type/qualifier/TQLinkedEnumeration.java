package ch.dunes.model.type.qualifier;

import ch.dunes.model.type.Type;
import ch.dunes.model.type.TypeQualifierDynamic;

/**
 * The list of values of an older presentation, linked to a parameter or to a derived list of it
 * ("parameter.list"); new presentations express it as an expression of genericEnumeration.
 */
public class TQLinkedEnumeration extends TypeQualifierDynamic {

	public TQLinkedEnumeration() {
		// Only an OGNL expression gives its value. The scope is 0.
		super("linkedEnumeration", "Linked enumeration", OGNL, 0, true);
	}

	@Override
	public String getEditorType(String presentationType) {
		// Same rule as genericEnumeration: null and arrays stay, and an element type becomes its
		// array type.
		if (presentationType == null || Type.isArray(presentationType)) {
			return presentationType;
		}
		return Type.createArrayType(presentationType);
	}
}
