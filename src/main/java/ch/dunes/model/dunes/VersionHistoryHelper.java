package ch.dunes.model.dunes;

import ch.dunes.model.IVSOFactory;
import ch.dunes.model.client.IVSOFactoryClient;
import ch.dunes.util.DunesServerException;

import java.rmi.RemoteException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Reading, extending and storing version histories.
 */
public class VersionHistoryHelper {

    private static final Logger log = LoggerFactory.getLogger(VersionHistoryHelper.class);

    private VersionHistoryHelper() {
    }

    /**
     * The history of an element as held by its factory; an empty one (bound to the factory, not
     * stored yet) when the factory holds none, the element has no factory or a client not
     * connected, or reading fails (the failure is logged).
     */
    public static VersionHistory readVersionHistory(DunesObject element) {
        VersionHistory history = null;
        // Reads only when the factory is an IVSOFactory and the element has an id, and not through
        // a client factory that is disconnected; any other case goes straight to the empty history
        // below.
        if (element.getFactory() instanceof IVSOFactory && element.getId() != null
                && !(element.getFactory() instanceof IVSOFactoryClient && !((IVSOFactoryClient) element.getFactory()).isConnected())) {
            try {
                history = ((IVSOFactory) element.getFactory()).getVersionHistory(element.getId());
            } catch (Exception e) {
                log.warn("Unable to read the version history of " + element + ": " + e.getMessage(), e);
            }
        }
        if (history == null) {
            // The empty history has no id, so storeVersionHistory inserts it rather than updating
            // it.
            history = new VersionHistory(element.getFactory(), null);
            history.setDunesObjectId(element.getId());
        }
        return history;
    }

    /**
     * Stores a history in the factory: inserted when it has no id yet, else updated.
     *
     * @return the history as stored
     */
    public static VersionHistory storeVersionHistory(IVSOFactory factory, VersionHistory history)
            throws RemoteException, DunesServerException {
        if (history.getId() == null) {
            VersionHistory inserted = factory.insertVersionHistory(history);
            // When the factory returns nothing from the insert, the given history is returned in
            // its place.
            return inserted != null ? inserted : history;
        }
        factory.updateVersionHistory(history);
        return history;
    }

    /**
     * Adds a version to a copy of the element's history and gives the copy to the element. The
     * copy is stored when the element is saved (VersionableHelper.saveVersionableElement), which
     * also records the element's content for that version.
     *
     * @return the history with the new version
     */
    public static VersionHistory incrementVersion(IVersionable element, String nextVersion, String comment,
            String username) {
        VersionHistory current = element.getVersionHistory();
        // The copy keeps the factory and id of the current history, so storing it updates the same
        // record. An element with no history gets a copy with no id, which is inserted when
        // stored.
        VersionHistory history = new VersionHistory(current == null ? null : current.getFactory(),
                current == null ? null : current.getId());
        if (current != null) {
            history.setXmlContent(current.getXmlContent());
            history.setDunesObjectId(current.getDunesObjectId());
        }
        history.addVersionHistoryItem(new VersionHistoryItem(nextVersion, comment, username));
        // The element's previous history object is replaced, not changed, so it still holds the
        // versions it had before.
        element.setVersionHistory(history);
        return history;
    }

    /** The last version of a policy template, null when it has none. */
    public static VersionHistoryItem getLastVersion(IDunesObjectFactory factory, PolicyTemplate template) {
        try {
            // A factory that is not an IVSOFactory throws ClassCastException here, which the catch
            // below turns into null.
            VersionHistory history = ((IVSOFactory) factory).getVersionHistory(template.getId());
            return history == null ? null : history.getLastVersion();
        } catch (Exception e) {
            log.error("Unable to read the version history of " + template + ": " + e.getMessage(), e);
            // A failed read gives the same result as a template with no history.
            return null;
        }
    }

    /**
     * Records a version of a policy (policies have no version field of their own: their history,
     * stored apart, tells which version of their template they were made from).
     */
    public static void setLastVersion(IDunesObjectFactory factory, Policy policy, String version, String comment,
            String username) throws RemoteException, DunesServerException {
        IVSOFactory store = (IVSOFactory) factory;
        // Unlike getLastVersion, read and store failures reach the caller here.
        VersionHistory history = store.getVersionHistory(policy.getId());
        if (history == null) {
            history = new VersionHistory(store, null);
            history.setDunesObjectId(policy.getId());
        }
        history.addVersionHistoryItem(new VersionHistoryItem(version, comment, username));
        // The stored history is not returned or kept on the policy.
        storeVersionHistory(store, history);
    }
}
