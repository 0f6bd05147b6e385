/*
 * Per-session access point to an Active Directory tree. It holds one root item for the configured
 * domain, the root items of its sub-domains, and an object factory whose uuid cache is checked
 * before any id is parsed. setAdHostConfiguration must succeed before lookups return anything. It
 * tears down the old tree, opens an LDAP context with either the session's or the shared
 * credentials, builds the base OU and sub-domains, then invalidates everything. The find, findAll
 * and findRelation methods parse uncached ids of the form type:part!@@$$!part, resolve them
 * through the root item, and search the root and each sub-domain recursively.
 */
package ch.dunes.common.plugin;

import ch.dunes.ad.ADException;
import ch.dunes.ad.object.ADObjectFactory;
import ch.dunes.ad.object.FavoritesManager;
import ch.dunes.ad.object.ServerConfiguration;
import ch.dunes.ad.object.interfaces.IOU;
import ch.dunes.common.MSException;
import ch.dunes.common.object.Credentials;
import ch.dunes.common.object.RootItem;
import ch.dunes.common.object.interfaces.IBase;
import ch.dunes.common.object.interfaces.ICredentials;
import ch.dunes.common.object.interfaces.IRootItem;
import ch.dunes.common.plugin.config.ActiveDirectoryConfiguration;
import ch.dunes.common.plugin.config.MSConfigurationAdaptor;
import ch.dunes.common.tools.MSConnectionHelper;
import ch.dunes.util.EncryptHelper;
import ch.dunes.util.Localizator;
import ch.dunes.vso.sdk.api.HasChildrenResult;
import ch.dunes.vso.sdk.api.IPluginFactory;
import ch.dunes.vso.sdk.api.IPluginNotificationHandler;
import ch.dunes.vso.sdk.api.PluginExecutionException;
import ch.dunes.vso.sdk.api.QueryResult;
import ch.dunes.vso.sdk.api.query.IQuerySupport;
import ch.dunes.vso.sdk.api.query.QuerySpec;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;
import java.util.regex.Pattern;

import javax.naming.directory.DirContext;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

public class MSPluginFactory implements IPluginFactory, IQuerySupport {

    /**
     * Passed to each domain's search, and also compared by findAll against the combined result
     * size.
     */
    private static final Long SEARCH_COUNT_LIMIT_PER_DOMAIN = 100L;

    protected final static Logger log = Logger.getLogger(MSPluginFactory.class);

    /**
     * Separates the id parts after the type prefix; it is split with Pattern.quote because $ is a
     * regex metacharacter.
     */
    public final static String ID_SEPARATOR = "!@@$$!";

    public final static Localizator localErrorMessage = new Localizator(MSConfigurationAdaptor.class.getClassLoader(),
            "ch/dunes/common/plugin/ErrorMessages");

    /**
     * Null until a connection succeeds and again after a failed one; isConnected and most lookups
     * depend on it.
     */
    private RootItem rootItem;

    protected final String sessionId;

    protected final IPluginNotificationHandler notificationHandler;

    protected final String pluginName;

    /**
     * The session's own login, used only when the configuration does not request a shared session.
     */
    private final String username;
    private final String password;

    /**
     * Owns the uuid cache used by find, findRelation and hasChildrenInRelation; destroy resets it.
     */
    private ADObjectFactory objectFactory = new ADObjectFactory();

    /**
     * Null until setAdHostConfiguration is first called, which is why the first call skips
     * destroy.
     */
    private ActiveDirectoryConfiguration pluginConfiguration;

    /**
     * Creates a plugin factory for one session. The connection is set up later by setAdHostConfiguration.
     * 
     * @param username
     *      credentials to connect to the ActiveDirectory
     * @param password
     *      credentials to connect to the ActiveDirectory
     * @param pluginName
     *      the name of the plugin
     * @param sessionId
     *      each MSPluginFactory must have a unique sessionId.
     * @param notificationHandler
     *      handler used to notify element changes
     */
    public MSPluginFactory(final String username, final String password, final String pluginName, final String sessionId,
            final IPluginNotificationHandler notificationHandler) {

        if (log.isDebugEnabled()) {
            log.debug("Create MSPluginFactory for username [" + username + "], sessionId [" + sessionId + "]");
        }

        this.pluginName = pluginName;
        this.sessionId = sessionId;
        this.notificationHandler = notificationHandler;

        this.username = username;
        this.password = password;
    }

    /**
     * Returns the AD credentials either taken from the plugin configuration or
     * taken from the given session.
     * 
     * @param pluginConfiguration
     * @return ICredentials
     */
    public ICredentials getADCredentials(ActiveDirectoryConfiguration pluginConfiguration) {

        // A null configuration yields null credentials rather than falling back to the session
        // login.
        if (pluginConfiguration == null) {
            return null;
        }

        ICredentials credentials;
        if (!pluginConfiguration.isUseSharedSession()) {

            credentials = new Credentials(username, password);

        } else {

            String sharedUsername = pluginConfiguration.getSharedUserName();
            String sharedPassword = pluginConfiguration.getSharedUserPassword();

            // The stored shared password is encrypted. A null one stays null, and a decrypt
            // failure becomes an unchecked exception that propagates out of initAdHostConnection
            // and setAdHostConfiguration.
            if (sharedPassword != null) {
                try {
                    sharedPassword = EncryptHelper.decrypt(sharedPassword);

                } catch (Exception e) {
                    String msg = "Provided credentials are corrupted.";
                    log.error(msg, e);
                    throw new RuntimeException(msg);
                }
            }

            credentials = new Credentials(sharedUsername, sharedPassword);
        }

        return credentials;
    }

    /**
     * Each sub-domain OU becomes its own root item that shares the favorites manager and current
     * configuration. A null input gives an empty list, never null.
     */
    private List<IRootItem> buildSubDomainRootItems(List<IOU> tmpSubDomainOU, FavoritesManager fm) {

        ArrayList<IRootItem> result = new ArrayList<IRootItem>();
        if (tmpSubDomainOU == null) {
            return result;
        }

        for (IOU ou : tmpSubDomainOU) {

            result.add(getADObjectFactory().createRootItem(getADCredentials(pluginConfiguration), ou, fm, notificationHandler, this,
                    ServerConfiguration.fromActiveDirectoryConfiguration(pluginConfiguration)));
        }

        return result;
    }

    public ADObjectFactory getADObjectFactory() {
        return objectFactory;
    }

    @Override
    public List findRelation(String parentType, String parentId, String relationName) {

        return findRelation(parentType, parentId, relationName, null);
    }

    /**
     * Finds a MsHost-Object previously initiated
     * 
     * @param id
     *      the internal id of the host to find
     * @return the host found
     */
    private IBase findRootItemById(String id) {

        // The root is checked first, then each sub-domain by typed uuid; the result is null when
        // nothing is connected or nothing matches.
        if (rootItem != null) {
            if (rootItem.getTypedUUID().equals(id)) {
                return rootItem;

            } else {
                List<IRootItem> hosts = rootItem.getAllSubDomains();
                for (IRootItem host : hosts) {
                    if (host.getTypedUUID().equals(id)) {
                        return host;
                    }
                }
            }
        }

        return null;
    }

    /**
     * Establishes an initial connection to an AD Host and set internal structure.
     */
    private void initAdHostConnection() {

        // A missing configuration or a blank LDAP URL counts as unconfigured, and the existing
        // tree is torn down instead.
        if (isHostConfigured()) {

            log.trace("Initializing AD host connection. [" + pluginConfiguration.getLdapUrl() + "]");

            DirContext adHostLdapContext = null;

            ICredentials userCredentials = getADCredentials(pluginConfiguration);

            // Cleared before connecting so that a failed attempt leaves the factory disconnected
            // rather than still pointing at the old tree.
            rootItem = null;
            try {
                adHostLdapContext = MSConnectionHelper.getLdapContext(pluginConfiguration.getProperties(), userCredentials);
            } catch (Exception e) {
                // A failed connection is only logged; the context stays null, no tree is built,
                // and find returns null afterwards.
                log.error(localErrorMessage.getResourceString("CREATING_INITIAL_LDAP_CONTEXT"), e);
            }

            if (adHostLdapContext != null) {

                FavoritesManager fm = getADObjectFactory().createFavoritesManager(userCredentials, null, this, notificationHandler);

                IOU ldapBaseOU = null;
                List<IOU> tmpSubDomainOU = null;
                // An ADException is logged. Without a base OU no root item is created. destroy
                // checks the base OU for null, and a null list becomes empty.
                try {
                    ldapBaseOU = MSConnectionHelper.createBaseOU(pluginConfiguration.getProperties(), userCredentials, adHostLdapContext, notificationHandler, this,
                            getADObjectFactory());
                    tmpSubDomainOU = MSConnectionHelper.createAllSubDomainOU(pluginConfiguration.getProperties(), userCredentials, adHostLdapContext, notificationHandler, this);
                } catch (ADException e) {
                    log.error("Cannot read the base OU or sub-domains of the AD host.", e);
                }

                // The context is closed here because no root item is created to hold it; a failure
                // to close is logged at debug level only.
                if (ldapBaseOU == null) {
                    try {
                        adHostLdapContext.close();
                    } catch (Exception ce) {
                        log.debug("Closing the initial LDAP context failed.", ce);
                    }
                    return;
                }

                rootItem = getADObjectFactory().createRootItem(userCredentials, ldapBaseOU, fm, notificationHandler, this,
                        ServerConfiguration.fromActiveDirectoryConfiguration(pluginConfiguration));
                rootItem.setSubDomains(buildSubDomainRootItems(tmpSubDomainOU, fm));
            }

        } else {
            // destroy runs even when no tree exists, so the object factory cache is still reset.
            destroy();
            rootItem = null;
        }
    }

    private IRootItem findRootItem(String parentId) {

        if (rootItem == null) {
            return null;
        }

        // Matching uses the base OU's toString, not the typed uuid. A null id or one matching the
        // root returns the root, an unmatched id returns null, and if several sub-domains match,
        // the last one wins.
        if (parentId != null) {
            if (!rootItem.getActiveDirectory().toString().equals(parentId)) {

                IRootItem result = null;
                for (IRootItem ir : rootItem.getAllSubDomains()) {
                    if (ir.getActiveDirectory().toString().equals(parentId)) {
                        result = ir;
                    }
                }

                return result;
            }
        }

        return rootItem;
    }

    @Override
    public Object find(String type, String id) {

        return find(type, id, null);
    }

    @Override
    public HasChildrenResult hasChildrenInRelation(String parentType, String parentId, String relationName) {

        return hasChildrenInRelation(parentType, parentId, relationName, null);
    }

    @Override
    public QueryResult findAll(String type, String query) {

        return findAll(type, query, null);
    }

    public List<Object> findAllObjects(String type, String query, boolean exact) {

        return findAllObjects(rootItem, type, query, exact, null);
    }

    @Override
    public void executePluginCommand(String cmd) throws PluginExecutionException {

    }

    public String getSessionId() {
        return sessionId;
    }

    public void invalidateAll() {

        if (rootItem != null) {
            rootItem.getActiveDirectory().invalidate();
        }
        // The notification is sent even when no tree exists, with null type and id.
        notificationHandler.notifyElementInvalidate(null, null);
    }

    public void invalidate(String type, String id) {

        // Precondition: type and id must resolve through find to an IBase.
        IBase obj = (IBase)find(type, id);
        obj.invalidate();
    }

    public IOU getBaseOU() {
        // Precondition: a connection exists, because rootItem is null until setAdHostConfiguration
        // succeeds.
        return rootItem.getActiveDirectory();
    }

    /**
     * Removes the base OU, closes the root item's context and resets the object factory.
     */
    public void destroy() {
        if (rootItem != null) {
            if (rootItem.getActiveDirectory() != null) {
                rootItem.getActiveDirectory().remove();
            }
            rootItem.closeContext();
        }

        // The reset runs even when no tree existed, so the cache is always cleared after destroy.
        objectFactory.reset();
    }

    private boolean isHostConfigured() {
        // isNotBlank rejects null, empty and whitespace-only URLs.
        return pluginConfiguration != null && StringUtils.isNotBlank(pluginConfiguration.getLdapUrl());
    }

    private boolean isConnected() {
        return rootItem != null;
    }

    public void setAdHostConfiguration(ActiveDirectoryConfiguration newCfg) {

        // The first call has nothing to tear down; later calls destroy the previous tree before
        // the configuration is replaced.
        if (pluginConfiguration != null) {
            destroy();
        }

        pluginConfiguration = newCfg;
        initAdHostConnection();

        // Runs after every reconfiguration, including a failed connection, so clients drop views
        // of the old tree.
        invalidateAll();
    }

    @Override
    public Object find(String type, String id, QuerySpec qs) {

        try {

            Object result = null;

            /*
             * id has the form "<type>:<part>!@@$$!<part>..."
             */

            log.debug("Finding: '" + type + "', ID: '" + id + "'");

            // While no root item exists, every lookup returns null, including cached ones.
            if (!isConnected()) {
                log.warn("Connection with Active Directory server not initilized.");
                return null;
            }

            // First try to get an instance from "cache" by its uuid.
            IBase item = objectFactory.getItemByUuid(id);

            // A cache hit is returned whatever type was requested.
            if (item != null) {
                if (log.isDebugEnabled()) {
                    log.debug("Object '" + id + "' was found in \"cache\". Object Typed UUID = '" + item.getTypedUUID() + "'");
                }
                result = item;
            } else {

                if (log.isDebugEnabled()) {
                    log.debug("Find item. TypeName: " + type);
                }

                // AdHost ids are compared with the typed uuids of the root and sub-domain items
                // and are never parsed.
                if (type.equals("AdHost")) {
                    result = findRootItemById(id);

                } else {

                    // Example: "X:a!@@$$!b" gives typeName "X" and ids [a, b]. An id without a
                    // colon returns null.
                    int typeEnd = id.indexOf(":");
                    if (typeEnd == -1) {
                        return null;
                    }
                    String typeName = id.substring(0, typeEnd);
                    // Wrapped in a Vector so the list can be modified, unlike the fixed-size view
                    // that Arrays.asList returns.
                    List<String> ids = new Vector<>(Arrays.asList(id.substring(id.indexOf(":") + 1).split(Pattern.quote(ID_SEPARATOR))));

                    if (rootItem != null) {
                        result = rootItem.getById(typeName, ids);
                    }
                }
            }

            if (result == null) {
                log.warn("Object '" + id + "' of type " + type + " not found");
            }

            return result;

        } catch (MSException e) {
            log.debug("MS Plugin Factory: Find(" + type + ", " + id + ")");
        }

        return null;
    }

    @Override
    public QueryResult findAll(String type, String query, QuerySpec qs) {

        List<Object> result = null;

        /*
         * search() without optional QuerySpec parameter.
         */
        if (qs == null) {

            // Without a connection, the path with no QuerySpec returns null rather than an empty
            // result.
            if (!isConnected()) {
                return null;
            }

            // AdHost ignores the query and lists the root followed by every sub-domain root item.
            if ("AdHost".equals(type)) {
                result = new ArrayList<Object>();

                if (rootItem != null) {
                    result.add(rootItem);
                    result.addAll(rootItem.getAllSubDomains());
                }

            } else {
                result = findAllObjects(rootItem, type, query, false, SEARCH_COUNT_LIMIT_PER_DOMAIN);
            }

            if (result == null) {
                return new QueryResult();
            }

            // The total becomes -1 once the combined size reaches the per-domain limit. For
            // example, 40 hits report 40, but 60 in the root plus 60 in a sub-domain report -1.
            return new QueryResult(result, result.size() < SEARCH_COUNT_LIMIT_PER_DOMAIN ? result.size() : -1);
        }

        /*
         * search() with optional QuerySpec parameter.
         */
        result = findAllObjects(rootItem, type, qs);

        // This path has no connection check; with a null root, findAllObjects returns an empty
        // list and the total is 0.
        if (result == null) {
            return new QueryResult();
        }

        // The page size plays the same role as the limit above: a result as large as the page
        // reports -1.
        return new QueryResult(result, result.size() < qs.getPaging().getSize() ? result.size() : -1);
    }

    /**
     * search() with QuerySpec
     * @param rootItemToStartSearch 
     * 
     * @param type
     * @param qs
     * @return
     */
    private List<Object> findAllObjects(IRootItem rootItemToStartSearch, String type, QuerySpec qs) {

        List<Object> result = new ArrayList<Object>();

        // Depth-first: this domain's hits come before those of each sub-domain, in list order; a
        // null start adds nothing.
        if (rootItemToStartSearch != null) {

            result.addAll(rootItemToStartSearch.getActiveDirectory().search(type, qs));

            // recursion to next sub-domains, if any
            List<IRootItem> allSubDomains = rootItemToStartSearch.getAllSubDomains();
            if (allSubDomains != null) {
                for (IRootItem ri : allSubDomains) {
                    result.addAll(findAllObjects(ri, type, qs));
                }
            }
        }

        return result;
    }

    /**
     * search() without QuerySpec
     * @param rootItemToStartSearch 
     * 
     * @param type
     * @param query
     * @return
     */
    private List<Object> findAllObjects(IRootItem rootItemToStartSearch, String type, String query, boolean exact, Long limitPerDomain) {

        List<Object> result = new ArrayList<Object>();

        if (rootItemToStartSearch != null) {

            // The limit applies to each domain's search separately, so the combined list can
            // exceed it.
            result.addAll(rootItemToStartSearch.getActiveDirectory().search(type, query, exact, limitPerDomain));

            // recursion to next sub-domains, if any
            List<IRootItem> allSubDomains = rootItemToStartSearch.getAllSubDomains();
            if (allSubDomains != null) {
                for (IRootItem ri : allSubDomains) {
                    result.addAll(findAllObjects(ri, type, query, exact, limitPerDomain));
                }
            }
        }

        return result;
    }

    @Override
    public HasChildrenResult hasChildrenInRelation(String parentType, String parentId, String relationName, QuerySpec qs) {

        // Only cached items are consulted; an uncached id or a null id gives Unknown, and the id
        // is never parsed.
        if (parentId == null) {
            return HasChildrenResult.Unknown;
        }
        IBase parent = objectFactory.getItemByUuid(parentId);
        if (parent != null) {
            HasChildrenResult ret = parent.hasChildrenInRelation(relationName);
            return ret;
        }
        return HasChildrenResult.Unknown;
    }

    @Override
    public List<?> findRelation(String parentType, String parentId, String relationName, QuerySpec qs) {

        List result = null;

        long started = System.currentTimeMillis();
        if (log.isTraceEnabled()) {
            log.trace(" --findRelation parentType[" + parentType + "], parentId[" + parentId + "], relationName[" + relationName + "]");
        }

        // With no parent type or id, the top level is listed: just the root item, or an empty list
        // when disconnected.
        if (parentType == null || parentId == null) {

            result = new ArrayList();
            if (rootItem != null) {
                result.add(rootItem);
            }

        } else {

            if (parentType.equals("AdHost")) {
                IBase parent = findRootItemById(parentId);
                if (parent != null) {
                    result = parent.findRelation(relationName);
                }

            } else if (parentType.equals("ActiveDirectory")) {

                IRootItem ri = findRootItem(parentId);
                if (ri != null) {
                    // The SubDomain relation is answered by the root item itself; every other
                    // relation goes to that domain's base OU.
                    if ("SubDomain".equals(relationName)) {
                        result = ri.findRelation(relationName);
                    } else {
                        result = ri.getActiveDirectory().findRelation(relationName);
                    }
                }

            } else {
                IBase parent = objectFactory.getItemByUuid(parentId);
                // An uncached parent is resolved by parsing its id as find does; with no root
                // item, the result stays null.
                if (parent == null && rootItem != null) {

                    int typeIndex = parentId.indexOf(":");
                    if (typeIndex == -1) {
                        // A parent id with no colon returns null instead of a list.
                        return null;
                    }
                    String typeName = parentId.substring(0, typeIndex);
                    List<String> ids = Arrays.asList(parentId.substring(parentId.indexOf(":") + 1).split(Pattern.quote(ID_SEPARATOR)));

                    try {
                        parent = rootItem.getById(typeName, ids);
                    } catch (MSException e) {
                        // A failed lookup is logged without the exception and leaves the result
                        // null.
                        log.debug("MS Plugin Factory: FindRelation(" + parentType + ", " + parentId + ", " + relationName + ")");
                    }
                }

                if (parent != null) {
                    result = parent.findRelation(relationName);
                }
            }
        }

        if (log.isTraceEnabled()) {
            log.trace(" --findRelation parentType[" + parentType + "], parentId[" + parentId + "], relationName[" + relationName + "] completed [" + (System.currentTimeMillis() - started));
        }

        // Callers receive null when the parent type is known but the parent cannot be resolved.
        return result;

    }
}
