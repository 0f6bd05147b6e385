package ch.dunes.model.type;

/**
 * Splits a plug-in type name "module:Type" (also inside "Array/" or "[") into its module name and
 * its type within the module.
 */
public class TypeResolver {

	/**
	 * Null when the type has no module part.
	 */
	private final String moduleName;
	private final String sdkType;

	public TypeResolver(String type) {
		String simple = type;
		// Unwraps nested arrays down to the innermost element type, and stops when no element type
		// can be found.
		while (simple != null && Type.isArray(simple) && Type.getElementType(simple) != null) {
			simple = Type.getElementType(simple);
		}
		// Only the first colon splits the name. Without a colon, the whole name is the type.
		int idx = simple == null ? -1 : simple.indexOf(':');
		this.moduleName = idx == -1 ? null : simple.substring(0, idx);
		this.sdkType = idx == -1 ? simple : simple.substring(idx + 1);
	}

	/**
	 * @return the module name, null when the type is no plug-in type
	 */
	public String getModuleName() {
		return moduleName;
	}

	public String getSdkType() {
		return sdkType;
	}
}
