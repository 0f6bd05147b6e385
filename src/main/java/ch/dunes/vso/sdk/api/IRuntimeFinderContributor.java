package ch.dunes.vso.sdk.api;

import java.util.Collection;

/**
 * Lets a plug-in replace its run-time finders: each call drops the finders given before and
 * declares the new ones.
 */
public interface IRuntimeFinderContributor {

	/**
	 * An empty collection removes all the finders given before.
	 */
	void setRuntimeFinders(Collection<SDKRuntimeFinderDefinition> finders);
}
