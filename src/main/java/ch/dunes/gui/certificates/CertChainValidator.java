/*
 * Checks a server's X.509 chain, leaf first, and builds one flag mask per certificate, computed on
 * the first getResult call and reused after that. The leaf is compared with the mandatory store's
 * entry under the host alias. Every certificate is checked for its validity period and for a PKIX
 * path from it to the anchors in both stores. The leaf's CN is compared with the host, and its
 * serial with a fixed value. CertChainConfigurationResultImpl then reads the resulting masks.
 */
package ch.dunes.gui.certificates;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.security.InvalidAlgorithmParameterException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.Principal;
import java.security.cert.CertPathBuilder;
import java.security.cert.CertPathBuilderException;
import java.security.cert.CertPathBuilderResult;
import java.security.cert.CertStore;
import java.security.cert.CertStoreParameters;
import java.security.cert.Certificate;
import java.security.cert.CollectionCertStoreParameters;
import java.security.cert.PKIXBuilderParameters;
import java.security.cert.TrustAnchor;
import java.security.cert.X509CertSelector;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Validates the certificate chain
 */
public class CertChainValidator
{
    private static final Logger log = LoggerFactory.getLogger(CertTrackerMain.class);

    /**
     * Compared with CertUtil.getSerial of the leaf; a match sets DEFAULT_VMWARE_CERTIFICATE.
     */
    private String dunesSerial = "3E-56-53-B7";

    /**
     * Null until validate runs; entry i belongs to cert[i].
     */
    private int[] flags;

    private X509Certificate[] cert;

    private KeyStore mandatoryStore, optionalStore;

    private String host;

    public CertChainValidator(X509Certificate[] cert, KeyStore mandatoryStore,
            KeyStore optinalStore, String host)
    {
        this.mandatoryStore = mandatoryStore;
        this.optionalStore = optinalStore;
        this.cert = cert;
        this.host = host;
    }

    /**
     * Perform certificate chain validation
     */
    private void validate()
    {
        // Only index 0 gets the new, installed, domain and serial flags; the other entries can
        // hold only expiry and trust bits.
        this.flags = new int[cert.length];
        // has a different cerificate for the given host
        try
        {
            // Starts as NEW and is replaced, not OR-ed, by INSTALLED only when the store holds a
            // certificate equal to the leaf under the host alias; a KeyStoreException leaves NEW
            // in place.
            flags[0] = CertChainValidatorConstants.NEW_CERTIFICATE_FOR_THE_HOST;
            X509Certificate existing = (X509Certificate) mandatoryStore
                    .getCertificate(host);
            if (existing != null && existing.equals(cert[0]))
                flags[0] = CertChainValidatorConstants.CERTIFICATE_INSTALLED;
        } catch (KeyStoreException e)
        {
            log.error("Exception", e);
        }

        Date time = new Date();
        for (int i = 0; i < cert.length; i++)
        {
            X509Certificate c = cert[i];
            // Certificates that are already expired and those not yet valid are both marked
            // CERTIFICATE_EXPIRED.
            if (time.after(c.getNotAfter()) || time.before(c.getNotBefore()))
            {
                flags[i] |= CertChainValidatorConstants.CERTIFICATE_EXPIRED;
            }
            // Suffix from i to the end, so certificate i is the target and the later ones act as
            // intermediates; for a three-certificate chain, i=1 copies [cert1, cert2].
            X509Certificate[] certs = new X509Certificate[cert.length - i];
            System.arraycopy(cert, i, certs, 0, cert.length - i);
            boolean trusted = checkCertPath(certs);
            if (!trusted)
            {
                flags[i] |= CertChainValidatorConstants.NO_CHAIN_OF_TRUST;
            }
        }

        Principal subj = cert[0].getSubjectDN();
        String hostFromTheCertificate = CertUtil.getFromDN(subj, "CN");
        if (!sameHosts(host, hostFromTheCertificate))
        {
            flags[0] |= CertChainValidatorConstants.WRONG_DOMAIN;
        }

        String ser = CertUtil.getSerial(cert[0]);
        if (dunesSerial.equals(ser))
        {
            flags[0] |= CertChainValidatorConstants.DEFAULT_VMWARE_CERTIFICATE;
        }
    }

    /**
     * Compare if two hosts are the same. This method takes into account the IP
     * address.
     */
    private boolean sameHosts(String sslInfo, String cn)
    {
        if (sslInfo == null)
            return false;

        sslInfo = sslInfo.toLowerCase();
        cn = cn.toLowerCase();
        if (sslInfo.equals(cn))
        {
            return true;
        } else
        {
            try
            {
                InetAddress sslInfoIA = InetAddress.getByName(sslInfo);
                InetAddress cnIA = InetAddress.getByName(cn);
                return sslInfoIA.getHostAddress().equals(cnIA.getHostAddress());
            } catch (UnknownHostException e)
            {
                return false;
            }
        }
    }

    /**
     * Adds every X.509 certificate entry of the store as a trust anchor
     */
    private void prepareTrustAnchors(Set anchors, KeyStore store)
            throws KeyStoreException
    {
        // Only trusted-certificate entries become anchors; key entries and non-X.509 certificates
        // are skipped, and no name constraints are given.
        Enumeration aliases = store.aliases();
        while (aliases.hasMoreElements())
        {
            String alias = (String) aliases.nextElement();
            if (store.isCertificateEntry(alias))
            {
                Certificate cert = store.getCertificate(alias);
                if (cert instanceof X509Certificate)
                {
                    anchors.add(new TrustAnchor((X509Certificate) cert, null));
                }
            }
        }
    }

    /**
     * Check if the certificate path has chain of trust. The full chain of the
     * certificates is matched against the trust anchors of the mandatory and
     * the optional store.
     * 
     * @param chain the certificate chain, starting with the target certificate
     * @return if the certificate chain of trust exists
     */
    private boolean checkCertPath(X509Certificate[] chain)
    {
        List<X509Certificate> chainL = Arrays.asList(chain);
        try
        {
            X509CertSelector target = new X509CertSelector();
            // The selector pins path building to chain[0] as the end entity.
            target.setCertificate(chain[0]);

            Set<TrustAnchor> hashSet = new HashSet<TrustAnchor>();
            prepareTrustAnchors(hashSet, mandatoryStore);
            if (optionalStore != null)
            {
                prepareTrustAnchors(hashSet, optionalStore);
            }

            PKIXBuilderParameters params = new PKIXBuilderParameters(hashSet,
                    target);
            // The chain itself is offered as a collection store, so the builder can find the
            // intermediates among its certificates.
            CertStoreParameters intermediates = new CollectionCertStoreParameters(
                    chainL);
            params.addCertStore(CertStore.getInstance("Collection",
                    intermediates));
            // Revocation checking is off, so no CRL or OCSP source is consulted.
            params.setRevocationEnabled(false);

            CertPathBuilder builder = CertPathBuilder.getInstance("PKIX");
            CertPathBuilderResult result = builder.build(params);
            return result.getCertPath() != null;
        } catch (KeyStoreException e)
        {
            log.error("Exception", e);
        } catch (InvalidAlgorithmParameterException iae)
        {
            log.error("Exception", iae);
        } catch (CertPathBuilderException cpbe)
        {
            // A failed build means no path. Store, parameter and algorithm errors are logged and
            // also fall through to false, so they show up as NO_CHAIN_OF_TRUST.
            return false;
        } catch (NoSuchAlgorithmException nsae)
        {
            log.error("Exception", nsae);
        }
        return false;
    }

    /**
     * Returns the result of the validation
     * @param index of the certificate to be checked
     * @return result of the validation
     */
    public ICertChainValidatorResult getResult(int index)
    {
        // The first call runs validate, and later calls reuse the cached flags; index must be
        // within the chain length.
        if (flags == null)
            validate();
        return new CertChainConfigurationResultImpl(flags[index]);
    }
    
    /**
     * Returns the result of the validation for the first certificate
     * @return result of the validation
     */
    public ICertChainValidatorResult getResult()
    {
        return getResult(0);
    }
}
