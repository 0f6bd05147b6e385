package ch.dunes.model.client;

/**
 * <p/>
 * Use IExtendedVSOFactoryClient to communicate with vCO model programmatically
 * from your Java SE or Java EE client.
 *
 */

public interface IExtendedVSOFactoryClient extends IVSOFactoryClient {
}
