package ch.dunes.plugin.ssh.config.xml;

import javax.xml.bind.annotation.XmlRegistry;

/**
 * This object contains factory methods for each Java content interface and Java
 * element interface generated in the ch.dunes.plugin.ssh.config.xml package.
 * <p>
 * An ObjectFactory allows you to programatically construct new instances of the
 * Java representation for XML content. The Java representation of XML content
 * can consist of schema derived interfaces and classes representing the binding
 * of schema type definitions, element declarations and model groups. Factory
 * methods for each of these are provided in this class.
 * 
 */
@XmlRegistry
@Deprecated
public class ObjectFactory {

    /**
     * Create a new ObjectFactory that can be used to create new instances of
     * schema derived classes for package: ch.dunes.plugin.ssh.config.xml
     * 
     */
    public ObjectFactory() {}

    /**
     * Create an instance of {@link Identity }
     * 
     */
    public Identity createIdentity() {
        // Used by JAXB to create instances while unmarshalling the legacy XML. These factory
        // methods just call the constructors and add no defaults.
        return new Identity();
    }

    /**
     * Create an instance of {@link Identity.Certificate }
     * 
     */
    public Identity.Certificate createIdentityCertificate() {
        return new Identity.Certificate();
    }

    /**
     * Create an instance of {@link Identity.Standard }
     * 
     */
    public Identity.Standard createIdentityStandard() {
        return new Identity.Standard();
    }

    /**
     * Create an instance of {@link Connections }
     * 
     */
    public Connections createConnections() {
        return new Connections();
    }

    /**
     * Create an instance of {@link Connection.RootFolders }
     * 
     */
    public Connection.RootFolders createConnectionRootFolders() {
        return new Connection.RootFolders();
    }

    /**
     * Create an instance of {@link Folder }
     * 
     */
    public Folder createFolder() {
        return new Folder();
    }

    /**
     * Create an instance of {@link Connection }
     * 
     */
    public Connection createConnection() {
        return new Connection();
    }

}
