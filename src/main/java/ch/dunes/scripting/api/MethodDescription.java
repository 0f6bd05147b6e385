/*
 * Describes a method of a scripting object for the browser and the search. Parameters keep the
 * order in which they were added and feed three views: getInfoName gives the bare name list for
 * the search, appendSignature renders the typed signature followed by a line for each described
 * parameter, and getTypeInfo gives the return type. A null return type stands for a method that
 * returns nothing and shows as void in all three views.
 */
package ch.dunes.scripting.api;

import java.util.Collection;
import java.util.Vector;

/**
 * A method of a scripting object: parameters, return type and examples.
 */
public class MethodDescription extends MemberDescription {

	private final Vector<ParameterDescription> parameters = new Vector<ParameterDescription>();
	private final Vector<CodeExample> codeExamples = new Vector<CodeExample>();
	private ReturnType returnType;

	public MethodDescription(String name) {
		super(name);
	}

	public void addParameter(ParameterDescription parameter) {
		parameters.add(parameter);
	}

	public Vector<ParameterDescription> getParameters() {
		return parameters;
	}

	/**
	 * Null for a method that returns nothing.
	 */
	public ReturnType getReturnType() {
		return returnType;
	}

	public void setReturnType(ReturnType returnType) {
		this.returnType = returnType;
	}

	public void addCodeExample(CodeExample example) {
		codeExamples.add(example);
	}

	public Collection<CodeExample> getCodeExamples() {
		return codeExamples;
	}

	/**
	 * "name(param1, param2)".
	 */
	@Override
	public String getInfoName() {
		StringBuilder name = new StringBuilder(getName()).append('(');
		for (int i = 0; i < parameters.size(); i++) {
			// Example: parameters a and b give f(a, b).
			name.append(i > 0 ? ", " : "").append(parameters.get(i).getName());
		}
		return name.append(')').toString();
	}

	/**
	 * The returned type.
	 */
	@Override
	public String getTypeInfo() {
		return returnType != null ? returnType.getType() : "void";
	}

	@Override
	protected void appendSignature(StringBuilder html) {
		html.append("<p>").append(typeLink(returnType != null ? returnType.getType() : null)).append(' ').append(getName()).append('(');
		for (int i = 0; i < parameters.size(); i++) {
			ParameterDescription parameter = parameters.get(i);
			html.append(i > 0 ? ", " : "").append(typeLink(parameter.getType())).append(' ').append(parameter.getName());
		}
		html.append(")</p>");
		for (ParameterDescription parameter : parameters) {
			// Parameters without a description get no line. The label uses the display name, which
			// falls back to the name.
			if (parameter.getDescrption() != null) {
				html.append("<br><b>").append(parameter.getDisplayName()).append("</b> : ").append(parameter.getDescrption());
			}
		}
		// The returns line appears only when a return type is set and has a description.
		if (returnType != null && returnType.getDescrption() != null) {
			html.append("<br><b>returns</b> : ").append(returnType.getDescrption());
		}
	}
}
