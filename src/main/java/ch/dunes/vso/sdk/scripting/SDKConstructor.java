/*
 * Documents a scripting constructor by an optional description and its parameters in the order
 * they were added. When an object lists any of these, the API writer uses them instead of the
 * annotated Java constructors.
 */
package ch.dunes.vso.sdk.scripting;

import java.util.ArrayList;
import java.util.List;

/**
 * A documented constructor of a scripting object.
 */
public class SDKConstructor {

	private String description;
	private final List<SDKParameter> parameters = new ArrayList<SDKParameter>();

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void addSDKParameter(SDKParameter parameter) {
		parameters.add(parameter);
	}

	public List<SDKParameter> getParameters() {
		return parameters;
	}
}
