package ch.dunes.vso.sdk.api;

/**
 * A relation of a run-time finder: its name and the (unqualified) type of the related objects.
 */
public class SDKRelationDefinition {

	/**
	 * Unlike SDKFinderRelation, there is no cardinality or display name here.
	 */
	private final String name;
	private final String type;

	public SDKRelationDefinition(String name, String type) {
		this.name = name;
		this.type = type;
	}

	public String getName() {
		return name;
	}

	public String getType() {
		return type;
	}
}
