/*
 * Holds the state shared by remote files and folders: the composite external ID, the full remote
 * path, and the host name and port. The host name and port are copied from the SshHost once, at
 * construction, so later changes to that host are not seen by an existing entry.
 */
package ch.dunes.plugin.ssh;

import ch.dunes.vso.sdk.api.ScriptingAttribute;

import com.vmware.o11n.plugin.ssh.model.SshHost;

public class SshFileSystemEntry {
    private String externalId;
    private String fullPath;
    private String hostname;
    /**
     * Stays 22 when the entry is built without an SshHost, and hostname then stays null.
     */
    private int port = 22;
    
    public SshFileSystemEntry(SshHost sshHost, String externalId, String fullPath) {
        this.externalId = externalId;
        this.fullPath = fullPath;
        if (sshHost != null) {
            this.hostname = sshHost.getHostname();
            this.port = sshHost.getPort();
        }
    }

    public String getExternalId() {
        return externalId;
    }

    public String getFullPath() {
        return fullPath;
    }
    
    @ScriptingAttribute(value = "File full path")
    public String getPath() {
        return fullPath;
    }
    
    @ScriptingAttribute(value = "SSH Hostname to access this file or folder")
    public String getHostname() {
        return hostname;
    }

    @ScriptingAttribute(value = "SSH port to access this file or folder")
    public Integer getPort() {
        // The int field is autoboxed, so this never returns null.
        return port;
    }

}
