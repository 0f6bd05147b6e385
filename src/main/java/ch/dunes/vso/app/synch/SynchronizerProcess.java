package ch.dunes.vso.app.synch;

import ch.dunes.model.IObjectFactory;
import ch.dunes.model.client.IVSOFactoryClient;
import ch.dunes.model.dunes.ContentSignature;
import ch.dunes.model.dunes.IContentApproval;
import ch.dunes.util.Localizator;

import java.security.cert.X509Certificate;

/**
 * Base class for the per-type synchronization strategies. Subclasses implement synchronize for one
 * item type.
 */
public abstract class SynchronizerProcess
{
    protected static Localizator _local = new Localizator(SynchronizerPanel.class.getClassLoader(),
            "ch/dunes/vso/app/synch/Synchronizer");

    protected Synchronizer synchronizer;
    
    /**
     * Create a new signature object holding a copy of the content signature
     * of <code>approval</code>, or an empty signature if none is available.
     */
    public ContentSignature createFakeContentSignature(IContentApproval approval, IObjectFactory factory)
    {
        // Always a new object. When no signature is available it stays empty rather than null.
        ContentSignature newSign = new ContentSignature(null);
        if (factory != null && approval != null)
            approval.loadContentSignature(factory);
        // approval could return null. In this case, use an empty signature
        if ((approval != null) && (approval.getContentSignature() != null))
        {
            newSign.setSignature(approval.getContentSignature().getSignature());
            newSign.setSignatureOwner(approval.getContentSignature().getSignatureOwner());
        }
        return newSign;
    }

    /**
     * Wrapper that turns every outcome of the strict check into a boolean: true only when it
     * returns without throwing. Exceptions, including a missing local certificate, become false.
     */
    public static boolean checkTargetCertificate(IVSOFactoryClient localFactory,
            IVSOFactoryClient targetFactory) throws SynchronizerException
    {
        try
        {
            X509Certificate cert = localFactory.getSelfCertificate();
            checkTargetCertificate(cert, targetFactory);
            return true;
        }
        catch (Exception e)
        {
        }
        return false;
    }
    
    /**
     * Verify that certificate <code>cert</code> is known at
     * the remote factory. If cert is null or unknown remotely, an exception
     * is thrown.
     * @throws SynchronizerException
     */
    public static void checkTargetCertificate(X509Certificate cert,
            IVSOFactoryClient targetFactory) throws SynchronizerException
    {
        try
        {
            if (cert != null)
            {
                X509Certificate[] targetCert = targetFactory.getAvailableCertificates();
                for(X509Certificate certificate : targetCert)
                {
                    // Matching is on the certificate itself, first against the certificates the target
                    // lists, then against the target's own certificate.
                    if (cert.equals(certificate))
                        return;
                }
                if (cert.equals(targetFactory.getSelfCertificate()))
                    return;
                throw new SynchronizerException(_local.getResourceString("REMOTE_SERVER_HAS_NO_CERTIFICATE"));
            }
        }
        catch (SynchronizerException e)
        {
            throw e;
        }
        catch (Exception e)
        {
            throw new SynchronizerException(e);
        }
        // Reached only when cert is null, because every non-null path either returns or throws
        // above.
        throw new SynchronizerException(_local.getResourceString("LOCAL_SERVER_HAS_NO_CERTIFICATE"));
    }

    public SynchronizerProcess(Synchronizer synch)
    {
        this.synchronizer = synch;
    }

    public Synchronizer getSynchronizer()
    {
        return synchronizer;
    }

    public abstract void synchronize(Object localElement, Object remoteElement, SynchronizerAction action) throws SynchronizerException;

}
