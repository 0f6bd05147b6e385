package ch.dunes.model.x509;

import ch.dunes.model.annotation.VSOAllowedServerMode;
import ch.dunes.model.annotation.VSOMethodId;
import ch.dunes.util.DunesServerException;

import com.vmware.o11n.security.annotations.AdminRestricted;

import java.rmi.RemoteException;
import java.security.cert.X509Certificate;

/**
 * 
 * ICertificateFactory Interface 
 * 
 */
public interface ICertificateFactory {

    /**
     * Gets all server certificates.
     * 
     * @return list of server certificates
     */
    @VSOMethodId("getAvailableCertificates")
    @VSOAllowedServerMode
    X509Certificate[] getAvailableCertificates() throws DunesServerException, RemoteException;

    /**
     * Imports a user certificate.
     * 
     * @param certificate server certificate to import
     */
    @VSOMethodId("importCertificate")
    @VSOAllowedServerMode
    @AdminRestricted
    boolean importCertificate(X509Certificate certificate, boolean overwriteExisting) throws DunesServerException, RemoteException;

    /**
     * Removes a user certificate.
     * 
     * @param certificate
     *            server certificate to remove
     */
    @VSOMethodId("removeCertificate")
    @VSOAllowedServerMode
    @AdminRestricted
    boolean removeCertificate(X509Certificate certificate) throws DunesServerException, RemoteException;

    /**
     * Gets the self certificate of the server.
     * 
     * @return self-signed server certificate
     */
    @VSOMethodId("getSelfCertificate")
    @VSOAllowedServerMode
    X509Certificate getSelfCertificate() throws DunesServerException, RemoteException;

    /**
     * Creates a certificate signing request in pkcs#10V1 format.
     * 
     * @return PKCS#10 certificate request
     */
    @VSOMethodId("createSelfCertificateSigningRequest")
    @VSOAllowedServerMode
    byte[] createSelfCertificateSigningRequest() throws DunesServerException, RemoteException;

    /**
     * Checks whether given data signature was created by the given certificate's holder.
     * 
     * @param certificate user/server certificate
     * @param data data
     * @param signature signature value to check
     * @throws RemoteException
     * @throws DunesServerException 
     */
    @VSOMethodId("checkSignature")
    @VSOAllowedServerMode
    void checkSignature(X509Certificate certificate,byte [] data, byte [] signature) throws  RemoteException, DunesServerException;

}
