package ch.dunes.scripting.api;

/**
 * A plug-in type ("module:type") and the scripting object its values are in scripts.
 */
public class TypeDescription extends BrowsableDescription {

	private String scriptObjectName;

	public TypeDescription(String name) {
		super(name);
	}

	public String getScriptObjectName() {
		return scriptObjectName;
	}

	public void setScriptObjectName(String scriptObjectName) {
		this.scriptObjectName = scriptObjectName;
	}

	@Override
	public String getTypeInfo() {
		return "Type";
	}

	@Override
	protected void appendSignature(StringBuilder html) {
		// A type with no scripting object adds nothing to the signature.
		if (scriptObjectName != null) {
			html.append("<p>Scripting object : ").append(typeLink(scriptObjectName)).append("</p>");
		}
	}
}
