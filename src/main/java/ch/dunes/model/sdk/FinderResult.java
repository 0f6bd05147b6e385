package ch.dunes.model.sdk;

import java.io.Serializable;
import java.util.Properties;

/**
 * What the client sees of a plug-in object: its qualified type ("module:type"), its id and the
 * values of the finder properties, as text.
 */
public class FinderResult implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String type;
	private final String id;
	/**
	 * Values are held as text: set stores the value's toString.
	 */
	private final Properties properties = new Properties();

	public FinderResult(String type, String id) {
		this.type = type;
		this.id = id;
	}

	public String getType() {
		return type;
	}

	public String getId() {
		return id;
	}

	/**
	 * The server-wide identity of the object: "type/id".
	 */
	public String getDunesId() {
		// Type "mod:Host" and id "7" give "mod:Host/7"; equals and hashCode rest on this.
		return type + "/" + id;
	}

	/**
	 * Returns the value of the property as text, or null when the object has no such property.
	 */
	public String get(Object propertyName) {
		// Any key is turned into text. A null key gives null, where Properties would throw.
		return propertyName == null ? null : properties.getProperty(propertyName.toString());
	}

	/**
	 * A null value removes the property.
	 */
	public void set(String propertyName, Object value) {
		if (value == null) {
			properties.remove(propertyName);
		} else {
			properties.setProperty(propertyName, value.toString());
		}
	}

	public Properties getProperties() {
		return properties;
	}

	/**
	 * The "displayName" property, else the "name" property, else the id.
	 */
	public String getDisplayName() {
		// An empty "displayName" is kept; only a missing one falls through to "name".
		String name = get("displayName");
		if (name == null) {
			name = get("name");
		}
		return name != null ? name : id;
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof FinderResult)) {
			return false;
		}
		// Two results are equal when type and id match, whatever their properties.
		return getDunesId().equals(((FinderResult) obj).getDunesId());
	}

	@Override
	public int hashCode() {
		return getDunesId().hashCode();
	}

	@Override
	public String toString() {
		return getDisplayName() + " [" + getDunesId() + "]";
	}
}
