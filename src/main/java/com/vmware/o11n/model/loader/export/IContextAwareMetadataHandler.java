package com.vmware.o11n.model.loader.export;

import com.vmware.o11n.model.loader.CategoryFolder;
import com.vmware.o11n.model.loader.ModuleLoader;

import java.io.File;
import java.io.IOException;
import java.util.Properties;

/**
 * A metadata handler used while a module loader reads a folder: it knows the category the element
 * goes in, and completes the element read with its metadata.
 */
public interface IContextAwareMetadataHandler<T> {

	/**
	 * Unlike IMetadataHandler, this gets the loader and the category the element is read into, not
	 * a path string.
	 */
	Properties loadMetadataFromLocation(ModuleLoader loader, File location, CategoryFolder category) throws IOException;

	/**
	 * Sets on the element read what only its metadata gives.
	 */
	void postProcessMetadataForModel(T element, Properties props);
}
