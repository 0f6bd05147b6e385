/*
 * Contract for the objects in the plugin's directory tree. Each object has identity strings, a
 * parent link, refresh and invalidate state, and navigation by relation name. MSPluginFactory
 * compares getTypedUUID against incoming ids. It also resolves parsed ids through getById and
 * passes relation queries and child checks on to these objects.
 */
package ch.dunes.common.object.interfaces;

import ch.dunes.common.MSException;
import ch.dunes.vso.sdk.api.HasChildrenResult;
import ch.dunes.vso.sdk.api.IPluginNotificationHandler;

import java.util.List;

public interface IBase {

    public abstract String getInternalUUID();

    public abstract String getUUID();

    public abstract String getTypedUUID();

    public abstract String getName();

    public abstract String getFinderType();

    public abstract IBase getParent();

    /**
     * Refreshes the object.
     */
    public abstract void refresh();

    /**
     * Tells whether the object has been refreshed.
     */
    public abstract boolean isRefreshed();

    /**
     * Invalidates the object.
     */
    public abstract void invalidate();

    /**
     * Sets the next refresh time.
     */
    public abstract void setNextRefresh();

    public abstract void remove();

    /**
     * The factory passes in the id text after the first colon, split on its ID_SEPARATOR, so ids
     * holds those pieces in their original order.
     */
    public abstract IBase getById(String type, List<String> ids) throws MSException;

    public abstract IPluginNotificationHandler getNotificationHandler();

    public abstract HasChildrenResult hasChildrenInRelation(String relationName);

    public abstract List<? extends IBase> findRelation(String relationName);
}
