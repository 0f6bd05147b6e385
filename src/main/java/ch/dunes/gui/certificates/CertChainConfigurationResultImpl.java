/*
 * Reads a bit mask made of CertChainValidatorConstants flags for a single certificate and answers
 * yes-or-no questions about it.
 */
package ch.dunes.gui.certificates;

/**
 * Response on the interrogation of a certificate chain
 */
public class CertChainConfigurationResultImpl implements ICertChainValidatorResult
{
    private int flag;

    public CertChainConfigurationResultImpl(int flag)
    {
        this.flag = flag;
    }

    /**
     * A mask of exactly NEW_CERTIFICATE_FOR_THE_HOST skips the dialog, but any other bit alongside
     * it does not. Otherwise the dialog is skipped only when INSTALLED is set and EXPIRED is
     * clear, so 0x800 skips, 0x810 doesn't, and 0x802 still skips because trust and domain bits
     * aren't checked here.
     */
    public boolean shouldSkipDialog()
    {
        if (flag == CertChainValidatorConstants.NEW_CERTIFICATE_FOR_THE_HOST)
        {
            return true;
        }
        return (flag & CertChainValidatorConstants.CERTIFICATE_INSTALLED) > 0
                && (flag & CertChainValidatorConstants.CERTIFICATE_EXPIRED) == 0;
    }

    public boolean hasWarning()
    {
        return (flag & CertChainValidatorConstants.NO_CHAIN_OF_TRUST) > 0;
    }

    /**
     * The three masked values are distinct bits, so their sum is positive exactly when at least
     * one of them is set.
     */
    public boolean hasError()
    {
        return (flag & CertChainValidatorConstants.WRONG_DOMAIN) 
                + (flag & CertChainValidatorConstants.DEFAULT_VMWARE_CERTIFICATE) 
                + (flag & CertChainValidatorConstants.NO_CHAIN_OF_TRUST) > 0;
    }

    public boolean isDefaultVMWareCertificateUsed()
    {
        return (flag & CertChainValidatorConstants.DEFAULT_VMWARE_CERTIFICATE) > 0;
    }

    public boolean isNoChainOfTrust()
    {
        return (flag & CertChainValidatorConstants.NO_CHAIN_OF_TRUST) > 0;
    }

    public boolean isCertificateExpired()
    {
        return (flag & CertChainValidatorConstants.CERTIFICATE_EXPIRED) > 0;
    }

    public boolean isWrongDomain()
    {
        return (flag & CertChainValidatorConstants.WRONG_DOMAIN) > 0;
    }
}
