package com.vmware.o11n.model.loader.export;

import java.io.File;
import java.io.IOException;
import java.util.Properties;

/**
 * Gives the metadata of an element stored at a location: the properties (id, name, type...) that
 * its content does not hold.
 */
public interface IMetadataHandler<T> {

	/**
	 * @param path the path of the folder of the element from the root, "/a/b"
	 */
	Properties loadMetadataFromLocation(File location, String path) throws IOException;
}
