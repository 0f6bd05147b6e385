/*
 * Describes an attribute of a scripting object for the API browser. Setters fill in the type, the
 * read-only flag and the examples. The inherited page builder calls appendSignature to show the
 * type link, the name and the read-only mark.
 */
package ch.dunes.scripting.api;

import java.util.Collection;
import java.util.Vector;

/**
 * An attribute of a scripting object: its type, whether it is read only, and examples.
 */
public class AttributeDescription extends MemberDescription {

	private final Vector<CodeExample> codeExamples = new Vector<CodeExample>();
	private String type;
	private boolean readonly;

	public AttributeDescription(String name) {
		super(name);
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public boolean isReadonly() {
		return readonly;
	}

	public void setReadonly(boolean readonly) {
		this.readonly = readonly;
	}

	public void addCodeExample(CodeExample example) {
		codeExamples.add(example);
	}

	public Collection<CodeExample> getCodeExamples() {
		return codeExamples;
	}

	/**
	 * The attribute's type.
	 */
	@Override
	public String getTypeInfo() {
		// The search list shows a missing type as Any.
		return type != null ? type : "Any";
	}

	@Override
	protected void appendSignature(StringBuilder html) {
		// typeLink turns a null type into void here, unlike the Any that getTypeInfo gives.
		html.append("<p>").append(typeLink(type)).append(' ').append(getName()).append(readonly ? " (read only)" : "").append("</p>");
	}
}
