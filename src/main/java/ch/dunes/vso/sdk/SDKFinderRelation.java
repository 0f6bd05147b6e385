package ch.dunes.vso.sdk;

/**
 * A relation a finder declares: its name, the (unqualified) type of the related objects, and its
 * cardinality: {@link #TO_MANY} unless the descriptor says "to-one".
 */
public class SDKFinderRelation {

	/**
	 * Keep these two values distinct; every relation starts as TO_MANY.
	 */
	public static final int TO_MANY = 0;
	public static final int TO_ONE = 1;

	private final String name;
	private final String type;
	private String displayName;
	private int cardinality = TO_MANY;
	/**
	 * Shown in the description until set otherwise.
	 */
	private boolean showInDescription = true;

	public SDKFinderRelation(String name, String type) {
		this.name = name;
		this.type = type;
	}

	public String getName() {
		return name;
	}

	public String getType() {
		return type;
	}

	/**
	 * Falls back to the name.
	 */
	public String getDisplayName() {
		return displayName != null ? displayName : name;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public int getCardinality() {
		return cardinality;
	}

	/**
	 * "to-one" (case ignored) makes a to-one relation; anything else, or nothing, to-many.
	 */
	public void setCardinalityAsString(String cardinality) {
		// The literal comes first, so a null argument gives to-many instead of a
		// NullPointerException.
		this.cardinality = "to-one".equalsIgnoreCase(cardinality) ? TO_ONE : TO_MANY;
	}

	public boolean isShowInDescription() {
		return showInDescription;
	}

	public void setShowInDescription(boolean showInDescription) {
		this.showInDescription = showInDescription;
	}
}
