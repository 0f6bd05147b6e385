package ch.dunes.model.fileattachment;

import ch.dunes.io.FileHelper;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.nio.file.Files;

/**
 * A file carried as a value: its name, MIME type and content.
 */
public class MimeAttachment implements Serializable {

    private static final long serialVersionUID = 1L;

    /** Above this size an attachment is worth a warning. */
    public static final long MAXIMUM_FILE_SIZE_WARNING = 2L * 1024 * 1024;

    /** Above this size an attachment is refused. */
    public static final long MAXIMUM_FILE_SIZE_ERROR = 16L * 1024 * 1024;

    private String name;
    private String mimeType;
    private byte[] content;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMimeType() {
        return mimeType;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    /**
     * Returns the array itself, not a copy, so writing into it changes the attachment.
     */
    public byte[] getContent() {
        return content;
    }

    public void setContent(byte[] content) {
        this.content = content;
    }

    /**
     * An attachment with the content of the file, its name, and the MIME type of its extension.
     */
    public static MimeAttachment loadFromFile(File file) throws IOException {
        MimeAttachment attachment = new MimeAttachment();
        attachment.setName(file.getName());
        // The type comes from the file name alone, not the content; an unknown extension gives
        // application/octet-stream.
        attachment.setMimeType(MimeTypeHelper.getSharedHelper().getMimeTypeForFileExtension(FileHelper.getExtension(file)));
        // The whole file is read, whatever its size; the limits above are not checked here.
        attachment.setContent(Files.readAllBytes(file.toPath()));
        return attachment;
    }

    /**
     * Writes the content (nothing for no content) to the file of that name in the directory,
     * replacing it.
     */
    public void writeToFile(String directory, String fileName) throws IOException {
        // No content writes an empty file, and an existing file is replaced. The directory must
        // already exist.
        Files.write(new File(directory, fileName).toPath(), content == null ? new byte[0] : content);
    }
}
