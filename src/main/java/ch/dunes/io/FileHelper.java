package ch.dunes.io;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Path string handling and file operations. Path helpers accept both '/' and '\' as separators,
 * so they work on local paths of any platform and on zip entry or server paths.
 */
public final class FileHelper {

    private FileHelper() {
    }

    private static int lastSeparator(String path) {
        // Rightmost separator of either kind, or -1 when there is none.
        return Math.max(path.lastIndexOf('/'), path.lastIndexOf('\\'));
    }

    /**
     * @return the path up to its last separator, included (a file name can be appended to it):
     *         "a/b/c.txt" gives "a/b/"; "" when the path has no separator, "/" for a file at the
     *         root
     */
    public static String getDirectory(String path) {
        // With no separator, -1 + 1 = 0 gives "".
        return path.substring(0, lastSeparator(path) + 1);
    }

    /**
     * @return the last name of the path, a separator ending it left out (folders listed as "a/b/"):
     *         "a/b/c.txt" gives "c.txt", "a/b/" gives "b"
     */
    public static String getFileName(String path) {
        int end = path.length();
        // Trailing separators are cut, so "a/b//" gives "b". A path of only separators gives "".
        while (end > 1 && (path.charAt(end - 1) == '/' || path.charAt(end - 1) == '\\')) {
            end--;
        }
        String name = path.substring(0, end);
        return name.substring(lastSeparator(name) + 1);
    }

    /**
     * @return the extension of the file name, without the dot: "a/b.tar.gz" gives "gz"; "" when
     *         the name has no dot (a leading dot, as in ".profile", starts no extension)
     */
    public static String getExtension(String path) {
        String name = getFileName(path);
        int dot = name.lastIndexOf('.');
        // dot is -1 when there is no dot and 0 for a leading dot; neither starts an extension.
        return dot <= 0 ? "" : name.substring(dot + 1);
    }

    public static String getExtension(File file) {
        // File.getName already has no directory part.
        return getExtension(file.getName());
    }

    /**
     * @return the file name without its extension and dot: "a/b/c.txt" gives "c"
     */
    public static String getNameWithoutExtension(String path) {
        String name = getFileName(path);
        int dot = name.lastIndexOf('.');
        return dot <= 0 ? name : name.substring(0, dot);
    }

    /**
     * Joins two path parts with exactly one '/' between them (or the separator one of them
     * already has there).
     */
    public static String appendToPath(String base, String part) {
        boolean baseEnds = base.endsWith("/") || base.endsWith("\\");
        boolean partStarts = part.startsWith("/") || part.startsWith("\\");
        if (baseEnds && partStarts) {
            // Both sides have a separator, so the part's first one is dropped: "a/" and "/b" give
            // "a/b".
            return base + part.substring(1);
        }
        if (baseEnds || partStarts) {
            return base + part;
        }
        // Neither side has a separator, so '/' is used even for backslash paths.
        return base + "/" + part;
    }

    /**
     * Copies a file's content to dest, created or overwritten, and gives it the source's
     * modification time.
     */
    public static void copyFile(File source, File dest) throws IOException {
        InputStream in = new FileInputStream(source);
        try {
            OutputStream out = new FileOutputStream(dest);
            try {
                ByteArrayHelper.fillOutputStream(in, out, 64 * 1024);
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
        // Set only after both streams are closed, so the copy's own write cannot change the time
        // afterwards.
        dest.setLastModified(source.lastModified());
    }

    /**
     * Deletes a directory with everything in it (or a single file). Symbolic links are deleted,
     * not followed.
     *
     * @throws IOException if something could not be deleted
     */
    public static void deleteDirectoryStructure(File dir) throws IOException {
        // Links are deleted but never entered, so files outside the tree survive.
        if (dir.isDirectory() && !java.nio.file.Files.isSymbolicLink(dir.toPath())) {
            File[] children = dir.listFiles();
            // listFiles gives null when the folder cannot be read. The delete below then fails on
            // the folder that is not empty.
            if (children != null) {
                for (File child : children) {
                    deleteDirectoryStructure(child);
                }
            }
        }
        // A file that is already gone is no error. Any other failure throws IOException.
        java.nio.file.Files.deleteIfExists(dir.toPath());
    }
}
