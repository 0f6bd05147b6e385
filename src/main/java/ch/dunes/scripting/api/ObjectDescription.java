/*
 * Describes a scripting object: a kind code plus its constructors, attributes, methods and events,
 * each kept in the order added. The lookups by name scan the members and return the first one
 * whose name matches exactly, case included, or null if none does. getTypeInfo turns the kind into
 * the label that the search shows.
 */
package ch.dunes.scripting.api;

import java.util.Vector;

/**
 * A scripting object: a set of functions ({@link #FUNCTIONS}, used as "Name.f()"), a primitive
 * type ({@link #PRIMITIVE}), an object created with "new" ({@link #OBJECT}) or an action module
 * ({@link #MODULE}, used through System.getModule("name")), with its members.
 */
public class ObjectDescription extends BrowsableDescription {

	public static final int FUNCTIONS = 0;
	public static final int PRIMITIVE = 1;
	/**
	 * A code without a case in getTypeInfo, 2 for example, shows as Object.
	 */
	public static final int OBJECT = 3;
	public static final int MODULE = 4;

	/**
	 * The kind defaults to OBJECT until setType changes it.
	 */
	private int type = OBJECT;
	private final Vector<ConstructorDescription> constructors = new Vector<ConstructorDescription>();
	private final Vector<AttributeDescription> attributes = new Vector<AttributeDescription>();
	private final Vector<MethodDescription> methods = new Vector<MethodDescription>();
	private final Vector<EventDescription> events = new Vector<EventDescription>();

	public ObjectDescription(String name) {
		super(name);
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void addConstructor(ConstructorDescription constructor) {
		constructors.add(constructor);
	}

	public Vector<ConstructorDescription> getConstructors() {
		return constructors;
	}

	public void addAttribute(AttributeDescription attribute) {
		attributes.add(attribute);
	}

	public Vector<AttributeDescription> getAttributes() {
		return attributes;
	}

	public void addMethod(MethodDescription method) {
		methods.add(method);
	}

	public Vector<MethodDescription> getMethods() {
		return methods;
	}

	public void addEvent(EventDescription event) {
		events.add(event);
	}

	public Vector<EventDescription> getEvents() {
		return events;
	}

	public AttributeDescription getAttributeWithName(String name) {
		for (AttributeDescription attribute : attributes) {
			// Member names must be non-null, since equals is called on them. A null argument
			// matches no member.
			if (attribute.getName().equals(name)) {
				return attribute;
			}
		}
		return null;
	}

	public MethodDescription getMethodWithName(String name) {
		for (MethodDescription method : methods) {
			// When several methods share a name, only the first one added is found.
			if (method.getName().equals(name)) {
				return method;
			}
		}
		return null;
	}

	@Override
	public String getTypeInfo() {
		switch (type) {
		case FUNCTIONS:
			return "Functions";
		case PRIMITIVE:
			return "Primitive";
		case MODULE:
			return "Action module";
		// OBJECT and any unlisted code end up here.
		default:
			return "Object";
		}
	}
}
