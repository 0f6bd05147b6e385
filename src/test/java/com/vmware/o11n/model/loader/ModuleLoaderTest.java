/*
 * Checks that a module loader reads a project folder on disk. Folder paths become nested
 * categories; .action files become script modules and other files resources. A file that fails to
 * parse is logged with the current ProblemReporter rather than stopping the load. After loading, a
 * file-system factory built over the loader finds the action by category and name and becomes the
 * action's factory. Deleting the bad file and loading again removes its problem.
 */
package com.vmware.o11n.model.loader;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ch.dunes.model.IPackageable;
import ch.dunes.model.dunes.ScriptModule;
import ch.dunes.model.resource.ResourceElement;

import java.io.File;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;

import org.apache.commons.io.FileUtils;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A project folder read by a module loader: folders are categories, files elements by extension.
 */
class ModuleLoaderTest {

    @Test
    void loadsProjectFolderIntoCategoriesAndReportsBadFiles(@TempDir Path dir) throws Exception {
        File project = dir.resolve("demo").toFile();
        // Lives under com/example, so the action's category name is the dotted path com.example.
        FileUtils.writeStringToFile(new File(project, "com/example/sayHello.action"),
                "<dunes-script-module name='sayHello' result-type='string' id='a-1' version='1.0.0'>"
                        + "<script encoded='false'><![CDATA[return 1;]]></script></dunes-script-module>",
                StandardCharsets.UTF_8);
        FileUtils.writeByteArrayToFile(new File(project, "Library/logo.png"), new byte[] { 7, 8 });
        // Content that is not XML, so parsing this .action file fails.
        FileUtils.writeStringToFile(new File(project, "Library/broken.action"), "not xml", StandardCharsets.UTF_8);
        // Project marker at the folder's root.
        FileUtils.writeStringToFile(new File(project, ".o11nproject"), "<o11nProject/>", StandardCharsets.UTF_8);

        ModuleLoader loader = new ModuleLoader(new URL[] { project.toURI().toURL() }, null);
        loader.loadPackages();

        CategoryFolder root = loader.getDefaultRootVirtualFolder();
        CategoryFolder example = root.findFolder("com").findFolder("example");
        ScriptModule action = (ScriptModule) example.getElements().iterator().next();
        assertEquals("sayHello", action.getName());
        assertEquals("com.example", action.getScriptModuleCategoryName());

        IPackageable logo = root.findFolder("Library").getElements().iterator().next();
        assertEquals("logo.png", logo.getName());
        assertEquals("image/png", ((ResourceElement) logo).getMimeType());
        // Two elements only: the action and the logo. Neither the broken file nor the marker
        // counts.
        assertEquals(2, loader.getElements().size());

        File broken = new File(project, "Library/broken.action");
        boolean reported = false;
        // Problems are keyed by file URI; the loop ORs the matches, so one report for
        // broken.action is enough.
        for (ProblemReporter.Problem problem : ProblemReporter.getCurrent().getProblems()) {
            reported |= problem.getResource().equals(broken.toURI());
        }
        assertTrue(reported);

        VSOFactoryClientFileSystem factory = new VSOFactoryClientFileSystem(null, loader);
        assertNotNull(factory.getScriptModule("com.example", "sayHello"));
        // Building the factory over the loader attaches it to elements the loader already loaded.
        assertEquals(factory, action.getFactory());

        // once the file is gone, loading again drops its problem
        broken.delete();
        // A second load of the same loader after the delete; the problem for the missing file must
        // be gone.
        loader.loadPackages();
        for (ProblemReporter.Problem problem : ProblemReporter.getCurrent().getProblems()) {
            assertTrue(!problem.getResource().equals(broken.toURI()));
        }
    }
}
