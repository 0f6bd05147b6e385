/*
 * Resolves composite IDs for one session to SSH hosts, files and folders, lists remote folder
 * contents over SSH, and relays host configuration changes to the session's notification handler.
 * Hosts are copied from the SshHostManager singleton into a local map. One SSH2Session per host ID
 * is opened lazily and then cached, and reloading a host disconnects its session so that new
 * settings take effect. The constructor loads the hosts and registers the factory as a listener;
 * uninstall must be called to unregister it and disconnect its sessions.
 */
package ch.dunes.plugin.ssh;

import ch.dunes.reflection.Reflector;
import ch.dunes.ssh2.SSH2Session;
import ch.dunes.vso.sdk.api.ErrorLevel;
import ch.dunes.vso.sdk.api.HasChildrenResult;
import ch.dunes.vso.sdk.api.IPluginFactory;
import ch.dunes.vso.sdk.api.IPluginNotificationHandler;
import ch.dunes.vso.sdk.api.PluginExecutionException;
import ch.dunes.vso.sdk.api.QueryResult;

import com.jcraft.jsch.JSchException;
import com.vmware.o11n.plugin.ssh.model.ISshConfigurationNotificationListener;
import com.vmware.o11n.plugin.ssh.model.SshHost;
import com.vmware.o11n.plugin.ssh.model.SshHostManager;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.log4j.Logger;

public class SshPluginFactory implements IPluginFactory, ISshConfigurationNotificationListener {
    protected static Logger log = Logger.getLogger(SshPluginFactory.class);
    
    protected String username;
    protected String password;
    protected IPluginNotificationHandler notificationHandler;
    /**
     * Maps host ID to host and is refreshed by reloadSshHosts and reloadSshHost; find and
     * findRelation read it.
     */
    protected Map<String, SshHost> sshHosts = new ConcurrentHashMap<>();
    /**
     * Maps host ID to a connected session; an entry lives until its host is reloaded or cleared.
     */
    protected Map<String, SSH2Session> ssh2Sessions = new ConcurrentHashMap<>();
    protected String pluginName;
    protected String sessionId;

    private enum NotificationType { INVALIDATE, DELETED, UPDATED }

    public SshPluginFactory(String username, String password, IPluginNotificationHandler notificationHandler, String pluginName, String sessionId) {
        this.username = username;
        this.password = password;
        this.notificationHandler = notificationHandler;
        this.pluginName = pluginName;
        this.sessionId = sessionId;
        
        reloadSshHosts();
        // Registration keeps this factory referenced by the singleton until uninstall removes it.
        SshHostManager.getInstance().addListener(this);
    }
    
    public void uninstall() {
        SshHostManager.getInstance().removeListener(this);
        // Sessions are disconnected here but left in the map.
        for (SSH2Session ssh2session : ssh2Sessions.values()) {
            ssh2session.disconnect();
        }
    }
    
    @Override
    public Object find(String type, String id) {
        try  {
            // For example, id "h1<DLMT>/var/log" gives host ID "h1" and path "/var/log".
            String sshHostId = SshFactoryHelper.getSshHostId(id);
            if (SshPluginConstants.Finders.SSH_HOST.equals(type)) {
                // Null when the host is not in the local map, for example after it was deleted and
                // reloaded.
                return sshHosts.get(sshHostId);
            } else {
                String path = SshFactoryHelper.getPathFromId(id);
                // File and folder objects are built without touching the remote side; an unknown
                // host only leaves hostname null and port 22.
                SshHost sshHost = sshHosts.get(sshHostId);
                if (SshPluginConstants.Finders.FILE.equals(type)) {
                    return new SshFile(sshHost, id, path);
                } else if (SshPluginConstants.Finders.ROOT_FOLDER.equals(type)) {
                    return new SshFolder(sshHost, id, path);
                } else if (SshPluginConstants.Finders.FOLDER.equals(type)) {
                    return new SshFolder(sshHost, id, path);
                } else {
                    log.warn("find() --> Unknown type '" + type + "'");
                } 
            }
        } catch (Exception e) {
            // Any failure is logged and ends in a null result.
            log.error("find() --> ", e);
        }
        
        return null;
    }
    
    /**
     * Returns the cached session for the host or opens a new one, choosing credentials by the host
     * configuration.
     */
    protected SSH2Session getSSH2Session(SshHost sshHost) throws JSchException, FileNotFoundException {
        String id = sshHost.getId();
        if (ssh2Sessions.containsKey(id)) {
            return ssh2Sessions.get(id);
        } else {
            SSH2Session ssh2Session;
            // With neither a password nor a passphrase configured, the session logs in as this
            // factory's user with its password; otherwise the host's own username is used, with
            // its password when password authentication is set, or else with the key file at the
            // certificate path and the passphrase.
            if (sshHost.getSshHostConfiguration().getPassword() == null && sshHost.getSshHostConfiguration().getPassphrase() == null ) {
                ssh2Session = new SSH2Session(sshHost.getHostname(), this.username, sshHost.getPort());
                ssh2Session.connectWithPassword(this.password);
            } else {
                if (sshHost.getSshHostConfiguration().isPasswordAuthentication()) {
                    ssh2Session = new SSH2Session(sshHost.getHostname(), sshHost.getUsername(), sshHost.getPort());
                    ssh2Session.connectWithPassword(sshHost.getSshHostConfiguration().getPassword());
                } else {
                    ssh2Session = new SSH2Session(sshHost.getHostname(), sshHost.getUsername(), sshHost.getPort());
                    ssh2Session.connectWithIdentity(sshHost.getSshHostConfiguration().getCertificatePath(), 
                            sshHost.getSshHostConfiguration().getPassphrase());
                }
            }
            // A session is cached only after connecting succeeds; a failed connect throws and
            // caches nothing.
            ssh2Sessions.put(id, ssh2Session);
            return ssh2Session;
        }
    }

    @Override
    public List<?> findRelation(String parentType, String parentId, String relationName) {
        if (parentId == null) {
            // A null parent means the root, so every host is taken straight from SshHostManager,
            // whatever the relation name, and not from the local map.
            return SshHostManager.getInstance().getSshHosts();
        } else {
            try {
                String sshHostId = SshFactoryHelper.getSshHostId(parentId);
                // An unknown host ID gives null here, and the exception this causes below lands in
                // the generic catch with a null result.
                SshHost sshHost = sshHosts.get(sshHostId);
                if (SshPluginConstants.Relations.SSH_HOSTS_TO_ROOT_FOLDERS.equals(relationName)) {
                    List<SshFileSystemEntry> files = new ArrayList<>();
                    // Root folders come from the host configuration, so no SSH connection is
                    // opened for them.
                    List<String> folders = sshHost.getRootFolders();
                    for (String folder : folders) {
                        // Each child ID reuses the parent's host ID so that find can resolve it:
                        // host "h1" and folder "/tmp" give "h1<DLMT>/tmp".
                        String externalId = SshFactoryHelper.makeId(sshHostId, folder);
                        SshFolder sshFolder = new SshFolder(sshHost, externalId.toString(), folder);
                        files.add(sshFolder);
                    }
                    return files;
                } else if (SshPluginConstants.Relations.FOLDERS_TO_FOLDERS.equals(relationName)) {
                    SSH2Session ssh2Session = getSSH2Session(sshHost);
                    String folderPath = SshFactoryHelper.getPathFromId(parentId);
                    List<SshFileSystemEntry> files = new ArrayList<>();
                    // Each returned string becomes both the child's path and, through its ID, the
                    // folder path of that child's own later listing.
                    String[] paths = ssh2Session.listDir(folderPath);
                    for (String path : paths) {
                        String externalId = SshFactoryHelper.makeId(sshHostId, path);
                        SshFolder folder = new SshFolder(sshHost, externalId.toString(), path);
                        files.add(folder);
                    }
                    return files;
                } else if (SshPluginConstants.Relations.FOLDERS_TO_FILES.equals(relationName)) {
                    SSH2Session ssh2Session = getSSH2Session(sshHost);
                    String folderPath = SshFactoryHelper.getPathFromId(parentId);
                    List<SshFileSystemEntry> files = new ArrayList<>();
                    // As with folders, each returned string is the file's path and its ID suffix.
                    String[] paths = ssh2Session.listFile(folderPath);
                    for (String path : paths) {
                        String externalId = SshFactoryHelper.makeId(sshHostId, path);
                        SshFile file = new SshFile(sshHost, externalId.toString(), path);
                        files.add(file);
                    }
                    return files;
                }
            } catch(FileNotFoundException e) {
                try {
                    notificationHandler.notifyMessage(ErrorLevel.Error, parentType, parentId, e.getMessage());
                } catch (Exception subE) {
                    log.error("findRelation() --> ", subE);
                }
                return null;
            } catch(JSchException e) {
                try {
                    notificationHandler.notifyMessage(ErrorLevel.Error, parentType, parentId, e.getMessage());
                } catch (Exception subE) {
                    log.error("findRelation() --> ", subE);
                }
                return null;
            } catch (Exception e) {
                log.error("findRelation() --> ", e);
                return null;
            }
        }
        // Reached for any relation name not handled above.
        return null;
    }
    
    @Override
    public HasChildrenResult hasChildrenInRelation(String parentType,
            String parentId, String relationName) {
        // Always Unknown, so no children are probed here.
        return HasChildrenResult.Unknown;
    }

    @Override
    public QueryResult findAll(String type, String query) {
        // Queries are not supported and always give null.
        return null;
    }

    @Override
    public void executePluginCommand(String cmd) throws PluginExecutionException {
        try {
            // Passes the command to Reflector with this factory as the target; the result is only
            // logged at debug level, and any exception is logged and swallowed, so no
            // PluginExecutionException reaches the caller.
            Object result = Reflector.invokeExpressionOnTarget(cmd, this);
            log.debug("executePluginCommand() : " +cmd + ", result=" + result);
        } catch (Exception e) {
            log.error("executePluginCommand() : " +cmd + ", exception=" + e);
        }
    }

    @Override
    public void notifyElementInvalidate(String type, String id) {
        // Goes through invalidate, the same path that a command run by executePluginCommand can
        // trigger.
        invalidate(type, id);
    }

    @Override
    public void notifyElementUpdated(String type, String id) {
        notificationTemplate(type, id, NotificationType.UPDATED);
    }

    @Override
    public void notifyElementDeleted(String type, String id) {
        notificationTemplate(type, id, NotificationType.DELETED);
    }
    
    public void invalidateAll() {
        try {
            reloadSshHosts();
            // After all hosts are reloaded, the root type is notified with a null ID.
            notificationHandler.notifyElementInvalidate(SshPluginConstants.Finders.ROOT, null);
        } catch (Exception e) {
            log.error("invalidateAll() --> ", e);
        }
    }
    
    public void invalidate(String type, String id) {
        notificationTemplate(type, id, NotificationType.INVALIDATE);
    }

    /**
     * Refreshes the local host state before notifying the handler: the root type reloads every
     * host and clears every session, a host type reloads only that host and its session, and files
     * and folders need no reload.
     */
    private void notificationTemplate(String type, String id, NotificationType notificationType) {
        try {
            if (SshPluginConstants.Finders.ROOT.equals(type)) {
                reloadSshHosts();
                // Root notifications always carry a null ID, whatever id was passed.
                notify(type, null, notificationType);
            } else if (SshPluginConstants.Finders.SSH_HOST.equals(type)) {
                reloadSshHost(id);
                notify(type, id, notificationType);
            } else if (SshPluginConstants.Finders.ROOT_FOLDER.equals(type) 
                    || SshPluginConstants.Finders.FOLDER.equals(type)
                    || SshPluginConstants.Finders.FILE.equals(type)) {
                notify(type, id, notificationType);
            } else {
                // Unknown types are ignored, with only a debug line logged.
                log.debug("Unknown type to notify to: '" + type + "'");
            }
        } catch(Exception e) {
            log.error("notificationTemplate() --> ", e);
        }
    }
    
    private void notify(String type, String id, NotificationType notificationType) {
        if (NotificationType.INVALIDATE.equals(notificationType)) {
            notificationHandler.notifyElementInvalidate(type, id);              
        } else if (NotificationType.DELETED.equals(notificationType)) {
            notificationHandler.notifyElementDeleted(type, id);
        } else if (NotificationType.UPDATED.equals(notificationType)) {
            notificationHandler.notifyElementUpdated(type, id);
        }
    }
    
    public String getSessionId() {
        return sessionId;
    }

    ///////////////////////////////////
    // SSH Hosts and Sessions handling
    ///////////////////////////////////
    
    protected void reloadSshHosts() {
        // The manager's list is fetched first; then the map and all sessions are cleared, so each
        // host reconnects with its current settings on next use.
        List<SshHost> hosts = SshHostManager.getInstance().getSshHosts();
        sshHosts.clear();
        clearAllSshSessions();
        for (SshHost host: hosts) {
            sshHosts.put(host.getId(), host);
        }
    }
    
    protected void reloadSshHost(String id) {
        if (id != null && !id.isEmpty()) {
            sshHosts.remove(id);
            // Dropping the session forces the next listing to reconnect with the updated host's
            // settings.
            clearSshSession(id);
            SshHost host = SshHostManager.getInstance().getSshHost(id);
            // A host the manager no longer knows stays removed, so find then returns null for it.
            if (host != null) {
                sshHosts.put(host.getId(), host);
            }
        }
    }
    
    /**
     * Removes the session from the cache and disconnects it.
     */
    protected void clearSshSession(String id) {
        SSH2Session ssh2Session = ssh2Sessions.remove(id);
        if (ssh2Session != null) {
            ssh2Session.disconnect();
        }
    }
    
    protected void clearAllSshSessions() {
        // Removing entries while iterating is allowed here because ConcurrentHashMap key-set
        // iterators are weakly consistent and do not throw ConcurrentModificationException.
        for (String id : ssh2Sessions.keySet()) {
            clearSshSession(id);
        }
    }
    
}
