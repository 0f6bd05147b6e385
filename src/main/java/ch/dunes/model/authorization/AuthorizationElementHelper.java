/*
 * Answers authorization questions for the current user by matching the factory's authorization
 * references against the user's LDAP identity. Both public lookups first resolve the current user
 * to an LdapUser. They then treat a type containing a colon as a plugin type, whose prefix up to
 * and including the colon can grant access to every element of that plugin at once; otherwise the
 * references registered for the full type are consulted. Each reference is checked through grants,
 * which ties it to an authorization element and that element's LDAP user or group.
 * nameAlreadyExists separately checks authorization element names for uniqueness.
 */
package ch.dunes.model.authorization;

import ch.dunes.log.IgnoredException;
import ch.dunes.login.ldap.LdapElement;
import ch.dunes.login.ldap.LdapGroup;
import ch.dunes.login.ldap.LdapUser;
import ch.dunes.model.IVSOFactory;
import ch.dunes.model.sdk.FinderResult;
import ch.dunes.model.type.ConvertorContext;
import ch.dunes.query.DunesQuery;
import ch.dunes.query.DunesQueryResult;
import ch.dunes.query.QueryExpressionEqual;
import ch.dunes.util.DunesServerException;
import ch.dunes.util.MalformedURIException;
import ch.dunes.util.ObjectCompare;
import ch.dunes.util.URI;

import java.lang.reflect.Array;
import java.rmi.RemoteException;
import java.util.Collection;
import java.util.List;
import java.util.Vector;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AuthorizationElementHelper {

	private static final Logger log = LoggerFactory.getLogger(AuthorizationElementHelper.class);
	
	/**
	 * Collects every object of the given type that the current user may see, as a flat array that
	 * can hold duplicates because results from several references are simply appended.
	 */
	public static Object[] findAllForCurrentUserAndType(IVSOFactory factory, String type, ConvertorContext context)
	throws  RemoteException, DunesServerException {
		boolean authorizationOnPlugin = false;		
		LdapUser user = factory.getLdapUser(factory.getVSOUser().getDistinguishedName());
		Vector result = new Vector();
        int index = type.indexOf(':');         
        if (index != -1) {
        	// Plugin type 
        	String pluginName = type.substring(0, index+1);
        	// For a type such as "abc:Thing" the prefix is "abc:", so plugin-wide references are
        	// looked up under the prefix with its colon.
        	List<AuthorizationReference> all = factory.getAuthorizationReferencesForReturnType(pluginName);
        	for (AuthorizationReference reference : all) {
        		if (grants(factory, reference, user)) {
        			try {
        				// A granting plugin reference exposes the whole type, so all elements come
        				// from an unfiltered find; a failing find is ignored and leaves the flag
        				// unset.
        				DunesQueryResult qr = factory.find(type, "", context);
        				if (qr != null && qr.getElements() != null) {
        					result.addAll(qr.getElements());
        				}
        				authorizationOnPlugin = true;  // One is enough 
        			} catch (Exception e) {
        				IgnoredException.ignore(e);
        			}
        		}
        	}
        } 
        // Per-type references are consulted only when no plugin-level find succeeded.
        if (!authorizationOnPlugin) {
        	List<AuthorizationReference> all = factory.getAuthorizationReferencesForReturnType(type);
         	for (AuthorizationReference reference : all) {
        		if (grants(factory, reference, user)) {
        			// The fetched value may be null (skipped), a Collection (added element by
        			// element), an array (unpacked reflectively, so primitive arrays arrive boxed)
        			// or a single object.
        			Object toAdd = reference.fetchAuthorizedObjects(factory,  context);
        			if (toAdd != null) {
            			if (toAdd instanceof Collection) {
            				result.addAll((Collection)toAdd);         				
            			} else if (toAdd.getClass().isArray()  ) {
            				int len = Array.getLength(toAdd);
            				for (int i = 0; i < len; i++) {
            					Object o = Array.get(toAdd, i);
            					result.add(o);
            				}
            			} else {
            				result.add(toAdd); 
            			}
        			}
        		}
        	}
        }        
		Object[] ret = new Object[result.size()];
		return result.toArray(ret);
	}
	
	/**
	 * Decides whether the current user may access the element with the given id and type,
	 * returning at the first reference that decides the outcome and false if none does.
	 */
	public static boolean isAuthorized(IVSOFactory factory, String type, String id) 
	throws  RemoteException, DunesServerException {
		LdapUser user = factory.getLdapUser(factory.getVSOUser().getDistinguishedName());
        int index = type.indexOf(':');         
        if (index != -1) {
        	// Plugin type 
        	String pluginName = type.substring(0, index+1);
        	List<AuthorizationReference> all = factory.getAuthorizationReferencesForReturnType(pluginName);
        	for (AuthorizationReference reference : all) {
        		if (grants(factory, reference, user)) {
        			return true;  // One is enough, all configured plugin elements are available 
        		}
        	}
        } 
    	List<AuthorizationReference> all = factory.getAuthorizationReferencesForReturnType(type);
    	for (AuthorizationReference reference : all) {
    		// An empty or null object reference marks a type-level grant, one naming an object
    		// without a relation is matched by URI id, and one with a relation is expanded to
    		// related objects.
    		String uriStr = reference.getObjStringRep();
    		try {
	    		if (uriStr == null || "".equals(uriStr)) {
	    			// Simple type check
	        		if (!grants(factory, reference, user)) {
	        			continue;
	        		}
	    			// The first granting type-level reference decides the result: true when the
	    			// requested type starts with the reference's type, false otherwise.
	    			return type.startsWith(reference.getObjType());
	    		}
	    		if (reference.getRelationName() == null || reference.getRelationName().length() == 0) {
	    			// Old style check
		    		URI uri = new URI(uriStr);
		    		String refId = uri.getId();
		    		if (refId.equals(id)) {
		        		if (grants(factory, reference, user)) {
		        			return true;  // One is enough            				
		        		}
		    		}
	    		} else {
	        		if (grants(factory, reference, user)) {
		        		// Related objects match only when the id is equal and the type is equal
		        		// ignoring case; a null list skips this reference.
		        		List<FinderResult> results = reference.fetchRelationObjects(factory, ConvertorContext.REMOTE_CONTEXT);
		        		if (results == null) {
		        			continue;
		        		}
		        		for (FinderResult result: results) {
		        			if (result.getId().equals(id) && result.getType().equalsIgnoreCase(type)) {
		        				return true;
		        			}
		        		}
	        		}
	    		}
    		} catch (MalformedURIException ignore) {
    			// A reference whose stored URI cannot be parsed is skipped, and the remaining
    			// references are still checked.
    			IgnoredException.ignore(ignore);
    		} 
        }
    	return false;
	}

	/**
	 * Access is granted when the reference's element names the user directly or a group the user
	 * belongs to. An orphan reference, whose element no longer exists, is logged and grants nothing.
	 */
	private static boolean grants(IVSOFactory factory, AuthorizationReference reference, LdapUser user)
	throws  RemoteException, DunesServerException {
		AuthorizationElement element = factory.getAuthorizationElementForId(reference.getAuthorizationElementId());
		if (element == null) {
			log.warn("Orphane authorization reference , no authorization element with id '" + reference.getAuthorizationElementId() + "' found.");
			return false;
		}
		LdapElement ldap = factory.getLdapElement(element.getLdapDn());
		// An LDAP element that cannot be resolved grants nothing, and only LdapGroup elements are
		// checked for membership.
		return ldap != null && (ldap.same(user) || (ldap instanceof LdapGroup && user.isMemberOfGroup((LdapGroup)ldap)));
	}

	/**
	 * Reports whether another authorization element of the same object type as ignore already uses
	 * the name; matching the ignored element's own id is not a conflict.
	 */
	public static boolean nameAlreadyExists(String name, IVSOFactory factory, AuthorizationElement ignore)
		throws RemoteException, DunesServerException {
		AuthorizationElement elt = null;
    	DunesQuery qry = new DunesQuery();
    	qry.setQueryElement(new QueryExpressionEqual("name",  name));
    	DunesQueryResult res = 
    		factory.findForQuery(ignore.getDunesObjectName(),  qry);
	    List elements = res.getElements();
		if ((elements != null) &&
		    !elements.isEmpty()) {
			// Only the first query match is compared, so with elements named "ops" having id 7,
			// passing ignore with id 7 gives false and with id 9 gives true.
			elt = (AuthorizationElement)elements.get(0);
		}
    	if (elt != null) {
    		if (ignore == null) {
    			return true;
    		}
	    	if (!ObjectCompare.equals(elt.getId(), ignore.getId())) {
	    		return true;
	    	}
    	}
    	return false;
	}
}
