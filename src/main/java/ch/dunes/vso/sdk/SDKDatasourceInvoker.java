/*
 * Wraps one session's plug-in factory and calls its lookup and command methods by name through an
 * IInvoker, with the timeouts held by the owning SDKDatasource. The invoker is chosen once at
 * construction: DirectInvoker in direct mode, TimeoutedInvoker when the datasource forbids
 * concurrent calls, and otherwise none, in which case getInvoker creates a new TimeoutedInvoker
 * for each call. The fetch methods return null early when no factory is available and rethrow
 * InvocationTargetException from the plug-in. Concurrency, timeout and other failures are logged
 * and replaced with a fallback value. Factory creation errors are read from the
 * PluginFactoryCreator.
 */
package ch.dunes.vso.sdk;

import ch.dunes.vso.sdk.api.HasChildrenResult;
import ch.dunes.vso.sdk.api.IPluginFactory;
import ch.dunes.vso.sdk.api.PluginExecutionException;
import ch.dunes.vso.sdk.api.QueryResult;

import java.lang.reflect.InvocationTargetException;
import java.util.List;
import java.util.concurrent.TimeoutException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * SDKDatasourceInvoker.
 * <p/>
 * It choose which invoker to use.
 */
public class SDKDatasourceInvoker {

    protected final static Logger log = LoggerFactory.getLogger(SDKDatasourceInvoker.class);

    private SDKSession session;

    private final PluginFactoryCreator pluginFactoryCreator;

    private SDKDatasource datasource;

    private IInvoker commonInvoker;

    private boolean directInvoker = false;

    /**
     * Null arguments are rejected; the class loader is used only when a DirectInvoker is created.
     */
    protected SDKDatasourceInvoker(SDKDatasource datasource, SDKSession session, PluginFactoryCreator pluginFactoryCreator,
                                   boolean directInvoker, ClassLoader classLoader) {
        if (datasource == null)
            throw new IllegalArgumentException("Datasource cannot be null");
        if (session == null)
            throw new IllegalArgumentException("Session cannot be null");
        if (pluginFactoryCreator == null)
            throw new IllegalArgumentException("pluginFactoryCreator cannot be null");
        this.datasource = datasource;
        this.pluginFactoryCreator = pluginFactoryCreator;
        this.session = session;
        this.directInvoker = directInvoker;
        initInvoker(classLoader);
    }

    protected void initInvoker(ClassLoader classLoader) {
        // Boolean.getBoolean is true only when the JVM system property of that name equals "true"
        // (case ignored); it then forces direct invocation for every session, whatever the
        // datasource mode.
        if (isDirectInvoker() || Boolean.getBoolean("com.vmware.vmo.plugin-invoker-direct")) {
            commonInvoker = new DirectInvoker(classLoader);
        } else {
            // When concurrent calls are allowed, commonInvoker stays null and getInvoker falls
            // back to a fresh TimeoutedInvoker per call.
            if (!datasource.isAllowsConcurrentCall()) {
                commonInvoker = new TimeoutedInvoker();
            }
        }
    }

    /**
     * Calls the factory's findRelation with three String arguments and casts the result to a List;
     * a failed cast is caught by the general catch, so the method returns null.
     */
    public Object[] fetchRelation(final String parentType, final String parentId, final String relationName) throws InvocationTargetException {
        if (getPluginFactory() == null) return null;
        List col = null;
        try {
            col = (List) getInvoker().invoke(getPluginFactory(),
                    "findRelation",
                    new Class[]{String.class, String.class, String.class},
                    new Object[]{parentType, parentId, relationName},
                    datasource.getFetchRelationTimeout()
            );
        } catch (ConcurrentInvocationException e) {
            log.warn("Concurrent invocation 'fetchRelation' : " + e.getMessage());
        } catch (InvocationTargetException e) {
            throw e;
        } catch (TimeoutException e) {
            log.warn("Timeout on invoker");
        } catch (Exception e) {
            log.warn("Unexcepted error on call : " + getPluginFactory() + ".findRelation() reason : " + e, e);
        }
        // A List of two objects becomes a two-element array; a null result from the plug-in, or
        // any swallowed failure, gives null.
        if (col != null) {
            return col.toArray();
        } else {
            return null;
        }
    }

    /**
     * Once a factory exists, this never returns null: every swallowed failure yields an empty
     * QueryResult built with null.
     */
    public QueryResult fetchAll(String type, String query) throws InvocationTargetException {
        if (getPluginFactory() == null) return null;
        QueryResult ret = null;
        try {
            ret = (QueryResult) getInvoker().invoke(getPluginFactory(),
                    "findAll",
                    new Class[]{String.class, String.class},
                    new Object[]{type, query},
                    datasource.getFindAllTimeout()
            );
        } catch (ConcurrentInvocationException e) {
            log.warn("Concurrent invocation 'findAll' : " + e.getMessage());
        } catch (InvocationTargetException e) {
            throw e;
        } catch (TimeoutException e) {
            log.warn("Timeout on invoker");
        } catch (Exception e) {
            log.warn("Unexcepted error on call : " + getPluginFactory() + ".findAll() reason : " + e, e);
        }
        if (ret != null) {
            return ret;
        } else {
            return new QueryResult(null);
        }
    }

    /**
     * Returns null both when the plug-in finds nothing and when the call was swallowed after a
     * timeout or error.
     */
    public Object fetchObject(final String type, final String id) throws InvocationTargetException {
        if (getPluginFactory() == null) return null;
        Object ret = null;
        try {
            ret = getInvoker().invoke(getPluginFactory(),
                    "find",
                    new Class[]{String.class, String.class},
                    new Object[]{type, id},
                    datasource.getFindTimeout()
            );
        } catch (ConcurrentInvocationException e) {
            log.warn("Concurrent invocation 'find' : " + e.getMessage());
        } catch (InvocationTargetException e) {
            throw e;
        } catch (TimeoutException e) {
            log.warn("Timeout on invoker");
        } catch (Exception e) {
            log.warn("Unexcepted error on call : " + getPluginFactory() + ".find() reason : " + e, e);
        }
        return ret;
    }

    /**
     * Fallbacks: a concurrent call or unexpected error gives No, and a timeout gives Unknown,
     * since the answer was never received.
     */
    public HasChildrenResult hasChildrenInRelation(final String parentType, final String parentId, final String relationName) throws InvocationTargetException {
        if (getPluginFactory() == null) return null;
        HasChildrenResult result = null;
        try {
            result = (HasChildrenResult) getInvoker().invoke(getPluginFactory(),
                    "hasChildrenInRelation",
                    new Class[]{String.class, String.class, String.class},
                    new Object[]{parentType, parentId, relationName},
                    datasource.getHasChildrenInRelationTimeout()
            );
        } catch (ConcurrentInvocationException e) {
            log.warn("Concurrent invocation 'hasChildrenInRelation' : " + e.getMessage());
            result = HasChildrenResult.No;
        } catch (InvocationTargetException e) {
            throw e;
        } catch (TimeoutException e) {
            log.warn("Timeout on invoker");
            result = HasChildrenResult.Unknown;
        } catch (Exception e) {
            log.warn("Unexcepted error on call : " + getPluginFactory() + ".hasChildrenInRelation() reason : " + e, e);
            result = HasChildrenResult.No;
        }
        return result;
    }

    public boolean hasError() {
        return pluginFactoryCreator.hasError();
    }

    public String getErrorMessage() {
        return pluginFactoryCreator.getErrorMessage();
    }

    /**
     * This method has no null-factory check. Concurrency and timeout are only logged, while any
     * other exception, InvocationTargetException included, is rethrown as PluginExecutionException
     * carrying only its message.
     */
    public void executePluginCommand(String cmd) throws PluginExecutionException {
        try {
            getInvoker().invoke(getPluginFactory(),
                    "executePluginCommand",
                    new Class[]{String.class},
                    new Object[]{cmd},
                    datasource.getExecutePluginCommandTimeout()
            );
        } catch (ConcurrentInvocationException e) {
            log.warn("Concurrent invocation 'hasChildrenInRelation' : " + e.getMessage());
        } catch (TimeoutException e) {
            log.warn("Timeout on invoker");
        } catch (Exception e) {
            throw new PluginExecutionException("Cannot perform command '" + cmd + "', reason : " + e.getMessage());
        }
    }

    public boolean isDirectInvoker() {
        return directInvoker;
    }

    public IPluginFactory getPluginFactory() {
        return pluginFactoryCreator.getPluginFactory();
    }

    /**
     * A non-null commonInvoker is shared by all calls of this session.
     */
    public IInvoker getInvoker() {
        if (commonInvoker != null) {
            return commonInvoker;
        } else {
            return new TimeoutedInvoker();
        }
    }

    /**
     * Calls the current factory directly on the caller's thread, without an invoker or timeout,
     * and does nothing when no factory is held.
     */
    public void invalidate(String type, String id) {
        if (getCurrentPluginFactory() == null) {
            return;
        }
        getCurrentPluginFactory().invalidate(type, id);
    }

    public void invalidateAll() {
        if (getCurrentPluginFactory() == null) {
            return;
        }
        getCurrentPluginFactory().invalidateAll();
    }

    public IPluginFactory getCurrentPluginFactory() {
        return pluginFactoryCreator.getCurrentPluginFactory();
    }
}
