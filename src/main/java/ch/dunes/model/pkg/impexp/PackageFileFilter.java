package ch.dunes.model.pkg.impexp;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * File chooser filter for package files: directories and files ending in ".package".
 */
public class PackageFileFilter extends FileFilter {

    public static final String FILE_EXTENSION = "package";

    @Override
    public boolean accept(File f) {
        // Directories pass so the chooser can open them. The extension test is case sensitive.
        return f.isDirectory() || f.getName().endsWith("." + FILE_EXTENSION);
    }

    @Override
    public String getDescription() {
        return "Package files (*." + FILE_EXTENSION + ")";
    }
}
