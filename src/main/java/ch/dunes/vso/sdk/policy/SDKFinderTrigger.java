/*
 * Describes a trigger event and the properties it carries, kept in the order they were added.
 * toFinderEvent turns each property into its client form and sets the resulting array as the
 * event's trigger attributes.
 */
package ch.dunes.vso.sdk.policy;

import ch.dunes.model.sdk.FinderEvent;
import ch.dunes.model.sdk.FinderEventProperty;

import java.util.ArrayList;
import java.util.List;

/**
 * A trigger event with the properties it carries.
 */
public class SDKFinderTrigger extends SDKFinderEvent {

	/**
	 * getTriggerProperties returns this list itself, so changes made through it also change what
	 * toFinderEvent sends.
	 */
	private final List<SDKTriggerProperty> properties = new ArrayList<SDKTriggerProperty>();

	public SDKFinderTrigger(String name) {
		super(name);
	}

	public void addTriggerProperty(SDKTriggerProperty property) {
		properties.add(property);
	}

	public List<SDKTriggerProperty> getTriggerProperties() {
		return properties;
	}

	@Override
	public FinderEvent toFinderEvent() {
		FinderEvent event = new FinderEvent(FinderEvent.TRIGGER, getName());
		event.setDescription(getDescription());
		// One slot per property, so a trigger without properties gets an empty array, not null.
		FinderEventProperty[] attributes = new FinderEventProperty[properties.size()];
		for (int i = 0; i < attributes.length; i++) {
			attributes[i] = properties.get(i).toFinderEventProperty();
		}
		event.setTriggerAttributes(attributes);
		return event;
	}
}
