/*
 * Administrator perspective whose only added behavior is its display name: toString returns the
 * localized VSO_ADMINISTRATOR_PERSPECTIVE text from the Perspectives bundle.
 */
package ch.dunes.vso.app;

import ch.dunes.util.Localizator;

/**
 * Perspective for VSO Administrators.
 * 
 */
public class VSOAdministratorPerspective extends VSOPerspective {

	private static Localizator _localizator = new Localizator(VSODeveloperPerspective.class.getClassLoader(), "ch/dunes/vso/app/Perspectives");
	
	public VSOAdministratorPerspective() {
		super();
	}

	public String toString() {
		return _localizator.getResourceString("VSO_ADMINISTRATOR_PERSPECTIVE");
	}
}
