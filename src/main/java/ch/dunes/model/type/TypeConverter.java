/*
 * Keeps a registry of named value types, each with an optional object class, an optional
 * convertor, a bit mask of the type lists it is offered in and its derived lists, and uses it to
 * turn string forms into objects and back. The entry map is replaced by a fresh copy on each
 * definition, so readers iterate a snapshot without locking while define serializes writers.
 * toObject and toString first handle null, arrays, composite types, Properties and Any themselves,
 * recursing into every part as an escaped type#value pair. They then hand single values to the
 * entry's convertor, and finally read or write a colon-named type without convertor as a plug-in
 * object reference. Plug-in types are added later through registerConvertor and
 * registerSDKQualifiers, which may come in either order since each keeps what the other recorded.
 */
package ch.dunes.model.type;

import ch.dunes.model.IObjectFactory;
import ch.dunes.model.IPackageable;
import ch.dunes.model.IVSOFactory;
import ch.dunes.model.URIGenerator;
import ch.dunes.model.client.IVSOFactoryClient;
import ch.dunes.model.fileattachment.MimeAttachment;
import ch.dunes.model.sdk.FinderResult;
import ch.dunes.model.sdk.SDKTypeDescription;
import ch.dunes.model.sdk.SDKTypeRelation;
import ch.dunes.util.RecurrencePattern;
import ch.dunes.util.URI;
import ch.dunes.util.UserToken;
import ch.dunes.vso.sdk.api.IUsernamePasswordToken;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.ParseException;
import java.time.Instant;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Properties;
import java.util.TreeMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Converts values between their string form (how attributes, parameters and qualifiers store
 * them) and their object form, for every type the model knows: the built-in types, the model
 * object types (referenced by URI), arrays, Properties, Any, composite types and the plug-in
 * types registered from the plug-ins' type descriptions.
 * <p>
 * String forms: null is "__NULL__"; string types as they are; number, boolean as Java prints them;
 * Date as an ISO-8601 instant; an array "[type#value,...]" and Properties or a composite value
 * "{key=type#value,...}", where each part has '\' put before any of <code>\,[]{}=#</code>; Any
 * "type#value"; Credential "user#encoded password"; MimeAttachment "name#mime type#base64
 * content"; RecurrencePattern "cycle/pattern"; object references their URI.
 */
public class TypeConverter {

	/**
	 * Used only at debug level, for model classes missing from the class path and for types whose
	 * default value cannot be written.
	 */
	private static final Logger LOGGER = LoggerFactory.getLogger(TypeConverter.class);

	/**
	 * Stands for "no value" where null cannot be used (editors, tables).
	 */
	public static class NullObject implements Serializable {

		private static final long serialVersionUID = 1L;

		/**
		 * Private so that NULL_OBJECT is the only instance created here; deserialization still
		 * makes new ones, which readResolve replaces.
		 */
		private NullObject() {
		}

		/**
		 * Returns the shared instance in place of a deserialized copy, so a deserialized
		 * NullObject is the same object as NULL_OBJECT.
		 */
		private Object readResolve() {
			return NULL_OBJECT;
		}

		@Override
		public String toString() {
			// Prints as the string form of null, the same text toString(type, NULL_OBJECT) writes.
			return NULL_STRING;
		}
	}

	/**
	 * The single placeholder; the checks in this class test instanceof NullObject, so toString,
	 * typeOf, getBestMatchingTypeForObject and toDisplayValue treat it exactly like null.
	 */
	public static final NullObject NULL_OBJECT = new NullObject();

	/**
	 * Written for null by toString and recognised by isNull; toObject returns null for it before
	 * looking at the type, so no type can read this text back as a string value.
	 */
	private static final String NULL_STRING = "__NULL__";
	/**
	 * The characters escape puts a backslash before: the escape itself and every separator of the
	 * array, map and pair forms. A part such as the key "a=b" is written "a\=b" so that split does
	 * not cut it.
	 */
	private static final String SPECIAL_CHARS = "\\,[]{}=#";

	// the type lists a type is offered in
	private static final int INPUT = 1;
	/**
	 * Each list is its own bit, so a type's lists field is an OR of them and getTypes tests one
	 * list with a bitwise AND.
	 */
	private static final int OUTPUT = 2;
	private static final int ATTRIBUTE = 4;
	private static final int RETURN = 8;
	/**
	 * 1 | 2 | 4 | 8 = 15, the mask of a type offered in all four lists.
	 */
	private static final int ALL = INPUT | OUTPUT | ATTRIBUTE | RETURN;

	/**
	 * Pairs of type name and fully qualified class name; the constructor registers each as a
	 * REFERENCE type, loading the class by name.
	 */
	private static final String[][] MODEL_OBJECT_TYPES = { { "Workflow", "ch.dunes.model.workflow.Workflow" },
			{ "WorkflowToken", "ch.dunes.model.workflow.WorkflowToken" },
			{ "WorkflowCategory", "ch.dunes.model.workflow.WorkflowCategory" },
			{ "Action", "ch.dunes.model.dunes.ScriptModule" }, { "Module", "ch.dunes.model.dunes.ScriptModuleCategory" },
			{ "ConfigurationElement", "ch.dunes.model.configuration.ConfigurationElement" },
			{ "ConfigurationElementCategory", "ch.dunes.model.configuration.ConfigurationElementCategory" },
			{ "ResourceElement", "ch.dunes.model.resource.ResourceElement" },
			{ "ResourceElementCategory", "ch.dunes.model.resource.ResourceElementCategory" },
			{ "Task", "ch.dunes.model.task.Task" }, { "Package", "ch.dunes.model.pkg.Package" },
			{ "Policy", "ch.dunes.model.dunes.Policy" }, { "PolicyTemplate", "ch.dunes.model.dunes.PolicyTemplate" },
			{ "PolicyTemplateCategory", "ch.dunes.model.dunes.PolicyTemplateCategory" },
			{ "WebView", "ch.dunes.model.webview.WebView" },
			{ "AuthorizationElement", "ch.dunes.model.authorization.AuthorizationElement" },
			{ "LdapUser", "ch.dunes.login.ldap.LdapUser" }, { "LdapGroup", "ch.dunes.login.ldap.LdapGroup" } };

	/**
	 * Created lazily under the class lock in getSharedConverter; newConverter never touches it.
	 */
	private static TypeConverter sharedConverter;

	/** by lower-case type name; replaced, never changed, when a type is defined */
	private volatile Map<String, TypeEntry> types = new LinkedHashMap<String, TypeEntry>();

	/**
	 * Registers the built-in types in the order getTypes later lists them. Properties has no
	 * convertor because toObject and toString handle it before the convertor lookup.
	 */
	private TypeConverter() {
		define("string", String.class, new BuiltinConvertor(BuiltinConvertor.TEXT, "string"), ALL);
		define("number", Number.class, new BuiltinConvertor(BuiltinConvertor.NUMBER, "number"), ALL);
		define("boolean", Boolean.class, new BuiltinConvertor(BuiltinConvertor.BOOLEAN, "boolean"), ALL);
		define("Date", Date.class, new BuiltinConvertor(BuiltinConvertor.DATE, "Date"), ALL);
		for (String text : new String[] { "SecureString", "Text", "Path", "Regexp" }) {
			// Regexp gets INPUT | ATTRIBUTE = 5; the other three text types get ALL.
			define(text, String.class, new BuiltinConvertor(BuiltinConvertor.TEXT, text), text.equals("Regexp") ? INPUT | ATTRIBUTE : ALL);
		}
		define("Properties", Properties.class, null, ALL);
		define("Array", Object[].class, null, ALL);
		// Credential and RecurrencePattern are offered as input and attribute types only, mask 5.
		define("Credential", UserToken.class, new BuiltinConvertor(BuiltinConvertor.CREDENTIAL, "Credential"), INPUT | ATTRIBUTE);
		define("RecurrencePattern", RecurrencePattern.class, new BuiltinConvertor(BuiltinConvertor.RECURRENCE, "RecurrencePattern"),
				INPUT | ATTRIBUTE);
		define("MimeAttachment", MimeAttachment.class, new BuiltinConvertor(BuiltinConvertor.MIME, "MimeAttachment"), ALL);
		// FinderResult uses the REFERENCE conversion, so its string form is a URI; it is not
		// offered as an input type.
		define("FinderResult", FinderResult.class, new BuiltinConvertor(BuiltinConvertor.REFERENCE, "FinderResult"),
				OUTPUT | ATTRIBUTE | RETURN);
		for (String[] modelType : MODEL_OBJECT_TYPES) {
			// A null class from loadClass still registers the type; getBestMatchingTypeForClass
			// then never returns it, since both of its passes skip entries without class.
			define(modelType[0], loadClass(modelType[1]), new BuiltinConvertor(BuiltinConvertor.REFERENCE, modelType[0]), ALL);
		}
		// Any and void have neither class nor convertor: toObject and toString handle Any
		// themselves, and void appears only in the return list.
		define("Any", null, null, OUTPUT | ATTRIBUTE | RETURN);
		define("void", null, null, RETURN);
	}

	/**
	 * The model classes are found by name, so that the type system does not depend on the model
	 * packages; a class missing from the class path leaves its type without class.
	 */
	private static Class<?> loadClass(String className) {
		try {
			// Loads with initialize set to false, so registering a type runs no static initializer
			// of the model class.
			return Class.forName(className, false, TypeConverter.class.getClassLoader());
		} catch (ClassNotFoundException e) {
			LOGGER.debug("Model class not found : " + className);
			return null;
		}
	}

	/**
	 * Synchronized so that concurrent first calls create one converter; plug-in types registered
	 * on it are then seen by every caller that shares it.
	 */
	public static synchronized TypeConverter getSharedConverter() {
		if (sharedConverter == null) {
			sharedConverter = new TypeConverter();
		}
		return sharedConverter;
	}

	/**
	 * @return a converter of its own, knowing the built-in types only
	 */
	public static TypeConverter newConverter() {
		return new TypeConverter();
	}

	/**
	 * @return true for null and the string form of null
	 */
	public static boolean isNull(String value) {
		return value == null || NULL_STRING.equals(value);
	}

	// ------------------------------------------------------------------------------------------
	// Type registry
	// ------------------------------------------------------------------------------------------

	private void define(String name, Class<?> valueClass, Convertor convertor, int lists) {
		// Passes null derived lists, which keeps those of a type already defined.
		define(name, valueClass, convertor, lists, null);
	}

	/**
	 * @param derivedLists null to keep those of the type already defined
	 */
	private synchronized void define(String name, Class<?> valueClass, Convertor convertor, int lists, TypeDerivedList[] derivedLists) {
		// Copy-on-write: the new map is filled and then published through the volatile field, so
		// getEntry and the loops over types.values() see either the old map or the new one, never
		// a half-updated one.
		Map<String, TypeEntry> copy = new LinkedHashMap<String, TypeEntry>(types);
		// Keys are lower-cased, so "String" and "string" name the same entry; the stored name
		// keeps the case of its first definition, and put on an existing key keeps its place in
		// the iteration order.
		TypeEntry old = copy.get(name.toLowerCase());
		copy.put(name.toLowerCase(), new TypeEntry(old != null ? old.name : name, valueClass, convertor, lists,
				derivedLists != null || old == null ? derivedLists : old.derivedLists));
		types = copy;
	}

	private TypeEntry getEntry(String type) {
		// Null for a null or unknown name; the lookup ignores case.
		return type == null ? null : types.get(type.toLowerCase());
	}

	/**
	 * Registers the convertor of a plug-in type ("module:Type").
	 * 
	 * @param convertorClass a {@link Convertor} with a public no-argument constructor
	 * @throws IllegalArgumentException for a name that is no plug-in type, or a class that is no
	 *             usable convertor
	 */
	public void registerConvertor(String type, Class<?> convertorClass) {
		// Needs a colon that is neither the first nor the last character: "mod:Item" passes, while
		// ":Item", "mod:" and "Item" are rejected.
		if (type == null || type.indexOf(':') <= 0 || type.endsWith(":")) {
			throw new IllegalArgumentException("Not a plug-in type : " + type);
		}
		// Checked before instantiation so that a class of the wrong kind fails with this message
		// rather than a ClassCastException.
		if (!Convertor.class.isAssignableFrom(convertorClass)) {
			throw new IllegalArgumentException(convertorClass.getName() + " is not a convertor");
		}
		Convertor convertor;
		try {
			// Needs a public no-argument constructor; an abstract class, a missing or inaccessible
			// constructor or a constructor that throws all surface as IllegalArgumentException
			// with the cause attached.
			convertor = (Convertor) convertorClass.getDeclaredConstructor().newInstance();
		} catch (ReflectiveOperationException e) {
			throw new IllegalArgumentException("Cannot create convertor " + convertorClass.getName() + " for type " + type, e);
		}
		// Keeps the class recorded by registerSDKQualifiers, and through the short define also its
		// derived lists, so the two registrations may come in either order; the lists mask is set
		// back to ALL.
		TypeEntry old = getEntry(type);
		define(type, old != null ? old.valueClass : null, convertor, ALL);
	}

	/**
	 * Records a plug-in type's object class and its derived lists (its to-many relations, whose
	 * type starts with "[").
	 * 
	 * @throws IllegalArgumentException for a type that is no plug-in type
	 */
	public void registerSDKQualifiers(SDKTypeDescription description, Class<?> objectClass) {
		String type = description.getType();
		// Only a colon after the first character is required here, so unlike registerConvertor
		// "mod:" is accepted.
		if (type == null || type.indexOf(':') <= 0) {
			throw new IllegalArgumentException("Not a plug-in type : " + type);
		}
		List<TypeDerivedList> lists = new ArrayList<TypeDerivedList>();
		SDKTypeRelation[] relations = description.getTypeRelation();
		if (relations != null) {
			for (SDKTypeRelation relation : relations) {
				// Only array relations become derived lists; the element type is taken out of the
				// relation's type and wrapped again with Type.createArrayType, and the relation
				// name is passed both first and last.
				if (Type.isArray(relation.getType())) {
					lists.add(new TypeDerivedList(relation.getRelationName(), relation.getDisplayName(),
							Type.createArrayType(Type.getElementType(relation.getType())), relation.getRelationName()));
				}
			}
		}
		// define locks the same object and is reentrant, so holding the lock here makes reading
		// the old convertor and writing the new entry one step that no other define can come
		// between.
		synchronized (this) {
			TypeEntry old = getEntry(type);
			define(type, objectClass, old != null ? old.convertor : null, ALL, lists.toArray(new TypeDerivedList[lists.size()]));
		}
	}

	/**
	 * Known types: registered ones, arrays of known types and composite types.
	 */
	public boolean hasType(String type) {
		if (type == null) {
			return false;
		}
		// Array names are judged recursively on their element type.
		if (Type.isArray(type)) {
			return hasType(Type.getElementType(type));
		}
		if (Type.isCompositeType(type)) {
			// A composite name counts as known exactly when CompositeTypeDefinition.newInstance
			// accepts it.
			try {
				CompositeTypeDefinition.newInstance(type);
				return true;
			} catch (IllegalArgumentException e) {
				return false;
			}
		}
		return getEntry(type) != null;
	}

	/**
	 * Each of these four getters returns a fresh array built by getTypes for one list bit.
	 */
	public String[] getAvailableInputTypes() {
		return getTypes(INPUT);
	}

	public String[] getAvailableOutputTypes() {
		return getTypes(OUTPUT);
	}

	public String[] getAvailableAttributesTypes() {
		return getTypes(ATTRIBUTE);
	}

	public String[] getAvailableReturnTypes() {
		return getTypes(RETURN);
	}

	/**
	 * The built-in types in their order, then the plug-in types sorted by name.
	 */
	private String[] getTypes(int list) {
		List<String> builtin = new ArrayList<String>();
		List<String> plugin = new ArrayList<String>();
		// Iterates one snapshot of the map; the built-in names keep their registration order
		// because a LinkedHashMap iterates in insertion order.
		for (TypeEntry entry : types.values()) {
			if ((entry.lists & list) != 0) {
				(entry.name.indexOf(':') == -1 ? builtin : plugin).add(entry.name);
			}
		}
		// Plug-in types are the names holding a colon; they are sorted ignoring case and appended
		// after the built-ins, e.g. "b:X" and "A:Y" come out as "A:Y", "b:X".
		Collections.sort(plugin, String.CASE_INSENSITIVE_ORDER);
		builtin.addAll(plugin);
		return builtin.toArray(new String[builtin.size()]);
	}

	/**
	 * @param listType the element type wanted, null or "any" for all lists
	 */
	public TypeDerivedList[] getAvailableDerivedListForType(String type, String listType) {
		// An unknown type, or one without derived lists, gives an empty array, never null.
		TypeEntry entry = getEntry(type);
		List<TypeDerivedList> result = new ArrayList<TypeDerivedList>();
		if (entry != null && entry.derivedLists != null) {
			for (TypeDerivedList list : entry.derivedLists) {
				// Each list's element type is compared with listType through Type.isEquivalent;
				// "any" in any case, like null, takes every list.
				if (listType == null || listType.equalsIgnoreCase("any") || Type.isEquivalent(Type.getElementType(list.getType()), listType)) {
					result.add(list);
				}
			}
		}
		return result.toArray(new TypeDerivedList[result.size()]);
	}

	/**
	 * The qualifiers a presentation element of this type may carry; a null or empty type is a
	 * group of the presentation. An array takes the qualifiers of any type and of arrays, and
	 * those of its element type that are valid in arrays.
	 */
	public TypeQualifier[] getAvailableTypeQualifierForType(String type) {
		boolean array = Type.isArray(type);
		// An array uses SCOPE_ANY | SCOPE_ARRAY for itself, whatever its element type.
		int scope = array ? TypeQualifier.SCOPE_ANY | TypeQualifier.SCOPE_ARRAY : getQualifierScope(type);
		// The element scope drops SCOPE_ANY, so it only adds qualifiers specific to the element's
		// kind, e.g. for an array of number those with SCOPE_NUMBER that are valid in arrays.
		int elementScope = array ? getQualifierScope(Type.getElementType(type)) & ~TypeQualifier.SCOPE_ANY : 0;
		List<TypeQualifier> result = new ArrayList<TypeQualifier>();
		// Qualifiers keep the default factory's order, and each is added at most once.
		for (TypeQualifier qualifier : TypeQualifierFactory.getDefaultFactory().getTypeQualifiers()) {
			if ((qualifier.getScope() & scope) != 0 || (qualifier.isValidInArray() && (qualifier.getScope() & elementScope) != 0)) {
				result.add(qualifier);
			}
		}
		return result.toArray(new TypeQualifier[result.size()]);
	}

	private int getQualifierScope(String type) {
		// A null or empty type stands for a group and gets SCOPE_GROUP alone, without SCOPE_ANY.
		if (type == null || type.length() == 0) {
			return TypeQualifier.SCOPE_GROUP;
		}
		int scope = TypeQualifier.SCOPE_ANY;
		// The tests are exclusive and run in this order: text, number, a colon name that is not
		// composite as an SDK reference, then a built-in REFERENCE convertor such as Workflow or
		// FinderResult; other types, like boolean or Date, keep SCOPE_ANY only.
		if (isTextType(type)) {
			scope |= TypeQualifier.SCOPE_TEXT;
		} else if (type.equalsIgnoreCase("number")) {
			scope |= TypeQualifier.SCOPE_NUMBER;
		} else if (type.indexOf(':') != -1 && !Type.isCompositeType(type)) {
			scope |= TypeQualifier.SCOPE_REFERENCE | TypeQualifier.SCOPE_SDK;
		} else if (getEntry(type) != null && getEntry(type).convertor instanceof BuiltinConvertor
				&& ((BuiltinConvertor) getEntry(type).convertor).kind == BuiltinConvertor.REFERENCE) {
			scope |= TypeQualifier.SCOPE_REFERENCE;
		}
		return scope;
	}

	private static boolean isTextType(String type) {
		// Names match ignoring case, like the registry; these five are the only types toObject
		// reads the empty string for instead of returning null.
		return type.equalsIgnoreCase("string") || type.equalsIgnoreCase("SecureString") || type.equalsIgnoreCase("Text")
				|| type.equalsIgnoreCase("Path") || type.equalsIgnoreCase("Regexp");
	}

	/**
	 * @return the type of the objects of this class (of the closest registered class), null when
	 *         there is none
	 */
	public String getBestMatchingTypeForClass(Class<?> clazz) {
		if (clazz == null) {
			return null;
		}
		if (clazz.isArray()) {
			// Object[] maps to the untyped "Array"; other component types recurse, and a component
			// with no type also falls back to "Array", e.g. String[] gives the array of "string"
			// while int[] gives "Array".
			String element = clazz.getComponentType() == Object.class ? null : getBestMatchingTypeForClass(clazz.getComponentType());
			return element == null ? "Array" : Type.createArrayType(element);
		}
		Collection<TypeEntry> entries = types.values();
		// An exact class match wins over a superclass match, and within each pass the first entry
		// in registration order wins, so String.class gives "string" rather than "SecureString" or
		// "Text".
		for (TypeEntry entry : entries) {
			if (clazz.equals(entry.valueClass)) {
				return entry.name;
			}
		}
		// Second pass: the first registered class the given class can be assigned to, e.g. Integer
		// gives "number" through Number.
		for (TypeEntry entry : entries) {
			if (entry.valueClass != null && entry.valueClass.isAssignableFrom(clazz)) {
				return entry.name;
			}
		}
		return null;
	}

	/**
	 * Like getBestMatchingTypeForClass, but a finder result gives its plug-in type, an unresolved
	 * reference its original type and an array the common type of its elements.
	 */
	public String getBestMatchingTypeForObject(Object value) {
		if (value == null || value instanceof NullObject) {
			return null;
		}
		if (value instanceof FinderResult) {
			return ((FinderResult) value).getType();
		}
		if (value instanceof NotFoundObject) {
			return ((NotFoundObject) value).getOriginalType();
		}
		// Null elements are skipped, a typed element sets the common type, and the first element
		// with no type or with a type differing, ignoring case, from the common one gives the
		// array of Any at once. E.g. [1, null, 2.5] gives the array of number, [1, "a"] the array
		// of Any, and an empty collection also the array of Any.
		if (value instanceof Object[] || value instanceof Collection) {
			Collection<?> elements = value instanceof Object[] ? Arrays.asList((Object[]) value) : (Collection<?>) value;
			String common = null;
			for (Object element : elements) {
				String type = getBestMatchingTypeForObject(element);
				if (element != null && (type == null || (common != null && !common.equalsIgnoreCase(type)))) {
					return Type.createArrayType("Any");
				}
				common = type != null ? type : common;
			}
			return Type.createArrayType(common != null ? common : "Any");
		}
		return getBestMatchingTypeForClass(value.getClass());
	}

	// ------------------------------------------------------------------------------------------
	// Conversions
	// ------------------------------------------------------------------------------------------

	/**
	 * Converts with a remote context when the factory is a client factory, a local one otherwise.
	 */
	public Object toObject(String type, String value, IObjectFactory factory) throws UnsupportedTypeException, ConvertorException {
		// A client factory gets the shared REMOTE_CONTEXT; any other factory, null included, gets
		// a new ConvertorContext for this call.
		return toObject(type, value, factory, factory instanceof IVSOFactoryClient ? ConvertorContext.REMOTE_CONTEXT
				: new ConvertorContext());
	}

	/**
	 * @param factory resolves object references; without one they stay NotFoundObject
	 * @throws UnsupportedTypeException for an unknown type
	 * @throws ConvertorException for a value that is no value of the type
	 */
	public Object toObject(String type, String value, IObjectFactory factory, ConvertorContext context) throws UnsupportedTypeException,
			ConvertorException {
		// Null and "__NULL__" give null for every type, even an unknown or null one, which is why
		// this check comes before the type check.
		if (isNull(value)) {
			return null;
		}
		if (type == null) {
			throw new UnsupportedTypeException(null);
		}
		// The empty string is no value for non-text types, e.g. ("number", "") gives null while
		// ("Text", "") gives "".
		if (value.length() == 0 && !isTextType(type)) {
			return null;
		}
		// Structured forms are tested before the registry lookup so that array and composite
		// names, which are not registered, still convert.
		if (Type.isArray(type)) {
			return toArray(Type.getElementType(type), value, factory, context);
		}
		if (Type.isCompositeType(type)) {
			return toComposite(compositeDefinition(type), value, factory, context);
		}
		if (type.equalsIgnoreCase("Properties")) {
			Properties result = new Properties();
			// Each entry's own type name picks its conversion, so one Properties value can mix
			// types; entries that convert to null are left out, and of two entries with the same
			// key the later one wins.
			for (String[] entry : parseEntries(type, value)) {
				Object object = toObject(entry[1], entry[2], factory, context);
				if (object != null) {
					result.put(entry[0], object);
				}
			}
			return result;
		}
		if (type.equalsIgnoreCase("Any")) {
			// Any is "type#value" with both parts escaped; text that does not split into exactly
			// two parts, or whose first part is no known type, comes back as the string itself,
			// e.g. "a#b" gives "a#b". A known type with an invalid value still throws
			// ConvertorException.
			List<String> parts = split(value, '#');
			if (parts.size() == 2) {
				try {
					return toObject(unescape(parts.get(0)), unescape(parts.get(1)), factory, context);
				} catch (UnsupportedTypeException e) {
					// a plain text that happens to hold a '#'
				}
			}
			return value;
		}
		// Single values go to the registered convertor; a plug-in type with no registered
		// convertor is read as a reference to one of its objects.
		TypeEntry entry = getEntry(type);
		if (entry != null && entry.convertor != null) {
			return entry.convertor.toObject(value, factory, context);
		}
		if (type.indexOf(':') > 0) {
			return findPluginObject(type, value, factory, context);
		}
		throw new UnsupportedTypeException(type);
	}

	/**
	 * @return the string form of the value for that type
	 */
	public String toString(String type, Object value) throws UnsupportedTypeException, ConvertorException {
		// Uses a new local context on every call, unlike toObject(type, value, factory), which
		// picks the remote one for client factories.
		StringBuffer buffer = new StringBuffer();
		toString(buffer, type, value, new ConvertorContext());
		return buffer.toString();
	}

	/**
	 * Appends the string form of the value for that type; the exact inverse of toObject.
	 */
	public void toString(StringBuffer buffer, String type, Object value, ConvertorContext context) throws UnsupportedTypeException,
			ConvertorException {
		// Null and NullObject give "__NULL__" whatever the type, before the type is checked.
		if (value == null || value instanceof NullObject) {
			buffer.append(NULL_STRING);
			return;
		}
		// An unresolved reference is written back exactly as it was read, so reading and writing a
		// value that could not be found keeps its text.
		if (value instanceof NotFoundObject) {
			buffer.append(((NotFoundObject) value).getOriginalStringRepresentation());
			return;
		}
		if (type == null) {
			throw new UnsupportedTypeException(null);
		}
		if (Type.isArray(type)) {
			String elementType = Type.getElementType(type);
			buffer.append('[');
			// Elements come from an Object[] or any Collection; each is written "type#value" with
			// both parts escaped and joined by commas, e.g. a string array of "a,b" and "c" gives
			// [string#a\,b,string#c].
			Iterator<?> it = asCollection(value, type).iterator();
			while (it.hasNext()) {
				Object element = it.next();
				// In an array of Any each element carries its own type from typeOf, so a null
				// element is written as "string#__NULL__".
				String t = elementType.equalsIgnoreCase("Any") ? typeOf(element) : elementType;
				buffer.append(escape(t)).append('#').append(escape(toString(t, element, context)));
				buffer.append(it.hasNext() ? "," : "");
			}
			buffer.append(']');
		} else if (Type.isCompositeType(type)) {
			// Only the definition's fields are written, in the definition's order; map keys that
			// are no field, and fields whose value is null, are left out.
			Map<?, ?> map = asMap(value, type);
			Map<String, String[]> entries = new LinkedHashMap<String, String[]>();
			for (CompositeTypeDefinition.FieldDefinition field : compositeDefinition(type).fields) {
				if (map.get(field.name) != null) {
					entries.put(field.name, new String[] { field.type, toString(field.type, map.get(field.name), context) });
				}
			}
			appendEntries(buffer, entries);
		} else if (type.equalsIgnoreCase("Properties")) {
			// A TreeMap sorts the keys by their string form, so equal Properties give the same
			// text regardless of hash order.
			Map<String, String[]> entries = new TreeMap<String, String[]>();
			for (Map.Entry<?, ?> e : asMap(value, type).entrySet()) {
				String t = typeOf(e.getValue());
				entries.put(String.valueOf(e.getKey()), new String[] { t, toString(t, e.getValue(), context) });
			}
			appendEntries(buffer, entries);
		} else if (type.equalsIgnoreCase("Any")) {
			// The value's own type is written before it, e.g. Integer 5 as "number#5".
			String t = typeOf(value);
			buffer.append(escape(t)).append('#').append(escape(toString(t, value, context)));
		} else {
			TypeEntry entry = getEntry(type);
			if (entry != null && entry.convertor != null) {
				entry.convertor.toString(buffer, value, context);
			} else if (type.indexOf(':') > 0) {
				// A plug-in type without convertor is written as the URI URIGenerator builds for
				// the value; findPluginObject reads back its id.
				buffer.append(uriOf(value));
			} else {
				throw new UnsupportedTypeException(type);
			}
		}
	}

	/**
	 * Keeps the caller's context for nested values, unlike the public toString(type, value).
	 */
	private String toString(String type, Object value, ConvertorContext context) throws UnsupportedTypeException, ConvertorException {
		StringBuffer buffer = new StringBuffer();
		toString(buffer, type, value, context);
		return buffer.toString();
	}

	/**
	 * @return the string form of one field of a composite value, or, for an array of composite
	 *         values, the string form of the array of that field's values
	 */
	public String filterCompositeValue(String value, String type, String field) throws ConvertorException {
		// Null, "__NULL__" and the empty string give null before the type is looked at.
		if (isNull(value) || value.length() == 0) {
			return null;
		}
		// For an array of composites each item is filtered recursively and the field's declared
		// type is written for every item; an item without that field becomes "type#__NULL__", so
		// the result has one item per input item.
		if (Type.isArray(type) && Type.isCompositeType(Type.getElementType(type))) {
			// The field must exist in the element definition, which is checked even when the array
			// is empty.
			CompositeTypeDefinition.FieldDefinition definition = filterDefinition(Type.getElementType(type)).getField(field);
			if (definition == null) {
				throw new ConvertorException("No field '" + field + "' in type " + type);
			}
			StringBuilder sb = new StringBuilder("[");
			for (String item : itemsOf(value)) {
				List<String> parts = pair(item, type);
				// The item's value part is unescaped before the recursive call, since in the array
				// form it was escaped once more.
				String fieldValue = filterCompositeValue(unescape(parts.get(1)), Type.getElementType(type), field);
				sb.append(sb.length() > 1 ? "," : "").append(escape(definition.type)).append('#')
						.append(escape(fieldValue == null ? NULL_STRING : fieldValue));
			}
			return sb.append(']').toString();
		}
		if (!Type.isCompositeType(type)) {
			throw new ConvertorException("Not a composite type : " + type);
		}
		// Returns the unescaped value of the first entry whose key equals the field exactly, case
		// included, and null when no entry has it.
		for (String[] entry : parseEntries(type, value)) {
			if (entry[0].equals(field)) {
				return entry[2];
			}
		}
		return null;
	}

	private static CompositeTypeDefinition filterDefinition(String type) throws ConvertorException {
		// Turns the unknown-composite error into ConvertorException, the only checked exception
		// filterCompositeValue declares.
		try {
			return compositeDefinition(type);
		} catch (UnsupportedTypeException e) {
			throw new ConvertorException(e.getMessage(), e);
		}
	}

	private Object[] toArray(String elementType, String value, IObjectFactory factory, ConvertorContext context)
			throws UnsupportedTypeException, ConvertorException {
		// The array length is the number of unescaped commas inside the brackets plus one, and
		// "[]" gives an empty array; every item must split into exactly one type#value pair.
		List<String> items = itemsOf(value);
		Object[] result = new Object[items.size()];
		for (int i = 0; i < result.length; i++) {
			List<String> parts = pair(items.get(i), Type.createArrayType(elementType));
			// In a typed array the type part of each item is ignored and the element type is used;
			// only an array of Any reads each item's own type.
			String t = elementType.equalsIgnoreCase("Any") ? unescape(parts.get(0)) : elementType;
			result[i] = toObject(t, unescape(parts.get(1)), factory, context);
		}
		return result;
	}

	private Map<String, Object> toComposite(CompositeTypeDefinition definition, String value, IObjectFactory factory, ConvertorContext context)
			throws UnsupportedTypeException, ConvertorException {
		Map<String, Object> result = new LinkedHashMap<String, Object>();
		// Entries whose key is no field of the definition are dropped, as are entries that convert
		// to null; the definition's string form only serves error messages.
		for (String[] entry : parseEntries(definition.toString(), value)) {
			CompositeTypeDefinition.FieldDefinition field = definition.getField(entry[0]);
			Object object = field == null ? null : toObject(field.type, entry[2], factory, context);
			if (object != null) {
				result.put(entry[0], object);
			}
		}
		return result;
	}

	/**
	 * Turns the IllegalArgumentException of an invalid composite name into
	 * UnsupportedTypeException, the same exception an unknown type gives.
	 */
	private static CompositeTypeDefinition compositeDefinition(String type) throws UnsupportedTypeException {
		try {
			return CompositeTypeDefinition.newInstance(type);
		} catch (IllegalArgumentException e) {
			throw new UnsupportedTypeException(type);
		}
	}

	private String typeOf(Object value) throws ConvertorException {
		// Null is typed as "string" so that it can still be written in Any values and arrays of
		// Any, as "string#__NULL__".
		if (value == null || value instanceof NullObject) {
			return "string";
		}
		String type = getBestMatchingTypeForObject(value);
		if (type == null) {
			throw new ConvertorException("No type for objects of class " + value.getClass().getName());
		}
		return type;
	}

	private static Collection<?> asCollection(Object value, String type) throws ConvertorException {
		// Arrays.asList gives a view of the array; arrays of primitives are no Object[] and fall
		// through to the exception.
		if (value instanceof Object[]) {
			return Arrays.asList((Object[]) value);
		}
		if (value instanceof Collection) {
			return (Collection<?>) value;
		}
		throw new ConvertorException("Not a value of type " + type + " : " + value);
	}

	private static Map<?, ?> asMap(Object value, String type) throws ConvertorException {
		if (value instanceof Map) {
			return (Map<?, ?>) value;
		}
		throw new ConvertorException("Not a value of type " + type + " : " + value);
	}

	private Object findPluginObject(String type, String value, IObjectFactory factory, ConvertorContext context) throws ConvertorException {
		// Without an IVSOFactory a plug-in reference is kept unresolved rather than failing, so
		// values can be read with no factory at all, as toDisplayValue(type, value) does.
		if (!(factory instanceof IVSOFactory)) {
			return new NotFoundObject(type, value);
		}
		try {
			// Only the id part of the URI is passed to the factory, with the plug-in type; a null
			// result gives a NotFoundObject, while any exception from parsing the URI or finding
			// the object becomes ConvertorException.
			Object found = ((IVSOFactory) factory).findForId(type, new URI(value).getId(), context);
			return found != null ? found : new NotFoundObject(type, value);
		} catch (Exception e) {
			throw new ConvertorException("Cannot find " + type + " '" + value + "' : " + e.getMessage(), e);
		}
	}

	private static String uriOf(Object value) throws ConvertorException {
		try {
			return URIGenerator.toUri(value).toString();
		} catch (Exception e) {
			throw new ConvertorException("Cannot build the URI of " + value + " : " + e.getMessage(), e);
		}
	}

	// ------------------------------------------------------------------------------------------
	// Display
	// ------------------------------------------------------------------------------------------

	/**
	 * @return the text shown to the user for a value ("" for no value)
	 */
	public String toDisplayValue(Object value) {
		if (value == null || value instanceof NullObject) {
			return "";
		}
		if (value instanceof Date) {
			// Dates use the default locale and time zone through DateFormat, so this text differs
			// from the ISO-8601 string form.
			return DateFormat.getDateTimeInstance().format((Date) value);
		}
		if (value instanceof Object[] || value instanceof Collection) {
			StringBuilder sb = new StringBuilder("[");
			// Elements are shown recursively and joined with ", ", e.g. [1, a]; maps show
			// key=value in their own iteration order.
			for (Object element : value instanceof Object[] ? Arrays.asList((Object[]) value) : (Collection<?>) value) {
				sb.append(sb.length() > 1 ? ", " : "").append(toDisplayValue(element));
			}
			return sb.append(']').toString();
		}
		if (value instanceof Map) {
			StringBuilder sb = new StringBuilder("{");
			for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
				sb.append(sb.length() > 1 ? ", " : "").append(entry.getKey()).append('=').append(toDisplayValue(entry.getValue()));
			}
			return sb.append('}').toString();
		}
		if (value instanceof FinderResult) {
			return ((FinderResult) value).getDisplayName();
		}
		if (value instanceof NotFoundObject) {
			return ((NotFoundObject) value).getOriginalStringRepresentation();
		}
		// A credential shows only its user name, never the password.
		if (value instanceof IUsernamePasswordToken) {
			return ((IUsernamePasswordToken) value).getUserName();
		}
		if (value instanceof MimeAttachment) {
			// A null name is shown as "null".
			return String.valueOf((Object) ((MimeAttachment) value).getName());
		}
		if (value instanceof RecurrencePattern) {
			return ((RecurrencePattern) value).getPattern();
		}
		// Packageable model objects show their name; any other value uses its own toString.
		if (value instanceof IPackageable) {
			return ((IPackageable) value).getName();
		}
		return value.toString();
	}

	/**
	 * @return the text shown to the user for a value in string form, read without factory: a
	 *         secure string is masked and an object reference shows its id
	 */
	public String toDisplayValue(String type, String value) {
		if (isNull(value)) {
			return "";
		}
		// A SecureString, or an array of them, is masked before any parsing, so its text is never
		// shown.
		if (type != null && (type.equalsIgnoreCase("SecureString") || "SecureString".equalsIgnoreCase(Type.getElementType(type)))) {
			return "********";
		}
		try {
			// Plug-in references are never looked up here, and other types are read with no
			// factory, so built-in references also come back as NotFoundObject; either way the id
			// of the URI is shown.
			Object object = type != null && type.indexOf(':') > 0 && !Type.isCompositeType(type) ? new NotFoundObject(type, value)
					: toObject(type, value, null);
			if (object instanceof NotFoundObject) {
				return new URI(value).getId();
			}
			return toDisplayValue(object);
		} catch (Exception e) {
			return value;
		}
	}

	/**
	 * @return the value a new variable of the type starts with, null for none
	 */
	public Object getDefaultValue(String type) {
		if (type == null) {
			return null;
		}
		// Every array type starts empty, whatever its element type; composite, Date, reference and
		// plug-in types start with no value.
		if (Type.isArray(type)) {
			return new Object[0];
		}
		if (isTextType(type)) {
			return "";
		}
		if (type.equalsIgnoreCase("number")) {
			// Number starts as Integer 0, which the NUMBER conversion writes as "0".
			return Integer.valueOf(0);
		}
		if (type.equalsIgnoreCase("boolean")) {
			return Boolean.FALSE;
		}
		if (type.equalsIgnoreCase("Properties")) {
			return new Properties();
		}
		return null;
	}

	public String getDefaultValueAsString(String type) {
		// Gives the string form of getDefaultValue, e.g. "[]" for an array, "" for text, "0" for
		// number, "false" for boolean and "{}" for Properties; null when there is no default or it
		// cannot be written.
		Object value = getDefaultValue(type);
		try {
			return value == null ? null : toString(type, value);
		} catch (Exception e) {
			LOGGER.debug("No default value for " + type, e);
			return null;
		}
	}

	// ------------------------------------------------------------------------------------------
	// String form of structured values
	// ------------------------------------------------------------------------------------------

	private static String escape(String s) {
		// Each special character gets one backslash before it, e.g. "a#b" becomes "a\#b"; split
		// and unescape undo this.
		StringBuilder sb = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (SPECIAL_CHARS.indexOf(c) != -1) {
				sb.append('\\');
			}
			sb.append(c);
		}
		return sb.toString();
	}

	private static String unescape(String s) {
		StringBuilder sb = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			// A backslash is dropped and the next character kept as it is, while a lone trailing
			// backslash is kept, e.g. "a\#b" gives "a#b" and "x\" stays "x\".
			if (c == '\\' && i + 1 < s.length()) {
				c = s.charAt(++i);
			}
			sb.append(c);
		}
		return sb.toString();
	}

	/**
	 * Splits on the separator where it is not escaped; parts keep their escapes.
	 */
	private static List<String> split(String s, char separator) {
		List<String> parts = new ArrayList<String>();
		int start = 0;
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			// The character after a backslash is skipped, so neither an escaped separator nor an
			// escaped backslash can split; splitting "a\,b,c" on ',' gives "a\,b" and "c".
			if (c == '\\') {
				i++;
			} else if (c == separator) {
				parts.add(s.substring(start, i));
				start = i + 1;
			}
		}
		// The last part is always added, so text with no separator gives one part and the empty
		// string gives one empty part.
		parts.add(s.substring(start));
		return parts;
	}

	private static String inner(String value, char open, char close, String type) throws ConvertorException {
		// Needs at least the two delimiters; the content between them is not checked here.
		if (value.length() < 2 || value.charAt(0) != open || value.charAt(value.length() - 1) != close) {
			throw new ConvertorException("Not a value of type " + type + " : " + value);
		}
		return value.substring(1, value.length() - 1);
	}

	private static List<String> itemsOf(String arrayValue) throws ConvertorException {
		String inner = inner(arrayValue, '[', ']', "Array");
		// Empty content means no items, since split alone would give one empty item, which pair
		// would reject.
		return inner.length() == 0 ? new ArrayList<String>() : split(inner, ',');
	}

	private static List<String> pair(String item, String type) throws ConvertorException {
		List<String> parts = split(item, '#');
		// Exactly one unescaped '#' is required, so any '#' inside the type or value must be
		// escaped.
		if (parts.size() != 2) {
			throw new ConvertorException("Invalid element '" + item + "' in a value of type " + type);
		}
		return parts;
	}

	/**
	 * @return the unescaped key, type and value of each entry of "{key=type#value,...}"
	 */
	private static List<String[]> parseEntries(String type, String value) throws ConvertorException {
		List<String[]> result = new ArrayList<String[]>();
		// Key, type and value are unescaped only after all splitting, so escaped separators inside
		// them survive.
		String inner = inner(value, '{', '}', type);
		if (inner.length() > 0) {
			for (String item : split(inner, ',')) {
				List<String> keyAndRest = split(item, '=');
				if (keyAndRest.size() != 2) {
					throw new ConvertorException("Invalid entry '" + item + "' in a value of type " + type);
				}
				List<String> typeAndValue = pair(keyAndRest.get(1), type);
				result.add(new String[] { unescape(keyAndRest.get(0)), unescape(typeAndValue.get(0)), unescape(typeAndValue.get(1)) });
			}
		}
		return result;
	}

	/**
	 * Writes the entries in the map's iteration order, escaping key, type and value, e.g.
	 * {a=number#1,b=string#x}; the values must already be in string form.
	 */
	private static void appendEntries(StringBuffer buffer, Map<String, String[]> entries) {
		buffer.append('{');
		Iterator<Map.Entry<String, String[]>> it = entries.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry<String, String[]> e = it.next();
			buffer.append(escape(e.getKey())).append('=').append(escape(e.getValue()[0])).append('#').append(escape(e.getValue()[1]));
			buffer.append(it.hasNext() ? "," : "");
		}
		buffer.append('}');
	}

	// ------------------------------------------------------------------------------------------

	private static class TypeEntry {
		/**
		 * All fields are final, so one entry can be shared by the old and new copies of the
		 * registry map.
		 */
		final String name;
		final Class<?> valueClass;
		final Convertor convertor;
		/**
		 * OR of the INPUT, OUTPUT, ATTRIBUTE and RETURN bits.
		 */
		final int lists;
		/**
		 * May be null; getAvailableDerivedListForType treats null as no lists.
		 */
		final TypeDerivedList[] derivedLists;

		TypeEntry(String name, Class<?> valueClass, Convertor convertor, int lists, TypeDerivedList[] derivedLists) {
			this.name = name;
			this.valueClass = valueClass;
			this.convertor = convertor;
			this.lists = lists;
			this.derivedLists = derivedLists;
		}
	}

	/**
	 * The convertor of the built-in types that hold one value.
	 */
	private static class BuiltinConvertor implements Convertor {
		/**
		 * The kind picks the branch in toObject and toString; REFERENCE is served by the default
		 * branch of both.
		 */
		static final int TEXT = 0;
		static final int NUMBER = 1;
		static final int BOOLEAN = 2;
		static final int DATE = 3;
		static final int CREDENTIAL = 4;
		static final int RECURRENCE = 5;
		static final int MIME = 6;
		static final int REFERENCE = 7;

		final int kind;
		/**
		 * The type name, used in error messages and as the original type of a NotFoundObject.
		 */
		final String type;

		BuiltinConvertor(int kind, String type) {
			this.kind = kind;
			this.type = type;
		}

		public Object toObject(String value, IObjectFactory factory, ConvertorContext context) throws ConvertorException {
			switch (kind) {
			case TEXT:
				return value;
			case NUMBER:
				// bestMatchingNumberObject picks the Number class; null means the text is no
				// number.
				Number number = NumberConvertor.bestMatchingNumberObject(value);
				if (number == null) {
					throw new ConvertorException("Not a number : " + value);
				}
				return number;
			case BOOLEAN:
				// Only "true" or "false", in any case, is accepted, so Boolean.valueOf never turns
				// other text into false here.
				if (!value.equalsIgnoreCase("true") && !value.equalsIgnoreCase("false")) {
					throw new ConvertorException("Not a boolean : " + value);
				}
				return Boolean.valueOf(value);
			case DATE:
				try {
					// Digits with an optional minus sign are read as milliseconds since the epoch;
					// any other text must parse as an ISO-8601 instant.
					return value.matches("-?\\d+") ? new Date(Long.parseLong(value)) : Date.from(Instant.parse(value));
				} catch (DateTimeParseException e) {
					throw new ConvertorException("Not a date : " + value, e);
				}
			case CREDENTIAL:
				// The user name is unescaped, but the password part is handed to decodePassword as
				// written; any runtime failure there is reported as an invalid credential.
				List<String> parts = pair(value, type);
				try {
					return new UserToken(unescape(parts.get(0)), UserToken.decodePassword(parts.get(1)));
				} catch (RuntimeException e) {
					throw new ConvertorException("Not a credential : " + value, e);
				}
			case RECURRENCE:
				// Only the first '/' separates the cycle from the pattern, so the pattern may
				// itself hold '/'; the constructor gets the part after it first and the cycle
				// second.
				int idx = value.indexOf('/');
				if (idx == -1) {
					throw new ConvertorException("Not a recurrence pattern : " + value);
				}
				try {
					return new RecurrencePattern(value.substring(idx + 1), value.substring(0, idx));
				} catch (ParseException e) {
					throw new ConvertorException("Not a recurrence pattern : " + value, e);
				}
			case MIME:
				// The content is not escaped, which works because Base64 text holds no '#';
				// exactly three parts are required.
				List<String> fields = split(value, '#');
				if (fields.size() != 3) {
					throw new ConvertorException("Not a mime attachment : " + value);
				}
				MimeAttachment attachment = new MimeAttachment();
				attachment.setName(unescape(fields.get(0)));
				attachment.setMimeType(unescape(fields.get(1)));
				try {
					attachment.setContent(Base64.getDecoder().decode(fields.get(2)));
				} catch (IllegalArgumentException e) {
					throw new ConvertorException("Invalid content in mime attachment : " + value, e);
				}
				return attachment;
			default:
				// Without a factory a reference stays unresolved rather than failing.
				if (factory == null) {
					return new NotFoundObject(type, value);
				}
				try {
					Object found = URIGenerator.fromUri(new URI(value), factory, context);
					return found != null ? found : new NotFoundObject(type, value);
				} catch (NoSuchElementException e) {
					return new NotFoundObject(type, value);
				} catch (Exception e) {
					throw new ConvertorException("Cannot convert '" + value + "' to " + type + " : " + e.getMessage(), e);
				}
			}
		}

		public void toString(StringBuffer buffer, Object value, ConvertorContext context) throws ConvertorException {
			switch (kind) {
			case TEXT:
				// Appended through append(Object), so a non-String value is written with its
				// toString.
				buffer.append(value);
				break;
			case NUMBER:
				// A non-Number value is written only when its text parses as a number, e.g. the
				// String "12" is written as the Number read from it.
				Number number = value instanceof Number ? (Number) value : NumberConvertor.bestMatchingNumberObject(String.valueOf(value));
				if (number == null) {
					throw new ConvertorException("Not a number : " + value);
				}
				buffer.append(number);
				break;
			case BOOLEAN:
				// Goes through toObject, so only true or false in any case is accepted, and it is
				// written lower-case, e.g. "TRUE" gives "true".
				buffer.append(toObject(String.valueOf(value), null, context));
				break;
			case DATE:
				// Written as an ISO-8601 instant in UTC, which toObject parses back; the
				// milliseconds form is never written.
				buffer.append(((Date) check(value, Date.class)).toInstant().toString());
				break;
			case CREDENTIAL:
				IUsernamePasswordToken token = (IUsernamePasswordToken) check(value, IUsernamePasswordToken.class);
				// A null password is written as the encoding of ""; the user name is escaped, and
				// a null one is written as "null".
				String password = token.getPassword() == null ? "" : new String(token.getPassword());
				buffer.append(escape(String.valueOf(token.getUserName()))).append('#').append(UserToken.encodePassword(password));
				break;
			case RECURRENCE:
				RecurrencePattern pattern = (RecurrencePattern) check(value, RecurrencePattern.class);
				// Cycle text from the pattern's mode, then '/', then the pattern: the layout the
				// RECURRENCE read splits at the first '/'.
				String cycle = RecurrencePattern.getCycleAsString(pattern.getMode());
				buffer.append(cycle).append('/').append(pattern.getPattern());
				break;
			case MIME:
				MimeAttachment attachment = (MimeAttachment) check(value, MimeAttachment.class);
				String name = attachment.getName();
				byte[] content = attachment.getContent();
				buffer.append(escape(String.valueOf(name))).append('#').append(escape(String.valueOf(attachment.getMimeType()))).append('#')
						.append(Base64.getEncoder().encodeToString(content == null ? new byte[0] : content));
				break;
			default:
				// The REFERENCE kind writes the value's URI.
				buffer.append(uriOf(value));
			}
		}

		private Object check(Object value, Class<?> clazz) throws ConvertorException {
			// A wrong class is rejected with ConvertorException; this also covers null, since
			// isInstance(null) is false.
			if (!clazz.isInstance(value)) {
				throw new ConvertorException("Not a value of type " + type + " : " + value);
			}
			return value;
		}
	}
}
