/*
 * Static helpers for packages: comparing dotted versions, checking names and import status against
 * a server, adding, saving and deleting elements, and finding which workflows and actions use
 * which. The reference search starts at findDirectReferences, which loads a workflow's or action's
 * content and resolves the names and ids found there through the element's own factory.
 * findUsedSubElement repeats it breadth-first to get every element reached, and rebuildPackage,
 * checkForUsed and fillAllReferences build on these. No mutable state is shared; each server call
 * needs the element bound to an IVSOFactory, or factoryOf throws.
 */
package ch.dunes.model.pkg;

import ch.dunes.model.IModelObject;
import ch.dunes.model.IPackageable;
import ch.dunes.model.IVSOFactory;
import ch.dunes.model.URIGenerator;
import ch.dunes.model.configuration.ConfigurationElement;
import ch.dunes.model.dunes.DunesObject;
import ch.dunes.model.dunes.PolicyTemplate;
import ch.dunes.model.dunes.ScriptModule;
import ch.dunes.model.resource.ResourceElement;
import ch.dunes.model.type.ConvertorContext;
import ch.dunes.model.webview.WebView;
import ch.dunes.model.workflow.Workflow;
import ch.dunes.model.workflow.WorkflowItem;
import ch.dunes.model.workflow.WorkflowItemLink;
import ch.dunes.model.workflow.WorkflowItemRunnable;
import ch.dunes.model.workflow.WorkflowItemSubElement;
import ch.dunes.model.workflow.WorkflowItemSubElements;
import ch.dunes.model.workflow.WorkflowItemTask;
import ch.dunes.util.DunesServerException;
import ch.dunes.util.URI;
import ch.dunes.vso.app.finder.ReferenceCollection;

import java.math.BigInteger;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Operations on packages and on the references between their elements. A workflow uses the
 * actions and workflows its items name and the actions its scripts call
 * (System.getModule("module").action(...)); an action uses the actions its script calls.
 */
public class PackageHelper {

    private static final Logger log = LoggerFactory.getLogger(PackageHelper.class);

    /**
     * Matches a call written with a literal module name in single or double quotes, with spaces
     * allowed around dots and brackets: System.getModule("com.x.util").doIt( gives group 1
     * "com.x.util" and group 2 "doIt". A module name held in a variable is not matched.
     */
    private static final Pattern ACTION_CALL = Pattern
            .compile("System\\s*\\.\\s*getModule\\s*\\(\\s*[\"']([^\"']+)[\"']\\s*\\)\\s*\\.\\s*(\\w+)\\s*\\(");

    /**
     * Only static methods, so no instances.
     */
    private PackageHelper() {
    }

    /**
     * Compares dotted version numbers part by part, numerically where both parts are numbers:
     * "1.10.0" is after "1.9". A missing version is before any other.
     *
     * @return -1, 0 or 1 as v1 is before, equal to or after v2
     */
    public static int compareVersion(String v1, String v2) {
        // Both null gives 0 through the reference test; otherwise the null one is before.
        if (v1 == null || v2 == null) {
            return v1 == v2 ? 0 : (v1 == null ? -1 : 1);
        }
        // "1.10.0" splits into "1", "10", "0"; an empty string gives one empty part, which sorts
        // before "0" as text.
        String[] p1 = v1.trim().split("\\.");
        String[] p2 = v2.trim().split("\\.");
        for (int i = 0; i < Math.max(p1.length, p2.length); i++) {
            // A missing part reads as "0", so "1.9" and "1.9.0" are equal.
            String a = i < p1.length ? p1[i] : "0";
            String b = i < p2.length ? p2[i] : "0";
            int cmp;
            // BigInteger compares digit runs of any length without overflow, so "10" is after "9";
            // if either part has other characters they compare as text, so "10" is before "9a".
            if (a.matches("\\d+") && b.matches("\\d+")) {
                cmp = new BigInteger(a).compareTo(new BigInteger(b));
            } else {
                cmp = a.compareTo(b);
            }
            if (cmp != 0) {
                // The sign is reduced to -1 or 1 whatever compareTo returned.
                return cmp < 0 ? -1 : 1;
            }
        }
        return 0;
    }

    /**
     * @return 1 when the element is not on the server or the version given is newer, 0 when it
     *         is the same, -1 when it is older than the one on the server
     */
    public static int getImportStatus(IVSOFactory factory, URI uri, String version) throws RemoteException,
            DunesServerException {
        // Anything the URI does not resolve to a packageable element, including nothing at all,
        // counts as new.
        Object existing = URIGenerator.fromUri(uri, factory, ConvertorContext.REMOTE_CONTEXT);
        if (!(existing instanceof IPackageable)) {
            return 1;
        }
        // A server element with no version is older than any given version, because a null version
        // is before any other.
        return compareVersion(version, ((IPackageable) existing).getVersion());
    }

    /**
     * @return true when another package of the server has the name (the package excluded is
     *         ignored, may be null)
     */
    public static boolean nameAlreadyExists(String name, IVSOFactory factory, Package excluded)
            throws RemoteException, DunesServerException {
        for (Package pkg : factory.getAllPackages()) {
            // A null name never matches, since equals on a non-null name is false for null.
            if (pkg.getName() != null && pkg.getName().equals(name) && !pkg.equals(excluded)) {
                return true;
            }
        }
        return false;
    }

    public static void addPackageElement(Package pkg, ResourceElement element) {
        pkg.addPackageElement(new PackageElement(element));
    }

    /**
     * Adds the element to the package and tells the listener (may be null).
     */
    public static void addPackageElement(Package pkg, DunesObject element, AddElementToPackageListener listener) {
        // The element must be IPackageable or the cast throws before anything is added.
        pkg.addPackageElement(new PackageElement((IPackageable) element));
        if (listener != null) {
            listener.onElementAdded(element);
        }
    }

    /**
     * Adds to the package every element its elements use, directly or not, then saves it.
     */
    public static void rebuildPackage(Package pkg, AddElementToPackageListener listener) throws RemoteException,
            DunesServerException {
        // Dropping the loaded content first makes loadContent read the package again from its
        // factory.
        pkg.invalidate();
        pkg.loadContent(pkg.getFactory());
        // The resolved objects are copied before any element is added, so the loop below does not
        // walk a list it grows; URIs that did not resolve are kept but not followed.
        List<IPackageable> elements = new ArrayList<IPackageable>();
        for (PackageElement element : pkg.getPackageElements()) {
            if (element.getObject() != null) {
                elements.add(element.getObject());
            }
        }
        for (IPackageable element : elements) {
            // findUsedSubElement is already transitive, so only the starting elements need
            // scanning.
            for (DunesObject used : findUsedSubElement(element)) {
                // Elements already in the package are neither added again nor reported to the
                // listener.
                if (pkg.getPackageElementWithObject(used) == null) {
                    addPackageElement(pkg, used, listener);
                }
            }
        }
        // Saved once, after all additions.
        pkg.savePackageContent(pkg.getFactory());
    }

    /**
     * Copies the properties, plug-ins and elements (by URI) of a package onto another one, of
     * another server.
     */
    public static void clonePackage(Package source, Package target) {
        target.setName(source.getName());
        target.setDescription(source.getDescription());
        target.setOwner(source.getOwner());
        target.setVersion(source.getVersion());
        // Looping over a copy lets removeUsedPlugin change the target's list without disturbing
        // the loop.
        for (PackagePluginUsage usage : new ArrayList<PackagePluginUsage>(target.getUsedPlugin())) {
            target.removeUsedPlugin(usage);
        }
        for (PackagePluginUsage usage : source.getUsedPlugin()) {
            target.addUsedPlugin(usage);
        }
        List<PackageElement> elements = new ArrayList<PackageElement>();
        for (PackageElement element : source.getPackageElements()) {
            // Only the URI is copied, so the target holds no object of the source server.
            elements.add(new PackageElement(element.getUri()));
        }
        target.setPackageElements(elements);
    }

    /**
     * Drops the loaded content of the elements of the package, so that they are read again.
     */
    public static void invalidateAllElements(Package pkg) {
        for (PackageElement element : pkg.getPackageElements()) {
            // Unresolved elements have a null object and are skipped by the instanceof test.
            if (element.getObject() instanceof IModelObject) {
                ((IModelObject) element.getObject()).invalidate();
            }
        }
    }

    /**
     * Saves an element of a package whose content was changed in place.
     */
    public static void savePackageObject(IPackageable element) throws RemoteException, DunesServerException {
        if (element instanceof Workflow) {
            ((Workflow) element).saveContent();
        } else if (element instanceof ScriptModule) {
            ScriptModule action = (ScriptModule) element;
            // Actions and resources are saved with the content they hold; a policy template
            // without content.
            factoryOf(action).updateScriptModuleWithContent(action, action.getScriptModuleContent());
        } else if (element instanceof PolicyTemplate) {
            factoryOf(element).updatePolicyTempateOnly((PolicyTemplate) element);
        } else if (element instanceof ConfigurationElement) {
            ((ConfigurationElement) element).saveContent();
        } else if (element instanceof ResourceElement) {
            ResourceElement resource = (ResourceElement) element;
            factoryOf(resource).updateResourceElementWithContent(resource, resource.getResourceElementContent());
        } else if (element instanceof WebView) {
            ((WebView) element).saveContent();
        } else {
            // Unlike deletePackageObject, an unknown type is an error here.
            throw new DunesServerException("Unable to save element " + element + " of unknown type");
        }
    }

    /**
     * Deletes an element of a package from its server.
     *
     * @return the element deleted, or null when it is not of a packaged type
     */
    public static Object deletePackageObject(Object element) throws RemoteException, DunesServerException {
        if (element instanceof Workflow) {
            factoryOf(element).deleteWorkflow((Workflow) element);
        } else if (element instanceof ScriptModule) {
            factoryOf(element).deleteScriptModule((ScriptModule) element);
        } else if (element instanceof PolicyTemplate) {
            factoryOf(element).deletePolicyTempate((PolicyTemplate) element);
        } else if (element instanceof ConfigurationElement) {
            factoryOf(element).deleteConfigurationElement((ConfigurationElement) element);
        } else if (element instanceof ResourceElement) {
            factoryOf(element).deleteResourceElement((ResourceElement) element);
        } else if (element instanceof WebView) {
            factoryOf(element).deleteWebView((WebView) element);
        } else {
            // Other types are left alone and reported with null rather than an exception.
            return null;
        }
        return element;
    }

    /**
     * @return the elements the element uses, directly or through other elements, without itself
     */
    public static Collection<DunesObject> findUsedSubElement(Object element) throws RemoteException,
            DunesServerException {
        // The insertion-ordered set keeps discovery order, and a false result from add stops an
        // element being scanned twice, so cycles end. With W1 using A1, A1 calling A2 and A2
        // calling A1: scanning W1 finds A1, A1 finds A2, A2 finds only A1, already known, and the
        // loop stops with A1, A2.
        Set<DunesObject> found = new LinkedHashSet<DunesObject>();
        List<Object> toScan = new ArrayList<Object>();
        toScan.add(element);
        while (!toScan.isEmpty()) {
            for (DunesObject used : findDirectReferences(toScan.remove(0))) {
                // The start element is left out even when a cycle leads back to it.
                if (!used.equals(element) && found.add(used)) {
                    toScan.add(used);
                }
            }
        }
        return found;
    }

    /**
     * @return true when a workflow of the server uses the element (a workflow or an action)
     */
    public static boolean checkForUsed(Object element) throws RemoteException, DunesServerException {
        for (Object workflow : factoryOf(element).findAll("Workflow")) {
            // Only direct use by a workflow counts; use through another action or by actions alone
            // is not seen.
            if (!workflow.equals(element) && findDirectReferences(workflow).contains(element)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Adds to the collection the workflows and actions that use the element, and the packages
     * that hold it.
     */
    public static void fillAllReferences(ReferenceCollection<DunesObject> references, IModelObject element)
            throws RemoteException, DunesServerException {
        IVSOFactory factory = factoryOf(element);
        List<Object> users = new ArrayList<Object>(factory.findAll("Workflow"));
        // Only actions can call actions, so they are scanned as users only for an action.
        if (element instanceof ScriptModule) {
            users.addAll(factory.findAll("ScriptModule"));
        }
        for (Object user : users) {
            if (!user.equals(element) && findDirectReferences(user).contains(element)) {
                references.add((DunesObject) user);
            }
        }
        if (element instanceof IPackageable) {
            URI uri = PackageElement.uriOf(element);
            for (Package pkg : factory.getAllPackages()) {
                // PackageElement equality compares URIs only, so a URI-only element finds the
                // entry whether or not it is resolved.
                if (pkg.getPackageElements().contains(new PackageElement(uri))) {
                    references.add(pkg);
                }
            }
        }
    }

    /**
     * Only workflows and actions hold references; any other element gives an empty set. Loading
     * the content may call the server.
     */
    private static Set<DunesObject> findDirectReferences(Object element) throws RemoteException,
            DunesServerException {
        Set<DunesObject> result = new LinkedHashSet<DunesObject>();
        if (element instanceof Workflow) {
            Workflow workflow = (Workflow) element;
            IVSOFactory factory = factoryOf(workflow);
            workflow.loadContent();
            for (WorkflowItem item : workflow.getWorkflowItems()) {
                if (item instanceof WorkflowItemTask) {
                    WorkflowItemTask task = (WorkflowItemTask) item;
                    String action = task.getScriptModuleName();
                    // The task names its action as "module/action", split at the last slash:
                    // "com.x.util/doIt" gives module "com.x.util" and action "doIt". No slash or a
                    // leading slash is skipped.
                    int slash = action == null ? -1 : action.lastIndexOf('/');
                    if (slash > 0) {
                        add(result, factory.getScriptModule(action.substring(0, slash), action.substring(slash + 1)));
                    }
                    // A task may also launch a workflow by id, checked whether or not it names an
                    // action.
                    addWorkflow(result, factory, task.getLaunchedWorkflowId());
                }
                if (item instanceof WorkflowItemRunnable) {
                    addCalledActions(result, factory, ((WorkflowItemRunnable) item).getScriptContent());
                }
                if (item instanceof WorkflowItemLink) {
                    addWorkflow(result, factory, ((WorkflowItemLink) item).getLinkedWorkflowId());
                }
                // Remote sub-elements are skipped, since they are not looked up on this factory.
                if (item instanceof WorkflowItemSubElement && !((WorkflowItemSubElement) item).isRemote()) {
                    addWorkflow(result, factory, ((WorkflowItemSubElement) item).getLinkedWorkflowId());
                }
                if (item instanceof WorkflowItemSubElements) {
                    for (WorkflowItemSubElement sub : ((WorkflowItemSubElements) item).getWfItemSubElements()) {
                        if (!sub.isRemote()) {
                            addWorkflow(result, factory, sub.getLinkedWorkflowId());
                        }
                    }
                }
            }
        } else if (element instanceof ScriptModule) {
            ScriptModule action = (ScriptModule) element;
            action.loadContent();
            addCalledActions(result, factoryOf(action), action.getScriptModuleContent().getScript());
        }
        // An action calling itself is not its own reference.
        result.remove(element);
        return result;
    }

    private static void addCalledActions(Set<DunesObject> result, IVSOFactory factory, String script)
            throws RemoteException, DunesServerException {
        if (script != null) {
            Matcher matcher = ACTION_CALL.matcher(script);
            while (matcher.find()) {
                add(result, factory.getScriptModule(matcher.group(1), matcher.group(2)));
            }
        }
    }

    private static void addWorkflow(Set<DunesObject> result, IVSOFactory factory, String id)
            throws RemoteException, DunesServerException {
        if (id != null) {
            add(result, factory.getWorkflowForId(id));
        }
    }

    /**
     * A name or id that resolves to nothing is logged and skipped, so a broken reference does not
     * stop the search.
     */
    private static void add(Set<DunesObject> result, DunesObject element) {
        if (element != null) {
            result.add(element);
        } else {
            log.debug("Referenced element not found on the server");
        }
    }

    private static IVSOFactory factoryOf(Object element) throws DunesServerException {
        // Every server call of this class gets its factory here; an element that is not a model
        // object, or whose factory is not an IVSOFactory, throws DunesServerException.
        Object factory = element instanceof IModelObject ? ((IModelObject) element).getFactory() : null;
        if (!(factory instanceof IVSOFactory)) {
            throw new DunesServerException("Element " + element + " is not bound to a server");
        }
        return (IVSOFactory) factory;
    }
}
