/*
 * Flags a chain check reports for one certificate: whether to skip the dialog, error and warning
 * states, and specific problems.
 */
package ch.dunes.gui.certificates;

public interface ICertChainValidatorResult {

	public boolean shouldSkipDialog();
	
	public boolean hasError();
	
	public boolean hasWarning();
	
	public boolean isDefaultVMWareCertificateUsed();
	
	public boolean isNoChainOfTrust();

	public boolean isCertificateExpired();

	public boolean isWrongDomain();

}
