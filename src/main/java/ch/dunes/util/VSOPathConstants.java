package ch.dunes.util;

import java.io.File;

/**
 * Locations of the files the platform shares between its components.
 */
public final class VSOPathConstants {

    private VSOPathConstants() {
    }

    /**
     * The trusted certificates keystore: conf/security/jssecacerts under the directory of the
     * "jboss.server.home.dir" system property when it is set, else the JVM's
     * lib/security/jssecacerts.
     */
    public static String getKeystoreFile() {
        String serverHome = System.getProperty("jboss.server.home.dir");
        // Each location takes its own subdirectory: conf under the server home, lib under the JVM
        // home.
        String base = serverHome != null ? serverHome + "/conf" : System.getProperty("java.home") + "/lib";
        // Built with '/' and turned into the platform separator at the end, so on Windows the
        // result uses '\'.
        return (base + "/security/jssecacerts").replace('/', File.separatorChar);
    }
}
