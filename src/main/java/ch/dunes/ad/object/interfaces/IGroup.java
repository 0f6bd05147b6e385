/*
 * Container type that adds nothing to the container contract.
 */
package ch.dunes.ad.object.interfaces;

public interface IGroup extends IContainer {

}
