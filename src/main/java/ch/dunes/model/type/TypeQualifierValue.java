package ch.dunes.model.type;

import ch.dunes.model.Attribute;
import ch.dunes.model.IObjectFactory;
import ch.dunes.model.IVSOFactory;
import ch.dunes.model.client.IVSOFactoryClient;
import ch.dunes.model.presentation.ValueConvertionException;
import ch.dunes.model.sdk.FinderResult;
import ch.dunes.model.users.VSOUser;
import ch.dunes.util.UserToken;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import ognl.ObjectPropertyAccessor;
import ognl.Ognl;
import ognl.OgnlException;
import ognl.OgnlRuntime;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The value of a type qualifier on a presentation element. It is "static", a value of its type in
 * string form, or "ognl", an expression evaluated against the presentation's variables (other
 * kinds come from older presentations and are read as static values). The qualifier itself is
 * found by name in the default {@link TypeQualifierFactory}.
 * <p>
 * An expression sees each variable of the map as #name (attributes by their value), and
 * #__username, #__userdisplayname, #__serverurl, #__sessionid, #__datetime, #__date and
 * #__timezone. A property of a plug-in object (a finder result) is one of its properties, or else
 * the objects of its relation of that name.
 */
public class TypeQualifierValue implements Serializable, Cloneable {

	private static final long serialVersionUID = 1L;

	private static final Logger LOGGER = LoggerFactory.getLogger(TypeQualifierValue.class);

	public static final String STATIC = "static";
	public static final String OGNL = "ognl";

	/** where an expression's context keeps the factory, for the finder result accessor */
	private static final String FACTORY_KEY = "__vso.factory";

	static {
		// Registered once at class load on the global OgnlRuntime, so every OGNL evaluation of a
		// FinderResult in the JVM uses this accessor from then on.
		OgnlRuntime.setPropertyAccessor(FinderResult.class, new FinderResultAccessor());
	}

	private String name;
	private String type;
	/**
	 * getValue tests only for "ognl", so this default and any older kind are converted as static.
	 */
	private String kind = STATIC;
	private String contentValue;
	private HashMap<String, String> properties = new HashMap<String, String>();

	/**
	 * Transient: after deserialization it is null and is looked up again by name.
	 */
	private transient TypeQualifier typeQualifier;

	public TypeQualifierValue(String name) {
		this.name = name;
	}

	/**
	 * Keeps the given instance, so the qualifier need not be in the default factory.
	 */
	TypeQualifierValue(TypeQualifier qualifier) {
		this(qualifier.getName());
		this.typeQualifier = qualifier;
	}

	/**
	 * @param qualifier a TypeQualifier or the name of one
	 */
	public static TypeQualifierValue createStaticTypeQualifierValue(Object qualifier, String type, String content) {
		TypeQualifierValue value = create(qualifier);
		value.setType(type);
		value.setContentValue(content);
		return value;
	}

	/**
	 * A static value of the qualifier's editor type (or the value's own type when the editor type
	 * depends on the presentation).
	 */
	public static TypeQualifierValue createStaticTypeQualifierValue(TypeQualifier qualifier, Object value) {
		TypeQualifierValue result = create(qualifier);
		String type = qualifier.getEditorType(null);
		// A dynamic qualifier has no editor type, so the type is guessed from the value's object.
		result.setType(type != null ? type : TypeConverter.getSharedConverter().getBestMatchingTypeForObject(value));
		// Must follow setType, because setValue converts with getType.
		result.setValue(value);
		return result;
	}

	public static TypeQualifierValue createOgnlTypeQualifierValue(TypeQualifier qualifier, String type, String expression) {
		TypeQualifierValue value = create(qualifier);
		value.setKind(OGNL);
		value.setType(type);
		value.setContentValue(expression);
		return value;
	}

	private static TypeQualifierValue create(Object qualifier) {
		// Anything else, including null, is taken by its string form; null gives the name "null".
		return qualifier instanceof TypeQualifier ? new TypeQualifierValue((TypeQualifier) qualifier)
				: new TypeQualifierValue(String.valueOf(qualifier));
	}

	public String getName() {
		return name;
	}

	/**
	 * @return the qualifier of that name, null if the default factory has none
	 */
	public TypeQualifier getTypeQualifier() {
		// Cached once found. An unknown name stays null and is looked up again on every call.
		if (typeQualifier == null) {
			typeQualifier = TypeQualifierFactory.getDefaultFactory().getTypeQualifier(name);
		}
		return typeQualifier;
	}

	/**
	 * @return the type of the value; when none was set, the qualifier's editor type for the type
	 *         recorded in the "type" property
	 */
	public String getType() {
		// An explicit type always wins; the "type" property is consulted only when none is set.
		if (type == null && getTypeQualifier() != null) {
			return getTypeQualifier().getEditorType(properties.get("type"));
		}
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	/**
	 * @return STATIC, OGNL, or the kind of an older presentation
	 */
	public String getKind() {
		return kind;
	}

	public void setKind(String kind) {
		this.kind = kind;
	}

	public String getContentValue() {
		return contentValue;
	}

	public void setContentValue(String contentValue) {
		this.contentValue = contentValue;
	}

	/**
	 * Sets the content to the string form of the object (for the value's type).
	 * 
	 * @throws IllegalArgumentException when the object is no value of that type
	 */
	public void setValue(Object value) {
		try {
			String t = getType();
			// A null type is converted as "string".
			setContentValue(TypeConverter.getSharedConverter().toString(t != null ? t : "string", value));
		} catch (UnsupportedTypeException | ConvertorException e) {
			throw new IllegalArgumentException("Cannot set the value of qualifier " + name + " : " + e.getMessage(), e);
		}
	}

	public void setProperty(String key, String value) {
		properties.put(key, value);
	}

	/**
	 * Copies all of the other value into this one.
	 */
	public void fillFrom(TypeQualifierValue other) {
		name = other.name;
		type = other.type;
		kind = other.kind;
		contentValue = other.contentValue;
		// The copy gets its own map, so a later setProperty on either value leaves the other
		// unchanged. The qualifier instance is shared.
		properties = new HashMap<String, String>(other.properties);
		typeQualifier = other.typeQualifier;
	}

	@Override
	public Object clone() {
		// Built through the constructor and fillFrom rather than super.clone.
		TypeQualifierValue copy = new TypeQualifierValue(name);
		copy.fillFrom(this);
		return copy;
	}

	/**
	 * @param expressionOnly true to get an expression's text instead of evaluating it
	 * @return the object of a static value, or the result of the expression (a collection turned
	 *         into an array for an array type)
	 * @throws ValueConvertionException when the content cannot be converted or evaluated
	 */
	public Object getValue(IObjectFactory factory, Map<String, ?> ognlMap, boolean expressionOnly, ConvertorContext context)
			throws ValueConvertionException {
		if (!OGNL.equals(kind)) {
			return convert(factory, context);
		}
		if (expressionOnly) {
			return contentValue;
		}
		Object result = evaluate(contentValue, factory, ognlMap);
		// A collection becomes an Object[] only for an array type; otherwise it is returned as is.
		if (result instanceof Collection && Type.isArray(getType())) {
			result = ((Collection<?>) result).toArray();
		}
		return result;
	}

	/**
	 * @return the value as a boolean: Boolean.TRUE or the text "true" (without case)
	 */
	public boolean getBooleanValue(IObjectFactory factory, Map<String, ?> ognlMap) throws ValueConvertionException {
		Object value = getValue(factory, ognlMap, false, ConvertorContext.REMOTE_CONTEXT);
		// "TRUE" or "True" give true. null, "yes" and "1" give false.
		return value instanceof Boolean ? ((Boolean) value).booleanValue() : value != null && "true".equalsIgnoreCase(value.toString());
	}

	/**
	 * @return the content converted with the value's type, whatever the kind
	 */
	public Object getDirectValue(IObjectFactory factory) throws ValueConvertionException {
		// The kind is ignored, so an OGNL value converts the text of its expression.
		return convert(factory, factory instanceof IVSOFactoryClient ? ConvertorContext.REMOTE_CONTEXT : new ConvertorContext());
	}

	private Object convert(IObjectFactory factory, ConvertorContext context) throws ValueConvertionException {
		String t = getType();
		try {
			return TypeConverter.getSharedConverter().toObject(t != null ? t : "string", contentValue, factory, context);
		} catch (UnsupportedTypeException | ConvertorException e) {
			throw new ValueConvertionException("Invalid value for qualifier " + name + " : " + e.getMessage());
		}
	}

	/**
	 * Evaluates an OGNL expression; a blank expression gives null.
	 */
	private static Object evaluate(String expression, IObjectFactory factory, Map<String, ?> variables) throws ValueConvertionException {
		// A blank expression returns before any context is built.
		if (expression == null || expression.trim().length() == 0) {
			return null;
		}
		@SuppressWarnings("unchecked")
		Map<String, Object> context = Ognl.createDefaultContext(null);
		// Session variables go in first, so a map variable of the same name, such as "__date",
		// overrides them.
		putSessionVariables(context, factory);
		if (variables != null) {
			for (Map.Entry<String, ?> variable : variables.entrySet()) {
				Object value = variable.getValue();
				if (value instanceof Attribute) {
					try {
						// A failing attribute is logged and seen as null, so the expression still
						// runs.
						value = ((Attribute) value).getValue(factory);
					} catch (ConvertorException e) {
						LOGGER.warn("Cannot read the value of " + variable.getKey() + " : " + e.getMessage());
						value = null;
					}
				}
				context.put(variable.getKey(), value);
			}
		}
		// Put after the map's variables so that none of them can replace the factory.
		context.put(FACTORY_KEY, factory);
		try {
			// The root is null, so the expression reaches everything as #name.
			return Ognl.getValue(expression, context, (Object) null);
		} catch (OgnlException e) {
			throw new ValueConvertionException("OGNL error in '" + expression + "' : " + e.getMessage());
		} catch (RuntimeException e) {
			// Runtime failures inside the expression are wrapped too. toString keeps the exception
			// class when there is no message.
			throw new ValueConvertionException("OGNL error in '" + expression + "' : " + e);
		}
	}

	private static void putSessionVariables(Map<String, Object> context, IObjectFactory factory) {
		Date now = new Date();
		// __date is midnight today in the JVM's default time zone, the same zone reported as
		// __timezone.
		Calendar today = Calendar.getInstance();
		today.setTime(now);
		today.set(Calendar.HOUR_OF_DAY, 0);
		today.set(Calendar.MINUTE, 0);
		today.set(Calendar.SECOND, 0);
		today.set(Calendar.MILLISECOND, 0);
		context.put("__datetime", now);
		context.put("__date", today.getTime());
		context.put("__timezone", TimeZone.getDefault().getID());
		// User, server and session variables exist only for a client factory; otherwise
		// #__username and the like are null.
		if (factory instanceof IVSOFactoryClient) {
			IVSOFactoryClient client = (IVSOFactoryClient) factory;
			try {
				UserToken token = client.getUserToken();
				VSOUser user = client.getVSOUser();
				context.put("__username", token != null ? token.getUserName() : null);
				context.put("__userdisplayname", user != null ? user.getDisplayName() : context.get("__username"));
				context.put("__serverurl", client.getConnectionUrl());
				context.put("__sessionid", client.getSessionID());
			} catch (Exception e) {
				LOGGER.warn("Cannot read the session variables : " + e.getMessage());
			}
		}
	}

	@Override
	public String toString() {
		return name + " (" + kind + ") : " + contentValue;
	}

	/**
	 * Reads a finder result's getters, then its properties, then its relations (through the
	 * factory of the evaluation).
	 */
	private static class FinderResultAccessor extends ObjectPropertyAccessor {

		@Override
		@SuppressWarnings("rawtypes")
		public Object getProperty(Map context, Object target, Object name) throws OgnlException {
			String property = String.valueOf(name);
			// Getters come first; NotFound means the object has no such property.
			Object value = getPossibleProperty(context, target, property);
			if (value != OgnlRuntime.NotFound) {
				return value;
			}
			FinderResult result = (FinderResult) target;
			// A property holding null falls through to the relation lookup.
			if (result.get(property) != null) {
				return result.get(property);
			}
			Object factory = context.get(FACTORY_KEY);
			// Relations are read only through an IVSOFactory. With any other factory or none, an
			// unknown name is an OGNL error.
			if (!(factory instanceof IVSOFactory)) {
				throw new OgnlException("No property or relation '" + property + "' on " + result);
			}
			try {
				return ((IVSOFactory) factory).findRelation(result.getType(), result.getId(), property, ConvertorContext.REMOTE_CONTEXT);
			} catch (Exception e) {
				throw new OgnlException("Cannot read relation '" + property + "' of " + result + " : " + e.getMessage(), e);
			}
		}
	}
}
