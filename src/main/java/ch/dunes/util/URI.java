package ch.dunes.util;

import java.io.Serializable;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * URI of a server object, as written by ch.dunes.model.URIGenerator:
 * <pre>
 * dunes://HOST/OBJECT_NAME?key='value'&amp;key2='value2'
 * </pre>
 * OBJECT_NAME is the object's type, e.g. "Workflow" or a plug-in type "AD:User"; the query holds
 * attributes, at least "id". A value is written between single quotes, a quote inside it doubled
 * ("it''s"), so it may hold '&amp;', '=' or '?'; an unquoted value runs to the next '&amp;'.
 */
public class URI implements Serializable {

    private static final long serialVersionUID = 1L;

    public static final String SCHEME = "dunes://";

    private final String uri;
    private final String objectName;
    /**
     * Attributes in URI order; empty and read only when the URI has no '?'.
     */
    private final Map<String, String> query;

    /**
     * @throws MalformedURIException if the string does not follow the form above
     */
    public URI(String uri) throws MalformedURIException {
        if (uri == null || !uri.startsWith(SCHEME)) {
            throw new MalformedURIException("Not a '" + SCHEME + "' URI : " + uri);
        }
        this.uri = uri;
        // The host runs from the scheme to the first '/'. A URI with no path is rejected.
        int slash = uri.indexOf('/', SCHEME.length());
        if (slash < 0) {
            throw new MalformedURIException("No object name in URI : " + uri);
        }
        // The object name ends at the first '?' after the host. Without one, the whole rest is the
        // name.
        int mark = uri.indexOf('?', slash);
        objectName = uri.substring(slash + 1, mark < 0 ? uri.length() : mark);
        if (objectName.length() == 0) {
            throw new MalformedURIException("No object name in URI : " + uri);
        }
        query = mark < 0 ? Collections.<String, String> emptyMap() : parseQuery(uri, mark + 1);
    }

    private static Map<String, String> parseQuery(String uri, int pos) throws MalformedURIException {
        Map<String, String> result = new LinkedHashMap<String, String>();
        // Nothing after the '?' gives an empty map.
        while (pos < uri.length()) {
            // The key runs to the next '=', so a key cannot hold '='. A key without '=' fails the
            // whole URI.
            int eq = uri.indexOf('=', pos);
            if (eq < 0) {
                throw new MalformedURIException("Attribute without value in URI : " + uri);
            }
            String key = uri.substring(pos, eq);
            StringBuilder value = new StringBuilder();
            pos = eq + 1;
            if (pos < uri.length() && uri.charAt(pos) == '\'') {
                pos++;
                while (true) {
                    if (pos >= uri.length()) {
                        throw new MalformedURIException("Unclosed quote in URI : " + uri);
                    }
                    char c = uri.charAt(pos++);
                    if (c == '\'') {
                        // A doubled quote stands for one quote and does not end the value: 'it''s'
                        // reads it's.
                        if (pos < uri.length() && uri.charAt(pos) == '\'') {
                            pos++;
                        } else {
                            break;
                        }
                    }
                    value.append(c);
                }
                // After the closing quote, only '&' or the end of the URI may follow.
                if (pos < uri.length() && uri.charAt(pos) != '&') {
                    throw new MalformedURIException("Text after a quoted value in URI : " + uri);
                }
            } else {
                // An unquoted value cannot hold '&', and it may be empty.
                int amp = uri.indexOf('&', pos);
                int end = amp < 0 ? uri.length() : amp;
                value.append(uri, pos, end);
                pos = end;
            }
            // A repeated key keeps its last value but its first position in the order.
            result.put(key, value.toString());
            // Steps over the '&' that ended the value.
            pos++;
        }
        return result;
    }

    /**
     * @return the name of the service addressed, the path of the URI, e.g. "ScriptModule"
     */
    public String getServiceName() {
        // Returns the same path as getDunesObjectName.
        return objectName;
    }

    /**
     * @return the type name of the object, e.g. "Workflow" or "AD:User"
     */
    public String getDunesObjectName() {
        return objectName;
    }

    /**
     * @return the "id" attribute, or null
     */
    public String getId() {
        return query.get("id");
    }

    /**
     * @return the attributes of the query, unquoted, in their order in the URI (read only)
     */
    public Map<String, String> getQuery() {
        return Collections.unmodifiableMap(query);
    }

    @Override
    public boolean equals(Object o) {
        // Equality is on the exact string. The same attributes in another order or quoting make a
        // different URI.
        return o instanceof URI && ((URI) o).uri.equals(uri);
    }

    @Override
    public int hashCode() {
        return uri.hashCode();
    }

    /**
     * @return the URI string as given to the constructor
     */
    @Override
    public String toString() {
        return uri;
    }
}
