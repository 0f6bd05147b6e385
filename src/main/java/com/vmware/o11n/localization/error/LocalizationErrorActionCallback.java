package com.vmware.o11n.localization.error;

/**
 * The answer to an existing localization resource. An answer "for all" holds for the rest of the
 * operation, so the handler is not asked again.
 */
public class LocalizationErrorActionCallback {

	private boolean replace;
	/**
	 * Both start false: an unanswered callback keeps the resource, for this one only.
	 */
	private boolean forAll;

	public void replace() {
		replace = true;
	}

	public void replaceAll() {
		replace = true;
		forAll = true;
	}

	/**
	 * Leaves forAll as set by an earlier call.
	 */
	public void skip() {
		replace = false;
	}

	public void skipAll() {
		replace = false;
		forAll = true;
	}

	public boolean isReplace() {
		return replace;
	}

	public boolean isForAll() {
		return forAll;
	}
}
