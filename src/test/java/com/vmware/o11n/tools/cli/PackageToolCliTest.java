package com.vmware.o11n.tools.cli;

import static com.vmware.o11n.mojo.pkg.SamplePackage.DO_NOTHING_ID;
import static com.vmware.o11n.mojo.pkg.SamplePackage.FAIL_ID;
import static com.vmware.o11n.mojo.pkg.SamplePackage.KEYSTORE_PASSWORD;
import static com.vmware.o11n.mojo.pkg.SamplePackage.NAME;
import static com.vmware.o11n.mojo.pkg.SamplePackage.OUTPUT_PARAMETER_ID;
import static com.vmware.o11n.mojo.pkg.SamplePackage.USER;
import static com.vmware.o11n.mojo.pkg.SamplePackage.ids;
import static com.vmware.o11n.mojo.pkg.SamplePackage.read;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ch.dunes.model.pkg.impexp.PackageImport;
import ch.dunes.standin.StandInServer;

import com.vmware.o11n.mojo.pkg.SamplePackage;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Set;

import org.apache.commons.io.FileUtils;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * PackageToolCli's commands run from its main against the stand-in holding the sample
 * package: the files and folders they write, what the stand-in holds after an import, and the
 * errors they print.
 */
class PackageToolCliTest {

    @TempDir
    Path dir;

    @Test
    void commandsWorkOnFilesFoldersAndServer() throws Exception {
        StandInServer server = SamplePackage.server();
        File source = new File(dir.toFile(), NAME);
        FileUtils.copyDirectory(new File(SamplePackage.project(), "src/main/vmo"), source);
        File keystore = new File(SamplePackage.project(), "keystore.jks");
        String url = "-DserverUrl=" + USER + ":" + USER + "@" + server.getAddress();

        // fd: the folder as a package signed with the keystore, in the current folder
        cli("fd", NAME, url, "-DkeystoreFileLocation=" + keystore, "-DkeystorePassword=" + KEYSTORE_PASSWORD);
        PackageImport built = read(new File(dir.toFile(), NAME + ".package"));
        assertTrue(built.isVerified());
        assertEquals(Set.of(DO_NOTHING_ID, OUTPUT_PARAMETER_ID, FAIL_ID), ids(built));

        // fi: that file imported, the package deleted on the stand-in before
        server.getFactory().deletePackage(server.getFactory().getPackageForName(NAME));
        assertFalse(cli("fi", NAME + ".package", url).contains("ERROR"));
        assertEquals(3, server.getFactory().getPackageForName(NAME).getPackageContent().size());

        // fe: the package file of the stand-in; de: its source folder
        File exports = new File(dir.toFile(), "exports");
        exports.mkdir();
        cli("fe", NAME, "exports", url);
        PackageImport exported = read(new File(exports, NAME + ".package"));
        assertTrue(exported.isVerified());
        assertEquals(server.getCertificate(), exported.getOwnerCertificate());
        cli("de", NAME, "tree", url);
        assertTrue(new File(dir.toFile(), "tree/Workflow/Maven samples/Fail.element_info.xml").isFile());

        // di: that folder built and imported again
        server.getFactory().deletePackage(server.getFactory().getPackageForName(NAME));
        assertFalse(cli("di", "tree", url, "-DkeystoreFileLocation=" + keystore, "-DkeystorePassword=" + KEYSTORE_PASSWORD)
                .contains("ERROR"));
        assertEquals(3, server.getFactory().getPackageForName(NAME).getPackageContent().size());

        // di again, the version raised: the package the stand-in has takes it
        Path meta = dir.resolve("tree/META-INF/dunes-meta-inf.xml");
        Files.writeString(meta, Files.readString(meta).replace(">1.0.0<", ">1.0.1<"));
        cli("di", "tree", url, "-DkeystoreFileLocation=" + keystore, "-DkeystorePassword=" + KEYSTORE_PASSWORD);
        assertEquals("1.0.1", server.getFactory().getPackageForName(NAME).getVersion());

        // errors: unknown package, wrong password, wrong keystore password
        assertTrue(cli("fe", "com.example.unknown", url).contains("Unable to find a Package named 'com.example.unknown'"));
        assertTrue(cli("fe", NAME, "-DserverUrl=" + USER + ":wrong@" + server.getAddress()).contains("Wrong user name or password"));
        // a '@' in the password or the user name: the server is what follows the last '@'
        assertTrue(cli("fe", NAME, "-DserverUrl=" + USER + ":p@ss@localhost:1").contains("server '[localhost:1]'"));
        assertTrue(cli("fe", NAME, "-DserverUrl=admin@example.local:p@ss@" + server.getAddress()).contains("Wrong user name or password"));
        assertTrue(cli("fd", NAME, url, "-DkeystoreFileLocation=" + keystore, "-DkeystorePassword=wrong")
                .contains("ERROR: Unable to create package from directory " + NAME));
    }

    private String cli(String... arguments) throws Exception {
        return SamplePackage.run(dir.toFile(), PackageToolCli.class.getName(), arguments);
    }
}
