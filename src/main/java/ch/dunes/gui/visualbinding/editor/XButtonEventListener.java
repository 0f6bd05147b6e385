/*
 * A single callback with no arguments, run when the button is pressed.
 */
package ch.dunes.gui.visualbinding.editor;

import java.util.EventListener;

public interface XButtonEventListener extends EventListener {
    public void buttonPressed();
}
