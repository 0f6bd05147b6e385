package ch.dunes.model.webview;

import ch.dunes.io.ByteArrayHelper;
import ch.dunes.io.FileHelper;
import ch.dunes.model.fileattachment.MimeTypeHelper;
import ch.dunes.util.SizeHelper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;

/**
 * A file of a web view: its path in the web view ("images/logo.png") and its bytes. Items are made
 * by WebViewItemFactory, of a class following their mime type.
 */
public class WebViewItem implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String path;
    /**
     * Empty until load, so the size is 0 and store writes nothing.
     */
    private byte[] content = new byte[0];

    protected WebViewItem(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    /** The mime type, from the extension of the path. */
    public String getType() {
        // Only the extension decides, as in WebViewItemFactory, so the type matches the class the
        // item was made as.
        return MimeTypeHelper.getSharedHelper().getMimeTypeForFileExtension(FileHelper.getExtension(path));
    }

    /** The size in bytes. */
    public Integer getSize() {
        return content.length;
    }

    /** The size for display ("12 KB"...). */
    public String getSizeInfo() {
        return SizeHelper.formatBytesSize(BigDecimal.valueOf(content.length));
    }

    /** Reads the bytes of this item to the end of the stream, which is left open. */
    public void load(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Reads to the end of the stream; for a ZipInputStream this is the end of the current
        // entry.
        ByteArrayHelper.fillOutputStream(in, out, 4096);
        // Replaces any earlier content as a whole.
        content = out.toByteArray();
    }

    /** Writes the bytes of this item; the stream is left open. */
    public void store(OutputStream out) throws IOException {
        out.write(content);
    }

    /** The bytes read as UTF-8 text. */
    protected String getContentAsString() {
        // Bytes that are not valid UTF-8 become replacement characters.
        return new String(content, StandardCharsets.UTF_8);
    }

    /**
     * Gives the array itself, not a copy; callers must not change it.
     */
    byte[] getContent() {
        return content;
    }

    @Override
    public String toString() {
        return path;
    }
}
