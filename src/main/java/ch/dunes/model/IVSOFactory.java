/*
 * Declares the one remote contract through which a client works with the server. It gathers the
 * smaller factory interfaces it extends and adds the operations below, grouped by kind of element.
 * Each operation carries a VSOMethodId whose string is spelled exactly like the method name, and
 * checkIfMethodAllowed takes that string, so an operation's id is the text in the annotation, not
 * the Java name. Nearly every operation declares RemoteException and DunesServerException;
 * canAnswer and isOwnedByUser declare only RemoteException. A model object reaches these
 * operations through its factory when that factory is an IVSOFactory, as CustomProperty does to
 * read its owner.
 */
package ch.dunes.model;

import ch.dunes.locking.LockingInfo;
import ch.dunes.login.ldap.LdapElement;
import ch.dunes.login.ldap.LdapUser;
import ch.dunes.model.annotation.VSOMethodId;
import ch.dunes.model.ar.AccessRights;
import ch.dunes.model.ar.IAccessRightsFactory;
import ch.dunes.model.authorization.AuthorizationElement;
import ch.dunes.model.authorization.AuthorizationReference;
import ch.dunes.model.client.LogQuery;
import ch.dunes.model.configuration.ConfigurationElement;
import ch.dunes.model.configuration.ConfigurationElementCategory;
import ch.dunes.model.configuration.ConfigurationImportOptions;
import ch.dunes.model.configuration.IConfigurationElementFactory;
import ch.dunes.model.debugger.IDebuggerFactory;
import ch.dunes.model.dunes.ContentSignature;
import ch.dunes.model.dunes.DunesObject;
import ch.dunes.model.dunes.IContentApproval;
import ch.dunes.model.dunes.IDunesObjectFactory;
import ch.dunes.model.dunes.Policy;
import ch.dunes.model.dunes.PolicyTemplate;
import ch.dunes.model.dunes.PolicyTemplateCategory;
import ch.dunes.model.dunes.ScriptModule;
import ch.dunes.model.dunes.ScriptModuleCategory;
import ch.dunes.model.dunes.VersionHistory;
import ch.dunes.model.fileattachment.FileAttachment;
import ch.dunes.model.pkg.IPackageFactory;
import ch.dunes.model.pkg.Package;
import ch.dunes.model.pkg.PackageElement;
import ch.dunes.model.pkg.PackageExportOption;
import ch.dunes.model.pkg.impexp.IPackageImportFactory;
import ch.dunes.model.pkg.impexp.PackageImport;
import ch.dunes.model.resource.IResourceElementFactory;
import ch.dunes.model.resource.ResourceElement;
import ch.dunes.model.resource.ResourceElementCategory;
import ch.dunes.model.sdk.FinderAttribute;
import ch.dunes.model.sdk.ISDKModuleFactory;
import ch.dunes.model.sdk.ModuleInfo;
import ch.dunes.model.sdk.SDKNoSuchTypeException;
import ch.dunes.model.sdk.SDKTypeDescription;
import ch.dunes.model.task.Task;
import ch.dunes.model.type.ConvertorContext;
import ch.dunes.model.users.IUserManagementFactory;
import ch.dunes.model.users.VSOUser;
import ch.dunes.model.webview.IWebViewFactory;
import ch.dunes.model.webview.WebView;
import ch.dunes.model.workflow.IWorkflowFactory;
import ch.dunes.model.workflow.Workflow;
import ch.dunes.model.workflow.WorkflowCategory;
import ch.dunes.model.workflow.WorkflowInput;
import ch.dunes.model.workflow.WorkflowToken;
import ch.dunes.model.workflow.WorkflowTokenAttribute;
import ch.dunes.model.x509.ICertificateFactory;
import ch.dunes.query.DunesQuery;
import ch.dunes.query.DunesQueryResult;
import ch.dunes.util.DunesServerException;
import ch.dunes.vso.sdk.api.IUserToken;

import com.vmware.o11n.model.server.PluginMarketPlaceInfo;
import com.vmware.o11n.model.server.ServerInfo;

import java.rmi.RemoteException;
import java.security.cert.X509Certificate;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * The server API: every operation a client calls on the server. The sub-interfaces group the
 * operations the model objects call on the factory they were read from. The client
 * (VSOFactoryClient) reaches an implementation exported by the server over Spring's HTTP invoker;
 * a server implements this interface and nothing more.
 * <p>
 * Each operation has an id (VSOMethodId) that checkIfMethodAllowed takes. Model objects travel by
 * serialization; the side that receives them sets their factory.
 */
public interface IVSOFactory extends IObjectFactory, IKeepAliveAdapter, ILockingServiceRemote, ICertificateFactory, ISDKModuleFactory, IWorkflowFactory, IDebuggerFactory, IDunesObjectFactory, IPackageFactory, IPackageImportFactory, IConfigurationElementFactory, IResourceElementFactory, IWebViewFactory, IUserManagementFactory, IAccessRightsFactory {

    // Session and server

    @VSOMethodId("getSessionID")
    String getSessionID() throws RemoteException, DunesServerException;

    /**
     * Takes no argument, so the answer is the user of the session this connection holds. canAnswer
     * and isOwnedByUser instead take the VSOUser as an argument.
     */
    @VSOMethodId("getVSOUser")
    VSOUser getVSOUser() throws RemoteException, DunesServerException;

    /**
     * Fails when the connected user may not call the operation with this id (see VSOMethodId).
     */
    @VSOMethodId("checkIfMethodAllowed")
    void checkIfMethodAllowed(String methodId) throws RemoteException, DunesServerException;

    /**
     * The server types (e.g. "Server") the installed licences allow.
     */
    @VSOMethodId("getLicensedServerTypes")
    Set<String> getLicensedServerTypes() throws RemoteException, DunesServerException;

    /**
     * Takes no argument and answers with a ServerInfo for the server at the other end of the
     * connection.
     */
    @VSOMethodId("getServerInfo")
    ServerInfo getServerInfo() throws RemoteException, DunesServerException;

    /**
     * The caller's Locale is the only argument, and it is sent with the request; the answer is a
     * PluginMarketPlaceInfo.
     */
    @VSOMethodId("getPluginMarketPlaceInfo")
    PluginMarketPlaceInfo getPluginMarketPlaceInfo(Locale locale) throws RemoteException, DunesServerException;

    /**
     * The root object of the connection.
     */
    @VSOMethodId("getServerObject")
    ServerDunesObject getServerObject() throws RemoteException, DunesServerException;

    /**
     * Ends the session.
     */
    @VSOMethodId("disconnect")
    void disconnect() throws RemoteException, DunesServerException;

    /**
     * All the locks the server reports, returned together in one array. hasLockRemote, from
     * ILockingServiceRemote, asks about a single id instead.
     */
    @VSOMethodId("getAllLockingInfo")
    LockingInfo[] getAllLockingInfo() throws RemoteException, DunesServerException;


    // Plug-ins

    @VSOMethodId("getAllModuleInfo")
    ModuleInfo[] getAllModuleInfo() throws RemoteException, DunesServerException;

    /**
     * Looks up one plug-in by its module name, while getAllModuleInfo returns the whole array.
     */
    @VSOMethodId("getModuleInfoForName")
    ModuleInfo getModuleInfoForName(String moduleName) throws RemoteException, DunesServerException;

    /**
     * Besides the usual two exceptions it declares SDKNoSuchTypeException, so callers handle that
     * case apart from server and connection failures.
     */
    @VSOMethodId("getSDKTypeDescription")
    SDKTypeDescription getSDKTypeDescription(String type)
            throws RemoteException, DunesServerException, SDKNoSuchTypeException;

    /**
     * Takes the same type string and throws the same extra SDKNoSuchTypeException as
     * getSDKTypeDescription, and returns that type's FinderAttribute array.
     */
    @VSOMethodId("getAttributesForType")
    FinderAttribute[] getAttributesForType(String type)
            throws RemoteException, DunesServerException, SDKNoSuchTypeException;

    /**
     * The plug-in object of the type with this id (a FinderResult in the remote context), null when none.
     */
    @VSOMethodId("findForId")
    Object findForId(String type, String id, ConvertorContext context) throws RemoteException, DunesServerException;

    /**
     * The objects related to the parent by the relation; a null parent id asks for the roots of the type.
     */
    @VSOMethodId("findRelation")
    List findRelation(String parentType, String parentId, String relationName, ConvertorContext context)
            throws RemoteException, DunesServerException;

    /**
     * 1 when the parent has objects in the relation, -1 when not, 0 when unknown (HasChildrenResult's values).
     */
    @VSOMethodId("hasChildrenInRelation")
    int hasChildrenInRelation(String parentType, String parentId, String relationName)
            throws RemoteException, DunesServerException;

    /**
     * Names a single plug-in object by type and id. invalidateSDKPlugin below takes only a module
     * name.
     */
    @VSOMethodId("invalidateSDKObject")
    void invalidateSDKObject(String type, String id) throws RemoteException, DunesServerException;

    /**
     * Its only argument is a module name, so it covers the plug-in as a whole rather than one
     * object.
     */
    @VSOMethodId("invalidateSDKPlugin")
    void invalidateSDKPlugin(String moduleName) throws RemoteException, DunesServerException;

    /**
     * Sends a command string to the named module and returns nothing, so any outcome reaches the
     * caller only as one of the declared exceptions.
     */
    @VSOMethodId("executePluginCommand")
    void executePluginCommand(String moduleName, String command) throws RemoteException, DunesServerException;


    // Any element

    /**
     * All the elements of a type (dunes object name: "Workflow", "Task", "WebView"...).
     */
    @VSOMethodId("findAll")
    Collection findAll(String type) throws RemoteException, DunesServerException;

    /**
     * A filtered form of findAll: the DunesQuery narrows the type's elements, and the answer is a
     * DunesQueryResult instead of a plain Collection.
     */
    @VSOMethodId("findForQuery")
    DunesQueryResult findForQuery(String type, DunesQuery query) throws RemoteException, DunesServerException;

    /**
     * CustomProperty.getOwner calls this when its owner type has no ':' in it, and calls findForId
     * otherwise. getOwner catches any exception from here, logs it and leaves its owner null, so a
     * failed lookup is retried on the next call.
     */
    @VSOMethodId("findDunesObjectForId")
    DunesObject findDunesObjectForId(String type, String id) throws RemoteException, DunesServerException;

    /**
     * Takes no owner or type argument and returns strings of the kind stored in CustomProperty's
     * key field.
     */
    @VSOMethodId("getAllCustomPropertyPossibleKeys")
    Collection<String> getAllCustomPropertyPossibleKeys() throws RemoteException, DunesServerException;

    /**
     * Takes a LogQuery and answers with the same DunesQueryResult type that findForQuery and
     * findWorkflowTokensForQuery use.
     */
    @VSOMethodId("fetchLogEvents")
    DunesQueryResult fetchLogEvents(LogQuery query) throws RemoteException, DunesServerException;


    // Workflows

    @VSOMethodId("getRootWorkflowCategorys")
    List<WorkflowCategory> getRootWorkflowCategorys() throws RemoteException, DunesServerException;

    /**
     * Returns the sub-categories of one category. A walk of the workflow tree starts from
     * getRootWorkflowCategorys and calls this for each level.
     */
    @VSOMethodId("getWorkflowCategorys")
    List<WorkflowCategory> getWorkflowCategorys(WorkflowCategory parent) throws RemoteException, DunesServerException;

    /**
     * Returns the workflows of a category as a Collection, while getWorkflowCategorys returns its
     * sub-categories as a List.
     */
    @VSOMethodId("getWorkflows")
    Collection<Workflow> getWorkflows(WorkflowCategory category) throws RemoteException, DunesServerException;

    /**
     * Returns an int count for the category instead of the child objects themselves.
     */
    @VSOMethodId("getChildsCountForWorkflowCategory")
    int getChildsCountForWorkflowCategory(WorkflowCategory category) throws RemoteException, DunesServerException;

    /**
     * The same count form as for categories, here taking a Workflow.
     */
    @VSOMethodId("getChildsCountForWorkflow")
    int getChildsCountForWorkflow(Workflow workflow) throws RemoteException, DunesServerException;

    /**
     * The same count form again, here taking a run, the WorkflowToken.
     */
    @VSOMethodId("getChildsCountForWorkflowToken")
    int getChildsCountForWorkflowToken(WorkflowToken token) throws RemoteException, DunesServerException;

    /**
     * The plain insert takes the workflow alone. insertNewWorkflow adds a content approval and a
     * version history, and importWorkflow adds a ContentSignature on top of those.
     */
    @VSOMethodId("insertWorkflow")
    Workflow insertWorkflow(Workflow workflow) throws RemoteException, DunesServerException;

    /**
     * The middle one of the three insert forms, taking the IContentApproval and the VersionHistory
     * together with the workflow.
     */
    @VSOMethodId("insertNewWorkflow")
    Workflow insertNewWorkflow(Workflow workflow, IContentApproval content, VersionHistory versionHistory)
            throws RemoteException, DunesServerException;

    /**
     * Takes the same arguments as insertNewWorkflow followed by a ContentSignature.
     */
    @VSOMethodId("importWorkflow")
    Workflow importWorkflow(Workflow workflow, IContentApproval content, VersionHistory versionHistory, ContentSignature signature)
            throws RemoteException, DunesServerException;

    /**
     * Takes the whole Workflow object, whereas restoreWorkflowFromVersionHistory works from an id
     * string.
     */
    @VSOMethodId("deleteWorkflow")
    void deleteWorkflow(Workflow workflow) throws RemoteException, DunesServerException;

    /**
     * Insert returns a WorkflowCategory, while update and delete return nothing. The category
     * operations for actions, policy templates, configuration elements and resource elements
     * follow the same pattern.
     */
    @VSOMethodId("insertWorkflowCategory")
    WorkflowCategory insertWorkflowCategory(WorkflowCategory category) throws RemoteException, DunesServerException;

    /**
     * Returns void, so the result of the update is not handed back to the caller.
     */
    @VSOMethodId("updateWorkflowCategory")
    void updateWorkflowCategory(WorkflowCategory category) throws RemoteException, DunesServerException;

    /**
     * Takes the category object rather than its id.
     */
    @VSOMethodId("deleteWorkflowCategory")
    void deleteWorkflowCategory(WorkflowCategory category) throws RemoteException, DunesServerException;

    /**
     * Takes a workflow id rather than a Workflow, together with the category to restore it into,
     * and returns a Workflow. findDeletedVersionHistoriesByType lists the histories such ids can
     * be taken from.
     */
    @VSOMethodId("restoreWorkflowFromVersionHistory")
    Workflow restoreWorkflowFromVersionHistory(String workflowId, WorkflowCategory category)
            throws RemoteException, DunesServerException;

    /**
     * The version is a plain String and nothing is returned, so the caller's Workflow object is
     * not handed back in a new state.
     */
    @VSOMethodId("revertWorkflowToVersion")
    void revertWorkflowToVersion(Workflow workflow, String version) throws RemoteException, DunesServerException;


    // Runs

    /**
     * Starts a run with the input attributes; a null user token runs as the connected user.
     */
    @VSOMethodId("executeWorkflow")
    WorkflowToken executeWorkflow(Workflow workflow, Collection<WorkflowTokenAttribute> attributes, IUserToken userToken)
            throws RemoteException, DunesServerException;

    /**
     * Takes the same IUserToken argument as executeWorkflow along with the run to cancel.
     */
    @VSOMethodId("cancelWorkflow")
    void cancelWorkflow(WorkflowToken token, IUserToken userToken) throws RemoteException, DunesServerException;

    /**
     * Fetches one run by its id string.
     */
    @VSOMethodId("getWorkflowTokenForId")
    WorkflowToken getWorkflowTokenForId(String id) throws RemoteException, DunesServerException;

    /**
     * The query form for runs takes no type argument, unlike findForQuery, and also answers with a
     * DunesQueryResult.
     */
    @VSOMethodId("findWorkflowTokensForQuery")
    DunesQueryResult findWorkflowTokensForQuery(DunesQuery query) throws RemoteException, DunesServerException;

    /**
     * Deletes one run, given as a WorkflowToken object.
     */
    @VSOMethodId("deleteWorkflowToken")
    void deleteWorkflowToken(WorkflowToken token) throws RemoteException, DunesServerException;

    /**
     * Takes a workflow id string instead of a token, so one call can act on many runs.
     */
    @VSOMethodId("deleteCompletedWorkflowTokensForRootWorkflowId")
    void deleteCompletedWorkflowTokensForRootWorkflowId(String workflowId) throws RemoteException, DunesServerException;

    /**
     * Gives the attributes to the run waiting for the input; the run goes on.
     */
    @VSOMethodId("answerWorkflowInput")
    void answerWorkflowInput(String workflowInputId, Collection<WorkflowTokenAttribute> attributes)
            throws RemoteException, DunesServerException;

    /**
     * Declares only RemoteException; the answer comes back as the boolean for this user and this
     * WorkflowInput.
     */
    @VSOMethodId("canAnswer")
    boolean canAnswer(VSOUser user, WorkflowInput input) throws RemoteException;

    /**
     * Whether the user started the run or scheduled the task.
     */
    @VSOMethodId("isOwnedByUser")
    boolean isOwnedByUser(DunesObject object, VSOUser user) throws RemoteException;


    // Actions

    @VSOMethodId("getScriptModule")
    ScriptModule getScriptModule(String moduleName, String actionName) throws RemoteException, DunesServerException;

    /**
     * The top level of the action category tree. Counts below a category come from
     * getChildsCountForScriptModueCategory.
     */
    @VSOMethodId("getRootScriptModuleCategorys")
    List<ScriptModuleCategory> getRootScriptModuleCategorys() throws RemoteException, DunesServerException;

    /**
     * The method name and its id string have the same spelling. The string is the id that
     * checkIfMethodAllowed receives for this operation.
     */
    @VSOMethodId("getChildsCountForScriptModueCategory")
    int getChildsCountForScriptModueCategory(ScriptModuleCategory category)
            throws RemoteException, DunesServerException;

    /**
     * The plain insert for actions. insertNewScriptModule and importScriptModule add approval,
     * history and signature in the same way as the workflow forms.
     */
    @VSOMethodId("insertScriptModule")
    ScriptModule insertScriptModule(ScriptModule scriptModule) throws RemoteException, DunesServerException;

    /**
     * Inserts the action together with its content approval and version history.
     */
    @VSOMethodId("insertNewScriptModule")
    ScriptModule insertNewScriptModule(ScriptModule scriptModule, IContentApproval content, VersionHistory versionHistory)
            throws RemoteException, DunesServerException;

    /**
     * The import form, taking a ContentSignature after the version history.
     */
    @VSOMethodId("importScriptModule")
    ScriptModule importScriptModule(ScriptModule scriptModule, IContentApproval content, VersionHistory versionHistory, ContentSignature signature)
            throws RemoteException, DunesServerException;

    /**
     * The only update declared for actions, and it takes an IContentApproval, so an action is
     * updated together with its content.
     */
    @VSOMethodId("updateScriptModuleWithContent")
    void updateScriptModuleWithContent(ScriptModule scriptModule, IContentApproval content)
            throws RemoteException, DunesServerException;

    /**
     * Deletes one action, given as a ScriptModule object.
     */
    @VSOMethodId("deleteScriptModule")
    void deleteScriptModule(ScriptModule scriptModule) throws RemoteException, DunesServerException;

    /**
     * Category insert that returns a ScriptModuleCategory.
     */
    @VSOMethodId("insertScriptModuleCategory")
    ScriptModuleCategory insertScriptModuleCategory(ScriptModuleCategory category)
            throws RemoteException, DunesServerException;

    /**
     * Category update that returns nothing.
     */
    @VSOMethodId("updateScriptModuleCategory")
    void updateScriptModuleCategory(ScriptModuleCategory category) throws RemoteException, DunesServerException;

    /**
     * Category delete that takes the category object.
     */
    @VSOMethodId("deleteScriptModuleCategory")
    void deleteScriptModuleCategory(ScriptModuleCategory category) throws RemoteException, DunesServerException;

    /**
     * Takes only an id, whereas restoreWorkflowFromVersionHistory also takes a target category.
     */
    @VSOMethodId("restoreScriptModuleFromVersionHistory")
    ScriptModule restoreScriptModuleFromVersionHistory(String scriptModuleId)
            throws RemoteException, DunesServerException;

    /**
     * Has the same version-string form as revertWorkflowToVersion and also returns nothing.
     */
    @VSOMethodId("revertScriptModuleToVersion")
    void revertScriptModuleToVersion(ScriptModule scriptModule, String version)
            throws RemoteException, DunesServerException;


    // Policies and policy templates

    @VSOMethodId("getAllPolicies")
    Collection<Policy> getAllPolicies() throws RemoteException, DunesServerException;

    /**
     * The policies in the state ("started", "stopped").
     */
    @VSOMethodId("getPoliciesForState")
    Collection<Policy> getPoliciesForState(String state) throws RemoteException, DunesServerException;

    /**
     * Policies have a single insert form, with no content approval, history or signature
     * arguments.
     */
    @VSOMethodId("insertPolicy")
    Policy insertPolicy(Policy policy) throws RemoteException, DunesServerException;

    /**
     * Deletes one policy, given as an object.
     */
    @VSOMethodId("deletePolicy")
    void deletePolicy(Policy policy) throws RemoteException, DunesServerException;

    /**
     * Start and stop take the Policy object and return nothing. getPoliciesForState lists policies
     * by the name of their state.
     */
    @VSOMethodId("startPolicy")
    void startPolicy(Policy policy) throws RemoteException, DunesServerException;

    /**
     * Counterpart of startPolicy, with the same signature.
     */
    @VSOMethodId("stopPolicy")
    void stopPolicy(Policy policy) throws RemoteException, DunesServerException;

    /**
     * The top level of the policy template category tree.
     */
    @VSOMethodId("getRootPolicyTemplateCategorys")
    List<PolicyTemplateCategory> getRootPolicyTemplateCategorys() throws RemoteException, DunesServerException;

    /**
     * Counts the children of a template category, in the same form as the other getChildsCount
     * operations.
     */
    @VSOMethodId("getChildsCountForPolicyTemplateCategory")
    int getChildsCountForPolicyTemplateCategory(PolicyTemplateCategory category)
            throws RemoteException, DunesServerException;

    /**
     * The id string has the same spelling as the method name. It is the string, not the Java name,
     * that checkIfMethodAllowed takes.
     */
    @VSOMethodId("insertPolicyTempate")
    PolicyTemplate insertPolicyTempate(PolicyTemplate template) throws RemoteException, DunesServerException;

    /**
     * Inserts the template together with its content approval and version history.
     */
    @VSOMethodId("insertNewPolicyTemplate")
    PolicyTemplate insertNewPolicyTemplate(PolicyTemplate template, IContentApproval content, VersionHistory versionHistory)
            throws RemoteException, DunesServerException;

    /**
     * The import form, adding a ContentSignature.
     */
    @VSOMethodId("importPolicyTemplate")
    PolicyTemplate importPolicyTemplate(PolicyTemplate template, IContentApproval content, VersionHistory versionHistory, ContentSignature signature)
            throws RemoteException, DunesServerException;

    /**
     * Spelled the same way as insertPolicyTempate, in both the method name and the id string.
     */
    @VSOMethodId("deletePolicyTempate")
    void deletePolicyTempate(PolicyTemplate template) throws RemoteException, DunesServerException;

    /**
     * Category insert that returns a PolicyTemplateCategory.
     */
    @VSOMethodId("insertPolicyTemplateCategory")
    PolicyTemplateCategory insertPolicyTemplateCategory(PolicyTemplateCategory category)
            throws RemoteException, DunesServerException;

    /**
     * Category update that returns nothing.
     */
    @VSOMethodId("updatePolicyTemplateCategory")
    void updatePolicyTemplateCategory(PolicyTemplateCategory category) throws RemoteException, DunesServerException;

    /**
     * Category delete that takes the category object.
     */
    @VSOMethodId("deletePolicyTemplateCategory")
    void deletePolicyTemplateCategory(PolicyTemplateCategory category) throws RemoteException, DunesServerException;


    // Configuration elements

    @VSOMethodId("getConfigurationElementForId")
    ConfigurationElement getConfigurationElementForId(String id) throws RemoteException, DunesServerException;

    /**
     * The top level of the configuration category tree. It declares its throws on a separate line,
     * like several longer signatures here.
     */
    @VSOMethodId("getRootConfigurationElementCategorys")
    List<ConfigurationElementCategory> getRootConfigurationElementCategorys()
            throws RemoteException, DunesServerException;

    /**
     * The plain insert for configuration elements, taking the element alone.
     */
    @VSOMethodId("insertConfigurationElement")
    ConfigurationElement insertConfigurationElement(ConfigurationElement element)
            throws RemoteException, DunesServerException;

    /**
     * Inserts the element together with its content approval and version history.
     */
    @VSOMethodId("insertNewConfigurationElement")
    ConfigurationElement insertNewConfigurationElement(ConfigurationElement element, IContentApproval content, VersionHistory versionHistory)
            throws RemoteException, DunesServerException;

    /**
     * The only import form with a fifth argument: ConfigurationImportOptions comes after the
     * signature.
     */
    @VSOMethodId("importConfigurationElement")
    ConfigurationElement importConfigurationElement(ConfigurationElement element, IContentApproval content, VersionHistory versionHistory, ContentSignature signature, ConfigurationImportOptions options)
            throws RemoteException, DunesServerException;

    /**
     * Updates the element alone. No content-approval update for configuration elements is declared
     * here.
     */
    @VSOMethodId("updateConfigurationElementOnly")
    void updateConfigurationElementOnly(ConfigurationElement element) throws RemoteException, DunesServerException;

    /**
     * Deletes one configuration element, given as an object.
     */
    @VSOMethodId("deleteConfigurationElement")
    void deleteConfigurationElement(ConfigurationElement element) throws RemoteException, DunesServerException;

    /**
     * Category insert that returns a ConfigurationElementCategory.
     */
    @VSOMethodId("insertConfigurationElementCategory")
    ConfigurationElementCategory insertConfigurationElementCategory(ConfigurationElementCategory category)
            throws RemoteException, DunesServerException;

    /**
     * Category update that returns nothing.
     */
    @VSOMethodId("updateConfigurationElementCategory")
    void updateConfigurationElementCategory(ConfigurationElementCategory category)
            throws RemoteException, DunesServerException;

    /**
     * Category delete that takes the category object.
     */
    @VSOMethodId("deleteConfigurationElementCategory")
    void deleteConfigurationElementCategory(ConfigurationElementCategory category)
            throws RemoteException, DunesServerException;


    // Resource elements

    @VSOMethodId("getResourceElementForId")
    ResourceElement getResourceElementForId(String id) throws RemoteException, DunesServerException;

    /**
     * The top level of the resource category tree.
     */
    @VSOMethodId("getRootResourceElementCategorys")
    List<ResourceElementCategory> getRootResourceElementCategorys() throws RemoteException, DunesServerException;

    /**
     * Resource elements have a plain insert and an import form but no insertNew form.
     */
    @VSOMethodId("insertResourceElement")
    ResourceElement insertResourceElement(ResourceElement element) throws RemoteException, DunesServerException;

    /**
     * The import form: approval, version history and ContentSignature come after the element.
     */
    @VSOMethodId("importResourceElement")
    ResourceElement importResourceElement(ResourceElement element, IContentApproval content, VersionHistory versionHistory, ContentSignature signature)
            throws RemoteException, DunesServerException;

    /**
     * Updates without content. updateResourceElementWithContent below also takes an
     * IContentApproval.
     */
    @VSOMethodId("updateResourceElementOnly")
    void updateResourceElementOnly(ResourceElement element) throws RemoteException, DunesServerException;

    /**
     * Updates the resource element together with its content approval.
     */
    @VSOMethodId("updateResourceElementWithContent")
    void updateResourceElementWithContent(ResourceElement element, IContentApproval content)
            throws RemoteException, DunesServerException;

    /**
     * Deletes one resource element, given as an object.
     */
    @VSOMethodId("deleteResourceElement")
    void deleteResourceElement(ResourceElement element) throws RemoteException, DunesServerException;

    /**
     * Category insert that returns a ResourceElementCategory.
     */
    @VSOMethodId("insertResourceElementCategory")
    ResourceElementCategory insertResourceElementCategory(ResourceElementCategory category)
            throws RemoteException, DunesServerException;

    /**
     * Category update that returns nothing.
     */
    @VSOMethodId("updateResourceElementCategory")
    void updateResourceElementCategory(ResourceElementCategory category) throws RemoteException, DunesServerException;

    /**
     * Category delete that takes the category object.
     */
    @VSOMethodId("deleteResourceElementCategory")
    void deleteResourceElementCategory(ResourceElementCategory category) throws RemoteException, DunesServerException;


    // Web views

    @VSOMethodId("insertWebView")
    WebView insertWebView(WebView webView) throws RemoteException, DunesServerException;

    /**
     * Web views follow the workflow pattern of insert, insertNew and import, but no web view
     * category operations are declared here.
     */
    @VSOMethodId("insertNewWebView")
    WebView insertNewWebView(WebView webView, IContentApproval content, VersionHistory versionHistory)
            throws RemoteException, DunesServerException;

    /**
     * The import form, adding a ContentSignature.
     */
    @VSOMethodId("importWebView")
    WebView importWebView(WebView webView, IContentApproval content, VersionHistory versionHistory, ContentSignature signature)
            throws RemoteException, DunesServerException;

    /**
     * The only update declared for web views, and it takes an IContentApproval.
     */
    @VSOMethodId("updateWebViewWithContent")
    void updateWebViewWithContent(WebView webView, IContentApproval content)
            throws RemoteException, DunesServerException;

    /**
     * Deletes one web view, given as an object.
     */
    @VSOMethodId("deleteWebView")
    void deleteWebView(WebView webView) throws RemoteException, DunesServerException;


    // Packages

    @VSOMethodId("getAllPackages")
    Collection<Package> getAllPackages() throws RemoteException, DunesServerException;

    /**
     * Looks up a package by name rather than by id.
     */
    @VSOMethodId("getPackageForName")
    Package getPackageForName(String name) throws RemoteException, DunesServerException;

    /**
     * The plain insert, taking the package alone.
     */
    @VSOMethodId("insertPackage")
    Package insertPackage(Package pkg) throws RemoteException, DunesServerException;

    /**
     * The content here is a Collection of PackageElement rather than the IContentApproval that the
     * other element kinds take.
     */
    @VSOMethodId("insertNewPackage")
    Package insertNewPackage(Package pkg, Collection<PackageElement> content)
            throws RemoteException, DunesServerException;

    /**
     * Takes the package together with its elements as a Collection of PackageElement and returns
     * nothing.
     */
    @VSOMethodId("updatePackageWithContent")
    void updatePackageWithContent(Package pkg, Collection<PackageElement> content)
            throws RemoteException, DunesServerException;

    /**
     * Deletes one package, given as an object.
     */
    @VSOMethodId("deletePackage")
    void deletePackage(Package pkg) throws RemoteException, DunesServerException;

    /**
     * The certificates and export options go in, and a byte array comes out. That is the same type
     * extractPackageImportFromFileData takes.
     */
    @VSOMethodId("getExportDataForPackage")
    byte[] getExportDataForPackage(Package pkg, X509Certificate[] certificates, PackageExportOption options)
            throws RemoteException, DunesServerException;

    /**
     * Builds a PackageImport from bytes the caller supplies, whereas
     * extractPackageImportFromServerFile takes a file name.
     */
    @VSOMethodId("extractPackageImportFromFileData")
    PackageImport extractPackageImportFromFileData(byte[] data) throws RemoteException, DunesServerException;

    /**
     * Reads a package file from the server's file system.
     */
    @VSOMethodId("extractPackageImportFromServerFile")
    PackageImport extractPackageImportFromServerFile(String fileName) throws RemoteException, DunesServerException;

    /**
     * Takes a PackageImport, such as one returned by the extract operations, and returns the
     * resulting Package.
     */
    @VSOMethodId("importPackage")
    Package importPackage(PackageImport packageImport) throws RemoteException, DunesServerException;

    /**
     * Takes the same PackageImport object as importPackage and returns nothing.
     */
    @VSOMethodId("cancelImportPackage")
    void cancelImportPackage(PackageImport packageImport) throws RemoteException, DunesServerException;


    // Scheduled tasks

    @VSOMethodId("insertTask")
    Task insertTask(Task task) throws RemoteException, DunesServerException;

    /**
     * Tasks have only insert, update and delete plus suspend and resume. They have no insertNew or
     * import forms.
     */
    @VSOMethodId("updateTask")
    void updateTask(Task task) throws RemoteException, DunesServerException;

    /**
     * Deletes one task, given as an object.
     */
    @VSOMethodId("deleteTask")
    void deleteTask(Task task) throws RemoteException, DunesServerException;

    /**
     * Takes the Task object and returns nothing.
     */
    @VSOMethodId("suspendTask")
    void suspendTask(Task task) throws RemoteException, DunesServerException;

    /**
     * Counterpart of suspendTask, with the same signature.
     */
    @VSOMethodId("resumeTask")
    void resumeTask(Task task) throws RemoteException, DunesServerException;


    // Version histories

    @VSOMethodId("getVersionHistory")
    VersionHistory getVersionHistory(String dunesObjectId) throws RemoteException, DunesServerException;

    /**
     * Returns the stored VersionHistory. The insertNew and import operations above also take a
     * VersionHistory argument.
     */
    @VSOMethodId("insertVersionHistory")
    VersionHistory insertVersionHistory(VersionHistory versionHistory) throws RemoteException, DunesServerException;

    /**
     * Updates the history and returns nothing.
     */
    @VSOMethodId("updateVersionHistory")
    void updateVersionHistory(VersionHistory versionHistory) throws RemoteException, DunesServerException;

    /**
     * The histories of the deleted elements of the type, to restore them.
     */
    @VSOMethodId("findDeletedVersionHistoriesByType")
    Collection<VersionHistory> findDeletedVersionHistoriesByType(String type)
            throws RemoteException, DunesServerException;


    // Authorizations and directory

    @VSOMethodId("getAuthorizationElementForId")
    AuthorizationElement getAuthorizationElementForId(String id) throws RemoteException, DunesServerException;

    /**
     * Insert returns an AuthorizationElement, while update and delete below return nothing.
     */
    @VSOMethodId("insertAuthorizationElement")
    AuthorizationElement insertAuthorizationElement(AuthorizationElement element)
            throws RemoteException, DunesServerException;

    /**
     * Takes the element object and returns nothing.
     */
    @VSOMethodId("updateAuthorizationElement")
    void updateAuthorizationElement(AuthorizationElement element) throws RemoteException, DunesServerException;

    /**
     * Deletes one authorization element, given as an object.
     */
    @VSOMethodId("deleteAuthorizationElement")
    void deleteAuthorizationElement(AuthorizationElement element) throws RemoteException, DunesServerException;

    /**
     * The references to objects of a plug-in or type (its return type).
     */
    @VSOMethodId("getAuthorizationReferencesForReturnType")
    List<AuthorizationReference> getAuthorizationReferencesForReturnType(String returnType)
            throws RemoteException, DunesServerException;

    /**
     * Returns the inserted AuthorizationReference.
     */
    @VSOMethodId("insertAuthorizationReference")
    AuthorizationReference insertAuthorizationReference(AuthorizationReference reference)
            throws RemoteException, DunesServerException;

    /**
     * Deletes one reference, given as an object.
     */
    @VSOMethodId("deleteAuthorizationReference")
    void deleteAuthorizationReference(AuthorizationReference reference) throws RemoteException, DunesServerException;

    /**
     * Looks up a directory entry by its distinguished name string.
     */
    @VSOMethodId("getLdapElement")
    LdapElement getLdapElement(String distinguishedName) throws RemoteException, DunesServerException;

    /**
     * The same distinguished-name lookup, answering with an LdapUser.
     */
    @VSOMethodId("getLdapUser")
    LdapUser getLdapUser(String distinguishedName) throws RemoteException, DunesServerException;

    /**
     * Access rights are listed by an owner id string and come back as a Collection.
     */
    @VSOMethodId("getAccessRights")
    Collection<AccessRights> getAccessRights(String ownerId) throws RemoteException, DunesServerException;


    // File attachments

    /**
     * Replaces the content the server keeps for the attachment.
     */
    @VSOMethodId("uploadFileAttachment")
    void uploadFileAttachment(FileAttachment attachment, byte[] content) throws RemoteException, DunesServerException;

    /**
     * Counterpart of uploadFileAttachment: it takes the same attachment object and returns the
     * content as a byte array.
     */
    @VSOMethodId("getFileAttachmentContent")
    byte[] getFileAttachmentContent(FileAttachment attachment) throws RemoteException, DunesServerException;
}
