package ch.dunes.model.dunes;

/**
 * An element whose content is read apart from it.
 */
public interface IDunesObjectContentHolder {

    /**
     * PolicyGeneric implements this by casting its policy content to this type.
     */
    IDunesObjectContent getDunesObjectContent();
}
