// Stand-in for the orchestration server: its API (IVSOFactory) kept in memory, with plain workflow runs, debugging and scheduled tasks.
package ch.dunes.standin;

import ch.dunes.crypto.KeyStoreManager;
import ch.dunes.locking.LockingInfo;
import ch.dunes.log.ScriptingExecutionLog;
import ch.dunes.login.ldap.LdapElement;
import ch.dunes.login.ldap.LdapGroup;
import ch.dunes.login.ldap.LdapUser;
import ch.dunes.model.Attribute;
import ch.dunes.model.CustomProperty;
import ch.dunes.model.IVSOFactory;
import ch.dunes.model.ModelObjectHandle;
import ch.dunes.model.ServerDunesObject;
import ch.dunes.model.URIGenerator;
import ch.dunes.model.ar.AccessRights;
import ch.dunes.model.authorization.AuthorizationElement;
import ch.dunes.model.authorization.AuthorizationReference;
import ch.dunes.model.client.LogQuery;
import ch.dunes.model.client.VSOFactoryClient;
import ch.dunes.model.configuration.ConfigurationElement;
import ch.dunes.model.configuration.ConfigurationElementCategory;
import ch.dunes.model.configuration.ConfigurationImportOptions;
import ch.dunes.model.configuration.XmlConfigurationElementContentWriter;
import ch.dunes.model.debugger.Breakpoint;
import ch.dunes.model.debugger.DebugLocation;
import ch.dunes.model.debugger.DebugOptions;
import ch.dunes.model.debugger.ScriptSlotEntry;
import ch.dunes.model.dunes.ContentSignature;
import ch.dunes.model.dunes.DunesObject;
import ch.dunes.model.dunes.DunesObjectContent;
import ch.dunes.model.dunes.IContentApproval;
import ch.dunes.model.dunes.IVersionable;
import ch.dunes.model.dunes.LogEvent;
import ch.dunes.model.dunes.Policy;
import ch.dunes.model.dunes.PolicyTemplate;
import ch.dunes.model.dunes.PolicyTemplateCategory;
import ch.dunes.model.dunes.ScriptModule;
import ch.dunes.model.dunes.ScriptModuleCategory;
import ch.dunes.model.dunes.ScriptModuleParameter;
import ch.dunes.model.dunes.VersionHistory;
import ch.dunes.model.dunes.VersionHistoryItem;
import ch.dunes.model.dunes.xml.XmlScriptModuleReader;
import ch.dunes.model.dunes.xml.XmlScriptModuleWriter;
import ch.dunes.model.fileattachment.FileAttachment;
import ch.dunes.model.pkg.CategoryElement;
import ch.dunes.model.pkg.Package;
import ch.dunes.model.pkg.PackageElement;
import ch.dunes.model.pkg.PackageExportOption;
import ch.dunes.model.pkg.impexp.PackageFileManager;
import ch.dunes.model.pkg.impexp.PackageImport;
import ch.dunes.model.pkg.impexp.PackageImportElement;
import ch.dunes.model.pkg.impexp.PackageImporterHelper;
import ch.dunes.model.pkg.impexp.PackageInfo;
import ch.dunes.model.resource.ResourceElement;
import ch.dunes.model.resource.ResourceElementCategory;
import ch.dunes.model.sdk.FinderAttribute;
import ch.dunes.model.sdk.FinderEvent;
import ch.dunes.model.sdk.ModuleInfo;
import ch.dunes.model.sdk.SDKNoSuchTypeException;
import ch.dunes.model.sdk.SDKTypeDescription;
import ch.dunes.model.task.Task;
import ch.dunes.model.type.ConvertorContext;
import ch.dunes.model.users.VSOUser;
import ch.dunes.model.webview.WebView;
import ch.dunes.model.workflow.BindingElement;
import ch.dunes.model.workflow.ConditionElement;
import ch.dunes.model.workflow.ReferenceTypesHelper;
import ch.dunes.model.workflow.Workflow;
import ch.dunes.model.workflow.WorkflowCategory;
import ch.dunes.model.workflow.WorkflowInput;
import ch.dunes.model.workflow.WorkflowInputContent;
import ch.dunes.model.workflow.WorkflowItem;
import ch.dunes.model.workflow.WorkflowItemCondition;
import ch.dunes.model.workflow.WorkflowItemEnd;
import ch.dunes.model.workflow.WorkflowItemInput;
import ch.dunes.model.workflow.WorkflowItemLink;
import ch.dunes.model.workflow.WorkflowItemSwitch;
import ch.dunes.model.workflow.WorkflowItemTask;
import ch.dunes.model.workflow.WorkflowToken;
import ch.dunes.model.workflow.WorkflowTokenAttribute;
import ch.dunes.model.workflow.WorkflowTokenAttributeStack;
import ch.dunes.model.workflow.WorkflowTokenContent;
import ch.dunes.model.workflow.XmlWorkflowContentReader;
import ch.dunes.model.workflow.XmlWorkflowContentWriter;
import ch.dunes.query.DunesQuery;
import ch.dunes.query.DunesQueryResult;
import ch.dunes.query.QueryAnd;
import ch.dunes.query.QueryElement;
import ch.dunes.query.QueryExpression;
import ch.dunes.query.QueryExpressionEqual;
import ch.dunes.query.QueryExpressionIn;
import ch.dunes.query.QueryExpressionLdap;
import ch.dunes.query.QueryExpressionLike;
import ch.dunes.query.QueryOr;
import ch.dunes.util.DunesServerException;
import ch.dunes.util.RecurrencePattern;
import ch.dunes.vso.sdk.ModulesFactory;
import ch.dunes.vso.sdk.api.HasChildrenResult;
import ch.dunes.vso.sdk.api.IUserToken;
import ch.dunes.vso.sdk.api.IUsernamePasswordToken;

import com.vmware.o11n.model.server.PluginMarketPlaceInfo;
import com.vmware.o11n.model.server.ServerInfo;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.rmi.RemoteException;
import java.security.SignatureException;
import java.security.cert.X509Certificate;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeSet;
import java.util.UUID;
import java.util.Vector;

import org.bouncycastle.jce.PKCS10CertificationRequest;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.RhinoException;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The server API kept in memory. Elements are stored by dunes object name and id, each with its
 * content, signature and version history apart; a new element gets a random id, and every change
 * is told to the clients (change notifications: ins-root for a new element, ins for its parent,
 * edit, del). Deleting an element deletes its children (the elements naming it as parent) and
 * records the deletion in its version history, from which it can be restored.
 * <p>
 * A run walks the items of the workflow from the root item: a workflow link runs the linked
 * workflow as a nested level (its in and out bindings pass the values), an input item makes the
 * run wait until answerWorkflowInput, an end item ends the level, and the run ends completed
 * (failed for an end item in error). Scripts are not run: a condition goes to its out item, a
 * switch to its default case, the task of a documentation workflow has its documentation written
 * (see StandInDocumentation). A debugged run stops before an item holding an active breakpoint and
 * steps item by item. Scheduled tasks start their runs when due. A started policy runs the scripts
 * of its events (see StandInPolicyRun).
 * <p>
 * The plug-ins are those of the plug-in folder the server is started with (none without one,
 * see StandInPlugins); no server type is licensed.
 */
public class StandInFactory implements IVSOFactory {

    private static final Logger log = LoggerFactory.getLogger(StandInFactory.class);

    /** the version a deleted element's history gets, with the element's last content */
    static final String DELETED_VERSION = "-1.0.0";
    /** the most items a run goes through at once (a loop in the schema) */
    private static final int MAX_STEPS = 10000;
    /** ms after the call that started, answered or stepped a run before the engine goes on with it */
    private static final long ENGINE_DELAY = 500;
    /** the most server log events kept, the oldest dropped */
    private static final int MAX_EVENTS = 10000;
    /** a folder of package files the server offers for import (none when unset) */
    public static final String PACKAGE_LIBRARY_PROPERTY = "ch.dunes.standin.package-library";
    private static final String ADMIN_GROUP_DN = "cn=admins,ou=groups,dc=standin";

    private final StandInServer server;
    private final String instanceId = UUID.randomUUID().toString();
    /** the elements, by dunes object name then id, in insertion order */
    private final Map<String, Map<String, DunesObject>> elements = new HashMap<String, Map<String, DunesObject>>();
    /** by element id */
    private final Map<String, DunesObjectContent> contents = new HashMap<String, DunesObjectContent>();
    private final Map<String, ContentSignature> signatures = new HashMap<String, ContentSignature>();
    private final Map<String, WorkflowInputContent> inputContents = new HashMap<String, WorkflowInputContent>();
    private final Map<String, byte[]> attachments = new HashMap<String, byte[]>();
    /** by locked object id */
    private final Map<String, LockingInfo> locks = new LinkedHashMap<String, LockingInfo>();
    /** trusted certificates, by subject */
    private final Map<String, X509Certificate> certificates = new LinkedHashMap<String, X509Certificate>();
    /** package files read for import and not imported yet, by package name */
    private final Map<String, PackageImport> extractedImports = new HashMap<String, PackageImport>();
    private final List<LogEvent> events = new ArrayList<LogEvent>();
    /** the runs going on, by token id */
    private final Map<String, Run> runs = new HashMap<String, Run>();
    /** the documentation plug-in, with its workflows when the library is seeded */
    private final StandInDocumentation documentation = new StandInDocumentation();
    private boolean documentationInstalled;
    /** the started policies, by policy id */
    private final Map<String, StandInPolicyRun> policyRuns = new LinkedHashMap<String, StandInPolicyRun>();
    private final Map<String, Breakpoint> breakpoints = new LinkedHashMap<String, Breakpoint>();
    /** the type of each deleted versionable element, by id */
    private final Map<String, String> deletedTypes = new HashMap<String, String>();
    private Timer scheduler;

    StandInFactory(StandInServer server) {
        this.server = server;
    }

    // ------------------------------------------------------------------ store

    private static String type(DunesObject element) {
        return element.getDunesObjectName();
    }

    private static String newId() {
        return UUID.randomUUID().toString();
    }

    private Map<String, DunesObject> of(String type) {
        Map<String, DunesObject> byId = elements.get(type);
        if (byId == null) {
            byId = new LinkedHashMap<String, DunesObject>();
            elements.put(type, byId);
        }
        return byId;
    }

    @SuppressWarnings("unchecked")
    private <T extends DunesObject> T get(String type, String id) {
        return id == null ? null : (T) of(type).get(id);
    }

    private <T extends DunesObject> T stored(T element) throws DunesServerException {
        T found = element == null ? null : this.<T> get(type(element), element.getId());
        if (found == null) {
            throw new DunesServerException("No " + (element == null ? "element" : type(element) + " with id " + element.getId()));
        }
        return found;
    }

    @SuppressWarnings("unchecked")
    private <T> List<T> all(String type) {
        return new ArrayList<T>((Collection<T>) of(type).values());
    }

    /** The elements naming this one as their parent. */
    private List<DunesObject> children(DunesObject parent) {
        ModelObjectHandle handle = new ModelObjectHandle(type(parent), parent.getId());
        List<DunesObject> result = new ArrayList<DunesObject>();
        for (Map<String, DunesObject> byId : elements.values()) {
            for (DunesObject element : byId.values()) {
                if (handle.equals(element.getParentObjectHandle())) {
                    result.add(element);
                }
            }
        }
        return result;
    }

    private DunesObject parentOf(DunesObject element) {
        ModelObjectHandle handle = element.getParentObjectHandle();
        return handle == null ? null : get(handle.getType(), handle.getId());
    }

    /** Keeps the element, bound to this factory, with nothing loaded yet. */
    private void keep(DunesObject element) {
        element.setFactory(this);
        element.invalidate();
        of(type(element)).put(element.getId(), element);
    }

    /**
     * Stores a new element (an id is given when it has none) or replaces the one with its id.
     */
    private <T extends DunesObject> T insert(T element) {
        if (element.getId() == null) {
            element.setId(newId());
        }
        boolean isNew = get(type(element), element.getId()) == null;
        keep(element);
        event(0, type(element) + " '" + nameOf(element) + "' " + (isNew ? "created" : "replaced"), element);
        if (isNew) {
            changed("ins-root", element, null);
            DunesObject parent = parentOf(element);
            if (parent != null) {
                changed("ins", parent, element);
            }
        } else {
            changed("edit", element, null);
        }
        return element;
    }

    /** Stores the element with its content, its version history and the signature of its content. */
    private <T extends DunesObject> T insert(T element, IContentApproval content, VersionHistory history,
            ContentSignature signature) {
        if (element.getId() == null) {
            element.setId(newId());
        }
        setContent(element.getId(), content);
        if (signature != null) {
            signatures.put(element.getId(), signature);
        }
        if (history != null) {
            storeHistory(element.getId(), history);
        }
        return insert(element);
    }

    private void update(DunesObject element) throws DunesServerException {
        stored(element);
        keep(element);
        changed("edit", element, null);
        event(0, type(element) + " '" + nameOf(element) + "' saved", element);
    }

    /** A new content is not approved by the signer of the one it replaces: the signature goes. */
    private void update(DunesObject element, IContentApproval content) throws DunesServerException {
        stored(element);
        setContent(element.getId(), content);
        if (content != null) {
            signatures.remove(element.getId());
        }
        update(element);
    }

    private void setContent(String id, IContentApproval content) {
        if (content != null) {
            content.setParentObjectId(id);
            contents.put(id, (DunesObjectContent) content);
        }
    }

    /**
     * Removes the element and its children; a versionable element leaves its history with the
     * deletion recorded.
     */
    private void delete(DunesObject element) throws DunesServerException {
        DunesObject found = element == null ? null : get(type(element), element.getId());
        if (found == null) {
            return;
        }
        for (DunesObject child : children(found)) {
            delete(child);
        }
        if (found instanceof IVersionable) {
            recordDeletion(found);
        }
        of(type(found)).remove(found.getId());
        contents.remove(found.getId());
        signatures.remove(found.getId());
        inputContents.remove(found.getId());
        runs.remove(found.getId());
        changed("del", found, null);
        event(0, type(found) + " '" + nameOf(found) + "' deleted", found);
    }

    private static String nameOf(Object element) {
        Object name = null;
        try {
            name = element.getClass().getMethod("getName").invoke(element);
        } catch (ReflectiveOperationException e) {
            log.trace("No name for " + element);
        }
        return name != null ? name.toString() : String.valueOf(element);
    }

    // ------------------------------------------------------------------ notifications and logs

    /** Tells the clients (but the one whose call made the change) that an element changed. */
    private void changed(String changeType, DunesObject owner, DunesObject child) {
        Map<String, String> properties = new LinkedHashMap<String, String>();
        properties.put("changeType", changeType);
        properties.put("ownerType", type(owner));
        properties.put("ownerId", owner.getId());
        if (child != null) {
            properties.put("childType", type(child));
            properties.put("childId", child.getId());
        }
        server.publish(StandInServer.CHANGES_TOPIC, VSOFactoryClient.MESSAGE_OBJECT_CHANGE, properties, null);
    }

    /** A line of the execution log of a run, sent to the clients. */
    private void executionLog(WorkflowToken token, int severity, String text) {
        executionLog(token.getId(), severity, text);
    }

    /** A line of the execution log of a run or a policy (by its id), sent to the clients. */
    void executionLog(String id, int severity, String text) {
        ArrayList<ScriptingExecutionLog> lines = new ArrayList<ScriptingExecutionLog>();
        lines.add(new ScriptingExecutionLog(id, System.currentTimeMillis(), severity, text));
        server.publish(StandInServer.LOG_TOPIC, VSOFactoryClient.MESSAGE_EXECUTION_LOGS, new HashMap<String, String>(), lines);
    }

    /** An event of the server log (severity 0 info, 1 warning, 2 error) about an element. */
    void event(int severity, String text, DunesObject target) {
        String uri = null;
        try {
            uri = URIGenerator.toUri(target).toString();
        } catch (Exception e) {
            log.trace("No URI for " + target);
        }
        StandInServer.UserSession session = server.currentSession();
        if (events.size() >= MAX_EVENTS) {
            events.remove(0);
        }
        // the events of a run are its workflow's, about the run
        String originatorId = target instanceof WorkflowToken ? ((WorkflowToken) target).getWorkflowId() : target.getId();
        events.add(new LogEvent(severity, text, text, new Date(),
                session == null ? StandInServer.SERVER_CLIENT_ID : session.user.getLdapLoginName(), uri, originatorId));
    }

    public DunesQueryResult fetchLogEvents(LogQuery query) {
        List<LogEvent> found = new ArrayList<LogEvent>();
        String text = query.getUserInputString() == null ? "" : query.getUserInputString().toLowerCase();
        for (int i = events.size() - 1; i >= 0; i--) {
            LogEvent event = events.get(i);
            if ((query.getOriginatorId() == null || query.getOriginatorId().equals(event.getOriginatorId()))
                    && (query.getTargetUri() == null || query.getTargetUri().toString().equals(event.getOriginatorUri()))
                    && event.getSeverity() >= query.getSeverityThreshold()
                    && event.getShortDescription().toLowerCase().contains(text)) {
                found.add(event);
            }
        }
        return new DunesQuery(null, query.getFetchLimit()).apply(found);
    }

    // ------------------------------------------------------------------ session and server

    private StandInServer.UserSession session() throws DunesServerException {
        StandInServer.UserSession session = server.currentSession();
        if (session == null) {
            throw new DunesServerException("No session: the call does not come from a client");
        }
        return session;
    }

    /** Who a run is started by: the given user token, else the connected user. */
    private String userName(IUserToken token) {
        if (token != null && token.getPrincipal() != null) {
            return token.getPrincipal().toString();
        }
        StandInServer.UserSession session = server.currentSession();
        return session == null ? StandInServer.SERVER_CLIENT_ID : session.user.getLdapLoginName();
    }

    public String getSessionID() throws DunesServerException {
        return session().id;
    }

    public VSOUser getVSOUser() throws DunesServerException {
        return session().user;
    }

    public void checkIfMethodAllowed(String methodId) throws DunesServerException {
        if (!StandInServer.isAllowed(session().user, methodId)) {
            throw new DunesServerException("Not allowed: " + methodId);
        }
    }

    /** No licence is installed on the stand-in: no server type is licensed. */
    public Set<String> getLicensedServerTypes() {
        return new HashSet<String>();
    }

    public ServerInfo getServerInfo() {
        // Fixed values in this stub, with an instance id that is random per factory; a real server
        // reports its own version and instance.
        return new ServerInfo("1.0.0 (stand-in)", instanceId, "standalone");
    }

    public PluginMarketPlaceInfo getPluginMarketPlaceInfo(Locale locale) {
        return new PluginMarketPlaceInfo("The stand-in server has no plug-in market place.", "Plug-ins",
                System.getProperty("ch.dunes.standin.market-url", "about:blank"));
    }

    /** The root object belongs to the client side of a connection. */
    public ServerDunesObject getServerObject() throws DunesServerException {
        throw new DunesServerException("The server object is made by the client");
    }

    /** Ends the session, releasing its locks and closing its plug-in sessions. */
    public void disconnect() throws DunesServerException {
        StandInServer.UserSession session = session();
        locks.values().removeIf(lock -> ("client:" + session.id).equals(lock.getOwner()));
        if (server.getPlugins() != null) {
            server.getPlugins().closeSession(session.id);
        }
        server.endSession(session);
    }

    /** Sessions last until disconnect: the call, authenticated, is all there is to do. */
    public void keepAlive() throws DunesServerException {
        session();
    }

    // ------------------------------------------------------------------ locks

    public LockingInfo tryLockRemote(String id, String owner, String description, String uri)
            throws DunesServerException {
        LockingInfo held = locks.get(id);
        if (held != null && !held.getOwner().equals(owner)) {
            throw new DunesServerException("Element already locked: " + held.getDescription());
        }
        LockingInfo lock = new LockingInfo(id, owner, description, uri);
        locks.put(id, lock);
        return lock;
    }

    public boolean hasLockRemote(String id) {
        return locks.containsKey(id);
    }

    public void unlockRemote(LockingInfo lock) throws DunesServerException {
        if (lock == null) {
            throw new DunesServerException("No lock given to release");
        }
        locks.remove(lock.getId());
    }

    public LockingInfo[] getAllLockingInfo() {
        return locks.values().toArray(new LockingInfo[locks.size()]);
    }

    // ------------------------------------------------------------------ certificates

    public X509Certificate[] getAvailableCertificates() {
        List<X509Certificate> all = new ArrayList<X509Certificate>(certificates.values());
        all.add(0, server.getCertificate());
        return all.toArray(new X509Certificate[all.size()]);
    }

    public boolean importCertificate(X509Certificate certificate, boolean overwriteExisting) {
        String key = certificate.getSubjectX500Principal().getName();
        if (certificates.containsKey(key) && !overwriteExisting) {
            return false;
        }
        certificates.put(key, certificate);
        return true;
    }

    public boolean removeCertificate(X509Certificate certificate) {
        return certificates.remove(certificate.getSubjectX500Principal().getName()) != null;
    }

    public X509Certificate getSelfCertificate() {
        return server.getCertificate();
    }

    public byte[] createSelfCertificateSigningRequest() throws DunesServerException {
        try {
            return new PKCS10CertificationRequest("SHA256withRSA", server.getCertificate().getSubjectX500Principal(),
                    server.getKeyPair().getPublic(), null, server.getKeyPair().getPrivate(), null).getEncoded();
        } catch (Exception e) {
            throw new DunesServerException("Unable to make the signing request: " + e.getMessage(), e);
        }
    }

    public void checkSignature(X509Certificate certificate, byte[] data, byte[] signature) throws DunesServerException {
        try {
            KeyStoreManager.verifySignature(certificate, signature, data);
        } catch (SignatureException e) {
            throw new DunesServerException(e.getMessage(), e);
        }
    }

    // ------------------------------------------------------------------ plug-ins (none without a plug-in folder)

    /** The plug-in host, with the plug-in sessions of the calling client open; null without plug-ins. */
    private StandInPlugins plugins() throws DunesServerException {
        StandInPlugins plugins = server.getPlugins();
        if (plugins != null) {
            StandInServer.UserSession session = session();
            String name = session.user.getLdapLoginName();
            plugins.openSession(session.id, name, server.getUsers().get(name)[0]);
        }
        return plugins;
    }

    private ModulesFactory modules(String type) throws DunesServerException {
        StandInPlugins plugins = plugins();
        if (plugins == null) {
            throw new SDKNoSuchTypeException(type);
        }
        return plugins.getModules();
    }

    public ModuleInfo[] getAllModuleInfo() throws DunesServerException {
        StandInPlugins plugins = plugins();
        List<ModuleInfo> infos = new ArrayList<ModuleInfo>();
        if (plugins != null) {
            infos.addAll(Arrays.asList(plugins.getModules().getAllModuleInfo()));
        }
        if (documentationInstalled) {
            infos.add(documentation.moduleInfo());
        }
        return infos.toArray(new ModuleInfo[infos.size()]);
    }

    public ModuleInfo getModuleInfoForName(String moduleName) throws DunesServerException {
        for (ModuleInfo info : getAllModuleInfo()) {
            if (info.getModuleName().equals(moduleName)) {
                return info;
            }
        }
        return null;
    }

    public String[] getAvailableTypes() throws DunesServerException {
        StandInPlugins plugins = plugins();
        return plugins == null ? new String[0] : plugins.getModules().getAvailableTypes();
    }

    public SDKTypeDescription getSDKTypeDescription(String type) throws DunesServerException {
        modules(type);
        return server.getPlugins().getSDKTypeDescription(type);
    }

    public FinderAttribute[] getAttributesForType(String type) throws DunesServerException {
        return modules(type).getAttributesForType(type);
    }

    public FinderEvent[] getEventsForType(String type) throws DunesServerException {
        return modules(type).getEventsForType(type);
    }

    public DunesQueryResult find(String type, String query, ConvertorContext context) throws DunesServerException {
        return modules(type).find(session().id, type, query, context);
    }

    public Object findForId(String type, String id, ConvertorContext context) throws DunesServerException {
        return modules(type).findForId(session().id, type, id, context);
    }

    public List findRelation(String parentType, String parentId, String relationName, ConvertorContext context)
            throws DunesServerException {
        return modules(parentType).findRelation(session().id, parentType, parentId, relationName, context);
    }

    public int hasChildrenInRelation(String parentType, String parentId, String relationName) throws DunesServerException {
        HasChildrenResult result = modules(parentType).hasChildrenInRelation(session().id, parentType, parentId, relationName);
        return (result != null ? result : HasChildrenResult.Unknown).getValue();
    }

    public void invalidateSDKObject(String type, String id) throws DunesServerException {
        modules(type).invalidateSDKObject(session().id, type, id);
    }

    public void invalidateSDKPlugin(String moduleName) throws DunesServerException {
        modules(moduleName + ":").invalidateSDKPlugin(session().id, moduleName);
    }

    public void executePluginCommand(String moduleName, String command) throws DunesServerException {
        modules(moduleName + ":").executePluginCommand(session().id, moduleName, command);
    }

    // ------------------------------------------------------------------ any element

    public Collection findAll(String type) {
        return all(type);
    }

    public DunesQueryResult findForQuery(String type, DunesQuery query) {
        if ("CustomProperty".equals(type) && query.getQueryElement() != null) {
            query = new DunesQuery(mapPropertyKey(query.getQueryElement()), query.getQueryMaxCount());
        }
        return query.apply(all(type));
    }

    /** The finder queries the key of a custom property as "propKey"; the property keeps it in "key". */
    private static QueryElement mapPropertyKey(QueryElement element) {
        if (element instanceof QueryAnd) {
            return new QueryAnd(mapPropertyKey(((QueryAnd) element).getLeft()), mapPropertyKey(((QueryAnd) element).getRight()));
        } else if (element instanceof QueryOr) {
            return new QueryOr(mapPropertyKey(((QueryOr) element).getLeft()), mapPropertyKey(((QueryOr) element).getRight()));
        } else if (element instanceof QueryExpression && "propKey".equals(((QueryExpression) element).getAttribute())) {
            QueryExpression expression = (QueryExpression) element;
            if (expression instanceof QueryExpressionIn) {
                return new QueryExpressionIn("key", ((QueryExpressionIn) expression).getValues());
            }
            return expression instanceof QueryExpressionLike ? new QueryExpressionLike("key", expression.getValue())
                    : new QueryExpressionEqual("key", expression.getValue());
        }
        return element;
    }

    public DunesObject findDunesObjectForId(String type, String id) {
        return get(type, id);
    }

    public Collection<String> getAllCustomPropertyPossibleKeys() {
        Set<String> keys = new TreeSet<String>();
        for (CustomProperty property : this.<CustomProperty> all("CustomProperty")) {
            keys.add(property.getKey());
        }
        return keys;
    }

    public DunesObjectContent getDunesObjectContent(DunesObject owner) {
        return contents.get(owner.getId());
    }

    public ContentSignature getContentSignature(String dunesObjectId) {
        return signatures.get(dunesObjectId);
    }

    public void uploadFileAttachment(FileAttachment attachment, byte[] content) {
        attachments.put(attachment.getId(), content);
    }

    public byte[] getFileAttachmentContent(FileAttachment attachment) {
        return attachments.get(attachment.getId());
    }

    // ------------------------------------------------------------------ workflows

    public List<WorkflowCategory> getRootWorkflowCategorys() {
        return getWorkflowCategorys(null);
    }

    public List<WorkflowCategory> getWorkflowCategorys(WorkflowCategory parent) {
        List<WorkflowCategory> result = new ArrayList<WorkflowCategory>();
        for (WorkflowCategory category : this.<WorkflowCategory> all("WorkflowCategory")) {
            if (parent == null ? category.getParentWorkflowCategoryId() == null
                    : parent.getId().equals(category.getParentWorkflowCategoryId())) {
                result.add(category);
            }
        }
        return result;
    }

    public Collection<Workflow> getWorkflows(WorkflowCategory category) {
        List<Workflow> result = new ArrayList<Workflow>();
        for (Workflow workflow : this.<Workflow> all("Workflow")) {
            if (category.getId().equals(workflow.getWorkflowCategoryId())) {
                result.add(workflow);
            }
        }
        return result;
    }

    public int getChildsCountForWorkflowCategory(WorkflowCategory category) {
        return children(category).size();
    }

    public int getChildsCountForWorkflow(Workflow workflow) {
        return children(workflow).size();
    }

    public int getChildsCountForWorkflowToken(WorkflowToken token) {
        return new DunesQuery(new QueryExpressionEqual("parentTokenId", token.getId())).apply(all("WorkflowToken"))
                .getTotalCount();
    }

    public Workflow getWorkflowForId(String id) {
        return get("Workflow", id);
    }

    public Workflow insertWorkflow(Workflow workflow) {
        return insert(workflow);
    }

    public Workflow insertNewWorkflow(Workflow workflow, IContentApproval content, VersionHistory versionHistory) {
        return referenceTypes(insert(workflow, content, versionHistory, null));
    }

    public Workflow importWorkflow(Workflow workflow, IContentApproval content, VersionHistory versionHistory,
            ContentSignature signature) {
        return referenceTypes(insert(workflow, content, versionHistory, signature));
    }

    public void updateWorkflowOnly(Workflow workflow) throws DunesServerException {
        update(workflow);
        referenceTypes(workflow);
    }

    public void updateWorkflowWithContent(Workflow workflow, IContentApproval content) throws DunesServerException {
        update(workflow, content);
        referenceTypes(workflow);
    }

    /** The inventory types the workflow is offered for: those of its caller inputs, read from its stored content. */
    private Workflow referenceTypes(Workflow workflow) {
        workflow.invalidate();
        ReferenceTypesHelper.computeReferenceTypes(workflow);
        return workflow;
    }

    public void deleteWorkflow(Workflow workflow) throws DunesServerException {
        delete(workflow);
    }

    public WorkflowCategory insertWorkflowCategory(WorkflowCategory category) {
        return insert(category);
    }

    public void updateWorkflowCategory(WorkflowCategory category) throws DunesServerException {
        update(category);
    }

    public void deleteWorkflowCategory(WorkflowCategory category) throws DunesServerException {
        delete(category);
    }

    /** Brings a deleted workflow back, in the category, from the content recorded at its deletion. */
    public Workflow restoreWorkflowFromVersionHistory(String workflowId, WorkflowCategory category)
            throws DunesServerException {
        String xml = takeDeletedContent(workflowId);
        Workflow workflow = new Workflow(this, workflowId);
        workflow.initWorkflowContent();
        new XmlWorkflowContentReader().loadWorkflowFromFileContent(workflow, xml);
        workflow.setId(workflowId);
        workflow.setWorkflowCategory(category);
        DunesObjectContent content = new DunesObjectContent(workflowId);
        content.setXmlContent(xml);
        return insert(workflow, content, null, null);
    }

    /** Gives the workflow the schema and own fields recorded for the version. */
    public void revertWorkflowToVersion(Workflow workflow, String version) throws DunesServerException {
        Workflow found = stored(workflow);
        String xml = versionContent(found.getId(), version);
        Workflow reverted = new Workflow(this, found.getId());
        reverted.initWorkflowContent();
        new XmlWorkflowContentReader().loadWorkflowFromFileContent(reverted, xml);
        found.setName(reverted.getName());
        found.setDescription(reverted.getDescription());
        found.setVersion(version);
        DunesObjectContent content = new DunesObjectContent(found.getId());
        content.setXmlContent(xml);
        update(found, content);
    }

    // ------------------------------------------------------------------ runs

    /** One workflow level of a run and the item it is at. */
    private static class Frame {
        final Workflow workflow;
        String itemName;
        /** the link item of the calling level that started this one; null at the root level */
        final WorkflowItemLink link;

        Frame(Workflow workflow, String itemName, WorkflowItemLink link) {
            this.workflow = workflow;
            this.itemName = itemName;
            this.link = link;
        }

        WorkflowItem item() {
            return workflow.findItemWithName(itemName);
        }
    }

    /** Where a run stands, the innermost level last. */
    private static class Run {
        final List<Frame> frames = new ArrayList<Frame>();
        final boolean debug;

        Run(boolean debug) {
            this.debug = debug;
        }

        Frame top() {
            return frames.get(frames.size() - 1);
        }
    }

    /** How far a debugged run goes before it stops again. */
    private enum Step {
        RESUME, INTO, OVER, RETURN
    }

    public WorkflowToken executeWorkflow(Workflow workflow, Collection<WorkflowTokenAttribute> attributes,
            IUserToken userToken) throws DunesServerException {
        return start(stored(workflow), attributes, runningUser(userToken), null, null);
    }

    /** The user a run goes on as: the one of the given credentials, which must be a user's. */
    private String runningUser(IUserToken userToken) throws DunesServerException {
        if (userToken instanceof IUsernamePasswordToken) {
            String name = userName(userToken);
            String[] user = server.getUsers().get(name);
            if (user == null || !user[0].equals(new String(((IUsernamePasswordToken) userToken).getPassword()))) {
                throw new DunesServerException("Wrong user name or password for " + name);
            }
        }
        return userName(userToken);
    }

    public WorkflowToken debugWorkflow(Workflow workflow, Collection attributes, IUserToken userToken, DebugOptions options)
            throws DunesServerException {
        return start(stored(workflow), attributes, userName(userToken), null,
                options == null ? new DebugOptions(false, false) : options);
    }

    /**
     * Starts a run of the workflow with the input attributes; a debugged run (options given) may
     * stop at once.
     */
    private WorkflowToken start(Workflow workflow, Collection<WorkflowTokenAttribute> attributes, String user,
            String taskId, DebugOptions options) {
        WorkflowToken token = new WorkflowToken(this, newId());
        token.setTitle(workflow.getName());
        token.setWorkflowId(workflow.getId());
        token.setTaskId(taskId);
        token.setRunningUserName(user);
        token.setStartDate(new Date());
        token.setGlobalState("running");
        WorkflowTokenContent content = new WorkflowTokenContent();
        content.attributeStacks.add(newStack(workflow, attributes));
        token.setWorkflowTokenContent(content);
        Run run = new Run(options != null);
        run.frames.add(new Frame(workflow, workflow.getRootItemName(), null));
        position(token, run);
        insert(token);
        runs.put(token.getId(), run);
        event(0, "Workflow '" + workflow.getName() + "' started by " + user, token);
        executionLog(token, 0, "Workflow '" + workflow.getName() + "' started");
        final boolean suspendOnStart = options != null && options.isSuspendOnStart() && run.top().item() != null;
        later(token, run, new Runnable() {
            public void run() {
                if (suspendOnStart) {
                    suspend(token, run);
                } else {
                    walk(token, run, Step.RESUME, false);
                }
            }
        });
        return token;
    }

    /**
     * The engine goes on with the run on the server's own thread, once the call that asked for it
     * has been answered: what the run then does is told to every client, the caller too.
     */
    private void later(final WorkflowToken token, final Run run, final Runnable step) {
        scheduler.schedule(new TimerTask() {
            @Override
            public void run() {
                synchronized (StandInFactory.this) {
                    if (runs.get(token.getId()) != run) {
                        return;
                    }
                    try {
                        step.run();
                    } catch (RuntimeException e) {
                        log.error("Run " + token.getId() + " broke: " + e.getMessage(), e);
                        fail(token, run, String.valueOf(e.getMessage()));
                    }
                }
            }
        }, ENGINE_DELAY);
    }

    /** The variables of a new level: the given ones, then the missing inputs, attributes and outputs. */
    private static WorkflowTokenAttributeStack newStack(Workflow workflow, Collection<WorkflowTokenAttribute> given) {
        WorkflowTokenAttributeStack stack = new WorkflowTokenAttributeStack();
        if (given != null) {
            for (WorkflowTokenAttribute attribute : given) {
                stack.add(new WorkflowTokenAttribute(attribute.getName(), attribute.getType(), attribute.getValue()));
            }
        }
        for (ScriptModuleParameter parameter : workflow.getParameters()) {
            setValue(stack, parameter.getName(), parameter.getType(), null, false);
        }
        for (Attribute attribute : workflow.getAttributes()) {
            setValue(stack, attribute.getName(), attribute.getType(), attribute.getStringValue(), false);
        }
        for (ScriptModuleParameter parameter : workflow.getOutParameters()) {
            setValue(stack, parameter.getName(), parameter.getType(), null, false);
        }
        return stack;
    }

    private static WorkflowTokenAttribute find(WorkflowTokenAttributeStack stack, String name) {
        for (WorkflowTokenAttribute attribute : stack.getWorkflowAttributes()) {
            if (attribute.getName().equals(name)) {
                return attribute;
            }
        }
        return null;
    }

    /** Sets the variable of the stack, adding it when missing; an existing one is kept unless replaced. */
    private static void setValue(WorkflowTokenAttributeStack stack, String name, String type, String value, boolean replace) {
        WorkflowTokenAttribute attribute = find(stack, name);
        if (attribute == null) {
            stack.add(new WorkflowTokenAttribute(name, type, value));
        } else if (replace) {
            attribute.setValue(value);
        }
    }

    private static WorkflowTokenAttributeStack currentStack(WorkflowToken token) {
        List<WorkflowTokenAttributeStack> stacks = token.getAttributeStacks();
        return stacks.get(stacks.size() - 1);
    }

    /** Writes the levels of the run (workflows and items) into the token. */
    private static void position(WorkflowToken token, Run run) {
        StringBuilder workflows = new StringBuilder();
        StringBuilder names = new StringBuilder();
        StringBuilder displayNames = new StringBuilder();
        for (Frame frame : run.frames) {
            String separator = workflows.length() == 0 ? "" : "/";
            WorkflowItem item = frame.item();
            workflows.append(separator).append(frame.workflow.getId());
            names.append(separator).append(item == null ? "" : item.getName());
            displayNames.append(separator).append(item == null ? "" : item.getDisplayName() == null ? item.getName()
                    : item.getDisplayName());
        }
        token.setWfExecutionStack(workflows.toString());
        token.setItemNameStack(names.toString());
        token.setItemDisplayNameStack(displayNames.toString());
    }

    /** Writes the variables back into the token's content XML. */
    private static void saveStacks(WorkflowToken token) {
        token.setWorkflowTokenContent(token.getWorkflowTokenContent());
    }

    /**
     * Walks the run from its current item until it ends, waits for an input, or, debugged, reaches
     * an item with an active breakpoint or the end of the step. When resuming from a stop, the item
     * stopped at runs without stopping again.
     */
    private void walk(WorkflowToken token, Run run, Step step, boolean fromStop) {
        int startDepth = run.frames.size();
        token.setGlobalState("running");
        token.setDebugLocation(null);
        for (int steps = 0; steps < MAX_STEPS; steps++) {
            Frame frame = run.top();
            WorkflowItem item = frame.item();
            if (item == null) {
                fail(token, run, "Workflow '" + frame.workflow.getName() + "' has no "
                        + (frame.itemName == null ? "start item" : "item '" + frame.itemName + "'"));
                return;
            }
            if (run.debug && !(fromStop && steps == 0) && stopsAt(step, run.frames.size(), startDepth, frame, item)) {
                suspend(token, run);
                return;
            }
            position(token, run);
            if (item.getBusinessStatusChange() != null) {
                token.setBusinessState(item.getBusinessStatusChange());
            }
            executionLog(token, 0, "Item '" + (item.getDisplayName() == null ? item.getName() : item.getDisplayName()) + "'");
            try {
                // In this stub only documentation tasks do anything here. No other task's script
                // runs, so task out bindings keep their values. A real server runs each task's
                // script.
                documentation.perform(this, frame.workflow, item, currentStack(token));
            } catch (Exception e) {
                fail(token, run, "Item '" + item.getName() + "' of workflow '" + frame.workflow.getName() + "' failed: " + e.getMessage());
                return;
            }
            if (item instanceof WorkflowItemInput) {
                waitForInput(token, frame, (WorkflowItemInput) item);
                return;
            } else if (item instanceof WorkflowItemEnd) {
                if (((WorkflowItemEnd) item).getEndMode() != 0) {
                    fail(token, run, "Workflow '" + frame.workflow.getName() + "' ended in error at item '" + item.getName() + "'");
                    return;
                }
                if (run.frames.size() == 1) {
                    finish(token, "completed", 0, "Workflow '" + frame.workflow.getName() + "' completed");
                    return;
                }
                leaveLevel(token, run);
                continue;
            } else if (item instanceof WorkflowItemLink && enterLevel(token, run, (WorkflowItemLink) item)) {
                continue;
            }
            String next = next(item);
            if (next == null) {
                fail(token, run, "Item '" + item.getName() + "' of workflow '" + frame.workflow.getName() + "' leads nowhere");
                return;
            }
            frame.itemName = next;
        }
        fail(token, run, "The run went through more than " + MAX_STEPS + " items: the schema loops");
    }

    private boolean stopsAt(Step step, int depth, int startDepth, Frame frame, WorkflowItem item) {
        for (Breakpoint breakpoint : getBreakpointsForWorkflow(frame.workflow.getId())) {
            if (breakpoint.isActive() && item.getName().equals(breakpoint.getElementName())) {
                return true;
            }
        }
        return step == Step.INTO || (step == Step.OVER && depth <= startDepth) || (step == Step.RETURN && depth < startDepth);
    }

    /** The item after this one: the out item (a condition's true branch), a switch's default case. */
    private static String next(WorkflowItem item) {
        if (item instanceof WorkflowItemSwitch) {
            String first = null;
            for (ConditionElement condition : ((WorkflowItemSwitch) item).getConditions()) {
                if (ConditionElement.DEFAULT_CASE.equals(condition.getComparator())) {
                    return condition.getConditionLabel();
                }
                first = first == null ? condition.getConditionLabel() : first;
            }
            return first;
        }
        if (item.getOutName() == null && item instanceof WorkflowItemCondition) {
            return ((WorkflowItemCondition) item).getAltOutName();
        }
        return item.getOutName();
    }

    /** Starts the level of the linked workflow, its inputs from the link's in bindings. */
    private boolean enterLevel(WorkflowToken token, Run run, WorkflowItemLink link) {
        Workflow linked = get("Workflow", link.getLinkedWorkflowId());
        if (linked == null) {
            return false;
        }
        WorkflowTokenAttributeStack caller = currentStack(token);
        List<WorkflowTokenAttribute> inputs = new ArrayList<WorkflowTokenAttribute>();
        for (BindingElement binding : link.getInBinding()) {
            WorkflowTokenAttribute bound = find(caller, binding.getExportName());
            inputs.add(new WorkflowTokenAttribute(binding.getLocalName(), binding.getType(), bound == null ? null : bound.getValue()));
        }
        token.getAttributeStacks().add(newStack(linked, inputs));
        run.frames.add(new Frame(linked, linked.getRootItemName(), link));
        saveStacks(token);
        return true;
    }

    /** Ends a nested level: the link's out bindings take its values, the calling level goes on. */
    private void leaveLevel(WorkflowToken token, Run run) {
        Frame ended = run.frames.remove(run.frames.size() - 1);
        List<WorkflowTokenAttributeStack> stacks = token.getAttributeStacks();
        WorkflowTokenAttributeStack callee = stacks.remove(stacks.size() - 1);
        for (BindingElement binding : ended.link.getOutBinding()) {
            WorkflowTokenAttribute value = find(callee, binding.getLocalName());
            setValue(currentStack(token), binding.getExportName(), binding.getType(), value == null ? null : value.getValue(), true);
        }
        saveStacks(token);
        run.top().itemName = next(ended.link);
    }

    /** The run waits at the input item for the values of its out bindings. */
    private void waitForInput(WorkflowToken token, Frame frame, WorkflowItemInput item) {
        WorkflowInput input = new WorkflowInput(this, newId());
        input.setName(item.getDisplayName() == null ? frame.workflow.getName() : item.getDisplayName());
        input.setDescription(item.getDescription());
        input.setWorkflowItemName(item.getName());
        input.setWorkflowTokenId(token.getId());
        input.setWorkflowId(frame.workflow.getId());
        input.setRunningInstanceId(token.getId());
        input.setCreationDate(new Date());
        input.setState(WorkflowInput.STATE_WAITING);
        WorkflowInputContent content = new WorkflowInputContent(this, input.getId());
        List<ScriptModuleParameter> parameters = new ArrayList<ScriptModuleParameter>();
        for (BindingElement binding : item.getOutBinding()) {
            parameters.add(new ScriptModuleParameter(parameters.size(), binding.getLocalName(), binding.getType(),
                    binding.getDescription()));
        }
        content.setParameters(parameters);
        content.setAttributes(new ArrayList<WorkflowTokenAttribute>(currentStack(token).getWorkflowAttributes()));
        if (item.getPresentation() == null) {
            item.synchronizePresentation();
        }
        content.setPresentation(item.getPresentation());
        content.storeXml();
        inputContents.put(input.getId(), content);
        token.setGlobalState("waiting");
        saveStacks(token);
        changed("edit", token, null);
        insert(input);
        executionLog(token, 0, "Waiting for input at item '" + item.getName() + "'");
    }

    public WorkflowInputContent getWorkflowInputContent(WorkflowInput input) {
        return inputContents.get(input.getId());
    }

    /** The answers go to the variables bound to the input item; the run goes on after it. */
    public void answerWorkflowInput(String workflowInputId, Collection<WorkflowTokenAttribute> attributes)
            throws DunesServerException {
        WorkflowInput input = get("WorkflowInput", workflowInputId);
        Run run = input == null ? null : runs.get(input.getWorkflowTokenId());
        if (run == null || input.getState() != WorkflowInput.STATE_WAITING) {
            throw new DunesServerException("No run waits for the input " + workflowInputId);
        }
        WorkflowToken token = get("WorkflowToken", input.getWorkflowTokenId());
        WorkflowItem item = run.top().item();
        for (WorkflowTokenAttribute answer : attributes) {
            String variable = answer.getName();
            for (BindingElement binding : item.getOutBinding()) {
                if (answer.getName().equals(binding.getLocalName()) && binding.getExportName() != null) {
                    variable = binding.getExportName();
                }
            }
            setValue(currentStack(token), variable, answer.getType(), answer.getValue(), true);
        }
        saveStacks(token);
        input.setState(WorkflowInput.STATE_FINISHED);
        changed("edit", input, null);
        String next = next(item);
        if (next == null) {
            fail(token, run, "Item '" + item.getName() + "' leads nowhere");
            return;
        }
        run.top().itemName = next;
        token.setGlobalState("running");
        later(token, run, new Runnable() {
            public void run() {
                walk(token, run, Step.RESUME, false);
            }
        });
    }

    /** Only an admin, or a member of the group the input is for, may answer it while it waits. */
    public boolean canAnswer(VSOUser user, WorkflowInput input) {
        WorkflowInput found = get("WorkflowInput", input.getId());
        return found != null && found.getState() == WorkflowInput.STATE_WAITING
                && (user.hasAdminRights() || found.getLdapGroupName() == null
                        || found.getLdapGroupName().equals(user.getDistinguishedName()));
    }

    public boolean isOwnedByUser(DunesObject object, VSOUser user) {
        DunesObject found = object == null ? null : get(type(object), object.getId());
        String owner = found instanceof WorkflowToken ? ((WorkflowToken) found).getRunningUserName()
                : found instanceof Task ? ((Task) found).getRunningUserName() : null;
        return owner != null && owner.equals(user.getLdapLoginName());
    }

    private void suspend(WorkflowToken token, Run run) {
        Frame frame = run.top();
        position(token, run);
        token.setGlobalState("suspended");
        token.setDebugLocation(new DebugLocation(token.getId(), "Workflow", frame.workflow.getId(), frame.itemName, -1, token));
        changed("edit", token, null);
        executionLog(token, 0, "Suspended before item '" + frame.itemName + "'");
    }

    private void fail(WorkflowToken token, Run run, String reason) {
        WorkflowTokenContent content = token.getWorkflowTokenContent();
        content.exception = reason;
        content.exceptionElementName = run.frames.isEmpty() ? null : run.top().itemName;
        token.setWorkflowTokenContent(content);
        finish(token, "failed", 2, reason);
    }

    private void finish(WorkflowToken token, String state, int severity, String message) {
        token.setGlobalState(state);
        token.setEndDate(new Date());
        token.setDebugLocation(null);
        saveStacks(token);
        runs.remove(token.getId());
        for (WorkflowInput input : this.<WorkflowInput> all("WorkflowInput")) {
            if (token.getId().equals(input.getWorkflowTokenId()) && input.getState() == WorkflowInput.STATE_WAITING) {
                input.setState(WorkflowInput.STATE_FINISHED);
                changed("edit", input, null);
            }
        }
        changed("edit", token, null);
        executionLog(token, severity, message);
        event(severity, message, token);
    }

    /** The engine stops the run once the call has been answered. */
    public void cancelWorkflow(WorkflowToken token, IUserToken userToken) throws DunesServerException {
        final WorkflowToken found = stored(token);
        final String message = "Canceled by " + userName(userToken);
        Run run = runs.get(found.getId());
        if (run != null) {
            later(found, run, new Runnable() {
                public void run() {
                    finish(found, "canceled", 1, message);
                }
            });
        } else if (!found.isFinishedState()) {
            finish(found, "canceled", 1, message);
        }
    }

    public WorkflowToken getWorkflowTokenForId(String id) {
        return get("WorkflowToken", id);
    }

    public DunesQueryResult findWorkflowTokensForQuery(DunesQuery query) {
        return findForQuery("WorkflowToken", query);
    }

    public void deleteWorkflowToken(WorkflowToken token) throws DunesServerException {
        delete(token);
    }

    public void deleteCompletedWorkflowTokensForRootWorkflowId(String workflowId) throws DunesServerException {
        for (WorkflowToken token : this.<WorkflowToken> all("WorkflowToken")) {
            if (workflowId.equals(token.getWorkflowId()) && token.isFinishedState()) {
                delete(token);
            }
        }
    }

    public void changeWorkflowTokenCredential(String workflowTokenId, IUserToken userToken) throws DunesServerException {
        WorkflowToken token = stored(new WorkflowToken(workflowTokenId));
        token.setRunningUserName(runningUser(userToken));
        changed("edit", token, null);
    }

    // ------------------------------------------------------------------ debugger

    public Breakpoint addBreakpoint(String workflowId, String elementName, int lineNumber) {
        Breakpoint breakpoint = new Breakpoint(newId());
        breakpoint.setWorkflowId(workflowId);
        breakpoint.setElementName(elementName);
        breakpoint.setLineNumber(lineNumber);
        breakpoints.put(breakpoint.getId(), breakpoint);
        return breakpoint;
    }

    public Breakpoint getBreakpoint(String breakpointId) {
        return breakpoints.get(breakpointId);
    }

    public List<Breakpoint> getAllBreakpoints() {
        return new ArrayList<Breakpoint>(breakpoints.values());
    }

    public List<Breakpoint> getBreakpointsForWorkflow(String workflowId) {
        List<Breakpoint> result = new ArrayList<Breakpoint>();
        for (Breakpoint breakpoint : breakpoints.values()) {
            if (breakpoint.getWorkflowId().equals(workflowId)) {
                result.add(breakpoint);
            }
        }
        return result;
    }

    public void removeBreakpoint(String breakpointId) {
        breakpoints.remove(breakpointId);
    }

    public void removeAllBreakpoints() {
        breakpoints.clear();
    }

    public void enableBreakpoint(String breakpointId) throws DunesServerException {
        breakpoint(breakpointId).setIsActive(true);
    }

    public void disableBreakpoint(String breakpointId) throws DunesServerException {
        breakpoint(breakpointId).setIsActive(false);
    }

    private Breakpoint breakpoint(String id) throws DunesServerException {
        Breakpoint breakpoint = breakpoints.get(id);
        if (breakpoint == null) {
            throw new DunesServerException("No breakpoint with id " + id);
        }
        return breakpoint;
    }

    public List<DebugLocation> getAllDebugLocations() {
        List<DebugLocation> result = new ArrayList<DebugLocation>();
        for (WorkflowToken token : this.<WorkflowToken> all("WorkflowToken")) {
            if (token.getDebugLocation() != null) {
                result.add(token.getDebugLocation());
            }
        }
        return result;
    }

    /** The location of a stopped run; its id is the token's. */
    public DebugLocation getDebugLocation(String dunesObjectId) {
        WorkflowToken token = get("WorkflowToken", dunesObjectId);
        return token == null ? null : token.getDebugLocation();
    }

    private WorkflowToken stoppedAt(String debugLocationId) throws DunesServerException {
        WorkflowToken token = get("WorkflowToken", debugLocationId);
        if (token == null || token.getDebugLocation() == null || !runs.containsKey(token.getId())) {
            throw new DunesServerException("No run stopped at " + debugLocationId);
        }
        return token;
    }

    /** The stopped run goes on (no more stopped at once), as far as the step takes it. */
    private void go(String debugLocationId, final Step step) throws DunesServerException {
        final WorkflowToken token = stoppedAt(debugLocationId);
        final Run run = runs.get(token.getId());
        token.setDebugLocation(null);
        token.setGlobalState("running");
        later(token, run, new Runnable() {
            public void run() {
                walk(token, run, step, true);
            }
        });
    }

    public void stepOver(String debugLocationId) throws DunesServerException {
        go(debugLocationId, Step.OVER);
    }

    public void stepInto(String debugLocationId) throws DunesServerException {
        go(debugLocationId, Step.INTO);
    }

    public void stepReturn(String debugLocationId) throws DunesServerException {
        go(debugLocationId, Step.RETURN);
    }

    public void resume(String debugLocationId) throws DunesServerException {
        go(debugLocationId, Step.RESUME);
    }

    /** Runs go on only when told to: a run at the location is stopped already. */
    public void suspend(String debugLocationId) throws DunesServerException {
        stoppedAt(debugLocationId);
    }

    /** The variables of the level stopped at (origin 1 input, 2 output, 0 attribute); they have no children. */
    public List<ScriptSlotEntry> getScriptSlotEntries(String debugLocationId, String rootScriptSlotEntryId)
            throws DunesServerException {
        WorkflowToken token = stoppedAt(debugLocationId);
        List<ScriptSlotEntry> entries = new ArrayList<ScriptSlotEntry>();
        if (rootScriptSlotEntryId != null) {
            return entries;
        }
        Workflow workflow = runs.get(token.getId()).top().workflow;
        for (WorkflowTokenAttribute attribute : currentStack(token).getWorkflowAttributes()) {
            int origin = hasParameter(workflow.getParameters(), attribute.getName()) ? 1
                    : hasParameter(workflow.getOutParameters(), attribute.getName()) ? 2 : 0;
            entries.add(new ScriptSlotEntry(attribute.getName(), attribute.getName(), attribute.getType(),
                    String.valueOf(attribute.getValue()), origin, true));
        }
        return entries;
    }

    private static boolean hasParameter(List<ScriptModuleParameter> parameters, String name) {
        for (ScriptModuleParameter parameter : parameters) {
            if (parameter.getName().equals(name)) {
                return true;
            }
        }
        return false;
    }

    /** Evaluates the script (JavaScript) with the variables of the level stopped at. */
    public String evalScript(String debugLocationId, String script) throws DunesServerException {
        WorkflowToken token = stoppedAt(debugLocationId);
        Context context = Context.enter();
        try {
            Scriptable scope = context.initStandardObjects();
            for (WorkflowTokenAttribute attribute : currentStack(token).getWorkflowAttributes()) {
                ScriptableObject.putProperty(scope, attribute.getName(), toScript(attribute));
            }
            return Context.toString(context.evaluateString(scope, script, "evaluate", 1, null));
        } catch (RhinoException e) {
            throw new DunesServerException(e.getMessage(), e);
        } finally {
            Context.exit();
        }
    }

    /**
     * Only number and boolean values are converted. Every other type, arrays and plug-in objects
     * included, reaches the debug script as its stored string in this stub. A real server hands
     * scripts the objects themselves.
     */
    private static Object toScript(WorkflowTokenAttribute attribute) {
        String value = attribute.getValue();
        if (value != null && "number".equals(attribute.getType())) {
            return Double.valueOf(value);
        } else if (value != null && "boolean".equals(attribute.getType())) {
            return Boolean.valueOf(value);
        }
        return value;
    }

    public void applyAttributes(String debugLocationId, Collection<WorkflowTokenAttribute> attributes)
            throws DunesServerException {
        WorkflowToken token = stoppedAt(debugLocationId);
        for (WorkflowTokenAttribute attribute : attributes) {
            setValue(currentStack(token), attribute.getName(), attribute.getType(), attribute.getValue(), true);
        }
        saveStacks(token);
        changed("edit", token, null);
    }

    // ------------------------------------------------------------------ actions

    public ScriptModule getScriptModule(String moduleName, String actionName) {
        for (ScriptModule action : this.<ScriptModule> all("ScriptModule")) {
            ScriptModuleCategory module = get("ScriptModuleCategory", action.getScriptModuleCategoryId());
            if (actionName.equals(action.getName()) && module != null && moduleName.equals(module.getName())) {
                return action;
            }
        }
        return null;
    }

    /** Modules do not nest: they are all at the root. */
    public List<ScriptModuleCategory> getRootScriptModuleCategorys() {
        return all("ScriptModuleCategory");
    }

    public int getChildsCountForScriptModueCategory(ScriptModuleCategory category) {
        return children(category).size();
    }

    public ScriptModule insertScriptModule(ScriptModule scriptModule) {
        return insert(scriptModule);
    }

    public ScriptModule insertNewScriptModule(ScriptModule scriptModule, IContentApproval content,
            VersionHistory versionHistory) {
        return insert(scriptModule, content, versionHistory, null);
    }

    public ScriptModule importScriptModule(ScriptModule scriptModule, IContentApproval content,
            VersionHistory versionHistory, ContentSignature signature) {
        return insert(scriptModule, content, versionHistory, signature);
    }

    public void updateScriptModuleOnly(ScriptModule scriptModule) throws DunesServerException {
        update(scriptModule);
    }

    public void updateScriptModuleWithContent(ScriptModule scriptModule, IContentApproval content)
            throws DunesServerException {
        update(scriptModule, content);
    }

    public void deleteScriptModule(ScriptModule scriptModule) throws DunesServerException {
        delete(scriptModule);
    }

    public ScriptModuleCategory insertScriptModuleCategory(ScriptModuleCategory category) {
        return insert(category);
    }

    public void updateScriptModuleCategory(ScriptModuleCategory category) throws DunesServerException {
        update(category);
    }

    public void deleteScriptModuleCategory(ScriptModuleCategory category) throws DunesServerException {
        delete(category);
    }

    /** Brings a deleted action back, in its module (made when missing), from its recorded content. */
    public ScriptModule restoreScriptModuleFromVersionHistory(String scriptModuleId) throws DunesServerException {
        String xml = takeDeletedContent(scriptModuleId);
        XmlScriptModuleReader reader = new XmlScriptModuleReader();
        ScriptModule action = (ScriptModule) reader.readFromXml(xml);
        action.setId(scriptModuleId);
        try {
            action.setScriptModuleCategoryId(PackageImporterHelper.getOrCreateScriptModuleCategoryWithStack(this,
                    new CategoryElement[] { new CategoryElement(reader.getScriptModuleCategoryName(), null) }));
        } catch (RemoteException e) {
            throw new DunesServerException(e);
        }
        return insert(action, action.getScriptModuleContent(), null, null);
    }

    public void revertScriptModuleToVersion(ScriptModule scriptModule, String version) throws DunesServerException {
        ScriptModule found = stored(scriptModule);
        ScriptModule reverted = (ScriptModule) new XmlScriptModuleReader().readFromXml(versionContent(found.getId(), version));
        found.setName(reverted.getName());
        found.setDescription(reverted.getDescription());
        found.setResultType(reverted.getResultType());
        found.setParameters(new Vector(reverted.getParameters()));
        found.setVersion(version);
        update(found, reverted.getScriptModuleContent());
    }

    // ------------------------------------------------------------------ policies and templates

    public Collection<Policy> getAllPolicies() {
        return all("Policy");
    }

    /** The state is the server's: "started" while the policy has a run. */
    public Collection<Policy> getPoliciesForState(String state) {
        List<Policy> result = new ArrayList<Policy>();
        for (Policy policy : this.<Policy> all("Policy")) {
            if (state.equals(stateOf(policy))) {
                result.add(policy);
            }
        }
        return result;
    }

    private String stateOf(Policy policy) {
        String state = policyRuns.containsKey(policy.getId()) ? "started" : "stopped";
        policy.setState(state);
        return state;
    }

    public Policy insertPolicy(Policy policy) {
        Policy stored = insert(policy);
        stateOf(stored);
        return stored;
    }

    public void updatePolicyOnly(Policy policy) throws DunesServerException {
        update(policy);
        stateOf(policy);
    }

    public void updatePolicyWithContent(Policy policy, IContentApproval content) throws DunesServerException {
        update(policy, content);
        stateOf(policy);
    }

    public void deletePolicy(Policy policy) throws DunesServerException {
        StandInPolicyRun run = policy == null ? null : policyRuns.remove(policy.getId());
        if (run != null) {
            run.stop();
        }
        delete(policy);
    }

    /**
     * Starts a run of the policy (see StandInPolicyRun); a started policy stays as it is. As on a
     * server, the policy engine (the scheduler's thread) does the work: its change of state is told
     * to every client, the caller's too.
     */
    public void startPolicy(Policy policy) throws DunesServerException {
        final Policy found = stored(policy);
        if (!policyRuns.containsKey(found.getId())) {
            final StandInPolicyRun run = new StandInPolicyRun(this, found);
            policyRuns.put(found.getId(), run);
            inEngine(new Runnable() {
                public void run() {
                    setPolicyState(found);
                    run.start(System.currentTimeMillis());
                }
            });
        }
    }

    public void stopPolicy(Policy policy) throws DunesServerException {
        final Policy found = stored(policy);
        final StandInPolicyRun run = policyRuns.remove(found.getId());
        if (run != null) {
            inEngine(new Runnable() {
                public void run() {
                    run.stop();
                    setPolicyState(found);
                }
            });
        }
    }

    private void inEngine(final Runnable work) {
        scheduler.schedule(new TimerTask() {
            @Override
            public void run() {
                synchronized (StandInFactory.this) {
                    work.run();
                }
            }
        }, 0);
    }

    private void setPolicyState(Policy policy) {
        changed("edit", policy, null);
        event(0, "Policy '" + policy.getName() + "' " + stateOf(policy), policy);
    }

    /** Starts a run of the workflow for a policy's event; the id of its token. */
    String startForPolicy(Workflow workflow, Collection<WorkflowTokenAttribute> inputs, String user) {
        return start(workflow, inputs, user, null, null).getId();
    }

    public List<PolicyTemplateCategory> getRootPolicyTemplateCategorys() {
        return roots("PolicyTemplateCategory");
    }

    private <T extends DunesObject> List<T> roots(String type) {
        List<T> result = new ArrayList<T>();
        for (T category : this.<T> all(type)) {
            if (parentOf(category) == null) {
                result.add(category);
            }
        }
        return result;
    }

    public int getChildsCountForPolicyTemplateCategory(PolicyTemplateCategory category) {
        return children(category).size();
    }

    public PolicyTemplate insertPolicyTempate(PolicyTemplate template) {
        return insert(template);
    }

    public PolicyTemplate insertNewPolicyTemplate(PolicyTemplate template, IContentApproval content,
            VersionHistory versionHistory) {
        return insert(template, content, versionHistory, null);
    }

    public PolicyTemplate importPolicyTemplate(PolicyTemplate template, IContentApproval content,
            VersionHistory versionHistory, ContentSignature signature) {
        return insert(template, content, versionHistory, signature);
    }

    public void updatePolicyTempateOnly(PolicyTemplate policyTemplate) throws DunesServerException {
        update(policyTemplate);
    }

    public void updatePolicyTemplateWithContent(PolicyTemplate policyTemplate, IContentApproval content)
            throws DunesServerException {
        update(policyTemplate, content);
    }

    public void deletePolicyTempate(PolicyTemplate template) throws DunesServerException {
        delete(template);
    }

    public PolicyTemplateCategory insertPolicyTemplateCategory(PolicyTemplateCategory category) {
        return insert(category);
    }

    public void updatePolicyTemplateCategory(PolicyTemplateCategory category) throws DunesServerException {
        update(category);
    }

    public void deletePolicyTemplateCategory(PolicyTemplateCategory category) throws DunesServerException {
        delete(category);
    }

    // ------------------------------------------------------------------ configuration elements

    public ConfigurationElement getConfigurationElementForId(String id) {
        return get("ConfigurationElement", id);
    }

    public List<ConfigurationElementCategory> getRootConfigurationElementCategorys() {
        return roots("ConfigurationElementCategory");
    }

    public int getChildsCountForConfigurationElementCategory(ConfigurationElementCategory category) {
        return children(category).size();
    }

    public ConfigurationElement insertConfigurationElement(ConfigurationElement element) {
        return insert(element);
    }

    public ConfigurationElement insertNewConfigurationElement(ConfigurationElement element, IContentApproval content,
            VersionHistory versionHistory) {
        return insert(element, content, versionHistory, null);
    }

    /**
     * Without importAttributeValues, an element already here keeps the values of its attributes.
     */
    public ConfigurationElement importConfigurationElement(ConfigurationElement element, IContentApproval content,
            VersionHistory versionHistory, ContentSignature signature, ConfigurationImportOptions options) {
        ConfigurationElement existing = get("ConfigurationElement", element.getId());
        if (existing != null && options != null && !options.isImportAttributeValues() && content != null) {
            Map<String, String> values = new HashMap<String, String>();
            for (Attribute attribute : existing.getAttributes()) {
                values.put(attribute.getName(), attribute.getStringValue());
            }
            ConfigurationElement merged = new ConfigurationElement(element.getId());
            merged.initContent();
            merged.getConfigurationElementContent().setXmlContent(content.getXmlContent());
            for (Attribute attribute : merged.getAttributes()) {
                if (values.containsKey(attribute.getName())) {
                    attribute.setValueAsString(values.get(attribute.getName()));
                }
            }
            content.setXmlContent(new XmlConfigurationElementContentWriter().getXmlContentFromConfigurationElement(merged));
        }
        return insert(element, content, versionHistory, signature);
    }

    public void updateConfigurationElementOnly(ConfigurationElement element) throws DunesServerException {
        update(element);
    }

    public void updateConfigurationElementWithContent(ConfigurationElement element, IContentApproval content)
            throws DunesServerException {
        update(element, content);
    }

    public void deleteConfigurationElement(ConfigurationElement element) throws DunesServerException {
        delete(element);
    }

    public ConfigurationElementCategory insertConfigurationElementCategory(ConfigurationElementCategory category) {
        return insert(category);
    }

    public void updateConfigurationElementCategory(ConfigurationElementCategory category) throws DunesServerException {
        update(category);
    }

    public void deleteConfigurationElementCategory(ConfigurationElementCategory category) throws DunesServerException {
        delete(category);
    }

    // ------------------------------------------------------------------ resource elements

    public ResourceElement getResourceElementForId(String id) {
        return get("ResourceElement", id);
    }

    public List<ResourceElementCategory> getRootResourceElementCategorys() {
        return roots("ResourceElementCategory");
    }

    public int getChildsCountForResourceElementCategory(ResourceElementCategory category) {
        return children(category).size();
    }

    public ResourceElement insertResourceElement(ResourceElement element) {
        return insert(element);
    }

    public ResourceElement importResourceElement(ResourceElement element, IContentApproval content,
            VersionHistory versionHistory, ContentSignature signature) {
        return insert(element, content, versionHistory, signature);
    }

    public void updateResourceElementOnly(ResourceElement element) throws DunesServerException {
        update(element);
    }

    public void updateResourceElementWithContent(ResourceElement element, IContentApproval content)
            throws DunesServerException {
        update(element, content);
    }

    public void deleteResourceElement(ResourceElement element) throws DunesServerException {
        delete(element);
    }

    public ResourceElementCategory insertResourceElementCategory(ResourceElementCategory category) {
        return insert(category);
    }

    public void updateResourceElementCategory(ResourceElementCategory category) throws DunesServerException {
        update(category);
    }

    public void deleteResourceElementCategory(ResourceElementCategory category) throws DunesServerException {
        delete(category);
    }

    // ------------------------------------------------------------------ web views

    public WebView insertWebView(WebView webView) {
        return insert(webView);
    }

    public WebView insertNewWebView(WebView webView, IContentApproval content, VersionHistory versionHistory) {
        return insert(webView, content, versionHistory, null);
    }

    public WebView importWebView(WebView webView, IContentApproval content, VersionHistory versionHistory,
            ContentSignature signature) {
        return insert(webView, content, versionHistory, signature);
    }

    public void updateWebViewOnly(WebView webView) throws DunesServerException {
        update(webView);
    }

    public void updateWebViewWithContent(WebView webView, IContentApproval content) throws DunesServerException {
        update(webView, content);
    }

    public void deleteWebView(WebView webView) throws DunesServerException {
        delete(webView);
    }

    // ------------------------------------------------------------------ packages

    public Collection<Package> getAllPackages() {
        return all("Package");
    }

    public Package getPackageForName(String name) {
        for (Package pkg : this.<Package> all("Package")) {
            if (name.equals(pkg.getName())) {
                return pkg;
            }
        }
        return null;
    }

    public Package insertPackage(Package pkg) {
        return insert(pkg);
    }

    public Package insertNewPackage(Package pkg, Collection<PackageElement> content) {
        pkg.setPackageElements(content);
        return insert(pkg);
    }

    public void updatePackageWithContent(Package pkg, Collection<PackageElement> content) throws DunesServerException {
        pkg.setPackageElements(content);
        update(pkg);
    }

    /** The elements of the package stay. */
    public void deletePackage(Package pkg) throws DunesServerException {
        delete(pkg);
    }

    /** The package file, signed by the server, with the elements the package names. */
    public byte[] getExportDataForPackage(Package pkg, X509Certificate[] certificates, PackageExportOption options)
            throws DunesServerException {
        Package found = stored(pkg);
        List<DunesObject> packaged = new ArrayList<DunesObject>();
        for (PackageElement element : found.getPackageContent()) {
            try {
                Object object = URIGenerator.fromUri(element.getUri(), this, ConvertorContext.REMOTE_CONTEXT);
                if (object instanceof DunesObject) {
                    packaged.add((DunesObject) object);
                }
            } catch (RemoteException e) {
                throw new DunesServerException(e);
            }
        }
        try {
            return new StandInPackageWriter(this, server.getCertificate(), server.getKeyPair().getPrivate()).write(found,
                    packaged, certificates, options == null ? new PackageExportOption() : options);
        } catch (Exception e) {
            throw new DunesServerException("Unable to export package " + found.getName() + ": " + e.getMessage(), e);
        }
    }

    /** Reads a package file; the import is kept until importPackage or cancelImportPackage. */
    public PackageImport extractPackageImportFromFileData(byte[] data) throws DunesServerException {
        try {
            PackageImport read = new PackageFileManager(getAvailableCertificates())
                    .readAndCreatePackageImport(new ByteArrayInputStream(data));
            extractedImports.put(read.getToImportPackage().getName(), read);
            return read;
        } catch (IOException e) {
            throw new DunesServerException("Unable to read the package: " + e.getMessage(), e);
        }
    }

    /** A file of the package library (a relative name), or any file of the server. */
    public PackageImport extractPackageImportFromServerFile(String fileName) throws DunesServerException {
        File file = new File(fileName);
        String library = System.getProperty(PACKAGE_LIBRARY_PROPERTY);
        if (!file.isAbsolute() && library != null) {
            file = new File(library, fileName);
        }
        try (FileInputStream in = new FileInputStream(file)) {
            return extractPackageImportFromFileData(in.readAllBytes());
        } catch (IOException e) {
            throw new DunesServerException("Unable to read " + file + ": " + e.getMessage(), e);
        }
    }

    public PackageInfo[] getLibraryPackageInfos() {
        List<PackageInfo> infos = new ArrayList<PackageInfo>();
        String library = System.getProperty(PACKAGE_LIBRARY_PROPERTY);
        File[] files = library == null ? null : new File(library).listFiles((dir, name) -> name.endsWith(".package"));
        for (File file : files == null ? new File[0] : files) {
            try (FileInputStream in = new FileInputStream(file)) {
                PackageFileManager reader = new PackageFileManager(null);
                reader.readAndCreatePackageImport(in);
                infos.add(new PackageInfo(file.getName(), reader.getPackageName(), reader.getProperty("pkg-owner"),
                        file.length()));
            } catch (IOException e) {
                log.warn("Not a package file: " + file + ": " + e.getMessage());
            }
        }
        return infos.toArray(new PackageInfo[infos.size()]);
    }

    /**
     * Imports the package read before (extractPackageImport...), with the choices made on the
     * client's copy: which elements, the owner certificate, the configuration options.
     */
    public Package importPackage(PackageImport packageImport) throws DunesServerException {
        PackageImport kept = extractedImports.remove(packageImport.getToImportPackage().getName());
        if (kept == null) {
            throw new DunesServerException("The package " + packageImport.getToImportPackage().getName() + " was not read for import");
        }
        List<PackageImportElement> chosen = packageImport.getElements();
        for (int i = 0; i < kept.getElements().size() && i < chosen.size(); i++) {
            kept.getElements().get(i).setImportIt(chosen.get(i).isImportIt());
        }
        kept.setImportCertificate(packageImport.isImportCertificate());
        kept.getConfigurationImportOptions().setImportAttributeValues(
                packageImport.getConfigurationImportOptions().isImportAttributeValues());
        try {
            return PackageImporterHelper.importPackageImport(this, kept, null);
        } catch (RemoteException e) {
            throw new DunesServerException(e);
        }
    }

    public void cancelImportPackage(PackageImport packageImport) {
        extractedImports.remove(packageImport.getToImportPackage().getName());
    }

    // ------------------------------------------------------------------ scheduled tasks

    public Task insertTask(Task task) {
        if (task.getState() == 0) {
            task.setState(1);
        }
        return insert(task);
    }

    /** A task to be scheduled again (state 0) is pending once stored. */
    public void updateTask(Task task) throws DunesServerException {
        if (task.getState() == 0) {
            task.setState(1);
        }
        update(task);
    }

    public void deleteTask(Task task) throws DunesServerException {
        delete(task);
    }

    public void suspendTask(Task task) throws DunesServerException {
        byScheduler(stored(task), Task.STATE_SUSPENDED);
    }

    public void resumeTask(Task task) throws DunesServerException {
        byScheduler(stored(task), 1);
    }

    /** The scheduler changes the task's state on its own thread: every client is told, the caller too. */
    private void byScheduler(final Task task, final int state) {
        scheduler.schedule(new TimerTask() {
            @Override
            public void run() {
                synchronized (StandInFactory.this) {
                    setTaskState(task, state);
                }
            }
        }, 0);
    }

    private void setTaskState(Task task, int state) {
        task.setState(state);
        changed("edit", task, null);
    }

    void startScheduler() {
        scheduler = new Timer("stand-in tasks", true);
        scheduler.schedule(new TimerTask() {
            @Override
            public void run() {
                synchronized (StandInFactory.this) {
                    runDueTasks(System.currentTimeMillis());
                    for (StandInPolicyRun run : policyRuns.values()) {
                        run.runDue(System.currentTimeMillis());
                    }
                }
            }
        }, 1000, 1000);
    }

    void stopScheduler() {
        if (scheduler != null) {
            scheduler.cancel();
        }
    }

    /**
     * Starts the run of each pending task whose date has come, then moves it to its next date, or
     * ends it (finished; failed when its workflow is gone).
     */
    void runDueTasks(long now) {
        for (Task task : this.<Task> all("Task")) {
            if (task.getState() != 1 || task.getExecutionDate() == null || task.getExecutionDate().getTime() > now) {
                continue;
            }
            Workflow workflow = get("Workflow", task.getWorkflowId());
            if (workflow == null) {
                setTaskState(task, -1);
                continue;
            }
            start(workflow, task.getParameters(), task.getRunningUserName(), task.getId(), null);
            task.setLastExecutionDate(new Date(now));
            long next = -1;
            try {
                next = new RecurrencePattern(task.getRecurrencePattern(), task.getRecurrenceCycle()).computeNextExecution(now);
            } catch (ParseException e) {
                log.warn("Task " + task.getName() + ": bad recurrence, run once: " + e.getMessage());
            }
            if (next < 0 || (task.getRecurrenceEndDate() != null && next > task.getRecurrenceEndDate().getTime())) {
                setTaskState(task, 3);
            } else {
                task.setExecutionDate(new Date(next));
                changed("edit", task, null);
            }
        }
    }

    // ------------------------------------------------------------------ version histories

    /** The history of the element with this id, null when none. */
    public VersionHistory getVersionHistory(String dunesObjectId) {
        for (VersionHistory history : this.<VersionHistory> all("VersionHistory")) {
            if (dunesObjectId.equals(history.getDunesObjectId())) {
                return history;
            }
        }
        return null;
    }

    /** Kept as the one history of its element. */
    public VersionHistory insertVersionHistory(VersionHistory versionHistory) {
        return storeHistory(versionHistory.getDunesObjectId(), versionHistory);
    }

    public void updateVersionHistory(VersionHistory versionHistory) throws DunesServerException {
        update(versionHistory);
    }

    private VersionHistory storeHistory(String elementId, VersionHistory history) {
        VersionHistory existing = getVersionHistory(elementId);
        history.setId(existing == null ? newId() : existing.getId());
        history.setDunesObjectId(elementId);
        keep(history);
        return history;
    }

    /** The deleted elements of the type: their histories end with the deletion. */
    public Collection<VersionHistory> findDeletedVersionHistoriesByType(String type) {
        List<VersionHistory> result = new ArrayList<VersionHistory>();
        for (VersionHistory history : this.<VersionHistory> all("VersionHistory")) {
            if (history.getDeletionDate() != null && type.equals(deletedTypes.get(history.getDunesObjectId()))
                    && get(type, history.getDunesObjectId()) == null) {
                result.add(history);
            }
        }
        return result;
    }

    /** Adds the deletion, with the element's content (its export XML), to its history. */
    private void recordDeletion(DunesObject element) {
        VersionHistory history = getVersionHistory(element.getId());
        if (history == null) {
            history = new VersionHistory(this, null);
        }
        VersionHistoryItem deleted = new VersionHistoryItem(DELETED_VERSION, "Deleted", userName(null));
        deleted.readContent(exportXml(element), true);
        history.addVersionHistoryItem(deleted);
        storeHistory(element.getId(), history);
        deletedTypes.put(element.getId(), type(element));
    }

    private static String exportXml(DunesObject element) {
        if (element instanceof Workflow) {
            return new XmlWorkflowContentWriter().getXmlContentFromWorkflow((Workflow) element);
        } else if (element instanceof ScriptModule) {
            return XmlScriptModuleWriter.getXmlString((ScriptModule) element);
        }
        return null;
    }

    /** The content recorded at the element's deletion; the deletion is dropped from its history. */
    private String takeDeletedContent(String elementId) throws DunesServerException {
        VersionHistory history = getVersionHistory(elementId);
        VersionHistoryItem deleted = history == null ? null : history.findVersion(DELETED_VERSION);
        if (deleted == null || deleted.getContent() == null) {
            throw new DunesServerException("No deleted element " + elementId + " to restore");
        }
        history.getVersionHistoryItems().remove(deleted);
        deletedTypes.remove(elementId);
        return deleted.getContent();
    }

    private String versionContent(String elementId, String version) throws DunesServerException {
        VersionHistory history = getVersionHistory(elementId);
        VersionHistoryItem item = history == null ? null : history.findVersion(version);
        if (item == null || item.getContent() == null) {
            throw new DunesServerException("No content recorded for version " + version + " of " + elementId);
        }
        return item.getContent();
    }

    // ------------------------------------------------------------------ authorizations and directory

    public AuthorizationElement getAuthorizationElementForId(String id) {
        return get("AuthorizationElement", id);
    }

    public AuthorizationElement insertAuthorizationElement(AuthorizationElement element) {
        return insert(element);
    }

    public void updateAuthorizationElement(AuthorizationElement element) throws DunesServerException {
        update(element);
    }

    public void deleteAuthorizationElement(AuthorizationElement element) throws DunesServerException {
        for (AuthorizationReference reference : this.<AuthorizationReference> all("AuthorizationReference")) {
            if (element.getId().equals(reference.getAuthorizationElementId())) {
                delete(reference);
            }
        }
        delete(element);
    }

    public List<AuthorizationReference> getAuthorizationReferencesForReturnType(String returnType) {
        List<AuthorizationReference> result = new ArrayList<AuthorizationReference>();
        for (AuthorizationReference reference : this.<AuthorizationReference> all("AuthorizationReference")) {
            if (returnType.equals(reference.getReturnType())) {
                result.add(reference);
            }
        }
        return result;
    }

    /** A reference the client has not stored yet has the id "new": it gets an id. */
    public AuthorizationReference insertAuthorizationReference(AuthorizationReference reference) {
        if (AuthorizationReference.NEW_ID.equals(reference.getId())) {
            reference.setId(null);
        }
        return insert(reference);
    }

    public void deleteAuthorizationReference(AuthorizationReference reference) throws DunesServerException {
        delete(reference);
    }

    public Collection<AccessRights> getAccessRights(String ownerId) {
        return new DunesQuery(new QueryExpressionEqual("ownerId", ownerId)).apply(all("AccessRights")).getElements();
    }

    public AccessRights insertAccessRights(AccessRights accessRights) {
        return insert(accessRights);
    }

    public void deleteAccessRights(AccessRights accessRights) throws DunesServerException {
        delete(accessRights);
    }

    /** The directory: a user per configured user, and the group of the admins. */
    private List<LdapElement> directory() {
        List<LdapElement> result = new ArrayList<LdapElement>();
        result.add(new LdapGroup(ADMIN_GROUP_DN, "admins"));
        for (Map.Entry<String, String[]> user : server.getUsers().entrySet()) {
            LdapUser ldapUser = new LdapUser(StandInServer.userDn(user.getKey()), user.getKey());
            ldapUser.setLdapLoginName(user.getKey());
            if ("admin".equals(user.getValue()[1])) {
                ldapUser.addMemberOf(ADMIN_GROUP_DN);
            }
            result.add(ldapUser);
        }
        return result;
    }

    public LdapElement getLdapElement(String distinguishedName) {
        for (LdapElement element : directory()) {
            if (element.getDistinguishedName().equalsIgnoreCase(distinguishedName)) {
                return element;
            }
        }
        return null;
    }

    public LdapUser getLdapUser(String distinguishedName) {
        LdapElement element = getLdapElement(distinguishedName);
        return element instanceof LdapUser ? (LdapUser) element : null;
    }

    /** A directory search (QueryExpressionLdap) gives the entries of its kinds: 1 groups, 2 users. */
    public DunesQueryResult searchLdapElements(DunesQuery query) {
        List<LdapElement> entries = directory();
        if (query.getQueryElement() instanceof QueryExpressionLdap) {
            int kinds = ((QueryExpressionLdap) query.getQueryElement()).getQueryType();
            entries.removeIf(entry -> (kinds & (entry instanceof LdapUser ? 2 : entry instanceof LdapGroup ? 1 : 0)) == 0);
        }
        return query.apply(entries);
    }

    // ------------------------------------------------------------------ sample elements

    /** A few folders, workflows and an action to try the client with. */
    void seed() {
        WorkflowCategory library = new WorkflowCategory(this, null);
        library.setName("Library");
        insert(library);
        WorkflowCategory samples = new WorkflowCategory(this, null);
        samples.setName("Samples");
        samples.setParentWorkflowCategory(library);
        insert(samples);
        documentation.install(this, library);
        documentationInstalled = true;

        WorkflowItemTask greet = new WorkflowItemTask();
        greet.setDisplayName("Greet");
        greet.setScriptContent("greeting = \"Hello \" + name;");
        greet.addInBinding(new BindingElement("name", "name", "string"));
        greet.addOutBinding(new BindingElement("greeting", "greeting", "string"));
        Workflow hello = sampleWorkflow(samples, "Say hello", "Greets the name given.", greet, new WorkflowItemEnd());
        CustomProperty owner = new CustomProperty(newId(), "owner", "string", "vcoadmin", "Workflow", hello.getId());
        insert(owner);

        WorkflowItemInput ask = new WorkflowItemInput();
        ask.setDisplayName("Ask for a name");
        ask.addOutBinding(new BindingElement("name", "name", "string"));
        ask.synchronizePresentation();
        WorkflowItemTask greetAsked = (WorkflowItemTask) greet.clone();
        sampleWorkflow(samples, "Ask and say hello", "Waits for a name, then greets it.", ask, greetAsked,
                new WorkflowItemEnd());

        ScriptModuleCategory module = new ScriptModuleCategory(this, null);
        module.setName("com.example.samples");
        insert(module);
        ScriptModule action = new ScriptModule(this, newId());
        action.setName("greet");
        action.setDescription("Returns a greeting for the name.");
        action.setResultType("string");
        action.setVersion("1.0.0");
        action.setScriptModuleCategory(module);
        action.setParameters(new Vector<ScriptModuleParameter>(Collections.singletonList(new ScriptModuleParameter(0, "name",
                "string", "Who to greet"))));
        DunesObjectContent script = new DunesObjectContent(action.getId());
        script.setScript("return \"Hello \" + name;");
        insert(action, script, null, null);

        ConfigurationElementCategory configurations = new ConfigurationElementCategory(this, null);
        configurations.setName("Library");
        insert(configurations);
        ResourceElementCategory resources = new ResourceElementCategory(this, null);
        resources.setName("Library");
        insert(resources);
        PolicyTemplateCategory templates = new PolicyTemplateCategory(this, null);
        templates.setName("Library");
        insert(templates);
    }

    /** A workflow with the input "name", the output "greeting", and the items linked in order. */
    private Workflow sampleWorkflow(WorkflowCategory category, String name, String description, WorkflowItem... items) {
        Workflow workflow = new Workflow(this, newId());
        workflow.setName(name);
        workflow.setDescription(description);
        workflow.setVersion("1.0.0");
        workflow.setWorkflowCategory(category);
        workflow.initWorkflowContent();
        workflow.setStartLocation(40, 50);
        for (int i = 0; i < items.length; i++) {
            items[i].setLocation(140 + 120 * i, 50);
            workflow.insertWorkflowItem(items[i]);
            if (i > 0) {
                items[i - 1].setOutName(items[i].getName());
            }
        }
        workflow.setRootItemName(items[0].getName());
        if (!(items[0] instanceof WorkflowItemInput)) {
            workflow.getParameters().add(new ScriptModuleParameter(0, "name", "string", "Who to greet"));
        } else {
            workflow.getAttributes().add(new Attribute("name", "string"));
        }
        workflow.getOutParameters().add(new ScriptModuleParameter(0, "greeting", "string", "The greeting"));
        DunesObjectContent content = new DunesObjectContent(workflow.getId());
        content.setXmlContent(new XmlWorkflowContentWriter().getXmlContentFromWorkflow(workflow));
        return insert(workflow, content, null, null);
    }
}
