package ch.dunes.scripting.api;

import java.util.Comparator;

/**
 * Orders API elements by display name, ignoring case.
 */
public class BrowsableComparator implements Comparator<BrowsableDescription> {

	public int compare(BrowsableDescription a, BrowsableDescription b) {
		// Display names fall back to names. Compare throws when both are null on either side.
		return String.CASE_INSENSITIVE_ORDER.compare(a.getDisplayName(), b.getDisplayName());
	}
}
