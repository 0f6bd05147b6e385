package ch.dunes.model;

import ch.dunes.login.ldap.LdapElement;
import ch.dunes.login.ldap.LdapGroup;
import ch.dunes.login.ldap.LdapUser;
import ch.dunes.model.dunes.DunesObject;
import ch.dunes.model.sdk.FinderResult;
import ch.dunes.model.type.ConvertorContext;
import ch.dunes.util.DunesServerException;
import ch.dunes.util.MalformedURIException;
import ch.dunes.util.URI;

import java.io.UnsupportedEncodingException;
import java.rmi.RemoteException;

/**
 * Builds and resolves the URIs of server objects: dunes://HOST/OBJECT_NAME?id='ID'. The object
 * name is the dunes object name of a model object, the type ("module:Type") of a plug-in object, or
 * LdapUser or LdapGroup for a directory entry (whose id is its distinguished name).
 */
public class URIGenerator {

    public static final String HOST = "service.vendor.example";

    private URIGenerator() {
    }

    /**
     * The URI of a model object or a plug-in object.
     * 
     * @throws UnsupportedEncodingException declared for the callers; the quoted attribute form
     *             needs no encoding
     * @throws IllegalArgumentException for another object
     */
    public static URI toUri(Object object) throws UnsupportedEncodingException {
        String name;
        String id;
        // The first matching kind wins, so an object that is both a DunesObject and an
        // IModelObject is named by its dunes object name.
        if (object instanceof FinderResult) {
            name = ((FinderResult) object).getType();
            id = ((FinderResult) object).getId();
        } else if (object instanceof DunesObject) {
            name = ((DunesObject) object).getDunesObjectName();
            id = ((DunesObject) object).getId();
        } else if (object instanceof IModelObject) {
            // The simple class name, which fromUri passes on unchanged as the dunes object name.
            name = object.getClass().getSimpleName();
            id = ((IModelObject) object).getId();
        } else if (object instanceof LdapElement) {
            name = object.getClass().getSimpleName();
            // The class name is LdapUser or LdapGroup, the only two names fromUri treats as
            // directory entries.
            id = ((LdapElement) object).getDistinguishedName();
        } else {
            throw new IllegalArgumentException("No URI for " + object);
        }
        // For example, a Workflow with id 12 ends in "/Workflow?id='12'".
        StringBuffer buffer = new StringBuffer(URI.SCHEME).append(HOST).append('/').append(name);
        // A null id leaves the URI without a query.
        appendAttribute(buffer, "id", id);
        try {
            return new URI(buffer.toString());
        } catch (MalformedURIException e) {
            throw new IllegalArgumentException("No URI for " + object + ": " + e.getMessage(), e);
        }
    }

    /**
     * Appends an attribute to the query of a URI being built: "?key='value'" (then "&amp;..."),
     * a quote in the value doubled. A null value is not appended.
     */
    public static void appendAttribute(StringBuffer buffer, String key, String value) {
        if (value == null) {
            return;
        }
        // The first attribute opens the query with '?' and later ones use '&'; the value it's is
        // written as 'it''s'.
        buffer.append(buffer.indexOf("?") < 0 ? '?' : '&').append(key).append("='").append(value.replace("'", "''"))
                .append('\'');
    }

    /**
     * The object the URI names, read from the factory (an IVSOFactory); null when it does not
     * exist.
     */
    public static Object fromUri(URI uri, IObjectFactory factory, ConvertorContext context) throws RemoteException,
            DunesServerException {
        String name = uri.getDunesObjectName();
        // Any other kind of factory throws ClassCastException here.
        IVSOFactory vsoFactory = (IVSOFactory) factory;
        // A ':' marks a plug-in type such as "module:Type", which is looked up by type and id.
        if (name.indexOf(':') >= 0) {
            return vsoFactory.findForId(name, uri.getId(), context);
        }
        // Directory entries are looked up by the distinguished name carried as the id.
        if (name.equals(LdapUser.class.getSimpleName()) || name.equals(LdapGroup.class.getSimpleName())) {
            return vsoFactory.getLdapElement(uri.getId());
        }
        return vsoFactory.findDunesObjectForId(uriObjectNameToDunesName(name), uri.getId());
    }

    /**
     * The dunes object name (as queries take it) of a URI object name. They are the same: a URI
     * is built from the dunes object name.
     */
    public static String uriObjectNameToDunesName(String uriObjectName) {
        return uriObjectName;
    }
}
