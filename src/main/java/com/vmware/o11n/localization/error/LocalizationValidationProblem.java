package com.vmware.o11n.localization.error;

/**
 * A problem in the localization resources of a workflow: the resource and locale it is in, a
 * short and a full description.
 */
public class LocalizationValidationProblem {

	private final String resourceName;
	private final String locale;
	private final String shortDescription;
	private final String description;

	public LocalizationValidationProblem(String resourceName, String locale, String shortDescription, String description) {
		this.resourceName = resourceName;
		this.locale = locale;
		this.shortDescription = shortDescription;
		this.description = description;
	}

	public String getResourceName() {
		return resourceName;
	}

	public String getLocale() {
		return locale;
	}

	public String getShortDescription() {
		return shortDescription;
	}

	public String getDescription() {
		return description;
	}

	@Override
	public String toString() {
		// Leaves out the full description; resource "msgs", locale "fr" and short description
		// "Missing" give "msgs:fr Missing".
		return resourceName + ":" + locale + " " + shortDescription;
	}
}
