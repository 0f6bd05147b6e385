/*
 * Imports and exports a web view. As a single piece, its content is the archive built by the web
 * view archiver. Written to a location, it becomes a folder holding the working directory's files
 * plus a properties info file. Loading reads that folder back through the file system reader and
 * records the folder as the origin.
 */
package com.vmware.o11n.model.loader.export;

import ch.dunes.model.pkg.impexp.WebViewFileSystemReader;
import ch.dunes.model.webview.WebView;
import ch.dunes.model.webview.WebViewArchiver;
import ch.dunes.model.webview.WebViewWorkingDirectory;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Properties;

import org.apache.commons.io.FileUtils;

/**
 * A web view stored as a folder NAME.webview holding its files and a webview.info file (its id,
 * name, URL folder and description).
 */
public class ImpExp_WebView extends BaseElementImpExp<WebView> {

	@Override
	protected String getFileSuffix() {
		return ".webview";
	}

	/**
	 * The content of a web view in one piece is its archive.
	 */
	@Override
	protected byte[] doWriteObjectContent(WebView element) throws IOException {
		element.loadContent();
		return new WebViewArchiver().archiveWebView(element);
	}

	@Override
	public void writeObject(WebView element, File location, boolean allowOverwrite) throws IOException {
		element.loadContent();
		// The folder is created first so that both the working directory and the info file have a
		// place to go.
		location.mkdirs();
		new WebViewWorkingDirectory(element, location.getAbsolutePath()).createWorkingDirectory(allowOverwrite);
		Properties info = new Properties();
		String[][] values = { { "id", element.getId() }, { "name", element.getName() },
				{ "url-folder", element.getUrlFolder() }, { "description", element.getDescription() } };
		for (String[] value : values) {
			// A Properties table rejects null values, so absent fields are left out of the info
			// file instead of being written.
			if (value[1] != null) {
				info.setProperty(value[0], value[1]);
			}
		}
		OutputStream out = FileUtils.openOutputStream(new File(location, WebViewFileSystemReader.INFO_FILE));
		try {
			info.store(out, null);
		} finally {
			out.close();
		}
	}

	@Override
	public WebView loadObjectAtLocation(File location, Properties props) throws IOException {
		WebView webView = new WebViewFileSystemReader(null).readWebView(location);
		recordOrigin(props, location);
		return webView;
	}
}
