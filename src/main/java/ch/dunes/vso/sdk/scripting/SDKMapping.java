package ch.dunes.vso.sdk.scripting;

import java.util.ArrayList;
import java.util.List;

/**
 * Maps a scripting name to a Java member: an attribute ({@link #ATTRIBUTE}, a bean property) or a
 * method ({@link #METHOD}, "name" or "name(i,o)" with argument type codes).
 */
public class SDKMapping {

	/**
	 * APIXmlWriter writes any kind other than ATTRIBUTE as a method.
	 */
	public static final int ATTRIBUTE = 0;
	public static final int METHOD = 1;

	private final int kind;
	private final String scriptingName;
	private final String javaName;
	private String description;
	private String returnType;
	/**
	 * Boolean rather than boolean so that null can mean "not given": read-only then defaults to
	 * false, show-in-API to true.
	 */
	private Boolean readonly;
	private Boolean showInApi;
	private final List<SDKParameter> parameters = new ArrayList<SDKParameter>();

	/**
	 * Without Java name the member has the scripting name.
	 */
	public SDKMapping(int kind, String scriptingName, String javaName) {
		this.kind = kind;
		this.scriptingName = scriptingName;
		// A method Java name may carry argument codes, e.g. "find(i,o)"; APIXmlWriter cuts it at
		// the first '(' to get "find".
		this.javaName = javaName != null ? javaName : scriptingName;
	}

	public int getKind() {
		return kind;
	}

	public String getScriptingName() {
		return scriptingName;
	}

	public String getJavaName() {
		return javaName;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getReturnType() {
		return returnType;
	}

	public void setReturnType(String returnType) {
		this.returnType = returnType;
	}

	public boolean isReadonly() {
		return readonly != null && readonly.booleanValue();
	}

	public void setReadonly(Boolean readonly) {
		this.readonly = readonly;
	}

	/**
	 * Shown unless the descriptor says otherwise.
	 */
	public boolean isShowInApi() {
		return showInApi == null || showInApi.booleanValue();
	}

	public void setShowInApi(Boolean showInApi) {
		this.showInApi = showInApi;
	}

	public void addSDKParameter(SDKParameter parameter) {
		parameters.add(parameter);
	}

	public List<SDKParameter> getParameters() {
		return parameters;
	}
}
