package com.vmware.o11n.localization;

import ch.dunes.model.IVSOFactory;

/**
 * Gives the localization provider working through a server factory.
 */
public class LocalizationProviderFactory {

	/**
	 * A new provider, with no error handler set.
	 */
	public static LocalizationProvider getLocalizationProvider(IVSOFactory factory) {
		// Each call builds a new provider; nothing is cached or shared.
		return new LocalizationProvider(factory);
	}
}
