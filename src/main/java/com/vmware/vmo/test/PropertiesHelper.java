/*
 * Resolves test configuration values by looking up each key first among JVM system properties and
 * then in a properties file that is read again on every lookup. The file is either a path set
 * through setPropertiesFile or a classpath resource found at one of two locations. The server URL
 * helpers build on getProperty and normalise the URL to host:port form, and the credential helpers
 * choose between default and per-user keys. A missing or empty value raises IllegalStateException
 * rather than returning null.
 */
package com.vmware.vmo.test;

import ch.dunes.net.NetworkPort;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Simple Helper class to get a maximum of usefull informations from o11n-test.properties (server ip, port, etc).
 */
public class PropertiesHelper {
    private static final Logger           log                      = LoggerFactory.getLogger(PropertiesHelper.class);
    private static final String           PROP_FILE                = "/com/vmware/vmo/test/o11n-test.properties";
    private static final String           ALT_PROP_FILE            = "/o11n-test.properties";
    private static final String           SERVER_URL_KEY           = "test.server.url";  
    private static final String           SERVER_ALTERNATE_URL_KEY = "o11n.server.ip";
    private static final String           SERVER_USERNAME          = "test.server.username";   
    private static final String           SPECIFIC_SERVER_USERNAME = "test.server.username.%s";
    private static final String           SERVER_PASSWORD          = "test.server.password"; 
    private static final String           SPECIFIC_SERVER_PASSWORD = "test.server.password.%s"; 
    private static final String           JMS_OBSERVER_TIMEOUT     = "test.jms.timeout";
    private static final String           JMS_QUEUE_PROPERTY       = "test.jms.server-type";
    private static final String           SERVER_INSTALL_PATH      = "test.server.install.path";
    private static final String           WEB_PORT                 = "test.server.web.port";

    /**
     * Null means the classpath resources are used; once a path is set, only that file is read and
     * the resources are ignored.
     */
    private static String propertiesFile = null;

    public static String getServerWebUrl() {
        String dns = getServerURL();
        if (dns.indexOf(':') != -1) { // remove port number
            dns = dns.split(":")[0];
        }
        return String.format("http://%s:%s/", dns, getProperty(WEB_PORT));
    }

    /**
     * A missing or empty alternate key is caught and falls back to the default key; getProperty
     * throws when that key is also absent.
     */
    public static String getServerURL() {
        String serverUrl;
        
        // The alternate key takes precedence over the default one.
        try {
            serverUrl = getProperty(SERVER_ALTERNATE_URL_KEY);
        } catch (final IllegalStateException e) {
            serverUrl = null;
        }
        if (serverUrl == null) {
            serverUrl = getProperty(SERVER_URL_KEY);
        }
        if (serverUrl == null) {
            return null;
        }
        
        // Without a colon, the default HTTPS port is appended, so callers such as getServerHost
        // and getServerJmsPort can split on ':' into host and port.
        if (serverUrl.indexOf(':') == -1) {
            serverUrl = serverUrl.concat(":" + NetworkPort.DEFAULT_HTTPS_PORT);
        }
        return serverUrl;
    }
    
    public static String getRestAPIServerUrl() {
        return "https://"+getServerURL();
    }

    public static String getServerUsername() {
        return getServerUsername(null);
    }

    public static String getServerPassword() {
        return getServerPassword(null);
    }


    /**
     * Null selects the shared key; otherwise the name is formatted into the key, so bob reads
     * test.server.username.bob.
     */
    public static String getServerUsername(String username) {
        String property = SERVER_USERNAME;
        if (username != null) {
            property = String.format(SPECIFIC_SERVER_USERNAME, username);
        }
        return getProperty(property);
    }

    public static String getServerPassword(String username) {
        String property = SERVER_PASSWORD;
        if (username != null) {
            property = String.format(SPECIFIC_SERVER_PASSWORD, username);
        }
        return getProperty(property);
    }

    /**
     * Throws NumberFormatException when the configured value is not a whole number.
     */
    public static long getJMSTimeout() {
        return Long.valueOf(getProperty(JMS_OBSERVER_TIMEOUT));
    }

    public static String getJMSServerType() {
        return getProperty(JMS_QUEUE_PROPERTY);
    }

    /**
     * System properties win, so a -D option overrides the file. The file is loaded again on each
     * call, so edits made between lookups are seen and every lookup costs a file read.
     */
    public static String getProperty(final String key) {
        // give command line arguments priority
        String returnValue = System.getProperty(key);
        if (returnValue != null) {
            return returnValue;
        }

        final Properties properties = new Properties();

        FileInputStream fis = null;
        try {
            if (propertiesFile != null) {
                log.info("Looking for custom property file");
                fis = new FileInputStream(new File(propertiesFile));
                properties.load(new DataInputStream(new BufferedInputStream(fis)));
            } else {
                // The package-path resource is preferred, and the root resource is tried only when
                // it is absent. If neither exists, load receives null and throws
                // NullPointerException, which is turned into the usage error.
                InputStream in = PropertiesHelper.class.getResourceAsStream(PROP_FILE);
                if (in == null) {
                    in = PropertiesHelper.class.getResourceAsStream(ALT_PROP_FILE);
                }
                properties.load(in);
            }
        } catch (final NullPointerException e) {
            usage(e);
        } catch (final FileNotFoundException e) {
            // A custom file path that does not exist ends in the same usage error as a missing
            // resource.
            usage(e);
        } catch (final IOException e) {
            throw new IllegalStateException(e);
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (final IOException e) {
                    throw new IllegalStateException(e);
                }
            }
        }

        // A key absent from the file and a key present with an empty value both end in the
        // IllegalStateException below.
        returnValue = properties.getProperty(key);
        if (returnValue instanceof String) {
            if (returnValue.length() != 0)
                return returnValue;
        }
        throw new IllegalStateException(String.format("The property %s is empty or non existent.", key));
    }

    /**
     * Always throws: it puts the bundled .default template into the message when it can read it,
     * and uses a shorter message when reading it throws IOException.
     */
    private static void usage(final Exception e) {
        final InputStream in = PropertiesHelper.class.getResourceAsStream(PROP_FILE + ".default");
        try {

            throw new IllegalStateException("Cannot access the property file. Does it exist ? Create a o11n-test.properties file in your classpath root. " + "You can use this template:\n" + TestHelper.streamToString(in), e);
        } catch (final IOException e1) {
            throw new IllegalStateException("Cannot access the property file. Does it exist ? [plus, cannot find a default template file to display here]", e);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (final IOException e1) {
                    throw new IllegalStateException("Cannot access the property file. Does it exist ? [plus, cannot find a default template file to display here]", e);
                }
            }
        }
    }

    /**
     * The host is the text before the first colon of the normalised URL.
     */
    public static String getServerHost() {
        return getServerURL().split(":")[0];
    }

    /**
     * Returns the port part of the normalised server URL, which is the same port used when
     * connecting the client.
     */
    public static String getServerJmsPort() {
        return getServerURL().split(":")[1];
    }

    public static String getServerInstallPath() {
        return getProperty(SERVER_INSTALL_PATH);
    }

    /**
     * Indicates which property file to read.
     */
    public static String getPropertiesFile() {
        return propertiesFile;
    }

    /**
     * Indicates which property file to read.
     */
    public static void setPropertiesFile(final String propertiesFile) {
        // The field is static, so this changes the source for every later getProperty call in the
        // JVM.
        PropertiesHelper.propertiesFile = propertiesFile;
        log.info("File " + propertiesFile);

    }

}
