/*
 * Tests the numeric comparison of version strings and its use by PackagePluginUsage to judge an
 * installed plugin against the version it needs.
 */
package ch.dunes.model.pkg;

import static org.junit.jupiter.api.Assertions.assertEquals;

import ch.dunes.model.sdk.ModuleInfo;

import org.junit.jupiter.api.Test;

class PackageHelperTest {

    @Test
    void versionsCompareNumericallyPartByPart() {
        // Parts are compared as numbers, so 1.10.0 is greater than 1.9.3. A missing trailing part
        // equals ".0", and null sorts below any version.
        assertEquals(1, PackageHelper.compareVersion("1.10.0", "1.9.3"));
        assertEquals(0, PackageHelper.compareVersion("1.2", "1.2.0"));
        assertEquals(-1, PackageHelper.compareVersion("0.9.9", "1.0.0"));
        assertEquals(-1, PackageHelper.compareVersion(null, "1.0.0"));

        // With no plugin installed, or with 1.1.5 installed where 1.2.0 is needed, the usage
        // reports PLUGIN_MISSING_OR_OLDER.
        PackagePluginUsage usage = new PackagePluginUsage("SSH", "1.2.0");
        assertEquals(PackagePluginUsage.PLUGIN_MISSING_OR_OLDER, usage.getVersionComparison());
        ModuleInfo installed = new ModuleInfo();
        installed.setModuleVersion("1.1.5");
        usage.setCurrentPlugin(installed);
        assertEquals(PackagePluginUsage.PLUGIN_MISSING_OR_OLDER, usage.getVersionComparison());
        // Changing the version on the same ModuleInfo object changes the result to 0, so the
        // comparison reads the installed version each time it is called.
        installed.setModuleVersion("1.2.0");
        assertEquals(0, usage.getVersionComparison());
    }
}
