/*
 * Abstract root for plugin objects that holds identity, credentials, a name and a notification
 * handler, plus a time-based refresh schedule. setNextRefresh moves the next refresh
 * REFRESH_INTERVAL seconds ahead, and isRefreshed reports whether that moment is still in the
 * future. invalidate moves the moment far into the past, so the next check fails and subclasses
 * reload. Update and invalidate notices both go to the handler, keyed by finder type and typed
 * UUID.
 */
package ch.dunes.common.object;

import ch.dunes.common.object.interfaces.IBase;
import ch.dunes.common.object.interfaces.ICredentials;
import ch.dunes.common.plugin.MSPluginFactory;
import ch.dunes.vso.sdk.api.IPluginNotificationHandler;

import java.util.Calendar;
import java.util.GregorianCalendar;

import org.apache.log4j.Logger;

public abstract class Base implements IBase {

    /**
     * Shared by every subclass that does not declare its own logger; it is named after the factory
     * class.
     */
    protected static Logger log = Logger.getLogger(MSPluginFactory.class);

    protected final String uuid;
    protected final String internalUuid;

    protected final ICredentials credentials;
    protected final String name;

    /**
     * Starts far in the past; the constructor replaces it at once through setNextRefresh.
     */
    protected Calendar nextRefresh = new GregorianCalendar(0, 0, 0, 0, 0, 0);

    /**
     * The notification handler, used to push object updates
     */
    protected final IPluginNotificationHandler notificationHandler;

    /**
     * Given in seconds and read from a system property for each instance, with a default of 300,
     * which is five minutes.
     */
    protected int REFRESH_INTERVAL = Integer.getInteger("ch.dunes.vso.sdk.microsoft.refresh.interval", 300);

    public Base(ICredentials credentials, String uuid, String internalId, String name, IPluginNotificationHandler notificationHandler) {
        this.credentials = credentials;
        this.uuid = uuid;
        this.internalUuid = internalId;
        this.name = name;
        this.notificationHandler = notificationHandler;

        this.setNextRefresh();
    }

    public String getUUID() {
        return uuid;
    }

    public String getTypedUUID() {
        // Joins the simple class name and the UUID, so a UserGroup with UUID abc gives
        // UserGroup:abc; this is the id sent with notifications.
        return this.getClass().getSimpleName() + ":" + this.getUUID();
    }

    public String getInternalUUID() {
        return this.internalUuid;
    }

    public String getName() {
        return name;
    }

    public String getFinderType() {
        return this.getClass().getSimpleName();
    }

    @Override
    public void remove() {
    }

    @Override
    public boolean isRefreshed() {
        Calendar now = GregorianCalendar.getInstance();
        return this.nextRefresh.after(now);
    }

    @Override
    public void setNextRefresh() {
        this.nextRefresh = GregorianCalendar.getInstance();
        this.nextRefresh.add(GregorianCalendar.SECOND, this.REFRESH_INTERVAL);
    }

    @Override
    public IPluginNotificationHandler getNotificationHandler() {
        return this.notificationHandler;
    }

    /**
     * Both notify methods send an invalidate notice; when there is no handler, they only log a
     * warning.
     */
    public void notifyElementUpdated() {
        if (this.notificationHandler != null) {
            this.notificationHandler.notifyElementInvalidate(this.getFinderType(), this.getTypedUUID());
        } else {
            log.warn("No Notification handler set");
        }
    }

    public void notifyElementInvalidate() {
        if (this.notificationHandler != null) {
            this.notificationHandler.notifyElementInvalidate(this.getFinderType(), this.getTypedUUID());
        } else {
            log.warn("No Notification handler set");
        }
    }

    @Override
    public void invalidate() {
        // Resetting the moment to the past makes isRefreshed return false until setNextRefresh
        // runs again.
        this.nextRefresh = new GregorianCalendar(0, 0, 0, 0, 0, 0);
        this.notifyElementUpdated();
    }

    public String toString() {
        return this.getTypedUUID();
    }
}
