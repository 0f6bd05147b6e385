package ch.dunes.scripting.api;

import javax.swing.Icon;

/**
 * An element of the scripting API as the API browser, the script editor's completion and the API
 * search show it: its name, display name, description, state ("alpha", "beta"...) and the code
 * inserted for it.
 */
public abstract class BrowsableDescription {

	private String name;
	private String displayName;
	private String descrption;
	private String state;
	private String autocompletionCode;
	private Icon icon;

	protected BrowsableDescription(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Falls back to the name.
	 */
	public String getDisplayName() {
		// Setting null restores the fallback.
		return displayName != null ? displayName : name;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public String getDescrption() {
		return descrption;
	}

	public void setDescrption(String descrption) {
		this.descrption = descrption;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	/**
	 * The code the editor inserts for the element; "<|>" marks where the caret goes. Null when
	 * the element builds its code from its parts.
	 */
	public String getAutocompletionCode() {
		return autocompletionCode;
	}

	public void setAutocompletionCode(String autocompletionCode) {
		this.autocompletionCode = autocompletionCode;
	}

	/**
	 * An icon of its own, in place of the icon of its kind.
	 */
	public Icon getIcon() {
		return icon;
	}

	public void setIcon(Icon icon) {
		this.icon = icon;
	}

	/**
	 * The name the search lists.
	 */
	public String getInfoName() {
		// Kinds may override this. By default it is the plain name, not the display name.
		return getName();
	}

	/**
	 * What the element is, as the search lists it.
	 */
	public abstract String getTypeInfo();

	/**
	 * The HTML page of the element; links to other types are {@code <a href="Type.html">}.
	 */
	public String getHyperDescription() {
		StringBuilder html = new StringBuilder();
		// The title uses the display name, while signatures use the plain name.
		html.append("<b>").append(getDisplayName()).append("</b> <i>").append(getTypeInfo()).append("</i>");
		appendSignature(html);
		// The description is inserted as HTML, so its markup shows as markup.
		if (getDescrption() != null) {
			html.append("<p>").append(getDescrption()).append("</p>");
		}
		// An empty state is left out, like a null one.
		if (state != null && state.length() > 0) {
			html.append("<p><i>").append(state).append("</i></p>");
		}
		return html.toString();
	}

	/**
	 * Adds what a kind of element shows between its title and its description.
	 */
	protected void appendSignature(StringBuilder html) {
	}

	/**
	 * A link to the page of a type; "[Type" is an array of Type.
	 */
	protected static String typeLink(String type) {
		// A null or empty type stands for no value, as with return types.
		if (type == null || type.length() == 0) {
			return "void";
		}
		if (type.startsWith("[")) {
			// Each leading "[" adds one level: "[[Foo" gives "Array of Array of" and a link to
			// Foo.html.
			return "Array of " + typeLink(type.substring(1));
		}
		return "<a href=\"" + type + ".html\">" + type + "</a>";
	}

	@Override
	public String toString() {
		// Lists and combo boxes show the display name.
		return getDisplayName();
	}
}
