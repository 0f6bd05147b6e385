package ch.dunes.model.authorization;

import ch.dunes.model.IVSOFactory;
import ch.dunes.model.dunes.DunesObject;
import ch.dunes.model.sdk.FinderResult;
import ch.dunes.model.sdk.SDKFinderException;
import ch.dunes.model.sdk.SDKNoSuchTypeException;
import ch.dunes.model.type.ConvertorContext;
import ch.dunes.model.type.NotFoundObject;
import ch.dunes.model.type.TypeConverter;
import ch.dunes.util.DunesServerException;
import ch.dunes.util.MalformedURIException;
import ch.dunes.util.URI;

import java.rmi.RemoteException;
import java.util.List;

/**
 * What an authorization element gives access to: a whole plug-in (type "module:", no object), a
 * type (no object), an object (its type and string form, a URI) or, with a relation name, the
 * objects related to an object by that relation. The return type is the type of the objects the
 * reference gives.
 */
public class AuthorizationReference extends DunesObject {

    /**
     * The reference travels between client and server serialized, so both sides must agree on this
     * value. The transient fields below are not sent, so every copy received loads its object
     * again.
     */
    private static final long serialVersionUID = 1L;

    /** The id the client gives a reference until the server stores it. */
    public static final String NEW_ID = "new";

    private String authorizationElementId;
    private String objType;
    private String objStringRep;
    private String returnType;
    private String relationName;

    /**
     * Transient, so a copy that is received, or refreshed by the client, starts unloaded.
     */
    private transient Object referenceObject;
    private transient boolean objectLoaded;

    public AuthorizationReference(String id) {
        super(id);
    }

    @Override
    public String getDunesObjectName() {
        return "AuthorizationReference";
    }

    public String getAuthorizationElementId() {
        return authorizationElementId;
    }

    /**
     * Binds the reference to the element (and to its factory when it has none).
     */
    public void setAuthorizationElement(AuthorizationElement element) {
        // Only the element's id is kept, not the element.
        this.authorizationElementId = element.getId();
        // A factory the reference already has is kept; the element's factory is taken only when
        // there is none.
        if (getFactory() == null) {
            setFactory(element.getFactory());
        }
    }

    public String getObjType() {
        return objType;
    }

    public void setObjType(String objType) {
        this.objType = objType;
    }

    /** The string form of the object, "" (or null) when the reference is to a type or plug-in. */
    public String getObjStringRep() {
        return objStringRep;
    }

    public void setObjStringRep(String objStringRep) {
        this.objStringRep = objStringRep;
        // The loaded object belongs to the old string form. Only this setter drops it, so set the
        // type before the string form.
        invalidate();
    }

    public String getReturnType() {
        return returnType;
    }

    public void setReturnType(String returnType) {
        this.returnType = returnType;
    }

    public String getRelationName() {
        return relationName;
    }

    public void setRelationName(String relationName) {
        this.relationName = relationName;
    }

    private boolean isTypeReference() {
        return objStringRep == null || objStringRep.length() == 0;
    }

    /**
     * The referenced object, converted from its string form when first asked (null for a type or
     * plug-in reference, a NotFoundObject when it cannot be found).
     */
    public synchronized Object getReferenceObject() {
        // The conversion is tried once. Its result, even a NotFoundObject or null, stays until
        // invalidate.
        if (!objectLoaded) {
            if (!isTypeReference()) {
                try {
                    referenceObject = TypeConverter.getSharedConverter().toObject(objType, objStringRep, getFactory(),
                            ConvertorContext.REMOTE_CONTEXT);
                } catch (Exception e) {
                    // Any failure, of the converter or of the server, gives a NotFoundObject
                    // instead of an exception. It is kept like a found object.
                    referenceObject = new NotFoundObject(objType, objStringRep);
                }
            }
            // Set for a type or plug-in reference too, so those answer null without a conversion.
            objectLoaded = true;
        }
        return referenceObject;
    }

    public synchronized boolean isObjectLoaded() {
        return objectLoaded;
    }

    /**
     * The objects the reference gives: all the objects of the type, the object, or the related
     * objects.
     */
    public Object fetchAuthorizedObjects(IVSOFactory factory, ConvertorContext context) throws RemoteException,
            DunesServerException {
        // A relation name wins over the other kinds; the string form is then read as the URI of
        // the parent object.
        if (relationName != null && relationName.length() > 0) {
            return fetchRelationObjects(factory, context);
        }
        if (isTypeReference()) {
            try {
                // An empty query asks for every object of the type.
                return factory.find(objType, "", context).getElements();
            } catch (SDKNoSuchTypeException e) {
                throw new DunesServerException(e);
            } catch (SDKFinderException e) {
                throw new DunesServerException(e);
            }
        }
        try {
            // Unlike getReferenceObject, a failure here is thrown, a RemoteException included, and
            // nothing is kept.
            return TypeConverter.getSharedConverter().toObject(objType, objStringRep, factory, context);
        } catch (Exception e) {
            throw new DunesServerException("Unable to read the object " + objStringRep + ": " + e.getMessage(), e);
        }
    }

    /**
     * The objects related to the referenced object by the relation.
     */
    public List<FinderResult> fetchRelationObjects(IVSOFactory factory, ConvertorContext context) throws RemoteException,
            DunesServerException {
        try {
            // The type is that of the parent object, and only the id part of its URI reaches the
            // server.
            return factory.findRelation(objType, new URI(objStringRep).getId(), relationName, context);
        } catch (MalformedURIException e) {
            throw new DunesServerException("Not an object URI: " + objStringRep, e);
        }
    }

    @Override
    public synchronized void invalidate() {
        // The client also calls this after copying a fresh state in, so the next
        // getReferenceObject converts again.
        referenceObject = null;
        objectLoaded = false;
    }

    /**
     * The references not stored yet all have the id {@value #NEW_ID}: each is only equal to
     * itself.
     */
    @Override
    public boolean equals(Object obj) {
        // An unsaved reference compares by identity, so several of them can sit in one set or map.
        return NEW_ID.equals(getId()) ? this == obj : super.equals(obj);
    }

    @Override
    public int hashCode() {
        // Matches equals: an identity hash while unsaved, else the DunesObject one.
        return NEW_ID.equals(getId()) ? System.identityHashCode(this) : super.hashCode();
    }
}
