/*
 * Names the types and relations that SshPluginFactory switches on. Finders values are matched
 * against the type argument of find and of the notification methods, and Relations values against
 * relationName in findRelation.
 */
package ch.dunes.plugin.ssh;

public final class SshPluginConstants {
    public static final String PLUGIN_NAME = "SSH";
    public static final String PLUGIN_DISPLAY_NAME = "SSH";
    public static final String PLUGIN_DESCRIPTION = "SSH Plug-In";
    public static final String MAIN_DATASOURCE = "main-datasource";

    public static final class Finders {
        public static final String ROOT = "RootFinder";
        public static final String SSH_HOST = "Host";
        public static final String ROOT_FOLDER = "RootFolder";
        public static final String FOLDER = "Folder";
        public static final String FILE = "File";
    }

    public static final class Relations {
        /**
         * This name is never compared: findRelation returns every host whenever parentId is null.
         */
        public static final String ROOT_TO_SSH_HOSTS = "sshHosts";
        public static final String SSH_HOSTS_TO_ROOT_FOLDERS = "rootFolders";
        public static final String FOLDERS_TO_FOLDERS = "folders";
        public static final String FOLDERS_TO_FILES = "files";
    }

}
