package com.vmware.o11n.localization.error;

/**
 * Asked what to do when a localization resource to write already exists.
 */
public interface LocalizationErrorHandler {

	/**
	 * Answers through the callback: replace or skip, this resource or all the following ones too.
	 * Without answer the resource is kept.
	 */
	void handleResourceExist(String resourceName, String resourceCategory, LocalizationErrorActionCallback callback);
}
