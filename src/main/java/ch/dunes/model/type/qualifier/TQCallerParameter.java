package ch.dunes.model.type.qualifier;

import ch.dunes.model.type.TypeQualifier;

/**
 * Marks the parameter that receives the object a workflow is started on (from the inventory).
 */
public class TQCallerParameter extends TypeQualifier {

	public TQCallerParameter() {
		// Known by the name "contextualParameter", not by its class name.
		super("contextualParameter", "Contextual parameter", null, 0, SCOPE_REFERENCE, false, null);
	}
}
