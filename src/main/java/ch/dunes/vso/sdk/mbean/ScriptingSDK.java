/*
 * Implements IScriptingSDK by delegating almost every call straight to a ModulesFactory, which
 * this bean builds and owns. On startup, afterPropertiesSet connects a local publisher on
 * "SDKNotificationTopic", wraps the policy notification center in a ScriptingSDKEventPublisher,
 * and builds the factory from the root path, both publishers and the security service. It then
 * loads the modules, loads the shared scripting mappers and registers the SDK type descriptions.
 * On shutdown, destroy unloads the modules, drops the factory and disconnects the publisher. The
 * root path must be set before startup, and the delegating methods need the factory, which exists
 * only between startup and destroy.
 */
package ch.dunes.vso.sdk.mbean;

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
import ch.dunes.model.sdk.SDKTypeRelation;
import ch.dunes.model.type.ConvertorContext;
import ch.dunes.model.webview.WebviewComponentsLibrary;
import ch.dunes.query.DunesQueryResult;
import ch.dunes.scripting.jsmodel.Definitions;
import ch.dunes.util.DunesServerException;
import ch.dunes.util.PropertyExpander;
import ch.dunes.util.URI;
import ch.dunes.vso.sdk.ModulesFactory;
import ch.dunes.vso.sdk.SDKModuleDescription;
import ch.dunes.vso.sdk.api.HasChildrenResult;
import ch.dunes.vso.sdk.api.IUserToken;
import ch.dunes.vso.sdk.api.PluginLicense;
import ch.dunes.vso.sdk.api.PluginWatcher;

import com.vmware.o11n.messaging.policy.IPolicyNotificationCenter;
import com.vmware.o11n.security.VcoSecurityService;
import com.vmware.o11n.service.sdk.IScriptingSDK;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.DisposableBean;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.annotation.Autowired;

public class ScriptingSDK implements IScriptingSDK, InitializingBean, DisposableBean {

  private static final Logger log = LoggerFactory.getLogger(ScriptingSDK.class);

  /**
   * The root path of the plugin database
   */
  private String m_rootPath;

  /**
   * Created in afterPropertiesSet and set to null in destroy; every delegating method dereferences
   * it.
   */
  private transient ModulesFactory modulFactory;

  /**
   * Wraps notificationCenter and is passed to the factory at construction.
   */
  private transient ScriptingSDKEventPublisher eventPublisher;
  /**
   * The sender of SDK notifications
   */
  private transient LocalPublisher sdkNotificationPublisher;

  @Autowired
  private VcoSecurityService securityService;

  @Autowired
  private IPolicyNotificationCenter notificationCenter;

  /**
   * Builds and connects a new publisher on each call; it must run before the factory is created,
   * because the factory receives this instance.
   */
  protected void connectSDKNotificationSender() {
    sdkNotificationPublisher = new LocalPublisher("SDKNotificationTopic", false);
    sdkNotificationPublisher.connect();
  }

  /**
   * Requires a prior connectSDKNotificationSender, since the field is null until then.
   */
  protected void disconnectSDKNotificationSender() {
    sdkNotificationPublisher.disconnect();
    sdkNotificationPublisher = null;
  }

  public String getRootPath() {
    return m_rootPath;
  }

  /**
   * Placeholders are expanded when the value is set, so getRootPath returns the expanded path and
   * a later property change has no effect.
   */
  public void setRootPath(String value) {
    m_rootPath = PropertyExpander.replaceProperties(value);
  }

  public DunesQueryResult find(String sessionID, String type, String query, ConvertorContext context) throws SDKNoSuchTypeException, SDKFinderException {
    return modulFactory.find(sessionID, type, query, context);
  }

  public Object findForId(String sessionID, String type, String id, ConvertorContext context) throws SDKNoSuchTypeException, SDKFinderException {
    return modulFactory.findForId(sessionID, type, id, context);
  }

  public List findRelation(String sessionID, String parentType, String parentId, String relation, ConvertorContext context) throws SDKNoSuchTypeException, SDKFinderException {
    return modulFactory.findRelation(sessionID, parentType, parentId, relation, context);
  }

  /**
   * Converts the factory's result to its int value; a null result is reported as the value of
   * HasChildrenResult.Unknown.
   */
  public int hasChildrenInRelation(String sessionID, String parentType, String parentId, String relation) throws SDKNoSuchTypeException, SDKFinderException {
    HasChildrenResult ret = modulFactory.hasChildrenInRelation(sessionID, parentType, parentId, relation);

    if (ret != null) {
      return ret.getValue();
    }
    else {
      return HasChildrenResult.Unknown.getValue();
    }
  }

  public String[] getAvailableTypes() {
    return modulFactory.getAvailableTypes();
  }

  public FinderAttribute[] getAttributesForType(String type) throws SDKNoSuchTypeException {
    return modulFactory.getAttributesForType(type);
  }

  public SDKTypeRelation[] getRelationsForType(String type) throws SDKNoSuchTypeException {
    return modulFactory.getRelationsForType(type);
  }

  public FinderEvent[] getEventsForType(String type) throws SDKNoSuchTypeException {
    return modulFactory.getEventsForType(type);
  }

  public byte[] getImageDataForType(String type) throws SDKNoSuchTypeException {
    return modulFactory.getImageDataForType(type);
  }

  public ModuleInfo[] getAllModuleInfo() {
    return modulFactory.getAllModuleInfo();
  }

  public boolean hasActiveSession(String sessionId) {
    return this.modulFactory.hasActiveSession(sessionId);
  }

  public void createSDKSession(String sessionID, IUserToken user) throws DunesServerException {
    modulFactory.createSDKSession(sessionID, user);
  }

  public void destroySDKSession(String sessionID) throws DunesServerException {
    modulFactory.destroySDKSession(sessionID);
  }

 public void addWatchedUri(URI uri) throws DunesServerException {
    modulFactory.addWatchedUri(uri);
  }

  public void removeWatchedUri(URI uri) throws DunesServerException {
    modulFactory.removeWatchedUri(uri);
  }


  public void executePluginCommand(String sessionID, String moduleName, String cmd) throws SDKModuleExecuteCommandException {
    modulFactory.executePluginCommand(sessionID, moduleName, cmd);
  }

  @Deprecated
  public void registerPluginLicenses(String moduleName, PluginLicense[] licenses) throws SDKModuleLicenseException {
    modulFactory.registerPluginLicenses(moduleName, licenses);
  }

  public void invalidateSDKObject(String sessionID, String type, String id) throws SDKNoSuchTypeException, SDKFinderException {
    modulFactory.invalidateSDKObject(sessionID, type, id);
  }

  public void invalidateSDKPlugin(String sessionID, String plugin) throws SDKNoSuchTypeException, SDKFinderException {
    modulFactory.invalidateSDKPlugin(sessionID, plugin);
  }

  /**
   * Any exception from the factory is rethrown as a DunesServerException built from its message
   * text alone, without the original exception as cause.
   */
  @Override
  public void performPluginServerInstallation(IVSOFactoryClient factory) throws DunesServerException {
    try {
      modulFactory.performPluginServerInstallation(factory);
    }
    catch (Exception ex) {
      throw new DunesServerException("Unable to perform plug-in installation, reason : " + ex.getMessage());
    }
    finally {
      // Logged in finally, so the line appears after a failed installation as well as a successful
      // one.
      log.info("Sending started event, after all plug-ins are installed");
    }
  }

  /**
   * Collects the webview library of each module, skipping modules that have none, in the iteration
   * order of the module map; for example, three modules where only one has a library give an array
   * of length 1.
   */
  public WebviewComponentsLibrary[] getWebviewComponentsLibraries() {
    List<WebviewComponentsLibrary> libraries = new ArrayList<WebviewComponentsLibrary>();
    Iterator<String> iter = modulFactory.getModules().keySet().iterator();
    while (iter.hasNext()) {
      String moduleName = iter.next();
      SDKModuleDescription moduleDescription = modulFactory.getModules().get(moduleName);
      WebviewComponentsLibrary library = moduleDescription.getWebviewComponentLibrary();
      if (library != null) {
        libraries.add(library);
      }
    }
    // Copies the list into an array of exactly its size, keeping the same order.
    WebviewComponentsLibrary response[] = new WebviewComponentsLibrary[libraries.size()];
    for (int i = 0; i < libraries.size(); i++) {
      response[i] = libraries.get(i);

    }
    return response;
  }
  
  public List<FinderResult> convertToFinderResults(List source) throws SDKFinderException {
	  return modulFactory.convertToFinderResults(source);
  }
  
  public FinderResult convertToFinderResult(Object any) throws SDKFinderException {
	  return modulFactory.convertToFinderResult(any);
  }
  
  public void addWatcher(PluginWatcher watcher)  {
	  this.modulFactory.addWatcher(watcher);
  }

  public void removeWatcher(PluginWatcher watcher) {
	  this.modulFactory.removeWatcher(watcher);
  }

  /**
   * Unloads the modules and disconnects the SDK notification sender.
   */
  @Override
  public void destroy() throws Exception {
    // Modules are unloaded before the factory reference is dropped; the notification publisher,
    // which the factory was built with, is disconnected only afterwards.
    modulFactory.unload();
    modulFactory = null;
    disconnectSDKNotificationSender();
  }

  @Override
  public void afterPropertiesSet() throws Exception {
    // The order matters: the publisher must be connected before it is passed to the factory, and
    // the modules must load before type descriptions can be registered.
    connectSDKNotificationSender();
    this.eventPublisher = new ScriptingSDKEventPublisher(this.notificationCenter);
    modulFactory = new ModulesFactory(m_rootPath, sdkNotificationPublisher, eventPublisher, 
    		this.securityService, notificationCenter);
    modulFactory.load();
    // Loads the shared definition mappers after the modules are loaded and before their type
    // descriptions are registered.
    Definitions.getSharedDefinition().loadMappers();
    modulFactory.registerSDKTypeDesciption();
  }
}
