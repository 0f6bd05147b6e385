package ch.dunes.vso.sdk.xml;

/**
 * An element of a plug-in module (finder, property, datasource...) is declared twice.
 */
public class AlreadyExistsException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * The name follows "Already exists : " in the message.
	 */
	public AlreadyExistsException(String name) {
		super("Already exists : " + name);
	}
}
