package ch.dunes.model;

/**
 * Writes a model object as XML; the inverse of its XmlModelReader.
 */
public interface XmlModelWriter {

    /**
     * The output must be readable by the matching XmlModelReader.
     */
    String writeAsXml(Object object);
}
