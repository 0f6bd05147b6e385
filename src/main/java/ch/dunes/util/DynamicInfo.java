package ch.dunes.util;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Build information of the running application, read once from the class path resource
 * ch/dunes/util/DynamicInfo.properties that the build writes (keys application.version,
 * build.number, build.date and splash.name). A system property of the same key, prefixed with
 * "ch.dunes.", overrides the file. Each value is null when neither gives it.
 */
public final class DynamicInfo {

    private static final Logger log = LoggerFactory.getLogger(DynamicInfo.class);
    private static final String RESOURCE = "ch/dunes/util/DynamicInfo.properties";
    /**
     * Static fields initialize in textual order, and load() uses log, so INFO must stay declared
     * after log.
     */
    private static final Properties INFO = load();

    private DynamicInfo() {
    }

    public static String getApplicationVersion() {
        return get("application.version");
    }

    public static String getBuildNumber() {
        return get("build.number");
    }

    public static String getBuildDate() {
        return get("build.date");
    }

    /**
     * @return the class path name of the splash image to show at start
     */
    public static String getSplashName() {
        return get("splash.name");
    }

    private static String get(String key) {
        // The system property is read on every call, so one set after class load still overrides
        // the file.
        String value = System.getProperty("ch.dunes." + key);
        if (value == null) {
            value = INFO.getProperty(key);
        }
        // A blank value counts as unset. Values are returned trimmed.
        return (value == null || value.trim().length() == 0) ? null : value.trim();
    }

    private static Properties load() {
        Properties props = new Properties();
        // A missing resource leaves the properties empty, so only system properties give values.
        InputStream in = DynamicInfo.class.getClassLoader().getResourceAsStream(RESOURCE);
        if (in != null) {
            try {
                props.load(in);
            } catch (IOException e) {
                // A read failure is only logged; the getters then fall back to system properties
                // or null.
                log.warn("Unable to read " + RESOURCE, e);
            } finally {
                try {
                    in.close();
                } catch (IOException e) {
                    log.debug("Unable to close " + RESOURCE, e);
                }
            }
        }
        return props;
    }
}
