/*
 * Directory attribute view that adds a string form of its value.
 */
package ch.dunes.ad.object.interfaces;

import ch.dunes.common.object.interfaces.IBase;

public interface IADAttribute extends IBase{
    public String getStringValue();
}
