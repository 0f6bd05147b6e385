/*
 * Rebuilds packaged elements on a server through the factory. findCategoryStackForObject turns an
 * element's category chain into a root-first path. The getOrCreate…WithStack methods resolve such
 * a path level by level against the server, and all of them share the generic getOrCreate walk.
 * importPackageImport drives an import: importElement sets the resolved category id on each chosen
 * object and calls the matching factory import, findOnServer looks up the unchosen ones, and the
 * collected elements are stored in a package of the same name, which is inserted or updated. Every
 * method is static and no state is kept between calls.
 */
package ch.dunes.model.pkg.impexp;

import ch.dunes.model.IPackageable;
import ch.dunes.model.IVSOFactory;
import ch.dunes.model.URIGenerator;
import ch.dunes.model.configuration.ConfigurationElement;
import ch.dunes.model.configuration.ConfigurationElementCategory;
import ch.dunes.model.dunes.ContentSignature;
import ch.dunes.model.dunes.DunesObject;
import ch.dunes.model.dunes.PolicyTemplate;
import ch.dunes.model.dunes.PolicyTemplateCategory;
import ch.dunes.model.dunes.ScriptModule;
import ch.dunes.model.dunes.ScriptModuleCategory;
import ch.dunes.model.dunes.VersionHistory;
import ch.dunes.model.pkg.AddElementToPackageListener;
import ch.dunes.model.pkg.CategoryElement;
import ch.dunes.model.pkg.Package;
import ch.dunes.model.pkg.PackageElement;
import ch.dunes.model.pkg.PackagePluginUsage;
import ch.dunes.model.resource.ResourceElement;
import ch.dunes.model.resource.ResourceElementCategory;
import ch.dunes.model.type.ConvertorContext;
import ch.dunes.model.webview.WebView;
import ch.dunes.model.workflow.Workflow;
import ch.dunes.model.workflow.WorkflowCategory;
import ch.dunes.util.DunesServerException;

import java.rmi.RemoteException;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.function.Function;

/**
 * Imports packaged elements into a server: finds the category path of an element, finds or
 * creates a category path on the server, and imports a package read from a file.
 */
public class PackageImporterHelper {

    /**
     * Not instantiable; the class only groups static helpers.
     */
    private PackageImporterHelper() {
    }

    /**
     * @return the category path of the element, root first; an action gives its module, a web
     *         view (not in a category) an empty path
     */
    public static CategoryElement[] findCategoryStackForObject(Object element, IVSOFactory factory) {
        LinkedList<CategoryElement> stack = new LinkedList<CategoryElement>();
        // Each loop below starts at the element's own category and climbs through the parents, so
        // addFirst leaves the root first. For example, a workflow in Tools whose parent is Library
        // is visited as Tools then Library, which yields [Library, Tools].
        if (element instanceof Workflow) {
            for (WorkflowCategory c = ((Workflow) element).getWorkflowCategory(); c != null; c = c.getParentWorkflowCategory()) {
                stack.addFirst(new CategoryElement(c.getName(), c.getDescription()));
            }
        } else if (element instanceof ScriptModule) {
            ScriptModuleCategory module = ((ScriptModule) element).getScriptModuleCategory();
            // When the module object is not set, the path is built from the stored module name
            // alone, with a null description.
            stack.add(module == null ? new CategoryElement(((ScriptModule) element).getScriptModuleCategoryName(), null)
                    : new CategoryElement(module.getName(), module.getDescription()));
        } else if (element instanceof PolicyTemplate) {
            for (PolicyTemplateCategory c = ((PolicyTemplate) element).getPolicyTemplateCategory(); c != null; c = c
                    .getParentPolicyTemplateCategory()) {
                stack.addFirst(new CategoryElement(c.getName(), c.getDescription()));
            }
        } else if (element instanceof ConfigurationElement) {
            for (ConfigurationElementCategory c = ((ConfigurationElement) element).getConfigurationElementCategory(); c != null; c = c
                    .getParentConfigurationElementCategory()) {
                stack.addFirst(new CategoryElement(c.getName(), c.getDescription()));
            }
        } else if (element instanceof ResourceElement) {
            for (ResourceElementCategory c = ((ResourceElement) element).getResourceElementCategory(); c != null; c = c
                    .getParentResourceElementCategory()) {
                stack.addFirst(new CategoryElement(c.getName(), c.getDescription()));
            }
        }
        // Any other type, and any element whose category is null, gives an empty array.
        return stack.toArray(new CategoryElement[stack.size()]);
    }

    public static String getOrCreateWorkflowCategoryWithStack(final IVSOFactory factory, CategoryElement[] stack)
            throws RemoteException, DunesServerException {
        // Roots come from the factory, and so do the children of a given parent. The creator links
        // the new category to its parent before inserting it, and the inserted category it returns
        // becomes the parent for the next level.
        return getOrCreate(stack, parent -> parent == null ? factory.getRootWorkflowCategorys()
                : factory.getWorkflowCategorys(parent), WorkflowCategory::getName, (parent, element) -> {
                    WorkflowCategory category = new WorkflowCategory(factory, null);
                    category.setName(element.getName());
                    category.setDescription(element.getDescription());
                    category.setParentWorkflowCategory(parent);
                    return factory.insertWorkflowCategory(category);
                });
    }

    /**
     * Modules are not nested: the stack holds the module name.
     */
    public static String getOrCreateScriptModuleCategoryWithStack(final IVSOFactory factory, CategoryElement[] stack)
            throws RemoteException, DunesServerException {
        // Only the root modules are listed; a non-null parent gets an empty list of children. The
        // creator sets no parent.
        return getOrCreate(stack, parent -> parent == null ? factory.getRootScriptModuleCategorys()
                : Collections.<ScriptModuleCategory> emptyList(), ScriptModuleCategory::getName, (parent, element) -> {
                    ScriptModuleCategory category = new ScriptModuleCategory(factory, null);
                    category.setName(element.getName());
                    category.setDescription(element.getDescription());
                    return factory.insertScriptModuleCategory(category);
                });
    }

    public static String getOrCreatePolicyTemplateCategoryWithStack(final IVSOFactory factory, CategoryElement[] stack)
            throws RemoteException, DunesServerException {
        // Unlike workflows, the children of a non-root level are read from the parent object
        // itself rather than from a new factory call.
        return getOrCreate(stack, parent -> parent == null ? factory.getRootPolicyTemplateCategorys()
                : parent.getPolicyTemplateCategorys(), PolicyTemplateCategory::getName, (parent, element) -> {
                    PolicyTemplateCategory category = new PolicyTemplateCategory(factory, null);
                    category.setName(element.getName());
                    category.setDescription(element.getDescription());
                    category.setParentPolicyTemplateCategory(parent);
                    return factory.insertPolicyTemplateCategory(category);
                });
    }

    public static String getOrCreateConfigurationElementCategoryWithStack(final IVSOFactory factory,
            CategoryElement[] stack) throws RemoteException, DunesServerException {
        return getOrCreate(stack, parent -> parent == null ? factory.getRootConfigurationElementCategorys()
                : parent.getConfigurationElementCategorys(), ConfigurationElementCategory::getName, (parent, element) -> {
                    ConfigurationElementCategory category = new ConfigurationElementCategory(factory, null);
                    category.setName(element.getName());
                    category.setDescription(element.getDescription());
                    category.setParentConfigurationElementCategory(parent);
                    return factory.insertConfigurationElementCategory(category);
                });
    }

    public static String getOrCreateResourceElementCategoryWithStack(final IVSOFactory factory, CategoryElement[] stack)
            throws RemoteException, DunesServerException {
        return getOrCreate(stack, parent -> parent == null ? factory.getRootResourceElementCategorys()
                : parent.getResourceElementCategorys(), ResourceElementCategory::getName, (parent, element) -> {
                    ResourceElementCategory category = new ResourceElementCategory(factory, null);
                    category.setName(element.getName());
                    category.setDescription(element.getDescription());
                    category.setParentResourceElementCategory(parent);
                    return factory.insertResourceElementCategory(category);
                });
    }

    /**
     * Own functional interfaces are used because the lambdas throw the checked RemoteException and
     * DunesServerException, which java.util.function types cannot declare.
     */
    private interface ServerCall<P, R> {
        R call(P parent) throws RemoteException, DunesServerException;
    }

    private interface CategoryCreator<C> {
        C create(C parent, CategoryElement element) throws RemoteException, DunesServerException;
    }

    /**
     * Walks the stack from the roots, creating each missing category, and returns the id of the
     * last one (null for an empty stack).
     */
    private static <C extends DunesObject> String getOrCreate(CategoryElement[] stack,
            ServerCall<C, Collection<C>> children, Function<C, String> name, CategoryCreator<C> creator)
            throws RemoteException, DunesServerException {
        // A null current stands for "above the roots", so the first children call lists the root
        // categories.
        C current = null;
        for (CategoryElement element : stack) {
            C found = null;
            // Each level makes one children call. Names are compared with String.equals, so the
            // match is case-sensitive, and if two siblings share a name the first one listed wins.
            for (C child : children.call(current)) {
                if (element.getName().equals(name.apply(child))) {
                    found = child;
                    break;
                }
            }
            // A missing level is created under the current category, and the search goes on
            // beneath it. For example, with [Library, Tools] where only Library exists, Library is
            // found at the roots, Tools is created under it, and the id of Tools is returned.
            current = found != null ? found : creator.create(current, element);
        }
        // For an empty stack the loop never runs, so the caller sets a null category id.
        return current == null ? null : current.getId();
    }

    /**
     * Imports the elements chosen for import (isImportIt) into their category paths, creating the
     * categories as needed, then adds them to the package of the same name, created when missing,
     * with the elements not imported that the server has already; that package takes the imported
     * package's description and version. The listener (may be null) is
     * told of each element imported. The owner certificate is imported when asked
     * (setImportCertificate).
     *
     * @return the package on the server
     */
    public static Package importPackageImport(IVSOFactory factory, PackageImport packageImport,
            AddElementToPackageListener listener) throws RemoteException, DunesServerException {
        Package source = packageImport.getToImportPackage();
        // The target package is matched by name, not by id. A new package still takes the id of
        // the imported one.
        Package pkg = factory.getPackageForName(source.getName());
        boolean isNew = pkg == null;
        if (isNew) {
            pkg = new Package(factory, source.getId());
            // The content is initialised, or loaded when the package already exists, before any
            // element is added. Loading means elements already in an existing package are kept
            // alongside the added ones.
            pkg.initPackageContent();
            pkg.setName(source.getName());
            pkg.setOwner(source.getOwner());
            for (PackagePluginUsage usage : source.getUsedPlugin()) {
                pkg.addUsedPlugin(usage);
            }
        } else {
            pkg.loadContent(factory);
        }
        // The description and version are overwritten whether the package is new or existing.
        pkg.setDescription(source.getDescription());
        pkg.setVersion(source.getVersion());
        // Elements are handled in the order of the import's Vector. If importElement throws part
        // way through, the elements imported before that point remain on the server, but the
        // package is never stored.
        for (PackageImportElement element : packageImport.getElements()) {
            if (element.isImportIt()) {
                DunesObject imported = importElement(factory, element, packageImport);
                pkg.addPackageElement(new PackageElement((IPackageable) imported));
                if (listener != null) {
                    listener.onElementAdded(imported);
                }
            } else {
                // An element left unchosen joins the package only if the server already has it;
                // otherwise it is skipped without notice.
                IPackageable existing = findOnServer(factory, element);
                if (existing != null) {
                    pkg.addPackageElement(new PackageElement(existing));
                }
            }
        }
        if (isNew) {
            // For a new package, the result of the insert replaces the local object, so the caller
            // gets what the server stored.
            pkg = factory.insertNewPackage(pkg, pkg.getPackageContent());
        } else {
            factory.updatePackageWithContent(pkg, pkg.getPackageContent());
        }
        // The certificate is imported only after the package has been stored, and only when asked
        // for and present.
        if (packageImport.isImportCertificate() && packageImport.getOwnerCertificate() != null) {
            factory.importCertificate(packageImport.getOwnerCertificate(), false);
        }
        return pkg;
    }

    /** The element of the server the element of the package is: an action by its module and name. */
    private static IPackageable findOnServer(IVSOFactory factory, PackageImportElement element)
            throws RemoteException, DunesServerException {
        DunesObject object = element.getToImportObject();
        Object found;
        if (object instanceof ScriptModule) {
            CategoryElement[] stack = element.getToImportCategories();
            // Actions are found by module name (the single path entry) and action name. An empty
            // path gives no match.
            found = stack.length == 0 ? null : factory.getScriptModule(stack[0].getName(), ((ScriptModule) object).getName());
        } else {
            // Every other type is resolved from its URI in the remote context. A result that is
            // null or not packageable counts as absent.
            found = URIGenerator.fromUri(PackageElement.uriOf(object), factory, ConvertorContext.REMOTE_CONTEXT);
        }
        return found instanceof IPackageable ? (IPackageable) found : null;
    }

    private static DunesObject importElement(IVSOFactory factory, PackageImportElement element,
            PackageImport packageImport) throws RemoteException, DunesServerException {
        DunesObject object = element.getToImportObject();
        CategoryElement[] stack = element.getToImportCategories();
        VersionHistory history = element.getToImportVersionHistory();
        ContentSignature signature = element.getToImportSignature();
        if (object instanceof Workflow) {
            Workflow workflow = (Workflow) object;
            // The category id is written onto the packaged object itself before the factory
            // import, so the object is changed in place.
            workflow.setWorkflowCategoryId(getOrCreateWorkflowCategoryWithStack(factory, stack));
            return factory.importWorkflow(workflow, workflow.getWorkflowContent(), history, signature);
        } else if (object instanceof ScriptModule) {
            ScriptModule action = (ScriptModule) object;
            action.setScriptModuleCategoryId(getOrCreateScriptModuleCategoryWithStack(factory, stack));
            return factory.importScriptModule(action, action.getScriptModuleContent(), history, signature);
        } else if (object instanceof PolicyTemplate) {
            PolicyTemplate template = (PolicyTemplate) object;
            template.setPolicyTemplateCategoryId(getOrCreatePolicyTemplateCategoryWithStack(factory, stack));
            return factory.importPolicyTemplate(template, template.getPolicyContent(), history, signature);
        } else if (object instanceof ConfigurationElement) {
            ConfigurationElement config = (ConfigurationElement) object;
            config.setConfigurationElementCategoryId(getOrCreateConfigurationElementCategoryWithStack(factory, stack));
            // Only configuration elements are passed the import-wide configuration options.
            return factory.importConfigurationElement(config, config.getConfigurationElementContent(), history,
                    signature, packageImport.getConfigurationImportOptions());
        } else if (object instanceof ResourceElement) {
            ResourceElement resource = (ResourceElement) object;
            resource.setResourceElementCategoryId(getOrCreateResourceElementCategoryWithStack(factory, stack));
            return factory.importResourceElement(resource, resource.getResourceElementContent(), history, signature);
        } else if (object instanceof WebView) {
            // Web views have no category, so no path is resolved for them.
            WebView webView = (WebView) object;
            return factory.importWebView(webView, webView.getWebViewContent(), history, signature);
        }
        // Reached only for a type none of the branches above handles.
        throw new DunesServerException("Unable to import element " + object + " of unknown type");
    }
}
