/*
 * Keeps the loaded plug-ins in a synchronized map sorted by module name, and routes server calls
 * to them. load fills the map. Other methods either look a module up by its bare name, or split a
 * qualified type at its first colon: the part before it picks the module, and the part after it
 * picks the finder. Each finder call gets a new SDKSession built from the session id. Loops over
 * plug-ins work on a copy of the map's values taken under its lock. Installed versions are kept in
 * a properties file in the plug-in folder, which performPluginServerInstallation reads and
 * rewrites.
 */
package ch.dunes.vso.sdk;

import ch.dunes.jms.LocalPublisher;
import ch.dunes.model.client.IVSOFactoryClient;
import ch.dunes.model.sdk.FinderAttribute;
import ch.dunes.model.sdk.FinderEvent;
import ch.dunes.model.sdk.FinderResult;
import ch.dunes.model.sdk.ModuleInfo;
import ch.dunes.model.sdk.SDKFinderException;
import ch.dunes.model.sdk.SDKModuleExecuteCommandException;
import ch.dunes.model.sdk.SDKModuleLicenseException;
import ch.dunes.model.sdk.SDKNoSuchTypeException;
import ch.dunes.model.sdk.SDKTypeDescription;
import ch.dunes.model.sdk.SDKTypeRelation;
import ch.dunes.model.type.ConvertorContext;
import ch.dunes.model.type.TypeConverter;
import ch.dunes.query.DunesQueryResult;
import ch.dunes.scripting.jsmodel.Definitions;
import ch.dunes.util.URI;
import ch.dunes.vso.sdk.api.HasChildrenResult;
import ch.dunes.vso.sdk.api.IAuthenticationService;
import ch.dunes.vso.sdk.api.IUserToken;
import ch.dunes.vso.sdk.api.PluginExecutionException;
import ch.dunes.vso.sdk.api.PluginLicense;
import ch.dunes.vso.sdk.api.PluginLicenseException;
import ch.dunes.vso.sdk.api.PluginWatcher;
import ch.dunes.vso.sdk.install.InstallationException;
import ch.dunes.vso.sdk.mbean.ScriptingSDKEventPublisher;
import ch.dunes.vso.sdk.xml.XmlModuleDescriptionReader;

import com.vmware.o11n.messaging.policy.IPolicyNotificationCenter;
import com.vmware.o11n.security.VcoSecurityService;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The installed plug-ins: loads each plug-in of the root folder (a folder, or a .dar/.jar/.zip
 * archive, with a VSO-INF/vso.xml descriptor), and answers the plug-in part of the server API by
 * handing each call to the module and finder of the qualified type ("module:type").
 */
public class ModulesFactory {

	private static final Logger log = LoggerFactory.getLogger(ModulesFactory.class);

	/** Where the versions installed by performPluginServerInstallation are recorded. */
	private static final String INSTALLED_FILE = "installed-plugins.properties";

	private final String rootPath;
	private final LocalPublisher jmsPublisher;
	private final ScriptingSDKEventPublisher pluginEventPublisher;
	private final VcoSecurityService securityService;
	private final IPolicyNotificationCenter notificationCenter;
	/**
	 * Keyed by module name, and the TreeMap keeps values in name order, so every loop over
	 * plug-ins visits them alphabetically. The synchronized wrapper guards single calls only;
	 * iterating needs the map's own lock, as unload and getModuleList take.
	 */
	private final Map<String, SDKModuleDescription> modules = Collections.synchronizedMap(new TreeMap<String, SDKModuleDescription>());

	public ModulesFactory(String rootPath, LocalPublisher jmsPublisher, ScriptingSDKEventPublisher pluginEventPublisher, VcoSecurityService securityService,
			IPolicyNotificationCenter notificationCenter) {
		this.rootPath = rootPath;
		this.jmsPublisher = jmsPublisher;
		this.pluginEventPublisher = pluginEventPublisher;
		this.securityService = securityService;
		this.notificationCenter = notificationCenter;
	}

	// ---------------------------------------------------------------- loading

	/**
	 * Reads and initializes every plug-in of the root folder. A plug-in that fails, or whose name
	 * is already taken, is logged and left out.
	 */
	public void load() {
		// listFiles gives null when rootPath is not a readable folder, which ends loading with no
		// plug-in.
		File[] files = new File(rootPath).listFiles();
		if (files == null) {
			log.warn("No plug-in folder : " + rootPath);
			return;
		}
		// Sorting fixes the load order, and so decides which of two plug-ins with the same name is
		// kept: the first in sorted order wins and later ones are skipped by the duplicate check.
		Arrays.sort(files);
		for (File file : files) {
			String name = file.getName().toLowerCase();
			// The test runs on the lower-cased name, so for example PLUGIN.DAR also qualifies;
			// other plain files are skipped.
			if (!file.isDirectory() && !(name.endsWith(".dar") || name.endsWith(".jar") || name.endsWith(".zip"))) {
				continue;
			}
			try {
				// An archive is opened through a jar: URL ending in "!/", which addresses the root
				// inside the archive the way a folder URL addresses the folder.
				URL url = file.isDirectory() ? file.toURI().toURL() : new URL("jar:" + file.toURI().toURL() + "!/");
				XmlModuleDescriptionReader reader = new XmlModuleDescriptionReader();
				reader.loadByUrl(url);
				SDKModuleDescription module = reader.getModule();
				// A candidate for which the reader gives no module is skipped without logging.
				if (module == null) {
					continue;
				}
				if (modules.containsKey(module.getModuleName())) {
					log.error("Plug-in '" + module.getModuleName() + "' of " + file + " is already loaded, skipped");
					continue;
				}
				// Initialization runs before the module enters the map, so a module whose isLoaded
				// stays false after it is never reachable through this factory.
				module.initialize(this);
				if (!module.isLoaded()) {
					log.error("Plug-in '" + module.getModuleName() + "' of " + file + " failed to initialize");
					continue;
				}
				// Added to the map and then to the shared scripting definitions; unload removes it
				// from both.
				modules.put(module.getModuleName(), module);
				Definitions.getSharedDefinition().addModule(module);
				log.info("Plug-in '" + module.getModuleName() + "' " + module.getVersion() + " loaded from " + file);
			} catch (Exception e) {
				log.error("Unable to load plug-in " + file + " : " + e.getMessage(), e);
			}
		}
	}

	public void unload() {
		// The lock spans the iteration and the clear, so no call on the synchronized map can run
		// in between. Each module is uninitialized and removed from the shared definitions before
		// the map is emptied.
		synchronized (modules) {
			for (SDKModuleDescription module : modules.values()) {
				module.uninitialize();
				Definitions.getSharedDefinition().removeModule(module);
			}
			modules.clear();
		}
	}

	/**
	 * Registers each plug-in type in the shared type converter, converted through this factory
	 * (the last one registered).
	 */
	public void registerSDKTypeDesciption() {
		// ServerConvertor is registered by class, and its no-arg constructor reads this static
		// field, so the field must point at this factory before any instance is built.
		ServerConvertor.factory = this;
		for (ModuleInfo info : getAllModuleInfo()) {
			for (SDKTypeDescription type : info.getDeclaredSDKTypes()) {
				try {
					// A type the converter rejects with IllegalArgumentException is logged and
					// skipped; the remaining types still register.
					TypeConverter.getSharedConverter().registerConvertor(type.getType(), ServerConvertor.class);
				} catch (IllegalArgumentException e) {
					log.warn("Type " + type.getType() + " not registered : " + e.getMessage());
				}
			}
		}
	}

	/**
	 * The server convertor of plug-in values, bound to the registered factory.
	 */
	public static class ServerConvertor extends SDKTypeConvertor_server {

		/**
		 * Volatile, so a convertor constructed on another thread sees the factory set by
		 * registerSDKTypeDesciption.
		 */
		private static volatile ModulesFactory factory;

		public ServerConvertor() {
			super(factory);
		}
	}

	/**
	 * Performs the installation actions of the plug-ins that need them: "always" each time, "once"
	 * when never installed, "version" when the installed version differs. Stops at the first
	 * failure.
	 */
	public void performPluginServerInstallation(IVSOFactoryClient factory) throws InstallationException {
		// A missing or unreadable file gives empty properties, and then every plug-in counts as
		// never installed.
		Properties installed = readInstalled();
		try {
			for (SDKModuleDescription module : getModuleList()) {
				// Version and build number together, e.g. 1.2.0 with build 345 gives "1.2.0-345",
				// so a new build of the same version counts as a change.
				String version = module.getVersion() + "-" + module.getBuildNumber();
				String done = installed.getProperty(module.getModuleName());
				int mode = module.getServerInstallationMode();
				// Mode 1 always runs, any mode runs when nothing is recorded, and mode 2 also runs
				// when the recorded string differs. E.g. mode 2 with "1.2.0-345" recorded and
				// 1.2.0-346 loaded runs, while mode 0 with any value recorded is skipped.
				boolean needed = mode == 1 || done == null || (mode == 2 && !done.equals(version));
				if (!needed) {
					continue;
				}
				if (!module.performPluginServerInstallation(factory)) {
					throw new InstallationException("Server installation of plug-in '" + module.getModuleName() + "' failed");
				}
				// Recorded only after success, so a failed plug-in is tried again on the next run.
				installed.setProperty(module.getModuleName(), version);
			}
		} finally {
			// Written in finally, so plug-ins installed before a failure stay recorded while the
			// exception still propagates.
			writeInstalled(installed);
		}
	}

	// -------------------------------------------------------------- accessors

	public Map<String, SDKModuleDescription> getModules() {
		// The live synchronized map, not a copy; a caller iterating it must lock on it.
		return modules;
	}

	public ModuleInfo[] getAllModuleInfo() {
		List<SDKModuleDescription> list = getModuleList();
		ModuleInfo[] infos = new ModuleInfo[list.size()];
		for (int i = 0; i < infos.length; i++) {
			infos[i] = list.get(i).getModuleInfo();
		}
		return infos;
	}

	/**
	 * The qualified names of all plug-in types.
	 */
	public String[] getAvailableTypes() {
		List<String> types = new ArrayList<String>();
		for (SDKModuleDescription module : getModuleList()) {
			// Types come module by module in module name order, each finder's full type being the
			// qualified name.
			for (Object finder : module.getFindersDescrptions()) {
				types.add(((SDKFinder) finder).getFullType());
			}
		}
		return types.toArray(new String[types.size()]);
	}

	/**
	 * The finder of a qualified type, or null; "module:" is the inventory root of the module.
	 */
	public SDKFinder getFinderForType(String type) {
		SDKModuleDescription module = getModuleForType(type);
		// Everything after the first colon names the type inside the module, e.g. "mod:Item" asks
		// module mod for Item; a type without a colon yields null because no module is found.
		return module == null ? null : module.getFinderWithType(type.substring(type.indexOf(':') + 1));
	}

	public FinderAttribute[] getAttributesForType(String type) throws SDKNoSuchTypeException {
		return requireFinder(type).getAttributes();
	}

	public SDKTypeRelation[] getRelationsForType(String type) throws SDKNoSuchTypeException {
		SDKFinder finder = requireFinder(type);
		// Relations come from the type the module computes for the finder, not from the finder
		// directly.
		return finder.getModule().computeRealSDKType(finder).getTypeRelation();
	}

	public FinderEvent[] getEventsForType(String type) throws SDKNoSuchTypeException {
		return requireFinder(type).getEvents();
	}

	public byte[] getImageDataForType(String type) throws SDKNoSuchTypeException {
		return requireFinder(type).getImageData();
	}

	public ClassLoader getCommonPluginClassLoader() {
		// Every plug-in shares the class loader of this class as its common loader.
		return ModulesFactory.class.getClassLoader();
	}

	public LocalPublisher getJMSPublisher() {
		return jmsPublisher;
	}

	public ScriptingSDKEventPublisher getPluginEventPublisher() {
		return pluginEventPublisher;
	}

	/**
	 * The server security service, when it also authenticates plug-in tokens; else null.
	 */
	public IAuthenticationService getAuthenticationService() {
		return securityService instanceof IAuthenticationService ? (IAuthenticationService) securityService : null;
	}

	public VcoSecurityService getSecurityService() {
		return securityService;
	}

	public IPolicyNotificationCenter getNotificationCenter() {
		return notificationCenter;
	}

	// ------------------------------------------------------------- sessions

	public boolean hasActiveSession(String sessionID) {
		// Returns as soon as one plug-in knows the session; later plug-ins are not asked.
		for (SDKModuleDescription module : getModuleList()) {
			if (module.hasActiveSession(sessionID)) {
				return true;
			}
		}
		return false;
	}

	public void createSDKSession(String sessionID, IUserToken user) {
		for (SDKModuleDescription module : getModuleList()) {
			// Every loaded plug-in gets the session, in module name order.
			module.createSDKSession(sessionID, user);
		}
	}

	public void destroySDKSession(String sessionID) {
		for (SDKModuleDescription module : getModuleList()) {
			module.destroySDKSession(sessionID);
		}
	}

	// ---------------------------------------------------------------- finding

	public DunesQueryResult find(String sessionID, String type, String query, ConvertorContext context) throws SDKNoSuchTypeException, SDKFinderException {
		// Only the id is passed on, wrapped in a new SDKSession per call; no session object is
		// kept here.
		return requireFinder(type).find(new SDKSession(sessionID), query, context);
	}

	public Object findForId(String sessionID, String type, String id, ConvertorContext context) throws SDKNoSuchTypeException, SDKFinderException {
		return requireFinder(type).findForId(new SDKSession(sessionID), id, context);
	}

	public List findRelation(String sessionID, String parentType, String parentId, String relation, ConvertorContext context) throws SDKNoSuchTypeException,
			SDKFinderException {
		return requireFinder(parentType).findRelation(new SDKSession(sessionID), parentId, relation, context);
	}

	public HasChildrenResult hasChildrenInRelation(String sessionID, String parentType, String parentId, String relation) throws SDKNoSuchTypeException,
			SDKFinderException {
		return requireFinder(parentType).hasChildrenInRelation(new SDKSession(sessionID), parentId, relation);
	}

	/**
	 * The finder result of a plug-in object, by the finder that matches its class.
	 */
	public FinderResult convertToFinderResult(Object object) throws SDKFinderException {
		// A value that already is a finder result passes through unchanged.
		if (object instanceof FinderResult) {
			return (FinderResult) object;
		}
		if (object != null) {
			for (SDKModuleDescription module : getModuleList()) {
				// The first module in name order with a finder for the object's class converts it;
				// null and unmatched objects fall through to the exception.
				SDKFinder finder = module.getFinderForMatchingJavaClass(object.getClass());
				if (finder != null) {
					return finder.convertToResult(object);
				}
			}
		}
		throw new SDKFinderException("No plug-in type for object : " + object);
	}

	public List<FinderResult> convertToFinderResults(List objects) throws SDKFinderException {
		List<FinderResult> results = new ArrayList<FinderResult>();
		if (objects != null) {
			for (Object object : objects) {
				// One unconvertible element aborts the whole list with SDKFinderException; a null
				// list gives an empty result.
				results.add(convertToFinderResult(object));
			}
		}
		return results;
	}

	// ------------------------------------------------------- plug-in commands

	public void executePluginCommand(String sessionID, String moduleName, String command) throws SDKModuleExecuteCommandException {
		// Looked up by bare module name, not by qualified type.
		SDKModuleDescription module = modules.get(moduleName);
		if (module == null) {
			throw new SDKModuleExecuteCommandException("No plug-in named '" + moduleName + "'");
		}
		try {
			module.executePluginCommand(sessionID, command);
		} catch (PluginExecutionException e) {
			// The plug-in's exception becomes the API exception type, carrying the same message.
			throw new SDKModuleExecuteCommandException(e.getMessage());
		}
	}

	public void registerPluginLicenses(String moduleName, PluginLicense[] licenses) throws SDKModuleLicenseException {
		SDKModuleDescription module = modules.get(moduleName);
		if (module == null) {
			throw new SDKModuleLicenseException("No plug-in named '" + moduleName + "'");
		}
		try {
			module.registerPluginLicenses(licenses);
		} catch (PluginLicenseException e) {
			throw new SDKModuleLicenseException(e.getMessage());
		}
	}

	public void invalidateSDKObject(String sessionID, String type, String id) throws SDKNoSuchTypeException, SDKFinderException {
		requireFinder(type).invalidate(new SDKSession(sessionID), id);
	}

	public void invalidateSDKPlugin(String sessionID, String plugin) throws SDKNoSuchTypeException {
		SDKModuleDescription module = modules.get(plugin);
		if (module == null) {
			// An unknown plug-in is reported as the type "name:", the form used for a module's
			// root.
			throw new SDKNoSuchTypeException(plugin + ":");
		}
		module.invalidateAll(sessionID);
	}

	// --------------------------------------------------------------- watching

	/**
	 * Watches the plug-in object the URI names (its type is qualified).
	 */
	public void addWatchedUri(URI uri) throws SDKNoSuchTypeException {
		String type = uri.getDunesObjectName();
		// The part before the first colon selects the module (an unknown one throws), which
		// receives the part after it together with the URI id.
		requireModule(type).registerIdWatching(type.substring(type.indexOf(':') + 1), uri.getId());
	}

	public void removeWatchedUri(URI uri) throws SDKNoSuchTypeException {
		String type = uri.getDunesObjectName();
		requireModule(type).unregisterIdWatching(type.substring(type.indexOf(':') + 1), uri.getId());
	}

	/**
	 * Given to the plug-in of the watcher's type; a watcher of an unknown type is ignored.
	 */
	public void addWatcher(PluginWatcher watcher) {
		SDKModuleDescription module = getModuleForType(watcher.getType());
		if (module != null) {
			module.addWatcher(watcher);
		}
	}

	public void removeWatcher(PluginWatcher watcher) {
		SDKModuleDescription module = getModuleForType(watcher.getType());
		if (module != null) {
			// Removal goes by watcher id only.
			module.removeWatcher(watcher.getId());
		}
	}

	// ---------------------------------------------------------------- helpers

	private List<SDKModuleDescription> getModuleList() {
		synchronized (modules) {
			// The copy is taken under the map's lock, so loops over it hold no lock and are not
			// disturbed when plug-ins are loaded or unloaded meanwhile.
			return new ArrayList<SDKModuleDescription>(modules.values());
		}
	}

	private SDKModuleDescription getModuleForType(String type) {
		// Null or colon-less types map to no module instead of an error; requireModule and
		// requireFinder turn that into SDKNoSuchTypeException.
		if (type == null || type.indexOf(':') == -1) {
			return null;
		}
		return modules.get(type.substring(0, type.indexOf(':')));
	}

	private SDKModuleDescription requireModule(String type) throws SDKNoSuchTypeException {
		SDKModuleDescription module = getModuleForType(type);
		if (module == null) {
			throw new SDKNoSuchTypeException(type);
		}
		return module;
	}

	private SDKFinder requireFinder(String type) throws SDKNoSuchTypeException {
		SDKFinder finder = getFinderForType(type);
		if (finder == null) {
			throw new SDKNoSuchTypeException(type);
		}
		return finder;
	}

	private Properties readInstalled() {
		Properties installed = new Properties();
		File file = new File(rootPath, INSTALLED_FILE);
		// No file yet simply leaves the properties empty.
		if (file.isFile()) {
			try {
				InputStream in = new FileInputStream(file);
				try {
					installed.load(in);
				} finally {
					in.close();
				}
			} catch (IOException e) {
				// A read error is logged, and whatever was loaded before it is used.
				log.warn("Unable to read " + file + " : " + e.getMessage());
			}
		}
		return installed;
	}

	private void writeInstalled(Properties installed) {
		File file = new File(rootPath, INSTALLED_FILE);
		try {
			// The whole file is rewritten from the in-memory properties each time.
			OutputStream out = new FileOutputStream(file);
			try {
				installed.store(out, "Plug-in versions installed on the server");
			} finally {
				out.close();
			}
		} catch (IOException e) {
			// A write error is only logged, so the caller of performPluginServerInstallation does
			// not learn of it.
			log.warn("Unable to write " + file + " : " + e.getMessage());
		}
	}
}
