package ch.dunes.scripting.api;

/**
 * A piece of script showing how an API element is used.
 */
public class CodeExample {

	private final String code;

	public CodeExample(String code) {
		// The code is kept as given.
		this.code = code;
	}

	public String getCode() {
		return code;
	}
}
