package com.vmware.o11n.model.loader.export;

import ch.dunes.io.FileHelper;
import ch.dunes.model.IPackageable;
import ch.dunes.model.dunes.DunesObject;

import com.vmware.o11n.model.loader.CategoryFolder;
import com.vmware.o11n.model.loader.ModuleLoader;

import java.io.File;
import java.io.IOException;
import java.util.Properties;

/**
 * Metadata of an element stored in a file of its own: its name (the file name without extension),
 * the path of its folder and its origin. Elements read get the id and version of the metadata
 * when their content gives none.
 */
public abstract class AbstractMetadataHandler<T extends IPackageable> implements IMetadataHandler<T>,
		IContextAwareMetadataHandler<T> {

	@Override
	public Properties loadMetadataFromLocation(File location, String path) throws IOException {
		Properties props = new Properties();
		// A location "Foo.workflow" gives the name "Foo".
		props.setProperty("name", FileHelper.getNameWithoutExtension(location.getName()));
		props.setProperty("path", path);
		props.setProperty("transient.elementOrigin", location.toURI().toString());
		return props;
	}

	@Override
	public Properties loadMetadataFromLocation(ModuleLoader loader, File location, CategoryFolder category)
			throws IOException {
		// The loader is not used; the path comes from the category.
		return loadMetadataFromLocation(location, category.getPath());
	}

	@Override
	public void postProcessMetadataForModel(T element, Properties props) {
		// What the element's content gives wins; metadata only fills a null id or version, and the
		// id only on DunesObjects.
		if (element instanceof DunesObject && element.getId() == null && props.getProperty("id") != null) {
			((DunesObject) element).setId(props.getProperty("id"));
		}
		if (element.getVersion() == null && props.getProperty("version") != null) {
			element.setVersion(props.getProperty("version"));
		}
	}
}
