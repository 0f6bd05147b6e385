package ch.dunes.vso.sdk.xml;

import ch.dunes.vso.sdk.SDKFinder;

import java.util.Vector;

/**
 * The relations of a finder whose objects are its children in the inventory tree, by name.
 */
public class SDKInventoryChildren {

	private final SDKFinder finder;
	/**
	 * Keeps the order names were added in; addLinkedRelationName keeps duplicates out.
	 */
	private final Vector<String> linkedRelations = new Vector<String>();

	public SDKInventoryChildren(SDKFinder finder) {
		this.finder = finder;
	}

	public SDKFinder getFinder() {
		return finder;
	}

	/**
	 * A name given twice is kept once.
	 */
	public void addLinkedRelationName(String relationName) {
		if (!linkedRelations.contains(relationName)) {
			linkedRelations.add(relationName);
		}
	}

	public void removeLinkedRelationName(String relationName) {
		// A name that is not in the list leaves it unchanged.
		linkedRelations.remove(relationName);
	}

	/**
	 * Returns the list itself, not a copy, so additions through it bypass the duplicate check.
	 */
	public Vector<String> getRlinkedRelations() {
		return linkedRelations;
	}
}
