package com.vmware.o11n.model.loader;

import ch.dunes.model.IPackageable;
import ch.dunes.model.IVSOFactory;
import ch.dunes.model.client.VSOFactoryClient;
import ch.dunes.model.dunes.DunesObject;
import ch.dunes.model.dunes.ScriptModule;
import ch.dunes.model.pkg.Package;
import ch.dunes.model.type.ConvertorContext;
import ch.dunes.model.workflow.Workflow;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * A client whose elements are those a module loader read from files: the lookups of elements
 * (by type, id, name) are answered from them, with this client as their factory. The other
 * operations go to the server given, if any; without one they fail with IllegalStateException.
 */
public class VSOFactoryClientFileSystem extends VSOFactoryClient {

    private final IVSOFactory server;
    private final ModuleLoader loader;

    /**
     * @param server the server for the operations files cannot answer, or null to work offline
     */
    public VSOFactoryClientFileSystem(IVSOFactory server, ModuleLoader loader) {
        this.server = server;
        this.loader = loader;
    }

    @Override
    protected IVSOFactory remote() {
        if (server == null) {
            // Thrown at each call that needs the server, not at construction, so an offline client
            // works until then.
            throw new IllegalStateException("Not available offline: the elements are read from files");
        }
        return server;
    }

    /**
     * @return the elements loaded of the type (dunes object name, e.g. "Workflow")
     */
    @Override
    public Collection findAll(String type) {
        List<IPackageable> result = new ArrayList<IPackageable>();
        // Walks every loaded element, parents' included, on each call.
        for (IPackageable element : loader.getElements()) {
            // Exact match on the dunes object name; elements that are not DunesObjects are never
            // returned.
            if (element instanceof DunesObject && ((DunesObject) element).getDunesObjectName().equals(type)) {
                result.add(bind(element));
            }
        }
        return result;
    }

    @Override
    public Object findForId(String type, String id, ConvertorContext context) {
        for (Object element : findAll(type)) {
            // A null id finds nothing; the first element with the id wins.
            if (id != null && id.equals(((IPackageable) element).getId())) {
                return element;
            }
        }
        return null;
    }

    @Override
    public Workflow getWorkflowForId(String id) {
        // Null when no loaded workflow has the id.
        return (Workflow) findForId("Workflow", id, null);
    }

    @Override
    public ScriptModule getScriptModule(String moduleName, String actionName) {
        for (Object element : findAll("ScriptModule")) {
            ScriptModule action = (ScriptModule) element;
            // Both the action name and the module name must match; the first match wins.
            if (action.getName().equals(actionName) && moduleName.equals(action.getScriptModuleCategoryName())) {
                return action;
            }
        }
        return null;
    }

    @Override
    public Collection<Package> getAllPackages() {
        List<Package> result = new ArrayList<Package>();
        for (Object element : findAll("Package")) {
            result.add((Package) element);
        }
        return result;
    }

    @Override
    public Package getPackageForName(String name) {
        for (Package pkg : getAllPackages()) {
            // The first package of that name wins.
            if (pkg.getName().equals(name)) {
                return pkg;
            }
        }
        return null;
    }

    private IPackageable bind(IPackageable element) {
        // Changes the element itself: one that already has a factory keeps it, only unbound ones
        // get this client.
        if (((DunesObject) element).getFactory() == null) {
            ((DunesObject) element).setFactory(this);
        }
        return element;
    }
}
