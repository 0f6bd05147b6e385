/*
 * Flags OR-ed into per-certificate masks by CertChainValidator; each constant is a distinct single
 * bit.
 */
package ch.dunes.gui.certificates;

interface CertChainValidatorConstants
{
    int NEW_CERTIFICATE_FOR_THE_HOST = 0x001;
    int NO_CHAIN_OF_TRUST = 0x002;
    int WRONG_DOMAIN = 0x004;
    int DEFAULT_VMWARE_CERTIFICATE = 0x008;
    int CERTIFICATE_EXPIRED = 0x010;
    int CERTIFICATE_INSTALLED =0x800;
}
