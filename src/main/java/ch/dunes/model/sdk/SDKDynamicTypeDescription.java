package ch.dunes.model.sdk;

/**
 * Description of a plug-in type whose sub-types are only known at run time ("type.subtype").
 */
public class SDKDynamicTypeDescription extends SDKTypeDescription {

	/**
	 * Adds no fields to SDKTypeDescription; only the class itself sets it apart.
	 */
	private static final long serialVersionUID = 1L;
}
