package ch.dunes.query;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * A node of a query tree: an expression on one attribute of the searched objects, or a
 * combination (and, or) of nodes. The tree travels to the server; matches evaluates it on an
 * object, where the objects are filtered locally. toString gives the query text.
 */
public abstract class QueryElement implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Whether the object satisfies this node.
     */
    public abstract boolean matches(Object object);

    /**
     * The value of the attribute of a bean: its getter (getX or isX, public), else its field of
     * that name; null when the object has neither.
     */
    protected static Object attributeValue(Object object, String attribute) {
        if (object == null || attribute == null || attribute.length() == 0) {
            return null;
        }
        // For "name" the getters tried are getName, then isName.
        String suffix = Character.toUpperCase(attribute.charAt(0)) + attribute.substring(1);
        for (String prefix : new String[] { "get", "is" }) {
            try {
                // getMethod finds public no-argument methods only, inherited ones included.
                Method getter = object.getClass().getMethod(prefix + suffix);
                return getter.invoke(object);
            } catch (NoSuchMethodException e) {
                // try the next form
            } catch (Exception e) {
                // A getter that exists but throws or cannot be called gives null, and the field is
                // not tried.
                return null;
            }
        }
        // The class chain is walked from the object's own class up, so a private field of a
        // superclass is found. The nearest one wins.
        for (Class<?> c = object.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(attribute);
                // If access is refused, the catch below turns it into null.
                field.setAccessible(true);
                return field.get(object);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            } catch (Exception e) {
                return null;
            }
        }
        return null;
    }
}
