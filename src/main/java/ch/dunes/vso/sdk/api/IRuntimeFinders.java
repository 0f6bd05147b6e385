package ch.dunes.vso.sdk.api;

/**
 * An adaptor whose finder types are only known at run time; the server gives it the contributor
 * through which it declares them.
 */
public interface IRuntimeFinders {

	/**
	 * Keep the contributor: each later setRuntimeFinders call on it replaces the finders.
	 */
	void setRuntimeFinderContributer(IRuntimeFinderContributor contributor);
}
