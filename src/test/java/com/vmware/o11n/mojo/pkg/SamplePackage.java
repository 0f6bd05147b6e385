package com.vmware.o11n.mojo.pkg;

import ch.dunes.model.pkg.impexp.PackageFileManager;
import ch.dunes.model.pkg.impexp.PackageImport;
import ch.dunes.model.pkg.impexp.PackageImportElement;
import ch.dunes.standin.StandInServer;

import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.apache.commons.io.FileUtils;
import org.apache.maven.artifact.DefaultArtifact;
import org.apache.maven.artifact.handler.DefaultArtifactHandler;
import org.apache.maven.project.MavenProject;

/**
 * The sample package project of the README (src/test/resources/.../sample-package), copied to a
 * temporary folder with a signing keystore, its package built with the "package" goal, and a
 * stand-in server (plain HTTP) holding that package: what the goals and tools work on.
 */
public final class SamplePackage {

    public static final String NAME = "com.example.sample";
    public static final String DO_NOTHING_ID = "EB81808080808080808080808080808024C1808001220976564066218f32d8ddf";
    public static final String OUTPUT_PARAMETER_ID = "90818080808080808080808080808080A380808001150382125421723a662753a";
    public static final String FAIL_ID = "C5818080808080808080808080808080B1808080011503821254217a8f3c2d41e";
    public static final String USER = "vcoadmin";
    public static final String KEYSTORE_PASSWORD = "changeit";

    private static File project;
    private static File packageFile;
    private static StandInServer server;

    private SamplePackage() {
    }

    /** The copy of the sample project, with its keystore.jks. */
    public static synchronized File project() throws Exception {
        // Built once per JVM and shared by every test class; synchronized so parallel callers
        // cannot make two copies.
        if (project == null) {
            File dir = Files.createTempDirectory("sample-package").toFile();
            // The hook is added before the copy, so a copy or keytool failure still leaves no
            // folder behind when the JVM ends.
            Runtime.getRuntime().addShutdownHook(new Thread(() -> FileUtils.deleteQuietly(dir)));
            // The folder is found through its pom.xml on the class path; new File(URI) accepts
            // only file: URIs, so this works when the test resources are a plain folder, not when
            // they sit inside a jar.
            FileUtils.copyDirectory(new File(SamplePackage.class.getResource("sample-package/pom.xml").toURI()).getParentFile(), dir);
            // Uses the keytool of the running JDK. The store and key share KEYSTORE_PASSWORD, so
            // packageMojo(KEYSTORE_PASSWORD) can open both.
            Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-alias", "sample",
                    "-keyalg", "RSA", "-keysize", "2048", "-dname", "CN=Sample Packager,O=Example", "-keystore",
                    new File(dir, "keystore.jks").getPath(), "-storepass", KEYSTORE_PASSWORD, "-keypass", KEYSTORE_PASSWORD)
                    .redirectErrorStream(true).start();
            // Error output is merged into standard output, so the exception message holds
            // everything keytool printed.
            if (keytool.waitFor() != 0) {
                throw new IllegalStateException(new String(keytool.getInputStream().readAllBytes()));
            }
            // Assigned only after keytool succeeded, so after a failure the next call starts again
            // in a new folder.
            project = dir;
        }
        return project;
    }

    /** The package goal on the sample project, as its pom sets it up. */
    public static VCOPackageMojo packageMojo(String keystorePassword) throws Exception {
        // A new goal on each call, not cached, so a test can pass a wrong password. The field
        // names must match fields of VCOPackageMojo or of a base class, or set throws
        // NoSuchFieldException.
        VCOPackageMojo mojo = new VCOPackageMojo();
        set(mojo, "project", mavenProject());
        set(mojo, "buildDirectory", new File(project(), "target"));
        set(mojo, "sourceDir", new File(project(), "src/main/vmo"));
        set(mojo, "packageFileName", NAME);
        set(mojo, "keystoreLocation", new File(project(), "keystore.jks"));
        set(mojo, "keystorePassword", keystorePassword);
        set(mojo, "allowedMask", "vef");
        return mojo;
    }

    /** target/com.example.sample.package, built once. */
    public static synchronized File packageFile() throws Exception {
        if (packageFile == null) {
            packageMojo(KEYSTORE_PASSWORD).execute();
            // This path must agree with the buildDirectory and packageFileName given in
            // packageMojo.
            packageFile = new File(project(), "target/" + NAME + ".package");
        }
        return packageFile;
    }

    /** A stand-in (HTTP, on free ports) with the sample package imported, started once. */
    public static synchronized StandInServer server() throws Exception {
        if (server == null) {
            byte[] built = Files.readAllBytes(packageFile().toPath());
            int jmsPort;
            // Port 0 lets the system pick a free port. The socket is closed at once so the broker
            // can bind that port.
            try (ServerSocket socket = new ServerSocket(0)) {
                // a broker port of its own: the broker is named after it
                jmsPort = socket.getLocalPort();
            }
            StandInServer started = new StandInServer(0, jmsPort, false, USER + ":" + USER + ":admin", false);
            started.start();
            Runtime.getRuntime().addShutdownHook(new Thread(started::stop));
            PackageImport read = started.getFactory().extractPackageImportFromFileData(built);
            // Every element is marked for import, because the tests find the workflows on the
            // server by their ids.
            for (PackageImportElement element : read.getElements()) {
                element.setImportIt(true);
            }
            started.getFactory().importPackage(read);
            // Assigned only after the import, so if the import fails, the next call starts a new
            // server.
            server = started;
        }
        return server;
    }

    /**
     * Runs the main class in a JVM of its own, in the folder, as its README command does; the
     * arguments starting with "-D" are system properties. Tells the stand-in's notification port.
     *
     * @return what it printed
     */
    public static String run(File folder, String mainClass, String... arguments) throws Exception {
        // Under a launcher whose jar names the real class path in its manifest, java.class.path
        // lists only that jar. The loader's URLs are appended for that case.
        StringBuilder classPath = new StringBuilder(System.getProperty("java.class.path"));
        if (SamplePackage.class.getClassLoader() instanceof URLClassLoader) {
            // a launcher's class loader (surefire's names all in its jar's manifest)
            for (URL url : ((URLClassLoader) SamplePackage.class.getClassLoader()).getURLs()) {
                // new File(URI) throws for any URL that is not a file: URL.
                classPath.append(File.pathSeparator).append(new File(url.toURI()));
            }
        }
        // --add-exports opens the JDK-internal package sun.security.x509 to class-path code, which
        // the module system otherwise blocks. The broker port makes the child reach this JVM's
        // server.
        List<String> command = new ArrayList<String>(List.of(System.getProperty("java.home") + "/bin/java",
                "--add-exports", "java.base/sun.security.x509=ALL-UNNAMED", "-cp", classPath.toString(),
                "-Dch.dunes.net.jms.port=" + server().getJmsPort()));
        List<String> parameters = new ArrayList<String>();
        // Order is kept. For example, ("fd", "x", "-Da=b") gives java ... -Da=b Main fd x:
        // properties go before the main class, everything else after it.
        for (String argument : arguments) {
            (argument.startsWith("-D") ? command : parameters).add(argument);
        }
        command.add(mainClass);
        command.addAll(parameters);
        // Output goes to a file, not a pipe, so a child that prints a lot cannot block on a full
        // pipe while this thread waits.
        File log = File.createTempFile("run", ".log");
        try {
            Process process = new ProcessBuilder(command).directory(folder).redirectErrorStream(true).redirectOutput(log).start();
            boolean ended = process.waitFor(60, TimeUnit.SECONDS);
            if (!ended) {
                // The killed process is waited for, so the log is complete before it is read.
                process.destroyForcibly().waitFor();
            }
            String output = Files.readString(log.toPath());
            if (!ended) {
                throw new IllegalStateException(mainClass + " did not end:\n" + output);
            }
            return output;
        } finally {
            // The log is deleted both on return and on throw.
            log.delete();
        }
    }

    /** The package file read as the server reads it for an import. */
    public static PackageImport read(File packageFile) throws Exception {
        // Reads the file directly, without a server.
        return new PackageFileManager(null).readAndCreatePackageImport(new FileInputStream(packageFile));
    }

    /** The ids of the elements of the package file read. */
    public static Set<String> ids(PackageImport read) {
        // A set, so duplicate ids collapse into one and tests compare it with Set.of.
        Set<String> ids = new HashSet<String>();
        for (PackageImportElement element : read.getElements()) {
            ids.add(element.getToImportObject().getId());
        }
        return ids;
    }

    public static MavenProject mavenProject() {
        MavenProject mavenProject = new MavenProject();
        mavenProject.setArtifact(new DefaultArtifact("com.example", NAME, "1.0.0", null, "pom", null, new DefaultArtifactHandler("pom")));
        return mavenProject;
    }

    /** Sets a field of a goal (or of its base class) as Maven does with a parameter. */
    public static void set(Object mojo, String name, Object value) throws ReflectiveOperationException {
        // Walks from the goal's class up to Object. The first class that declares the name wins,
        // so a subclass field hides a base field with the same name.
        for (Class<?> type = mojo.getClass(); type != null; type = type.getSuperclass()) {
            try {
                Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                field.set(mojo, value);
                return;
            } catch (NoSuchFieldException e) {
                // declared higher up
            }
        }
        throw new NoSuchFieldException(name);
    }
}
