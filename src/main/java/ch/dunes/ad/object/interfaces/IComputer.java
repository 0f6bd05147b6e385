/*
 * Directory computer object that also exposes its host name.
 */
package ch.dunes.ad.object.interfaces;

import ch.dunes.ad.ADException;

public interface IComputer extends IADBase {

    public String getHostname() throws ADException;

}
