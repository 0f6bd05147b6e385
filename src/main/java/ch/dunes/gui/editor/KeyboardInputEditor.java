package ch.dunes.gui.editor;

/**
 * Implemented by editors that can be made sensitive to keyboard input.
 */
public interface KeyboardInputEditor {

    /**
     * When false, the editor should ignore keyboard input.
     */
    public void setSensitiveToKeyPress(boolean yes);

    public boolean getSensitiveToKeyPress();
}
