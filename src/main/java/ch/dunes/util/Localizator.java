package ch.dunes.util;

/**
 * Resource bundle lookup for the client and the tools. The lookup itself is the plug-ins'
 * {@link com.vmware.o11n.plugin.ad.util.Localizator}: the bundle is loaded by base name with
 * ResourceBundle rules (locale fallback down to the base properties file), a missing key reads as
 * "[KEY]" and a missing bundle throws at construction.
 */
public class Localizator extends com.vmware.o11n.plugin.ad.util.Localizator {

    /**
     * @param loader       loader used to find the bundle; null means this class's loader
     * @param resourcePath base name of the bundle, e.g. "ch/dunes/vso/app/resources/VSO"
     */
    public Localizator(ClassLoader loader, String resourcePath) {
        // Both arguments are passed through unchanged, so every lookup rule belongs to the
        // superclass.
        super(loader, resourcePath);
    }
}
