/*
 * Lets a list panel be given, and hand back, the IVSOFactoryClient it works against.
 */
package ch.dunes.vso.list;

import ch.dunes.model.client.IVSOFactoryClient;

public interface ListPanelWithFactory {
  public void setVSOFactory(IVSOFactoryClient factory);
  public IVSOFactoryClient getVSOFactory();
}
