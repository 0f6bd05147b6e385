/*
 * A mutable username and password pair that the factory builds and hands to LDAP connection setup.
 */
package ch.dunes.common.object.interfaces;

public interface ICredentials {

    public abstract String getUsername();

    public abstract void setUsername(String username);

    public abstract String getPassword();

    public abstract void setPassword(String password);

    public abstract String getAuthenticationString();
}
