/*
 * Manages one plug-in datasource: it loads and wires the adaptor class a module declares, then
 * keeps one invoker per session that calls into that adaptor's plug-in factory. The module
 * constructor builds a service registry with a finder contributor, an SSL service and an endpoint
 * configuration service, and initializeDatasource hands these to the adaptor. initializeDatasource
 * must run before the forwarding methods and before sessions are created, because it creates the
 * adaptor when none was passed in and stores the security service used for delegate tokens.
 * createSDKSession stores an SDKDatasourceInvoker under the session id, with a deferred factory
 * creator that picks token or username/password login from the adaptor type and the anonymous
 * login mode. destroySDKSession uninstalls that factory and removes the entry.
 */
package ch.dunes.vso.sdk;

import ch.dunes.login.DelegatableUserToken;
import ch.dunes.util.InternalUserToken;
import ch.dunes.vso.sdk.api.IAuthenticationService;
import ch.dunes.vso.sdk.api.IPluginAdaptor;
import ch.dunes.vso.sdk.api.IPluginFactory;
import ch.dunes.vso.sdk.api.IPluginNotificationHandler;
import ch.dunes.vso.sdk.api.IPluginPublisher;
import ch.dunes.vso.sdk.api.IRuntimeFinderContributor;
import ch.dunes.vso.sdk.api.IRuntimeFinders;
import ch.dunes.vso.sdk.api.ITokenPluginAdaptor;
import ch.dunes.vso.sdk.api.IUserToken;
import ch.dunes.vso.sdk.api.IUsernamePasswordToken;
import ch.dunes.vso.sdk.api.PluginLicense;
import ch.dunes.vso.sdk.api.PluginLicenseException;
import ch.dunes.vso.sdk.api.PluginWatcher;
import ch.dunes.vso.sdk.endpoints.IEndpointConfigurationService;
import ch.dunes.vso.sdk.impl.EndpointConfigurationService;
import ch.dunes.vso.sdk.impl.ServiceRegistryImpl;
import ch.dunes.vso.sdk.impl.SslServiceImpl;
import ch.dunes.vso.sdk.mbean.ScriptingSDKPluginPublisher;
import ch.dunes.vso.sdk.xml.AlreadyExistsException;

import com.vmware.o11n.messaging.policy.IPolicyNotificationCenter;
import com.vmware.o11n.security.VcoSecurityService;
import com.vmware.o11n.security.util.SharedBootstrap;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.Hashtable;

import javax.security.auth.login.LoginException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Manage a datasource defined in a module
 * <p>
 * A plug-in module can contains several datasource, and this class is really a
 * manager for one datasource
 * <p>
 * A plug-in datasource is composed of :
 * <ul>
 * <li> A class name (adaptor) that is an implementation of IPluginAdaptor </li>
 * </ul>
 */
public class SDKDatasource {

    protected final static Logger log = LoggerFactory.getLogger(SDKDatasource.class);

    /**
     * The datasource name
     */
    private String name;

    /**
     * The class name of the adaptor
     */
    private String adaptorClassName;

    /**
     * The plugin module in which the datasource is declared
     */
    private SDKModuleDescription m_module;

    /**
     * The plug-in adaptor instance
     */
    private IPluginAdaptor adaptor;

    /**
     * One datasource invoker by session
     */
    private Hashtable<String, SDKDatasourceInvoker> sessions = new Hashtable<String, SDKDatasourceInvoker>();

    /**
     * Whether concurrent calls to the plug-in are allowed
     */
    private boolean allowsConcurrentCall = true;

    /**
     * Controls how session invokers call the plug-in; only DIRECT is tested, through
     * isDirectInvoker, when createSDKSession builds an SDKDatasourceInvoker.
     */
    public static enum InvokerMode {
        DIRECT("direct"),
        TIMEOUT("timeout");

        private String value;

        private InvokerMode(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }

        /**
         * Returns the lowercase value, so the log line in setInvokerMode prints "direct" or
         * "timeout" rather than the constant name.
         */
        public String toString() {
            return getValue();
        }

        public boolean isDirectInvoker() {
            return this == DIRECT;
        }
    }

    /**
     * The invoker mode used for the sessions of this datasource
     */
    private InvokerMode invokerMode = InvokerMode.DIRECT;

    /**
     * The anonymous login mode (one of the ANONYMOUS_MODE_* constants)
     */
    private int anonymousLoginMode = ANONYMOUS_MODE_NEVER;

    /**
     * Service finder for plugin
     */
    private final IRuntimeFinderContributor finderContributor;

    /**
     * Per-operation timeouts that SDKDatasourceInvoker passes to IInvoker.invoke; the invoker
     * reads them through the getters on every call, so a setter change applies to the next call of
     * every existing session.
     */
    private long fetchRelationTimeout = 30000;

    private long findAllTimeout = 60000;

    private long findTimeout = 60000;

    private long hasChildrenInRelationTimeout = 2000;

    private long executePluginCommandTimeout = 30000;

    /**
     * Only the module constructor creates the registry; with the adaptor constructor it stays
     * null.
     */
    private ServiceRegistryImpl registry;

    /**
     * Set by initializeDatasource and used by getDelegateToken when a session token is not itself
     * delegatable.
     */
    private VcoSecurityService securityService;

    /**
     * The finder contributor and the registry must exist before registerServices, which puts the
     * contributor into the registry.
     */
    public SDKDatasource(SDKModuleDescription module, String name) {
        this.m_module = module;
        this.name = name;
        finderContributor = new RuntimeFinderContributorInternal(module, name);
        registry = new ServiceRegistryImpl();
        registerServices();
    }

    /**
     * Wraps a ready adaptor with no module, name or registry; because adaptor is already set,
     * initializeDatasource will only store the security service.
     */
    public SDKDatasource(IPluginAdaptor adaptor) {
        this.adaptor = adaptor;
        finderContributor = null;
    }

    public String getName() {
        return name;
    }

    public IPluginAdaptor getPluginAdaptor() {
    return adaptor;
	}

    /**
     * Forwards straight to the adaptor, so the adaptor must already exist from the second
     * constructor or from initializeDatasource.
     */
    public void installLicenses(PluginLicense[] licenses) throws PluginLicenseException {
        adaptor.installLicenses(licenses);
    }

    public void unregisterEventPublisher(String type, String id,
                                         SDKModuleEventPublisher pluginEventPublisher) {
        adaptor.unregisterEventPublisher(type, id, pluginEventPublisher);
    }

    public void registerEventPublisher(String type, String id,
                                       SDKModuleEventPublisher pluginEventPublisher) {
        adaptor.registerEventPublisher(type, id, pluginEventPublisher);
    }

    public void setAdaptorClassName(String name) {
        this.adaptorClassName = name;
    }

    /**
     * Creates and wires the adaptor once; a later call with an adaptor present only replaces the
     * stored security service.
     */
    public void initializeDatasource(IAuthenticationService authenticationService,
                                     VcoSecurityService securityService,
                                     IPolicyNotificationCenter notificationCenter)
            throws ClassNotFoundException, InstantiationException, IllegalAccessException,
            IllegalArgumentException, InvocationTargetException {
        this.securityService = securityService;
        if (adaptor == null) {
            ClassLoader pluginClassLoader = m_module.getClassLoader();
            // Loads and initializes the class through the module's class loader so the adaptor and
            // its dependencies resolve against the plug-in's own classes.
            Class clazz = Class.forName(adaptorClassName,
                    true,
                    pluginClassLoader);
            Constructor constructor;
            // Prefers a public constructor taking the plug-in ClassLoader; if the lookup fails for
            // any reason, the no-argument constructor is used instead.
            try {
                constructor =
                        clazz.getConstructor(new Class[]{ClassLoader.class});
            } catch (Exception e) {
                constructor = null;
            }
            if (constructor != null) {
                adaptor = (IPluginAdaptor) constructor.newInstance(pluginClassLoader);
            } else {
                adaptor = (IPluginAdaptor) clazz.newInstance();
            }
            // The caller's context class loader is saved and restored in the finally block, so
            // setup code in the plug-in sees its own loader while the calling thread gets its
            // loader back even after an error.
            ClassLoader callerClassLoader = Thread.currentThread().getContextClassLoader();
            try {
                Thread.currentThread().setContextClassLoader(pluginClassLoader);
                String moduleName = m_module.getModuleName();

                // A LinkageError is logged and not rethrown: the adaptor stays assigned, but every
                // wiring step after the one that failed is skipped.
                try {
                    this.adaptor.setPluginName(moduleName);
                    // Token-aware adaptors receive the authentication service; other adaptors are
                    // left unchanged.
                    injectSecurityServiceInAdaptorIfNeeded(authenticationService);
                    if (adaptor instanceof IRuntimeFinders) {
                        ((IRuntimeFinders) adaptor).setRuntimeFinderContributer(finderContributor);
                    }
                    // The registry is only handed to adaptors that implement
                    // IServiceRegistryAdaptor.
                    injectServiceRegistry();
                    final IPluginPublisher pluginPublisher =
                            new ScriptingSDKPluginPublisher(moduleName, notificationCenter);
                    adaptor.setPluginPublisher(pluginPublisher);
                } catch (LinkageError e) {
                    log.error("Invalid IPluginAdaptor version for plug-in '" +
                            moduleName + "'", e);
                }
            } finally {
                Thread.currentThread().setContextClassLoader(callerClassLoader);
            }
        }
    }

    private void injectServiceRegistry() {
        if (adaptor instanceof IServiceRegistryAdaptor) {
            ((IServiceRegistryAdaptor) adaptor).setServiceRegistry(registry);
        }
    }

    private void injectSecurityServiceInAdaptorIfNeeded(IAuthenticationService authenticationService) {
        if (adaptor instanceof ITokenPluginAdaptor) {
            ((ITokenPluginAdaptor) adaptor).setAuthenticationService(authenticationService);
        }
    }

    public boolean hasActiveSession(SDKSession session) {
        synchronized (sessions) {
            return sessions.containsKey(session.getId());
        }
    }

    /**
     * Create a session for this datasource
     */
    public void createSDKSession(final SDKSession session, final IUserToken token, final IPluginNotificationHandler handler) throws AlreadyExistsException {
        // The whole check-and-insert runs under the map lock, so two calls with the same session
        // id cannot both add an invoker. On a duplicate id the existing invoker is kept, and the
        // new token and handler are ignored.
        synchronized (sessions) {
            if (sessions.get(session.getId()) != null) {
                log.info("Session with id:[" + session.getId() + "],already exists for user:[" + token.getPrincipal() + "]");
                return;
            }
            // create() is not run here; the factory is built later when the invoker asks the
            // creator for it, using the session, token and handler captured now.
            PluginFactoryCreator deferred =
                    new PluginFactoryCreator(m_module.getClassLoader()) {
                        public IPluginFactory create() {
                            try {
                                IPluginFactory factory;
                                // Token adaptors get a null token when the mode is ALWAYS;
                                // otherwise they get the token from getDelegateToken.
                                if (adaptor instanceof ITokenPluginAdaptor) {
                                    if (anonymousLoginMode == ANONYMOUS_MODE_ALWAYS) {
                                        factory = ((ITokenPluginAdaptor)adaptor).createPluginFactory(session.getId(), null, handler);
                                    } else {
                                        factory = ((ITokenPluginAdaptor)adaptor).createPluginFactory(session.getId(), getDelegateToken(session.getId(), token), handler);
                                    }
                                } else {
                                    // Username/password path: mode ALWAYS gives null credentials.
                                    // Otherwise an IUsernamePasswordToken supplies its own name
                                    // and password, and any other token is replaced by an
                                    // InternalUserToken whose credentials are used. INTERNAL and
                                    // NEVER behave the same here.
                                    IUserToken ut = token;

                                    String uname = null;
                                    String password = null;
                                    if (anonymousLoginMode == ANONYMOUS_MODE_ALWAYS) {
                                        uname = null;
                                        password = null;
                                    } else {
                                        if (token instanceof IUsernamePasswordToken) {
                                            IUsernamePasswordToken upt = (IUsernamePasswordToken)ut;
                                            uname = upt.getUserName();
                                            password = new String(upt.getPassword());
                                        } else {
                                            ut = new InternalUserToken();

                                            uname = (String)ut.getPrincipal();
                                            password = String.valueOf(((InternalUserToken)ut).getPassword());

                                            log.warn("Plug-in :[" + m_module.getModuleName() + "] is not implementing " + ITokenPluginAdaptor.class + " interface, and the system is configured to use Authentication with Tokens. An internal user will be used to create plug-in factory!!!");
                                        }
                                    }

                                    // Reached whenever the token was replaced by an
                                    // InternalUserToken above; it only logs, and the factory is
                                    // still created with those credentials.
                                    if (ut instanceof InternalUserToken) {
                                        log.debug("Internal session not allowed for plug-in '"
                                                + m_module.getModuleName()
                                                + "', anonymous-login-mode is set to 'never' [[NO SESSION CREATED]]");
                                    }
                                    factory = adaptor.createPluginFactory(session.getId(), uname, password, handler);
                                }
                                return factory;
                            } catch (SecurityException e) {
                                return markAsError(e, "Security Exception");
                            } catch (LoginException e) {
                                return markAsError(e, "Unable to login : " + token);
                            } catch (PluginLicenseException e) {
                                return markAsError(e, "Bad or missing module license !");
                            } catch (Exception e) {
                                return markAsError(e, e.getMessage());
                            }
                        }
                    };
            // The invoker mode is copied when the session is created, so setInvokerMode does not
            // change sessions that already exist.
            SDKDatasourceInvoker invoker = new SDKDatasourceInvoker(this, session, deferred, invokerMode.isDirectInvoker(), m_module.getClassLoader());
            sessions.put(session.getId(), invoker);
        }
    }

    /**
     * Resolution order: a delegatable token supplies its own delegate, then the security service
     * is asked for one by session id, and when it returns null the original token is used as is.
     */
    @SuppressWarnings("unchecked")
    private IUserToken getDelegateToken(String sessionId, IUserToken token) {
        if (token instanceof DelegatableUserToken<?>) {
            return ((DelegatableUserToken<IUserToken>)token).getDelegateToken();
        } else {
            DelegatableUserToken<IUserToken> delegateToken = securityService.delegateTokenFor(sessionId);
            if (null != delegateToken) {
                return delegateToken.getDelegateToken();
            } else {
                return token;
            }
        }
    }

    /**
     * The plug-in factory is uninstalled only if the invoker currently holds one. An unknown
     * session id is logged at debug level and causes no error.
     */
    public void destroySDKSession(SDKSession session) {
        synchronized (sessions) {
            SDKDatasourceInvoker invoker = sessions.get(session.getId());
            if (invoker != null) {
                if (invoker.getCurrentPluginFactory() != null) {
                    adaptor.uninstallPluginFactory(invoker.getCurrentPluginFactory());
                }
                sessions.remove(session.getId());
            } else {
                log.debug("Trying to remove an SDK session that does not exist");
            }
        }
    }

    /**
     * Returns null when the session has no invoker in this datasource.
     */
    public SDKDatasourceInvoker getDatasourceInvoker(SDKSession session) {
        return sessions.get(session.getId());
    }

    /**
     * Read once by each SDKDatasourceInvoker that is not direct, when it is constructed.
     */
    public boolean isAllowsConcurrentCall() {
        return allowsConcurrentCall;
    }

    public void setAllowsConcurrentCall(boolean allowsConcurrentCall) {
        this.allowsConcurrentCall = allowsConcurrentCall;
    }

    public long getFetchRelationTimeout() {
        return fetchRelationTimeout;
    }

    public void setFetchRelationTimeout(long fetchRelationTimeout) {
        this.fetchRelationTimeout = fetchRelationTimeout;
    }

    public long getFindAllTimeout() {
        return findAllTimeout;
    }

    public void setFindAllTimeout(long findAllTimeout) {
        this.findAllTimeout = findAllTimeout;
    }

    public long getFindTimeout() {
        return findTimeout;
    }

    public void setFindTimeout(long findTimeout) {
        this.findTimeout = findTimeout;
    }

    public long getHasChildrenInRelationTimeout() {
        return hasChildrenInRelationTimeout;
    }

    public void setHasChildrenInRelationTimeout(long hasChildrenInRelationTimeout) {
        this.hasChildrenInRelationTimeout = hasChildrenInRelationTimeout;
    }

    public long getExecutePluginCommandTimeout() {
        return executePluginCommandTimeout;
    }

    public void setExecutePluginCommandTimeout(long executePluginCommandTimeout) {
        this.executePluginCommandTimeout = executePluginCommandTimeout;
    }

    public InvokerMode getInvokerMode() {
        return invokerMode;
    }

    /**
     * Only sessions created after this call use the new mode.
     */
    public void setInvokerMode(InvokerMode invokerMode) {
        this.invokerMode = invokerMode;
        log.info("setInvokerMode() -> Datasource '" + name
                + "' in module '" + m_module.getModuleName()
                + "' set to '" + invokerMode + "'");
    }

    /**
     * The match ignores case. "always" selects ALWAYS and "internal" selects INTERNAL; any other
     * value, null included, selects NEVER, since equalsIgnoreCase returns false for null.
     */
    public void setAnonymousLoginMode(String anonymousLogin) {
        if ("always".equalsIgnoreCase(anonymousLogin)) {
            anonymousLoginMode = ANONYMOUS_MODE_ALWAYS;
            log.debug("Plugin datasource '" + name + "' in module '"
                    + m_module.getModuleName() + "' ALWAYS use anonymous login");
        } else if ("internal".equalsIgnoreCase(anonymousLogin)) {
            log.debug("Plugin datasource '" + name + "' in module '"
                    + m_module.getModuleName() + "' use anonymous login for internal use");
            anonymousLoginMode = ANONYMOUS_MODE_INTERNAL;
        } else {
            anonymousLoginMode = ANONYMOUS_MODE_NEVER;
        }
    }

    /**
     * Values for anonymousLoginMode. In the factory creation shown, only ALWAYS is treated
     * differently from NEVER.
     */
    public final static int ANONYMOUS_MODE_NEVER = 0;
    public final static int ANONYMOUS_MODE_INTERNAL = 1;
    public final static int ANONYMOUS_MODE_ALWAYS = 2;

    /**
     * Watchers are managed entirely by the adaptor.
     */
    public void addWatcher(PluginWatcher watcher) {
        adaptor.addWatcher(watcher);
    }

    public void removeWatcher(String watcherId) {
        adaptor.removeWatcher(watcherId);
    }

    /**
     * Services are keyed by interface name; the SSL service uses a literal name string instead of
     * a class reference.
     */
    private void registerServices() {
        registry.registerService(IRuntimeFinderContributor.class.getName(), finderContributor);
        registry.registerService("ch.dunes.vso.sdk.ISslService",
                new SslServiceImpl());
        registry.registerService(IEndpointConfigurationService.class.getName(),
                createEndpointService());
    }

    /**
     * The endpoint repository is fetched from the shared bootstrap context when the datasource is
     * constructed, so that context must already be available by then.
     */
    private IEndpointConfigurationService createEndpointService() {
        PluginEndpointConfigurationRepository endpointConfigRepository = SharedBootstrap.getBean(PluginEndpointConfigurationRepository.class);
        return new EndpointConfigurationService(m_module, false, endpointConfigRepository);
    }
}
