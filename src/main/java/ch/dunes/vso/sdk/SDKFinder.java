package ch.dunes.vso.sdk;

import ch.dunes.model.sdk.FinderAttribute;
import ch.dunes.model.sdk.FinderEvent;
import ch.dunes.model.sdk.FinderResult;
import ch.dunes.model.sdk.SDKFinderException;
import ch.dunes.model.sdk.SDKInitializationException;
import ch.dunes.model.sdk.SDKInventoryTab;
import ch.dunes.model.sdk.SDKTypeRelation;
import ch.dunes.model.type.ConvertorContext;
import ch.dunes.query.DunesQueryResult;
import ch.dunes.reflection.Reflector;
import ch.dunes.reflection.ReflectorException;
import ch.dunes.vso.sdk.api.HasChildrenResult;
import ch.dunes.vso.sdk.api.PluginExecutionException;
import ch.dunes.vso.sdk.api.QueryResult;
import ch.dunes.vso.sdk.api.SDKFinderProperty;
import ch.dunes.vso.sdk.policy.SDKFinderEvent;
import ch.dunes.vso.sdk.xml.AlreadyExistsException;
import ch.dunes.vso.sdk.xml.SDKInventoryChildren;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xml.sax.Attributes;

/**
 * A plug-in type as its descriptor declares it (a "finder" element): how its objects are found
 * through the datasource, identified (id accessor), shown (properties, image, inventory tabs) and
 * related to other types. The type is unqualified; the client sees "module:type".
 * <p>
 * The relation name "CHILDREN" stands for all the relations listed as inventory children; a null
 * parent id asks the plug-in for the inventory root objects.
 */
public class SDKFinder {

	protected static final Logger log = LoggerFactory.getLogger(SDKFinder.class);

	public static final String CHILDREN = "CHILDREN";

	private final SDKModuleDescription module;
	private final String type;
	private final SDKDatasource datasource;

	private String description;
	private String externalUrl;
	private String imageResourceName;
	private byte[] imageData;
	private String associatedJavaClassName;
	private String linkedScriptClass;
	private String idAccessor;
	private Object idAccessorTree;
	private boolean hidden;
	private boolean dynamic;
	private String dynamicParent;
	private SDKInventoryChildren inventoryChildren;
	/**
	 * Shared by reference with the sub-type finders that the protected constructor creates.
	 */
	private List<SDKFinderProperty> properties = new Vector<SDKFinderProperty>();
	private List<SDKFinderRelation> relations = new Vector<SDKFinderRelation>();
	private List<SDKFinderSorting> sortings = new Vector<SDKFinderSorting>();
	private List<SDKFinderEvent> events = new Vector<SDKFinderEvent>();
	private List<SDKInventoryTab> inventoryTabs = new Vector<SDKInventoryTab>();

	public SDKFinder(SDKModuleDescription module, String type, SDKDatasource datasource) {
		this.module = module;
		this.type = type;
		this.datasource = datasource;
	}

	/**
	 * A finder for a sub-type sharing the whole definition of the base finder.
	 */
	protected SDKFinder(SDKFinder base, String type) {
		// Scalar fields are copied as they are now, so later changes on the base do not reach this
		// finder. The lists are the same objects, so an addition on either shows in both. dynamic
		// and dynamicParent are not copied, so a sub-type finder is never dynamic.
		this(base.module, type, base.datasource);
		description = base.description;
		externalUrl = base.externalUrl;
		imageResourceName = base.imageResourceName;
		imageData = base.imageData;
		associatedJavaClassName = base.associatedJavaClassName;
		linkedScriptClass = base.linkedScriptClass;
		idAccessor = base.idAccessor;
		idAccessorTree = base.idAccessorTree;
		hidden = base.hidden;
		inventoryChildren = base.inventoryChildren;
		properties = base.properties;
		relations = base.relations;
		sortings = base.sortings;
		events = base.events;
		inventoryTabs = base.inventoryTabs;
	}

	// ------------------------------------------------------------------ definition

	public SDKModuleDescription getModule() {
		return module;
	}

	public String getType() {
		return type;
	}

	/**
	 * "module:type".
	 */
	public String getFullType() {
		return module.getModuleName() + ":" + type;
	}

	/**
	 * "finder", "enumeration" or "dynamic-enumeration".
	 */
	public String getKind() {
		return "finder";
	}

	public String getDisplayName() {
		return type;
	}

	public boolean acceptsType(String otherType) {
		// A null type accepts nothing, not even a null type.
		return type != null && type.equals(otherType);
	}

	/**
	 * The finder that handles this accepted type.
	 */
	public SDKFinder getByType(String acceptedType) {
		return this;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * Same as {@link #setDescription}.
	 */
	public void setMescription(String description) {
		setDescription(description);
	}

	public String getExternalUrl() {
		return externalUrl;
	}

	public void setExternalUrl(String externalUrl) {
		this.externalUrl = externalUrl;
	}

	public void setImageResourceName(String imageResourceName) {
		this.imageResourceName = imageResourceName;
	}

	/**
	 * The image read from the plug-in at initialization, or null.
	 */
	public byte[] getImageData() {
		return imageData;
	}

	public String getAssociatedJavaClassName() {
		return associatedJavaClassName;
	}

	public void setAssociatedJavaClassName(String associatedJavaClassName) {
		this.associatedJavaClassName = associatedJavaClassName;
	}

	public String getLinkedScriptClass() {
		return linkedScriptClass;
	}

	public void setLinkedScriptClass(String linkedScriptClass) {
		this.linkedScriptClass = linkedScriptClass;
	}

	/**
	 * The expression (OGNL) giving the id of an object; without it, its "id" property.
	 */
	public String getIdAccessor() {
		return idAccessor;
	}

	public void setIdAccessor(String idAccessor) {
		this.idAccessor = idAccessor;
		// Dropping the parsed tree makes getId evaluate the new text on each call until initialize
		// parses it again.
		this.idAccessorTree = null;
	}

	public boolean isHidden() {
		return hidden;
	}

	public void setHidden(boolean hidden) {
		this.hidden = hidden;
	}

	/**
	 * Declared at run time by the plug-in rather than in its descriptor.
	 */
	public boolean isDynamic() {
		return dynamic;
	}

	public void setDynamic(boolean dynamic) {
		this.dynamic = dynamic;
	}

	public String getDynamicParent() {
		return dynamicParent;
	}

	public void setDynamicParent(String dynamicParent) {
		this.dynamicParent = dynamicParent;
	}

	public SDKInventoryChildren getInventoryChildren() {
		return inventoryChildren;
	}

	public void setInventoryChildren(SDKInventoryChildren inventoryChildren) {
		this.inventoryChildren = inventoryChildren;
	}

	public void addFinderProperty(SDKFinderProperty property) throws AlreadyExistsException {
		// Names are compared case-sensitively. A second property with the same name is rejected
		// and the list stays unchanged.
		for (SDKFinderProperty existing : properties) {
			if (existing.getAttributeName().equals(property.getAttributeName())) {
				throw new AlreadyExistsException(getFullType() + "." + property.getAttributeName());
			}
		}
		properties.add(property);
	}

	public List<SDKFinderProperty> getFinderProperties() {
		return properties;
	}

	/**
	 * Replaces a relation of the same name.
	 */
	public void addFinderRelation(SDKFinderRelation relation) {
		removeRelation(relation.getName());
		relations.add(relation);
	}

	public void removeRelation(String relationName) {
		// Walking backwards keeps an index removal from skipping the element that slides into its
		// place.
		for (int i = relations.size() - 1; i >= 0; i--) {
			if (relations.get(i).getName().equals(relationName)) {
				relations.remove(i);
			}
		}
	}

	public SDKFinderRelation getRelationWithName(String relationName) {
		for (SDKFinderRelation relation : relations) {
			if (relation.getName().equals(relationName)) {
				return relation;
			}
		}
		return null;
	}

	public Collection<SDKFinderRelation> getFinderRelations() {
		// A copy, so callers cannot change the finder's relations through it.
		return new ArrayList<SDKFinderRelation>(relations);
	}

	/**
	 * The relations with their unqualified types.
	 */
	public SDKTypeRelation[] getRelations() {
		SDKTypeRelation[] result = new SDKTypeRelation[relations.size()];
		for (int i = 0; i < result.length; i++) {
			SDKFinderRelation relation = relations.get(i);
			result[i] = new SDKTypeRelation(relation.getName(), relation.getType(), relation.getDisplayName());
		}
		return result;
	}

	public void addFinderSorting(SDKFinderSorting sorting) {
		sortings.add(sorting);
	}

	public void addEvent(SDKFinderEvent event) {
		events.add(event);
	}

	public List<SDKFinderEvent> getFinderEvents() {
		return events;
	}

	public FinderEvent[] getEvents() {
		FinderEvent[] result = new FinderEvent[events.size()];
		for (int i = 0; i < result.length; i++) {
			result[i] = events.get(i).toFinderEvent();
		}
		return result;
	}

	public void addInventoryTab(SDKInventoryTab tab) {
		inventoryTabs.add(tab);
	}

	public Collection<SDKInventoryTab> getInventoryTabs() {
		return inventoryTabs;
	}

	/**
	 * The columns the client shows: the visible properties, then the relations (qualified types).
	 */
	public FinderAttribute[] getAttributes() {
		List<FinderAttribute> result = new ArrayList<FinderAttribute>();
		for (SDKFinderProperty property : properties) {
			if (property.isHidden()) {
				continue;
			}
			FinderAttribute attribute = new FinderAttribute(FinderAttribute.PROPERTY, property.getAttributeName(), property.getDisplayName());
			attribute.setShowInTable(property.isShowInColumn());
			attribute.setShowInDescription(property.isShowInDescription());
			if (property.getPossibleResultType() != null) {
				attribute.setPossibleResultType(qualify(property.getPossibleResultType()));
			}
			result.add(attribute);
		}
		for (SDKFinderRelation relation : relations) {
			FinderAttribute attribute = new FinderAttribute(FinderAttribute.RELATION, relation.getName(), relation.getDisplayName());
			attribute.setRelationType(qualify(relation.getType()));
			// Relations never appear as table columns, only in the description when they ask for
			// it.
			attribute.setShowInTable(false);
			attribute.setShowInDescription(relation.isShowInDescription());
			result.add(attribute);
		}
		return result.toArray(new FinderAttribute[result.size()]);
	}

	// -------------------------------------------------------- descriptor reading

	/**
	 * Called by the descriptor reader for each element inside this finder; the elements it knows
	 * are read by the reader itself, so a plain finder has nothing more to read.
	 */
	public void processStartElement(String element, Attributes attributes) {
	}

	/**
	 * See {@link #processStartElement}.
	 */
	public void processEndElement(String element) {
	}

	/**
	 * See {@link #processStartElement}.
	 */
	public void characters(char[] chars, int start, int length) {
	}

	// ------------------------------------------------------------ life cycle

	/**
	 * Parses the id accessor and reads the image from the module.
	 */
	public void initialize() throws SDKInitializationException {
		// Parsed once here, so getId does not parse the text on each call. A bad expression fails
		// initialization with the text in the message.
		if (idAccessor != null) {
			try {
				idAccessorTree = Reflector.parseExpression(idAccessor);
			} catch (ReflectorException e) {
				throw new SDKInitializationException("Finder " + getFullType() + " : bad id accessor '" + idAccessor + "' : " + e.getMessage());
			}
		}
		if (imageResourceName != null) {
			// Read only when a resource name is set; otherwise imageData keeps its current value.
			imageData = module.getResourceData(imageResourceName);
		}
	}

	/**
	 * After this, getId falls back to evaluating the accessor text, and getImageData returns null.
	 */
	public void uninitailize() {
		idAccessorTree = null;
		imageData = null;
	}

	// --------------------------------------------------------------- finding

	/**
	 * The objects matching the query; in the remote context as finder results, ordered by the
	 * sortings of the finder.
	 */
	public DunesQueryResult find(SDKSession session, String query, ConvertorContext context) throws SDKFinderException {
		QueryResult result;
		try {
			result = getInvoker(session).fetchAll(type, query);
		} catch (InvocationTargetException e) {
			throw pluginError("find", e);
		}
		// A null answer from the plug-in means no objects, with a total of 0.
		if (result == null) {
			return new DunesQueryResult(new Vector<Object>(), 0);
		}
		List<Object> elements = convert(result.getElements(), null, context);
		// Sorting only in the remote context: the comparator casts to FinderResult, while local
		// elements are plug-in objects.
		if (isRemote(context) && !sortings.isEmpty()) {
			sort(elements);
		}
		long total = result.getTotalCount();
		// A total beyond the int range is reported as -1. For example, 3000000000 gives -1, while
		// 2147483647 passes through unchanged.
		return new DunesQueryResult(new Vector<Object>(elements), total > Integer.MAX_VALUE ? -1 : (int) total);
	}

	/**
	 * The object with this id (a finder result in the remote context), or null.
	 */
	public Object findForId(SDKSession session, String id, ConvertorContext context) throws SDKFinderException {
		Object object = fetchObject(session, id);
		// In the local context the plug-in object is returned as it is.
		if (object == null || !isRemote(context)) {
			return object;
		}
		return convertToResult(object);
	}

	/**
	 * The plug-in object with this id, or null.
	 */
	public Object fetchObject(SDKSession session, String id) throws SDKFinderException {
		try {
			return getInvoker(session).fetchObject(type, id);
		} catch (InvocationTargetException e) {
			throw pluginError("find", e);
		}
	}

	/**
	 * The related objects; a null parent id gives the objects at the root of the relation.
	 */
	public List<Object> findRelation(SDKSession session, String parentId, String relationName, ConvertorContext context) throws SDKFinderException {
		SDKDatasourceInvoker invoker = getInvoker(session);
		List<Object> result = new ArrayList<Object>();
		// For "CHILDREN" each inventory child relation is asked in turn, and the results are
		// concatenated in that order. A plug-in failure on any relation aborts the whole call.
		for (String name : expand(relationName)) {
			Object[] found;
			try {
				found = invoker.fetchRelation(type, parentId, name);
			} catch (InvocationTargetException e) {
				throw pluginError("findRelation", e);
			}
			// A null answer from the plug-in adds nothing.
			if (found != null) {
				SDKFinderRelation relation = getRelationWithName(name);
				result.addAll(convert(java.util.Arrays.asList(found), relation, context));
			}
		}
		return result;
	}

	/**
	 * Yes when one of the relations has children, else Unknown when one could not tell, else No.
	 */
	public HasChildrenResult hasChildrenInRelation(SDKSession session, String parentId, String relationName) throws SDKFinderException {
		SDKDatasourceInvoker invoker = getInvoker(session);
		HasChildrenResult answer = HasChildrenResult.No;
		for (String name : expand(relationName)) {
			HasChildrenResult one;
			try {
				one = invoker.hasChildrenInRelation(type, parentId, name);
			} catch (InvocationTargetException e) {
				throw pluginError("hasChildrenInRelation", e);
			}
			// The first Yes ends the search, and later relations are not asked. A null answer
			// counts as Unknown, and an empty expansion gives No.
			if (one == HasChildrenResult.Yes) {
				return one;
			}
			if (one == null || one == HasChildrenResult.Unknown) {
				answer = HasChildrenResult.Unknown;
			}
		}
		return answer;
	}

	public void executePluginCommand(SDKSession session, String command) throws PluginExecutionException, SDKFinderException {
		getInvoker(session).executePluginCommand(command);
	}

	public void invalidate(SDKSession session, String id) throws SDKFinderException {
		getInvoker(session).invalidate(type, id);
	}

	public void invalidateAll(SDKSession session) throws SDKFinderException {
		getInvoker(session).invalidateAll();
	}

	// ------------------------------------------------------------ conversion

	/**
	 * The finder result of a plug-in object of this type: its id and the values of the properties
	 * (a property that cannot be read is left out).
	 */
	public FinderResult convertToResult(Object object) throws SDKFinderException {
		if (object instanceof FinderResult) {
			// SDKDynamicFinder checks for this same instance to skip adding bean properties.
			return (FinderResult) object;
		}
		FinderResult result = new FinderResult(getFullType(), getId(object));
		for (SDKFinderProperty property : properties) {
			try {
				// A property whose value cannot be read is left out of the result, not set to
				// null.
				result.set(property.getAttributeName(), property.getValue(object));
			} catch (ReflectorException e) {
				log.debug("Finder " + getFullType() + " : property '" + property.getAttributeName() + "' not readable on " + object + " : " + e.getMessage());
			}
		}
		return result;
	}

	/**
	 * The id of a plug-in object of this type.
	 */
	public String getId(Object object) throws SDKFinderException {
		if (object == null) {
			throw new SDKFinderException("Finder " + getFullType() + " : no id for a null object");
		}
		try {
			Object id;
			// Without initialize, the accessor text, or "id" when there is none, is evaluated on
			// each call.
			if (idAccessorTree != null) {
				id = Reflector.invokeExpressionOnTarget(idAccessorTree, object);
			} else {
				id = Reflector.invokeExpressionOnTarget(idAccessor != null ? idAccessor : "id", object);
			}
			// A null id is rejected rather than turned into the text "null".
			if (id == null) {
				throw new SDKFinderException("Finder " + getFullType() + " : null id for " + object);
			}
			return id.toString();
		} catch (ReflectorException e) {
			throw new SDKFinderException("Finder " + getFullType() + " : unable to read the id of " + object + " : " + e.getMessage());
		}
	}

	protected boolean isRemote(ConvertorContext context) {
		return context != null && context.getMode() == ConvertorContext.Mode.Remote;
	}

	/**
	 * The datasource invoker of the session, which must have been created at login.
	 */
	protected SDKDatasourceInvoker getInvoker(SDKSession session) throws SDKFinderException {
		if (datasource == null) {
			throw new SDKFinderException("Finder " + getFullType() + " has no datasource");
		}
		SDKDatasourceInvoker invoker = datasource.getDatasourceInvoker(session);
		if (invoker == null) {
			throw new SDKFinderException("No plug-in session '" + session + "' for " + getFullType());
		}
		// Only a factory that is absent with a recorded error makes the plug-in unavailable. When
		// it is absent without an error, the invoker is still returned.
		if (invoker.getPluginFactory() == null && invoker.hasError()) {
			throw new SDKFinderException("Plug-in " + module.getModuleName() + " not available", invoker.getErrorMessage());
		}
		return invoker;
	}

	/**
	 * Objects stay as they are in the local context. In the remote context each becomes the
	 * finder result of the relation's type when that finder names no Java class or the class of
	 * the finder of the object's class (two types for one class: the relation tells which, as the
	 * domain of a directory is an OU), else of the finder of its class, else of this finder.
	 */
	private List<Object> convert(List<?> objects, SDKFinderRelation relation, ConvertorContext context) throws SDKFinderException {
		List<Object> result = new ArrayList<Object>(objects.size());
		for (Object object : objects) {
			// Null objects from the plug-in are dropped.
			if (object == null) {
				continue;
			}
			if (!isRemote(context)) {
				result.add(object);
				continue;
			}
			SDKFinder finder = module.getFinderForMatchingJavaClass(object.getClass());
			// The relation's target finder wins when it names no Java class, when no finder
			// matches the object's class, or when both name the same class.
			SDKFinder related = relation != null ? module.getFinderWithType(relation.getType()) : null;
			if (related != null && (related.getAssociatedJavaClassName() == null || finder == null
					|| related.getAssociatedJavaClassName().equals(finder.getAssociatedJavaClassName()))) {
				finder = related;
			}
			// Without any matching finder, this finder converts the object.
			result.add((finder != null ? finder : this).convertToResult(object));
		}
		return result;
	}

	private void sort(List<Object> elements) {
		// Sortings are applied in order, and the first non-zero comparison decides.
		// Collections.sort is stable, so ties keep the plug-in's order.
		Collections.sort(elements, (a, b) -> {
			for (SDKFinderSorting sorting : sortings) {
				int order = sorting.compare((FinderResult) a, (FinderResult) b);
				if (order != 0) {
					return order;
				}
			}
			return 0;
		});
	}

	/**
	 * "CHILDREN" stands for the inventory children relations.
	 */
	private List<String> expand(String relationName) {
		if (CHILDREN.equals(relationName)) {
			// With no inventory children declared, "CHILDREN" expands to nothing. The list is a
			// copy of the linked relations.
			return inventoryChildren == null ? Collections.<String> emptyList() : new ArrayList<String>(inventoryChildren.getRlinkedRelations());
		}
		return Collections.singletonList(relationName);
	}

	private String qualify(String localType) {
		// A type already holding ':' is kept. A type "t" becomes "<module name>:t".
		return localType.indexOf(':') != -1 ? localType : module.getModuleName() + ":" + localType;
	}

	private SDKFinderException pluginError(String operation, InvocationTargetException e) {
		// Falls back to the wrapper itself when it carries no target exception.
		Throwable cause = e.getTargetException() != null ? e.getTargetException() : e;
		return new SDKFinderException("Plug-in " + module.getModuleName() + " failed in " + operation + " for " + getFullType() + " : " + cause.getMessage(), cause.toString());
	}
}
