package ch.dunes.vso.sdk.api;

/**
 * Answer of a plug-in to "has this object children in this relation?". The int value is what the
 * server hands to the client: -1 no children, 0 unknown, 1 children.
 */
public enum HasChildrenResult {
	/**
	 * The numbers, not the declaration order, are what clients see.
	 */
	No(-1), Unknown(0), Yes(1);

	private final int value;

	private HasChildrenResult(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}
}
