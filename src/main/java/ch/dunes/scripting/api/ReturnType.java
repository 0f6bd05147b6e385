package ch.dunes.scripting.api;

/**
 * What a method returns: a scripting type (with its enumeration, if any) and a description.
 */
public class ReturnType {

	/**
	 * The reader never builds a ReturnType for a missing or "void" return-type, so a null type
	 * only comes from other callers.
	 */
	private String type;
	private String enumerationName;
	private String descrption;

	/**
	 * "void" when no type is set.
	 */
	public String getType() {
		return type != null ? type : "void";
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getEnumerationName() {
		return enumerationName;
	}

	public void setEnumerationName(String enumerationName) {
		this.enumerationName = enumerationName;
	}

	public String getDescrption() {
		return descrption;
	}

	public void setDescrption(String descrption) {
		this.descrption = descrption;
	}
}
