/*
 * Builds signed packages with VCOPackageManager from source folders and reads them back through
 * PackageFileManager. One folder is written by hand, and one by LocalPackageFileManager from an
 * in-memory package. The checks cover the package properties, the element contents and categories,
 * and the owner certificate and signatures. A second test changes one entry and expects only that
 * element's signature to fail.
 */
package ch.dunes.model.pkg.impexp;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ch.dunes.crypto.KeyStoreManager;
import ch.dunes.model.dunes.ScriptModule;
import ch.dunes.model.pkg.CategoryElement;
import ch.dunes.model.pkg.Package;
import ch.dunes.model.pkg.PackageElement;
import ch.dunes.model.pkg.PackagePluginUsage;
import ch.dunes.model.resource.ResourceElement;

import com.vmware.o11n.mojo.pkg.VCOPackageManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.commons.io.FileUtils;
import org.apache.maven.model.Plugin;
import org.apache.maven.model.io.xpp3.MavenXpp3Reader;
import org.codehaus.plexus.util.xml.Xpp3Dom;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A package built from a source folder by VCOPackageManager, read back for import.
 */
class PackageFileManagerTest {

    /**
     * The action file claims allowed operations "f". The build is given the mask "vef" and the
     * import reads "vef", so the build's mask wins over the file.
     */
    private static final String ACTION_XML = "<?xml version='1.0' encoding='UTF-8'?>"
            + "<dunes-script-module name='sayHello' result-type='string' id='a-1' version='1.2.0' allowed-operations=\"f\">"
            + "<description><![CDATA[Says hello]]></description><param n='who' t='string'><![CDATA[]]></param>"
            + "<script encoded='false'><![CDATA[return 'hello ' + who;]]></script></dunes-script-module>";

    /**
     * Runs keytool from the running JDK to make a keystore with one self-signed RSA key. The same
     * password protects store and key, and the certificate's subject becomes the package owner. It
     * is valid for 30 days, so it is valid while the test runs.
     */
    private static File keystore(Path dir) throws Exception {
        File ks = dir.resolve("signing.ks").toFile();
        String bin = System.getProperty("java.home") + File.separator + "bin" + File.separator + "keytool";
        Process p = new ProcessBuilder(bin, "-genkeypair", "-keystore", ks.getPath(), "-storepass", "secret1", "-keypass",
                "secret1", "-alias", "self", "-dname", "CN=Packager,O=Example", "-keyalg", "RSA", "-validity", "30")
                .redirectErrorStream(true).start();
        // Error output is merged and read to the end so keytool cannot block on a full pipe. An
        // exit code other than 0 fails the test.
        p.getInputStream().readAllBytes();
        assertEquals(0, p.waitFor());
        return ks;
    }

    /**
     * Takes alternating key and value arguments, so an odd count throws. The file is written in
     * the same XML properties form that LocalPackageFileManager uses.
     */
    private static void info(File file, String... keyValues) throws Exception {
        Properties props = new Properties();
        for (int i = 0; i < keyValues.length; i += 2) {
            props.setProperty(keyValues[i], keyValues[i + 1]);
        }
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        props.storeToXML(out, null, "UTF-8");
        out.close();
    }

    private static File buildPackage(Path dir) throws Exception {
        File src = dir.resolve("src").toFile();
        // The plugin.SSH key becomes a used plugin named SSH with minimum version 1.0.0.
        info(new File(src, "META-INF/dunes-meta-inf.xml"), "package-name", "com.example.demo", "package-id", "p-1",
                "plugin.SSH", "1.0.0");
        // The layout matches LocalPackageFileManager's output: the module com.example becomes
        // ScriptModule/com/example, and the resource sits in ResourceElement/Library/Images under
        // its own name.
        File actions = new File(src, "ScriptModule/com/example");
        FileUtils.writeStringToFile(new File(actions, "sayHello.xml"), ACTION_XML, StandardCharsets.UTF_8);
        info(new File(actions, "sayHello.element_info.xml"), "id", "a-1", "type", "ScriptModule", "name", "sayHello",
                "categoryPath", "com.example");
        File resources = new File(src, "ResourceElement/Library/Images");
        FileUtils.writeByteArrayToFile(new File(resources, "logo.png"), new byte[] { 1, 2, 3, (byte) 0xFF });
        info(new File(resources, "logo.png.element_info.xml"), "id", "r-1", "type", "ResourceElement", "name", "logo.png",
                "version", "0.1.0", "mimetype", "image/png", "categoryPath", "Library.Images");
        // Builds the package "demo", signed with the generated key and password "secret1", with
        // the allowed mask "vef", into the build directory.
        return new VCOPackageManager(null, null, null, false).dirToFile(src, "demo", keystore(dir), "secret1", "vef",
                new HashSet<String>(), new HashSet<String>(), dir.resolve("build").toFile());
    }

    @Test
    void readsBackPackageBuiltFromSourceFolderAndChecksItsSignatures(@TempDir Path dir) throws Exception {
        File packageFile = buildPackage(dir);

        // With no known certificates, the owner's certificate is new and not trusted but still
        // valid, and the signatures still verify.
        PackageFileManager manager = new PackageFileManager(null);
        PackageImport imp = manager.readAndCreatePackageImport(new FileInputStream(packageFile));
        assertEquals("com.example.demo", manager.getPackageName());
        assertEquals("com.example.demo", imp.getToImportPackage().getName());
        assertEquals("1.0.0", imp.getToImportPackage().getUsedPlugin().iterator().next().getPluginMinVersion());
        assertEquals("CN=Packager,O=Example", imp.getToImportPackage().getOwner());
        assertTrue(imp.isVerified());
        assertTrue(imp.isNewOwnerCertificate());
        assertFalse(imp.isCertificateTrusted());
        assertTrue(imp.isCertificateValid());
        assertEquals(2, imp.getElements().size());
        assertEquals(2, imp.getToImportPackage().getPackageElements().size());

        // Elements are keyed by id, so no order of elements in the package is relied on.
        Map<String, PackageImportElement> byId = new HashMap<String, PackageImportElement>();
        for (PackageImportElement element : imp.getElements()) {
            assertTrue(element.isVerified());
            byId.put(element.getToImportObject().getId(), element);
        }
        PackageImportElement action = byId.get("a-1");
        ScriptModule module = (ScriptModule) action.getToImportObject();
        assertEquals("sayHello", module.getName());
        assertEquals("vef", module.getAllowedOperations());
        assertEquals("return 'hello ' + who;", module.getScriptModuleContent().getScript());
        // The dotted category path of the action is shown as written. The resource's
        // "Library.Images" becomes two categories, shown joined with " / ", with Images second.
        assertEquals("com.example", action.getCategoryDisplay());
        assertEquals("CN=Packager,O=Example", action.getToImportSignature().getSignatureOwner());

        PackageImportElement resource = byId.get("r-1");
        ResourceElement logo = (ResourceElement) resource.getToImportObject();
        assertEquals("logo.png", logo.getName());
        assertEquals("image/png", logo.getMimeType());
        assertArrayEquals(new byte[] { 1, 2, 3, (byte) 0xFF }, logo.getResourceElementContent().getContent());
        CategoryElement[] categories = resource.getToImportCategories();
        assertEquals("Library / Images", resource.getCategoryDisplay());
        assertEquals("Images", categories[1].getName());

        // the content signature is the signature of the content data by the owner
        X509Certificate owner = imp.getOwnerCertificate();
        // Each element's content is stored under elements/ID/data in the package.
        byte[] data = readEntries(packageFile).get("elements/r-1/data");
        KeyStoreManager.verifySignature(owner, resource.getToImportSignature().getSignature(), data);
        // so is the data an imported content gives to check its signature
        KeyStoreManager.verifySignature(owner, action.getToImportSignature().getSignature(),
                module.getScriptModuleContent().getDataToSign());

        // the owner is known and trusted once its certificate is
        PackageImport known = new PackageFileManager(new X509Certificate[] { owner })
                .readAndCreatePackageImport(new FileInputStream(packageFile));
        assertFalse(known.isNewOwnerCertificate());
        assertTrue(known.isCertificateTrusted());
    }

    @Test
    void changedEntryFailsItsSignature(@TempDir Path dir) throws Exception {
        // The package is read into a map of entry names to bytes so one entry can be changed and
        // the rest copied.
        Map<String, byte[]> entries = readEntries(buildPackage(dir));
        // The array is copied before the change, so the flip works on a new array stored back
        // under the same name.
        entries.put("elements/r-1/data", entries.get("elements/r-1/data").clone());
        // Flips the lowest bit of one byte of the resource's data.
        entries.get("elements/r-1/data")[10] ^= 1;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(out);
        // Every entry is written back unchanged except the flipped data, in the map's order.
        for (Map.Entry<String, byte[]> entry : entries.entrySet()) {
            zip.putNextEntry(new ZipEntry(entry.getKey()));
            zip.write(entry.getValue());
        }
        zip.close();

        PackageImport imp = new PackageFileManager(null).readAndCreatePackageImport(new ByteArrayInputStream(out.toByteArray()));
        // One bad element makes the whole package unverified, while each other element still
        // verifies on its own.
        assertFalse(imp.isVerified());
        for (PackageImportElement element : imp.getElements()) {
            assertEquals(!"r-1".equals(element.getToImportObject().getId()), element.isVerified());
        }
    }

    @Test
    void packageWrittenAsSourceFolderBuildsBackTheSamePackage(@TempDir Path dir) throws Exception {
        // The same keys as an element info file, giving a resource element held only in memory.
        Properties props = new Properties();
        props.setProperty("id", "r-9");
        props.setProperty("name", "notes.txt");
        props.setProperty("description", "Notes");
        props.setProperty("mimetype", "text/plain");
        props.setProperty("version", "2.0.0");
        ResourceElement notes = PackageFileManager.createResourceElement(props, "hello".getBytes(StandardCharsets.UTF_8));
        Package pkg = new Package("p-9");
        // The package content is set up before name, plugin and element are added.
        pkg.initPackageContent();
        pkg.setName("com.example.notes");
        pkg.setVersion("1.0.0");
        pkg.addUsedPlugin(new PackagePluginUsage("SSH", "1.0.0"));
        pkg.addPackageElement(new PackageElement(notes));

        LocalPackageFileManager writer = new LocalPackageFileManager();
        writer.setAppendSourceLoc(true);
        writer.setMavenize(true);
        File project = dir.resolve("project").toFile();
        // The factory is null because the package and its element are already in memory.
        // appendSourceLoc puts the tree in src/main/vmo and mavenize writes project/pom.xml.
        writer.writePackage(project, pkg, null);
        try (FileReader pom = new FileReader(new File(project, "pom.xml"))) {
            // its package phase builds the package with the package goal and the export's allowed operations
            Plugin plugin = new MavenXpp3Reader().read(pom).getBuild().getPluginsAsMap().get("ch.dunes:vso");
            assertEquals(List.of("package"), plugin.getExecutions().get(0).getGoals());
            // The default export options give "vef" as the allowed operations written into the
            // pom.
            assertEquals("vef", ((Xpp3Dom) plugin.getConfiguration()).getChild("allowedMask").getValue());
        }
        // The build reads the folder the writer produced, so each property checked below has made
        // the full round trip.
        File packageFile = new VCOPackageManager(null, null, null, false).dirToFile(
                new File(project, LocalPackageFileManager.SOURCE_LOCATION), "notes", keystore(dir), "secret1", "vef",
                new HashSet<String>(), new HashSet<String>(), dir.resolve("build").toFile());

        PackageImport imp = new PackageFileManager(null).readAndCreatePackageImport(new FileInputStream(packageFile));
        assertTrue(imp.isVerified());
        assertEquals("com.example.notes", imp.getToImportPackage().getName());
        assertEquals("1.0.0", imp.getToImportPackage().getVersion());
        assertEquals("SSH", imp.getToImportPackage().getUsedPlugin().iterator().next().getPluginName());
        // The package holds only this one element.
        ResourceElement read = (ResourceElement) imp.getElements().get(0).getToImportObject();
        assertEquals("r-9", read.getId());
        assertEquals("notes.txt", read.getName());
        assertEquals("Notes", read.getDescription());
        assertEquals("text/plain", read.getMimeType());
        assertEquals("2.0.0", read.getVersion());
        // Not set on the element before export: "vef" comes from the build's allowed mask.
        assertEquals("vef", read.getAllowedOperations());
        assertEquals("hello", new String(read.getResourceElementContent().getContent(), StandardCharsets.UTF_8));
    }

    /**
     * Maps each entry name of the package file to its bytes, as PackageFileManager reads them.
     */
    private static Map<String, byte[]> readEntries(File file) throws Exception {
        return PackageFileManager.readEntries(new FileInputStream(file));
    }
}
