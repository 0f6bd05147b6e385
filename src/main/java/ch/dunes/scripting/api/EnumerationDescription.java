/*
 * Describes an enumeration. Its page lists the possible values, in the order they were added, as a
 * bulleted list between the title and the description.
 */
package ch.dunes.scripting.api;

import java.util.Vector;

/**
 * A type whose values are a fixed list.
 */
public class EnumerationDescription extends BrowsableDescription {

	private final Vector<PossibleValue> possibleValues = new Vector<PossibleValue>();

	public EnumerationDescription(String name) {
		super(name);
	}

	public void addPossibleValue(PossibleValue value) {
		possibleValues.add(value);
	}

	public Vector<PossibleValue> getPossibleValues() {
		return possibleValues;
	}

	@Override
	public String getTypeInfo() {
		return "Enumeration";
	}

	@Override
	protected void appendSignature(StringBuilder html) {
		html.append("<ul>");
		for (PossibleValue value : possibleValues) {
			html.append("<li><b>").append(value.getDisplayName()).append("</b>");
			// Values without a description show only their display name, which falls back to the
			// name.
			if (value.getDescrption() != null) {
				html.append(" : ").append(value.getDescrption());
			}
			html.append("</li>");
		}
		html.append("</ul>");
	}
}
