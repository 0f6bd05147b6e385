package ch.dunes.scripting.jsmodel;

import ch.dunes.vso.sdk.SDKModuleDescription;
import ch.dunes.vso.sdk.scripting.SDKObjectDescription;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.mozilla.javascript.NativeArray;
import org.mozilla.javascript.NativeObject;
import org.mozilla.javascript.ScriptRuntime;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.Undefined;
import org.mozilla.javascript.Wrapper;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The scripting definitions shared by all script runs: which scripting object wraps which Java
 * class of the loaded plug-ins (the mappers), and the conversion of script values to Java.
 */
public class Definitions {

	private static final Logger log = LoggerFactory.getLogger(Definitions.class);

	/**
	 * A single instance for the whole process, so every script run sees the same mappers.
	 */
	private static final Definitions sharedDefinition = new Definitions();

	private final List<SDKModuleDescription> modules = new ArrayList<SDKModuleDescription>();
	private Map<Class<?>, String> mappers = new HashMap<Class<?>, String>();

	public static Definitions getSharedDefinition() {
		return sharedDefinition;
	}

	/**
	 * Makes the scripting objects of a plug-in module known; they are mapped at the next
	 * {@link #loadMappers()}.
	 */
	public synchronized void addModule(SDKModuleDescription module) {
		// Adding a module that is already present, by equals, is ignored.
		if (!modules.contains(module)) {
			modules.add(module);
		}
	}

	public synchronized void removeModule(SDKModuleDescription module) {
		// The module's mappings stay in effect until the next loadMappers.
		modules.remove(module);
	}

	/**
	 * Maps the Java class of each scripting object of the known modules to its scripting name; a
	 * class that cannot be loaded is left out.
	 */
	public synchronized void loadMappers() {
		// The map is built apart and then swapped in whole, so a class that fails only drops its
		// own entry.
		Map<Class<?>, String> loaded = new HashMap<Class<?>, String>();
		for (SDKModuleDescription module : modules) {
			for (Object o : module.getObjectDescrptions()) {
				SDKObjectDescription od = (SDKObjectDescription) o;
				try {
					// initialize=false loads the class from the plug-in's own loader without
					// running static initializers. If two modules map the same class, the later
					// one wins.
					loaded.put(Class.forName(od.getJavaClassName(), false, module.getClassLoader()), od.getScriptingName());
				} catch (ClassNotFoundException | LinkageError e) {
					log.warn("Scripting object '" + od.getScriptingName() + "' of plug-in '" + module.getModuleName() + "' : class not found " + od.getJavaClassName());
				}
			}
		}
		mappers = loaded;
	}

	/**
	 * The scripting name for objects of this class: the mapping of the class itself, else of the
	 * nearest superclass, else of an implemented interface; null when none.
	 */
	public synchronized String getScriptingName(Class<?> javaClass) {
		// The whole superclass chain is searched before any interface. For example, if C extends
		// mapped class B and implements mapped interface I, C gets B's name.
		for (Class<?> c = javaClass; c != null; c = c.getSuperclass()) {
			String name = mappers.get(c);
			if (name != null) {
				return name;
			}
		}
		for (Class<?> c = javaClass; c != null; c = c.getSuperclass()) {
			// Only interfaces declared directly on each class are checked, not interfaces those
			// interfaces extend.
			for (Class<?> i : c.getInterfaces()) {
				String name = mappers.get(i);
				if (name != null) {
					return name;
				}
			}
		}
		return null;
	}

	/**
	 * The Java value of a script value: wrapped objects unwrapped, undefined as null, script
	 * strings as String, arrays as lists, dates as Date, plain objects as maps; others unchanged.
	 */
	public static Object toJavaObject(Object value) {
		// Script undefined and Java null both become null.
		if (value == null || value instanceof Undefined) {
			return null;
		}
		if (value instanceof Wrapper) {
			return ((Wrapper) value).unwrap();
		}
		// Script strings may be other CharSequence kinds, such as concatenated strings; they
		// always come out as String.
		if (value instanceof CharSequence) {
			return value.toString();
		}
		if (value instanceof NativeArray) {
			NativeArray array = (NativeArray) value;
			List<Object> list = new ArrayList<Object>();
			for (int i = 0; i < array.getLength(); i++) {
				list.add(toJavaObject(array.get(i, array)));
			}
			return list;
		}
		if (value instanceof Scriptable && "Date".equals(((Scriptable) value).getClassName())) {
			// The time value in milliseconds; any fraction is dropped. An invalid date is NaN, and
			// the cast turns it into 0, the epoch.
			return new Date((long) ScriptRuntime.toNumber(value));
		}
		if (value instanceof NativeObject) {
			// LinkedHashMap keeps the getIds order. Numeric keys become strings, so {0: "a"} gives
			// the key "0".
			Map<String, Object> map = new LinkedHashMap<String, Object>();
			NativeObject object = (NativeObject) value;
			for (Object id : object.getIds()) {
				Object item = id instanceof Integer ? object.get(((Integer) id).intValue(), object) : object.get(id.toString(), object);
				map.put(id.toString(), toJavaObject(item));
			}
			return map;
		}
		// Numbers, booleans and other values pass through unchanged.
		return value;
	}
}
