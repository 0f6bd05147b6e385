/*
 * Callback for ElementComponent text clicks and clear-button clicks, each passing that component.
 */
package ch.dunes.gui.widget;

import java.util.EventListener;

public interface ElementComponentListener extends EventListener
{
    public void elementComponentSelected(ElementComponent element);
    public void elementComponentClearing(ElementComponent element);
}
