package ch.dunes.io;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * Caches the last modification time of a file, read again on refresh().
 */
public class FileTimestampHelper {

    private final File file;
    private long lastModified;
    private long lastRefresh;

    /**
     * @throws FileNotFoundException if the file does not exist
     */
    public FileTimestampHelper(File file) throws FileNotFoundException {
        // Existence is checked only here. A later refresh on a vanished file reads 0 rather than
        // throwing.
        if (!file.exists()) {
            throw new FileNotFoundException(file.getAbsolutePath());
        }
        this.file = file;
        refresh();
    }

    /**
     * Reads the file's modification time; 0 once the file is gone.
     */
    public void refresh() {
        lastModified = file.lastModified();
        // Wall-clock time of the refresh, not of the file.
        lastRefresh = System.currentTimeMillis();
    }

    /**
     * @return the modification time read by the last refresh (ms since 1970)
     */
    public long getLastModified() {
        return lastModified;
    }

    /**
     * @return when the last refresh ran (ms since 1970)
     */
    public long getLastTimestampHelperRefresh() {
        return lastRefresh;
    }
}
