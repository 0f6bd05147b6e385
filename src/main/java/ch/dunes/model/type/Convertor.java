package ch.dunes.model.type;

import ch.dunes.model.IObjectFactory;

/**
 * Converts the values of one type between their string form and their object form. toString is
 * the exact inverse of toObject.
 */
public interface Convertor {

	/**
	 * @param factory the factory used to resolve object references, may be null
	 */
	Object toObject(String value, IObjectFactory factory, ConvertorContext context) throws ConvertorException;

	/**
	 * Appends the string form to buffer, which toObject must read back to an equal value.
	 */
	void toString(StringBuffer buffer, Object value, ConvertorContext context) throws ConvertorException;
}
