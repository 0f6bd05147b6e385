/*
 * Keeps a module's name, its description and its list of ScriptModule actions. The actions are
 * found by their scriptModuleCategoryId on first use and cached in a transient list until
 * invalidate clears it. Setting the list copies it and points each action back at this module, so
 * a later lookup by name searches the cached copy.
 */
package ch.dunes.model.dunes;

import ch.dunes.model.IObjectFactory;
import ch.dunes.model.ar.IAccessRightsOwner;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * A module: a named folder of actions. Its actions are read from the factory when first needed
 * and kept until invalidate.
 */
public class ScriptModuleCategory extends DunesObject implements IAccessRightsOwner {

    private static final long serialVersionUID = 1L;

    private String name;
    private String description;

    private transient List<ScriptModule> scriptModules;

    public ScriptModuleCategory(IObjectFactory factory, String id) {
        super(factory, id);
    }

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

    public Collection<ScriptModule> getScriptModules() {
        if (scriptModules == null) {
            setScriptModules(ModelQueryHelper.<ScriptModule> findChildren(this, "ScriptModule", "scriptModuleCategoryId"));
        }
        return scriptModules;
    }

    /** Sets the actions of this module (null: read them again when needed). */
    public void setScriptModules(Collection<ScriptModule> modules) {
        // Because of the copy, later changes to the caller's collection do not reach the cache;
        // the list returned by getScriptModules is the cached list itself.
        scriptModules = modules == null ? null : new ArrayList<ScriptModule>(modules);
        if (modules != null) {
            for (ScriptModule module : modules) {
                module.setScriptModuleCategory(this);
            }
        }
    }

    public ScriptModule getScriptModuleWithName(String name) {
        for (ScriptModule module : getScriptModules()) {
            // Actions without a name are skipped and the first match wins; a null name finds
            // nothing, because equals(null) is false.
            if (module.getName() != null && module.getName().equals(name)) {
                return module;
            }
        }
        return null;
    }

    @Override
    public void invalidate() {
        scriptModules = null;
    }
}
