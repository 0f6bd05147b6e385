/*
 * Exposes a Java class to Rhino scripts as a prototype object, and each Java object made from it
 * as an instance wrapper. defineWrapper registers a prototype under its scripting name. A script's
 * new reaches construct, which builds an instance whose prototype is that registration; the static
 * createInstance does the same for Java callers, with the Java object set afterwards. Reads and
 * writes try an IPropertyBean first, then Java attributes and methods through
 * DynamicWrapperHelper, translating names with mappings held on the prototype.
 */
package ch.dunes.vso.sdk;

import ch.dunes.log.IgnoredException;
import ch.dunes.scripting.common.ISDKObject;
import ch.dunes.scripting.jsmodel.Definitions;
import ch.dunes.util.IPropertyBean;
import ch.dunes.util.NoSuchPropertyException;
import ch.dunes.util.ObjectCompare;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Properties;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.EvaluatorException;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.JavaScriptException;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.Wrapper;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DynamicWrapper extends ScriptableObject implements Function, Wrapper, ISDKObject {

	private static final Logger log = LoggerFactory.getLogger(DynamicWrapper.class);


	/**
	 * Copied from the prototype into each instance and handed to every method wrapper;
	 * getPluginName reads it.
	 */
	private IWrapperFactory m_factory;
	private String m_scriptingName; // JSName (unique)
	/**
	 * On an instance this is its prototype DynamicWrapper, the path getLocalName and addMapping
	 * take to the shared mappings.
	 */
	private Scriptable m_prototype; // normal scripting prototype
	/**
	 * Filled only on the prototype; instances read it through getPrototype.
	 */
	private Properties m_mapping = new Properties(); // scripting name -> java translation mapping
	/**
	 * Null on prototypes; on instances set by the constructor path or setJavaObject.
	 */
	private Object javaObject; // Java Object
	private Class javaClass; // Associated Java Class
	private boolean isPrototype = false; // are we Class or instance ?
	/**
	 * Each wrapper has its own monitor, so an instance and its prototype do not block each other.
	 */
	private final Object locking = new Object();  // guards get/set access on the wrapped object

	/**
	 * Passed into the one-to-one translators that getLocalName builds for unmapped names;
	 * addMapping entries are built non-strict.
	 */
	private boolean m_strict;

	/**
	 * Registers a new prototype wrapper for the given Java class in the scope.
	 */
	public static DynamicWrapper defineWrapper(Scriptable scope, String name, Class clazz, IWrapperFactory factory) {
		// Marking it a prototype makes addMapping store here and getLocalName read this wrapper's
		// own map; registration errors are swallowed and the wrapper is still returned.
		DynamicWrapper dObject;
		dObject = new DynamicWrapper(name);
		dObject.isPrototype = true;
		dObject.javaClass = clazz;
		dObject.m_factory = factory;

		try {
			definePrototype(scope, dObject, true);
		} catch (Exception e) {
			IgnoredException.ignore(e);
		}

		return dObject;
	}

	public static void undefineWrapper(Scriptable scope, String name) {
		try {
			undefinePrototype(scope, name);
		} catch (Exception e) {
			IgnoredException.ignore(e);
		}
	}

	// ------------------------------ Internal Methods -------------------------------------

	private DynamicWrapper(String name) {
		m_scriptingName = name;
	}

	public String getClassName() {
		return m_scriptingName;
	}

    public String getTypeOf() {
       return "function";
    }

	/**
	 * Order: IPropertyBean property, the _finderResultAttribute name (only for an
	 * SDKModuleDescription factory), a Java attribute via dynamicGet, then a method wrapper kept
	 * only if methodExists confirms it. Hits pass through javaToJS; misses give
	 * Scriptable.NOT_FOUND so Rhino goes on along the prototype chain.
	 */
	public Object get(String inputName, Scriptable start) {
		Context.getCurrentContext();

		DynamicWrapperTranslator signature = getLocalName(inputName);

		Object result = null;
		boolean found = false;
		synchronized (locking) { // avoid parallel get/set on wrapped object :
									// locking while accessing objects attributes
			if (javaObject instanceof IPropertyBean) {
				try {
					result = ((IPropertyBean) javaObject).getProperty(inputName);
					found = true;
				} catch (NoSuchPropertyException e) {
					found = false;
				}
			}

			if (!found && "_finderResultAttribute".equals(inputName) && m_factory instanceof SDKModuleDescription) {
				// Returned directly, without the javaToJS conversion other results get.
				return new ToFinderResultAttributeMethod(this);
			}

			if (!found) {
				// not a JS property, not Special
				// try first an attribute
				result = DynamicWrapperHelper.dynamicGet(this, signature.getJavaName(), signature.getPreferedResultType());
				// The sentinel separates a missing attribute from one whose value is null; null
				// counts as found.
				if (result == DynamicWrapperHelper.NOT_FOUND_OBJECT) {
					// then a method as a JS function
					WrappedJavaMethod njm = findMatchingMethod(signature, start, inputName);
					if (njm != null) {
						if (njm.methodExists(this)) {
							result = njm; // JS function
							found = true;
						} else {
							log.warn(String.format("Property named '%s' not found on object : %s", inputName, getClassName()));
						}
					}
				} else {
					found = true;
				}
			}
		}

		if (!found) {
			result = Scriptable.NOT_FOUND;
		} else {
			// for attributes getter/setters
			// Allow to handle conversion or cast of special objects dynamically
			// (List <-> Array / long <-> Date or Number)...
			result = DynamicWrapperHelper.javaToJS(this, result);
		}
		return result;
	}

	private Object getByGetter(String attName) {

		return null;
	}

	/**
	 * Builds a new WrappedJavaMethod on each call and never returns null; existence is only known
	 * through methodExists.
	 */
	public WrappedJavaMethod findMatchingMethod(DynamicWrapperTranslator sign, Scriptable start, String scriptingName) {
		WrappedJavaMethod njm = new WrappedJavaMethod(m_factory, sign, scriptingName, this);
		njm.setParentScope(this);

		return njm;
	}

	public Object get(int index, Scriptable start) {
		return null;
	}

	/**
	 * For an IPropertyBean the bean's answer is final and reflection is not consulted;
	 * _finderResultAttribute is reported whatever the factory.
	 */
	public boolean has(String inputName, Scriptable start) {
		DynamicWrapperTranslator signature = getLocalName(inputName);

		if (signature == null) {
			return false;
		}

		boolean result = false;

		synchronized (locking) {
			if (javaObject instanceof IPropertyBean) {
				try {
					((IPropertyBean) javaObject).getProperty(inputName);
					return true;
				} catch (NoSuchPropertyException e) {
					return false;
				}
			}

			if ("_finderResultAttribute".equals(inputName)) {
				return true;
			}

			result = DynamicWrapperHelper.dynamicHas(this, signature.getJavaName());
			if (!result) {
				// Because findMatchingMethod never returns null, any name past this point is
				// reported present; get still checks methodExists and may return NOT_FOUND.
				WrappedJavaMethod njm = findMatchingMethod(signature, start, inputName);
				if (njm != null) {
					result = true;
				}
			}
		}
		return result;
	}

	public boolean has(int index, Scriptable start) {
		return false;
	}

	/**
	 * The bean gets the value after Definitions.toJavaObject; dynamicSet gets the raw script
	 * value. A miss raises EvaluatorException.
	 */
	public void put(String inputName, Scriptable start, Object value) {
		DynamicWrapperTranslator signature = getLocalName(inputName);

		boolean found = false;

		synchronized (locking) {
			if (javaObject instanceof IPropertyBean) {
				try {
					value = Definitions.toJavaObject(value);

					((IPropertyBean) javaObject).setProperty(inputName, value);
					found = true;
				} catch (NoSuchPropertyException e) {
					found = false;
				}
			}

			if (!found) {
				try {
					found = DynamicWrapperHelper.dynamicSet(this, signature.getJavaName(), value, inputName);
				} catch (SecurityException e) {
					found = false;
				} catch (IllegalArgumentException e) {
					// Rethrown with class, Java name, value and runtime class so the failing
					// assignment can be identified; a SecurityException counts as not found.
					throw new IllegalArgumentException("setter value type mismatch "+getClassName()+"."+signature.getJavaName()+" = "+value+" ["+(value != null ? value.getClass() : null) + "] ");
				}
			}
		}

		// The constructor exemption lets definePrototype store its constructor property even when
		// no Java setter takes it.
		if (!inputName.equals("constructor") && !found) {
			throw new EvaluatorException("Property or method '" + inputName + "' not found on object " + getClassName());
		}
	}

	public void put(int index, Scriptable start, Object value) {
	}

	public void delete(String name) {
	}

	public void delete(int index) {
	}

	public Scriptable getPrototype() {
		return m_prototype;
	}

	public void setPrototype(Scriptable prototype) {
		m_prototype = prototype;
	}

	public Scriptable getParentScope() {
		return super.getParentScope();
	}

	public void setParentScope(Scriptable parent) {
		super.setParentScope(parent);
	}

	public Object[] getIds() {
		return DynamicWrapperHelper.dynamicIds(this);
	}

	/**
	 * String and null hints give the description text; other hints, such as Number, give null.
	 */
	public Object getDefaultValue(Class hint) {
		if (hint == String.class) {
			return _description();
		}

		if (hint == null) {
			return _description();
		}

		return null;
	}

	private String _description() {
		return "DynamicWrapper " + (isPrototype ? "(Class)" : "(Instance)") + " : [" + m_scriptingName + "]-[" + javaClass + "] -- VALUE : " + javaObject;
	}

	/**
	 * instanceof holds when the instance's prototype is a DynamicWrapper with the same scripting
	 * name, even if it is a different object; otherwise Rhino's default check runs.
	 */
	public boolean hasInstance(Scriptable instance) {
		if (instance.getPrototype() instanceof DynamicWrapper)
		{
			DynamicWrapper otherProto = (DynamicWrapper) instance.getPrototype();
			String otherName = otherProto.getClassName();
			String thisName = getClassName();
			
			if (otherName.equals(thisName)) return true;
		}

		return super.hasInstance(instance);
	}

	/**
	 * A call without new creates nothing and returns null.
	 */
	public Object call(Context cx, Scriptable scope, Scriptable thisObj, Object[] args) throws JavaScriptException {
		return null;
	}

	/*
	 * We are the DynamicWrapperPrototype, we are asked to create a new instance
	 */
	public Scriptable construct(Context cx, Scriptable scope, Object[] args) {
		// Each reflection failure is logged at debug level and rethrown as an EvaluatorException
		// naming the scripting type.
		try {
			DynamicWrapper object = createInstance(args);

			return object;
		} catch (InstantiationException e) {
			log.debug("construct-ERROR", e);
			throw new EvaluatorException("Unable to create object : " + m_scriptingName + " : " + e.getMessage());
		} catch (IllegalAccessException e) {
			log.debug("construct-ERROR", e);
			throw new EvaluatorException("Unable to create object : " + m_scriptingName + " : " + e.getMessage());
		} catch (SecurityException e) {
			log.debug("construct-ERROR", e);
			throw new EvaluatorException("Unable to create object : " + m_scriptingName + " : " + e.getMessage());
		} catch (IllegalArgumentException e) {
			log.debug("construct-ERROR", e);
			throw new EvaluatorException("Unable to create object, illegal arguments : " + m_scriptingName);
		} catch (InvocationTargetException e) {
			log.debug("construct-ERROR", e);
			throw new EvaluatorException("Unable to create object : " + m_scriptingName + " : " + e.getMessage());
		}
	}

	// ------------------------------------------------------------- Public Methods
	// -------------------------------------------------------------------

	//
	// register a prototype
	//
	public static void definePrototype(Scriptable scope, Scriptable proto, boolean isSealed) throws IllegalAccessException, InstantiationException, InvocationTargetException {
		// Chains to the scope's Object prototype, makes the wrapper its own constructor and
		// publishes it under getClassName(), so new Name(...) reaches construct.
		proto.setPrototype(getObjectPrototype(scope));
		proto.put("constructor", scope, proto);
		String className = proto.getClassName();
		scope.put(className, scope, proto);
		proto.setParentScope(scope);
	}

	public static void undefinePrototype(Scriptable scope, String name) throws IllegalAccessException, InstantiationException, InvocationTargetException {
		scope.delete(name);
	}

	// ------------------------------------------------------------- Internal Methods
	// -------------------------------------------------------------------

	/**
	 * For instance creation
	 */
	private DynamicWrapper createInstance(Object[] args) throws InstantiationException, SecurityException, IllegalArgumentException, IllegalAccessException, InvocationTargetException {
		// Shares class, factory and name with this prototype; mappings are reached through the
		// prototype set before returning.
		DynamicWrapper object = new DynamicWrapper(m_scriptingName);
		object.javaClass = javaClass;
		object.javaObject = null;
		object.m_factory = m_factory;

		object.setParentScope(this);

		boolean found = false;
		Class[] params = null;

		// Argument runtime classes, null for null arguments, are the exact types used for the
		// jsConstructor lookup; with no arguments params stays null, which getMethod treats as an
		// empty list.
		if (args != null && args.length > 0) {
			params = new Class[args.length];

			for (int i = 0; i < args.length; i++) {
				Object arg = args[i];

				if (arg != null) {
					params[i] = arg.getClass();
				} else {
					params[i] = null;
				}

			}
		}

		// first step : try contructor
		Constructor[] constructs = javaClass.getConstructors();
		Constructor goodOne = null;
		int needed = 0;
		if (args != null) {
			needed = args.length;
		}
		// Takes the first public constructor whose parameter count equals the argument count,
		// without comparing types; getConstructors has no set order. Example: new X("a", 2) with
		// X() and X(String,int) picks X(String,int), and convertArgument adapts each argument to
		// String and int.
		for (Constructor constructor : constructs) {
			if (constructor.getParameterTypes().length == needed) {
				goodOne = constructor;
				break;
			}
		}
		if (goodOne != null) {
			Object[] realArgs = null;
			if (needed > 0) {
				realArgs = new Object[needed];
				for (int i = 0; i < needed; i++) {
					Class desired = goodOne.getParameterTypes()[i];
					Object arg = args[i];
					realArgs[i] = DynamicWrapperHelper.convertArgument(arg, desired);
				}
			}
			object.javaObject = goodOne.newInstance(realArgs);
		}



		// newInstance never returns null, so a matched constructor skips jsConstructor; otherwise
		// a public no-argument constructor is needed, and its absence surfaces through construct.
		if (object.javaObject == null) {
			object.javaObject = javaClass.newInstance();
		} else {
			found = true;
		}

		if (!found) {
			Method m;
			// try look for constructor
			try {
				// Calls a public jsConstructor whose parameters equal the argument runtime classes
				// on the fresh object; if none exists the object stays as created.
				m = javaClass.getMethod("jsConstructor", params);
				m.invoke(object.javaObject, args);
				found = true;
			} catch (NoSuchMethodException e) {
				IgnoredException.ignore(e);
			}
		}

		if (!found && args != null && args.length > 0) {
			Method m;
			// try look for constructor
			try {
				m = javaClass.getMethod("jsConstructor", params);
				m.invoke(object.javaObject, args);
				found = true;
			} catch (NoSuchMethodException e) {
				IgnoredException.ignore(e);
			}
		}

		// force my prototype
		object.setPrototype(this);

		return object;
	}

	//
	// add a mapping (example : methodName, methodName(,) )
	//
	public void addMapping(String scriptName, String className, String preferedResult) {

		// An instance forwards to its prototype, so every instance of the type shares the mapping;
		// a repeated script name keeps the first entry and is reported on standard error. Example:
		// addMapping("size", "getSize()", null) makes "size" resolve to getSize with an empty
		// signature.
		if (isPrototype == true) {
			if (m_mapping.get(scriptName) == null) {
				m_mapping.put(scriptName, new DynamicWrapperTranslator(className, preferedResult, false));
			} else {
				System.err.println("DynamicWrapper.addMapping in SDK added a method or attribute with the same name twice : " + scriptName);
			}
		} else {
			((DynamicWrapper) getPrototype()).addMapping(scriptName, className, preferedResult);
		}
	}

	//
	// DynamicWrapperTranslator result represents the method signature
	// always callable for a DynamicWrapperInstance
	//

	private DynamicWrapperTranslator getLocalName(String scriptName) {
		// An instance's prototype must be a DynamicWrapper for this cast; unmapped names get a
		// one-to-one translator with this wrapper's strict flag, so the result is never null.
		DynamicWrapperTranslator result = null;
		if (isPrototype == true) {
			result = (DynamicWrapperTranslator) m_mapping.get(scriptName);
		} else {
			result = ((DynamicWrapper) getPrototype()).getLocalName(scriptName);
		}

		if (result == null) {
			// defaut signature mapping (one to one)
			result = new DynamicWrapperTranslator(scriptName, null, isStrict());
		}

		return result;
	}

	public Object unwrap() {

		return javaObject;
	}

	/**
	 * Sets the wrapped Java object.
	 */
	public void setJavaObject(Object original) {
		javaObject = original;
	}

	/**
	 * Returns the wrapped Java object.
	 */
	public Object getJavaObject() {
		return javaObject;
	}

	/**
	 * Sets strict mode, used for signature matching of the mapped methods.
	 */
	public void setStrict(boolean b) {
		m_strict = b;
	}

	/**
	 * Returns whether strict mode is enabled.
	 */
	public boolean isStrict() {
		return m_strict;
	}

	public Class getWrappedClass() {
		return javaClass;
	}

	/**
	 * internal method for wrapped object and prototype scriptable isPrototype
	 */
	public boolean isPrototype() {
		return isPrototype;
	}

	/**
	 * Two prototypes are equal when their own prototypes are; two instances when ObjectCompare
	 * finds their Java objects equal; a prototype never equals an instance.
	 */
	protected Object equivalentValues(Object value) {
		if (value instanceof DynamicWrapper) {
			DynamicWrapper other = (DynamicWrapper) value;

			// Special comparaison instance and prototype...
			if (isPrototype() == true) {
				if (other.isPrototype() == true && ObjectCompare.equals(getPrototype(), other.getPrototype())) {
					return Boolean.TRUE;
				} else {
					return Boolean.FALSE;
				}
			} else {
				if (other.isPrototype() == false && ObjectCompare.equals(getJavaObject(), other.getJavaObject())) {
					return Boolean.TRUE;
				} else {
					return Boolean.FALSE;
				}
			}
		} else {
			return super.equivalentValues(value);
		}
	}

	public static DynamicWrapper createInstance(Scriptable scope, String typeName) {
		// Finds only types registered in the top-level scope and returns null otherwise; the
		// instance's Java object stays null until setJavaObject, and its parent is the given scope
		// rather than the prototype.
		Scriptable root = ScriptableObject.getTopLevelScope(scope);
		Object obj = ScriptableObject.getProperty(root, typeName);

		if (obj instanceof DynamicWrapper) {
			DynamicWrapper dw = (DynamicWrapper) obj;
			DynamicWrapper result = new DynamicWrapper(typeName);
			result.javaClass = dw.javaClass;
			result.isPrototype = false;
			result.m_factory = dw.m_factory;

			result.setParentScope(scope);
			result.setPrototype(dw);

			return result;
		}
		return null;
	}
	
	public String toString()
	{
		return super.toString()+" / "+_description();
	}

	public String getPluginName() {
		// Without a factory the wrapper is attributed to "Server".
		if (m_factory != null)
		{
			return m_factory.getWrapperName();
		}
		return "Server";
	}
	
	protected IWrapperFactory getWrappedFactory()
	{
		return m_factory;
	}
}
