package com.vmware.o11n.model.loader.export;

import ch.dunes.model.pkg.impexp.PackageFileManager;
import ch.dunes.model.resource.ResourceElement;

import java.io.File;
import java.io.IOException;
import java.net.URLConnection;
import java.util.Properties;

/**
 * A resource element stored as its raw content, in a file named after it (the name of a resource
 * keeps its extension). The other properties come from the metadata: without a name the file name
 * is used, without a MIME type one is guessed from the name.
 */
public class ImpExp_ResourceElement extends BaseElementImpExp<ResourceElement> {

	@Override
	protected byte[] doWriteObjectContent(ResourceElement element) throws IOException {
		// The content is loaded before its bytes are taken, and written as is with no encoding
		// step.
		element.loadContent();
		return element.getResourceElementContent().getContent();
	}

	@Override
	public ResourceElement loadObjectAtLocation(File location, Properties props) throws IOException {
		Properties resource = new Properties();
		// Defaults go into a copy, so the caller's props are changed only by recordOrigin.
		resource.putAll(props);
		resource.setProperty("name", props.getProperty("name", location.getName()));
		// Guessed from the extension: "logo.png" gives "image/png". An unknown extension gives
		// null, hence the octet-stream fallback.
		String mimeType = URLConnection.guessContentTypeFromName(location.getName());
		// A MIME type given in the metadata wins over the guess.
		resource.setProperty("mimetype", props.getProperty("mimetype", mimeType == null ? "application/octet-stream" : mimeType));
		// Without a version in the metadata, the resource gets "0.0.0".
		resource.setProperty("version", props.getProperty("version", "0.0.0"));
		ResourceElement element = PackageFileManager.createResourceElement(resource, FileNameHelper.readFile(location));
		recordOrigin(props, location);
		return element;
	}
}
