package com.vmware.o11n.model.loader.export.directory;

import ch.dunes.model.resource.ResourceElement;

import com.vmware.o11n.model.loader.export.ImpExp_ResourceElement;

import java.io.File;
import java.io.IOException;
import java.util.Properties;

/**
 * In a folder, every file that no other importer takes is a resource element, except the files
 * that describe other elements: the element info and version history files of a package source
 * folder.
 */
public class ResourceElementImpExp extends ImpExp_ResourceElement {

	@Override
	public ResourceElement loadObjectAtLocation(File location, Properties props) throws IOException {
		String name = location.getName();
		// Returning null tells the loader this file holds no resource, so metadata files are
		// skipped instead of being loaded as resources.
		if (name.endsWith(".element_info.xml") || name.endsWith(".version-history.xml")) {
			return null;
		}
		return super.loadObjectAtLocation(location, props);
	}
}
