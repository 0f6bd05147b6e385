package ch.dunes.vso.sdk.api;

import java.io.Serializable;

/**
 * A licence key registered for a plug-in; the plug-in adaptor decides whether it accepts it.
 */
public class PluginLicense implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String licenseKey;

	/**
	 * The key is kept as given; whether it is valid is up to the adaptor.
	 */
	public PluginLicense(String licenseKey) {
		this.licenseKey = licenseKey;
	}

	public String getLicenseKey() {
		return licenseKey;
	}
}
