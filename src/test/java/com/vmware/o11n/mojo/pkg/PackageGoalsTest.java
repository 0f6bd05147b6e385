/*
 * Runs the plugin's goals in-process as Maven would: each goal's fields are set by name with
 * SamplePackage.set or through setters, then execute is called. The sample project and the server
 * from SamplePackage.server() are used, with the server's factory kept for queries. Package goals
 * write into the JUnit temp directory, and their output is read back with SamplePackage.read and
 * compared by element ids. Server goals are configured by `connected`, which takes the password,
 * so a wrong login is tested by passing "wrong". The last two tests check parameter defaults in
 * the plugin descriptor read from the classpath rather than running goals.
 */
package com.vmware.o11n.mojo.pkg;

import static com.vmware.o11n.mojo.pkg.SamplePackage.DO_NOTHING_ID;
import static com.vmware.o11n.mojo.pkg.SamplePackage.FAIL_ID;
import static com.vmware.o11n.mojo.pkg.SamplePackage.KEYSTORE_PASSWORD;
import static com.vmware.o11n.mojo.pkg.SamplePackage.NAME;
import static com.vmware.o11n.mojo.pkg.SamplePackage.OUTPUT_PARAMETER_ID;
import static com.vmware.o11n.mojo.pkg.SamplePackage.USER;
import static com.vmware.o11n.mojo.pkg.SamplePackage.ids;
import static com.vmware.o11n.mojo.pkg.SamplePackage.read;
import static com.vmware.o11n.mojo.pkg.SamplePackage.set;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ch.dunes.model.pkg.impexp.PackageImport;
import ch.dunes.model.pkg.impexp.PackageImportElement;
import ch.dunes.model.webview.WebView;
import ch.dunes.model.webview.WebViewItem;
import ch.dunes.model.webview.WebViewUnarchiver;
import ch.dunes.model.workflow.Workflow;
import ch.dunes.model.workflow.WorkflowToken;
import ch.dunes.query.DunesQuery;
import ch.dunes.query.QueryExpressionEqual;
import ch.dunes.standin.StandInFactory;
import ch.dunes.standin.StandInServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.UUID;

import org.apache.commons.io.FileUtils;
import org.apache.maven.execution.DefaultMavenExecutionRequest;
import org.apache.maven.execution.DefaultMavenExecutionResult;
import org.apache.maven.execution.MavenSession;
import org.apache.maven.model.io.xpp3.MavenXpp3Reader;
import org.apache.maven.plugin.MojoExecution;
import org.apache.maven.plugin.MojoExecutionException;
import org.apache.maven.plugin.PluginParameterExpressionEvaluator;
import org.apache.maven.plugin.descriptor.PluginDescriptor;
import org.apache.maven.plugin.descriptor.PluginDescriptorBuilder;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Each goal driven as Maven runs it (its parameters set, then execute) on the sample
 * package project and the stand-in holding its package; the results checked in the files written
 * and on the stand-in.
 */
class PackageGoalsTest {

    /**
     * JUnit gives each test a fresh directory and removes it afterwards; all goal output goes
     * here, not into the sample project.
     */
    @TempDir
    Path dir;

    private final StandInServer server;
    /**
     * Used by `count` and the web view test to see what the goals stored on the server.
     */
    private final StandInFactory factory;

    PackageGoalsTest() throws Exception {
        server = SamplePackage.server();
        factory = server.getFactory();
    }

    /** The source folder becomes a package signed with the keystore; a wrong password stops it. */
    @Test
    void packageSignsTheSourceFolder() throws Exception {
        // The package built from the sample project; verified means its signature checked out, and
        // its owner is the keystore certificate's subject.
        PackageImport read = read(SamplePackage.packageFile());
        assertTrue(read.isVerified());
        assertEquals("CN=Sample Packager,O=Example", read.getToImportPackage().getOwner());
        assertEquals(Set.of(DO_NOTHING_ID, OUTPUT_PARAMETER_ID, FAIL_ID), ids(read));

        // With a wrong keystore password the goal throws IllegalArgumentException rather than
        // MojoExecutionException, and its message must mention the password.
        IllegalArgumentException refused = assertThrows(IllegalArgumentException.class,
                () -> SamplePackage.packageMojo("wrong").execute());
        assertTrue(refused.getMessage().contains("password"), refused.getMessage());
    }

    /** Packaged again after an element was removed from the source: the package no longer holds it. */
    @Test
    void packageRebuiltWithoutARemovedElement() throws Exception {
        // A copy, so deleting files below leaves the sample project untouched.
        File source = dir.resolve("vmo").toFile();
        FileUtils.copyDirectory(new File(SamplePackage.project(), "src/main/vmo"), source);
        VCOPackageMojo mojo = SamplePackage.packageMojo(KEYSTORE_PASSWORD);
        set(mojo, "sourceDir", source);
        set(mojo, "buildDirectory", dir.toFile());
        // The first run packs all three elements; the same mojo runs again after the deletions and
        // overwrites NAME.package in the temp directory.
        mojo.execute();
        // An element is stored as two files, its .element_info.xml and its .xml, so both are
        // removed.
        FileUtils.forceDelete(new File(source, "Workflow/Maven samples/Fail.element_info.xml"));
        FileUtils.forceDelete(new File(source, "Workflow/Maven samples/Fail.xml"));
        mojo.execute();
        assertEquals(Set.of(DO_NOTHING_ID, OUTPUT_PARAMETER_ID), ids(read(dir.resolve(NAME + ".package").toFile())));
    }

    /** Without an allowed mask the elements allow no operation (the empty default), instead of the mask "null". */
    @Test
    void packageWithoutAllowedMaskAllowsNothing() throws Exception {
        VCOPackageMojo mojo = SamplePackage.packageMojo(KEYSTORE_PASSWORD);
        // The field is private; reflection copies the value a freshly constructed mojo holds, its
        // initializer default, onto the configured one.
        Field mask = VCOPackageMojo.class.getDeclaredField("allowedMask");
        mask.setAccessible(true);
        mask.set(mojo, mask.get(new VCOPackageMojo()));
        set(mojo, "buildDirectory", dir.toFile());
        mojo.execute();
        for (PackageImportElement element : read(dir.resolve(NAME + ".package").toFile()).getElements()) {
            // The cast assumes every element of the sample package is a workflow; an empty string,
            // not "null", means no operation allowed.
            assertEquals("", ((Workflow) element.getToImportObject()).getAllowedOperations());
        }
    }

    /** The server's package as a source tree, which builds the same package again. */
    @Test
    void importPackageWritesTheSourceTree() throws Exception {
        // Writes the server's package named NAME as a source tree under src/main/vmo in the temp
        // directory, logging in with USER and the sample password through the url.
        new ImportPackageMojo(SamplePackage.mavenProject(), dir.toFile(), "sample", NAME, url(USER), false, true).execute();
        File source = dir.resolve("src/main/vmo").toFile();
        // dunes-meta-inf.xml and the element_info files are XML property files, read by
        // `properties`.
        assertEquals(NAME, properties(new File(source, "META-INF/dunes-meta-inf.xml")).getProperty("package-name"));
        File workflows = new File(source, "Workflow/Maven samples");
        assertEquals(OUTPUT_PARAMETER_ID, properties(new File(workflows, "Output parameter.element_info.xml")).getProperty("id"));
        assertTrue(Files.readString(new File(workflows, "Output parameter.xml").toPath()).contains("Hello from the sample package"));

        // Builds a package named "again" from the written tree with the sample keystore and mask
        // "vef"; the same three ids show that the round trip kept every element.
        File again = new VCOPackageManager(null, null, null, true).dirToFile(source, "again",
                new File(SamplePackage.project(), "keystore.jks"), KEYSTORE_PASSWORD, "vef", new HashSet<String>(),
                new HashSet<String>(), dir.toFile());
        assertEquals(Set.of(DO_NOTHING_ID, OUTPUT_PARAMETER_ID, FAIL_ID), ids(read(again)));

        // With a wrong password in the url, the login failure is the cause of the
        // MojoExecutionException, not its own message.
        MojoExecutionException refused = assertThrows(MojoExecutionException.class, () -> new ImportPackageMojo(
                SamplePackage.mavenProject(), dir.toFile(), "sample", NAME, url("wrong"), false, true).execute());
        assertTrue(refused.getCause().getMessage().contains("Wrong user name or password"), refused.getCause().getMessage());
    }

    /** The package file of the server, signed by it; an unknown package is refused. */
    @Test
    void exportPackageWritesThePackageFile() throws Exception {
        // Connection, project and certificate settings come from `connected`; only the package
        // details are set here.
        VMOExportPackageMojo export = connected(new VMOExportPackageMojo(), USER);
        export.setPackageName(NAME);
        // Given without extension; the goal adds ".package", as the file read below shows.
        export.setPackageFileName("exported");
        export.setAllowedMask("vef");
        export.execute();
        PackageImport read = read(dir.resolve("exported.package").toFile());
        assertTrue(read.isVerified());
        // The owner is the server's certificate, so the export is signed by the server, not by the
        // sample keystore.
        assertEquals(server.getCertificate(), read.getOwnerCertificate());
        assertEquals(Set.of(DO_NOTHING_ID, OUTPUT_PARAMETER_ID, FAIL_ID), ids(read));

        // The same configured mojo is reused, so only the name differs from the run that
        // succeeded.
        export.setPackageName("com.example.unknown");
        MojoExecutionException unknown = assertThrows(MojoExecutionException.class, export::execute);
        assertEquals("Unable to find a Package named 'com.example.unknown'", unknown.getMessage());
    }

    /** The run waits for the end; a run that fails and a wrong password fail the goal. */
    @Test
    void executeWorkflowWaitsForTheEnd() throws Exception {
        VMOExecuteWorkflowMojo run = connected(new VMOExecuteWorkflowMojo(), USER);
        // Synchronous, so execute returns only after the run ends and its token state can be
        // counted.
        run.setSynchronous(true);
        run.setWorkflowId(OUTPUT_PARAMETER_ID);
        // Counted before the run, so earlier runs on the same server don't matter; exactly one
        // more completed token is expected.
        int completed = count(OUTPUT_PARAMETER_ID, "completed");
        run.execute();
        assertEquals(completed + 1, count(OUTPUT_PARAMETER_ID, "completed"));

        run.setWorkflowId(FAIL_ID);
        int failures = count(FAIL_ID, "failed");
        // The Fail workflow ends failed; the goal's message names it and its id, and one more
        // failed token shows the run happened before the goal failed.
        MojoExecutionException failed = assertThrows(MojoExecutionException.class, run::execute);
        assertTrue(failed.getMessage().startsWith("Workflow 'Fail' with Id '" + FAIL_ID + "' failed"), failed.getMessage());
        assertEquals(failures + 1, count(FAIL_ID, "failed"));

        // USER with the password "wrong"; the goal must fail at login before running anything.
        VMOExecuteWorkflowMojo refused = connected(new VMOExecuteWorkflowMojo(), "wrong");
        refused.setWorkflowId(OUTPUT_PARAMETER_ID);
        assertTrue(assertThrows(MojoExecutionException.class, refused::execute).getMessage().startsWith("Unable to login"));
    }

    /** The folder's files become the web view's content; a missing folder is refused. */
    @Test
    void importWebViewUploadsTheFolder() throws Exception {
        // A random suffix makes the query below find only this upload's web view; get(0) requires
        // at least one.
        String name = "sample-" + UUID.randomUUID();
        VMOImportWebViewContentMojo upload = connected(new VMOImportWebViewContentMojo(), USER);
        upload.setWebViewName(name);
        upload.setSourceDirectory(new File(SamplePackage.project(), "src/main/webview"));
        upload.execute();
        WebView stored = (WebView) factory.findForQuery("WebView", new DunesQuery(new QueryExpressionEqual("name", name)))
                .getElements().get(0);
        Map<String, String> files = new HashMap<String, String>();
        // The stored content is an archive; each item is written out and decoded as UTF-8, keyed
        // by its path inside the archive.
        for (WebViewItem item : new WebViewUnarchiver().unarchiveWebView(factory.getDunesObjectContent(stored).getContent())
                .getWebViewItems()) {
            ByteArrayOutputStream content = new ByteArrayOutputStream();
            item.store(content);
            files.put(item.getPath(), content.toString("UTF-8"));
        }
        // Exactly the folder's two files, with paths relative to the folder.
        assertEquals(Set.of("index.html", "css/sample.css"), files.keySet());
        assertTrue(files.get("index.html").contains("<h1>Sample web view</h1>"));

        // A folder that does not exist in the temp directory.
        upload.setSourceDirectory(new File(dir.toFile(), "missing"));
        assertTrue(assertThrows(MojoExecutionException.class, upload::execute).getMessage().startsWith("Unable to find directory"));
    }

    /** Without a keystore location the package goal signs with keystore.jks in the local repository. */
    @Test
    void packageTakesTheLocalRepositoryKeystoreByDefault() throws Exception {
        // A minimal session whose local repository is the temp directory, so evaluating
        // keystoreLocation's default-value expression resolves against it and must give
        // dir/keystore.jks.
        DefaultMavenExecutionRequest request = new DefaultMavenExecutionRequest();
        request.setLocalRepositoryPath(dir.toFile());
        MavenSession session = new MavenSession(null, null, request, new DefaultMavenExecutionResult());
        assertEquals(dir.resolve("keystore.jks").toString(), new PluginParameterExpressionEvaluator(session, new MojoExecution(null))
                .evaluate(plugin().getMojo("package").getMojoConfiguration().getChild("keystoreLocation").getAttribute("default-value")));
    }

    /** The server goals check the server's certificate unless told not to; the sample pom tells them, for the stand-in's. */
    @Test
    void serverGoalsCheckTheCertificateByDefault() throws Exception {
        PluginDescriptor plugin = plugin();
        // Each server goal's default for ignoreServerCertificate must be the string "false"; the
        // goal name is the failure message.
        for (String goal : List.of("import-package", "export-package", "execute-workflow", "import-webview")) {
            assertEquals("false", plugin.getMojo(goal).getMojoConfiguration().getChild("ignoreServerCertificate")
                    .getAttribute("default-value"), goal);
        }
        // Reads only the pom's properties with Maven's model reader, without building a project.
        try (Reader in = new FileReader(new File(SamplePackage.project(), "pom.xml"))) {
            assertEquals("true", new MavenXpp3Reader().read(in).getProperties().getProperty("ignoreServerCertificate"));
        }
    }

    /** The goals' descriptor, as the build writes it. */
    private static PluginDescriptor plugin() throws Exception {
        // The descriptor is loaded as a classpath resource next to the goals' classes and parsed
        // as UTF-8.
        try (Reader in = new InputStreamReader(VMOAbstractMojo.class.getResourceAsStream("/META-INF/maven/plugin.xml"), "UTF-8")) {
            return new PluginDescriptorBuilder().build(in);
        }
    }

    /** A goal of the server with its connection parameters, as the sample pom sets them. */
    private <T extends VMOAbstractMojo> T connected(T mojo, String password) throws Exception {
        set(mojo, "project", SamplePackage.mavenProject());
        set(mojo, "ignoreServerCertificate", true);
        // The username is always USER; only the password varies between callers.
        mojo.setOutputDirectory(dir.toFile());
        mojo.setServerConnection(server.getAddress());
        mojo.setServerUsername(USER);
        mojo.setServerPassword(password);
        return mojo;
    }

    private String url(String password) {
        // The form user:password@address, as ImportPackageMojo takes its server url.
        return USER + ":" + password + "@" + server.getAddress();
    }

    /** The runs of the workflow on the stand-in in that state. */
    private int count(String workflowId, String state) {
        // Scans every WorkflowToken on the server and counts those of this workflow whose global
        // state equals the given one, for example "failed".
        int count = 0;
        for (Object token : factory.findAll("WorkflowToken")) {
            if (workflowId.equals(((WorkflowToken) token).getWorkflowId()) && state.equals(((WorkflowToken) token).getGlobalState())) {
                count++;
            }
        }
        return count;
    }

    private static Properties properties(File file) throws Exception {
        // Loads the XML format of java.util.Properties; the stream is closed by
        // try-with-resources.
        Properties properties = new Properties();
        try (FileInputStream in = new FileInputStream(file)) {
            properties.loadFromXML(in);
        }
        return properties;
    }
}
