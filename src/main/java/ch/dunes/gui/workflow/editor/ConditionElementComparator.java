/*
 * Builds the comparator choices a condition offers, each pairing a key stored in the condition
 * with the text shown to the user. For plain types the keys are the array positions as text ("0",
 * "1", …). For SDK types, key "0" means "is defined", and each attribute of attribute type 0 adds
 * one more entry, keyed by the attribute name and shown as "<display name> equals".
 */
package ch.dunes.gui.workflow.editor;

import ch.dunes.model.IVSOFactory;
import ch.dunes.model.sdk.FinderAttribute;
import ch.dunes.util.ObjectCompare;

import java.util.Vector;

/**
 * A comparator choice of a condition element, with its display text.
 */
public class ConditionElementComparator {
	private String comparator;
	private String display;

	public ConditionElementComparator(String cmp, String display) {
		this.comparator = cmp;
		this.display = display;
	}

	public static Vector<ConditionElementComparator> fromArray(String[] list) {
		Vector<ConditionElementComparator> result = new Vector<ConditionElementComparator>();
		for (int i = 0; i < list.length; i++) {
			// The key is the position as text, so {"a", "b"} gives keys "0" and "1"; reordering
			// the array changes which comparator a stored key selects.
			result.add(new ConditionElementComparator("" + i, list[i]));
		}
		return result;
	}

	@Override
	public String toString() {
		return this.display;
	}

	public static Vector<ConditionElementComparator> fromSDKype(IVSOFactory factory, String type) {
		Vector<ConditionElementComparator> result = new Vector<ConditionElementComparator>();
		// Added before the lookup, so the list keeps this entry even when the factory call throws.
		result.add(new ConditionElementComparator("0", "is defined"));
		try {
			FinderAttribute[] finderAttributes = factory.getAttributesForType(type);
			// adds an equality comparator for each attribute of type 0
			for (FinderAttribute attribute : finderAttributes) {
				if (attribute.getType() == 0) {
					String string = attribute.getDisplayName() + " equals ";
					result.add(new ConditionElementComparator(attribute.getName(), string));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	public String getComparator() {
		return comparator;
	}


	public String getDisplay() {
		return display;
	}

	


	/**
	 * Used by the editor to find the combo entry whose key matches a stored comparator string.
	 */
	public boolean sameComparator(String other) {
		return ObjectCompare.equals(other, getComparator());
	}
	

	
}
