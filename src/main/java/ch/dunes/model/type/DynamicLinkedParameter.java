package ch.dunes.model.type;

import java.io.Serializable;

/**
 * A link from a presentation value to a parameter, or to a derived attribute (a relation list) of
 * that parameter. As an OGNL expression: "#parameter" or "#parameter.derivedAttribute".
 */
public class DynamicLinkedParameter implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String parameterName;
	private final String derivedAttributeName;

	/**
	 * @param derivedAttributeName null to link the parameter itself
	 */
	public DynamicLinkedParameter(String parameterName, String derivedAttributeName) {
		this.parameterName = parameterName;
		this.derivedAttributeName = derivedAttributeName;
	}

	public String getParameterName() {
		return parameterName;
	}

	public String getDerivedAttributeName() {
		return derivedAttributeName;
	}

	public String getOgnlInvocation() {
		// Parameter "vm" with attribute "disks" gives "#vm.disks"; with no attribute it gives
		// "#vm".
		return derivedAttributeName == null ? "#" + parameterName : "#" + parameterName + "." + derivedAttributeName;
	}
}
