package com.vmware.o11n.workflow.schemadesigner.palette;

/**
 * Raised when a palette element cannot be built or loaded.
 */
public class PaletteElementRegistryException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	/**
	 * Unchecked, so callers catch it only where they want to skip a bad palette.
	 */
	public PaletteElementRegistryException(String message) {
		super(message);
	}
}
