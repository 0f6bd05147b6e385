/*
 * Builds the scripting API of a module as one XML string in a fixed order: the module header and
 * description, one object element per scripting object, an enumeration or type element per finder,
 * then whatever a subclass adds through appendModuleContent. For each object, the descriptor's
 * constructors and mappings come first. The wrapped Java class is then loaded without
 * initialization, and its annotated constructors and members fill in what the descriptor leaves
 * out. scriptingType maps Java types onto scripting type names, falling back to the module's
 * objects and finders. All text goes through escape, and null values produce neither attribute nor
 * element.
 */
package ch.dunes.vso.sdk.xml;

import ch.dunes.scripting.api.ObjectDescription;
import ch.dunes.vso.sdk.SDKFinder;
import ch.dunes.vso.sdk.SDKModuleDescription;
import ch.dunes.vso.sdk.api.ScriptingAttribute;
import ch.dunes.vso.sdk.api.ScriptingFunction;
import ch.dunes.vso.sdk.api.ScriptingParameter;
import ch.dunes.vso.sdk.scripting.SDKConstructor;
import ch.dunes.vso.sdk.scripting.SDKMapping;
import ch.dunes.vso.sdk.scripting.SDKObjectDescription;
import ch.dunes.vso.sdk.scripting.SDKParameter;
import ch.dunes.vso.sdk.xml.enumeration.SDKFinderEnumeration;
import ch.dunes.vso.sdk.xml.enumeration.SDKFinderEnumerationEntry;

import java.lang.annotation.Annotation;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Writes the scripting API of a plug-in module as the XML ApiXmlReader reads ({@code <module>}):
 * its scripting objects with the members mapped in the descriptor and those annotated with
 * {@link ScriptingAttribute} and {@link ScriptingFunction}, its enumerations, and its types.
 */
public class APIXmlWriter {

	protected final SDKModuleDescription module;

	public APIXmlWriter(SDKModuleDescription module) {
		this.module = module;
	}

	public String generateXml() {
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
		// A null name, display name or version leaves that attribute out rather than writing
		// "null".
		xml.append("<module").append(attribute("name", module.getModuleName())).append(attribute("display-name", module.getDisplayName()))
				.append(attribute("version", module.getVersion())).append(">\n");
		element(xml, "description", module.getDescription());
		for (Object o : module.getObjectDescrptions()) {
			appendObject(xml, (SDKObjectDescription) o);
		}
		// Enumeration finders are written as enumeration elements even when hidden; other finders
		// become type elements only when not hidden.
		for (Object o : module.getFindersDescrptions()) {
			SDKFinder finder = (SDKFinder) o;
			if (finder instanceof SDKFinderEnumeration) {
				appendEnumeration(xml, (SDKFinderEnumeration) finder);
			} else if (!finder.isHidden()) {
				xml.append("<type").append(attribute("name", finder.getFullType())).append(attribute("script-object", finder.getLinkedScriptClass())).append(">\n");
				element(xml, "description", finder.getDescription());
				xml.append("</type>\n");
			}
		}
		appendModuleContent(xml);
		xml.append("</module>\n");
		return xml.toString();
	}

	/**
	 * Adds what a kind of document writes after the API, inside the module element.
	 */
	protected void appendModuleContent(StringBuilder xml) {
	}

	/**
	 * The Java class may be null when it cannot be loaded; the descriptor parts are still written,
	 * and only the reflection passes are skipped.
	 */
	private void appendObject(StringBuilder xml, SDKObjectDescription od) {
		Class<?> javaClass = loadClass(od.getJavaClassName());
		// An object with a singleton name is written with type FUNCTIONS, any other with OBJECT;
		// the constant is written as its decimal text.
		int type = od.getSingletonName() != null ? ObjectDescription.FUNCTIONS : ObjectDescription.OBJECT;
		xml.append("<object").append(attribute("name", od.getScriptingName())).append(attribute("type", Integer.toString(type))).append(">\n");
		element(xml, "description", od.getDescription());
		for (SDKConstructor constructor : od.getConstructors()) {
			xml.append("<constructor>\n");
			element(xml, "description", constructor.getDescription());
			for (SDKParameter parameter : constructor.getParameters()) {
				appendParameter(xml, parameter.getName(), parameter.getType(), parameter.getDescription());
			}
			xml.append("</constructor>\n");
		}
		// Annotated Java constructors are used only when the descriptor declares none and the
		// class could be loaded, so descriptor constructors always take precedence.
		if (od.getConstructors().isEmpty() && javaClass != null) {
			for (Constructor<?> constructor : javaClass.getConstructors()) {
				ScriptingFunction doc = constructor.getAnnotation(ScriptingFunction.class);
				if (doc != null) {
					xml.append("<constructor>\n");
					element(xml, "description", doc.value());
					appendParameters(xml, constructor.getParameterTypes(), constructor.getParameterAnnotations());
					xml.append("</constructor>\n");
				}
			}
		}

		// Collects the Java names already handled, so that the annotation pass below does not
		// write them a second time.
		Set<String> written = new HashSet<String>();
		for (SDKMapping mapping : od.getMappings()) {
			// Strips any argument list, so "find(i,o)" is recorded as "find". Names are recorded
			// before the show-in-API check, so a hidden mapping also suppresses an annotated
			// member with the same Java name.
			written.add(mapping.getJavaName().replaceFirst("\\(.*", ""));
			if (!mapping.isShowInApi()) {
				continue;
			}
			if (mapping.getKind() == SDKMapping.ATTRIBUTE) {
				// An explicit return type wins; otherwise the type is read from the getter of the
				// Java name, or "Any" when none is found.
				String type2 = mapping.getReturnType() != null ? mapping.getReturnType() : attributeType(javaClass, mapping.getJavaName());
				xml.append("<attribute").append(attribute("name", mapping.getScriptingName())).append(attribute("type", type2))
						.append(attribute("read-only", Boolean.toString(mapping.isReadonly()))).append(">\n");
				element(xml, "description", mapping.getDescription());
				xml.append("</attribute>\n");
			} else {
				// A method mapping without a return type gets no return-type attribute at all,
				// because attribute() drops null values.
				xml.append("<method").append(attribute("name", mapping.getScriptingName())).append(attribute("return-type", mapping.getReturnType())).append(">\n");
				element(xml, "description", mapping.getDescription());
				for (SDKParameter parameter : mapping.getParameters()) {
					appendParameter(xml, parameter.getName(), parameter.getType(), parameter.getDescription());
				}
				xml.append("</method>\n");
			}
		}
		if (javaClass != null) {
			appendAnnotatedMembers(xml, javaClass, written);
		}
		xml.append("</object>\n");
	}

	/**
	 * Getters annotated as attributes (read only without setter) and methods annotated as
	 * functions, skipping the Java names already mapped.
	 */
	private void appendAnnotatedMembers(StringBuilder xml, Class<?> javaClass, Set<String> written) {
		// getMethods returns public methods, inherited ones included, in no fixed order, so the
		// order of the annotated members in the output may vary.
		for (Method method : javaClass.getMethods()) {
			ScriptingAttribute attributeDoc = method.getAnnotation(ScriptingAttribute.class);
			String property = propertyName(method);
			// An annotated method counts as an attribute only if it is a non-static get/is method
			// with something after the prefix and takes no arguments; otherwise it falls through
			// to the function check.
			if (attributeDoc != null && property != null && method.getParameterTypes().length == 0) {
				// add returns false for a property already written, so when both getActive and
				// isActive are annotated, only the first one met is written. In either case the
				// method is not also written as a function.
				if (written.add(property)) {
					// Example: property "size" is written read-only unless a public setSize taking
					// one argument exists.
					boolean readOnly = findSetter(javaClass, property) == null;
					xml.append("<attribute").append(attribute("name", property)).append(attribute("type", scriptingType(method.getReturnType())))
							.append(attribute("read-only", Boolean.toString(readOnly))).append(">\n");
					element(xml, "description", attributeDoc.value());
					xml.append("</attribute>\n");
				}
				continue;
			}
			ScriptingFunction functionDoc = method.getAnnotation(ScriptingFunction.class);
			// Skips a method whose bare name was mapped. Overloads are keyed by name plus arity,
			// so "run/1" and "run/2" are both written, but of two one-argument run overloads only
			// the first is written.
			if (functionDoc != null && !written.contains(method.getName()) && written.add(method.getName() + "/" + method.getParameterTypes().length)) {
				xml.append("<method").append(attribute("name", method.getName())).append(attribute("return-type", scriptingType(method.getReturnType()))).append(">\n");
				element(xml, "description", functionDoc.value());
				appendParameters(xml, method.getParameterTypes(), method.getParameterAnnotations());
				xml.append("</method>\n");
			}
		}
	}

	/**
	 * annotations[i] holds the annotations of parameter i, so both arrays are indexed together.
	 */
	private void appendParameters(StringBuilder xml, Class<?>[] types, Annotation[][] annotations) {
		for (int i = 0; i < types.length; i++) {
			String description = null;
			// If more than one ScriptingParameter annotation is present, the last one wins; a
			// parameter without one gets no description.
			for (Annotation annotation : annotations[i]) {
				if (annotation instanceof ScriptingParameter) {
					description = ((ScriptingParameter) annotation).value();
				}
			}
			// Parameters are named by position (arg0, arg1, ...) rather than by any Java name.
			appendParameter(xml, "arg" + i, scriptingType(types[i]), description);
		}
	}

	private void appendParameter(StringBuilder xml, String name, String type, String description) {
		xml.append("<parameter").append(attribute("name", name)).append(attribute("type", type)).append(">\n");
		element(xml, "description", description);
		xml.append("</parameter>\n");
	}

	private void appendEnumeration(StringBuilder xml, SDKFinderEnumeration enumeration) {
		xml.append("<enumeration").append(attribute("name", enumeration.getFullType())).append(">\n");
		element(xml, "description", enumeration.getDescription());
		for (SDKFinderEnumerationEntry entry : enumeration.getEntries()) {
			// The entry id becomes the value's name, and the entry name becomes its display name.
			xml.append("<value").append(attribute("name", entry.getId())).append(attribute("display-name", entry.getName())).append(">\n");
			element(xml, "description", entry.getDescription());
			xml.append("</value>\n");
		}
		xml.append("</enumeration>\n");
	}

	/**
	 * The scripting type of the bean property, "Any" when it cannot be told.
	 */
	private String attributeType(Class<?> javaClass, String property) {
		if (javaClass != null) {
			for (String prefix : new String[] { "get", "is" }) {
				try {
					// Example: property "size" tries a public no-argument getSize(), then
					// isSize(); if neither exists, the result is "Any".
					return scriptingType(javaClass.getMethod(prefix + Character.toUpperCase(property.charAt(0)) + property.substring(1)).getReturnType());
				} catch (NoSuchMethodException e) {
					// try the next form
				}
			}
		}
		return "Any";
	}

	/**
	 * The scripting type of a Java type: string, number, boolean, Date, "[element" for arrays and
	 * "Array" for collections, the scripting object or type of the module for plug-in classes.
	 */
	protected String scriptingType(Class<?> type) {
		if (type == void.class) {
			return "void";
		} else if (type == String.class || type == char.class || type == Character.class) {
			return "string";
		} else if (type == boolean.class || type == Boolean.class) {
			return "boolean";
		} else if (type.isPrimitive() || Number.class.isAssignableFrom(type)) {
			return "number";
		} else if (Date.class.isAssignableFrom(type)) {
			return "Date";
		} else if (type.isArray()) {
			// Arrays recurse on the element type: String[] gives "[string", and int[][] gives
			// "[[number".
			return "[" + scriptingType(type.getComponentType());
		} else if (Collection.class.isAssignableFrom(type)) {
			return "Array";
		} else if (Map.class.isAssignableFrom(type)) {
			return "Properties";
		}
		// Other classes resolve first to the module's scripting object wrapping that class, then
		// to a matching finder's full type, and otherwise to "Any".
		SDKObjectDescription od = module.getObjectDefinitionWithJavaClass(type);
		if (od != null) {
			return od.getScriptingName();
		}
		SDKFinder finder = module.getFinderForMatchingJavaClass(type);
		return finder != null ? finder.getFullType() : "Any";
	}

	private Class<?> loadClass(String className) {
		// Returns null when there is no class loader or class name; the callers then skip the
		// reflection passes.
		if (module.getClassLoader() == null || className == null) {
			return null;
		}
		try {
			// The false argument loads the class without running its static initializers;
			// LinkageError covers classes whose linking fails.
			return Class.forName(className, false, module.getClassLoader());
		} catch (ClassNotFoundException | LinkageError e) {
			return null;
		}
	}

	private static String propertyName(Method method) {
		String name = method.getName();
		if (Modifier.isStatic(method.getModifiers())) {
			return null;
		}
		// Example: "getHostName" gives "hostName" and "isUp" gives "up"; a bare "get" or "is", a
		// static method, or any other name gives null.
		if (name.startsWith("get") && name.length() > 3) {
			return Character.toLowerCase(name.charAt(3)) + name.substring(4);
		}
		if (name.startsWith("is") && name.length() > 2) {
			return Character.toLowerCase(name.charAt(2)) + name.substring(3);
		}
		return null;
	}

	private static Method findSetter(Class<?> javaClass, String property) {
		// Example: "hostName" looks for "setHostName"; only the name and a single parameter are
		// checked, not the parameter type.
		String setter = "set" + Character.toUpperCase(property.charAt(0)) + property.substring(1);
		for (Method method : javaClass.getMethods()) {
			if (method.getName().equals(setter) && method.getParameterTypes().length == 1) {
				return method;
			}
		}
		return null;
	}

	protected static void element(StringBuilder xml, String name, String text) {
		// A null text writes nothing, so optional descriptions simply disappear from the output.
		if (text != null) {
			xml.append('<').append(name).append('>').append(escape(text)).append("</").append(name).append(">\n");
		}
	}

	/**
	 * Nothing for a null value.
	 */
	protected static String attribute(String name, String value) {
		// Example: attribute("name", "a<b") gives the text name="a&lt;b" preceded by a space,
		// ready to append after the element name.
		return value == null ? "" : " " + name + "=\"" + escape(value) + "\"";
	}

	protected static String escape(String text) {
		// Only <, >, & and " are replaced and every other character is kept as is; attribute
		// values are always written in double quotes here.
		StringBuilder escaped = new StringBuilder(text.length());
		for (char c : text.toCharArray()) {
			switch (c) {
			case '<':
				escaped.append("&lt;");
				break;
			case '>':
				escaped.append("&gt;");
				break;
			case '&':
				escaped.append("&amp;");
				break;
			case '"':
				escaped.append("&quot;");
				break;
			default:
				escaped.append(c);
			}
		}
		return escaped.toString();
	}
}
