package com.vmware.o11n.model.loader;

import ch.dunes.crypto.KeyStoreManager;
import ch.dunes.model.IPackageable;
import ch.dunes.model.dunes.DunesObject;
import ch.dunes.model.dunes.ScriptModule;
import ch.dunes.model.pkg.CategoryElement;
import ch.dunes.model.pkg.impexp.PackageFileManager;
import ch.dunes.model.pkg.impexp.PackageImport;
import ch.dunes.model.pkg.impexp.PackageImportElement;
import ch.dunes.model.workflow.Workflow;

import com.vmware.o11n.model.loader.export.ElementImpExpFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Loads the elements found at a list of locations into a tree of virtual categories, one root
 * category per location: a folder laid out as a project (see DirectoryImpExpFactory), or a package
 * file (checked against its signatures with the certificate of the keystore). A loader may have
 * a parent loader, whose elements it sees too (the dependencies of a project).
 */
public class ModuleLoader {

    private static final Logger log = LoggerFactory.getLogger(ModuleLoader.class);

    private final ModuleLoader parent;
    private final URL[] urls;
    private final KeyStoreManager keyStoreManager;
    /**
     * Keeps insertion order, so roots are listed in the order they were first registered.
     */
    private final Map<String, RootCategoryFolder> roots = new LinkedHashMap<String, RootCategoryFolder>();
    /**
     * Every element loaded, kept with the metadata used to drop it when its file is read again.
     */
    private final List<Registration> registrations = new ArrayList<Registration>();

    /** an element loaded, with its category and metadata */
    private static class Registration {
        final IPackageable element;
        final CategoryFolder category;
        final Properties metadata;

        Registration(IPackageable element, CategoryFolder category, Properties metadata) {
            this.element = element;
            this.category = category;
            this.metadata = metadata;
        }
    }

    public ModuleLoader(URL[] urls, KeyStoreManager keyStoreManager) {
        this(null, urls, keyStoreManager);
    }

    public ModuleLoader(ModuleLoader parent, URL[] urls, KeyStoreManager keyStoreManager) {
        this.parent = parent;
        this.urls = urls;
        this.keyStoreManager = keyStoreManager;
    }

    /**
     * Loads (again) the elements of every location.
     */
    public synchronized void loadPackages() throws IOException {
        // Cleared first, so a reload does not add duplicates; a locator that throws leaves the
        // later locations unloaded.
        roots.clear();
        registrations.clear();
        for (URL url : urls) {
            createLocator(url).load(this);
        }
    }

    private PackageLocator createLocator(URL url) throws IOException {
        // Only file URLs are accepted; any other one stops the whole load.
        if (!"file".equals(url.getProtocol())) {
            throw new IOException("Not a file location: " + url);
        }
        // the URLs of File.toURL are not escaped, those of File.toURI().toURL() are; the locators
        // are given the plain path, which they read back with URL.getFile
        File file;
        try {
            file = new File(url.toURI());
        } catch (URISyntaxException | IllegalArgumentException e) {
            // An unescaped URL, e.g. one with a space, fails toURI and is read as a plain path
            // instead.
            file = new File(url.getFile());
        }
        URL location = new URL("file", null, file.getAbsolutePath());
        if (file.isDirectory()) {
            return new FolderLocator(location);
        } else if (file.getName().endsWith(".package")) {
            // Only the name is checked here; the content is read on load.
            return new PackageFileLocator(location);
        }
        // A missing path not named ".package" also ends here, since it is not a directory.
        throw new IOException("Not a folder or a package file: " + file.getAbsolutePath());
    }

    /**
     * @return the category aggregating the root categories of this loader and of its parents
     */
    public synchronized CategoryFolder getDefaultRootVirtualFolder() {
        // Built anew on each call, from the roots registered at that moment.
        return new AggregatedCategoryFolder(this, getAllRoots());
    }

    private List<RootCategoryFolder> getAllRoots() {
        // Parent roots come first, then this loader's own, all the way up the chain.
        List<RootCategoryFolder> all = parent == null ? new ArrayList<RootCategoryFolder>() : parent.getAllRoots();
        all.addAll(roots.values());
        return all;
    }

    /**
     * @return the category at the path ("/a/b", "" for the root) under the root of the name, made
     *         as needed, with the metadata added to its own
     */
    public synchronized CategoryFolder registerVirtualFolder(String rootName, String path, Properties metadata) {
        RootCategoryFolder root = roots.get(rootName);
        // Roots are keyed by name, so two locations with the same file name share one root.
        if (root == null) {
            root = new RootCategoryFolder(this, rootName);
            roots.put(rootName, root);
        }
        CategoryFolder folder = root;
        // Empty segments are skipped: "" and "/" give the root, "/a//b" gives a then b.
        for (String segment : path.split("/")) {
            if (segment.length() > 0) {
                CategoryFolder child = folder.findFolder(segment);
                // An existing child of that name is reused; otherwise a new one is made under the
                // current folder.
                folder = child != null ? child : new CategoryFolder(folder, segment);
            }
        }
        folder.updateMetadata(metadata);
        return folder;
    }

    /**
     * Adds a loaded element to its category; a workflow is given the workflow category of its
     * folder.
     */
    public synchronized void registerUrlObject(IPackageable element, CategoryFolder category, Properties metadata) {
        // A workflow that already has a category keeps it.
        if (element instanceof Workflow && ((Workflow) element).getWorkflowCategory() == null) {
            ((Workflow) element).setWorkflowCategory(CategoryFolderHelper.toWorkflowCategory(category));
        }
        category.addElement(element);
        // unregisterResource reads the RESOURCE key of this metadata; an element without it is
        // never dropped that way.
        registrations.add(new Registration(element, category, metadata));
    }

    /**
     * Drops the elements loaded from the resource or from files under it.
     */
    public synchronized void unregisterResource(URI resource) {
        // The added "/" keeps "file:/p" from matching "file:/p2/y"; resource "file:/p" drops
        // "file:/p" and "file:/p/x", not "file:/p2/y".
        String prefix = resource.toString().endsWith("/") ? resource.toString() : resource.toString() + "/";
        for (Iterator<Registration> it = registrations.iterator(); it.hasNext();) {
            Registration registration = it.next();
            String origin = registration.metadata.getProperty(ModuleLoaderHelper.RESOURCE);
            // Compared as strings, so both sides must come from the same URI form (File.toURI
            // here).
            if (origin != null && (origin.equals(resource.toString()) || origin.startsWith(prefix))) {
                registration.category.removeElement(registration.element);
                // Removed through the iterator, since the loop runs over this list.
                it.remove();
            }
        }
    }

    /**
     * @return the elements loaded by this loader and its parents
     */
    public synchronized List<IPackageable> getElements() {
        // Parent elements first; a new list on each call, so callers may change it.
        List<IPackageable> all = parent == null ? new ArrayList<IPackageable>() : parent.getElements();
        for (Registration registration : registrations) {
            all.add(registration.element);
        }
        return all;
    }

    /**
     * A project folder, laid out as DirectoryImpExpFactory reads it: its sub-folders are
     * categories, the files in them elements.
     */
    private static class FolderLocator extends DirectoryPackageLocator {

        private final ElementImpExpFactory factory = ElementImpExpFactory.newFactory();

        FolderLocator(URL location) throws IOException {
            super(location);
        }

        @Override
        public void load(ModuleLoader loader) throws IOException {
            File root = getFile();
            // Problems and elements of the whole folder go first, so nothing read from deleted
            // files is kept.
            ProblemReporter.getCurrent().purgeResource(root.toURI(), true);
            loader.unregisterResource(root.toURI());
            CategoryFolder rootCategory = createRootCategory(loader, root);
            File[] files = root.listFiles();
            // listFiles gives null when the folder cannot be listed; the root category then stays
            // empty.
            if (files != null) {
                for (File file : files) {
                    loadFromDirectory(loader, file, rootCategory, factory, true);
                }
            }
        }

        @Override
        protected void doRefresh(ModuleLoader loader, File resource) throws IOException {
            // Only what came from this file or from under it is dropped; the rest of the folder
            // stays.
            loader.unregisterResource(resource.toURI());
            File root = getFile();
            String folderPath = relativizeFile(root, resource.getParentFile());
            String[] segments = segmentizeFilePath(folderPath);
            // An empty relative path maps to "", the root category itself.
            String path = folderPath.length() == 0 ? "" : "/" + flattenFilePath(segments, 0, segments.length);
            // Finds or makes the category, so a file in a new sub-folder is placed too.
            CategoryFolder category = loader.registerVirtualFolder(root.getName(), path, null);
            loadFromDirectory(loader, resource, category, factory, true);
        }
    }

    /**
     * A package file: its elements go in categories after their category path (an action in the
     * folders of its module name).
     */
    private class PackageFileLocator extends PackageLocator {

        PackageFileLocator(URL location) throws IOException {
            super(location);
        }

        private File getFile() {
            return new File(getLocation().getFile());
        }

        @Override
        public void load(ModuleLoader loader) throws IOException {
            File file = getFile();
            URI uri = file.toURI();
            // Children false: a package file has no files under it.
            ProblemReporter.getCurrent().purgeResource(uri, false);
            loader.unregisterResource(uri);
            // Only the keystore's own certificate is known; with no keystore or no certificate the
            // list is empty.
            X509Certificate[] known = keyStoreManager == null || keyStoreManager.getSelfCertificate() == null
                    ? new X509Certificate[0] : new X509Certificate[] { keyStoreManager.getSelfCertificate() };
            PackageImport packageImport = new PackageFileManager(known).readAndCreatePackageImport(new FileInputStream(file));
            Properties metadata = new Properties();
            ModuleLoaderHelper.mapElementToResource(metadata, uri);
            // Every element of the package records the package file as its origin.
            metadata.setProperty("transient.elementOrigin", uri.toString());
            // The root is made before the signature check, so the error can name it.
            CategoryFolder root = loader.registerVirtualFolder(file.getName(), "", metadata);
            // An unverified package is still loaded; the mismatch is only reported.
            if (!packageImport.isVerified()) {
                ProblemReporter.reportError("Package content does not match its signatures", root, uri);
            }
            for (PackageImportElement element : packageImport.getElements()) {
                StringBuilder path = new StringBuilder();
                for (CategoryElement category : element.getToImportCategories()) {
                    String name = category.getName();
                    // Action module names are dotted: module "a.b" gives "/a/b"; other category
                    // names keep their dots.
                    path.append('/').append(element.getToImportObject() instanceof ScriptModule ? name.replace('.', '/') : name);
                }
                DunesObject object = element.getToImportObject();
                Properties elementMetadata = new Properties();
                // Each element gets its own copy, so a change to one element's metadata does not
                // reach the others.
                elementMetadata.putAll(metadata);
                // Every imported object is cast, so each must be packageable.
                loader.registerUrlObject((IPackageable) object, loader.registerVirtualFolder(file.getName(), path.toString(), null),
                        elementMetadata);
            }
            log.debug("Loaded " + packageImport.getElements().size() + " elements from " + file);
        }

        @Override
        public void refresh(ModuleLoader loader, URI uri) throws IOException {
            // Any other resource is ignored; the whole package is read again only for its own
            // file.
            if (uri.equals(getFile().toURI())) {
                load(loader);
            }
        }
    }
}
