package ch.dunes.model.webview;

import java.io.Serializable;
import java.net.URL;

/**
 * The library of web view components (tags) a plug-in brings: its jar, where the jar is, the
 * prefix of its tags (the plug-in's name) and the path of its tag specification in the jar.
 */
public class WebviewComponentsLibrary implements Serializable {

    private static final long serialVersionUID = 1L;

    private String jarName;
    /**
     * URL is Serializable, so every field goes along when the object is serialized.
     */
    private URL jarUrl;
    private String prefix;
    private String specificationPath;

    public String getJarName() {
        return jarName;
    }

    public void setJarName(String jarName) {
        this.jarName = jarName;
    }

    public void setJarUrl(URL jarUrl) {
        this.jarUrl = jarUrl;
    }

    public void setPrefix(String prefix) {
        this.prefix = prefix;
    }

    public void setSpecificationPath(String specificationPath) {
        this.specificationPath = specificationPath;
    }

    @Override
    public String toString() {
        // Fields that are not set print as "null".
        return prefix + " (" + jarName + " at " + jarUrl + ", " + specificationPath + ")";
    }
}
