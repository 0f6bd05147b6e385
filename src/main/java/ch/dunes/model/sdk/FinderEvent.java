package ch.dunes.model.sdk;

import java.io.Serializable;

/**
 * An event a plug-in type can raise for policies: a trigger (type {@link #TRIGGER}) with the
 * properties it carries, or a gauge (type {@link #GAUGE}).
 */
public class FinderEvent implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * The values of type; the constructor does not check that type is one of them.
	 */
	public static final int TRIGGER = 0;
	public static final int GAUGE = 1;

	private final int type;
	private final String eventName;
	private String description;
	/**
	 * Starts as an empty array, not null. The setter stores what it gets, null included, without
	 * copying.
	 */
	private FinderEventProperty[] triggerAttributes = new FinderEventProperty[0];

	public FinderEvent(int type, String eventName) {
		this.type = type;
		this.eventName = eventName;
	}

	public int getType() {
		return type;
	}

	public String getEventName() {
		return eventName;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public FinderEventProperty[] getTriggerAttributes() {
		return triggerAttributes;
	}

	public void setTriggerAttributes(FinderEventProperty[] triggerAttributes) {
		this.triggerAttributes = triggerAttributes;
	}
}
