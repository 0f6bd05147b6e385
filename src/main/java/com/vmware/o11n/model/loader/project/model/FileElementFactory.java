package com.vmware.o11n.model.loader.project.model;

import ch.dunes.io.FileHelper;
import ch.dunes.model.IPackageable;
import ch.dunes.model.dunes.xml.XmlVersionHistoryReader;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.util.Hashtable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FileElementFactory {
    protected static final Logger log = LoggerFactory.getLogger(XmlVersionHistoryReader.class);

    /**
     * Maps an extension key, with "/" in front for directories, to the FileElement class to
     * create.
     */
    private final Hashtable<String, Class<?>> byFileTypeClass = new Hashtable<String, Class<?>>();

    private FileElementFactory() {
        init();
    }

    private void init() {
        registerFileElementClass("/*", FileElementDir.class);
        registerFileElementClass("config", FileElementFile.class);
        registerFileElementClass("action", FileElementAction.class);
        registerFileElementClass("rules", FileElementFile.class);
        registerFileElementClass("workflow", FileElementWorkflow.class);
        registerFileElementClass("*", FileElementResource.class);
    }
    
    public FileElement<? extends IPackageable> createFileElement(final FileElementDir<IPackageable> parent, final File f) throws IOException {
        
        Class<?> clazz = findFileElementClassForFile(f);
        // With both fallbacks registered in init, this is reached only if the table lacks them.
        if (clazz == null) {
            throw new IOException("No FileElement available for file :" + f);
        }
        try {
            @SuppressWarnings("unchecked")
            Constructor<FileElement<IPackageable>> ctr = (Constructor<FileElement<IPackageable>>) clazz.getConstructor(FileElementDir.class, File.class);
            return (ctr.newInstance(parent, f));
        } catch (Exception e) {
            throw new IOException("Unable to create FileEmenet from file, reason : " + e.getMessage(), e);
        }
        
    }

    public static FileElementFactory newFactory() {
        return new FileElementFactory();
    }
    protected void registerFileElementClass(final String fileExt, final Class<?> fileClass) {
        byFileTypeClass.put(fileExt, fileClass);
    }

    protected Class<?> findFileElementClassForFile(final File file) {
        Class<?> clazz = null;
        String ext = FileHelper.getExtension(file);
        // Example: extension "action" maps to FileElementAction, an unlisted file extension to
        // FileElementResource, and a directory with extension "workflow" looks up "/workflow",
        // finds nothing and becomes a FileElementDir.
        if (file.isDirectory()) {
            ext =  "/" + ext;
            clazz = byFileTypeClass.get(ext);
            // fall back to the default directory class
            if (clazz == null) {
                return byFileTypeClass.get("/*");
            }
            return clazz;
        }
        clazz = byFileTypeClass.get(ext);
        // fall back to the default file class
        if (clazz == null) {
            return byFileTypeClass.get("*");
        }
        return clazz;
    }
}
