package ch.dunes.util.security;

import java.io.File;

/**
 * Gives the access rights policy in force for local files.
 */
public final class FileHandlerAccessRightsFactory {

    /**
     * Grants what the operating system grants to this process: read on a readable existing file;
     * write on a writable existing file, or on a missing one whose nearest existing parent
     * directory is writable.
     */
    private static final FileHandlerAccessRights DEFAULT = new FileHandlerAccessRights() {
        public boolean hasRights(File file, Rights rights) {
            if (file == null) {
                return false;
            }
            // Made absolute first so that the walk up the parents can reach a root.
            File f = file.getAbsoluteFile();
            if (rights == Rights.read) {
                return f.exists() && f.canRead();
            }
            // Walks up to the nearest existing ancestor. If none exists, f ends as null and write
            // is refused.
            while (f != null && !f.exists()) {
                f = f.getParentFile();
            }
            // An existing ancestor that is a regular file, and not the file itself, refuses write.
            return f != null && f.canWrite() && (f.isDirectory() || f.equals(file.getAbsoluteFile()));
        }
    };

    private FileHandlerAccessRightsFactory() {
    }

    public static FileHandlerAccessRights getDefaultFileHandlerAccessRights() {
        // Always the same instance; it holds no state.
        return DEFAULT;
    }
}
