package ch.dunes.model.sdk;

import ch.dunes.log.IgnoredException;
import ch.dunes.model.IVSOFactory;
import ch.dunes.model.type.TypeConverter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Makes the plug-in types known to the shared type converter of the client.
 */
public class SDKModuleConverterHelper {

	private static final Logger log = LoggerFactory.getLogger(SDKModuleConverterHelper.class);

	/**
	 * Registers each visible type of each installed plug-in, its values converted through their
	 * URI and edited as {@link FinderResult}s. A failure is logged: the types registered so far
	 * stay.
	 */
	public static void defineCustomTypes(IVSOFactory factory) {
		TypeConverter converter = TypeConverter.getSharedConverter();
		try {
			ModuleInfo[] infos = factory.getAllModuleInfo();
			// Null means there is no plug-in information, and nothing is registered.
			if (infos == null) {
				return;
			}
			for (ModuleInfo info : infos) {
				for (SDKTypeDescription type : info.getDeclaredSDKTypes()) {
					if (type.isHidden()) {
						continue;
					}
					// Both registrations share one try. If the convertor is already registered,
					// the qualifiers are skipped too, and the loop goes on with the next type.
					try {
						converter.registerConvertor(type.getType(), SDKTypeConvertor_remote.class);
						converter.registerSDKQualifiers(type, FinderResult.class);
					} catch (IllegalArgumentException e) {
						// already registered
						IgnoredException.ignore(e);
					}
				}
			}
		} catch (Exception e) {
			// Any other failure ends the loop early, and types registered before it stay
			// registered.
			log.error("Unable to define the plug-in types : " + e.getMessage(), e);
		}
	}
}
