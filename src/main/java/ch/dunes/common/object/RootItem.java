/*
 * Top object for one directory connection, owning the base organizational unit, the favorites
 * manager, optional sub-domain roots and the server configuration. getById routes a lookup to the
 * favorites manager, to the base unit, or to a new object built from a distinguished name, then
 * falls back to each sub-domain in turn. findRelation exposes the base unit, the sub-domain units
 * and the favorites manager as child relations. Its name and UUID are not stored but read from the
 * base unit's LDAP context environment on each call.
 */
package ch.dunes.common.object;

import ch.dunes.ad.object.ADObjectFactory;
import ch.dunes.ad.object.FavoritesManager;
import ch.dunes.ad.object.ServerConfiguration;
import ch.dunes.ad.object.interfaces.IFavoritesManager;
import ch.dunes.ad.object.interfaces.IOU;
import ch.dunes.common.MSException;
import ch.dunes.common.object.interfaces.IBase;
import ch.dunes.common.object.interfaces.ICredentials;
import ch.dunes.common.object.interfaces.IRootItem;
import ch.dunes.common.plugin.MSPluginFactory;
import ch.dunes.vso.sdk.api.HasChildrenResult;
import ch.dunes.vso.sdk.api.IPluginNotificationHandler;

import java.util.ArrayList;
import java.util.List;

import javax.naming.Context;
import javax.naming.NamingException;
import javax.naming.directory.DirContext;

import org.apache.log4j.Logger;

public class RootItem extends Base implements IRootItem {

    /**
     * Finder type reported for this object in place of the class name.
     */
    public static final String FINDER_TYPE = "AdHost";
    /**
     * Hides Base.log, so this class logs under a logger named after RootItem.
     */
    protected static Logger log = Logger.getLogger(RootItem.class);

    private IOU baseOU;
    /**
     * May stay null until setSubDomains is called, and every method that iterates it checks for
     * null first.
     */
    private List<IRootItem> subDomains;
    private IFavoritesManager favManager;
    private MSPluginFactory factory;
    private ServerConfiguration hostConfiguration;

    public RootItem(ICredentials credentials, IOU baseOU, IFavoritesManager favManager, IPluginNotificationHandler notificationHandler, MSPluginFactory factory,
            ServerConfiguration adHostConfig) {
        // Empty identity values are passed because getUUID and getName are overridden to read
        // their values from the context.
        super(credentials, "", "", "", notificationHandler);
        this.baseOU = baseOU;
        this.favManager = favManager;
        this.factory = factory;
        this.hostConfiguration = adHostConfig;
    }

    public IOU getActiveDirectory() {
        return this.baseOU;
    }

    public List<IRootItem> getAllSubDomains() {
        return this.subDomains;
    }

    public void setSubDomains(List<IRootItem> subDomains) {
        this.subDomains = subDomains;
    }

    public IFavoritesManager getFavorites() {
        return this.favManager;
    }

    public IBase getParent() {
        return null;
    }

    /**
     * Does nothing, so a refresh on expiry leaves this object unchanged.
     */
    public void refresh() {
        //do nothing
    }

    public IBase getById(String typeName, java.util.List<String> id) throws MSException {
        try {
            // Favorites are matched by type name alone and never reach id.get(0).
            if (typeName.equals(FavoritesManager.class.getSimpleName())) {
                log.debug("Favorits => Fav Manager");
                return favManager.getById(typeName, id);
            } else if (id.get(0).equalsIgnoreCase(this.baseOU.getUUID())) {
                log.debug("Getting from baseOU");
                return this.baseOU.getById(typeName, id);
            } else {
                log.debug("createFromDistinguishedName");
                String adTypeName = typeName;

                // More than one id element switches the directory lookup to the ComputerAD type,
                // while the object that gets created is still queried with the original typeName.
                if (id.size() > 1) {
                    adTypeName = "ComputerAD";
                }

                IBase result = ADObjectFactory.createFromDistinguishedName(adTypeName, id.get(0), credentials, this.baseOU, notificationHandler, factory);
                if (result != null) {
                    // The created object resolves the final result itself, and a null from either
                    // step moves the lookup on to the sub-domains.
                    IBase toReturn = result.getById(typeName, id);
                    if (toReturn != null) {
                        return toReturn;
                    }
                }

                IBase toReturn = null;

                if (subDomains != null) {
                    for (IRootItem ri : subDomains) {
                        // Sub-domains are tried in list order with adTypeName, and the first
                        // non-null answer wins; if none answers, the method returns null.
                        toReturn = ri.getById(adTypeName, id);

                        if (toReturn != null) {
                            return toReturn;
                        }
                    }
                }

                return toReturn;
            }
        } catch (RuntimeException e) {
            log.error("Error when trying to get object of type " + typeName + ". Error: " + e.getMessage(), e);
        }
        return null;
    }

    public HasChildrenResult hasChildrenInRelation(String relationName) {
        // Answers Yes for every relation name, including names for which findRelation returns
        // null.
        return HasChildrenResult.Yes;
    }

    @SuppressWarnings("unchecked")
    public java.util.List<? extends IBase> findRelation(String relationName) {
        // The base unit and the favorites manager come back as single-item lists, while an unknown
        // relation name gives null rather than an empty list.
        if (relationName.equals("OrganizationalUnit")) {
            List tmp = new ArrayList();
            tmp.add(baseOU);
            return tmp;
        }
        if (relationName.equals("SubDomain")) {
            return getSubDomainsAsOu();
        }

        if (relationName.equals("Favorites")) {
            List tmp = new ArrayList();
            tmp.add(favManager);
            return tmp;
        }

        return null;
    }

    /**
     * Maps each sub-domain root to its base unit, and a null sub-domain list gives an empty
     * result.
     */
    private List<IOU> getSubDomainsAsOu() {
        ArrayList result = new ArrayList();
        if (subDomains == null) {
            return result;
        }
        for (IRootItem ri : subDomains) {
            result.add(ri.getActiveDirectory());
        }
        return result;
    }

    public DirContext getBaseContext() {
        return this.baseOU.getContext();
    }

    public void closeContext() {
        if (subDomains == null) {
            return;
        }
        for (IRootItem root : subDomains) {
            try {
                // Closes the base context of each sub-domain root; a failure is logged and the
                // loop goes on to the next root.
                root.getBaseContext().close();
            } catch (NamingException e) {
                log.warn("Error while closing Context", e);
            }
        }
    }

    @Override
    public String getFinderType() {
        return FINDER_TYPE;
    }

    @Override
    public String getName() {
        return getUrl();
    }

    @Override
    public String getUUID() {
        // Joins the principal and the provider URL from the context, so principal P and URL U give
        // P@U; a failed read turns that part into the text null.
        return getUserName() + "@" + getUrl();
    }

    public String getUrl() {
        return getEnvironmentProperty(Context.PROVIDER_URL);
    }

    private String getUserName() {
        return getEnvironmentProperty(Context.SECURITY_PRINCIPAL);
    }

    /**
     * Reads the value from the base unit's context environment each time it is called; a
     * NamingException is logged and gives null.
     */
    private String getEnvironmentProperty(String propName) {
        try {
            return (String) getBaseContext().getEnvironment().get(propName);
        } catch (NamingException e) {
            log.error("Error while retriving ldap context environment property " + propName, e);
            return null;
        }
    }

    public ServerConfiguration getHostConfiguration() {
        return this.hostConfiguration;
    }

    public void setHostConfiguration(ServerConfiguration adHostConfig) {
        this.hostConfiguration = adHostConfig;
    }
}
