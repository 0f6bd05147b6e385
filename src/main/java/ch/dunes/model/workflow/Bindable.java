package ch.dunes.model.workflow;

import java.io.Serializable;

/**
 * Something of an item that is bound to a workflow variable: the name it has in the item (bind
 * name), the workflow parameter or attribute it is bound to (bind variable), its type and
 * description. An iterator binding takes one element of an array variable at each turn of a loop;
 * an explicitly not bound one is left unbound on purpose.
 */
public class Bindable implements Serializable, Cloneable {

	private static final long serialVersionUID = 1L;

	private String bindName;
	private String bindVariable;
	private String type;
	private String description;
	private boolean explicitlyNotBound;
	private boolean iterator;

	public String getBindName() {
		return bindName;
	}

	public void setBindName(String bindName) {
		this.bindName = bindName;
	}

	public String getBindVariable() {
		return bindVariable;
	}

	public void setBindVariable(String bindVariable) {
		this.bindVariable = bindVariable;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public boolean isExplicitlyNotBound() {
		return explicitlyNotBound;
	}

	public void setExplicitlyNotBound(boolean explicitlyNotBound) {
		this.explicitlyNotBound = explicitlyNotBound;
	}

	public boolean isIterator() {
		return iterator;
	}

	public void setIterator(boolean iterator) {
		this.iterator = iterator;
	}

	/**
	 * Copies the binding of the other one into this one.
	 */
	public void apply(Bindable other) {
		// Every field is copied, the flags included, so this takes over the other binding as a
		// whole.
		bindName = other.bindName;
		bindVariable = other.bindVariable;
		type = other.type;
		description = other.description;
		explicitlyNotBound = other.explicitlyNotBound;
		iterator = other.iterator;
	}

	@Override
	public Object clone() {
		try {
			// Shallow copy; the fields are Strings and booleans, so the copy shares nothing that
			// can change.
			return super.clone();
		} catch (CloneNotSupportedException e) {
			// Cannot happen, since the class implements Cloneable.
			throw new IllegalStateException(e);
		}
	}
}
