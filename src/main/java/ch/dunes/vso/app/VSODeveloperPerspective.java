/*
 * Perspective whose toString returns a localized name from the Perspectives resource bundle.
 */
package ch.dunes.vso.app;

import ch.dunes.util.Localizator;

public class VSODeveloperPerspective extends VSOPerspective {
		
	private static Localizator _localizator = new Localizator(VSODeveloperPerspective.class.getClassLoader(), "ch/dunes/vso/app/Perspectives");

	public String toString() {
		return _localizator.getResourceString("VSO_DEVELOPER_PERSPECTIVE");
	}
}
