/*
 * Holds the settings of a gauge event as plain strings: minimum, maximum, unit and format.
 * toFinderEvent passes only the gauge kind, name and description to the client, so the range, unit
 * and format reach only readers of the getters, such as the documentation writer.
 */
package ch.dunes.vso.sdk.policy;

import ch.dunes.model.sdk.FinderEvent;

/**
 * A gauge event: a measured value with its range, unit and display format.
 */
public class SDKFinderGauge extends SDKFinderEvent {

	private String minValueString;
	private String maxValueString;
	private String unit;
	private String format;

	public SDKFinderGauge(String name) {
		super(name);
	}

	public String getMinValueString() {
		return minValueString;
	}

	public void setMinValueString(String minValueString) {
		this.minValueString = minValueString;
	}

	public String getMaxValueString() {
		return maxValueString;
	}

	public void setMaxValueString(String maxValueString) {
		this.maxValueString = maxValueString;
	}

	public String getUnit() {
		return unit;
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}

	public String getFormat() {
		return format;
	}

	public void setFormat(String format) {
		this.format = format;
	}

	@Override
	public FinderEvent toFinderEvent() {
		// The client event is built fresh on each call and carries none of the range, unit or
		// format strings.
		FinderEvent event = new FinderEvent(FinderEvent.GAUGE, getName());
		event.setDescription(getDescription());
		return event;
	}
}
