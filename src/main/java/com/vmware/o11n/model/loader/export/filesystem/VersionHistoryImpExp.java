/*
 * Writes a version history to one file after loading its items' contents, and refuses to replace
 * an existing file unless overwriting is allowed.
 */
package com.vmware.o11n.model.loader.export.filesystem;

import ch.dunes.model.dunes.VersionHistory;

import com.vmware.o11n.model.loader.export.IElementExporter;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.apache.commons.io.FileUtils;

/**
 * Writes a version history, with the contents of its versions, as XML (UTF-8).
 */
public class VersionHistoryImpExp implements IElementExporter<VersionHistory> {

	@Override
	public void writeObject(VersionHistory element, File location, boolean allowOverwrite) throws IOException {
		if (location.exists() && !allowOverwrite) {
			throw new IOException("File already exists: " + location.getAbsolutePath());
		}
		// Item contents are loaded before the XML is built so that the written history includes
		// them.
		element.loadItemsContent();
		FileUtils.writeStringToFile(location, element.getXmlContent(), StandardCharsets.UTF_8);
	}
}
