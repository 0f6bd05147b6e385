package ch.dunes.model.type;

import ch.dunes.model.IObjectFactory;

/**
 * Reads and writes the old default value form: "#expression" for a dynamic value,
 * "type#value" for a static one (a text without '#' is a static string).
 */
public class DefaultValueConvertor implements Convertor {

	public Object toObject(String value, IObjectFactory factory, ConvertorContext context) throws ConvertorException {
		if (value == null) {
			return null;
		}
		// Checked before the split, so "#a#b" is dynamic with the expression "a#b".
		if (value.startsWith("#")) {
			return new DefaultValue(DefaultValue.DYNAMIC, null, value.substring(1));
		}
		// Splits at the first '#': "number#4" gives type "number" and value "4", and any further
		// '#' stays in the value.
		int idx = value.indexOf('#');
		if (idx == -1) {
			// Text without '#' is written back as "string#" followed by the text.
			return new DefaultValue(DefaultValue.STATIC, "string", value);
		}
		return new DefaultValue(DefaultValue.STATIC, value.substring(0, idx), value.substring(idx + 1));
	}

	public void toString(StringBuffer buffer, Object value, ConvertorContext context) throws ConvertorException {
		if (!(value instanceof DefaultValue)) {
			throw new ConvertorException("Not a default value : " + value);
		}
		DefaultValue dv = (DefaultValue) value;
		if (dv.getType() == DefaultValue.DYNAMIC) {
			buffer.append('#').append(dv.getContentValue());
		} else {
			buffer.append(dv.getStaticType()).append('#').append(dv.getContentValue());
		}
	}
}
