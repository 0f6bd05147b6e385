/*
 * Checks that HostConfigurationPersister writes plug-in options and server configurations to an
 * endpoint store and reads them back unchanged. Each test gets its own persister from persister(),
 * which puts an EndpointConfigurationService into a ServiceRegistryImpl and gives that registry to
 * the persister. The registry must be set before any save, create or load call.
 */
package com.vmware.o11n.plugin.ad.configuration;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import ch.dunes.vso.sdk.PluginEndpointConfigurationRepository;
import ch.dunes.vso.sdk.SDKModuleDescription;
import ch.dunes.vso.sdk.endpoints.IEndpointConfigurationService;
import ch.dunes.vso.sdk.impl.EndpointConfigurationService;
import ch.dunes.vso.sdk.impl.ServiceRegistryImpl;

import java.io.File;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The plug-in options saved to the endpoint store and loaded back from it.
 */
class HostConfigurationPersisterTest {

	/**
	 * JUnit gives each test a new empty folder, so one test never sees entries the other test
	 * stored.
	 */
	@TempDir
	File root;

	@Test
	void pluginOptionsAreLoadedAsSaved() throws Exception {
		HostConfigurationPersister persister = persister();
		persister.savePluginOptions(new PluginOptions.PluginOptionsBuilder().defaultServerId("srv-1").searchSizeLimit(500L)
				.searchSizeLimitPerServer(50L).build());

		PluginOptions loaded = persister.loadPluginOptions();
		assertEquals("srv-1", loaded.getDefaultAdServerId());
		assertEquals(Long.valueOf(500), loaded.getSearchSizeLimit());
		assertEquals(Long.valueOf(50), loaded.getSearchSizeLimitPerServer());

		// The copy builder keeps the loaded limits and changes only the default server id. The
		// later check that the limit is still 500 shows that clearing one field does not drop the
		// others.
		persister.savePluginOptions(new PluginOptions.PluginOptionsBuilder(loaded).defaultServerId(null).build());
		loaded = persister.loadPluginOptions();
		assertNull(loaded.getDefaultAdServerId());
		assertEquals(Long.valueOf(500), loaded.getSearchSizeLimit());
	}

	@Test
	void serverConfigurationIsLoadedAsSaved() throws Exception {
		HostConfigurationPersister persister = persister();
		ServerConfiguration cfg = new ServerConfiguration();
		cfg.setName("ad-1");
		cfg.setHost("dc1.example.com");
		cfg.setPort(389);
		String id = persister.create(cfg);

		ServerConfiguration loaded = persister.find(id);
		assertEquals("dc1.example.com", loaded.getHost());
		// Fields that were never set come back as null, not as empty strings.
		assertNull(loaded.getSharedUserName());
		assertNull(loaded.getDCNames());

		loaded.setDcNames("Domain Controllers");
		// The update goes in under the id that create returned. The find that follows shows the
		// changed dcNames value was stored for that same entry.
		persister.update(id, loaded);
		assertEquals("Domain Controllers", persister.find(id).getDCNames());
	}

	private HostConfigurationPersister persister() throws Exception {
		// Both the module and the store point into the temp folder, and the endpoints go into its
		// "endpoints" subfolder.
		SDKModuleDescription module = new SDKModuleDescription("AD", root.toURI().toURL());
		ServiceRegistryImpl registry = new ServiceRegistryImpl();
		registry.registerService(IEndpointConfigurationService.class.getName(),
				new EndpointConfigurationService(module, false, new PluginEndpointConfigurationRepository(new File(root, "endpoints"))));
		HostConfigurationPersister persister = new HostConfigurationPersister();
		persister.setRegistry(registry);
		return persister;
	}
}
