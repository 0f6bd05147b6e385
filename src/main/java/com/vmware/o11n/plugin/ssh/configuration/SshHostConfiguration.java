package com.vmware.o11n.plugin.ssh.configuration;

import java.util.ArrayList;
import java.util.List;

/**
 * The stored settings of one SSH host: address, user, credentials (a password, or a private key
 * file with its passphrase) and the root folders shown in the inventory.
 */
public class SshHostConfiguration {

    private String id;
    private String hostname;
    /**
     * Boxed so the port can be left unset as null; unboxing it without a check throws.
     */
    private Integer port;
    private String username;
    /**
     * Selects the credentials that apply: password when true, certificatePath with passphrase when
     * false.
     */
    private boolean passwordAuthentication;
    private String password;
    private String passphrase;
    private String certificatePath;
    /**
     * Starts empty, so it is null only after setRootFolders(null). The getter returns this same
     * list, so a caller's edits change the configuration.
     */
    private List<String> rootFolders = new ArrayList<String>();

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getHostname() {
        return hostname;
    }

    public void setHostname(String hostname) {
        this.hostname = hostname;
    }

    public Integer getPort() {
        return port;
    }

    public void setPort(Integer port) {
        this.port = port;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    /**
     * @return true for password authentication, false for a private key file
     */
    public boolean isPasswordAuthentication() {
        return passwordAuthentication;
    }

    public void setPasswordAuthentication(boolean passwordAuthentication) {
        this.passwordAuthentication = passwordAuthentication;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getPassphrase() {
        return passphrase;
    }

    public void setPassphrase(String passphrase) {
        this.passphrase = passphrase;
    }

    /**
     * @return the path of the private key file on the server
     */
    public String getCertificatePath() {
        return certificatePath;
    }

    public void setCertificatePath(String certificatePath) {
        this.certificatePath = certificatePath;
    }

    public List<String> getRootFolders() {
        return rootFolders;
    }

    public void setRootFolders(List<String> rootFolders) {
        this.rootFolders = rootFolders;
    }

    /**
     * Leaves out the password and the passphrase.
     */
    @Override
    public String toString() {
        // certificatePath is left out of this text as well; a field added here must not bring in
        // password or passphrase.
        return "SshHostConfiguration[id=" + id + ", hostname=" + hostname + ", port=" + port + ", username=" + username
                + ", passwordAuthentication=" + passwordAuthentication + ", rootFolders=" + rootFolders + "]";
    }
}
