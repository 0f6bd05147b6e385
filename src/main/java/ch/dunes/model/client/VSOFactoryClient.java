/*
 * Connects to a server's IVSOFactory over Spring's HTTP invoker and serves the whole factory API
 * by forwarding each call through remote(), which throws IllegalStateException before a successful
 * open and after close. open builds the transport (createHttpClientBuilder,
 * createSSLSocketFactory, createRemote), authenticates with the first call, then starts the
 * keep-alive and the JMS notifications; close undoes all of it and also runs when open fails.
 * Every answer passes through attach, which registers its model objects by id as weak references;
 * objectChanged and refreshCopies later copy fresh state into those registered copies by
 * reflection, skipping ids marked as being edited. The registry and its change times share the
 * registry monitor, the execution logs have their own monitor, and the plug-in description cache
 * has a read/write lock, while open and disconnect synchronize on the client itself.
 */
package ch.dunes.model.client;

import ch.dunes.locking.LockingInfo;
import ch.dunes.log.ScriptingExecutionLog;
import ch.dunes.login.ldap.LdapElement;
import ch.dunes.login.ldap.LdapUser;
import ch.dunes.model.IModelObject;
import ch.dunes.model.IVSOFactory;
import ch.dunes.model.ServerDunesObject;
import ch.dunes.model.ar.AccessRights;
import ch.dunes.model.authorization.AuthorizationElement;
import ch.dunes.model.authorization.AuthorizationReference;
import ch.dunes.model.configuration.ConfigurationElement;
import ch.dunes.model.configuration.ConfigurationElementCategory;
import ch.dunes.model.configuration.ConfigurationImportOptions;
import ch.dunes.model.debugger.Breakpoint;
import ch.dunes.model.debugger.DebugLocation;
import ch.dunes.model.debugger.DebugOptions;
import ch.dunes.model.debugger.ScriptSlotEntry;
import ch.dunes.model.dunes.ContentSignature;
import ch.dunes.model.dunes.DunesObject;
import ch.dunes.model.dunes.DunesObjectContent;
import ch.dunes.model.dunes.IContentApproval;
import ch.dunes.model.dunes.Policy;
import ch.dunes.model.dunes.PolicyTemplate;
import ch.dunes.model.dunes.PolicyTemplateCategory;
import ch.dunes.model.dunes.ScriptModule;
import ch.dunes.model.dunes.ScriptModuleCategory;
import ch.dunes.model.dunes.VersionHistory;
import ch.dunes.model.fileattachment.FileAttachment;
import ch.dunes.model.pkg.Package;
import ch.dunes.model.pkg.PackageElement;
import ch.dunes.model.pkg.PackageExportOption;
import ch.dunes.model.pkg.impexp.PackageImport;
import ch.dunes.model.pkg.impexp.PackageInfo;
import ch.dunes.model.resource.ResourceElement;
import ch.dunes.model.resource.ResourceElementCategory;
import ch.dunes.model.sdk.FinderAttribute;
import ch.dunes.model.sdk.FinderEvent;
import ch.dunes.model.sdk.ModuleInfo;
import ch.dunes.model.sdk.SDKFinderException;
import ch.dunes.model.sdk.SDKNoSuchTypeException;
import ch.dunes.model.sdk.SDKTypeDescription;
import ch.dunes.model.task.Task;
import ch.dunes.model.type.ConvertorContext;
import ch.dunes.model.users.VSOUser;
import ch.dunes.model.webview.WebView;
import ch.dunes.model.workflow.Workflow;
import ch.dunes.model.workflow.WorkflowCategory;
import ch.dunes.model.workflow.WorkflowInput;
import ch.dunes.model.workflow.WorkflowInputContent;
import ch.dunes.model.workflow.WorkflowToken;
import ch.dunes.model.workflow.WorkflowTokenAttribute;
import ch.dunes.query.DunesQuery;
import ch.dunes.query.DunesQueryResult;
import ch.dunes.util.DunesServerException;
import ch.dunes.util.UserToken;
import ch.dunes.util.network.IPHelper;
import ch.dunes.vso.sdk.api.IUserToken;

import com.vmware.o11n.model.server.PluginMarketPlaceInfo;
import com.vmware.o11n.model.server.ServerInfo;

import java.io.IOException;
import java.io.InvalidClassException;
import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Proxy;
import java.rmi.RemoteException;
import java.security.GeneralSecurityException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import javax.jms.JMSException;
import javax.jms.Message;
import javax.naming.Context;
import javax.security.auth.login.LoginException;

import org.aopalliance.intercept.MethodInvocation;
import org.apache.commons.lang.SerializationUtils;
import org.apache.http.conn.socket.LayeredConnectionSocketFactory;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.remoting.RemoteAccessException;
import org.springframework.remoting.httpinvoker.HttpComponentsHttpInvokerRequestExecutor;
import org.springframework.remoting.httpinvoker.HttpInvokerProxyFactoryBean;
import org.springframework.remoting.support.RemoteInvocation;
import org.springframework.remoting.support.RemoteInvocationFactory;

/**
 * The client of a server: an IVSOFactory whose operations go to the server's IVSOFactory, exported
 * with Spring's HTTP invoker at {@value #SERVICE_PATH} of "scheme://host:port" (the scheme is
 * "https" unless the connection string or the {@value #SCHEME_PROPERTY} property says otherwise).
 * Each invocation carries the user token and the client id as attributes
 * ({@value #USER_TOKEN_ATTRIBUTE}, {@value #CLIENT_ID_ATTRIBUTE}); the server authenticates every
 * call with the token and tells a bad one by a DunesServerException caused by a LoginException.
 * <p>
 * Around the calls the client:
 * <ul>
 * <li>gives the model objects it receives this client as factory, and registers them by id
 * (getRegisteredObjectWithId);</li>
 * <li>keeps the session open (KeepAliveProcess) and, when notifications are enabled, receives the
 * server's change notifications through JMS (the IMessagingClient named by
 * {@value #MESSAGING_CLIENT_PROPERTY}, InVMJmsClient by default): a changed object that is
 * registered is refreshed in place and the listeners are told, except for objects being edited
 * (IUnnotifiedManager). Without a JMS provider the client works without notifications;</li>
 * <li>caches the plug-in descriptions (modules, types, attributes, events) until clearCache;</li>
 * <li>keeps the scripting execution logs the server sends, per object.</li>
 * </ul>
 * A failure to reach the server comes as a RemoteException (cause: Spring's
 * RemoteAccessException); an incompatible server (InvalidClassException) comes undeclared.
 */
public class VSOFactoryClient implements IVSOFactoryClient {

    private static final Logger log = LoggerFactory.getLogger(VSOFactoryClient.class);

    /** Path of the server's exported IVSOFactory. */
    public static final String SERVICE_PATH = "/vco/remoting/factory";

    /** Invocation attribute holding the user token (when Serializable). */
    public static final String USER_TOKEN_ATTRIBUTE = "ch.dunes.userToken";

    /** Invocation attribute holding the client id. */
    public static final String CLIENT_ID_ATTRIBUTE = "ch.dunes.clientId";

    /** Scheme used for a connection string without one: "https" (default) or "http". */
    public static final String SCHEME_PROPERTY = "ch.dunes.model.client.scheme";

    /** Class of the IMessagingClient that receives the notifications. */
    public static final String MESSAGING_CLIENT_PROPERTY = "ch.dunes.vco.jms.client";

    /** Port of the server's JNDI/JMS provider (the provider URL is tcp://host:port). */
    public static final String JMS_PORT_PROPERTY = "ch.dunes.net.jms.port";

    /**
     * getJndiProperties uses this when the JMS_PORT_PROPERTY system property is missing or not an
     * integer, since Integer.getInteger falls back to its default in both cases.
     */
    public static final int DEFAULT_JMS_PORT = 61616;

    /**
     * Class (with a no-argument constructor) of the Apache HttpClient SSL socket factory to use,
     * e.g. one that asks the user to accept unknown certificates.
     */
    public static final String SSL_SOCKET_FACTORY_PROPERTY = "com.vmware.o11n.apache.ssl.SocketFactory.provider";

    /** Message type of a batch of execution logs (the object value is the collection). */
    public static final int MESSAGE_EXECUTION_LOGS = 11;

    /**
     * Message type of an object change: string properties changeType (ins, ins-root, edit, del,
     * or sdk-... for plug-in objects), ownerType and ownerId, and childType and childId for an
     * insertion in a parent.
     */
    public static final int MESSAGE_OBJECT_CHANGE = 200;

    /**
     * Starting cap on the logs kept per id; setMaximumExecutionLogSize replaces it and never lets
     * it go below 1.
     */
    private static final int DEFAULT_EXECUTION_LOG_SIZE = 1000;

    /**
     * Floor of registryPurgeSize: after a purge the threshold becomes twice the number of ids that
     * survived, but never less than this.
     */
    private static final int REGISTRY_PURGE_SIZE = 1000;

    /** Calls made at once to the server (views load in the background). */
    private static final int MAX_CONNECTIONS = 20;

    /**
     * Random for each client instance, so two clients in one JVM send different
     * CLIENT_ID_ATTRIBUTE values even for the same user and server; it stays fixed for the life of
     * the instance, across reconnects.
     */
    private final String clientId = UUID.randomUUID().toString();
    private final Object locker = new Object();
    /**
     * Copy-on-write, so a listener may add or remove listeners from inside a callback: each loop
     * over the list walks a snapshot and cannot fail with ConcurrentModificationException.
     */
    private final List<VSOFactoryClientListener> listeners = new CopyOnWriteArrayList<VSOFactoryClientListener>();
    /**
     * A ConcurrentHashMap rejects null keys and null values, which is why setCusomObject turns a
     * null value into a removal; a null key still fails with NullPointerException.
     */
    private final Map<String, Object> customObjects = new ConcurrentHashMap<String, Object>();
    /**
     * Holds whatever idOf returns: the id of a model object that has one, else the object itself.
     * objectChanged looks it up with the bare owner id string, and that string matches the ids
     * stored here.
     */
    private final Set<Object> unnotified = ConcurrentHashMap.newKeySet();
    /** the copies received of each object, by id, the first one received first */
    private final Map<String, List<WeakReference<DunesObject>>> registry = new HashMap<String, List<WeakReference<DunesObject>>>();
    /** when the read of the state a change was told with began, by id */
    private final Map<String, Long> changeTimes = new HashMap<String, Long>();
    /** the registry drops the objects no longer in use when it grows past this size */
    private int registryPurgeSize = REGISTRY_PURGE_SIZE;
    /**
     * The getters below use the keys modules, types, type:<name>, attributes:<name> and
     * events:<name>; each value is the server's answer as received and is cast back by its getter.
     */
    private final FactoryCache<Object> sdkCache = new FactoryCache<Object>();
    /**
     * Keyed by each entry's getId. The map, every ExecutionLog in it and maximumExecutionLogSize
     * are only touched inside synchronized (executionLogs).
     */
    private final Map<String, ExecutionLog> executionLogs = new HashMap<String, ExecutionLog>();
    private int maximumExecutionLogSize = DEFAULT_EXECUTION_LOG_SIZE;

    /**
     * Only open reads this, so a change made while connected takes effect at the next connect.
     */
    private boolean notificationEnabled = true;
    private String connectionUrl;
    /**
     * The invocation factory built in createRemote reads this at every call, so it must hold the
     * new token before that factory is first used in open.
     */
    private IUserToken token;
    private boolean internal;
    /**
     * Non-null exactly from a successful createRemote in open until close; isConnected and
     * remote() both test it.
     */
    private IVSOFactory remote;
    /**
     * This client owns it: createRemote creates it and close closes it, which also releases its
     * pooled connections.
     */
    private CloseableHttpClient httpClient;
    private String sessionID;
    private VSOUser user;
    private ServerInfo serverInfo;
    private ServerDunesObject serverObject;
    private IMessagingClient messagingClient;
    private KeepAliveProcess keepAliveProcess;
    private LogFactory logFactory;

    // ------------------------------------------------------------------ connection

    public void connect(String server, IUserToken token) throws RemoteException, LoginException, DunesServerException {
        open(server, token, false);
    }

    /**
     * UserToken is an IUserToken, so this overload runs the same open as the IUserToken one.
     */
    @Deprecated
    public void connect(String server, UserToken token) throws RemoteException, LoginException, DunesServerException {
        open(server, token, false);
    }

    public void connectInternal(String server, IUserToken token) throws RemoteException, LoginException,
            DunesServerException {
        // The internal flag changes nothing in the transport; it only makes isRemote return false.
        open(server, token, true);
    }

    @Deprecated
    public void connectInternal(String server, UserToken token) throws RemoteException, LoginException,
            DunesServerException {
        open(server, token, true);
    }

    /**
     * Authenticates (reading the user), then reads the session and server information, starts
     * the keep-alive and the notifications. A client already connected is disconnected first.
     */
    private synchronized void open(String server, IUserToken userToken, boolean internalConnection)
            throws RemoteException, LoginException, DunesServerException {
        // Reconnecting ends the current session first. A failure there is only logged, and
        // disconnect has already closed the local side in its finally block, so the new connection
        // starts with no resources left from the old one.
        if (isConnected()) {
            try {
                disconnect();
            } catch (Exception e) {
                log.warn("Unable to end the session on " + connectionUrl + ": " + e.getMessage(), e);
            }
        }
        // These checks run after the old session has ended, so a bad argument leaves the client
        // disconnected rather than still attached to the previous server.
        if (userToken == null) {
            throw new LoginException("No user token given");
        }
        if (server == null || server.trim().length() == 0) {
            throw new DunesServerException("No server given");
        }
        // Stored before createRemote because the invocation factory reads token at each call, and
        // the next call, getVSOUser, must already carry it.
        this.connectionUrl = server;
        this.token = userToken;
        this.internal = internalConnection;
        try {
            this.remote = createRemote(server);
            // This is the first call over the wire. A rejected token comes back here as a
            // DunesServerException whose cause is a LoginException, and the handler below unwraps
            // it into the LoginException the method declares.
            VSOUser connectedUser = remote.getVSOUser();
            connectedUser.setInputUserToken(userToken);
            this.sessionID = remote.getSessionID();
            this.serverInfo = remote.getServerInfo();
            // The user is assigned last, so after any failure above getVSOUser stays null; close
            // clears it as well.
            this.user = connectedUser;
        } catch (DunesServerException e) {
            // close drops the HTTP client and sets remote to null, so isConnected reports false
            // after a failed login instead of leaving a half-built connection.
            close();
            if (e.getCause() instanceof LoginException) {
                throw (LoginException) e.getCause();
            }
            throw e;
        } catch (RemoteException e) {
            close();
            // a failed connection reaches the login with the transport's failure as cause
            if (e.getCause() instanceof RemoteAccessException) {
                throw new DunesServerException(e.getCause().getMessage(), e.getCause());
            }
            throw e;
        } catch (RuntimeException e) {
            // Runtime failures close the connection too. They include the
            // UndeclaredThrowableException the JDK proxy raises when translate hands back a
            // checked exception the called method does not declare, such as an
            // InvalidClassException.
            close();
            throw e;
        }
        // Named principal@server: for principal admin and server srv:8281 the name is
        // admin@srv:8281.
        this.serverObject = new ServerDunesObject(this, server, userToken.getPrincipal() + "@" + server);
        // Starts only after authentication and the session reads have succeeded, so no keep-alive
        // runs for a failed connect.
        this.keepAliveProcess = new KeepAliveProcess(this, server);
        keepAliveProcess.start();
        // A notification failure never fails the connect: startNotifications logs it, and the
        // client goes on without change notifications.
        if (notificationEnabled) {
            startNotifications();
        }
        // Listeners hear of the connection last, when the user, session id, server info and server
        // object are all set.
        for (VSOFactoryClientListener listener : listeners) {
            listener.factoryConnectionAvailable(this);
        }
    }

    /**
     * Ends the session on the server and drops the connection, even when the server fails to end
     * the session.
     */
    public synchronized void disconnect() throws RemoteException, DunesServerException {
        // Disconnecting a client that is not connected does nothing.
        if (remote == null) {
            return;
        }
        try {
            // If ending the session fails, the exception still reaches the caller, but the finally
            // block has already released the local resources.
            remote.disconnect();
        } finally {
            close();
        }
    }

    private void close() {
        // Each resource is released only when present, and its field is then cleared, so close can
        // run more than once. This happens when open disconnects an old session and then fails on
        // the new one.
        if (keepAliveProcess != null) {
            keepAliveProcess.stop();
            keepAliveProcess = null;
        }
        if (messagingClient != null) {
            messagingClient.disconnect();
            messagingClient = null;
        }
        if (httpClient != null) {
            try {
                httpClient.close();
            } catch (IOException e) {
                log.debug("Unable to close the HTTP client", e);
            }
            httpClient = null;
        }
        // From here on remote() throws IllegalStateException and isConnected is false;
        // connectionUrl, token and internal keep their values.
        remote = null;
        user = null;
        sessionID = null;
        serverInfo = null;
        serverObject = null;
        logFactory = null;
        // Drops the cached plug-in descriptions, so a later connection, perhaps to another server,
        // reads them again.
        clearCache();
    }

    public boolean isConnected() {
        return remote != null;
    }

    /**
     * Whether the server is reached through the network (not connectInternal).
     */
    public boolean isRemote() {
        return !internal;
    }

    public void setNotificationEnabled(boolean notificationEnabled) {
        this.notificationEnabled = notificationEnabled;
    }

    public String getConnectionUrl() {
        return connectionUrl;
    }

    /** Identifies this client in the notifications: the server does not send its own changes back. */
    public String getClientId() {
        return clientId;
    }

    public IUserToken getToken() {
        return token;
    }

    /**
     * The token, when it is a user name / password one (null otherwise).
     */
    public UserToken getUserToken() {
        // Returns null for any other IUserToken implementation, and also before the first connect.
        return token instanceof UserToken ? (UserToken) token : null;
    }

    public VSOUser getVSOUser() {
        return user;
    }

    public boolean hasAdminRights() {
        // False when not connected, because user is null then.
        return user != null && user.hasAdminRights();
    }

    public String getSessionID() {
        return sessionID;
    }

    public ServerInfo getServerInfo() {
        return serverInfo;
    }

    public ServerDunesObject getServerObject() {
        return serverObject;
    }

    /** Callers synchronize on it around an execution and the handling of its first notifications. */
    public Object getLocker() {
        return locker;
    }

    public LogFactory getLogFactory() throws DunesServerException {
        // Throws instead of handing out a factory whose calls would end in the
        // IllegalStateException of remote(). The factory is created lazily and close drops it, so
        // after a reconnect a new one is made.
        if (!isConnected()) {
            throw new DunesServerException("Not connected");
        }
        if (logFactory == null) {
            logFactory = new LogFactory(this);
        }
        return logFactory;
    }

    public void keepAlive() throws RemoteException, DunesServerException {
        // Goes through remote(), so it throws IllegalStateException when not connected.
        remote().keepAlive();
    }

    /**
     * The server's factory; throws IllegalStateException when not connected.
     */
    protected IVSOFactory remote() {
        // The field is read once into a local, so a close on another thread between the null test
        // and the return cannot hand out null.
        IVSOFactory factory = remote;
        if (factory == null) {
            throw new IllegalStateException("The client is not connected");
        }
        return factory;
    }

    /**
     * The server's factory at the service URL, wrapped so that results get this client as factory
     * and transport failures become RemoteException.
     */
    private IVSOFactory createRemote(String server) throws DunesServerException {
        try {
            // Kept in the field so close can shut it down. An SSL set-up failure ends open through
            // its DunesServerException handler, which also calls close.
            httpClient = createHttpClientBuilder().build();
        } catch (GeneralSecurityException e) {
            throw new DunesServerException("Unable to set up SSL: " + e.getMessage(), e);
        } catch (IOException e) {
            throw new DunesServerException("Unable to set up SSL: " + e.getMessage(), e);
        }
        HttpInvokerProxyFactoryBean bean = new HttpInvokerProxyFactoryBean();
        bean.setServiceUrl(getServiceUrl(server));
        bean.setServiceInterface(IVSOFactory.class);
        bean.setHttpInvokerRequestExecutor(new HttpComponentsHttpInvokerRequestExecutor(httpClient));
        // Spring calls this for each remote call, so every invocation carries the client id and,
        // when it can travel, the token current at the time of that call.
        bean.setRemoteInvocationFactory(new RemoteInvocationFactory() {
            public RemoteInvocation createRemoteInvocation(MethodInvocation methodInvocation) {
                RemoteInvocation invocation = new RemoteInvocation(methodInvocation);
                // A token that is not Serializable cannot be added as an attribute and is left
                // out, so the server gets no token attribute for it.
                if (token instanceof Serializable) {
                    invocation.addAttribute(USER_TOKEN_ATTRIBUTE, (Serializable) token);
                }
                invocation.addAttribute(CLIENT_ID_ATTRIBUTE, clientId);
                return invocation;
            }
        });
        // The factory bean is used outside a Spring container, so afterPropertiesSet must be
        // called by hand; it builds the Spring proxy that getObject returns.
        bean.afterPropertiesSet();
        final IVSOFactory target = (IVSOFactory) bean.getObject();
        // A second, JDK proxy wraps Spring's: every IVSOFactory method goes to target, its result
        // goes through attach, and its failure goes through translate.
        return (IVSOFactory) Proxy.newProxyInstance(IVSOFactory.class.getClassLoader(), new Class<?>[] { IVSOFactory.class },
                new InvocationHandler() {
                    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                        try {
                            // The start time is taken before the call so attach can compare it
                            // with the change times set by objectChanged. An answer whose request
                            // began before a change was read may hold older state.
                            long started = System.currentTimeMillis();
                            return attach(method.invoke(target, args), started);
                        } catch (InvocationTargetException e) {
                            // Method.invoke wraps whatever target threw. Unwrapping it lets the
                            // original exception reach the caller, after translate, instead of
                            // InvocationTargetException.
                            throw translate(method, e.getTargetException());
                        }
                    }
                });
    }

    /**
     * "scheme://host:port/path": an explicit http:// or https:// prefix of the connection string is
     * kept, else the scheme of the SCHEME_PROPERTY property (https by default).
     */
    static String getServiceUrl(String server) {
        String address = server.trim();
        if (address.startsWith("http://") || address.startsWith("https://")) {
            return address + SERVICE_PATH;
        }
        return System.getProperty(SCHEME_PROPERTY, "https") + "://" + address + SERVICE_PATH;
    }

    /**
     * The builder of the HTTP client the calls go through, with the SSL socket factory of
     * createSSLSocketFactory when there is one.
     */
    protected HttpClientBuilder createHttpClientBuilder() throws GeneralSecurityException, IOException {
        // useSystemProperties makes the client follow the JVM's standard proxy and SSL system
        // properties. The same MAX_CONNECTIONS cap applies per route and in total, since every
        // call goes to the one service URL.
        HttpClientBuilder builder = HttpClientBuilder.create().useSystemProperties().setMaxConnPerRoute(MAX_CONNECTIONS)
                .setMaxConnTotal(MAX_CONNECTIONS);
        // Subclasses such as VSOClientFactoryClient override createSSLSocketFactory; when it
        // returns null, the builder keeps its default SSL set-up.
        LayeredConnectionSocketFactory sslSocketFactory = createSSLSocketFactory();
        if (sslSocketFactory != null) {
            builder.setSSLSocketFactory(sslSocketFactory);
        }
        return builder;
    }

    /**
     * The SSL socket factory named by the SSL_SOCKET_FACTORY_PROPERTY property, else null (the
     * JVM's trust store is used).
     */
    protected LayeredConnectionSocketFactory createSSLSocketFactory() throws GeneralSecurityException, IOException {
        // No property means no custom factory: returning null lets createHttpClientBuilder keep
        // the default SSL socket factory.
        String provider = System.getProperty(SSL_SOCKET_FACTORY_PROPERTY);
        if (provider == null) {
            return null;
        }
        try {
            // The class needs an accessible no-argument constructor. Reflection failures become a
            // GeneralSecurityException, which createRemote turns into a DunesServerException; a
            // class of the wrong type fails with ClassCastException instead.
            return (LayeredConnectionSocketFactory) Class.forName(provider).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new GeneralSecurityException("Unable to create the SSL socket factory " + provider, e);
        }
    }

    private static Throwable translate(Method method, Throwable failure) {
        // Three cases. A RemoteAccessException caused by InvalidClassException yields that cause.
        // Any other RemoteAccessException becomes a RemoteException when the called method
        // declares one, with the Spring exception kept as cause, which open relies on. Anything
        // else, including exceptions the server throws such as DunesServerException, passes
        // unchanged.
        if (failure instanceof RemoteAccessException) {
            if (failure.getCause() instanceof InvalidClassException) {
                return failure.getCause();
            }
            if (Arrays.asList(method.getExceptionTypes()).contains(RemoteException.class)) {
                return new RemoteException(failure.getMessage(), failure);
            }
        }
        return failure;
    }

    // ------------------------------------------------------------------ received objects

    /**
     * Gives this client as factory to the model objects of a result (itself, or in a collection,
     * an array or a query result) and registers them; read is when the call began.
     */
    private Object attach(Object result, long read) {
        // Recurses into collections, object arrays and query results to any depth. Maps, primitive
        // arrays such as byte[] and all other values are left untouched, and the result itself is
        // returned as received.
        if (result instanceof DunesObject) {
            register((DunesObject) result, read);
        } else if (result instanceof Collection) {
            for (Object each : (Collection<?>) result) {
                attach(each, read);
            }
        } else if (result instanceof Object[]) {
            for (Object each : (Object[]) result) {
                attach(each, read);
            }
        } else if (result instanceof DunesQueryResult) {
            attach(((DunesQueryResult) result).getElements(), read);
        }
        return result;
    }

    /**
     * Every copy received of an object is registered as long as it is in use, so that the changes
     * told by the server reach each of them; the first one received is the registered object. A
     * copy read before the last change told of the object (its answer came after the change) takes
     * the state of the copies already changed, unless the object is being edited.
     */
    private void register(DunesObject object, long read) {
        // Every DunesObject gets this client as factory, even one without an id, which is then not
        // registered.
        object.setFactory(this);
        if (object.getId() == null) {
            return;
        }
        DunesObject newer = null;
        synchronized (registry) {
            List<WeakReference<DunesObject>> known = registry.get(object.getId());
            if (known == null) {
                known = new ArrayList<WeakReference<DunesObject>>(1);
                registry.put(object.getId(), known);
            }
            // Drops dead references and the object itself, so an object received again is not
            // listed twice but moves to the end. If it was first, the next copy becomes the
            // registered one.
            known.removeIf(reference -> reference.get() == null || reference.get() == object);
            Long changed = changeTimes.get(object.getId());
            // Worked case: a call starts at 100, objectChanged begins reading the same object at
            // 150 and records 150, and then the call's answer arrives. Because 100 < 150, the
            // answer is older than the state the live copies already have, so it takes that state
            // from the first copy. An empty list, or no recorded change, leaves the new copy as it
            // came.
            if (changed != null && read < changed && !known.isEmpty()) {
                newer = known.get(0).get();
            }
            known.add(new WeakReference<DunesObject>(object));
            // Purging scans every id, so the threshold is raised after each purge to keep scans
            // rare. If 1001 ids are registered and 700 still have live copies, 700 remain and the
            // next purge waits until the registry passes 1400; if only 300 remain, it waits until
            // 1000 again.
            if (registry.size() > registryPurgeSize) {
                registry.values().removeIf(copies -> {
                    copies.removeIf(reference -> reference.get() == null);
                    return copies.isEmpty();
                });
                // Change times only matter for ids that are still registered, so the others leave
                // with their copies.
                changeTimes.keySet().retainAll(registry.keySet());
                registryPurgeSize = Math.max(REGISTRY_PURGE_SIZE, 2 * registry.size());
            }
        }
        // Runs after the registry monitor is released. The first copy is cloned through
        // serialization so the new copy gets its own field objects instead of sharing them;
        // objects marked as being edited keep the state they came with.
        if (newer != null && !isObjectUnnotified(object)) {
            refresh(object, (DunesObject) SerializationUtils.clone(newer));
        }
    }

    /**
     * The object registered with this id, or null.
     */
    public Object getRegisteredObjectWithId(String id) {
        List<DunesObject> copies = getRegisteredCopies(id);
        // The first live copy, which register keeps first unless that copy is received again; null
        // when no live copy is left.
        return copies.isEmpty() ? null : copies.get(0);
    }

    /** The copies of the object with this id in use, the first one received first. */
    private List<DunesObject> getRegisteredCopies(String id) {
        // Strong references are collected while the monitor is held, so the copies returned cannot
        // be garbage-collected while the caller uses them.
        List<DunesObject> copies = new ArrayList<DunesObject>();
        synchronized (registry) {
            List<WeakReference<DunesObject>> known = registry.get(id);
            if (known != null) {
                for (WeakReference<DunesObject> reference : known) {
                    DunesObject copy = reference.get();
                    if (copy != null) {
                        copies.add(copy);
                    }
                }
            }
        }
        return copies;
    }

    /**
     * Brings the state of a copy read or saved into the other copies this client holds, each its
     * own, unless the object is being edited: a change told by the server does this, and so does a
     * change of this client's own (the server does not tell a client its own changes).
     *
     * @return the copies held, the given one among them
     */
    public List<DunesObject> refreshCopies(DunesObject state) {
        // The given object is usually one of the copies, because attach registered it when it was
        // received; the loop skips it.
        List<DunesObject> copies = getRegisteredCopies(state.getId());
        if (!isObjectUnnotified(state)) {
            for (DunesObject copy : copies) {
                if (copy != state) {
                    // Each copy gets its own serialized clone, so no two copies share mutable
                    // field objects after the refresh.
                    refresh(copy, (DunesObject) SerializationUtils.clone(state));
                }
            }
        }
        return copies;
    }

    /**
     * Removes every copy of the id, live or not; the id's change time stays until a purge.
     */
    private void unregister(String id) {
        synchronized (registry) {
            registry.remove(id);
        }
    }

    /**
     * Copies the state of a fresh copy into the registered object (the fields of its classes below
     * DunesObject, but the transient ones), then drops what it had loaded lazily.
     */
    private static void refresh(DunesObject registered, DunesObject fresh) {
        // Walks from the runtime class up to, but not including, DunesObject, so the fields
        // declared by DunesObject and its superclasses keep their values.
        for (Class<?> c = registered.getClass(); c != null && c != DunesObject.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                int modifiers = field.getModifiers();
                // Static fields are not per-object state, and final fields are left as they are.
                // Transient ones, like the loaded object of AuthorizationReference, are reset
                // through invalidate instead.
                if (Modifier.isStatic(modifiers) || Modifier.isTransient(modifiers) || Modifier.isFinal(modifiers)) {
                    continue;
                }
                try {
                    field.setAccessible(true);
                    // When fresh is of a different class than registered, the field cannot be read
                    // from it; the failure is logged at debug level and the field keeps its old
                    // value.
                    field.set(registered, field.get(fresh));
                } catch (Exception e) {
                    log.debug("Unable to refresh " + field + ": " + e.getMessage());
                }
            }
        }
        // invalidate lets lazily computed state be rebuilt from the new fields. For an
        // AuthorizationReference it clears the loaded object, so getReferenceObject converts the
        // new string form.
        registered.invalidate();
    }

    // ------------------------------------------------------------------ notifications

    public void addPolicyFactoryClientListener(VSOFactoryClientListener listener) {
        // Listeners are called in the order added. The list allows duplicates, so a listener added
        // twice is called twice.
        listeners.add(listener);
    }

    public void removePolicyFactoryClientListener(VSOFactoryClientListener listener) {
        // Removes only the first occurrence of the listener.
        listeners.remove(listener);
    }

    private void startNotifications() {
        IMessagingClient client = null;
        try {
            // InVMJmsClient is used when the property is not set; any other class must implement
            // IMessagingClient and have a no-argument constructor.
            String className = System.getProperty(MESSAGING_CLIENT_PROPERTY, InVMJmsClient.class.getName());
            client = (IMessagingClient) Class.forName(className).getDeclaredConstructor().newInstance();
            client.init(this, getJndiProperties());
            // messagingClient is set only after init and connectTopics have both succeeded, so
            // close never disconnects a half-set-up client.
            client.connectTopics();
            messagingClient = client;
        } catch (Exception e) {
            log.warn("Notifications from " + connectionUrl + " are not available, going on without them: " + e.getMessage());
            log.debug("Notification set-up failure", e);
            // A client that failed in init or connectTopics is disconnected here, because close
            // will not see it.
            if (client != null) {
                client.disconnect();
            }
        }
    }

    /**
     * JNDI environment of the server's JMS provider: the provider URL (system property
     * java.naming.provider.url, else tcp://host:jms-port); the initial context factory comes from
     * the java.naming.factory.initial system property.
     */
    private Properties getJndiProperties() {
        Properties props = new Properties();
        String address = connectionUrl.replaceFirst("^https?://", "");
        String host = IPHelper.parseHostAndPort(address)[0];
        // A java.naming.provider.url system property takes precedence over the address built from
        // the connection string.
        props.setProperty(Context.PROVIDER_URL, System.getProperty(Context.PROVIDER_URL,
                "tcp://" + IPHelper.buildEscapedUrl(host, Integer.getInteger(JMS_PORT_PROPERTY, DEFAULT_JMS_PORT))));
        return props;
    }

    /**
     * A message from the server: execution logs are kept, object changes are applied to the
     * registered objects and told to the listeners, and every listener gets the message.
     */
    public void onMessage(Message m) {
        // The steps run in order: execution logs and object changes are handled here, a
        // RuntimeException while doing so is logged, and then every listener gets the message
        // whatever happened before.
        VSOFactoryMessage message = new VSOFactoryMessage(m);
        try {
            int type = message.getIntProperty("type");
            // A batch whose value is not a collection is ignored, and so are members that are not
            // ScriptingExecutionLog; other message types reach only the listeners.
            if (type == MESSAGE_EXECUTION_LOGS && message.getObjectValue() instanceof Collection) {
                for (Object each : (Collection<?>) message.getObjectValue()) {
                    if (each instanceof ScriptingExecutionLog) {
                        pushExecutionLog((ScriptingExecutionLog) each);
                    }
                }
            } else if (type == MESSAGE_OBJECT_CHANGE) {
                objectChanged(message);
            }
        } catch (RuntimeException e) {
            log.error("Unable to handle a message from the server: " + e.getMessage(), e);
        }
        for (VSOFactoryClientListener listener : listeners) {
            listener.factoryJMSReceived(this, message);
        }
    }

    /**
     * Plug-in objects are left to the listeners. A change of a registered object refreshes each of
     * its copies (or drops them when deleted), a change of another one reads it; a root insertion
     * reads the new object. Changes of objects being edited, and deletions of objects not
     * registered, are not told.
     */
    private void objectChanged(VSOFactoryMessage message) {
        String operation = message.getStringProperty("changeType");
        String ownerType = message.getStringProperty("ownerType");
        String ownerId = message.getStringProperty("ownerId");
        // Missing properties, plug-in changes (a changeType starting with sdk, or an owner type
        // containing a colon) and owners marked as being edited stop here. The listeners still get
        // the raw message from onMessage.
        if (operation == null || ownerType == null || ownerId == null || operation.startsWith("sdk")
                || ownerType.indexOf(':') >= 0 || isObjectUnnotified(ownerId)) {
            return;
        }
        try {
            // The registered copy is looked up before any read from the server, so when one exists
            // it is the owner the listeners get.
            DunesObject owner = (DunesObject) getRegisteredObjectWithId(ownerId);
            Object child = null;
            if (operation.equals("del")) {
                // A deletion of an object this client never received, or whose copies are all
                // gone, is not passed on to the listeners at all.
                if (owner == null) {
                    return;
                }
                // All copies leave the registry before the server object and the listeners hear of
                // the deletion.
                unregister(ownerId);
                if (serverObject != null) {
                    serverObject.objectDeleted(owner);
                }
            } else if (operation.equals("ins-root")) {
                // Read from the server, which also registers the new object through attach; an id
                // the server no longer finds ends handling silently.
                owner = remote().findDunesObjectForId(ownerType, ownerId);
                if (owner == null) {
                    return;
                }
                if (serverObject != null) {
                    serverObject.objectInserted(owner);
                }
            } else {
                // Taken before the read, so that in register any answer whose call started earlier
                // counts as older than this state.
                long read = System.currentTimeMillis();
                DunesObject fresh = remote().findDunesObjectForId(ownerType, ownerId);
                // With no registered copy, the freshly read object serves as owner; if the server
                // no longer has it either, nothing is passed on.
                if (owner == null) {
                    owner = fresh;
                    if (owner == null) {
                        return;
                    }
                }
                if (fresh != null) {
                    // The fresh state goes into every other registered copy, and then its read
                    // time becomes the id's change time for register.
                    refreshCopies(fresh);
                    synchronized (registry) {
                        changeTimes.put(ownerId, read);
                    }
                }
                // When the message names a child (an insertion in a parent), the child is read
                // from the server as well and sent with the change; a failure here is caught below
                // like the others.
                String childId = message.getStringProperty("childId");
                if (childId != null) {
                    child = remote().findDunesObjectForId(message.getStringProperty("childType"), childId);
                }
            }
            // Fired for del, ins-root and every other change that gets this far, stamped with the
            // message's timestamp.
            fireObjectsChanged(new VSOFactoryChangeToken(owner, operation, child, message.getTimestamp()));
        } catch (Exception e) {
            // A failed read is logged. The listeners then miss factoryObjectsChanged for this
            // message, but still get it through factoryJMSReceived.
            log.warn("Unable to apply the change " + operation + " of " + ownerType + " " + ownerId + ": " + e.getMessage(),
                    e);
        }
    }

    private void fireObjectsChanged(VSOFactoryChangeToken changeToken) {
        for (VSOFactoryClientListener listener : listeners) {
            listener.factoryObjectsChanged(this, changeToken);
        }
    }

    /**
     * The notifications link is lost: the listeners are told.
     */
    public void fireConnectionLost(JMSException e) {
        for (VSOFactoryClientListener listener : listeners) {
            listener.factoryConnectionLost(this, e);
        }
    }

    public void fireConnectionError(JMSException e) {
        for (VSOFactoryClientListener listener : listeners) {
            listener.factoryError(this, e);
        }
    }

    // ------------------------------------------------------------------ objects being edited

    public boolean isObjectUnnotified(Object object) {
        // Takes a model object or a bare id string; idOf reduces both to the same key.
        return unnotified.contains(idOf(object));
    }

    public void addUnnotified(Object object) {
        // Mark an object while it has its id: one marked without an id is stored as itself and
        // does not match a later lookup by id.
        unnotified.add(idOf(object));
    }

    public void removeUnnotified(Object object) {
        unnotified.remove(idOf(object));
    }

    public void clearUnnotified(Object object) {
        removeUnnotified(object);
    }

    public void clearAllUnnotified() {
        // Clears every mark, so all objects take notified changes again.
        unnotified.clear();
    }

    /** Model objects are known by their id, anything else by itself. */
    private static Object idOf(Object object) {
        return object instanceof IModelObject && ((IModelObject) object).getId() != null ? ((IModelObject) object).getId()
                : object;
    }

    // ------------------------------------------------------------------ local data

    /**
     * Drops the plug-in descriptions and the root collections, so that they are read again.
     */
    public void clearCache() {
        sdkCache.clear();
        if (serverObject != null) {
            serverObject.invalidate();
        }
    }

    public void setCusomObject(String key, Object obj) {
        if (obj == null) {
            customObjects.remove(key);
        } else {
            customObjects.put(key, obj);
        }
    }

    public Object getCustomObject(String key) {
        return customObjects.get(key);
    }

    public Collection getAllTasks() {
        // When not connected, the answer is a new empty list rather than null.
        return serverObject == null ? new ArrayList() : serverObject.getAllTasks();
    }

    public Collection getAllWebViews() {
        return serverObject == null ? new ArrayList() : serverObject.getAllWebViews();
    }

    public Collection fetchAccessRightsForOwnerId(String id) throws RemoteException, DunesServerException {
        // Same call as getAccessRights; its result passes through attach like any other answer.
        return getAccessRights(id);
    }

    // ------------------------------------------------------------------ execution logs

    /**
     * The number of logs kept per object; the oldest go first.
     */
    public void setMaximumExecutionLogSize(int size) {
        synchronized (executionLogs) {
            // A size of 0 or less becomes 1. The logs already kept are cut to the new size at
            // once, oldest first.
            maximumExecutionLogSize = Math.max(1, size);
            for (ExecutionLog each : executionLogs.values()) {
                each.trim(maximumExecutionLogSize);
            }
        }
    }

    public void pushExecutionLog(ScriptingExecutionLog entry) {
        synchronized (executionLogs) {
            ExecutionLog logs = executionLogs.get(entry.getId());
            if (logs == null) {
                logs = new ExecutionLog();
                executionLogs.put(entry.getId(), logs);
            }
            logs.entries.add(entry);
            // Worked case with a size of 3: entries a, b and c are all unread. Pushing d gives
            // four entries with 4 unread; trim drops a and caps unread at 3, so b, c and d are
            // unread.
            logs.unread++;
            logs.trim(maximumExecutionLogSize);
        }
    }

    /**
     * All the logs kept for the object (null when none); they count as read.
     */
    public Collection<ScriptingExecutionLog> getExecutionLog(String id) {
        synchronized (executionLogs) {
            ExecutionLog logs = executionLogs.get(id);
            if (logs == null) {
                return null;
            }
            logs.unread = 0;
            // Returns a copy, so the caller may keep or change it without touching the kept logs
            // or the unread count.
            return new ArrayList<ScriptingExecutionLog>(logs.entries);
        }
    }

    /**
     * The logs kept for the object since the last read (null when none kept).
     */
    public Collection<ScriptingExecutionLog> getLatestExecutionLog(String id) {
        synchronized (executionLogs) {
            ExecutionLog logs = executionLogs.get(id);
            if (logs == null) {
                return null;
            }
            List<ScriptingExecutionLog> latest = new ArrayList<ScriptingExecutionLog>(
                    logs.entries.subList(logs.entries.size() - logs.unread, logs.entries.size()));
            logs.unread = 0;
            return latest;
        }
    }

    public void clearExecutionLog(String id) {
        synchronized (executionLogs) {
            // Drops both the logs and the unread count of the id.
            executionLogs.remove(id);
        }
    }

    /** The logs of one object and how many of the last ones are unread. */
    private static class ExecutionLog {
        /**
         * Oldest first; trim removes from the front.
         */
        private final LinkedList<ScriptingExecutionLog> entries = new LinkedList<ScriptingExecutionLog>();
        private int unread;

        private void trim(int max) {
            while (entries.size() > max) {
                entries.removeFirst();
            }
            // unread never exceeds the number of entries left, which keeps the subList in
            // getLatestExecutionLog within range.
            unread = Math.min(unread, entries.size());
        }
    }

    // ------------------------------------------------------------------ plug-in descriptions (cached)

    public ModuleInfo[] getAllModuleInfo() throws RemoteException, DunesServerException {
        // Checking and then fetching is not atomic: two threads may both call the server, and the
        // last answer stored wins. A null answer is not cached, so it is asked for again next
        // time.
        ModuleInfo[] infos = (ModuleInfo[]) sdkCache.get("modules");
        if (infos == null) {
            infos = remote().getAllModuleInfo();
            sdkCache.put("modules", infos);
        }
        return infos;
    }

    public ModuleInfo getModuleInfoForName(String moduleName) throws RemoteException, DunesServerException {
        for (ModuleInfo info : getAllModuleInfo()) {
            // Linear search over the cached array, with an exact, case-sensitive comparison; null
            // when no module has the name.
            if (info.getModuleName().equals(moduleName)) {
                return info;
            }
        }
        return null;
    }

    public SDKTypeDescription getSDKTypeDescription(String type) throws RemoteException, DunesServerException,
            SDKNoSuchTypeException {
        // Cached per type name under type:<name>. A type the server does not know throws
        // SDKNoSuchTypeException before the put, so nothing is cached for it.
        SDKTypeDescription description = (SDKTypeDescription) sdkCache.get("type:" + type);
        if (description == null) {
            description = remote().getSDKTypeDescription(type);
            sdkCache.put("type:" + type, description);
        }
        return description;
    }

    public FinderAttribute[] getAttributesForType(String type) throws RemoteException, DunesServerException,
            SDKNoSuchTypeException {
        FinderAttribute[] attributes = (FinderAttribute[]) sdkCache.get("attributes:" + type);
        if (attributes == null) {
            attributes = remote().getAttributesForType(type);
            sdkCache.put("attributes:" + type, attributes);
        }
        return attributes;
    }

    public String[] getAvailableTypes() throws RemoteException, DunesServerException {
        // Every caller gets the cached array itself.
        String[] types = (String[]) sdkCache.get("types");
        if (types == null) {
            types = remote().getAvailableTypes();
            sdkCache.put("types", types);
        }
        return types;
    }

    public FinderEvent[] getEventsForType(String type) throws RemoteException, SDKNoSuchTypeException,
            DunesServerException {
        FinderEvent[] events = (FinderEvent[]) sdkCache.get("events:" + type);
        if (events == null) {
            events = remote().getEventsForType(type);
            sdkCache.put("events:" + type, events);
        }
        return events;
    }

    /**
     * A cache by id, locked for reading and writing (IFactoryCaching).
     */
    static class FactoryCache<T> extends ReentrantReadWriteLock implements IFactoryCaching<T> {

        /**
         * Needed because ReentrantReadWriteLock, which this cache extends so that it is its own
         * lock, is Serializable.
         */
        private static final long serialVersionUID = 1L;

        private final Map<String, T> elements = new HashMap<String, T>();

        public long size() {
            // Reads share the read lock, so lookups can run in parallel; put, remove and clear
            // take the write lock and wait for them.
            return read(() -> (long) elements.size());
        }

        public void put(String id, T element) {
            write(() -> elements.put(id, element));
        }

        public void remove(String id) {
            write(() -> elements.remove(id));
        }

        public T get(String id) {
            return read(() -> elements.get(id));
        }

        public void clear() {
            // write takes a Supplier, so the clear returns null.
            write(() -> {
                elements.clear();
                return null;
            });
        }

        public Collection<T> values() {
            // A copy taken under the read lock, so callers can iterate it while others write.
            return read(() -> new ArrayList<T>(elements.values()));
        }

        private <R> R read(java.util.function.Supplier<R> action) {
            // The lock is taken before the try, so the finally only unlocks a lock that is held.
            Lock lock = readLock();
            lock.lock();
            try {
                return action.get();
            } finally {
                lock.unlock();
            }
        }

        private <R> R write(java.util.function.Supplier<R> action) {
            Lock lock = writeLock();
            lock.lock();
            try {
                return action.get();
            } finally {
                lock.unlock();
            }
        }
    }

    // ------------------------------------------------------------------ server operations

    // IVSOFactory

    public void checkIfMethodAllowed(String methodId) throws RemoteException, DunesServerException {
        // Every method from here forwards to the server through remote(): it throws
        // IllegalStateException when not connected, transport failures arrive after translate, and
        // model objects in the answer get this client as factory and are registered.
        remote().checkIfMethodAllowed(methodId);
    }

    public Set<String> getLicensedServerTypes() throws RemoteException, DunesServerException {
        return remote().getLicensedServerTypes();
    }

    public PluginMarketPlaceInfo getPluginMarketPlaceInfo(Locale locale) throws RemoteException, DunesServerException {
        return remote().getPluginMarketPlaceInfo(locale);
    }

    public LockingInfo[] getAllLockingInfo() throws RemoteException, DunesServerException {
        return remote().getAllLockingInfo();
    }

    public Object findForId(String type, String id, ConvertorContext context)
            throws RemoteException, DunesServerException {
        // The answer may be of any type; only DunesObject results, or those inside collections,
        // object arrays and query results, are attached.
        return remote().findForId(type, id, context);
    }

    public List findRelation(String parentType, String parentId, String relationName, ConvertorContext context)
            throws RemoteException, DunesServerException {
        // AuthorizationReference.fetchRelationObjects reaches the server through here when it is
        // given this client as factory.
        return remote().findRelation(parentType, parentId, relationName, context);
    }

    public int hasChildrenInRelation(String parentType, String parentId, String relationName)
            throws RemoteException, DunesServerException {
        return remote().hasChildrenInRelation(parentType, parentId, relationName);
    }

    public void invalidateSDKObject(String type, String id) throws RemoteException, DunesServerException {
        remote().invalidateSDKObject(type, id);
    }

    public void invalidateSDKPlugin(String moduleName) throws RemoteException, DunesServerException {
        remote().invalidateSDKPlugin(moduleName);
    }

    public void executePluginCommand(String moduleName, String command) throws RemoteException, DunesServerException {
        remote().executePluginCommand(moduleName, command);
    }

    public Collection findAll(String type) throws RemoteException, DunesServerException {
        return remote().findAll(type);
    }

    public DunesQueryResult findForQuery(String type, DunesQuery query) throws RemoteException, DunesServerException {
        // attach visits the query result's elements, so each model object found is registered.
        return remote().findForQuery(type, query);
    }

    public DunesObject findDunesObjectForId(String type, String id) throws RemoteException, DunesServerException {
        return remote().findDunesObjectForId(type, id);
    }

    public Collection<String> getAllCustomPropertyPossibleKeys() throws RemoteException, DunesServerException {
        return remote().getAllCustomPropertyPossibleKeys();
    }

    public DunesQueryResult fetchLogEvents(LogQuery query) throws RemoteException, DunesServerException {
        // LogFactory.fetchLogEvents comes through here; attach registers the events only if they
        // are DunesObjects.
        return remote().fetchLogEvents(query);
    }

    public List<WorkflowCategory> getRootWorkflowCategorys() throws RemoteException, DunesServerException {
        return remote().getRootWorkflowCategorys();
    }

    public List<WorkflowCategory> getWorkflowCategorys(WorkflowCategory parent)
            throws RemoteException, DunesServerException {
        return remote().getWorkflowCategorys(parent);
    }

    public Collection<Workflow> getWorkflows(WorkflowCategory category) throws RemoteException, DunesServerException {
        return remote().getWorkflows(category);
    }

    public int getChildsCountForWorkflowCategory(WorkflowCategory category)
            throws RemoteException, DunesServerException {
        return remote().getChildsCountForWorkflowCategory(category);
    }

    public int getChildsCountForWorkflow(Workflow workflow) throws RemoteException, DunesServerException {
        return remote().getChildsCountForWorkflow(workflow);
    }

    public int getChildsCountForWorkflowToken(WorkflowToken token) throws RemoteException, DunesServerException {
        return remote().getChildsCountForWorkflowToken(token);
    }

    public Workflow insertWorkflow(Workflow workflow) throws RemoteException, DunesServerException {
        // The answer is the stored workflow, which attach registers as a new copy under its id.
        return remote().insertWorkflow(workflow);
    }

    public Workflow insertNewWorkflow(Workflow workflow, IContentApproval content, VersionHistory versionHistory)
            throws RemoteException, DunesServerException {
        return remote().insertNewWorkflow(workflow, content, versionHistory);
    }

    public Workflow importWorkflow(Workflow workflow, IContentApproval content, VersionHistory versionHistory, ContentSignature signature)
            throws RemoteException, DunesServerException {
        return remote().importWorkflow(workflow, content, versionHistory, signature);
    }

    public void deleteWorkflow(Workflow workflow) throws RemoteException, DunesServerException {
        // The server does not send this client its own changes, so the copies of the deleted
        // workflow stay in the registry until they are no longer referenced.
        remote().deleteWorkflow(workflow);
    }

    public WorkflowCategory insertWorkflowCategory(WorkflowCategory category)
            throws RemoteException, DunesServerException {
        return remote().insertWorkflowCategory(category);
    }

    public void updateWorkflowCategory(WorkflowCategory category) throws RemoteException, DunesServerException {
        remote().updateWorkflowCategory(category);
    }

    public void deleteWorkflowCategory(WorkflowCategory category) throws RemoteException, DunesServerException {
        remote().deleteWorkflowCategory(category);
    }

    public Workflow restoreWorkflowFromVersionHistory(String workflowId, WorkflowCategory category)
            throws RemoteException, DunesServerException {
        return remote().restoreWorkflowFromVersionHistory(workflowId, category);
    }

    public void revertWorkflowToVersion(Workflow workflow, String version)
            throws RemoteException, DunesServerException {
        remote().revertWorkflowToVersion(workflow, version);
        // Runs only after the server has reverted; refreshReverted then overwrites the given copy
        // with the stored state.
        refreshReverted(workflow, "Workflow");
    }

    public WorkflowToken executeWorkflow(Workflow workflow, Collection<WorkflowTokenAttribute> attributes, IUserToken userToken)
            throws RemoteException, DunesServerException {
        // The token passed here goes as a call argument, while the connection's own token still
        // travels as an invocation attribute.
        return remote().executeWorkflow(workflow, attributes, userToken);
    }

    public void cancelWorkflow(WorkflowToken token, IUserToken userToken) throws RemoteException, DunesServerException {
        remote().cancelWorkflow(token, userToken);
    }

    public WorkflowToken getWorkflowTokenForId(String id) throws RemoteException, DunesServerException {
        return remote().getWorkflowTokenForId(id);
    }

    public DunesQueryResult findWorkflowTokensForQuery(DunesQuery query) throws RemoteException, DunesServerException {
        return remote().findWorkflowTokensForQuery(query);
    }

    public void deleteWorkflowToken(WorkflowToken token) throws RemoteException, DunesServerException {
        remote().deleteWorkflowToken(token);
    }

    public void deleteCompletedWorkflowTokensForRootWorkflowId(String workflowId)
            throws RemoteException, DunesServerException {
        remote().deleteCompletedWorkflowTokensForRootWorkflowId(workflowId);
    }

    public void answerWorkflowInput(String workflowInputId, Collection<WorkflowTokenAttribute> attributes)
            throws RemoteException, DunesServerException {
        remote().answerWorkflowInput(workflowInputId, attributes);
    }

    public boolean canAnswer(VSOUser user, WorkflowInput input) throws RemoteException {
        return remote().canAnswer(user, input);
    }

    public boolean isOwnedByUser(DunesObject object, VSOUser user) throws RemoteException {
        return remote().isOwnedByUser(object, user);
    }

    public ScriptModule getScriptModule(String moduleName, String actionName)
            throws RemoteException, DunesServerException {
        return remote().getScriptModule(moduleName, actionName);
    }

    public List<ScriptModuleCategory> getRootScriptModuleCategorys() throws RemoteException, DunesServerException {
        return remote().getRootScriptModuleCategorys();
    }

    public int getChildsCountForScriptModueCategory(ScriptModuleCategory category)
            throws RemoteException, DunesServerException {
        return remote().getChildsCountForScriptModueCategory(category);
    }

    public ScriptModule insertScriptModule(ScriptModule scriptModule) throws RemoteException, DunesServerException {
        return remote().insertScriptModule(scriptModule);
    }

    public ScriptModule insertNewScriptModule(ScriptModule scriptModule, IContentApproval content, VersionHistory versionHistory)
            throws RemoteException, DunesServerException {
        return remote().insertNewScriptModule(scriptModule, content, versionHistory);
    }

    public ScriptModule importScriptModule(ScriptModule scriptModule, IContentApproval content, VersionHistory versionHistory, ContentSignature signature)
            throws RemoteException, DunesServerException {
        return remote().importScriptModule(scriptModule, content, versionHistory, signature);
    }

    public void updateScriptModuleWithContent(ScriptModule scriptModule, IContentApproval content)
            throws RemoteException, DunesServerException {
        remote().updateScriptModuleWithContent(scriptModule, content);
    }

    public void deleteScriptModule(ScriptModule scriptModule) throws RemoteException, DunesServerException {
        remote().deleteScriptModule(scriptModule);
    }

    public ScriptModuleCategory insertScriptModuleCategory(ScriptModuleCategory category)
            throws RemoteException, DunesServerException {
        return remote().insertScriptModuleCategory(category);
    }

    public void updateScriptModuleCategory(ScriptModuleCategory category) throws RemoteException, DunesServerException {
        remote().updateScriptModuleCategory(category);
    }

    public void deleteScriptModuleCategory(ScriptModuleCategory category) throws RemoteException, DunesServerException {
        remote().deleteScriptModuleCategory(category);
    }

    public ScriptModule restoreScriptModuleFromVersionHistory(String scriptModuleId)
            throws RemoteException, DunesServerException {
        return remote().restoreScriptModuleFromVersionHistory(scriptModuleId);
    }

    public void revertScriptModuleToVersion(ScriptModule scriptModule, String version)
            throws RemoteException, DunesServerException {
        remote().revertScriptModuleToVersion(scriptModule, version);
        refreshReverted(scriptModule, "ScriptModule");
    }

    /**
     * A revert changes the element's own fields (its version, name...) on the server: the copy
     * reverted, often the one being edited and so not told of changes, reads them back.
     */
    private void refreshReverted(DunesObject element, String type) throws RemoteException, DunesServerException {
        // Read by type name and id. The answer passes through attach, so it is also registered as
        // a copy before its fields are copied into the element.
        DunesObject fresh = remote().findDunesObjectForId(type, element.getId());
        if (fresh != null) {
            // refresh is called directly rather than through refreshCopies, so an unnotified mark
            // does not stop it and the other copies are left as they were; a null answer leaves
            // the element unchanged.
            refresh(element, fresh);
        }
    }

    public Collection<Policy> getAllPolicies() throws RemoteException, DunesServerException {
        return remote().getAllPolicies();
    }

    public Collection<Policy> getPoliciesForState(String state) throws RemoteException, DunesServerException {
        return remote().getPoliciesForState(state);
    }

    public Policy insertPolicy(Policy policy) throws RemoteException, DunesServerException {
        return remote().insertPolicy(policy);
    }

    public void deletePolicy(Policy policy) throws RemoteException, DunesServerException {
        remote().deletePolicy(policy);
    }

    public void startPolicy(Policy policy) throws RemoteException, DunesServerException {
        remote().startPolicy(policy);
    }

    public void stopPolicy(Policy policy) throws RemoteException, DunesServerException {
        remote().stopPolicy(policy);
    }

    public List<PolicyTemplateCategory> getRootPolicyTemplateCategorys() throws RemoteException, DunesServerException {
        return remote().getRootPolicyTemplateCategorys();
    }

    public int getChildsCountForPolicyTemplateCategory(PolicyTemplateCategory category)
            throws RemoteException, DunesServerException {
        return remote().getChildsCountForPolicyTemplateCategory(category);
    }

    public PolicyTemplate insertPolicyTempate(PolicyTemplate template) throws RemoteException, DunesServerException {
        return remote().insertPolicyTempate(template);
    }

    public PolicyTemplate insertNewPolicyTemplate(PolicyTemplate template, IContentApproval content, VersionHistory versionHistory)
            throws RemoteException, DunesServerException {
        return remote().insertNewPolicyTemplate(template, content, versionHistory);
    }

    public PolicyTemplate importPolicyTemplate(PolicyTemplate template, IContentApproval content, VersionHistory versionHistory, ContentSignature signature)
            throws RemoteException, DunesServerException {
        return remote().importPolicyTemplate(template, content, versionHistory, signature);
    }

    public void deletePolicyTempate(PolicyTemplate template) throws RemoteException, DunesServerException {
        remote().deletePolicyTempate(template);
    }

    public PolicyTemplateCategory insertPolicyTemplateCategory(PolicyTemplateCategory category)
            throws RemoteException, DunesServerException {
        return remote().insertPolicyTemplateCategory(category);
    }

    public void updatePolicyTemplateCategory(PolicyTemplateCategory category)
            throws RemoteException, DunesServerException {
        remote().updatePolicyTemplateCategory(category);
    }

    public void deletePolicyTemplateCategory(PolicyTemplateCategory category)
            throws RemoteException, DunesServerException {
        remote().deletePolicyTemplateCategory(category);
    }

    public ConfigurationElement getConfigurationElementForId(String id) throws RemoteException, DunesServerException {
        return remote().getConfigurationElementForId(id);
    }

    public List<ConfigurationElementCategory> getRootConfigurationElementCategorys()
            throws RemoteException, DunesServerException {
        return remote().getRootConfigurationElementCategorys();
    }

    public ConfigurationElement insertConfigurationElement(ConfigurationElement element)
            throws RemoteException, DunesServerException {
        return remote().insertConfigurationElement(element);
    }

    public ConfigurationElement insertNewConfigurationElement(ConfigurationElement element, IContentApproval content, VersionHistory versionHistory)
            throws RemoteException, DunesServerException {
        return remote().insertNewConfigurationElement(element, content, versionHistory);
    }

    public ConfigurationElement importConfigurationElement(ConfigurationElement element, IContentApproval content, VersionHistory versionHistory, ContentSignature signature, ConfigurationImportOptions options)
            throws RemoteException, DunesServerException {
        return remote().importConfigurationElement(element, content, versionHistory, signature, options);
    }

    public void updateConfigurationElementOnly(ConfigurationElement element)
            throws RemoteException, DunesServerException {
        // No answer comes back and no notification returns for this client's own change, so other
        // copies held here keep their old state until refreshCopies is called with the saved
        // element.
        remote().updateConfigurationElementOnly(element);
    }

    public void deleteConfigurationElement(ConfigurationElement element) throws RemoteException, DunesServerException {
        remote().deleteConfigurationElement(element);
    }

    public ConfigurationElementCategory insertConfigurationElementCategory(ConfigurationElementCategory category)
            throws RemoteException, DunesServerException {
        return remote().insertConfigurationElementCategory(category);
    }

    public void updateConfigurationElementCategory(ConfigurationElementCategory category)
            throws RemoteException, DunesServerException {
        remote().updateConfigurationElementCategory(category);
    }

    public void deleteConfigurationElementCategory(ConfigurationElementCategory category)
            throws RemoteException, DunesServerException {
        remote().deleteConfigurationElementCategory(category);
    }

    public ResourceElement getResourceElementForId(String id) throws RemoteException, DunesServerException {
        return remote().getResourceElementForId(id);
    }

    public List<ResourceElementCategory> getRootResourceElementCategorys()
            throws RemoteException, DunesServerException {
        return remote().getRootResourceElementCategorys();
    }

    public ResourceElement insertResourceElement(ResourceElement element) throws RemoteException, DunesServerException {
        return remote().insertResourceElement(element);
    }

    public ResourceElement importResourceElement(ResourceElement element, IContentApproval content, VersionHistory versionHistory, ContentSignature signature)
            throws RemoteException, DunesServerException {
        return remote().importResourceElement(element, content, versionHistory, signature);
    }

    public void updateResourceElementOnly(ResourceElement element) throws RemoteException, DunesServerException {
        remote().updateResourceElementOnly(element);
    }

    public void updateResourceElementWithContent(ResourceElement element, IContentApproval content)
            throws RemoteException, DunesServerException {
        remote().updateResourceElementWithContent(element, content);
    }

    public void deleteResourceElement(ResourceElement element) throws RemoteException, DunesServerException {
        remote().deleteResourceElement(element);
    }

    public ResourceElementCategory insertResourceElementCategory(ResourceElementCategory category)
            throws RemoteException, DunesServerException {
        return remote().insertResourceElementCategory(category);
    }

    public void updateResourceElementCategory(ResourceElementCategory category)
            throws RemoteException, DunesServerException {
        remote().updateResourceElementCategory(category);
    }

    public void deleteResourceElementCategory(ResourceElementCategory category)
            throws RemoteException, DunesServerException {
        remote().deleteResourceElementCategory(category);
    }

    public WebView insertWebView(WebView webView) throws RemoteException, DunesServerException {
        return remote().insertWebView(webView);
    }

    public WebView insertNewWebView(WebView webView, IContentApproval content, VersionHistory versionHistory)
            throws RemoteException, DunesServerException {
        return remote().insertNewWebView(webView, content, versionHistory);
    }

    public WebView importWebView(WebView webView, IContentApproval content, VersionHistory versionHistory, ContentSignature signature)
            throws RemoteException, DunesServerException {
        return remote().importWebView(webView, content, versionHistory, signature);
    }

    public void updateWebViewWithContent(WebView webView, IContentApproval content)
            throws RemoteException, DunesServerException {
        remote().updateWebViewWithContent(webView, content);
    }

    public void deleteWebView(WebView webView) throws RemoteException, DunesServerException {
        remote().deleteWebView(webView);
    }

    public Collection<Package> getAllPackages() throws RemoteException, DunesServerException {
        return remote().getAllPackages();
    }

    public Package getPackageForName(String name) throws RemoteException, DunesServerException {
        return remote().getPackageForName(name);
    }

    public Package insertPackage(Package pkg) throws RemoteException, DunesServerException {
        return remote().insertPackage(pkg);
    }

    public Package insertNewPackage(Package pkg, Collection<PackageElement> content)
            throws RemoteException, DunesServerException {
        return remote().insertNewPackage(pkg, content);
    }

    public void updatePackageWithContent(Package pkg, Collection<PackageElement> content)
            throws RemoteException, DunesServerException {
        remote().updatePackageWithContent(pkg, content);
    }

    public void deletePackage(Package pkg) throws RemoteException, DunesServerException {
        remote().deletePackage(pkg);
    }

    public byte[] getExportDataForPackage(Package pkg, X509Certificate[] certificates, PackageExportOption options)
            throws RemoteException, DunesServerException {
        // The export data is a byte[], which attach passes through untouched; the certificates go
        // to the server as arguments.
        return remote().getExportDataForPackage(pkg, certificates, options);
    }

    public PackageImport extractPackageImportFromFileData(byte[] data) throws RemoteException, DunesServerException {
        return remote().extractPackageImportFromFileData(data);
    }

    public PackageImport extractPackageImportFromServerFile(String fileName)
            throws RemoteException, DunesServerException {
        return remote().extractPackageImportFromServerFile(fileName);
    }

    public Package importPackage(PackageImport packageImport) throws RemoteException, DunesServerException {
        return remote().importPackage(packageImport);
    }

    public void cancelImportPackage(PackageImport packageImport) throws RemoteException, DunesServerException {
        remote().cancelImportPackage(packageImport);
    }

    public Task insertTask(Task task) throws RemoteException, DunesServerException {
        return remote().insertTask(task);
    }

    public void updateTask(Task task) throws RemoteException, DunesServerException {
        remote().updateTask(task);
    }

    public void deleteTask(Task task) throws RemoteException, DunesServerException {
        remote().deleteTask(task);
    }

    public void suspendTask(Task task) throws RemoteException, DunesServerException {
        remote().suspendTask(task);
    }

    public void resumeTask(Task task) throws RemoteException, DunesServerException {
        remote().resumeTask(task);
    }

    public VersionHistory getVersionHistory(String dunesObjectId) throws RemoteException, DunesServerException {
        return remote().getVersionHistory(dunesObjectId);
    }

    public VersionHistory insertVersionHistory(VersionHistory versionHistory)
            throws RemoteException, DunesServerException {
        return remote().insertVersionHistory(versionHistory);
    }

    public void updateVersionHistory(VersionHistory versionHistory) throws RemoteException, DunesServerException {
        remote().updateVersionHistory(versionHistory);
    }

    public Collection<VersionHistory> findDeletedVersionHistoriesByType(String type)
            throws RemoteException, DunesServerException {
        return remote().findDeletedVersionHistoriesByType(type);
    }

    public AuthorizationElement getAuthorizationElementForId(String id) throws RemoteException, DunesServerException {
        return remote().getAuthorizationElementForId(id);
    }

    public AuthorizationElement insertAuthorizationElement(AuthorizationElement element)
            throws RemoteException, DunesServerException {
        return remote().insertAuthorizationElement(element);
    }

    public void updateAuthorizationElement(AuthorizationElement element) throws RemoteException, DunesServerException {
        remote().updateAuthorizationElement(element);
    }

    public void deleteAuthorizationElement(AuthorizationElement element) throws RemoteException, DunesServerException {
        remote().deleteAuthorizationElement(element);
    }

    public List<AuthorizationReference> getAuthorizationReferencesForReturnType(String returnType)
            throws RemoteException, DunesServerException {
        return remote().getAuthorizationReferencesForReturnType(returnType);
    }

    public AuthorizationReference insertAuthorizationReference(AuthorizationReference reference)
            throws RemoteException, DunesServerException {
        // A reference not yet stored carries NEW_ID and equals only itself. The answer is a
        // separate object, which attach registers under the id it carries.
        return remote().insertAuthorizationReference(reference);
    }

    public void deleteAuthorizationReference(AuthorizationReference reference)
            throws RemoteException, DunesServerException {
        remote().deleteAuthorizationReference(reference);
    }

    public LdapElement getLdapElement(String distinguishedName) throws RemoteException, DunesServerException {
        return remote().getLdapElement(distinguishedName);
    }

    public LdapUser getLdapUser(String distinguishedName) throws RemoteException, DunesServerException {
        return remote().getLdapUser(distinguishedName);
    }

    public Collection<AccessRights> getAccessRights(String ownerId) throws RemoteException, DunesServerException {
        return remote().getAccessRights(ownerId);
    }

    public void uploadFileAttachment(FileAttachment attachment, byte[] content)
            throws RemoteException, DunesServerException {
        remote().uploadFileAttachment(attachment, content);
    }

    public byte[] getFileAttachmentContent(FileAttachment attachment) throws RemoteException, DunesServerException {
        return remote().getFileAttachmentContent(attachment);
    }

    // ICertificateFactory

    public X509Certificate[] getAvailableCertificates() throws DunesServerException, RemoteException {
        // The certificate array is an Object[], so attach walks it but finds no model objects in
        // it.
        return remote().getAvailableCertificates();
    }

    public boolean importCertificate(X509Certificate certificate, boolean overwriteExisting)
            throws DunesServerException, RemoteException {
        return remote().importCertificate(certificate, overwriteExisting);
    }

    public boolean removeCertificate(X509Certificate certificate) throws DunesServerException, RemoteException {
        return remote().removeCertificate(certificate);
    }

    public X509Certificate getSelfCertificate() throws DunesServerException, RemoteException {
        return remote().getSelfCertificate();
    }

    public byte[] createSelfCertificateSigningRequest() throws DunesServerException, RemoteException {
        return remote().createSelfCertificateSigningRequest();
    }

    public void checkSignature(X509Certificate certificate, byte[] data, byte[] signature)
            throws RemoteException, DunesServerException {
        remote().checkSignature(certificate, data, signature);
    }

    // ISDKModuleFactory

    public DunesQueryResult find(String type, String query, ConvertorContext context)
            throws RemoteException, SDKNoSuchTypeException, SDKFinderException, DunesServerException {
        // The answer's elements are attached, so plug-in results that are DunesObjects get this
        // client as factory. AuthorizationReference.fetchAuthorizedObjects calls this with an
        // empty query for a type reference.
        return remote().find(type, query, context);
    }

    // IWorkflowFactory

    public Workflow getWorkflowForId(String id) throws RemoteException, DunesServerException {
        return remote().getWorkflowForId(id);
    }

    public void updateWorkflowOnly(Workflow workflow) throws RemoteException, DunesServerException {
        // Nothing comes back, so neither the argument nor the other copies change here;
        // refreshCopies with the saved workflow brings its state into the other copies.
        remote().updateWorkflowOnly(workflow);
    }

    public void updateWorkflowWithContent(Workflow workflow, IContentApproval content)
            throws RemoteException, DunesServerException {
        remote().updateWorkflowWithContent(workflow, content);
    }

    public WorkflowInputContent getWorkflowInputContent(WorkflowInput input)
            throws RemoteException, DunesServerException {
        return remote().getWorkflowInputContent(input);
    }

    public void changeWorkflowTokenCredential(String workflowTokenId, IUserToken userToken)
            throws RemoteException, DunesServerException {
        remote().changeWorkflowTokenCredential(workflowTokenId, userToken);
    }

    // IDebuggerFactory

    public Breakpoint addBreakpoint(String workflowId, String elementName, int lineNumber)
            throws RemoteException, DunesServerException {
        return remote().addBreakpoint(workflowId, elementName, lineNumber);
    }

    public Breakpoint getBreakpoint(String breakpointId) throws RemoteException, DunesServerException {
        return remote().getBreakpoint(breakpointId);
    }

    public List<Breakpoint> getAllBreakpoints() throws RemoteException, DunesServerException {
        return remote().getAllBreakpoints();
    }

    public List<Breakpoint> getBreakpointsForWorkflow(String workflowId) throws RemoteException, DunesServerException {
        return remote().getBreakpointsForWorkflow(workflowId);
    }

    public void removeBreakpoint(String breakpointId) throws RemoteException, DunesServerException {
        remote().removeBreakpoint(breakpointId);
    }

    public void removeAllBreakpoints() throws RemoteException, DunesServerException {
        remote().removeAllBreakpoints();
    }

    public void enableBreakpoint(String breakpointId) throws RemoteException, DunesServerException {
        remote().enableBreakpoint(breakpointId);
    }

    public void disableBreakpoint(String breakpointId) throws RemoteException, DunesServerException {
        remote().disableBreakpoint(breakpointId);
    }

    public WorkflowToken debugWorkflow(Workflow workflow, Collection attributes, IUserToken userToken, DebugOptions options)
            throws RemoteException, DunesServerException {
        return remote().debugWorkflow(workflow, attributes, userToken, options);
    }

    public List<DebugLocation> getAllDebugLocations() throws RemoteException, DunesServerException {
        return remote().getAllDebugLocations();
    }

    public DebugLocation getDebugLocation(String dunesObjectId) throws RemoteException, DunesServerException {
        return remote().getDebugLocation(dunesObjectId);
    }

    public List<ScriptSlotEntry> getScriptSlotEntries(String debugLocationId, String rootScriptSlotEntryId)
            throws RemoteException, DunesServerException {
        return remote().getScriptSlotEntries(debugLocationId, rootScriptSlotEntryId);
    }

    public void stepOver(String debugLocationId) throws RemoteException, DunesServerException {
        remote().stepOver(debugLocationId);
    }

    public void stepInto(String debugLocationId) throws RemoteException, DunesServerException {
        remote().stepInto(debugLocationId);
    }

    public void stepReturn(String debugLocationId) throws RemoteException, DunesServerException {
        remote().stepReturn(debugLocationId);
    }

    public void resume(String debugLocationId) throws RemoteException, DunesServerException {
        remote().resume(debugLocationId);
    }

    public void suspend(String debugLocationId) throws RemoteException, DunesServerException {
        remote().suspend(debugLocationId);
    }

    public String evalScript(String debugLocationId, String script) throws RemoteException, DunesServerException {
        return remote().evalScript(debugLocationId, script);
    }

    public void applyAttributes(String debugLocationId, Collection<WorkflowTokenAttribute> attributes)
            throws RemoteException, DunesServerException {
        remote().applyAttributes(debugLocationId, attributes);
    }

    // IDunesObjectFactory

    public DunesObjectContent getDunesObjectContent(DunesObject owner) throws RemoteException, DunesServerException {
        return remote().getDunesObjectContent(owner);
    }

    public ContentSignature getContentSignature(String dunesObjectId) throws RemoteException, DunesServerException {
        return remote().getContentSignature(dunesObjectId);
    }

    public void updateScriptModuleOnly(ScriptModule scriptModule) throws RemoteException, DunesServerException {
        remote().updateScriptModuleOnly(scriptModule);
    }

    public void updatePolicyOnly(Policy policy) throws RemoteException, DunesServerException {
        remote().updatePolicyOnly(policy);
    }

    public void updatePolicyTempateOnly(PolicyTemplate policyTemplate) throws RemoteException, DunesServerException {
        remote().updatePolicyTempateOnly(policyTemplate);
    }

    public void updatePolicyWithContent(Policy policy, IContentApproval content)
            throws RemoteException, DunesServerException {
        remote().updatePolicyWithContent(policy, content);
    }

    public void updatePolicyTemplateWithContent(PolicyTemplate policyTemplate, IContentApproval content)
            throws RemoteException, DunesServerException {
        remote().updatePolicyTemplateWithContent(policyTemplate, content);
    }

    // IConfigurationElementFactory

    public int getChildsCountForConfigurationElementCategory(ConfigurationElementCategory category)
            throws RemoteException, DunesServerException {
        return remote().getChildsCountForConfigurationElementCategory(category);
    }

    public void updateConfigurationElementWithContent(ConfigurationElement element, IContentApproval content)
            throws RemoteException, DunesServerException {
        remote().updateConfigurationElementWithContent(element, content);
    }

    // IResourceElementFactory

    public int getChildsCountForResourceElementCategory(ResourceElementCategory category)
            throws RemoteException, DunesServerException {
        return remote().getChildsCountForResourceElementCategory(category);
    }

    // IWebViewFactory

    public void updateWebViewOnly(WebView webView) throws RemoteException, DunesServerException {
        // Like the other update-only calls, this leaves every local copy as it was; refreshCopies
        // spreads the saved state.
        remote().updateWebViewOnly(webView);
    }

    // IUserManagementFactory

    public DunesQueryResult searchLdapElements(DunesQuery query) throws RemoteException, DunesServerException {
        return remote().searchLdapElements(query);
    }

    // IAccessRightsFactory

    public AccessRights insertAccessRights(AccessRights accessRights) throws RemoteException, DunesServerException {
        return remote().insertAccessRights(accessRights);
    }

    public void deleteAccessRights(AccessRights accessRights) throws RemoteException, DunesServerException {
        remote().deleteAccessRights(accessRights);
    }

    // ILockingServiceRemote

    public LockingInfo tryLockRemote(String id, String owner, String description, String uri)
            throws RemoteException, DunesServerException {
        return remote().tryLockRemote(id, owner, description, uri);
    }

    public boolean hasLockRemote(String id) throws RemoteException, DunesServerException {
        return remote().hasLockRemote(id);
    }

    public void unlockRemote(LockingInfo lock) throws RemoteException, DunesServerException {
        remote().unlockRemote(lock);
    }

    // IPackageImportFactory

    public PackageInfo[] getLibraryPackageInfos() throws RemoteException, DunesServerException {
        // Like every forwarded call, this fails with IllegalStateException when the client is not
        // connected.
        return remote().getLibraryPackageInfos();
    }
}
