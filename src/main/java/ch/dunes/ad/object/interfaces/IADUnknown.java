/*
 * Marker type for directory objects that add nothing to the base contract.
 */
package ch.dunes.ad.object.interfaces;

public interface IADUnknown extends IADBase{
}
