package ch.dunes.vso.sdk;

/**
 * A plug-in adaptor that wants the server's service registry.
 */
public interface IServiceRegistryAdaptor {

	void setServiceRegistry(IServiceRegistry registry);
}
