/*
 * Finds a help page on the classpath. The given class's loader is used when it has one, otherwise
 * this class's loader; a missing resource leaves the page URL null.
 */
package ch.dunes.gui.help;

/**
 * A specialized HtmlHelpPage that loads docs as resources.
 */

public class ResourceHelpPage extends HtmlHelpPage {

    public ResourceHelpPage(String resourceName) {
        this(resourceName, null);
    }

    public ResourceHelpPage(String resourceName, Class clazz) {
        ClassLoader cl = this.getClass().getClassLoader();
        
        if(clazz != null) {
            ClassLoader clazzLoader = clazz.getClassLoader();
            if (clazzLoader != null) {
                cl = clazzLoader;
            }
        }

        setUrl(cl.getResource(resourceName));
    }
}
