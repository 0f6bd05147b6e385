package ch.dunes.model.type.qualifier;

/**
 * A list of suggested values: the parameter offers them but also accepts any other value.
 */
public class TQSudgeredEnumeration extends TQGenericEnumeration {

	public TQSudgeredEnumeration() {
		// Only for texts and numbers. It keeps genericEnumeration's array editor type.
		super("suggestedEnumeration", "Predefined answers", SCOPE_TEXT | SCOPE_NUMBER);
	}
}
