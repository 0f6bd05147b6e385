package ch.dunes.model.sdk;

import java.io.Serializable;

/**
 * A value carried by a trigger event: its name, scripting type and description.
 */
public class FinderEventProperty implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String name;
	private final String type;
	private final String description;

	/**
	 * All fields are fixed here and none is checked, so any of them may be null.
	 */
	public FinderEventProperty(String name, String type, String description) {
		this.name = name;
		this.type = type;
		this.description = description;
	}

	public String getName() {
		return name;
	}

	public String getType() {
		return type;
	}

	public String getDescription() {
		return description;
	}
}
