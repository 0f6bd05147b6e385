package ch.dunes.scripting.api;

/**
 * An event a scripting object raises.
 */
public class EventDescription extends MemberDescription {

	public EventDescription(String name) {
		super(name);
	}

	@Override
	public String getTypeInfo() {
		// The kind label for events; there is nothing else to an event besides the inherited name
		// and text.
		return "Event";
	}
}
