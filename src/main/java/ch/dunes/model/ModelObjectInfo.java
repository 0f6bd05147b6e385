package ch.dunes.model;

import ch.dunes.model.sdk.FinderResult;
import ch.dunes.model.sdk.ModuleInfo;

import java.lang.reflect.Method;

/**
 * The names under which model objects are shown: a display name, else a name, else the object's
 * text.
 */
public class ModelObjectInfo {

    private static final ModelObjectInfo SHARED = new ModelObjectInfo();

    public static ModelObjectInfo getSharedInfo() {
        return SHARED;
    }

    /**
     * "" for null; the display name of a plug-in object or module; else the getDisplayName or
     * getName value of the object when not null; else its toString.
     */
    public String getDisplayableName(Object object) {
        if (object == null) {
            return "";
        }
        // Plug-in objects and modules are asked directly, and their name is returned even when it
        // is null.
        if (object instanceof FinderResult) {
            return ((FinderResult) object).getDisplayName();
        }
        if (object instanceof ModuleInfo) {
            return ((ModuleInfo) object).getModuleDisplayName();
        }
        // A getter that is missing, fails or returns null counts as no value, so the next choice
        // is tried.
        String name = property(object, "getDisplayName");
        if (name == null) {
            name = property(object, "getName");
        }
        return name != null ? name : object.toString();
    }

    /**
     * The title of the object (getTitle, e.g. of a workflow run) when it has one, else its
     * displayable name.
     */
    public String getDisplayableTitle(Object object) {
        // A null title falls through to the name; a null object gives "".
        String title = object == null ? null : property(object, "getTitle");
        return title != null ? title : getDisplayableName(object);
    }

    /**
     * Any public no-argument method of that name counts, inherited ones included; every failure
     * gives null.
     */
    private static String property(Object object, String getter) {
        try {
            Method method = object.getClass().getMethod(getter);
            Object value = method.invoke(object);
            return value == null ? null : value.toString();
        } catch (Exception e) {
            return null;
        }
    }
}
