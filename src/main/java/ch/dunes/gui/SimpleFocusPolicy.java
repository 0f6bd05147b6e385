/*
 * Keeps the default container-order focus traversal, except where a component has an explicit
 * successor. setNextTo records a successor pair, and getComponentAfter uses that successor when
 * one is set. Backward traversal is not overridden and stays in container order.
 */
package ch.dunes.gui;

import java.awt.Component;
import java.awt.Container;
import java.awt.ContainerOrderFocusTraversalPolicy;
import java.util.Hashtable;

/**
 * Politique de focus basique
 *
 */
public class SimpleFocusPolicy extends ContainerOrderFocusTraversalPolicy {

    private Hashtable cycle = new Hashtable();

    public SimpleFocusPolicy() {
        super();
    }

    public SimpleFocusPolicy(Component current, Component next) {
        this();
        setNextTo(current, next);
    }

    /**
     * Hashtable rejects null for either argument. A second call for the same component replaces
     * its earlier successor.
     */
    public void setNextTo(Component current, Component next) {
        cycle.put(current, next);
    }

    public Component getComponentAfter(Container focusCycleRoot, Component aComponent) {

        Object c = cycle.get(aComponent);
        if (c != null) {
            return (Component) c;
        }
        return super.getComponentAfter(focusCycleRoot, aComponent);
    }
}
