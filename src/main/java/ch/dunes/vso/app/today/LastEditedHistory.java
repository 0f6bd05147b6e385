package ch.dunes.vso.app.today;

import ch.dunes.model.client.IVSOFactoryClient;

/**
 * The URIList for all last edited workflows, modules, ...
 *
 */
public class LastEditedHistory extends URIHistoryExt {

    /*
     * Instance of the last edited history for the current VSO user (can be
     * null).
     */
    private static LastEditedHistory _common;

    /**
     * Create a new recent edited urilist for the given user, the list cannot be
     * shared between two different users.
     */
    public LastEditedHistory(IVSOFactoryClient factory) {
        super(factory);
    }

    @Override
    protected String getHistoryFileName() {
        // Per-user file named after the common name, e.g. "admin" gives "admin-edited-list.xml".
        return factory.getVSOUser().getCommonName() + "-edited-list.xml";
    }

    /**
     * Get the common recent opened edited history (related to the connected
     * user, for the current server).
     */
    public static LastEditedHistory getCommonLastEditedHistory() {
        // Null until the setup method runs, and again once the connection is closed.
        return _common;
    }

    /**
     * Setup the common recent opened edited history (after the connection of a
     * VSO Factory Client for the current user ...) When the connection is
     * closed, simply set this value null.
     */
    public static void setupCommonWorkflowLaunchHistory(IVSOFactoryClient factory) {
        // Replaces any previous shared instance. Nothing is loaded here.
        _common = new LastEditedHistory(factory);
    }
}
