package ch.dunes.model.type;

import ch.dunes.model.IObjectFactory;

/**
 * Reads and writes the old linked parameter form "parameter" or "parameter.derivedAttribute"
 * (a leading '#' is accepted).
 */
public class DynamicLinkedParameterConvertor implements Convertor {

	public Object toObject(String value, IObjectFactory factory, ConvertorContext context) throws ConvertorException {
		if (value == null) {
			return null;
		}
		String link = value.startsWith("#") ? value.substring(1) : value;
		int idx = link.indexOf('.');
		// An empty name, or a dot first as in ".x" or "#.x", is refused; a trailing dot as in "p."
		// gives an empty derived attribute.
		if (idx == 0 || link.length() == 0) {
			throw new ConvertorException("Not a linked parameter : " + value);
		}
		// Splits at the first dot only, so "p.a.b" gives parameter "p" and attribute "a.b".
		return idx == -1 ? new DynamicLinkedParameter(link, null)
				: new DynamicLinkedParameter(link.substring(0, idx), link.substring(idx + 1));
	}

	public void toString(StringBuffer buffer, Object value, ConvertorContext context) throws ConvertorException {
		if (!(value instanceof DynamicLinkedParameter)) {
			throw new ConvertorException("Not a linked parameter : " + value);
		}
		// the stored form has no leading '#'
		buffer.append(((DynamicLinkedParameter) value).getOgnlInvocation().substring(1));
	}
}
