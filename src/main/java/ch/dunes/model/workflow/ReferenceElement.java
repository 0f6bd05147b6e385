/*
 * Typed reference to another model object, stored only as its id and resolved on demand through a
 * factory query. createReference turns a type name into a concrete subclass through a fixed lookup
 * table and builds it reflectively. getReferencedElement asks the factory for objects of
 * getReferencedType() whose "id" equals the stored id. Lookup failures are logged and returned as
 * null rather than thrown.
 */
package ch.dunes.model.workflow;

import ch.dunes.model.IVSOFactory;
import ch.dunes.query.DunesQuery;
import ch.dunes.query.DunesQueryResult;
import ch.dunes.query.QueryExpressionEqual;
import ch.dunes.util.DunesServerException;

import java.io.Serializable;
import java.lang.reflect.Constructor;
import java.rmi.RemoteException;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class ReferenceElement<T> implements Cloneable, Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Keys are the only type names createReference accepts. Each mapped class must expose a public
	 * constructor taking a single String, because getConstructor finds only public constructors.
	 */
	private static final Map<String, Class<? extends ReferenceElement<?>>> mappings = new HashMap<String, Class<? extends ReferenceElement<?>>>() {

		private static final long serialVersionUID = 1L;

		{
			put("Workflow", WorkflowReferenceElement.class);
			put("ScriptModule", ScriptModuleReferenceElement.class);
		}
	};

	protected static final Logger log = LoggerFactory.getLogger(ReferenceElement.class);

	private String referencedId;

	protected ReferenceElement(String id) {
		// A null id is rejected up front, so queries and toString always have an id to work with.
		if (id == null) {
			throw new NullPointerException();
		}

		this.referencedId = id;
	}

	public String getReferencedId() {
		return referencedId;
	}

	public abstract String getReferencedType();

	@Override
	public Object clone() {
		try {
			return super.clone();
		} catch (CloneNotSupportedException e) {
			return new RuntimeException(e);
		}
	}

	public T getReferencedElement(IVSOFactory factoryClient) {
		if (factoryClient == null) {
			return null;
		}

		try {
			final DunesQueryResult result = factoryClient.findForQuery(getReferencedType(), new DunesQuery(
					new QueryExpressionEqual("id", getReferencedId())));

			// Zero matches and several matches are treated alike: the reference resolves to null.
			if (result.getTotalCount() != 1) {
				return null;
			}

			// Unchecked cast: the caller's T must match what the factory returns for
			// getReferencedType(), or a ClassCastException surfaces at the caller.
			return (T) result.getElements().get(0);
		} catch (RemoteException e) {
			log.warn(MessageFormat.format("Cannot load referenced element of type {0} and id {1}",
					getReferencedType(), getReferencedId()), e);
			return null;
		} catch (DunesServerException e) {
			log.warn(MessageFormat.format("Cannot load referenced element of type {0} and id {1}",
					getReferencedType(), getReferencedId()), e);
			return null;
		}
	}

	public static ReferenceElement<?> createReference(String type, String id) {
		Class<? extends ReferenceElement<?>> referenceClass = mappings.get(type);

		if (referenceClass == null) {
			// Unknown or null type names fail here, before any reflection is tried.
			throw new IllegalArgumentException("Unrecognized reference type: " + type);
		}

		try {
			Constructor<? extends ReferenceElement<?>> c = referenceClass.getConstructor(String.class);
			return c.newInstance(id);
		} catch (Exception e) {
			// Any reflective failure is wrapped here, including the NullPointerException a null id
			// causes in the constructor, which newInstance wraps in InvocationTargetException.
			throw new RuntimeException("Cannot load reference type constructor", e);
		}
	}

	@Override
	public String toString() {
		// For example, type "T" and id "42" give "T:42".
		return getReferencedType() + ":" + getReferencedId();
	}
}
