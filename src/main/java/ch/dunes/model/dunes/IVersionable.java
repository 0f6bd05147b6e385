package ch.dunes.model.dunes;

/**
 * An element whose versions are recorded in a version history.
 */
public interface IVersionable {

    VersionHistory getVersionHistory();

    /**
     * Replaces the whole recorded history of the element.
     */
    void setVersionHistory(VersionHistory versionHistory);
}
