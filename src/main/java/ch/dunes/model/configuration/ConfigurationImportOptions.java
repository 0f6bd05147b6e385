package ch.dunes.model.configuration;

import ch.dunes.model.tagging.TagImportMode;

import java.io.Serializable;

/**
 * How an import treats the configuration elements it brings: whether the values of their
 * attributes replace those of the elements already on the server, and what becomes of their tags.
 */
public class ConfigurationImportOptions implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * By default the imported attribute values replace those already on the server.
     */
    private boolean importAttributeValues = true;
    /**
     * Default tag mode. Callers change it per import.
     */
    private TagImportMode tagImportMode = TagImportMode.ImportButPreserveExistingValue;

    public boolean isImportAttributeValues() {
        return importAttributeValues;
    }

    public void setImportAttributeValues(boolean importAttributeValues) {
        this.importAttributeValues = importAttributeValues;
    }

    public TagImportMode getTagImportMode() {
        return tagImportMode;
    }

    public void setTagImportMode(TagImportMode tagImportMode) {
        this.tagImportMode = tagImportMode;
    }
}
