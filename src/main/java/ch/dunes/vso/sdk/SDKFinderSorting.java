package ch.dunes.vso.sdk;

import ch.dunes.model.sdk.FinderResult;

import java.util.Comparator;

/**
 * Orders the results of a finder on one property, "descending" order (case ignored) or else
 * ascending. Text is compared ignoring case; objects without the property come last.
 */
public class SDKFinderSorting implements Comparator<FinderResult> {

	private final String propertyName;
	private final boolean descending;

	public SDKFinderSorting(String propertyName, String order) {
		this.propertyName = propertyName;
		// A null or unknown order sorts ascending.
		this.descending = "descending".equalsIgnoreCase(order);
	}

	public int compare(FinderResult a, FinderResult b) {
		String va = a.get(propertyName);
		String vb = b.get(propertyName);
		if (va == null || vb == null) {
			// Nulls are placed before the descending flip, so objects without the property stay
			// last in both orders.
			return va == vb ? 0 : (va == null ? 1 : -1);
		}
		int result = va.compareToIgnoreCase(vb);
		return descending ? -result : result;
	}
}
