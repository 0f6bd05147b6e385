package ch.dunes.plugin.ssh.config.xml;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * @deprecated Kept for backwards compatibility and migration.
 */
@Deprecated
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Identity", propOrder = { "standard", "certificate" })
public class Identity {

    // At most one of standard or certificate is expected; when both are set, the id logic and
    // migration use standard.
    protected Identity.Standard standard;
    protected Identity.Certificate certificate;

    /**
     * In case this Identity contains user name/password credentails then this
     * property will get its value.
     * 
     * Gets the value of the standard property.
     * 
     * @return possible object is {@link Identity.Standard }
     * 
     */
    public Identity.Standard getStandard() {
        return standard;
    }

    /**
     * Sets the value of the standard property.
     * 
     * @param value
     *            allowed object is {@link Identity.Standard }
     * 
     */
    public void setStandard(Identity.Standard value) {
        this.standard = value;
    }

    /**
     * If this identity uses certificates to login to the host then this
     * property will get a value.
     * 
     * Gets the value of the certificate property.
     * 
     * @return possible object is {@link Identity.Certificate }
     * 
     */
    public Identity.Certificate getCertificate() {
        return certificate;
    }

    /**
     * Sets the value of the certificate property.
     * 
     * @param value
     *            allowed object is {@link Identity.Certificate }
     * 
     */
    public void setCertificate(Identity.Certificate value) {
        this.certificate = value;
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
     *         &lt;element ref="{}certificate-path"/>
     *         &lt;element ref="{}user-name"/>
     *         &lt;element name="passphrase" type="{http://www.w3.org/2001/XMLSchema}string"/>
     *       &lt;/sequence>
     *     &lt;/restriction>
     *   &lt;/complexContent>
     * &lt;/complexType>
     * </pre>
     * 
     * 
     */
    @Deprecated
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {

    })
    public static class Certificate {

        // Binds to "certificate-path"; the passphrase is kept in plain text in the legacy file.
        @XmlElement(name = "certificate-path")
        protected String certificatePath;
        @XmlElement(name = "user-name")
        protected String userName;
        protected String passphrase;

        /**
         * Gets the value of the certificatePath property.
         * 
         * @return possible object is {@link String }
         * 
         */
        public String getCertificatePath() {
            return certificatePath;
        }

        /**
         * Sets the value of the certificatePath property.
         * 
         * @param value
         *            allowed object is {@link String }
         * 
         */
        public void setCertificatePath(String value) {
            this.certificatePath = value;
        }

        /**
         * Gets the value of the userName property.
         * 
         * @return possible object is {@link String }
         * 
         */
        public String getUserName() {
            return userName;
        }

        /**
         * Sets the value of the userName property.
         * 
         * @param value
         *            allowed object is {@link String }
         * 
         */
        public void setUserName(String value) {
            this.userName = value;
        }

        /**
         * Gets the value of the passphrase property.
         * 
         * @return possible object is {@link String }
         * 
         */
        public String getPassphrase() {
            return passphrase;
        }

        /**
         * Sets the value of the passphrase property.
         * 
         * @param value
         *            allowed object is {@link String }
         * 
         */
        public void setPassphrase(String value) {
            this.passphrase = value;
        }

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
     *         &lt;element ref="{}user-name"/>
     *         &lt;element name="password" type="{http://www.w3.org/2001/XMLSchema}string"/>
     *       &lt;/sequence>
     *     &lt;/restriction>
     *   &lt;/complexContent>
     * &lt;/complexType>
     * </pre>
     * 
     * 
     */
    @Deprecated
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {

    })
    public static class Standard {

        // Binds to "user-name"; this user name also becomes part of the connection id.
        @XmlElement(name = "user-name")
        protected String userName;
        protected String password;

        /**
         * Gets the value of the userName property.
         * 
         * @return possible object is {@link String }
         * 
         */
        public String getUserName() {
            return userName;
        }

        /**
         * Sets the value of the userName property.
         * 
         * @param value
         *            allowed object is {@link String }
         * 
         */
        public void setUserName(String value) {
            this.userName = value;
        }

        /**
         * Gets the value of the password property.
         * 
         * @return possible object is {@link String }
         * 
         */
        public String getPassword() {
            return password;
        }

        /**
         * Sets the value of the password property.
         * 
         * @param value
         *            allowed object is {@link String }
         * 
         */
        public void setPassword(String value) {
            this.password = value;
        }

    }

}
