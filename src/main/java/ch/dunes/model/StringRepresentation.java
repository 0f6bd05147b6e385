package ch.dunes.model;

import ch.dunes.model.type.ConvertorContext;
import ch.dunes.model.type.ConvertorException;
import ch.dunes.model.type.TypeConverter;
import ch.dunes.model.type.UnsupportedTypeException;

/**
 * An object in the form it is stored in: its type and its string value for that type.
 */
public class StringRepresentation {

    private final String type;
    private final String stringValue;

    /**
     * @throws ConvertorException when no type fits the object or it cannot be written
     */
    public StringRepresentation(Object object) throws ConvertorException {
        TypeConverter converter = TypeConverter.getSharedConverter();
        // Chosen by the shared converter from the object; null when no type fits.
        this.type = converter.getBestMatchingTypeForObject(object);
        if (type == null) {
            throw new ConvertorException("No type for " + object);
        }
        // A fresh context, so no state carries over between objects.
        StringBuffer buffer = new StringBuffer();
        try {
            converter.toString(buffer, type, object, new ConvertorContext());
        } catch (UnsupportedTypeException e) {
            throw new ConvertorException("Unsupported type " + type, e);
        }
        this.stringValue = buffer.toString();
    }

    public String getType() {
        return type;
    }

    public String getStringValue() {
        return stringValue;
    }
}
