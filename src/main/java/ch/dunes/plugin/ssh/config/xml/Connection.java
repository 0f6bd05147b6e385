package ch.dunes.plugin.ssh.config.xml;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * @deprecated Kept for backwards compatibility and migration.
 */
@Deprecated
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Connection", propOrder = {

})
public class Connection {

    // Binds to the "host-name" element of the legacy XML file.
    @XmlElement(name = "host-name")
    protected String hostName;
    // The schema default of 22 only applies when JAXB fills the field; getPort supplies the same
    // default in code.
    @XmlElement(defaultValue = "22")
    protected Integer port;
    protected Identity identity;
    @XmlElement(name = "root-folders")
    protected Connection.RootFolders rootFolders;

    /**
     * Gets the value of the hostName property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getHostName() {
        return hostName;
    }

    /**
     * Sets the value of the hostName property.
     * 
     * @param value
     *            allowed object is {@link String }
     * 
     */
    public void setHostName(String value) {
        this.hostName = value;
    }

    /**
     * Gets the value of the port property.
     * 
     * @return possible object is {@link Integer }
     * 
     */
    public Integer getPort() {
        // A missing port is replaced with 22 and stored back, so after the first call the field is
        // never null.
        if (port == null) {
            port = new Integer(22);
        }
        return port;
    }

    /**
     * Sets the value of the port property.
     * 
     * @param value
     *            allowed object is {@link Integer }
     * 
     */
    public void setPort(Integer value) {
        this.port = value;
    }

    /**
     * Gets the value of the identity property.
     * 
     * @return possible object is {@link Identity }
     * 
     */
    public Identity getIdentity() {
        return identity;
    }

    /**
     * Sets the value of the identity property.
     * 
     * @param value
     *            allowed object is {@link Identity }
     * 
     */
    public void setIdentity(Identity value) {
        this.identity = value;
    }

    /**
     * Gets the value of the rootFolders property.
     * 
     * @return possible object is {@link Connection.RootFolders }
     * 
     */
    public Connection.RootFolders getRootFolders() {
        return rootFolders;
    }

    /**
     * Sets the value of the rootFolders property.
     * 
     * @param value
     *            allowed object is {@link Connection.RootFolders }
     * 
     */
    public void setRootFolders(Connection.RootFolders value) {
        this.rootFolders = value;
    }

    /**
     * <p>
     * Java class for anonymous complex type.
     * 
     * <p>
     * The following schema fragment specifies the expected content contained
     * within this class.
     * 
     * <pre>
     * &lt;complexType>
     *   &lt;complexContent>
     *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
     *       &lt;sequence>
     *         &lt;element ref="{}root-folder" maxOccurs="unbounded" minOccurs="0"/>
     *       &lt;/sequence>
     *     &lt;/restriction>
     *   &lt;/complexContent>
     * &lt;/complexType>
     * </pre>
     * 
     * 
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = { "rootFolder" })
    public static class RootFolders {

        // Each "root-folder" element becomes one Folder entry; the list keeps document order.
        @XmlElement(name = "root-folder")
        protected List<Folder> rootFolder;

        /**
         * Gets the value of the rootFolder property.
         * 
         * <p>
         * This accessor method returns a reference to the live list, not a
         * snapshot. Therefore any modification you make to the returned list
         * will be present inside the JAXB object. This is why there is not a
         * <CODE>set</CODE> method for the rootFolder property.
         * 
         * <p>
         * For example, to add a new item, do as follows:
         * 
         * <pre>
         * getRootFolder().add(newItem);
         * </pre>
         * 
         * 
         * <p>
         * Objects of the following type(s) are allowed in the list
         * {@link Folder }
         * 
         * 
         */
        public List<Folder> getRootFolder() {
            // Created lazily so callers can always add to the returned list; an absent element
            // yields an empty list, not null.
            if (rootFolder == null) {
                rootFolder = new ArrayList<Folder>();
            }
            return this.rootFolder;
        }

    }

    /**
     * Returns the id of this connection
     * 
     * @return the id
     */
    public String getId() {
        // The id is derived from host, port and user name, not stored, so changing any of them
        // changes the id.
        return ConnectionHelper.getId(this);
    }
}
