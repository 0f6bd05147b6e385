package ch.dunes.model;

import ch.dunes.model.dunes.DunesObject;
import ch.dunes.model.users.VSOUser;
import ch.dunes.model.workflow.Workflow;
import ch.dunes.model.workflow.WorkflowCategory;

import com.vmware.o11n.model.server.PluginMarketPlaceInfo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The root of a connection: the server seen by one client, with the top-level collections of its
 * elements. Each collection is read from the factory on first access and kept, so that the views
 * share one list; objectInserted / objectDeleted keep the kept lists in step with changes made
 * through the client, and invalidate drops them all. A collection that cannot be read is logged
 * and given as an empty list (not kept, so the next access tries again).
 */
public class ServerDunesObject extends DunesObject {

    private static final long serialVersionUID = 1L;

    private static final Logger log = LoggerFactory.getLogger(ServerDunesObject.class);

    private static final String CATEGORY_SUFFIX = "Category";

    private final String connectionURL;
    private final String displayName;
    private boolean inDebugMode;

    /** collections read so far, by dunes object name of their elements */
    private transient Map<String, Collection> collections;

    public ServerDunesObject(IVSOFactory factory, String connectionURL, String displayName) {
        super(factory, connectionURL);
        this.connectionURL = connectionURL;
        this.displayName = displayName;
    }

    @Override
    public String getDunesObjectName() {
        return "Server";
    }

    /**
     * Each connection has its own root, even to the same server (one per window).
     */
    @Override
    public boolean equals(Object obj) {
        return this == obj;
    }

    @Override
    public int hashCode() {
        // Identity hash, to match identity equality.
        return System.identityHashCode(this);
    }

    public String getConnectionURL() {
        return connectionURL;
    }

    public String getDisplayName() {
        return displayName;
    }

    public boolean isInDebugMode() {
        return inDebugMode;
    }

    public void setInDebugMode(boolean inDebugMode) {
        this.inDebugMode = inDebugMode;
    }

    public VSOUser getLoggedUser() {
        // A failure is logged and gives null, so callers must handle a missing user.
        try {
            return getVSOFactory().getVSOUser();
        } catch (Exception e) {
            log.error("Unable to read the logged user: " + e.getMessage(), e);
            return null;
        }
    }

    public PluginMarketPlaceInfo getPluginMarketPlaceInfo(Locale locale) {
        // A failure is logged and gives null.
        try {
            return getVSOFactory().getPluginMarketPlaceInfo(locale);
        } catch (Exception e) {
            log.error("Unable to read the plug-in market place: " + e.getMessage(), e);
            return null;
        }
    }

    public Collection<Workflow> getAllWorkflows() {
        return getCollection("Workflow");
    }

    public Collection<ch.dunes.model.pkg.Package> getAllPackages() {
        return getCollection("Package");
    }

    public Collection getAllTasks() {
        return getCollection("Task");
    }

    public Collection getAllWebViews() {
        return getCollection("WebView");
    }

    public Collection getAllPolicyTemplates() {
        return getCollection("PolicyTemplate");
    }

    public Collection getAllAuthorizationElements() {
        return getCollection("AuthorizationElement");
    }

    public Collection getAllWorkflowInputs() {
        return getCollection("WorkflowInput");
    }

    public Collection<WorkflowCategory> getRootWorkflowCategorys() {
        return getCollection("WorkflowCategory");
    }

    public Collection getRootScriptModuleCategorys() {
        return getCollection("ScriptModuleCategory");
    }

    public Collection getRootPolicyTemplateCategorys() {
        return getCollection("PolicyTemplateCategory");
    }

    public Collection getRootConfigurationElementCategorys() {
        return getCollection("ConfigurationElementCategory");
    }

    public Collection getRootResourceElementCategorys() {
        return getCollection("ResourceElementCategory");
    }

    /**
     * Adds a new element to the kept list of its type. A new category may or may not be a root
     * one, so the kept root list of its type is dropped and read again on next access.
     */
    public synchronized void objectInserted(Object object) {
        // Keyed by simple class name, which must equal the type the list was read under; an object
        // of a class with another simple name matches no list and is ignored.
        String type = typeOf(object);
        Collection kept = collections().get(type);
        // A list never read needs no update, because its first read brings the element in.
        if (kept == null) {
            return;
        }
        if (type.endsWith(CATEGORY_SUFFIX)) {
            collections().remove(type);
        } else if (!kept.contains(object)) {
            kept.add(object);
        }
    }

    public synchronized void objectDeleted(Object object) {
        Collection kept = collections().get(typeOf(object));
        if (kept != null) {
            // Removal relies on the element's equals to find the listed instance.
            kept.remove(object);
        }
    }

    @Override
    public synchronized void invalidate() {
        // Every kept list is dropped, and the next access reads from the factory again.
        collections().clear();
    }

    /**
     * Synchronized with the updates, so a read and an insert never interleave on the map. The kept
     * list itself is returned, not a copy, so a change made by a caller is seen by all views.
     */
    private synchronized <T> Collection<T> getCollection(String type) {
        Collection kept = collections().get(type);
        if (kept == null) {
            try {
                // Copied into an ArrayList, so the inserts and deletes can change it whatever kind
                // of collection the factory returned.
                kept = new ArrayList(load(type));
                collections().put(type, kept);
            } catch (Exception e) {
                log.error("Unable to read the " + type + " elements: " + e.getMessage(), e);
                // A fresh list that is not kept, so a failed read is tried again on the next
                // access.
                return new ArrayList<T>();
            }
        }
        return kept;
    }

    private Collection load(String type) throws Exception {
        IVSOFactory factory = getVSOFactory();
        Collection result;
        // Packages and root categories have their own factory calls; every other type is found by
        // findAll under its name.
        if (type.equals("Package")) {
            result = factory.getAllPackages();
        } else if (type.equals("WorkflowCategory")) {
            result = factory.getRootWorkflowCategorys();
        } else if (type.equals("ScriptModuleCategory")) {
            result = factory.getRootScriptModuleCategorys();
        } else if (type.equals("PolicyTemplateCategory")) {
            result = factory.getRootPolicyTemplateCategorys();
        } else if (type.equals("ConfigurationElementCategory")) {
            result = factory.getRootConfigurationElementCategorys();
        } else if (type.equals("ResourceElementCategory")) {
            result = factory.getRootResourceElementCategorys();
        } else {
            result = factory.findAll(type);
        }
        // A null result counts as no elements.
        return result == null ? Collections.emptyList() : result;
    }

    /** the kept lists are named after the class of their elements */
    private static String typeOf(Object object) {
        return object.getClass().getSimpleName();
    }

    private Map<String, Collection> collections() {
        if (collections == null) {
            collections = new HashMap<String, Collection>();
        }
        return collections;
    }

    private IVSOFactory getVSOFactory() {
        // The constructor takes an IVSOFactory, and this cast relies on that.
        return (IVSOFactory) getFactory();
    }
}
