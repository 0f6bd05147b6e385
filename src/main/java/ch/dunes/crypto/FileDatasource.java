package ch.dunes.crypto;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Keystore content kept in a file.
 */
public class FileDatasource {

    private final String path;

    public FileDatasource(String path) {
        this.path = path;
    }

    /**
     * @return a new stream on the file, to be closed by the caller
     */
    public InputStream getInputStream() throws IOException {
        // Opens the file again on each call, so every load reads its current content.
        return new FileInputStream(path);
    }

    @Override
    public String toString() {
        // Names the keystore in the error messages of KeyStoreManager.
        return path;
    }
}
