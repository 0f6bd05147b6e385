package ch.dunes.model.pkg;

import ch.dunes.model.IObjectFactory;
import ch.dunes.model.IPackageable;
import ch.dunes.model.IVSOFactory;
import ch.dunes.model.URIGenerator;
import ch.dunes.model.ar.IAccessRightsOwner;
import ch.dunes.model.configuration.ConfigurationElement;
import ch.dunes.model.dunes.DunesObject;
import ch.dunes.model.dunes.PolicyTemplate;
import ch.dunes.model.dunes.ScriptModule;
import ch.dunes.model.resource.ResourceElement;
import ch.dunes.model.type.ConvertorContext;
import ch.dunes.model.webview.WebView;
import ch.dunes.model.workflow.Workflow;
import ch.dunes.util.DunesServerException;

import java.rmi.RemoteException;
import java.util.Collection;
import java.util.List;
import java.util.Vector;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A named set of elements (workflows, actions, policy templates, web views, configuration and
 * resource elements) that travels from server to server as a whole, with the plug-ins its
 * elements need. The content of a package is its list of elements, kept as URIs; loadContent
 * resolves them to the elements through the factory.
 */
public class Package extends DunesObject implements IPackageable, IAccessRightsOwner {

    private static final long serialVersionUID = 1L;

    private static final Logger log = LoggerFactory.getLogger(Package.class);

    private String name;
    private String description;
    private String owner;
    private String version;
    /**
     * Each element holds its URI, and its object once loadContent has run. The content flags below
     * are transient, so a deserialized package counts as not loaded.
     */
    private Vector<PackageElement> packageElements = new Vector<PackageElement>();
    private Vector<PackagePluginUsage> usedPlugins = new Vector<PackagePluginUsage>();
    /**
     * -1 means the package is not in a repository.
     */
    private int repositoryRevision = -1;
    private String repositoryStatus;
    /** true once the element URIs are resolved */
    private transient boolean contentLoaded;
    /** true once invalidated: the content may hold changes the factory does not */
    private transient boolean contentChanged;

    public Package(String id) {
        super(id);
    }

    public Package(IObjectFactory factory, String id) {
        super(factory, id);
    }

    @Override
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * @return the X.500 name of the owner's certificate
     */
    public String getOwner() {
        return owner;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    @Override
    public String getVersion() {
        return version;
    }

    @Override
    public void setVersion(String version) {
        this.version = version;
    }

    /**
     * Packages keep their name from one server to another, so the name identifies them there.
     */
    @Override
    public String getPackageableId() {
        // A package with no name has a null packageable id, and renaming it changes that id.
        return name;
    }

    /**
     * @return the revision of the package in a source repository, -1 when it is not in one
     */
    public int getRepositoryRevision() {
        return repositoryRevision;
    }

    public void setRepositoryRevision(int repositoryRevision) {
        this.repositoryRevision = repositoryRevision;
    }

    public String getRepositoryStatus() {
        return repositoryStatus;
    }

    public void setRepositoryStatus(String repositoryStatus) {
        this.repositoryStatus = repositoryStatus;
    }

    // ------------------------------------------------------------------ content

    /**
     * Starts an empty content, for a package made here rather than read from a factory.
     */
    public void initPackageContent() {
        // New vectors replace the old ones, so lists handed out before keep their old content.
        packageElements = new Vector<PackageElement>();
        usedPlugins = new Vector<PackagePluginUsage>();
        // Marked loaded, so the getters do not try to fill it from a factory.
        contentLoaded = true;
    }

    /**
     * @return the element list that is saved with the package
     */
    public Vector<PackageElement> getPackageContent() {
        // Does not load; this is the live list, and its elements may be unresolved.
        return packageElements;
    }

    public boolean isContentLoaded() {
        return contentLoaded;
    }

    /**
     * Resolves each element URI to its element through the factory, once (invalidate starts
     * again, with the element list and plug-ins the factory holds). An element that cannot be
     * resolved is kept with no object.
     */
    public synchronized void loadContent(IObjectFactory factory) {
        // With no factory nothing happens and the content stays unloaded, so the next getter tries
        // again.
        if (contentLoaded || factory == null) {
            return;
        }
        // The list is read again only after invalidate, with a server factory and an id. Otherwise
        // the URIs in hand are resolved as they are.
        if (contentChanged && factory instanceof IVSOFactory && getId() != null) {
            readContent((IVSOFactory) factory);
        }
        for (PackageElement element : packageElements) {
            // Each element is resolved again, replacing any object it held; a failure leaves null.
            element.setObject(resolve(element, factory));
        }
        // Set even when some elements failed, so they are not tried again until invalidate.
        contentLoaded = true;
    }

    private IPackageable resolve(PackageElement element, IObjectFactory factory) {
        try {
            Object found = URIGenerator.fromUri(element.getUri(), factory, ConvertorContext.REMOTE_CONTEXT);
            // Anything that is not packageable counts as not found.
            if (found instanceof IPackageable) {
                return (IPackageable) found;
            }
            log.warn("Package '" + name + "': no element for " + element.getUri());
        } catch (Exception e) {
            log.warn("Package '" + name + "': unable to read " + element.getUri() + ": " + e.getMessage(), e);
        }
        return null;
    }

    /**
     * Saves the name, description, plug-ins and element list through the factory.
     */
    public void savePackageContent(IObjectFactory factory) throws RemoteException, DunesServerException {
        ((IVSOFactory) factory).updatePackageWithContent(this, getPackageContent());
    }

    private void readContent(IVSOFactory factory) {
        try {
            Object stored = factory.findDunesObjectForId(getDunesObjectName(), getId());
            if (stored instanceof Package) {
                // stored may be this very package (on the server side): read it before replacing
                Vector<PackageElement> elements = new Vector<PackageElement>();
                for (PackageElement element : ((Package) stored).packageElements) {
                    // Fresh elements carry only the URI, so the stored package's objects are not
                    // shared; loadContent resolves them again.
                    elements.add(new PackageElement(element.getUri()));
                }
                usedPlugins = new Vector<PackagePluginUsage>(((Package) stored).usedPlugins);
                // Assigned only after both reads from the stored package are done.
                packageElements = elements;
            }
            // Also cleared when nothing is stored under the id. On an exception the flag stays
            // set, so the next load tries again.
            contentChanged = false;
        } catch (Exception e) {
            log.warn("Package '" + name + "': unable to read its content again: " + e.getMessage(), e);
        }
    }

    /**
     * Drops the resolved elements, and the changes of the content: it is read again from the
     * factory when next needed.
     */
    @Override
    public void invalidate() {
        // Only the flags change; the lists stay as they are until the next load.
        contentLoaded = false;
        contentChanged = true;
    }

    private void loadContentIfNeeded() {
        if (!contentLoaded) {
            // Uses the package's own factory. With none, nothing loads and elements keep whatever
            // object they had.
            loadContent(getFactory());
        }
    }

    /**
     * @return the elements, resolved (see loadContent)
     */
    public List<PackageElement> getPackageElements() {
        loadContentIfNeeded();
        // The live list, so changes go straight into the content.
        return packageElements;
    }

    public void setPackageElements(Collection<PackageElement> elements) {
        // Copied into a new list. The changed flag is cleared, so the next load resolves these
        // URIs rather than reading the factory's list again.
        packageElements = new Vector<PackageElement>(elements);
        contentLoaded = false;
        contentChanged = false;
    }

    /**
     * Adds the element unless one with the same URI is there already.
     */
    public void addPackageElement(PackageElement element) {
        // The content is not loaded first; the check runs on the list as it stands.
        if (!packageElements.contains(element)) {
            packageElements.add(element);
        }
    }

    public void removePackageElement(PackageElement element) {
        packageElements.remove(element);
    }

    /**
     * @return the package element holding the object (same type and id), or null
     */
    public PackageElement getPackageElementWithObject(Object object) {
        // Null finds nothing, without loading the content.
        if (object == null) {
            return null;
        }
        loadContentIfNeeded();
        for (PackageElement element : packageElements) {
            // The given object's own equals decides the match.
            if (object.equals(element.getObject())) {
                return element;
            }
        }
        return null;
    }

    public Collection<PackagePluginUsage> getUsedPlugin() {
        loadContentIfNeeded();
        return usedPlugins;
    }

    /**
     * Adds the usage, in place of any usage of the same plug-in (names compared ignoring case).
     */
    public void addUsedPlugin(PackagePluginUsage usage) {
        // Removing first keeps one usage per plug-in, with the new one at the end.
        removeUsedPlugin(usage);
        usedPlugins.add(usage);
    }

    public void removeUsedPlugin(PackagePluginUsage usage) {
        // Iterates over a copy, since removing from the list being iterated would throw
        // ConcurrentModificationException.
        for (PackagePluginUsage used : new Vector<PackagePluginUsage>(usedPlugins)) {
            if (used.getPluginName().equalsIgnoreCase(usage.getPluginName())) {
                usedPlugins.remove(used);
            }
        }
    }

    /**
     * @return the resolved elements of the given type, in package order
     */
    private <T> Collection<T> getElements(Class<T> type) {
        loadContentIfNeeded();
        // A new list on each call, so changing it does not change the package.
        Vector<T> result = new Vector<T>();
        for (PackageElement element : packageElements) {
            // isInstance is false for null, so unresolved elements are skipped.
            if (type.isInstance(element.getObject())) {
                result.add(type.cast(element.getObject()));
            }
        }
        return result;
    }

    public Collection<Workflow> getWorkflows() {
        return getElements(Workflow.class);
    }

    public Collection<ScriptModule> getScriptModules() {
        return getElements(ScriptModule.class);
    }

    public Collection<PolicyTemplate> getPolicyTemplates() {
        return getElements(PolicyTemplate.class);
    }

    public Collection<WebView> getWebViews() {
        return getElements(WebView.class);
    }

    public Collection<ConfigurationElement> getConfigurationElements() {
        return getElements(ConfigurationElement.class);
    }

    public Collection<ResourceElement> getResourceElements() {
        return getElements(ResourceElement.class);
    }

    @Override
    public String toString() {
        // A package with no name prints as null.
        return name;
    }
}
