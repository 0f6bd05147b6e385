/*
 * A scripting-visible folder entry whose name comes from its full path through
 * FileHelper.getFileName; getFolderName and getName return the same value.
 */
package ch.dunes.plugin.ssh;

import ch.dunes.io.FileHelper;
import ch.dunes.vso.sdk.api.ScriptingAttribute;

import com.vmware.o11n.plugin.ssh.model.SshHost;

public class SshFolder extends SshFileSystemEntry {

    public SshFolder(SshHost sshHost, String externalId, String fullPath) {
        super(sshHost, externalId, fullPath);
    }

    @ScriptingAttribute(value = "Folder name")
    public String getFolderName() {
        return FileHelper.getFileName(getFullPath());
    }

    @ScriptingAttribute(value = "Folder name")
    public String getName() {
        return FileHelper.getFileName(getFullPath());
    }

}
