package ch.dunes.io;

import java.io.IOException;

/**
 * The file read is not a content file written by {@link ObfuscatedFileManager} (for instance a
 * legacy plain text file), or not one of the expected content.
 */
public class InvalidObfuscatedFileException extends IOException {

    private static final long serialVersionUID = 1L;

    /**
     * As an IOException it passes through readContent's throws clause. Callers can still catch it
     * apart from other I/O errors.
     */
    public InvalidObfuscatedFileException(String message) {
        super(message);
    }
}
