package ch.dunes.model.pkg.impexp;

import ch.dunes.model.webview.WebView;
import ch.dunes.model.webview.WebViewArchiver;
import ch.dunes.model.webview.WebViewUnarchiver;
import ch.dunes.model.webview.WebViewWorkingDirectory;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.apache.commons.io.FileUtils;

/**
 * Makes the packaged content of a web view (its archive, see WebViewArchiver) from its source: a
 * folder of web view files with a webview.info file (properties id, name, url-folder,
 * description), or an archive file. The allowed operations given are set on the web view.
 */
public class WebViewFileSystemReader {

    public static final String INFO_FILE = "webview.info";

    private final String allowedOperations;

    public WebViewFileSystemReader(String allowedOperations) {
        this.allowedOperations = allowedOperations;
    }

    /**
     * Reads the web view at source and writes its archive to target.
     */
    public void read(File source, File target) throws IOException {
        WebView webView = readWebView(source);
        // A null value leaves the web view's own allowed operations as they are, for example those
        // stored in an archive.
        if (allowedOperations != null) {
            webView.setAllowedOperations(allowedOperations);
        }
        // The whole archive is built in memory before writing. FileUtils creates any missing
        // parent folders of target.
        FileUtils.writeByteArrayToFile(target, new WebViewArchiver().archiveWebView(webView));
    }

    /**
     * Reads the web view at source: from its files and webview.info for a folder, else from the
     * archive.
     */
    public WebView readWebView(File source) throws IOException {
        // Anything that is not a directory is read as an archive, including a path that does not
        // exist. A missing file then fails in readFileToByteArray with an IOException.
        if (!source.isDirectory()) {
            return new WebViewUnarchiver().unarchiveWebView(FileUtils.readFileToByteArray(source));
        }
        Properties info = new Properties();
        File infoFile = new File(source, INFO_FILE);
        // Without webview.info the id and description are null, and name and url-folder both
        // default to the folder name.
        if (infoFile.exists()) {
            InputStream in = new FileInputStream(infoFile);
            try {
                info.load(in);
            } finally {
                in.close();
            }
        }
        WebView webView = new WebView(info.getProperty("id"));
        webView.setName(info.getProperty("name", source.getName()));
        webView.setUrlFolder(info.getProperty("url-folder", source.getName()));
        webView.setDescription(info.getProperty("description"));
        webView.initWebViewContent();
        new WebViewWorkingDirectory(webView, source.getAbsolutePath()).importWorkingDirectory();
        return webView;
    }
}
