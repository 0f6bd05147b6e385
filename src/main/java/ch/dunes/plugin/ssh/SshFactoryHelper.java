/*
 * Splits and joins composite IDs made of a host ID, the delimiter and a remote path, so that one
 * string can carry both the SSH host and the path.
 */
package ch.dunes.plugin.ssh;

public final class SshFactoryHelper {
    
    public static final String ID_DELIMITER = "<DLMT>";

    public static String getSshHostId(String id) {
        String sshHostId = id;
        if (id != null && id.contains(ID_DELIMITER)) {
            // Only the first delimiter counts: "h1<DLMT>/a" gives "h1", and an id without a
            // delimiter is returned whole.
            sshHostId = id.substring(0, id.indexOf(ID_DELIMITER));
        }
        return sshHostId;
    }

    public static String getPathFromId(String id) {
        // Stays null when id is null or has no delimiter.
        String path = null;
        if (id != null && id.contains(ID_DELIMITER)) {
            path = id.substring(id.indexOf(ID_DELIMITER) + ID_DELIMITER.length());
        }
        return path;
    }
    
    public static String makeId(String firstPart, String secondPart) {
        String id = firstPart + ID_DELIMITER + secondPart;
        return id;
    }

}
