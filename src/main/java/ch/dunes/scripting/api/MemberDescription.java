package ch.dunes.scripting.api;

/**
 * A member (attribute, method, event) of a scripting object.
 */
public abstract class MemberDescription extends BrowsableDescription {

	/**
	 * Abstract, so only concrete member kinds such as events and methods are ever built.
	 */
	protected MemberDescription(String name) {
		super(name);
	}
}
