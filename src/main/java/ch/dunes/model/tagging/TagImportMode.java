package ch.dunes.model.tagging;

/**
 * What a package import does with the tags of the imported elements.
 */
public enum TagImportMode {

    /** Tags are imported; a tag the element already has keeps its value. */
    ImportButPreserveExistingValue,

    /** Tags are imported; a tag the element already has takes the imported value. */
    ImportAndOverwriteExistingValue,

    /** Tags are not imported. */
    DoNotImport
}
