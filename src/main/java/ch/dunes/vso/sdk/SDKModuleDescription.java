/*
 * Holds what the server knows about one plug-in module: its scripting object definitions, finders
 * (inventory types), named datasources, installation actions and the class loader built from the
 * module folder. The add and set methods fill in these descriptors. initialize then builds the
 * URLClassLoader, reads vso.properties, initializes finders and datasources, resolves the
 * inventory root finder and caches a ModuleInfo; methods that use the factory's services need
 * initialize to have run first. Scripting scopes receive the module's types and lazily built
 * singletons through DynamicWrapper, with this object as the wrapper factory. Session, watcher,
 * license and event calls go to every datasource, while setRuntimeFinders swaps in a rebuilt
 * finder list at run time and drops the cached module info and inventory list.
 */
package ch.dunes.vso.sdk;

import ch.dunes.ejb.client.VSOInternalServerFactoryClient;
import ch.dunes.log.IgnoredException;
import ch.dunes.model.client.IVSOFactoryClient;
import ch.dunes.model.resource.ResourceElement;
import ch.dunes.model.resource.ResourceElementContent;
import ch.dunes.model.resource.ResourceElementHelper;
import ch.dunes.model.sdk.FinderResult;
import ch.dunes.model.sdk.ModuleInfo;
import ch.dunes.model.sdk.SDKDynamicTypeDescription;
import ch.dunes.model.sdk.SDKFinderException;
import ch.dunes.model.sdk.SDKInitializationException;
import ch.dunes.model.sdk.SDKInventoryTab;
import ch.dunes.model.sdk.SDKTypeDescription;
import ch.dunes.model.sdk.SDKTypeRelation;
import ch.dunes.model.users.VSOInternalUser;
import ch.dunes.model.webview.WebviewComponentsLibrary;
import ch.dunes.net.URLHelper;
import ch.dunes.scripting.common.DeferredScriptingSingleton;
import ch.dunes.scripting.jsmodel.IScriptingRoot;
import ch.dunes.scripting.jsmodel.JSObject;
import ch.dunes.util.DunesServerException;
import ch.dunes.vso.sdk.api.IAuthenticationService;
import ch.dunes.vso.sdk.api.IPluginAdaptor;
import ch.dunes.vso.sdk.api.IPluginFactory;
import ch.dunes.vso.sdk.api.IPluginNotificationHandler;
import ch.dunes.vso.sdk.api.IUserToken;
import ch.dunes.vso.sdk.api.PluginExecutionException;
import ch.dunes.vso.sdk.api.PluginLicense;
import ch.dunes.vso.sdk.api.PluginLicenseException;
import ch.dunes.vso.sdk.api.PluginWatcher;
import ch.dunes.vso.sdk.api.SDKFinderProperty;
import ch.dunes.vso.sdk.api.SDKRelationDefinition;
import ch.dunes.vso.sdk.api.SDKRuntimeFinderDefinition;
import ch.dunes.vso.sdk.install.AbstractInstallationAction;
import ch.dunes.vso.sdk.install.InstallationException;
import ch.dunes.vso.sdk.scripting.SDKObjectDescription;
import ch.dunes.vso.sdk.xml.APIXmlWriter;
import ch.dunes.vso.sdk.xml.APIXmlWriter4Doc;
import ch.dunes.vso.sdk.xml.AlreadyExistsException;
import ch.dunes.vso.sdk.xml.SDKInventoryChildren;

import com.vmware.o11n.messaging.policy.IPolicyNotificationCenter;
import com.vmware.o11n.security.VcoSecurityService;
import com.vmware.o11n.security.util.SharedBootstrap;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.rmi.RemoteException;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.UUID;
import java.util.Vector;

import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.Wrapper;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.ClassUtils;

public class SDKModuleDescription implements IWrapperFactory {
	/**
	 * Element name passed to notifyElementUpdated after setRuntimeFinders replaces the finder
	 * list.
	 */
	private static final String NOTIFICATION = "_Finders";
	/**
	 * Prefix of the relation that links a runtime finder to its parent when its definition has no
	 * relation of its own type; for type "Folder" the name is "dynamic-Folder".
	 */
	private static final String RUNTIME_FINDER_REL_PREFIX = "dynamic-";
	
	public static final String BASE_XML_FILE = "/VSO-INF/vso.xml";
	public static final String BASE_CONFIG_FILE = "/VSO-INF/vso.properties";

	private static final Logger log = LoggerFactory.getLogger(SDKModuleDescription.class);

	private String m_moduleName;
	/**
	 * Filled from VSO-INF/vso.properties under the module URL during initialize; stays empty if
	 * that file is missing.
	 */
	private Properties properties = new Properties();
	private URL m_moduleUrl;
	/**
	 * Class path entries as given, either absolute URLs or paths relative to the module URL;
	 * findUrl resolves them in initialize.
	 */
	private Vector<String> m_moduleClassPaths = new Vector<String>();

	private Vector<SDKObjectDescription> m_objectDefinitions = new Vector<SDKObjectDescription>();
	private Vector<SDKFinder> m_finders = new Vector<SDKFinder>();
	private String inventoryFinderType;
	private SDKFinder inventoryFinder;
	/**
	 * Built by initialize and null before that, so getResource, getResourceData and every
	 * Class.forName lookup here depend on initialize having run.
	 */
	private ClassLoader m_classLoader;
	/**
	 * Set true only at the end of initialize when every step succeeded; a failing step returns
	 * early and leaves it false, so a later initialize call runs all steps again.
	 */
	private boolean m_loaded;
	private String m_description;
	private String m_version;
	private long m_buildNumber;
	private String m_imageResourceName;
	private String m_displayName;
	private ModulesFactory m_factory;
	/**
	 * Finder types reachable from the inventory root, computed on demand; null means it must be
	 * computed again.
	 */
	private Vector<String> inInventoryTypes;
	private int serverInstallationMode = 0;
	private Vector<AbstractInstallationAction> installationActions = new Vector<AbstractInstallationAction>();

	/**
	 * Keyed by datasource name; addDatasource refuses a second entry with the same name.
	 */
	private Hashtable<String,SDKDatasource> datasources = new Hashtable<String, SDKDatasource>();
	private SDKModuleEventPublisher eventPublisher;

	private boolean useInterfaceLookup; // Java scripting objects use interface

	private WebviewComponentsLibrary webviewComponentLibrary;

	/**
	 * Holds only hits, from getFinderForMatchingJavaClass and registerCachedFinderForClass; a
	 * class with no finder is searched again on each call.
	 */
	private Hashtable<Class, SDKFinder> finderForMatchingJavaClassCache = new Hashtable<Class, SDKFinder>();

	private ModuleInfo moduleInfo;

	public SDKModuleDescription(String name, URL url) {
		m_moduleName = name;
		m_moduleUrl = url;
	}

	/**
	 * A path already present is ignored, so no entry appears twice in the class path.
	 */
	public void addClassPath(String path) {
		if (!m_moduleClassPaths.contains(path)) {
			m_moduleClassPaths.add(path);
		}
	}

	/**
	 * The definition is appended without any duplicate check.
	 */
	public void addObjectDefinition(SDKObjectDescription od) throws AlreadyExistsException {
		m_objectDefinitions.add(od);
	}

	/**
	 * Collects every definition whose scripting name equals sName exactly; several may match, and
	 * no match gives an empty collection.
	 */
	public Collection<SDKObjectDescription> getObjectDefinitionsWithScriptName(String sName) {
		Collection<SDKObjectDescription> result = new Vector<SDKObjectDescription>();
		Iterator iter = m_objectDefinitions.iterator();
		while (iter.hasNext()) {
			SDKObjectDescription od = (SDKObjectDescription) iter.next();
			if (od.getScriptingName().equals(sName)) {
				result.add(od);
			}
		}
		return result;
	}

	/**
	 * Maps a class to the definition found for it; each recursive lookup stores its own class, so
	 * a subclass found through its superclass is not stored under the subclass key.
	 */
	private Hashtable<Class, SDKObjectDescription> objectDefinitionWithJavaClassCache = new Hashtable<Class, SDKObjectDescription>();

	/**
	 * Looks in this order: the cache, a definition whose Java class name equals the class name,
	 * the superclass chain by recursion, then the direct interfaces, but only when
	 * useInterfaceLookup is set. Example: for C extends B where only B is declared, the name scan
	 * fails for C, the recursion finds and caches B, and C gets B's definition; a later call for C
	 * scans again and then hits the cache on B.
	 */
	public SDKObjectDescription getObjectDefinitionWithJavaClass(Class classReceived) {
		SDKObjectDescription cachedValue = objectDefinitionWithJavaClassCache.get(classReceived);
		if (cachedValue != null) {
			return cachedValue;
		}
		if (classReceived != null) {
			for (SDKObjectDescription od : m_objectDefinitions) {
				if (od.getJavaClassName().equals(classReceived.getName())) {
					objectDefinitionWithJavaClassCache.put(classReceived, od);
					return od;
				}
			}
			// The recursion climbs until getSuperclass returns null, at Object or at an interface.
			Class lookingClass = classReceived.getSuperclass();
			if (lookingClass != null) {
				SDKObjectDescription od = getObjectDefinitionWithJavaClass(lookingClass);
				if (od != null) {
					return od;
				}
			}
		}
		// Each recursive call also runs this step, so interfaces of superclasses are searched too,
		// after the superclass chain.
		if (useInterfaceLookup) {
			Class[] superInterfaces = classReceived.getInterfaces();
			for (Class interf : superInterfaces) {
				SDKObjectDescription od = getObjectDefinitionWithJavaClass(interf);
				if (od != null) {
					return od;
				}
			}
		}

		return null;
	}

	/**
	 * The duplicate check goes through the private getFinderWithType overload on the given list,
	 * so it matches through acceptsType rather than plain type equality; setRuntimeFinders uses
	 * this to fill a working copy before swapping it in.
	 */
	public void addFinder(Vector<SDKFinder> finders, SDKFinder finder) throws SDKFinderException, AlreadyExistsException {
		if (finder.getType() == null) {
			throw new SDKFinderException("Finder without Type defined !");
		}
		SDKFinder already = getFinderWithType(finders, finder.getType());
		if (already != null) {
			throw new AlreadyExistsException(finder.getType());
		} else {
			finders.add(finder);
		}
	}

	public void addFinder(SDKFinder finder) throws SDKFinderException, AlreadyExistsException {
		addFinder(m_finders, finder);
	}

	/**
	 * A null or empty type stands for the inventory root and yields inventoryFinder, which stays
	 * null until initializeInventoryPluginAdapter resolves it. Otherwise the first finder whose
	 * acceptsType is true decides, and its getByType result is returned, which may be a different
	 * finder object from the one iterated.
	 */
	public SDKFinder getFinderWithType(String type) {
		if (type == null || type.length() == 0) {
			if (inventoryFinder != null) {
				return inventoryFinder;
			} else {
				return null;
			}
		}
		for (SDKFinder finder : m_finders) {
			if (finder.acceptsType(type)) {
				return finder.getByType(type);
			}
		}
		return null;
	}

	/**
	 * Same rules as the public lookup, but over a collection the caller supplies.
	 */
	private SDKFinder getFinderWithType(Collection<SDKFinder> finders, String type) {
		if (type == null || type.length() == 0) {
			if (inventoryFinder != null) {
				return inventoryFinder;
			} else {
				return null;
			}
		}
		for (SDKFinder finder : finders) {
			if (finder.acceptsType(type)) {
				return finder.getByType(type);
			}
		}
		return null;
	}

	/**
	 * Synchronized so two callers cannot both build a class loader. m_factory is stored first
	 * because initializeDatasources and several later calls read services from it.
	 */
	synchronized public void initialize(ModulesFactory factory) {
		if (!m_loaded) {
			m_factory = factory;
			// Class path order is the declared entries, each jar under /lib, then /classes/ and
			// /resources/; URLClassLoader searches them in this order after asking its parent.
			Vector allCp = new Vector(m_moduleClassPaths.size());
			Iterator iter = m_moduleClassPaths.iterator();
			while (iter.hasNext()) {
				String path = (String) iter.next();
				URL url = findUrl(path);
				allCp.add(url);
				log.debug("Adding to classpath : " + url.toString());
			}
			try {
				URL libUrl = URLHelper.appendPath(m_moduleUrl, "/lib");
				// A null from URLHelper.subUrl or a FileNotFoundException is only logged, and
				// loading goes on without jars.
				URL[] libs = URLHelper.subUrl(libUrl);
				if (libs != null) {
					for (int j = 0; j < libs.length; j++) {
						URL url = libs[j];
						allCp.add(url);
					}
				} else {
					log.debug("No lib directory in module : " + m_moduleName);
				}
			} catch (MalformedURLException e1) {
				IgnoredException.ignore(e1);
			} catch (FileNotFoundException e1) {
				log.error("No lib directory in module : " + m_moduleName);
			} catch (IOException e1) {
				log.error("Error reading lib directory in module : " + m_moduleName + " - " + e1);
			}
			try {
				URL classesUrl = URLHelper.appendPath(m_moduleUrl, "/classes/");
				allCp.add(classesUrl);
			} catch (MalformedURLException e1) {
				IgnoredException.ignore(e1);
			}

			try {
				URL classesUrl = URLHelper.appendPath(m_moduleUrl, "/resources/");
				allCp.add(classesUrl);
			} catch (MalformedURLException e1) {
				IgnoredException.ignore(e1);
			}

			URL urls[] = new URL[allCp.size()];
			allCp.toArray(urls);
			for (int j = 0; j < urls.length; j++) {
				URL url = urls[j];
				log.debug("Library added for module " + m_moduleName + " -> " + url);
			}
			// The factory's common plug-in loader is the parent, so classes it provides resolve
			// there before the module's own URLs.
			m_classLoader = new URLClassLoader(urls, factory.getCommonPluginClassLoader());

			// vso.properties is optional: a missing file is logged at debug level and properties
			// stays empty.
			if (m_moduleUrl != null) {
				try {
					URL configUrl = URLHelper.appendPath(m_moduleUrl, BASE_CONFIG_FILE);
					properties.load(configUrl.openStream());
				} catch (FileNotFoundException e) {
					log.debug("Config file not found for module : " + m_moduleUrl);
				} catch (IOException e) {
					log.error("Unable to load config file for module : " + m_moduleName, e);
				}
			}

			// A finder whose initialize throws ends the whole method here, so the later steps,
			// including the datasources, do not run.
			if (m_finders.size() > 0) {
				Iterator<SDKFinder> iter1 = m_finders.iterator();
				while (iter1.hasNext()) {
					SDKFinder finder = iter1.next();
					try {
						log.debug("Initialize finder : " + finder.getFullType());
						finder.initialize();
					} catch (Exception e) {
						log.error("Finder " + finder.getType() + " initialization failed with error : " + e.getMessage() + ". This plug-in finder is removed.");
						log.debug("SDKFinder failed to initialize.", e);
						return;
					}
					Collection<SDKFinderRelation> finderRelations = finder.getFinderRelations();
					// A relation that points at an unknown type is only logged, and the finder
					// stays in the list.
					for (SDKFinderRelation finderRelation : finderRelations) {
						String relationType = finderRelation.getType();
						if (getFinderWithType(relationType) == null) {
							log.error("Finder " + finder.getType() + " bad relation description, cannot found related finder of type '" + relationType + "' for relation name '" + finderRelation.getName()
									+ "'");
						}
					}
				}
			}

			// Initialize datasources
			try {
				// Datasources are initialized after the finders; an InvocationTargetException is
				// unwrapped to its target's message for the log.
				initializeDatasources();
			} catch (InvocationTargetException e) {
				log.error("Finder (datasources) initialization failed with error : " + (e.getTargetException() != null ? e.getTargetException().getMessage() : e.getMessage())
						+ ". This plug-in finder will be removed.");
				log.debug("SDKFinder failed to initialize.", e);
				return;
			} catch (Exception e) {
				log.error("Finder (datasources) initialization failed with error : " + e.getMessage() + ". This plug-in finder will be removed.");
				log.debug("SDKFinder failed to initialize.", e);
				return;
			}

			try {
				// Resolves inventoryFinder before createModuleInfo, whose hasInventory and
				// in-inventory computation read it; run earlier, the inventory list would be
				// cached as empty.
				initializeInventoryPluginAdapter();
			} catch (Exception e) {
				log.error("Finder (inventory) initialization failed with error : " + e.getMessage() + ". This plug-in finder will be removed.");
				log.debug("SDKFinder failed to initialize.", e);
				return;
			}

			try {
				// Each installation action receives the module class loader.
				for (AbstractInstallationAction action : installationActions) {
					action.setPluginClassLoader(m_classLoader);
				}
			} catch (Exception e) {
				log.error("Installationinitialization failed with error : " + e.getMessage() + ". This plug-in finder will be removed.");
				log.debug("SDKFinder failed to initialize.", e);
				return;
			}
			// ModuleInfo is built last, once the class loader exists, because the module image is
			// read through it.
			createModuleInfo();
			m_loaded = true;
		}
	}

	/**
	 * Hands the factory's authentication, security and notification services to each registered
	 * datasource; the first failing datasource stops the loop and its exception reaches
	 * initialize.
	 */
	protected void initializeDatasources() throws ClassNotFoundException, InstantiationException, IllegalAccessException, IllegalArgumentException, InvocationTargetException {
		IAuthenticationService authenticationService = m_factory.getAuthenticationService();
		VcoSecurityService securityService = m_factory.getSecurityService();
		IPolicyNotificationCenter notificationCenter = m_factory.getNotificationCenter();
		for (SDKDatasource ds : datasources.values()) {
			ds.initializeDatasource(authenticationService, securityService, notificationCenter);
		}

	}

	/**
	 * Calls uninitailize on each finder and on the inventory root finder, then drops all
	 * datasources, so later session, watcher and license calls reach no datasource.
	 */
	public void uninitialize() {
		Iterator<SDKFinder> iter = m_finders.iterator();
		while (iter.hasNext()) {
			SDKFinder finder = iter.next();
			finder.uninitailize();
		}
		if (inventoryFinder != null) {
			inventoryFinder.uninitailize();
		}
		datasources.clear();
	}

	/**
	 * Loads each declared class without running static initializers; a missing class throws
	 * ClassNotFoundException and ends the check. An interface wrapper gives a warning when
	 * interface lookup is off and only a debug line when it is on.
	 */
	public void testModule() throws ClassNotFoundException {
		Iterator iter = m_objectDefinitions.iterator();
		while (iter.hasNext()) {
			SDKObjectDescription od = (SDKObjectDescription) iter.next();
			String className = od.getJavaClassName();
			Class cls = Class.forName(className, false, m_classLoader);
			if (cls != null) {
				if (cls.isInterface()) {
					if (!this.isUseInterfaceLookup()) {
						log.warn("In module '" + getModuleName() + "' the Scripting Object '" + od.getScriptingName() + "' has an INTERFACE as wrapping (" + od.getJavaClassName() + "). This is not allowed. Specify a abstract or concrete class in the vso.xml file.");
					} else {
						log.debug("In module '" + getModuleName() + "' the Scripting Object '" + od.getScriptingName() + "' has an INTERFACE as wrapping (" + od.getJavaClassName() + "). This is not allowed. Specify a abstract or concrete class in the vso.xml file.");
					}
				}
			}
		}
	}

	/**
	 * A name that parses as an absolute URL, such as "file:/opt/x.jar", is used as is; a name
	 * without a scheme, such as "lib/x.jar", throws MalformedURLException and is resolved against
	 * the module URL instead. Returns null when both attempts fail.
	 */
	private URL findUrl(String name) {
		URL result = null;
		try {
			result = new URL(name);
		} catch (MalformedURLException e) {
		}
		if (result == null) {
			try {
				result = URLHelper.appendPath(m_moduleUrl, name);
			} catch (MalformedURLException e) {
			}
		}
		return result;
	}

	/**
	 * Walks up the parent scope chain to the first IScriptingRoot and returns the plug-in factory
	 * of the named datasource for that root's session. Returns null when no root exists, when the
	 * root has no factory client, or when no invoker exists and the user is the internal user; a
	 * missing datasource, an uninitialized session for other users and server errors become
	 * SDKFinderException.
	 */
	private IPluginFactory findPluginFactoryForScope(final String datasourceName, Scriptable scope) throws SDKFinderException {
		Scriptable currentScope = scope;
		while (currentScope != null) {
			if (currentScope instanceof IScriptingRoot) {
				IScriptingRoot root = (IScriptingRoot) currentScope;
				IVSOFactoryClient vsoFactory = root.getVSOFactoryClient();
				if (vsoFactory == null) {
					log.error("The root scripting object is inconsistent, the main factory is null, this prevent the singelton of datasource '" + datasourceName + "' to be created !");
					return null;
				}
				SDKSession session;
				try {
					// The session is identified only by the factory client's session ID, as in the
					// SDKSession that createSDKSession builds.
					session = new SDKSession(vsoFactory.getSessionID());
					SDKDatasource ds = getDatasourceNamed(datasourceName);
					if (ds == null) {
						throw new SDKFinderException("No datasource named '" + datasourceName + "' found !");
					}
					SDKDatasourceInvoker dsInvoker = ds.getDatasourceInvoker(session);
					if (dsInvoker == null) {
						if ((Object) vsoFactory.getVSOUser() instanceof VSOInternalUser) {
							log.debug("Unable to create singleton, factory using internal user... Plug-in are not accessible.");
							return null;
						} else {
							throw new SDKFinderException("Session not initialized '" + session + "' for singleton init !");
						}
					}
					IPluginFactory pf = dsInvoker.getPluginFactory();
					return pf;
				} catch (RemoteException e) {
					throw new SDKFinderException("Server error : " + e.getMessage());
				} catch (DunesServerException e) {
					throw new SDKFinderException("Server error : " + e.getMessage());
				}
			}
			currentScope = currentScope.getParentScope();
		}
		return null;
	}

	/**
	 * Removes each declared scripting name from the scope through DynamicWrapper.
	 */
	public void undefineInScope(Scriptable scope) {
		Iterator iter = m_objectDefinitions.iterator();
		while (iter.hasNext()) {
			SDKObjectDescription od = (SDKObjectDescription) iter.next();
			String sName = od.getScriptingName();
			DynamicWrapper.undefineWrapper(scope, sName);
		}
	}

	/**
	 * Loads and initializes each declared Java class with the module loader, registers a
	 * DynamicWrapper under the scripting name with this object as factory, and applies the
	 * definition's mapping. A class that cannot be found is logged and the remaining types are
	 * still defined.
	 */
	public void defineTypesInScope(Scriptable scope) {
		Iterator iter = m_objectDefinitions.iterator();
		while (iter.hasNext()) {
			SDKObjectDescription od = (SDKObjectDescription) iter.next();
			String sName = od.getScriptingName();
			String cName = od.getJavaClassName();
			try {
				Class javaClass = Class.forName(cName, true, m_classLoader);
				DynamicWrapper wrapper = DynamicWrapper.defineWrapper(scope, sName, javaClass, this);
				od.applyMapping(wrapper);
			} catch (ClassNotFoundException e) {
				log.error("Unable to define SDK module Object : " + od.getScriptingName(), e);
			}
		}
	}

	/**
	 * Only definitions with a singleton name get an entry: a DeferredScriptingSingleton stored
	 * under that name in the scope, whose Java object is built only when create runs. The class is
	 * loaded here already, so a missing class is logged now rather than at first use.
	 */
	public void defineSingletonsInScope(Scriptable scope) {
		Iterator iter = m_objectDefinitions.iterator();
		while (iter.hasNext()) {
			SDKObjectDescription od = (SDKObjectDescription) iter.next();
			final String sName = od.getScriptingName();
			final String cName = od.getJavaClassName();
			try {
				final Class javaClass = Class.forName(cName, true, m_classLoader);
				if (od.getSingletonName() != null) {
					log.debug("Found a singleton for script-class : '" + sName + "' named : '" + od.getSingletonName());
					DeferredScriptingSingleton singleton = new DeferredScriptingSingleton() {

						@Override
						public Object create() {
							// The current context loader is saved before any return, so the
							// finally block restores it on every path.
							ClassLoader contextCL = Thread.currentThread().getContextClassLoader();
							try {
								String datasourceName = od.getSingletonDatasource();
								if (datasourceName == null) {
									log.error("No 'datasource' attribute set for singleton !!");
									return null;
								}
								// A null factory is logged only at debug level and yields no
								// singleton.
								IPluginFactory factory = findPluginFactoryForScope(datasourceName, scope);
								if (factory == null) {
									log.debug("Singleton initialization error for scripting class '" + sName + "' , the IPluginFactory for datasource '" + datasourceName + "' cannot be found or created !");
									return null;
								}
								// Invoke the factory function
								Class<?>[] paramTypes = new Class[] { IPluginFactory.class };
								Object[] params = new Object[] { factory };
								// Spring's ClassUtils.getStaticMethod returns null when no
								// matching static method exists, which drives the fallback:
								// createScriptingSingleton(IPluginFactory) is tried first, then
								// (IPluginAdaptor, IPluginFactory) with the datasource's adaptor.
								Method method = ClassUtils.getStaticMethod(javaClass, "createScriptingSingleton", paramTypes);
								if (null == method) {
									paramTypes = new Class[] { IPluginAdaptor.class, IPluginFactory.class };
									IPluginAdaptor adaptor = getDatasourceNamed(datasourceName).getPluginAdaptor();
									params = new Object[] { adaptor, factory };
									method = ClassUtils.getStaticMethod(javaClass, "createScriptingSingleton", paramTypes);
								}
								if (null == method) {
									log.warn("Scripting object '" + sName + "' defines a singleton object but don't has a static method 'createScriptingSingleton(IPluginFactory)' nor 'createScriptingSingleton(IPluginAdaptor,IPluginFactory)' to create it !");
									return null;
								}
								// The module loader is made the context loader while plug-in code
								// runs, so lookups it makes through the thread context resolve
								// module classes.
								Thread.currentThread().setContextClassLoader(getClassLoader());
								Object singleton = method.invoke(null, params);

								// Wrap it in a DynamicWrapper
								DynamicWrapper singletonWrapper = DynamicWrapper.createInstance(scope, sName);
								singletonWrapper.setJavaObject(singleton);
								log.debug("Singleton initialized !");
								return singletonWrapper;
							} catch (SecurityException e) {
								log.error("Scripting object '" + sName + "' defines a singleton object but its method 'createScriptingSingleton(IPluginFactory)' is not readable !");
								return null;
							} catch (IllegalAccessException e) {
								log.error("Scripting object '" + sName + "' defines a singleton object but its method 'createScriptingSingleton(IPluginFactory)' is not accessible !");
								return null;
							} catch (InvocationTargetException e) {
								log.error("Scripting object '" + sName + "' defines a singleton object but its method 'createScriptingSingleton(IPluginFactory)' returns an error : " + e.getTargetException());
								return null;
							} catch (SDKFinderException e) {
								log.error("Scripting object '" + sName + "' defines a singleton object but cannot create a plug-in factory for it , reason : " + e.getMessage());
								return null;
							} finally {
								Thread.currentThread().setContextClassLoader(contextCL);
							}
						}
					};
					ScriptableObject.putProperty(scope, od.getSingletonName(), singleton);
				}
			} catch (ClassNotFoundException e) {
				log.error("Unable to define SDK module Object : " + od.getScriptingName(), e);
			}

		}
	}

	public void setDescription(String desc) {
		m_description = desc;
	}

	public String getDescription() {
		return m_description;
	}

	public String getModuleName() {
		return m_moduleName;
	}

	/**
	 * Replaces the whole class path; locking on the vector keeps the clear and the add together
	 * for other code that locks on it. It only matters for an initialize that has not run yet.
	 */
	public void setClassPath(Collection pathCollection) {
		synchronized (m_moduleClassPaths) {
			m_moduleClassPaths.removeAllElements();
			m_moduleClassPaths.addAll(pathCollection);
		}
	}

	@Override
	public Scriptable wrapObject(Object obj, Scriptable scope, String preferedResultType) {
		// Always throws, so this factory never wraps objects itself.
		throw new RuntimeException("Wraping is done in superclass");
	}

	@Override
	public Object unwrapObject(Object obj) {
		// Returns the Java object of a Rhino Wrapper or the database object of a JSObject, and
		// null for anything else.
		if (obj instanceof Wrapper) {
			return ((Wrapper) obj).unwrap();
		}
		if (obj instanceof JSObject) {
			return ((JSObject) obj).getDatabaseObject();
		}
		return null;
	}

	public ClassLoader getClassLoader() {
		return m_classLoader;
	}

	@Override
	public ClassLoader getWrapperClassLoader() {
		return getClassLoader();
	}

	/**
	 * Returns one type description per finder in the current list, in list order, each built by
	 * computeRealSDKType.
	 */
	public SDKTypeDescription[] getAvailableSDKTypes() {
		Vector<SDKTypeDescription> result = new Vector<SDKTypeDescription>();
		Iterator iter = m_finders.iterator();
		while (iter.hasNext()) {
			boolean valid = true;
			SDKFinder finder = (SDKFinder) iter.next();
			if (finder.getLinkedScriptClass() != null) {
				getObjectDefinitionsWithScriptName(finder.getLinkedScriptClass());
			}
			if (valid) {
				result.add(computeRealSDKType(finder));
			}
		}
		SDKTypeDescription[] ret = new SDKTypeDescription[result.size()];
		return result.toArray(ret);

	}

	/**
	 * Qualifies every type name with the module name. Example: module "VC", finder
	 * "VirtualMachine" and a relation "disks" to type "Disk" with TO_MANY cardinality give type
	 * "VC:VirtualMachine" and relation type "[VC:Disk"; a relation without a display name shows
	 * its name "disks".
	 */
	public SDKTypeDescription computeRealSDKType(SDKFinder finder) {
		SDKTypeDescription sdkType;
		// Dynamic-types finders get the dynamic subclass of the description.
		if (finder instanceof SDKDynamicTypesFinder) {
			sdkType = new SDKDynamicTypeDescription();
		} else {
			sdkType = new SDKTypeDescription();
		}
		String type = getModuleName() + ":" + finder.getType();
		sdkType.setType(type);
		sdkType.setHidden(finder.isHidden());
		sdkType.setDescription(finder.getDescription());
		sdkType.setDisplayName(finder.getDisplayName());
		sdkType.setKind(finder.getKind());
		if (finder.getIdAccessor() != null) {
			sdkType.setIdPropertyName(finder.getIdAccessor());
		}
		Collection<SDKFinderRelation> relations = finder.getFinderRelations();
		Vector<SDKTypeRelation> list = new Vector<SDKTypeRelation>();
		for (SDKFinderRelation relation : relations) {
			String name = relation.getName();
			String relType = getModuleName() + ":" + relation.getType();
			String display = relation.getDisplayName();
			if (display == null) {
				display = name;
			}
			SDKTypeRelation tr = new SDKTypeRelation(name, relType, display);
			if (relation.getCardinality() == SDKFinderRelation.TO_MANY) {
				tr.setType("[" + relType);
			}
			list.add(tr);
		}
		// With no relations, the relation array is not set at all.
		if (list.size() > 0) {
			SDKTypeRelation[] trs = new SDKTypeRelation[list.size()];
			list.toArray(trs);
			sdkType.setTypeRelation(trs);
		}
		boolean isInInventory = false;
		isInInventory = isFinderInInventory(finder);
		sdkType.setInInventory(isInInventory);
		Collection<SDKInventoryTab> inventoryTabs = finder.getInventoryTabs();
		SDKInventoryTab[] tabs = new SDKInventoryTab[inventoryTabs.size()];
		int i = 0;
		for (SDKInventoryTab tab : inventoryTabs) {
			// The sdk-type prefix is written into the object returned by tab.clone(), not into the
			// finder's own tab.
			SDKInventoryTab other = tab.clone();
			String sdkType2 = other.getProperty("sdk-type");
			if (sdkType2 != null) {
				sdkType2 = getModuleName() + ":" + sdkType2;
				other.setProperty("sdk-type", sdkType2);
			}
			tabs[i] = other;
			i++;
		}
		sdkType.setInventoryTabs(tabs);

		return sdkType;
	}

	/**
	 * Type comparison ignores case. The list is computed on first use and is reset by
	 * setRuntimeFinders.
	 */
	private boolean isFinderInInventory(SDKFinder finder) {
		if (inInventoryTypes == null) {
			computeInInventoryList();
		}
		for (String t : inInventoryTypes) {
			if (t.equalsIgnoreCase(finder.getType())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Starts from the inventory root; with no root the list stays empty.
	 */
	private void computeInInventoryList() {
		inInventoryTypes = new Vector<String>();
		appendFinderInInventory(inventoryFinder);
	}

	/**
	 * Depth-first walk over inventory child relations; a type already in the list, compared
	 * ignoring case, is not visited again, which stops cycles between finders. A relation target
	 * with no finder is skipped.
	 */
	private void appendFinderInInventory(SDKFinder rootFinder) {
		if (rootFinder == null) {
			return;
		}
		for (String t : inInventoryTypes) {
			if (t.equalsIgnoreCase(rootFinder.getType())) {
				return;
			}
		}
		inInventoryTypes.add(rootFinder.getType());
		SDKInventoryChildren children = rootFinder.getInventoryChildren();
		if (children != null) {
			Vector<String> relations = children.getRlinkedRelations();
			for (String relName : relations) {
				SDKFinderRelation relation = rootFinder.getRelationWithName(relName);
				String type = relation.getType();
				SDKFinder f = getFinderWithType(type);
				if (f != null) {
					appendFinderInInventory(f);
				}
			}
		}
	}

	public String getVersion() {
		return m_version;
	}

	public void setVersion(String version) {
		m_version = version;
	}

	public void setImageResourceName(String value) {
		m_imageResourceName = value;
	}

	/**
	 * Null when no image name is set or when getResourceData fails.
	 */
	public byte[] getModuleImageData() {
		if (m_imageResourceName != null) {
			return getResourceData(m_imageResourceName);
		}
		return null;
	}

	public String getImageResourceName() {
		return m_imageResourceName;
	}

	/**
	 * Reads a server-side resource element by path through the internal factory client bean, not
	 * through the module class loader. A missing element or content, and remote or server errors,
	 * give null; the errors are logged as warnings.
	 */
	public byte[] getResourceElementData(String name) {
		try {
			IVSOFactoryClient factory = (IVSOFactoryClient) SharedBootstrap.getBean(VSOInternalServerFactoryClient.class);
			ResourceElement re = ResourceElementHelper.getResourceElementWithPath(factory, name);
			if (re == null) {
				return null;
			}
			ResourceElementContent content = re.getResourceElementContent();
			if (content == null) {
				return null;
			}
			return content.getContent();
		} catch (RemoteException e) {
			log.warn(e.getMessage(), e);
			return null;
		} catch (DunesServerException e) {
			log.warn(e.getMessage(), e);
			return null;
		}
	}

	/**
	 * Copies the named resource from the module class loader one byte at a time. A missing
	 * resource or any exception gives null, including before initialize when the loader is still
	 * null; an IOException during the read is logged and the bytes copied so far are returned.
	 */
	public byte[] getResourceData(String name) {
		try {
			InputStream in = m_classLoader.getResourceAsStream(name);
			if (in != null) {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				try {
					for (int c = in.read(); c != -1; c = in.read()) {
						out.write(c);
					}
					out.flush();
					out.close();
				} catch (IOException e) {
					log.warn("Unable to find resource : " + name + " in module named : " + m_moduleName + " IOERROR : " + e);
				} finally {
					if (in != null) {
						try {
							in.close();
						} catch (IOException e1) {
						}
					}
				}
				return out.toByteArray();
			} else {
				log.warn("Unable to find resource : " + name + " in module named : " + m_moduleName);
			}
		} catch (Exception ex) {
			log.warn("Unable to find resource : " + name + " in module named : " + m_moduleName + ", reason : " + ex);
		}
		return null;
	}

	/**
	 * Same copying as getResourceData, but the stream is opened from the URL that getResource
	 * returns; a missing resource gives null.
	 */
	public byte[] getResourceData_old(String name) {

		URL url = getResource(name);
		if (url != null) {
			InputStream in = null;
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			try {
				in = url.openStream();
				for (int c = in.read(); c != -1; c = in.read()) {
					out.write(c);
				}
				out.flush();
				out.close();
			} catch (IOException e) {
				log.warn("Unable to find resource : " + name + " in module named : " + m_moduleName + " IOERROR : " + e);
			} finally {
				if (in != null) {
					try {
						in.close();
					} catch (IOException e1) {
					}
				}
			}
			return out.toByteArray();
		} else {
			log.warn("Unable to find resource : " + name + " in module named : " + m_moduleName);
		}
		return null;
	}

	public URL getResource(String name) {
		URL resource = m_classLoader.getResource(name);
		return resource;

	}

	/**
	 * Returns null when the module declares neither object descriptions nor finders; otherwise
	 * APIXmlWriter renders this description.
	 */
	public String createXmlDocumentation() {
		if (getObjectDescrptions().size() == 0 && getFindersDescrptions().size() == 0) {
			return null;
		}
		APIXmlWriter writer = new APIXmlWriter(this);
		return writer.generateXml();
	}

	/**
	 * Same empty-module rule as createXmlDocumentation, rendered by APIXmlWriter4Doc.
	 */
	public String createXmlWebDocumentation() {
		if (getObjectDescrptions().size() == 0 && getFindersDescrptions().size() == 0) {
			return null;
		}
		APIXmlWriter4Doc writer = new APIXmlWriter4Doc(this);
		return writer.generateXml();
	}

	/**
	 * Reads workflow-palette.xml from the module root, turning each byte into one char, then
	 * qualifies finder types in type attributes, first with double quotes and then with single
	 * quotes. Returns null when the file is absent or cannot be read.
	 */
	public String createXmlWorkflowPalette() {
		try {
			URL url = URLHelper.appendPath(m_moduleUrl, "/workflow-palette.xml");
			if (url == null) {
				return null;
			}
			InputStream in = url.openStream();
			StringBuffer buffer = new StringBuffer("");
			for (int c = in.read(); c != -1; c = in.read()) {
				buffer.append((char) c);
			}
			in.close();
			// Replace all finder types we should have
			// Replace all double quotes
			replaceWorkflowPaletteType(buffer, '"');

			// Replace all single quotes
			replaceWorkflowPaletteType(buffer, '\'');

			return buffer.toString();
		} catch (FileNotFoundException e) {
			return null;
		} catch (MalformedURLException e) {
			e.printStackTrace();
			return null;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}

	}

	/**
	 * Scans for type= followed by the delimiter and rewrites unqualified values that name a known
	 * finder. Example with module "VC": type="Host" becomes type="VC:Host" when a finder accepts
	 * "Host", while type="VC:Host" or a value no finder accepts stays unchanged. An empty value
	 * resolves to the inventory root through getFinderWithType. The scan ends at an opening
	 * delimiter with no closing one.
	 */
	private void replaceWorkflowPaletteType(StringBuffer buffer, char delimiter) {
		boolean ended = false;
		int startIndex = 0;
		while (!ended) {
			int index = buffer.indexOf("type=" + delimiter, startIndex);
			if (index != -1) {
				index = index + ("type=" + delimiter).length();
				int endIndex = buffer.indexOf("" + delimiter, index);
				if (endIndex != -1) {
					String type = buffer.substring(index, endIndex);
					if (type.indexOf(':') == -1) {
						// Look for the finder
						SDKFinder f = getFinderWithType(type);
						if (f != null) {
							String newType = getModuleName() + ":" + type;
							// Replace
							buffer.replace(index, endIndex, newType);
						}
					}
					// The search resumes at the old closing position, which after a replacement
					// falls inside the longer new value.
					startIndex = endIndex;
				} else {
					ended = true;
				}
			} else {
				ended = true;
			}
		}
	}

	/**
	 * Returns the live vector held in the field.
	 */
	public Collection getObjectDescrptions() {
		return m_objectDefinitions;
	}

	/**
	 * Returns the live finder vector, which setRuntimeFinders replaces with a new one.
	 */
	public Collection getFindersDescrptions() {
		return m_finders;
	}

	@Override
	public String getWrapperName() {
		return m_moduleName;
	}

	/**
	 * Built on the first request if initialize did not build it; setRuntimeFinders resets it to
	 * null so the next call reflects the new finders.
	 */
	public ModuleInfo getModuleInfo() {
		if (moduleInfo == null) {
			createModuleInfo();
		}
		return moduleInfo;
	}

	/**
	 * Gathers name, version, documentation, palette, image, declared types and the inventory flag
	 * into a new ModuleInfo, plus one icon entry per finder that has image data, keyed
	 * "icon:type:<module>:<type>", for example "icon:type:VC:Host".
	 */
	private void createModuleInfo() {
		ModuleInfo mi = new ModuleInfo();
		mi.setModuleName(this.getModuleName());
		mi.setModuleVersion(this.getVersion());
		mi.setModuleDescription(this.getDescription());
		mi.setXmlDocumentation(createXmlDocumentation());
		mi.setXmlWorkflowPalette(createXmlWorkflowPalette());
		mi.setModuleImageData(this.getModuleImageData());
		mi.setDeclaredSDKTypes(getAvailableSDKTypes());
		mi.setHasInventory(hasInventory());
		mi.setModuleDisplayName(getDisplayName());

		for (SDKFinder finder : this.m_finders) {
			byte[] imageData = finder.getImageData();
			if (imageData != null) {
				String key = "icon:type:" + getModuleName() + ":" + finder.getType();
				mi.setData(key, imageData);
			}
		}

		this.moduleInfo = mi;
	}

	/**
	 * True as soon as any datasource reports an active session for this ID; false when there are
	 * no datasources.
	 */
	public boolean hasActiveSession(String sessionID) {
		SDKSession session = new SDKSession(sessionID);
		for (SDKDatasource ds : datasources.values()) {
			if (ds.hasActiveSession(session)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Creates the session in each datasource, with its own SDKSession and notification handler; a
	 * datasource that already has it is logged and the others still get theirs.
	 */
	public void createSDKSession(String sessionID, IUserToken user) {
		for (SDKDatasource ds : datasources.values()) {
			try {
				SDKSession session = new SDKSession(sessionID);
				ds.createSDKSession(session, user, createPluginNotificationHandler(session));
			} catch (AlreadyExistsException e) {
				log.error("Try to create SDK session twice : " + sessionID);
			}
		}
	}

	/**
	 * Destroys the session in each datasource.
	 */
	public void destroySDKSession(String sessionID) {
		for (SDKDatasource ds : datasources.values()) {
			ds.destroySDKSession(new SDKSession(sessionID));
		}
	}

	/**
	 * When no inventory type is set nothing happens; a set type that no finder accepts throws, and
	 * initialize then stops before building ModuleInfo.
	 */
	public void initializeInventoryPluginAdapter() throws SDKInitializationException {
		if (inventoryFinderType != null) {
			inventoryFinder = getFinderWithType(inventoryFinderType);
			if (inventoryFinder == null) {
				throw new SDKInitializationException("Unable to find inventory root type : " + inventoryFinderType);
			}
		}
	}

	public boolean hasInventory() {
		return inventoryFinder != null;
	}

	public void setInventoryType(String type) {
		inventoryFinderType = type;
	}

	/**
	 * Reads m_factory, which only initialize sets.
	 */
	public IPluginNotificationHandler createPluginNotificationHandler(SDKSession session) {
		return new SDKModuleNotificationHandler(this, session, m_factory.getJMSPublisher());
	}

	/**
	 * Created on the first call and reused afterwards; reads m_factory, so initialize must have
	 * run.
	 */
	public SDKModuleEventPublisher getPluginEventPublisher() {
		if (eventPublisher == null) {
			eventPublisher = new SDKModuleEventPublisher(this, m_factory.getPluginEventPublisher());
		}
		return eventPublisher;
	}

	/**
	 * Unlike getObjectDefinitionWithJavaClass, matches by assignability in declaration order, so
	 * an interface definition matches whatever useInterfaceLookup says, and nothing is cached.
	 * Classes the module loader cannot find are skipped.
	 */
	public SDKObjectDescription getObjectDescriptionForJavaClass(Class clazz) {
		for (SDKObjectDescription od : m_objectDefinitions) {
			String className = od.getJavaClassName();
			try {
				Class sdkClass = Class.forName(className, false, m_classLoader);
				if (sdkClass.isAssignableFrom(clazz)) {
					return od;
				}
			} catch (ClassNotFoundException e) {
			}
		}
		return null;
	}

	/**
	 * Resolves the finder for the type, then returns the first definition whose scripting name
	 * equals that finder's linked script class; null if either step finds nothing. A null or empty
	 * type goes through the inventory root finder.
	 */
	public SDKObjectDescription getObjectDescriptionForType(String type) {
		SDKFinder finder = getFinderWithType(type);
		if (finder != null && finder.getLinkedScriptClass() != null) {
			for (SDKObjectDescription od : m_objectDefinitions) {
				String className = od.getScriptingName();
				if (className != null && className.equals(finder.getLinkedScriptClass())) {
					return od;
				}
			}
		}
		return null;
	}

	/**
	 * Returns the first finder in list order whose linked script class equals the given name
	 * exactly.
	 */
	public SDKFinder getFinderForScriptingClass(String scriptingClass) {
		Iterator iter = m_finders.iterator();
		while (iter.hasNext()) {
			SDKFinder finder = (SDKFinder) iter.next();
			if (finder.getLinkedScriptClass() != null && finder.getLinkedScriptClass().equals(scriptingClass)) {
				return finder;
			}
		}
		return null;
	}

	public void setDisplayName(String displayName) {
		m_displayName = displayName;
	}

	public String getDisplayName() {
		return m_displayName;
	}

	/**
	 * Returns the first finder in list order whose associated class is assignable from javaClass,
	 * so a finder declared for a supertype also matches its subclasses. Hits are cached under the
	 * exact class.
	 */
	public SDKFinder getFinderForMatchingJavaClass(Class javaClass) {
		SDKFinder cachedValue = finderForMatchingJavaClassCache.get(javaClass);
		if (cachedValue != null) {
			return cachedValue;
		}

		Iterator iter = m_finders.iterator();
		while (iter.hasNext()) {
			SDKFinder finder = (SDKFinder) iter.next();
			if ((finder.getAssociatedJavaClassName() != null)) {
				try {
					Class finderClass = Class.forName(finder.getAssociatedJavaClassName(), false, m_classLoader);
					if (finderClass.isAssignableFrom(javaClass)) {
						finderForMatchingJavaClassCache.put(javaClass, finder);
						return finder;
					}
				} catch (ClassNotFoundException e) {
				}
			}
		}

		return null;
	}

	/**
	 * Registers the module event publisher for the object in each datasource; a failure in one is
	 * logged and the rest still register. Unregistering works the same way.
	 */
	public void registerIdWatching(String type, String id) {
		log.debug("-registerIdWatching : type='" + type + "', ID='" + id + "'");
		for (SDKDatasource ds : datasources.values()) {
			try {
				ds.registerEventPublisher(type, id, getPluginEventPublisher());
			} catch (Exception ex) {
				log.warn("Unable to register monitor on SDK module '" + getModuleName() + " type='" + type + "', id='" + id + "' reason : " + ex.getMessage());
			}
		}
	}

	public void unregisterIdWatching(String type, String id) {
		log.debug("-unregisterIdWatching : type='" + type + "', ID='" + id + "'");
		for (SDKDatasource ds : datasources.values()) {
			try {
				ds.unregisterEventPublisher(type, id, getPluginEventPublisher());
			} catch (Exception ex) {
				log.warn("Unable to unregister monitor on SDK module '" + getModuleName() + " type='" + type + "', id='" + id + "' reason : " + ex.getMessage());
			}
		}
	}

	/**
	 * Commands go only to the inventory root finder, and with none this does nothing.
	 * PluginExecutionException reaches the caller; other failures are only logged.
	 */
	public void executePluginCommand(String sessionID, String cmd) throws PluginExecutionException {
		log.debug("-executePluginCommand : cmd='" + cmd + "'");
		if (inventoryFinder != null) {
			try {
				inventoryFinder.executePluginCommand(new SDKSession(sessionID), cmd);
			} catch (PluginExecutionException ex) { // Rethrow to
													// client
				throw ex;
			} catch (Exception ex) {
				log.warn("Unable to execute Plug-in command '" + cmd + " on module '" + getModuleName() + "', reason : " + ex.getMessage());
			}
		}
	}

	/**
	 * A null array becomes an empty one, so each datasource still gets an installLicenses call. A
	 * PluginLicenseException from one datasource stops the loop and reaches the caller, so the
	 * remaining datasources are skipped.
	 */
	public void registerPluginLicenses(PluginLicense[] licenses) throws PluginLicenseException {
		if (licenses == null) {
			licenses = new PluginLicense[0];
		}
		log.debug("-registerPluginLicenses : count='" + licenses.length + "'");
		for (SDKDatasource ds : this.datasources.values()) {
			try {
				ds.installLicenses(licenses);
			} catch (PluginLicenseException ex) {
				throw ex;
			} catch (Exception ex) {
				log.error("Unable to install Plug-in license on module '" + getModuleName() + "', reason : " + ex.getMessage());
				log.debug(ex.getMessage(), ex);
			}
		}
	}

	/**
	 * Hashtable rejects a null name with a NullPointerException.
	 */
	public void addDatasource(SDKDatasource datasource) throws AlreadyExistsException {
		if (datasources.get(datasource.getName()) != null) {
			throw new AlreadyExistsException("datasource.name=" + datasource.getName());
		}
		datasources.put(datasource.getName(), datasource);
	}

	public SDKDatasource getDatasourceNamed(String name) {
		return datasources.get(name);
	}

	/**
	 * Returns the datasource only when exactly one is registered; with none or several, null.
	 */
	public SDKDatasource getUniqueDatasource() {
		if (datasources != null && datasources.size() == 1) {
			return (SDKDatasource) datasources.values().toArray()[0];
		}
		return null;
	}

	/**
	 * Only the inventory root finder is invalidated; errors are logged, not thrown.
	 */
	public void invalidateAll(String sessionID) {
		log.debug("-invalidateAll");
		if (inventoryFinder != null) {
			try {
				inventoryFinder.invalidateAll(new SDKSession(sessionID));
			} catch (Exception ex) {
				log.warn("Unable to execute Plug-in 'invalidateAll' on module '" + getModuleName() + "', reason : " + ex.getMessage());
			}
		}

	}

	public boolean isLoaded() {
		return m_loaded;
	}

	public int getServerInstallationMode() {
		return serverInstallationMode;
	}

	public void setServerInstallationMode(int serverInstallationMode) {
		this.serverInstallationMode = serverInstallationMode;
	}

	public Vector<AbstractInstallationAction> getInstallationActions() {
		return installationActions;
	}

	public void addInstallationActions(AbstractInstallationAction installationAction) {
		installationActions.add(installationAction);
	}

	/**
	 * Runs the actions in order and stops at the first that returns false, returning false; with
	 * no actions it returns true.
	 */
	protected boolean performPluginServerInstallation(IVSOFactoryClient factory) throws InstallationException {
		if (installationActions != null) {
			log.info("Performing server side installation for plug-in '" + getModuleName() + "'");
			for (AbstractInstallationAction action : installationActions) {
				log.debug("Performing server side installation action '" + getModuleName() + "' -> '" + action.getDisplayName() + "'");
				if (!action.performInstallation(getModuleName(), factory)) {
					return false;
				}
			}
		}
		return true;
	}

	public boolean isUseInterfaceLookup() {
		return useInterfaceLookup;
	}

	public void setUseInterfaceLookup(boolean useInterfaceLookup) {
		this.useInterfaceLookup = useInterfaceLookup;
	}

	/**
	 * Finds the finder for the object's runtime class and reads the named attribute from the
	 * FinderResult the object converts to; a null object or no matching finder throws
	 * SDKFinderException.
	 */
	public String getFinderResultAttributeValue(Object scriptingJavaObject, String attributeName) throws SDKFinderException {
		if (scriptingJavaObject == null) {
			throw new SDKFinderException("null object");
		}
		SDKFinder finder = getFinderForMatchingJavaClass(scriptingJavaObject.getClass());
		if (finder != null) {
			FinderResult result = finder.convertToResult(scriptingJavaObject);
			return result.get(attributeName);
		}
		throw new SDKFinderException("Unable to get attribute named '" + attributeName + "' in FinderResult perspective for object : " + scriptingJavaObject);
	}

	public WebviewComponentsLibrary getWebviewComponentLibrary() {
		return webviewComponentLibrary;
	}

	/**
	 * The jar is looked for under the module's /lib folder; if that URL cannot be built, the
	 * library is still stored but without a jar URL.
	 */
	public void setWebviewComponentLibrary(WebviewComponentsLibrary webviewComponentLibrary) {
		try {
			URL url = URLHelper.appendPath(m_moduleUrl, "/lib/" + webviewComponentLibrary.getJarName());
			webviewComponentLibrary.setJarUrl(url);
		} catch (MalformedURLException e) {
			e.printStackTrace();
			log.error(e.getMessage(), e);
		}
		this.webviewComponentLibrary = webviewComponentLibrary;
	}

	public long getBuildNumber() {
		return m_buildNumber;
	}

	public void setBuildNumber(long number) {
		m_buildNumber = number;
	}

	/**
	 * Seeds the cache so getFinderForMatchingJavaClass returns this finder for clazz without
	 * scanning.
	 */
	protected void registerCachedFinderForClass(Class clazz, SDKFinder finder) {
		finderForMatchingJavaClassCache.put(clazz, finder);
	}

	/**
	 * Adds the watcher to each datasource; a failure is logged per datasource.
	 */
	public void addWatcher(PluginWatcher watcher) {
		log.debug("-addWatcher : watcher='" + watcher + "'");
		for (SDKDatasource ds : datasources.values()) {
			try {
				ds.addWatcher(watcher);
			} catch (Exception ex) {
				log.warn("Unable to add watcher on SDK module '" + getModuleName() + "' - reason : " + ex.getMessage());
			}
		}
	}

	public void removeWatcher(String watcherId) {
		log.debug("-removeWatcher : watcherId='" + watcherId + "'");
		for (SDKDatasource ds : datasources.values()) {
			try {
				ds.removeWatcher(watcherId);
			} catch (Exception ex) {
				log.warn("Unable to remove watcher '" + watcherId + "' on SDK module '" + getModuleName() + "' - reason : " + ex.getMessage());
			}
		}
	}

	/**
	 * Plain case-sensitive equality on getType, unlike getFinderWithType, which goes through
	 * acceptsType and getByType.
	 */
	private SDKFinder findFinderByType(Collection<SDKFinder> finders, String parentType) {
		for (SDKFinder finder : finders) {
			if (finder.getType().equals(parentType)) {
				return finder;
			}
		}
		return null;
	}

	/**
	 * Works on a copy: dynamic finders are removed together with the relations their parents hold
	 * to them, the given definitions become new dynamic finders linked under their parents, and
	 * the copy then replaces m_finders in one assignment. The cached module info and inventory
	 * list are cleared, and an update for "_Finders" is sent through a handler on a random session
	 * ID. The named datasource is passed to each new finder, even when the lookup returns null.
	 */
	public synchronized void setRuntimeFinders(Collection<SDKRuntimeFinderDefinition> finders, String datasourceName) {
		SDKDatasource sdk = datasources.get(datasourceName);

		Vector<SDKFinder> local = new Vector<SDKFinder>(m_finders);

		// remove the dynamic finders and their relations in the parents
		Iterator<SDKFinder> iterator = local.iterator();
		while (iterator.hasNext()) {
			SDKFinder sdkFinder = iterator.next();
			if (sdkFinder.isDynamic()) {
				iterator.remove();
				// Parents are looked up in the old list; since dynamic finders are removed only
				// from the copy, a dynamic parent is still found there.
				SDKFinder parent = findFinderByType(m_finders, sdkFinder.getDynamicParent());
				if (parent != null) {
					// Removes both the default "dynamic-<type>" link and any parent relation whose
					// type equals the removed finder's type.
					String relName = RUNTIME_FINDER_REL_PREFIX + sdkFinder.getType();
					parent.getInventoryChildren().removeLinkedRelationName(relName);
					parent.removeRelation(relName);
					SDKTypeRelation[] relations = parent.getRelations();
					// search for a relation with the removed finder
					for (SDKTypeRelation rel : relations) {
						if (rel.getType().equals(sdkFinder.getType())) {
							parent.getInventoryChildren().removeLinkedRelationName(rel.getRelationName());
							parent.removeRelation(rel.getRelationName());
						}
					}
				}
			}
		}

		// now add them again
		for (SDKRuntimeFinderDefinition def : finders) {
			SDKFinder finder = definition2Finder(def, sdk);
			try {
				// A duplicate type raises AlreadyExistsException, which is ignored, and the parent
				// linking below is skipped for it; a finder without a type is logged as a warning.
				addFinder(local, finder);
				// try to add the finders to the found parent
				if (def.getParentType() != null) {
					// The parent is searched in the copy, so it can be a static finder or a
					// runtime finder added earlier in this loop.
					SDKFinder parent = findFinderByType(local, def.getParentType());
					if (parent != null) {
						// the relationship could be added now
						addRelations(def, parent);
					} else {
						log.error("RuntimeFinder " + getModuleName() + ":" + finder.getType() + " cannot be added as a child to nonexisting parent " + getModuleName() + ":" + def.getParentType());
					}
				}
			} catch (SDKFinderException e) {
				log.warn("", e);
			} catch (AlreadyExistsException e) {
				IgnoredException.ignore(e);
			}
		}
		m_finders = local;
		moduleInfo = null;
		inInventoryTypes = null;
		SDKModuleNotificationHandler handler = new SDKModuleNotificationHandler(this, new SDKSession(UUID.randomUUID().toString()), m_factory.getJMSPublisher());
		handler.notifyElementUpdated(NOTIFICATION, null);
	}

	/**
	 * Adds one parent relation per relation in the definition, each pointing at the new finder's
	 * type and registered as an inventory child. When none of them has the definition's own type,
	 * a default "dynamic-<type>" relation is added too. Example: a "Folder" definition whose only
	 * relation has type "Item" gives the parent that relation, pointing at "Folder", plus
	 * "dynamic-Folder". A parent without inventory children gets a new SDKInventoryChildren first.
	 */
	private void addRelations(SDKRuntimeFinderDefinition def, SDKFinder parent) {
		boolean match = false;
		List<SDKRelationDefinition> relations = def.getRelations();
		for (SDKRelationDefinition sdkRelationDefinition : relations) {
			if (sdkRelationDefinition.getType().equals(def.getType())) {
				match = true;
			}
			String relName = sdkRelationDefinition.getName();
			SDKFinderRelation relation = new SDKFinderRelation(relName, def.getType());
			parent.addFinderRelation(relation);
			SDKInventoryChildren inventoryChildren = parent.getInventoryChildren();
			if (inventoryChildren == null) {
				inventoryChildren = new SDKInventoryChildren(parent);
				parent.setInventoryChildren(inventoryChildren);
			}
			inventoryChildren.addLinkedRelationName(relName);
		}
		if (match) {
			return;
		}
		String relName = RUNTIME_FINDER_REL_PREFIX + def.getType();
		SDKFinderRelation relation = new SDKFinderRelation(relName, def.getType());
		parent.addFinderRelation(relation);
		SDKInventoryChildren inventoryChildren = parent.getInventoryChildren();
		if (inventoryChildren == null) {
			inventoryChildren = new SDKInventoryChildren(parent);
			parent.setInventoryChildren(inventoryChildren);
		}
		inventoryChildren.addLinkedRelationName(relName);
	}

	/**
	 * Creates a finder flagged dynamic with the definition's icon, id accessor, scripting class,
	 * hidden flag, description and parent type. Each declared relation keeps its own target type
	 * and becomes an inventory child; a repeated property is logged and skipped.
	 */
	private SDKFinder definition2Finder(SDKRuntimeFinderDefinition definition, SDKDatasource datasource) {
		SDKFinder res = new SDKFinder(this, definition.getType(), datasource);
		res.setDynamic(true);
		res.setImageResourceName(definition.getIcon());
		res.setIdAccessor(definition.getIdAccessor());
		res.setLinkedScriptClass(definition.getScriptingClass());
		res.setHidden(definition.isHidden());
		res.setMescription(definition.getDescription());
		res.setDynamicParent(definition.getParentType());
		SDKInventoryChildren inventoryChildren = new SDKInventoryChildren(res);
		for (SDKRelationDefinition relDef : definition.getRelations()) {
			SDKFinderRelation relation = new SDKFinderRelation(relDef.getName(), relDef.getType());
			res.addFinderRelation(relation);
			inventoryChildren.addLinkedRelationName(relDef.getName());
		}
		res.setInventoryChildren(inventoryChildren);
		for (SDKFinderProperty prop : definition.getProperties()) {
			try {
				res.addFinderProperty(prop);
			} catch (AlreadyExistsException e) {
				log.warn("cannot add the same finder twice", e);
			}
		}

		return res;
	}
}
