package ch.dunes.io;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stream copying.
 */
public final class ByteArrayHelper {

    private ByteArrayHelper() {
    }

    /**
     * Copies everything left in the input to the output, reading bufferSize bytes at a time.
     * Neither stream is closed.
     */
    public static void fillOutputStream(InputStream in, OutputStream out, int bufferSize) throws IOException {
        // bufferSize must be above 0. With an empty buffer, read returns 0 every time and never
        // -1.
        byte[] buffer = new byte[bufferSize];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        // Flushed because the stream stays open, so the caller sees all the bytes.
        out.flush();
    }
}
