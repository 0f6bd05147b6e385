package ch.dunes.scripting.jsmodel;

import org.mozilla.javascript.ScriptableObject;

/**
 * The scripting form of a server model object.
 */
public class JSObject extends ScriptableObject {

	private static final long serialVersionUID = 1L;

	/**
	 * Fixed for the life of the scripting object; may be null.
	 */
	private final Object databaseObject;

	public JSObject(Object databaseObject) {
		this.databaseObject = databaseObject;
	}

	/**
	 * The model object behind the scripting object.
	 */
	public Object getDatabaseObject() {
		return databaseObject;
	}

	@Override
	public String getClassName() {
		// For example, a model object of class Foo gives "Foo", and a null one gives "Object".
		return databaseObject == null ? "Object" : databaseObject.getClass().getSimpleName();
	}
}
