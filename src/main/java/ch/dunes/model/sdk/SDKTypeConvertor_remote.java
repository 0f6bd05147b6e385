package ch.dunes.model.sdk;

import ch.dunes.model.IObjectFactory;
import ch.dunes.model.IVSOFactory;
import ch.dunes.model.URIGenerator;
import ch.dunes.model.type.Convertor;
import ch.dunes.model.type.ConvertorContext;
import ch.dunes.model.type.ConvertorException;
import ch.dunes.model.type.NotFoundObject;
import ch.dunes.util.MalformedURIException;
import ch.dunes.util.URI;

/**
 * Converts plug-in values on the client: the text form is the object URI, the object form is the
 * {@link FinderResult} the server returns for it.
 */
public class SDKTypeConvertor_remote implements Convertor {

	/**
	 * Null for a null or unparsable value; a {@link NotFoundObject} when the server has no object
	 * with this id.
	 */
	public Object toObject(String value, IObjectFactory factory, ConvertorContext context) throws ConvertorException {
		if (value == null) {
			return null;
		}
		try {
			URI uri = new URI(value);
			String type = uri.getDunesObjectName();
			// A null factory, or one that is not an IVSOFactory, fails here and is reported as a
			// ConvertorException.
			Object result = ((IVSOFactory) factory).findForId(type, uri.getId(), context);
			if (result == null) {
				return new NotFoundObject(type, value);
			}
			return result;
		} catch (MalformedURIException e) {
			return null;
		} catch (Exception e) {
			throw new ConvertorException("Cannot convert to object, reason : " + e.getMessage(), e);
		}
	}

	/**
	 * Appends the URI of the finder result; an unresolved value keeps its original text.
	 */
	public void toString(StringBuffer buffer, Object value, ConvertorContext context) throws ConvertorException {
		// Checked first, so a value toObject could not resolve writes back the exact text it came
		// from.
		if (value instanceof NotFoundObject) {
			buffer.append(((NotFoundObject) value).getOriginalStringRepresentation());
		} else if (value instanceof FinderResult) {
			try {
				buffer.append(URIGenerator.toUri(value).toString());
			} catch (Exception e) {
				throw new ConvertorException("Unable to convert object : " + value, e);
			}
		} else {
			throw new ConvertorException("Unable to convert object, not a plug-in object : " + value);
		}
	}
}
