package ch.dunes.vso.sdk.policy;

import ch.dunes.model.sdk.FinderEvent;

/**
 * An event a finder declares for policies (trigger or gauge).
 */
public abstract class SDKFinderEvent {

	/**
	 * Fixed at construction; the description is optional and may stay null.
	 */
	private final String name;
	private String description;

	protected SDKFinderEvent(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * The form the client sees.
	 */
	public abstract FinderEvent toFinderEvent();
}
