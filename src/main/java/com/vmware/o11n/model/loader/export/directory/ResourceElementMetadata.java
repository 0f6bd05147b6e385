package com.vmware.o11n.model.loader.export.directory;

import ch.dunes.model.resource.ResourceElement;

import com.vmware.o11n.model.loader.export.AbstractMetadataHandler;

import java.io.File;
import java.io.IOException;
import java.util.Properties;
import java.util.UUID;

/**
 * Metadata of a resource file: its name is the file name with its extension, and its id, which
 * the file does not hold, is derived from its path so that it stays the same from one load to the
 * next.
 */
public class ResourceElementMetadata extends AbstractMetadataHandler<ResourceElement> {

	@Override
	public Properties loadMetadataFromLocation(File location, String path) throws IOException {
		Properties props = super.loadMetadataFromLocation(location, path);
		props.setProperty("name", location.getName());
		// Path "/a/b" and file "logo.png" give "/a/b/logo.png".
		String resourcePath = path + "/" + location.getName();
		// A name-based UUID gives the same id for the same path on every load. Moving or renaming
		// the file changes the id.
		props.setProperty("id", UUID.nameUUIDFromBytes(resourcePath.getBytes("UTF-8")).toString());
		return props;
	}
}
