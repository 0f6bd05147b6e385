package ch.dunes.vso.sdk;

import ch.dunes.scripting.jsmodel.Definitions;
import ch.dunes.vso.sdk.api.ScriptingAttribute;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.Undefined;
import org.mozilla.javascript.WrappedException;
import org.mozilla.javascript.Wrapper;

/**
 * Reads and writes the attributes of the Java object of a {@link DynamicWrapper} and converts
 * values between script and Java. An attribute "name" is the getter getName() or isName(), the
 * setter setName(value), or else a public field "name"; a prototype (no Java object) reaches the
 * static ones. In a strict wrapper, a getter or setter needs a {@link ScriptingAttribute}
 * annotation.
 */
public class DynamicWrapperHelper {

	/**
	 * Returned by {@link #dynamicGet} when the object has no such attribute.
	 */
	public static final Object NOT_FOUND_OBJECT = new Object();

	/**
	 * The value of the attribute, or {@link #NOT_FOUND_OBJECT}. The preferred result type of the
	 * mapping is documentation only: the value is converted by its own class.
	 */
	public static Object dynamicGet(DynamicWrapper wrapper, String javaName, String preferedResultType) {
		// Null for a prototype; the lookups then match only static members, so invoking on null is
		// valid.
		Object target = wrapper.getJavaObject();
		Method getter = findGetter(wrapper, javaName);
		try {
			// A getter wins over a public field of the same name.
			if (getter != null) {
				getter.setAccessible(true);
				return getter.invoke(target);
			}
			Field field = findField(wrapper, javaName);
			if (field != null) {
				return field.get(target);
			}
		} catch (IllegalAccessException e) {
			throw Context.reportRuntimeError("Attribute '" + javaName + "' not accessible : " + e.getMessage());
		} catch (InvocationTargetException e) {
			// An exception of the getter reaches the script as its own, not as an access error.
			throw new WrappedException(e.getTargetException());
		}
		// Tells a missing attribute apart from one whose value is null.
		return NOT_FOUND_OBJECT;
	}

	public static boolean dynamicHas(DynamicWrapper wrapper, String javaName) {
		// Setters are not looked at, so an attribute with only a setter counts as absent.
		return findGetter(wrapper, javaName) != null || findField(wrapper, javaName) != null;
	}

	/**
	 * Sets the attribute from a script value; false when the object has no such attribute.
	 * IllegalArgumentException when the value does not fit.
	 */
	public static boolean dynamicSet(DynamicWrapper wrapper, String javaName, Object value, String scriptingName) {
		Object target = wrapper.getJavaObject();
		Method setter = findSetter(wrapper, javaName);
		try {
			if (setter != null) {
				setter.setAccessible(true);
				// The value is converted to the type of the setter's single parameter.
				setter.invoke(target, convertArgument(value, setter.getParameterTypes()[0]));
				return true;
			}
			Field field = findField(wrapper, javaName);
			// A final field counts as not writable and gives false, like a missing attribute.
			if (field != null && !Modifier.isFinal(field.getModifiers())) {
				field.set(target, convertArgument(value, field.getType()));
				return true;
			}
		} catch (IllegalAccessException e) {
			throw Context.reportRuntimeError("Attribute '" + scriptingName + "' not writable : " + e.getMessage());
		} catch (InvocationTargetException e) {
			throw new WrappedException(e.getTargetException());
		}
		return false;
	}

	/**
	 * The attribute names of the object: its readable properties and public fields.
	 */
	public static Object[] dynamicIds(DynamicWrapper wrapper) {
		// A name found both as a getter and a field is listed once, in the order found.
		Set<String> ids = new LinkedHashSet<String>();
		Class<?> javaClass = classOf(wrapper);
		if (javaClass == null) {
			return new Object[0];
		}
		// A prototype lists the static members, an instance the instance ones.
		boolean statics = wrapper.getJavaObject() == null;
		for (Method method : javaClass.getMethods()) {
			// Getters declared by Object are skipped, so getClass() never shows up as "class".
			if (Modifier.isStatic(method.getModifiers()) != statics || method.getParameterTypes().length != 0 || method.getDeclaringClass() == Object.class) {
				continue;
			}
			String name = method.getName();
			// "get" or "is" alone names nothing; "is" counts only with a boolean result. getName
			// gives "name", isOpen gives "open".
			if (name.startsWith("get") && name.length() > 3) {
				ids.add(decapitalize(name.substring(3)));
			} else if (name.startsWith("is") && name.length() > 2 && (method.getReturnType() == boolean.class || method.getReturnType() == Boolean.class)) {
				ids.add(decapitalize(name.substring(2)));
			}
		}
		for (Field field : javaClass.getFields()) {
			if (Modifier.isStatic(field.getModifiers()) == statics) {
				ids.add(field.getName());
			}
		}
		return ids.toArray();
	}

	/**
	 * The Java value for a parameter of the given type: wrappers unwrapped, undefined as null
	 * (zero or false for a primitive), then the script engine's own conversion.
	 */
	public static Object convertArgument(Object value, Class<?> type) {
		if (value instanceof Wrapper) {
			value = ((Wrapper) value).unwrap();
		}
		if (value == null || value instanceof Undefined) {
			// Null cannot be passed for a primitive parameter, so undefined and null give its zero
			// or false.
			return type.isPrimitive() ? defaultValue(type) : null;
		}
		// A CharSequence for an Object parameter is not passed as it is but converted below.
		if (type.isInstance(value) && !(value instanceof CharSequence && type == Object.class)) {
			return value;
		}
		if (type == Object.class) {
			return Definitions.toJavaObject(value);
		}
		return Context.jsToJava(value, type);
	}

	/**
	 * The script value of a Java value: texts, numbers and booleans as they are, characters as
	 * text, arrays and collections as script arrays, dates as script dates, plug-in objects in
	 * the scripting object mapped to their class, others left to the script engine.
	 */
	public static Object javaToJS(Scriptable scope, Object value) {
		// Script objects are already script values and pass unchanged.
		if (value == null || value instanceof String || value instanceof Number || value instanceof Boolean || value instanceof Scriptable) {
			return value;
		}
		if (value instanceof Character) {
			return value.toString();
		}
		Context cx = Context.getCurrentContext();
		// Without a current context no script arrays or dates can be made, so the value is
		// returned unconverted.
		if (cx == null) {
			return value;
		}
		Scriptable top = ScriptableObject.getTopLevelScope(scope);
		if (value.getClass().isArray()) {
			Object[] elements = new Object[Array.getLength(value)];
			for (int i = 0; i < elements.length; i++) {
				// Elements are converted one by one, so nested arrays become nested script arrays.
				elements[i] = javaToJS(scope, Array.get(value, i));
			}
			return cx.newArray(top, elements);
		}
		if (value instanceof Collection) {
			Collection<?> collection = (Collection<?>) value;
			// The size is taken first and the elements in iterator order.
			Object[] elements = new Object[collection.size()];
			Iterator<?> it = collection.iterator();
			for (int i = 0; i < elements.length; i++) {
				elements[i] = javaToJS(scope, it.next());
			}
			return cx.newArray(top, elements);
		}
		if (value instanceof Date) {
			// The date travels as milliseconds since the epoch: new Date(0) becomes the script
			// Date 0.
			return cx.newObject(top, "Date", new Object[] { Double.valueOf(((Date) value).getTime()) });
		}
		String scriptingName = Definitions.getSharedDefinition().getScriptingName(value.getClass());
		if (scriptingName != null) {
			DynamicWrapper instance = DynamicWrapper.createInstance(top, scriptingName);
			// With no instance made, the value falls through to the script engine's conversion.
			if (instance != null) {
				instance.setJavaObject(value);
				return instance;
			}
		}
		return Context.javaToJS(value, top);
	}

	private static Class<?> classOf(DynamicWrapper wrapper) {
		Object target = wrapper.getJavaObject();
		// Without a Java object the wrapped class is searched, as for a prototype.
		return target != null ? target.getClass() : wrapper.getWrappedClass();
	}

	private static Method findGetter(DynamicWrapper wrapper, String javaName) {
		// getX is tried before isX.
		Method getter = findMethod(wrapper, "get" + capitalize(javaName), 0);
		if (getter == null) {
			getter = findMethod(wrapper, "is" + capitalize(javaName), 0);
		}
		return getter;
	}

	private static Method findSetter(DynamicWrapper wrapper, String javaName) {
		return findMethod(wrapper, "set" + capitalize(javaName), 1);
	}

	private static Method findMethod(DynamicWrapper wrapper, String name, int parameterCount) {
		Class<?> javaClass = classOf(wrapper);
		if (javaClass == null) {
			return null;
		}
		boolean statics = wrapper.getJavaObject() == null;
		for (Method method : javaClass.getMethods()) {
			// Among several setX overloads with one parameter, the first in getMethods order is
			// taken, and Java leaves that order unspecified.
			if (method.getName().equals(name) && method.getParameterTypes().length == parameterCount && Modifier.isStatic(method.getModifiers()) == statics
					&& (!isStrict(wrapper) || method.getAnnotation(ScriptingAttribute.class) != null)) {
				return method;
			}
		}
		return null;
	}

	private static Field findField(DynamicWrapper wrapper, String javaName) {
		Class<?> javaClass = classOf(wrapper);
		// A strict wrapper exposes no fields, only annotated getters and setters.
		if (javaClass == null || isStrict(wrapper)) {
			return null;
		}
		try {
			Field field = javaClass.getField(javaName);
			// A static field is reached only through the prototype, an instance field only through
			// an object.
			return Modifier.isStatic(field.getModifiers()) == (wrapper.getJavaObject() == null) ? field : null;
		} catch (NoSuchFieldException e) {
			return null;
		}
	}

	/**
	 * Instances take the strictness of their prototype.
	 */
	private static boolean isStrict(DynamicWrapper wrapper) {
		Scriptable prototype = wrapper.getPrototype();
		// A prototype uses only its own flag; an instance is also strict when its prototype is a
		// strict DynamicWrapper.
		return wrapper.isStrict() || (!wrapper.isPrototype() && prototype instanceof DynamicWrapper && ((DynamicWrapper) prototype).isStrict());
	}

	private static Object defaultValue(Class<?> type) {
		if (type == boolean.class) {
			return Boolean.FALSE;
		} else if (type == char.class) {
			return Character.valueOf((char) 0);
		}
		// Other primitives get zero converted to their type, such as 0L for long.
		return Context.jsToJava(Integer.valueOf(0), type);
	}

	private static String capitalize(String name) {
		// "name" gives "Name"; an empty name is returned as it is, so charAt is never called on
		// it.
		return name.isEmpty() ? name : Character.toUpperCase(name.charAt(0)) + name.substring(1);
	}

	private static String decapitalize(String name) {
		// Called only with at least one character, as the length checks of dynamicIds ensure.
		// "URL" gives "uRL".
		return Character.toLowerCase(name.charAt(0)) + name.substring(1);
	}
}
