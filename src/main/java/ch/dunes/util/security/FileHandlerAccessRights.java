package ch.dunes.util.security;

import java.io.File;

/**
 * Decides whether server-side code (plug-ins, scripting) may read or write a local file.
 */
public interface FileHandlerAccessRights {

    enum Rights {
        read, write
    }

    /**
     * True when this kind of access to the file is allowed.
     */
    boolean hasRights(File file, Rights rights);
}
