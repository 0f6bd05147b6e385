/*
 * Static helpers for SSH host settings. They turn legacy XML folder objects into plain path
 * strings, pack a folder list into one delimited string and unpack it for storage, rebuild the
 * identifier the legacy format used, and make new random identifiers.
 */
package com.vmware.o11n.plugin.ssh.configuration;

import ch.dunes.plugin.ssh.config.xml.Folder;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

public class ConfigurationHelper {
    
    public static final String ROOT_FOLDERS_DELIMITER = "<DLMTR>";

    
    public static List<String> migrateFolderListToStringList(
            List<Folder> rootFoldersOld) {
        
        List<String> rootFolders = new ArrayList<String>();
        for (Folder rootFolder : rootFoldersOld) {
            rootFolders.add(rootFolder.getPath());
        }
        return rootFolders;
    }
    
    /**
     * Puts the delimiter only between items, so [/a, /b] gives "/a<DLMTR>/b"; a null or empty list
     * gives an empty string.
     */
    public static String encodeRootFolders(List<String> rootFolders) {
        StringBuilder encodedRootFolders = new StringBuilder();
        if (rootFolders != null) {
            Iterator<String> rootFoldersIterator = rootFolders.iterator();
            while (rootFoldersIterator.hasNext()) {
                String rootFolder = rootFoldersIterator.next();
                encodedRootFolders.append(rootFolder);
                if (rootFoldersIterator.hasNext()) {
                    encodedRootFolders.append(ROOT_FOLDERS_DELIMITER);
                }
            }
        }
        
        return encodedRootFolders.toString();
    }
    
    public static List<String> decodeRootFolders(String encodedRootFolders) {
        
        List<String> rootFolders = new ArrayList<String>();

        // Null or empty text yields an empty list. String.split also drops trailing empty pieces,
        // so a list holding one empty path comes back empty.
        if ((encodedRootFolders != null) && (!encodedRootFolders.isEmpty())) {
            String[] splittedRoots = encodedRootFolders.split(ROOT_FOLDERS_DELIMITER);
            for (String rootFolder : splittedRoots) {
                rootFolders.add(rootFolder);
            }
        }
        
        return rootFolders;
    }
    
    /**
     * Rebuilds the legacy id: user root, host h and port 22 give "root@h:22". The user part is
     * added only when both username and password are non-empty, so certificate hosts give "h:22".
     */
    public static String getOldId(SshHostConfiguration sshHostConfig) {
        String id = "";
        if ( (sshHostConfig.getUsername() != null && !sshHostConfig.getUsername().isEmpty()) &&
             (sshHostConfig.getPassword() != null && !sshHostConfig.getPassword().isEmpty()) ) {
            id = sshHostConfig.getUsername() + "@" + sshHostConfig.getHostname() + ":" + sshHostConfig.getPort();
        } else {
            id = sshHostConfig.getHostname() + ":" + sshHostConfig.getPort();
        }
        return id;
    }
    
    public static String generateRandomId() {
        return UUID.randomUUID().toString();
    }
}
