package ch.dunes.model.webview;

import ch.dunes.model.IObjectFactory;
import ch.dunes.model.IOperationsVerifier;
import ch.dunes.model.IPackageable;
import ch.dunes.model.IVSOFactory;
import ch.dunes.model.ar.IAccessRightsOwner;
import ch.dunes.model.dunes.DunesObject;
import ch.dunes.model.dunes.DunesObjectContent;
import ch.dunes.model.dunes.IContentApproval;
import ch.dunes.model.dunes.IDunesObjectContent;
import ch.dunes.model.dunes.IDunesObjectContentHolder;
import ch.dunes.model.dunes.ILockable;
import ch.dunes.model.dunes.IVersionable;
import ch.dunes.model.dunes.VersionHistory;
import ch.dunes.model.dunes.VersionHistoryHelper;
import ch.dunes.util.DunesServerException;

import java.io.IOException;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * A web site served by the server under its URL folder: its files (items) and its links to the
 * elements its pages use. Files and links are the content, an archive (see WebViewArchiver) read
 * from the factory and unpacked when first needed; saveContent packs and stores them.
 */
public class WebView extends DunesObject implements IOperationsVerifier, IPackageable, IVersionable, ILockable,
        IDunesObjectContentHolder, IAccessRightsOwner {

    private static final long serialVersionUID = 1L;

    private String name;
    private String description;
    private String version;
    private String urlFolder;
    private String allowedOperations;
    private boolean locked;
    /** 1 when the web view is served, 0 when disabled */
    private int state;
    /** the version of the web view engine the web view is made for */
    private int webViewVersion;

    /**
     * Transient: the content, the unpacked files and links, and the history are read again lazily
     * after deserialization.
     */
    private transient IContentApproval webViewContent;
    private transient Vector<WebViewItem> webViewItems;
    private transient List<WebViewLink> webViewLinks;
    private transient VersionHistory versionHistory;

    public WebView(String id) {
        super(id);
    }

    public WebView(IObjectFactory factory, String id) {
        super(factory, id);
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    /**
     * The object id serves as the package id.
     */
    public String getPackageableId() {
        return getId();
    }

    /** The folder of the URLs the web view is served under. */
    public String getUrlFolder() {
        return urlFolder;
    }

    public void setUrlFolder(String urlFolder) {
        this.urlFolder = urlFolder;
    }

    public String getAllowedOperations() {
        return allowedOperations;
    }

    public void setAllowedOperations(String allowedOperations) {
        this.allowedOperations = allowedOperations;
    }

    public boolean isLocked() {
        return locked;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public int getState() {
        return state;
    }

    public void setWebViewVersion(int webViewVersion) {
        this.webViewVersion = webViewVersion;
    }

    // content

    public IContentApproval getWebViewContent() {
        // Read only when a factory is set. Without one this stays null until initWebViewContent is
        // called.
        if (webViewContent == null && getFactory() != null) {
            webViewContent = DunesObjectContent.load(this, new DunesObjectContent(getId()));
        }
        return webViewContent;
    }

    public IDunesObjectContent getDunesObjectContent() {
        // The content must also be an IDunesObjectContent, or the cast fails.
        return (IDunesObjectContent) getWebViewContent();
    }

    /** Starts an empty content (no files, no links), for a web view not read from the factory. */
    public void initWebViewContent() {
        // Replaces any files and links already loaded or changed.
        webViewContent = new DunesObjectContent(getId());
        webViewItems = new Vector<WebViewItem>();
        webViewLinks = new ArrayList<WebViewLink>();
    }

    public boolean isContentLoaded() {
        // The items list marks the loaded state; links are always set together with it.
        return webViewItems != null;
    }

    /** Unpacks the files and links from the content, unless done. */
    public void loadContent() {
        if (webViewItems != null) {
            return;
        }
        // The lists are set before reading the archive, so a nested call through the getters
        // returns at once instead of reading again. With no content, both lists stay empty.
        webViewItems = new Vector<WebViewItem>();
        webViewLinks = new ArrayList<WebViewLink>();
        IContentApproval content = getWebViewContent();
        if (content != null && content.getContent() != null) {
            try {
                WebViewUnarchiver.readArchive(content.getContent(), this, false);
            } catch (IOException e) {
                // Unchecked, so the getters declare nothing. The lists stay set after a failure,
                // so only invalidate() allows a new read.
                throw new IllegalStateException("Invalid content of web view " + name + ": " + e.getMessage(), e);
            }
        }
    }

    /** Reads the content again, from the given factory. */
    public void loadContent(IObjectFactory factory) {
        // The factory is set first, since the content is read only when a factory is set.
        // invalidate() then drops what was read before.
        setFactory(factory);
        invalidate();
        loadContent();
    }

    /** Packs the files and links into the content and stores the web view with it. */
    public void saveContent() throws RemoteException, DunesServerException {
        try {
            // Needs a factory or a prior initWebViewContent, since the content must not be null
            // here.
            getWebViewContent().setContent(new WebViewArchiver().archiveWebView(this));
        } catch (IOException e) {
            throw new DunesServerException("Unable to pack web view " + name + ": " + e.getMessage(), e);
        }
        ((IVSOFactory) getFactory()).updateWebViewWithContent(this, webViewContent);
    }

    /** The files, in order; changes to the collection are kept by saveContent. */
    public Collection<WebViewItem> getWebViewItems() {
        loadContent();
        return webViewItems;
    }

    public void setWebViewItems(Vector<WebViewItem> items) {
        // Loads first: setting before loading would mark the content as loaded and leave the links
        // unread.
        loadContent();
        webViewItems = items;
    }

    /** Adds a file; with replace, a file of the same path is removed first. */
    public void addWebViewItem(WebViewItem item, boolean replace) {
        if (replace) {
            // Every file with that path is removed, not just the first. Stored files must have a
            // path.
            for (Iterator<WebViewItem> it = getWebViewItems().iterator(); it.hasNext();) {
                if (it.next().getPath().equals(item.getPath())) {
                    it.remove();
                }
            }
        }
        // Without replace, several files may share a path.
        getWebViewItems().add(item);
    }

    public List<WebViewLink> getWebViewLinks() {
        loadContent();
        return webViewLinks;
    }

    public void setWebViewLinks(List<WebViewLink> links) {
        // Loads first, or a later load would replace these links with the stored ones.
        loadContent();
        webViewLinks = links;
    }

    // versions

    public VersionHistory getVersionHistory() {
        // Read once and kept until invalidate() or setVersionHistory replaces it.
        if (versionHistory == null) {
            versionHistory = VersionHistoryHelper.readVersionHistory(this);
        }
        return versionHistory;
    }

    public void setVersionHistory(VersionHistory versionHistory) {
        this.versionHistory = versionHistory;
    }

    /** Drops the content, files, links and history read, to read them again. */
    @Override
    public void invalidate() {
        // Also clears the loaded state, so the next getter reads everything again from the
        // factory.
        webViewContent = null;
        webViewItems = null;
        webViewLinks = null;
        versionHistory = null;
    }
}
