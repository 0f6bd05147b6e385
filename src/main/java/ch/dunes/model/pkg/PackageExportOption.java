package ch.dunes.model.pkg;

import java.io.Serializable;

/**
 * What a package export writes besides the elements: the operations (v: view, e: edit, f: fork,
 * e.g. "vef") left allowed on the exported elements, their version histories, the values of
 * configuration attributes and the global tags.
 */
public class PackageExportOption implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Defaults: all three operations allowed, no version histories, configuration attribute values
     * and global tags written.
     */
    private String allowedOperations = "vef";
    private boolean exportVersionHistory;
    private boolean exportConfigurationAttributeValues = true;
    private boolean exportGlobalTags = true;

    public String getAllowedOperations() {
        return allowedOperations;
    }

    public void setAllowedOperations(String allowedOperations) {
        // Taken as given: the letters are not checked here.
        this.allowedOperations = allowedOperations;
    }

    public boolean isExportVersionHistory() {
        return exportVersionHistory;
    }

    public void setExportVersionHistory(boolean exportVersionHistory) {
        this.exportVersionHistory = exportVersionHistory;
    }

    public boolean isExportConfigurationAttributeValues() {
        return exportConfigurationAttributeValues;
    }

    public void setExportConfigurationAttributeValues(boolean exportConfigurationAttributeValues) {
        this.exportConfigurationAttributeValues = exportConfigurationAttributeValues;
    }

    public boolean isExportGlobalTags() {
        return exportGlobalTags;
    }

    public void setExportGlobalTags(boolean exportGlobalTags) {
        this.exportGlobalTags = exportGlobalTags;
    }
}
