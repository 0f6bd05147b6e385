/*
 * Loads the files of a local directory into a server WebView, and creates the WebView when no
 * match for the name is found. The name and directory are checked first. A name query then takes
 * the first matching WebView, or a new one is inserted. Then the WebView's content is loaded, the
 * directory is imported into it through WebViewWorkingDirectory, and the content is saved.
 * Exceptions from each server step go to errorHandler. The remaining methods are accessors for the
 * three parameters.
 */
package com.vmware.o11n.mojo.pkg;

import ch.dunes.model.webview.WebView;
import ch.dunes.model.webview.WebViewWorkingDirectory;
import ch.dunes.query.DunesQuery;
import ch.dunes.query.DunesQueryResult;
import ch.dunes.query.QueryElement;
import ch.dunes.query.QueryExpressionLike;

import java.io.File;

import org.apache.maven.plugin.MojoExecutionException;

/**
 * @goal import-webview
 * @phase install
 */
@SuppressWarnings("all")
public class VMOImportWebViewContentMojo extends VMOAbstractMojo {

	/**
	 * @parameter
	 * @required
	 */
	private String webViewName;

	/**
	 * @parameter
	 * @required
	 */
	private File sourceDirectory;
	
	/**
	 * @parameter default-value="Update webview from source control"
	 */
	private String versionIncrementText = "Update webview content with latest version from source control";

	@Override
	public void _execute() throws MojoExecutionException {

		// Both checks run before any file or server access.
		if (webViewName == null) {
			throw new MojoExecutionException("Attribute 'WebViewName' not set");
		}

		if (sourceDirectory == null) {
			throw new MojoExecutionException("Attribute 'sourceDirectory' not set");
		}

		getLog().info(
				"Setting file '" + sourceDirectory + "' directory as content of WebView '" + webViewName + "' ");

		WebView webView = null;

		// The path must exist and be a directory; a plain file is rejected at the next check.
		if (!sourceDirectory.exists()) {
			throw new MojoExecutionException("Unable to find directory '"+ sourceDirectory+"'");
		}

		if (!sourceDirectory.isDirectory()) {
			throw new MojoExecutionException("File '"+ sourceDirectory+"' is not a directory");
		}


		// Like-match on the name; when several WebViews match, only the first returned element is
		// used.
		QueryElement elm1 = new QueryExpressionLike("name", webViewName);
        DunesQuery query = new DunesQuery(elm1);

        try {
            DunesQueryResult result = getFactory().findForQuery("WebView", query);
            if (result.getElements() != null && result.getElements().size() > 0) {
            	webView = (WebView) result.getElements().get(0);
            }
        } catch (Exception e) {
        	errorHandler(e);
        }
		
		try {
			if (webView == null) {
				// The new WebView uses the name both as its name and as its URL folder. The object
				// returned by insertWebView replaces the local one, so later calls act on what the
				// server returned.
				WebView ww = new WebView((String) null);
				ww.setName(webViewName);
				ww.setDescription("WebView generated from Maven");
				ww.setUrlFolder(webViewName);
				webView = getFactory().insertWebView(ww);
			}
        } catch (Exception e) {
        	errorHandler(e);
        }

        // Content is loaded on this WebView object before the import at 701 and the save at 715,
        // which both act on the same object.
        webView.loadContent();

        WebViewWorkingDirectory worker;

		try {
			// The working directory is given the absolute path, so a relative sourceDirectory is
			// resolved against the process's current directory.
			worker = new WebViewWorkingDirectory(webView, sourceDirectory.getAbsolutePath());

			// ret is the count reported by the import. Any value of zero or below takes the "no
			// files" branch.
			int ret = worker.importWorkingDirectory();
			
			if (ret > 0) {
				getLog().info("Imported " + ret + " file(s) from directory '"+ sourceDirectory + "' into WebView '" + webViewName + "' ");
				
			} else {
				getLog().info("No files found in directory '"+ sourceDirectory + "' for WebView '" + webViewName
						+ "' . WebView not modified.");
			}
				
			if (this.versionIncrementText != null) {
				getLog().info("No version history changed");
			}
			
			// The save runs in both branches above, including when ret is zero or below.
			webView.saveContent();
			getLog().info("WebView modified and saved");
			
		} catch (Exception e) {
			errorHandler(e);
		}
	}
	
	/**
	 * @return Returns the webViewName.
	 */
	public String getWebViewName() {
		return webViewName;
	}
	/**
	 * @param webViewName The webViewName to set.
	 */
	public void setWebViewName(String webViewName) {
		this.webViewName = webViewName;
	}
	/**
	 * @return Returns the sourceDirectory.
	 */
	public File getSourceDirectory() {
		return sourceDirectory;
	}
	/**
	 * @param sourceDirectory The sourceDirectory to set.
	 */
	public void setSourceDirectory(File sourceDirectory) {
		// The setter does no checking; existence and directory type are checked only in _execute.
		this.sourceDirectory = sourceDirectory;
	}
	
	/**
	 * @return Returns the versionIncrementText.
	 */
	public String getVersionIncrementText() {
		return versionIncrementText;
	}
	/**
	 * @param versionIncrementText The versionIncrementText to set.
	 */
	public void setVersionIncrementText(String versionIncrementText) {
		this.versionIncrementText = versionIncrementText;
	}
}
