package ch.dunes.model;

/**
 * Reads a model object from its XML form.
 */
public interface XmlModelReader {

    /**
     * Reads the XML form that the matching XmlModelWriter writes.
     */
    Object readFromXml(String xml);

    /** The id written in the XML read, null when the format holds none. */
    String getExportedId();

    /** The version written in the XML read, null when the format holds none. */
    String getExportedVersion();
}
