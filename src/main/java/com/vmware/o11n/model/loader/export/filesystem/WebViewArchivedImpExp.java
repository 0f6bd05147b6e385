/*
 * Stores a web view as a single archive file named after the element with a .webview suffix, and
 * reads it back while checking it against its metadata. The bytes come from WebViewArchiver on
 * export and are turned back into a WebView by WebViewUnarchiver on load.
 */
package com.vmware.o11n.model.loader.export.filesystem;

import ch.dunes.model.webview.WebView;
import ch.dunes.model.webview.WebViewArchiver;
import ch.dunes.model.webview.WebViewUnarchiver;

import com.vmware.o11n.model.loader.ModuleLoaderHelper;
import com.vmware.o11n.model.loader.export.BaseElementImpExp;
import com.vmware.o11n.model.loader.export.FileNameHelper;

import java.io.File;
import java.io.IOException;
import java.util.Properties;

public class WebViewArchivedImpExp extends BaseElementImpExp<WebView> {

	@Override
	public File exportObjectInDirectory(WebView element, File directory, boolean allowOverwrite) throws IOException {
	
		String baseName = FileNameHelper.toFilename(element.getName());
		File webViewDir = new File(directory, baseName + "." + "webview");

		writeObject(element, webViewDir, allowOverwrite);
		
		return webViewDir;
	}
	
	@Override
	protected byte[] doWriteObjectContent(WebView element) throws IOException {
		WebViewArchiver archiver = new WebViewArchiver();
		
		return archiver.archiveWebView(element);
	}

	@Override
	public WebView loadObjectAtLocation(File location, Properties props) throws IOException {
		WebViewUnarchiver unarchiver = new WebViewUnarchiver();

		byte[] archContent = FileNameHelper.readFile(location);

		WebView webView = unarchiver.unarchiveWebView(archContent);
		
		// Id and name in the metadata must equal those inside the archive, or loading fails; an
		// absent property is compared as an empty string.
		if (!props.getProperty("id", "").equals(webView.getId())) {
			throw new IOException("Web view metadata and content specify different IDs: " + location.getAbsolutePath());
		}

		if (!props.getProperty("name", "").equals(webView.getName())) {
			throw new IOException("Web view metadata and content specify different name: " + location.getAbsolutePath());
		}
		
		ModuleLoaderHelper.mapElementToResource(props, location.toURI());
		
		// Records the URI of the file the element came from, after the resource mapping is done.
		props.setProperty("transient.elementOrigin", location.toURI().toString());
		return webView;
	}
}
