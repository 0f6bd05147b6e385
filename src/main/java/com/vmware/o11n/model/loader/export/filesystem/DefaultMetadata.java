package com.vmware.o11n.model.loader.export.filesystem;

import ch.dunes.io.FileHelper;
import ch.dunes.model.IPackageable;

import com.vmware.o11n.model.loader.export.AbstractMetadataHandler;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Metadata of an element of a package source folder, read from its element info file (XML
 * properties: id, type, name, version, categoryPath...): CONTENT.element_info.xml, or
 * NAME.element_info.xml for a content NAME.xml.
 */
public class DefaultMetadata extends AbstractMetadataHandler<IPackageable> {

	public static final String INFO_SUFFIX = ".element_info.xml";

	@Override
	public Properties loadMetadataFromLocation(File location, String path) throws IOException {
		Properties props = super.loadMetadataFromLocation(location, path);
		// The first candidate is the content name plus the suffix: "wf.xml" gives
		// "wf.xml.element_info.xml".
		File info = new File(location.getParentFile(), location.getName() + INFO_SUFFIX);
		// Fallback for .xml content only: "wf.xml" gives "wf.element_info.xml".
		if (!info.exists() && location.getName().endsWith(".xml")) {
			info = new File(location.getParentFile(), FileHelper.getNameWithoutExtension(location.getName()) + INFO_SUFFIX);
		}
		// Without an info file, only the base properties are returned.
		if (info.exists()) {
			InputStream in = new FileInputStream(info);
			try {
				// Values from the info file replace base properties that have the same key.
				props.loadFromXML(in);
			} finally {
				in.close();
			}
		}
		return props;
	}
}
