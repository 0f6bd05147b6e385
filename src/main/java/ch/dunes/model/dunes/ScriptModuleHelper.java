package ch.dunes.model.dunes;

import ch.dunes.model.IParameter;
import ch.dunes.model.IVSOFactory;
import ch.dunes.model.type.Type;
import ch.dunes.util.DunesServerException;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Vector;

/**
 * Finding, naming and copying actions.
 */
public class ScriptModuleHelper {

    private ScriptModuleHelper() {
    }

    /**
     * The action of a module (names as in System.getModule("module").action): the module name is
     * matched without regard to case, the action name exactly; null when there is none.
     */
    public static ScriptModule findScriptModule(IVSOFactory factory, String moduleName, String actionName)
            throws RemoteException, DunesServerException {
        // Only root modules are searched.
        List<?> categories = factory.getRootScriptModuleCategorys();
        for (Object o : categories) {
            ScriptModuleCategory category = (ScriptModuleCategory) o;
            // The first module matching wins: if it lacks the action, null is returned even when
            // another module matches the name in another case.
            if (category.getName() != null && category.getName().equalsIgnoreCase(moduleName)) {
                return category.getScriptModuleWithName(actionName);
            }
        }
        return null;
    }

    /** True when another action of the module of the given one already has the name. */
    public static boolean nameAlreadyExists(String name, IVSOFactory factory, ScriptModule module)
            throws RemoteException, DunesServerException {
        // For an action outside any module the module name is null, no module matches and the
        // answer is false.
        ScriptModule found = findScriptModule(factory, module.getScriptModuleCategoryName(), name);
        // The action itself is excluded, so keeping its own name is allowed.
        return found != null && !found.equals(module);
    }

    /**
     * A new action (no id) copying the given one under another name: its fields, parameters,
     * content and version history.
     */
    public static ScriptModule cloneScriptModule(ScriptModule source, String newName) {
        // A null id marks a new object not stored yet.
        ScriptModule copy = new ScriptModule(source.getFactory(), null);
        cloneScriptModule(source, copy);
        copy.setName(newName);
        copy.setScriptModuleCategory(source.getScriptModuleCategory());
        // The history object is shared with the source, not copied.
        copy.setVersionHistory(source.getVersionHistory());
        return copy;
    }

    /**
     * Copies the fields, parameters and content (script and obfuscation owner) of an action into
     * another one; the target keeps its id, category and lock.
     */
    public static void cloneScriptModule(ScriptModule source, ScriptModule target) {
        target.setName(source.getName());
        target.setDescription(source.getDescription());
        target.setResultType(source.getResultType());
        target.setVersion(source.getVersion());
        target.setAllowedOperations(source.getAllowedOperations());
        Vector<ScriptModuleParameter> parameters = new Vector<ScriptModuleParameter>();
        for (Object parameter : source.getParameters()) {
            // Each parameter is cloned so the copies can be edited apart from the source. Every
            // source parameter must be a ScriptModuleParameter.
            parameters.add((ScriptModuleParameter) ((ScriptModuleParameter) parameter).clone());
        }
        // Also writes the target's xmlParameterString.
        target.setParameters(parameters);
        IContentApproval content = source.getScriptModuleContent();
        // The content must be a DunesObjectContent; a source without content gives a target
        // without content.
        target.setScriptModuleContent(content == null ? null : ((DunesObjectContent) content).copy());
    }

    /** The composite types the parameters and result of an action use (element types for arrays). */
    public static Collection<String> collectCustomTypes(ScriptModule module) {
        // Each type once, in the order first used: parameters in order, then the result type.
        Collection<String> types = new LinkedHashSet<String>();
        List<String> used = new ArrayList<String>();
        for (Object parameter : module.getParameters()) {
            used.add(((IParameter) parameter).getType());
        }
        used.add(module.getResultType());
        for (String type : used) {
            // For an array the element type is checked, so an array of a composite type adds that
            // composite type.
            String base = Type.isArray(type) ? Type.getElementType(type) : type;
            if (base != null && Type.isCompositeType(base)) {
                types.add(base);
            }
        }
        return types;
    }
}
