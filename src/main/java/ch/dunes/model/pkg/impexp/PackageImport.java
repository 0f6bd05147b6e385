package ch.dunes.model.pkg.impexp;

import ch.dunes.model.configuration.ConfigurationImportOptions;
import ch.dunes.model.pkg.Package;

import java.io.Serializable;
import java.security.cert.X509Certificate;
import java.util.Vector;

/**
 * A package file read for import: the package, its elements, the certificate of its owner, and
 * what the checks of the file found. The user chooses the elements to import (setImportIt) and the
 * options, then the import is done with it.
 */
public class PackageImport implements Serializable {

    private static final long serialVersionUID = 1L;

    private final Package toImportPackage;
    /**
     * The list itself is returned, not a copy. Elements are added to it and chosen through it, and
     * importPackageImport reads it in this order.
     */
    private final Vector<PackageImportElement> elements = new Vector<PackageImportElement>();
    /**
     * May be null. The import then skips the certificate even when importCertificate is set.
     */
    private final X509Certificate ownerCertificate;
    /**
     * Every check flag starts false and stays false until its setter is called, so an unchecked
     * file reads as new, untrusted, invalid and unverified.
     */
    private boolean newOwnerCertificate;
    private boolean certificateTrusted;
    private boolean certificateValid;
    private boolean verified;
    /**
     * The certificate is imported only when this is set and a certificate is present.
     */
    private boolean importCertificate;
    /**
     * Never null. It is handed only to configuration element imports, so callers change its
     * settings in place.
     */
    private final ConfigurationImportOptions configurationImportOptions = new ConfigurationImportOptions();

    public PackageImport(Package toImportPackage, X509Certificate ownerCertificate) {
        this.toImportPackage = toImportPackage;
        this.ownerCertificate = ownerCertificate;
    }

    public Package getToImportPackage() {
        return toImportPackage;
    }

    public Vector<PackageImportElement> getElements() {
        return elements;
    }

    public X509Certificate getOwnerCertificate() {
        return ownerCertificate;
    }

    /**
     * @return true when the owner certificate is not among the certificates known here
     */
    public boolean isNewOwnerCertificate() {
        return newOwnerCertificate;
    }

    public void setNewOwnerCertificate(boolean newOwnerCertificate) {
        this.newOwnerCertificate = newOwnerCertificate;
    }

    /**
     * @return true when the owner certificate is known here, or issued by a certificate known here
     */
    public boolean isCertificateTrusted() {
        return certificateTrusted;
    }

    public void setCertificateTrusted(boolean certificateTrusted) {
        this.certificateTrusted = certificateTrusted;
    }

    /**
     * @return true when the owner certificate is within its validity dates
     */
    public boolean isCertificateValid() {
        return certificateValid;
    }

    public void setCertificateValid(boolean certificateValid) {
        this.certificateValid = certificateValid;
    }

    /**
     * @return true when every file of the package matched its signature
     */
    public boolean isVerified() {
        return verified;
    }

    public void setVerified(boolean verified) {
        this.verified = verified;
    }

    /**
     * @return true when the owner certificate is to be added to the known certificates on import
     */
    public boolean isImportCertificate() {
        return importCertificate;
    }

    public void setImportCertificate(boolean importCertificate) {
        this.importCertificate = importCertificate;
    }

    public ConfigurationImportOptions getConfigurationImportOptions() {
        return configurationImportOptions;
    }
}
