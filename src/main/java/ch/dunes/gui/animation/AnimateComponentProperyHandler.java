/*
 * Empty interface that declares no methods.
 */
package ch.dunes.gui.animation;

public interface AnimateComponentProperyHandler {

}
