package ch.dunes.model;

import ch.dunes.model.configuration.ConfigurationElement;
import ch.dunes.model.type.ConvertorContext;
import ch.dunes.model.type.ConvertorException;
import ch.dunes.model.type.TypeConverter;
import ch.dunes.model.type.UnsupportedTypeException;
import ch.dunes.util.DunesServerException;

import java.io.Serializable;
import java.rmi.RemoteException;

/**
 * A named, typed variable. Its value is kept in its string form (the type system's conversion of
 * the object); the object is rebuilt on demand and cached until the value or type changes. An
 * attribute may instead be linked to an attribute (key) of a configuration element, and then
 * takes its value from there.
 */
public class Attribute implements IParameter, Serializable, Cloneable {

    private static final long serialVersionUID = 1L;

    private String name;
    private String type;
    private String description;
    private String value;
    private boolean readOnly;
    private String configurationElementId;
    private String configurationElementKey;

    /** object form of value, rebuilt when null */
    private transient Object objectValue;

    public Attribute(String name, String type) {
        this.name = name;
        this.type = type;
    }

    public Attribute(String name, String type, String value) {
        this(name, type);
        this.value = value;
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
        // The cached object was built for the old type.
        objectValue = null;
    }

    public String getTypeAsString() {
        return getType();
    }

    public void setTypeAsString(String type) {
        setType(type);
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public boolean isReadOnly() {
        return readOnly;
    }

    public void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
    }

    /**
     * The value in its string form (null when not set).
     */
    public String getStringValue() {
        return value;
    }

    public void setValueAsString(String value) {
        this.value = value;
        // The next getValue converts the new string.
        objectValue = null;
    }

    /**
     * Stores the string form of the object for this attribute's type.
     */
    public void setValue(Object object) throws ConvertorException {
        if (object == null) {
            setValueAsString(null);
            return;
        }
        StringBuffer buffer = new StringBuffer();
        try {
            // An unsupported type throws before anything is stored, so the previous value stays.
            TypeConverter.getSharedConverter().toString(buffer, type, object, new ConvertorContext());
        } catch (UnsupportedTypeException e) {
            throw new ConvertorException("Unsupported type '" + type + "' for attribute " + name, e);
        }
        setValueAsString(buffer.toString());
        // Must follow setValueAsString, which clears the cache. The given object is then cached,
        // so getValue returns it without converting back.
        objectValue = object;
    }

    /**
     * The object form of the value: from the linked configuration element when there is one,
     * else converted from the string form with the factory.
     */
    public Object getValue(IObjectFactory factory) throws ConvertorException {
        // A linked attribute ignores its own value and cache; the linked one is read on every
        // call.
        if (isUsingConfigurationElement()) {
            Attribute linked = findLinkedAttribute(factory);
            // A missing element or key gives null, not an error.
            return linked == null ? null : linked.getValue(factory);
        }
        // A null string value stays null. Conversion runs once per change of value or type.
        if (objectValue == null && value != null) {
            try {
                objectValue = TypeConverter.getSharedConverter().toObject(type, value, factory);
            } catch (UnsupportedTypeException e) {
                throw new ConvertorException("Unsupported type '" + type + "' for attribute " + name, e);
            }
        }
        return objectValue;
    }

    public boolean isUsingConfigurationElement() {
        return configurationElementId != null;
    }

    public String getConfigurationElementId() {
        return configurationElementId;
    }

    public String getConfigurationElementKey() {
        return configurationElementKey;
    }

    public void setConfigurationReferenceId(String elementId, String key) {
        this.configurationElementId = elementId;
        // Unlinking drops the key too, so a key never stands without an element id.
        this.configurationElementKey = elementId == null ? null : key;
        objectValue = null;
    }

    /**
     * Links this attribute to the attribute named key of the element (null element: unlinks).
     * The element must hold such an attribute, of the same type.
     */
    public void setConfigurationReference(ConfigurationElement element, String key)
            throws InvalidConfigurationException {
        if (element == null) {
            setConfigurationReferenceId(null, null);
            return;
        }
        Attribute target = findAttribute(element, key);
        if (target == null) {
            throw new InvalidConfigurationException("Configuration element '" + element.getName()
                    + "' has no attribute '" + key + "'");
        }
        // Type names are compared ignoring case. An attribute with no type accepts any target.
        if (type != null && !type.equalsIgnoreCase(target.getType())) {
            throw new InvalidConfigurationException("Attribute '" + key + "' of configuration element '"
                    + element.getName() + "' is of type '" + target.getType() + "', not '" + type + "'");
        }
        setConfigurationReferenceId(element.getId(), key);
    }

    private Attribute findLinkedAttribute(IObjectFactory factory) throws ConvertorException {
        try {
            // The factory must be an IVSOFactory, else ClassCastException.
            ConfigurationElement element = ((IVSOFactory) factory).getConfigurationElementForId(configurationElementId);
            return element == null ? null : findAttribute(element, configurationElementKey);
        } catch (RemoteException e) {
            throw new ConvertorException("Unable to read configuration element " + configurationElementId, e);
        } catch (DunesServerException e) {
            throw new ConvertorException("Unable to read configuration element " + configurationElementId, e);
        }
    }

    private static Attribute findAttribute(ConfigurationElement element, String key) {
        for (Object each : element.getAttributes()) {
            // The key matches case-sensitively, unlike the type check; the first match wins.
            if (each instanceof Attribute && ((Attribute) each).getName().equals(key)) {
                return (Attribute) each;
            }
        }
        return null;
    }

    @Override
    public Object clone() {
        try {
            // Shallow copy: the copy shares the cached objectValue with the original.
            return super.clone();
        } catch (CloneNotSupportedException e) {
            // Cannot happen, since the class implements Cloneable.
            throw new IllegalStateException(e);
        }
    }

    @Override
    public String toString() {
        return name;
    }
}
