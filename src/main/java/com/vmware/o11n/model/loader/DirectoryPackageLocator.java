package com.vmware.o11n.model.loader;

import ch.dunes.model.IPackageable;

import com.vmware.o11n.model.loader.export.ElementImpExpFactory;
import com.vmware.o11n.model.loader.export.IContextAwareMetadataHandler;
import com.vmware.o11n.model.loader.export.IElementImporter;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class DirectoryPackageLocator extends PackageLocator {

    protected final Logger log = LoggerFactory.getLogger(getClass());

    public DirectoryPackageLocator(URL location) throws IOException {
        super(location);
    }

    public File getFile() {
        return new File(getLocation().getFile());
    }

    /**
     * Problems found earlier for a file are purged before it is reloaded. An ignored file is
     * purged with the flag set to true, the same way refresh handles a deleted file.
     */
    protected void loadFromDirectory(ModuleLoader loader, File file, CategoryFolder category, ElementImpExpFactory factory, boolean recursive) throws IOException {
        if (isFileIgnored(file)) {
            ProblemReporter.getCurrent().purgeResource(file.toURI(), true);
            return;
        }
        ProblemReporter.getCurrent().purgeResource(file.toURI(), false);
        IContextAwareMetadataHandler<IPackageable> metadata = factory.getContextAwareMetadataHandler(file);
        Properties props = null;
        if (metadata != null) {
            try {
                // If metadata loading fails, the error is reported and this file is skipped.
                props = metadata.loadMetadataFromLocation(loader, file, category);
            } catch (Exception e) {
                ProblemReporter.reportError(e.getMessage() != null ? e.getMessage() : "Unable to load metadata", category, file.toURI());
                return;
            }
        } else {
            props = new Properties();
        }
        IElementImporter<IPackageable> importer;
        // The element already specifies the importer type
        if (props.get("type") != null) {
            importer = factory.getImporterByType(props.getProperty("type"));
            // We try to acquire an importer by the meta or default extension
        } else {
            importer = factory.getImporter(file);
        }
        if (importer != null) {
            try {
                IPackageable p = importer.loadObjectAtLocation(file, props);
                if (p != null) {
                    if (metadata != null) {
                        metadata.postProcessMetadataForModel(p, props);
                    }
                    loader.registerUrlObject(p, category, props);
                } else {
                    log.debug("File '" + file.getName() + "' rejected by importer : " + importer);
                }
            } catch (Exception e) {
                ProblemReporter.reportError(e.getMessage() != null ? e.getMessage() : "Unable to load element", category, file.toURI());
            }
        } else if (recursive && file.isDirectory()) {
            File[] fs = file.listFiles();
            // We create a new category named after the directory name
            // this new category is attached to the category we received
            CategoryFolder newCategory = createCategory(loader, category, file);
            for (File sub : fs) {
                loadFromDirectory(loader, sub, newCategory, factory, true);
            }
        } else {
            ProblemReporter.reportError("Unrecognized file", category, file.toURI());
        }
    }

    protected CategoryFolder createCategory(ModuleLoader loader, CategoryFolder parent, File origin) {
        Properties newCategoryMetadata = new Properties();
        newCategoryMetadata.setProperty("transient.elementOrigin", origin.toURI().toString());
        ModuleLoaderHelper.mapElementToResource(newCategoryMetadata, origin.toURI());
        // Child category path = parent path + "/" + directory name, registered under the root's
        // name.
        String newCategoryPath = parent.getPath() + '/'+origin.getName();
        CategoryFolder newCategory = loader.registerVirtualFolder(parent.getRoot().getName(), newCategoryPath, newCategoryMetadata);
        return newCategory;
    }

    protected CategoryFolder createRootCategory(ModuleLoader loader, File origin, String rootName) {
        Properties rootMetadata = new Properties();
        rootMetadata.setProperty("transient.elementOrigin", origin.toURI().toString());
        ModuleLoaderHelper.mapElementToResource(rootMetadata, origin.toURI());
        CategoryFolder rootCategory = loader.registerVirtualFolder(rootName, "", rootMetadata);
        return rootCategory;
    }

    protected CategoryFolder createRootCategory(ModuleLoader loader, File origin) {
        return createRootCategory(loader, origin, origin.getName());
    }

    @Override
    protected boolean isFileIgnored(File f) {
        if (super.isFileIgnored(f)) return true;
        if ( !f.exists() ) return true;
        // Hidden dot-files are skipped; an empty name would throw here, but files that exist
        // always have a non-empty name.
        if ( f.getName().charAt(0) == '.' ) return true;
        return false;
    }

    /* (non-Javadoc)
     * @see com.vmware.o11n.model.loader.PackageLocator#refresh(com.vmware.o11n.model.loader.ModuleLoader, java.net.URI)
     */
    @Override
    public void refresh(ModuleLoader loader, URI uri) throws IOException {
        // Only file URIs are handled; a URI with no scheme throws a NullPointerException.
        if (!uri.getScheme().equals("file")) {
            return;
        }
        File resource = new File(uri);

        // Deleted file
        if (!resource.exists()) {
            ProblemReporter.getCurrent().purgeResource(resource.toURI(), true);
            return;
        }

        // Specified resource is the source directory. Something changed here so just refresh the whole thing
        File root = getFile();
        if (resource.equals(root)) {
            load(loader);
            return;
        }

        // Try to see whether specified resource is under our source directory
        File parent = resource;
        // Walks up the parents until the root is found; reaching null means the resource lies
        // outside the root.
        while (parent != null && !parent.equals(root)) {
            parent = parent.getParentFile();
        }

        if (parent == null) {
            // Specified resource is outside of our source directory. Ignore it
            return;
        } else {
            // Yes, resource is under our source directory, refresh it
            doRefresh(loader, resource);
        }
    }

    protected abstract void doRefresh(ModuleLoader loader, File resource) throws IOException;

    /**
     * Splits a path into its different segments
     * @param filePath a valid file path
     * @return an array of the different segments. For example "foo/bar/a" will result in the array {"foo" ; "bar" ; "a"}
     */
    protected String [] segmentizeFilePath(String filePath) {
        List<String> segments = new ArrayList<>();
        File currentSegment = new File(filePath);
        while (currentSegment != null) {
            segments.add(0, currentSegment.getName());
            currentSegment = currentSegment.getParentFile();
        }
        return segments.toArray(new String[segments.size()]);
    }

    /**
     * Makes a path using segments
     * @param segments An array containing the different segments to use to rebuild the path
     * @param offset The offset inside of the array to start from
     * @param length The number of segments to use from the offset
     * @return The path rebuilt from the different segments
     */
    protected String flattenFilePath(String [] segments, int offset, int length) {
        StringBuilder result = new StringBuilder();
        // Stops at the end of the array, so an overlong length is tolerated.
        for (int i = offset; i < offset+length && i < segments.length; ++i) {
            if (i > offset) {
                result.append('/');
            }
            result.append(segments[i]);
        }
        return result.toString();
    }

    protected String relativizeFile(File baseFile, File relativeFile) {
        String basePath = baseFile.getAbsolutePath();
        String relativePath = relativeFile.getAbsolutePath();

        // This is a plain string prefix check: a sibling like "/base2" passes for "/base". Paths
        // outside the base are returned as absolute paths.
        if (!relativePath.startsWith(basePath)) {
            return relativeFile.getAbsolutePath();
        }

        String relativizedPath = relativePath.substring(basePath.length());

        // The remaining path may start with a separator, which is stripped
        if (relativizedPath.startsWith(File.separator)) {
            relativizedPath = relativizedPath.substring(1);
        }

        return relativizedPath;
    }

    /**
     * Same string-prefix rule, so a sibling whose name begins with the base's name counts as a
     * child.
     */
    protected boolean isFileParentOf(File baseFile, File childFile) {
        String basePath = baseFile.getAbsolutePath();
        String childPath = childFile.getAbsolutePath();
        return childPath.startsWith(basePath);
    }

}
