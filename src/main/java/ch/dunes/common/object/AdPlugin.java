/*
 * Supplies the fixed identifier string for the plugin.
 */
package ch.dunes.common.object;

public class AdPlugin {

    public String getId() {
        return "AdPlugin";
    }
}
