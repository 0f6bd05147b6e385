package ch.dunes.gui;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * A FileFilter with extension support
 */
public class ExtensionFileFilter extends FileFilter {

    /**
     * The "*" default marks the all-files filter.
     */
    private String ext = "*";
    private String info = "All files";

    /**
     * Create an ExtensionFileFilter
     *
     * @param infoText The text when asking for an extension type
     * @param extType The extension type
     */
    public ExtensionFileFilter(String infoText, String extType) {
        // A null extension keeps the all-files filter and ignores infoText.
        if(extType != null) {
            ext = "." + extType;
            info = infoText;
        }

        // With an extension but no infoText, the description falls back to "<ext> file type".
        if(info == null) {
            info = extType + " file type";
        }
    }

    /* (non-Javadoc)
     * @see javax.swing.filechooser.FileFilter#accept(java.io.File)
     */
    public boolean accept(File f){
        // "*" is the "All files" filter and accepts every file
        if(!f.isDirectory() && !"*".equals(ext) && !(f.getName().endsWith(ext))) return false;
        // Directories always pass so that the user can still navigate.
        return true;
    }

    /* (non-Javadoc)
     * @see javax.swing.filechooser.FileFilter#getDescription()
     */
    public String getDescription() {
        // For "Text" and "txt" this gives "Text (*.txt)".
        return info + " (*" + ext + ")";
    }

}
