/*
 * Perspective whose display name, also returned by getName, is the localized operator string from
 * the Perspectives bundle.
 */
package ch.dunes.vso.app;

import ch.dunes.util.Localizator;

public class VSOOperatorPerspective extends VSOPerspective {

    private static Localizator _localizator = new Localizator(VSODeveloperPerspective.class.getClassLoader(), "ch/dunes/vso/app/Perspectives");

    @Override
    public String toString() {
        return _localizator.getResourceString( "VSO_OPERATOR_PERSPECTIVE");
    }
}
