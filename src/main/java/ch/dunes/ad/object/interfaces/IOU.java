/*
 * Declares no members of its own; organizational units share IContainer's contract.
 */
package ch.dunes.ad.object.interfaces;

public interface IOU extends IContainer {
}
