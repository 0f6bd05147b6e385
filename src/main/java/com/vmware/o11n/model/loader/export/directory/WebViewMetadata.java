/*
 * Builds the metadata for a web view location: the defaults from the base handler, overlaid with
 * id, name and url-folder from a webview.info file inside the location when that file is present.
 */
package com.vmware.o11n.model.loader.export.directory;

import ch.dunes.io.FileHelper;
import ch.dunes.model.webview.WebView;

import com.vmware.o11n.model.loader.export.AbstractMetadataHandler;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

public class WebViewMetadata extends AbstractMetadataHandler<WebView> {

	private static final String INFO_FILE = "webview.info";
	
	/**
	 * Completes the default metadata with the id, name and url folder read
	 * from the web view info file, falling back to values derived from the location.
	 */
	@Override	
	public Properties loadMetadataFromLocation(File location, String path) throws IOException {
		Properties props = super.loadMetadataFromLocation(location, path);

		File infoFile = new File(location, INFO_FILE);
		Properties info = new Properties();
		// A missing info file leaves info empty, so every key below falls back to its derived
		// value and url-folder is not set.
		if (infoFile.exists()) {
			FileInputStream infoIn = new FileInputStream(infoFile);
			info.load(infoIn);
			infoIn.close();
		}

		String id = info.getProperty("id");
		if (id == null) {
			// The derived id is the path plus the location name without its extension; for path
			// "/views" and location "shop.webview" it is "/views/shop".
			id = path + "/" + FileHelper.getNameWithoutExtension(location.getName()).replace('/', '.');
		}
		props.setProperty("id", id);
		
		String infoName = info.getProperty("name");
		if (infoName == null) {
			infoName = FileHelper.getNameWithoutExtension(location.getName());
		}
		props.setProperty("name", infoName);
		String urlFolder = info.getProperty("url-folder");
		if (urlFolder != null) {
			props.setProperty("url-folder", urlFolder);
		}
		return props;
	}
}
