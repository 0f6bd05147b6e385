package ch.dunes.model.fileattachment;

import ch.dunes.io.FileHelper;
import ch.dunes.model.IVSOFactory;
import ch.dunes.util.DunesServerException;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.rmi.RemoteException;

/**
 * Moves the content of a file attachment between a local file and the server.
 */
public class FileAttachmentHelper {

    private FileAttachmentHelper() {
    }

    /**
     * Sends the file as the content of the attachment; the attachment takes the file's name and
     * the MIME type of its extension.
     * 
     * @param factory the server, null for the attachment's own factory
     */
    public static void uploadFile(File file, FileAttachment attachment, IVSOFactory factory) throws IOException,
            RemoteException, DunesServerException {
        // Name and MIME type are set before the file is read and sent, so they stay changed even
        // when reading or uploading fails.
        attachment.setName(file.getName());
        attachment.setMimeType(MimeTypeHelper.getSharedHelper().getMimeTypeForFileExtension(FileHelper.getExtension(file)));
        // The whole file is read into memory at once.
        factoryOf(attachment, factory).uploadFileAttachment(attachment, Files.readAllBytes(file.toPath()));
    }

    /**
     * Writes the content of the attachment to the file of that name in the directory.
     */
    public static void downloadFile(String directory, String fileName, FileAttachment attachment) throws IOException,
            RemoteException, DunesServerException {
        // A download always goes through the attachment's own factory.
        byte[] content = factoryOf(attachment, null).getFileAttachmentContent(attachment);
        // No content writes an empty file, and an existing file of that name is replaced.
        Files.write(new File(directory, fileName).toPath(), content == null ? new byte[0] : content);
    }

    /**
     * An explicit factory wins. Otherwise the attachment must be bound to an IVSOFactory; an
     * unbound attachment also gets IllegalStateException, since instanceof is false for null.
     */
    private static IVSOFactory factoryOf(FileAttachment attachment, IVSOFactory factory) {
        if (factory != null) {
            return factory;
        }
        if (!(attachment.getFactory() instanceof IVSOFactory)) {
            throw new IllegalStateException("The file attachment " + attachment.getName() + " is not bound to a server");
        }
        return (IVSOFactory) attachment.getFactory();
    }
}
