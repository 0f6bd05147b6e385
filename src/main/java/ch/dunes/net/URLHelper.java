package ch.dunes.net;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * URLs of resources inside a plug-in, which is a directory (file: URL) or an archive (jar: URL).
 */
public final class URLHelper {

    private URLHelper() {
    }

    /**
     * Appends a path to a base URL with exactly one '/' between them:
     * "jar:file:/p.dar!/" + "/lib" gives "jar:file:/p.dar!/lib".
     */
    public static URL appendPath(URL base, String path) throws MalformedURLException {
        String b = base.toExternalForm();
        // Both sides have a slash, so one is dropped.
        if (b.endsWith("/") && path.startsWith("/")) {
            return new URL(b + path.substring(1));
        }
        // Exactly one side has the slash: "file:/d/" + "lib" gives "file:/d/lib".
        if (b.endsWith("/") || path.startsWith("/")) {
            return new URL(b + path);
        }
        // Neither side has one: "file:/d" + "lib" gives "file:/d/lib".
        return new URL(b + "/" + path);
    }

    /**
     * Lists the files directly inside a file: URL directory, sorted by name. Other URLs (such as
     * entries of an archive) cannot be listed.
     *
     * @return null when the directory does not exist
     * @throws IOException if the directory cannot be read
     * @throws FileNotFoundException if the URL is not a file: URL
     */
    public static URL[] subUrl(URL dir) throws IOException {
        if ("file".equals(dir.getProtocol())) {
            File folder;
            try {
                // toURI decodes escapes such as %20. A URL that is not a valid URI, for instance
                // one with raw spaces, falls back to its undecoded path.
                folder = new File(dir.toURI());
            } catch (URISyntaxException e) {
                folder = new File(dir.getPath());
            }
            // A missing path and a regular file both give null.
            if (!folder.isDirectory()) {
                return null;
            }
            File[] files = folder.listFiles();
            // listFiles gives null on an I/O error even for an existing directory.
            if (files == null) {
                throw new IOException("Unable to list " + folder);
            }
            // File order compares paths, case-sensitively or not depending on the platform.
            Arrays.sort(files);
            List<URL> result = new ArrayList<URL>();
            for (File f : files) {
                // Subdirectories are left out.
                if (f.isFile()) {
                    result.add(f.toURI().toURL());
                }
            }
            return result.toArray(new URL[result.size()]);
        }
        throw new FileNotFoundException("Cannot list " + dir);
    }
}
