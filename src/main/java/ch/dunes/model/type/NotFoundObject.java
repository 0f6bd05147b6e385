package ch.dunes.model.type;

import java.io.Serializable;

/**
 * Stands for a referenced object that could not be found. It keeps the string it was converted
 * from, so converting it back gives the same reference.
 */
public class NotFoundObject implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Kept so the type of an unresolved value can still be reported and written back.
	 */
	private final String originalType;
	private final String originalStringRepresentation;

	public NotFoundObject(String originalType, String originalStringRepresentation) {
		this.originalType = originalType;
		this.originalStringRepresentation = originalStringRepresentation;
	}

	public String getOriginalType() {
		return originalType;
	}

	public String getOriginalStringRepresentation() {
		return originalStringRepresentation;
	}

	@Override
	public String toString() {
		// For messages only; converting back uses originalStringRepresentation alone.
		return "Not found : " + originalType + " " + originalStringRepresentation;
	}
}
