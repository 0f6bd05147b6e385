package ch.dunes.model.dunes;

import ch.dunes.model.IObjectFactory;
import ch.dunes.model.IVSOFactory;
import ch.dunes.query.DunesQuery;
import ch.dunes.query.QueryExpressionEqual;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Reads related elements from a factory by query: the children of a folder-like element (the
 * elements of a type whose field naming their parent holds the parent's id), or an element by id.
 * Failures are logged and read as nothing found.
 */
public final class ModelQueryHelper {

    private static final Logger log = LoggerFactory.getLogger(ModelQueryHelper.class);

    private ModelQueryHelper() {
    }

    /**
     * @return the children, in the order of the factory; none for a parent without factory or id
     */
    public static <T> List<T> findChildren(DunesObject parent, String type, String parentField) {
        // Without an id the parent cannot be matched, so no query is sent.
        if (parent.getId() == null) {
            return new ArrayList<T>();
        }
        return find(parent.getFactory(), type, parentField, parent.getId());
    }

    /**
     * @return the element of the type with the id, null when there is none (or no id or factory)
     */
    public static <T> T findById(IObjectFactory factory, String type, String id) {
        if (id == null) {
            return null;
        }
        List<T> found = find(factory, type, "id", id);
        // When several elements match, only the first in the factory's order is returned.
        return found.isEmpty() ? null : found.get(0);
    }

    private static <T> List<T> find(IObjectFactory factory, String type, String field, String value) {
        // Only an IVSOFactory can run queries. Any other factory, or null, yields an empty list.
        if (!(factory instanceof IVSOFactory)) {
            return new ArrayList<T>();
        }
        try {
            DunesQuery query = new DunesQuery(new QueryExpressionEqual(field, value));
            // The elements are copied into a new list, so the caller may change it without
            // touching the factory's result.
            return new ArrayList<T>(((IVSOFactory) factory).findForQuery(type, query).getElements());
        } catch (Exception e) {
            log.error("Unable to read the " + type + " elements with " + field + " " + value + ": " + e.getMessage(), e);
            return new ArrayList<T>();
        }
    }
}
