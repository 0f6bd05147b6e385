package com.vmware.o11n.model.loader.export;

import java.io.File;
import java.io.IOException;

/**
 * Writes elements of one type to files.
 */
public interface IElementExporter<T> {

	/**
	 * Writes the element at the location.
	 *
	 * @throws IOException if it cannot be written, or the location exists and may not be
	 *             overwritten
	 */
	void writeObject(T element, File location, boolean allowOverwrite) throws IOException;
}
