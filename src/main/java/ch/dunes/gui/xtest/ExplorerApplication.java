/*
 * Starts the desktop explorer. main installs the look and feel and loads the application
 * definition from an XML resource; a startup the base class has not handled opens a window on the
 * filesystem root.
 */
package ch.dunes.gui.xtest;

import ch.dunes.gui.UIUtils;
import ch.dunes.gui.application.Application;
import ch.dunes.gui.application.xml.ApplicationReader;

import java.io.File;

public class ExplorerApplication extends Application {
    public String getApplicationPreferencesName() {
        return "dunes-sops"; //$NON-NLS-1$
    }

    public boolean applicationStarted (String[] args) {
            // When the superclass reports that it handled startup, the default root window is not
            // opened.
            if (super.applicationStarted(args))
                    return true;

            FileElement root = new FileElementDir(new File("/"));
            showWindow(root);
            return true;
    }

    public static void main(String[] args) {
        try {
            UIUtils.setDunesLookAndFeel();

            ApplicationReader.loadResourceApplication(
                            ExplorerApplication.class.getClassLoader(), "ch/dunes/gui/xtest/Explorer_app.xml", args); //$NON-NLS-1$
        } catch (Exception e) {
            // Any failure while setting the look and feel or loading the definition is passed to
            // initError.
            ExplorerApplication.initError(e);
        }
    }
}
