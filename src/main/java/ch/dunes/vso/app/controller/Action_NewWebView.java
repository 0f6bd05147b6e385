/*
 * Creates web views, either empty or from a zip template, and inserts them into the viewer.
 * createWebView builds a version-1 web view with a URL folder derived from its name.
 * createWebViewFromFile and createWebViewFromResource only obtain a zip stream, from a file picked
 * on disk or from a server resource's content, and pass it with a proposed name to
 * createWebViewFromTemplate. That method asks for the final name, inserts a new web view with
 * fresh content, fills it with the items and links read from the zip, then saves, uploads and
 * reloads the content. The calling method opens the stream and closes it after the template call
 * returns.
 */
package ch.dunes.vso.app.controller;

import ch.dunes.gui.StringChooser;
import ch.dunes.gui.UIUtils;
import ch.dunes.gui.application.Application;
import ch.dunes.gui.viewer.ViewerPane;
import ch.dunes.io.ByteArrayHelper;
import ch.dunes.io.FileHelper;
import ch.dunes.model.ServerDunesObject;
import ch.dunes.model.client.IVSOFactoryClient;
import ch.dunes.model.client.VSOFactoryClient;
import ch.dunes.model.dunes.VersionHistory;
import ch.dunes.model.resource.ResourceElement;
import ch.dunes.model.webview.WebView;
import ch.dunes.model.webview.WebViewHelper;
import ch.dunes.model.webview.WebViewItem;
import ch.dunes.model.webview.WebViewItemFactory;
import ch.dunes.model.webview.XmlWebViewLinksReader;
import ch.dunes.util.DunesServerException;
import ch.dunes.vso.chooser.GenericChooser;
import ch.dunes.vso.list.WebViewResourceFinderListPanel;

import java.awt.Frame;
import java.awt.Window;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collection;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.filechooser.FileFilter;

import org.slf4j.LoggerFactory;

public class Action_NewWebView {
    public static void createWebView(ViewerPane viewerPane, ServerDunesObject serverObject) {
        Frame f = UIUtils.getParentFrame(viewerPane);
        String choice = StringChooser.chooseString(f, viewerPane.getResourceString("WEB_VIEW_NAME_TITLE"),
                viewerPane.getResourceString("NAME_FIELD"), viewerPane.getResourceString("NEW_WEB_VIEW"));
        if (choice != null) {
            ServerDunesObject root = serverObject;
            try {
                VSOFactoryClient factory = (VSOFactoryClient) root.getFactory();
                WebView webView = new WebView(root.getFactory(), null);
                webView.setName(choice);
                webView.setWebViewVersion(1);
                // Every character other than ASCII letters, digits, '_' and '-' becomes '_', and
                // the result is lowercased; for example, "My View!" gives "my_view_".
                String path = choice.replaceAll("[^a-zA-Z0-9_-]", "_");
                path = path.toLowerCase();
                // Each collision appends one underscore until WebViewHelper reports the path free,
                // so "my_view_" becomes "my_view__" after one clash.
                while (WebViewHelper.isUrlPathUnique(path, null, factory) == false) {
                    path = path + "_";
                }
                webView.setUrlFolder(path);
                // The object returned by the factory replaces the local one before its content is
                // loaded from the server.
                webView = factory.insertWebView(webView);
                webView.loadContent(factory);
                root.objectInserted(webView);
                viewerPane.insertObjectInSelection(webView, true);
            } catch (Exception e) {
                viewerPane.errorHandler(e);
            }
        }
    }

    public static void main(String[] args) {
        String choice = "This is a Simple {w'b view} with 22 as__ string.jar";
        String path = choice.replaceAll("[^a-zA-Z0-9_-]", "");
        System.out.println("" + path);
    }

    public static void createWebViewFromFile(ViewerPane viewerPane, ServerDunesObject serverObject)
            throws DunesServerException, IOException {
        JFrame frame = (JFrame) UIUtils.getParentFrame(viewerPane);
        // The last import directory is kept as a preference and used as the chooser's starting
        // folder.
        String filePath = Application.getDefaultApplication().getPreference("LAST_WEBVIEW_IMPORT_LOCATION");
        JFileChooser chooser = new JFileChooser(filePath);
        // Accepts directories so the user can navigate, plus names ending in lowercase ".zip"; the
        // test is case-sensitive, so this filter hides a file named "A.ZIP".
        chooser.addChoosableFileFilter(new FileFilter() {
            public boolean accept(File f) {
                if (f.isDirectory()) {
                    return true;
                }
                if (f.getName().endsWith(".zip")) {
                    return true;
                }
                return false;
            }

            public String getDescription() {
                return "Zip files";
            }
        });
        chooser.setMultiSelectionEnabled(true);
        int returnVal = chooser.showOpenDialog(frame);
        if (returnVal == JFileChooser.APPROVE_OPTION) {
            File[] f = chooser.getSelectedFiles();
            if ((f != null) && (f.length > 0)) {
                // import only handle one file !
                File file = f[0];
                FileInputStream in = new FileInputStream(file);
                // The proposed name is the file name without its extension, as FileHelper computes
                // it, followed by "_FromTemplate".
                String viewName = FileHelper.getNameWithoutExtension(file.getName()) + "_FromTemplate";
                createWebViewFromTemplate(viewerPane, serverObject, in, viewName);
                in.close();
            }
            String dir = FileHelper.getDirectory(chooser.getSelectedFile().getAbsolutePath());
            Application.getDefaultApplication().setPreference("LAST_WEBVIEW_IMPORT_LOCATION", dir);
        }
    }

    public static void createWebViewFromResource(ViewerPane viewerPane, ServerDunesObject serverObject)
            throws DunesServerException, IOException {
        String title = viewerPane.getResourceString("SELECT_RESOURCE_FOR_WEB_VIEW");
        WebViewResourceFinderListPanel listPanel = new WebViewResourceFinderListPanel();
        listPanel.setVSOFactory((IVSOFactoryClient) serverObject.getFactory());
        GenericChooser chooser = new GenericChooser(listPanel, false, title);
        Window win = UIUtils.getParentWindow(viewerPane);
        // Only the first chosen resource is used; a null or empty result does nothing.
        Collection result = chooser.show(win);
        if ((result != null) && (result.size() > 0)) {
            ResourceElement re = (ResourceElement) result.iterator().next();
            // let's hope the ResourceElement will always return the content
            byte[] datas = re.getResourceElementContent().getContent();
            ByteArrayInputStream in = new ByteArrayInputStream(datas);
            // The resource name without its extension is proposed as is, without the
            // "_FromTemplate" suffix used for files.
            String name = FileHelper.getNameWithoutExtension(re.getName());
            createWebViewFromTemplate(viewerPane, serverObject, in, name);
            in.close();
        }
    }

    public static void createWebViewFromTemplate(ViewerPane viewerPane, ServerDunesObject serverObject,
            InputStream inputStream, String defaultName) throws DunesServerException, IOException {
        Frame f = UIUtils.getParentFrame(viewerPane);
        String choice = StringChooser.chooseString(f, viewerPane.getResourceString("WEB_VIEW_NAME_TITLE"),
                viewerPane.getResourceString("NAME_FIELD"), defaultName);
        // Cancelling the name prompt returns without creating anything or reading the stream.
        if (choice != null) {
            ServerDunesObject root = serverObject;
            VSOFactoryClient factory = (VSOFactoryClient) root.getFactory();
            WebView webView = new WebView(root.getFactory(), null);
            webView.setName(choice);
            // The content is initialised before the insert because insertNewWebView sends it
            // together with an empty version history; the returned object replaces the local one.
            webView.initWebViewContent();
            webView = factory.insertNewWebView(webView, webView.getWebViewContent(), new VersionHistory(null, null));
            webView.setWebViewVersion(1);
            // Same folder derivation and uniqueness loop as in createWebView.
            String path = choice.replaceAll("[^a-zA-Z0-9_-]", "_");
            path = path.toLowerCase();
            while (WebViewHelper.isUrlPathUnique(path, null, factory) == false) {
                path = path + "_";
            }
            // create the web view items
            ZipInputStream zip = new ZipInputStream(inputStream);
            ZipEntry entry = zip.getNextEntry();
            while (entry != null) {
                String name = entry.getName();
                // The name comparison ignores case, so "meta-inf/Attributes.xml" also counts as
                // the links file.
                if (entry.getName().equalsIgnoreCase("META-INF/attributes.xml")) {
                    // special case - links are in this attributes file
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    // Copies only the current entry in 128-byte chunks, because the zip stream
                    // reports end of data at the entry boundary; the bytes are decoded with the
                    // platform default charset.
                    ByteArrayHelper.fillOutputStream(zip, out, 128);
                    out.flush();
                    out.close();
                    String xml = new String(out.toByteArray());
                    XmlWebViewLinksReader reader = new XmlWebViewLinksReader();
                    reader.parseWithContent(xml);
                    webView.setWebViewLinks(reader.getLinks());
                } else {
                    // getSize returns -1 when the size is unknown, so such entries are still
                    // processed; only entries recorded as zero bytes, such as directories, are
                    // skipped.
                    if (entry.getSize() != 0) {
                        // Returns an item only for names the default item factory recognises; the
                        // item then reads its data directly from the current zip entry.
                        WebViewItem item = WebViewItemFactory.getDefaultFactory().createItemWithName(name, false);
                        if (item != null) {
                            LoggerFactory.getLogger(Action_NewWebView.class).debug(
                                    "Item named '" + name + "' in webview template is ignored");
                            item.load(zip);
                            webView.addWebViewItem(item, true);
                        }
                    }
                }
                // closeEntry skips any unread bytes, so getNextEntry starts at the next entry
                // header.
                zip.closeEntry();
                entry = zip.getNextEntry();
            }
            zip.close();
            // The folder is set only after the whole zip has been read, just before saving.
            webView.setUrlFolder(path);

            // The content is saved, uploaded with updateWebViewWithContent and reloaded from the
            // factory before the view is shown.
            webView.saveContent();
            factory.updateWebViewWithContent(webView, webView.getWebViewContent());
            webView.loadContent(factory);

            root.objectInserted(webView);
            viewerPane.insertObjectInSelection(webView, true);
        }
    }
}
