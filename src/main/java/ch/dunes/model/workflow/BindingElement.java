package ch.dunes.model.workflow;

import ch.dunes.model.IParameter;

/**
 * A parameter of an item (its local name) bound to a workflow variable (its export name).
 */
public class BindingElement extends Bindable implements IParameter {

	private static final long serialVersionUID = 1L;

	public BindingElement() {
	}

	/**
	 * An unnamed, unbound element of the given type.
	 */
	public BindingElement(String type) {
		// The bind name and the bind variable stay null.
		setType(type);
	}

	public BindingElement(String localName, String exportName, String type) {
		setBindName(localName);
		setBindVariable(exportName);
		setType(type);
	}

	public BindingElement(String localName, String exportName, String type, boolean iterator) {
		this(localName, exportName, type);
		setIterator(iterator);
	}

	/**
	 * The name and the local name are both the bind name.
	 */
	public String getName() {
		return getBindName();
	}

	public void setName(String name) {
		setBindName(name);
	}

	public String getLocalName() {
		return getBindName();
	}

	public void setLocalName(String localName) {
		setBindName(localName);
	}

	/**
	 * The export name is the bind variable.
	 */
	public String getExportName() {
		return getBindVariable();
	}

	public void setExportName(String exportName) {
		setBindVariable(exportName);
	}
}
