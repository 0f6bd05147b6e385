package ch.dunes.model.type.qualifier;

import ch.dunes.model.type.ConvertorContext;
import ch.dunes.model.type.TypeQualifier;
import ch.dunes.model.type.TypeQualifierValue;
import ch.dunes.model.presentation.ValueConvertionException;

import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;

/**
 * An expression that keeps the objects offered for choice: it is evaluated on each candidate,
 * #__current, which stays when the result is true.
 */
public class TQAbstractObjectFilter extends TypeQualifier {

	public TQAbstractObjectFilter() {
		super("objectFilter", "Filter objects", "boolean", OGNL, SCOPE_REFERENCE, false, null);
	}

	/**
	 * Removes from the collection the objects the filter refuses (or fails on); a null collection
	 * is left alone.
	 */
	public void filterCollection(TypeQualifierValue filter, Collection<Object> elements) {
		if (elements == null) {
			return;
		}
		// The collection must support Iterator.remove, or refused elements cannot be dropped.
		Iterator<Object> it = elements.iterator();
		while (it.hasNext()) {
			Object result;
			try {
				// next() is called inside the argument, so each candidate is bound as #__current
				// for exactly one evaluation.
				result = filter.getValue(null, Collections.singletonMap("__current", it.next()), false, ConvertorContext.REMOTE_CONTEXT);
			} catch (ValueConvertionException e) {
				// A failing evaluation counts as a refusal: the element is dropped and the
				// filtering goes on.
				result = null;
			}
			// Any result but Boolean.TRUE removes the element, including null and non-boolean
			// values.
			if (!Boolean.TRUE.equals(result)) {
				it.remove();
			}
		}
	}
}
