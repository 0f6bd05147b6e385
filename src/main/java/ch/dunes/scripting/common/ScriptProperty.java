/*
 * Holds a named, typed script value as a string and converts it to and from objects through the
 * shared TypeConverter. createScriptProperty infers the type name from the value's class and
 * serializes the value into a buffer; getObjectValue and fetchObjectValue turn the stored type and
 * string back into an object. Scope is fixed to LOCAL regardless of setScope.
 */
package ch.dunes.scripting.common;

import ch.dunes.model.IArgument;
import ch.dunes.model.IObjectFactory;
import ch.dunes.model.type.ConvertorContext;
import ch.dunes.model.type.ConvertorException;
import ch.dunes.model.type.TypeConverter;
import ch.dunes.model.type.UnsupportedTypeException;

import java.io.Serializable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ScriptProperty implements Serializable, IArgument {
	private static final long serialVersionUID = 1L;
	private static final Logger log = LoggerFactory.getLogger(ScriptProperty.class);
	
	public String name;
	public String type;
	public String value;

	/**
	 * Always LOCAL; setScope below ignores its argument.
	 */
	public IArgument.Scope getScope() {
		return IArgument.Scope.LOCAL;
	}

	public void setScope(IArgument.Scope scope) {
	}

	public ScriptProperty(String name, String type) {
		this.name = name;
		this.type = type;
	}

	public static ScriptProperty createScriptProperty(String name, Object value) throws UnsupportedTypeException, ConvertorException{
		// The type stays "any" unless a non-null value is converted.
		ScriptProperty sp = new ScriptProperty(name, "any");
		// A null value or a TypeConverter.NullObject skips conversion and stores the marker string
		// "__NULL__" with type "any".
		if(value != null && !(value instanceof  TypeConverter.NullObject)) {
			String type = TypeConverter.getSharedConverter().getBestMatchingTypeForClass(value.getClass());
			// When no matching type is found, only a warning is logged; conversion still runs with
			// a null type.
			if(type == null ) {
				log.warn(String.format("Cannot find a type for attribute: %s, value: %s", name, value));
			}
			StringBuffer buff = new StringBuffer();
			TypeConverter.getSharedConverter().toString(
					buff, type, value, new ConvertorContext());
			sp.setType(type);
			sp.setValue(buff.toString());
		}
		else
		{
			sp.setValue("__NULL__");			
		}

		return sp;
	}
	
	/**
	 * The stored type name selects how the string value is turned back into an object;
	 * fetchObjectValue does the same with a caller-supplied ConvertorContext.
	 */
	public Object getObjectValue(IObjectFactory factory) throws UnsupportedTypeException, ConvertorException{
		return TypeConverter.getSharedConverter().toObject(this.getType(), this.getValue(), factory);
	}
	
	public Object fetchObjectValue(IObjectFactory factory, ConvertorContext context) throws UnsupportedTypeException, ConvertorException{
		return TypeConverter.getSharedConverter().toObject(this.getType(), this.getValue(), factory, context);
	}
		
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getStringValue() {
		return getValue();
	}
	
	public void setStringValue(String value) {
		setValue(value);
	}

	public String getDisplayText() {
		// Some complex types return an XML-representation in the toString method (e.g. ConfigurationItem).
		// As scriptProperties are mainly used in client side code for displaing this is not what what the
		// user expects. Get better display values based on type
		if (value!=null && value.length()>0) {
			// Non-empty values are rendered by their type; a null or empty value is returned
			// unchanged below.
			return TypeConverter.getSharedConverter().toDisplayValue(type,value);
		}
		return getValue();
	}

	public String toString() {
		return "ScriptProperty : ("+type+")"+name+"="+value;
	}
}
