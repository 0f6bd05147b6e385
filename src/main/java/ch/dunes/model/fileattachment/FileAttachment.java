package ch.dunes.model.fileattachment;

import ch.dunes.model.dunes.DunesObject;

/**
 * A file kept by the server: its name and MIME type here, its content on the server (see
 * FileAttachmentHelper).
 */
public class FileAttachment extends DunesObject {

    private static final long serialVersionUID = 1L;

    private String name;
    private String mimeType;

    /**
     * Only the id goes to DunesObject, so name and MIME type start as null.
     */
    public FileAttachment(String id) {
        super(id);
    }

    @Override
    public String getDunesObjectName() {
        // The same type name for every file attachment, whatever its id.
        return "FileAttachment";
    }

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
}
