package ch.dunes.model.sdk;

import java.io.Serializable;
import java.util.Properties;

/**
 * A tab the client shows when a plug-in object is selected in the inventory: its kind
 * ("relation" or "query") and its settings ("short-description", "sdk-type", "relation-name",
 * "follow-selection").
 */
public class SDKInventoryTab implements Serializable, Cloneable {

	private static final long serialVersionUID = 1L;

	private String type;
	/**
	 * Never null; a setting that is absent reads as null.
	 */
	private Properties properties = new Properties();

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getProperty(String name) {
		return properties.getProperty(name);
	}

	/**
	 * A null value removes the setting.
	 */
	public void setProperty(String name, String value) {
		if (value == null) {
			properties.remove(name);
		} else {
			properties.setProperty(name, value);
		}
	}

	/**
	 * A copy whose settings can be changed without changing this tab.
	 */
	@Override
	public SDKInventoryTab clone() {
		try {
			SDKInventoryTab copy = (SDKInventoryTab) super.clone();
			// super.clone is shallow, so without this copy both tabs would share one settings
			// table.
			copy.properties = (Properties) properties.clone();
			return copy;
		} catch (CloneNotSupportedException e) {
			// Cannot happen, since this class implements Cloneable.
			throw new IllegalStateException(e);
		}
	}
}
