package ch.dunes.io;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

/**
 * Reads and writes exported content files (workflow, action, policy...): the element's XML and
 * its version history XML, packed so that the file is not plain text, with the name of the
 * obfuscation owner when the content is protected.
 * <p>
 * Layout (DataOutputStream): the 8 bytes "DUNESOBF", int format version (1), UTF content name
 * (see {@link #getContentName()}), boolean has-owner then UTF owner, int length and bytes of the
 * deflated content, int length (-1 for none) and bytes of the deflated version history. Texts are
 * stored as UTF-16.
 */
public abstract class ObfuscatedFileManager {

    /**
     * ASCII, so the 8 bytes are the same whatever the platform charset.
     */
    private static final byte[] MAGIC = "DUNESOBF".getBytes(StandardCharsets.US_ASCII);
    private static final int FORMAT_VERSION = 1;

    private final File file;
    private String owner;
    private String versionHistoryContent;

    /** Content read, as UTF-16 bytes. */
    protected byte[] m_content;

    public ObfuscatedFileManager(String path) {
        this.file = new File(path);
    }

    /**
     * @return the kind of content this manager handles, e.g. "workflow"; a file of another kind is
     *         refused when read
     */
    protected abstract String getContentName();

    public File getfile() {
        return file;
    }

    /**
     * Writes the file, replacing any previous one.
     *
     * @param owner          the obfuscation owner, or null (or blank) when the content is not
     *                       protected
     * @param versionHistory the version history XML, or null
     */
    public void writeContent(String content, String owner, String versionHistory) throws IOException {
        // A blank owner is stored as no owner and reads back as null.
        boolean hasOwner = owner != null && owner.trim().length() > 0;
        DataOutputStream out = new DataOutputStream(new FileOutputStream(file));
        try {
            out.write(MAGIC);
            out.writeInt(FORMAT_VERSION);
            // writeUTF refuses strings over 65535 encoded bytes. Only the name and the owner go
            // this way; content and history go in length-prefixed blocks.
            out.writeUTF(getContentName());
            out.writeBoolean(hasOwner);
            if (hasOwner) {
                out.writeUTF(owner);
            }
            // Null content is stored as empty text. Only the history may be written as -1.
            writeBlock(out, content == null ? "" : content);
            writeBlock(out, versionHistory);
        } finally {
            out.close();
        }
        // The fields change only after the file is written and closed. A failed write leaves them
        // as they were.
        this.owner = hasOwner ? owner : null;
        this.versionHistoryContent = versionHistory;
        // Kept as UTF-16 with a byte order mark; getContentAsString decodes it with the same
        // charset.
        this.m_content = (content == null ? "" : content).getBytes(StandardCharsets.UTF_16);
    }

    /**
     * Reads the file into m_content, the owner and the version history.
     *
     * @throws InvalidObfuscatedFileException if the file is not a content file of this kind
     */
    public void readContent() throws IOException {
        DataInputStream in = new DataInputStream(new FileInputStream(file));
        try {
            byte[] magic = new byte[MAGIC.length];
            in.readFully(magic);
            // Checked first, so a plain text file is refused before anything else is read.
            if (!Arrays.equals(magic, MAGIC)) {
                throw new InvalidObfuscatedFileException("Not a content file : " + file);
            }
            int version = in.readInt();
            if (version != FORMAT_VERSION) {
                throw new InvalidObfuscatedFileException("Unsupported content file version " + version + " : " + file);
            }
            String contentName = in.readUTF();
            if (!contentName.equals(getContentName())) {
                throw new InvalidObfuscatedFileException("File holds a " + contentName + ", not a "
                        + getContentName() + " : " + file);
            }
            // Fields are read in the exact order writeContent writes them.
            String fileOwner = in.readBoolean() ? in.readUTF() : null;
            String content = readBlock(in);
            String history = readBlock(in);
            // Assigned only after the whole file is read, so a failed read keeps the previous
            // state.
            this.owner = fileOwner;
            this.m_content = content.getBytes(StandardCharsets.UTF_16);
            this.versionHistoryContent = history;
        } catch (EOFException e) {
            // readFully, readInt and readUTF throw EOFException when the file ends early.
            throw new InvalidObfuscatedFileException("Truncated or not a content file : " + file);
        } finally {
            in.close();
        }
    }

    /**
     * @return the content read or written, or null before either
     */
    public String getContentAsString() {
        return m_content == null ? null : new String(m_content, StandardCharsets.UTF_16);
    }

    /**
     * @return the version history XML of the file, or null when it has none
     */
    public String getVersionHistoryContent() {
        return versionHistoryContent;
    }

    /**
     * @return the obfuscation owner of the file, or null when the content is not protected
     */
    public String getOwner() {
        return owner;
    }

    private static void writeBlock(DataOutputStream out, String text) throws IOException {
        if (text == null) {
            out.writeInt(-1);
            return;
        }
        Deflater deflater = new Deflater(Deflater.BEST_COMPRESSION);
        // UTF-16BE without a byte order mark. readBlock must decode with the same charset.
        deflater.setInput(text.getBytes(StandardCharsets.UTF_16BE));
        deflater.finish();
        ByteArrayOutputStream packed = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        // finish() was called first, so finished() turns true once all output is drained in 8 KB
        // chunks.
        while (!deflater.finished()) {
            packed.write(buffer, 0, deflater.deflate(buffer));
        }
        // Frees the deflater's native memory right away.
        deflater.end();
        out.writeInt(packed.size());
        packed.writeTo(out);
    }

    private String readBlock(DataInputStream in) throws IOException {
        int length = in.readInt();
        if (length < 0) {
            return null;
        }
        byte[] packed = new byte[length];
        in.readFully(packed);
        Inflater inflater = new Inflater();
        inflater.setInput(packed);
        ByteArrayOutputStream text = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        try {
            while (!inflater.finished()) {
                int n = inflater.inflate(buffer);
                // No output while the inflater wants more input means the block ended before its
                // stream did. Without this check the loop would never end.
                if (n == 0 && (inflater.needsInput() || inflater.needsDictionary())) {
                    throw new InvalidObfuscatedFileException("Damaged content file : " + file);
                }
                text.write(buffer, 0, n);
            }
        } catch (DataFormatException e) {
            throw new InvalidObfuscatedFileException("Damaged content file : " + file);
        } finally {
            inflater.end();
        }
        return new String(text.toByteArray(), StandardCharsets.UTF_16BE);
    }
}
