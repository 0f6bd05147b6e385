/*
 * Static checks on a factory client: user mode needs only a non-null client, while administrator
 * mode also needs a user with admin rights.
 */
package ch.dunes.vso.app;

import ch.dunes.model.client.VSOFactoryClient;

public class VSOHelper {

    public static boolean isUserMode(VSOFactoryClient factory) {

        boolean mode = false;
        if (factory != null) {
            mode = true;
        }
        return mode;
    }

    public static boolean isAdministratorMode(VSOFactoryClient factory) {

        boolean mode = false;
        if (factory != null && factory.getVSOUser() != null) {
            mode = factory.getVSOUser().hasAdminRights();
        }
        return mode;
    }
}
