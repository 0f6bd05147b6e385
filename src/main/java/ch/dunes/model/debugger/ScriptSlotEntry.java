package ch.dunes.model.debugger;

import java.io.Serializable;

/**
 * A variable visible at a debug location, as shown in the debugger's variables tree.
 */
public class ScriptSlotEntry implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Passed as the root id to getScriptSlotEntries to read the children of an entry that is not a
	 * leaf.
	 */
	private final String id;
	private final String key;
	private final String type;
	private final String displayValue;
	/**
	 * A numeric code, not an enum. The constructor lists its values.
	 */
	private final int origin;
	private final boolean leaf;

	/**
	 * @param origin 0 variable, 1 input, 2 output, 3 exception, 5 global
	 * @param leaf true when the value has no children to expand
	 */
	public ScriptSlotEntry(String id, String key, String type, String displayValue, int origin, boolean leaf) {
		this.id = id;
		this.key = key;
		this.type = type;
		this.displayValue = displayValue;
		this.origin = origin;
		this.leaf = leaf;
	}

	public String getId() {
		return id;
	}

	public String getKey() {
		return key;
	}

	public String getType() {
		return type;
	}

	public String getDisplayValue() {
		return displayValue;
	}

	public int getOrigin() {
		return origin;
	}

	public boolean isLeaf() {
		return leaf;
	}
}
