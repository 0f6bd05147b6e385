/*
 * Checks the endpoint configuration service of a plug-in module named SSH, version 2.0, backed by
 * a repository under a temporary folder. One configuration with string, int, boolean and password
 * values goes through save, read back, delete. Each save and delete changes the service version.
 * The stored file does not hold the plain password. A second service obtained for the same plug-in
 * can see the configuration but cannot delete it.
 */
package ch.dunes.vso.sdk.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ch.dunes.vso.sdk.PluginEndpointConfigurationRepository;
import ch.dunes.vso.sdk.SDKModuleDescription;
import ch.dunes.vso.sdk.endpoints.IEndpointConfiguration;
import ch.dunes.vso.sdk.endpoints.IEndpointConfigurationService;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class EndpointConfigurationServiceTest {

	@TempDir
	File root;

	@Test
	void configurationsAreStoredTypedWithEncryptedPasswords() throws Exception {
		SDKModuleDescription module = new SDKModuleDescription("SSH", root.toURI().toURL());
		module.setVersion("2.0");
		PluginEndpointConfigurationRepository repository = new PluginEndpointConfigurationRepository(new File(root, "endpoints"));
		IEndpointConfigurationService service = new EndpointConfigurationService(module, false, repository);

		IEndpointConfiguration host = service.newEndpointConfiguration("host/1");
		host.setString("hostname", "example.test");
		host.setInt("port", 22);
		host.setBoolean("password-authentication", true);
		host.setPassword("password", "s3cret");
		String version = service.getVersion();
		service.saveEndpointConfiguration(host);
		// Saving must change the version string the service reports; it is captured just before
		// the save.
		assertNotEquals(version, service.getVersion());

		IEndpointConfiguration read = service.getEndpointConfiguration("host/1");
		assertEquals("example.test", read.getString("hostname"));
		assertEquals(Integer.valueOf(22), read.getAsInteger("port"));
		assertTrue(read.getAsBoolean("password-authentication"));
		// A key that was never set reads as null, not false.
		assertNull(read.getAsBoolean("missing"));
		assertEquals("s3cret", read.getPassword("password"));
		assertEquals("2.0", read.getPluginVersion());
		// The '/' in the id "host/1" becomes %2F in the file name, under a folder named after the
		// module.
		File stored = new File(root, "endpoints/SSH/host%2F1.properties");
		// The file is read as ISO-8859-1 text to check that "s3cret" never appears in plain form.
		assertFalse(new String(Files.readAllBytes(stored.toPath()), "ISO-8859-1").contains("s3cret"));

		IEndpointConfigurationService other = service.getEndpointConfigurationServiceForPlugin("SSH");
		assertEquals(1, other.getEndpointConfigurations().size());
		// The second service sees the saved configuration, but deleting through it throws
		// IllegalStateException.
		assertThrows(IllegalStateException.class, () -> other.deleteEndpointConfiguration("host/1"));

		version = service.getVersion();
		service.deleteEndpointConfiguration("host/1");
		assertNull(service.getEndpointConfiguration("host/1"));
		assertNotEquals(version, service.getVersion());
	}
}
