package ch.dunes.model.type;

import java.io.Serializable;

/**
 * A default value in the form older presentations stored it: either a static value of a given
 * type, or an expression (an attribute path) evaluated at run time.
 */
public class DefaultValue implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * The values getType returns; the constructor checks none of them.
	 */
	public static final int STATIC = 0;
	public static final int DYNAMIC = 1;

	private final int type;
	private final String staticType;
	private final String contentValue;

	public DefaultValue(int type, String staticType, String contentValue) {
		this.type = type;
		this.staticType = staticType;
		this.contentValue = contentValue;
	}

	/**
	 * @return STATIC or DYNAMIC
	 */
	public int getType() {
		return type;
	}

	/**
	 * @return the type of a static value, null for a dynamic one
	 */
	public String getStaticType() {
		return staticType;
	}

	/**
	 * @return the string form of a static value, or the expression (without '#') of a dynamic one
	 */
	public String getContentValue() {
		return contentValue;
	}
}
