package com.vmware.o11n.model.loader.export;

import java.io.File;
import java.io.IOException;
import java.util.Properties;

/**
 * Reads elements of one type from files.
 */
public interface IElementImporter<T> {

	/**
	 * Reads the element at the location, with the metadata found for it (which the importer may
	 * complete).
	 *
	 * @return the element, or null when the location does not hold one for this importer
	 */
	T loadObjectAtLocation(File location, Properties props) throws IOException;
}
