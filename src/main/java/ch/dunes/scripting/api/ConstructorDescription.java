/*
 * Describes a constructor, shown on its page as the line new Name(Type a, Type b), with the
 * parameters in the order they were added. getTypeInfo labels it Constructor.
 */
package ch.dunes.scripting.api;

import java.util.Vector;

/**
 * A constructor of a scripting object; its name is the object's name.
 */
public class ConstructorDescription extends BrowsableDescription {

	private final Vector<ParameterDescription> parameters = new Vector<ParameterDescription>();

	public ConstructorDescription(String name) {
		super(name);
	}

	public void addParameter(ParameterDescription parameter) {
		parameters.add(parameter);
	}

	public Vector<ParameterDescription> getParameters() {
		return parameters;
	}

	@Override
	public String getTypeInfo() {
		return "Constructor";
	}

	@Override
	protected void appendSignature(StringBuilder html) {
		html.append("<p>new ").append(getName()).append('(');
		for (int i = 0; i < parameters.size(); i++) {
			ParameterDescription parameter = parameters.get(i);
			// The separator goes only before the second and later parameters. A parameter without
			// a type shows as void through typeLink.
			html.append(i > 0 ? ", " : "").append(typeLink(parameter.getType())).append(' ').append(parameter.getName());
		}
		html.append(")</p>");
	}
}
